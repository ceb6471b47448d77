package com.uvc.core;

import java.awt.Frame;

/**
 * Stand-in for the host messenger's desktop services (com.uvc).
 */
public interface DesktopExtensions {

    Frame getActiveFrame();
}
