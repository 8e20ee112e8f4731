package com.zenmelin.wolf.common.util;

/**
 * Request signature: the MD5 of token, timestamp, secret and body concatenated in that order
 * with no separator, the same scheme as the HTTP signature.
 */
public class SignUtil {

    public static String sign(String token, String timestamp, String secret, String body) {
        // A null argument becomes the text "null" in the digest input instead of throwing.
        return Md5Util.md5(token + timestamp + secret + body);
    }
}
