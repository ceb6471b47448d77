/*
 * Drives the broadcast dialog through the Gui helpers and checks which controls each source
 * enables, what OK does when nothing is chosen or the host panel refuses, what the capture and
 * output option dialogs store, and what the broadcast then sends. Sent data is read back with
 * RtpProbe on the local ports, 6950 carrying video and 6960 audio, so each format check is a check
 * of real RTP traffic.
 */
package app.media;

import static app.media.Gui.click;
import static app.media.Gui.clickAndWait;
import static app.media.Gui.dismissMessage;
import static app.media.Gui.edt;
import static app.media.Gui.find;
import static app.media.Gui.select;
import static app.media.Gui.waitFor;
import static app.media.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uvc.module.PluggablePanelInterface;

import example.StandInDevices;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.format.VideoFormat;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class BroadcastDialogTest extends PluginFixture {

    @Test
    public void okWithNothingToSendShowsTheErrorAndKeepsTheDialogOpen() throws Exception {
        // open(false) shows the dialog rather than the wizard, with no host panel.
        open(false);
        // Nothing is chosen to send yet, so OK must refuse with a message.
        click(plugin.broadcastDialog, "OK");
        assertEquals("Please select Video or Audio for the capture source", dismissMessage());
        assertTrue(plugin.broadcastDialog.isVisible());
        // No broadcast window and no onClose call show that the refused OK started nothing.
        assertNull(plugin.broadcastWindow);
        assertEquals(0, closes);
    }

    @Test
    public void sourceRadiosEnableTheirControlsAndCaptureOnlyWhatADeviceHas() throws Exception {
        open(false);
        BroadcastDialog dialog = plugin.broadcastDialog;
        // Choosing a file source enables Browse and disables the capture controls; Capture
        // reverses that.
        clickAndWait(dialog, "Select File");
        assertTrue(find(dialog, AbstractButton.class, "Browse...").isEnabled());
        assertFalse(find(dialog, AbstractButton.class, "Video").isEnabled());
        assertFalse(find(dialog, AbstractButton.class, "Capture Options...").isEnabled());
        clickAndWait(dialog, "Capture");
        assertFalse(find(dialog, AbstractButton.class, "Browse...").isEnabled());
        assertTrue(find(dialog, AbstractButton.class, "Video").isEnabled());
        assertTrue(find(dialog, AbstractButton.class, "Audio").isEnabled());
        // Cancel closes the dialog so it can be reopened with a changed device list.
        clickAndWait(dialog, "Cancel");

        // With the video device removed from the registry before open, only Audio may be enabled;
        // the finally puts the device back so later tests still find it.
        CaptureDeviceInfo video = CaptureDeviceManager.getDevice(StandInDevices.VIDEO_DEVICE);
        CaptureDeviceManager.removeDevice(video);
        try {
            open(false);
            assertFalse(find(plugin.broadcastDialog, AbstractButton.class, "Video").isEnabled());
            assertTrue(find(plugin.broadcastDialog, AbstractButton.class, "Audio").isEnabled());
        } finally {
            CaptureDeviceManager.addDevice(video);
        }
    }

    @Test
    public void theHostsPanelIsTheFirstTabAndItsDoOkGatesOk() throws Exception {
        // The array lets the anonymous panel read a flag the test flips between the two OK clicks.
        final boolean[] ok = {false};
        final Component tab = new JLabel("host panel");
        open(false, new PluggablePanelInterface() {
            public void initialize(Dialog owner, Object module) {
            }

            public String getTitle() {
                return "Conference";
            }

            public Component getPanel() {
                return tab;
            }

            public boolean doOk(boolean closing) {
                return ok[0];
            }
        });
        BroadcastDialog dialog = plugin.broadcastDialog;
        // The host panel's title must be at index 0 of the tabbed pane.
        assertEquals("Conference", find(dialog, JTabbedPane.class, null).getTitleAt(0));
        clickAndWait(dialog, "Audio");
        // With doOk returning false, OK leaves the dialog up and starts no broadcast, even with
        // Audio chosen.
        clickAndWait(dialog, "OK");
        assertTrue(dialog.isVisible());
        assertNull(plugin.broadcastWindow);

        ok[0] = true;
        clickAndWait(dialog, "OK");
        // onClose is counted by the fixture, so waiting for one call shows the broadcast began.
        waitFor(() -> closes == 1);
        assertFalse(dialog.isVisible());
        assertNotNull(plugin.broadcastWindow);
    }

    @Test
    public void captureOptionsOkStoresTheChoiceAndTheBroadcastSendsIt() throws Exception {
        open(false);
        clickAndWait(plugin.broadcastDialog, "Video");
        // The options dialog is looked up by its title once it shows.
        click(plugin.broadcastDialog, "Capture Options...");
        Window capture = window("Capture");
        // Large Video and a frame rate of 5 are chosen; select takes the first combo item whose
        // text starts with 5.
        clickAndWait((Dialog) capture, "Large Video");
        select((Dialog) capture, "5");
        clickAndWait((Dialog) capture, "OK");

        assertFalse(capture.isVisible());
        // After OK the choice is in the plug-in's video device record: 320x240, enabled, and
        // naming the video device.
        VideoFormat stored = (VideoFormat) plugin.getVideoDevice().format;
        assertEquals(new Dimension(320, 240), stored.getSize());
        assertTrue(plugin.getVideoDevice().enabled);
        assertEquals(StandInDevices.VIDEO_DEVICE, plugin.getVideoDevice().mediaLabel);

        clickAndWait(plugin.broadcastDialog, "OK");
        // For 1.5 s on the video port the first packet must be JPEG/RTP at 320x240; at 5 frames a
        // second about 7 distinct timestamps arrive, and 4 to 10 allows for start-up and timing
        // slack.
        List<byte[]> packets = RtpProbe.collect(6950, 1500);
        assertFalse(packets.isEmpty());
        assertEquals(RtpProbe.JPEG, RtpProbe.payloadType(packets.get(0)));
        assertEquals("320x240", RtpProbe.jpegSize(packets.get(0)));
        int frames = RtpProbe.frames(packets);
        assertTrue(frames + " frames in 1.5 s", frames >= 4 && frames <= 10);
    }

    @Test
    public void captureOptionsOfAudioAloneGiveTheAudioDeviceAndNoVideo() throws Exception {
        open(false);
        CaptureDeviceInfo video = CaptureDeviceManager.getDevice(StandInDevices.VIDEO_DEVICE);
        CaptureDeviceManager.removeDevice(video);
        try {
            final CaptureSettingsDialog[] capture = new CaptureSettingsDialog[1];
            // Built directly on the event thread while only audio is registered, the options
            // dialog must offer the audio device and no video device or format.
            edt(() -> capture[0] = new CaptureSettingsDialog(plugin.broadcastDialog, false, plugin, true, false));
            assertEquals(StandInDevices.AUDIO_DEVICE, capture[0].getSelectedAudioDevice().getName());
            assertNotNull(capture[0].getSelectedAudioFormat());
            assertNull(capture[0].getSelectedVideoDevice());
            assertNull(capture[0].getSelectedVideoFormat());
            // applyAndClose stores the selection: audio enabled, video disabled.
            edt(() -> capture[0].applyAndClose());
            assertTrue(plugin.getAudioDevice().enabled);
            assertFalse(plugin.getVideoDevice().enabled);
        } finally {
            CaptureDeviceManager.addDevice(video);
        }
    }

    @Test
    public void theOtherSizeListsTheEncodingsOfThatSize() throws Exception {
        // A device whose two formats differ in both size and encoding: YUV at 160x120, RGB at
        // 320x240.
        CaptureDeviceInfo camera = new CaptureDeviceInfo("Two encoding camera", new MediaLocator("testcard://video"),
                new Format[] {new VideoFormat(VideoFormat.YUV, new Dimension(160, 120), Format.NOT_SPECIFIED, Format.byteArray, 15f),
                    new VideoFormat(VideoFormat.RGB, new Dimension(320, 240), Format.NOT_SPECIFIED, Format.intArray, 15f)});
        CaptureDeviceManager.addDevice(camera);
        try {
            open(false);
            clickAndWait(plugin.broadcastDialog, "Video");
            click(plugin.broadcastDialog, "Capture Options...");
            Dialog capture = (Dialog) window("Capture");
            select(capture, "Two encoding camera");
            // Picking the large size must also switch to RGB, the only encoding this device offers
            // at 320x240.
            clickAndWait(capture, "Large Video");
            clickAndWait(capture, "OK");
            VideoFormat stored = (VideoFormat) plugin.getVideoDevice().format;
            assertEquals(VideoFormat.RGB, stored.getEncoding());
            assertEquals(new Dimension(320, 240), stored.getSize());
        } finally {
            CaptureDeviceManager.removeDevice(camera);
        }
    }

    @Test
    public void captureOptionsCancelOrCloseBoxDropTheSelection() throws Exception {
        open(false);
        BroadcastDialog dialog = plugin.broadcastDialog;
        clickAndWait(dialog, "Audio");
        clickAndWait(dialog, "Capture Options...");
        // captureSelector holds the open options dialog; CaptureSelectCallback sets it to null
        // when that dialog closes without OK.
        CaptureSettingsDialog capture = dialog.captureSelector;
        clickAndWait(capture, "Cancel");
        assertFalse(capture.isVisible());
        assertNull(dialog.captureSelector);

        clickAndWait(dialog, "Capture Options...");
        capture = dialog.captureSelector;
        final CaptureSettingsDialog closing = capture;
        // requestClose acts as the close box; it too must drop the selection and leave no audio
        // device stored.
        edt(() -> closing.requestClose());
        assertFalse(capture.isVisible());
        assertNull(dialog.captureSelector);
        assertNull(plugin.getAudioDevice());
    }

    @Test
    public void outputFormatChoicesAreWhatTheStreamsCarry() throws Exception {
        open(false);
        clickAndWait(plugin.broadcastDialog, "Video");
        clickAndWait(plugin.broadcastDialog, "Audio");
        click(plugin.broadcastDialog, "Output Format");
        Dialog output = (Dialog) window("Output Options");
        // ULAW for audio and 160x120 for video are picked here, then checked on the wire after OK.
        select(output, "ULAW/rtp");
        select(output, "160x120");
        clickAndWait(output, "OK");
        assertFalse(output.isVisible());

        clickAndWait(plugin.broadcastDialog, "OK");
        // The audio port is read for 1.5 s first, then the video port for 1 s.
        List<byte[]> audio = RtpProbe.collect(6960, 1500);
        assertFalse(audio.isEmpty());
        assertEquals(RtpProbe.ULAW, RtpProbe.payloadType(audio.get(0)));
        List<byte[]> video = RtpProbe.collect(6950, 1000);
        assertEquals("160x120", RtpProbe.jpegSize(video.get(0)));
    }

    @Test
    public void helpShowsTheMediaHelpPage() throws Exception {
        open(false);
        click(plugin.broadcastDialog, "Help");
        Dialog help = (Dialog) window("Help");
        // The text is polled, since the page may not be loaded yet when the window shows.
        waitFor(() -> find(help, JEditorPane.class, null).getText().contains("Broadcasting media"));
    }
}
