package com.uvc.utils;

/**
 * Stand-in for the host messenger's log (com.uvc): writes to standard error.
 */
public class UVCLogger {

    public static void error(Throwable t, String message, boolean trace) {
        System.err.println(message == null ? String.valueOf(t) : message + t);
        if (trace && t != null) {
            t.printStackTrace();
        }
    }

    public static void info(String message) {
        System.err.println(message);
    }
}
