package app.media;

/**
 * Runs when the capture options dialog closes: without OK its selection is
 * dropped, and the next processor is built from the saved settings.
 */
class CaptureSelectCallback implements Runnable {
	final BroadcastDialog dialog;

	CaptureSelectCallback(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		// An accepted selector is kept and a null one is left alone; only one closed without OK is
		// cleared.
		if (dialog.captureSelector != null
				&& !dialog.captureSelector.isAccepted()) {
			dialog.captureSelector = null;
		}
	}
}
