import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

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
            int pXConst = pX;
            int index = 0;

            pString = pString.toUpperCase();
            pString.length();
            String chr = null;
            byte[] chars = pString.getBytes();

            for (int i = 0; i < chars.length; i++) {
                g.setClip(pos, pY, 4, 5);
                if ((int) chars[i] >= 48 && (int) chars[i] <= 58) {
                    index = 48;
                    g.drawImage(fontImage, pXConst + (i - (int) chars[i] + index << 2), pY, Graphics.LEFT | Graphics.TOP);
                } else if ((int) chars[i] >= 65 && (int) chars[i] <= 72) {
                    index = 54;
                    g.drawImage(fontImage, pXConst + (i - (int) chars[i] + index << 2), pY, Graphics.LEFT | Graphics.TOP);
                } else if ((int) chars[i] >= 73 && (int) chars[i] <= 90) {
                    index = 73;
                    g.drawImage(fontImage, pXConst + (i - (int) chars[i] + index << 2), (pY - 5), Graphics.LEFT | Graphics.TOP);
                }
                pos += 4;
            }

            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        } catch (Exception e) {

        }
    }
}
