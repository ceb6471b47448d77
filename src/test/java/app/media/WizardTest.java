/*
 * Tests the wizard that open(true) shows. Finish starts a broadcast and runs the host's close
 * callback. Advanced Options hands the wizard's choices to the broadcast dialog without starting
 * anything. Cancel clears the plug-in's wizard, dialog and panel, so a later open builds a new
 * wizard.
 */
package app.media;

import static app.media.Gui.click;
import static app.media.Gui.clickAndWait;
import static app.media.Gui.find;
import static app.media.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.Test;

public class WizardTest extends PluginFixture {

    @Test
    public void finishStartsTheBroadcastAndRunsTheHostsOnClose() throws Exception {
        open(true);
        StartConversationWizard wizard = plugin.wizard;
        JCheckBox audio = find(wizard, JCheckBox.class, "Use Audio capture (Microphone required)");
        assertTrue(audio.isEnabled() && audio.isSelected());
        assertTrue(find(wizard, JCheckBox.class, "Use Video capture (Webcam required)").isEnabled());

        // Next, Back, Next checks three things: Back is enabled on the second page, returning
        // restores Next, and the button then reads Finish.
        clickAndWait(wizard, "Next >");
        assertTrue(find(wizard, AbstractButton.class, "< Back").isEnabled());
        clickAndWait(wizard, "< Back");
        assertNotNull(find(wizard, AbstractButton.class, "Next >"));
        clickAndWait(wizard, "Next >");
        // A plain click here, since completion is awaited through the closes count below.
        click(wizard, "Finish");

        waitFor(() -> closes == 1);
        assertFalse(wizard.isVisible());
        assertNotNull(plugin.broadcastWindow);
        // With only the default audio box ticked, the broadcast reports source type 0, mode 1 and
        // no multicast, and sends GSM audio to port 6960.
        assertEquals(0, plugin.getSourceType());
        assertEquals(1, plugin.getMode());
        assertFalse(plugin.isAllowed());
        List<byte[]> packets = RtpProbe.collect(6960, 1500);
        assertFalse(packets.isEmpty());
        assertEquals(RtpProbe.GSM, RtpProbe.payloadType(packets.get(0)));
    }

    @Test
    public void advancedOptionsOpenTheBroadcastDialogWithTheWizardsChoice() throws Exception {
        open(true);
        StartConversationWizard wizard = plugin.wizard;
        clickAndWait(wizard, "Use Video capture (Webcam required)");
        clickAndWait(wizard, "Next >");
        clickAndWait(wizard, "Advanced Options");

        // Advanced Options drops the wizard reference and opens the broadcast dialog with both
        // Video and Audio ticked. No broadcast starts, so closes stays 0.
        assertNull(plugin.wizard);
        assertFalse(wizard.isVisible());
        BroadcastDialog dialog = plugin.broadcastDialog;
        assertTrue(dialog.isVisible());
        assertTrue(find(dialog, JCheckBox.class, "Video").isSelected());
        assertTrue(find(dialog, JCheckBox.class, "Audio").isSelected());
        assertEquals(0, closes);
    }

    @Test
    public void cancelClearsThePluginsDialogsSoOpenWorksAgain() throws Exception {
        open(true);
        StartConversationWizard wizard = plugin.wizard;
        clickAndWait(wizard, "Cancel");

        assertFalse(wizard.isVisible());
        // The three references must all be null for the following open(true) to show a fresh,
        // visible wizard.
        assertNull(plugin.wizard);
        assertNull(plugin.broadcastDialog);
        assertNull(plugin.getPanel());
        open(true);
        assertTrue(plugin.wizard.isVisible());
    }
}
