/*
 * Tests board play: cursor moves by key and drag, a turn rotating the six balls round the cursor,
 * level scores by step, and no turn where the cursor lacks six neighbours.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

	private final BallMatrix game = GameHost.game();

	private final PuzzleCanvas gameCanvas = game.gameCanvas;

	@Test
	public void aTurnMovesTheSixBallsAroundTheCursorOnePlace() {
		GameHost.newGame(game);
		GameStore store = game.appData;
		assertEquals(1, store.level);
		gameCanvas.keyPressed(GameHost.UP);
		gameCanvas.keyPressed(GameHost.RIGHT);
		assertEquals(1, store.cursorRow);
		assertEquals(5, store.cursorCol);

		// The neighbours of (1,5) in order round it: in its own row two columns away, in the rows
		// above and below one column away.
		int[][] around = { { 0, 4 }, { 0, 6 }, { 1, 7 }, { 2, 6 }, { 2, 4 }, { 1, 3 } };
		for (int i = 0; i < 6; i++) {
			store.board[around[i][0]][around[i][1]] = i + 1;
		}
		GameHost.rotate(game);
		// each ball goes one place round, the one under the cursor stays
		for (int i = 0; i < 6; i++) {
			// Ball i + 1 moves back one index, so ball 1 from (0,4) lands on (1,3).
			assertEquals(i + 1, store.board[around[(i + 5) % 6][0]][around[(i + 5) % 6][1]]);
		}
		assertEquals(0, store.board[1][5]);
		assertEquals(1, store.turnCount);
	}

	@Test
	public void aDragOf52PixelsMovesTheCursorOnePlace() {
		GameHost.newGame(game);
		// From y 10 down to 62 is a 52-pixel drag, one cursor step down.
		gameCanvas.pointerPressed(64, 10);
		gameCanvas.pointerDragged(64, 61);
		gameCanvas.pointerDragged(64, 62);
		assertEquals(1, game.appData.cursorRow);
		assertEquals(3, game.appData.cursorCol);
	}

	@Test
	public void solvingLevelOneScores1000AndLoadsLevelTwo() {
		GameHost.newGame(game);
		GameHost.solveLevelOne(game);
		assertEquals(1000, game.appData.score);
		assertEquals(0, game.appData.turnCount);
		assertEquals(2, game.appData.board[1][7]);
	}

	@Test
	public void aLevelSolvedOnTheTwentiethStepScores800() {
		GameHost.newGame(game);
		// Nineteen steps used, so the solving turn is the twentieth and scores 800 instead of
		// 1000.
		game.appData.turnCount = 19;
		gameCanvas.keyPressed(GameHost.DOWN);
		GameHost.rotate(game);
		assertEquals(800, game.appData.score);
	}

	@Test
	public void noTurnWhereTheCursorHasFewerThanSixNeighbours() {
		GameHost.newGame(game);
		GameStore store = game.appData;
		for (int i = 0; i < 3; i++) {
			gameCanvas.keyPressed(GameHost.LEFT);
		}
		assertEquals(0, store.cursorCol); // held at the row's left end
		GameHost.rotate(game);
		gameCanvas.keyPressed(GameHost.RIGHT);
		gameCanvas.keyPressed(GameHost.UP);
		gameCanvas.keyPressed(GameHost.RIGHT);
		gameCanvas.keyPressed(GameHost.UP);
		assertEquals(0, store.cursorRow); // top row
		GameHost.rotate(game);
		assertEquals(0, store.turnCount);

		// One row down the cursor has six neighbours, so this turn counts.
		gameCanvas.keyPressed(GameHost.DOWN);
		GameHost.rotate(game);
		assertEquals(1, store.turnCount);
	}
}
