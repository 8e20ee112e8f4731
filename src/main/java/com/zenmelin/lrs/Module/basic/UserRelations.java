/*
 * Wraps the follow, unfollow, block and unblock server calls in RxJava streams that also update
 * the locally kept counts. Follow and unfollow change the follow count by plus or minus one when
 * the server reports success, and follow also notifies the SDK channel with the top activity.
 * Block and unblock pair the server call with a change to the IM blacklist and zip both into one
 * Boolean; a successful block also deletes the local conversation with that user. Nothing happens
 * until the returned stream is subscribed.
 */
package com.zenmelin.lrs.Module.basic;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Manager.ActivityStack;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.db.entity.ChatUser;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.wolf.common.util.result.EmptyResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class UserRelations {

    /**
     * 关注用户，成功后更新关注数并通知渠道。
     * @param userId 用户id
     * @return 数据流
     */
    public static Observable<ApiResult<FollowUtils.RelationCount>> follow(String userId) {
        // The side effects run in doOnNext, so they happen once per emitted result and only after
        // the caller subscribes; a request that ends in an error skips them.
        return ApiClient.getService().follow(userId)
                .doOnNext(new Consumer<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void accept(ApiResult<FollowUtils.RelationCount> result) {
                        if(result.isSuccess()) {
                            SdkManager.getInstance().getConfig().changeFollowCount(1);
                            SdkManager.getInstance().getChannel().onFollowSuccess(ActivityStack.getInstance().getTopBaseActivity());
                        }
                    }
                });
    }

    public static Observable<ApiResult<FollowUtils.RelationCount>> unfollow(String userId) {
        return ApiClient.getService().unfollow(userId)
                .doOnNext(new Consumer<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void accept(ApiResult<FollowUtils.RelationCount> result) {
                        if(result.isSuccess()) {
                            SdkManager.getInstance().getConfig().changeFollowCount(-1);
                        }
                    }
                });
    }

    public static Observable<Boolean> blockUser(final String userId) {
        Observable<ApiResult<Object>> serverStream = ApiClient.getService().black(userId).doOnNext(new Consumer<ApiResult<Object>>() {

            @Override
            public void accept(ApiResult<Object> result) {
                if(result.isSuccess()) {
                    SdkManager.getInstance().getConfig().changeBlackCount(1);
                }
            }
        });

        // Runs on whichever thread subscribes and always emits one non-null item, so the o != null
        // check in zip passes whenever this step finishes without throwing.
        Observable<Object> chatServerStream = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) {
                ChatUser user = new ChatUser();
                user.userId = userId;
                AgoraImManager.getInstance().addBlackUser(user);
                emitter.onNext(EmptyResult.INSTANCE);
                emitter.onComplete();
            }
        });

       // zip pairs the first item of each stream. Because each stream yields one item, the result
       // is a single Boolean; for example, it is false when the server answers with a failure
       // result.
       return Observable.zip(serverStream, chatServerStream, new BiFunction<ApiResult<Object>, Object, Boolean>() {
            @Override
            public Boolean apply(@NonNull ApiResult<Object> result, @NonNull Object o) {
                return result.isSuccess() && o != null;
            }
        }).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) {
                if (aBoolean) {
                    // Both conversationId and chatUserId are set to the user's id, so
                    // deleteSession gets an object equal to any conversation whose id and chat
                    // user id are both that user's id.
                    Conversation conversation = new Conversation();
                    conversation.setConversationId(userId);
                    conversation.setChatUserId(userId);
                    // 删除本地会话
                    AgoraImManager.getInstance().deleteSession(conversation);
                }
                return aBoolean;
            }
        });
    }

    /**
     * Mirrors blockUser but does not touch local conversations, so a conversation deleted by a
     * block is not restored.
     */
    public static Observable<Boolean> unblockUser(final String userId) {
        Observable<ApiResult<Object>> serverStream = ApiClient.getService().unblack(userId).doOnNext(new Consumer<ApiResult<Object>>() {

            @Override
            public void accept(ApiResult<Object> result) {
                if(result.isSuccess()) {
                    SdkManager.getInstance().getConfig().changeBlackCount(-1);
                }
            }
        });

        Observable<Object> chatServerStream = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) {
                ChatUser user = new ChatUser();
                user.userId = userId;
                AgoraImManager.getInstance().removeBlackUser(user);
                emitter.onNext(EmptyResult.INSTANCE);
                emitter.onComplete();
            }
        });

        return Observable.zip(serverStream, chatServerStream, new BiFunction<ApiResult<Object>, Object, Boolean>() {
            @Override
            public Boolean apply(@NonNull ApiResult<Object> result, @NonNull Object o) {
                return result.isSuccess() && o != null;
            }
        });
    }
}
