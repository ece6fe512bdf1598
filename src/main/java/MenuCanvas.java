/*
 * Draws a scrolling list of text items over button images and a background, with two softkey
 * labels. Keys and touch become row moves and command callbacks to its listener. addItem and
 * removeItem maintain a window topIndex..bottomIndex of at most visibleRows rows, and clampScroll
 * moves that window to keep selectedIndex inside it. At most one command is held per softkey,
 * sorted by type in addCommand. A thread started by showNotify repaints every 30 ms and starts or
 * stops the menu music while the canvas is visible, and it waits while the canvas is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {

	/**
	 * Capacity of items, read once when the array is created; adding past it throws.
	 */
	public int maxItems = 20;
	/**
	 * The run loop continues only while this field refers to the running thread.
	 */
	public Thread thread;

	/* Menu item controls */
	public CommandListener listener;

	/* Items total */
	public int itemCount = 0;

	/* Menu selected index */
	public int selectedIndex = 0;

	/* Screen width */
	public int screenWidth;

	/* Screen height */
	public int screenHeight;

	public int anchor = Graphics.TOP | Graphics.LEFT;

	public String[] items = new String[maxItems];

	/**
	 * First drawn item index; bottomIndex is the last one, inclusive.
	 */
	public int topIndex = 0;

	public int bottomIndex = 0;

	public Command leftCommand;

	public Command rightCommand;

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public int visibleRows = 5;

	public Image background = null;

	/**
	 * Set by showNotify and hideNotify; the run loop reads it to choose between repainting and
	 * waiting.
	 */
	public boolean visible;

	public int pointerX;

	public int pointerY;

	/**
	 * True from a press until a drag step or release; only a release with it still set selects a
	 * row.
	 */
	public boolean pointerHeld;

	public Image selectImage = null;

	public Image unselectImage = null;

	public BallMatrix game;

	public MenuCanvas(String title, BallMatrix game) {

		super();
		this.game = game;
		// initCanvas must run before the size is copied, since it is what fills game.screenWidth
		// and screenHeight.
		this.game.initCanvas(this);

		screenWidth = this.game.screenWidth;
		screenHeight = this.game.screenHeight;

	}

	/**
	 * Cleared by buildMenu; showScreen releases the menu images when it is set.
	 */
	public boolean dirty = false;

	/**
	 * Example with 7 items and window 0..4: selecting 5 sets bottom 5 and top 1. A window narrower
	 * than visibleRows widens upward by one per call. The last checks keep bottom below itemCount
	 * and top at least 0.
	 */
	public final void clampScroll() {
		if (selectedIndex < topIndex) {
			topIndex = selectedIndex;
			bottomIndex = topIndex + visibleRows - 1;
		} else {
			if (selectedIndex > bottomIndex) {
				bottomIndex = selectedIndex;
				topIndex = bottomIndex - (visibleRows - 1);
			} else {
				if ((bottomIndex - topIndex) < (visibleRows - 1)) {
					topIndex--;
				}
			}
		}

		if (bottomIndex >= itemCount) {
			bottomIndex = itemCount - 1;
		}
		if (topIndex < 0) {
			topIndex = 0;
		}

	}

	public final void keyPressed(int keyCode) {

		switch (getGameAction(keyCode)) {
		case Canvas.DOWN:
			if (game.soundPaused) {
				return;
			}
			if (itemCount > 0) {
				// Down wraps from the last row back to 0.
				selectedIndex = ((((selectedIndex + 1) % itemCount) + itemCount) % itemCount);
				clampScroll();
				repaint();
			}

			break;

		case Canvas.UP:
			if (game.soundPaused) {
				return;
			}
			if (itemCount > 0) {
				// Java's % can return a negative, so itemCount is added before the final %.
				// Example with 5 items: Up from 0 gives (-1+5)%5 = 4.
				selectedIndex = ((((selectedIndex - 1) % itemCount) + itemCount) % itemCount);
				clampScroll();
				repaint();
			}

			break;

		case Canvas.FIRE:// select
			// While sound is paused, Fire sends the right command and returns if rightAllowed is
			// set; otherwise it falls through to the left command below.
			if (game.soundPaused) {

				if (rightAllowed && rightCommand != null) {
					if (listener != null) {
						listener.commandAction(rightCommand, this);
					}
					return;
				}

			}
			break;

		}

		// The left softkey or Fire sends the left command, normally Select; the raw codes -6 and
		// -7 are also accepted, and pointerPressed relies on them.
		if ((keyCode == game.leftSoftKey)
				|| (getGameAction(keyCode) == FIRE) || keyCode == -6) {
			if (leftCommand != null) {
				if (listener != null) {
					listener.commandAction(leftCommand, this);
				}
			}
		}

		if (((keyCode == game.rightSoftKey) || (keyCode == -7))) {
			if (rightCommand != null) {
				if (listener != null) {
					listener.commandAction(rightCommand, this);
				}
			}
		}

	}

	public final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;

		pointerHeld = true;

		// Taps in the bottom strip, 22 px tall, act as softkeys: x up to leftZone counts as left,
		// and x from screenWidth minus rightZone counts as right.
		if (pointerX >= 1 && pointerX <= leftZone && pointerY >= screenHeight
				- bottomMargin) {
			keyPressed(-6);
		}
		if (pointerX >= (screenWidth - rightZone)
				&& pointerY >= screenHeight - bottomMargin) {
			keyPressed(-7);
		}
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public final void pointerDragged(int x, int y) {
		// Inside the list area, each 50 px of drag sends one synthetic key code and resets the
		// reference point, so every further step needs another 50 px. It also cancels the pending
		// tap.
		if (y > listTop && y < screenHeight - footerMargin) {

			if ((pointerY - y) > 50) {
				pointerHeld = false;
				pointerY = y;
				keyPressed(-2); // simulate key code -2
				return;
			}

			if ((y - pointerY) > 50) {
				pointerHeld = false;
				pointerY = y;
				keyPressed(-1); // simulate key code -1
				return;
			}
		}
	}

	public int listTop = 40;

	public int textSize = 9;

	/**
	 * 22 px with textSize 9.
	 */
	public int bottomMargin = 2 * textSize + 4;

	public int rowHeight = 16 + 4;

	public int textOffset = 5;

	public int leftZone = 90;

	public int rightZone = leftZone;

	public int footerMargin = 20;

	public final void pointerReleased(int x, int y) {
		// Maps a tap to a row. Example: y = 85 gives (85-40)/20 = 2, so topIndex+2 is selected and
		// sent as Select through keyPressed(-6). Taps below the last item do nothing.
		if (pointerHeld && y > listTop && y < screenHeight - bottomMargin) {
			pointerHeld = false;
			int offset = y - listTop;
			int row = offset / rowHeight;
			if (topIndex + row < itemCount) {
				selectedIndex = topIndex + row;
				keyPressed(-6);
			}
		}
	}

	public final void run() {

		Thread currentThread = Thread.currentThread();

		while (currentThread == thread) {
			if (visible) {
				// Menu music (sound 1) plays only on the main or Info menu with sound on; in any
				// other state it is stopped.
				if (!((game.appState == 1 || game.appState == 12) && !game.appData.soundOff)) {
					game.stopSound(1);
				} else {
					game.playSound(1);
				}
				repaint();

				try {
					synchronized (this) {
						wait(30);
					}
				} catch (Exception e) {
				}
			} else {
				try {
					synchronized (this) {
						// Visibility is rechecked inside the lock so that a showNotify that
						// already set it is not missed.
						if (!visible) {
							wait();
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public final void showNotify() {

		loadImages();
		try {

			// Only one loop thread is created; later shows just wake it.
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		} catch (Exception e) {
		}

		visible = true;

		try {
			synchronized (this) {
				// Wakes the loop from its indefinite wait.
				notify();
			}
		} catch (Exception e) {
		}

	}

	public final void hideNotify() {

		// Stopping sound 1 ends the menu music when another screen covers the menu.
		game.stopSound(5);
		game.stopSound(1);
		System.gc();
		visible = false;
	}

	public final void loadImages() {
		/* Load menu background image */
		try {
			// A failed background load is tolerated on its own so the button images still load;
			// paint then fills a solid colour instead.
			try {
				background = Image.createImage("/menuback.jpg");
			} catch (Exception e) {
			}
			selectImage = Image.createImage("/selectbtn.png");
			unselectImage = Image.createImage("/unselectbtn.png");
		} catch (Exception e) {
		}

	}

	/**
	 * Dropping these references lets the images be reclaimed; loadImages must run again before
	 * they are drawn.
	 */
	public final void releaseImages() {
		background = null;
		selectImage = null;
		unselectImage = null;
		System.gc();
	}

	public final void paint(Graphics g) {

		BallMatrix.noOp();

		g.setFont(font);

		try {

			// draw background
			int listY = 0;

			if (background != null) {
				g.drawImage(background, 0, 0, anchor);
			} else {
				g.setColor(0xc600e7);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}

			// draw items
			g.setColor(0xffffff);

			if (itemCount > 0) {

				int xWidth;

				// listY counts visible rows from 0. Example: the third row's button is drawn at 40
				// + 2*20 = 80, with its text 5 px lower. Text is centred by halving the screen
				// width minus the text width.
				for (int i = topIndex; i <= bottomIndex; i++) {
					if (selectedIndex == i) {

						xWidth = game.screenWidth / 2;
						g.setColor(0xfff200);
						g.drawImage(selectImage, xWidth,
								listTop + listY * rowHeight, Graphics.TOP | Graphics.HCENTER);

						TextRenderer
								.drawText(
										g,
										items[i],
										(game.screenWidth - TextRenderer.stringWidth(
												items[i], textSize)) / 2,
										listTop + listY * rowHeight
												+ textOffset, anchor, textSize,
										false, false);

					} else {
						xWidth = game.screenWidth / 2;
						g.setColor(0xffffff);
						g.drawImage(unselectImage, xWidth, listTop + listY
								* rowHeight, Graphics.TOP | Graphics.HCENTER);
						TextRenderer
								.drawText(
										g,
										items[i],
										(game.screenWidth - TextRenderer.stringWidth(
												items[i], textSize)) / 2,
										listTop + listY * rowHeight
												+ textOffset, anchor, textSize,
										true, false);
					}
					listY++;
				}
			}

			g.setColor(0x000000);

			// draw left command if any
			if (leftCommand != null) {

				TextRenderer.drawText(g, leftCommand.getLabel(), 1, game.screenHeight,
						Graphics.BOTTOM | Graphics.LEFT, textSize, true, false);
			}
			// draw right command if any
			if (rightCommand != null) {

				// The right label is right-aligned by starting it at the screen width minus its
				// own width.
				TextRenderer
						.drawText(
								g,
								rightCommand.getLabel(),
								game.screenWidth
										- TextRenderer.stringWidth(rightCommand
												.getLabel(), textSize),
								game.screenHeight, Graphics.BOTTOM | Graphics.LEFT, textSize,
								true, false);

			}

		} catch (Exception e) {

		}
	}

	public final void removeCommand(Command c) {

		// Only the slot holding this exact command is cleared; any other command is ignored.
		if (c == leftCommand) {
			leftCommand = null;
		} else if (c == rightCommand) {
			rightCommand = null;
		}
	}

	// Back, cancel and exit commands go to the right softkey, all others to the left
	public final void addCommand(Command c) {
		boolean right = false;

		int type = c.getCommandType();

		switch (type) {

		case Command.BACK:
		case Command.CANCEL:
		case Command.EXIT:
			right = true;
			break;
		}

		// A new command replaces whatever was already in its slot.
		if (right) {
			rightCommand = c;
		} else {
			leftCommand = c;
		}
	}

	public final void setCommandListener(CommandListener listener) {

		this.listener = listener;
	}

	public final void append(String item) {
		addItem(item);
	}

	public final void addItem(String item) {
		items[itemCount] = item;
		itemCount++;

		// Grows the window by one row while it shows fewer than visibleRows rows. Example: a 6th
		// item leaves a 0..4 window unchanged.
		if (((bottomIndex - topIndex) < (visibleRows - 1))
				&& (bottomIndex < (itemCount - 1))) {
			bottomIndex++;
		}
	}

	public final void setTitle(String title) {// titles are not shown
	}

	public final void removeItem(int i) {
		if (i < itemCount) {
			if (itemCount > 0) {

				// Later items shift left by one.
				for (int j = i; j < itemCount; j++) {
					items[j] = items[j + 1];
				}
				items[itemCount] = null;
				itemCount--;
				// If the removal leaves the cursor past the end while it sits at the window's
				// bottom, it moves up one before clampScroll.
				if (selectedIndex >= itemCount && selectedIndex != 0) {
					if (bottomIndex == selectedIndex)
						selectedIndex--;
				}
				clampScroll();
				repaint();
			}
		}
	}

	/**
	 * Checked only when Fire is pressed while sound is paused.
	 */
	public boolean rightAllowed;

}
