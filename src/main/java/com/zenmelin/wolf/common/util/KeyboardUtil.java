package com.zenmelin.wolf.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers plus screen size and dp/sp conversions.
 */
public class KeyboardUtil {

    /**
     * Rounds to the nearest pixel; negative values give negative pixels.
     */
    public static int dpToPx(Context context, float dp) {
        // Example: 3dp at density 1.5 is 4.5, rounded to 5px; halves round up, so -2.5 becomes -2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same as dpToPx.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Returns raw pixels, for Paint.setTextSize.
     */
    public static float spToPx(Context context, float sp) {
        // Not rounded; scaledDensity includes the user's font scale, e.g. 14sp at density 2 and
        // font scale 1.15 is 32.2px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        // Reflects the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Side length for decoding thumbnails: the shorter screen side.
     */
    public static int getThumbSize(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first because the input method opens only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Same as showSoftInput.
     */
    public static void showKeyboard(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A view not attached to a window has a null token, and then nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(activity, view);
    }
}
