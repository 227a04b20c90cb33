package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of choices over the game screen. A choice (17 or 19) or 18 goes back to the screen
 * beneath and tells the owner the index chosen, or -1. While it is open, the game is halted, so
 * showing the MIDlet again may leave the info screen at once (canResume).
 */
public final class PopupMenu implements Screen {
	public static boolean canResume;
	public ScreenEvents owner;
	private GameState context;
	private String[] items;
	private int x;
	private int y;
	private int index;

	public PopupMenu(GameState context) {
		this.context = context;
	}

	public final void setup(int x, int y, String[] items) {
		this.x = x;
		this.y = y;
		this.items = items;
		index = 0;
		canResume = true;
		GameMain.setInputEnabled(true);
	}

	public final boolean loadStage(int id) {
		return true;
	}

	public final boolean onKeyPressed(int key) {
		switch (key) {
			case 13:
				index = index > 0 ? index - 1 : items.length - 1;
				break;
			case 14:
				index = (index + 1) % items.length;
				break;
			case 17:
			case 19:
				close(index);
				break;
			case 18:
				close(-1);
				break;
		}
		return true;
	}

	private final void close(int result) {
		canResume = false;
		GameMain.restorePreviousScreen();
		owner.onDialogClosed(result);
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		context.render(g);
		int h = items.length * (ResourceUtil.lineHeight + 4) + 8;
		GameState.panel.drawBox(g, x, y, 236 - x, h);
		for (int i = 0; i < items.length; i++) {
			g.setColor(i == index ? 0xff0000 : 0);
			g.drawString(items[i], x + 10, y + 6 + i * (ResourceUtil.lineHeight + 4), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void destroy() {
	}
}
