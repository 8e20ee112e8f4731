/*
 * Static logger that writes to Android's Log under a shared default tag, gated by two static
 * flags. Output happens only when enabled is true and suppress is false. The debug and error
 * variants append the caller's source location, found by scanning the current stack for the first
 * frame after Logger's own frames. The format variants run String.format with the default locale
 * and append no location. debug, trace and logDefault all end up in debugWithTag with the default
 * tag.
 */
package com.zenmelin.wolf.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

public class Logger {

        /**
         * Default tag, used by debug, trace, logDefault and both format methods.
         */
        private static String tag = "TAG";
        /**
         * Together with suppress, decides whether anything is written: output requires enabled
         * true and suppress false.
         */
        private static boolean enabled = true;
        private static boolean suppress = false;

        public static void init(@NonNull Context context, boolean isDebug, @NonNull String tag) {
        }

        public static void release() {
        }

        // Builds "(File.java:line)" for the first stack frame outside this class
        private static String callerInfo() {
                StackTraceElement caller = findCaller();
                StringBuilder builder = new StringBuilder(80);

                // Native frames carry no file or line, so a fixed marker is returned instead.
                if (caller.isNativeMethod()) return builder.append("(Native Method)").toString();

                String fileName = caller.getFileName();

                if (fileName == null) return builder.append("(Unknown Source)").toString();

                int lineNumber = caller.getLineNumber();
                builder.append('(').append(fileName);

                // StackTraceElement reports a negative line number when the line is unknown, so
                // only the file name is written, e.g. "(Main.java)".
                if (lineNumber >= 0) builder.append(':').append(lineNumber);

                builder.append(')');

                return builder.toString();
        }

        /**
         * Returns the first frame that directly follows a Logger frame. For a stack running
         * Thread.getStackTrace, Logger.findCaller, Logger.callerInfo, Logger.debugWithTag,
         * Logger.debug, then MainActivity.onCreate, the top Thread frames are skipped because no
         * Logger frame precedes them. The Logger frames set isPreviousInternal, and
         * MainActivity.onCreate is returned. The scan returns null when no such frame exists.
         */
        private static StackTraceElement findCaller() {
                StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
                boolean isPreviousInternal = false;

                for (StackTraceElement stack : callStack) {
                        String className = stack.getClassName();
                        boolean isInternal = className.equals(Logger.class.getName());

                        if (isPreviousInternal && !isInternal) return stack;

                        isPreviousInternal = isInternal;
                }

                return null;
        }

        public static void debug(Object message) {
                debugWithTag(tag, message);
        }

        public static void debugWithTag(String tg, Object message) {
                // %s renders the message with String.valueOf, so a null message prints as "null";
                // the caller location is appended after a run of spaces.
                if (enabled && !suppress) Log.d(tg, String.format("%s                  %s", message, callerInfo()));
                else if (enabled) {

                }
        }

        public static void trace(Object message) {
                debugWithTag(tag, message);
        }

        public static void error(String tg, Object message) {
                if (enabled && !suppress) Log.e(tg, String.format("%s                  %s", message, callerInfo()));
                else if (enabled) {

                }
        }

        public static void errorFormat(String tg, String format, Object... args) {
                // A format string that does not match args throws an IllegalFormatException from
                // String.format.
                if (enabled && !suppress) Log.e(tag, String.format(Locale.getDefault(), format, args));
                else if (enabled) {

                }
        }

        public static void warnFormat(String tg, String format, Object... args) {
                if (enabled && !suppress) Log.w(tag, String.format(Locale.getDefault(), format, args));
                else if (enabled) {

                }
        }

        public static void logDefault(Object message) {
                debugWithTag(tag, message);
        }

        public static void errorWithTag(String tg, Object message) {
                if (enabled && !suppress) Log.e(tg, String.format("%s                  %s", message, callerInfo()));
                else if (enabled) {

                }
        }
}
