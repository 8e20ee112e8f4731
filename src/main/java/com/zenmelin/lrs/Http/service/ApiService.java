/*
 * Declares the game server's HTTP endpoints for Retrofit, and each method becomes one request
 * whose RxJava stream emits the decoded response. Most calls wrap their payload in ApiResult<T>,
 * and the paged lists take a "next" cursor plus a count and yield a PageResult. Path segments such
 * as {uid} or {mobile} are filled from the annotated arguments, and @Body objects are serialized
 * by the converter the Retrofit client was built with. The methods taking @Url fetch whatever
 * address they are given and return the raw ResponseBody, which the caller must read and close
 * itself, as NoticeChecker does.
 */
package com.zenmelin.lrs.Http.service;

import android.support.annotation.Keep;

import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.request.ChatRequest;
import com.zenmelin.lrs.Http.request.CommonParams;
import com.zenmelin.lrs.Http.request.EmptyRequest;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Http.request.SimpleRequest;
import com.zenmelin.lrs.Http.request.StorageKeyRequest;
import com.zenmelin.lrs.Http.request.ValidateCodeRequest;
import com.zenmelin.lrs.Http.result.BannerResponse;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.result.TokenResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.result.UserSummaryResponse;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

@Keep
public interface ApiService {

    /**
     * 统计充值
     */
    @POST("stat/recharge")
    Flowable<ResponseBody> stat(@Body EmptyRequest request);

    /**
     * 获取验证码
     */
    @GET("auth/token/{mobile}")
    Observable<ApiResult<Object>> validate(@Path("mobile") String tsk);

    /**
     * 邀请
     */
    @POST("invite")
    Observable<ApiResult<Object>> invite(@Body SimpleRequest request);

    /**
     * 平台账号登录
     */
    @POST("auth/pfLogin")
    Flowable<ApiResult<LoginResponse>> login(@Body CommonParams request);

    /**
     * 短信验证登录
     */
    @POST("auth/login")
    Observable<ApiResult<LoginResponse>> login(@Body ValidateCodeRequest request);

    /**
     * 修改个人信息
     */
    @PUT("users")
    Observable<ApiResult<Object>> update(@Body ProfileRequest user);

    /**
     * 获取七牛云token
     */
    @POST("qiniu")
    Observable<ApiResult<TokenResponse>> qiniuToken(@Body StorageKeyRequest request);

    /**
     * 检查更新
     */
    @GET("updates/{platform}")
    Observable<ApiResult<Object>> updateApp(@Path("platform") String platform, @Query("versionNo") String versionNo, @Query("channel") String channel);

    /**
     * 此处的url为路径
     */
    @GET
    Flowable<ResponseBody> update(@Url String url);

    /**
     * Raw download from an absolute address, or from a path resolved against the client's base
     * URL; the body comes back unparsed.
     */
    @GET
    Observable<ResponseBody> obtainShareFile(@Url String url);

    /**
     * NoticeChecker passes the "noticeUrl" online setting here, then parses the body as JSON and
     * closes it.
     */
    @GET
    Observable<ResponseBody> notice(@Url String url);

    /**
     * Same raw fetch as notice, but returned as a Flowable rather than an Observable.
     */
    @GET
    Flowable<ResponseBody> maintain(@Url String url);


    /**
     * 轮播图列表
     */
    @GET("banners")
    Observable<ApiResult<BannerResponse.BannerListResponse>> banner(@Query("pf") String platform);

    /**
     * 他人详情
     */
    @GET("users/{uid}")
    Observable<ApiResult<UserResponse.DetailResponse>> userDetail(@Path("uid") String uid);

    /**
     * 关注
     */
    @POST("friendship/follow/{uid}")
    Observable<ApiResult<FollowUtils.RelationCount>> follow(@Path("uid") String uid);

    /**
     * 取消关注
     */
    @DELETE("friendship/follow/{uid}")
    Observable<ApiResult<FollowUtils.RelationCount>> unfollow(@Path("uid") String uid);

    /**
     * 关注列表
     */
    @GET("friendship/following")
    Observable<ApiResult<PageResult<FollowUtils.FollowUser>>> following(@Query("next") String next, @Query("count") int count);

    /**
     * 粉丝列表
     */
    @GET("friendship/follower")
    Observable<ApiResult<PageResult<FollowUtils.FollowUser>>> follower(@Query("next") String next, @Query("count") int count);

    /**
     * 在线列表
     */
    @GET("friendship/friends")
    Observable<ApiResult<PageResult<FollowUtils.FollowUser>>> online();

    /**
     * 关注统计
     */
    @GET("friendship/relations/{uid}")
    Observable<ApiResult<FollowUtils.RelationCount>> relation(@Path("uid") String uid);

    /**
     * 举报接口
     */
    @POST("prosecutes")
    Observable<ApiResult<Object>> prosecute(@Body ChatRequest request);

    /**
     * 用户拉黑
     */
    @POST("friendship/black/{uid}")
    Observable<ApiResult<Object>> black(@Path("uid") String uid);

    /**
     * 用户黑名单
     */
    @GET("friendship/blacks")
    Observable<ApiResult<PageResult<UserSummaryResponse.UserSummary>>> blacks(@Query("next") String next, @Query("count") int count);

    /**
     * 解除拉黑
     */
    @DELETE("friendship/unBlack/{uid}")
    Observable<ApiResult<Object>> unblack(@Path("uid") String uid);
}
