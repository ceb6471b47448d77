package example;

import example.media.protocol.testcard.DataSource;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.PlugInManager;

/**
 * Registers the stand-ins for what this machine lacks, in JMF's registry for
 * this run only: the test card capture devices (a webcam and a microphone)
 * and the JPEG encoder of JMF's performance packs.
 */
public class StandInDevices {

    public static final String VIDEO_DEVICE = "Test card video";
    public static final String AUDIO_DEVICE = "Test tone audio";

    public static synchronized void register() {
        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains("example")) {
            prefixes.addElement("example");
            PackageManager.setProtocolPrefixList(prefixes);
        }
        addDevice(VIDEO_DEVICE, "testcard://video", DataSource.VIDEO_FORMATS);
        addDevice(AUDIO_DEVICE, "testcard://audio", DataSource.AUDIO_FORMATS);
        PlugInManager.addPlugIn(JpegEncoder.class.getName(), JpegEncoder.INPUT,
                JpegEncoder.OUTPUT, PlugInManager.CODEC);
    }

    private static void addDevice(String name, String locator, Format[] formats) {
        if (CaptureDeviceManager.getDevice(name) == null) {
            CaptureDeviceManager.addDevice(new CaptureDeviceInfo(name, new MediaLocator(locator), formats));
        }
    }
}
