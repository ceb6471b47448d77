package com.uvc.core;

import java.awt.Frame;

/**
 * Stand-in for the host messenger's application (com.uvc), which loads the
 * plug-in. The example host extends it.
 */
public abstract class AbstractApplication {

    public abstract DesktopExtensions getDesktopExtensions();

    /**
     * Asks the user the question and restarts the application if they agree.
     */
    public abstract void restartApp(Frame parent, String question);
}
