package unnamed;

/**
 * Steers the enemy snake: each step it takes the shortest way along free cells to the nearest
 * piece (in a maze level, to the goal), now and then uses an item, and at a low aiMode often
 * turns at random instead.
 */
public final class ComputerPlayer implements ItemListener {
	private static final int[] DX = {0, -1, 1, 0};
	private static final int[] DY = {-1, 0, 0, 1};
	private int aiMode;
	private int pieces;

	public ComputerPlayer(Session board, Sound unit, int aiMode) {
		this.aiMode = aiMode;
		pieces = board.game.placedItems.size();
	}

	public final void onAdd(Piece piece) {
		pieces++;
	}

	public final void onRemove(Piece piece) {
		pieces--;
	}

	public final void onStep(Session board) {
		if (aiMode > 0 && ResourceUtil.randomInt(0, 99) < 3 * aiMode) {
			for (int i = 0; i < board.items.size(); i++) {
				Item item = (Item) board.items.elementAt(i);
				if (item.uses > 0) {
					item.use();
					break;
				}
			}
		}
		int direction = -1;
		if (ResourceUtil.randomInt(0, 9) >= 3 - aiMode) {
			direction = chooseDirection(board);
		}
		if (direction < 0 || !isSafe(board, direction)) {
			int start = ResourceUtil.randomInt(0, 3);
			for (int d = 0; d < 4; d++) {
				direction = (start + d) % 4;
				if (isSafe(board, direction)) {
					break;
				}
			}
		}
		board.pressKey(direction);
	}

	private final boolean isTarget(GameScreen game, int x, int y) {
		if (game.mode == 1) {
			return x == game.cursorX && y == game.cursorY;
		}
		return game.findItem(x, y) != null;
	}

	private final boolean isFree(GameScreen game, int x, int y) {
		return !game.isCellBlocked(x, y) || !GameScreen.isOutOfBounds(x, y) && game.findItem(x, y) != null
				&& !game.isCellLocked(x, y);
	}

	private final boolean isSafe(Session board, int direction) {
		return isFree(board.game, board.cursor.x + DX[direction], board.cursor.y + DY[direction]);
	}

	/**
	 * The first step of the shortest way over free cells to a target, or -1 when there is none.
	 */
	public final int chooseDirection(Session board) {
		GameScreen game = board.game;
		if (game.mode != 1 && pieces <= 0) {
			return -1;
		}
		int[] first = new int[169];
		boolean[] seen = new boolean[169];
		int[] queue = new int[169];
		int head = 0, tail = 0;
		seen[board.cursor.x * 13 + board.cursor.y] = true;
		for (int d = 0; d < 4; d++) {
			int x = board.cursor.x + DX[d], y = board.cursor.y + DY[d];
			if (isFree(game, x, y) && !seen[x * 13 + y]) {
				seen[x * 13 + y] = true;
				first[x * 13 + y] = d;
				queue[tail++] = x * 13 + y;
			}
		}
		while (head < tail) {
			int cell = queue[head++];
			int cx = cell / 13, cy = cell % 13;
			if (isTarget(game, cx, cy)) {
				return first[cell];
			}
			for (int d = 0; d < 4; d++) {
				int x = cx + DX[d], y = cy + DY[d];
				if (isFree(game, x, y) && !seen[x * 13 + y]) {
					seen[x * 13 + y] = true;
					first[x * 13 + y] = first[cell];
					queue[tail++] = x * 13 + y;
				}
			}
		}
		return -1;
	}
}
