package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the title for a moment (or until a key), then the menu.
 */
public final class StartScreen implements Screen {
	private int ticks;

	public final boolean loadStage(int id) {
		ticks = 0;
		return true;
	}

	public final boolean onKeyPressed(int key) {
		ticks = 30;
		return true;
	}

	public final void update() {
		if (++ticks > 30) {
			GameMain.startMenu(0);
		}
	}

	public final void render(Graphics g) {
		ResourceUtil.fillScreen(g, 0);
		g.setColor(0xffffff);
		g.drawString(Texts.title, 120, 140, Graphics.TOP | Graphics.HCENTER);
		g.drawString(Texts.startHint, 120, 200, Graphics.TOP | Graphics.HCENTER);
	}

	public final void destroy() {
	}
}
