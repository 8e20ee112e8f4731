/*
 * Shows a channel-specific user agreement dialog, fetches the agreement texts it links to, and on
 * confirmation starts account init and records consent. show() stores the Activity and builds and
 * sizes the dialog on the UI thread: four rows for "ko-kr", two for "us". It then sends a GET
 * request, and the parsed titles and HTML bodies go into the shared agreementTexts map. A
 * main-looper Handler does the window work: message 2 shows the main dialog, 3 dismisses it and
 * marks agreement, and 4 shows the detail dialog. Each row's checkbox swaps the visible bottom
 * button, and tapping a row's hint opens that row's text in a WebView. All state is static, so
 * each call rebinds the fields to the newest layout and Activity.
 */
package com.quavoto.agreement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.dialogs.DialogOwner;
import com.talsaren.android.utils.ResourceIds;
import com.quavoto.update.PrefsHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementDialog {
    /**
     * Activity passed to the latest show(). The handler casts it to Activity to read display
     * metrics and uses it for the agreement flag and event tracking, so it must be set before
     * message 2 or 3 is handled.
     */
    private static Context appContext;
    //主dialog
    static Dialog koDialog,usDialog;
    //点文本展示dialog
    static  Dialog detailDialog;
    /**
     * These view fields are reassigned by initDialog on every call and point into whichever
     * channel dialog it built last.
     */
    static TextView introText;
    //条目列表
    static ListView agreementList;
    static Button yesButton;
    static Button noButton;
    /**
     * closeNoButton and noButton share the bottom slot. The row checkbox listener shows exactly
     * one of them, depending on whether all required rows are checked.
     */
    static Button closeNoButton;
    static Button shutButton;
    /**
     * Views of the detail dialog. They are looked up again each time a row's hint is tapped, after
     * setContentView replaces the layout.
     */
    static TextView detailTitle;
    static ScrollView detailScroll;
    static WebView detailWebView;
    private static String logTag = UserAgreementDialog.class.getSimpleName();

    static boolean agreementPending=true, agreementLoading=true;
    //保存选中状态的条目
    static Map<Integer, Boolean> checkedItems= new HashMap<>();
    //保存网络数据结果
    static HashMap<String, String> agreementTexts = new HashMap<>();
    static HashMap<String, String> dialogTexts = new HashMap<>();
    static HashMap<String, String> cachedTexts = new HashMap<>();
    static List<String> itemLabels = new ArrayList<>();

    /**
     * Bound to the main looper, so messages sent from the network callback or from click listeners
     * always run on the UI thread. That is where the dialogs must be shown and dismissed.
     */
    static Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message codes: 2 shows the main dialog after the agreement texts have loaded, 3
            // closes it and completes agreement, and 4 shows the already filled detail dialog.
            switch (msg.what) {
                case 2:
                    // Precondition: initDialog must already have built the dialog for this
                    // channel. For any other channel, case 2 does nothing.
                    if (TalsaRen.channelName.equals("ko-kr")) {
                        koDialog.show();
                        Display d = ((Activity) appContext).getWindowManager()
                                .getDefaultDisplay(); // 为获取屏幕宽、高
                        android.view.WindowManager.LayoutParams p = koDialog.getWindow()
                                .getAttributes(); // 获取对话框当前的参数值
                        // The window is resized to the full display size, replacing the 80% size
                        // set by layoutAgreementDialog. For example, a 1080x1920 display gives a
                        // 1080x1920 window instead of 864x1536.
                        p.width = d.getWidth(); // 改变对话框的宽
                        p.height = d.getHeight(); // 改变对话框的高
                        koDialog.getWindow().setAttributes(p); // 设置生效
                    }else if(TalsaRen.channelName.equals("us")){
                        usDialog.show();

                        Display d = ((Activity) appContext).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                        android.view.WindowManager.LayoutParams p = usDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                        p.width = d.getWidth(); // 改变对话框的宽
                        p.height = d.getHeight(); // 改变对话框的高
                        usDialog.getWindow().setAttributes(p); // 设置生效
                    }
                    break;
                // Sent by both the yes and no buttons. The channel dialog is dismissed first, then
                // account init is started with the settings stored on TalsaRen, and finally the
                // user is marked as agreed through UserAgreement.
                case 3:
                    if (TalsaRen.channelName.equals("ko-kr")) {
                        koDialog.dismiss();
                    }else if(TalsaRen.channelName.equals("us")){
                        usDialog.dismiss();
                    }
                    AccountReporter.initAccount(TalsaRen.appContext, TalsaRen.gameId, TalsaRen.wValue, TalsaRen.loginTypeA, TalsaRen.initListener);
                    UserAgreement.setUserAgreed(appContext, true);
                    break;
                // The hint click listener fills the detail title and WebView before sending this
                // message, so the dialog appears with its content already loaded.
                case 4:
                    detailDialog.show();
                    break;
                default:
                    break;

            }
        }

        ;
    };
//    监听用户点击返回键的操作
    static DialogInterface.OnKeyListener blockBackKey = new DialogInterface.OnKeyListener() {

        // Returning true consumes the key. Only a back key with repeat count 0 is blocked, which
        // covers both the down and the up event of a single press. Repeated events from a held key
        // return false and pass through.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            //keyCode==4是返回键的意思
            //按下返回键且不是长按时返回true，即拦截返回操作
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    /**
     * Builds the main dialog for the current channel. The Dialog object is created once per Activity and kept,
     * but the content view and every view field are reset on each call, so the static fields
     * always point at the newest layout. Call on the UI thread with an Activity context.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void initDialog(Context context) {
//        当前的渠道
        if (TalsaRen.channelName.equals("ko-kr")) {

            // A new Dialog is created only when DialogOwner.isBuiltFor reports that the existing
            // one does not belong to this context. Otherwise the old Dialog is kept, and only its
            // content view and view fields are replaced below.
            if (!DialogOwner.isBuiltFor(koDialog, context)) {
//                使用styles中名为my_dialog的样式
                koDialog = new Dialog(context,
                        ResourceIds.getStyleId(context, "my_dialog"));
            }
//            设置为false，在点击Dialog后退的时候不会退出Dialog。
            koDialog.setCancelable(false);
//            设置dialog的界面
            koDialog.setContentView(
                    ResourceIds.getLayoutId(context, "com_funapps_useragress"));
//            条目列表
            agreementList = (ListView) koDialog
                    .findViewById(ResourceIds.getIdId(context, "com_funapps_listview"));
//            顶端文本
            introText = (TextView) koDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_texts"));
//            确定按钮
            yesButton = (Button) koDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_buttonyes"));
//            不确定按钮
            noButton = (Button) koDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_buttonno"));
            closeNoButton = (Button) koDialog
                    .findViewById(ResourceIds.getIdId(context, "com_funapps_close_buttonno"));

            // The "ko-kr" layout takes its intro and button labels from string resources named
            // with the ko_kr_ prefix. closeNoButton reuses the label of noButton.
            introText.setText(ResourceIds.getStringId(context, "ko_kr_com_funapps_texts"));
            yesButton.setText(ResourceIds.getStringId(context, "ko_kr_com_funapps_buttonyes"));
            noButton.setText(ResourceIds.getStringId(context, "ko_kr_com_funapps_buttonno"));
            closeNoButton.setText(ResourceIds.getStringId(context, "ko_kr_com_funapps_buttonno"));

            //按名称查找字符串资源
//            四个条目的标题
            String text1 = context.getString(context
                    .getResources()
                    .getIdentifier("ko_kr_base_header_text1", "string",
                            context.getPackageName()));
            String text2 = context.getString(context
                    .getResources()
                    .getIdentifier("ko_kr_base_header_text2", "string",
                            context.getPackageName()));
            String text3 = context.getString(context
                    .getResources()
                    .getIdentifier("ko_kr_base_header_text3", "string",
                            context.getPackageName()));
            String text4 = context.getString(context
                    .getResources()
                    .getIdentifier("ko_kr_base_header_text4", "string",
                            context.getPackageName()));
//            条目右侧的提示文本
            String hideString = context.getString(context.getResources()
                    .getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName()));
            // Four row titles share one hint string. The adapter shows that hint only on rows 0 to
            // 2 for this channel, and row 3 gets no hint text.
            String[] textArray = {text1,text2,text3,text4};
            String[] hideArray = {hideString,hideString,hideString,hideString};
            AgreementAdapter adapater = new AgreementAdapter(context, textArray, hideArray);
//                    往listview中设置数据源
            agreementList.setAdapter(adapater);
        } else if (TalsaRen.channelName.equals("us")) {
            // Same reuse rule as for koDialog, applied to the separate "us" dialog.
            if (!DialogOwner.isBuiltFor(usDialog, context)) {
                usDialog = new Dialog(context, ResourceIds.getStyleId(context, "my_dialog"));
            }
            usDialog.setCancelable(false);
            usDialog.setContentView(
                    ResourceIds.getLayoutId(context, "com_funapps_us_useragress"));
            agreementList = (ListView) usDialog.findViewById(ResourceIds.getIdId(context, "com_us_listview"));
            introText = (TextView) usDialog.findViewById(ResourceIds.getIdId(context, "com_us_texts"));
            yesButton = (Button) usDialog.findViewById(ResourceIds.getIdId(context, "com_us_buttonyes"));
            noButton = (Button) usDialog.findViewById(ResourceIds.getIdId(context, "com_us_buttonno"));
            closeNoButton = (Button) usDialog.findViewById(ResourceIds.getIdId(context, "com_us_close_buttonno"));

            introText.setText(ResourceIds.getStringId(context, "us_com_funapps_texts"));
            yesButton.setText(ResourceIds.getStringId(context, "us_com_funapps_buttonyes"));
            noButton.setText(ResourceIds.getStringId(context, "us_com_funapps_buttonno"));
            closeNoButton.setText(ResourceIds.getStringId(context, "us_com_funapps_buttonno"));

            String text1 = context.getString(context.getResources().getIdentifier("us_base_header_text1", "string", context.getPackageName()));
            String text2 = context.getString(context.getResources().getIdentifier("us_base_header_text2", "string", context.getPackageName()));

            String hideString = context.getString(context.getResources().getIdentifier("us_com_funapps_hidetext", "string", context.getPackageName()));
            // Two rows, so the adapter count is 2. For "us", every row shows the hint.
            String[] textArray = {text1, text2};
            String[] hideArray = {hideString, hideString};

            final AgreementAdapter adapter = new AgreementAdapter(context, textArray, hideArray);
            agreementList.setAdapter(adapter);
        } else {
            // For any other channel, no dialog is built and no button listeners are attached. The
            // handler's show and dismiss cases also ignore such channels.
            return;
        }
//            点击确定：关闭对话框，保存yes=yes，并上报统计事件
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Instead of dismissing directly, this posts message 3. Because the click already
                // runs on the UI thread, the message is handled after this listener returns, so
                // the preference write and the tracking calls below happen before the dialog
                // closes.
                Message msg2 = new Message();
                msg2.what = 3;
                uiHandler.sendMessage(msg2);
//               保存yes的状态到shared
                PrefsHelper.saveString(context, "yes", "yes");
//上报统计事件
                TalsaRen.trackTapjoyEvent("Playgame", "policies_terms",
                        "policies_terms");
                // The event is reported with the "agreement" parameter set to "1".
                Map<String, Object> map3 = new HashMap<>();
//                                将点击时候的值存入map
                map3.put("agreement","1");
                TalsaRen.trackEvent(appContext, "Agreement",map3);
            }
        });
//            点击否：关闭对话框并上报统计事件
        noButton.setOnClickListener(new View.OnClickListener() {

            // noButton becomes visible only after all required rows are checked, through the
            // checkbox listener. It posts the same message 3 and sends the same events as
            // yesButton, but it does not save the "yes" preference.
            public void onClick(View v) {
                Message msg3 = new Message();
                msg3.what = 3;
                uiHandler.sendMessage(msg3);
                TalsaRen.trackTapjoyEvent("Playgame", "policies_terms", "policies_terms");
                Map<String, Object> map4 = new HashMap<>();
//                                将点击时候的值存入map
                map4.put("agreement","1");
                TalsaRen.trackEvent(appContext, "Agreement",map4);
            }
        });
    }

    /**
     * Entry point. Dialog construction is queued on the UI thread, and the agreement text request
     * is started right away. The dialog becomes visible only when a complete response arrives and
     * message 2 is handled.
     */
    public static void show(final Context context) {
        // Stored before anything else so that the handler and the button listeners can reach the
        // Activity later.
        appContext = context;
        agreementPending = false;
        agreementLoading=false;
        //初始化dialog 拉取ua
        if (context != null) {
//            在UI线程执行
            ((Activity) context).runOnUiThread(new Runnable() {

                public void run() {
//                    初始化对话框的函数
                    initDialog(context);
//                    给对话框赋予UI
                    layoutAgreementDialog(context);
                }
            });
        }
        // The request goes out only when TalsaRen.bTagTwo is non-empty. Without it, message 2 is
        // never sent and the built dialog stays hidden. The game id and channel are sent as query
        // data.
        if (!TextUtils.isEmpty(TalsaRen.bTagTwo)) {
            Bundle bundle = new Bundle();
            bundle.putString("gameId", TalsaRen.gameId);
            bundle.putString("lang", TalsaRen.channelName);

            // The dialog is shown only on a parsed, complete response. For "ko-kr" that means a1,
            // a2 and a3 are all present; for "us", a1 and a2. A missing key (as in the error body
            // that a failed request reads), a JSON error or a network exception ends init with an
            // error code instead.
            TalsaRen
                    .requestAsync(TalsaRen.bTagTwo, bundle, "GET", new TalsaRen.StringRequestCallback() {

                        @Override
                        public void onResponse(String resJson) {

                            // Logs the raw response body before any parsing.
                            LogUtil.log(logTag, resJson);
                            if (TalsaRen.channelName.equals("ko-kr")) {
                                try {
                                    JSONObject json = new JSONObject(resJson);
                                    // isNull is true both for a missing key and for a JSON null
                                    // value, so either case falls to the error branch below.
                                    if (!json.isNull("a1") && !json.isNull("a2")&& !json.isNull("a3")) {
                                        String aa = json.getString("a1");
                                        String bb = json.getString("a2");
                                        String cc = json.getString("a3");
                                        // Each of a1, a2 and a3 holds JSON text that
                                        // GameUtil.parseJson turns into an object with "title" and
                                        // "content". If either field is missing, getString throws
                                        // JSONException, which is reported as code -1.
                                        JSONObject jsonA1 = GameUtil.parseJson(aa);
                                        String titleA1 = jsonA1.getString("title");
                                        String contentA1 = jsonA1.getString("content");
                                        LogUtil.log(logTag, "a1.title:" + titleA1);
                                        LogUtil.log(logTag, "a1.content:" + contentA1);
                                        JSONObject jsonA2 = GameUtil.parseJson(bb);
                                        String titleA2 = jsonA2.getString("title");
                                        String contentA2 = jsonA2.getString("content");
                                        LogUtil.log(logTag, "a2.title:" + titleA2);
                                        LogUtil.log(logTag, "a2.content:" + contentA2);
                                        JSONObject jsonA3 = GameUtil.parseJson(cc);
                                        String titleA3 = jsonA3.getString("title");
                                        String contentA3 = jsonA3.getString("content");
                                        LogUtil.log(logTag, "a3.title:" + titleA3);
                                        LogUtil.log(logTag, "a3.content:" + contentA3);
                                        // These keys are what the hint tap reads: row 0 uses A1,
                                        // row 1 uses A2 and row 2 uses A3.
                                        agreementTexts.put("titleA1", titleA1);
                                        agreementTexts.put("contentA1", contentA1);
                                        agreementTexts.put("titleA2", titleA2);
                                        agreementTexts.put("contentA2", contentA2);
                                        agreementTexts.put("titleA3", titleA3);
                                        agreementTexts.put("contentA3", contentA3);
                                        // The dialog is shown only after all six values are
                                        // stored, so a hint tap after that point finds every text
                                        // it needs.
                                        Message msg1 = new Message();
                                        msg1.what = 2;
                                        uiHandler.sendMessage(msg1);
                                    } else {
                                        // optString returns an empty string when the body has no
                                        // "message", so the listener still gets -1 with an empty
                                        // text.
                                        TalsaRen.initListener.onResult(-1, json.optString("message"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // The JSONException may come from the outer body or from a
                                    // nested a1, a2 or a3 object. Either way, init ends with -1
                                    // and the exception message.
                                    TalsaRen.initListener.onResult(-1, e.getMessage());
                                }
                            } else if (TalsaRen.channelName.equals("us")) {
                                try {
                                    JSONObject json = new JSONObject(resJson);
                                    // Same flow as for "ko-kr", but only a1 and a2 are required.
                                    // Any a3 in the body is ignored.
                                    if (!json.isNull("a1") && !json.isNull("a2")) {
                                        String aa = json.getString("a1");
                                        String bb = json.getString("a2");

                                        JSONObject jsonA1 = GameUtil.parseJson(aa);
                                        String titleA1 = jsonA1.getString("title");
                                        String contentA1 = jsonA1.getString("content");
                                        LogUtil.log(logTag, "a1.title:" + titleA1);
                                        LogUtil.log(logTag, "a1.content:" + contentA1);
                                        JSONObject jsonA2 = GameUtil.parseJson(bb);
                                        String titleA2 = jsonA2.getString("title");
                                        String contentA2 = jsonA2.getString("content");
                                        LogUtil.log(logTag, "a1.title:" + titleA2);
                                        LogUtil.log(logTag, "a1.content:" + contentA2);
                                        // Stores the keys read by the hint tap on rows 0 and 1.
                                        agreementTexts.put("titleA1", titleA1);
                                        agreementTexts.put("contentA1", contentA1);
                                        agreementTexts.put("titleA2", titleA2);
                                        agreementTexts.put("contentA2", contentA2);

                                        Message msg1 = new Message();
                                        msg1.what = 2;
                                        uiHandler.sendMessage(msg1);

                                    } else {
                                        // A response for any channel other than these two is
                                        // logged and otherwise ignored.
                                        TalsaRen.initListener.onResult(-1, json.optString("message"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    TalsaRen.initListener.onResult(-1, e.getMessage());
                                }
                            }

                        }

                        // As the activation report's do, these end init with the error, so the game
                        // can offer a retry.
                        @Override
                        public void onMalformedUrl(MalformedURLException e) {
                            // Each request failure type has its own code for initListener: -4 for
                            // a malformed URL, -2 for an I/O error and -3 for a missing resource.
                            // The exception message is passed along with the code.
                            TalsaRen.initListener.onResult(-4, e.getMessage());
                        }

                        @Override
                        public void onIOException(IOException e) {
                            TalsaRen.initListener.onResult(-2, e.getMessage());
                        }

                        @Override
                        public void onFileNotFound(FileNotFoundException e) {
                            TalsaRen.initListener.onResult(-3, e.getMessage());
                        }
                    });
        }
    }

    //    设置详情对话框的大小和位置
    protected static void layoutDetailDialog(Context context) {

//                获取windowmanager
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

//                窗口类型
        windowManagerParams.type = -1;
//                设置居中
        windowManagerParams.gravity = Gravity.CENTER;
//                屏幕的x,y的坐标
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        // Landscape and portrait get the same size: 80% of display width by 50% of display height,
        // centred. For example, on a 1920x1080 landscape display that is width 1536 and height
        // 540. Any other orientation value leaves the window size unchanged.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LogUtil.log(logTag, "\u5f53\u524d\u662f\u6a2a\u5c4f");
            Display d = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            Window window = detailDialog.getWindow();
//                            设置对齐方式
            window.setGravity(Gravity.CENTER);
//                            获取属性
            android.view.WindowManager.LayoutParams p = window.getAttributes();
            // The cast to int truncates, so an odd height such as 1081 gives 540.
            p.height = (int) (d.getHeight() * 0.5);

            p.width = (int) (d.getWidth() * 0.8);
            p.alpha = 1.0f;
            window.setAttributes(p);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.log(logTag, "\u5f53\u524d\u662f\u7ad6\u5c4f");
            Display d = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            Window window = detailDialog.getWindow();
//                            设置对齐方式
            window.setGravity(Gravity.CENTER);
//                            获取属性
            android.view.WindowManager.LayoutParams p = window.getAttributes();
            p.height = (int) (d.getHeight() * 0.5);

            p.width = (int) (d.getWidth() * 0.8);
            p.alpha = 1.0f;
            window.setAttributes(p);

        }

    }

    //   赋予dialog的UI
    protected static void layoutAgreementDialog(Context context) {
        // Sizes the current channel's main dialog to 80% of display width and height, centred.
        // Message 2 later overrides this size with the full display size.
        if (TalsaRen.channelName.equals("ko-kr")) {

////        获取windowmanager
            WindowManager wm = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
            windowManagerParams.type = -1;

            windowManagerParams.gravity = Gravity.CENTER;

            windowManagerParams.x = 0;
            windowManagerParams.y = 0;

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                LogUtil.log(logTag, "\u5f53\u524d\u662f\u6a2a\u5c4f");
                Display d = ((Activity) context).getWindowManager()
                        .getDefaultDisplay();
                Window window = koDialog.getWindow();

                window.setGravity(Gravity.CENTER);
                android.view.WindowManager.LayoutParams p = window.getAttributes();
                // Worked example for portrait at 1080x1920: height 1536 and width 864. The
                // landscape branch computes the same fractions.
                p.height = (int) (d.getHeight() * 0.8);

                p.width = (int) (d.getWidth() * 0.8);
                p.alpha = 1.0f;
                window.setAttributes(p);

            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LogUtil.log(logTag, "\u5f53\u524d\u662f\u7ad6\u5c4f");
                Display d = ((Activity) context).getWindowManager()
                        .getDefaultDisplay();
                Window window = koDialog.getWindow();

                window.setGravity(Gravity.CENTER);
                android.view.WindowManager.LayoutParams p = window.getAttributes();
                p.height = (int) (d.getHeight() * 0.8);

                p.width = (int) (d.getWidth() * 0.8);
                p.alpha = 1.0f;
                window.setAttributes(p);

            }
        } else if (TalsaRen.channelName.equals("us")) {

////        获取windowmanager
            WindowManager wm = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
            windowManagerParams.type = -1;
            windowManagerParams.gravity = Gravity.CENTER;

            windowManagerParams.x = 0;
            windowManagerParams.y = 0;

            // Same sizing as for koDialog, applied to the "us" dialog.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                LogUtil.log(logTag, "\u5f53\u524d\u662f\u6a2a\u5c4f");
                Display d = ((Activity) context).getWindowManager()
                        .getDefaultDisplay();
                Window window = usDialog.getWindow();

                window.setGravity(Gravity.CENTER);
                android.view.WindowManager.LayoutParams p = window.getAttributes();
                p.height = (int) (d.getHeight() * 0.8);

                p.width = (int) (d.getWidth() * 0.8);
                p.alpha = 1.0f;
                window.setAttributes(p);

            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LogUtil.log(logTag, "\u5f53\u524d\u662f\u7ad6\u5c4f");
                Display d = ((Activity) context).getWindowManager()
                        .getDefaultDisplay();
                Window window = usDialog.getWindow();

                window.setGravity(Gravity.CENTER);
                android.view.WindowManager.LayoutParams p = window.getAttributes();
                p.height = (int) (d.getHeight() * 0.8);

                p.width = (int) (d.getWidth() * 0.8);
                p.alpha = 1.0f;
                window.setAttributes(p);

            }
        }
    }

    /**
     * Backs the agreement ListView. Each row shows a title, an optional hint and a checkbox. The
     * checkbox feeds the static checkedItems map, which decides which bottom button is visible,
     * and the hint opens the detail dialog for that row.
     */
    static class AgreementAdapter extends BaseAdapter {



        /**
         * Parallel arrays indexed by row position. titles must have at least as many entries as
         * hideTexts, because the row count comes from hideTexts.
         */
        private String[] titles, hideTexts;
        private Context context;

        class ViewHolder {

            TextView titleView;
            TextView hintView;
            CheckBox checkBox;
        }

        /**
         * Stores the caller's arrays as given, together with the context used for inflation,
         * preferences and the detail dialog.
         */
        public AgreementAdapter(Context context, String[] titles, String[] hideTexts) {

            this.context = context;
            this.titles = titles;
            this.hideTexts = hideTexts;
        }

        /**
         * The row count equals the number of hint strings: 4 for "ko-kr" and 2 for "us".
         */
        public int getCount() {

            if (hideTexts.length != 0 && hideTexts != null) {

                return hideTexts.length;
            } else {

                return 0;
            }

        }

        /**
         * The item is just the boxed position. Row data is read directly from the arrays and from
         * agreementTexts.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Uses the view holder pattern. A recycled row reuses its looked-up child views, but its
         * text and listeners are set again on every bind.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // The row layout and its child ids are resolved by name through ResourceIds.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        ResourceIds.getLayoutId(context,
                                "com_funappsuseragare_adapter"), null);
                holder.titleView = (TextView) convertView
                        .findViewById(ResourceIds.getIdId(context,
                                "textView1"));
                holder.hintView = (TextView) convertView
                        .findViewById(ResourceIds.getIdId(context,
                                "textView2"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceIds
                        .getIdId(context, "com_funapps_chexkboxno"));

                // The holder is stored in the row's tag so that the recycled branch can fetch the
                // child views without calling findViewById again.
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
//            得到条目的标题并显示
            holder.titleView.setText(titles[position]);
            // For "ko-kr", the hint is set only on rows whose position equals the length minus 2,
            // 3 or 4.
            if (TalsaRen.channelName.equals("ko-kr")) {
//                除最后一个条目外，其余条目显示提示文本
                if (position == hideTexts.length-2) {
                    holder.hintView.setText(hideTexts[position]);
                }
                if (position == hideTexts.length-3) {
                    holder.hintView.setText(hideTexts[position]);
                }
                if (position == hideTexts.length-4) {
                    holder.hintView.setText(hideTexts[position]);
                }
            } else if (TalsaRen.channelName.equals("us")) {
                // For "us", every row shows its hint.
                holder.hintView.setText(hideTexts[position]);
            }

//                设置勾选事件，position为当前条目，isChecked为勾选后的状态
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // checkedItems holds only true values. A checked row is put and an unchecked
                    // row is removed, so a non-null entry means the row is checked, and the map is
                    // shared by every row.
                    if (TalsaRen.channelName.equals("ko-kr")) {
                        if (isChecked) {

                            checkedItems.put(position, isChecked);
//                            前三个条目都勾选时，显示否按钮，隐藏关闭按钮
                            if (checkedItems.get(0) != null&&
                                    checkedItems.get(1) != null
                                    &&checkedItems.get(2) != null
                                    && checkedItems.get(0)
                                    && checkedItems.get(1)
                                    && checkedItems.get(2)) {

                                closeNoButton.setVisibility(View.GONE);
                                noButton.setVisibility(View.VISIBLE);
                            }
                            // This check runs on every check event, not only when row 3 is ticked.
                            // While row 3 stays checked, ticking any row removes "no" from the
                            // TrineaAndroidCommon preferences, saves "yes" and tracks the event
                            // again.
                            if (checkedItems.get(3) != null) {
//                                第四个条目勾选：移除no，保存yes并上报统计事件
                                SharedPreferences sharedPref = context
                                        .getSharedPreferences("TrineaAndroidCommon",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.remove("no");
                                editor.commit();
                                PrefsHelper.saveString(context, "yes", "yes");
                                TalsaRen.trackTapjoyEvent("Playgame", "policies_terms",
                                        "policies_terms");
                            }

                        } else {
//                    若是未被选中，则删除集合checkedItems中的当前的条目
                            checkedItems.remove(position);
//                    前三个条目中有未勾选的，显示关闭按钮，隐藏否按钮
                            if (checkedItems.get(0) == null) {

                                // Unchecking any of rows 0 to 2 brings back closeNoButton and
                                // hides noButton. Each check below repeats the same swap, so one
                                // missing row is enough.
                                closeNoButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.GONE);
                            }
                            if (checkedItems.get(1) == null) {

                                closeNoButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.GONE);
                            }
                            if (checkedItems.get(2) == null) {

                                closeNoButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.GONE);
                            }
                            // While row 3 is unchecked, every uncheck event saves "no" and removes
                            // "yes" from TrineaAndroidCommon. For example, unchecking row 1 with
                            // row 3 unchecked writes "no" again.
                            if (checkedItems.get(3) == null) {
//                                第四个条目未勾选：保存no，移除yes
                                PrefsHelper.saveString(context, "no", "no");
                                SharedPreferences sharedPref = context
                                        .getSharedPreferences("TrineaAndroidCommon",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.remove("yes");
                                editor.commit();
                            }
                        }
                    } else if (TalsaRen.channelName.equals("us")) {
                        if (isChecked) {

                            // "us" has only two rows, and both are required before noButton is
                            // shown. No preferences are written for this channel.
                            checkedItems.put(position, isChecked);
                            if (checkedItems.get(0) != null
                                    && checkedItems.get(1) != null
                                    && checkedItems.get(0)
                                    && checkedItems.get(1)) {

                                closeNoButton.setVisibility(View.GONE);
                                noButton.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // Removing either row's entry switches the buttons back. Unchecking
                            // row 0 while row 1 is still checked still shows closeNoButton.
                            checkedItems.remove(position);
                            if (checkedItems.get(0) == null) {

                                closeNoButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.GONE);
                            }

                            if (checkedItems.get(1) == null) {

                                closeNoButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
////            点击提示文本时弹出详情对话框
            holder.hintView.setOnClickListener(new View.OnClickListener() {

                // Rebuilds the detail views and loads this row's stored title and HTML body. It
                // then sends message 4 so the handler shows the dialog.
                public void onClick(View v) {
                    // The detail dialog is created once per Activity and then reused. Its layout
                    // and view fields are rebuilt on every tap before they are filled.
                    if (!DialogOwner.isBuiltFor(detailDialog, context)) {

                        // The Dialog is reused while it belongs to this context, as the main
                        // dialogs are. It uses a translucent, no-title style.
                        detailDialog = new Dialog(
                                context,
                                ResourceIds
                                        .getStyleId(context,
                                                "UserAgreeTranslucent_NoTitle"));
                    }
                    // Taps outside the dialog and the back key do not close it. shutButton is the
                    // way to close it.
                    detailDialog.setCancelable(false);
                    detailDialog.setContentView(ResourceIds.getLayoutId(
                            context, "com_funapps_useragree_images"));

                    // setContentView above has just replaced the layout, so every view field is
                    // looked up again here and never points into an old layout.
                    detailTitle = (TextView) detailDialog.findViewById(ResourceIds
                            .getIdId(context, "linear1_text_title"));
                    detailScroll = (ScrollView) detailDialog
                            .findViewById(ResourceIds.getIdId(context,
                                    "linear1_scollview"));
                    detailWebView = (WebView) detailDialog.findViewById(ResourceIds
                            .getIdId(context, "linear1_webview"));
                    shutButton = (Button) detailDialog.findViewById(ResourceIds
                            .getIdId(context, "com_funapps_btnshut"));
                    // A colour of 0 is fully transparent, and the background alpha is set to 0 as
                    // well, so the dialog's own background shows through the WebView.
                    detailWebView.setBackgroundColor(0); // 设置背景色
                    detailWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

                    if (TalsaRen.channelName.equals("ko-kr")) {
                        // Only "ko-kr" applies the 80% by 50% size. The "us" detail dialog keeps
                        // its style's default window size.
                        layoutDetailDialog(context);
                        // Row position selects the response entry: 0 reads A1, 1 reads A2 and 2
                        // reads A3. Any other position, such as "ko-kr" row 3, leaves the title
                        // and WebView as inflated.
                        if (position == 0) {
                            String s1 = agreementTexts.get("titleA1");
                            String decode1 = agreementTexts.get("contentA1");

                            detailTitle.setText(s1);
                            // A null base URL loads the HTML as inline data. Content is decoded as
                            // UTF-8 with the text/html MIME type.
                            detailWebView.loadDataWithBaseURL(null, decode1,
                                    "text/html", "UTF-8", null);
                        }
                        if (position == 1) {
                            String s1 = agreementTexts.get("titleA2");
                            String decode1 = agreementTexts.get("contentA2");
                            detailTitle.setText(s1);
                            detailWebView.loadDataWithBaseURL(null, decode1,
                                    "text/html", "UTF-8", null);

                        }
                        if (position == 2) {
                            String s1 = agreementTexts.get("titleA3");
                            String decode1 = agreementTexts.get("contentA3");
                            detailTitle.setText(s1);
                            detailWebView.loadDataWithBaseURL(null, decode1,
                                    "text/html", "UTF-8", null);

                        }

                    } else if (TalsaRen.channelName.equals("us")) {
                        // "us" has two rows, which map to the A1 and A2 entries.
                        if (position == 0) {
                            String s1 = agreementTexts.get("titleA1");
                            String decode1 = agreementTexts.get("contentA1");

                            detailTitle.setText(s1);
                            detailWebView.loadDataWithBaseURL(null, decode1,
                                    "text/html", "UTF-8", null);
                        }
                        if (position == 1) {
                            String s1 = agreementTexts.get("titleA2");
                            String decode1 = agreementTexts.get("contentA2");
                            detailTitle.setText(s1);
                            detailWebView.loadDataWithBaseURL(null, decode1,
                                    "text/html", "UTF-8", null);

                        }
                    }
                    // The detail dialog is shown through the handler after its content is set.
                    // Because this runs on the UI thread, the message is handled after the
                    // listener returns.
                    Message msg4 = new Message();
                    msg4.what = 4;
                    uiHandler.sendMessage(msg4);
                    // The listener is attached to the newly looked-up button on each tap, so
                    // closing always dismisses the current detail dialog.
                    shutButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            detailDialog.dismiss();
                        }
                    });
                }
            });

            // The same row view is returned whether it was inflated or recycled. Its holder stays
            // attached in the tag.
            return convertView;
        }
    }


}
