package com.uvc.ui;

import javax.swing.JComboBox;

/**
 * Stand-in for the host messenger's combo box (com.uvc).
 */
public class CaptureComboBox extends JComboBox {
}
