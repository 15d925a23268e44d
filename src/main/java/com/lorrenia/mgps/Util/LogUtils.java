/*
 * Writes one debug line with the method name followed by its values joined by commas, such as
 * "search a, b".
 */
package com.lorrenia.mgps.Util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    /** Logs a method's name and the values it was given. */
    public static void log(String tag, String method, String... values) {
        Log.d(tag, method + " " + TextUtils.join(", ", values));
    }
}
