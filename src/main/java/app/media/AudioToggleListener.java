/*
 * Passes each action event it receives to resetCapture on the BroadcastDialog given at
 * construction.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AudioToggleListener implements ActionListener {
	final BroadcastDialog dialog;

	AudioToggleListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.resetCapture(event);
	}
}
