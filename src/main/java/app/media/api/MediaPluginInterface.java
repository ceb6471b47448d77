/*
 * Lists the calls the host makes on the media plug-in: getDataBlob and setDataBlob carry its
 * settings across a restart as bytes, open and close show and dismiss its broadcast dialog or
 * wizard for a frame, and createSession joins a received broadcast.
 */
package app.media.api;

import com.uvc.module.PluggablePanelInterface;

import java.awt.Frame;

/**
 * The media plug-in as the host sees it.
 */
public interface MediaPluginInterface {

    byte[] getDataBlob();

    void setDataBlob(byte[] data);

    void open(Frame owner, String unicastAddress, String multicastAddress,
            MediaController controller, PluggablePanelInterface panel, int type,
            boolean wizard, Runnable onClose);

    void close(Frame top);

    String addTargets(String value, Object attendee);

    void removeTargets(String address, Object attendee);

    boolean isAllowed();

    int getSourceType();

    int getMode();

    void stopSession();

    void reset();

    Session createSession(String host, String[] targetURLs, Frame parent,
            SessionListener listener, String title);

    boolean showPreferences(boolean directFromUser, String fromVersion);
}
