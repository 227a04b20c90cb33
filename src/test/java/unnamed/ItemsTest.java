package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.MainMIDlet;

public class ItemsTest {


	private static int uses(Session board, int index) {
		return ((Item) board.items.elementAt(index)).uses;
	}

	@Test
	public void eachIconWorksByItsKeyAndByTouchAndStopsWhenUsedUp() throws Exception {
		GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		Session me = game.playerBoard;
		Session enemy = game.enemyBoard;
		// The player stands still, so no talk of eating holds the keys back.
		me.frozen = 100000;
		assertEquals(3, uses(me, 0));
		Player.key('1');
		assertTrue(me.shield);
		assertEquals(2, uses(me, 0));
		Player.key('3');
		assertEquals(-2, me.delayChange);
		Player.press(Canvas.FIRE);
		assertEquals(3, enemy.delayChange);
		int length = enemy.length;
		Player.key('7');
		assertTrue(enemy.length < length);
		// The last icon by touch.
		Display.getDisplay(MainMIDlet.midlet).callSerially(new Runnable() {
			public void run() {
				Player.canvas().pointerPressed(195, 279);
			}
		});
		Thread.sleep(150);
		assertTrue(enemy.frozen > 0);
		for (int i = 1; i < 5; i++) {
			assertEquals(0, uses(me, i));
		}
		// Used up: no more effect.
		length = enemy.length;
		Player.key('7');
		assertEquals(length, enemy.length);
		assertEquals(0, uses(me, 3));
	}

	@Test
	public void theEnemyEatsAvoidsWallsAndUsesItems() throws Exception {
		GameScreen game = Player.startStory(2);
		Player.waitForState(game, 4);
		// The player stands still out of the way.
		game.playerBoard.frozen = 100000;
		final Session enemy = game.enemyBoard;
		// At this level's grade the enemy uses an item on about 3 steps in 100, so this may take
		// most of a minute.
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return enemy.stats.bonus >= 20 && ScriptRunner.flags[7];
			}
		}, 60000);
		assertFalse(enemy.isDead());
		assertEquals(4, Player.state(game));
	}
}
