/*
 * Base class for floating dialog fragments. It inflates the subclass layout once and reuses it,
 * builds an untitled dialog with the subclass theme, plays scale-and-fade animations when the
 * dialog shows and closes, and sizes the window to a large top-anchored panel. onViewCreated calls
 * the subclass hooks in a fixed order: readArguments, bindBaseViews, initData, setupViews,
 * setupListeners. onPause and onResume share a paused flag with dismissAllowingStateLoss, so a
 * dismiss requested while paused is held in dismissPending and replayed on resume. The static
 * showFragment method picks a FragmentManager from the caller's type before showing a dialog.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Base.BaseFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.SessionData;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 浮动Dialog的基类，处理浮动窗口公共的特性。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Chooses the manager by caller type: an activity uses its support manager, a BaseFragment
     * uses the manager it belongs to, and a BaseDialogFragment uses its child manager. Any other
     * target throws IllegalArgumentException, which the catch below swallows, so the call then
     * does nothing.
     */
    public static void showFragment(@NonNull Object target,
                                    @NonNull DialogFragment dialog, @NonNull String tag) {
        try{
            FragmentManager fm;
            if (target instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) target;
                fm = activity.getSupportFragmentManager();
            } else if (target instanceof BaseFragment){
                final BaseFragment fragment = (BaseFragment) target;
                fm = fragment.getFragmentManager();
            }else if (target instanceof BaseDialogFragment){
                final BaseDialogFragment fragment = (BaseDialogFragment) target;
                fm = fragment.getChildFragmentManager();
            }else{
                throw new IllegalArgumentException("the first argument must be activity or fragment");
            }
            if (fm != null){
                final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

                // Any fragment already registered under tag is removed in the same transaction
                // that adds the new dialog.
                final Fragment prev = fm.findFragmentByTag(tag);
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }

                // A dialog that is not yet added is shown through the transaction under tag. One
                // already added only gets its hidden window shown again.
                if (!dialog.isVisible() && !dialog.isAdded()) {
                    dialog.show(fragmentTransaction, tag);
                } else {
                    if (dialog.getDialog() != null && !dialog.getDialog().isShowing()) {
                        dialog.getDialog().show();
                    }
                }
            }

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Delegates to DialogHelper.dismissSafely and swallows any exception it throws.
     */
    public void dismissAlert(){
        try{
            DialogHelper.dismissSafely(alertDialog);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AlertDialog alertDialog;


    /**
     * Set in onCreateDialog and read by the window sizing and isShowing; it is null until then.
     */
    protected Dialog dialog;

    /**
     * Both fields are assigned in onAttach, and the cast there requires the host to be an
     * AppCompatActivity, or a ClassCastException is thrown.
     */
    protected AppCompatActivity activity;
    protected Context context;

    protected ImageButton closeButton;

    /**
     * Inflated once and kept across view re-creation; onCreateView and onDestroyView detach it so
     * the same instance can be attached again.
     */
    private View contentView;

    private DismissCallback dismissCallback;

    /**
     * Set when dismissAllowingStateLoss arrives while paused; onResume replays the dismiss and
     * clears it.
     */
    private boolean dismissPending;
    /**
     * Both animator sets are built lazily on first use and reused, and are cancelled and restarted
     * each time they play.
     */
    private AnimatorSet dismissAnimator;
    private boolean paused;
    private AnimatorSet showAnimator;
    private KeyInterceptor keyInterceptor;
    private ShowCallback showCallback;


    /**
     * Consulted only for the back key's down event; returning true consumes the key so the dialog
     * stays open.
     */
    public interface KeyInterceptor{
        boolean shouldIntercept(DialogInterface dialog);
    }

    /**
     * Invoked from dismiss() after the window closes, after the dismiss animation when there is
     * one. Other paths, such as dismissAllowingStateLoss or cancel, do not call it.
     */
    public interface DismissCallback{
        void onDismissed(DialogInterface dialog);
    }

    /**
     * Invoked from the show listener, before onDialogShown runs.
     */
    public interface ShowCallback{
        void onShown(DialogInterface dialogInterface);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated on the first call only. Later calls return the kept instance after
        // removing it from container, because a view that still has a parent cannot be attached
        // again.
        if (contentView == null){
            contentView = inflater.inflate(getLayoutId(), container, false);
        }else{
            if (container != null){
                container.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme id of 0 from getThemeStyle adds no theme override.
        setStyle(STYLE_NO_TITLE, getThemeStyle());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches do not cancel by default. onDialogCreated runs after these settings, so
        // subclasses can reverse them.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (showCallback != null){
                    showCallback.onShown(dialog);
                }

                // Passes the kept contentView so the default show animation can target its root
                // view.
                BaseDialogFragment.this.onDialogShown(dialog, contentView);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialogFragment.this.onDialogDismissed(dialog, contentView);
            }
        });
        // The dialog can be cancelled with back unless the key listener below consumes the event.
        setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean shouldIntercept = false;
                // Every other key or action returns false and falls through to the dialog's normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    shouldIntercept = keyInterceptor != null && keyInterceptor.shouldIntercept(dialog);
                }
                return shouldIntercept;
            }
        });
        // Called last so a subclass can override any setting made above.
        onDialogCreated(dialog);
        return dialog;
    }

    protected void onDialogCreated(Dialog dialog){
    }

    /**
     * 如果想使用默认的显示动画效果，子类需要调用super
     */
    @CallSuper
    protected void onDialogShown(DialogInterface dialog, View contentView) {
        // The animation targets the root of the content's hierarchy, not contentView itself. If
        // createShowAnimator returns null, it is asked again on every show and nothing plays.
        if (showAnimator == null){
            showAnimator = createShowAnimator(contentView.getRootView());
        }
        if (showAnimator != null){
            showAnimator.cancel();
            showAnimator.start();
        }
    }

    @Override
    public void dismiss() {
        // Unlike the show animation, the dismiss animation targets contentView itself.
        // super.dismiss and the DismissCallback run only from the end listener, so the fragment
        // stays attached while the animation plays.
        if (dismissAnimator == null){
            dismissAnimator = createDismissAnimator(contentView);
        }
        if (dismissAnimator != null){
            dismissAnimator.cancel();
            dismissAnimator.start();
            dismissAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    BaseDialogFragment.super.dismiss();
                    if (dismissCallback != null){
                        dismissCallback.onDismissed(getDialog());
                    }
                }
            });
        } else {
            // 没有消失动画时直接关闭
            super.dismiss();
            // With no animator the fragment closes at once and the callback fires synchronously.
            if (dismissCallback != null){
                dismissCallback.onDismissed(getDialog());
            }
        }
    }

    /**
     * 如果想使用默认的消失动画效果，子类需要调用super
     */
    @CallSuper
    protected void onDialogDismissed(DialogInterface dialog, View contentView) {
        // Runs when the window is dismissed and drops the end listeners that dismiss() added, so a
        // later run of the cached animator does not fire them again.
        if (dismissAnimator != null){
            dismissAnimator.removeAllListeners();
        }
    }

    /**
     * 设置Dialog的主题样式。子类可以复写此方法。
     * 设置主题样式，可以修改Dialog的效果：
     * 1、自定义Dialog的背景、圆角、进入、消失动画
     * 2、设置dialog的半透明或者变色
     *
     * @return 主题的id
     */
    @StyleRes
    protected int getThemeStyle() {
        // Returning 0 keeps the default dialog theme; see onCreate.
        return 0;
    }

    /***
     * 可以根据需要创建展示动画。如果子类不喜欢默认的展示动画，则复写此方法返回null,并使用样式自己实现动画
     */
    protected AnimatorSet createShowAnimator(View contentView){
        // The view is collapsed and transparent as soon as the set is built, matching the first
        // keyframe of each animator.
        ViewCompat.setScaleX(contentView, 0);
        ViewCompat.setScaleY(contentView, 0);
        ViewCompat.setAlpha(contentView, 0);

        // The six keyframes are spread evenly over 400 ms, one every 80 ms. The view grows 0 → 0.2
        // → 0.5, overshoots to 1.03, dips to 0.93 and settles at 1.0, while alpha fades in
        // linearly.
        final ObjectAnimator anim1 = ObjectAnimator.ofFloat(contentView, "scaleY",  0.0f, 0.2f, 0.5f, 1.03f, 0.93f, 1.0f);
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(contentView, "scaleX", 0.0f,  0.2f, 0.5f, 1.03f, 0.93f, 1.0f);
        final ObjectAnimator anim3 = ObjectAnimator.ofFloat(contentView, "alpha",  0.0f, 1.0f);
        final AnimatorSet set =  new AnimatorSet();

        set.setDuration(400);
        set.playTogether(anim3, anim2, anim1);
        return set;

    }

    /***
     * 可以根据需要创建消失动画。如果子类不喜欢默认的消失动画，则复写此方法返回null,并使用样式自己实现动画
     */
    protected AnimatorSet createDismissAnimator(View contentView){

        // The view shrinks from full size to half size while fading to transparent.
        final ObjectAnimator anim1 = ObjectAnimator.ofFloat(contentView, "scaleY",  1.0f, 0.5f);
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(contentView, "scaleX",  1.0f, 0.5f);
        final ObjectAnimator anim3 = ObjectAnimator.ofFloat(contentView, "alpha",  1.0f, 0.0f);
        final AnimatorSet set =  new AnimatorSet();
        // The shrink-and-fade dismissal lasts 400 ms, and the window stays until it ends.
        set.setDuration(400);
        set.playTogether(anim3, anim2, anim1);
        return set;
    }

    /**
     * 获得内容布局文件
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before any views are bound, and views are bound before data, view
        // setup and listeners, so later hooks can rely on the fields set by earlier ones.
        readArguments(savedInstanceState);
        bindBaseViews(view);
        initData();
        setupViews();
        setupListeners();
    }

    /***
     * 读取参数
     */
    protected void readArguments(Bundle savedInstanceState) {

    }

    /**
     * 在基类中处理部分公共的控件
     */
    @CallSuper
    protected void bindBaseViews(View view) {
        // The close button is looked up by resource name and is optional; if the layout lacks it,
        // the value is null and no listener is set.
        closeButton = view.findViewById(ResourceHelper.getViewId("ib_close"));

        // This runs on every onViewCreated, so the isRegistered check prevents a second
        // registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(BaseDialogFragment.this) && isEventBusEnabled()) {
            EventBus.getDefault().register(BaseDialogFragment.this);
        }


        if (null != closeButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button goes through dismissAllowingStateLoss, so the paused
                    // deferral applies, but the dismiss animation and DismissCallback of dismiss()
                    // do not run.
                    BaseDialogFragment.this.dismissAllowingStateLoss();
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept view from its parent so the next onCreateView can return it again.
        if (contentView != null){
            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration made in bindBaseViews.
        if (EventBus.getDefault().isRegistered(this) && isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window exists only once onCreateDialog has run. The dim amount is 0.6 when
        // shouldDimBackground returns true and 0 otherwise.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(shouldDimBackground() ? 0.6f : 0);
            applyWindowLayout();
        }
    }

    protected boolean shouldDimBackground() {
        return true;
    }

    protected void applyWindowLayout() {
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(ResourceHelper.getColorId("colorTransparent"));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Example: on a 2000 × 1080 px screen, the height is (int)(2000 × 0.9) = 1800 and the
        // width is (int)(1080 × 0.944) = 1019.
        lp.height = (int) (KeyboardUtil.getScreenHeight(context) * 0.9f);
        lp.gravity = Gravity.TOP;
        // verticalMargin is a fraction of the screen height; with TOP gravity it moves the window
        // down from the top edge.
        lp.verticalMargin = 0.075999975f;
        lp.width = (int) (KeyboardUtil.getScreenWidth(context) * 0.944f);
        dialog.getWindow().setAttributes(lp);
    }


    @Override
    public void dismissAllowingStateLoss() {

        try {
            if (!paused) {
                try{
                    // When DialogHelper does not report the fragment as showing, the request is
                    // dropped rather than queued, and dismissPending is still cleared.
                    if (DialogHelper.isFragmentShowing(activity, BaseDialogFragment.this)) {
                        paused = false;
                        super.dismissAllowingStateLoss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                dismissPending = false;
            } else {
                // While paused, the request is recorded instead of executed; onResume calls this
                // method again.
                dismissPending = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Off by default. A subclass returning true is registered with EventBus in bindBaseViews and
     * unregistered in onDestroy.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the replay so the replayed call takes the dismiss branch
        // instead of deferring again.
        paused = false;
        if (dismissPending) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }


    protected void initData() {

    }

    protected abstract void setupViews();

    protected abstract void setupListeners();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SessionData data) {

    }

    public void showToast(String msg) {
        // Uses AppController's application context rather than the context field, which is null
        // before onAttach.
        ToastUtils.show(AppController.getAppContext(), msg);
    }

    public boolean isShowing(){
        // Returns false before onCreateDialog has created the dialog.
        return dialog != null && dialog.isShowing();
    }

}
