package com.uvc.module;

import java.awt.Component;
import java.awt.Dialog;

/**
 * Stand-in for the host messenger's panel that a module's dialog shows as a
 * tab (com.uvc). The host hands it in; doOk gates the dialog's OK.
 */
public interface PluggablePanelInterface {

    void initialize(Dialog owner, Object module);

    String getTitle();

    Component getPanel();

    boolean doOk(boolean closing);
}
