package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFileListener implements ActionListener {
	final BroadcastDialog settings;

	BrowseFileListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.onBrowseFile(event);
	}
}
