/*
 * Turns network, timeout and parse failures into HttpException messages or toasts. toHttpException
 * maps a throwable to an HttpException with a localized message for callers such as BaseObserver.
 * handleError shows the same message as a toast and reports whether it recognized the error. Both
 * methods test the same types in the same order, so a change to one list needs the same change in
 * the other.
 */
package com.zenmelin.lrs.Http.rx;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.ToastUtils;

import java.net.ConnectException;
import java.util.concurrent.TimeoutException;

/**
 * 将网络请求相关异常转换为统一的异常
 */
public class NetworkErrors {
    /**
     * 将异常转换为自定义的异常,无法识别的异常原样返回
     */
    public static Throwable toHttpException(Throwable throwable) {
        // Only the throwable's own type is tested, not its cause, so a ConnectException wrapped in
        // another exception falls through and is returned as is.
        if (throwable instanceof ConnectException // 连接不上服务器
        ) {
            return new HttpException(RoomConfig.getNoNetworkText());
        } else if (throwable instanceof JsonIOException
                || throwable instanceof JsonSyntaxException
                || throwable instanceof JsonParseException
                || throwable instanceof com.google.protobuf.InvalidProtocolBufferException) {
            // Gson's JsonIOException and JsonSyntaxException both extend JsonParseException, so
            // every Gson parse failure and every protobuf decode failure ends here with the parse
            // message.
            return new HttpException(ResourceHelper.getString("data_parse_exception"));
        } else if (throwable instanceof io.reactivex.exceptions.OnErrorNotImplementedException) {
            // An error that reached a subscriber without an error handler is reported with the
            // same no-network text.
            return new HttpException(RoomConfig.getNoNetworkText());
        } else if (throwable instanceof TimeoutException) {
            return new HttpException(RoomConfig.getNoNetworkText());
        } else if (throwable instanceof okhttp3.internal.http2.ConnectionShutdownException) {
            return new HttpException(RoomConfig.getNoNetworkText());
        }
        // Unrecognized throwables are returned unchanged, and so is null, because instanceof is
        // false for null.
        return throwable;
    }

    /**
     * 处理网络错误,返回true表示已处理
     */
    public static boolean handleError(Throwable throwable) {
        // For each recognized type this shows a toast with the application context and returns
        // true. Otherwise it returns false with no toast, and the caller handles the error.
        if (throwable instanceof ConnectException // 连接不上服务器
        ) {
            ToastUtils.show(AppController.getAppContext(), RoomConfig.getNoNetworkText());
            return true;
        } else if (throwable instanceof JsonIOException
                || throwable instanceof JsonSyntaxException
                || throwable instanceof JsonParseException
                || throwable instanceof com.google.protobuf.InvalidProtocolBufferException) {
            ToastUtils.show(AppController.getAppContext(), ResourceHelper.getString("data_parse_exception"));
            return true;
        } else if (throwable instanceof io.reactivex.exceptions.OnErrorNotImplementedException) {
            ToastUtils.show(AppController.getAppContext(), RoomConfig.getNoNetworkText());
            return true;
        } else if (throwable instanceof TimeoutException) {
            ToastUtils.show(AppController.getAppContext(), RoomConfig.getNoNetworkText());
            return true;
        } else if (throwable instanceof okhttp3.internal.http2.ConnectionShutdownException) {
            ToastUtils.show(AppController.getAppContext(), RoomConfig.getNoNetworkText());
            return true;
        }
        return false;
    }
}
