/*
 * Draws upper-cased text from a single font image, one 4×5 pixel cell per character. For each
 * character it clips to the cell at the pen position and shifts the whole image so that the wanted
 * glyph falls inside the clip. Building a BitmapFont loads the shared image that the static
 * drawText() relies on, and errors are swallowed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Static, so one construction serves every drawText() call. Before that it is null, and
     * drawing throws inside the try, so nothing is drawn.
     */
    private static Image fontImage;

    public BitmapFont() {
        try {
            fontImage = Image.createImage(GameScreen.resourceDir + "/myfont.png");
        } catch (Exception e) {
        }
    }

    public static void drawText(Graphics g, String pString, int pX, int pY, int pColor) {

        try {
            int pos = pX;

            pString = pString.toUpperCase();
            byte[] chars = pString.getBytes();

            for (int i = 0; i < chars.length; i++) {
                g.setClip(pos, pY, 4, 5);
                if (chars[i] >= 48 && chars[i] <= 58) {
                    g.drawImage(fontImage, pX + (i - chars[i] + 48 << 2), pY, Graphics.LEFT | Graphics.TOP);
                } else if (chars[i] >= 65 && chars[i] <= 72) {
                    g.drawImage(fontImage, pX + (i - chars[i] + 54 << 2), pY, Graphics.LEFT | Graphics.TOP);
                } else if (chars[i] >= 73 && chars[i] <= 90) {
                    g.drawImage(fontImage, pX + (i - chars[i] + 73 << 2), (pY - 5), Graphics.LEFT | Graphics.TOP);
                }
                pos += 4;
            }

            // Resets the clip to the full screen so later drawing is not confined to the last
            // cell.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        } catch (Exception e) {

        }
    }
}
