/*
 * Tests the media plug-in's broadcasts end to end through its Swing windows. Each test opens the
 * broadcast dialog with open(false), picks a source, presses OK and waits on the fixture's closes
 * count. It then listens with RtpProbe on local ports and reads back the plug-in's state and
 * windows. Attendee changes, Close, stopSession and reset are checked by asking that packets on a
 * port stop arriving.
 */
package app.media;

import static app.media.Gui.click;
import static app.media.Gui.clickAndWait;
import static app.media.Gui.edt;
import static app.media.Gui.find;
import static app.media.Gui.waitFor;
import static app.media.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class TransmissionTest extends PluginFixture {

    /**
     * Starts a broadcast from both capture sources. It waits for closes to pass its value on entry
     * rather than 1, because a test may call it twice and the second call must then wait for 2.
     */
    void broadcastCapture() throws Exception {
        int before = closes;
        open(false);
        edt(() -> plugin.broadcastDialog.setSourceSelection(true, true));
        clickAndWait(plugin.broadcastDialog, "OK");
        waitFor(() -> closes == before + 1);
    }

    JList attendees() {
        return find(plugin.broadcastWindow, JList.class, null);
    }

    @Test
    public void aFileBroadcastGoesToEachAttendeeAddedAndNotToOneRemoved() throws Exception {
        String file = toneFile().getPath();
        open(false);
        clickAndWait(plugin.broadcastDialog, "Select File");
        edt(() -> find(plugin.broadcastDialog, JTextField.class, null).setText(file));
        clickAndWait(plugin.broadcastDialog, "OK");
        waitFor(() -> closes == 1);
        // For this file source the plug-in reports mode 1 and source type 0. The capture broadcast
        // below reports source type 1 and also sends JPEG video.
        assertEquals(1, plugin.getMode());
        assertEquals(0, plugin.getSourceType());

        // addTargets returns the tab-separated host and port it was given. Once the attendee is
        // added, GSM audio reaches port 7010 and the name shows in the attendee list.
        assertEquals("127.0.0.1\t7010", plugin.addTargets("127.0.0.1\t7010", "Guest"));
        List<byte[]> packets = RtpProbe.collect(7010, 1500);
        assertFalse(packets.isEmpty());
        assertEquals(RtpProbe.GSM, RtpProbe.payloadType(packets.get(0)));
        assertEquals(1, attendees().getModel().getSize());
        assertEquals("Guest", attendees().getModel().getElementAt(0));

        plugin.removeTargets("127.0.0.1\t7010", "Guest");
        // The short first collect drains packets already in flight at removal. This way the
        // one-second collect after it sees only later traffic and must be empty.
        RtpProbe.collect(7010, 300);
        assertTrue(RtpProbe.collect(7010, 1000).isEmpty());
        assertEquals(0, attendees().getModel().getSize());
    }

    @Test
    public void captureSendsJpegVideoShowsTheMonitorAndCloseFreesTheDevice() throws Exception {
        broadcastCapture();
        TransmissionWindow window = plugin.broadcastWindow;
        assertEquals(1, plugin.getSourceType());
        assertEquals(1, plugin.getMode());
        List<byte[]> video = RtpProbe.collect(6950, 1500);
        assertFalse(video.isEmpty());
        assertEquals(RtpProbe.JPEG, RtpProbe.payloadType(video.get(0)));
        // The JPEG header of the first video packet gives the frame size, 176x144.
        assertEquals("176x144", RtpProbe.jpegSize(video.get(0)));
        assertEquals(RtpProbe.GSM, RtpProbe.payloadType(RtpProbe.collect(6960, 1000).get(0)));
        waitFor(() -> window.visualComponent != null && window.visualComponent.isShowing());

        clickAndWait(window, "Close");
        assertFalse(window.isDisplayable());
        RtpProbe.collect(6950, 300);
        assertTrue(RtpProbe.collect(6950, 1000).isEmpty());

        // Starting a capture broadcast again after Close must again yield video on 6950.
        broadcastCapture();
        assertFalse(RtpProbe.collect(6950, 1500).isEmpty());
    }

    @Test
    public void statisticsShowEachStreamAsItIsWhenShown() throws Exception {
        broadcastCapture();
        click(plugin.broadcastWindow, "Transmission Statistics");
        JDialog stats = (JDialog) window("Transmission Statistics");
        JTable table = find(stats, JTable.class, null);
        assertEquals(2, table.getRowCount());
        assertEquals("Video 1", table.getValueAt(0, 0));
        assertEquals(6950, table.getValueAt(0, 1));
        assertEquals("Audio 1", table.getValueAt(1, 0));
        assertEquals(6960, table.getValueAt(1, 1));
        long bytes = ((Number) table.getValueAt(0, 2)).longValue();
        long packets = ((Number) table.getValueAt(0, 3)).longValue();

        Thread.sleep(1000);
        // Pressing the button again must update the very table fetched above. Its byte and packet
        // counts for the video row must therefore grow over the one-second pause.
        clickAndWait(plugin.broadcastWindow, "Transmission Statistics");
        assertTrue(((Number) table.getValueAt(0, 2)).longValue() > bytes);
        assertTrue(((Number) table.getValueAt(0, 3)).longValue() > packets);
    }

    @Test
    public void stopSessionEndsTheBroadcastAndResetStopsTheHostsController() throws Exception {
        broadcastCapture();
        TransmissionWindow window = plugin.broadcastWindow;
        // After stopSession the window is disposed, and audio on 6960 stops, drained as above.
        edt(() -> plugin.stopSession());
        assertFalse(window.isDisplayable());
        RtpProbe.collect(6960, 300);
        assertTrue(RtpProbe.collect(6960, 1000).isEmpty());

        // reset then reaches the host controller exactly once, as counted by the fixture's stops.
        plugin.reset();
        assertEquals(1, stops);
    }

    @Test
    public void aPlayerWithNeitherPictureNorMonitorStillStarts() throws Exception {
        Player player = Manager.createPlayer(new MediaLocator("file:" + toneFile().getPath()));
        // The window is built around a player made here, outside the plug-in. The test only needs
        // that player to reach Started, and closes it itself.
        edt(() -> new TransmissionWindow(player, "Tone", true, true, null));
        waitFor(() -> player.getState() == Player.Started);
        player.close();
    }

    @Test
    public void inMulticastModeAttendeesChangeNoDestination() throws Exception {
        open(false);
        clickAndWait(plugin.broadcastDialog, "Audio");
        clickAndWait(plugin.broadcastDialog, "Use MultiCast (Will not work with many internet routers)");
        clickAndWait(plugin.broadcastDialog, "OK");
        waitFor(() -> closes == 1);
        assertTrue(plugin.isAllowed());

        // In multicast mode addTargets still returns its argument, but nothing reaches the
        // attendee's port and the list stays empty. Removing the attendee leaves the broadcast
        // window open.
        assertEquals("127.0.0.1\t7010", plugin.addTargets("127.0.0.1\t7010", "Guest"));
        assertTrue(RtpProbe.collect(7010, 1000).isEmpty());
        assertEquals(0, attendees().getModel().getSize());
        plugin.removeTargets("127.0.0.1\t7010", "Guest");
        assertNotNull(plugin.broadcastWindow);
    }
}
