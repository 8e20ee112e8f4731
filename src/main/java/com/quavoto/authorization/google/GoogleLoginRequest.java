/*
 * Sends a Google account to the game's login endpoint and records the session when the server
 * accepts it. It builds signed POST parameters and calls TalsaRen.requestAsync. On success it
 * posts messages to TalsaRen.restartHandler, copies user_id and sign from the JSON reply into
 * TalsaRen's static fields, and inserts or updates the account in both the main and backup account
 * tables. Every outcome ends in callback.onLogin under the name "googleplus", with network
 * failures mapped to -2, -3 and -4.
 */
package com.quavoto.authorization.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.iap.IapHelper;
import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.loading.LoadingManager;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.QuavoToHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleLoginRequest {
    public static void requestGoogleLogin(final Context context, final String mobId, final String name, final String access_token, final TalsaRen.LoginCallback callback) {
        Bundle params = new Bundle();
        // The name argument is not sent to the server; it is only written to the account tables.
        params.putString("mob_id", mobId);

        params.putString("access_token", access_token);
        params.putString("ip", GameUtil.getIpAddress(context));
        params.putString("expand_mark", "google");
        params.putString("udid", TalsaRen.deviceSerial);
        params.putString("udid2", TalsaRen.googleId);
        params.putString("product_id", TalsaRen.productId);
        params.putString("union_id", TalsaRen.unionId);
        params.putString("child_union_id", TalsaRen.childUnionId);
        params.putString("game_code", TalsaRen.gameCode);
        params.putString("v", "Android2.0.2");
        //lemonGame生成sign
        String mob = mobId;
        String admin = TalsaRen.gameCode;
        String secrect = TalsaRen.signKey;
        //sign 是以mob_id+game_code+secret 然后md5
        String signInfo = mob + admin + secrect;
        String signMD5 = GameUtil.md5(signInfo);
        params.putString("sign", signMD5);
        TalsaRen.requestAsync(TalsaRen.loginUrl, params, "POST", new TalsaRen.RequestCallback() {
            @Override
            public void onSuccess(int error_code, String error_string, String sign) {
                // dissMiss loading
                LoadingManager.getInstance().dismiss();
                // Zero is the server's success code; any other value skips straight to
                // callback.onLogin with the server's error.
                if (error_code == 0) {
                    IapHelper.logLogin(context);
                    TalsaRen.trackTapjoyEvent("login_type", "Google", "google_login");
                    // The dialog sent with what=2 depends on the account table: loginDialog when
                    // it has no rows, QuavoToHelper.loadingDialog otherwise. A what=7 message
                    // carrying the context follows in both cases.
                    if (TalsaRen.accountDbHelper.queryLemonAccounts().getCount() == 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = TalsaRenLemonLoginCenters.loginDialog;
                        TalsaRen.restartHandler.sendMessage(msg);
                    } else if (TalsaRen.accountDbHelper.queryLemonAccounts().getCount() != 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = QuavoToHelper.loadingDialog;
                        TalsaRen.restartHandler.sendMessage(msg);
                    }
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = context;
                    TalsaRen.restartHandler.sendMessage(msg);

                    //请求成功并且返回数据
                    try {
                        // The callback's third argument holds the reply body as JSON. If user_id
                        // or sign is missing, getString throws, the catch below runs, and
                        // TalsaRen's fields and the tables stay unchanged, yet callback.onLogin
                        // still receives error_code 0.
                        JSONObject json = new JSONObject(sign);
                        // 把切割后的json数据装入集合并上传事件坐标
                        String lemon_userid = json.getString("user_id");
                        String signToBt = json.getString("sign");

                        // 网络请求成功后获得到的玩家登陆的账号id赋值;
                        TalsaRen.userId = lemon_userid;
                        TalsaRen.userSign = signToBt;
                        TalsaRen.loginData = sign;
                        // 上传事件坐标
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userid", lemon_userid);
                        TalsaRen.trackEvent(context, "google_login", map);

                        // 数据库插入成功的登录账号
                        if (TalsaRen.accountDbHelper.isLemonAccountMissing(lemon_userid)) {
                            // 数据库没有此条数据
                            TalsaRen.accountDbHelper.insertLemonAccount(
                                    "googleplus", name, mobId, access_token, lemon_userid);
                        } else {
                            // 数据库有此条数据
                            TalsaRen.accountDbHelper.updateLemonAccount(
                                    "googleplus", name, mobId, access_token, lemon_userid);
                        }
                        // 登陆成功的账号(备份账号)
                        if (TalsaRen.accountDbHelper.queryLemonAccountTwice().getCount() == 0) {
                            // The backup table is inserted into only while it has no rows; after
                            // that, each login goes through updateLemonAccountTwice.
                            TalsaRen.accountDbHelper.insertLemonAccountTwice(
                                    "googleplus", name, mobId,access_token, lemon_userid);
                        } else {
                            TalsaRen.accountDbHelper.updateLemonAccountTwice(
                                    "googleplus", name, mobId, access_token, lemon_userid);
                        }

                    } catch (Exception e) {
                        // dissMiss loading
                        LoadingManager.getInstance().dismiss();
                        e.printStackTrace();
                    }
                }
                // Reached for every server reply, success or not, after the handler messages and
                // table writes.
                callback.onLogin("googleplus", error_code, error_string, sign);
            }

            @Override
            public void onIOException(IOException e) {
                LoadingManager.getInstance().dismiss();
                // Negative codes mark failures on the client side, apart from server codes; the
                // reply text is passed as an empty string.
                callback.onLogin("googleplus", -2,  e.getMessage(), "");
            }

            @Override
            public void onFileNotFound(FileNotFoundException e) {
                // dissMiss loading
                LoadingManager.getInstance().dismiss();
                callback.onLogin("googleplus", -3,  e.getMessage(), "");
            }

            @Override
            public void onMalformedUrl(MalformedURLException e) {
                // dissMiss loading
                LoadingManager.getInstance().dismiss();
                callback.onLogin("googleplus", -4,  e.getMessage(), "");
            }
        });

    }
}
