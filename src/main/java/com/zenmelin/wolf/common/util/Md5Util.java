/*
 * Computes MD5 hashes and returns them as 32 lowercase hex characters. md5 turns the string into
 * bytes with the platform default charset and hands them to md5Bytes. Any exception, including a
 * null input, is printed and yields null.
 */
package com.zenmelin.wolf.common.util;

import java.security.MessageDigest;

public class Md5Util {

    private final static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String source) {
        String digestStr = null;

        try {
            // getBytes uses the platform default charset, so the same text can hash differently if
            // that charset differs.
            digestStr = md5Bytes(source.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digestStr;
    }

    public static String md5Bytes(byte[] data) {
        String digestStr = null;

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data);
            byte[] arrayOfByte = messagedigest.digest();
            char[] arrayOfChar = new char[32];
            int i = 0;

            // Each of the 16 digest bytes becomes two hex characters, high nibble first. For the
            // byte 0xAB, k is -85; k >>> 4 & 15 is 10, giving 'a', and k & 15 is 11, giving 'b'.
            // The mask with 15 drops the sign-extended bits.
            for (int j = 0; j < 16; ++j) {
                int k = arrayOfByte[j];
                int m = i + 1;
                arrayOfChar[i] = hexDigits[(k >>> 4 & 15)];
                i = m + 1;
                arrayOfChar[m] = hexDigits[(k & 15)];
            }

            digestStr = new String(arrayOfChar);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return digestStr;
    }
}
