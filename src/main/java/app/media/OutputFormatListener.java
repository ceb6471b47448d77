package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutputFormatListener implements ActionListener {
	final BroadcastDialog settings;

	OutputFormatListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void actionPerformed(ActionEvent event) {
		settings.onOutputFormat(event);
	}
}
