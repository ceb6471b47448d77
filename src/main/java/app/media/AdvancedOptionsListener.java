/*
 * Forwards each action event to the wizard's onAccept; the wizard attaches it to its Advanced
 * Options button.
 */
package app.media;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedOptionsListener implements ActionListener {
	final StartConversationWizard owner;

	AdvancedOptionsListener(StartConversationWizard wizard) {
		owner = wizard;
	}

	public void actionPerformed(ActionEvent event) {
		owner.onAccept(event);
	}
}
