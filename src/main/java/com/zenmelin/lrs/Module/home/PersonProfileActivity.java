/*
 * Displays one user's profile: avatar, nickname, location details, a follow button and a three-row
 * win/loss table. The user comes from an intent extra. A ChatOne extra makes UserPresenter fetch
 * the details and return them through showUserDetail, while a DetailResponse extra is shown at
 * once. The follow button's tag holds the current relation number. It is written by
 * showUserDetail, by the follow and unfollow results and by NamedCount events, and onFollowClick
 * reads it to choose an action. Relation changes are posted as NamedCount so other screens for the
 * same user can update, and a ProfileData event closes this screen.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Base.BaseMvpActivity;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.ProgressFactory;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.home.contract.UserActionContract;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.home.presenter.UserPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.LrsRecyclerView;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.Widget.WFTextView;
import com.zenmelin.lrs.Widget.WolfImageView;
import com.zenmelin.lrs.event.NamedCount;
import com.zenmelin.lrs.event.ProfileData;
import com.zenmelin.lrs.event.TextWrapper;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.lrs.util.DialogHelper;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonProfileActivity extends BaseMvpActivity implements UserActionContract.View2 {

    private SimpleAvatarView avatarView;
    private TextView nicknameView;
    private WFTextView messageButton;
    private WFTextView followButton;
    private WolfImageView blackButton;
    private ImageView editButton;
    private LrsRecyclerView recyclerView;

    private ImageView sexIcon;
    private TextView cityText;
    private TextView distanceText;
    private TextView identityText;

    /**
     * The header is added once in initCommon. The three data rows are always replaced as a whole
     * through setNewData.
     */
    private PersonRecordAdapter recordAdapter;

    /**
     * Filled in initListeners from whichever extra is present. Every follow, block and chat action
     * and every event-matching check uses these values.
     */
    private String userId;
    private String nickname;
    private String avatarUrl;

    @Override
    public Resettable createPresenter() {
        return newPresenter();
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        return super.setupWindow(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_person_profile");
    }

    @Override
    protected void initCommon() {
        super.initCommon();

        avatarView = (SimpleAvatarView) findViewById(ResourceHelper.getViewId("avatar"));
        nicknameView = (TextView) findViewById(ResourceHelper.getViewId("nickname"));
        messageButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_message"));
        followButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_follow"));
        blackButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_black"));
        editButton = (ImageView) findViewById(ResourceHelper.getViewId("btn_edit"));
        recyclerView = (LrsRecyclerView) findViewById(ResourceHelper.getViewId("recyclerView"));

        sexIcon = (ImageView) findViewById(ResourceHelper.getViewId("sexView"));
        cityText = (TextView) findViewById(ResourceHelper.getViewId("cityView"));
        distanceText = (TextView) findViewById(ResourceHelper.getViewId("distanceView"));
        identityText = (TextView) findViewById(ResourceHelper.getViewId("identityView"));

        recordAdapter = new PersonRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recordAdapter);
        View recordHeader = LayoutInflater.from(activity)
                .inflate(ResourceHelper.getLayoutId("item_person_record_header"), null);
        recordAdapter.addHeaderView(recordHeader);
        recyclerView.setEmptyText(ResourceHelper.getString("loading"));
        // Placeholder rows with zero wins and losses keep the table visible until showUserDetail
        // supplies real counts. The row order here is total first, then the two categories, the
        // same order showUserDetail uses.
        recordAdapter.setNewData(Arrays.asList(
                ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_zongchang"), 0, 0),
                ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_biaozhun"), 0, 0),
                ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_yulechang"), 0, 0)));
    }

    @Override
    protected void initListeners() {
        // chatUser takes precedence over detail. If neither extra is present, userId stays null,
        // and the own-ID comparison below then treats the user as someone else.
        ChatOne user = getIntent().getParcelableExtra("chatUser");
        UserResponse.DetailResponse detail = getIntent().getParcelableExtra("detail");
        if (user != null) {
            userId = user.id;
            nickname = user.nickname;
            avatarUrl = user.avatar;
            ((UserPresenter) presenter).getUserInfo(userId);
        } else if (detail != null) {
            userId = detail.user.id;
            nickname = detail.user.nickname;
            avatarUrl = detail.user.avatar;
            // The detail is shown without a server call. The message argument is only used if the
            // response lacks a user.
            showUserDetail(detail, "用户详情获取成功");
        }

        // Loads the avatar from the extra's URL right away; showUserDetail later reloads it from
        // the fetched detail.
        AvatarLoader.loadAvatar(PersonProfileActivity.this, avatarView
                , avatarUrl);
        nicknameView.setText(nickname);

        // The current user's own ID is compared with getUserId. A match hides follow, message
        // and block and shows edit instead.
        if (UserSession.getInstance().getUserId().equals(userId)) {
            followButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            blackButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);

            // Attributes are only fetched for users who already have an IM session.
            if (AgoraImManager.getInstance().getSession(userId) != null) {
                AgoraImManager.getInstance().fetchUserAttributes(userId);
            }
        }
    }

    /**
     * Opens the profile with a complete DetailResponse, the path that skips the presenter's fetch.
     */
    public static void start(Context context, UserResponse.DetailResponse detail) {
        Intent intent = new Intent(context, PersonProfileActivity.class);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }

    /**
     * createPresenter delegates here, and every presenter cast in this class relies on this
     * returning a UserPresenter.
     */
    public UserPresenter newPresenter() {
        return new UserPresenter(this);
    }

    @Override
    protected void initViews() {
        findViewById(ResourceHelper.getViewId("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarPicker();
            }
        });
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlackConfirm();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAvatar();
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
            public void onClick(View view) {
                onFollowClick();
            }
        });
    }

    public void onBackClick() {
        onBackPressed();
    }

    public void showAvatarPicker() {
        ActivityNavigator.navigateToEditProfile(this, avatarView);
    }

    /**
     * The block request is sent only when the positive button is tapped, after the dialog closes
     * and a loading indicator appears.
     */
    public void showBlackConfirm() {
        DialogHelper.showConfirmDialog(PersonProfileActivity.this, ResourceHelper.getString("tips"),
                ResourceHelper.getString("make_other_black_message"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading(ResourceHelper.getString("blacking"));
                ((UserPresenter) presenter).block(userId);
            }
        });
    }

    public void previewAvatar() {
        PhotoViewActivity.start(PersonProfileActivity.this, avatarView, avatarUrl);
    }

    /**
     * Builds the chat target from the fields captured in initListeners, so it uses the avatar and
     * nickname from the extra, not from the fetched detail.
     */
    public void openChat() {
        ChatOne user = ChatOne.create(avatarUrl, nickname, userId);
        ChatActivity.start(PersonProfileActivity.this, user);
    }

    public void onFollowClick() {
        // The tag is set from the relation value in showUserDetail or after an action. Before
        // that, getTag returns null and the tap does nothing. Tag 0 takes one presenter path,
        // tags 1 and 2 take another, and any other value does nothing.
        Object rawTag = followButton.getTag();
        if (rawTag == null) {
            return;
        }
        int tag = (int) rawTag;
        if (tag == 0) {
            ((UserPresenter) presenter).follow(userId);
        } else if (tag == 1 || tag == 2) {
            ((UserPresenter) presenter).unfollow(userId);
        }
    }

    @Override
    public void showFollowState(boolean isSuccess, String tips) {
        showToast(tips);
        dismissLoading();
        if (isSuccess) {
            EventBus.getDefault().post(new ProfileData());
        }
    }

    @Override
    public void showUserDetail(UserResponse.DetailResponse response, String message) {
        // A missing response or user leaves nothing to show, so the screen closes after the
        // message.
        if (response == null || response.user == null) {
            showToast(message);
            finish();
            return;
        }
        UserResponse.UserDetail user = response.user;
        UserRecord userRecord = response.userRecord;
        // When no record is returned, the placeholder zero rows stay.
        if (userRecord != null) {
            // The total row adds both categories. For example, standardWin 3, enterWin 2,
            // standardLost 1 and enterLost 4 give 5 wins and 5 losses. The next two rows show the
            // standard and enter counts alone.
            recordAdapter.setNewData(Arrays.asList(
                    ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_zongchang"), userRecord.standardWin + userRecord.enterWin,
                            userRecord.standardLost + userRecord.enterLost),
                    ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_biaozhun"), userRecord.standardWin, userRecord.standardLost),
                    ProgressFactory.create(ResourceHelper.getDrawableId("ui_picture_yulechang"), userRecord.enterWin, userRecord.enterLost)));
        }

        followButton.setText(FollowUtils.relationText(user.relation));
        // Stored as a boxed Integer so onFollowClick can unbox it later.
        followButton.setTag(user.relation);
        // Sex 0 selects one icon; every other value selects the other.
        sexIcon.setImageResource(user.sex == 0 ? ResourceHelper.getDrawableId("ui_icon_nan") : ResourceHelper.getDrawableId("ui_icon_nv"));
        cityText.setText(user.getCity());
        distanceText.setText(user.getDistance());
        identityText.setText(String.format("ID:%s", user.id));
        AvatarLoader.loadAvatar((FragmentActivity) activity, avatarView, user.avatar);
    }

    @Override
    public void showActionResult(int relation, String errorMessage) {
        // A relation of -1 marks a failed request, and the button keeps its previous tag and text.
        if (relation == -1) {
            showToast(errorMessage);
        } else {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
            // This activity also receives its own event and reapplies the same values. Any other
            // open screen showing the same user picks up the change.
            EventBus.getDefault().post(new NamedCount(userId, relation));
        }
    }

    /**
     * Handles unfollow results in the same way showActionResult handles follow results.
     */
    @Override
    public void showCancelResult(int relation, String errorMessage) {
        if (relation == -1) {
            showToast(errorMessage);
        } else {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
            EventBus.getDefault().post(new NamedCount(userId, relation));
        }
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelationEvent(NamedCount event) {
        // Events without a name, or for a different user, are ignored.
        if (event.name != null && event.name.equals(userId)) {
            followButton.setTag(event.count);
            followButton.setText(FollowUtils.relationText(event.count));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackEvent(ProfileData event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserEvent(TextWrapper event) {

        // Only the user's own profile reacts, and a null userId fails this check.
        if (userId != null && userId.equals(UserSession.getInstance().getUserId())) {
            String path = event.text;
            // The event text is used as a local file path. A null path or a missing file keeps the
            // current avatar, while the nickname and sex still refresh from UserSession.
            if (path != null) {
                File f = new File(path);
                if (f.exists()) {
                    AvatarLoader.loadAvatar((FragmentActivity) activity, avatarView, f);
                }
            }

            nicknameView.setText(UserSession.getInstance().getUser().nickname);
            sexIcon.setImageResource(UserSession.getInstance().getUser().sex == 0 ? ResourceHelper.getDrawableId("ui_icon_nan") : ResourceHelper.getDrawableId("ui_icon_nv"));
        }
    }

    /**
     * 主页战绩
     */
    private static class PersonRecordAdapter extends BaseQuickAdapter<ProgressFactory.Progress, BaseViewHolder> {

        /**
         * Starts with no data; rows arrive through setNewData from initCommon and showUserDetail.
         */
        public PersonRecordAdapter() {
            super(ResourceHelper.getLayoutId("item_person_record"), null);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProgressFactory.Progress item) {
            helper.setImageResource(ResourceHelper.getViewId("iv_label"), item.iconRes);
            // done is shown as wins and remaining as losses, while getTotal and getPercentText
            // come from the Progress item itself.
            helper.setText(ResourceHelper.getViewId("tv_total"), String.valueOf(item.getTotal()));
            helper.setText(ResourceHelper.getViewId("tv_total_win"), String.valueOf(item.done));
            helper.setText(ResourceHelper.getViewId("tv_total_failed"), String.valueOf(item.remaining));
            helper.setText(ResourceHelper.getViewId("tv_total_win_radio"), item.getPercentText());
            // The divider is hidden only when the row's adapter position equals getItemCount minus
            // one, so the final row has no separator below it.
            helper.setVisible(ResourceHelper.getViewId("line"), getItemCount() - 1 != helper.getAdapterPosition());
        }
    }
}
