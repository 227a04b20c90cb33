package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A snake on the 13x13 grid. It moves a cell every delay frames in its direction, eats the piece
 * at its head, and dies (mode 4) on leaving the grid, on a locked cell or on its own body. It is
 * its own ItemListener: news of pieces goes on to the listener that steers it, if another.
 */
public final class Session implements ItemListener {
	private static final int[] DX = {0, -1, 1, 0};
	private static final int[] DY = {-1, 0, 0, 1};
	private static Vector boards = new Vector();

	public static final class Cell {
		public int x;
		public int y;
	}

	public static final class Stats {
		public int bonus;
	}

	public boolean player;
	public int level;
	public GameScreen game;
	public Cell cursor = new Cell();
	public Vector items = new Vector();
	public ItemListener listener = this;
	public LevelTable layout;
	public int playerBonus;
	public Stats stats = new Stats();
	public int length;
	public int delay = 4;
	public int delayChange;
	public int boostSteps;
	public int frozen;
	public boolean shield;
	private int[] bodyX = new int[169];
	private int[] bodyY = new int[169];
	private int direction;
	private int nextDirection;
	private int grow;
	private int mode;
	private int ticks;

	public Session(boolean player, int level, GameScreen game) {
		this.player = player;
		this.level = level;
		this.game = game;
		layout = LevelTable.levels[level - 1];
		boards.addElement(this);
	}

	/**
	 * Ends every snake still on a board.
	 */
	public static final void closeSession() {
		for (int i = 0; i < boards.size(); i++) {
			((Session) boards.elementAt(i)).mode = 4;
		}
		boards.removeAllElements();
	}

	/**
	 * The head at (x, y) moving in direction (0 up, 1 left, 2 right, 3 down), the body behind it.
	 */
	public final void init(int direction, int x, int y, int length) {
		this.direction = nextDirection = direction;
		this.length = length;
		for (int i = 0; i < length; i++) {
			bodyX[i] = x - DX[direction] * i;
			bodyY[i] = y - DY[direction] * i;
		}
		cursor.x = x;
		cursor.y = y;
	}

	/**
	 * Turns the snake at its next step; straight back onto itself is refused.
	 */
	public final void pressKey(int key) {
		if (key + direction != 3) {
			nextDirection = key;
		}
	}

	public final void setMode(int mode) {
		if (this.mode == 4) {
			return;
		}
		this.mode = mode;
		if (mode == 4) {
			game.onLevelEnd(!player);
		}
	}

	public final boolean isDead() {
		return mode == 4;
	}

	public final Session opponent() {
		return player ? game.enemyBoard : game.playerBoard;
	}

	public final void update() {
		if (mode == 4 || ++ticks < Math.max(1, delay + delayChange)) {
			return;
		}
		ticks = 0;
		if (frozen > 0) {
			frozen--;
			return;
		}
		if (boostSteps > 0 && --boostSteps == 0) {
			delayChange = 0;
		}
		listener.onStep(this);
		direction = nextDirection;
		int x = bodyX[0] + DX[direction];
		int y = bodyY[0] + DY[direction];
		if (GameScreen.isOutOfBounds(x, y) || game.isCellLocked(x, y) || bodyAt(x, y)) {
			setMode(4);
			return;
		}
		if (grow > 0) {
			grow--;
			length++;
		}
		for (int i = length - 1; i > 0; i--) {
			bodyX[i] = bodyX[i - 1];
			bodyY[i] = bodyY[i - 1];
		}
		bodyX[0] = cursor.x = x;
		bodyY[0] = cursor.y = y;
		playerBonus = 10 * length;
		Piece piece = game.findItem(x, y);
		if (piece != null) {
			game.removeItem(piece);
			if (piece.finished) {
				addItem(piece.id, 0);
			} else {
				grow++;
				stats.bonus += 10;
			}
			game.onEat(player);
		}
	}

	/**
	 * True where the body would still be after this step (the tail moves on unless growing).
	 */
	private final boolean bodyAt(int x, int y) {
		int end = grow > 0 ? length : length - 1;
		for (int i = 0; i < end; i++) {
			if (bodyX[i] == x && bodyY[i] == y) {
				return true;
			}
		}
		return false;
	}

	public final boolean hitAt(int x, int y) {
		return mode != 4 && bodyX[0] == x && bodyY[0] == y;
	}

	/**
	 * For a cell of the body, its index less the length (so negative); 0 for any other cell.
	 */
	public final int indexAt(int x, int y) {
		for (int i = 0; i < length; i++) {
			if (bodyX[i] == x && bodyY[i] == y) {
				return i - length;
			}
		}
		return 0;
	}

	/**
	 * Drops the body from index on.
	 */
	public final void cutAt(int index) {
		length = Math.min(length, index);
	}

	/**
	 * Gives uses of item id: a new item has 3 uses at level -1 (the snake's own), else level + 1;
	 * an item held already gets that many more.
	 */
	public final void addItem(int id, int level) {
		int uses = level < 0 ? 3 : level + 1;
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.id == id) {
				item.uses += uses;
				return;
			}
		}
		items.addElement(new Item(this, id, uses));
	}

	public final void draw(Graphics g, int ox, int oy) {
		for (int i = length - 1; i >= 0; i--) {
			int x = ox + bodyX[i] * 16;
			int y = oy + bodyY[i] * 16;
			g.setColor(player ? 0xffffff : 0xff0000);
			g.drawRect(x, y, 15, 15);
			g.setColor(mode == 4 ? 0x808080 : layout.color);
			g.fillRect(x + 1, y + 1, 14, 14);
		}
		g.setColor(0);
		g.fillRect(ox + bodyX[0] * 16 + 6, oy + bodyY[0] * 16 + 6, 4, 4);
	}

	public final void onAdd(Piece piece) {
		if (listener != this) {
			listener.onAdd(piece);
		}
	}

	public final void onRemove(Piece piece) {
		if (listener != this) {
			listener.onRemove(piece);
		}
	}

	/**
	 * A snake left to itself keeps its way; the player's turns come from the keys.
	 */
	public final void onStep(Session board) {
	}
}
