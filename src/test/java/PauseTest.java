/*
 * Checks that pausing after level one saves an active game on level 2 with Continue first on the
 * menu, and that Continue resumes level 2 with its 1000 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseSavesTheGameAndContinueResumesIt() {
		BallMatrix game = GameHost.game();
		GameHost.newGame(game);
		GameHost.solveLevelOne(game);
		GameHost.pause(game);
		assertEquals("Continue", GameHost.menu(game)[0]);
		GameStore saved = new GameStore();
		saved.load();
		assertTrue(saved.active);
		assertEquals(2, saved.level);

		GameHost.choose(game, "Continue");
		GameHost.showing(game, game.gameCanvas, 10);
		assertEquals(2, game.appData.level);
		assertEquals(1000, game.appData.score);
	}
}
