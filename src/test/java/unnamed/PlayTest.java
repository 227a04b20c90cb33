/*
 * Plays the real MIDlet through Player. Each test continues the story at a level and waits for the
 * GameScreen to reach state 4. It then steers with key presses or with code posted by
 * callSerially, which runs on the display's event thread in turn with the game's own work. It
 * waits on a condition before each assertion, and reads the private lost and score fields by
 * reflection once state 5 ends the level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.MainMIDlet;

public class PlayTest {


	@Test
	public void battleSnakeSteersEatsGrowsAndLosesOnTheWall() throws Exception {
		final GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		final Session me = game.playerBoard;
		// The starting column, so the first wait can tell when the RIGHT press has moved the head
		// one cell.
		final int x = me.cursor.x;
		Player.press(Canvas.RIGHT);
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return me.cursor.x == x + 1;
			}
		});
		Player.press(Canvas.UP);
		final int length = me.length;
		// Food appears on its own.
		final int pieces = game.placedItems.size();
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return game.placedItems.size() > pieces;
			}
		});
		final int y = me.cursor.y;
		Display.getDisplay(MainMIDlet.midlet).callSerially(new Runnable() {
			public void run() {
				// Only this piece lies in the snake's way: no random food lands in its path.
				Spawner.init();
				while (game.placedItems.size() > 0) {
					game.removeItem((Piece) game.placedItems.elementAt(0));
				}
				// The piece goes in the head's new column, three rows above the row read before,
				// so the snake meets it while still heading up: x 5 and y 8 put it at (6, 5).
				game.spawner.spawn(0, x + 1, y - 3);
			}
		});
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return me.length == length + 1;
			}
		});
		assertEquals(10, me.stats.bonus);
		assertTrue(game.findItem(x + 1, y - 3) == null);
		// Going on up runs into the top edge: the level is lost.
		Player.waitForState(game, 5);
		assertTrue(((Boolean) Player.get(game, "lost")).booleanValue());
		assertTrue(((Integer) Player.get(game, "score")).intValue() >= 100 + 10);
	}

	@Test
	public void theEnemyDyingWinsTheLevel() throws Exception {
		final GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		Display.getDisplay(MainMIDlet.midlet).callSerially(new Runnable() {
			public void run() {
				int x = game.enemyBoard.cursor.x, y = game.enemyBoard.cursor.y;
				// The four neighbours of the enemy head. Off-grid ones are skipped and the rest
				// are locked, so the enemy has no free cell to move into.
				int[][] around = {{x, y - 1}, {x - 1, y}, {x + 1, y}, {x, y + 1}};
				for (int i = 0; i < 4; i++) {
					if (!GameScreen.isOutOfBounds(around[i][0], around[i][1])) {
						game.markCell(1, around[i][0], around[i][1]);
					}
				}
			}
		});
		Player.waitForState(game, 5);
		assertFalse(((Boolean) Player.get(game, "lost")).booleanValue());
	}

	@Test
	public void mazeWallsStopTheSnakesAndTheGoalWins() throws Exception {
		final GameScreen game = Player.startStory(3);
		Player.waitForState(game, 4);
		assertEquals(1, game.mode);
		assertTrue(game.isCellLocked(0, 4));
		assertTrue(game.isCellLocked(6, 9));
		// The head is expected to stop on row 6 going up. The RIGHT turn then leads to the level's
		// end at column 6 without a loss.
		Player.press(Canvas.UP);
		final Session me = game.playerBoard;
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return me.cursor.y == 6;
			}
		});
		Player.press(Canvas.RIGHT);
		Player.waitForState(game, 5);
		assertEquals(6, me.cursor.x);
		assertFalse(((Boolean) Player.get(game, "lost")).booleanValue());
	}
}
