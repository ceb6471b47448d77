/*
 * Passes each action event to the given BroadcastDialog's resetCapture, the same handler
 * AudioToggleListener calls.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VideoToggleListener implements ActionListener {
	final BroadcastDialog dialog;

	VideoToggleListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.resetCapture(event);
	}
}
