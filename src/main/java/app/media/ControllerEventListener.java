/*
 * Sets the dialog's transitionDone flag when its controller reports a close, and on each delivered
 * event wakes every thread waiting on the dialog's processorLock.
 */
package app.media;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;

class ControllerEventListener implements ControllerListener {
	final BroadcastDialog dialog;

	ControllerEventListener(BroadcastDialog dialog) {
		this.dialog = dialog;
	}

	public void controllerUpdate(ControllerEvent controllerEvent) {
		if (controllerEvent instanceof ControllerClosedEvent) {
			dialog.transitionDone = true;
		}
		if (controllerEvent instanceof ControllerEvent) {
			synchronized (dialog.processorLock) {
				dialog.processorLock.notifyAll();
			}
		}
	}
}
