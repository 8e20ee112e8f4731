/*
 * Holds RxJava setup helpers, including the process-wide error handler.
 */
package com.zenmelin.lrs.util;

import android.content.Context;

public class RxSetup {

    public static void installErrorHandler(Context context) {
        // The handler only prints stack traces, replacing RxJava's default of passing
        // undeliverable errors to the thread's uncaught-exception handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public static void noOp() {
    }
}
