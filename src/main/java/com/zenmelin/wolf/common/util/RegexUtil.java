/*
 * Checks whether a string has phone-number form: exactly 11 digits starting with 1, after an
 * emptiness check on the input.
 */
package com.zenmelin.wolf.common.util;

import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean isPhoneNumber(String number) {
        // "12345678901" matches; "1234" and "22345678901" do not.
        String reg = "^[1]\\d{10}$";
        return matches(reg, number);

    }

    public static boolean matches(String pattern, String input) {
    	// The emptiness check runs first; Pattern.matches compiles the pattern on each call and
    	// must match the entire input.
    	return !NicknameValidator.isEmpty((CharSequence) input) && Pattern.matches(pattern, input);
    }

}
