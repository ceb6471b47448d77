/*
 * Generates raw capture data on demand. For video, read draws colour bars and a box that crosses
 * the picture every two seconds; for audio, it makes one 20 ms chunk of 16-bit mono sine, so 8000
 * Hz gives 8000*20/1000*2 = 320 bytes. read reuses the buffer's array when it is big enough, and
 * stamps it with a rising sequence number and the system time. start launches one daemon thread
 * that calls the transfer handler once per frame period or 20 ms, timed from its start so lateness
 * does not build up. stop clears that thread, which may push once more before it exits. setFormat
 * takes only a listed format, adds 15 frames per second when video has none, and drops the cached
 * picture. Enabling is ignored.
 */
package example.media.protocol.testcard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.SystemTimeBase;
import javax.media.control.FormatControl;
import javax.media.format.AudioFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

/**
 * Stand-in for the stream of a capture device (see DataSource): it pushes a
 * moving test picture or a 440 Hz tone at real-time pace, in the format set
 * through its FormatControl.
 */
class TestCardStream implements PushBufferStream, FormatControl, Runnable {

    static final float DEFAULT_FRAME_RATE = 15f;
    static final int AUDIO_CHUNK_MILLIS = 20;

    final boolean video;
    private Format format;
    private BufferTransferHandler transferHandler;
    private Thread pusher;
    private final SystemTimeBase timeBase = new SystemTimeBase();
    private long sequence = 0;
    private BufferedImage picture;

    TestCardStream(boolean video) {
        this.video = video;
        setFormat(getSupportedFormats()[0]);
    }

    static RGBFormat rgb(int width, int height) {
        return new RGBFormat(new Dimension(width, height), width * height, Format.intArray,
                Format.NOT_SPECIFIED, 32, 0xFF0000, 0xFF00, 0xFF);
    }

    static AudioFormat pcm(double rate) {
        return new AudioFormat(AudioFormat.LINEAR, rate, 16, 1, AudioFormat.LITTLE_ENDIAN,
                AudioFormat.SIGNED);
    }

    // ------ FormatControl

    public Format[] getSupportedFormats() {
        return video ? DataSource.VIDEO_FORMATS : DataSource.AUDIO_FORMATS;
    }

    public synchronized Format getFormat() {
        return format;
    }

    /**
     * Takes a supported format, with the frame rate asked for.
     */
    public synchronized Format setFormat(Format wanted) {
        for (Format supported : getSupportedFormats()) {
            if (supported.matches(wanted)) {
                format = supported.intersects(wanted);
                if (video && ((VideoFormat) format).getFrameRate() <= 0) {
                    format = format.intersects(new VideoFormat(null, null, Format.NOT_SPECIFIED,
                            null, DEFAULT_FRAME_RATE));
                }
                picture = null;
                return format;
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public void setEnabled(boolean enabled) {
    }

    public Component getControlComponent() {
        return null;
    }

    // ------ PushBufferStream

    public void setTransferHandler(BufferTransferHandler transferHandler) {
        this.transferHandler = transferHandler;
    }

    public ContentDescriptor getContentDescriptor() {
        return new ContentDescriptor(ContentDescriptor.RAW);
    }

    public long getContentLength() {
        return LENGTH_UNKNOWN;
    }

    public boolean endOfStream() {
        return false;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }

    public synchronized void read(Buffer buffer) {
        if (video) {
            buffer.setData(drawPicture(buffer.getData()));
            buffer.setLength(((VideoFormat) format).getSize().width
                    * ((VideoFormat) format).getSize().height);
        } else {
            buffer.setData(tone(buffer.getData()));
            buffer.setLength(chunkBytes());
        }
        buffer.setOffset(0);
        buffer.setFormat(format);
        buffer.setFlags(Buffer.FLAG_SYSTEM_TIME | Buffer.FLAG_LIVE_DATA);
        buffer.setSequenceNumber(sequence++);
        buffer.setTimeStamp(timeBase.getNanoseconds());
    }

    private int chunkBytes() {
        return (int) ((AudioFormat) format).getSampleRate() * AUDIO_CHUNK_MILLIS / 1000 * 2;
    }

    /**
     * Colour bars, with a white box that crosses the picture every two seconds.
     */
    private int[] drawPicture(Object data) {
        Dimension size = ((VideoFormat) format).getSize();
        if (picture == null) {
            picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = picture.createGraphics();
        Color[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
                Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
        for (int i = 0; i < bars.length; i++) {
            g.setColor(bars[i]);
            g.fillRect(i * size.width / bars.length, 0, size.width / bars.length + 1, size.height);
        }
        float rate = ((VideoFormat) format).getFrameRate();
        int box = size.height / 4;
        int x = (int) ((sequence % (long) (2 * rate)) * (size.width - box) / (2 * rate));
        g.setColor(Color.WHITE);
        g.fillRect(x, (size.height - box) / 2, box, box);
        g.setColor(Color.BLACK);
        g.drawString("frame " + sequence, 4, size.height - 4);
        g.dispose();
        int[] pixels = ((DataBufferInt) picture.getRaster().getDataBuffer()).getData();
        int[] out = data instanceof int[] && ((int[]) data).length >= pixels.length
                ? (int[]) data : new int[pixels.length];
        System.arraycopy(pixels, 0, out, 0, pixels.length);
        return out;
    }

    /**
     * The next chunk of a 440 Hz tone, 16-bit little-endian.
     */
    private byte[] tone(Object data) {
        int length = chunkBytes();
        byte[] out = data instanceof byte[] && ((byte[]) data).length >= length
                ? (byte[]) data : new byte[length];
        double rate = ((AudioFormat) format).getSampleRate();
        long first = sequence * (length / 2);
        for (int i = 0; i < length / 2; i++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * (first + i) / rate));
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return out;
    }

    // ------ pacing

    synchronized void start() {
        if (pusher == null) {
            pusher = new Thread(this, "test card " + (video ? "video" : "audio"));
            pusher.setDaemon(true);
            pusher.start();
        }
    }

    synchronized void stop() {
        pusher = null;
    }

    /**
     * Pushes a frame or a chunk every period until stopped.
     */
    public void run() {
        long begin = System.nanoTime();
        for (long n = 1; ; n++) {
            long period;
            synchronized (this) {
                if (pusher != Thread.currentThread()) {
                    return;
                }
                period = video ? (long) (1e9 / ((VideoFormat) format).getFrameRate())
                        : AUDIO_CHUNK_MILLIS * 1000000L;
            }
            long wait = begin + n * period - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    return;
                }
            }
            BufferTransferHandler handler = transferHandler;
            if (handler != null) {
                handler.transferData(this);
            }
        }
    }
}
