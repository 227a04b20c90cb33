package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startReachesTheMainMenuWhoseEntriesWrap() throws Exception {
		MenuScreen menu = Player.toMenu();
		// Up from the first entry wraps to the last (exit); fire opens its prompt.
		Player.press(Canvas.UP);
		Player.press(Canvas.FIRE);
		assertEquals(8, menu.state);
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
		// Down from the last entry wraps to the first (new game / continue).
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		assertEquals(2, menu.state);
	}
}
