/*
 * Declares only view and model roles for a blacklist list screen, and neither adds members.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;

public interface BlacklistListContract {

    interface View extends BaseListener {
    }

    interface Model extends Marker {
    }
}
