/*
 * Tests the plug-in's own state outside a broadcast: settings saved by getDataBlob and restored
 * into a fresh plug-in, the version check in setDataBlob, target strings, close for one frame, and
 * the preferences entry. Each test starts from the plug-in and host frame that PluginFixture
 * builds.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

import javax.media.format.VideoFormat;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

public class MediaPluginTest extends PluginFixture {

    @Test
    public void choicesMadeInTheDialogsSurviveARestartAndTheDialogsOpenWithThem() throws Exception {
        open(false);
        clickAndWait(plugin.broadcastDialog, "Video");
        click(plugin.broadcastDialog, "Capture Options...");
        Dialog capture = (Dialog) window("Capture");
        clickAndWait(capture, "Large Video");
        clickAndWait(capture, "OK");
        clickAndWait(plugin.broadcastDialog, "Cancel");
        // Source type 1 with a path is what later shows as Select File with that path filled in.
        plugin.setTransmitSourceType(1);
        plugin.setTransmitSource("/tmp/tone.wav");

        byte[] blob = plugin.getDataBlob();
        // A new plug-in plays the restart; only the blob carries the choices over to it.
        plugin = new MediaPlugin(2, application);
        plugin.setDataBlob(blob);

        assertEquals(new Dimension(320, 240), ((VideoFormat) plugin.getVideoDevice().format).getSize());
        assertTrue(plugin.getVideoDevice().enabled);
        assertFalse(plugin.getAudioDevice().enabled);
        open(false);
        // The reopened dialog shows the file source and path and keeps Video ticked; after
        // switching to Capture, the options dialog reopens with Large Video.
        assertTrue(find(plugin.broadcastDialog, AbstractButton.class, "Select File").isSelected());
        assertEquals("/tmp/tone.wav", find(plugin.broadcastDialog, JTextField.class, null).getText());
        assertTrue(find(plugin.broadcastDialog, AbstractButton.class, "Video").isSelected());
        clickAndWait(plugin.broadcastDialog, "Capture");
        click(plugin.broadcastDialog, "Capture Options...");
        assertTrue(find(window("Capture"), AbstractButton.class, "Large Video").isSelected());
    }

    @Test
    public void aBlobOfVersionOneOrLessIsIgnored() throws Exception {
        // Two bytes of 1 and then an Integer: per the test name, a version of one or less. After
        // reading it, the source type and source are null, including the source set just before.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(1);
        out.writeObject(Integer.valueOf(1));
        out.close();
        plugin.setTransmitSource("kept until the blob is read");
        plugin.setDataBlob(bytes.toByteArray());
        assertNull(plugin.getTransmitSourceType());
        assertNull(plugin.getTransmitSource());
    }

    @Test
    public void attendeesWithoutPortsAreRefusedAndWithoutABroadcastChangeNothing() {
        // A target without a tab and port yields null; with "\t7010" it comes back unchanged, and
        // removing it with no broadcast running must not throw.
        assertNull(plugin.addTargets("127.0.0.1", "Guest"));
        assertEquals("127.0.0.1\t7010", plugin.addTargets("127.0.0.1\t7010", "Guest"));
        plugin.removeTargets("127.0.0.1\t7010", "Guest");
    }

    @Test
    public void closeClosesTheWizardOrDialogOfThatFrameOnly() throws Exception {
        open(true);
        StartConversationWizard wizard = plugin.wizard;
        // Closing for another frame leaves the wizard shown; only the frame given to open closes
        // it.
        edt(() -> plugin.close(new Frame()));
        assertTrue(wizard.isVisible());
        edt(() -> plugin.close(frame));
        assertFalse(wizard.isVisible());
        assertNull(plugin.wizard);

        open(false);
        BroadcastDialog dialog = plugin.broadcastDialog;
        // Closing the dialog this way disposes it and does not run onClose.
        edt(() -> plugin.close(frame));
        assertFalse(dialog.isDisplayable());
        assertNull(plugin.broadcastDialog);
        assertEquals(0, closes);
    }

    @Test
    public void preferencesDetectJavaSoundCaptureOrOpenJmfsRegistry() throws Exception {
        // System.out is swapped to capture what showPreferences prints, and restored even on
        // failure.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Called with true it reports JavaSound capture on standard output and returns false;
            // with false it returns true and opens the JMFRegistry frame, found below by class
            // name.
            assertFalse(plugin.showPreferences(true, "1.0"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("JavaSound Capture Supported"));

        edt(() -> assertTrue(plugin.showPreferences(false, "1.0")));
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.getClass().getName().equals("JMFRegistry") && f.isShowing()) {
                    return true;
                }
            }
            return false;
        });
    }
}
