/*
 * Each instance is one player's panel, for slot index 0 to 2, drawn across the top of the board.
 * It shows an animated Effect avatar with a text label under it. While showing is set it also
 * draws the active-player marker, and in online mode a progress bar for the local player's panel.
 * The font, marker sprite and per-level vertical offsets are static and shared by every panel, so
 * loadAssets must run before any constructor, because the constructor reads font.lineHeight and
 * layout reads the offsets. pickHintIndex turns hintType into an index into
 * LetterPool.remainingLetters, or -1.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class HintPanel {
    private Effect animation;
    public String text = "";
    public int frame;
    public boolean showing;
    public int drawX;
    public int drawY;
    private int avatarHeight;
    private int baseY;
    private static Sprite activePlayer;
    private static int activeWidth;
    private static int activeHeight;
    private int hintType;
    private static BitmapFont font;
    private static int sizeLarge;
    private static int sizeMedium;
    private static int sizeSmall;
    public boolean visible;
    public int score, width, height;
    static byte[] midletVendorKey;
    static byte[] microEditionVersionKey;
    static byte[] microEditionSdkKey;
    static byte[] microEditionPlatformKey;
    static byte[] midletVersionKey;
    static byte[] midletCldcKey;
    static byte[] midletJarSizeKey;
    static byte[] midletJarUrlKey;
    static byte[] midletMidpKey;
    static byte[] manifestPath;
    static byte[] fileScheme;
    static byte[] httpScheme;
    static byte[] httpsScheme;
    static byte[] byteTable1;
    static byte[] byteTable2;
    static byte[] byteTable3;

    static {
        byte[] midletHeapSizeKey = {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
        midletVendorKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
        microEditionVersionKey = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
        microEditionSdkKey = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
        microEditionPlatformKey = new byte[]{109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111,
                114, 109};
        midletVersionKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
        midletCldcKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
        midletJarSizeKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
        midletJarUrlKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
        midletMidpKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
        manifestPath = new byte[]{47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
        fileScheme = new byte[]{102, 105, 108, 101, 58, 47, 47};
        httpScheme = new byte[]{104, 116, 116, 112, 58, 47, 47};
        httpsScheme = new byte[]{104, 116, 116, 112, 115, 58, 47, 47};
        byteTable1 = new byte[]{67, 101, 55, 19, 15, 122, 27, 81};
        byteTable2 = new byte[]{84, 116, 26, 97, 76, 92, 113, 25};
        byteTable3 = new byte[]{101, 18, 67, 106, 118, 18, 101, 31};
    }

    public HintPanel(int kind, String str, int eff, int index) {
        hintType = kind;
        text = str;
        animation = new Effect(eff);
        frame = 0;
        showing = false;
        // avatarHeight must be set before layout(index), which subtracts it to place the avatar's
        // bottom on the level's offset line.
        avatarHeight = Effect.computeHeight(eff);
        if (WordGame.levelSize == 0) {
            baseY = (Screen.screenHeight >> 1) - (font.lineHeight * 5) - (index - 2) * font.lineHeight;
        }
        layout(index);
        // At levelSize 0 the label line comes from the screen centre instead of the avatar. For
        // example, with screenHeight 320 and lineHeight 16, index 0 gives 160 - 80 + 32 = 112 and
        // index 2 gives 80. Other sizes reuse drawY, which only exists after layout.
        if (WordGame.levelSize == 0) {
            baseY = (Screen.screenHeight >> 1) - (font.lineHeight * 5) - (index - 2) * font.lineHeight;
        } else {
            baseY = drawY;
        }
        showing = false;
        visible = true;
    }

    public static void loadAssets() {
        try {
            activePlayer = new Sprite("/active_player");
            activeWidth = activePlayer.width;
            activeHeight = activePlayer.height;
        } catch (Exception e) {}

        // Per-level offsets below sectorsView.top for slots 0, 1 and 2. Any other levelSize keeps
        // the previous values, which are zero before the first call.
        switch (WordGame.levelSize) {
            case 0: sizeLarge = 62; sizeMedium = 32; sizeSmall = 22; break;
            case 1: sizeLarge = 41; sizeMedium = 21; sizeSmall = 14; break;
            case 2: sizeLarge = 22; sizeMedium = 15; sizeSmall = 10; break;
            case 3: sizeLarge = 16; sizeMedium = 11; sizeSmall = 7;  break;
            default: break;
        }
        font = new BitmapFont();
        font.load(Main.instance, "/fonts/fontName/");
    }

    public final void layout(int index) {
        // The screen is cut into sixths and slot i is centred at (2i+1)/6. The division happens
        // first, so width 240 gives 40, 120 and 200.
        drawX = Screen.screenWidth / 6 * ((index << 1) + 1);
        // An index outside 0..2 leaves drawY unchanged.
        if (index == 0) {
            drawY = WordGame.sectorsView.top + sizeLarge - avatarHeight;
        }
        if (index == 1) {
            drawY = WordGame.sectorsView.top + sizeMedium - avatarHeight;
        }
        if (index == 2) {
            drawY = WordGame.sectorsView.top + sizeSmall - avatarHeight;
        }
    }

    public final int pickHintIndex() {
        int chosen = -2;
        float ratio = 0.0F;
        String answer = WordGame.answerWord;
        // Counts the revealed positions in row 0 of revealedMask.
        for (int i = 0; i < WordGame.answerWord.length(); i++) {
            if (WordGame.revealedMask[0][i]) {
                ratio++;
            }
        }
        // coverage is the revealed fraction. An empty answer gives 0/0 = NaN, every comparison
        // with NaN is false, and so the switch runs.
        float coverage = ratio / answer.length();
        // With r from 0 to 100, this needs coverage * r >= 76. At coverage 0.8, r must be at least
        // 95. Below 0.76 coverage the roll can never pass.
        if (coverage * WordGame.random.nextInt(100 + 1) - 0.75F * 100.0F >= 1.0F) {
            chosen = -1;
        } else {
            // A hintType other than 0, 1 or 2 returns the initial -2.
            switch (hintType) {
                case 0: // RANDOM_HINT
                    chosen = WordGame.random.nextInt(LetterPool.remainingLetters.length());
                    break;

                case 1: // FREQUENCY_HINT
                    // Takes the first non-empty priority group among 0 to 2, and falls back to 3
                    // without checking it. nextInt(0) throws IllegalArgumentException.
                    int bucket = LetterPool.priorityGroups[0].length() > 0 ? 0 : LetterPool.priorityGroups[1].length() > 0 ? 1 : LetterPool.priorityGroups[2].length() > 0 ? 2 : 3;
                    // Maps the drawn letter back to its position in remainingLetters, giving -1 if
                    // it is not there.
                    chosen = LetterPool.remainingLetters.indexOf(LetterPool.priorityGroups[bucket].charAt(WordGame.random.nextInt(LetterPool.priorityGroups[bucket].length())));
                    break;

                case 2: // CONTEXT_HINT
                    // r runs from 0 to 39, so at coverage 0 the weight is at most 1 and the pick
                    // is always a letter absent from the answer. At coverage 1 a pick from the
                    // answer needs r >= 10, which is 30 out of 40.
                    float weight = coverage * 30.0F + WordGame.random.nextInt(40) - 38;
                    if (weight > 1.0F) {
                        // Rejection sampling. This only ends if remainingLetters holds at least
                        // one letter of the matching kind.
                        do {
                            chosen = WordGame.random.nextInt(LetterPool.remainingLetters.length());
                        } while (WordGame.answerWord.indexOf(LetterPool.remainingLetters.charAt(chosen)) == -1);
                    } else {
                        do {
                            chosen = WordGame.random.nextInt(LetterPool.remainingLetters.length());
                        } while (WordGame.answerWord.indexOf(LetterPool.remainingLetters.charAt(chosen)) > -1);
                    }
                    break;
                default:
                    break;
            }
        }
        return chosen;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // A looping avatar restarts at frame 0 with a chance of 1 in flickerChance on each paint.
        if (animation.looping && WordGame.random.nextInt(WordGame.flickerChance) == 0) {
            animation.frameIndex = 0;
        }
        animation.draw(g, drawX, drawY);
        if (showing) {
            if (WordGame.onlineMode && WordGame.activePanel == WordGame.myPanel) {
                // The bar is four 'W' widths wide. Inside a frame of pad pixels, the red fill is
                // barW/10 * progressUnits - 2*pad, capped at the inner width. With barW 40 and pad
                // 4 the inner width is 32, and progressUnits 3 fills 12.
                int barW = font.stringWidth("W") << 2;
                int pad = font.lineHeight >> 2;
                g.setColor(0x5DBEE0);
                g.fillRect(drawX - (barW >> 1), (baseY - (font.lineHeight << 1) - pad), barW, font.lineHeight + pad);
                g.setColor(LetterScreen.highlightColor);
                g.fillRect(drawX - (barW >> 1) + pad, (baseY - (font.lineHeight << 1) - pad) + pad, barW - (pad << 1), font.lineHeight - pad);
                g.setColor(0xFF0000);
                g.fillRect(drawX - (barW >> 1) + pad, (baseY - (font.lineHeight << 1) - pad) + pad, Math.min(barW - (pad << 1), barW / 10 * WordGame.progressUnits - (pad << 1)), font.lineHeight - pad);
            }
            activePlayer.draw(g, drawX - (activeWidth >> 1), baseY - font.lineHeight + ((font.lineHeight - activeHeight) >> 1));
        }
        // The label is centred on drawX and then pulled left so its right edge stays on screen.
        // With drawX 200, width 100 and screen 240, tx goes from 150 to 140. A left overflow is
        // not pulled back.
        int tx = drawX - (font.stringWidth(text) >> 1);
        if (tx + font.stringWidth(text) > Screen.screenWidth) {
            tx -= (tx + font.stringWidth(text)) - Screen.screenWidth;
        }
        font.drawString(g, text, tx, baseY - font.lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    static int randomValue() {
        // The remainder lies in -48641..48641, so the sum falls in 90052..187334.
        return Math.abs(new Random().nextInt() % 48642 + 138693);
    }

    public static void release() {
        // Nulling the marker lets a later loadAssets load it again.
        if (activePlayer != null) {
            activePlayer.clear();
            activePlayer = null;
        }
    }
}
