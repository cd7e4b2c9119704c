package com.galbeto.music.util;

/**
 * The app's log: android.util.Log under the application tag when a call gives none, filtered by
 * level (-1 logs everything, else only that android.util.Log level and above).
 */
public class Log {
    private static String sApplicationTag = "";
    private static int sFilterLevel = -1;

    public static void setApplicationTag(String tag) {
        sApplicationTag = tag;
    }

    public static void setFilterLevel(int level) {
        sFilterLevel = level;
    }

    public static void v(String tag, String msg) {
        println(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg);
    }

    private static void println(int level, String tag, String msg) {
        if (sFilterLevel == -1 || level >= sFilterLevel) {
            android.util.Log.println(level, tag == null ? sApplicationTag : tag, String.valueOf(msg));
        }
    }
}
