/*
 * Shows one of two user lists, chosen by the type argument, at 20 per page. Type 3 loads
 * followers, type 1 loads followed users, and any other type requests an empty stream. Tapping a
 * row opens that user's profile. Tapping its child view either follows at once or asks for
 * confirmation before unfollowing, depending on the row's relation value. The presenter reports
 * back through onFollowResult and onCancelResult with the row position, which is checked against
 * the current list size before the row is changed. NamedCount events update one row's relation in
 * place, and ProfileData events call refresh.
 */
package com.zenmelin.lrs.Module.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.Base.BaseRecyclerFragment;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Module.home.adapter.FriendAdapter;
import com.zenmelin.lrs.Module.home.contract.FollowContract;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.home.presenter.FollowPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.NamedCount;
import com.zenmelin.lrs.event.ProfileData;
import com.zenmelin.lrs.listener.ThrottledClickListener;
import com.zenmelin.lrs.listener.ThrottledItemClickListener;
import com.zenmelin.lrs.util.DialogHelper;

import io.reactivex.Observable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注 和 粉丝列表
 * */
public class FollowListFragment extends BaseRecyclerFragment<FollowUtils.FollowUser, FriendAdapter, FollowContract.Presenter> implements FollowContract.View2 {

    /**
     * Optional callback run after each list load, but only for type 3. It stays null until
     * setOnDataChangedListener is called.
     */
    private OnDataChangedListener listener;

    private int type = 0; // 1 关注 ,  3 粉丝

    @Override
    protected FollowContract.Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected FriendAdapter createAdapter() {
        return newAdapter();
    }

    public static FollowListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        // Stored in the arguments so that onCreate can read it back, also after the system
        // recreates the fragment.
        bundle.putInt("type", type);
        FollowListFragment fragment = new FollowListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment came from newInstance or had arguments set some
        // other way.
        type = getArguments().getInt("type");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Any type other than 1 gets the followers' empty text, including unsupported values.
        getRecyclerView().setEmptyText(type == 1 ? ResourceHelper.getString("no_follow") : ResourceHelper.getString("no_fans"));
    }

    protected FriendAdapter newAdapter() {
        // Passes the type on to the adapter. It has to be the value read in onCreate, so the
        // adapter must be created after onCreate.
        return new FriendAdapter(type);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((FriendAdapter)getAdapter()).setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                FollowUtils.FollowUser friend = (FollowUtils.FollowUser) adapter.getData().get(position);
                // Packs avatar, nickname and id into a ChatOne for the profile screen. The row's
                // avatar and nickname views are passed along as well.
                ChatOne chatOne = ChatOne.create(friend.avatar, friend.nickname, friend.id);
                ActivityNavigator.navigateToProfile(activity, chatOne, view.findViewById(ResourceHelper.getViewId("avatar")), view.findViewById(ResourceHelper.getViewId("nickname")));
            }
        });
        ((FriendAdapter)getAdapter()).setOnItemChildClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                FollowUtils.FollowUser friend = (FollowUtils.FollowUser) adapter.getData().get(position);
                // Relation 0 or 3 follows at once behind a loading dialog. Relation 1 or 2 asks
                // for confirmation before cancelling. Other values are ignored. The position goes
                // with the request so that the result callback can find the row again.
                switch (friend.relation) {
                    case 0:
                    case 3:
                        showLoading(ResourceHelper.getString("following"));
                        ((FollowContract.Presenter) presenter).follow(position, friend.id);
                        break;
                    case 1:
                    case 2:
                        showCancelFollowDialog(position, friend);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showCancelFollowDialog(final int position, final FollowUtils.FollowUser friend) {
        // The presenter is only called from the dialog's button, after the dialog is dismissed and
        // the loading dialog is shown.
        DialogHelper.showConfirmDialog(activity, ResourceHelper.getString("tips"), ResourceHelper.getString("make_sure_cancel_follow_message"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading(ResourceHelper.getString("canceling"));
                ((FollowContract.Presenter) presenter).cancelFollow(position, friend.id);
            }
        });
    }

    @Override
    public Observable<ApiResult<PageResult<FollowUtils.FollowUser>>> requestPage(String key, int sort) {
        // Type 3 calls follower and type 1 calls following. Any other type gets
        // Observable.empty(), which completes at once without emitting a page.
        return type == 3 ? ApiClient.getService().follower(key, sort) : (type == 1 ? ApiClient.getService().following(key, sort) : Observable.empty());
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    protected FollowContract.Presenter newPresenter() {
        return new FollowPresenter(this);
    }

    @Override
    public void onFollowResult(int position, int relation, String msg) {
        dismissLoading();
        // -1 is the error value. Only the message is shown, and the row keeps its old relation.
        if (relation == -1) {
            // error
            showToast(msg);
        }
        else {
            // The size check skips the update if the list has shrunk since the tap, for example
            // after a refresh, so get stays in range. Only that row is redrawn.
            if (((FriendAdapter) getAdapter()).getData().size() > position) {
                FollowUtils.FollowUser friend = (FollowUtils.FollowUser) ((FriendAdapter) getAdapter()).getData().get(position);
                friend.relation = relation;
                ((FriendAdapter) getAdapter()).notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onCancelResult(int position, int result, String msg) {
        dismissLoading();
        if (result == -1) {
            showToast(msg);
        }
        else {
            if (((FriendAdapter) getAdapter()).getData().size() > position) {
                FollowUtils.FollowUser friend = (FollowUtils.FollowUser) ((FriendAdapter) getAdapter()).getData().get(position);
                // A successful cancel always resets the row's relation to 0, whatever result value
                // came back, so the next tap on it follows again.
                friend.relation = 0;
                ((FriendAdapter) getAdapter()).notifyItemChanged(position);
            }
        }
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelationEvent(NamedCount namedCount) {
        if (namedCount.name != null) {
            List<FollowUtils.FollowUser> userList = ((FriendAdapter) getAdapter()).getData();
            for (int i = 0; i < userList.size(); i++) {
                FollowUtils.FollowUser user = userList.get(i);
                if (namedCount.name.equals(user.id)) {
                    // The event's count becomes the new relation of the first row with the same
                    // id. Later duplicates are left untouched because the method returns.
                    user.relation = namedCount.count;
                    ((FriendAdapter) getAdapter()).notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Any ProfileData event, such as the one PersonProfileActivity2 posts after a successful
     * showFollowState, triggers refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackEvent(ProfileData profileData) {
        // 拉黑了, 重新刷新一下界面
        refresh();
    }

    @Override
    protected void onListLoaded(List list) {
        super.onListLoaded(list);
        // Only the type 3 list reports loads; the type 1 list never calls the listener.
        if (type == 3 && listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    protected void onLoadSuccess(PageResult result) {
        super.onLoadSuccess(result);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDataChangedListener {

        void onDataChanged();
    }
}
