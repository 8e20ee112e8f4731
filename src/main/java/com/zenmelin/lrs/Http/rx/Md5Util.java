/*
 * Computes MD5 digests as lowercase hexadecimal strings, either of one string or of four strings
 * joined end to end.
 */
package com.zenmelin.lrs.Http.rx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String key1, String key2, String key3, String key4) {
        StringBuilder sb = new StringBuilder();
        // StringBuilder writes a null argument as the text null, so the joined input is never
        // null.
        sb.append(key1).append(key2).append(key3).append(key4);
        return md5(sb.toString());
    }

    public static String md5(String string) {
        // Stays empty only if the MD5 algorithm is unavailable.
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();

            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0..255, so -1 becomes 255, which is
                // ff. A value below 16, such as 10, gives a, which gets a leading 0 so the result
                // is always 32 characters.
                String tempStr = Integer.toHexString(b & 0xff);
                if (tempStr.length() < 2) {
                    builder.append(0);
                }
                builder.append(tempStr);
            }
            result = builder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
