package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The snakes of the single-level list: their names, texts and own items (slot). The chosen one
 * plays a short blinking animation before it is done.
 */
public final class LevelTable {
	public static LevelTable[] levels = new LevelTable[Texts.snakeNames.length];
	private static final int[] colors = {0x00a000, 0xc0a000, 0xc00000, 0xe0e0e0, 0x202020};

	static {
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new LevelTable(i + 1, Texts.snakeNames[i], Texts.snakeTexts[i]);
		}
	}

	public int levelId;
	public String title;
	public String description;
	public boolean done;
	public boolean arrowStop;
	public int slot = 5;
	public int color;
	private boolean selected;
	private int activeTicks = -1;
	private int x;
	private int y;
	private int iconX;
	private int iconY;

	public LevelTable(int levelId, String title, String description) {
		this.levelId = levelId;
		this.title = title;
		this.description = description;
		this.color = colors[levelId - 1];
	}

	public final void reset() {
		done = false;
		arrowStop = false;
		selected = false;
		activeTicks = -1;
	}

	/**
	 * Makes the entry ready to be shown: unselected, not animating.
	 */
	public final void prepare() {
		selected = false;
		activeTicks = -1;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setIconPosition(int x, int y) {
		iconX = x;
		iconY = y;
	}

	public final void select() {
		selected = true;
	}

	public final void deselect() {
		selected = false;
	}

	public final void focus() {
		selected = true;
	}

	/**
	 * Starts the chosen animation; done is set when it ends.
	 */
	public final void activate() {
		activeTicks = 0;
		arrowStop = true;
	}

	public final void draw(Graphics g) {
		g.setColor(selected ? 0xff0000 : 0);
		g.drawString(title, x - 40, y, Graphics.TOP | Graphics.LEFT);
		if (!selected) {
			return;
		}
		if (activeTicks >= 0 && ++activeTicks > 16) {
			done = true;
		}
		if (activeTicks < 0 || activeTicks % 4 < 2) {
			g.setColor(color);
			g.fillRect(iconX, iconY - 40, 16, 16);
		}
	}
}
