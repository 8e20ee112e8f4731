/*
 * Hosts two FollowListFragment pages in a ViewPager that can be switched by swiping or by the two
 * tab buttons, and keeps the buttons' selected state in step with the current page. An unread
 * marker is shown at start when ImMessageHelper reports unread messages, shown again on any
 * ScoreData event, and cleared when the second page reports a data change. The add button opens an
 * ID input dialog. The entered text is looked up through ApiClient; if a user is found, the
 * profile screen opens and the dialog closes.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Base.FragmentListPagerAdapter;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.friend.InputFriendIdDialog;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.ScoreData;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendListActivity extends BaseActivity implements InputFriendIdDialog.InputCallback, FollowListFragment.OnDataChangedListener {

    private ImageView unreadIcon;
    private TextView followButton;
    private TextView fansButton;
    private ViewPager pager;

    /**
     * Holds exactly two entries, built once in initCommon. Index 0 backs the first tab and index 1
     * the second, matching the positions used by showFriendTab, showFansTab and onPageSelected.
     */
    private List<Fragment> fragments;
    /**
     * Replaced on every showAddFriendDialog call, so onInput dismisses whichever instance was
     * stored last.
     */
    private InputFriendIdDialog addFriendDialog;

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_friend_list");
    }

    @Override
    protected void initCommon() {
        super.initCommon();

        unreadIcon = (ImageView) findViewById(ResourceHelper.getViewId("iv_unread"));
        followButton = (TextView) findViewById(ResourceHelper.getViewId("btn_follow"));
        fansButton = (TextView) findViewById(ResourceHelper.getViewId("btn_fans"));
        pager = (ViewPager) findViewById(ResourceHelper.getViewId("viewPager"));

        fragments = new ArrayList<>(2);
        // The two pages differ only in the integer passed to newInstance.
        fragments.add(FollowListFragment.newInstance(1));
        fragments.add(FollowListFragment.newInstance(3));

        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        // The initial selection is set here because ViewPager does not call onPageSelected for the
        // page it starts on.
        followButton.setSelected(true);
        fansButton.setSelected(false);
        ((FollowListFragment) fragments.get(1)).setOnDataChangedListener(this);

        // Only the count at creation time is read here. Later changes reach the marker through
        // onNewFollowEvent and onDataChanged.
        unreadIcon.setVisibility(ImMessageHelper.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A position other than 0 or 1 leaves both buttons unchanged; with two pages that
                // case does not arise.
                if (position == 0) {
                    followButton.setSelected(true);
                    fansButton.setSelected(false);
                } else if (position == 1){
                    fansButton.setSelected(true);
                    followButton.setSelected(false);
                }
            }
        });

        findViewById(ResourceHelper.getViewId("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        findViewById(ResourceHelper.getViewId("btn_add")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddFriendDialog();
            }
        });
        fansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFansTab();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFriendTab();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Starts the screen with no extras, so everything it shows is loaded in the init methods.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FriendListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true. onNewFollowEvent only receives events while the activity is registered with
     * EventBus.
     */
    @Override
    protected boolean needsEventBus() {
        return true;
    }

    public void onBackClick() {
        finish();
    }

    public void showFriendTab() {
        pager.setCurrentItem(0);
    }

    public void showFansTab() {
        pager.setCurrentItem(1);
    }

    public void showAddFriendDialog() {
        addFriendDialog = new InputFriendIdDialog(activity);
        addFriendDialog.setListener(this);
        addFriendDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFollowEvent(ScoreData event) {
        unreadIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged() {
        ImMessageHelper.clearUnread();
        unreadIcon.setVisibility(View.GONE);
    }

    @Override
    public void onInput(String content) {
        // Without a network the request is skipped, and the dialog stays open with only a toast.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showToast(RoomConfig.getNoNetworkText());
            return;
        }
        showLoading(ResourceHelper.getString("searching"));
        // Results are moved to the main thread before any view is touched. dismissLoading runs
        // first in both callbacks, so the loading indicator closes whatever the outcome.
        ApiClient.getService().userDetail(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<UserResponse.DetailResponse>>() {
                    @Override
                    public void accept(ApiResult<UserResponse.DetailResponse> apiResult) throws Exception {
                        dismissLoading();
                        // A successful result with null data is handled like a failure and shows
                        // the server's message. The dialog stays open in that case, so another ID
                        // can be entered.
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            PersonProfileActivity.start(activity, apiResult.data);
                            DialogHelper.dismissSafely(addFriendDialog);
                        } else {
                            showToast(apiResult.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request shows a generic search-failed text instead of
                        // the throwable's message.
                        dismissLoading();
                        showToast(ResourceHelper.getString("search_failed"));
                    }
                });
    }
}
