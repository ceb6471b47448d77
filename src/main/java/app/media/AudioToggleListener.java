package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AudioToggleListener implements ActionListener {
	final BroadcastDialog settings;

	AudioToggleListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.resetCapture(event);
	}
}
