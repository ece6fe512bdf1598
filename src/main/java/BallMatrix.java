/*
 * Runs a MIDlet whose screens are addressed by numeric IDs: each submenu choice gets the parent ID
 * times ten plus the chosen row. showScreen switches the display to the splash, the shared
 * MenuCanvas, the PuzzleCanvas or the TextCanvas for an ID and records that ID in appState.
 * commandAction turns Select into appState*10+row and Back into appState/10. buildMenu refills the
 * single MenuCanvas for each menu ID, and four menuSelection slots remember chosen rows so
 * restoreSelection can put the cursor back. Settings and progress live in GameStore, and one MIDI
 * Player per sound file is kept in player.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class BallMatrix extends MIDlet implements CommandListener {

	public Display display;

	public PuzzleCanvas gameCanvas;
	
	public SplashCanvas startScreen;

	public GameStore appData;
	
	/**
	 * Current screen ID, starting at 0 so the first showScreen(0) shows the splash. Its digits
	 * encode the path: 12 is Info under menu 1, and 1210 is How To Play under Help 121.
	 */
	public int appState = 0;

	/**
	 * Mirrors appData.active. When false, the main menu omits Continue, and commandAction adds one
	 * to the row so each row still maps to the same screen ID.
	 */
	public boolean hasSavedGame = false;

	public MenuCanvas menuCanvas; 

	public KeyValueTable gameText;

	public Command okCommand = new Command("Ok", Command.OK, 2);

	public Command backCommand = new Command("Back", Command.CANCEL, 1);

	public Command exitCommand = new Command("Exit", Command.CANCEL, 2);
	
	public Command selectCommand = new Command("Select", Command.OK, 1);
	public Command proceedCommand = new Command("Proceed", Command.OK, 1);
	/**
	 * Player slot j holds soundFiles[j]; playSound and stopSound take the 1-based number j+1.
	 */
	public String soundFiles[] = {"welcome.mid","gameplay.mid", "levelcomplete.mid", "gameover.mid"};
	
	public Player player[] = new Player[soundFiles.length];

	public static int segmentLengths[] = new int[] { 7, 7, 7, 7, 6, 6, 7,
			7, 2, 6, 7, 6, 8, 6, 7, 7, 7, 8, 7, 6, 7, 8, 9, 8, 8, 7, 7, 3, 7,
			6, 7, 7, 7, 7, 7, 7, 6, 5 };

	/**
	 * Filled by buildOffsets with running sums of segmentLengths; index 0 stays 0.
	 */
	public static int segmentOffsets[] = new int[segmentLengths.length];

	public TextCanvas textCanvas = null;
	
	public short reserved;

	/**
	 * Copies the stored active flag into hasSavedGame, then redraws the main menu so Continue
	 * appears or disappears.
	 */
	public void updateContinueFlag() {
		// checking whether the game is active or not
		if (appData.active) {
			hasSavedGame = true;
		} else if (!appData.active) {
			hasSavedGame = false;
		}
		showScreen(1);
	}

	/**
	 * Refills the shared MenuCanvas for ID 1 (main), 12 (Info) or 121 (Help). ID 13 toggles sound
	 * and then rebuilds menu 1, and any other ID only adds Select.
	 */
	public final void buildMenu(int screenID) {

		System.out.println("Make menu : " + screenID + "APPSTATE= " + appState);
		menuCanvas.dirty = false;

		switch (screenID) {
		case 1:
			// The count is read before the loop because removeItem lowers itemCount; removing
			// index 0 that many times empties the list.
			int count = menuCanvas.itemCount;
			for (int i = 0; i < count; i++) {
				menuCanvas.removeItem(0);
			}
			menuCanvas.setTitle("Menu");
			try {
				// Continue comes first only with a saved game, which shifts every later row down
				// one; commandAction relies on this order.
				if (hasSavedGame) {
					menuCanvas.append("Continue");
				}
				menuCanvas.append("New Game");
				menuCanvas.append("Info");
				// The label shows the current sound state, not the action the row performs.
				if (!appData.soundOff) {
					menuCanvas.append("Sound On");
				} else {
					menuCanvas.append("Sound Off");
				}
				menuCanvas.addItem("Exit");
			} catch (Exception e) {
			}

			// The main menu puts Exit on the right softkey; the submenus swap it for Back.
			menuCanvas.removeCommand(backCommand);

			menuCanvas.addCommand(exitCommand);

			break;

		case 12:

			count = menuCanvas.itemCount;
			for (int i = 0; i < count; i++) {
				menuCanvas.removeItem(0);
			}
			menuCanvas.setTitle("Info");
			try {
				menuCanvas.append("High Scores");
				menuCanvas.append("Help");
				menuCanvas.append("About Us");
			} catch (Exception e) {
			}

			menuCanvas.removeCommand(exitCommand);

			menuCanvas.addCommand(backCommand);

			break;

		case 121:

			count = menuCanvas.itemCount;
			for (int i = 0; i < count; i++) {
				menuCanvas.removeItem(0);
			}

			menuCanvas.setTitle("Help");
			try {
				menuCanvas.append("How To Play");
				menuCanvas.append("Keys");
				menuCanvas.append("Scoring");
			} catch (Exception e) {
			}

			menuCanvas.removeCommand(exitCommand);

			menuCanvas.addCommand(backCommand);

			break;

		case 13:
			// Flips the sound setting and persists it at once.
			if (!appData.soundOff) {
				appData.soundOff = true;
			} else if (appData.soundOff) {
				appData.soundOff = false;
			}
			appData.saveSettings();
			// Stores 1 without a saved game and 2 with one in the first selection slot, which
			// restoreSelection reads the next time screen 1 or 14 is shown.
			if (!hasSavedGame) {
				System.out.println("case13 param.isResumable112 ");
				menuSelection1 = 1;
			} else {
				System.out.println("case13 param.isResumable114 ");
				menuSelection1 = 2;
			}

			buildMenu(1);
			break;

		default:
			break;
		}

		// Select is an OK command, so MenuCanvas places it on the left softkey; commandAction
		// removes it when it is used, and this line puts it back.
		menuCanvas.addCommand(selectCommand);
	}

	/**
	 * @PURPOSE:shows screen selected
	 * @PARAMETER: int screenID
	 */
	public void showScreen(int screenID) {

		System.out.println("ShowWindow " + screenID);

		switch (screenID) {

		// The splash appears only while appState is still 0, at launch; any later request for
		// screen 0, such as Back from the main menu, shows menu 1 instead.
		case 0:
			if (appState == 0) {
				display.setCurrent(startScreen);
				appState = 0;
			} else {
				showScreen(1);
			}
			break;

		case 1:
		case 12:
		case 13:
		case 121:

			buildMenu(screenID);

			menuCanvas.loadImages();

			if (screenID == 1)// main menu
			{
				display.setCurrent(menuCanvas);
				menuCanvas.selectedIndex = 0;
			} else
			if (((screenID != 12) && (screenID / 100 == 0))) {

				// Among menu IDs only 13 reaches here: after a sound toggle the cursor lands on
				// row 3 when appData.active is set and on row 2 otherwise.
				display.setCurrent(menuCanvas);
				System.out.println("ScreenID != 12= " + screenID);
				if (screenID == 13) {
					if (appData.active) {
						menuCanvas.selectedIndex = 3;
					} else
					{
						menuCanvas.selectedIndex = 2;
					}
				}
			}

			else {
				// IDs 12 and 121 land here, because 12 fails the first test and 121 divided by 100
				// is 1.
				System.out.println("ScreenID !=121= " + screenID);
				display.setCurrent(menuCanvas);
				if (appState == 121) {
					menuCanvas.selectedIndex = 1;
				}
			}

			if (menuCanvas.dirty) {
				menuCanvas.releaseImages();
			}

			// While a menu is up, the game and text canvases drop their images.
			gameCanvas.releaseImages();
			textCanvas.releaseImages();

			// The cursor is restored before clampScroll so that the visible window follows the
			// restored row.
			restoreSelection(screenID);
			menuCanvas.clampScroll();
			// appState still holds the screen being left until this line. Since 13 is a toggle
			// rather than a screen, the state falls back to 1 so that Back behaves as on the main
			// menu.
			appState = screenID;
			if (appState == 13) {
				appState = 1;
			}

			break;

		case 10:

			noOp();
			// Continue resumes the saved state, then loads its level before the game canvas is
			// shown.
			gameCanvas.resume();
			gameCanvas.loadLevel();
			display.setCurrent(gameCanvas);
			appState = 10;

			break;

		case 11:

			noOp();
			gameCanvas.start();
			display.setCurrent(gameCanvas);
			appState = 11;

			break;

		case 110:

			noOp();
			gameCanvas.start();
			// Clears the old title and text and wraps the Theme text into textCanvas while the
			// game canvas is shown; appState becomes 11, as for New Game.
			textCanvas.lines = null;
			textCanvas.title = null;
			textCanvas.wrapText(gameText.lookup("Theme"));
			display.setCurrent(gameCanvas);
			appState = 11;

			break;

		case 120:
			textCanvas.title = "High Scores";
			// A stored score of zero or below is shown as 0.
			if (appData.score <= 0) {
				textCanvas.wrapText(String.valueOf(0));
			} else {
				textCanvas.wrapText(String.valueOf(appData.score));
			}
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 120;
			break;
		case 122:
			textCanvas.title = "About Us";
			textCanvas
					.wrapText("Developed by:\rAcme Mobile Studio, Sample City\rApplication Name:\rBall Matrix \rVersion:\r1.0");
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 122;
			break;
		case 123:
			textCanvas.title = "Disclaimer";
			textCanvas.wrapText(gameText.lookup("Disclaimer"));
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 123;
			break;
		case 1210:
			textCanvas.title = "How To Play";
			textCanvas.wrapText(gameText.lookup("How To Play"));
			// Help pages drop Proceed and offer Back, which returns to Help 121 through
			// appState/10.
			textCanvas.removeCommand(proceedCommand);
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 1210;
			break;

		case 1211:
			textCanvas.title = "Keys";
			textCanvas.wrapText(gameText.lookup("Keys"));
			textCanvas.removeCommand(proceedCommand);
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 1211;
			break;

		case 1212:
			textCanvas.title = "Scoring";
			textCanvas.wrapText(gameText.lookup("Scoring"));
			textCanvas.removeCommand(proceedCommand);
			textCanvas.addCommand(backCommand);
			display.setCurrent(textCanvas);
			appState = 1212;
			break;
		case 14: {

			// Exit saves everything before the MIDlet ends.
			appData.saveAll();
			notifyDestroyed();
		}
		}
	}

	/**
	 * The store is loaded before any canvas uses it. showScreen(0) runs before the other canvases
	 * exist, which works only because appState is 0 and case 0 touches just the splash.
	 */
	public BallMatrix() {

		reserved = 0;
		display = Display.getDisplay(this);

		appData = new GameStore();
		appData.load();

		startScreen = new SplashCanvas(this);
		loadSounds();
		TextRenderer.init();

		showScreen(0);
		gameCanvas = new PuzzleCanvas(this,appData);
		menuCanvas = new MenuCanvas("Menu",this);
		// Commands from both custom canvases reach commandAction through these listener fields.
		menuCanvas.listener = this;
		gameText = new KeyValueTable("/Game.txt");
		textCanvas = new TextCanvas("High score",this);
		textCanvas.commandListener = this;
		buildOffsets();

	}

	public void startApp() {
	}

	public void pauseApp() {

		// Ends the running game session on pause unless destroyApp has already set stopped.
		if (!appData.stopped) {
			gameCanvas.endSession();
		}

	}

	

	public void destroyApp(boolean unconditional) {

		// stopped is set before saving, so a pauseApp call after this point skips endSession.
		appData.stopped = true;
		try {
			Thread.sleep(50);
		} catch (Exception ignore) {
		}

		appData.saveAll();
		notifyDestroyed();
	}

	/**
	 * When set, Back or Ok returns straight to the game canvas instead of the parent menu;
	 * commandAction clears it after use.
	 */
	public boolean returnToGame = false;

	public void commandAction(Command c, Displayable s) {

		// The used command is removed here; buildMenu adds Select back when the next menu is
		// built.
		if (c == selectCommand)
			menuCanvas.removeCommand(selectCommand);
		else if (c == okCommand)
			textCanvas.removeCommand(okCommand);

		if (c == List.SELECT_COMMAND || c == selectCommand
				|| c == proceedCommand) {

			// The row is stored in the first empty menuSelection slot, one slot per menu depth.
			if (menuSelection1 == -1)
				menuSelection1 = menuCanvas.selectedIndex;
			else if (menuSelection2 == -1) {
				menuSelection2 = menuCanvas.selectedIndex;
				System.out.println("command menu2= " + menuSelection2);
			} else if (menuSelection3 == -1)
				menuSelection3 = menuCanvas.selectedIndex;
			else if (menuSelection4 == -1)
				menuSelection4 = menuCanvas.selectedIndex;

			selectionMade = true;

			int screenID = 0;

			// One-digit state means the main menu. Example: with Continue, row 1 (New Game) gives
			// 11; without it, New Game is row 0, and 0+1 also gives 11.
			if (appState / 10 == 0) {
				int index = menuCanvas.selectedIndex;

				// without a saved game there is no "Continue" entry
				if (!hasSavedGame)
					index++;

				screenID = index;
			} else if (appState / 100 == 0)
			{

				int index = menuCanvas.selectedIndex;

				screenID = index;
			} else
			{
				screenID = menuCanvas.selectedIndex;

			}

			// Example: on Info (appState 12), row 1 opens 121 (Help); on Help, row 2 opens 1212
			// (Scoring).
			showScreen(appState * 10 + screenID);
		} else if (c == backCommand || c == okCommand) {
			if (returnToGame) {
				display.setCurrent(gameCanvas);
				appState = 11;
				returnToGame = false;
			} else {
				// Example: 1211 goes back to 121, and 120 goes back to 12.
				showScreen(appState / 10);
			}
		} else if (c == exitCommand) {
			destroyApp(true);
			
		}
	}

	/**
	 * Restores the cursor from the deepest filled menuSelection slot and clears it. Each branch
	 * applies only to the screen IDs it checks, and slot 4 wins whenever it is set.
	 */
	public void restoreSelection(int screenID) {
		System.out.println("showwindow11=" + menuSelection1 + " "
				+ menuSelection2 + " " + menuSelection3 + " " + menuSelection4);
		System.out.println("showwindowScreenID= " + screenID);
		if (menuSelection4 != -1) {
			System.out.println("menuSetting menu4= " + menuSelection4);
			// appState here is still the screen being left, since showScreen updates it
			// afterwards.
			if (appState == 12) {
				menuCanvas.selectedIndex = 0;
			} else {
				menuCanvas.selectedIndex = menuSelection4;
			}
			menuSelection4 = -1;
		}

		else if (menuSelection3 != -1
				&& (screenID == 131)) {
			System.out.println("case13 param.isResumable131 ");
			menuCanvas.selectedIndex = menuSelection3;
			menuSelection3 = -1;
		} else if (menuSelection2 != -1 && screenID == 13) {
			System.out.println("case13 param.isResumable132 menu2="
					+ menuSelection2);
			if (appData.active) {
				menuCanvas.selectedIndex = 3;
			} else {
				menuCanvas.selectedIndex = 2;
			}
			menuSelection2 = -1;
		} else if (menuSelection1 != -1
				&& ((screenID == 1) || (screenID == 14))) {
			System.out.println("new,countinous APPSTATE= " + appState);
			// Coming back from the game (appState 10 or 11) to the main menu resets the cursor to
			// row 0, whether or not a game is active.
			if (!appData.active && screenID == 1
					&& (appState == 11
					|| appState == 10))
				menuSelection1 = 0;
			if (appData.active && screenID == 1
					&& (appState == 11
					|| appState == 10))
				menuSelection1 = 0;

			menuCanvas.selectedIndex = menuSelection1;
			menuSelection1 = -1;
		}

	}

	/**
	 * Rows chosen at successive menu depths, -1 when empty.
	 */
	public int menuSelection1 = -1;

	public int menuSelection2 = -1;

	public int menuSelection3 = -1;

	public int menuSelection4 = -1;

	public boolean selectionMade = false;

	public boolean pendingRefresh = false;

	public static void noOp() {
	}

	/**
	 * Creates one MIDI player per file. An exception stops the loop and leaves the later slots
	 * null, which playSound then fills on demand.
	 */
	public final void loadSounds() {
		try {
			for(int i=0;i<player.length;i++){
				player[i] = Manager.createPlayer(	new DataInputStream(this.getClass().getResourceAsStream("/sound/"+soundFiles[i])), "audio/midi");	
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While true, MenuCanvas ignores Up and Down, and Fire sends the right command when
	 * rightAllowed is set.
	 */
	public boolean soundPaused = false;

	/**
	 * Fully releases the player numbered i (1-based) and nulls its slot, so the next playSound
	 * recreates it. A number with no matching slot stops nothing.
	 */
	public void stopSound(int i) {
		try {			
			for(int j=0;j<player.length;j++){
				if(i-1==j){
					if (player[j] != null) {
						player[j].deallocate();
						player[j].stop();
						player[j].close();
						player[j] = null;
					}					
				}
			}		
						
		} catch (Exception e) {
		}
	}

	/**
	 * With sound on, halts every other player without closing it, builds the requested one if its
	 * slot is null, and starts it only when it is not already STARTED. Repeated calls from the
	 * menu loop therefore leave playback running. A number outside 1..4 throws, and the exception
	 * is caught and printed.
	 */
	public void playSound(int i) {
		if (!appData.soundOff) {
			try {
				for(int j=0;j<player.length;j++){
					if(i-1!=j){
						if (player[j] != null) {			
							player[j].deallocate();
							player[j].stop();
						}					
					}
				}	
				
				if (player[i-1] == null) {								
					player[i-1] = Manager.createPlayer(	new DataInputStream(this.getClass().getResourceAsStream("/sound/"+soundFiles[i-1])), "audio/midi");

					player[i-1].realize();
					player[i-1].prefetch();
				}
				
				if (player[i-1].getState() != Player.STARTED) {
					
					if (player[i-1] == null) {
						player[i-1] = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/"+soundFiles[i-1])), "audio/midi");
					}

					player[i-1].start();
				}
			} catch (Exception e) {
				System.out.println("play sound " + e);
			}
		}
	}

	// each offset is the sum of all preceding segment lengths
	public static void buildOffsets()
	{

		// Example: the first lengths 7, 7, 7, 7, 6, 6 give offsets 0, 7, 14, 21, 28, 34, 40.
		for (int section = 1; section < segmentLengths.length; section++) {
			segmentOffsets[section] = segmentOffsets[section - 1]
					+ segmentLengths[section - 1];
		}
	}

	/**
	 * Sets full-screen mode plus a fixed screen size and softkey codes; MenuCanvas copies the size
	 * and compares key codes against these fields.
	 */
	public void initCanvas(Canvas item) {
		item.setFullScreenMode(true);
		screenWidth = 128;
		screenHeight = 160;
		leftSoftKey = -6;
		rightSoftKey = -7;

	}

	public int screenWidth;

	public int screenHeight;

	public int leftSoftKey;

	public int rightSoftKey;

	


}
