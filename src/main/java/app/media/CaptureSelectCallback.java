package app.media;

/**
 * Runs when the capture options dialog closes: without OK its selection is
 * dropped, and the next processor is built from the saved settings.
 */
class CaptureSelectCallback implements Runnable {
	final BroadcastDialog settings;

	CaptureSelectCallback(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void run() {
		if (settings.captureSelector != null
				&& !settings.captureSelector.isAccepted()) {
			settings.captureSelector = null;
		}
	}
}
