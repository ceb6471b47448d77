package com.uvc.utils;

/**
 * Stand-in for the host messenger's utilities (com.uvc).
 */
public class Utils {

    /**
     * The folder the host runs from.
     */
    public static String getInstallDirectory() {
        return System.getProperty("user.dir");
    }
}
