package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box whose text appears a character a frame; it is finished a while after the whole
 * text shows.
 */
public final class MessageBox {
	public boolean finished;
	private String text;
	private Font font;
	private int x;
	private int y;
	private int width;
	private int height;
	private int shown;

	public final void init(String text, Font font, int x, int y, int w, int h) {
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		start();
	}

	public final void start() {
		shown = 0;
		finished = false;
	}

	public final void draw(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		g.setFont(font);
		ResourceUtil.drawWrappedText(g, text.substring(0, Math.min(shown, text.length())), x + 4, y + 4,
				x + width - 4, y + height, 0, 0);
		shown++;
		if (shown > text.length() + 30) {
			finished = true;
		}
	}
}
