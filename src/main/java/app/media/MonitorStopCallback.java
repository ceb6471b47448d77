package app.media;

/**
 * Runs when the transmission window closes: frees the processor and the
 * source, so the capture device can be used again.
 */
class MonitorStopCallback implements Runnable {
	final BroadcastDialog settings;

	MonitorStopCallback(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void run() {
		settings.releaseProcessor();
	}
}
