/*
 * Checks the board's rules on one GameScreen of story level 1, built by hand and shared by every
 * test. Before each test, emptyBoard resets the board, sets every ScriptRunner flag, resets
 * Spawner and puts the screen in state 4. A test then places snakes and runs play through steps.
 * Tests with two cases call emptyBoard again in between. Traced below, direction 0 lowers y by
 * one, 1 lowers x, 2 raises x and 3 raises y.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the board, on a GameScreen of story level 1 set up by hand.
 */
public class RulesTest {
	private static GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception {
		Player.start();
		game = new GameScreen(GameMain.dataLoader, 1);
	}

	@Before
	public void emptyBoard() {
		game.mode = 0;
		game.resetBoard();
		game.startEnemyBoard(0, 0, 0, 0, 0, 0);
		// Play without the level's own scripts, nor the pieces its flushFood and flushItem put down
		// at random.
		for (int i = 0; i < ScriptRunner.flags.length; i++) {
			ScriptRunner.flags[i] = true;
		}
		Spawner.init();
		game.setScreenState(4);
	}

	/**
	 * A board step takes four update calls here: steps(1) moves a snake at normal speed by one
	 * cell, for example from (5, 5) to (6, 5).
	 */
	private static void steps(int n) {
		for (int i = 0; i < n * 4; i++) {
			game.update();
		}
	}

	private static Session player(int direction, int x, int y, int length) {
		game.startBoard(true, direction, x, y, length);
		return game.playerBoard;
	}

	/**
	 * An enemy snake that keeps its way, with no computer player.
	 */
	private static Session enemy(int direction, int x, int y, int length) {
		game.startBoard(false, direction, x, y, length);
		// With the board as its own listener, no computer player picks turns, so the enemy keeps
		// its starting direction.
		game.enemyBoard.listener = game.enemyBoard;
		return game.enemyBoard;
	}

	private static boolean lost() throws Exception {
		return ((Boolean) Player.get(game, "lost")).booleanValue();
	}

	@Test
	public void aSnakeTurnsButNeverStraightBack() {
		Session me = player(2, 5, 5, 3);
		// Key 1 is the reverse of direction 2 and is ignored, so x still goes from 5 to 6. Key 0
		// then turns the head to (6, 4).
		me.pressKey(1);
		steps(1);
		assertEquals(6, me.cursor.x);
		me.pressKey(0);
		steps(1);
		assertEquals(6, me.cursor.x);
		assertEquals(4, me.cursor.y);
	}

	@Test
	public void eatingFoodGrowsAndScoresAndAnItemPieceGivesAUse() {
		Session me = player(2, 5, 5, 3);
		game.spawner.spawn(0, 6, 5);
		game.spawner.spawn(3, 8, 5);
		// Step one eats the food at (6, 5), giving 10 bonus and clearing its cell. Length shows 4
		// only after step two. Step three meets the piece at (8, 5), which adds a use to item 3
		// without growth.
		steps(1);
		assertNull(game.findItem(6, 5));
		assertEquals(10, me.stats.bonus);
		assertEquals(0, game.gridState[6][5]);
		steps(1);
		assertEquals(4, me.length);
		Item three = (Item) me.items.elementAt(3);
		int uses = three.uses;
		steps(1);
		assertEquals(uses + 1, three.uses);
		assertEquals(4, me.length);
	}

	@Test
	public void leavingTheGridLoses() throws Exception {
		Session me = player(2, 12, 5, 3);
		steps(1);
		assertTrue(me.isDead());
		assertTrue(lost());
		assertEquals(5, Player.state(game));
	}

	@Test
	public void aLockedCellLoses() throws Exception {
		Session me = player(0, 5, 5, 3);
		game.markCell(1, 5, 4);
		steps(1);
		assertTrue(me.isDead());
		assertTrue(lost());
	}

	@Test
	public void runningIntoItsOwnBodyLosesButTheTailMovesOn() throws Exception {
		// The head goes to (5, 4), (4, 4), then (4, 5). With length 4 the tail has left (4, 5) by
		// then; with length 5 the body still fills it.
		Session me = player(2, 5, 5, 4);
		me.pressKey(0);
		steps(1);
		me.pressKey(1);
		steps(1);
		me.pressKey(3);
		// (4, 5) is where the tail was: it has moved on, so this step is safe.
		steps(1);
		assertFalse(me.isDead());
		emptyBoard();
		me = player(2, 5, 5, 5);
		me.pressKey(0);
		steps(1);
		me.pressKey(1);
		steps(1);
		me.pressKey(3);
		steps(1);
		assertTrue(me.isDead());
		assertTrue(lost());
	}

	@Test
	public void theEnemyDyingWins() throws Exception {
		player(0, 2, 10, 3);
		Session enemy = enemy(2, 12, 2, 3);
		steps(1);
		assertTrue(enemy.isDead());
		assertFalse(lost());
		assertEquals(5, Player.state(game));
	}

	@Test
	public void mazeGoalReachedFirstByTheEnemyLoses() throws Exception {
		game.mode = 1;
		// The goal is (6, 5). The enemy, heading right from (4, 5), is there after two steps, so
		// play still runs after one step and the level is lost after the second.
		game.setCursor(6, 5);
		player(3, 0, 2, 2);
		enemy(2, 4, 5, 3);
		steps(1);
		assertEquals(4, Player.state(game));
		steps(1);
		assertTrue(lost());
	}

	@Test
	public void piecesGoOnlyOnFreeCells() {
		for (int x = 0; x < 13; x++) {
			for (int y = 0; y < 13; y++) {
				// Every cell but (4, 7) is locked. The first tick's food must go there, and the
				// second tick finds no free cell and adds nothing.
				if (x != 4 || y != 7) {
					game.markCell(1, x, y);
				}
			}
		}
		game.spawner.setFoodFlush(1, 5);
		game.spawner.tick();
		assertNotNull(game.findItem(4, 7));
		game.spawner.tick();
		assertEquals(1, game.placedItems.size());
	}

	@Test
	public void itemsSpeedUpSlowDownShortenStopAndShield() {
		Session me = player(2, 1, 5, 3);
		Session enemy = enemy(2, 1, 9, 5);
		Item[] items = new Item[5];
		me.items.copyInto(items);
		// By index, item 1 speeds the player (x from 1 to 3 in one step) and item 3 cuts the enemy
		// from 5 to 3. Item 4 holds the enemy at x 2 over three steps, item 0 gives the shield,
		// and a second use of item 3 leaves the length at 3.
		items[1].use();
		steps(1);
		// Faster: two steps in the frames of one.
		assertEquals(3, me.cursor.x);
		items[3].use();
		assertEquals(3, enemy.length);
		items[4].use();
		steps(3);
		assertEquals(2, enemy.cursor.x);
		items[0].use();
		assertTrue(me.shield);
		items[3].use();
		assertEquals(3, enemy.length);
	}

	@Test
	public void aBiteCutsTheBodyUnlessShieldedAndKillsWhenTooShort() throws Exception {
		Session me = player(0, 5, 6, 3);
		Session enemy = enemy(2, 7, 5, 6);
		// Frozen, the enemy keeps its body on (6, 5) and (5, 5), so the bite at index 2 leaves 2
		// cells. A shielded enemy keeps all 6 and loses the shield. An enemy of length 2 bitten at
		// (3, 5) dies, which wins.
		enemy.frozen = 100;
		// The player's head moves up into the enemy's body at (5, 5), index 2 of 6.
		steps(1);
		assertEquals(2, enemy.length);
		assertEquals(3, ((Integer) Player.get(game.enemyUnit, "state")).intValue());
		emptyBoard();
		me = player(0, 5, 6, 3);
		enemy = enemy(2, 7, 5, 6);
		enemy.frozen = 100;
		enemy.shield = true;
		steps(1);
		assertEquals(6, enemy.length);
		assertFalse(enemy.shield);
		emptyBoard();
		player(0, 3, 6, 3);
		enemy = enemy(2, 4, 5, 2);
		enemy.frozen = 100;
		steps(1);
		assertTrue(enemy.isDead());
		assertFalse(lost());
	}

	@Test
	public void headsMeetingStopBothSnakesAMoment() throws Exception {
		// Both heads move into (4, 5) on the same step. The unit state is read after a render into
		// an off-screen 240 by 320 image.
		Session me = player(2, 3, 5, 3);
		Session enemy = enemy(1, 5, 5, 3);
		steps(1);
		assertTrue(Sound.overlaps(game.playerUnit, game.enemyUnit));
		game.render(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		assertEquals(2, ((Integer) Player.get(game.playerUnit, "state")).intValue());
		assertTrue(me.frozen > 0 && enemy.frozen > 0);
		assertFalse(Sound.overlaps(null, game.enemyUnit));
		assertFalse(Sound.hits(game.playerUnit, null));
	}

	@Test
	public void theComputerTakesTheShortestFreeWayToFood() throws Exception {
		player(3, 0, 0, 2);
		Session enemy = enemy(2, 5, 5, 3);
		ComputerPlayer ai = new ComputerPlayer(enemy, game.enemyUnit, 3);
		enemy.listener = ai;
		game.spawner.spawn(0, 5, 8);
		// A wall right below: the way goes round it.
		game.markCell(1, 5, 6);
		game.markCell(1, 4, 6);
		int direction = ai.chooseDirection(enemy);
		assertEquals(2, direction);
		// Walled in but for one cell, with nothing to eat, it turns to that cell.
		game.removeItem(game.findItem(5, 8));
		// With (6, 5) locked and the body on (4, 5), (5, 4) is the only free neighbour, so every
		// onStep must keep direction 0.
		game.markCell(1, 6, 5);
		for (int i = 0; i < 20; i++) {
			ai.onStep(enemy);
			assertEquals(0, ((Integer) Player.get(enemy, "nextDirection")).intValue());
		}
	}

	@Test
	public void theScoreCountsEachBonusTimePassedAndOnlyStoryWinsAddToTheTotal() throws Exception {
		Session me = player(2, 1, 5, 3);
		// The expected score adds two 100s to the player's bonus and the food's. Only the win adds
		// it to GameState.totalScore; the later loss leaves the total as it was.
		game.bonusTimes = new int[] {1000, 0};
		game.spawner.spawn(0, 2, 5);
		steps(1);
		int total = GameState.totalScore;
		game.onLevelEnd(true);
		int score = 100 + 100 + me.playerBonus + me.stats.bonus;
		assertEquals(score, ((Integer) Player.get(game, "score")).intValue());
		assertEquals(total + score, GameState.totalScore);
		emptyBoard();
		player(2, 1, 5, 3);
		game.onLevelEnd(false);
		assertEquals(total + score, GameState.totalScore);
	}
}
