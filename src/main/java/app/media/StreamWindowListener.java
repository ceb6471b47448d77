/*
 * When its window is being closed, asks the SessionImpl to end the stream of the Player it was
 * built with.
 */
package app.media;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.Player;

class StreamWindowListener extends WindowAdapter {
	final SessionImpl session;
	final Player player;

	StreamWindowListener(SessionImpl session, Player player) {
		this.session = session;
		this.player = player;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		session.endStream(player);
	}
}
