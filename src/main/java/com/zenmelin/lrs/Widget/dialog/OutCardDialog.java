/*
 * Lists the players who are out in a countdown dialog, as a grid of numbered avatars. initViews
 * does all the setup. It picks one or two columns from the player count, attaches an adapter with
 * an empty-state layout, titles the dialog by action type and starts the countdown with the
 * showTime given to the constructor. initData has nothing to add.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Module.game.wolf.base.bean.OutPlayer;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GridSpacingItemDecoration;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.List;

public class OutCardDialog extends CountdownDialog {

    private RecyclerView recyclerView;
    private TextView titleView;
    private List<OutPlayer> players;
    /**
     * Taken from the showTime argument and passed to startCountdown.
     */
    private int cardCount;
    private Defined.ActionType actionType;

    public OutCardDialog(Context context, List<OutPlayer> players, Defined.ActionType actionType, int showTime) {
        super(context);
        this.players = players;
        this.cardCount = showTime;
        this.actionType = actionType;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_out_card");
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) findViewById(ResourceHelper.getViewId("recyclerView"));
        titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        // One column for zero or one player, and two columns from two players up. Only the
        // two-column grid gets spacing, 15 dp and 10 dp converted to pixels.
        int column = 1;
        if (players.size() > 1) {
            column = 2;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), column));
        if (column > 1) {
            GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(column);
            decoration.setSpacing(KeyboardUtil.dp2px(getContext(), 15), KeyboardUtil.dp2px(getContext(), 10));
            recyclerView.addItemDecoration(decoration);
        }
        OutCardAdapter adapter = new OutCardAdapter(players);
        recyclerView.setAdapter(adapter);
        // setEmptyView with a layout id inflates into the bound RecyclerView, so the bind call
        // comes first. The empty layout appears when the list has no players.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(ResourceHelper.getLayoutId("layout_out_card_empty"));
        // WOLF_EXPLODE gets the player_blew title, and every other action type gets out_player.
        if (actionType == Defined.ActionType.WOLF_EXPLODE) {
            titleView.setText(ResourceHelper.getString("player_blew"));
        }else{
            titleView.setText(ResourceHelper.getString("out_player"));
        }
        startCountdown(cardCount);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
    }

    @Override
    protected void initData() {

    }

    private static class OutCardAdapter extends BaseQuickAdapter<OutPlayer, BaseViewHolder> {

        OutCardAdapter(@Nullable List<OutPlayer> data) {
            super(ResourceHelper.getLayoutId("item_out_player_user"), data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OutPlayer player) {
            SimpleAvatarView avatarView = (SimpleAvatarView) helper.getView(ResourceHelper.getViewId("avatarView"));
            helper.setText(ResourceHelper.getViewId("avatarNumber"), String.valueOf(player.number));
            AvatarLoader.loadAvatar(mContext, avatarView, player.nickName);
        }
    }
}
