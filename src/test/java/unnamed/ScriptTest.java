/*
 * Tests ScriptRunner against one shared GameScreen of story level 1. loadScript fills the screen's
 * keys, table and pending tasks from a resource. Short line arrays go through run, which
 * alternates executeLine and advance(1) until hasNext is false. Effects are read back from cursorX
 * and cursorY (set by setEnd and setCursor), from skippable (set by setSkip) and from aiGrade.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
	private static GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception {
		Player.start();
		game = new GameScreen(GameMain.dataLoader, 1);
	}

	/**
	 * Runs the lines as GameScreen.updateTask does, one step past each.
	 */
	private static void run(String[] lines) {
		ScriptRunner runner = new ScriptRunner(lines, game);
		while (runner.hasNext()) {
			runner.executeLine();
			runner.advance(1);
		}
	}

	@Test
	public void loadScriptReadsKeysTheTableAndEvents() throws Exception {
		ScriptRunner.loadScript("/test/script.txt", game);
		assertEquals("shamo", game.mapName);
		assertEquals(1, game.mode);
		assertEquals(2, game.aiGrade);
		assertArrayEquals(new int[] {5, 10}, game.bonusTimes);
		assertEquals(101, game.savedGrid[0][1]);
		assertEquals(-1, game.savedGrid[1][0]);
		assertEquals(12, game.savedGrid[1][1]);
		Vector tasks = (Vector) Player.get(game, "pendingTasks");
		ScriptRunner eat = null, food = null;
		for (int i = 0; i < tasks.size(); i++) {
			ScriptRunner task = (ScriptRunner) tasks.elementAt(i);
			// Trigger 9 is the event that the later spawn sets off. Its task is not marked to
			// loop, while the task of trigger 3 is.
			if (task.trigger == 3) {
				eat = task;
			} else if (task.trigger == 9) {
				food = task;
			}
		}
		assertTrue(eat.loop);
		assertFalse(food.loop);
		// The table's cells reach the grid when the board is set up: a wall, the goal, a piece.
		game.resetBoard();
		assertTrue(game.isCellLocked(1, 0));
		assertEquals(0, game.cursorX);
		assertEquals(1, game.cursorY);
		assertNotNull(game.findItem(1, 1));
		// The event of trigger 9 runs when a food piece is put down.
		game.spawner.spawn(0, 5, 5);
		game.updateTask();
		assertTrue(game.skippable);
		assertEquals(1, game.cursorX);
		assertEquals(2, game.cursorY);
	}

	@Test
	public void ifRunsOneBranchAndGoesOnAfterEndIf() {
		String[] withElse = {"if getAiGrade()>=2", "setSkip:true", "else", "setSkip:false", "endIf", "setEnd:3,4"};
		game.aiGrade = 2;
		// Grade 2 takes the if branch and grade 1 the else branch; both go on to setEnd:3,4.
		run(withElse);
		assertTrue(game.skippable);
		assertEquals(3, game.cursorX);
		game.aiGrade = 1;
		run(withElse);
		assertFalse(game.skippable);
		// A false condition with no else skips its block and runs the line after endIf.
		run(new String[] {"if getAiGrade()!=1", "setSkip:true", "endIf", "setEnd:5,6"});
		assertFalse(game.skippable);
		assertEquals(5, game.cursorX);
		assertEquals(6, game.cursorY);
		// A text box in a branch pauses the script there; the rest of that branch runs after it.
		for (int grade = 1; grade <= 2; grade++) {
			game.aiGrade = grade;
			// skippable starts opposite to what the chosen branch sets, so each check shows
			// whether setSkip has run. executeLine returns false on the text box and stops there.
			// The branch's setSkip runs only after advance.
			game.skippable = grade == 1;
			ScriptRunner runner = new ScriptRunner(new String[] {"if getAiGrade()=2", "setTextBox:10,10,100,50,a",
					"setSkip:true", "else", "setTextBox:10,10,100,50,b", "setSkip:false", "endIf", "setEnd:7,8"}, game);
			assertFalse(runner.executeLine());
			assertEquals(grade == 1, game.skippable);
			runner.advance(1);
			while (runner.hasNext()) {
				runner.executeLine();
				runner.advance(1);
			}
			assertEquals(grade == 2, game.skippable);
			assertEquals(7, game.cursorX);
		}
	}

	@Test
	public void returnRunsTheScriptAgainFromItsFirstLine() {
		ScriptRunner runner = new ScriptRunner(new String[] {"setEnd:9,10", "return"}, game);
		runner.advance(1);
		assertTrue(runner.executeLine());
		runner.advance(1);
		game.setCursor(0, 0);
		runner.executeLine();
		assertEquals(9, game.cursorX);
	}

	@Test
	public void conditionsCompareFunctionsWithNumbersAndTruth() {
		ScriptRunner runner = new ScriptRunner(new String[] {"tip"}, game);
		// With aiGrade 1, the number counts as true against true, and isBox() gives false. A
		// number and false don't match, and text that isn't a condition is false.
		game.aiGrade = 1;
		assertTrue(runner.evaluateCondition("getAiGrade()<=1"));
		assertFalse(runner.evaluateCondition("getAiGrade()>1"));
		assertTrue(runner.evaluateCondition("getAiGrade()=true"));
		assertTrue(runner.evaluateCondition("isBox()=false"));
		assertFalse(runner.evaluateCondition("getAiGrade()=isBox()"));
		assertFalse(runner.evaluateCondition("nothing"));
	}
}
