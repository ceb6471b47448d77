/*
 * Hands every action event straight to the broadcast dialog's onCaptureOptions method, adding no
 * logic of its own.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CaptureOptionsListener implements ActionListener {
	final BroadcastDialog dialog;

	CaptureOptionsListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.onCaptureOptions(event);
	}
}
