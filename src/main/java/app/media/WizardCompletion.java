package app.media;

class WizardCompletion implements Runnable {
	final Runnable callback;
	final MediaPlugin owner;

	WizardCompletion(MediaPlugin owner, Runnable callback) {
		this.owner = owner;
		this.callback = callback;

	}

	public void run() {
		if ((owner.wizard != null) && (owner.wizard.accepted)) {
			owner.wizard = null;
			owner.settingsWindow.setOnClose(this);
			owner.settingsWindow.setVisible(true);
		} else {
			if (owner.settingsWindow.isAccepted()) {
				if (owner.settingsWindow.getProcessor() != null) {
					owner.broadcastWindow = owner.settingsWindow
							.getBroadcastWindow();
					owner.multicast = owner.settingsWindow.isMulticast();
					owner.videoTrackCount = owner.settingsWindow.getVideoTrackCount();
					owner.audioTrackCount = owner.settingsWindow.getAudioTrackCount();

					if (callback != null)
						callback.run();
				}
			} else {
				owner.panel = null;
			}
			owner.settingsWindow = null;
			owner.wizard = null;
			owner.parentFrame = null;
		}
	}
}
