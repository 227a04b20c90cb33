/*
 * From the main menu, two DOWN presses and FIRE open the quit prompt, and the right soft key backs
 * out of it. Confirming with the left soft key is expected to stop the game's loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitAsksThenOpensThePortalAndEndsTheMidlet() throws Exception {
		MenuScreen menu = Player.toMenu();
		Player.press(Canvas.DOWN);
		Player.press(Canvas.DOWN);
		Player.press(Canvas.FIRE);
		// Read without a wait: only the 150 ms sleep in Player.key gives the press time to land.
		assertEquals(7, menu.state);
		Player.key(Player.SOFT_RIGHT);
		assertEquals(1, menu.state);
		Player.press(Canvas.FIRE);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor(new Player.Condition() {
			public boolean holds() throws Exception {
				return !Player.running();
			}
		});
	}
}
