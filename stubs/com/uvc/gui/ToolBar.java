package com.uvc.gui;

import javax.swing.JToolBar;

/**
 * Stand-in for the host messenger's tool bar (com.uvc).
 */
public class ToolBar extends JToolBar {
}
