/*
 * Runs a hexagonal ball-rotation puzzle on a canvas. A background thread ticks about every 40 ms:
 * it checks the board against the level's target pattern, drives the sounds and the animation, and
 * repaints. Key, pointer and command callbacks meanwhile move a cursor and start rotations. All
 * puzzle state lives in the shared appData object, which both the callbacks and the game thread
 * read and write without locking. keyPressed starts a rotation, run animates it over several
 * frames and commits it to the board, and paint shows the result overlays and, after a set number
 * of frames, advances the level or ends the game. Once play is stopped and finished, run either
 * asks for a high-score name or saves, then waits until showNotify wakes it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class PuzzleCanvas extends Canvas implements Runnable, CommandListener {
	public BallMatrix midlet;

	public Thread gameThread;

	/**
	 * Cleared when the canvas is hidden or a result overlay is up; updateMusic only plays or stops
	 * the background sound while this is true.
	 */
	public boolean visible;

	public GameStore appData;

	public Form nameForm;

	public TextField nameField;

	public int screenWidth;

	public int screenHeight;

	/**
	 * Set when play has ended; once the loop in run stops, it tells run to do the end-of-game
	 * handling once and then wait.
	 */
	public boolean finished = false;

	public Command primaryCommand;

	public Command backCommand;

	public Command okCommand = new Command("", Command.OK, 2);

	public Command cancelCommand = new Command("", Command.CANCEL, 1);

	public Image backgroundImage;

	public int touchX;

	public int touchY;

	/**
	 * True until the level-complete sound has been started; run clears it so sound 3 starts only
	 * once per completion, then sets it back afterwards.
	 */
	public boolean completed = true;

	public Image[] patternImages;

	public Image[] ballImages;

	public Image selectionImage;

	public Image levelCompleteImage;

	public Image gameOverImage;

	public Image congratulationImage;

	/**
	 * Lowest and highest valid column for each of the five rows. Cells sit on every other column,
	 * so row 0 holds columns 2, 4 and 6 and row 2 holds columns 0 to 8.
	 */
	public int[][] moveBounds = { { 2, 6 }, { 1, 7 }, { 0, 8 }, { 1, 7 }, { 2, 6 } };

	/**
	 * Screen x of the ball in each board cell, indexed like the board; initPositions rebuilds it
	 * because the rotation animation shifts entries in place.
	 */
	public int[][] pixelX;

	public int[][] pixelY;

	/**
	 * Where the level-complete, game-over and congratulation overlays are drawn.
	 */
	public int messageX = 4;

	public int messageY = 43;

	/**
	 * True while a rotation animates; cursor moves and new rotations are ignored until run commits
	 * it.
	 */
	public boolean moving = false;

	/**
	 * Counts game-loop frames; nextLevel resets it so the pause at the start of a level can be
	 * timed.
	 */
	public long frameCount = 0;

	/**
	 * Top-left of the small target-pattern preview; each cell is drawn cellSpacingX right of the
	 * previous one and each row rowSpacingY below.
	 */
	public int patternX = 40;

	public int patternY = 108;

	public int cellSpacingX = 5;

	public int rowSpacingY = 9;

	public int cursorOffset = 1;

	/**
	 * Current step of a rotation, from 1 up to moveSteps. With moveSteps at 4, the balls are
	 * shifted on steps 1, 2 and 3, so three frames in all.
	 */
	public int moveStep = 1;

	/**
	 * Number of eventFrames frames an overlay stays up before paint moves on.
	 */
	public int animationFrames = 75;

	/**
	 * Frames that input stays paused after a new level loads; run lifts the pause once frameCount
	 * exceeds this value, on frame 81.
	 */
	public int levelStartDelay = 80;

	public int moveSteps = 4;

	/**
	 * Per-frame pixel shift during a rotation. Balls moving along a row shift by shiftY in x only;
	 * the others shift by shiftX in x and shiftY in y.
	 */
	public int shiftX = 4;

	public int shiftY = 8;

	public int stepsLabelX = 1;

	public int stepsLabelY = 1;

	public int levelsLabelOffsetX = 40;

	public int pauseOffsetY = 10;

	public int fontSize = 9;

	/**
	 * Size of the bottom-right touch area that pointerPressed treats as key code -7.
	 */
	public int softKeyHeight = 22;

	public int softKeyWidth = 30;

	/**
	 * Fixed-pixel touch rectangles that pointerPressed turns into digit key presses: this one into
	 * KEY_NUM2, then KEY_NUM8, KEY_NUM4, KEY_NUM6 and, with two x ranges, KEY_NUM5.
	 */
	public int key50MinX = 162;

	public int key50MaxX = 200;

	public int key50MinY = 170;

	public int key50MaxY = 205;

	public int key56MinX = 162;

	public int key56MaxX = 200;

	public int key56MinY = 252;

	public int key56MaxY = 287;

	public int key52MinX = 125;

	public int key52MaxX = 160;

	public int key52MinY = 205;

	public int key52MaxY = 252;

	public int key54MinX = 202;

	public int key54MaxX = 240;

	public int key54MinY = 205;

	public int key54MaxY = 252;

	public int key53LeftMinX = 164;

	public int key53LeftMaxX = 198;

	public int key53MinY = 207;

	public int key53MaxY = 248;

	public int key53RightMinX = 275;

	public int key53RightMaxX = 360;

	/**
	 * Resets a new game to level 1 with zero score and every end flag cleared, then lets loadLevel
	 * set up the board. A thread is created only if gameThread is null, and nothing in this class
	 * sets it back to null.
	 */
	public final void start() {
		this.appData.active = false;
		this.appData.stopped = false;
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
		this.appData.level = 1;
		this.appData.score = 0;
		this.appData.boardsMatch = false;
		this.appData.levelComplete = false;
		this.appData.outOfSteps = false;
		this.appData.gameWon = false;
		this.appData.congratulationShown = false;
		this.loadLevel();
	}

	/**
	 * Stops play and sets finished so the thread runs its end handling. A game over by turns or a
	 * won game is stopped through requestEnd with active false; otherwise a running game is
	 * stopped with active true.
	 */
	public final void endSession() {
		if (this.appData.turnCount > 50 || this.appData.gameWon) {
			// the game thread asks for the name once the game has ended
			this.requestEnd();
		}
		if (!this.appData.stopped) {
			this.finished = true;
			this.appData.stopped = true;
			this.appData.active = true;
		}
	}

	/**
	 * Stops play with active left false; does nothing if play is already stopped.
	 */
	private void requestEnd() {
		if (!this.appData.stopped) {
			this.appData.active = false;
			this.finished = true;
			this.appData.stopped = true;
		}
	}

	/**
	 * Lets the loop in run continue and creates the thread if there is none. A thread blocked in
	 * run's final wait stays there until showNotify notifies it.
	 */
	public final void resume() {
		this.appData.stopped = false;
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}

	/**
	 * Registers with the midlet, copies its screen size and builds the name-entry form. The form's
	 * OK command is the midlet's own, which commandAction recognises to save a high score.
	 */
	public PuzzleCanvas(BallMatrix midlet, GameStore appData) {
		this.midlet = midlet;
		this.midlet.initCanvas(this);
		this.screenWidth = this.midlet.screenWidth;
		this.screenHeight = this.midlet.screenHeight;
		this.appData = appData;
		// At most 6 characters, the same length as the asterisk name used when the field is left
		// empty.
		this.nameField = new TextField("", "", 6, TextField.ANY);
		this.nameForm = new Form("Enter Name");
		this.nameForm.addCommand(midlet.okCommand);
		this.nameForm.setCommandListener(this);
		this.nameForm.append(this.nameField);
		this.setCommandListener(this);
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
	}

	public final void setCommandListener(CommandListener listener) {
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Cancel acts like the bottom-right touch area, as key code -7.
		if (command == this.cancelCommand) {
			this.keyPressed(-7);
		}

		if (command == this.midlet.okCommand) {
			String name;
			if ((name = this.nameField.getString()).length() == 0) {
				name = "******";
			}

			// Scores are kept highest first, and rank ends at the first entry the new score is not
			// below. Example: with a table of 900, 700, 500, 300, 100 and a score of 600, rank is
			// 2 and the table becomes 900, 700, 600, 500, 300. A score below all five leaves rank
			// at 5 and inserts nothing.
			int rank = 0;

			// insert the score into the high-score table, shifting lower entries down
			while (true) {
				if (rank < 5) {
					if (this.appData.score < this.appData.scores[rank]) {
						++rank;
						continue;
					}

					for (int slot = 4; slot > rank; --slot) {
						this.appData.scores[slot] = this.appData.scores[slot - 1];
						this.appData.highScoreNames[slot] = this.appData.highScoreNames[slot - 1];
					}

					this.appData.scores[rank] = this.appData.score;
					this.appData.highScoreNames[rank] = name;
				}

				// Clears the field for the next entry and hands control back to the midlet.
				this.nameField.setString("");
				this.midlet.updateContinueFlag();
				return;
			}
		}

	}

	/**
	 * Keeps only the latest command of each kind in a field instead of passing it to Canvas: BACK,
	 * CANCEL and EXIT go to backCommand, everything else to primaryCommand.
	 */
	public final void addCommand(Command command) {
		int commandType;
		if ((commandType = command.getCommandType()) == Command.BACK || commandType == Command.CANCEL
				|| commandType == Command.EXIT) {
			this.backCommand = command;
			return;
		}

		this.primaryCommand = command;
	}

	/**
	 * Clears whichever field holds the given command; any other command is ignored.
	 */
	public final void removeCommand(Command command) {
		if (command == this.primaryCommand) {
			this.primaryCommand = null;
		} else if (command == this.backCommand) {
			this.backCommand = null;
		}

	}

	/**
	 * Called by paint after the level-complete overlay. It reloads images, then either stops a won
	 * game or loads the next level and pauses input. Resetting frameCount lets run lift the pause
	 * after levelStartDelay frames. Exceptions are swallowed.
	 */
	private void nextLevel() {
		try {
			this.loadImages();
			if (this.appData.gameWon) {
				this.appData.active = false;
				this.appData.stopped = true;
				this.finished = true;
			} else {
				this.appData.level++;
				this.loadLevel();
				this.appData.paused = true;
				this.frameCount = 0;
			}

			this.appData.congratulationShown = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Every key is ignored while paused. Cursor keys move across the hexagonal grid and keep the
	 * column parity: left and right move two columns, up and down one row and one column, then the
	 * result is clamped to moveBounds.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.appData.paused) {
			switch (this.getGameAction(keyCode)) {
			case Canvas.UP:
				if (!this.moving) {
					 // Up moves to the upper-left neighbour; on the top row it stays in row 0 and
					 // the column change is undone. Example: from (1,1) it goes to (0,0), which
					 // then clamps to column 2.
					 --this.appData.cursorRow;
					 --this.appData.cursorCol;
					if (this.appData.cursorRow < 0) {
						this.appData.cursorRow = 0;
						 ++this.appData.cursorCol;
					}

					if (this.moveBounds[this.appData.cursorRow][0] > this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][0];
					}

					if (this.moveBounds[this.appData.cursorRow][1] < this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][1];
					}
				}
				break;
			case Canvas.LEFT:
				if (!this.moving) {
					this.appData.cursorCol -= 2;
					if (this.moveBounds[this.appData.cursorRow][0] > this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][0];
					}
				}
				break;
			case Canvas.RIGHT:
				if (!this.moving) {
					this.appData.cursorCol += 2;
					if (this.moveBounds[this.appData.cursorRow][1] < this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][1];
					}
				}
				break;
			case Canvas.DOWN:
				if (!this.moving) {
					 // Down moves to the lower-right neighbour. Example: from (3,7) it goes to
					 // (4,8), which then clamps to column 6.
					 ++this.appData.cursorRow;
					 ++this.appData.cursorCol;
					if (this.appData.cursorRow > 4) {
						this.appData.cursorRow = 4;
						 --this.appData.cursorCol;
					}

					if (this.moveBounds[this.appData.cursorRow][1] < this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][1];
					}

					if (this.moveBounds[this.appData.cursorRow][0] > this.appData.cursorCol) {
						this.appData.cursorCol = this.moveBounds[this.appData.cursorRow][0];
					}
				}
				break;
			case Canvas.FIRE:
				// a rotation is only possible when all six neighbours exist
				if (this.appData.congratulationShown || this.appData.levelComplete || this.moving || this.appData.turnCount > 50
						|| this.appData.cursorRow <= 0 || this.appData.cursorRow >= 4
						|| this.appData.cursorCol <= this.moveBounds[this.appData.cursorRow][0]
						|| this.appData.cursorCol >= this.moveBounds[this.appData.cursorRow][1]) {
					break;
				}
				// Only starts the rotation; run animates it over the next frames and then rotates
				// the board values.
				this.appData.turnCount++;
				this.moveStep = 1;
				this.moving = true;
			}

			// Checked for every key that arrives while the game is not paused, after any game
			// action has been handled.
			if (keyCode == this.midlet.rightSoftKey) {
				this.endSession();
			}
		}

	}

	/**
	 * Turns a touch into key presses. The rectangles use fixed pixel coordinates that do not scale
	 * with screenWidth or screenHeight. Example: a touch at (180, 190) lies in the first digit
	 * rectangle and is sent as KEY_NUM2, which keyPressed passes through getGameAction.
	 */
	public final void pointerPressed(int x, int y) {
		this.touchX = x;
		this.touchY = y;
		System.out.println("x : " + x + " " + y);
		// Bottom-right corner, softKeyWidth by softKeyHeight pixels.
		if (this.touchX >= this.screenWidth - this.softKeyWidth && this.touchY >= this.screenHeight - this.softKeyHeight) {
			this.keyPressed(-7);
		}

		if (this.touchX >= this.key50MinX && this.touchX <= this.key50MaxX && this.touchY >= this.key50MinY
				&& this.touchY <= this.key50MaxY) {
			this.keyPressed(Canvas.KEY_NUM2);
		}

		if (this.touchX >= this.key56MinX && this.touchX <= this.key56MaxX && this.touchY >= this.key56MinY
				&& this.touchY <= this.key56MaxY) {
			this.keyPressed(Canvas.KEY_NUM8);
		}

		if (this.touchX >= this.key52MinX && this.touchX <= this.key52MaxX && this.touchY >= this.key52MinY
				&& this.touchY <= this.key52MaxY) {
			this.keyPressed(Canvas.KEY_NUM4);
		}

		if (this.touchX >= this.key54MinX && this.touchX <= this.key54MaxX && this.touchY >= this.key54MinY
				&& this.touchY <= this.key54MaxY) {
			this.keyPressed(Canvas.KEY_NUM6);
		}

		if ((this.touchX >= this.key53RightMinX && this.touchX <= this.key53RightMaxX
				|| this.touchX >= this.key53LeftMinX && this.touchX <= this.key53LeftMaxX)
				&& this.touchY >= this.key53MinY && this.touchY <= this.key53MaxY) {
			this.keyPressed(Canvas.KEY_NUM5);
		}

	}

	/**
	 * A held key repeats the same action, so the cursor keeps moving.
	 */
	public final void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}

	/**
	 * Each 50 pixels of vertical drag since the last trigger sends one key code: -2 for an upward
	 * drag, -1 for a downward one. Moving touchY to the current point means the next trigger needs
	 * another 50. Example: a press at y 300 dragged to 240 sends one -2.
	 */
	public final void pointerDragged(int x, int y) {
		if (this.touchY - y > 50) {
			this.touchY = y;
			this.keyPressed(-2);
		} else if (y - this.touchY > 50) {
			this.touchY = y;
			this.keyPressed(-1);
		}

	}

	public final void pointerReleased(int x, int y) {
		System.out.println("pointerReleased x : " + x + " " + y);
	}

	/**
	 * Ends the session when the canvas leaves the screen, silences sounds 2, 3 and 4, and stops
	 * music updates.
	 */
	public final void hideNotify() {
		this.endSession();
		this.midlet.stopSound(2);
		this.midlet.stopSound(3);
		this.midlet.stopSound(4);
		this.visible = false;
	}

	/**
	 * Frees the menu canvas images before loading this canvas's own, lets the loop run again, and
	 * notifies the thread in case it is waiting at the end of run.
	 */
	public final void showNotify() {
		this.midlet.menuCanvas.releaseImages();
		this.loadImages();
		this.appData.stopped = false;
		this.visible = true;

		try {
			synchronized (this) {
				this.notify();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the screen position of every cell. The zeros stand at places that are not cells, and
	 * paint draws only cells whose board value is not -1.
	 */
	private void initPositions() {
		this.pixelX = new int[][] { { 0, 0, 37, 0, 54, 0, 71, 0, 0 }, { 0, 29, 0, 46, 0, 63, 0, 80, 0 },
				{ 20, 0, 37, 0, 54, 0, 71, 0, 89 }, { 0, 29, 0, 46, 0, 63, 0, 80, 0 }, { 0, 0, 37, 0, 55, 0, 72, 0, 0 } };
		this.pixelY = new int[][] { { 0, 0, 17, 0, 17, 0, 17, 0, 0 }, { 0, 32, 0, 32, 0, 32, 0, 32, 0 },
				{ 47, 0, 47, 0, 47, 0, 47, 0, 47 }, { 0, 62, 0, 62, 0, 62, 0, 62, 0 }, { 0, 0, 77, 0, 77, 0, 77, 0, 0 } };
	}

	/**
	 * Game loop. The inner loop runs one frame about every 40 ms while play is not stopped. After
	 * it stops with finished set, run handles the end once and waits to be notified. It exits when
	 * gameThread no longer refers to this thread.
	 */
	public final void run() {
		Thread current = Thread.currentThread();

		while (current == this.gameThread) {
			while (!this.appData.stopped) {
				this.updateMusic();
				// Runs one frame after a rotation: the rotation sets eventFrames to 1 and the end
				// of the loop raises it to 2, so the board is compared on the next frame.
				if (this.appData.pendingMove && this.appData.eventFrames > 1) {
					this.appData.boardsMatch = true;

					for (int row = 0; row < 5; ++row) {
						for (int col = 0; col < 9; ++col) {
							if (this.appData.board[row][col] != this.appData.pattern[row][col]) {
								this.appData.boardsMatch = false;
							}
						}
					}

					this.appData.levelComplete = this.appData.boardsMatch;
					if (this.appData.levelComplete) {
						// The score bonus depends on turns used: 10 or fewer earn 1000, and each
						// further band of ten earns 200 less, down to 200 above 40. Example: a
						// match in 15 turns adds 800.
						if (this.appData.turnCount <= 10) {
							this.appData.score += 1000;
						} else if (this.appData.turnCount <= 20) {
							this.appData.score += 800;
						} else if (this.appData.turnCount <= 30) {
							this.appData.score += 600;
						} else if (this.appData.turnCount <= 40) {
							this.appData.score += 400;
						} else {
							this.appData.score += 200;
						}

						// Restarts the frame count that paint uses to time the level-complete
						// overlay.
						this.appData.eventFrames = 1;
						// Advances lastRank by one when it equals level minus one, up to a maximum
						// of 4.
						if (this.appData.lastRank < 4 && this.appData.lastRank == this.appData.level - 1) {
							this.appData.lastRank++;
						}

						// Beating level 7 or later wins the game instead of showing the
						// level-complete overlay.
						if (this.appData.level >= 7) {
							this.appData.levelComplete = false;
							this.appData.gameWon = true;
						}
					} else if (this.appData.turnCount >= 50) {
						this.appData.outOfSteps = true;
						this.appData.eventFrames = 1;
					}

					this.appData.pendingMove = false;
				}

				if (this.appData.paused && this.frameCount > this.levelStartDelay) {
					this.appData.paused = false;
				}

				// Sound and visibility follow the state. On completion the background sound stops
				// and sound 3 starts once. On the first frame after completion clears, sound 3
				// stops and completed is reset. While out of steps, sound 4 is requested every
				// frame. Otherwise normal play resumes with background music.
				if (this.appData.levelComplete) {
					this.midlet.stopSound(2);
					this.visible = false;
					if (this.completed) {
						this.completed = false;
						this.midlet.playSound(3);
					}

					this.appData.bonusUnlocked = false;
				} else if (!this.completed) {
					this.visible = false;
					this.completed = true;
					this.midlet.stopSound(3);
				} else if (this.appData.outOfSteps) {
					this.visible = false;
					this.midlet.stopSound(2);
					this.midlet.playSound(4);
				} else {
					this.midlet.stopSound(4);
					this.visible = true;
					this.updateMusic();
				}

				++this.frameCount;
				// Each step shifts the six neighbours toward the cell each will hold after the
				// rotation; the ball under the cursor stays put.
				if (this.moving && this.moveStep < this.moveSteps) {
					// slide the six balls around the cursor one animation step
					this.pixelX[this.appData.cursorRow - 1][this.appData.cursorCol - 1] -= this.shiftX;
					this.pixelY[this.appData.cursorRow - 1][this.appData.cursorCol - 1] += this.shiftY;
					this.pixelX[this.appData.cursorRow - 1][this.appData.cursorCol + 1] -= this.shiftY;
					this.pixelX[this.appData.cursorRow][this.appData.cursorCol + 2] -= this.shiftX;
					this.pixelY[this.appData.cursorRow][this.appData.cursorCol + 2] -= this.shiftY;
					this.pixelX[this.appData.cursorRow + 1][this.appData.cursorCol + 1] += this.shiftX;
					this.pixelY[this.appData.cursorRow + 1][this.appData.cursorCol + 1] -= this.shiftY;
					this.pixelX[this.appData.cursorRow + 1][this.appData.cursorCol - 1] += this.shiftY;
					this.pixelX[this.appData.cursorRow][this.appData.cursorCol - 2] += this.shiftX;
					this.pixelY[this.appData.cursorRow][this.appData.cursorCol - 2] += this.shiftY;
					++this.moveStep;
					if (this.moveStep == this.moveSteps) {
						// Positions snap back to the grid before the board values move, so the
						// next paint shows the balls in their new cells.
						this.initPositions();
						this.appData.pendingMove = true;
						this.moving = false;
						this.moveStep = 1;
						this.appData.eventFrames = 1;
						// rotate the six balls around the cursor by one position
						int saved = this.appData.board[this.appData.cursorRow][this.appData.cursorCol - 2];
						this.appData.board[this.appData.cursorRow][this.appData.cursorCol
								- 2] = this.appData.board[this.appData.cursorRow - 1][this.appData.cursorCol - 1];
						this.appData.board[this.appData.cursorRow - 1][this.appData.cursorCol
								- 1] = this.appData.board[this.appData.cursorRow - 1][this.appData.cursorCol + 1];
						this.appData.board[this.appData.cursorRow - 1][this.appData.cursorCol
								+ 1] = this.appData.board[this.appData.cursorRow][this.appData.cursorCol + 2];
						this.appData.board[this.appData.cursorRow][this.appData.cursorCol
								+ 2] = this.appData.board[this.appData.cursorRow + 1][this.appData.cursorCol + 1];
						this.appData.board[this.appData.cursorRow + 1][this.appData.cursorCol
								+ 1] = this.appData.board[this.appData.cursorRow + 1][this.appData.cursorCol - 1];
						this.appData.board[this.appData.cursorRow + 1][this.appData.cursorCol - 1] = saved;
					}
				}

				// Advances the counter that paint uses to time overlays, then requests a repaint.
				++this.appData.eventFrames;
				this.repaint();

				try {
					synchronized (this) {
						// A timed wait, so the notify in showNotify can cut a frame short.
						this.wait(40L);
					}
				} catch (Exception e) {
				}
			}

			// End handling runs once per stop. If the game was lost or won and eventFrames reached
			// animationFrames minus 2, a score above the fifth entry opens the name form;
			// otherwise the midlet's continue flag is updated. Any other stop saves data first.
			if (this.finished) {
				boolean shown = false;
				if ((this.appData.outOfSteps || this.appData.gameWon)
						&& this.appData.eventFrames >= this.animationFrames - 2) {
					if (this.appData.score > this.appData.scores[4]) {
						this.midlet.display.setCurrent(this.nameForm);
						shown = true;
					}

					if (!shown) {
						this.midlet.updateContinueFlag();
					}
				} else {
					this.appData.saveAll();
					this.midlet.updateContinueFlag();
				}

				this.finished = false;

				try {
					synchronized (this) {
						// Blocks until notified, which showNotify does.
						this.wait();
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Acts only while visible: plays sound 2 when the midlet's appState is 10 or 11, and stops it
	 * in every other state.
	 */
	private void updateMusic() {
		if (this.visible) {
			if (this.midlet.appState == 11 || this.midlet.appState == 10) {
				this.midlet.playSound(2);
				return;
			}

			this.midlet.stopSound(2);
		}

	}

	/**
	 * Resets positions, puts the cursor on the centre cell (2,4), and clears turns and the pause.
	 * It then sets the target pattern and starting board for the current level. In both arrays -1
	 * marks a non-cell and other values index the seven ball and pattern images. A level outside 1
	 * to 7 keeps the arrays already there.
	 */
	public final void loadLevel() {
		this.initPositions();
		this.appData.paused = false;
		this.appData.cursorCol = 4;
		this.appData.cursorRow = 2;
		this.appData.turnCount = 0;
		if (this.appData.level == 1) {
			this.appData.pattern = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
					{ 0, -1, 0, -1, 1, -1, 0, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
					{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
			this.appData.board = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
					{ 0, -1, 0, -1, 0, -1, 1, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
					{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
		} else {
			if (this.appData.level == 2) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ 0, -1, 2, -1, 0, -1, 2, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 2, -1 },
						{ 0, -1, 0, -1, 0, -1, 0, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 2, -1, 0, -1, 0, -1, -1 } };
			} else if (this.appData.level == 3) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 3, -1, 3, -1, 0, -1 },
						{ 0, -1, 0, -1, 4, -1, 0, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 4, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ 3, -1, 0, -1, 0, -1, 0, -1, 3 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
			} else if (this.appData.level == 4) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 5, -1, 5, -1, 0, -1 },
						{ 0, -1, 5, -1, 0, -1, 5, -1, 0 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 5, -1, 0, -1, 0, -1, 5, -1 },
						{ 0, -1, 0, -1, 0, -1, 0, -1, 5 }, { -1, 0, -1, 5, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
			} else if (this.appData.level == 5) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 6, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ 6, -1, 0, -1, 6, -1, 0, -1, 6 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 6, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 6, -1, 6, -1, 0, -1, 0, -1 },
						{ 0, -1, 0, -1, 0, -1, 6, -1, 0 }, { -1, 0, -1, 0, -1, 6, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 6, -1, -1 } };
			} else if (this.appData.level == 6) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 0, -1, 0, -1, -1 }, { -1, 0, -1, 1, -1, 1, -1, 0, -1 },
						{ 0, -1, 1, -1, 0, -1, 1, -1, 0 }, { -1, 0, -1, 1, -1, 1, -1, 0, -1 },
						{ -1, -1, 0, -1, 0, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 0, -1, 1, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 1, -1 },
						{ 0, -1, 1, -1, 0, -1, 0, -1, 0 }, { -1, 0, -1, 1, -1, 0, -1, 1, -1 },
						{ -1, -1, 0, -1, 1, -1, 0, -1, -1 } };
			} else if (this.appData.level == 7) {
				this.appData.pattern = new int[][] { { -1, -1, 0, -1, 4, -1, 0, -1, -1 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ 4, -1, 4, -1, 3, -1, 4, -1, 4 }, { -1, 0, -1, 0, -1, 0, -1, 0, -1 },
						{ -1, -1, 0, -1, 4, -1, 0, -1, -1 } };
				this.appData.board = new int[][] { { -1, -1, 0, -1, 0, -1, 4, -1, -1 }, { -1, 0, -1, 0, -1, 4, -1, 4, -1 },
						{ 0, -1, 0, -1, 0, -1, 0, -1, 3 }, { -1, 4, -1, 0, -1, 0, -1, 4, -1 },
						{ -1, -1, 0, -1, 4, -1, 0, -1, -1 } };
			}
		}

	}

	/**
	 * Loads the background and the seven pattern and ball images only when they are missing, but
	 * reloads the selection image on each call. A failure prints its stack trace and leaves the
	 * remaining images unloaded.
	 */
	private void loadImages() {
		try {
			if (this.backgroundImage == null) {
				this.backgroundImage = Image.createImage("/backimg.jpg");
			}

			int index;
			if (this.patternImages == null) {
				this.patternImages = new Image[7];

				for (index = 0; index < 7; ++index) {
					// Pattern images use names with a leading 1 and ball images just the index,
					// both for indices 0 to 6.
					this.patternImages[index] = Image.createImage("/1" + index + ".png");
				}
			}

			if (this.ballImages == null) {
				this.ballImages = new Image[7];

				for (index = 0; index < 7; ++index) {
					this.ballImages[index] = Image.createImage("/" + index + ".png");
				}
			}

			this.selectionImage = Image.createImage("/selection.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops every image so its memory can be reclaimed; loadImages or paint load them again when
	 * needed.
	 */
	public final void releaseImages() {
		this.backgroundImage = null;
		this.patternImages = null;
		this.ballImages = null;
		this.selectionImage = null;
		this.levelCompleteImage = null;
		this.gameOverImage = null;
		this.congratulationImage = null;
		System.gc();
	}

	/**
	 * Draws the playing field only when no result overlay is active, then handles each overlay,
	 * whose timing comes from the eventFrames count that run advances. An exception is printed and
	 * ends the rest of that paint.
	 */
	public final void paint(Graphics graphics) {
		try {
			BallMatrix.noOp();
			if (!this.appData.levelComplete && !this.appData.congratulationShown && !this.appData.outOfSteps && !this.appData.gameWon) {
				graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The preview uses fixed spacing, advancing even past non-cells. Example: pattern
				// cell (2,4) is drawn at x 40 + 4*5 = 60 and y 108 + 2*9 = 126.
				int drawX = this.patternX;
				int drawY = this.patternY;

				for (int row = 0; row < 5; ++row) {
					for (int col = 0; col < 9; ++col) {
						int tile;
						if ((tile = this.appData.pattern[row][col]) != -1) {
							graphics.drawImage(this.patternImages[tile], drawX, drawY, 0);
						}

						drawX += this.cellSpacingX;
					}

					drawX = this.patternX;
					drawY += this.rowSpacingY;
				}

				for (int row = 0; row < 5; ++row) {
					for (int col = 0; col < 9; ++col) {
						int marker;
						if ((marker = this.appData.board[row][col]) != -1) {
							graphics.drawImage(this.ballImages[marker], this.pixelX[row][col], this.pixelY[row][col], 0);
						}
					}
				}

				TextRenderer.drawText(graphics, "Steps: " + this.appData.turnCount + "/50",
						this.stepsLabelX, this.stepsLabelY, Graphics.TOP | Graphics.LEFT, this.fontSize, false, true);
				TextRenderer.drawText(graphics, "Levels: " + this.appData.level,
						this.screenWidth - this.levelsLabelOffsetX, this.stepsLabelY, Graphics.TOP | Graphics.LEFT, this.fontSize, false, true);
				TextRenderer.drawText(graphics, "Pause", this.screenWidth - TextRenderer.stringWidth("Pause", this.fontSize),
						this.screenHeight - this.pauseOffsetY, Graphics.TOP | Graphics.LEFT, this.fontSize, false, true);
				// The selection frame sits one pixel up and left of the ball position of the
				// cursor cell.
				graphics.drawImage(this.selectionImage,
						this.pixelX[this.appData.cursorRow][this.appData.cursorCol] - this.cursorOffset,
						this.pixelY[this.appData.cursorRow][this.appData.cursorCol] - this.cursorOffset, 0);
			}

			if (this.appData.levelComplete && this.appData.eventFrames < this.animationFrames) {
				if (this.levelCompleteImage == null) {
					this.levelCompleteImage = Image.createImage("/levelcomplete.png");
				}

				graphics.drawImage(this.levelCompleteImage, this.messageX, this.messageY, 0);
			} else if (this.appData.levelComplete && this.appData.eventFrames >= this.animationFrames) {
				this.appData.eventFrames = 1;
				this.appData.levelComplete = false;
				this.nextLevel();
			}

			if (this.appData.outOfSteps && this.appData.eventFrames < this.animationFrames) {
				this.gameOverImage = Image.createImage("/gameover.png");
				if (this.gameOverImage != null) {
					graphics.drawImage(this.gameOverImage, this.messageX, this.messageY, 0);
				}

				// Two frames before the overlay would expire, play stops with finished set, so run
				// sees eventFrames at least animationFrames minus 2 and can offer the name form.
				if (this.appData.eventFrames >= this.animationFrames - 2) {
					this.appData.active = false;
					this.appData.stopped = true;
					this.finished = true;
				}
			}

			if (this.appData.gameWon && this.appData.eventFrames < this.animationFrames) {
				if (this.congratulationImage == null) {
					this.congratulationImage = Image.createImage("/congratulation.png");
				}

				graphics.drawImage(this.congratulationImage, this.messageX, this.messageY, 0);
			} else if (this.appData.gameWon && this.appData.eventFrames >= this.animationFrames) {
				this.appData.congratulationShown = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
