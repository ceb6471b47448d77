/*
 * Delivers every action event, without changes, to the broadcast dialog's onOutputFormat method
 * for handling.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutputFormatListener implements ActionListener {
	final BroadcastDialog dialog;

	OutputFormatListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.onOutputFormat(event);
	}
}
