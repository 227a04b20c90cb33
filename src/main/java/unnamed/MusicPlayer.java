package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a sound resource; where the device has no sound, it stays silent and the game goes on.
 */
public final class MusicPlayer {
	private Player player;

	public MusicPlayer(String path, String mime, int loops) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
			player.realize();
			player.setLoopCount(loops);
		} catch (Throwable e) {
			System.out.println("no sound " + path + ": " + e);
			player = null;
		}
	}

	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Throwable e) {
			System.out.println("no sound: " + e);
		}
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
			System.out.println("no sound: " + e);
		}
	}

	public final void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
