/*
 * Fetches the notice list from the address in the "noticeUrl" online setting and parses it as a
 * JSON array of NoticeResponse.Activity2. The list is posted on the default EventBus wrapped in a
 * ListHolder. A 3-second window stamped by lastCheckTime throttles the requests. The download and
 * parsing run on the IO scheduler, and the result callbacks come back on the main thread.
 */
package com.zenmelin.lrs.Manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.ListHolder;
import com.zenmelin.wolf.common.util.HSON;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 公告管理
 */
public class NoticeChecker {

    private static NoticeChecker instance;

    private long lastCheckTime = 0;

    private NoticeChecker(){}

    public static NoticeChecker getInstance() {
        if (instance == null) {
            instance = new NoticeChecker();
        }
        return instance;
    }

    public void checkNotice() {
        String noticeUrl = OnlineConfig.getInstance().getString("noticeUrl", null);
        // 3秒内同样的请求只请求一次
        if (System.currentTimeMillis() - lastCheckTime > 3000 && !TextUtils.isEmpty(noticeUrl)) {
            ApiClient.getService().notice(noticeUrl).flatMap(new Function<ResponseBody, ObservableSource<List<NoticeResponse.Activity2>>>() {
                @Override
                public ObservableSource<List<NoticeResponse.Activity2>> apply(@NonNull ResponseBody responseBody) throws Exception {
                    // A raw Observable lets both branches, error and parsed list, be returned as
                    // the generic ObservableSource type the function declares.
                    Observable observable;
                    if (responseBody == null) {
                        // A null body becomes an error stream carrying the localized
                        // "no_found_stop_server_notice" text, so it takes the failure path.
                        String exception = ResourceHelper.getString("no_found_stop_server_notice");
                        observable = Observable.error(new Exception(exception));
                    } else {
                        // string() reads the whole body into memory, and closing it right after
                        // frees the underlying connection.
                        String s = responseBody.string();
                        responseBody.close();
                        observable = Observable.just((Object) (List<NoticeResponse.Activity2>) HSON.fromJson(s, new TypeToken<List<NoticeResponse.Activity2>>(){}));
                    }
                    return observable;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<NoticeResponse.Activity2>>() {
                        @Override
                        public void onSuccess(List<NoticeResponse.Activity2> notices) {
                            EventBus.getDefault().post(new ListHolder(notices));
                            lastCheckTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Failures stamp the time too, so a failing URL is tried again at most
                            // once every 3 seconds.
                            lastCheckTime = System.currentTimeMillis();
                        }
                    });
        }
    }
}
