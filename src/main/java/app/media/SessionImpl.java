/*
 * Receives a broadcast. initialize opens one RTP manager per target URL, with this object as the
 * stream listener. Each new incoming stream gets a player that is realized asynchronously, then
 * shown in its own dialog and started. The event handlers, endStream and close are synchronized on
 * this object because they share the player and window maps. A stream ends on a bye event, a
 * player error or a call to endStream, and close tells the listener once.
 */
package app.media;

import app.media.api.Session;
import app.media.api.SessionListener;

import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.swing.JDialog;

/**
 * A received broadcast: an RTP session for each target URL, and a player
 * window for each stream received.
 */
class SessionImpl implements Session, ReceiveStreamListener, ControllerListener {

    /**
     * Address of the broadcasting host, used only for unicast targets.
     */
    private final String host;
    /**
     * Each entry is "address/port" and is split at its last slash.
     */
    private final String[] targetURLs;
    private final Frame parent;
    private final SessionListener listener;
    /**
     * Title of every player dialog this session opens.
     */
    private final String title;

    /**
     * One manager per target URL opened so far; disposeManagers clears it, so a failed initialize
     * leaves it empty.
     */
    private final ArrayList<RTPManager> managers = new ArrayList<RTPManager>();
    /**
     * A player is put here as soon as it is created, before it is realized, and its presence here
     * is what marks it as live for controllerUpdate and endStream.
     */
    private final HashMap<ReceiveStream, Player> players = new HashMap<ReceiveStream, Player>();
    /**
     * Only players that reached RealizeCompleteEvent have a window here.
     */
    private final HashMap<Player, JDialog> windows = new HashMap<Player, JDialog>();
    /**
     * Makes close run once, so the listener is told only once.
     */
    private boolean closed = false;

    SessionImpl(String host, String[] targetURLs, Frame parent,
            SessionListener listener, String title) {
        this.host = host;
        this.targetURLs = targetURLs;
        this.parent = parent;
        this.listener = listener;
        this.title = title;
    }

    /**
     * Opens an RTP session for each target URL, "address/port". A unicast
     * stream is received at port from the broadcasting host's port + 100; a
     * multicast one by joining the group. Returns false when a session
     * cannot be opened.
     */
    boolean initialize() {
        try {
            for (String url : targetURLs) {
                // With no slash, lastIndexOf gives -1 and substring throws, so the catch below
                // reports the URL as malformed; a non-numeric port fails the same way.
                int slash = url.lastIndexOf('/');
                String address = url.substring(0, slash);
                int port = Integer.parseInt(url.substring(slash + 1));
                RTPManager manager;
                if (InetAddress.getByName(address).isMulticastAddress()) {
                    manager = CaptureHelper.createRtpManager(address, port, 128, this, 0);
                } else {
                    manager = CaptureHelper.createRtpManager(host, port + 100, 128, this, port);
                }
                // The sessions already opened for earlier URLs are disposed too, so initialize
                // either opens all sessions or none.
                if (manager == null) {
                    disposeManagers();
                    return false;
                }
                managers.add(manager);
            }
        } catch (Throwable t) {
            // Also reached when getByName cannot resolve an address; any managers opened so far
            // are released.
            UVCLogger.error(t, "Malformed target URL: ", false);
            disposeManagers();
            return false;
        }
        return true;
    }

    public synchronized void update(ReceiveStreamEvent event) {
        ReceiveStream stream = event.getReceiveStream();
        if (event instanceof NewReceiveStreamEvent) {
            try {
                Player player = Manager.createPlayer(stream.getDataSource());
                player.addControllerListener(this);
                // The player must be in the map before realize, or controllerUpdate would drop its
                // RealizeCompleteEvent.
                players.put(stream, player);
                player.realize();
            } catch (Throwable t) {
                UVCLogger.error(t, "Cannot play the received stream: ", false);
            }
        } else if (event instanceof ByeEvent) {
            // For a stream this session never played, get returns null and endStream finds nothing
            // to remove.
            endStream(players.get(stream));
        }
    }

    public synchronized void controllerUpdate(ControllerEvent event) {
        Player player = (Player) event.getSourceController();
        // Events from players that have already ended, or from any other controller, are dropped.
        if (!players.containsValue(player)) {
            return;
        }
        if (event instanceof RealizeCompleteEvent) {
            JDialog window = new JDialog(parent, title);
            Component component = player.getVisualComponent();
            // A player may lack a visual component or a control panel, for example on an
            // audio-only stream, so either part can be missing.
            if (component != null) {
                window.getContentPane().add(component, BorderLayout.CENTER);
            }
            component = player.getControlPanelComponent();
            if (component != null) {
                window.getContentPane().add(component, BorderLayout.SOUTH);
            }
            window.addWindowListener(new StreamWindowListener(this, player));
            window.pack();
            window.setVisible(true);
            windows.put(player, window);
            // The window is recorded before the player starts, so a later endStream finds it to
            // dispose.
            player.start();
        } else if (event instanceof ControllerErrorEvent) {
            endStream(player);
        }
    }

    /**
     * Ends one received stream; the session ends with its last stream.
     */
    synchronized void endStream(Player player) {
        // Removing through the values view drops the map entry; an absent or null player makes the
        // call do nothing, so repeat calls are harmless.
        if (!players.values().remove(player)) {
            return;
        }
        player.close();
        JDialog window = windows.remove(player);
        // A player that was never realized has no window.
        if (window != null) {
            window.dispose();
        }
        // close then finds both maps empty and only releases the managers and notifies the
        // listener.
        if (players.isEmpty()) {
            close();
        }
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Streams still playing are closed here, along with their windows, before the maps are
        // cleared.
        for (Player player : players.values()) {
            player.close();
        }
        for (JDialog window : windows.values()) {
            window.dispose();
        }
        players.clear();
        windows.clear();
        disposeManagers();
        if (listener != null) {
            listener.sessionClosed(this);
        }
    }

    private void disposeManagers() {
        for (RTPManager manager : managers) {
            // The targets are removed with a reason before each manager is disposed, and clearing
            // the list makes a later call do nothing.
            manager.removeTargets("Session closed");
            manager.dispose();
        }
        managers.clear();
    }
}
