/*
 * Derives the per-user IM database file name from the session user ID, and suffixes strings with
 * epoch milliseconds.
 */
package com.zenmelin.lrs.Manager.im.message;

import com.zenmelin.lrs.Manager.UserSession;

public class DbNames {

    public static String getDatabaseName() {
        return String.format("%s_agora_im.db", UserSession.getInstance().getUserId());
    }

    public static String appendTimestamp(String original) {
        return original + System.currentTimeMillis();
    }
}
