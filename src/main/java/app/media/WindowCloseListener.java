/*
 * Passes the closing event of the window it is attached to on to the BroadcastDialog's
 * onWindowClosing.
 */
package app.media;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
	final BroadcastDialog dialog;

	WindowCloseListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		dialog.onWindowClosing(event);
	}
}
