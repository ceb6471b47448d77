package com.uvc.gui;

import javax.swing.JTextField;

/**
 * Stand-in for the host messenger's text field (com.uvc).
 */
public class TextFieldControl extends JTextField {
}
