package app.media.api;

/**
 * The host's listener of a received broadcast. It is told once when the
 * session ends.
 */
public interface SessionListener {

    void sessionClosed(Session session);
}
