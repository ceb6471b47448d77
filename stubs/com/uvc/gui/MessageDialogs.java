package com.uvc.gui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Stand-in for the host messenger's message boxes (com.uvc).
 */
public class MessageDialogs {

    /**
     * Shows a message; type is a JOptionPane message type.
     */
    public static void showMessage(Component parent, Object message, String title,
            int type, boolean modal) {
        JDialog dialog = new JOptionPane(message, type).createDialog(parent, title);
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    public static void showException(Component parent, Throwable t, String title,
            int type, boolean modal) {
        showMessage(parent, t.toString(), title, type, modal);
    }
}
