package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VideoToggleListener implements ActionListener {
	final BroadcastDialog settings;

	VideoToggleListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.resetCapture(event);
	}
}
