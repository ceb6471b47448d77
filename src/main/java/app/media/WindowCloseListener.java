package app.media;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
	final BroadcastDialog settings;

	WindowCloseListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		settings.onWindowClosing(event);
	}
}
