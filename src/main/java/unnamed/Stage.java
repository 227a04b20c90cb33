package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scene larger than the screen, seen through a window set by setBounds; the view starts at the
 * scene's top.
 */
public final class Stage {
	public int width;
	public int height;
	private Vector sprites = new Vector();
	private int screenX;
	private int screenY;
	private int viewWidth;
	private int viewHeight;
	private int viewY;

	public Stage(int w, int h) {
		width = w;
		height = h;
	}

	public final void addSprite(Sprite sprite) {
		sprites.addElement(sprite);
	}

	public final void removeSprite(Sprite sprite) {
		sprites.removeElement(sprite);
	}

	public final void setBounds(int x, int y, int w, int h) {
		screenX = x;
		screenY = y;
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Moves the view a step toward the place that leaves target pixels of the scene below it;
	 * returns false once it is there.
	 */
	public final boolean scrollTo(int target, int step) {
		int goal = height - viewHeight - target;
		if (viewY == goal) {
			return false;
		}
		viewY = viewY < goal ? Math.min(viewY + step, goal) : Math.max(viewY - step, goal);
		return true;
	}

	/**
	 * Draws the sprites of layer 0 first, then 1, then 2.
	 */
	public final void render(Graphics g) {
		g.setClip(screenX, screenY, viewWidth, viewHeight);
		for (int layer = 0; layer < 3; layer++) {
			for (int i = 0; i < sprites.size(); i++) {
				Sprite sprite = (Sprite) sprites.elementAt(i);
				if (sprite.layer == layer) {
					sprite.draw(g, screenX, screenY - viewY);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	public final void destroy() {
		sprites.removeAllElements();
	}
}
