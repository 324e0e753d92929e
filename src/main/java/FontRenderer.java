import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the game's text in light letters of a small MIDP font, anchored at the top left. */
public final class FontRenderer {

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static void drawText(Graphics g, String text, int x, int y) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(visible(text), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int getTextWidth(String text) {
        return font.stringWidth(visible(text));
    }

    public static int getLineHeight() {
        return font.getHeight();
    }

    // the data files end their lines in "\r": nothing is drawn for it
    private static String visible(String text) {
        if (text.indexOf('\r') < 0) {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '\r') {
                buf.append(text.charAt(i));
            }
        }
        return buf.toString();
    }
}
