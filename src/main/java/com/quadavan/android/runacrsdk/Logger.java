/*
 * Writes debug messages to the Android log under one fixed tag, and only while the static
 * debugEnabled flag is true.
 */
package com.quadavan.android.runacrsdk;

import android.util.Log;

public class Logger {
    public static boolean debugEnabled = false;

    public static void log(String className, String message){
        if(!debugEnabled)
            return;
        Log.d("QuadaVanLog", "Class "+className+": "+message);
    }
}
