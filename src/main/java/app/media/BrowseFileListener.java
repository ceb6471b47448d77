/*
 * Passes each action event it receives, unchanged, to the broadcast dialog's onBrowseFile handler.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFileListener implements ActionListener {
	final BroadcastDialog dialog;

	BrowseFileListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.onBrowseFile(event);
	}
}
