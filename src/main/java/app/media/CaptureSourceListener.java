package app.media;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CaptureSourceListener implements ItemListener {
	final BroadcastDialog settings;

	CaptureSourceListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void itemStateChanged(ItemEvent event) {
		settings.onSourceToggled(event);
	}
}
