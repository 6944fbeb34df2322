/*
 * Draws a vertical list of strings with one highlighted row. show sets the rows and geometry and
 * resets the selection, update moves it with the up/down flags, and draw paints the bar before the
 * text. decode is a separate helper that shifts characters into bytes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Список с полосой выбора (рекорды, онлайн-списки).
 */
public final class Scroller {
    public static int left, width, height, originY, itemCount, selected;
    private static Vector lines = new Vector();

    /** Строки списка от y; высота строки - строка шрифта с полями. */
    public static void show(Vector items, int y) {
        lines = items;
        itemCount = items.size();
        selected = 0;
        originY = y;
        height = WordGame.font.lineHeight + 4;
        left = 4;
        width = Screen.screenWidth - 8;
    }

    public static void update() {
        // selected stays within 0..itemCount-1; on an empty list both tests fail and it stays 0.
        if (InputFlags.upPressed && selected > 0) {
            selected--;
        }
        if (InputFlags.downPressed && selected < itemCount - 1) {
            selected++;
        }
    }

    public static void draw(Graphics g) {
        if (itemCount > 0) {
            g.setColor(0xF2C14E);
            g.fillRect(left, top(), width, height);
        }
        for (int i = 0; i < itemCount; i++) {
            WordGame.font.drawString(g, (String) lines.elementAt(i), left + 4, originY + i * height + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Верх полосы выбора. */
    public static int top() {
        // With originY 40, selected 2 and a 14-pixel font line (height 18), the bar starts at y
        // 76.
        return originY + selected * height;
    }

    /** Строка, сдвинутая на key, в байты (обратный сдвиг, если reverse). */
    public static byte[] decode(String text, int key, boolean reverse) {
        byte[] out = new byte[text.length()];
        for (int i = 0; i < out.length; i++) {
            // Only the low 8 bits survive the cast: 'b' (98) with key 1 and reverse false gives
            // 97.
            out[i] = (byte) (text.charAt(i) + (reverse ? key : -key));
        }
        return out;
    }
}
