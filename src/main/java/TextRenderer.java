import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws and measures the game's text in the phone's small system font
// (every caller asks for size 9, the small font).
public final class TextRenderer {

	private static Font font;

	private static Font boldFont;

	/**
	 * Must run before any other method here; until then both fonts are null.
	 */
	public static void init() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	// light: white text for the dark background, else black text for the light panels
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int size, boolean light,
			boolean bold) {
		g.setFont(bold ? boldFont : font);
		g.setColor(light ? 0xffffff : 0x000000);
		g.drawString(text, x, y, anchor);
	}

	// widths are those of the bold face, the wider one, so measured text never overflows
	public static int stringWidth(String text, int size) {
		return boldFont.stringWidth(text);
	}

	/**
	 * size is ignored, as in stringWidth.
	 */
	public static int charWidth(char c, int size) {
		return boldFont.charWidth(c);
	}
}
