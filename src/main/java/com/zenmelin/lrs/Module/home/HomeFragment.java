/*
 * Drives the home screen through HomePresenter. It builds the menu grid from HomeMenuController,
 * turns taps into presenter calls that match, create or search a room, and shows what the
 * presenter reports back: banners, nickname, dots and send failures. A loading overlay on the host
 * activity goes up before a room request and comes down when room info arrives, the send fails or
 * the presenter asks for it. Room info also arrives as a sticky EventBus event and opens the room
 * only while the fragment is resumed; accepted invites arrive as StringPair events and are
 * searched like a typed room number.
 */
package com.zenmelin.lrs.Module.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Base.BaseMvpFragment;
import com.zenmelin.lrs.Http.result.BannerResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.UpdateChecker;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.WebViewActivity;
import com.zenmelin.lrs.Module.home.adapter.HomeAdapter;
import com.zenmelin.lrs.Module.home.contract.HomePageContract;
import com.zenmelin.lrs.Module.home.model.BannerImageLoader;
import com.zenmelin.lrs.Module.home.model.GameItem;
import com.zenmelin.lrs.Module.home.model.HomeMenuController;
import com.zenmelin.lrs.Module.home.presenter.HomePresenter;
import com.zenmelin.lrs.Module.main.SettingsActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.WolfImageView;
import com.zenmelin.lrs.Widget.dialog.HomeGameDialog;
import com.zenmelin.lrs.event.StringPair;
import com.zenmelin.lrs.listener.ThrottledChildClickListener;
import com.zenmelin.lrs.listener.ThrottledItemClickListener;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.protocol.Room;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The home screen: banners, the menu tiles, and matching, creating and searching rooms; the room
 * the server answers with is opened over it.
 */
public class HomeFragment extends BaseMvpFragment<HomePageContract.Presenter>
        implements HomePageContract.View, HomeMenuController.MenuActionListener {

    private RecyclerView recyclerView;
    private LinearLayout bannerLayout;
    private TextView nicknameView;
    private WolfImageView messageView;
    private HomeAdapter homeAdapter;
    private HomeMenuController menuController;
    /**
     * Kept so the create-room item handler can close the dialog that showed it.
     */
    private HomeGameDialog roomTypeDialog;

    /**
     * A room type picked in the room-type dialog (or a tile that stands for one) is matched.
     */
    private final ThrottledChildClickListener roomTypeListener = new ThrottledChildClickListener() {
        @Override
        protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
            GameItem item = (GameItem) adapter.getItem(position);
            // Any guide dialog the menu controller has open is closed before matching starts.
            menuController.dismissGuideDialog();
            // Kept so that a reconnect (socket code 508) enters the same kind of room again.
            GameStateHolder.getInstance().setRoomItem(item);
            // The overlay stays until showRoomInfo, a failed showSendResult or hideLoading clears
            // it.
            host().showLoading(ResourceHelper.getString("entering"));
            presenter.enterRoom(item.roomId, item.roomType, item.state);
        }
    };

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_home");
    }

    @Override
    protected HomePageContract.Presenter createPresenter() {
        // The presenter gets this view and reports back through the HomePageContract.View methods
        // below.
        return new HomePresenter(this);
    }

    @Override
    protected boolean needsEventBus() {
        // Registers the fragment for the @Subscribe room-info and invite handlers.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the presenter as soon as the fragment is created, with home counted as not shown
        // until onResume.
        presenter.onCreate();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = (RecyclerView) view.findViewById(ResourceHelper.getViewId("recyclerView"));
        bannerLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId("bannerLayout"));
        nicknameView = (TextView) view.findViewById(ResourceHelper.getViewId("nickname"));
        messageView = (WolfImageView) view.findViewById(ResourceHelper.getViewId("btn_message"));
        // Settings and messages are plain navigation, handled directly rather than through the
        // menu controller.
        view.findViewById(ResourceHelper.getViewId("btn_settings")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingsActivity.class));
            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationActivity.start(getContext());
            }
        });
    }

    @Override
    protected void initData() {
        // menuController must exist before homeAdapter, which takes its menu items, and before the
        // span lookup, which reads those items through the adapter.
        menuController = new HomeMenuController(this);
        menuController.setListener(this);
        menuController.setAdapter(roomTypeListener);
        homeAdapter = new HomeAdapter(menuController.getMenuItems());
        // The grid is 8 spans wide and each item's spanSize sets its width, e.g. spanSize 4 fills
        // half a row and 8 a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // spanSize must lie between 1 and 8, or GridLayoutManager throws while laying out.
                return homeAdapter.getItem(position).spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        // Grid taps are passed to menuController, which may call back into this fragment through
        // the MenuActionListener set above, such as onCreateRoomClick.
        homeAdapter.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                menuController.onItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void initViews() {
        // Shows the stored user's nickname, if the session holds a user.
        refreshState();
    }

    /**
     * onRefresh marks the screen as shown and onCreate as hidden, so room info only opens a room
     * while home is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onRefresh();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reverse of onResume: home is marked as not shown before the presenter pauses.
        presenter.onCreate();
        presenter.onPause();
    }

    private BaseActivity host() {
        // Assumes the host is a BaseActivity; any other host fails the cast, and getActivity is
        // null before attach or after detach.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreateRoomClick(View view) {
        // Two steps: pick a room type, then type a password; the room number field is hidden and
        // its value ignored.
        roomTypeDialog = DialogHelper.showRoomTypeDialog(getContext(), new ThrottledChildClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                final GameItem item = (GameItem) adapter.getItem(position);
                // Closed before the input dialog opens, so only one dialog is on screen.
                roomTypeDialog.dismissImmediately();
                showRoomInputDialog(ResourceHelper.getString("create_room"), false, new RoomInputListener() {
                    @Override
                    public void onInput(String roomNo, String password) {
                        // The password is passed as typed, including empty; no check is made here.
                        presenter.enterRoomWithPassword(item.roomId, item.roomType, item.state, password);
                    }
                });
            }
        });
    }

    @Override
    public void onSearchRoomClick(View view) {
        showRoomInputDialog(ResourceHelper.getString("search_room"), true, new RoomInputListener() {
            @Override
            public void onInput(String roomNo, String password) {
                // A blank room number, spaces included since it was trimmed, does nothing.
                if (!TextUtils.isEmpty(roomNo)) {
                    host().showLoading(ResourceHelper.getString("entering"));
                    presenter.joinRoom(roomNo, password);
                }
            }
        });
    }

    private interface RoomInputListener {
        void onInput(String roomNo, String password);
    }

    /**
     * A room number (when asked) and a password, handed on when confirmed.
     */
    private void showRoomInputDialog(String title, boolean askRoomNo, final RoomInputListener listener) {
        // Inflated with a null parent because the AlertDialog supplies the container.
        View content = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId("dialog_room_input"), null);
        final EditText roomNoView = (EditText) content.findViewById(ResourceHelper.getViewId("et_room_no"));
        final EditText passwordView = (EditText) content.findViewById(ResourceHelper.getViewId("et_password"));
        roomNoView.setVisibility(askRoomNo ? View.VISIBLE : View.GONE);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(content)
                .setNegativeButton(ResourceHelper.getString("cancel"), null)
                .setPositiveButton(ResourceHelper.getString("sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The room number is trimmed and the password is passed as typed, spaces
                        // included; with askRoomNo false the room number is the hidden field's
                        // text.
                        listener.onInput(roomNoView.getText().toString().trim(), passwordView.getText().toString());
                    }
                })
                .show();
    }

    /**
     * The room info the server sends after a match, create or search; opened only while home is
     * in front, and left sticky for the room screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRoomInfoEvent(Room.SRoomInfo roomInfo) {
        if (isResumed()) {
            showRoomInfo(roomInfo, true);
        }
    }

    /**
     * An accepted invite: the room is searched with its number and password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinRoomEvent(StringPair pair) {
        // pair.first is the room number and pair.second the password, passed on without the blank
        // check a typed search gets.
        presenter.joinRoom(pair.first, pair.second);
    }

    @Override
    public void showRoomList(List<BannerResponse.Banner2> rooms, String error) {
        // Old banners are removed first, so a null list leaves the strip empty; the error text is
        // not shown.
        bannerLayout.removeAllViews();
        if (rooms == null) {
            return;
        }
        BannerImageLoader loader = new BannerImageLoader();
        for (BannerResponse.Banner2 banner : rooms) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loader.displayImage(getContext(), banner.imageUrl, imageView);
            // A banner with a link opens it in the web screen, under its default title.
            final String link = banner.linkUrl;
            if (!TextUtils.isEmpty(link)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(getContext(), null, link);
                    }
                });
            }
            // Width 0 with weight 1 gives every banner an equal share of the strip, e.g. three
            // banners each take a third.
            bannerLayout.addView(imageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void showRoomInfo(Room.SRoomInfo sRoomInfo, boolean isPass) {
        // Clears the overlay left by any room request before leaving for the room.
        host().dismissLoading();
        ActivityNavigator.openGameRoom(getActivity(), sRoomInfo);
    }

    @Override
    public void showSearchResult(Room.SRoomSearch sRoomSearch) {
        // The room itself follows as room info.
    }

    @Override
    public void showRoomServer(Home.SRoomServer sRoomServer) {
    }

    @Override
    public void showLogin(Auth.SValidateLogin sValidateLogin) {
        // Rereads the nickname from the session after a socket login.
        refreshState();
    }

    @Override
    public void showUserDetail(UserResponse.UserDetail userDetail) {
        nicknameView.setText(userDetail.nickname);
    }

    /**
     * Unread messages: a dot on the message button.
     */
    @Override
    public void showUnreadChatDot(boolean shown) {
        messageView.setShowDot(shown);
    }

    /**
     * The send of a match reports whether it went out.
     */
    @Override
    public void showSendResult(boolean sent, String errorMsg) {
        // Only a failed send is handled; a successful one keeps the overlay until room info
        // arrives.
        if (!sent) {
            host().dismissLoading();
            // The server's message is shown when there is one, otherwise a generic failure text.
            showToast(errorMsg != null ? errorMsg : ResourceHelper.getString("operate_failed"));
        }
    }

    /**
     * A forced update still pending: its dialog is asked for again.
     */
    @Override
    public void recheckUpdate(boolean forcedPending) {
        if (forcedPending) {
            UpdateChecker.getInstance().checkUpdate();
        }
    }

    /**
     * New followers: a dot on the friends tile.
     */
    @Override
    public void showNewFollowerDot(boolean shown) {
        menuController.setItemSelected(homeAdapter, shown);
    }

    @Override
    public void hideLoading() {
        host().dismissLoading();
    }

    @Override
    public void showNetworkError() {
        showToast(ResourceHelper.getString("no_network"));
    }

    @Override
    public void refreshState() {
        // With no user in the session nothing changes, so the last nickname shown stays.
        if (UserSession.getInstance().getUser() != null) {
            nicknameView.setText(UserSession.getInstance().getUser().nickname);
        }
    }
}
