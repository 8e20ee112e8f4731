/*
 * Declares the push-switch roles: SwitchModel returns the update call as an Observable for the
 * caller to subscribe, and SwitchView receives the outcome with a message.
 */
package com.zenmelin.lrs.Module.main.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;

import io.reactivex.Observable;

public interface SwitchContract {

    interface SwitchView extends BaseListener {

        void showSwitchResult(boolean success, String msg);
    }

    interface SwitchModel extends Marker {

        /**
         * Nothing is sent until the returned Observable is subscribed.
         */
        Observable<ApiResult<Object>> updateSwitch(boolean openPush);
    }

    interface SwitchPresenter extends Resettable {

    }
}
