package app.media;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FileSourceListener implements ItemListener {
	final BroadcastDialog settings;

	FileSourceListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void itemStateChanged(ItemEvent event) {
		settings.onSourceToggled(event);
	}
}
