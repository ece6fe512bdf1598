/*
 * Verifies that the right soft key on the main menu writes the paused game's pattern, board,
 * level, score, high scores, sound setting and active flag, comparing a fresh load with the live
 * GameStore.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {

	@Test
	public void theExitSoftKeySavesEverythingForTheNextStart() throws Exception {
		BallMatrix game = GameHost.game();
		GameHost.newGame(game);
		GameHost.solveLevelOne(game);
		GameHost.pause(game);
		// The Sound On item turns sound off, so the save must carry soundOff true.
		GameHost.choose(game, "Sound On");
		GameHost.onMenu(game, 1);
		RecordStore.deleteRecordStore("Kabaddi"); // only the save on exit can fill it again

		game.menuCanvas.keyPressed(GameHost.RIGHT_SOFT);
		GameStore store = game.appData;
		GameStore saved = new GameStore();
		saved.load();
		assertTrue(Arrays.deepEquals(store.pattern, saved.pattern));
		assertTrue(Arrays.deepEquals(store.board, saved.board));
		// Level one was solved for 1000 points, so the game is saved on level 2.
		assertEquals(2, saved.level);
		assertEquals(1000, saved.score);
		assertArrayEquals(Arrays.copyOf(store.highScoreNames, 5), Arrays.copyOf(saved.highScoreNames, 5));
		assertArrayEquals(Arrays.copyOf(store.scores, 5), Arrays.copyOf(saved.scores, 5));
		assertTrue(saved.soundOff);
		assertTrue(saved.active);
	}
}
