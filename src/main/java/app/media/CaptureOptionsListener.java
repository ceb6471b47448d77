package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CaptureOptionsListener implements ActionListener {
	final BroadcastDialog settings;

	CaptureOptionsListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.onCaptureOptions(event);
	}
}
