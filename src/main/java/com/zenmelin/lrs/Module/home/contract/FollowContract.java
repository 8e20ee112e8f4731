/*
 * Declares the follow and unfollow contract for a list. The presenter takes a row index and a user
 * id, calls the model's follow or unfollow, and reports back to the view with that same index.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;

import io.reactivex.Observable;

public interface FollowContract {

    /**
     * The index given to the presenter comes back unchanged, so the view can update that row.
     */
    interface View extends ExtendedListener<Presenter> {
        /**
         * relation 为 -1 表示失败
         */
        void onFollowResult(int index, int relation, String message);

        /**
         * relation 为 0 表示成功，-1 表示失败
         */
        void onCancelResult(int index, int relation, String message);
    }

    /**
     * The name the list fragment implements; the presenter talks to it as View.
     */
    interface View2 extends View {
    }

    interface Model extends Marker {
        Observable<ApiResult<FollowUtils.RelationCount>> unfollow(String id);

        Observable<ApiResult<FollowUtils.RelationCount>> follow(String id);
    }

    interface Presenter extends Resettable {
        void follow(int index, String id);

        void cancelFollow(int index, String id);
    }
}
