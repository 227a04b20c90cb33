/*
 * Starts the game: the constructor stores the MIDlet in a static field, and startApp shows a
 * GameMain canvas.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

/**
 * The MIDlet the device starts; it shows one GameMain canvas.
 */
public final class MainMIDlet extends MIDlet {
	public static MainMIDlet midlet;
	private GameMain game;

	public MainMIDlet() {
		midlet = this;
	}

	protected final void startApp() {
		// Made only once, so a resumed MIDlet shows the same game.
		if (game == null) {
			game = new GameMain();
		}
		Display.getDisplay(this).setCurrent(game);
	}

	protected final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
