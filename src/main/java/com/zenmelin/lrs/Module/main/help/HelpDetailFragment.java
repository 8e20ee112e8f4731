/*
 * Shows one help category as a vertical list, choosing its content from the integer type given to
 * newInstance. initView finds the RecyclerView and creates an empty list. When the fragment is
 * visible and its view exists, loadData creates the adapter on that same list, reads the type,
 * appends the matching entries and notifies the adapter. After the list has been filled, later
 * calls to loadData do nothing.
 */
package com.zenmelin.lrs.Module.main.help;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenmelin.lrs.Base.BaseLazyFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;
    private HelpAdapter adapter;

    /**
     * Created in initView and handed to the adapter, so loadData can fill it in place.
     */
    private List<Object> items;

    private int type;

    @Override
    protected void initView(View view) {
        super.initView(view);
        items = new ArrayList<>();
        recyclerView = view.findViewById(ResourceHelper.getViewId("recyclerView"));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_game_help_detail");
    }

    public static HelpDetailFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        HelpDetailFragment fragment = new HelpDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {
        // Both flags come from the base fragment; loading waits until the page is visible and its
        // view has been created.
        if (!isVisible || !viewCreated) return;

        // Setup runs only while there is no adapter or it still has no rows; once a type has
        // filled the list, repeated calls stop here.
        if (adapter == null || adapter.getItemCount() <= 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(context, ResourceHelper.getDrawableId("divider_game_help")));
            recyclerView.addItemDecoration(divider);

            // The adapter wraps the list before it is filled; the notify call below shows the
            // added entries.
            adapter = new HelpAdapter(items);
            recyclerView.setAdapter(adapter);

            // Expects the "type" argument set by newInstance.
            type = getArguments().getInt("type");

            // Types 0, 2 and 3 are text tabs and get 10dp of top padding; 10 to 16 load
            // GameRuleItem lists with no padding; any other value leaves the list empty.
            switch (type) {
                case 0:
                    items.addAll(PhaseHelp.getPhaseRules());
                    recyclerView.setPadding(0, KeyboardUtil.dpToPx(context, 10), 0, 0);
                    break;
                case 2:
                    items.addAll(RoleItem.getRoles());
                    recyclerView.setPadding(0, KeyboardUtil.dpToPx(context, 10), 0, 0);
                    break;
                case 3:
                    items.addAll(SpeechTip.getTips());
                    recyclerView.setPadding(0, KeyboardUtil.dpToPx(context, 10), 0, 0);
                    break;
                case 10:
                    items.addAll(GameRuleItem.getThreePlayerRules());
                    break;
                case 11:
                    items.addAll(GameRuleItem.getSixPlayerDoubleRules());
                    break;
                case 12:
                    items.addAll(GameRuleItem.getSixPlayerStandardRules());
                    break;
                case 13:
                    items.addAll(GameRuleItem.getNinePlayerRules());
                    break;
                case 14:
                    items.addAll(GameRuleItem.getTwelvePlayerRules());
                    break;
                case 15:
                    items.addAll(GameRuleItem.getWolfHuntRules());
                    break;
                case 16:
                    items.addAll(GameRuleItem.getRandomEventRules());
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
