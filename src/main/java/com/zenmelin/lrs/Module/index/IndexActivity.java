/*
 * Hosts either the splash or HomeFragment in contentView, chosen by the withoutLogin extra. The
 * first intent arrives in initViews. Later intents arrive in onNewIntent, because the CLEAR_TOP
 * and SINGLE_TOP flags reuse this instance. There are two login paths: the SDK login through the
 * presenter that IndexHomePresenter.attachActivity registers, and the phone and SMS form driven by
 * LoginPresenter. Both end in showHome. Failed startup checks show a dialog whose retry runs
 * presenter.checkServerState again. IndexEventHandler follows the start, stop and destroy
 * callbacks and takes over the back key.
 */
package com.zenmelin.lrs.Module.index;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.home.HomeFragment;
import com.zenmelin.lrs.Module.index.contract.IndexContract;
import com.zenmelin.lrs.Module.login.contract.LoginContract;
import com.zenmelin.lrs.Module.login.presenter.LoginPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.LoginInputView;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.DialogHelper;

/**
 * The index screen: the splash with the startup checks and the login first, then the home screen.
 * It stays under every other screen while the user is logged in.
 */
public class IndexActivity extends BaseActivity implements IndexContract.IndexView, LoginContract.LoginView,
        SplashFragment.SplashFinishListener, SplashFragment.LoginClickListener, LoginInputView.OnLoginInputListener {

    /**
     * Read in showPage and passed to SplashFragment.newInstance.
     */
    private static final String EXTRA_ANIMATION = "animation";
    /**
     * When true, showPage skips the splash and shows the home screen.
     */
    private static final String EXTRA_WITHOUT_LOGIN = "withoutLogin";

    private IndexEventHandler eventHandler;
    private IndexContract.IndexPresenter presenter;
    private SplashFragment splashFragment;
    /**
     * Kept so showError does not open a second dialog over the first, and so showHome can close
     * it.
     */
    private AlertDialog errorDialog;
    private LoginInputView loginInputView;
    /**
     * Created on the first onLoginClick while the SDK is not initialized, and released in
     * onDestroy. It is null until then.
     */
    private LoginPresenter loginPresenter;

    /**
     * Shows the splash again, which runs the startup checks and the login.
     */
    public static void start(Context context, boolean animation) {
        context.startActivity(intent(context, animation, false));
    }

    /**
     * The program's start after the intro: the index screen becomes the only screen of the task.
     */
    public static void startAutoStart(Context context, boolean animation) {
        Intent intent = intent(context, animation, false);
        // Android applies CLEAR_TASK only together with NEW_TASK, so both flags are needed to
        // empty the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Back to the home screen of the logged-in user.
     */
    public static void startWithoutLogin(Activity activity) {
        activity.startActivity(intent(activity, false, true));
    }

    private static Intent intent(Context context, boolean animation, boolean withoutLogin) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra(EXTRA_ANIMATION, animation);
        intent.putExtra(EXTRA_WITHOUT_LOGIN, withoutLogin);
        // If an IndexActivity already exists in the task, every screen above it is finished and
        // the intent is delivered to its onNewIntent, instead of creating a second index screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a context that is not an Activity requires NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_index");
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Override
    protected void initListeners() {
        eventHandler = new IndexEventHandler(this);
    }

    @Override
    protected void initViews() {
        loginInputView = (LoginInputView) findViewById(ResourceHelper.getViewId("loginInputView"));
        loginInputView.setOnLoginInputListener(this);
        // Only the first intent is handled here; later ones go through onNewIntent.
        showPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest extras.
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_WITHOUT_LOGIN, false)) {
            // A HomeFragment that is already shown is left alone; replacing it would recreate the
            // fragment and lose its state.
            if (!(currentPage() instanceof HomeFragment)) {
                showHome();
            }
        } else {
            // Any other request puts up a new splash, even over the home screen, and the checks
            // start again. The reference is kept so a failed login can show the splash's login
            // button again.
            splashFragment = SplashFragment.newInstance(intent.getBooleanExtra(EXTRA_ANIMATION, false), this, this);
            showFragment(splashFragment);
        }
    }

    private Fragment currentPage() {
        return getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("contentView"));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceHelper.getViewId("contentView"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Common end point of both login paths and of startWithoutLogin. It hides the phone form and
     * drops the splash reference, so later login failures no longer try to reach the splash.
     */
    private void showHome() {
        AppUtils.loggedOut = false;
        dismissErrorDialog();
        loginInputView.setVisibility(View.GONE);
        splashFragment = null;
        showFragment(new HomeFragment());
    }

    public void setPresenter(IndexContract.IndexPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The handler is attached again on every start, and onStop pairs with onStart.
        eventHandler.attachActivity(this);
        eventHandler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventHandler.onStop();
    }

    /**
     * Back from the system settings the SDK asks again for the permissions it still lacks.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.getInstance().onRestart();
    }

    /**
     * The SDK's init asks for its permissions on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK gets the permission result before the base class does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes this screen by itself;
        // IndexEventHandler alone decides what happens.
        eventHandler.onBackPressed();
    }

    /**
     * The end of the splash needs no action here; the login result decides the next page.
     */
    @Override
    public void onFinish() {
    }

    /**
     * Logs in again through the SDK when it is in use, otherwise with a phone number and SMS code.
     */
    @Override
    public void onLoginClick(View view) {
        if (SdkManager.getInstance().isInitialized()) {
            presenter.login(this);
        } else {
            // The presenter is created and reset only once; later clicks reuse it.
            if (loginPresenter == null) {
                loginPresenter = new LoginPresenter(this);
                loginPresenter.reset();
            }
            // The phone form is shown only after the online parameters have been synced. If the
            // sync never completes, the form stays hidden.
            loginPresenter.syncOnlineParams(new LoginPresenter.OnlineParamsCallback() {
                @Override
                public void onComplete() {
                    loginInputView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void dismissErrorDialog() {
        DialogHelper.dismissSafely(errorDialog);
    }

    @Override
    public void showLoginResult(boolean success, String msg) {
        if (success) {
            showHome();
        } else {
            showToast(msg);
            if (splashFragment != null) {
                splashFragment.setLoginButtonVisible(true);
            }
        }
    }

    /**
     * The dialog stays until a retry gets past the failed step.
     */
    @Override
    public void showError(Throwable throwable) {
        // While a dialog is already showing, later errors are dropped, so at most one dialog is
        // open at a time.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = DialogHelper.showSingleButtonDialog(this, ResourceHelper.getString("tips"),
                throwable.getMessage(), ResourceHelper.getString("retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry runs the whole startup check chain again, not only the step
                        // that failed.
                        presenter.checkServerState(IndexActivity.this);
                    }
                });
    }

    @Override
    public void showUpdate(UpdateResponse.Update update) {
        DialogHelper.showUpdateDialog(this, update);
    }

    @Override
    public void showMaintenance(NoticeResponse.Notice n) {
        DialogHelper.showSingleButtonDialog(this, n.title, n.content, ResourceHelper.getString("get_it"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The maintenance notice's only button closes the index screen.
                        finish();
                    }
                });
    }

    @Override
    public void showMessage(String text) {
        showToast(text);
    }

    @Override
    public void showErrorCode(int code) {
        // The code is shown as a bare number, for example 500 is shown as "500".
        showToast(String.valueOf(code));
    }

    @Override
    public void showErrorMessage(String result) {
        showToast(result);
    }

    @Override
    public void onVerifyCodeResult(boolean success, String message) {
        if (success) {
            // Only a successful send changes the form's input type. A failure leaves the form as
            // it is and shows the message.
            loginInputView.setInputType(1);
        } else {
            showToast(message);
        }
    }

    @Override
    public void onLoginResult(boolean success, String message) {
        if (success) {
            showHome();
        } else {
            showToast(message);
            // After a refused code, the code input is emptied so it can be typed again; onCodeFull
            // fires once it fills up.
            loginInputView.clearVerifyCode();
        }
    }

    @Override
    public void onPhoneNextClick(View view) {
        loginPresenter.sendVerifyCode(loginInputView.getPhone());
    }

    @Override
    public void onCodeNextClick(View view) {
        // These calls use the loginPresenter that onLoginClick created.
        loginPresenter.login(loginInputView.getVerfiyCode(), loginInputView.getPhone());
    }

    @Override
    public void onCodeFull() {
        // Filling the code starts the same login as the next button does, so the user does not
        // need to press it.
        loginPresenter.login(loginInputView.getVerfiyCode(), loginInputView.getPhone());
    }

    @Override
    public void onPhoneValidChanged(boolean isValid) {
        loginInputView.setPhoneNextViewEnable(isValid);
    }

    @Override
    protected void onDestroy() {
        // The presenter stays null if the phone login was never used.
        if (loginPresenter != null) {
            loginPresenter.release();
        }
        // The event handler is stopped before the base class tears the screen down.
        eventHandler.onDestroy();
        super.onDestroy();
    }
}
