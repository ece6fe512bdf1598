/*
 * Checks that choosing Exit on the main menu, after a game ended by its fifty steps, saves the
 * ranked name and no active game, reading the record store back into a fresh GameStore.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ExitItemTest {

	@Test
	public void theExitItemStoresTheNameAndTheEndedGameForTheNextStart() {
		BallMatrix game = GameHost.game();
		GameHost.newGame(game);
		GameHost.solveLevelOne(game);
		GameHost.pause(game); // stores an active game
		GameHost.choose(game, "Continue");
		// Continue shows the game canvas in state 10, where New Game uses 11.
		GameHost.showing(game, game.gameCanvas, 10);
		GameHost.useAllFiftySteps(game);
		GameHost.waitGameThread(game);
		GameHost.enterName(game, "Ann");

		GameHost.choose(game, "Exit");
		GameStore saved = new GameStore();
		saved.load();
		assertArrayEquals(new String[] { "Rohan", "Ann", "Priya", "Deepak", "Neha" },
				Arrays.copyOf(saved.highScoreNames, 5));
		assertArrayEquals(new int[] { 1200, 1000, 800, 500, 400 }, Arrays.copyOf(saved.scores, 5));
		assertFalse(saved.active);
	}
}
