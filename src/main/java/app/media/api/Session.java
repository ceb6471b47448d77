package app.media.api;

/**
 * A received broadcast, made by createSession.
 */
public interface Session {

    void close();
}
