package example;

import app.media.MediaPlugin;
import app.media.api.MediaController;
import app.media.api.MediaPluginInterface;
import app.media.api.Session;
import app.media.api.SessionListener;

import com.uvc.core.AbstractApplication;
import com.uvc.core.DesktopExtensions;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The example host: it plays the messenger that loads the media plug-in, and
 * does its part and no more. It registers the stand-in devices, restores the
 * plug-in's settings from ~/.media-plugin-settings and saves them at exit.
 *
 * Arguments: [unicast address] [multicast address]; both default to 127.0.0.1.
 */
public class ExampleHost extends AbstractApplication
        implements DesktopExtensions, MediaController, SessionListener, ActionListener, Runnable {

    static final File SETTINGS = new File(System.getProperty("user.home"), ".media-plugin-settings");

    final JFrame frame = new JFrame("Example messenger");
    final MediaPluginInterface plugin = new MediaPlugin(1, this);
    final ExamplePanel panel = new ExamplePanel();
    final JTextField unicastField;
    final JTextField multicastField;
    final JTextField attendeeField = new JTextField("Guest", 8);
    final JTextField attendeeAddressField = new JTextField("127.0.0.1 7000 7010", 14);
    final JTextField hostField = new JTextField("127.0.0.1", 10);
    final JTextField targetsField = new JTextField("127.0.0.1/6950 127.0.0.1/6960", 20);
    final JLabel status = new JLabel("Ready");
    Session session;

    ExampleHost(String unicast, String multicast) {
        unicastField = new JTextField(unicast, 10);
        multicastField = new JTextField(multicast, 10);
        if (SETTINGS.exists()) {
            try {
                plugin.setDataBlob(Files.readAllBytes(SETTINGS.toPath()));
            } catch (IOException e) {
                status.setText("Settings not read: " + e);
            }
        }
        JPanel rows = new JPanel(new GridLayout(0, 1));
        rows.add(row(new JLabel("Unicast address:"), unicastField,
                new JLabel("Multicast address:"), multicastField));
        rows.add(row(button("Start conversation..."), button("Broadcast options..."),
                button("Stop broadcast"), button("Reset"), button("Close dialogs")));
        rows.add(row(new JLabel("Attendee:"), attendeeField, new JLabel("host ports:"),
                attendeeAddressField, button("Add attendee"), button("Remove attendee")));
        rows.add(row(new JLabel("Join host:"), hostField, new JLabel("address/port ...:"),
                targetsField, button("Join broadcast"), button("Leave")));
        rows.add(row(button("Detect capture devices"), button("JMF registry...")));
        rows.add(row(status));
        frame.getContentPane().add(rows);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new Closer(this));
        frame.pack();
        frame.setVisible(true);
    }

    private JPanel row(java.awt.Component... components) {
        JPanel row = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));
        for (java.awt.Component c : components) {
            row.add(c);
        }
        return row;
    }

    private JButton button(String text) {
        JButton button = new JButton(text);
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        String attendee = attendeeAddressField.getText().trim().replaceAll("\\s+", "\t");
        if (command.equals("Start conversation...") || command.equals("Broadcast options...")) {
            plugin.open(frame, unicastField.getText(), multicastField.getText(), this, panel,
                    0, command.startsWith("Start"), this);
        } else if (command.equals("Stop broadcast")) {
            plugin.stopSession();
            status.setText("Broadcast stopped");
        } else if (command.equals("Reset")) {
            plugin.reset();
        } else if (command.equals("Close dialogs")) {
            plugin.close(frame);
        } else if (command.equals("Add attendee")) {
            plugin.addTargets(attendee, attendeeField.getText());
        } else if (command.equals("Remove attendee")) {
            plugin.removeTargets(attendee, attendeeField.getText());
        } else if (command.equals("Join broadcast")) {
            session = plugin.createSession(hostField.getText(),
                    targetsField.getText().trim().split("\\s+"), frame, this, "Broadcast received");
            status.setText(session == null ? "Could not join the broadcast" : "Joined the broadcast");
        } else if (command.equals("Leave")) {
            if (session != null) {
                session.close();
            }
        } else if (command.equals("Detect capture devices")) {
            status.setText("Devices detected: " + plugin.showPreferences(true, "1.0"));
        } else if (command.equals("JMF registry...")) {
            plugin.showPreferences(false, "1.0");
        }
    }

    /**
     * The plug-in's dialog has closed.
     */
    public void run() {
        status.setText("Broadcast started: video tracks " + plugin.getSourceType()
                + ", audio tracks " + plugin.getMode() + ", multicast " + plugin.isAllowed());
    }

    public void stop() {
        status.setText("Broadcast reset");
    }

    public void sessionClosed(Session closed) {
        status.setText("The received broadcast has ended");
    }

    public Frame getActiveFrame() {
        return frame;
    }

    public DesktopExtensions getDesktopExtensions() {
        return this;
    }

    /**
     * The stand-in cannot start itself again: it saves and ends, and the
     * user starts it again.
     */
    public void restartApp(Frame parent, String question) {
        if (JOptionPane.showConfirmDialog(parent, question, "Restart",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            exit();
        }
    }

    void exit() {
        plugin.close(frame);
        plugin.stopSession();
        try {
            Files.write(SETTINGS.toPath(), plugin.getDataBlob());
        } catch (IOException e) {
            System.err.println("Settings not saved: " + e);
        }
        System.exit(0);
    }

    static class Closer extends WindowAdapter {
        final ExampleHost host;

        Closer(ExampleHost host) {
            this.host = host;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            host.exit();
        }
    }

    public static void main(final String[] args) {
        StandInDevices.register();
        SwingUtilities.invokeLater(new Starter(args));
    }

    static class Starter implements Runnable {
        final String[] args;

        Starter(String[] args) {
            this.args = args;
        }

        public void run() {
            new ExampleHost(args.length > 0 ? args[0] : "127.0.0.1",
                    args.length > 1 ? args[1] : "127.0.0.1");
        }
    }
}
