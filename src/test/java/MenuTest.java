/*
 * Exercises the shared game's menus and text screens: the main and Info menus, wrap-around
 * selection, touch drags and taps, the saved sound toggle, Game.txt lookups and word wrapping.
 * Tests that change screens return to the main menu, state 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {

	private final BallMatrix game = GameHost.game();

	private final MenuCanvas menu = game.menuCanvas;

	@Test
	public void theSplashGivesWayToTheMainMenu() {
		assertArrayEquals(new String[] { "New Game", "Info", "Sound On", "Exit" }, GameHost.menu(game));
	}

	@Test
	public void theSelectionWrapsRoundAtBothEnds() {
		for (int i = 0; i < menu.itemCount && menu.selectedIndex != 0; i++) {
			menu.keyPressed(GameHost.UP);
		}
		// UP on the first item wraps to the last, which also becomes the bottom index.
		menu.keyPressed(GameHost.UP);
		assertEquals(menu.itemCount - 1, menu.selectedIndex);
		assertEquals(menu.itemCount - 1, menu.bottomIndex);
		menu.keyPressed(GameHost.DOWN);
		assertEquals(0, menu.selectedIndex);
	}

	@Test
	public void infoShowsHighScoresHelpAndAboutUsAndBackGoesUp() {
		TextCanvas form = game.textCanvas;
		GameHost.choose(game, "Info");
		// State numbers nest: Info is 12, its items 120 to 122, Help's topics 1210 to 1212.
		GameHost.onMenu(game, 12);
		assertArrayEquals(new String[] { "High Scores", "Help", "About Us" }, GameHost.menu(game));

		GameHost.choose(game, "High Scores");
		GameHost.showing(game, form, 120);
		assertEquals("High Scores", form.title);
		back(form, 12);

		GameHost.choose(game, "Help");
		GameHost.onMenu(game, 121);
		String[] topics = { "How To Play", "Keys", "Scoring" };
		assertArrayEquals(topics, GameHost.menu(game));
		for (int i = 0; i < topics.length; i++) {
			GameHost.choose(game, topics[i]);
			GameHost.showing(game, form, 1210 + i);
			assertEquals(topics[i], form.title);
			assertTrue(form.lineCount > 1);
			// The trimmed first wrapped line must begin the topic's Game.txt text.
			assertTrue(game.gameText.lookup(topics[i]).startsWith(form.lines[0].trim()));
			if (i == 0) { // a drag of 52 pixels scrolls the text one line
				// Press at y 120 and drag up to 69 and then 68, 52 pixels in all.
				form.pointerPressed(64, 120);
				form.pointerDragged(64, 69);
				form.pointerDragged(64, 68);
				assertEquals(1, form.firstLine);
			}
			back(form, 121);
		}
		menu.keyPressed(GameHost.RIGHT_SOFT);
		GameHost.onMenu(game, 12);

		GameHost.choose(game, "About Us");
		GameHost.showing(game, form, 122);
		back(form, 12);
		menu.keyPressed(GameHost.RIGHT_SOFT);
		GameHost.onMenu(game, 1);
	}

	// rows are 20 pixels high from y 40
	@Test
	public void aDragMovesTheSelectionOneRowAndATapChoosesOnlyAnItem() {
		// The item above the selection, wrapping: with 4 items at index 0, (0 + 3) % 4 = 3.
		int above = (menu.selectedIndex + menu.itemCount - 1) % menu.itemCount;
		// From y 50 down to 102 is a 52-pixel drag, which moves the selection one item up.
		menu.pointerPressed(64, 50);
		menu.pointerDragged(64, 101);
		menu.pointerDragged(64, 102);
		assertEquals(above, menu.selectedIndex);
		// Releasing after the drag chooses nothing, so the main menu stays in state 1.
		menu.pointerReleased(64, 102);
		assertEquals(1, game.appState);

		// A tap at y 65 falls in the second row, y 60 to 79, which is Info.
		menu.pointerPressed(64, 65);
		menu.pointerReleased(64, 65);
		GameHost.onMenu(game, 12);
		menu.pointerPressed(64, 110); // below High Scores, Help and About Us
		menu.pointerReleased(64, 110);
		assertEquals(12, game.appState);
		// The tap outside the rows chose nothing; the selection is on the first item.
		assertEquals(0, menu.selectedIndex);
		menu.keyPressed(GameHost.RIGHT_SOFT);
		GameHost.onMenu(game, 1);
	}

	private void back(TextCanvas form, int menuState) {
		form.keyPressed(GameHost.RIGHT_SOFT);
		GameHost.onMenu(game, menuState);
	}

	@Test
	public void theSoundItemFlipsAndTheSettingSurvivesALoad() {
		boolean before = game.appData.soundOff;
		GameHost.choose(game, "Sound On");
		GameHost.onMenu(game, 1);
		assertTrue(Arrays.asList(GameHost.menu(game)).contains("Sound Off"));
		// Each choice flips soundOff and saves it, so a fresh GameStore loads the same value.
		assertFalse(before == game.appData.soundOff);
		GameStore saved = new GameStore();
		saved.load();
		assertEquals(game.appData.soundOff, saved.soundOff);

		GameHost.choose(game, "Sound Off");
		GameHost.onMenu(game, 1);
		assertTrue(Arrays.asList(GameHost.menu(game)).contains("Sound On"));
		assertEquals(before, game.appData.soundOff);
	}

	@Test
	public void gameTxtKeysAreCaseInsensitiveAndKeepLineBreaks() {
		KeyValueTable table = new KeyValueTable("/Game.txt");
		assertNotNull(table.lookup("keys"));
		assertEquals(table.lookup("keys"), table.lookup("KEYS"));
		assertNull(table.lookup("Level 8"));
		String howToPlay = table.lookup("How To Play");
		// Line breaks survive as carriage returns, not line feeds.
		assertTrue(howToPlay.indexOf('\r') > 0);
		assertEquals(-1, howToPlay.indexOf('\n'));
	}

	@Test
	public void wrappedLinesFitTheScreenAndBreakAtCarriageReturns() {
		TextCanvas form = game.textCanvas;
		form.wrapText("one two three four five six seven eight nine ten eleven twelve\rlast");
		// Usable width is the screen width less one M and the menu margin.
		int maxWidth = game.screenWidth - TextRenderer.stringWidth("M", form.fontSize) - form.menuMargin;
		assertTrue(form.lineCount > 3);
		for (int i = 0; i < form.lineCount; i++) {
			assertTrue(form.lines[i], TextRenderer.stringWidth(form.lines[i].trim(), form.fontSize) <= maxWidth);
		}
		// The carriage return forces a break after twelve, leaving last alone on the final line.
		assertTrue(form.lines[form.lineCount - 2].trim().endsWith("twelve"));
		assertEquals("last", form.lines[form.lineCount - 1].trim());
	}
}
