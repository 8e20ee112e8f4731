/*
 * Declares the contract for removing a user from the blacklist: the presenter's releaseBlacklist
 * takes a user id, and the view gets a success flag and a message.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface ReleaseBlacklistContract {

    interface View extends ExtendedListener<Presenter> {
        void showReleaseResult(boolean success, String message);
    }

    interface Model extends Marker {
    }

    interface Presenter extends Resettable {
        void releaseBlacklist(String id);
    }
}
