/*
 * Drives the puzzle screen with static state only, advanced one step per paint call. First the
 * background drops in, then the notepad slides up, then the task page unfolds from the top. Once
 * open, the page text scrolls in a clipped window. The answer slots show revealed, guessed or
 * closed letters, and used letters are crossed out on an alphabet grid. Highlight, trace and pen
 * sprites mark letters, and in variant 2 a countdown clock appears. load must run before paint,
 * reset replays the opening sequence, and release frees the sprites, after which load is needed
 * again.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LetterScreen implements GameInput {
    protected static Sprite[] taskParts;
    private static Sprite notepad;
    private static Sprite cursorImage;
    public static int cursorIndex;
    public static int cursorRow;
    public static int columns; // number of grid columns
    public static int[][] slotPositions; // [letterIndex][x/y]
    private static Sprite crossImage;
    private static Effect backdrop;
    private static int spriteWidth;
    private static int spriteHeight;
    private static int openPartsY;
    private static int combinedHeight;
    private static int notepadHeight;
    /**
     * Animation positions: the notepad starts below the screen, the pages above it and the
     * background one screen height up. load and reset set them again.
     */
    private static int openY = Screen.screenHeight;
    private static int openedY = 0;
    private static int dropY = -Screen.screenHeight;
    private static Sprite closedLetter;
    private static Sprite openLetter;
    private static int openLetterWidth;
    private static int openLetterHeight;
    protected static int crossWidth;
    protected static int crossHeight;
    public static Effect highlightSprite;
    private static boolean highlightVisible;
    private static Sprite traceImage;
    private static int traceWidth;
    private static int traceHeight;
    public static boolean isOpen;
    private static int pageWidth;
    private static int pageViewHeight;
    private static boolean needsScroll;
    private static long lastScrollTime;
    /**
     * Milliseconds the page text rests at its top and bottom before scrolling on.
     */
    private static long scrollPause;
    private static long lastPauseTime;
    private static Sprite pageImage;
    private static int pageHeight;
    private static int pageScroll;
    private static Sprite clockImage;
    protected static int clockWidth;
    protected static int clockHeight;
    private static int openStep;
    private static int dropStep;
    /**
     * Also read by HintPanel as the inner colour of its progress bar.
     */
    public static int highlightColor;

    static {
        isOpen = false;
        scrollPause = 2000L;
        lastPauseTime = 0;
        highlightColor = 4004356;
    }

    public static void load() {
        // Per-frame steps, so the background drops in three frames and the notepad rises in about
        // nine. A 320 pixel screen gives 35 and 106.
        openStep = Screen.screenHeight / 9;
        dropStep = Screen.screenHeight / 3;
        taskParts = new Sprite[3];
        DataInputStream ins = new DataInputStream(Main.openResource("letterScreen/letter_screen.pak"));
        SpriteArchive archive = new SpriteArchive(ins);
        Main.sleepWithGc(0);
        taskParts[0] = new Sprite(archive.loadImage("task0", false));
        taskParts[1] = new Sprite(archive.loadImage("task1", false));
        taskParts[2] = new Sprite(archive.loadImage("task2", false));
        notepad = new Sprite(archive.loadImage("notepad", false));
        closedLetter = new Sprite(archive.loadImage("closed_letter", false));
        openLetter = new Sprite(archive.loadImage("open_letter", false));
        crossImage = new Sprite(archive.loadImage("cross", false));
        cursorImage = new Sprite(archive.loadImage("pen", false));
        traceImage = new Sprite(archive.loadImage("trace", false));
        clockImage = new Sprite(archive.loadImage("clock", false));
        Main.sleepWithGc(0);
        clockWidth = clockImage.width;
        clockHeight = clockImage.height;
        traceWidth = traceImage.width;
        traceHeight = traceImage.height;
        crossWidth = crossImage.width;
        crossHeight = crossImage.height;
        openLetterWidth = openLetter.width;
        openLetterHeight = openLetter.height;
        notepadHeight = notepad.height;
        spriteWidth = taskParts[0].width;
        spriteHeight = taskParts[0].height;
        openPartsY = taskParts[1].height;
        // The pages start a full combinedHeight above the screen, so they unfold from fully
        // hidden.
        combinedHeight = spriteHeight + openPartsY + taskParts[2].height;
        openedY = -combinedHeight;
        // The text window is the middle part minus a border of spriteWidth on each side and
        // spriteHeight at the top and bottom.
        pageWidth = taskParts[1].width - (spriteWidth << 1);
        pageViewHeight = openPartsY - (spriteHeight << 1);
        highlightSprite = new Effect(3006);
        highlightSprite.looping = true;
        backdrop = new Effect(3000);
        backdrop.advancing = true;
        // layoutSlots needs crossWidth, crossHeight and notepadHeight from above, and setPageText
        // needs pageWidth and pageViewHeight.
        layoutSlots();
        setPageText(WordGame.questionAnswerHint);
    }

    public static void setPageText(String text) {
        int i = 0;
        Main.sleepWithGc(0);
        // Lines are wrapped to the window width and drawn onto a white image one lineHeight apart.
        // Empty text gives height 0, and Image.createImage rejects that.
        Vector wrappedLines = WordGame.fontText.wrapText(text, pageWidth);
        pageHeight = wrappedLines.size() * WordGame.fontText.lineHeight;
        pageImage = new Sprite(Image.createImage(pageWidth, pageHeight));
        Graphics gg = pageImage.image.getGraphics();
        gg.setColor(16777215);
        gg.fillRect(0, 0, pageWidth, pageHeight);
        int lineHeight = WordGame.fontText.lineHeight;
        int lineCount = wrappedLines.size();
        while (i < lineCount) {
            WordGame.fontText.drawString(gg, String.valueOf(wrappedLines.elementAt(i)), 0, i * lineHeight, Graphics.TOP | Graphics.LEFT);
            i++;
        }
        int[] blitRGB = new int[(pageWidth * pageHeight)];
        pageImage.image.getRGB(blitRGB, 0, pageWidth, 0, 0, pageWidth, pageHeight);
        // white background becomes transparent
        for (int i2 = 0; i2 < blitRGB.length; i2++) {
            // The alpha byte is masked off, so only pure white pixels become fully transparent.
            if ((blitRGB[i2] & 16777215) == 16777215) {
                blitRGB[i2] = 0;
            }
        }
        // The image is rebuilt from the edited pixels with alpha processing so the page background
        // shows through.
        pageImage = new Sprite(Image.createRGBImage(blitRGB, pageWidth, pageHeight, true));
        // Scrolling is only switched on when the text is taller than the window.
        if (pageHeight > pageViewHeight) {
            needsScroll = true;
        }
    }

    private static void layoutSlots() {
        int startX = 0;
        int startY = 0;
        int spaceY = 0;
        int skewX = 0;
        int skewY = 0;
        int centerY = 0;
        // One slot per alphabet letter, filled row by row with columns slots per row.
        slotPositions = new int[LetterPool.alphabet.length()][];
        switch (WordGame.levelSize) {
            case 0:
                startX = 30;
                startY = Screen.screenHeight - notepadHeight + 71;
                spaceY = 15;
                skewX = 10;
                skewY = 5;
                columns = 6;
                // At level 0 the cross width and height are swapped, using centerY as the
                // temporary, and the swap also affects every later drawing offset. load reads both
                // sizes fresh from the sprite first, so this swap happens once per load.
                centerY = crossHeight;
                crossHeight = crossWidth;
                crossWidth = centerY;
                break;
            case 1:
                startX = 12;
                startY = Screen.screenHeight - notepadHeight + 42;
                spaceY = 7;
                skewX = 4;
                skewY = 3;
                columns = 7;
                break;
            case 2:
                startX = 9;
                startY = Screen.screenHeight - notepadHeight + 29;
                spaceY = 4;
                skewX = 3;
                skewY = 3;
                columns = 7;
                break;
            case 3:
                startX = 8;
                startY = Screen.screenHeight - notepadHeight + 21;
                spaceY = 3;
                skewX = 2;
                skewY = 2;
                columns = 7;
                break;
            default:
                break;
        }
        for (int i = 0; i < LetterPool.alphabet.length(); i++) {
            // For column c = i % columns and row r = i / columns, x = startX + c*crossWidth +
            // r*skewX and y = startY + r*(crossHeight+spaceY) - c*skewY, so rows slant up and to
            // the right. At level 1, i = 9 gives c = 2 and r = 1, so x = 16 + 2*crossWidth and y =
            // startY + crossHeight + 1.
            slotPositions[i] = new int[]{startX + ((i % columns) * crossWidth) + ((i / columns) * skewX), startY + ((i / columns) * (crossHeight + spaceY)) - ((i % columns) * skewY)};
            // At level 0, rows 3 and 4 are moved left by 10 and 15 pixels.
            if (WordGame.levelSize == 0) {
                if (i / columns == 3) {
                    slotPositions[i] = new int[]{slotPositions[i][0] - 10, slotPositions[i][1]};
                }
                if (i / columns == 4) {
                    slotPositions[i] = new int[]{slotPositions[i][0] - 15, slotPositions[i][1]};
                }
            }
        }
    }

    public static void reset() {
        // Restoring the start positions and closing the page makes the next paints replay the
        // drop, slide and unfold. pageScroll returns to the top of the text.
        openY = Screen.screenHeight;
        openedY = -combinedHeight;
        dropY = -Screen.screenHeight;
        highlightSprite.looping = true;
        highlightVisible = true;
        isOpen = false;
        pageScroll = 0;
    }

    public static void drawBackdrop(Graphics g, int x, int y) {
        backdrop.draw(g, x, y);
    }

    public static void paint(Graphics g) {
        // dropY climbs by dropStep and snaps to 0 on the frame after it reaches or passes 0. With
        // a 300 pixel screen it goes -200, -100, 0.
        if (dropY < 0) {
            dropY += dropStep;
        } else {
            dropY = 0;
        }
        GameMenu.drawBackground(g, -WordGame.scrollX, dropY);
        // The notepad only moves once the background has settled. A step that passes the rest line
        // snaps back to it on the next frame.
        if (dropY == 0) {
            if (openY > Screen.screenHeight - notepadHeight) {
                openY -= openStep;
            } else {
                openY = Screen.screenHeight - notepadHeight;
            }
            notepad.draw(g, -WordGame.scrollX, openY);
            paintPages(g);
        }
        if (isOpen) {
            int charPoint;
            // Answer slots are centred as a row: startX = (screenWidth - n*openLetterWidth) / 2.
            int startX = (Screen.screenWidth - (openLetterWidth * WordGame.answerWord.length())) >> 1;
            int startY = openPartsY;
            for (int i = 0; i < WordGame.answerWord.length(); i++) {
                if (WordGame.revealedMask[0][i]) {
                    String ch = String.valueOf(WordGame.answerWord.charAt(i));
                    openLetter.draw(g, (-WordGame.scrollX) + startX + (openLetterWidth * i), startY);
                    WordGame.fontBoard.drawString(g, ch, (-WordGame.scrollX) + startX + (openLetterWidth * i) + ((openLetterWidth - WordGame.fontBoard.stringWidth(ch)) >> 1), startY + ((openLetterHeight - WordGame.fontBoard.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
                } else if (WordGame.guessedLetters[i] == 0 || WordGame.phase != 8) {
                    closedLetter.draw(g, (-WordGame.scrollX) + startX + (openLetterWidth * i), startY);
                } else {
                    String ch = String.valueOf(WordGame.guessedLetters[i]);
                    openLetter.draw(g, (-WordGame.scrollX) + startX + (openLetterWidth * i), startY);
                    WordGame.fontBoard.drawString(g, ch, (-WordGame.scrollX) + startX + (openLetterWidth * i) + ((openLetterWidth - WordGame.fontBoard.stringWidth(ch)) >> 1), startY + ((openLetterHeight - WordGame.fontBoard.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
                }
            }
            if (WordGame.variant == 2) {
                paintClock(g, (-WordGame.scrollX) + ((Screen.screenWidth - clockWidth) >> 1), startY + openLetterHeight);
            }
            for (int i2 = 0; i2 < LetterPool.alphabet.length(); i2++) {
                // Crosses are placed by alphabet index over every letter that LetterPool reports
                // as unavailable.
                if (!LetterPool.isLetterAvailable(i2)) {
                    crossImage.draw(g, (-WordGame.scrollX) + slotPositions[i2][0], slotPositions[i2][1]);
                }
            }
            int currentIndex = LetterPool.alphabet.indexOf(WordGame.currentLetter);
            // Outside variant 2, or in phase 8, only the current letter is highlighted. Otherwise
            // each hidden letter found in remainingLetters gets a trace mark, and the one just
            // before hiddenCursor gets the highlight instead, wrapping to the last entry when the
            // cursor is 0.
            if (WordGame.variant != 2 || WordGame.phase == 8) {
                if (currentIndex > -1) {
                    highlightSprite.draw(g, (-WordGame.scrollX) + slotPositions[currentIndex][0] - ((traceWidth - crossWidth) >> 1), slotPositions[currentIndex][1] - ((traceHeight - crossHeight) >> 1));
                }
            } else {
                int highlightPos = WordGame.hiddenCursor > 0 ? WordGame.hiddenCursor - 1 : WordGame.hiddenLetters.length - 1;
                for (int i3 = 0; i3 < WordGame.hiddenLetters.length; i3++) {
                    charPoint = LetterPool.remainingLetters.indexOf(WordGame.hiddenLetters[i3]);
                    if (charPoint > -1) {
                        if (i3 != highlightPos) {
                            traceImage.draw(g, (-WordGame.scrollX) + slotPositions[charPoint][0] - ((traceWidth - crossWidth) >> 1), slotPositions[charPoint][1] - ((traceHeight - crossHeight) >> 1));
                        } else {
                            highlightSprite.draw(g, (-WordGame.scrollX) + slotPositions[charPoint][0] - ((traceWidth - crossWidth) >> 1), slotPositions[charPoint][1] - ((traceHeight - crossHeight) >> 1));
                        }
                    }
                }
            }
            // The pen is drawn while the highlight loops, or once on the first paint after reset,
            // because highlightVisible is cleared here. Its slot is cursorRow * columns +
            // cursorIndex.
            if (highlightSprite.looping || highlightVisible) {
                highlightVisible = false;
                charPoint = (cursorRow * columns) + cursorIndex;
                cursorImage.draw(g, (-WordGame.scrollX) + slotPositions[charPoint][0] + (crossWidth >> 1), slotPositions[charPoint][1] - (crossHeight >> 1));
            }
            if (WordGame.phase == 8) {
                startX = (Screen.screenWidth - (openLetterWidth * WordGame.answerWord.length())) >> 1;
                startY = openPartsY;
                // In phase 8 the backdrop effect sits under the answer slot at hiddenCursor.
                drawBackdrop(g, (-WordGame.scrollX) + startX + (openLetterWidth * WordGame.hiddenCursor), startY + openLetterHeight);
            }
        }
    }

    public static void paintPages(Graphics g) {
        // Reaching 0 opens the page and stamps lastScrollTime, so the text rests at the top for
        // scrollPause first.
        if (openedY >= 0 && !isOpen) {
            openedY = 0;
            isOpen = true;
            lastScrollTime = System.currentTimeMillis();
        }
        if (!isOpen) {
            // Unfolds 60 pixels per frame, clamped at 0. A combinedHeight of 250 reaches 0 on the
            // fifth frame, and the page opens on the frame after.
            openedY = (openedY + 60) > 0 ? 0 : openedY + 60;
        }
        taskParts[0].draw(g, -WordGame.scrollX, openedY);
        taskParts[1].draw(g, -WordGame.scrollX, openedY);
        taskParts[2].draw(g, -WordGame.scrollX, openedY + openPartsY);
        if (isOpen) {
            // The caller's clip is saved and restored so the text is cut to the window without
            // limiting later drawing.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(-WordGame.scrollX + spriteWidth, spriteHeight, pageWidth, pageViewHeight);
            pageImage.draw(g, -WordGame.scrollX + spriteWidth, spriteHeight - pageScroll);
            g.setClip(clipX, clipY, clipW, clipH);
            // scroll one pixel per frame, pausing at the top and at the end of the text
            if (needsScroll && ((lastScrollTime <= System.currentTimeMillis() && pageScroll + pageViewHeight < pageHeight && pageScroll != 0) || (lastScrollTime + scrollPause <= System.currentTimeMillis() && (pageScroll + pageViewHeight >= pageHeight || pageScroll == 0)))) {
                lastScrollTime = System.currentTimeMillis();
                if (pageScroll + pageViewHeight < pageHeight) {
                    pageScroll++;
                } else {
                    pageScroll = 0;
                }
            }
        }
    }

    public static void paintClock(Graphics g, int x, int y) {
        if (!WordGame.clockHidden) {
            clockImage.draw(g, x, y);
            // Remaining whole seconds, truncated toward zero, so 4500 ms shows 4. An elapsed timer
            // shows 0 instead of a negative value.
            long diffSeconds = ((WordGame.timerStart + WordGame.timerDuration) - System.currentTimeMillis()) / 1000;
            if (diffSeconds <= 0) {
                diffSeconds = 0;
            }
            String text = String.valueOf(diffSeconds);
            // The number is centred inside the clock sprite.
            WordGame.fontNums.drawString(g, text, x + ((clockWidth - WordGame.fontNums.stringWidth(text)) >> 1), y + ((clockHeight - WordGame.fontNums.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void release() {
        // Every sprite must be loaded, because clear is called without null checks.
        for (int i = 0; i < 3; i++) {
            taskParts[i].clear();
            taskParts[i] = null;
        }
        notepad.clear();
        notepad = null;
        closedLetter.clear();
        closedLetter = null;
        openLetter.clear();
        openLetter = null;
        crossImage.clear();
        crossImage = null;
        cursorImage.clear();
        cursorImage = null;
        traceImage.clear();
        traceImage = null;
        clockImage.clear();
        clockImage = null;
        highlightSprite = null;
        backdrop = null;
        pageImage.clear();
        Main.sleepWithGc(0);
    }
}
