/*
 * Window listener that passes open and closing events to the transmission window, where closing
 * runs doClose(true).
 */
package app.media;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowEventForwarder extends WindowAdapter {

    final TransmissionWindow window;

    WindowEventForwarder(TransmissionWindow window) {
        
        this.window = window;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        window.onWindowOpened(e);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        window.onWindowClosing(e);
    }
}
