/*
 * Builds progress values from a drawable resource, a done count and a remaining count, and formats
 * completion as a percentage rounded up.
 */
package com.zenmelin.lrs.Http.result;

import android.support.annotation.DrawableRes;

import java.util.Locale;

public class ProgressFactory {
    public static class Progress {
        public int done;
        public int remaining;
        @DrawableRes
        public int iconRes;

        /**
         * Rounds up, so 1 done of 3 total gives 33.33 and shows as 34%; a zero total returns 0%
         * rather than dividing by zero.
         */
        public String getPercentText() {
            if (getTotal() == 0) return "0%";
            return String.format(Locale.getDefault(), "%d%%",
                    (int) Math.ceil(done * 1.0f / getTotal() * 100));
        }

        public int getTotal() {
            return done + remaining;
        }

        public Progress(@DrawableRes int iconRes, int done, int remaining) {
            this.iconRes = iconRes;
            this.done = done;
            this.remaining = remaining;
        }
    }

    public static Progress create(@DrawableRes int iconRes, int done, int r) {
        return new Progress(iconRes, done, r);
    }
}
