/*
 * Shows a room's viewers in a horizontal, paged popup list. The constructor registers the popup as
 * the listener for message 4110, builds the list and sends the first page request. Replies arrive
 * in onResponse, which drops replies for other rooms, replaces or extends the list, moves
 * startIndex forward and tells the adapter whether more pages remain. Scrolling to the end
 * requests the next page with the current startIndex. Tapping a viewer opens a user info dialog,
 * and dismissing the popup removes the 4110 listener.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.loadmore.LoadMoreView;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.ResponseUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Widget.LrsRecyclerView;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.Widget.UserInfoDialog;
import com.zenmelin.lrs.listener.ThrottledChildClickListener;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WatcherPopup extends PopupWindow implements HttpCallback {

    /**
     * The offset of the next page to request, which equals the number of viewers already held. A
     * value of 0 makes the next reply replace the list rather than append to it.
     */
    private int startIndex = 0;
    /**
     * The number of viewers requested per page; a reply with fewer entries than this marks the end
     * of the list.
     */
    private int pageSize = 10;
    private final WatcherAdapter adapter;
    private Activity activity;
    private String roomNo;

    private WatcherPopup(Activity activity, String roomNo) {
        super(activity);
        // The listener is registered before loadWatchers runs at the end of the constructor, so
        // the first reply cannot arrive before anyone is listening. It is keyed only by the
        // message code 4110.
        AppController.getInstance().addRequestListener(4110, WatcherPopup.this);
        this.activity = activity;
        this.roomNo = roomNo;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // The popup gets a non-null background, and it is outside-touchable and focusable, so a
        // tap outside it can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("layout_game_watch"), null);
        LrsRecyclerView recyclerView = (LrsRecyclerView) view.findViewById(ResourceHelper.getViewId("recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new WatcherSpacingDecoration());
        recyclerView.setEmptyText(ResourceHelper.getString("no_view_people"));
        adapter = new WatcherAdapter();
        recyclerView.setAdapter(adapter);
        setContentView(view);

        // A custom load-more footer that supplies its own layout and the view ids for its loading,
        // failed and end states.
        adapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return ResourceHelper.getLayoutId("layout_watcher_loadmore");
            }

            @Override
            protected int getLoadingViewId() {
                return ResourceHelper.getViewId("load_more_loading_view");
            }

            @Override
            protected int getLoadFailViewId() {
                return ResourceHelper.getViewId("load_more_load_fail_view");
            }

            @Override
            protected int getLoadEndViewId() {
                return ResourceHelper.getViewId("load_more_load_end_view");
            }
        });

        // The adapter is bound first so that disableLoadMoreIfNotFullPage can check the bound view
        // to see whether the first page fills it.
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadWatchers();
            }
        }, recyclerView);

        recyclerView.addOnItemTouchListener(new ThrottledChildClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View v, int position) {
                // The clicked item is the protobuf viewer entry and is converted to a Player for
                // the dialog.
                final Room.SViewerInfo.Player player = (Room.SViewerInfo.Player) adapter.getItem(position);
                UserInfoDialog.newInstance(WatcherPopup.this.activity, Player.fromViewerInfo(player)).show();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removing the listener stops a dismissed popup from receiving later 4110 replies.
                AppController.getInstance().removeRequestListener(4110);
            }
        });
        // The first request goes out with startIndex 0, so its reply fills the list from scratch.
        loadWatchers();
    }

    private void loadWatchers() {
        Room.CViewerInfo c = Room.CViewerInfo.newBuilder()
                .setLimit(pageSize)
                .setRoomNo(roomNo)
                .setViewerStartIndex(startIndex)
                .build();
        // The send is fire-and-forget on the io scheduler; the data comes back through onResponse,
        // not through this subscription.
        NettyFacade.send(c).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void onResponse(int msg, Resp.SResponse data) {
        // Unsuccessful responses return without touching the adapter or startIndex.
        if (msg == 4110) {
            if (!ResponseUtils.isSuccess(data)) {
                return;
            }
            if (adapter != null) {
                Room.SViewerInfo info;
                try {
                    info = Room.SViewerInfo.parseFrom(data.getData());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    return;
                }
                // Every 4110 reply reaches this listener, so replies for a different room are
                // ignored here.
                if (!info.getRoomNo().equals(roomNo)) {
                    return;
                }
                List<Room.SViewerInfo.Player> playerList = info.getPlayerList();
                // The first page replaces the data with a new ArrayList holding the received
                // players, and later pages are appended.
                if (startIndex == 0) {
                    adapter.setNewData(new ArrayList<Room.SViewerInfo.Player>(playerList));
                } else {
                    adapter.addData((Collection<Room.SViewerInfo.Player>) playerList);
                }
                // For example, a first page of 10 sets startIndex to 10, and a second page of 4
                // sets it to 14.
                startIndex = adapter.getData().size();

                // In that example, 4 is less than a pageSize of 10, so loadMoreEnd stops further
                // paging, while a full page of 10 only completes the current load.
                if (playerList.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    public static void show(Activity activity, View anchorView, String roomNo) {
        WatcherPopup pop = new WatcherPopup(activity, roomNo);
        // The popup drops below the anchor, shifted 15dp to the right and moved up by half the
        // anchor's height, so it overlaps the lower half of the anchor.
        PopupWindowCompat.showAsDropDown(pop,
                anchorView,
                KeyboardUtil.dp2px(activity, 15.0F),
                -anchorView.getHeight() / 2,
                Gravity.BOTTOM);
    }

    /**
     * Binds each viewer's nickname and loads their avatar into the item_watcher_layout row.
     */
    private static class WatcherAdapter extends BaseQuickAdapter<Room.SViewerInfo.Player, BaseViewHolder> {

        WatcherAdapter() {
            super(ResourceHelper.getLayoutId("item_watcher_layout"), null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Room.SViewerInfo.Player item) {
            helper.setText(ResourceHelper.getViewId("nickname"), item.getNickName());
            SimpleAvatarView icon = (SimpleAvatarView) helper.getView(ResourceHelper.getViewId("avatar"));
            AvatarLoader.loadAvatar(mContext, icon, item.getAvatar());
        }
    }

    private static class WatcherSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets a 4dp left gap and every later item gets 8dp, which spaces the
            // horizontal row.
            int childLayoutPosition = parent.getChildLayoutPosition(view);
            if (childLayoutPosition == 0) {
                outRect.set(KeyboardUtil.dp2px(view.getContext(), 4.0F), 0, 0, 0);
            } else {
                outRect.set(KeyboardUtil.dp2px(view.getContext(), 8.0F), 0, 0, 0);
            }
        }
    }
}
