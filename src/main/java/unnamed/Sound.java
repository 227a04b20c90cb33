package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.MainMIDlet;

/**
 * A side's unit: it follows its board's head, bites (hits) and clashes (overlaps), and shows the
 * side's face in a top corner. State 0 is calm, 2 stunned by a clash, 3 hurt by a bite.
 */
public final class Sound {
	private static final int GRID_X = 16;
	private static final int GRID_Y = 51;
	private static Image faces;
	private GameScreen game;
	private Session board;
	private boolean player;
	private int state;
	private int timer;
	private int biteIndex = -1;

	public Sound(GameScreen game, Session board, boolean player) {
		this.game = game;
		this.board = board;
		this.player = player;
		if (faces == null) {
			faces = ResourceUtil.loadImage("/res/face.png");
		}
	}

	public static final void releaseSound() {
		faces = null;
	}

	public final void release() {
		board = null;
	}

	private static final boolean alive(Sound unit) {
		return unit != null && unit.board != null && !unit.board.isDead();
	}

	/**
	 * True when a's head has bitten into b's body (not its head); the bite is kept for b.
	 */
	public static final boolean hits(Sound a, Sound b) {
		if (!alive(a) || !alive(b)) {
			return false;
		}
		int index = b.board.indexAt(a.board.cursor.x, a.board.cursor.y) + b.board.length;
		if (index > 0 && index < b.board.length) {
			b.biteIndex = index;
			return true;
		}
		return false;
	}

	/**
	 * True when the two heads are on one cell.
	 */
	public static final boolean overlaps(Sound a, Sound b) {
		return alive(a) && alive(b) && a.board.cursor.x == b.board.cursor.x && a.board.cursor.y == b.board.cursor.y;
	}

	/**
	 * 3: the kept bite hurts, unless a shield takes it: the snake loses its body from the bite on
	 * and dies when shorter than 2. 2: the snake stops a moment (once, until the state passes).
	 */
	public final void setState(int n) {
		if (n == 2) {
			if (state != 2 && board != null) {
				board.frozen = 2;
				state = 2;
				timer = 10;
			}
			return;
		}
		if (n == 3 && board != null && biteIndex > 0) {
			boolean hurt = !board.shield;
			board.shield = false;
			if (hurt) {
				board.cutAt(biteIndex);
				if (GameMain.vibrateOn) {
					Display.getDisplay(MainMIDlet.midlet).vibrate(200);
				}
			}
			biteIndex = -1;
			game.onHit(player, hurt);
			if (board != null && board.length < 2) {
				board.setMode(4);
			}
		}
		state = n;
		timer = 10;
	}

	public final void resetFlags() {
		biteIndex = -1;
	}

	public final void tick() {
		if (timer > 0 && --timer == 0) {
			state = 0;
		}
	}

	private final int headX() {
		return GRID_X + board.cursor.x * 16;
	}

	private final int headY() {
		return GRID_Y + board.cursor.y * 16;
	}

	public final void drawBack(Graphics g) {
		if (board != null) {
			g.setColor(board.shield ? 0x00ffff : (player ? 0xffff80 : 0xff8080));
			g.fillArc(headX() - 3, headY() - 3, 22, 22, 0, 360);
		}
	}

	public final void drawFront(Graphics g) {
		if (board != null && state != 0) {
			g.setColor(state == 3 ? 0xff0000 : 0xffff00);
			g.drawLine(headX(), headY(), headX() + 15, headY() + 15);
			g.drawLine(headX() + 15, headY(), headX(), headY() + 15);
		}
	}

	/**
	 * The face for the state, from a strip of four 40x12 faces.
	 */
	public final void drawAt(Graphics g, int x, int y) {
		ResourceUtil.drawFrame(g, faces, x, y, 40, 12, state, 1);
	}
}
