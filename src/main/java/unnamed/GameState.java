package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen in play (GameMain mode 2) and the player's saved story: the level reached
 * and the running total, kept in a RecordStore.
 */
public final class GameState implements Screen {
	public static int currentLevel = 1;
	public static int itemLevel;
	public static boolean hintUsed;
	public static int totalScore;
	public static int alertMode;
	public static boolean blank;
	public static String[] productIds = {"fullgame", "hint", "itempack"};
	public static int[] menuIcons = {60, 100, 140};
	public static Dialog panel = new Dialog(0, 0, 240, 320);
	private static Image titleImage = ResourceUtil.loadImage("/res/menu/title.png");
	private static int storyProgress = 1;

	public boolean singleLevel;
	public int progress = 1;
	public boolean purchased;
	private GameScreen screen;
	private Vector items = new Vector();

	public GameState() {
		load();
	}

	/**
	 * Draws row title of the three-row title image, centred, at y.
	 */
	public static final void drawPanel(Graphics g, int title, int y) {
		int h = titleImage.getHeight() / 3;
		ResourceUtil.drawFrame(g, titleImage, (240 - titleImage.getWidth()) / 2, y, titleImage.getWidth(), h, title, 0);
	}

	public static final int getProgress() {
		return storyProgress;
	}

	public static final void setProgress(int level) {
		storyProgress = level;
	}

	private static final void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore("snake", true);
			if (rs.getNumRecords() > 0) {
				int[] values = ResourceUtil.splitInts(new String(rs.getRecord(1)), ",");
				storyProgress = values[0];
				totalScore = values[1];
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void save() {
		try {
			byte[] data = (storyProgress + "," + totalScore).getBytes();
			RecordStore rs = RecordStore.openRecordStore("snake", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Snake n of the list is open once the story reached level 2n - 1.
	 */
	public static final boolean isUnlocked(int id) {
		return 2 * id - 1 <= storyProgress;
	}

	public static final boolean isLevelDone(int level) {
		return level < storyProgress;
	}

	/**
	 * True once the full game is bought.
	 */
	public static final boolean isUnlocked() {
		return Inventory.isAvailable(0);
	}

	/**
	 * The screen is shown again (not blank); a running level is kept.
	 */
	public static final void reset(boolean dropLevel, boolean show) {
		blank = !show;
		if (dropLevel) {
			resetGame();
		}
	}

	public static final void resetGame() {
		GameState state = GameMain.dataLoader;
		if (state != null && state.screen != null) {
			state.screen.destroy();
			state.screen = null;
		}
	}

	/**
	 * A new story: back to level 1 with no total.
	 */
	public static final void initLevel() {
		storyProgress = 1;
		totalScore = 0;
		hintUsed = false;
		save();
	}

	public final boolean loadStage(int id) {
		if (id == 1 && screen == null) {
			screen = new GameScreen(this, progress);
		}
		return true;
	}

	public final void addItem(Item item) {
		items.addElement(item);
	}

	public final void clearItems() {
		items.removeAllElements();
	}

	/**
	 * A touch on an item's icon acts as its key.
	 */
	public final void handlePointer(int x, int y) {
		if (screen == null || GameMain.currentScreen != this) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.contains(x, y)) {
				screen.onKeyPressed(item.key);
				return;
			}
		}
	}

	/**
	 * Shows a line of talk: the speaker's name and the text, at the bottom for the player (flag),
	 * else at the top.
	 */
	public final void talk(String name, String text, boolean flag) {
		screen.showMessage(10, flag ? 230 : 40, 220, 70, name + ": " + text);
	}

	public final boolean onKeyPressed(int key) {
		return screen != null && screen.onKeyPressed(key);
	}

	public final void update() {
		if (screen != null) {
			screen.update();
		}
	}

	public final void render(Graphics g) {
		if (blank || screen == null) {
			ResourceUtil.fillScreen(g, 0);
			return;
		}
		screen.render(g);
	}

	public final void destroy() {
		resetGame();
	}
}
