package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A board's usable item, with a count of uses; the player's show as icons under the grid, each
 * used by its key. 1: faster for a while; 2: the other snake slower for a while; 3: the other
 * snake two cells shorter; 4: the other snake stopped a while; 5: a shield against one bite.
 */
public final class Item {
	private static Image icons;
	public int id;
	public int uses;
	public int key = -1;
	public int x;
	public int y;
	private Session board;

	public Item(Session board, int id, int uses) {
		this.board = board;
		this.id = id;
		this.uses = uses;
	}

	/**
	 * Loads the icons: a strip of 16x16 images, food first, then the items 1 to 5.
	 */
	public static final void init() {
		if (icons == null) {
			icons = ResourceUtil.loadImage("/res/item.png");
		}
	}

	public static final void drawIcon(Graphics g, int id, int x, int y) {
		ResourceUtil.drawFrame(g, icons, x, y, 16, 16, id, 1);
	}

	public final void attach(Session board) {
		this.board = board;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setType(int key) {
		this.key = key;
	}

	public final boolean contains(int px, int py) {
		return px >= x && px < x + 36 && py >= y && py < y + 20;
	}

	/**
	 * Uses the item if key is its key; true when the key was its own.
	 */
	public final boolean onKey(int key) {
		if (key != this.key) {
			return false;
		}
		use();
		return true;
	}

	public final void use() {
		if (uses <= 0 || board == null) {
			return;
		}
		uses--;
		Session other = board.opponent();
		switch (id) {
			case 1:
				board.delayChange = -2;
				board.boostSteps = 30;
				break;
			case 2:
				if (other != null) {
					other.delayChange = 3;
					other.boostSteps = 15;
				}
				break;
			case 3:
				if (other != null) {
					other.cutAt(Math.max(2, other.length - 2));
				}
				break;
			case 4:
				if (other != null) {
					other.frozen += 8;
				}
				break;
			case 5:
				board.shield = true;
				break;
		}
		board.game.onItemUsed(board.player);
	}

	public final void draw(Graphics g, Image numberImage, Session board) {
		drawIcon(g, id, x, y);
		ResourceUtil.drawNumber(g, numberImage, uses, x + 18, y + 2, 10);
		if (uses == 0) {
			g.setColor(0x808080);
			g.drawLine(x, y, x + 15, y + 15);
		}
	}
}
