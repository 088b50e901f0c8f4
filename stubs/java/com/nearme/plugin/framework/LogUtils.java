// Stand-in for the SDK's plugin framework logging: android.util.Log under the tag given to logInit, when debugging.
package com.nearme.plugin.framework;

import android.util.Log;

public class LogUtils {
    public static boolean sDebug;
    private static String sTag = "Plugin";

    public static void logInit(boolean debug, String tag) {
        sDebug = debug;
        sTag = tag;
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(sTag, tag + ": " + msg);
        }
    }
}
