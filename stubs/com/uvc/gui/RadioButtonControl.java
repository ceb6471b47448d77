package com.uvc.gui;

import javax.swing.JRadioButton;

/**
 * Stand-in for the host messenger's radio button (com.uvc).
 */
public class RadioButtonControl extends JRadioButton {
}
