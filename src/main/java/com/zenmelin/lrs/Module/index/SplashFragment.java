/*
 * Splash screen fragment that either fades the logo in or shows it at once, then tells its host
 * through a finish listener. Once the logo is fully visible the host may show the login button,
 * whose clicks are forwarded to a second listener. newInstance sets both listeners and an
 * animation flag, which initView reads back from the arguments. Loading is handed to a presenter
 * that initData starts with the host activity.
 */
package com.zenmelin.lrs.Module.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenmelin.lrs.Base.BaseMvpFragment;
import com.zenmelin.lrs.Module.index.contract.SplashContract;
import com.zenmelin.lrs.Module.index.presenter.IndexHomePresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.Logger;

public class SplashFragment extends BaseMvpFragment<SplashContract.SplashPresenter> implements SplashContract.SplashView {
    private ImageView logoView;
    private View loginButton;
    private boolean animate;
    /**
     * Called when the logo is fully visible, either at the end of the fade or straight from
     * initView when there is no animation.
     */
    private SplashFinishListener finishListener;
    private LoginClickListener loginClickListener;
    /**
     * Set once the logo is fully visible; until then setLoginButtonVisible does nothing.
     */
    private boolean animationDone;

    public interface LoginClickListener {
        void onLoginClick(View view);
    }

    public interface SplashFinishListener {
        void onFinish();
    }

    @Override
    protected SplashContract.SplashPresenter createPresenter() {
        return createSplashPresenter();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        logoView = (ImageView) view.findViewById(ResourceHelper.getViewId("logoView"));
        loginButton = view.findViewById(ResourceHelper.getViewId("btn_login"));

        // The arguments must be set, as newInstance does. A fragment created without them makes
        // getArguments return null and this line throw.
        animate = getArguments().getBoolean("animation", false);
        Logger.debug("need animation = " + String.valueOf(animate));
        if (animate) {
            // The logo starts transparent and reaches full opacity after a 100 ms start delay plus
            // 3000 ms, so the finish callback fires about 3.1 seconds after initView.
            logoView.setAlpha(0f);
            logoView
                    .animate()
                    .alpha(1f)
                    .setDuration(3000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The flag is set before the callback, so onFinish may call
                            // setLoginButtonVisible.
                            animationDone = true;
                            if (finishListener != null) {
                                finishListener.onFinish();
                            }
                        }
                    })
                    .setStartDelay(100).start();
        } else {
            logoView.setAlpha(1f);
            animationDone = true;
            // On the path without animation the button starts hidden, and the finish listener just
            // below may show it.
            setLoginButtonVisible(false);
            // As above, the flag is set before the callback, so onFinish may show the login button.
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    /**
     * Does nothing before the logo is fully visible or before initView has found the button. The
     * false case uses GONE, so the hidden button takes no layout space.
     */
    public void setLoginButtonVisible(boolean visible) {
        if (loginButton != null && animationDone) {
            loginButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoginClickListener(LoginClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
    }

    @Override
    protected void initViews() {
        // Assumes initView has already found loginButton, otherwise this throws. The listener
        // field is read at click time, so setting it later still takes effect.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginClickListener != null) {
                    loginClickListener.onLoginClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
        ((SplashContract.SplashPresenter) presenter).start(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_splash");
    }

    /**
     * Both listeners are kept in fields, not in the Bundle, so after the system recreates the
     * fragment they are null and their callbacks are skipped. A null aBoolean throws on unboxing.
     */
    public static SplashFragment newInstance(Boolean aBoolean, SplashFinishListener finishListener, LoginClickListener loginClickListener) {
        Bundle args = new Bundle();
        args.putBoolean("animation", aBoolean);
        SplashFragment fragment = new SplashFragment();
        fragment.setFinishListener(finishListener);
        fragment.setLoginClickListener(loginClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFinishListener(SplashFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * createPresenter delegates here, so a subclass can return a different SplashPresenter by
     * overriding this method.
     */
    protected SplashContract.SplashPresenter createSplashPresenter() {
        return new IndexHomePresenter(this);
    }
}
