package com.uvc.gui;

import java.awt.Window;

/**
 * Stand-in for the host messenger's window placement (com.uvc).
 */
public class WindowLayoutUtil {

    public static void applyLayout(Window window, boolean pack, boolean center) {
        if (pack) {
            window.pack();
        }
        if (center) {
            window.setLocationRelativeTo(window.getOwner());
        }
    }

    /**
     * Places a window of the given kind; the stand-in keeps no saved places.
     */
    public static void applyLayout(Window window, Class kind) {
        window.setLocationRelativeTo(null);
    }
}
