package com.uvc.ui;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Stand-in for the host messenger's section header (com.uvc): a bold label.
 */
public class HeaderPanel extends JLabel {

    public HeaderPanel() {
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
