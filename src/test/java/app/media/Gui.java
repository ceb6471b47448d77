/*
 * Finds components by type and label through a recursive walk of the container tree, and runs each
 * read or change of Swing state on the event thread through invokeAndWait so the test thread sees
 * settled state. waitFor is the polling loop that window and dismissMessage build on.
 */
package app.media;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Drives the plug-in's windows as a user would, from the test thread.
 */
class Gui {

    static void edt(Runnable action) throws Exception {
        // invokeAndWait blocks until the action has run; an exception thrown inside it reaches the
        // caller wrapped.
        EventQueue.invokeAndWait(action);
    }

    /**
     * Waits up to 20 s for the condition, checked on the event thread.
     */
    static void waitFor(final Callable<Boolean> condition) throws Exception {
        // A one-element array, since the lambda cannot assign a local variable.
        final boolean[] met = new boolean[1];
        // 200 tries with a 100 ms sleep between them give the 20 s limit.
        for (int i = 0; i < 200 && !met[0]; i++) {
            edt(() -> {
                try {
                    met[0] = condition.call();
                } catch (Exception e) {
                    // A condition that throws, such as one reading a component not yet built,
                    // counts as not met and is tried again.
                    met[0] = false;
                }
            });
            if (!met[0]) {
                Thread.sleep(100);
            }
        }
        if (!met[0]) {
            throw new AssertionError("timed out");
        }
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : all(root)) {
            // Only buttons and labels have a label here; other components can match only when text
            // is null.
            String label = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JLabel ? ((JLabel) c).getText() : null;
            // The first match in the walk's order is returned, so among same-labelled buttons the
            // earliest wins.
            if (type.isInstance(c) && (text == null || text.equals(label))) {
                return type.cast(c);
            }
        }
        return null;
    }

    /**
     * Clicks the button without waiting, as its action may show a modal message.
     */
    static void click(Container root, String text) {
        final AbstractButton button = find(root, AbstractButton.class, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        // doClick runs later on the event thread, so a modal box it opens cannot block the test
        // thread.
        EventQueue.invokeLater(button::doClick);
    }

    static void clickAndWait(Container root, String text) throws Exception {
        click(root, text);
        // An empty task queued after the click returns only once the click's handler has run.
        edt(() -> { });
    }

    /**
     * Selects the first item starting with the text in the box that has one.
     */
    static void select(Container root, String text) throws Exception {
        for (Component c : all(root)) {
            if (c instanceof JComboBox) {
                JComboBox box = (JComboBox) c;
                for (int i = 0; i < box.getItemCount(); i++) {
                    // Items match by prefix, so "5" would also pick "50" if that item came first.
                    if (String.valueOf(box.getItemAt(i)).startsWith(text)) {
                        final int index = i;
                        edt(() -> box.setSelectedIndex(index));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    static java.util.List<Component> all(Container root) {
        java.util.List<Component> found = new java.util.ArrayList<Component>();
        // Depth first: each container's children are listed right after it.
        for (Component c : root.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                found.addAll(all((Container) c));
            }
        }
        return found;
    }

    static Window window(final String title) throws Exception {
        final Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Dialog ? ((Dialog) w).getTitle()
                        : w instanceof Frame ? ((Frame) w).getTitle() : null;
                // Only showing windows count; if several match, the last one in Window.getWindows
                // is kept.
                if (w.isShowing() && title.equals(t)) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for a message box, closes it and returns its message.
     */
    static String dismissMessage() throws Exception {
        final String[] message = new String[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing()
                        ? find((JDialog) w, JOptionPane.class, null) : null;
                if (pane != null) {
                    message[0] = String.valueOf(pane.getMessage());
                    // Disposing the dialog closes the message box without pressing any of its
                    // buttons.
                    w.dispose();
                }
            }
            return message[0] != null;
        });
        return message[0];
    }
}
