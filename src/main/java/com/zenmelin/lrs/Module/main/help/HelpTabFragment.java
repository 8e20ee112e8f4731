/*
 * Hosts the help tabs: a pager with one child fragment per TabItem, linked to a TabLayout that
 * draws dividers between tabs. initView finds the views and styles the tab strip, initViews
 * records the page in a static field while paging, and loadData builds the adapter, connects the
 * tabs and moves to the remembered or requested page. A tab whose type is 1 opens a
 * BoardDetailFragment on its remembered page; other tabs open a HelpDetailFragment with that type.
 */
package com.zenmelin.lrs.Module.main.help;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmelin.lrs.Base.BaseLazyFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class HelpTabFragment extends BaseLazyFragment {

    private TabLayout tabLayout;
    private NestedViewPager viewPager;

    // 上次选择的规则，下次继续用上次选择的规则
    static int selectedType;

    @Override
    public void loadData() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(4);

        // Arguments override the remembered values; when a key is missing, the current static
        // value is used as the default.
        if (getArguments() != null) {
            selectedType = getArguments().getInt("itemType", selectedType);
            BoardDetailFragment.selectedPage = getArguments().getInt("itemBoardType", BoardDetailFragment.selectedPage);
        }
        viewPager.setCurrentItem(selectedType);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tabLayout = view.findViewById(ResourceHelper.getViewId("tabLayout"));
        viewPager = view.findViewById(ResourceHelper.getViewId("viewPager"));

        // The cast expects the tab views to sit in a LinearLayout as the TabLayout's first child;
        // dividers are drawn only between tabs, inset by 4dp.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(context, ResourceHelper.getDrawableId("ui_line_title")));
        linearLayout.setDividerPadding(KeyboardUtil.dpToPx(context, 4));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    @Override
    protected void initViews() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the leftmost visible page, so the value follows the
                // scroll and not only settled selections.
                selectedType = position;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_game_help_type");
    }

    /**
     * tabIndex is a pager position; itemBoardType is the page that the board tab opens on.
     */
    public static HelpTabFragment newInstance(int tabIndex, int itemBoardType) {
        Bundle bundle = new Bundle();
        HelpTabFragment fragment = new HelpTabFragment();
        bundle.putInt("itemType", tabIndex);
        bundle.putInt("itemBoardType", itemBoardType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private TabItem[] tabs;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs = TabItem.getTabs();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }

        @Override
        public Fragment getItem(int position) {
            TabItem item = tabs[position];
            if (item.type == 1) {
                // Reads the static board page when the pager creates this fragment.
                return BoardDetailFragment.newInstance(BoardDetailFragment.selectedPage);
            } else {
                return HelpDetailFragment.newInstance(item.type);
            }
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
