package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pages of text in a framed box: mode 0 the about pages, 1 the help pages. Up and left turn back,
 * down, right and fire turn on; 18 gives -2 (close).
 */
public final class Dialog {
	private static Vector dialogs = new Vector();
	private int x;
	private int y;
	private int width;
	private int height;
	private String[] pages = Texts.aboutPages;
	private int page;

	public Dialog(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		dialogs.addElement(this);
	}

	public static final void clearDialogs() {
		dialogs.removeAllElements();
	}

	public final void setMode(int mode) {
		pages = mode == 1 ? Texts.helpPages : Texts.aboutPages;
		page = 0;
	}

	/**
	 * A framed box: a white face in a dark border.
	 */
	public final void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x603010);
		g.fillRect(x, y, w, h);
		g.setColor(0xfff0c0);
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
	}

	public final void render(Graphics g) {
		ResourceUtil.fillScreen(g, 0);
		drawBox(g, x + 10, y + 20, width - 20, height - 60);
		ResourceUtil.drawWrappedText(g, pages[page], x + 20, y + 30, x + width - 20, y + height - 50, 0, 0);
		GameMain.drawButtonWord(g, 4, false);
	}

	public final int handleKey(int key) {
		switch (key) {
			case 13:
			case 15:
				page = page > 0 ? page - 1 : pages.length - 1;
				break;
			case 14:
			case 16:
			case 19:
				page = (page + 1) % pages.length;
				break;
			case 18:
				return -2;
		}
		return page;
	}
}
