package app.media;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;

class ControllerEventListener implements ControllerListener {
	final BroadcastDialog settings;

	ControllerEventListener(BroadcastDialog settings) {
		this.settings = settings;
	}

	public void controllerUpdate(ControllerEvent controllerEvent) {
		if (controllerEvent instanceof ControllerClosedEvent) {
			settings.transitionDone = true;
		}
		if (controllerEvent instanceof ControllerEvent) {
			synchronized (settings.processorLock) {
				settings.processorLock.notifyAll();
			}
		}
	}
}
