/*
 * Shows a tabbed pager of board help pages, one child page per entry returned by
 * TabItem.getBoardTabs(), each built by HelpDetailFragment.newInstance with that tab's type.
 * initView finds the tab strip and pager, and initViews registers a listener that records every
 * selected index into the static selectedPage. loadData runs only when both inherited flags
 * isVisible and viewCreated are true. It attaches the adapter, links the tabs, then jumps to the
 * page taken from the "itemBoardType" argument, or to the last recorded page if the argument is
 * absent. GameHelpActivity reads selectedPage as its default board type, so the value is shared
 * across instances and screens.
 */
package com.zenmelin.lrs.Module.main.help;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmelin.lrs.Base.BaseLazyFragment;
import com.zenmelin.lrs.ResourceHelper;

public class BoardDetailFragment extends BaseLazyFragment {

    /**
     * Static, so it is shared by all instances and outlives any one fragment; written on each page
     * change and on each pass of loadData.
     */
    public static int selectedPage;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void initView(View mContentView) {
        super.initView(mContentView);
        tabLayout = (TabLayout) mContentView.findViewById(ResourceHelper.getViewId("tabLayout"));
        viewPager = (ViewPager) mContentView.findViewById(ResourceHelper.getViewId("viewPager"));

        // Keeps up to four pages on each side of the current one alive, so swiping back does not
        // rebuild those child fragments.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void initViews() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Recording here lets a later screen default to the board the user last viewed.
                selectedPage = position;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_game_help_borad_detail");
    }

    /**
     * The stored value is only read in loadData, where values of 10 or more are shifted down
     * before use as a page index.
     */
    public static BoardDetailFragment newInstance(int itemBoardType) {

        Bundle bundle = new Bundle();

        BoardDetailFragment fragment = new BoardDetailFragment();
        bundle.putInt("itemBoardType", itemBoardType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void loadData() {
        // Building is deferred until both flags are true, so the adapter is not created for a
        // fragment that is not yet shown or whose views are not yet found.
        if (isVisible && viewCreated) {

            // A new adapter is attached on each qualifying call; the child fragment manager scopes
            // the pages to this fragment.
            viewPager.setAdapter(new BoardPagerAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);

            if (getArguments() != null) {
                // When the argument is present it overwrites selectedPage on every pass, so the
                // pager reopens on the requested board rather than the last swiped one; with no
                // argument the current static value is kept.
                selectedPage = getArguments().getInt("itemBoardType", selectedPage);
            }

            // Values of 10 and above are shifted down by 10 to get the page index
            viewPager.setCurrentItem(selectedPage >= 10 ? selectedPage - 10 : selectedPage);
        }
    }

    /**
     * Titles, pages and count all index the same tabs array, so tab position i always pairs title
     * i with page i.
     */
    private static class BoardPagerAdapter extends FragmentPagerAdapter {

        /**
         * Read once when the adapter is created; the number of pages is fixed from then on.
         */
        private TabItem[] tabs = TabItem.getBoardTabs();

        BoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }

        @Override
        public Fragment getItem(int position) {
            return HelpDetailFragment.newInstance(tabs[position].type);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

}
