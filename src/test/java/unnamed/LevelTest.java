/*
 * Checks how levels are entered from the menu. A story level plays its scripts and the map before
 * play, while the single-level list picks a snake by index and refuses ones the saved progress has
 * not reached. Each test sets GameState.setProgress before choosing, so it controls what is open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

	@Test
	public void storyLevelShowsTheMapThenTheIntroThenPlay() throws Exception {
		Player.toMenu();
		GameState.setProgress(2);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		GameScreen game = Player.game();
		assertEquals("senlin", game.mapName);
		// Keeps each state the first time it is seen, in order, so the assertion below can compare
		// when states 8 and 1 first appeared. The loop stops at state 4 or after 20 seconds.
		Vector seen = new Vector();
		long end = System.currentTimeMillis() + 20000;
		while (Player.state(game) != 4 && System.currentTimeMillis() < end) {
			Integer state = new Integer(Player.state(game));
			if (!seen.contains(state)) {
				seen.addElement(state);
			}
			if (state.intValue() == 8) {
				// The marker walks from level 1's point to level 2's.
				assertTrue(((Integer) Player.get(game.mapSelector, "x")).intValue() >= 17);
			}
			Thread.sleep(10);
		}
		assertTrue(seen.toString(), seen.indexOf(new Integer(8)) < seen.indexOf(new Integer(1)));
		// The marker ends at x 52, level 2's point.
		assertEquals(52, ((Integer) Player.get(game.mapSelector, "x")).intValue());
		assertEquals(4, Player.state(game));
	}

	@Test
	public void singleLevelListWrapsRefusesLockedSnakesAndStartsTheChosenOne() throws Exception {
		MenuScreen menu = Player.toMenu();
		GameState.setProgress(3);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertEquals(6, menu.state);
		Player.press(Canvas.FIRE);
		GameScreen game = Player.game();
		Player.waitForState(game, -1);
		// UP from index 0 wraps to 4, the last of five snakes. With progress 3 that snake is
		// refused by an overlay. Two DOWNs then go from 4 to 0 to 1, which starts currentLevel 2,
		// whose slot item becomes the player's first.
		Player.press(Canvas.UP);
		assertEquals(4, ((Integer) Player.get(game, "selectedIndex")).intValue());
		Player.press(Canvas.FIRE);
		assertTrue(Player.overlayShown());
		Player.press(Canvas.FIRE);
		assertFalse(Player.overlayShown());
		Player.press(Canvas.DOWN);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		Player.waitForState(game, 4);
		assertEquals(2, GameState.currentLevel);
		assertEquals(LevelTable.levels[1].slot, ((Item) game.playerBoard.items.elementAt(0)).id);
	}

	@Test
	public void aLevelTheStoryHasNotPassedSendsSingleLevelPlayBackToTheMenu() throws Exception {
		final MenuScreen menu = Player.toMenu();
		GameState.setProgress(1);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.FIRE);
		GameScreen game = Player.game();
		// State -1 is the snake list. With progress 1, its first choice is refused, and FIRE on
		// the notice goes back to the menu.
		Player.waitForState(game, -1);
		Player.press(Canvas.FIRE);
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return Player.overlayShown();
			}
		});
		Player.press(Canvas.FIRE);
		Player.waitForMenu();
	}

	@Test
	public void scriptsBlankTheScreenWaitForTextAndSpritesAndSkip() throws Exception {
		Player.toMenu();
		GameState.setProgress(1);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		final GameScreen game = Player.game();
		// Trigger 15 blanks the screen, plays a sprite that may be skipped, then shows a text box
		// and talks before the map.
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return GameState.blank;
			}
		});
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return !GameState.blank && game.skippable && ((Boolean) Player.get(game, "overlayShown")).booleanValue();
			}
		});
		// The left soft key skips the sprite and closes the overlay. The message then stays up
		// while the game holds at state 0, and the map follows.
		Player.key(Player.SOFT_LEFT);
		assertFalse(((Boolean) Player.get(game, "overlayShown")).booleanValue());
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return ((Boolean) Player.get(game, "messageShown")).booleanValue();
			}
		});
		Thread.sleep(500);
		assertTrue(((Boolean) Player.get(game, "messageShown")).booleanValue());
		assertEquals(0, Player.state(game));
		Player.waitForState(game, 8);
	}
}
