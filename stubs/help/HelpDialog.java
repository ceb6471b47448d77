package help;

import java.awt.Dialog;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host messenger's help window: shows the index.html page
 * of the given resource folder.
 */
public class HelpDialog extends JDialog {

    public HelpDialog(Dialog owner, boolean modal, String folder, String title,
            boolean resizable) {
        super(owner, title, modal);
        JEditorPane page = new JEditorPane();
        page.setEditable(false);
        try {
            page.setPage(HelpDialog.class.getResource(folder + "index.html"));
        } catch (IOException e) {
            page.setText(e.toString());
        }
        getContentPane().add(new JScrollPane(page));
        setResizable(resizable);
        setSize(500, 400);
        setLocationRelativeTo(owner);
    }
}
