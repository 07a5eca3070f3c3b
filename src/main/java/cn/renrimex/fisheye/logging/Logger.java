/*
 * Writes Android log lines prefixed with the thread name and the caller's file, line and method.
 * Everything is dropped while the public enabled flag is false.
 */
package cn.renrimex.fisheye.logging;

import android.util.Log;

public class Logger {
    private static int logLevel = Log.DEBUG;
    private static String logTag = "print";
    public static boolean enabled = true;

    private static String getCallerLocation() {
        // Index 3 skips getCallerLocation, printLog and the public logging method, which leaves
        // the code that called Logger; calling printLog through any other path would shift this
        // index.
        StackTraceElement caller = new Exception().getStackTrace()[3];
        StringBuffer sb = new StringBuffer();
        return sb.append("(").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(").").append(caller.getMethodName()).append(":").toString();
    }

    private static void printLog(int level, String tag, String message) {
        if (!enabled) {
            return ;
        }

        String threadName = Thread.currentThread().getName();
        Log.println(level, tag, threadName + " " + getCallerLocation() + " " + message);
    }

    public static void logPrint(String message) {
        // Logs at ERROR priority under the fixed tag "print".
        printLog(Log.ERROR, logTag, message);
    }

    public static void logDebug(String tag, String message) {
        printLog(Log.DEBUG, tag, message);
    }

    public static void logInfo(String tag, String message) {
        printLog(Log.INFO, tag, message);
    }

    public static void logError(String tag, String message) {
        printLog(Log.ERROR, tag, message);
    }

}
