package com.uvc.ui.wizard;

import com.uvc.ui.BaseDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Stand-in for the host messenger's wizard buttons (com.uvc): Back, Next
 * (Finish on the last page), Cancel and, where asked, Help.
 */
public class WizardNavigationBar extends JPanel implements ActionListener {

    private final BaseDialog dialog;
    private final WizardSteps steps;
    private final JButton backButton = new JButton("< Back");
    private final JButton nextButton = new JButton();
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton helpButton = new JButton("Help");
    private int page = 0;

    public WizardNavigationBar(BaseDialog dialog, WizardSteps steps, boolean help) {
        super(new FlowLayout(FlowLayout.TRAILING));
        this.dialog = dialog;
        this.steps = steps;
        add(backButton);
        add(nextButton);
        add(cancelButton);
        if (help) {
            add(helpButton);
        }
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        update();
    }

    private void update() {
        backButton.setEnabled(page > 0);
        nextButton.setText(steps.isLastPage(page) ? "Finish" : "Next >");
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            page = steps.previousPage(page);
        } else if (source == nextButton) {
            if (steps.isLastPage(page)) {
                steps.finish();
            } else {
                page = steps.nextPage(page);
            }
        } else if (source == cancelButton) {
            dialog.close();
        } else {
            dialog.showHelp();
        }
        update();
    }
}
