/*
 * Passes each item state change to the dialog's onSourceToggled, the same handler
 * CaptureSourceListener calls.
 */
package app.media;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FileSourceListener implements ItemListener {
	final BroadcastDialog dialog;

	FileSourceListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent event) {
		dialog.onSourceToggled(event);
	}
}
