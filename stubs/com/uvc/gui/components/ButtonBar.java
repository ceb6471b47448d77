package com.uvc.gui.components;

import com.uvc.ui.BaseDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Stand-in for the host messenger's dialog buttons (com.uvc): OK, Cancel and,
 * where asked, Help.
 */
public class ButtonBar extends JPanel implements ActionListener {

    private final BaseDialog dialog;
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton helpButton = new JButton("Help");

    public ButtonBar(BaseDialog dialog, boolean help) {
        super(new FlowLayout(FlowLayout.TRAILING));
        this.dialog = dialog;
        add(okButton);
        add(cancelButton);
        if (help) {
            add(helpButton);
        }
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        dialog.getRootPane().setDefaultButton(okButton);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            if (dialog.applyAndClose()) {
                dialog.setVisible(false);
            }
        } else if (source == cancelButton) {
            dialog.close();
        } else {
            dialog.showHelp();
        }
    }
}
