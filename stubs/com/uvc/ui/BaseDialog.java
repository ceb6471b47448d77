package com.uvc.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Stand-in for the host messenger's base dialog (com.uvc), which we do not
 * have: the OK, close and accepted-state plumbing of the plug-in's dialogs.
 */
public class BaseDialog extends JDialog {

    private boolean accepted = false;
    private Runnable onHidden;

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public BaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * The dialog's OK. The ButtonBar hides the dialog when it returns true.
     */
    public boolean applyAndClose() {
        return true;
    }

    public void showHelp() {
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Shows the dialog; the callback runs when it closes.
     */
    public void showDialog(Component parent, Runnable callback, boolean modal) {
        onHidden = callback;
        setModal(modal);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Closes the dialog as its close box does.
     */
    public void requestClose() {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    public void close() {
        setVisible(false);
        finishDialog();
        if (onHidden != null) {
            onHidden.run();
        }
    }

    /**
     * Called when the dialog closes.
     */
    public void finishDialog() {
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // the dialog's own window listeners hear of the close box first
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        }
    }
}
