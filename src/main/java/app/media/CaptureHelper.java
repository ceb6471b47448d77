package app.media;

import com.uvc.utils.UVCLogger;

import java.net.InetAddress;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.NoDataSourceException;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;

/**
 * Makes the RTP sessions and the capture sources of a broadcast.
 */
class CaptureHelper {

    /**
     * Returns an RTP manager that sends to address:port, or null when none
     * can be made. It is bound to this machine at localPort; a localPort of 0
     * joins the multicast group address:port.
     */
    static RTPManager createRtpManager(String address, int port, int ttl,
            ReceiveStreamListener listener, int localPort) {
        RTPManager manager = RTPManager.newInstance();
        try {
            SessionAddress target = new SessionAddress(InetAddress.getByName(address), port, ttl);
            if (listener != null) {
                manager.addReceiveStreamListener(listener);
            }
            if (localPort == 0) {
                manager.initialize(target);
            } else {
                manager.initialize(new SessionAddress(InetAddress.getLocalHost(), localPort));
            }
            manager.addTarget(target);
            return manager;
        } catch (Throwable t) {
            UVCLogger.error(t, "Cannot open an RTP session to " + address + ":" + port + ": ", false);
            manager.dispose();
            return null;
        }
    }

    /**
     * Returns the capture source of the named devices, merged when both are
     * named, or null when a device can't be had or connected.
     */
    static DataSource createDataSource(String audioDeviceName, Format audioFormat,
            String videoDeviceName, Format videoFormat) {
        DataSource audio = null;
        DataSource video = null;
        try {
            if (audioDeviceName != null) {
                audio = createCaptureSource(audioDeviceName, audioFormat);
            }
            if (videoDeviceName != null) {
                video = createCaptureSource(videoDeviceName, videoFormat);
            }
            if (audio != null && video != null) {
                return Manager.createMergingDataSource(new DataSource[]{video, audio});
            }
            return audio != null ? audio : video;
        } catch (Throwable t) {
            UVCLogger.error(t, "Cannot connect to the capture device: ", false);
            if (audio != null) {
                audio.disconnect();
            }
            if (video != null) {
                video.disconnect();
            }
            return null;
        }
    }

    private static DataSource createCaptureSource(String deviceName, Format format)
            throws Exception {
        CaptureDeviceInfo device = CaptureDeviceManager.getDevice(deviceName);
        if (device == null) {
            throw new NoDataSourceException(deviceName);
        }
        DataSource source = Manager.createDataSource(device.getLocator());
        if (format != null) {
            ((CaptureDevice) source).getFormatControls()[0].setFormat(format);
        }
        return source;
    }
}
