package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
	final BroadcastDialog settings;

	DialogActionListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.onBrowseFile(event);
	}
}
