/*
 * Uploads local files to Qiniu storage through one shared UploadManager and reports the outcome on
 * the Android main thread. The constructor builds the manager once, with a file-based resume
 * recorder, a zone taken from the configured upload host, and a cancellation signal that reads
 * this object's flag. setTokenProvider has to come before upload, which fetches a token, starts
 * the put and routes the result through notifySuccess or notifyFailure.
 */
package com.zenmelin.wolf.common.communication.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.PathUtil;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 七牛文件上传引擎
 */

public class QiniuUploader {

    private static final String TAG = QiniuUploader.class.getSimpleName();

    private volatile static QiniuUploader instance;

    public static QiniuUploader getInstance() {
        if (instance == null) {
            synchronized (QiniuUploader.class) {
                if (instance == null) {
                    instance = new QiniuUploader();
                }
            }
        }
        return instance;
    }

    public interface TokenProvider {

        /**
         * 获取上传凭证
         */
        String getToken();
    }

    public interface UploadCallback {

        void onSuccess(String key, com.qiniu.android.http.ResponseInfo info);

        void onFailure(String reason);
    }

    private UploadManager uploadManager;
    private UploadOptions uploadOptions;
    private Handler mainHandler;
    /**
     * Read by the cancellation signal built in initUploader; with one instance and one options
     * object, the flag covers every upload.
     */
    private boolean cancelled;

    private TokenProvider tokenProvider;

    private QiniuUploader() {
        initUploader();
    }

    private void initUploader() {
        String recordPath = PathUtil.getInstance().getRecordPath();
        com.qiniu.android.storage.persistent.FileRecorder recorder = null;
        // If the recorder directory cannot be opened, the exception is logged, recorder stays
        // null, and the configuration below is built with that null.
        try {
            recorder = new com.qiniu.android.storage.persistent.FileRecorder(recordPath);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debugWithTag(TAG, "断点续传记录器初始化失败");
        }

        // 设置断点的记录键值
        KeyGenerator keyGen = new KeyGenerator() {
            // The record key is the upload key, the separator "_._" and the reversed absolute
            // path. For key "a.png" and path "/d/a.png" that gives "a.png_._gnp.a/d/", so the same
            // name in different folders gets separate records.
            public String gen(String key, File file) {
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };

        // 设置上传区域
        String upHost = com.zenmelin.lrs.Manager.ServerUrlConfig.getUploadHost();
        // A null upload host selects automatic zone lookup; otherwise uploads go to that one fixed
        // host. The connect timeout is 20 s and the response timeout is 60 s.
        com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder().recorder(recorder)
                .recorder(recorder, keyGen)
                .connectTimeout(20 * 1000)
                .responseTimeout(60 * 1000)
                .zone(upHost == null ? com.qiniu.android.common.AutoZone.autoZone : new com.qiniu.android.common.FixedZone(new String[]{upHost}))
                .build();
        uploadManager = new UploadManager(config);

        uploadOptions = new UploadOptions(
                null,
                null,
                false,
                null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });

        // Bound to the main looper, so both callbacks run on the UI thread no matter which thread
        // upload or the SDK completion runs on.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void upload(@NonNull File file, @NonNull UploadCallback callback) {
        // A missing provider throws at once, before the file is checked or any callback is posted.
        if (tokenProvider == null) { throw new IllegalArgumentException("u must setTokenProvider before upload file!"); }

        if (!file.exists()) {
            // Even this early failure goes through a posted Runnable, so onFailure arrives only
            // after upload has returned.
            notifyFailure(callback, "文件不存在");
            return;
        }

        // getToken runs synchronously on the caller's thread, so a slow provider blocks that
        // caller.
        final String token = tokenProvider.getToken();
        if (token == null) { // 没有得到token, 直接返回错误
            notifyFailure(callback, "文件上传凭证获取失败");
            return;
        } else {
            // The object key is the bare file name, so two files with the same name map to the
            // same key.
            uploadManager.put(file, file.getName(), token,
                    new UpCompletionHandler() {
                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                            Logger.debugWithTag(TAG, "complete() called with: key = [" + key + "], info = [" + info + "], response = [" + response + "]");
                            if (info.isOK()) {
                                notifySuccess(callback, key, info);
                            } else {
                                notifyFailure(callback, info.error);
                            }
                        }
                    }, uploadOptions);
        }
    }

    private void notifySuccess(@NonNull final UploadCallback callback, final String key, final com.qiniu.android.http.ResponseInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(key, info);
            }
        });
    }

    private void notifyFailure(@NonNull final UploadCallback callback, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
            }
        });
    }
}
