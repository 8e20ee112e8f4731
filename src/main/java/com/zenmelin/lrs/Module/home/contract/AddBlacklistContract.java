/*
 * Declares the view, model and presenter roles for adding a user to the blacklist.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface AddBlacklistContract {

    interface View extends BaseListener {
        /**
         * Receives the outcome and a message string looked up by the presenter.
         */
        void showAddResult(boolean success, String message);
    }

    interface Model extends Marker {
    }

    interface Presenter extends Resettable {
    }
}
