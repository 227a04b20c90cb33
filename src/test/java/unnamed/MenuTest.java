/*
 * Drives MenuScreen from its main list (state 1) into new game, the level grid (6), options (5),
 * help (4) and about (3). After each key it checks menu.state, the cursor and the saved GameState
 * values. The last two tests build OverlayDialog and Dialog directly and feed them raw key codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

	/**
	 * Reads GameMain's private static music field, which is non-null after music is turned on and
	 * null after it is turned off.
	 */
	private static Object music() throws Exception {
		java.lang.reflect.Field field = GameMain.class.getDeclaredField("music");
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void newGameOverSavedProgressAsksFirst() throws Exception {
		MenuScreen menu = Player.toMenu();
		GameState.setProgress(3);
		GameState.totalScore = 500;
		Player.press(Canvas.FIRE);
		// With progress 3 saved, a new game asks first. The right soft key declines, leaving
		// progress 3. Saying yes resets progress to 1 and totalScore to 0, then starts level index
		// 1.
		Player.press(Canvas.FIRE);
		assertTrue(Player.overlayShown());
		Player.key(Player.SOFT_RIGHT);
		assertFalse(Player.overlayShown());
		assertEquals(1, menu.state);
		assertEquals(3, GameState.getProgress());
		Player.press(Canvas.FIRE);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.FIRE);
		GameScreen game = Player.game();
		assertEquals(1, GameState.getProgress());
		assertEquals(0, GameState.totalScore);
		assertEquals(1, ((Integer) Player.get(game, "levelIndex")).intValue());
	}

	@Test
	public void newGameWithoutProgressStartsAtOnce() throws Exception {
		Player.toMenu();
		GameState.setProgress(1);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.FIRE);
		assertFalse(Player.overlayShown());
		GameScreen game = Player.game();
		assertEquals(1, ((Integer) Player.get(game, "levelIndex")).intValue());
		assertFalse(GameMain.dataLoader.singleLevel);
	}

	@Test
	public void levelGridWrapsAndPlaysTheChosenLevel() throws Exception {
		MenuScreen menu = Player.toMenu();
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertEquals(6, menu.state);
		// From column 0, row 0, LEFT and UP wrap to column 4, row 1. Reopening the grid starts at
		// 0,0, so RIGHT and DOWN reach column 1, row 1, which the left soft key starts as level
		// index 7.
		Player.press(Canvas.LEFT);
		Player.press(Canvas.UP);
		assertEquals(4, menu.col);
		assertEquals(1, menu.row);
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
		Player.press(Canvas.FIRE);
		Player.press(Canvas.RIGHT);
		Player.press(Canvas.DOWN);
		Player.key(Player.SOFT_LEFT);
		GameScreen game = Player.game();
		assertTrue(GameMain.dataLoader.singleLevel);
		assertEquals(7, ((Integer) Player.get(game, "levelIndex")).intValue());
	}

	@Test
	public void optionsTurnMusicOffAndOnAndCycleTheSecondOption() throws Exception {
		MenuScreen menu = Player.toMenu();
		for (int i = 0; i < 3; i++) {
			Player.press(Canvas.DOWN);
		}
		Player.press(Canvas.FIRE);
		assertEquals(5, menu.state);
		// Each FIRE here flips musicOn and creates or drops the music field with it.
		Player.press(Canvas.FIRE);
		assertTrue(GameMain.musicOn);
		assertNotNull(music());
		Player.press(Canvas.FIRE);
		assertFalse(GameMain.musicOn);
		assertNull(music());
		// The second option steps GameState.alertMode, and vibrateOn follows it: on at mode 2, off
		// at mode 0. Sound vibrates on a bite only while vibrateOn is set.
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertFalse(GameMain.vibrateOn);
		Player.press(Canvas.FIRE);
		assertEquals(2, GameState.alertMode);
		assertTrue(GameMain.vibrateOn);
		Player.press(Canvas.FIRE);
		assertEquals(0, GameState.alertMode);
		assertFalse(GameMain.vibrateOn);
		Player.key(Player.SOFT_LEFT);
		assertEquals(1, menu.state);
	}

	@Test
	public void helpAndAboutTurnPagesAndGoBack() throws Exception {
		MenuScreen menu = Player.toMenu();
		for (int i = 0; i < 4; i++) {
			Player.press(Canvas.DOWN);
		}
		Player.press(Canvas.FIRE);
		assertEquals(4, menu.state);
		// The dialog is read once and reused, because after going back and opening about, the same
		// object holds aboutPages.
		Object dialog = Player.get(menu, "scene");
		assertEquals(Texts.helpPages, Player.get(dialog, "pages"));
		Player.press(Canvas.DOWN);
		assertEquals(1, ((Integer) Player.get(dialog, "page")).intValue());
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertEquals(3, menu.state);
		assertEquals(Texts.aboutPages, Player.get(dialog, "pages"));
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void overlayAnswersByType() throws Exception {
		Player.start();
		final int[] answer = new int[2];
		OverlayDialog dialog = new OverlayDialog(null);
		dialog.listener = new Lifecycle() {
			public void onResult(int result, int type) {
				answer[0] = result;
				answer[1] = type;
			}
		};
		dialog.show(1, new String[] {"notice"});
		answer[0] = -1;
		// A type 1 notice ignores key 18 and answers 0 on key 19. Type 5 answers 1 on key 18, and
		// type 4 answers 0 on key 17, each also passing its type to the listener.
		dialog.handleKey(18);
		assertEquals(-1, answer[0]);
		dialog.handleKey(19);
		assertEquals(0, answer[0]);
		assertEquals(1, answer[1]);
		dialog.show(5, new String[] {"question"});
		dialog.handleKey(18);
		assertEquals(1, answer[0]);
		assertEquals(5, answer[1]);
		dialog.show(4, new String[] {"question"});
		dialog.handleKey(17);
		assertEquals(0, answer[0]);
		assertEquals(4, answer[1]);
	}

	@Test
	public void dialogPagesWrapBothWays() throws Exception {
		Player.start();
		Dialog dialog = new Dialog(0, 0, 240, 320);
		dialog.setMode(1);
		assertEquals(2, dialog.handleKey(13));
		assertEquals(0, dialog.handleKey(19));
		assertEquals(1, dialog.handleKey(16));
		assertEquals(-2, dialog.handleKey(18));
		dialog.setMode(0);
		assertEquals(0, dialog.handleKey(14));
	}
}
