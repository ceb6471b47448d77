/*
 * Bundles the RTP manager, send stream, destination host and port for one receiver, so the
 * transmission window can close and dispose them together.
 */
package app.media;

import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;

/**
 * An RTP send stream to one attendee.
 */
public class StreamTarget {

    public RTPManager manager;
    public SendStream sendStream;
    public String destination;
    public int port;

    public StreamTarget(RTPManager manager, SendStream sendStream,
            String destination, int port) {

        this.manager = manager;
        this.sendStream = sendStream;
        this.destination = destination;
        this.port = port;
    }
}
