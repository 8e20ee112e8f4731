/*
 * Connects app-wide events to the index screen by turning SDK exit results and sticky EventBus
 * events for notices, bans, updates and invites into dialogs or a logout. The constructor adds the
 * SDK exit callback. attachActivity must run before any bus event can arrive, because it stores
 * the current activity and registers with the bus. onStop unregisters from the bus and onDestroy
 * calls SdkManager.clearAll. Each sticky handler removes its event once handled, so the next
 * attach does not show it again. There are two exceptions: an update event while the settings
 * screen is active, and an invite while the game state is ready, both stay sticky.
 */
package com.zenmelin.lrs.Module.index;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.Manager.ActivityStack;
import com.zenmelin.lrs.Manager.BackgroundManager;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.sdk.ExitCallback;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Manager.sdk.StateListener;
import com.zenmelin.lrs.Module.main.SettingsActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.UpdateDialog;
import com.zenmelin.lrs.event.ListHolder;
import com.zenmelin.lrs.event.StringHolder;
import com.zenmelin.lrs.event.UpdateState;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexEventHandler {
    /**
     * Replaced on every attachActivity, but the exit callback below reads the activity passed to
     * the constructor, because that parameter shadows this field inside it.
     */
    private AppCompatActivity activity;
    /**
     * Holds the last forced-update dialog so a later update event can dismiss it before showing a
     * new one, which keeps this handler from stacking two.
     */
    private UpdateDialog updateDialog;

    IndexEventHandler(final AppCompatActivity activity) {
        this.activity = activity;
        SdkManager.getInstance().addStateListener(new StateListener() {});
        SdkManager.getInstance().addExitCallback(new ExitCallback() {
            @Override
            public void onExit(int code, String msg) {
                // Nothing happens once that activity is finishing. A code of 0 logs the user out
                // through AppUtils, and any other code only shows msg as a toast.
                if (activity != null && !activity.isFinishing()) {
                    if (code == 0) {
                        AppUtils.logout(activity);
                    } else {
                        ToastUtils.showToast(null, msg);
                    }
                }
            }
        });
    }

    /**
     * The isRegistered check is needed because EventBus throws when the same subscriber registers
     * twice. Registering also delivers any sticky events already posted to the handlers below.
     */
    public void attachActivity(AppCompatActivity activity) {
        this.activity = activity;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Cancels any exit set up through scheduleExit, such as the one the back-press dialog
        // below schedules.
        BackgroundManager.getInstance().cancelExit();
    }

    public void onStart() {}

    /**
     * Unregistering here means sticky events posted while stopped are delivered again on the next
     * attach. The SDK callbacks stay, so a result that arrives while the user is in the system
     * settings still reaches the game.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    public void onDestroy() {
        SdkManager.getInstance().clearAll();
    }

    public void onBackPressed() {
        if (activity != null) {
            // When the SDK reports support, back handling is left to the SDK. Otherwise a confirm
            // dialog asks first and schedules the exit with a delay of 0.
            if (SdkManager.getInstance().isSupported()) {
                SdkManager.getInstance().onBackPressed();
            } else {
                DialogHelper.showConfirmDialog(activity, ResourceHelper.getString("tips"), ResourceHelper.getString("exit_app_message"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackgroundManager.getInstance().scheduleExit(0L);
                    }
                });
            }
        }
    }

    /**
     * The dialog's only button calls AppUtils.killApp, so acknowledging the message ends the app
     * rather than just closing the dialog. Nothing is shown while no activity is attached.
     */
    void showPlacard(String msg) {
        if (activity != null) {
            DialogHelper.showSingleButtonDialog(activity,
                    ResourceHelper.getString("placard"),
                    msg,
                    ResourceHelper.getString("get_it"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.killApp();
                        }
                    });
        }
    }

    /**
     * The event is sticky, so notices posted before attach are still shown. Removing the event
     * afterwards stops the next attach from showing the same notices again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNoticeEvent(ListHolder holder) {
        Logger.debugWithTag("TAG", "停服公告获取成功");
        showNotices(holder);
        EventBus.getDefault().removeStickyEvent(holder);
    }

    /**
     * Shows the text through showPlacard, whose button kills the app, then removes the event so it
     * is not replayed on the next attach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onForbidEvent(StringHolder holder) {
        showPlacard(holder.text);
        EventBus.getDefault().removeStickyEvent(holder);
    }

    private void showNotices(ListHolder holder) {
        if (holder != null && activity != null) {
            try {
                Logger.debugWithTag("TAG", "停服公告获取成功" + holder.items);
            } catch (Exception ignored) {
            }
            // A notice shows only while server time lies strictly between its start and end times.
            // For example, with startTime 100 and endTime 200, a server time of 150 shows it,
            // while 100 or 200 do not. Each matching notice opens its own dialog, so several can
            // stack.
            for (NoticeResponse.Activity2 activity2 : holder.items) {
                if (AppController.getInstance().getServerTime() > activity2.startTime &&
                        AppController.getInstance().getServerTime() < activity2.endTime) {
                    DialogHelper.showSingleButtonDialog(activity, activity2.title, activity2.content, ResourceHelper.getString("get_it"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateEvent(UpdateState state) {
        if (activity != null) {
            // Only a forced update opens a dialog here. An update that is not forced, or any
            // update while the settings screen is active, shows nothing.
            if (state.hasUpdate) {
                // 比较明显的升级提示
                if (state.update.needUpdate && !SettingsActivity.isActive) {
                    // 强制升级和提示升级
                    if (state.update.forceUpdate) {
                        // Dismisses the earlier dialog first, so a repeated forced-update event
                        // replaces it instead of stacking a second one.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        updateDialog = DialogHelper.showUpdateDialog(activity, state.update);
                    }
                }
            }
            // While the settings screen is active the event stays sticky, so it is delivered again
            // to the next subscriber or on the next attach.
            if (!SettingsActivity.isActive) {
                EventBus.getDefault().removeStickyEvent(state);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onInviteMsgEvent(Home.SInviteMsg msg) {
        // The invite is removed by class and handed to the top base activity only when the game
        // state is not ready. Otherwise it stays sticky and this handler leaves it alone.
        if (!GameStateHolder.getInstance().isReady()) {
            EventBus.getDefault().removeStickyEvent(Home.SInviteMsg.class);
            // 将邀请消息传递给当前活动的基础页面
            BaseActivity topBaseActivity = ActivityStack.getInstance().getTopBaseActivity();
            if (topBaseActivity != null) {
                topBaseActivity.showInviteDialog(msg);
            }
        }
    }
}
