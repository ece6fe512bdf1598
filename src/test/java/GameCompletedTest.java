/*
 * Checks that solving level 7 shows the congratulation and marks the game won, and that the right
 * soft key then opens the name form, whose Ok ranks the score and ends the active game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GameCompletedTest {

	@Test
	public void theRightSoftKeyAfterLevelSevensCongratulationAsksForTheName() {
		BallMatrix game = GameHost.game();
		GameStore store = game.appData;
		GameHost.newGame(game);
		store.level = 7; // level 1's board, played as the last level
		// DOWN and one turn solve level 1's board, as in GameHost.solveLevelOne.
		game.gameCanvas.keyPressed(GameHost.DOWN);
		GameHost.rotate(game);
		GameHost.waitFor("the congratulation", () -> store.congratulationShown);
		assertTrue(store.gameWon);

		game.gameCanvas.keyPressed(GameHost.RIGHT_SOFT);
		GameHost.enterName(game, "Zoe");
		assertFalse(store.active);
		assertArrayEquals(new String[] { "Rohan", "Zoe", "Priya", "Deepak", "Neha" },
				Arrays.copyOf(store.highScoreNames, 5));
		assertArrayEquals(new int[] { 1200, 1000, 800, 500, 400 }, Arrays.copyOf(store.scores, 5));
	}
}
