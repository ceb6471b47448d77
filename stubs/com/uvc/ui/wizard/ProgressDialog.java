package com.uvc.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host messenger's progress dialog (com.uvc). It shows the
 * progress set from another thread and closes itself at the maximum.
 */
public class ProgressDialog extends JDialog implements Runnable {

    private final JLabel messageLabel = new JLabel();
    private final JProgressBar progressBar;
    private volatile int progress;
    private volatile int result = 0;

    public ProgressDialog(Frame parent, boolean modal, String title, int min, int max) {
        super(parent, title, modal);
        progressBar = new JProgressBar(min, max);
        progress = min;
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setMessage(String message, boolean error) {
        messageLabel.setText(message);
        messageLabel.setForeground(error ? Color.RED : null);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgress(int value) {
        progress = value;
        SwingUtilities.invokeLater(this);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Shows the progress on the event thread, and closes at the maximum.
     */
    public void run() {
        progressBar.setValue(progress);
        if (progress >= progressBar.getMaximum()) {
            dispose();
        }
    }

    @Override
    public void show() {
        // the work may have ended before the dialog was shown
        if (progress < progressBar.getMaximum()) {
            super.show();
        }
    }
}
