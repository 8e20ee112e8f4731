/*
 * Shows a centered profile card for one game player and lets the user follow or unfollow the
 * player, report them, or send them out through the bomb button. When online, initData loads the
 * profile through a UserInfoContract presenter. The presenter answers through the show callbacks,
 * which fill the card; the follow, unfollow and report results also close the dialog. The follow
 * button's tag holds the current relation code: server answers set it, and toggleFollow reads it
 * to choose between follow and unfollow. The bomb button instead posts the player on the EventBus
 * and closes the dialog.
 */
package com.zenmelin.lrs.Widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.home.contract.UserInfoContract;
import com.zenmelin.lrs.Module.home.presenter.UserInfoPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.PlayerHolder;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.NetworkUtil;
import com.zenmelin.wolf.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class UserInfoDialog extends CountdownDialog implements View.OnClickListener, UserInfoContract.View {

    private SimpleAvatarView avatarView;

    private Player player;
    private ImageView genderView;
    private TextView cityView;
    private TextView distanceView;
    private Activity activity;
    /**
     * The tag carries the relation code as an Integer. toggleFollow unboxes it, so a tag of any
     * other type would throw ClassCastException.
     */
    private WFTextView followButton ;

    private View reportButton;

    private TextView nicknameView;

    private UserInfoContract.Presenter presenter;
    private TextView totalCountView;
    private TextView winRateView;
    private WFTextView bombButton;

    private UserInfoDialog(Activity activity, Player player){
        super(activity);
        this.player = player;
        this.activity = activity;
    }


    public static UserInfoDialog newInstance(Activity activity, Player player){
        return new UserInfoDialog(activity, player);
    }


    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        window.setBackgroundDrawableResource(ResourceHelper.getColorId("colorTransparent"));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 76% of the screen width, truncated: a 1080 px screen gives 820 px.
        lp.width = (int) (KeyboardUtil.getScreenWidth(getContext()) * 0.76f);
        window.setAttributes(lp);
        // A tap outside the card or the back key closes it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void initViews(View v) {
        // initData and the listeners use these views, so every lookup has to succeed in the
        // simple_user_information layout returned by getLayoutId.
        avatarView = (SimpleAvatarView) findViewById(ResourceHelper.getViewId("avatar"));
        nicknameView = (TextView) findViewById(ResourceHelper.getViewId("nickname"));
        followButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_follow"));
        reportButton = findViewById(ResourceHelper.getViewId("btn_report"));
        bombButton = (WFTextView) findViewById(ResourceHelper.getViewId("btn_bomb"));
        genderView = (ImageView) findViewById(ResourceHelper.getViewId("sexView"));
        cityView = (TextView) findViewById(ResourceHelper.getViewId("cityView"));
        distanceView = (TextView) findViewById(ResourceHelper.getViewId("distanceView"));
        totalCountView = (TextView) findViewById(ResourceHelper.getViewId("tv_total"));
        winRateView = (TextView) findViewById(ResourceHelper.getViewId("tv_total_win_radio"));
    }

    @Override
    protected void initListeners() {
        followButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        bombButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // With no network the presenter is never created, so presenter stays null; onDismiss
        // and reportPlayer check for that, but toggleFollow calls it directly.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), RoomConfig.getNoNetworkText(), Toast.LENGTH_SHORT).show();
        } else {
            if (player != null) {
                // reset runs before attachView and loadUserInfo; the detail reply arrives in
                // showUserDetail.
                presenter = new UserInfoPresenter(this);
                presenter.reset();
                presenter.attachView(this);
                presenter.loadUserInfo(player.userId);
                // Nickname and avatar come straight from the Player, before the server replies.
                nicknameView.setText(player.nickName);
                AvatarLoader.loadAvatar(getContext(), this.avatarView, player.avatar);
                // There are three button layouts. The local player who has checked a card in
                // single mode sees only the bomb button. The signed-in user viewing their own card
                // sees none. Anyone else sees follow and report.
                if (player.self && player.hasCheckedCard() && GameUtils.isSingleMode()) {
                    followButton.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    bombButton.setVisibility(View.VISIBLE);
                } else if (UserSession.getInstance().getUserId().equals(player.userId)) {
                    // 自己不能操作自己
                    followButton.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    bombButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    reportButton.setVisibility(View.VISIBLE);
                    bombButton.setVisibility(View.GONE);
                    // Tag 0 makes a tap follow until the server relation arrives through
                    // showUnblockResult or showUserDetail.
                    followButton.setTag(0);
                    presenter.unblock(player.getUserIdValue());
                }
            }
        }
    }

    @Override
    public void showUserDetail(UserResponse.DetailResponse response, String msg) {
        // A missing response or user counts as a failed load: a toast is shown, then the dialog
        // closes.
        if (response == null || response.user == null) {
            ToastUtils.show(getContext(), ResourceHelper.getString("use_info_get_failed"));
            dismiss();
        } else {
            UserResponse.UserDetail user = response.user;
            followButton.setText(FollowUtils.relationText(user.relation));
            followButton.setTag(user.relation);
            // Sex 0 picks ui_icon_nan; every other value picks ui_icon_nv.
            genderView.setImageResource(user.sex == 0 ? ResourceHelper.getDrawableId("ui_icon_nan") : ResourceHelper.getDrawableId("ui_icon_nv"));
            cityView.setText(user.getCity());
            distanceView.setText(user.getDistance());
            UserRecord userRecord = response.userRecord;
            // Without a record, the count and rate views keep their layout text.
            if (userRecord != null) {
                int standardCount = userRecord.standardWin + userRecord.standardLost;
                int standardWin = userRecord.standardWin;
                int enterCount = userRecord.enterWin + userRecord.enterLost;
                int enterWin = userRecord.enterWin;
                // Standard and entered games are added together for both the game count and the
                // win count.
                int totalCount = standardCount + enterCount;
                int winCount = standardWin + enterWin;
                this.totalCountView.setText(String.format(Locale.getDefault(), "%d", totalCount));
                // With no games, the rate is written as 0% rather than computed from a division by
                // zero.
                if (totalCount == 0) {
                    this.winRateView.setText("0%");
                } else {
                    // The rate rounds up: 4 wins out of 7 games gives 57.14, shown as 58%.
                    this.winRateView.setText(String.format(Locale.getDefault(),"%d%%", (int) Math.ceil(winCount*1f/totalCount*100)));
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("simple_user_information");
    }


    private void reportPlayer() {
        // presenter is null when initData found no network or no player, so this shows the
        // no-network toast in those cases too.
        if(presenter == null || !NetworkUtil.isNetworkAvailable(getContext())){
            Toast.makeText(getContext(), RoomConfig.getNoNetworkText(), Toast.LENGTH_SHORT).show();
        } else {
            // 举报
            presenter.block(player.getUserIdValue());
        }
    }

    private void toggleFollow() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), RoomConfig.getNoNetworkText(), Toast.LENGTH_SHORT).show();
        } else {
            // A missing tag gives -1, which matches no case, so the tap does nothing.
            int relation = -1;
            if (followButton.getTag() != null) {
                relation = (int) followButton.getTag();
            }
            // Relations 0 and 3 lead to follow, and 1 and 2 to unfollow; other codes are ignored.
            // Replies come back in showFollowResult or showUnfollowResult.
            switch(relation){
                case 0:
                case 3:
                    // 关注
                    presenter.follow(String.valueOf(player.getUserIdValue()));
                    break;
                case 1:
                case 2:
                    // 取消关注
                    presenter.unfollow(String.valueOf(player.getUserIdValue()));
                    break;
            }
        }
    }

    private void openAvatar(){
        // Opens PhotoViewActivity for player.avatar, started from the host activity and given the
        // avatar view.
        PhotoViewActivity.start(activity, avatarView, player.avatar);
    }

    private void sendPlayerEvent(){
        if (player == null) {
            Toast.makeText(getContext(), "玩家信息不存在", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), RoomConfig.getNoNetworkText(), Toast.LENGTH_SHORT).show();
        } else {
            // Subscribers to PlayerHolder on the default EventBus receive the player; the dialog
            // then closes.
            EventBus.getDefault().post(new PlayerHolder(player));
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when initData never built a presenter.
        if(presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showFollowResult(boolean succee, int relation, String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        // Only the label changes here, not the tag. The dialog closes whether or not the call
        // succeeded.
        if(succee) followButton.setText(FollowUtils.relationText(relation));
        dismiss();
    }

    @Override
    public void showBlockResult(boolean success, String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void showUnblockResult(boolean isSuccess, int relation) {
        if(isSuccess) {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
        }
    }

    @Override
    public void showUnfollowResult(int relation, String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        // -1 means there is no new relation, so the tag and label stay as they were.
        if(relation != -1) {
            followButton.setTag(relation);
            followButton.setText(FollowUtils.relationText(relation));
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Ids come from ResourceHelper at runtime and are not compile-time constants, so an if
        // chain takes the place of a switch.
        if(id == ResourceHelper.getViewId("avatar")){
            openAvatar();
        } else if(id == ResourceHelper.getViewId("btn_report")){
            reportPlayer();
        } else if(id == ResourceHelper.getViewId("btn_follow")) {
            toggleFollow();
        } else if (id == ResourceHelper.getViewId("btn_bomb")) {
            sendPlayerEvent();
        }
    }
}
