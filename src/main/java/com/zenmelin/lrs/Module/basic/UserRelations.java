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

import io.a.d.b_2;
import io.a.d.e;
import io.a.d.f;
import io.a.i_2;
import io.a.j_2;
import io.a.k_2;

public class UserRelations {

    /**
     * 关注用户，成功后更新关注数并通知渠道。
     * @param userId 用户id
     * @return 数据流
     */
    public static i_2<ApiResult<FollowUtils.RelationCount>> follow2(String userId) {
        // The follow count changes by one only when the result reports success; failed calls leave
        // it unchanged.
        return ApiClient.getService().follow(userId)
                .a(new e<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void a(ApiResult<FollowUtils.RelationCount> result) {
                        if(result.isSuccess()) {
                            SdkManager.getInstance().getConfig().changeFollowCount(1);
                            SdkManager.getInstance().getChannel().onFollowSuccess(ActivityStack.getInstance().getTopBaseActivity());
                        }
                    }
                });
    }

    public static i_2<ApiResult<FollowUtils.RelationCount>> unfollow2(String userId) {
        return ApiClient.getService().unfollow(userId)
                .a(new e<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void a(ApiResult<FollowUtils.RelationCount> result) {
                        if(result.isSuccess()) {
                            SdkManager.getInstance().getConfig().changeFollowCount(-1);
                        }
                    }
                });
    }

    /**
     * Combines the server block call with adding the user to the local chat blacklist, emitting
     * true only when both complete and the server succeeded.
     */
    public static i_2<Boolean> blockUser(final String userId) {
        i_2<ApiResult<Object>> serverStream = ApiClient.getService().black(userId).a(new e<ApiResult<Object>>() {

            @Override
            public void a(ApiResult<Object> result) {
                if(result.isSuccess()) {
                    SdkManager.getInstance().getConfig().changeBlackCount(1);
                }
            }
        });

        // The chat side always emits a value, so the combined result depends on the server
        // outcome.
        i_2<Object> chatServerStream = i_2.a(new k_2<Object>() {
            @Override
            public void a(@NonNull j_2<Object> emitter) {
                ChatUser user = new ChatUser();
                user.userId = userId;
                // Runs even when the server call fails, so the local blacklist can differ from the
                // server.
                AgoraImManager.getInstance().addBlackUser(user);
                emitter.a(EmptyResult.INSTANCE);
                emitter.b();
            }
        });

       return i_2.a(serverStream, chatServerStream, new b_2<ApiResult<Object>, Object, Boolean>() {
            @Override
            public Boolean a(@NonNull ApiResult<Object> result, @NonNull Object o) {
                return result.isSuccess() && o != null;
            }
        }).c(new f<Boolean, Boolean>() {
            @Override
            public Boolean a(@NonNull Boolean aBoolean) {
                if (aBoolean) {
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
     * Mirrors blockUser, but the local session is not restored or recreated.
     */
    public static i_2<Boolean> unblockUser(final String userId) {
        i_2<ApiResult<Object>> serverStream = ApiClient.getService().unblack(userId).a(new e<ApiResult<Object>>() {

            @Override
            public void a(ApiResult<Object> result) {
                if(result.isSuccess()) {
                    SdkManager.getInstance().getConfig().changeBlackCount(-1);
                }
            }
        });

        i_2<Object> chatServerStream = i_2.a(new k_2<Object>() {
            @Override
            public void a(@NonNull j_2<Object> emitter) {
                ChatUser user = new ChatUser();
                user.userId = userId;
                // Runs regardless of the server result, as in blockUser.
                AgoraImManager.getInstance().removeBlackUser(user);
                emitter.a(EmptyResult.INSTANCE);
                emitter.b();
            }
        });

        return i_2.a(serverStream, chatServerStream, new b_2<ApiResult<Object>, Object, Boolean>() {
            @Override
            public Boolean a(@NonNull ApiResult<Object> result, @NonNull Object o) {
                return result.isSuccess() && o != null;
            }
        });
    }
}
