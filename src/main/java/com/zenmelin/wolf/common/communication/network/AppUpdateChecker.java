/*
 * Holds one shared OkHttp client and uses it to fetch the app's latest-version record with a
 * blocking GET request.
 */
package com.zenmelin.wolf.common.communication.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdateChecker {

    private volatile static AppUpdateChecker instance;

    /**
     * Double-checked locking on the volatile field creates the instance at most once even when
     * threads race.
     */
    public static AppUpdateChecker getInstance() {
        if (instance == null) {
            synchronized (AppUpdateChecker.class) {
                if (instance == null) {
                    instance = new AppUpdateChecker();
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;

    private AppUpdateChecker() {
        initClient();
    }

    private void initClient() {
        // All three timeouts are 30 seconds, and the client retries a connection that fails.
        client = new OkHttpClient.Builder().readTimeout(30000L, TimeUnit.MILLISECONDS)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public Response fetchLatestVersion() throws IOException {
        Request request = new Request.Builder().get().url("http://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN&type=android").build();
        // execute blocks the calling thread until the response arrives; the caller owns the
        // returned Response and must close it.
        return client.newCall(request).execute();
    }
}
