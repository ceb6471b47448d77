/*
 * Supplies a titled tab holding a topic field, and doOk refuses, with a message over the owner
 * dialog, while that topic is blank.
 */
package example;

import com.uvc.module.PluggablePanelInterface;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The example host's own tab in the broadcast options dialog, standing in
 * for the messenger's conference panel: OK needs a topic.
 */
public class ExamplePanel implements PluggablePanelInterface {

    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    final JTextField topicField = new JTextField("Example conference", 20);
    private Dialog owner;

    public ExamplePanel() {
        panel.add(new JLabel("Topic:"));
        panel.add(topicField);
    }

    public void initialize(Dialog owner, Object module) {
        this.owner = owner;
    }

    public String getTitle() {
        return "Conference";
    }

    public Component getPanel() {
        return panel;
    }

    public boolean doOk(boolean closing) {
        if (topicField.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(owner, "Please give the conference a topic.");
            return false;
        }
        return true;
    }
}
