/*
 * Covers both ends of a game after fifty steps: too low a score returns to the main menu with New
 * Game first, while level one's 1000 points open the name form, where Ok ranks the current score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class GameOverTest {

	/**
	 * All tests share the one running game from GameHost.game.
	 */
	private final BallMatrix game = GameHost.game();

	private final GameStore store = game.appData;

	@Test
	public void fiftyStepsBelowTheFifthScoreEndTheGameOnTheMenu() {
		GameHost.newGame(game);
		GameHost.useAllFiftySteps(game);
		GameHost.onMenu(game, 1);
		assertFalse(store.active);
		assertEquals("New Game", GameHost.menu(game)[0]);
		GameHost.waitGameThread(game);
	}

	@Test
	public void fiftyStepsAboveTheFifthScoreAskForTheNameAndOkRanksIt() {
		GameHost.newGame(game);
		GameHost.solveLevelOne(game);
		GameHost.useAllFiftySteps(game);
		PuzzleCanvas gameCanvas = game.gameCanvas;
		GameHost.waitGameThread(game);

		GameHost.enterName(game, "Ann");
		assertArrayEquals(new int[] { 1200, 1000, 800, 500, 400 }, Arrays.copyOf(store.scores, 5));
		assertArrayEquals(new String[] { "Rohan", "Ann", "Priya", "Deepak", "Neha" },
				Arrays.copyOf(store.highScoreNames, 5));

		// A second Ok on the same form with 2000 puts an entry named ****** first and moves the
		// earlier entry to third.
		store.score = 2000;
		gameCanvas.commandAction(game.okCommand, gameCanvas.nameForm);
		assertEquals("******", store.highScoreNames[0]);
		assertEquals(2000, store.scores[0]);
		assertEquals("Ann", store.highScoreNames[2]);
	}
}
