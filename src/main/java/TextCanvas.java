/*
 * Draws a full-screen text page over a background image and a white rounded panel. The page holds
 * either the high-score table or word-wrapped text, plus a scrollbar and two soft-key labels.
 * wrapText splits a string into lines, paint draws those that fit starting at firstLine and
 * records visibleEnd, and keyPressed moves firstLine within those bounds, so wrapText and a paint
 * must come before scrolling works. Commands are kept in two slots and sent to the listener from
 * the soft keys, and pointer input is turned into key codes and passed through keyPressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextCanvas extends Canvas
{
    public String message;
    /**
     * Holds the wrapped lines and grows by five slots whenever lineCount reaches its length.
     */
    public String[] lines;
    public int lineCount;
    /**
     * Index of the top line shown. Only wrapText (which resets it to 0) and keyPressed change it.
     */
    public int firstLine;
    public int totalLines;
    /**
     * One past the last line drawn by the latest paint. keyPressed scrolls down only while
     * totalLines exceeds it.
     */
    public int visibleEnd;
    public int contentWidth;
    public int contentHeight;
    public int lineHeight;
    /**
     * Half of this value is added to the y of the no-data message, moving it down 3 pixels.
     */
    public int textBaseline = 6;
    public Font font;
    public int screenHeight;
    public int screenWidth;
    public Command leftCommand;
    public Command rightCommand;
    public CommandListener commandListener;
    public Image backgroundImage;
    public Image aboutImage;
    public String title;
    public BallMatrix game;
    public int nameX;
    public int scoreOffsetX;
    public int headerY;
    public int listTopY;
    public int scoreColumnX;
    public int rowSpacing;
    public int paddingX;
    public int listStartY;
    public int bottomMargin;
    public int itemX;
    public int scrollHeight;
    public int scrollX;
    public int thumbHeight;
    public int backX;
    public int backY;
    public int backWidth;
    public int backHeight;
    public int arcWidth;
    public int arcHeight;
    public int menuMargin;
    public int aboutX;
    public int aboutY;
    public boolean dragging;
    public int pointerStartY;
    public int fontSize;

    /**
     * The canvas size sets the background fill and the pointer zones, but text widths and heights
     * come from the game's screen size. The 18-pixel line height is replaced by 14 in initLayout.
     */
    public TextCanvas(String title, BallMatrix game)
    {
        message = "No Data ";
        lines = new String[] { null, null, null, null, null };
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        screenHeight = getHeight();
        screenWidth = getWidth();
        this.title = title;
        this.game = game;
        this.game.initCanvas(this);
        contentWidth = this.game.screenWidth;
        contentHeight = this.game.screenHeight;
        lineHeight = 18;

        initLayout();

    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * A missing background image is caught on its own so the about image still loads, and paint
     * uses a solid fill when backgroundImage is null.
     */
    private void loadImages()
    {
        try
        {
            try
            {
                backgroundImage = Image.createImage("/menuback.jpg");
            }
            catch (Exception ex)
            {
            }
            aboutImage = Image.createImage("/about-us.png");
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Sets a fixed pixel layout: the panel is 128 wide starting at y 35, with the scrollbar at x
     * 124 near its right edge. bottomMargin is not set here and stays 0, so text can run down to
     * the game's screen height.
     */
    private void initLayout()
    {
        paddingX = 15;
        listStartY = 40;
        itemX = 7;
        nameX = 15;
        scoreOffsetX = 40;
        headerY = 118;

        listTopY = 59;
        scoreColumnX = 110;
        rowSpacing = 14;
        menuMargin = 20;
        lineHeight = 14;

        fontSize = 9;

        scrollX = 124;
        scrollHeight = 105;
        thumbHeight = 10;
        backX = 0;
        backY = 35;
        backWidth = 128;
        backHeight = 115;
        arcWidth = 20;
        arcHeight = 20;
        aboutX = 15;
        aboutY = 60;
    }

    /**
     * Draws in this order: background, panel, content, then soft-key labels. Any exception ends
     * the frame early without rethrowing.
     */
    public final void paint(Graphics graphics)
    {
        BallMatrix.noOp();

        try
        {
            int pos = 0;
            int drawnCount = 0;
            if (backgroundImage != null)
            {
                graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                graphics.setColor(141, 0, 222);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }

            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(backX, backY, backWidth, backHeight, arcWidth, arcHeight);

            if (title != null)
            {
                graphics.setColor(0, 0, 0);
            }

            // In this table the score column is right-aligned at x 110, while the headers and
            // names are left-aligned.
            if (title == "High Scores")
            {
                System.out.println("high score");
                TextRenderer.drawText(graphics, "NAME", nameX, contentHeight - headerY, Graphics.TOP | Graphics.LEFT, fontSize, false, true);
                TextRenderer.drawText(graphics, "SCORE", contentWidth - scoreOffsetX, contentHeight - headerY, Graphics.TOP | Graphics.LEFT, fontSize, false, true);
                graphics.setColor(235, 205, 205);

                for (pos = 0; pos < 5; ++pos)
                {
                    TextRenderer.drawText(graphics, game.appData.highScoreNames[pos], nameX, listTopY + pos * rowSpacing, Graphics.TOP | Graphics.LEFT, fontSize, false, true);
                    TextRenderer.drawText(graphics, String.valueOf(game.appData.scores[pos]), scoreColumnX, listTopY + pos * rowSpacing, Graphics.TOP | Graphics.RIGHT, fontSize, false, true);
                    System.out.println("high score= " + String.valueOf(game.appData.scores[pos]));
                }
            }
            else
            {
                graphics.setFont(font);
                pos = listStartY;
                drawnCount = 0;
                // wrapText always leaves lineCount at 1 or more, so the centred message appears
                // only before any text has been wrapped.
                if (lineCount == 0)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(message, (contentWidth - font.stringWidth(message)) / 2, pos + textBaseline / 2, Graphics.TOP | Graphics.LEFT);
                }
                else if (lineCount == 1)
                {
                    graphics.drawString(lines[0], contentWidth / 2, pos, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    graphics.setColor(0, 0, 0);

                    int lineIndex;
                    // Lines are drawn from firstLine while the next line's bottom stays above
                    // screenHeight minus bottomMargin. On a screen 160 high, lines start at 40,
                    // 54, ... 138, so eight fit, since 138 + 14 = 152 < 160 but 166 is not.
                    for (lineIndex = firstLine; lineIndex < lineCount && pos + lineHeight < game.screenHeight - bottomMargin; ++drawnCount)
                    {
                        // State 122 shows the about image in place of the text lines
                        if (game.appState == 122)
                        {
                            graphics.drawImage(aboutImage, aboutX, aboutY, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            TextRenderer.drawText(graphics, lines[lineIndex], itemX, pos, Graphics.TOP | Graphics.LEFT, fontSize, false, true);
                        }

                        pos += lineHeight;
                        ++lineIndex;
                    }

                    // Saved for keyPressed, which compares it with totalLines to decide whether
                    // scrolling down is possible.
                    visibleEnd = lineIndex;
                }

                // drawnCount is passed as the visible count, so the bar appears only when there
                // are more lines than were drawn.
                drawScrollbar(graphics, scrollX, listStartY, scrollHeight, lineCount, drawnCount, firstLine, visibleEnd, 0, thumbHeight);
            }

            graphics.setColor(0, 0, 0);

            if (leftCommand != null)
            {
                TextRenderer.drawText(graphics, leftCommand.getLabel(), 1, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT, fontSize, true, false);
            }

            if (rightCommand != null)
            {
                // The right label is left-aligned at the screen width minus its text width, so it
                // ends at the right edge.
                TextRenderer.drawText(graphics, rightCommand.getLabel(), game.screenWidth - TextRenderer.stringWidth(rightCommand.getLabel(), fontSize), game.screenHeight, Graphics.BOTTOM | Graphics.LEFT, fontSize, true, false);
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * The track is the height minus the thumb, and the thumb offset is track * first / hidden.
     * With height 105 and thumb 10 the track is 95. With 20 lines of which 6 fit, hidden is 14, so
     * first 7 gives 95 * 7 / 14 = 47 and first 14 gives 95. Nothing is drawn when every line fits.
     */
    private static void drawScrollbar(Graphics graphics, int x, int y, int height, int total, int visible, int first, int end, int offset, int thumbHeight)
    {
        System.out.println("scrollbar");

        try
        {
            int track = height - thumbHeight;
            int hidden = 0;
            if ((hidden = total - visible) > 0)
            {
                // Thumb follows the first visible line and is pinned to the bottom once the last line is shown
                int thumbY = track * first / hidden;
                if (end - offset < visible && end == total - 1)
                {
                    thumbY = track;
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(x - 2, y, 6, height);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(x - 2, y, 6, height);
                graphics.fillRect(x - 1, y + thumbY + 1, 5, thumbHeight - 1);
            }
        }
        catch (Exception ex)
        {
            System.out.println("in scrollbar");
            ex.printStackTrace();
        }
    }

    /**
     * Compares by reference and clears only the matching slot, and a command in neither slot is
     * ignored.
     */
    public final void removeCommand(Command command)
    {
        if (command == leftCommand)
        {
            leftCommand = null;
        }
        else if (command == rightCommand)
        {
            rightCommand = null;
        }
    }

    /**
     * BACK, CANCEL and EXIT commands go to the right slot and all other types go to the left. Each
     * call replaces whatever that slot held.
     */
    public final void addCommand(Command command)
    {
        int type = 0;
        if ((type = command.getCommandType()) != Command.BACK && type != Command.CANCEL && type != Command.EXIT)
        {
            leftCommand = command;
        }
        else
        {
            rightCommand = command;
        }
    }

    public final void setCommandListener(CommandListener listener)
    {
        commandListener = listener;
    }

    /**
     * Scans the text plus a trailing space so the last word is flushed. wordWidth grows per
     * character, and at a space the word is appended to the current line and lineWidth is measured
     * again. When word plus line exceeds maxWidth, the word moves to a new line if the line
     * already has a space, and otherwise the line is cut there. The final increment turns
     * lineCount from the last index into a count.
     */
    public final void wrapText(String text)
    {
        int start = 0;
        int wordWidth = 0;
        int lineWidth = 0;
        // On a screen 128 wide with margin 20, the limit is 108 minus the width of M.
        int maxWidth = game.screenWidth - TextRenderer.stringWidth("M", fontSize) - menuMargin;
        firstLine = 0;
        lineCount = 0;
        lines[lineCount] = "";
        char[] chars = (text + " ").toCharArray();
        boolean hasSpace = false;

        for (int pos = 0; pos < chars.length; ++pos)
        {
            wordWidth += TextRenderer.charWidth(chars[pos], fontSize);
            if (chars[pos] != '\r' && chars[pos] != '\n')
            {
                if (chars[pos] == ' ')
                {
                    lines[lineCount] = lines[lineCount] + new String(chars, start, pos - start) + " ";
                    wordWidth = 0;
                    lineWidth = TextRenderer.stringWidth(lines[lineCount], fontSize);
                    start = pos + 1;
                    hasSpace = true;
                }
                else if (wordWidth + lineWidth > maxWidth)
                {
                    // Move the pending word to a new line, or break it if the line has no space yet
                    if (hasSpace)
                    {
                        ++lineCount;
                        growLines(lineCount);
                        lines[lineCount] = new String(chars, start, pos - start);
                        hasSpace = false;
                    }
                    else
                    {
                        lines[lineCount] = lines[lineCount] + new String(chars, start, pos - start);
                        ++lineCount;
                        growLines(lineCount);
                        lines[lineCount] = "";
                    }

                    // The overflowing character starts the new pending word, so its width is
                    // counted again from here.
                    wordWidth = TextRenderer.charWidth(chars[pos], fontSize);
                    lineWidth = TextRenderer.stringWidth(lines[lineCount], fontSize);
                    start = pos;
                }
            }
            else
            {
                // A CR or LF ends the line without adding the break character, so CR followed by
                // LF leaves an empty line between them.
                lines[lineCount] = lines[lineCount] + new String(chars, start, pos - start);
                ++lineCount;
                growLines(lineCount);
                lines[lineCount] = "";
                lineWidth = 0;
                wordWidth = 0;
                start = pos + 1;
            }
        }

        ++lineCount;
        growLines(lineCount);
        totalLines = lineCount;
    }

    /**
     * Called after each increment so that lines[count] can be assigned next. When count equals the
     * length, the array is copied into one five slots longer, so 5 becomes 10.
     */
    private void growLines(int count)
    {
        if (count == lines.length)
        {
            String[] grown;
            System.arraycopy(lines, 0, grown = new String[lines.length + 5], 0, lines.length);
            lines = null;
            lines = grown;
            System.gc();
        }
    }

    /**
     * Scrolls one line per press: down only while lines remain past visibleEnd, and up no further
     * than 0. The soft-key codes are checked separately, and every key ends with a repaint, which
     * also refreshes visibleEnd.
     */
    public final void keyPressed(int keyCode)
    {
        if (getGameAction(keyCode) == Canvas.DOWN)
        {
            if (totalLines > visibleEnd)
            {
                ++firstLine;
            }
        }
        else if (getGameAction(keyCode) == Canvas.UP)
        {
            if (firstLine > 0)
            {
                --firstLine;
            }
        }

        if (keyCode == game.leftSoftKey)
        {
            if (leftCommand != null)
            {
                if (commandListener != null)
                {
                    commandListener.commandAction(leftCommand, this);
                }
            }
        }

        if (keyCode == game.rightSoftKey)
        {
            if (rightCommand != null)
            {
                if (commandListener != null)
                {
                    commandListener.commandAction(rightCommand, this);
                }
            }
        }

        repaint();
    }

    /**
     * Records the press row for drag detection. A press in the bottom-right corner, sized by the
     * menu canvas's rightZone and bottomMargin, is passed on as key code -7.
     */
    public final void pointerPressed(int pX, int pY)
    {
        pointerStartY = pY;
        dragging = true;

        if (pX >= screenWidth - game.menuCanvas.rightZone
                && pY >= screenHeight - game.menuCanvas.bottomMargin)
        {
            keyPressed(-7);
        }
    }

    /**
     * Held keys get the same handling as a press, so holding a direction keeps scrolling.
     */
    public final void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }

    /**
     * Each drag of more than 50 pixels up sends key code -2, and each drag down sends -1.
     * Measuring then restarts from the current row so a long drag repeats, and clearing dragging
     * stops the release from acting as a tap.
     */
    public final void pointerDragged(int pX, int pY)
    {
        int dragLimit = 50;
        System.out.println("form pointerDragged x : " + pX + " " + pY);
        if (pointerStartY - pY > dragLimit)
        {
            dragging = false;
            pointerStartY = pY;
            keyPressed(-2);
        }
        else if (pY - pointerStartY > dragLimit)
        {
            dragging = false;
            pointerStartY = pY;
            keyPressed(-1);
        }
    }

    /**
     * A release counts as a tap only when no drag step fired and the row lies between the menu
     * canvas's listTop and its bottom margin. It is then sent as key code -6.
     */
    public final void pointerReleased(int pX, int pY)
    {
        if (dragging && (pY > game.menuCanvas.listTop) && pY < screenHeight - game.menuCanvas.bottomMargin)
        {
            dragging = false;

            System.out.println("form pointerReleased x : " + pX + " " + pY);

            keyPressed(-6);
        }
    }

    /**
     * The layout is reset and images reloaded each time the canvas is shown, because hideNotify
     * drops the background image.
     */
    public final void showNotify()
    {
        System.out.println("form shownotify");
        initLayout();
        loadImages();
    }

    public final void hideNotify()
    {
        System.out.println("form hidenotify");
        releaseImages();
        System.gc();
    }

    /**
     * Only the background image is dropped, and the about image stays loaded.
     */
    public final void releaseImages()
    {
        backgroundImage = null;
        System.gc();
    }
}
