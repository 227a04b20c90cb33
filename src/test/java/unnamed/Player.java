package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import com.MainMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and presses its keys as a player would.
 */
public final class Player {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public static GameMain start() throws Exception {
		if (MainMIDlet.midlet != null) {
			return canvas();
		}
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "com.MainMIDlet"});
		waitFor(new Condition() {
			public boolean holds() {
				return MainMIDlet.midlet != null && Display.getDisplay(MainMIDlet.midlet).getCurrent() instanceof GameMain;
			}
		});
		return canvas();
	}

	public static GameMain canvas() {
		return (GameMain) Display.getDisplay(MainMIDlet.midlet).getCurrent();
	}

	/**
	 * Starts the game (or, when it runs, goes back to the menu) and leaves it on the main menu.
	 */
	public static MenuScreen toMenu() throws Exception {
		if (MainMIDlet.midlet == null) {
			start();
		} else {
			Display.getDisplay(MainMIDlet.midlet).callSerially(new Runnable() {
				public void run() {
					GameMain.startMenu(0);
				}
			});
		}
		waitFor(new Condition() {
			public boolean holds() {
				return GameMain.currentScreen instanceof MenuScreen && ((MenuScreen) GameMain.currentScreen).state == -2;
			}
		});
		press(Canvas.FIRE);
		final MenuScreen menu = (MenuScreen) GameMain.currentScreen;
		waitFor(new Condition() {
			public boolean holds() {
				return menu.state == 1;
			}
		});
		return menu;
	}

	/**
	 * Presses a game action (Canvas.UP, Canvas.FIRE, ...).
	 */
	public static void press(int gameAction) throws Exception {
		key(canvas().getKeyCode(gameAction));
	}

	/**
	 * Presses a raw key code (a digit's character, or SOFT_LEFT, SOFT_RIGHT), in the display's
	 * event thread as the device does.
	 */
	public static void key(final int keyCode) throws Exception {
		Display.getDisplay(MainMIDlet.midlet).callSerially(new Runnable() {
			public void run() {
				canvas().keyPressed(keyCode);
			}
		});
		Thread.sleep(150);
	}

	/**
	 * Reads a field the class keeps to itself.
	 */
	public static Object get(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static int state(GameScreen game) throws Exception {
		return ((Integer) get(game, "screenState")).intValue();
	}

	/**
	 * The GameScreen in play, once the loading screen has handed over.
	 */
	public static GameScreen game() throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return GameMain.currentScreen instanceof GameState && get(GameMain.currentScreen, "screen") != null;
			}
		});
		return (GameScreen) get(GameMain.currentScreen, "screen");
	}

	public static void waitForState(final GameScreen game, final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return state(game) == state;
			}
		});
	}

	public static boolean overlayShown() throws Exception {
		java.lang.reflect.Field field = GameMain.class.getDeclaredField("overlayShown");
		field.setAccessible(true);
		return field.getBoolean(null);
	}

	/**
	 * From the menu, continues the story at the given level and returns its GameScreen.
	 */
	public static GameScreen startStory(int level) throws Exception {
		toMenu();
		GameState.setProgress(level);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		return game();
	}

	public static void waitForMenu() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return GameMain.currentScreen instanceof MenuScreen;
			}
		});
	}

	/**
	 * False once the MIDlet has ended the game's loop.
	 */
	public static boolean running() throws Exception {
		java.lang.reflect.Field field = GameMain.class.getDeclaredField("running");
		field.setAccessible(true);
		return field.getBoolean(null);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		waitFor(condition, 20000);
	}

	public static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + GameMain.currentScreen + (GameMain.currentScreen instanceof MenuScreen ? " state " + ((MenuScreen) GameMain.currentScreen).state : ""));
			}
			Thread.sleep(20);
		}
	}
}
