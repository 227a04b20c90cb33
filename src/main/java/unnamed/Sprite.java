package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A piece of a Stage: type 0 is an Image (drawn from its top left corner, repeatCount copies
 * side by side), type 1 a SpriteSheet (drawn centred on its point and stepped as it is drawn).
 */
public final class Sprite {
	public int x;
	public int y;
	public int width;
	public int height;
	public int repeatCount = 1;
	public int layer;
	private Image image;
	private SpriteSheet sheet;

	public Sprite(Object source, byte type, int layer, int x, int y) {
		this.layer = layer;
		this.x = x;
		this.y = y;
		if (type == 0) {
			image = (Image) source;
			width = image.getWidth();
			height = image.getHeight();
		} else {
			sheet = (SpriteSheet) source;
		}
	}

	public final void draw(Graphics g, int dx, int dy) {
		if (image != null) {
			for (int i = 0; i < repeatCount; i++) {
				g.drawImage(image, x + dx + i * width, y + dy, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			sheet.draw(g, x + dx, y + dy);
			sheet.update();
		}
	}
}
