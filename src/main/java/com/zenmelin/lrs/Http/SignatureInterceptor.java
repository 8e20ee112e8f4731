package com.zenmelin.lrs.Http;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.rx.Md5Util;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.wolf.common.util.Logger;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.v;

public class SignatureInterceptor implements v {

    @Override
    public ad a(@NonNull a_2 chain) throws IOException {
        // Every request is replaced by its signed copy before it proceeds.
        return chain.a(signRequest(chain.a()));
    }

    /**
     * Reads the body from a copy of the request; it returns an empty string when there is no body
     * or the read throws.
     */
    private String readBodyAsString(ab request) {
        String s = "";
        try {
            ab copy = request.f().b();
            if (copy.d() == null) {
                return s;
            }
            b.c_2 bufferTmp = new b.c_2();
            copy.d().a(bufferTmp);
            s = bufferTmp.p();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return s;
    }

    private ab signRequest(ab request) {
        String userSecKey = ProfileStorageUtil.getUserSecretKey();
        // Requests go unsigned, with no extra headers, until a user secret key exists.
        if (userSecKey != null) {
            String body = readBodyAsString(request);
            Logger.debugWithTag("Body", body);
            // Server time comes from AppController, so the timestamp follows the server clock.
            String timestamp = String.valueOf(AppController.getInstance().getServerTime());
            String token = ProfileStorageUtil.getUserToken();
            // The signature covers token, timestamp, secret key and body, in that order; changing
            // any of them changes the signature.
            String signStr = Md5Util.md5Concat(
                    token,
                    timestamp,
                    userSecKey,
                    body
            );
            return request.f()
                .b("timestamp", timestamp)
                .b("access_token", token)
                .b("sign", signStr)
                .b("platform", "android")
                .b("versionNo", "0.9.1")
                .b();
        } else {
            return request;
        }
    }
}
