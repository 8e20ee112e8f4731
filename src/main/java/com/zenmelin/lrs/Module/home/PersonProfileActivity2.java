/*
 * Shows one user's profile from the ChatOne passed in the "chatUser" extra. It then asks
 * UserPresenter for the full detail and fills in the relation and game records when showUserDetail
 * answers. The follow button's tag holds the current relation value. onFollowClick reads that tag
 * to pick follow or unfollow, and every result or NamedCount event rewrites both the tag and the
 * button text. Relation changes are broadcast as NamedCount events so that list screens can update
 * their rows. A successful showFollowState posts ProfileData, which refreshes FollowListFragment
 * and also finishes this activity through its own subscriber. When the shown id matches the
 * session user, the message, follow and black buttons are hidden, and an avatar tap opens the
 * profile editor instead of the photo viewer.
 */
package com.zenmelin.lrs.Module.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmelin.lrs.Base.BaseMvpActivity;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.home.contract.UserActionContract;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.home.presenter.UserPresenter;
import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.Widget.WFTextView;
import com.zenmelin.lrs.Widget.WolfImageView;
import com.zenmelin.lrs.Widget.dialog.ConfirmDialog;
import com.zenmelin.lrs.event.NamedCount;
import com.zenmelin.lrs.event.ProfileData;
import com.zenmelin.lrs.event.TextWrapper;
import com.zenmelin.lrs.util.AvatarLoader;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人详情
 * */
public class PersonProfileActivity2 extends BaseMvpActivity implements UserActionContract.View2 {

    private SimpleAvatarView avatarView;
    private TextView nicknameView;
    private GameRecordView totalRecordView;
    private GameRecordView winRecordView;
    private GameRecordView winRadioRecordView;
    private WFTextView messageButton;
    private WFTextView followButton;
    private WolfImageView blackButton, backButton;

    /**
     * Set in initListeners from the intent. The click handlers, result callbacks and event
     * handlers all use its id.
     */
    private ChatOne chatUser;

    @Override
    public Resettable createPresenter() {
        return newPresenter();
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        // Content transitions exist only from API 21. Window features must be requested before
        // content is set, so this runs ahead of the base setup.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        return super.setupWindow(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_person_profile2");
    }

    @Override
    protected void initViews() {
        // Wires the views found in initCommon; these fields stay null until initCommon has run.
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlackDialog();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        avatarView = (SimpleAvatarView) findViewById(ResourceHelper.getViewId("avatar"));
        nicknameView = (TextView) findViewById(ResourceHelper.getViewId("nickname"));
        messageButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_message"));
        followButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_follow"));
        blackButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_black"));
        backButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_back"));
        totalRecordView = (GameRecordView) findViewById(ResourceHelper.getViewId("totalRecordView"));
        winRecordView = (GameRecordView) findViewById(ResourceHelper.getViewId("winRecordView"));
        winRadioRecordView = (GameRecordView) findViewById(ResourceHelper.getViewId("winRadioRecordView"));
        messageButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_message"));
        followButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_follow"));
    }

    @Override
    protected void initListeners() {
        // The extra is the one written by start.
        chatUser = getIntent().getParcelableExtra("chatUser");
        AvatarLoader.loadAvatar(this, avatarView, chatUser.avatar);
        nicknameView.setText(chatUser.nickname);
        // Compares the session's user id with the shown id. On a match, the follow, message and
        // black buttons are hidden.
        if (UserSession.getInstance().getUserId().equals(chatUser.id)) {
            followButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            blackButton.setVisibility(View.GONE);
        }

        ((UserPresenter) presenter).getUserInfo(chatUser.id);
    }

    public static void start(Activity activity, ChatOne chatOne, @Nullable Pair<View, String>... options) {
        Intent intent = new Intent(activity, PersonProfileActivity2.class);
        intent.putExtra("chatUser", chatOne);
        // Each pair links a view in the calling screen to a transition name for the scene
        // transition. options is marked Nullable.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, options);
        activity.startActivity(intent, compat.toBundle());
    }

    public UserPresenter newPresenter() {
        return new UserPresenter(this);
    }

    public void goBack() {
        onBackPressed();
    }

    public void showBlackDialog() {
        new ConfirmDialog.Builder()
                .setMessage(getString(R.string.make_other_black_message))
                .setTitle(getString(R.string.tips))
                .setCancelButton(getString(R.string.cancel), null)
                .setSureButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The loading dialog and the block request happen only from the sure
                        // button.
                        showLoading(getString(R.string.blacking));
                        ((UserPresenter) presenter).block(chatUser.id);
                    }
                })
                .build(activity).showOn(this, "black");
    }

    public void onAvatarClick() {
        // Does nothing if chatUser was never set.
        if (chatUser != null) {
            if (UserSession.getInstance().getUserId().equals(chatUser.id)) {
                // 我的头像点击
                ActivityNavigator.navigateToEditProfile(this, avatarView);
            }
            else {
                // 其他人, 查看大图
                PhotoViewActivity.start(activity, avatarView, chatUser.avatar);
            }
        }
    }

    public void openChat() {
        ChatActivity.start(this, chatUser);
    }

    public void onFollowClick() {
        // The tag is null until showUserDetail sets it, so clicks made before the detail arrives
        // do nothing.
        Object tag = followButton.getTag();
        if (tag == null) {
            return;
        }
        int relation = (Integer) tag;
        // 0 follows, 1 or 2 unfollows, and any other value, including 3, is ignored here.
        if (relation == 0) {
            ((UserPresenter) presenter).follow(chatUser.id);
        }
        else if (relation == 1 || relation == 2) {
            ((UserPresenter) presenter).unfollow(chatUser.id);
        }
    }

    @Override
    public void showFollowState(boolean successful, String message) {
        showToast(message);
        dismissLoading();
        // ProfileData is also caught by this activity's onBlackEvent, so a successful result
        // closes the screen after the toast. FollowListFragment refreshes on the same event.
        if (successful) {
            EventBus.getDefault().post(new ProfileData());
        }
    }

    @Override
    public void showUserDetail(UserResponse.DetailResponse detail, String msg) {
        // A null detail or a null user counts as failure: the message is shown and the screen
        // closes.
        if (detail != null && detail.user != null) {
            final UserResponse.UserDetail user = detail.user;
            followButton.setText(FollowUtils.relationText(user.relation));
            // The relation is stored as an Integer, which onFollowClick casts back.
            followButton.setTag(user.relation);

            UserRecord userRecord = detail.userRecord;
            if (userRecord != null) {
                int totalGameCount = userRecord.getTotalCount();
                // Wins are the sum of the two win fields, for example 4 + 3 = 7.
                int winCount = userRecord.enterWin + userRecord.standardWin;
                totalRecordView.setResultText(String.valueOf(totalGameCount));
                winRecordView.setResultText(String.valueOf(winCount));
                // A zero total would mean dividing by zero, so the rate is set to 0%.
                if (totalGameCount == 0) {
                    winRadioRecordView.setResultText("0%");
                }
                else {
                    // The rate is rounded up: 7 wins out of 9 games gives 77.8, shown as 78%. The
                    // %% in the pattern prints a literal percent sign.
                    int radio = (int) Math.ceil(winCount * 1f / totalGameCount * 100f);
                    winRadioRecordView.setResultText(String.format(Locale.KOREA, "%d%%", radio));
                }
            }
        }
        else {
            showToast(msg);
            finish();
        }
    }

    @Override
    public void showActionResult(int relation, String message) {
        // -1 means failure, and only the toast shows. Otherwise the new relation updates the
        // button's tag and text and is broadcast with this user's id. That event updates the
        // matching FollowListFragment row, removes the matching BlackListFragment row, and also
        // reaches this activity's own onRelationEvent.
        if (relation != -1) {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
            EventBus.getDefault().post(new NamedCount(chatUser.id, relation));
        }
        else {
            showToast(message);
        }
    }

    @Override
    public void showCancelResult(int relation, String message) {
        // Handled the same way as showActionResult, on the unfollow path.
        if (relation != -1) {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
            EventBus.getDefault().post(new NamedCount(chatUser.id, relation));
        }
        else {
            showToast(message);
        }
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelationEvent(NamedCount namedCount) {
        // Only events for the shown user apply, and the event's count is taken as the new
        // relation.
        if (namedCount.name != null && namedCount.name.equals(chatUser.id)) {
            followButton.setTag(namedCount.count);
            followButton.setText(FollowUtils.relationText(namedCount.count));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackEvent(ProfileData profileData) {
        // Any ProfileData event closes this screen, including the one posted from showFollowState.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserEvent(TextWrapper wrapper) {
        //修改照片之后发出的事件
        if (chatUser == null) {
            return;
        }
        // Only the session user's own profile reacts. The avatar is reloaded from the event's file
        // path only if that file exists. The nickname is always reread from the session.
        if (chatUser.id.equals(UserSession.getInstance().getUserId())) {
            String avatarPath = wrapper.text;
            if (avatarPath != null) {
                File file = new File(avatarPath);
                if (file.exists()) {
                    AvatarLoader.loadAvatar((FragmentActivity) activity, avatarView, file);
                }
            }
            nicknameView.setText(UserSession.getInstance().getUser().nickname);
        }
    }
}
