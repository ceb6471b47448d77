package com.uvc.ui.wizard;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Stand-in for the host messenger's dialog banner (com.uvc): an icon beside
 * the dialog's purpose, under an optional title.
 */
public class HeaderBanner extends JLabel {

    public HeaderBanner(String title, String text, Icon icon) {
        super(title == null ? text : "<html><b>" + title + "</b><br>" + text, icon, LEADING);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    public void setActive(boolean active) {
        setEnabled(active);
    }
}
