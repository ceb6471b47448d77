/*
 * Gives each test a new MediaPlugin and a host JFrame; onClose and the MediaController count their
 * calls in closes and stops, which tests read to see whether a broadcast began or ended. Plug-in
 * calls go through the event thread, and after each test the session, dialog, processor and every
 * window are released so the capture devices and ports are free for the next test.
 */
package app.media;

import static app.media.Gui.edt;

import app.media.api.MediaController;

import com.uvc.core.AbstractApplication;
import com.uvc.core.DesktopExtensions;
import com.uvc.module.PluggablePanelInterface;

import example.StandInDevices;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The plug-in as a host loads it: with the stand-in devices registered, a
 * host frame, the host's MediaController and the onClose it hands to open.
 */
abstract class PluginFixture {

    final JFrame frame = new JFrame("Host");
    MediaPlugin plugin;
    int closes = 0;
    int stops = 0;

    /**
     * These lambdas run where the plug-in calls them; tests read the counters through waitFor,
     * which reads on the event thread.
     */
    final MediaController controller = () -> stops++;
    final Runnable onClose = () -> closes++;

    final AbstractApplication application = new AbstractApplication() {
        public DesktopExtensions getDesktopExtensions() {
            // The host's desktop extensions hand back the fixture frame.
            return () -> frame;
        }

        public void restartApp(Frame parent, String question) {
        }
    };

    @BeforeClass
    public static void registerDevices() {
        // Registered once per class, before any plug-in is built.
        StandInDevices.register();
    }

    @Before
    public void loadPlugin() {
        plugin = new MediaPlugin(1, application);
    }

    @After
    public void closeEverything() throws Exception {
        edt(() -> {
            // A dialog still held has its processor released here, so the capture device can be
            // opened again by the next test.
            plugin.stopSession();
            plugin.close(frame);
            if (plugin.broadcastDialog != null) {
                plugin.broadcastDialog.releaseProcessor();
            }
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    void open(boolean wizard) throws Exception {
        open(wizard, null);
    }

    void open(boolean wizard, PluggablePanelInterface panel) throws Exception {
        edt(() -> plugin.open(frame, "127.0.0.1", "127.0.0.1", controller, panel, 0,
                wizard, onClose));
    }

    /**
     * Makes a two second 8 kHz tone as a WAV file.
     */
    static File toneFile() throws IOException {
        // 8000 samples a second, 2 bytes each, for 2 seconds: 32000 bytes.
        byte[] pcm = new byte[8000 * 2 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A 440 Hz sine at amplitude 8000, under the 16-bit limit of 32767, stored low byte
            // first to match the little-endian format.
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        // The length is given in frames, pcm.length / 2, one frame per two-byte sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }
}
