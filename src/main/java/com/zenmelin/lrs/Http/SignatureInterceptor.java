/*
 * OkHttp interceptor that adds signature headers to each outgoing request, but only while a user
 * secret key is stored. The signature is Md5Util.md5 over the token, the server-time timestamp,
 * the secret key and the UTF-8 request body, in that order. Requests without a stored key pass
 * through unchanged.
 */
package com.zenmelin.lrs.Http;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.rx.Md5Util;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.wolf.common.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignatureInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }

    private String readBodyAsString(Request request) {
        String s = "";
        try {
            // The body is written into a separate okio buffer. It returns "" when there is no body
            // or when reading fails, so GET requests are signed over an empty body.
            Request copy = request.newBuilder().build();
            if (copy.body() == null) {
                return s;
            }
            okio.Buffer bufferTmp = new okio.Buffer();
            copy.body().writeTo(bufferTmp);
            s = bufferTmp.readUtf8();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return s;
    }

    private Request signRequest(Request request) {
        String userSecKey = ProfileStorageUtil.getUserSecretKey();
        if (userSecKey != null) {
            String body = readBodyAsString(request);
            Logger.debugWithTag("Body", body);
            // The timestamp is server time, taken from AppController's offset. Signing with it
            // keeps the timestamp header close to the server's clock even when the device clock is
            // off.
            String timestamp = String.valueOf(AppController.getInstance().getServerTime());
            String token = ProfileStorageUtil.getUserToken();
            String signStr = Md5Util.md5(
                    token,
                    timestamp,
                    userSecKey,
                    body
            );
            return request.newBuilder()
                .addHeader("timestamp", timestamp)
                .addHeader("access_token", token)
                .addHeader("sign", signStr)
                .addHeader("platform", "android")
                .addHeader("versionNo", "0.9.1")
                .build();
        } else {
            return request;
        }
    }
}
