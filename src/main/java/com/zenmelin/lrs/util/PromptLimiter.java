/*
 * Limits attempts with two independent counters, one for login and one for verification codes,
 * each persisted with a window end time in ProfileStorageUtil. A check call first loads the stored
 * count into a static copy. A zero count opens a new window ending 180000 after the current server
 * time and allows the attempt; otherwise the window and count are tested. The matching increment
 * call writes that copy plus one back, so check must come before increment.
 */
package com.zenmelin.lrs.util;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;

/**
 * Two persisted counters with 3-minute windows: one for login, one for verification codes.
 */
public class PromptLimiter {

    /**
     * In-memory copies of the persisted counts, valid only after the matching check method has
     * loaded them.
     */
    private static int loginCount = 0;
    private static int verifyCodeCount = 0;

    // 验证码中断限制
    public static boolean isVerifyCodeBlocked() {
        // Once server time reaches the stored end time, the counter and window restart and the
        // attempt is allowed. Before that, the attempt is blocked only when the stored count is 5
        // or more. For example, an end time 60000 ahead blocks with count 5 and allows with count
        // 4.
        if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getVerificationCodeLimitEndTime()) {
            resetVerifyCode();
        } else if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getVerificationCodeLimitEndTime() || getVerifyCodeCount() >= 5) {
            return true;
        }
        return false;
    }

    private static int getVerifyCodeCount() {
        return ProfileStorageUtil.getVerificationCodeLimitCount();
    }

    private static void blockVerifyCode() {
        // Adds 180000 to the current server time, which is the 3-minute window.
        ProfileStorageUtil.setVerificationCodeLimitEndTime(AppController.getInstance().getServerTime() + 3 * 60 * 1000);
    }

    public static boolean checkAndBlockVerifyCode() {
        verifyCodeCount = getVerifyCodeCount();
        // A zero count starts a fresh window and allows the attempt without testing the end time.
        if (verifyCodeCount == 0) {
            blockVerifyCode();
            return false;
        }
        return isVerifyCodeBlocked();
    }

    public static void incrementVerifyCode() {
        // Increments the in-memory copy, which checkAndBlockVerifyCode must have loaded first.
        ProfileStorageUtil.setVerificationCodeLimitCount(++verifyCodeCount);
    }

    //登录中断限制
    private static boolean isLoginBlocked() {
        // Same rule as isVerifyCodeBlocked, using the login end time and count.
        if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getLoginLimitEndTime()) {
            resetLogin();
        } else if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getLoginLimitEndTime() || ProfileStorageUtil.getLoginLimitCount() >= 5) {
            return true;
        }
        return false;
    }

    private static int getLoginCount() {
        return ProfileStorageUtil.getLoginLimitCount();
    }

    private static void blockLogin() {
        ProfileStorageUtil.setLoginLimitEndTime(AppController.getInstance().getServerTime() + 3 * 60 * 1000);
    }

    /**
     * Refreshes loginCount from storage so incrementLogin continues from the persisted value.
     */
    public static boolean checkAndBlockLogin() {
        loginCount = getLoginCount();
        // Follows the same zero-count rule as checkAndBlockVerifyCode, using the login window.
        if (loginCount == 0) {
            blockLogin();
            return false;
        }
        return isLoginBlocked();
    }

    public static void incrementLogin() {
        // Relies on loginCount having been loaded by checkAndBlockLogin.
        ProfileStorageUtil.setLoginLimitCount(++loginCount);
    }


    /**
     * Zeroes both the static and the persisted login count and starts a new window from the
     * current server time; isLoginBlocked calls it when a window has expired.
     */
    public static void resetLogin() {
        loginCount = 0;
        ProfileStorageUtil.setLoginLimitCount(0);
        blockLogin();
    }

    //验证码中断限制
    public static void resetVerifyCode() {
        // Verification-code counterpart of resetLogin; isVerifyCodeBlocked calls it when its
        // window has expired.
        verifyCodeCount = 0;
        ProfileStorageUtil.setVerificationCodeLimitCount(0);
        blockVerifyCode();
    }


}
