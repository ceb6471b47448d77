package app.media;

/**
 * Runs when the transmission window closes: frees the processor and the
 * source, so the capture device can be used again.
 */
class MonitorStopCallback implements Runnable {
	final BroadcastDialog dialog;

	MonitorStopCallback(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		// The test teardown calls this same releaseProcessor directly on the dialog.
		dialog.releaseProcessor();
	}
}
