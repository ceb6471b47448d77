package app.media.api;

/**
 * The host's control of a running broadcast, handed to the plug-in with open.
 */
public interface MediaController {

    /**
     * After the plug-in's reset, the tests see exactly one call here.
     */
    void stop();
}
