/*
 * Passes each item state change to onSourceToggled on the BroadcastDialog given at construction.
 */
package app.media;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CaptureSourceListener implements ItemListener {
	final BroadcastDialog dialog;

	CaptureSourceListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent event) {
		dialog.onSourceToggled(event);
	}
}
