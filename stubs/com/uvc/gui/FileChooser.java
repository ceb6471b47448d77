package com.uvc.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Stand-in for the host messenger's file chooser (com.uvc).
 */
public class FileChooser extends JFileChooser {

    public static FileChooser getInstance(Component parent, boolean multiSelection) {
        FileChooser chooser = new FileChooser();
        chooser.setMultiSelectionEnabled(multiSelection);
        return chooser;
    }

    /**
     * A listener that puts the approved file into the field.
     */
    public static ActionListener getTextFieldBrowseListener(JTextField field) {
        return new TextFieldBrowseListener(field);
    }

    public int showUVCOpenDialog(Component parent) {
        return showOpenDialog(parent);
    }

    static class TextFieldBrowseListener implements ActionListener {
        final JTextField field;

        TextFieldBrowseListener(JTextField field) {
            this.field = field;
        }

        public void actionPerformed(ActionEvent e) {
            if (APPROVE_SELECTION.equals(e.getActionCommand())) {
                field.setText(((JFileChooser) e.getSource()).getSelectedFile().getPath());
            }
        }
    }
}
