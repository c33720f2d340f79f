/*
 * Static wrappers over Android's Log that send every message, at debug, info, warn or error level,
 * under one fixed tag, so a single logcat filter shows them all.
 */
package net.telvonix.httpserver.utils;

import android.util.Log;

public class Logger {

    private static final String LOGGING_TAG = "matt1.http";

    public static void debug(String pMessage) {
        Log.d(LOGGING_TAG, pMessage);
    }

    public static void info(String pMessage) {
        Log.i(LOGGING_TAG, pMessage);
    }

    public static void error(String pMessage) {
        Log.e(LOGGING_TAG, pMessage);
    }
    
    public static void warn(String pMessage) {
		Log.w(LOGGING_TAG, pMessage);
	}
}
