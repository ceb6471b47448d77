package com.uvc.utils;

import locale.ResourceBundleProvider;

/**
 * Stand-in for the host messenger's string lookup (com.uvc).
 */
public class LocaleUtils {

    public static String getString(String bundleName, String key) {
        return ResourceBundleProvider.getBundle(bundleName).getString(key);
    }
}
