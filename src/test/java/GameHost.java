import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts BallMatrix in MicroEmulator with no window, as the phone's runtime does,
// and drives it with the keys a player presses.
final class GameHost {

	// MicroEmulator's key codes for the joystick, fire and the two soft keys
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	/**
	 * One MIDlet serves every test in the JVM, so each test has to leave it on the main menu.
	 */
	private static BallMatrix game;

	// the running MIDlet, once its splash has given way to the main menu
	static synchronized BallMatrix game() {
		if (game == null) {
			// Record stores are kept in memory only, so no saved data survives from an earlier
			// run.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "BallMatrix" });
			game = (BallMatrix) MIDletBridge.getCurrentMIDlet();
			onMenu(game, 1);
		}
		return game;
	}

	static void waitFor(String what, BooleanSupplier reached) {
		// Every wait fails after 30 seconds and polls every 10 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!reached.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void showing(BallMatrix m, Displayable screen, int appState) {
		waitFor("screen " + appState, () -> m.display.getCurrent() == screen && m.appState == appState);
	}

	static void onMenu(BallMatrix m, int appState) {
		showing(m, m.menuCanvas, appState);
	}

	static String[] menu(BallMatrix m) {
		return Arrays.copyOf(m.menuCanvas.items, m.menuCanvas.itemCount);
	}

	// moves the menu selection down to the item and presses fire
	static void choose(BallMatrix m, String item) {
		int index = Arrays.asList(menu(m)).indexOf(item);
		assertTrue(item + " in " + Arrays.toString(menu(m)), index >= 0);
		// Only pressing down relies on the menu wrapping round, so any index is reached.
		while (m.menuCanvas.selectedIndex != index) {
			m.menuCanvas.keyPressed(DOWN);
		}
		m.menuCanvas.keyPressed(FIRE);
	}

	// from the main menu or a running game: a new game on level 1
	static void newGame(BallMatrix m) {
		if (m.display.getCurrent() == m.gameCanvas) {
			pause(m);
		}
		choose(m, "New Game");
		showing(m, m.gameCanvas, 11);
	}

	// the right soft key in the game: back on the main menu, the game thread waiting for the next game
	static void pause(BallMatrix m) {
		// The key is sent only once the game takes input again.
		waitFor("input", () -> !m.appData.paused);
		m.gameCanvas.keyPressed(RIGHT_SOFT);
		onMenu(m, 1);
		// The next newGame or Continue expects the game thread to be parked.
		waitGameThread(m);
	}

	static void waitGameThread(BallMatrix m) {
		waitFor("the game thread to wait", () -> m.gameCanvas.gameThread.getState() == Thread.State.WAITING);
	}

	// presses fire and waits until the turn is played and checked
	static void rotate(BallMatrix m) {
		waitFor("input", () -> !m.appData.paused && !m.appData.levelComplete);
		m.gameCanvas.keyPressed(FIRE);
		// A turn is done only when the rotation has stopped and no move is pending.
		waitFor("the turn", () -> !m.gameCanvas.moving && !m.appData.pendingMove);
	}

	// turns around the board's centre, which never solves levels 1 and 2
	static void useAllFiftySteps(BallMatrix m) {
		for (int i = 0; i < 50; i++) {
			rotate(m);
		}
	}

	// down from the start puts the cursor where one turn solves level 1
	static void solveLevelOne(BallMatrix m) {
		m.gameCanvas.keyPressed(DOWN);
		rotate(m);
		waitFor("level 2", () -> m.appData.level == 2 && !m.appData.levelComplete);
	}

	// on the name form: a key as the phone sends it, the name, Ok, and back on the main menu
	static void enterName(BallMatrix m, String name) {
		waitFor("the name form", () -> m.display.getCurrent() == m.gameCanvas.nameForm);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM2);
		m.gameCanvas.nameField.setString(name);
		// Ok goes straight to the command handler rather than through a key.
		m.gameCanvas.commandAction(m.okCommand, m.gameCanvas.nameForm);
		onMenu(m, 1);
	}
}
