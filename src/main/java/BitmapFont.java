/*
 * Renders text with up to three bitmap fonts, each a PNG strip of glyphs placed side by side plus
 * a .dat table of characters and widths. load fills per-slot glyph strings, widths and prefix-sum
 * offsets. stringWidth and drawString look each character up across the slots in order with the
 * same advance rules, so measured and drawn widths agree. wrapText splits text using stringWidth,
 * and after unload, load must run again before drawing.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {

    private Image[] fontImages;
    private String[] glyphChars;
    /**
     * glyphOffsets[f][g] is the x position of glyph g inside slot f's strip, the sum of the widths
     * of the glyphs before it.
     */
    private int[][] glyphOffsets;
    private byte[][] glyphWidths;

    private int referenceWidth;
    /**
     * Each parsed .dat file overwrites spacing, so the last one read applies to all slots.
     */
    private int spacing = 0, loadedFonts = 0;

    private boolean initialized = false;
    int lineHeight;

    public final void load(MIDlet midlet, String filepath) {
        loadedFonts = 0;
        this.glyphChars = new String[3];
        this.fontImages = new Image[3];
        this.glyphOffsets = new int[3][];
        this.glyphWidths = new byte[3][];

        for (int font = 0; font < fontImages.length; font++) {
            try {
                fontImages[font] = Image.createImage(filepath + "font_" + font + ".png");

                DataInputStream data = null;
                StringBuffer charBuffer = new StringBuffer();

                try {
                    data = new DataInputStream(midlet.getClass().getResourceAsStream(filepath + "font_" + font + ".dat"));

                    // Layout: a glyph count byte, a spacing byte, then per glyph a UTF string and
                    // a width byte.
                    byte glyphCount = data.readByte();
                    spacing = data.readByte();
                    glyphOffsets[font] = new int[glyphCount + 1];
                    glyphWidths[font] = new byte[glyphCount + 1];

                    for (int glyph = 0; glyph < glyphCount; glyph++) {
                        /* read the glyph's character and its width */
                        charBuffer.append(data.readUTF());
                        glyphWidths[font][glyph] = data.readByte();

                        // Running sum: widths 5, 7, 4 give offsets 0, 5, 12, 16.
                        glyphOffsets[font][glyph + 1] = glyphOffsets[font][glyph] + glyphWidths[font][glyph];
                    }
                    data.close();

                    loadedFonts++;
                } catch (Exception ignored) {
                }
                glyphChars[font] = charBuffer.toString();
            } catch (Exception ignored) {
            }
        }

        referenceWidth = stringWidth(String.valueOf('А'));
        lineHeight = fontImages[0].getHeight();
    }

    public final void drawString(Graphics g, String text, int x, int y, int alignMask) {
        // Shifts the anchor to the top-left corner, so a 40-pixel string centered at x = 100
        // starts at x = 80; BASELINE is treated as the middle of the line.
        x -= (alignMask & Graphics.HCENTER) == Graphics.HCENTER ? stringWidth(text) >> 1 : 0;
        x -= (alignMask & Graphics.RIGHT) == Graphics.RIGHT ? stringWidth(text) : 0;
        y -= (alignMask & Graphics.BOTTOM) == Graphics.BOTTOM ? lineHeight : 0;
        y -= (alignMask & Graphics.BASELINE) == Graphics.BASELINE ? lineHeight >> 1 : 0;

        if (y + lineHeight < 0 || y >= Screen.screenHeight)
            return;

        int position = 0;
        int textX = x;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                textX += referenceWidth;
            } else {
                // The first slot containing the character wins; a character found in no slot is
                // skipped and adds no width.
                for (int j = 0; j < loadedFonts; j++) {
                    if ((position = glyphChars[j].indexOf(text.charAt(i))) == -1)
                        continue;
                    int savedClipX = g.getClipX();
                    int savedClipY = g.getClipY();
                    int savedClipW = g.getClipWidth();
                    int savedClipH = g.getClipHeight();

                    // Clips to the glyph's cell and draws the whole strip shifted left by the
                    // glyph's offset, so only that glyph shows at textX; the caller's clip is then
                    // restored.
                    g.setClip(textX, y, glyphWidths[j][position], fontImages[j].getHeight());
                    g.drawImage(fontImages[j], textX - glyphOffsets[j][position], y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

                    textX += glyphWidths[j][position];
                    textX += spacing;
                    break;
                }
            }
        }
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int stringWidth(String text) {
        int totalWidth = 0;
        int position = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                totalWidth += referenceWidth;
                continue;
            }
            for (int j = 0; j < loadedFonts; j++) {
                if ((position = glyphChars[j].indexOf(text.charAt(i))) == -1)
                    continue;
                totalWidth += glyphWidths[j][position];
                totalWidth += spacing;
                break;
            }
        }
        return totalWidth;
    }

    /**
     * Breaks at spaces and at '^', which forces a new line, and drops the break characters. With
     * room for "ab cd", the text "ab cd^ef" yields "ab cd" and "ef". Empty text yields one empty
     * line.
     */
    public final Vector wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int lineEnd = -1;
        int endOfLine = 0;

        Vector lines = new Vector();

        do {
            lineStart = lineEnd + 1;
            do {
                int wordEnd = (endOfLine = text.indexOf(" ", lineEnd + 1)) != -1 ? endOfLine : text.length();
                int explicitBreak = (endOfLine = text.indexOf("^", lineEnd + 1)) != -1 ? endOfLine : text.length();
                /* Find the index of the first break character */
                int breakPos = wordEnd < explicitBreak ? wordEnd : explicitBreak;

                if (stringWidth(text.substring(lineStart, breakPos)) > maxWidth) {
                    /* If the line is empty, break at the current position */
                    if (lineEnd < lineStart) {
                        // Taking an overlong first word whole keeps the loop moving; that word
                        // becomes its own line, wider than maxWidth.
                        lineEnd = breakPos;
                    }
                    break;
                }

                lineEnd = breakPos;

                if (breakPos == explicitBreak || lineEnd == text.length())
                    break;
            } while (true);
            String line = text.substring(lineStart, lineEnd);

            lines.addElement(line);
        } while (lineEnd < text.length());

        return lines;
    }

    /**
     * Only the strip images are released; the glyph tables are kept.
     */
    public final void unload() {
        if (fontImages != null) {
            for (int image = 0; image < fontImages.length; image++)
                fontImages[image] = null;

            fontImages = null;
        }
    }
}
