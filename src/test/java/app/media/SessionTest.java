/*
 * Starts a real broadcast to the local ports, joins it with createSession, and checks that each
 * received stream opens its own window titled Received and that the SessionListener is told
 * exactly once, whether the sender stops or the user closes the windows. Targets are written as
 * address/port; a target in another form, or a port already taken, makes createSession return null
 * without telling the listener.
 */
package app.media;

import static app.media.Gui.clickAndWait;
import static app.media.Gui.edt;
import static app.media.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.media.api.Session;
import app.media.api.SessionListener;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class SessionTest extends PluginFixture {

    final List<Session> ended = new ArrayList<Session>();
    /**
     * The listener records each ended session so tests can count the calls.
     */
    final SessionListener listener = ended::add;

    Session session;

    @After
    public void leave() {
        // Closed after each test so its sockets and windows are freed.
        if (session != null) {
            session.close();
        }
    }

    Session join() {
        session = plugin.createSession("127.0.0.1",
                new String[]{"127.0.0.1/6950", "127.0.0.1/6960"}, frame, listener, "Received");
        return session;
    }

    List<JDialog> windows() {
        List<JDialog> found = new ArrayList<JDialog>();
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "Received".equals(((JDialog) w).getTitle())) {
                found.add((JDialog) w);
            }
        }
        return found;
    }

    void broadcast() throws Exception {
        open(false);
        // The selection is set directly rather than by clicks; one onClose call then shows the
        // broadcast began.
        edt(() -> plugin.broadcastDialog.setSourceSelection(true, true));
        clickAndWait(plugin.broadcastDialog, "OK");
        waitFor(() -> closes == 1);
    }

    @Test
    public void eachReceivedStreamPlaysInAWindowAndTheBroadcastsEndEndsTheSession() throws Exception {
        broadcast();
        assertNotNull(join());
        waitFor(() -> windows().size() == 2);
        waitFor(() -> {
            for (JDialog w : windows()) {
                if (w.getContentPane().getComponentCount() == 2) {
                    return true;
                }
            }
            return false;
        });

        // JMF says BYE once its first RTCP reports have mapped the streams
        Thread.sleep(7000);
        edt(() -> plugin.stopSession());
        waitFor(() -> windows().isEmpty() && ended.size() == 1);
        // The extra half second lets a late second call arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, ended.size());
        assertEquals(session, ended.get(0));
    }

    @Test
    public void closingTheStreamWindowsEndsTheSessionOnce() throws Exception {
        broadcast();
        join();
        waitFor(() -> windows().size() == 2);
        for (JDialog w : windows()) {
            // Closing both windows must end the session only once, and the stopSession that
            // follows must not add a second call.
            edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        }
        waitFor(() -> ended.size() == 1);
        edt(() -> plugin.stopSession());
        Thread.sleep(500);
        assertEquals(1, ended.size());
    }

    @Test
    public void aSessionThatCannotBeSetUpIsNull() throws Exception {
        // A colon instead of a slash between address and port is not accepted, so no session is
        // made.
        assertNull(plugin.createSession("127.0.0.1", new String[]{"127.0.0.1:6980"},
                frame, listener, "Received"));
        // Holding port 6990 makes the second target fail, and the whole session is refused.
        DatagramSocket taken = new DatagramSocket(6990, InetAddress.getByName("127.0.0.1"));
        try {
            assertNull(plugin.createSession("127.0.0.1",
                    new String[]{"127.0.0.1/6980", "127.0.0.1/6990"}, frame, listener, "Received"));
        } finally {
            taken.close();
        }
        // Neither failed attempt may tell the listener.
        assertTrue(ended.isEmpty());
    }
}
