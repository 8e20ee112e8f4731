/*
 * Shows a mixed list of help entries in a RecyclerView, picking one of five row kinds from each
 * entry's runtime class. getItemViewType maps an item to a code from 0 to 4, onCreateViewHolder
 * inflates the layout for that code, and onBindViewHolder casts both the item and the holder by
 * the same code, so the three switches must stay in step. Codes 0, 2 and 3 share the
 * title-and-detail holder, code 1 builds role-count tags at bind time, and code 4 shows a role's
 * image and two texts. The list is kept by reference, so the owner can fill it later and then call
 * notifyDataSetChanged.
 */
package com.zenmelin.lrs.Module.main.help;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.List;
import java.util.Locale;

public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the caller passed in, so later additions by the caller show up here; it may
     * hold PhaseHelp, SpeechTip, GameRuleItem or RoleItem objects.
     */
    private List<Object> items;

    public HelpAdapter(List<Object> data) {
        this.items = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only codes 0 to 4 assign a holder here.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Codes 0 (phase help) and 3 (titled rule) share one layout and TextHolder, so both
            // binds fill the same title and detail views.
            case 0:
            case 3:
                holder = new TextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceHelper.getLayoutId("row_game_help_process"), parent, false));
                break;
            case 1:
                holder = new BoardConfigHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceHelper.getLayoutId("row_game_help_board_config"), parent, false));
                break;
            case 2:
                // Speech tips reuse TextHolder with a different layout, so that layout must also
                // contain views with the ids titleView and detailView.
                holder = new TextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceHelper.getLayoutId("row_game_help_koutong"), parent, false));
                break;
            case 4:
                holder = new RoleHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceHelper.getLayoutId("row_game_help_role"), parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The code is recomputed from the item, so the casts below match the holder type created
        // for the same code.
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                final PhaseHelp item = (PhaseHelp) items.get(position);
                TextHolder processHolder = (TextHolder) holder;
                processHolder.titleView.setText(item.title);
                // The icon is drawn as the title's background, not beside the text.
                processHolder.titleView.setBackgroundResource(item.iconRes);
                processHolder.detailView.setText(item.content);
                break;
            }
            case 1: {
                GameRuleItem item = (GameRuleItem) items.get(position);
                BoardConfigHolder configHolder = (BoardConfigHolder) holder;
                configHolder.titleView.setText(item.ruleName);
                configHolder.subtitleView.setText(item.ruleText);

                configHolder.lrsView.setText(item.explosionRule);
                configHolder.jzView.setText(item.sheriffRule);
                configHolder.fyView.setText(item.speechRule);

                // recycled holders still carry the previous item's role views
                configHolder.tagLayout.removeAllViews();
                // Null or empty counts leave the tag row empty, because of the clear above, even
                // when the holder is recycled.
                if (item.identityCounts != null && item.identityCounts.length > 0) {
                    for (int i = 0; i < item.identityCounts.length; ++i) {
                        GameRuleItem.RoleCount role = item.identityCounts[i];
                        // Each role gets one TextView, e.g. a count of 3 shows "x3" with the role
                        // icon on its left, a 4dp gap and 14sp text converted to pixels.
                        TextView textView = new TextView(configHolder.tagLayout.getContext());
                        textView.setText(String.format(Locale.getDefault(), "x%d", role.count));
                        textView.setCompoundDrawablesWithIntrinsicBounds(role.iconRes, 0, 0, 0);
                        textView.setCompoundDrawablePadding(KeyboardUtil.dpToPx(configHolder.tagLayout.getContext(), 4));
                        textView.setTextColor(ContextCompat.getColor(configHolder.tagLayout.getContext(), ResourceHelper.getColorId("colorMainText")));
                        textView.getPaint().setTextSize(KeyboardUtil.spToPx(configHolder.tagLayout.getContext(), 14));
                        configHolder.tagLayout.addView(textView);
                    }
                }
                break;
            }
            case 2: {
                SpeechTip item = (SpeechTip) items.get(position);
                TextHolder koutongHolder = (TextHolder) holder;
                koutongHolder.titleView.setText(item.title);
                koutongHolder.titleView.setBackgroundResource(item.iconRes);
                // Only tips go through Html.fromHtml, so their <br> becomes a line break and the
                // font tag colours the term; the plain newlines in the strings count only as
                // whitespace in HTML.
                koutongHolder.detailView.setText(Html.fromHtml(item.content));
                break;
            }
            case 3: {
                // A rule item with a title is shown like a phase entry: its title, icon background
                // and content.
                GameRuleItem item = (GameRuleItem) items.get(position);
                TextHolder processHolder = (TextHolder) holder;
                processHolder.titleView.setText(item.title);
                processHolder.titleView.setBackgroundResource(item.iconRes);
                processHolder.detailView.setText(item.content);
                break;
            }
            case 4: {
                RoleItem role = (RoleItem) items.get(position);
                RoleHolder holder1 = (RoleHolder) holder;
                holder1.imageView.setImageResource(role.iconRes);
                holder1.targetView.setText(role.target);
                holder1.skillView.setText(role.skill);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A GameRuleItem whose title is null is a board configuration (code 1); a titled one
        // reuses the text row (code 3).
        Object o = items.get(position);
        if (o instanceof PhaseHelp) {
            return 0;
        } else if (o instanceof SpeechTip) {
            return 2;
        } else if (o instanceof GameRuleItem) {
            GameRuleItem rule = (GameRuleItem) o;
            if (rule.title == null) {
                // 板子配置
                return 1;
            } else {
                return 3;
            }
        } else if (o instanceof RoleItem) {
            return 4;
        } else {
            // Any other class gets the base adapter's default code, 0.
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * 标题和详情文本
     */
    private static class TextHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are found by name through ResourceHelper when the holder is built and are
         * reused for every item bound to it.
         */
        TextView titleView;
        TextView detailView;

        TextHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceHelper.getViewId("titleView"));
            detailView = itemView.findViewById(ResourceHelper.getViewId("detailView"));
        }
    }

    private static class BoardConfigHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;

        /**
         * Filled with one TextView per role count in onBindViewHolder and emptied there first.
         */
        FlexboxLayout tagLayout;
        // 爆炸，警长，发言方式
        TextView lrsView;
        TextView jzView;
        TextView fyView;

        BoardConfigHolder(View itemView) {
            super(itemView);
            // The ids are looked up by name; the last three views receive the explosion, sheriff
            // and speech rule texts in case 1 of onBindViewHolder.
            titleView = itemView.findViewById(ResourceHelper.getViewId("yxrs"));
            subtitleView = itemView.findViewById(ResourceHelper.getViewId("jzp"));
            tagLayout = itemView.findViewById(ResourceHelper.getViewId("flexboxLayout"));
            lrsView = itemView.findViewById(ResourceHelper.getViewId("lrsb"));
            jzView = itemView.findViewById(ResourceHelper.getViewId("jzjx"));
            fyView = itemView.findViewById(ResourceHelper.getViewId("fyfs"));
        }
    }

    /**
     * Holder for code 4: the role's icon, target text and skill text.
     */
    private static class RoleHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView targetView;
        TextView skillView;

        RoleHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getViewId("imageView"));
            targetView = itemView.findViewById(ResourceHelper.getViewId("targetView"));
            skillView = itemView.findViewById(ResourceHelper.getViewId("skillView"));
        }
    }

}
