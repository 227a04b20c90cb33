package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box over the screen. Type 1 is a notice closed by 17 or 19; types 4 and 5 ask yes (17 or 19,
 * result 0) or no (18, result 1). state holds the type shown.
 */
public final class OverlayDialog {
	public int state;
	public Lifecycle listener;
	private String[] texts;

	public OverlayDialog(GameMain owner) {
	}

	public final void show(int type, String[] texts) {
		state = type;
		this.texts = texts;
	}

	public final void paint(Graphics g) {
		GameState.panel.drawBox(g, 20, 100, 200, 120);
		int y = 110;
		for (int i = 0; i < texts.length; i++) {
			ResourceUtil.drawWrappedText(g, texts[i], 30, y, 210, 210, 0, 0);
			y += 2 * ResourceUtil.lineHeight;
		}
		g.setColor(0xffffff);
		int bottom = 320 - ResourceUtil.lineHeight - 2;
		if (state == 1) {
			g.drawString(Texts.ok, 4, bottom, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(Texts.yes, 4, bottom, Graphics.TOP | Graphics.LEFT);
			g.drawString(Texts.no, 236, bottom, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void handleKey(int command) {
		int result;
		if (command == 17 || command == 19) {
			result = 0;
		} else if (command == 18 && state != 1) {
			result = 1;
		} else {
			return;
		}
		GameMain.hideOverlay();
		if (listener != null) {
			listener.onResult(result, state);
		}
	}
}
