package example.media.protocol.testcard;

import example.StandInDevices;

import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * Stand-in for a webcam and a microphone, which this machine lacks: the
 * capture device behind the locators testcard://video (a moving test
 * picture) and testcard://audio (a tone). JMF's Manager finds it through the
 * protocol prefix "example"; example.StandInDevices registers both devices.
 * JMF's processor adds its own monitor to a capture track.
 */
public class DataSource extends PushBufferDataSource implements CaptureDevice {

    public static final Format[] VIDEO_FORMATS = {TestCardStream.rgb(160, 120),
            TestCardStream.rgb(176, 144), TestCardStream.rgb(320, 240), TestCardStream.rgb(352, 288)};
    public static final Format[] AUDIO_FORMATS = {TestCardStream.pcm(8000), TestCardStream.pcm(22050)};

    private TestCardStream stream;

    private TestCardStream stream() {
        if (stream == null) {
            stream = new TestCardStream(getLocator().getRemainder().endsWith("video"));
        }
        return stream;
    }

    public CaptureDeviceInfo getCaptureDeviceInfo() {
        return new CaptureDeviceInfo(stream().video ? StandInDevices.VIDEO_DEVICE
                : StandInDevices.AUDIO_DEVICE, getLocator(), stream().getSupportedFormats());
    }

    public FormatControl[] getFormatControls() {
        return new FormatControl[]{stream()};
    }

    public PushBufferStream[] getStreams() {
        return new PushBufferStream[]{stream()};
    }

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    public void connect() {
        stream();
    }

    public void disconnect() {
        stop();
    }

    public void start() {
        stream().start();
    }

    public void stop() {
        if (stream != null) {
            stream.stop();
        }
    }

    public Object[] getControls() {
        return getFormatControls();
    }

    public Object getControl(String type) {
        try {
            Class wanted = Class.forName(type);
            for (Object control : getControls()) {
                if (wanted.isInstance(control)) {
                    return control;
                }
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }
}
