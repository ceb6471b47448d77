package com.uvc.gui;

import javax.swing.JCheckBox;

/**
 * Stand-in for the host messenger's check box (com.uvc).
 */
public class CheckBoxControl extends JCheckBox {
}
