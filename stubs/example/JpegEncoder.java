/*
 * Turns one frame of packed 32-bit RGB ints into a JPEG through ImageIO on each call to process.
 * The output format is rebuilt from each input buffer's own format, not from what setOutputFormat
 * stored. Frames whose width or height is not a multiple of 8 fail. open, close and reset do
 * nothing, and there are no controls.
 */
package example;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.format.JPEGFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

/**
 * Stand-in for the JPEG encoder of JMF's performance packs, which was native
 * code: RGB to JPEG with javax.imageio. JMF's own packetizer makes JPEG/RTP
 * of it. ImageIO's default output uses RFC 2435's tables for Q 75 with
 * 4:2:0 sampling, so that is what the output format says.
 */
public class JpegEncoder implements Codec {

    static final Format[] INPUT = {new RGBFormat(null, Format.NOT_SPECIFIED, Format.intArray,
            Format.NOT_SPECIFIED, 32, 0xFF0000, 0xFF00, 0xFF)};
    static final Format[] OUTPUT = {new VideoFormat(VideoFormat.JPEG)};

    private RGBFormat inputFormat;
    private JPEGFormat outputFormat;

    public String getName() {
        return "JPEG encoder (ImageIO)";
    }

    public Format[] getSupportedInputFormats() {
        return INPUT;
    }

    public Format[] getSupportedOutputFormats(Format input) {
        if (input == null) {
            return OUTPUT;
        }
        if (!INPUT[0].matches(input)) {
            return new Format[0];
        }
        VideoFormat video = (VideoFormat) input;
        Dimension size = video.getSize();
        return new Format[]{new JPEGFormat(size, size == null ? Format.NOT_SPECIFIED
                : size.width * size.height * 3, Format.byteArray, video.getFrameRate(),
                75, JPEGFormat.DEC_420)};
    }

    public Format setInputFormat(Format format) {
        if (!INPUT[0].matches(format)) {
            return null;
        }
        inputFormat = (RGBFormat) format;
        return format;
    }

    public Format setOutputFormat(Format format) {
        if (!(format instanceof JPEGFormat)) {
            return null;
        }
        outputFormat = (JPEGFormat) format;
        return format;
    }

    public int process(Buffer in, Buffer out) {
        RGBFormat format = (RGBFormat) in.getFormat();
        Dimension size = format.getSize();
        if (size.width % 8 != 0 || size.height % 8 != 0) {
            // JMF's JPEG packetizer takes only sizes in whole 8x8 blocks
            return BUFFER_PROCESSED_FAILED;
        }
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        int stride = format.getLineStride() > 0 ? format.getLineStride() : size.width;
        image.setRGB(0, 0, size.width, size.height, (int[]) in.getData(), in.getOffset(), stride);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            return BUFFER_PROCESSED_FAILED;
        }
        out.setData(jpeg.toByteArray());
        out.setOffset(0);
        out.setLength(jpeg.size());
        out.setFormat(getSupportedOutputFormats(format)[0]);
        out.setTimeStamp(in.getTimeStamp());
        out.setSequenceNumber(in.getSequenceNumber());
        out.setFlags(in.getFlags() | Buffer.FLAG_KEY_FRAME);
        return BUFFER_PROCESSED_OK;
    }

    public void open() {
    }

    public void close() {
    }

    public void reset() {
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }
}
