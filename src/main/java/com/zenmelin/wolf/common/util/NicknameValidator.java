package com.zenmelin.wolf.common.util;

import java.util.regex.Pattern;

public class NicknameValidator {

    /**
     * ASCII letters, digits and Hangul only, the same set the nickname input keeps.
     */
    private static final Pattern VALID = Pattern.compile("^[a-zA-Z0-9ㄱ-ㆎ가-힣]+$");

    /**
     * True for null or zero length.
     */
    public static boolean isEmpty(CharSequence text) {
        // Takes a CharSequence so Editable text from an input field can be passed directly.
        return text == null || text.length() == 0;
    }

    /**
     * False for empty input or any character outside the allowed set; the length limit is
     * checked by the caller.
     */
    public static boolean isValid(String nickname) {
        // matches needs the whole string to fit, so spaces, emoji or punctuation give false.
        return !isEmpty(nickname) && VALID.matcher(nickname).matches();
    }
}
