package com.zenmelin.wolf.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts in the app font. Safe to call from any thread: the work is posted to the main
 * looper, and a new toast replaces the one on screen instead of queuing behind it.
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context appContext;
    private static Typeface typeface;
    /**
     * Read and written only inside posted runnables, so only on the main thread.
     */
    private static Toast toast;

    /**
     * Called once at startup; keeps the application context for callers that pass null and the
     * font applied to every toast.
     */
    public static void init(Context context, Typeface font) {
        // The application context avoids keeping an activity alive in a static field.
        appContext = context.getApplicationContext();
        typeface = font;
    }

    /**
     * A null context falls back to the context given to init; an empty message shows nothing.
     */
    public static void show(Context context, final String msg) {
        // The application context is preferred so the posted runnable never holds the caller's
        // activity.
        Context app = context != null ? context.getApplicationContext() : null;
        final Context ctx = app != null ? app : (context != null ? context : appContext);
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    // Cancelling first shows the new text at once instead of after the previous
                    // toast times out.
                    toast.cancel();
                }
                toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
                // Text toasts have no view from Android 11 on, so the font is applied only where
                // the platform still gives one.
                View view = toast.getView();
                if (typeface != null && view != null) {
                    TextView textView = view.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setTypeface(typeface);
                    }
                }
                toast.show();
            }
        });
    }

    /**
     * Same as show.
     */
    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Hides the toast on screen, if any.
     */
    public static void cancelAll(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }
}
