package com.zenmelin.lrs.util;

import android.content.Context;

public class RxSetup {

    /**
     * Global RxJava error hook that only prints the stack trace, so errors are not rethrown.
     */
    public static void installErrorHandler(Context context) {
        io.a.g.a_2.a(new io.a.d.e<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Calling this does nothing.
     */
    public static void noOp() {
    }
}
