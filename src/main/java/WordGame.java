import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Игра: загрузка, состояния (логотип, меню, игра, списки) и их отрисовка.
 */
public final class WordGame {
    public static TextConfig config;
    public static Random random;
    public static BitmapFont font, fontText, fontBoard, fontNums, lineFont;
    public static Sprite warnImage;
    public static int state, screenId, subState, phase, variant, spinning, levelSize, sizeIndex, currentPlayer,
            activeSector, hintSector, progressUnits, flickerChance, charsPerLine, hiddenCursor, selectedCell,
            selectedCol, selectedRow, scrollX, contentOffsetX, gridX, gridY, cellWidth, cellHeight;
    public static boolean onlineMode, roundReady, rankingShown, idle, clockHidden;
    public static boolean loading = true;
    public static long timerStart, timerDuration;
    public static char currentLetter;
    public static char[] hiddenLetters, guessedLetters;
    public static boolean[][] revealedMask;
    public static String questionText, questionAnswerHint, keyboardChars;
    public static int[] sectorWidths = new int[GameInput.reelSymbols.length];
    public static Area sectorsView;
    public static Area[] letterCells;
    public static HintPanel[] players;
    public static SoundPlayer soundPlayer;

    // прогресс игрока (RMS "progress")
    public static String playerName = "";
    public static int openAvatars = 1;
    public static String accountName = "", accountPassword = "";
    public static boolean rememberAccount;
    public static boolean savedGameExists;

    private static ReelScreen logo;

    /** Класс размера экрана по ширине: >=480 - 0, >=360 - 1, >=240 - 2, иначе 3. */
    public static int sizeClass(int width) {
        return width >= 480 ? 0 : width >= 360 ? 1 : width >= 240 ? 2 : 3;
    }

    public static void loadConfig() throws Exception {
        loading = true;
        config = new TextConfig("/config.dat", true, 2);
        random = new Random();
        levelSize = sizeIndex = sizeClass(Screen.screenWidth);
        font = new BitmapFont();
        font.load(Main.instance, "/fonts/fontName/");
        fontText = fontBoard = fontNums = lineFont = font;
        TouchHandler.layoutButtons();
        LetterPool.init();
        for (int i = 0; i < 4; i++) {
            Effect.loadAnimation(i);
        }
        for (int i = 0; i < sectorWidths.length; i++) {
            try {
                sectorWidths[i] = Integer.parseInt(GameInput.reelSymbols[i]);
            } catch (NumberFormatException special) {
                sectorWidths[i] = 0;
            }
        }
        HintPanel.loadAssets();
        Layout.load();
        CloudPanel.loadSprites();
        GameMenu.load();
        warnImage = new Sprite("/warn");
        soundPlayer = new SoundPlayer();
        loadProgress();
        logo = new ReelScreen(11);
        loading = false;
    }

    public final void update() {
        if (loading) {
            return;
        }
        switch (state) {
            case 0:
                if (logo.repaintNeeded || InputFlags.pressed) {
                    logo = null;
                    state = 1;
                    GameMenu.showMain();
                }
                break;
            case 1:
                GameMenu.update();
                break;
        }
        InputFlags.clear();
    }

    public final void draw(Graphics g) {
        if (loading || state == 0) {
            g.setColor(0xFFF4D8);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (loading || logo == null) {
                g.setColor(0x1A1A60);
                g.setFont(Font.getDefaultFont());
                g.drawString(config == null ? "..." : config.get("LOADING"), Screen.screenWidth >> 1,
                        Screen.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                logo.paint(g);
            }
            return;
        }
        if (state == 1) {
            GameMenu.draw(g);
        }
    }

    public final void pause() {
        InputFlags.clear();
    }

    public static void resume() {
        InputFlags.clear();
    }

    /** Имя, аватар, число открытых аватаров и сохранённый онлайн-аккаунт. */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(playerName);
            out.writeInt(GameMenu.avatarIndex);
            out.writeInt(openAvatars);
            out.writeUTF(accountName);
            out.writeUTF(accountPassword);
            out.writeBoolean(rememberAccount);
            writeRecord("progress", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadProgress() {
        byte[] data = readRecord("progress");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
                playerName = in.readUTF();
                GameMenu.avatarIndex = in.readInt();
                openAvatars = in.readInt();
                accountName = in.readUTF();
                accountPassword = in.readUTF();
                rememberAccount = in.readBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savedGameExists = readRecord("savedgame") != null;
    }

    public static void saveGame() {
    }

    /** Единственная запись хранилища name, или null. */
    static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }
}
