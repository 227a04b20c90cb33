/*
 * Walks the menu to its exit: UP from the starting entry opens state 8, and the right soft key
 * returns to the list (1). Confirming through state 9 then ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {


	@Test
	public void exitShowsTheClosingPageThenEndsTheMidlet() throws Exception {
		MenuScreen menu = Player.toMenu();
		Player.press(Canvas.UP);
		Player.press(Canvas.FIRE);
		assertEquals(8, menu.state);
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
		Player.press(Canvas.FIRE);
		Player.key(Player.SOFT_LEFT);
		assertEquals(9, menu.state);
		Player.key(Player.SOFT_RIGHT);
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return !Player.running();
			}
		});
	}
}
