package com.uvc.gui;

import javax.swing.JFrame;

/**
 * Stand-in for the host messenger's frame (com.uvc).
 */
public class BaseFrame extends JFrame {

    public BaseFrame(String title) {
        super(title);
    }
}
