/*
 * Lists online friends from the online() API and lets the user invite each one into a room or open
 * their profile. The room number, nickname and password come in through newInstance's arguments
 * and are read in onCreate. Tapping a row's child button sends an invite message over NettyFacade
 * and turns that button into a disabled "invited" label. Tapping the row itself opens the profile.
 * When SDK sharing is available and the list comes back empty or fails to load, a
 * ShareGameFragment replaces the content container through the child fragment manager, with this
 * fragment as a listener whose callbacks do nothing.
 */
package com.zenmelin.lrs.Module.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.Base.BaseRecyclerFragment;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.friend.adapter.InviteOnlineAdapter;
import com.zenmelin.lrs.Module.friend.contract.FriendContract;
import com.zenmelin.lrs.Module.friend.presenter.FriendScreen;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.listener.ThrottledClickListener;
import com.zenmelin.lrs.listener.ThrottledItemClickListener;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Room;

import io.reactivex.Observable;

import java.util.List;

public class OnlineFriendFragment extends BaseRecyclerFragment<FollowUtils.FollowUser, InviteOnlineAdapter, FriendContract.FriendView> implements FriendContract.FriendPresenter, ShareGameFragment.ShareListener{

    private String roomNo;
    private String nickname;
    private String password;

    /**
     * Forwarded to ShareGameFragment, where false hides the game-friend entry.
     */
    private boolean needGameFriend;

    /**
     * Inflated at most once. After that, emptyView is non-null and later empty results only make
     * it visible again.
     */
    private ViewStub emptyStub;

    private View emptyView;

    @Override
    protected FriendContract.FriendView createPresenter() {
        return new FriendScreen(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_invite_online_friend");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected InviteOnlineAdapter createAdapter() {
        return newAdapter();
    }

    protected InviteOnlineAdapter newAdapter() {
        return new InviteOnlineAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance, and a fragment created without them fails here
        // on the null bundle.
        roomNo = getArguments().getString("roomNo");
        nickname = getArguments().getString("nickname");
        password = getArguments().getString("password");
        needGameFriend = getArguments().getBoolean("needGameFriend", false);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Registers the host activity with the SDK before isOnlineAvailable runs just below,
        // because that check asks the SDK whether an activity is ready.
        SdkManager.getInstance().setActivity(getActivity());

        emptyStub = root.findViewById(ResourceHelper.getViewId("emptyStub"));

        // When sharing is available the empty text is blank because the share page takes over the
        // empty state; otherwise a "no online game friend" message is shown.
        if (isOnlineAvailable()) {
            getRecyclerView().setEmptyText("");
        } else {
            getRecyclerView().setEmptyText(ResourceHelper.getString("no_online_game_friend"));
        }

        ((InviteOnlineAdapter)getAdapter()).loadMoreEnd(true);
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is turned off for this list.
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        ((InviteOnlineAdapter)getAdapter()).setOnItemChildClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                FollowUtils.FollowUser follow = (FollowUtils.FollowUser) adapter.getItem(position);
                if (follow != null) {
                    // Invites the friend's id into the room held in roomNo.
                    NettyFacade.send(Room.CInviteFriend.newBuilder()
                            .setRoomNo(roomNo)
                            .setUserId(follow.id)
                            .build());
                    ((TextView) view).setText(ResourceHelper.getString("invited"));
                    view.setEnabled(false);
                }
            }
        });

        ((InviteOnlineAdapter)getAdapter()).setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                FollowUtils.FollowUser follow = (FollowUtils.FollowUser) adapter.getItem(position);
                if (follow != null) {
                    // The profile screen gets a ChatOne built from the row's data, plus the row's
                    // avatar and nickname views.
                    ChatOne chatOne = ChatOne.create(follow.avatar, follow.nickname, follow.id);
                    ActivityNavigator.navigateToProfile(getActivity(), chatOne,
                            view.findViewById(ResourceHelper.getViewId("avatar")),
                            view.findViewById(ResourceHelper.getViewId("nickname")));
                }
            }
        });
    }

    @Override
    protected void onListLoaded(List data) {
        super.onListLoaded(data);

        if (isOnlineAvailable()) {
            // Only a non-null list with no rows counts as empty. For example, size 0 brings up the
            // share page, while null data or 3 rows leave the list as it is.
            if (data != null && data.size() <= 0) {
                if (emptyView == null) {
                    // The first empty result inflates the stub and adds the share page; the else
                    // branch only shows the already-inflated view again.
                    emptyView = emptyStub.inflate();
                    ShareGameFragment shareGameFragment = ShareGameFragment.newInstance(roomNo, nickname, password, needGameFriend, true);
                    shareGameFragment.setListener(this);

                    getChildFragmentManager().beginTransaction()
                            .replace(ResourceHelper.getViewId("contentView"), shareGameFragment)
                            .commitAllowingStateLoss();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean isOnlineAvailable() {
        // Both conditions must hold: an activity registered with the SDK and sharing supported by
        // it.
        return SdkManager.getInstance().isActivityReady() && SdkManager.getInstance().isShareSupported();
    }

    @Override
    protected void onLoadError(int errorCode, String errorMsg) {
        super.onLoadError(errorCode, errorMsg);

        // Any load error, whatever its code, brings up the same share page as an empty list.
        if (isOnlineAvailable()) {
            if (emptyView == null) {
                emptyView = emptyStub.inflate();
                ShareGameFragment shareGameFragment = ShareGameFragment.newInstance(roomNo, nickname, password, needGameFriend, true);
                shareGameFragment.setListener(this);

                getChildFragmentManager().beginTransaction()
                        .replace(ResourceHelper.getViewId("contentView"), shareGameFragment)
                        .commitAllowingStateLoss();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Observable<ApiResult<PageResult<FollowUtils.FollowUser>>> requestPage(String method, int page) {
        // The method name and page number are ignored, so every request asks for the same online
        // list.
        return ApiClient.getService().online();
    }

    public static OnlineFriendFragment newInstance(String roomNo, String nickname, String password, boolean needGameFriend) {
        Bundle args = new Bundle();
        args.putString("roomNo", roomNo);
        args.putString("nickname", nickname);
        args.putString("password", password);
        args.putBoolean("needGameFriend", needGameFriend);

        OnlineFriendFragment fragment = new OnlineFriendFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * All five share callbacks are left empty, so share progress has no effect on this list.
     */
    @Override
    public void onShareByService() {

    }

    @Override
    public void onShareStarted() {

    }

    @Override
    public void onShareDone() {

    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onShareCancelled() {

    }
}
