/*
 * Holds one medium's settings (enabled flag, label, format) and serializes them by hand. Each
 * nullable field is preceded by a boolean saying whether it follows, and readObject reads in the
 * same order.
 */
package app.media;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.media.Format;

public class FormatSettings implements Serializable {

    public boolean enabled = false;
    public String mediaLabel = null;
    public Format format = null;

    private void writeObject(ObjectOutputStream stream) throws IOException {

        stream.writeBoolean(enabled);

        // Enabled true, no label and a format are written as true, false, true, then the format
        // object.
        if (mediaLabel == null) {
            stream.writeBoolean(false);
        } else {
            stream.writeBoolean(true);
            stream.writeUTF(mediaLabel);
        }

        if (format == null) {
            stream.writeBoolean(false);
        } else {
            stream.writeBoolean(true);
            stream.writeObject(format);
        }
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {

        enabled = stream.readBoolean();

        if (stream.readBoolean()) {
            mediaLabel = stream.readUTF();
        } else {
            mediaLabel = null;
        }

        Object value = null;

        if (stream.readBoolean()) {
            value = stream.readObject();
        }

        // A stored object that is not a Format reads back as a null format.
        if (value != null && value instanceof Format) {
            format = (Format) value;
        } else {
            format = null;
        }
    }
}
