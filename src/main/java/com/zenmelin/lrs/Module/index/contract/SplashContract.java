/*
 * Splash screen contract in which the view and model add nothing to their base types. The
 * presenter's only own step is start, which SplashFragment calls from initData with the host
 * activity.
 */
package com.zenmelin.lrs.Module.index.contract;

import android.app.Activity;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface SplashContract {
    interface SplashView extends ExtendedListener<SplashPresenter> {}
    interface SplashModel extends Marker {}
    interface SplashPresenter extends Resettable {
        void start(Activity activity);
    }
}
