package unnamed;

import java.util.Vector;

/**
 * Puts pieces on free cells of the grid: food every foodInterval steps while fewer than foodMax
 * lie there, an item piece every itemInterval steps while fewer than itemMax.
 */
public final class Spawner {
	private static int foodInterval;
	private static int foodMax;
	private static int itemInterval;
	private static int itemMax;
	private GameScreen game;
	private int ticks;

	public Spawner(GameScreen game) {
		this.game = game;
	}

	/**
	 * No food or item pieces until a level's script sets them.
	 */
	public static final void init() {
		foodInterval = foodMax = itemInterval = itemMax = 0;
	}

	public final void reset() {
		ticks = 0;
	}

	public final void setFoodFlush(int interval, int max) {
		foodInterval = interval;
		foodMax = max;
	}

	public final void setItemFlush(int interval, int max) {
		itemInterval = interval;
		itemMax = max;
	}

	public final void tick() {
		ticks++;
		if (foodInterval > 0 && ticks % foodInterval == 0 && count(false) < foodMax) {
			spawnFree(0);
		}
		if (itemInterval > 0 && ticks % itemInterval == 0 && count(true) < itemMax) {
			spawnFree(ResourceUtil.randomInt(1, 5));
		}
	}

	private final int count(boolean items) {
		int n = 0;
		for (int i = 0; i < game.placedItems.size(); i++) {
			if (((Piece) game.placedItems.elementAt(i)).finished == items) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Puts piece id on a free cell picked at random; nothing when no cell is free.
	 */
	private final void spawnFree(int id) {
		Vector free = new Vector();
		for (int x = 0; x < 13; x++) {
			for (int y = 0; y < 13; y++) {
				if (!game.isCellBlocked(x, y)) {
					free.addElement(new int[] {x, y});
				}
			}
		}
		if (free.size() > 0) {
			int[] cell = (int[]) free.elementAt(ResourceUtil.randomInt(0, free.size() - 1));
			spawn(id, cell[0], cell[1]);
		}
	}

	public final void spawn(int id, int x, int y) {
		game.addItem(new Piece(id, x, y));
	}
}
