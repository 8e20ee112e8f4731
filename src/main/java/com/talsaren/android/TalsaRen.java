/*
 * Static entry point a game calls into. init records identifiers, prepares the local account
 * tables and the purchase log. It then gates startup on a permission dialog, a runtime permission
 * check, the Google advertising id and the user agreement, and finally hands off to
 * AccountReporter.initAccount. Public static fields hold session, order, role, server and endpoint
 * state that other SDK classes read and write, so their values are whatever was last set. The
 * lifecycle hooks forward to Tapjoy and Facebook and create Handlers lazily. requestAsync sends
 * HTTP requests on a new thread, optionally wrapped in a signed ticket.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.iap.googleinapp.TalsaRenGooglePlayV3Activity;
import com.account.db.AccountDbHelper;
import com.iap.IapHelper;
import com.iap.googleinapp.googleverify.LemonGameGoogleLeaderboards;
import com.iap.googleinapp.log.PurchaseCache;
import com.iap.googleinapp.log.PurchaseLogger;
import com.iap.googleinapp.verify.PurchaseVerifier;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.account.AccountSetup;
import com.talsaren.android.channel.ChannelConfig;
import com.talsaren.android.dialogs.PersonCenterDialog;
import com.talsaren.android.dialogs.PermissionDialog;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.dialogs.DialogOwner;
import com.talsaren.android.utils.ResourceIds;
import com.quavoto.agreement.UserAgreement;
import com.quavoto.agreement.UserAgreementDialog;
import com.quavoto.authorization.oauth.OAuthUrls;
import com.quavoto.notice.NoticeDialog;
import com.quavoto.update.PrefsHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.ticket.Ticket;
import com.ticket.TicketCipher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从Lemon类初始化
 */
public class TalsaRen extends Activity {

    private static final String TAG = "TalsaRen";

    /**
     * 游戏结果回调监听
     *
     */
    public interface GameCallback {
        public void onResult(int code,String message);
    }

    /**
     * Declared for games to assign; nothing in this class reads or invokes it.
     */
    public static GameCallback gameCallback;

    /**
     * TalsaRenSDK的版本号，在初始化sdk时传入。
     */
    public static String sdkVersionName = "";

    public static String sdkChannel = "";

    public static String sdkPlatform = "";

    public static int sdkMode = 1;

    /**
     * TalsaRenSDK的设备谷歌id，在初始化sdk时获得。
     */
    public static String googleId = "";

    /**
     * TalsaRenSDK的游戏Id，在初始化sdk时传入。
     */
    public static String gameId = "";

    public static String deviceSerial = "";

    public static String userName = "";

    public static String mTag = "";

    public static String userPassword = "";

    public static String userToken = "";

    public static String sessionId = "";

    public static String sessionKey = "";

    public static String sessionSecret = "";

    public static String orderId = "";

    public static String orderNo = "";

    public static String productId = "";

    public static String productName = "";

    public static String roleId = "";

    public static String roleName = "";
    public static String serverName = "";

    public static String serverId = "";

    public static String zoneId = "";
    public static String zoneName = "";

    public static String payAmount = "";
    public static String payCurrency = "";

    /**
     * Unlike the string fields above, these three start as null rather than "", so readers must
     * null-check them before use.
     */
    public static String accountId;
    public static String accountName;
    public static String accountToken;

    /**
     * TalsaRenSDK的设备信息，初始化时获取。
     */
    public static String deviceInfo;

    public interface LogoutCallback {
        public void onLogout(int code,String msg);
    }
    public static interface PermissionCallback{
        public void onPermissionResult(int resultCode);
    }
    public static PermissionCallback permissionCallback = null;
    public interface ResultListener{
    }
    public static ResultListener resultListener = null;

    public interface AccountCallback {

        public void onAccountResult(String success, int code, String data);

    }

    /**
     * Assigned by showPersonCenter with the same callback that is also passed to
     * PersonCenterDialog.
     */
    public static AccountCallback accountCallback = null;

    public static interface LoginCallback{
        public void onLogin(String userId,int code,String msg,String device_token);
    }
    /**
     * Set by setLoginCallback just before it posts a message to restartHandler.
     */
    public static LoginCallback loginCallback = null;
    /**
     * Kept by init so that checkPermissionResults, which runs later from
     * onRequestPermissionsResult without the original argument, can still pass the InitCallback to
     * AccountReporter.initAccount.
     */
    public static InitCallback initListener = null;

    //登录类型
    public static String loginTypeA = "1";
    /**
     * Only loginTypeA is passed by this class, as the login type for every
     * AccountReporter.initAccount call.
     */
    public static String loginTypeB = "2";
    public static String loginTypeC = "3";

    public static interface ListenerMarker {
    }
    protected static ListenerMarker listener = null;

    /**
     * TalsaRenSDK Callback interface of getting the result.
     */
    public interface InitCallback {

        /**
         * init sdk here:
         *
         * @param code
         *        result code of initSDK
         * @param message
         *        result message of initSDK
         */
        public void onResult(int code, String message);
    }

    /**
     * Reset to "" by init and passed to every AccountReporter.initAccount call made here.
     */
    public static String wValue = "";
    public static String extraX = "";
    /**
     * This default is overwritten by init with a fixed code, whatever gameId or channel the game
     * supplies.
     */
    public static String gameCode = "HaHaPlay_Chian_I";
    public static String orderToken = "";
    public static String adToken = "";
    public static String aeToken = "";
    public static String afToken = "";


    public static String channelName = "";
    public static Handler initHandler = null;
    /**
     * onRestart posts message 10 to restartHandler only when this is true and lastServerId is
     * non-null. The message carries lastServerId, idList and the context in a HashMap.
     */
    public static boolean restartPending = false;
    /**
     * Never assigned in this class, yet setLoginCallback and onRestart post to it, so it must be
     * non-null before they run.
     */
    public static Handler restartHandler;
    /**
     * Created on the first onStart call and reused afterwards. onDestroy clears its queued
     * messages but keeps the object.
     */
    public static Handler startHandler;
    public static Handler resumeHandler;
    /**
     * Obtained in init, then closed and set to null in onDestroy, so any use after onDestroy needs
     * a fresh init.
     */
    public static AccountDbHelper accountDbHelper;
    public static PurchaseLogger purchaseLogger;
    public static PurchaseCache purchaseCache;
    /**
     * Released and set to null in onDestroy; it is not assigned in this class.
     */
    public static PurchaseVerifier purchaseVerifier;
    public static String lastServerId;
    public static ArrayList<Integer> idList;
    /**
     * Holds the exact context passed to init, which can be an Activity.
     */
    public static Context appContext;

    /**
     * 游戏 id 之外的渠道参数与签名密钥，由初始化上报返回的 SDK 配置设置（AccountReporter）。
     */
    public static String unionId = "";
    public static String childUnionId = "";
    public static String signKey = "";

    /**
     * 登录成功后保存的用户 id、签名和服务器返回的 data（JSON）。
     */
    public static String userId = "";
    public static String userSign = "";
    public static String loginData = "";

    /**
     * 支付结果监听（TalsaRenGoogleInAppPurchaseV3 的结果经它交给 pay 的 AccountCallback）。
     */
    public interface GoogleIdListener {
        public void onResult(int code, String message);
    }
    /**
     * Replaced on every pay call, so only the most recent purchase's callback gets a result.
     */
    public static GoogleIdListener callbackHolder;

    /**
     * SDK 服务器地址。代码中没有给出主机，默认为占位主机 sdk.server.example；
     * setServerUrl 把它们改到其他主机（例如本机的替身服务器）。
     */
    public static String sdkServerUrl = "http://sdk.server.example";
    /**
     * These are computed once, when the class loads, from the default sdkServerUrl. Assigning
     * sdkServerUrl directly does not update them; setServerUrl rebuilds them all.
     */
    public static String reportUrl = sdkServerUrl + "/sdk/report";
    public static String bTagTwo = sdkServerUrl + "/sdk/agreement";
    public static String noticeUrl = sdkServerUrl + "/sdk/notice";
    public static String guestLoginUrl = sdkServerUrl + "/sdk/guestLogin";
    public static String loginUrl = sdkServerUrl + "/sdk/login";
    public static String facebookLoginUrl = sdkServerUrl + "/sdk/facebookLogin";
    public static String deleteUserUrl = sdkServerUrl + "/sdk/deleteUser";
    public static String payMarkUrl = sdkServerUrl + "/sdk/payMark";
    public static String tTag = sdkServerUrl + "/sdk/verifyPurchase";
    public static String uploadLogUrl = sdkServerUrl + "/sdk/uploadLog";
    public static String updateUrlSuffix = "";

    /**
     * 把 SDK 的所有请求地址（含 Facebook 授权页与 Graph 接口）指向 url（"http://host:port"，不以 / 结尾）。
     */
    public static void setServerUrl(String url) {
        sdkServerUrl = url;
        reportUrl = url + "/sdk/report";
        bTagTwo = url + "/sdk/agreement";
        noticeUrl = url + "/sdk/notice";
        guestLoginUrl = url + "/sdk/guestLogin";
        loginUrl = url + "/sdk/login";
        facebookLoginUrl = url + "/sdk/facebookLogin";
        deleteUserUrl = url + "/sdk/deleteUser";
        payMarkUrl = url + "/sdk/payMark";
        tTag = url + "/sdk/verifyPurchase";
        uploadLogUrl = url + "/sdk/uploadLog";
        // The OAuth URLs are also redirected. The auth and token URLs end in "?" so query
        // parameters can be appended directly; the "/me" URL has none.
        OAuthUrls.facebookAuthUrl = url + "/dialog/oauth?";
        OAuthUrls.facebookTokenUrl = url + "/oauth/access_token?";
        OAuthUrls.facebookMeUrl = url + "/me";
    }

    /**
     * 实现从Lemon类初始化。
     *
     * @param ctx
     *     Activity context.
     * @param gameId
     *     gameId from Lemon game platform.
     * @param versionName
     *     version name passed by the game.
     */

    public  static void init(final Context ctx, final String[] permissions, final String gameId, final String channel, final String versionName, final InitCallback result) {
        Log.i("TalsaRen", "Init SDK : " + "gameId=" + gameId + " and versionName=" + versionName + "..." + channel);
        // Device details and the Android id are captured before any dialog or permission step.
        // They are therefore set even if init stops at a prompt.
        deviceInfo = DeviceInfo.getDeviceInfo(ctx);
        deviceSerial = GameUtil.getAndroidId(ctx);
        Log.i("TalsaRen", "Init SDK:Android2.0.2");
        channelName = channel;

        sdkVersionName = versionName;
        TalsaRen.gameId = gameId;
        // wValue and extraX are cleared, so a second init call does not carry over values from the
        // first.
        gameCode = "Pkgiangho_KoKr_Android";
        wValue = "";
        extraX = "";

        // trackTapjoyEvent ignores its second argument, so "App_Launch" is not sent.
        trackTapjoyEvent("Playgame","App_Launch","init");//初始化渠道上报

        ChannelConfig.setChannel(channel,false);
        accountDbHelper = AccountDbHelper.getInstance(ctx);
        appContext=ctx;
        // The four table checks only log their results; init carries on even when one returns
        // false.
        boolean ensureTable = accountDbHelper.ensureTable(
                "TABLE_NAME_ACCOUNT");
        boolean ensureTable2 = accountDbHelper.ensureTable(
                "TABLE_NAME_LEMON_ACCOUNT");
        boolean ensureTable3 = accountDbHelper.ensureTable(
                "TABLE_NAME_LEMON_ACCOUNTTWICE");
        boolean ensureTable4 = accountDbHelper.ensureTable(
                "TABLE_NAME_UNIONCONFIG");

        LogUtil.log(TAG, ensureTable);
        LogUtil.log(TAG, ensureTable2);
        LogUtil.log(TAG, ensureTable3);
        LogUtil.log(TAG, ensureTable4);

        boolean has1 = accountDbHelper.hasTable(
                "TABLE_NAME_ACCOUNT");
        boolean has2 = accountDbHelper.hasTable(
                "TABLE_NAME_LEMON_ACCOUNT");
        boolean has3 = accountDbHelper.hasTable(
                "TABLE_NAME_LEMON_ACCOUNTTWICE");
        boolean has4 = accountDbHelper.hasTable(
                "TABLE_NAME_UNIONCONFIG");
        LogUtil.log(TAG, "_:" + has1);
        LogUtil.log(TAG, "_:" + has2);
        LogUtil.log(TAG, "_:" + has3);
        LogUtil.log(TAG, "_:" + has4);

        purchaseLogger = PurchaseLogger.getInstance(ctx);
        purchaseCache = PurchaseCache.getInstance(ctx);
        IapHelper.logInit(ctx);
        AccountSetup.init(ctx);
        // initListener must be stored before the permission flow starts, because the
        // denied-then-granted path reaches initAccount through checkPermissionResults, which reads
        // this field.
        initListener = result;
        // This agreement snapshot is taken once and used by the ad-id callbacks below.
        // checkPermissionResults reads the agreement again instead.
        final boolean isAgree = UserAgreement.isUserAgreed(ctx);//协议

        // If a grant was stored on an earlier run, permissions are checked straight away.
        // Otherwise PermissionDialog is shown first, and the flow continues only when it reports
        // 0.
        if(PermissionPrefs.isPermissionGranted(ctx)){

            permissionList = permissions;
            // The loop stops at the first permission not yet granted and leaves permissionName on
            // it. If all are granted, it ends on the last one. Example: {A, B, C} with only B
            // denied leaves permissionName = B. An empty array leaves permissionName at its
            // previous value.
            for(String permission:permissions){
                permissionName = permission;
                if(ContextCompat.checkSelfPermission(ctx,permission)!=PackageManager.PERMISSION_GRANTED) break;
            }
            //获取内层权限状态
            permissionState = ContextCompat.checkSelfPermission(ctx,permissionName);
            // Runtime permissions exist from API 23. Earlier versions grant them at install, so
            // that branch skips the request.
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                //非23之前版本
                if(permissionState !=PackageManager.PERMISSION_GRANTED){
                    // ctx must be an Activity, or this cast throws. The system reports the outcome
                    // to the host activity, which must pass it to onRequestPermissionsResult with
                    // request code 123.
                    ActivityCompat.requestPermissions((Activity) ctx,permissions,123);
                }else{
                    // The advertising id arrives asynchronously. Only then does the flow either
                    // show the agreement dialog on first run or call initAccount with the caller's
                    // InitCallback.
                    GameUtil.getGoogleAdId(ctx, new GameUtil.ResultCallback() {
                        @Override
                        public void onResult(int code, String gid) {
                            googleId = gid;
                            LogUtil.log(TAG, "此时初始化拿到的googleID：" + googleId);

                            if (!isAgree) {
                                LogUtil.log(TAG, "此时是第一次进入游戏");
                                UserAgreementDialog.show(ctx);
                            } else {
                                LogUtil.log(TAG, "此时不是第一次进入游戏");
                                AccountReporter.initAccount(ctx, TalsaRen.gameId, wValue, loginTypeA,result);
                            }
                        }
                    });
                }
            }else{
                //低版本权限
                GameUtil.getGoogleAdId(ctx, new GameUtil.ResultCallback() {
                    @Override
                    public void onResult(int code, String gid) {
                        googleId = gid;
                        LogUtil.log(TAG, "此时初始化拿到的googleID：" + googleId);

                        if (!isAgree) {
                            LogUtil.log(TAG, "此时是第一次进入游戏");
                            UserAgreementDialog.show(ctx);
                        } else {
                            LogUtil.log(TAG, "此时不是第一次进入游戏");
                            AccountReporter.initAccount(ctx, TalsaRen.gameId, wValue, loginTypeA,result);
                        }
                    }
                });
            }
        }else {

            // This branch runs when no grant has been stored yet. PermissionDialog explains the
            // request before the system prompt appears.
            PermissionDialog.showPermissionDialog(ctx, new PermissionCallback() {

                @Override
                public void onPermissionResult(int resultCode) {
                    // Any result other than 0 ends init here, with no permission request and no
                    // InitCallback call.
                    if (resultCode == 0) {
                        permissionList = permissions;
                        for(String permission:permissions){
                            permissionName = permission;
                            if(ContextCompat.checkSelfPermission(ctx,permission)!=PackageManager.PERMISSION_GRANTED) break;
                        }
                        //获取内层权限状态
                        permissionState = ContextCompat.checkSelfPermission(ctx,permissionName);
                        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                            //23及之后版本
                            if(permissionState !=PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions((Activity) ctx,permissions,123);
                            }else{
                                // The grant flag is stored only once every permission is granted,
                                // so the next launch takes the first branch and skips
                                // PermissionDialog.
                                PermissionPrefs.setPermissionGranted(ctx, true);
                                GameUtil.getGoogleAdId(ctx, new GameUtil.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String gid) {
                                        googleId = gid;
                                        LogUtil.log(TAG, "此时初始化拿到的googleID：" + googleId);

                                        if (!isAgree) {
                                            LogUtil.log(TAG, "此时是第一次进入游戏");
                                            UserAgreementDialog.show(ctx);
                                        } else {
                                            LogUtil.log(TAG, "此时不是第一次进入游戏");
                                            AccountReporter.initAccount(ctx, TalsaRen.gameId, wValue, loginTypeA,result);
                                        }
                                    }
                                });
                            }
                        }else{
                            //23之前版本
                            PermissionPrefs.setPermissionGranted(ctx, true);
                            GameUtil.getGoogleAdId(ctx, new GameUtil.ResultCallback() {
                                @Override
                                public void onResult(int code, String gid) {
                                    googleId = gid;
                                    LogUtil.log(TAG, "此时初始化拿到的googleID：" + googleId);

                                    if (!isAgree) {
                                        LogUtil.log(TAG, "此时是第一次进入游戏");
                                        UserAgreementDialog.show(ctx);
                                    } else {
                                        LogUtil.log(TAG, "此时不是第一次进入游戏");
                                        AccountReporter.initAccount(ctx, TalsaRen.gameId, wValue, loginTypeA,result);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
    /**
     * permissionList keeps the array passed to init, so onRestart can request the same permissions
     * again after the user returns from the settings page.
     */
    public static String permissionName;
    public static String[] permissionList;
    /**
     * Holds the checkSelfPermission result for permissionName. It is PERMISSION_GRANTED only when
     * every requested permission is granted.
     */
    static int permissionState;
    static boolean firstEntry;
    /**
     * Both dialogs are kept across calls and rebuilt only when DialogOwner reports they were not
     * built for the current context.
     */
    public static Dialog refusedDialog;
    public static Dialog endDialog;
    /**
     * 处理权限请求的结果：有被拒绝的权限时弹出对应的提示框
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,Context ctx){
        // Becomes true when a denied permission can no longer be prompted for; in that case the
        // user is sent to app settings instead of being asked again.
        boolean isShowWarnningDialog = false;

        // Only request code 123, the code used by every request in this class, is handled; other
        // codes are ignored.
        switch(requestCode){
            case 123:
                // checkPermissionResults continues the init flow itself when nothing is denied, so
                // a zero return means nothing is left to do here.
                int length = checkPermissionResults(permissions,grantResults,ctx);
                if(length>0){
                    String[] permissionDenied;
                    // The array is sized to the total number of denials. The loop below stops
                    // early only in the warning case, where this array is not used, so in the
                    // retry case it is filled completely.
                    permissionDenied = new String[length];
                    int sum = 0;
                    for(int j = 0 ; j < grantResults.length ; j++){
                        if(grantResults[j] == PackageManager.PERMISSION_GRANTED){
                            continue;
                        }
                        // Example: results {granted, denied, denied} with rationale available for
                        // both fill permissionDenied with the second and third permissions, then
                        // show the retry dialog.
                        permissionDenied[sum++] = permissions[j];
                        // After a denial, a false rationale result means the system will not
                        // prompt again for that permission. A further requestPermissions call
                        // would fail silently, so the settings dialog is shown instead.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,permissions[j])){
                            isShowWarnningDialog  = true;
                            break;
                        }
                    }
                    if(isShowWarnningDialog){
                        showEndDialog(ctx);
                    }else{
                        if(!DialogOwner.isBuiltFor(refusedDialog, ctx)){
                            refusedDialog = new Dialog(ctx, ResourceIds.getStyleId(ctx, "UserAgreeTranslucent_NoTitle"));
                        }
                        refusedDialog.setCancelable(false);
                        // setContentView runs on every call, so findViewById below returns the
                        // button from the freshly inflated layout.
                        refusedDialog.setContentView(ResourceIds.getLayoutId(ctx, "com_funapps_te_permission_refusedto"));
                        refusedDialog.show();
                        //设置窗口尺寸
                        Display d = ((Activity) ctx).getWindowManager().getDefaultDisplay();
                        Window window = refusedDialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams p=window.getAttributes();
                        p.height = (int) (d.getHeight()*0.7);
                        p.width = (int) (d.getWidth()*0.8);
                        p.alpha = 1.0f;
                        window.setAttributes(p);
                        //对确定 拒绝的点击事件进行监听
                        Button button_refusedlog = (Button) refusedDialog.findViewById(ResourceIds.getIdId(ctx, "button_refusedto"));
                        // The retry asks only for the denied permissions. Its result comes back
                        // through this method with code 123, so the cycle repeats until all are
                        // granted or one becomes permanently denied.
                        button_refusedlog.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refusedDialog.dismiss();
                                requestPermissions(permissionDenied,ctx);
                            }
                        });

                    }


                }
                break;
        }
    }

    public static void requestPermissions(String[] permissions,Context context){
        // Always uses code 123, so results are handled by onRequestPermissionsResult.
        ActivityCompat.requestPermissions((Activity) context,permissions,123);
    }
    /**
     * Returns how many results are not PERMISSION_GRANTED, for example {granted, denied} gives 1.
     * When the count is zero it also stores the grant flag and runs the same ad-id, agreement and
     * initAccount tail as init, using the stored initListener and gameId.
     */
    private static int checkPermissionResults(String[] permissions, int[] grantResults,final Context context) {
        int i = 0;
        int count = 0;
        for(;i<grantResults.length ; i++){
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                count++;
            }
        }
        // An empty grantResults array, which Android delivers when a request is interrupted,
        // counts as zero denials and takes this path.
        if(count==0){
            PermissionPrefs.setPermissionGranted(context,true);
            GameUtil.getGoogleAdId(context, new GameUtil.ResultCallback() {
                @Override
                public void onResult(int code, String gid) {
                    googleId = gid;
                    LogUtil.log(TAG, "此时初始化拿到的googleID：" + googleId);

                    if (!UserAgreement.isUserAgreed(context)) {
                        LogUtil.log(TAG, "此时是第一次进入游戏");
                        UserAgreementDialog.show(context);
                    } else {
                        LogUtil.log(TAG, "此时不是第一次进入游戏");
                        AccountReporter.initAccount(context, gameId, wValue, loginTypeA,initListener);
                    }
                }
            });
        }
        return count;
    }
    /**
     * Set by openAppSettings and cleared by onRestart, which then asks again for permissionList.
     */
    static boolean settingsOpened;
    /**
     * ctx must be an Activity. Both buttons leave the dialog: cancel ends the app, confirm opens
     * the settings page.
     */
    private static void showEndDialog(final Context ctx){
        final Activity activity = (Activity) ctx;
        if(!DialogOwner.isBuiltFor(endDialog, ctx)){
            endDialog = new Dialog(ctx, ResourceIds.getStyleId(ctx, "UserAgreeTranslucent_NoTitle"));
        }
        endDialog.setCancelable(false);
        endDialog.setContentView(ResourceIds.getLayoutId(ctx, "com_funapps_permission_intheend"));
        endDialog.show();
        Button btn_dialog_cancel = (Button) endDialog.findViewById(ResourceIds.getIdId(ctx, "btn_dialog_cancel"));
        Button btn_dialog_confirm = (Button) endDialog.findViewById(ResourceIds.getIdId(ctx, "btn_dialog_confim"));

        btn_dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before System.exit(0), which terminates the whole
                // process, so nothing after this runs.
                if(!activity.isFinishing()){
                    activity.finish();
                }
                System.exit(0);
            }
        });
        btn_dialog_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                endDialog.dismiss();
                openAppSettings(ctx);
            }
        });
    }

    /**
     * 跳转到app的Settings界面，方便用户去设置权限
     *
     * @param ctx ctx
     */
    private static void openAppSettings(Context ctx) {
        settingsOpened = true;  //标记用户前往设置页 重新获取权限

        // The package URI of this app opens its own details page, where the user can grant
        // permissions by hand. Returning from it triggers onRestart.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",ctx.getPackageName(),null);
        intent.setData(uri);
        ctx.startActivity(intent);

    }

    /**
     * Track AppsFlyer Event.
     *
     * @param context
     *        Activity Context.
     * @param eventName
     *        EventName.
     * @param eventValue
     *        Event value.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }

    /**
     * Track Tapjoy event.
     *
     */
    public static void trackTapjoyEvent(String name, String type, String result) {
        // The name is sent as the first argument and result is sent twice; the type argument is
        // not passed to Tapjoy.
        Tapjoy.trackEvent(name, result, result, null);
        Tapjoy.addUserTag("");
    }

    /**
     * Lemon Game use onStart().
     *
     * @param ctx
     *        Activity Context.
     */
    public static void onStart(Context ctx) {
        // ctx must be an Activity for this cast.
        Tapjoy.onActivityStart((Activity) ctx);
        try{
            if(startHandler == null){
                // The handler is created only on the first onStart, using the no-argument Handler
                // constructor that binds to the calling thread's Looper. It only logs for message
                // 103.
                startHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg){
                        super.handleMessage(msg);
                        switch(msg.what){
                            case 103:
                                LogUtil.log(TAG, "onstart执行");
                                LogUtil.log(TAG, "chartboost_thread_start:"+ Thread.currentThread().getName());
                                break;
                        }
                    }


                };
            }
        }catch(IllegalStateException e){};
    }

    /**
     * Lemon Game use onCreate().
     *
     */
    public static void onCreate(Context ctx) {
        LogUtil.log(TAG, "开始进入onCreate()方法");
    }

    /**
     * Lemon Game use onBackPressed().
     *
     */
    public static void onBackPressed(Context ctx) {
        LogUtil.log(TAG, "开始进入onBackPressed()方法");
    }

    /**
     * Lemon Game use onRestart().
     *
     */
    public static void onRestart(Context ctx) {
        // When returning from the app settings page opened by the end dialog, the original
        // permissions are requested again. The result goes through onRequestPermissionsResult.
        if(settingsOpened){
            settingsOpened = false;
            requestPermissions(permissionList,ctx);
        }
        try {
            LogUtil.log(TAG, "开始进入onRestart()方法");
            LogUtil.log(TAG, restartPending);
            LogUtil.log(TAG, lastServerId);
            // The posted HashMap uses the keys "serverId", "idArrayList" and "ctx". Any exception,
            // such as restartHandler being null, is caught and dropped.
            if (restartPending && lastServerId != null) {
                Message message = new Message();
                message.what = 10;
                HashMap<String, Object> hMap = new HashMap<String, Object>();
                hMap.put("serverId", lastServerId);
                hMap.put("idArrayList", idList);
                hMap.put("ctx",ctx);
                message.obj = hMap;
                restartHandler.sendMessage(message);
            }
        }catch (Exception e){
        }
    }

    /**
     * Lemon Game use onStop().
     *
     */
    public static void onStop(Context ctx) {
        // ctx must be an Activity for this cast.
        Tapjoy.onActivityStop((Activity)ctx);
        LogUtil.log(TAG,"开始进入onStop()方法");
    }

    /**
     * Lemon Game use onPause().
     *
     */
    public static void onPause(Context ctx) {
        try{
            LogUtil.log(TAG,"开始进入onPause()方法");
            // Any exception from the Facebook call is caught and ignored, so onPause never throws.
            com.facebook.appevents.AppEventsLogger.deactivateApp(ctx);
        }catch (Exception e){
        }
    }



    /**
     * Lemon Game use onResume().
     *
     */
    public static void onResume(final Context ctx) {

        try{
            if(resumeHandler == null){
                // Created only once, so this handler keeps the ctx from the first onResume call.
                // Message 106 activates Facebook app events only when
                // AccountReporter.facebookAppId is set; message 112 only logs.
                resumeHandler = new Handler(){

                    @Override
                    public void handleMessage(Message msg){
                        super.handleMessage(msg);
                        switch (msg.what){
                            case 106:
                                if(AccountReporter.facebookAppId != null){
                                    LogUtil.log(TAG,  "fb ad begin.");
                                    LogUtil.log(TAG, "fb ad_id:" + AccountReporter.facebookAppId);
                                    com.facebook.appevents.AppEventsLogger.activateApp(ctx, AccountReporter.facebookAppId);
                                    com.facebook.appevents.AppEventsLogger.newLogger(ctx).logEvent("fb_mobile_activate_app");
                                }
                                break;

                            case 112:
                                LogUtil.log(TAG,"开始进入onResume()方法");

                                break;
                        }
                    }
                };
            }
        }catch (Exception e){
        }
    }

    /**
     * Lemon Game use onDestroy().
     *
     */
    public static void onDestroy(Context ctx) {

        LogUtil.log(TAG,"当前的activity："+ctx);
        try {
            LogUtil.log(TAG, "开始进入onDestroy()方法");
            // Queued messages are removed, but the handler objects are kept, so onStart and
            // onResume will not create new ones.
            if(restartHandler!=null){
                restartHandler.removeCallbacksAndMessages(null);
            }
            if(startHandler!=null){
                startHandler.removeCallbacksAndMessages(null);
            }
            if(resumeHandler!=null){
                resumeHandler.removeCallbacksAndMessages(null);
            }
            if(accountDbHelper!=null){
                // Setting the field to null after close means later code must call init again to
                // get a usable helper.
                accountDbHelper.close();
                accountDbHelper=null;
            }
            if (purchaseVerifier != null) {
                purchaseVerifier.release();
                purchaseVerifier = null;
            }
        }catch (Exception e){};

    }
    /*
     * Request Content method for Tapjoy
     *
     */
    public static void requestTapjoyContent(final Context ctx, String placementName) {
        // Content is shown as soon as the request succeeds, without waiting for onContentReady.
        // Failures and reward or purchase requests are ignored.
        TJPlacement placement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement placement) {

            }
            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {

            }

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                placement.showContent();
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                TJPlacement.dismissContent();
            }

            @Override
            public void onContentShow(TJPlacement placement) {

            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String data) {

            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String s1, int i) {

            }

        });
        placement.requestContent();
    }

    /*
     * Disable Tapjoy ads push method.
     *
     */
    public static void disablePush(Context ctx) {
        // The return value of isPushNotificationDisabled is discarded; only the setter changes
        // Tapjoy's state.
        Tapjoy.isPushNotificationDisabled();
        Tapjoy.setPushNotificationDisabled(true);

        // Stores "no" through PrefsHelper, then removes "yes" from the TrineaAndroidCommon
        // preferences. commit writes synchronously on the calling thread.
        PrefsHelper.saveString(ctx, "no", "no");

        SharedPreferences preferences = ctx.getSharedPreferences("TrineaAndroidCommon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("yes");
        editor.commit();
    }

    /**
     * A non-empty "yes" wins over "no". With neither stored the result is false, so push counts as
     * off until enablePush has run.
     */
    public static boolean isPushEnabled(Context context) {
        final String yes = PrefsHelper.getString(context,"yes");
        final String no = PrefsHelper.getString(context,"no");

        if (yes != null && !yes.equals("")) {
            Log.i("TalsaRen", "11");
            return true;
        } else if (no != null && !no.equals("")) {
            Log.i("TalsaRen", "22");
            return false;
        }
        return false;
    }


    /**
     * enable push notifications from Tapjoy.
     *
     */
    public static void enablePush(Context ctx) {
        // Mirror of disablePush: stores "yes" and removes "no", with the same discarded
        // isPushNotificationDisabled call.
        Tapjoy.isPushNotificationDisabled();
        Tapjoy.setPushNotificationDisabled(false);

        PrefsHelper.saveString(ctx, "yes", "yes");

        SharedPreferences preferences = ctx.getSharedPreferences("TrineaAndroidCommon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("no");
        editor.commit();

    }

    /**
     * open google leaderboard.
     *
     */
    public static void openLeaderboards(Activity activity) {
        LemonGameGoogleLeaderboards.showLeaderboards(activity);
    }

    /**
     * submit score to google leaderboard.
     *
     */
    public static void submitScore(Activity activity, String leaderboardId, int score) {

        LemonGameGoogleLeaderboards.submitScore(activity, leaderboardId, score);
    }

    /**
     * show a google leaderboard.
     *
     */
    public static void showLeaderboard(Activity activity, String leaderboardId) {

        LemonGameGoogleLeaderboards.showLeaderboard(activity, leaderboardId);
    }



    /**
     * unlock a google play games achievement.
     *
     */
    public static void a(FragmentActivity activity, String achievementId) {
        // With no Google account signed in, the unlock is skipped and only a log line is written;
        // the caller gets no error.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            LogUtil.log(TAG, "google account not signed in");
            return;
        }
        Games.getAchievementsClient(activity, account).unlock(achievementId);
    }

    /**
     * increment a google play games achievement by value steps.
     *
     */
    public static void a(FragmentActivity activity, String achievementId, Integer value) {
        // value is auto-unboxed for increment, so a null value throws NullPointerException. As
        // with unlocking, nothing happens without a signed-in account.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            LogUtil.log(TAG, "google account not signed in");
            return;
        }
        Games.getAchievementsClient(activity, account).increment(achievementId, value);
    }

    //add for login
    public static void setLoginCallback(Context ctx, LoginCallback listener){
        // token is always 8, so the check always passes and message 8 with ctx is always posted.
        // restartHandler must be non-null here, or the call throws.
        loginCallback = listener;
        Integer token = 8;
        if(token!=null){
            Message loginMsg = new Message();
            loginMsg.what = 8;
            loginMsg.obj = ctx;
            TalsaRen.restartHandler.sendMessage(loginMsg);
        }
    }

    //add for pay: Google Play purchase of productId (order orderNo, server serverId), result to callback
    public static void pay(Activity activity, final AccountCallback callback){
        // The wrapper reports every purchase result to callback with "pay" as its first argument.
        callbackHolder = new GoogleIdListener() {
            @Override
            public void onResult(int code, String message) {
                callback.onAccountResult("pay", code, message);
            }
        };
        Intent intent = new Intent(activity, TalsaRenGooglePlayV3Activity.class);
        // productId, orderNo (sent as "pay_ext") and serverId are read from the static fields at
        // call time, so they must be set before pay is called.
        intent.putExtra("productId", productId);
        intent.putExtra("pay_ext", orderNo);
        intent.putExtra("serverId", serverId);
        activity.startActivity(intent);
    }

    //notice
    public static void showNotice(Context ctx){
        NoticeDialog.show(ctx);
    }

    //add for personcenter
    public static void showPersonCenter(Context ctx,AccountCallback callback){
        // The callback is stored in accountCallback as well as passed to PersonCenterDialog.
        accountCallback = callback;
        PersonCenterDialog.showPersonCenter(ctx, callback);
    }

    //Async Reqest
    public interface RequestCallback {
        public void onSuccess(int code,String message,String data);
        public void onFileNotFound(FileNotFoundException e);
        public void onMalformedUrl(MalformedURLException e);
        public void onIOException(IOException e);
    }
    public interface StringRequestCallback{
        public void onResponse(String data);
        public void onFileNotFound(FileNotFoundException e);
        public void onMalformedUrl(MalformedURLException e);
        public void onIOException(IOException e);
    }
    /**
     * url must be non-null. An empty url only logs and returns, and the listener is never called.
     * All listener callbacks run on the worker thread, not the UI thread.
     */
    public static void requestAsync(final String url, final Bundle bundle, final String method, final RequestCallback listener){
        if(url.equals("")){
            LogUtil.log(TAG, "Async request url is empty.");
        }else{
            new Thread(){
                @Override
                public void run(){
                    try{
                        // requestMode 0 sends the bundle as-is, 1 wraps it in a ticket. With any
                        // other value the thread ends without calling the listener.
                        if(AccountReporter.requestMode==0){
                            String result = GameUtil.sendRequest(url, method, bundle, "");
                            GameResponse response = new GameResponse(result);
                            int code = response.getCode();
                            String message = response.getMessage();
                            String data = response.getData();
                            LogUtil.log(TAG, "非 ticket response：" + code);
                            LogUtil.log(TAG, "非 ticket response：" + message);
                            LogUtil.log(TAG, "非 ticket response：" + data);
                            listener.onSuccess(code, message, data);
                        }else if(AccountReporter.requestMode==1){
                            //concat ticket
                            Ticket ticket = new Ticket();
                            if(bundle!=null){
                                String uid = bundle.getString("uid");
                                //set decode need uid
                                if(!TextUtils.isEmpty(uid)){
                                    // The uid is set on the ticket so the response can be decoded
                                    // for that user.
                                    ticket.setUid(uid);
                                }
                                //对bundle中的敏感数据password进行加密
                                String password = bundle.getString("password");
                                // The caller's Bundle itself is modified: its password is replaced
                                // by the encrypted value. Reusing the same Bundle for another
                                // request would encrypt the already encrypted value.
                                if(!TextUtils.isEmpty(password)){
                                    //对password进行加密
                                    String password_aes = TicketCipher.encrypt(password);
                                    //移除bundle中原有值
                                    bundle.remove("password");
                                    //将加密后的值重新放入bundle
                                    bundle.putString("password", password_aes);
                                }
                            }
                            // All parameters are packed into one ticket string, sent as the single
                            // "ticket" parameter.
                            ticket.setParams(bundle);//拼接ticket
                            Bundle ticketBundle = new Bundle();
                            ticketBundle.putString("ticket", ticket.getTicket());
                            String response = GameUtil.sendRequest(url,method,ticketBundle,"");
                            LogUtil.log(TAG, "sendTicket Response:"+response);
                            try{
                                // A missing field or malformed JSON throws here. The catch below
                                // reports it as onSuccess with code -1 and the exception message.
                                JSONObject json= new JSONObject(response);
                                JSONObject ticketObject = json.getJSONObject("ticket");
                                int code = ticketObject.getInt("code");
                                String message = ticketObject.getString("msg");
                                String sdata = ticketObject.getString("ticket_sdata");
                                String sign = ticketObject.getString("ticket_sign");
                                // Code 130 returns ticket_sdata without checking the signature.
                                // Every other code must pass the MD5 check first.
                                if(code==130){
                                    listener.onSuccess(code, message, sdata);
                                }else{
                                    String md5Key = Ticket.parseKey(response);
                                    // The expected signature is md5(Ticket.signKey + key parsed
                                    // from the response + code + msg). For code 200 and msg "ok",
                                    // the text hashed ends in "200ok".
                                    String md5Source = Ticket.signKey + md5Key + code + message;
                                    String key = GameUtil.md5(md5Source);
                                    LogUtil.log(TAG, "服务器 md5Source："+md5Key+code+message );
                                    LogUtil.log(TAG, "ssss："+"..."+md5Key+"...."+code+"...."+message );
                                    LogUtil.log(TAG, "服务器sign：" + sign);
                                    LogUtil.log(TAG, "客户端sign：" + key);
                                    if(sign.equals(key)){
                                        LogUtil.log(TAG, "验证签名成功");
                                        JSONObject json_t = new JSONObject(sdata);
                                        String data = json_t.getString("data");
                                        LogUtil.log(TAG, "解析之后得到的data:"+data);
                                        // An empty "[]" data becomes "". Anything else must parse
                                        // as a JSON object, otherwise the catch reports code -1.
                                        if(data.equals("[]")){
                                            listener.onSuccess(code,message,"");
                                        }else{
                                            JSONObject json_s = new JSONObject(data);
                                            LogUtil.log(TAG, "json_s:"+json_s);
                                            listener.onSuccess(code,message,json_s.toString());
                                        }
                                    }else{
                                        // A signature mismatch is still delivered through
                                        // onSuccess, with code -1 and empty data, so callers must
                                        // check the code.
                                        message = "验证签名失败";
                                        LogUtil.log(TAG, "验证签名失败");
                                        code = -1;
                                        listener.onSuccess(code,message,"");
                                    }

                                    LogUtil.log(TAG, "ticket response："+code);
                                    LogUtil.log(TAG, "ticket response："+message);
                                    LogUtil.log(TAG, "ticket response："+sdata);
                                }

                            }catch(Exception e){
                                listener.onSuccess(-1,e.getMessage(),"");
                            }
                        }

                    }catch(FileNotFoundException e){
                        LogUtil.log(TAG, "onFileNotFoundException:"+e.getMessage());
                        listener.onFileNotFound(e);
                    }catch(MalformedURLException e){
                        LogUtil.log(TAG, "MalformedURLException:"+e.getMessage());
                        listener.onMalformedUrl(e);
                    }catch(IOException e){
                        LogUtil.log(TAG, "IOException:"+e.getMessage());
                        listener.onIOException(e);
                    }
                }
            }.start();
        }
    }
    /**
     * This variant ignores requestMode and adds no ticket or signature check. The raw response
     * string goes to onResponse, on the worker thread.
     */
    public static void requestAsync(final String url, final Bundle bundle, final String method, final StringRequestCallback listener){
        if(url.equals("")){
            LogUtil.log(TAG, "Async request url is empty.");
        }else{
            new Thread(){
                @Override
                public void run(){
                    try{
                        String response = GameUtil.sendRequest(url, method, bundle, "");
                        listener.onResponse(response);
                    }catch(FileNotFoundException e){
                        LogUtil.log(TAG, "onFileNotFoundException:"+e.getMessage());
                        listener.onFileNotFound(e);
                    }catch(MalformedURLException e){
                        LogUtil.log(TAG, "MalformedURLException:"+e.getMessage());
                        listener.onMalformedUrl(e);
                    }catch(IOException e){
                        LogUtil.log(TAG, "IOException:"+e.getMessage());
                        listener.onIOException(e);
                    }
                }
            }.start();
        }
    }

}
