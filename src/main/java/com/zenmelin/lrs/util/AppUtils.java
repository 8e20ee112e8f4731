/*
 * Static helpers shared across the app: teardown paths for logout, reset and full exit, debug
 * file-logging setup, a clickable text span, RxJava countdown and delay timers, sorted-score JSON
 * parsing, clipboard digit reading and update URL building. The three teardown methods clear the
 * stored profile, HTTP, session, socket and IM state, finish activities and set the static
 * loggedOut flag. The version checks chain parseDigitsToLong, digitWidth and shiftDecimal. Each
 * version becomes a number made from its digits, and narrower numbers are scaled by powers of ten
 * until all share one width before they are compared.
 */
package com.zenmelin.lrs.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.DebugFlags;
import com.zenmelin.lrs.Http.result.OnlineResponse;
import com.zenmelin.lrs.Manager.ActivityStack;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.SnackbarUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.VideoEngineManager;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.game.wolf.base.bean.SortedScore;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.log.AgoraLogger;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.communication.netty.ScreenStatus;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.PathUtil;
import com.zenmelin.wolf.common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Set to true by logout, resetAndRestart and killApp; no method in this class sets it back to
     * false.
     */
    public static boolean loggedOut;

    /**
     * Sends a logout message to the server when a token exists, then runs the same local teardown
     * as resetAndRestart and opens IndexActivity.
     */
    public static void logout(Context context) {
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            // The logout message takes the token here, before UserSession.clear() runs further
            // down.
            Auth.CLogout logoutMsg = Auth.CLogout.newBuilder()
                    .setAccessToken(UserSession.getInstance().getToken())
                    .build();
            // This is fire-and-forget. onErrorReturnItem turns a failed send into false, so the
            // error never reaches the bare subscribe() and the teardown below continues either
            // way.
            NettyFacade.send(logoutMsg, true).onErrorReturnItem(false).subscribe();
        }
        // Local teardown starts here and runs whether or not a token was present.
        ProfileStorageUtil.clear();
        AppController.getInstance().stopHttp();
        UserSession.getInstance().clear();
        NettyFacade.reset();
        AgoraImManager.getInstance().logout();
        ActivityStack.getInstance().finishAllButIndex();
        loggedOut = true;
        // loggedOut is already true by the time IndexActivity.start is called.
        IndexActivity.start(context, true);
    }

    /**
     * Performs the same local teardown and restart as logout, but sends nothing to the server.
     */
    public static void resetAndRestart(Context context) {
        ProfileStorageUtil.clear();
        AppController.getInstance().stopHttp();
        UserSession.getInstance().clear();
        NettyFacade.reset();
        AgoraImManager.getInstance().logout();
        ActivityStack.getInstance().finishAllButIndex();
        loggedOut = true;
        IndexActivity.start(context, true);
    }

    /**
     * Performs a broader teardown than logout: it also releases music, the video engine, the
     * screen-status registration, the logger and the server URL config. It then ends the process
     * with System.exit(0), so no code after this call runs.
     */
    public static void killApp() {
        // This message is written before Logger.release() is called further down.
        Logger.debug("应用被彻底干掉了");
        RxSetup.noOp();
        ToastUtils.cancelAll(AppController.getAppContext());
        AppController.getInstance().stopHttp();
        AgoraImManager.getInstance().logout();
        MusicManager.getInstance().release();
        NettyFacade.reset();
        ScreenStatus.unregister(AppController.getAppContext());
        Logger.release();
        GameStateHolder.getInstance().resetReady();
        VideoEngineManager.getInstance().release();
        ActivityStack.getInstance().finishAll();
        ServerUrlConfig.getInstance().reset();
        loggedOut = true;
        System.exit(0);
    }

    public static void initFileLogging(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // File logging is enabled only in debug builds and only once a user id exists.
        if (DebugFlags.DEBUG && !TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            AgoraLogger.setEnabled(DebugFlags.DEBUG);
            // The second argument reports whether WRITE_EXTERNAL_STORAGE is granted to the
            // application context; the current user id is passed along with it.
            Logger.init(applicationContext, SnackbarUtil.hasPermission(applicationContext, "android.permission.WRITE_EXTERNAL_STORAGE"), UserSession.getInstance().getUserId());
        }
        // PathUtil is reset on every call, whether or not file logging was set up.
        PathUtil.getInstance().reset(applicationContext);
    }


    /**
     * Returns text with a clickable, non-underlined span in the colorProtocolBlue color on the
     * last occurrence of clickText. For example, "Terms and Terms" with clickText "Terms" marks
     * characters 10 to 15. If clickText is absent, no span is added. A TextView needs a movement
     * method such as LinkMovementMethod for the click to fire.
     */
    public static SpannableStringBuilder createClickableSpan(@NonNull String text, @NonNull String clickText, View.OnClickListener clickListener) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
        int start = text.lastIndexOf(clickText);
        if (start != -1) {
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                public void onClick(View textView) {
                    // A null listener is allowed; the span then only draws the styled text.
                    if (clickListener != null) {
                        clickListener.onClick(textView);
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(AppController.getAppContext(), ResourceHelper.getColorId("colorProtocolBlue")));
                    ds.clearShadowLayer();
                    ds.setUnderlineText(false);
                }
            };
            // INCLUSIVE_INCLUSIVE means that text inserted later at either edge of the span
            // becomes part of it.
            ssBuilder.setSpan(userAgreementSpan, start, start + clickText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssBuilder;
    }

    /**
     * Emits totalSec down to 0, one value per second starting at once, delivered on the main
     * thread. For example, totalSec 3 gives 3, 2, 1, 0 at 0, 1, 2 and 3 seconds. Negative input is
     * clamped to 0 and yields a single 0.
     */
    public static Observable<Integer> countdownInt(int totalSec) {
        if (totalSec < 0) {
            totalSec = 0;
        }
        final int finalTotalSec = totalSec;
        // take(totalSec + 1) stops the interval right after the 0 tick; without it the mapped
        // values would continue below zero.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .take((long) (totalSec + 1))
                .map(new io.reactivex.functions.Function<Long, Integer>() {
                    @Override
                    public Integer apply(@NonNull Long v) {
                        return finalTotalSec - v.intValue();
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Long counterpart of countdownInt, with the same clamping, timing and main-thread delivery.
     */
    public static Observable<Long> countdownLong(long totalSec) {
        if (totalSec < 0) {
            totalSec = 0;
        }
        final long finalTotalSec = totalSec;
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .take(totalSec + 1)
                .map(new io.reactivex.functions.Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long v) {
                        return finalTotalSec - v.intValue();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits a single 0L after delaySecond seconds on RxJava's computation scheduler; unlike the
     * other timers here, it is not moved to the main thread.
     */
    public static io.reactivex.Flowable<Long> delayedTimer(int delaySecond) {
        return io.reactivex.Flowable.timer(delaySecond, TimeUnit.SECONDS);
    }

    /**
     * Emits one 0L after millis milliseconds on the main thread; negative input is clamped to 0
     * and fires with no delay.
     */
    public static Observable<Long> countdownMillis(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        return Observable.timer(millis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    public static String getStoredToken() {
        return ProfileStorageUtil.getQiniuAvatarToken();
    }

    /**
     * Removes every pair of backslashes, then parses a JSON list of SortedScore and sorts it
     * ascending by first. t must not be null, because replace runs before any check. Empty text,
     * or text without "[", returns Collections.emptyList(), which cannot be modified.
     */
    public static List<SortedScore> parseSortedPlayers(String t) {
        t = t.replace("\\\\", "");
        if (!TextUtils.isEmpty(t) && t.contains("[")) {
            List<SortedScore> sortedScores = HSON.fromJson(t, new TypeToken<List<SortedScore>>(){});
            Collections.sort(sortedScores, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareScores((SortedScore)o1, (SortedScore)o2);
                }

                public int compareScores(SortedScore o1, SortedScore o2) {
                    // Equal first values compare as 0; Collections.sort is stable, so those
                    // entries keep their parsed order.
                    return o1.first > o2.first ? 1 : o1.first < o2.first ? -1 : 0;
                }
            });
            return sortedScores;
        }
        return Collections.emptyList();
    }

    public static boolean isEmulator(Context context) {

        return false;
    }

    /**
     * 提取字符串中的数字并解析为 long，为空或没有数字时返回 0
     * @param input 输入字符串
     * @return long 值
     */
    public static long parseDigitsToLong(String input) {
        long result = 0;
        if (input!= null && !input.isEmpty()) {
            // Every non-digit is removed, so "1.0.10" becomes "1010" and "0.9.1" becomes "091",
            // which parses to 91 because leading zeros vanish.
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(input);
            String digitsOnly = matcher.replaceAll("");
            digitsOnly = digitsOnly.trim();
            if (!digitsOnly.isEmpty()) {
                // A digit string above Long.MAX_VALUE, such as any string of 20 digits, makes
                // parseLong throw NumberFormatException.
                result = Long.parseLong(digitsOnly);
            }
        }
        return result;
    }

    /**
     * Counts the decimal digits of a non-negative number by raising limit through powers of ten.
     * For example, 1010 stops at limit 10000 with count 4. Zero and negative numbers give 1, and
     * the loop caps the result at 19.
     */
    public static int digitCount(long number) {
        int count;
        long limit = 10;
        for (count = 1; count < 19; count++) {
            if (number < limit) {
                break;
            }
            limit *= 10;
        }
        return count;
    }

    /**
     * Number of digits in a version string, leading zeros included (parseDigitsToLong drops them);
     * at least 1, like digitCount.
     */
    public static int digitWidth(String version) {
        return version == null ? 1 : Math.max(1, version.replaceAll("[^0-9]", "").length());
    }

    /**
     * Multiplies value by ten to the power offset when offset is 1 or more; for example,
     * shiftDecimal(1, 91) is 910. An offset of 0 or below still multiplies by 10, and the version
     * checks here only pass positive width differences.
     */
    public static long shiftDecimal(int offset, long value) {
        long shiftfactor =  10;
        for (int i = 1; i < offset ; i++) {
            shiftfactor *= 10;
        }
        return value * shiftfactor ;
    }


    /**
     * Returns the first clip item's text only when it consists of digits alone. A null context, no
     * clipboard service, no primary clip, no items or non-text content all give null.
     */
    @Nullable
    public static String getClipboardDigits(Context context) {
        if (context == null) return null;
        Context appContext = context.getApplicationContext();
        ClipboardManager clipboardManager =
                (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // 是否有复制内容
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null && TextUtils.isDigitsOnly(text)) {
                        return text.toString();
                    }
                }
            }
        }
        return null;
    }
    /**
     * Versions are compared as digit strings padded right with zeros, leading zeros counted in
     * the width: "0.9.1" gives 091, and "1.0.10" gives 1010, so 091 becomes 0910.
     */
    public static boolean isVersionInRange(String curVersion, String maxVersion) {
        // Returns true when curVersion is at least maxVersion and maxVersion is above 0.9.1 after
        // padding. For example, curVersion "1.2.0" and maxVersion "1.1.0" give 120 >= 110 and 110
        // > 91, so the result is true.
        String minVersion = "0.9.1";
        long v1 = AppUtils.parseDigitsToLong(minVersion);
        long v2 = AppUtils.parseDigitsToLong(curVersion);
        long v3 = AppUtils.parseDigitsToLong(maxVersion);

        int c1 = AppUtils.digitWidth(minVersion);
        int c2 = AppUtils.digitWidth(curVersion);
        int c3 = AppUtils.digitWidth(maxVersion);
        // The widest digit count sets the common width, and each narrower value is scaled up by
        // the missing powers of ten.
        int maxDigits = Math.max(Math.max(c1, c2),c3);
        if (c1 < maxDigits) {
            int diff = maxDigits - c1;
            v1 = AppUtils.shiftDecimal(diff,v1);
        }

        if (c2 < maxDigits) {
            int diff2 = maxDigits - c2;
            v2 = AppUtils.shiftDecimal(diff2,v2);
        }

        if (c3 < maxDigits) {
            int diff3 = maxDigits - c3;
            v3 = AppUtils.shiftDecimal(diff3,v3);
        }

        System.out.println(v1);
        System.out.println(v2);
        System.out.println(v3);
        return v2 >= v3 && v3 > v1;
    }

    /**
     * Same padding as isVersionInRange against 0.9.1; "1.0.0" gives 100 against 091, so it is
     * newer.
     */
    public static boolean isVersionNewer(String apkVersion) {
        String curVersion = "0.9.1";
        long v1 = AppUtils.parseDigitsToLong(curVersion);
        long v2 = AppUtils.parseDigitsToLong(apkVersion);

        int c1 = AppUtils.digitWidth(curVersion);
        int c2 = AppUtils.digitWidth(apkVersion);
        int maxDigits = Math.max(c1 ,c2);

        if (c1 < maxDigits) {
            int diff = maxDigits - c1;
            v1 = AppUtils.shiftDecimal(diff,v1);
        }

        if (c2 < maxDigits) {
            int diff2 = maxDigits - c2;
            v2 = AppUtils.shiftDecimal(diff2,v2);
        }

        // Equal values after padding, such as "0.9.1" itself, do not count as newer.
        return v1 < v2;
    }

    /**
     * Joins verInfoUrl, the fixed segment 001 and currVer with slashes, so base B and currVer
     * 1.2.0 give B/001/1.2.0. Returns null when getVersion returns null or currVer is empty.
     */
    public static String getUpdateUrl() {
        OnlineResponse.Version version = OnlineConfig.getInstance().getVersion();
        return version != null && !TextUtils.isEmpty(version.currVer) ?
                String.format(Locale.getDefault(), "%s/%s/%s", version.verInfoUrl, "001", version.currVer) :
                null;
    }


    /**
     * Prefixes className with the app's package name and a dot, so package p and name Main give
     * p.Main.
     */
    public static String qualifyWithPackage(Context context, String className) {
        return String.format("%s.%s", context.getPackageName(), className);
    }



}
