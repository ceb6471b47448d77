/*
 * Runs when the wizard or broadcast dialog closes. An accepted wizard hands over to the dialog,
 * reusing this runnable. Otherwise an accepted dialog with a processor publishes its window,
 * multicast flag and track counts to the plugin, and the callback runs. The plugin's dialog,
 * wizard and frame fields are then cleared so open can start again.
 */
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
			owner.broadcastDialog.setOnClose(this);
			owner.broadcastDialog.setVisible(true);
		} else {
			if (owner.broadcastDialog.isAccepted()) {
				if (owner.broadcastDialog.getProcessor() != null) {
					owner.broadcastWindow = owner.broadcastDialog
							.getBroadcastWindow();
					owner.multicast = owner.broadcastDialog.isMulticast();
					owner.videoTrackCount = owner.broadcastDialog.getVideoTrackCount();
					owner.audioTrackCount = owner.broadcastDialog.getAudioTrackCount();

					if (callback != null)
						callback.run();
				}
			} else {
				owner.panel = null;
			}
			owner.broadcastDialog = null;
			owner.wizard = null;
			owner.parentFrame = null;
		}
	}
}
