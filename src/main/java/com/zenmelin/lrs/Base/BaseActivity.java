/*
 * Gives every screen a fixed startup order: super.onCreate, then window setup, then the content
 * view, then a chain of hooks that subclasses override, and EventBus registration last. The
 * resumed flag limits loading dialogs to the time between onResume and onPause. The subscriber
 * methods below only receive events when a subclass returns true from needsEventBus. Once
 * registered, a stop-server notice can send a signed-in user to the index screen, a FlagHolder
 * event closes the loading and invite dialogs, and a StringPair event shows the "entering" loading
 * dialog.
 */
package com.zenmelin.lrs.Base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.NoticeChecker;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.EmptyView;
import com.zenmelin.lrs.Widget.ToolbarHelper;
import com.zenmelin.lrs.event.FlagHolder;
import com.zenmelin.lrs.event.NoticeData;
import com.zenmelin.lrs.event.StringPair;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.lrs.util.GameDialogs;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.util.Debugger;
import com.zenmelin.wolf.common.util.FragmentUtils;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements EmptyView.OnRetryListener {

    /**
     * Set in onResume and cleared in onPause; showLoadingDialog checks it so a dialog is never
     * opened while the activity is in the background.
     */
    private boolean resumed;
    @Nullable protected Activity activity;
    private AlertDialog alertDialog;
    @Nullable private ToolbarHelper loadingView;

    private AlertDialog inviteDialog;

    @LayoutRes public abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Debugger.init runs before super.onCreate, and only when RoomConfig.isFeatureLocked
        // returns true.
        if (RoomConfig.isFeatureLocked()) {
            Debugger.init();
        }
        super.onCreate(savedInstanceState);
        this.activity = this;
        // A setupWindow override that returns false skips everything below: no content view, no
        // hooks and no EventBus registration.
        if (setupWindow(savedInstanceState)) {
            // The content view comes first so every later hook can find views. initPresenter runs
            // before initListeners and initViews, so those two can use the presenter.
            setContentView(getLayoutId());
            handleIntent(getIntent(), savedInstanceState);
            initCommon();
            initArguments(savedInstanceState);
            initExtras();
            initPresenter();
            initListeners();
            initViews();
            // EventBus throws on a second registration of the same subscriber, hence the
            // isRegistered check. Registering last means a sticky NoticeData, which is delivered
            // at registration, arrives only after the screen is built.
            if (!EventBus.getDefault().isRegistered(this) && needsEventBus()) {
                EventBus.getDefault().register(this);
            }
        }
    }

    protected void initArguments(Bundle savedInstanceState){

    }


    @CallSuper
    protected void initCommon() {
        // Called for its side effect of creating the loading helper early.
        getLoadingView();
        initEvents();
    }



    /**
     * Runs before setContentView. Overrides must call super to keep the keep-screen-on flag and
     * the transparent navigation bar on Lollipop and later.
     */
    @CallSuper
    protected boolean setupWindow(Bundle savedInstanceState) {
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        return true;
    }

    protected boolean keepScreenOn() {
        return false;
    }

    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
    }

    protected void initPresenter() {
    }

    protected void initExtras() {
    }

    protected void initEvents() {
    }

    protected boolean needsEventBus() {
        return false;
    }

    /**
     * Creates the helper once, passing null and this activity, and returns the same instance on
     * every later call.
     */
    public ToolbarHelper getLoadingView() {
        if (loadingView == null) {
            loadingView = new ToolbarHelper(null, this);
        }
        return loadingView;
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public void showLoading(String text) {
        showLoadingDialog(text, true);
    }

    /**
     * When not resumed nothing is shown and alertDialog keeps its earlier value, so a later
     * dismissLoading passes that older dialog, or null.
     */
    public void showLoadingDialog(String text, boolean outsideCancel) {
        if (resumed) {
            this.alertDialog = DialogHelper.showProcessing(activity, text, outsideCancel);
        }
    }

    public void dismissLoading() {
        DialogHelper.dismissSafely(alertDialog);
    }


    protected void showToast(String msg) {
        ToastUtils.show(AppController.getAppContext(), msg);
    }

    public void addFragment(@IdRes int resContainerId, Fragment fragment, String tag) {
        FragmentUtils.addFragment(this, fragment, resContainerId, tag);
    }

    @Override
    protected void onDestroy() {
        // Both conditions are checked, so an activity that never registered, for example because
        // setupWindow returned false, is not unregistered.
        if (EventBus.getDefault().isRegistered(this) && needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the flag that setupWindow added when keepScreenOn returned true.
        if (getWindow() != null && keepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    /**
     * Sticky, so a notice posted before this activity registered is still delivered at
     * registration. The notice is handled first, which may open the index screen. The connection
     * is then stopped and the sticky event removed, so activities registering later do not receive
     * it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStopServerEvent(NoticeData event) {
        Logger.debugWithTag("TAG", "收到停服公告，准备停服");
        handleStopServer(event);
        NettyFacade.stop();
        EventBus.getDefault().removeStickyEvent(event);
        NoticeChecker.getInstance()
                .checkNotice();
    }

    protected void handleStopServer(NoticeData event) {
        // TextUtils.isEmpty is true for both null and "", so only a session with a token navigates
        // away.
        if (!TextUtils.isEmpty(UserSession.getInstance()
                .getToken())) {
            IndexActivity.start(activity, false);
        }
    }

    public void showInviteDialog(Home.SInviteMsg msg) {
        // Closes any invite dialog that is still showing, so only one is visible at a time.
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismiss();
        }
        inviteDialog = GameDialogs.showInviteDialog(activity, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideLoadingEvent(FlagHolder event) {
        dismissLoading();
        DialogHelper.dismissSafely(inviteDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchRoomEvent(StringPair event) {
        // Goes through showLoading, so the dialog can be cancelled by touching outside and appears
        // only while resumed.
        showLoading(ResourceHelper.getString("entering"));
    }


}
