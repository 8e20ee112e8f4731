/*
 * Groups the friend screen's presenter, view and model roles, each an empty interface that only
 * inherits its base callback or marker type.
 */
package com.zenmelin.lrs.Module.friend.contract;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface FriendContract {

    interface FriendPresenter extends ExtendedListener<FriendView> {

    }

    interface FriendView extends Resettable {

    }

    interface FriendModel extends Marker {

    }

}
