package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
	final BroadcastDialog settings;

	PanelActionListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.onStart(event);
	}
}
