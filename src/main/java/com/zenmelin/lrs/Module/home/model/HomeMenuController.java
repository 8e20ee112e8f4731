/*
 * Builds the home screen's seven menu tiles and routes taps on them. getMenuItems returns three
 * game mode tiles followed by four action tiles. onItemClick switches on the tapped tile's type.
 * It may call the MenuActionListener, fill a private one-item HomeGameAdapter and forward a click
 * on it to the ThrottledChildClickListener set through setAdapter, open the room type dialog,
 * start the friend list or show the guide dialog. The listener and the click adapter are used
 * without null checks, so both must be set before those tiles can be tapped.
 */
package com.zenmelin.lrs.Module.home.model;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.home.FriendListActivity;
import com.zenmelin.lrs.Module.home.HomeFragment;
import com.zenmelin.lrs.Module.home.UserGuideActivity;
import com.zenmelin.lrs.Module.home.adapter.GuideClassifyAdapter;
import com.zenmelin.lrs.Module.home.adapter.HomeAdapter;
import com.zenmelin.lrs.Module.home.adapter.HomeGameAdapter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.HomeGameDialog;
import com.zenmelin.lrs.listener.ThrottledChildClickListener;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.util.PathUtil;
import com.zenmelin.wolf.common.util.task.Task;
import com.zenmelin.wolf.common.util.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuController {

    private Context context;
    private HomeFragment fragment;
    /**
     * Scratch adapter reused by THREE and TWELFTH taps, which refill it with exactly one GameItem
     * before forwarding a click at position 0.
     */
    private HomeGameAdapter menuData;

    private MenuActionListener listener;

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ThrottledChildClickListener adapter) {
        this.adapter = adapter;
    }

    /**
     * Gets the forwarded clicks for THREE and TWELFTH and is handed to the room type dialog for
     * NINE; it stays null until setAdapter is called.
     */
    private ThrottledChildClickListener adapter;
    /**
     * Set only by the NINE branch; dismissGuideDialog closes this dialog.
     */
    private HomeGameDialog dialog;

    public HomeMenuController(HomeFragment fragment) {
        this.fragment = fragment;
        // Read once here; a fragment that is not yet attached returns null from getContext, and
        // this field then stays null.
        this.context = fragment.getContext();
        menuData = new HomeGameAdapter();
        // Path setup runs off the calling thread with the user id, so it may finish after the
        // constructor returns.
        TaskExecutor.execute(new Task() {
            @Override
            public void run() {
                PathUtil.getInstance().init(AppController.getAppContext(),
                        UserSession.getInstance().getUserId());
            }
        });
    }

    /**
     * Builds new items on each call, so selected flags set on an earlier list are not carried
     * over. The order is THREE, NINE, TWELFTH (span 8, ratio 3), then CREATE, SEARCH, FRIEND,
     * GUIDE (span 2, ratio 1.676). setItemSelected relies on FRIEND being second from last.
     */
    public List<GameModeItem> getMenuItems() {
        List<GameModeItem> data = new ArrayList<>(7);
        GameModeItem gameMode3 = new GameModeItem(HomeItemType.THREE,
                ResourceHelper.getDrawableId("ui_picture_sanren"), 8, 3);
        GameModeItem gameMode9 = new GameModeItem(HomeItemType.NINE,
                ResourceHelper.getDrawableId("ui_picture_jiuren_h"), 8, 3);
        GameModeItem gameMode12 = new GameModeItem(HomeItemType.TWELFTH,
                ResourceHelper.getDrawableId("ui_picture_shierren"), 8, 3);

        GameModeItem gameCreate = new GameModeItem(HomeItemType.CREATE,
                ResourceHelper.getDrawableId("ui_btn_jianfang"), 2, 1.676F);
        GameModeItem gameSearch = new GameModeItem(HomeItemType.SEARCH,
                ResourceHelper.getDrawableId("ui_btn_sousuo"), 2, 1.676F);
        GameModeItem gameFriend = new GameModeItem(HomeItemType.FRIEND,
                ResourceHelper.getDrawableId("ui_btn_haoyou"), 2, 1.676F);
        GameModeItem gameGuide = new GameModeItem(HomeItemType.GUIDE,
                ResourceHelper.getDrawableId("ui_btn_yindao"), 2, 1.676F);

        data.add(gameMode3);
        data.add(gameMode9);
        data.add(gameMode12);

        data.add(gameCreate);
        data.add(gameSearch);
        data.add(gameFriend);
        data.add(gameGuide);

        return data;
    }

    /**
     * A null item returns early. STANDARD has no case, so a tap on it does nothing.
     */
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GameModeItem itemData = (GameModeItem) adapter.getItem(position);
        if (itemData == null) {
            return;
        }
        switch (itemData.type) {
            case CREATE:
                listener.onCreateRoomClick(view);
                break;
            case SEARCH:
                listener.onSearchRoomClick(view);
                break;
            case THREE:
                // Clearing first leaves exactly one item, so position 0 passed below is always the
                // GameItem just added.
                menuData.getData().clear();
                menuData.getData().add(new GameItem(ResourceHelper.getDrawableId("ui_yule_01"),
                        2, 0, 3));
                this.adapter.onItemClick(menuData, view, 0);
                break;
            case NINE:
                // Keeps the returned dialog so that dismissGuideDialog can close it later.
                dialog = DialogHelper.showRoomTypeDialog(context, this.adapter);
                break;
            case TWELFTH:
                menuData.getData().clear();
                menuData.getData().add(new GameItem(ResourceHelper.getDrawableId("ui_biaozhun_04"), 1,
                        0, 12));
                this.adapter.onItemClick(menuData, view, 0);
                break;
            case FRIEND:
                FriendListActivity.start(context);
                break;
            case GUIDE:
                // Takes the fragment's context at tap time rather than the one stored at
                // construction.
                this.showGuideDialog(fragment.getContext());
                break;
        }
    }

    /**
     * The dot of the tile second from the end of the adapter: with seven menu items that is index
     * 5, the friends tile, which HomeFragment marks for new followers.
     */
    public void setItemSelected(HomeAdapter adapter, boolean selected) {
        // With the seven items from getMenuItems, getItemCount() is 7, so the position is 5, the
        // FRIEND tile.
        int guidPos = adapter.getItemCount() - 2;
        GameModeItem itemData = (GameModeItem) adapter.getItem(guidPos);
        if (itemData == null) {
            return;
        }
        // Flips the flag and notifies only on a change, so calling again with the same value
        // causes no redraw.
        if (itemData.selected != selected) {
            itemData.setSelected(selected);
            // Recomputed from the same count, this gives the same position as guidPos, so only
            // that row is redrawn.
            int changePos = adapter.getItemCount() - 2;
            adapter.notifyItemChanged(changePos);
        }
    }

    /**
     * Does nothing until a NINE tap has set the dialog, or once that dialog is no longer showing.
     */
    public void dismissGuideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissImmediately();
        }
    }

    /**
     * Creates and shows a new dialog on each call. It is held only in a local variable, so the
     * dialog field is not set here.
     */
    public void showGuideDialog(Context context) {
        GuideClassifyAdapter adapter = new GuideClassifyAdapter();
        adapter.addItem(ResourceHelper.getString("game_model_double"));
        adapter.addItem(ResourceHelper.getString("game_model_normal"));
        HomeGameDialog dialog = new HomeGameDialog(context, adapter,
                ResourceHelper.getDrawableId("home_guide_divider"));
        dialog.setOnItemTouchListener(new ThrottledChildClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0, the first string added above, starts the guide with 2; any other
                // position starts it with 1.
                if (position == 0) {
                    UserGuideActivity.start(view.getContext(), 2);
                } else {
                    UserGuideActivity.start(view.getContext(), 1);
                }
            }
        });
        dialog.show();
    }

    /**
     * Callbacks for the CREATE and SEARCH tiles.
     */
    public interface MenuActionListener {
        void onCreateRoomClick(View view);

        void onSearchRoomClick(View view);
    }
}
