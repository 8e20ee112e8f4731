package com.zenmelin.lrs.util;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;

/**
 * Two persisted counters with 3-minute windows: A for login, B for verification codes.
 */
public class PromptLimiter {

    private static int countA = 0;
    private static int countB = 0;

    // 验证码中断限制
    public static boolean isBlockedB() {
        // Once the stored end time has passed, the window resets and a new 3-minute window starts.
        if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getVerificationCodeLimitEndTime()) {
            resetB();
        } else if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getVerificationCodeLimitEndTime() || getCountB() >= 5) {
            return true;
        }
        return false;
    }

    private static int getCountB() {
        return ProfileStorageUtil.getVerificationCodeLimitCount();
    }

    private static void blockB() {
        // Window length is 3 * 60 * 1000 = 180000 ms from server time.
        ProfileStorageUtil.setVerificationCodeLimitEndTime(AppController.getInstance().getServerTime() + 3 * 60 * 1000);
    }

    /**
     * A stored count of 0 starts a fresh window and never blocks.
     */
    public static boolean checkAndBlockB() {
        countB = getCountB();
        if (countB == 0) {
            blockB();
            return false;
        }
        return isBlockedB();
    }

    public static void incrementB() {
        // Increments the in-memory copy, which checkAndBlockB must have loaded first.
        ProfileStorageUtil.setVerificationCodeLimitCount(++countB);
    }

    //登录中断限制
    private static boolean isBlockedA() {
        // Same rule as isBlockedB, using the login end time and count.
        if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getLoginLimitEndTime()) {
            resetA();
        } else if (AppController.getInstance().getServerTime() >= ProfileStorageUtil.getLoginLimitEndTime() || ProfileStorageUtil.getLoginLimitCount() >= 5) {
            return true;
        }
        return false;
    }

    private static int getCountA() {
        return ProfileStorageUtil.getLoginLimitCount();
    }

    private static void blockA() {
        ProfileStorageUtil.setLoginLimitEndTime(AppController.getInstance().getServerTime() + 3 * 60 * 1000);
    }

    /**
     * Refreshes countA from storage so incrementA continues from the persisted value.
     */
    public static boolean checkAndBlockA() {
        countA = getCountA();
        if (countA == 0) {
            blockA();
            return false;
        }
        return isBlockedA();
    }

    public static void incrementA() {
        // Relies on countA having been loaded by checkAndBlockA.
        ProfileStorageUtil.setLoginLimitCount(++countA);
    }


    /**
     * Resetting also opens a new 3-minute window, not just a zero count.
     */
    public static void resetA() {
        countA = 0;
        ProfileStorageUtil.setLoginLimitCount(0);
        blockA();
    }

    //验证码中断限制
    public static void resetB() {
        countB = 0;
        ProfileStorageUtil.setVerificationCodeLimitCount(0);
        blockB();
    }


}
