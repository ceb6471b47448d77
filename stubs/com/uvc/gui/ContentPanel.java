package com.uvc.gui;

import javax.swing.JPanel;

/**
 * Stand-in for the host messenger's panel (com.uvc).
 */
public class ContentPanel extends JPanel {

    public ContentPanel() {
    }

    public ContentPanel(boolean doubleBuffered) {
        super(doubleBuffered);
    }
}
