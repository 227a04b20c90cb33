/*
 * Plays whole rounds through the Player helper, which sends keys, waits for a GameScreen state and
 * reads private fields by reflection. Each test starts a story level and waits for state 4. From
 * there the left soft key opens state 6 and stops Clock.now(), and the end of a round shows state
 * 5. Changes to a running game are queued on the display's event thread so they do not interleave
 * with the game's own step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.MainMIDlet;

public class AroundPlayTest {


	private static int subState(GameScreen game) throws Exception {
		return ((Integer) Player.get(game, "subState")).intValue();
	}

	/**
	 * Queues the task on the display's event thread, then sleeps 150 ms to give it time to run
	 * before the caller asserts.
	 */
	private static void serially(Runnable task) throws Exception {
		Display.getDisplay(MainMIDlet.midlet).callSerially(task);
		Thread.sleep(150);
	}

	@Test
	public void pauseMenuContinuesRestartsTogglesMusicHelpsAndLeaves() throws Exception {
		final GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		// A large frozen count holds the player's snake in place, as a clash's stun does with 2,
		// so the round cannot end while the menus are worked.
		game.playerBoard.frozen = 100000;
		Player.key(Player.SOFT_LEFT);
		assertEquals(6, Player.state(game));
		long paused = Clock.now();
		Thread.sleep(300);
		assertEquals(paused, Clock.now());
		// FIRE on the first entry resumes play. The second entry restarts the level, which comes
		// back at state 4 with a three-cell snake.
		Player.press(Canvas.FIRE);
		assertEquals(4, Player.state(game));
		Player.key(Player.SOFT_LEFT);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertTrue(Player.state(game) != 6);
		Player.waitForState(game, 4);
		assertEquals(3, game.playerBoard.length);
		Player.key(Player.SOFT_LEFT);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.DOWN);
		// The third entry opens sub-page 1, where FIRE flips GameMain.musicOn. The right soft key
		// backs out, and the next entry opens sub-page 2.
		Player.press(Canvas.FIRE);
		assertEquals(1, subState(game));
		boolean music = GameMain.musicOn;
		Player.press(Canvas.FIRE);
		assertEquals(!music, GameMain.musicOn);
		Player.key(Player.SOFT_RIGHT);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertEquals(2, subState(game));
		Player.key(Player.SOFT_RIGHT);
		assertEquals(0, subState(game));
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertTrue(Player.overlayShown());
		Player.press(Canvas.FIRE);
		Player.waitForMenu();
	}

	@Test
	public void aStoryWinSavesTheProgressAndLoadsTheNextLevel() throws Exception {
		final GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		int total = GameState.totalScore;
		serially(new Runnable() {
			public void run() {
				// Mode 4 is the mode Sound sets when a snake drops below two cells, so this ends
				// the round as a win. The win adds at least 100 to totalScore, and FIRE then loads
				// level index 3.
				game.enemyBoard.setMode(4);
			}
		});
		Player.waitForState(game, 5);
		assertTrue(GameState.totalScore >= total + 100);
		Player.press(Canvas.FIRE);
		GameScreen next = Player.game();
		assertEquals(3, ((Integer) Player.get(next, "levelIndex")).intValue());
		total = GameState.totalScore;
		// What the MIDlet reads when it starts again.
		GameState.setProgress(1);
		GameState.totalScore = 0;
		// Spoiling the values in memory first shows that the constructor reads back what the win
		// saved.
		new GameState();
		assertEquals(3, GameState.getProgress());
		assertEquals(total, GameState.totalScore);
	}

	@Test
	public void aLossGivesTheShortMenu() throws Exception {
		final GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		serially(new Runnable() {
			public void run() {
				game.playerBoard.setMode(4);
			}
		});
		Player.waitForState(game, 5);
		Player.press(Canvas.FIRE);
		// After a loss, FIRE opens state 6 on sub-page 3. Its first entry replays the same level,
		// leaving progress at 2.
		assertEquals(6, Player.state(game));
		assertEquals(3, subState(game));
		Player.press(Canvas.FIRE);
		Player.waitForState(game, 4);
		assertEquals(2, GameState.getProgress());
	}

	@Test
	public void theFullGameIsAskedForInLevelFourAndUnpaidGoesToTheMenu() throws Exception {
		Player.startStory(4);
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return Player.overlayShown();
			}
		});
		assertFalse(GameState.isUnlocked());
		Player.press(Canvas.FIRE);
		Player.waitForMenu();
	}

	@Test
	public void aBoughtGamePassesTheGate() throws Exception {
		// The paid list is read from a fresh BillingService, yet isUnlocked sees the added id, so
		// the list is shared. The finally block empties it so later tests find the game locked.
		Vector paid = (Vector) Player.get(new billing.BillingService(), "paid");
		paid.addElement(GameState.productIds[0]);
		try {
			assertTrue(GameState.isUnlocked());
			GameScreen game = Player.startStory(4);
			Player.waitForState(game, 4);
			assertFalse(Player.overlayShown());
		} finally {
			paid.removeAllElements();
		}
	}

	@Test
	public void hidingShowsTheInfoScreenUntilTheSoftKeyOrTheCorner() throws Exception {
		Player.toMenu();
		serially(new Runnable() {
			public void run() {
				Player.canvas().hideNotify();
			}
		});
		// Hiding the canvas sets showingInfo, and showing it again leaves it set. The left soft
		// key clears it, and so does a touch at (10, 300) right after hiding.
		assertTrue(GameMain.showingInfo);
		serially(new Runnable() {
			public void run() {
				Player.canvas().showNotify();
			}
		});
		assertTrue(GameMain.showingInfo);
		Player.key(Player.SOFT_LEFT);
		assertFalse(GameMain.showingInfo);
		serially(new Runnable() {
			public void run() {
				Player.canvas().hideNotify();
				Player.canvas().pointerPressed(10, 300);
			}
		});
		assertFalse(GameMain.showingInfo);
	}

	@Test
	public void shopPathOpensThePopupMenuWhoseChoiceGoesBackToItsOwner() throws Exception {
		// The program offers the shop only while GameMain.active is false, which nothing sets.
		Player.start();
		GameMain.active = false;
		try {
			final GameScreen game = Player.startStory(2);
			Player.waitForState(game, 4);
			game.playerBoard.frozen = 100000;
			int uses = ((Item) game.playerBoard.items.elementAt(1)).uses;
			Player.key(Player.SOFT_LEFT);
			// With GameMain.active false, the pause key followed by FIRE opens state 7 instead of
			// resuming.
			Player.press(Canvas.FIRE);
			assertEquals(7, Player.state(game));
			Player.key(Player.SOFT_LEFT);
			assertTrue(GameMain.currentScreen instanceof PopupMenu);
			// While the menu is open, showing the MIDlet again leaves the info screen at once.
			serially(new Runnable() {
				public void run() {
					Player.canvas().hideNotify();
					Player.canvas().showNotify();
				}
			});
			assertFalse(GameMain.showingInfo);
			// The right soft key closes the popup back to GameState with state 7 kept. UP then
			// FIRE in the popup buys, returning to state 6 with one more use of item 1.
			Player.key(Player.SOFT_RIGHT);
			assertTrue(GameMain.currentScreen instanceof GameState);
			assertEquals(7, Player.state(game));
			Player.key(Player.SOFT_LEFT);
			Player.press(Canvas.UP);
			Player.press(Canvas.FIRE);
			assertTrue(GameMain.currentScreen instanceof GameState);
			assertEquals(6, Player.state(game));
			assertEquals(uses + 1, ((Item) game.playerBoard.items.elementAt(1)).uses);
		} finally {
			GameMain.active = true;
		}
	}
}
