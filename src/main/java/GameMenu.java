/*
 * Drives the menu side of the game as one static state machine: screenState picks which update and
 * draw branch runs (0 main list, 1 account, 7 new player, 25 message, 33 and 54 keyboards, 52
 * help). WordGame hands each frame to update() and draw(g) while its state is 1, and the show
 * methods are the entry points: they set screenState and rebuild the list, offsets or key grid
 * that the matching update and draw read, so they must run first. load() must come before
 * everything, after WordGame.font exists. Key grids live in WordGame.gridX, gridY, cellWidth and
 * cellHeight, written by layoutKeys and read by drawKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Меню игры: главный список, помощь и экраны, выбранные screenState.
 */
public final class GameMenu {
    /**
     * Layout and cursor state shared by every screen; each show method rewrites only the fields
     * its screen reads, so cursorCol and cursorRow, for example, serve both screen 7 and keyboards
     * 33 and 54. On the main list firstVisible and lastVisible bound the window of rows drawn, and
     * selectedIndex is an absolute item index.
     */
    public static int screenState, listY, lineHeight, footerY, textBlockY, textBlockBottom, inputY,
            secondInputY, bottomY, blinkHeight, menuOffset, effectHeight, avatarIndex, avatarLocked,
            cursorCol, cursorRow, visibleRows, itemCount, firstVisible, lastVisible, selectedIndex;
    /**
     * useAccount adds the saved-account row 2 on screen 1; menuReady picks alphabet (true) or
     * alphabetEng on keyboard 33; keyboardMode on screen 7 means focus is on the avatar row above
     * the key grid; scrollable is true when the main list has more items than visible rows.
     */
    public static boolean useAccount, menuReady, keyboardMode, scrollable;
    public static BitmapFont menuFont;
    public static Sprite[][] avatarImages; // [0] - открытые аватары, [1] - закрытые
    public static Sprite arrowIcon;
    public static Effect effect;
    /**
     * One Boolean per entry of items, same index; moveSelection never stops on a false entry and
     * draw lays dimRow over it.
     */
    public static Vector itemEnabled = new Vector();
    /**
     * alphabet has 32 letters, filling rows 0-3 of the 8-column grid; keyboardSymbols appends 16
     * symbols for 48 keys, six full rows on screen 54, where the last symbol '<' erases.
     */
    public static String alphabet, alphabetEng, keyboardSymbols;

    /**
     * Size of each avatarImages row; avatar stepping on screen 7 wraps modulo this value.
     */
    public static final int AVATARS = 6;
    private static Sprite background;
    private static Image dimRow;      // полупрозрачная полоса поверх недоступного пункта
    /**
     * Labels of the main list, rebuilt from config by showMain.
     */
    private static Vector items = new Vector();
    /**
     * Help text split to screen width when the help item is chosen, scrolled through helpTop.
     */
    private static Vector helpLines;
    /**
     * Name being typed on screen 7; copied to WordGame.playerName only when OK starts a game, so
     * going back discards the edits.
     */
    private static String name = "";
    private static int takenAvatar; // аватар, выбранный до экрана 7

    // онлайн: форма входа, текст экрана 25 и его клавиши, набранная строка клавиатур 33/54
    static AuthForm authForm;
    /**
     * Set from the form's first check flag; a new account is logged in as soon as the form is
     * accepted with matching passwords.
     */
    static boolean newAccount;
    static String message, messageLeft, messageRight;
    /**
     * Text built on keyboards 33 and 54, at most 16 characters, cleared by showKeyboard.
     */
    static String typed = "";
    static int keyboardPurpose; // 0 - имя новой игры, 1 - поиск по имени
    /**
     * First help line shown; kept between 0 and the line count minus the rows that fit.
     */
    private static int helpTop;

    /**
     * Loads menu sprites and builds the key alphabets and the dimming row. It reads WordGame.font
     * for lineHeight, so it must run after the font is loaded and Screen sizes are known; dimRow
     * is one screen width by one lineHeight, the size of one main-list row.
     */
    public static void load() {
        menuFont = WordGame.font;
        lineHeight = menuFont.getLineHeight();
        background = new Sprite("/menu/background");
        arrowIcon = new Sprite("/menu/arrow");
        avatarImages = new Sprite[2][AVATARS];
        for (int i = 0; i < AVATARS; i++) {
            avatarImages[0][i] = new Sprite("/menu/avatar" + i);
            avatarImages[1][i] = new Sprite("/menu/avatar_locked" + i);
        }
        effect = new Effect(1000);
        effectHeight = Effect.computeHeight(1001);
        alphabet = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
        alphabetEng = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        keyboardSymbols = alphabet + "0123456789.,!?-<";
        listY = Screen.screenHeight / 3;
        // Every pixel gets the same ARGB value, and createRGBImage with processAlpha true keeps
        // its alpha byte so the row blends over the item text instead of hiding it.
        int[] dim = new int[Screen.screenWidth * lineHeight];
        for (int i = 0; i < dim.length; i++) {
            dim[i] = 0xA0FFF4D8;
        }
        dimRow = Image.createRGBImage(dim, Screen.screenWidth, lineHeight, true);
    }

    /** Главное меню; "Продолжить" доступно, только если есть сохранённая игра. */
    public static void showMain() {
        screenState = 0;
        listY = Screen.screenHeight / 3;
        WordGame.screenId = 0;
        WordGame.subState = 0;
        items.removeAllElements();
        itemEnabled.removeAllElements();
        // Item count comes from config key MENU and labels from MENU0, MENU1 and so on; choose()
        // maps fixed indexes, so the config order must match its cases.
        int n = WordGame.config.getInt("MENU", 0);
        for (int i = 0; i < n; i++) {
            items.addElement(WordGame.config.get("MENU" + i));
            itemEnabled.addElement(new Boolean(i != 1 || WordGame.savedGameExists));
        }
        itemCount = n;
        // Rows that fit between listY and the soft-key line, e.g. height 320, listY 106 and both
        // line heights 16: (320 - 16 - 106) / 16 = 12 rows, and lastVisible becomes min(itemCount,
        // 12) - 1.
        visibleRows = (Screen.screenHeight - WordGame.font.lineHeight - listY) / lineHeight;
        scrollable = itemCount > visibleRows;
        selectedIndex = 0;
        firstVisible = 0;
        lastVisible = Math.min(itemCount, visibleRows) - 1;
    }

    /**
     * Screen y of the highlighted row, counted from the top of the visible window rather than from
     * item 0.
     */
    public static int getSelectedY() {
        return listY + (selectedIndex - firstVisible) * lineHeight;
    }

    public static void drawBackground(Graphics g, int x, int y) {
        background.draw(g, x, y);
    }

    /** Экран 7: аватар и имя на клавиатуре 8x5 (строки 0-3 - буквы, строка 4 столбец 0 - готово). */
    static void showNewPlayer() {
        screenState = 7;
        listY = lineHeight + 6;
        keyboardMode = false;
        cursorCol = cursorRow = 0;
        name = WordGame.playerName;
        // Kept so that leaving with a locked avatar selected can put back the one held before this
        // screen.
        takenAvatar = avatarIndex;
        // The key grid starts below the avatar effect and the name box; updates and drawing count
        // key rows from this gridY.
        layoutKeys(listY + effectHeight + lineHeight + 8);
    }

    /** Сетка клавиш 8 в ряд по ширине экрана, от gridY (её же ждёт TouchHandler). */
    static void layoutKeys(int gridY) {
        // Example for width 240: cellWidth = 232 >> 3 = 29, the grid spans 232 pixels and gridX =
        // (240 - 232) >> 1 = 4 centres it.
        WordGame.cellWidth = (Screen.screenWidth - 8) >> 3;
        WordGame.cellHeight = lineHeight + 6;
        WordGame.gridX = (Screen.screenWidth - (WordGame.cellWidth << 3)) >> 1;
        WordGame.gridY = gridY;
    }

    /** Клавиша i сетки: фон, рамка, подпись (по центру, если помещается). */
    static void drawKey(Graphics g, int i, String label, int fill) {
        // i & 7 is the column and i >> 3 the row, so key 19 sits in row 2, column 3.
        int x = WordGame.gridX + (i & 7) * WordGame.cellWidth, y = WordGame.gridY + (i >> 3) * WordGame.cellHeight;
        g.setColor(fill);
        g.fillRect(x, y, WordGame.cellWidth, WordGame.cellHeight);
        g.setColor(0x3A2A80);
        g.drawRect(x, y, WordGame.cellWidth - 1, WordGame.cellHeight - 1);
        // A label as wide as the cell or wider is left-aligned two pixels in so its start stays
        // visible.
        if (menuFont.stringWidth(label) < WordGame.cellWidth) {
            menuFont.drawString(g, label, x + (WordGame.cellWidth >> 1), y + 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            menuFont.drawString(g, label, x + 2, y + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Handles screen 7. The left soft key backs out to the main list and the right one deletes the
     * last letter, whatever the focus. Up from grid row 0 moves focus to the avatar row, where
     * arrows change the avatar and down or select return to the grid. Row 4 holds only the OK key,
     * so its column is forced to 0; select on rows 0-3 appends the letter at (row << 3) + col, up
     * to 10 letters.
     */
    private static void updateNewPlayer() {
        if (InputFlags.leftPressed) {
            // закрытый аватар не уходит с экрана
            if (avatarIndex >= WordGame.openAvatars) {
                avatarIndex = takenAvatar;
            }
            showMain();
            return;
        }
        if (InputFlags.rightPressed && name.length() > 0) {
            name = name.substring(0, name.length() - 1);
        }
        if (keyboardMode) {
            if (InputFlags.leftArrowPressed) {
                // Adding AVATARS - 1 before the modulo wraps 0 back to 5 without a negative
                // remainder.
                avatarIndex = (avatarIndex + AVATARS - 1) % AVATARS;
            }
            if (InputFlags.rightArrowPressed) {
                avatarIndex = (avatarIndex + 1) % AVATARS;
            }
            if (InputFlags.downPressed || InputFlags.selectPressed) {
                keyboardMode = false;
            }
        } else {
            if (InputFlags.leftArrowPressed) {
                // (col + 7) & 7 steps left with wrap, turning 0 into 7; the right arrow uses + 1
                // the same way.
                cursorCol = (cursorCol + 7) & 7;
            }
            if (InputFlags.rightArrowPressed) {
                cursorCol = (cursorCol + 1) & 7;
            }
            if (InputFlags.downPressed && cursorRow < 4) {
                cursorRow++;
            }
            if (InputFlags.upPressed) {
                if (cursorRow == 0) {
                    keyboardMode = true;
                } else {
                    cursorRow--;
                }
            }
            if (cursorRow == 4) {
                cursorCol = 0;
            }
            if (InputFlags.selectPressed) {
                if (cursorRow < 4) {
                    if (name.length() < 10) {
                        // e.g. row 2, column 3 gives index 19 in alphabet.
                        name += alphabet.charAt((cursorRow << 3) + cursorCol);
                    }
                } else if (name.length() > 0 && avatarIndex < WordGame.openAvatars) {
                    // пустое имя и закрытый аватар не принимаются
                    WordGame.playerName = name;
                    WordGame.startGame();
                    return;
                }
            }
        }
        // avatarLocked is 1 when the index is at or past openAvatars; with openAvatars 1 only
        // avatar 0 counts as open.
        avatarLocked = avatarIndex >= WordGame.openAvatars ? 1 : 0;
        int frame = avatarLocked == 1 ? 1003 : keyboardMode ? 1001 : 1004;
        // setAnimation runs only when the chosen id changes, so a running animation is not
        // restarted every frame.
        if (frame != effectFrame) {
            effectFrame = frame;
            effect.setAnimation(frame);
        }
    }

    /**
     * Last id passed to effect.setAnimation; starting at 0 makes the first update set one.
     */
    private static int effectFrame;

    /**
     * Draws screen 7: title, the avatar effect centred with an arrow sprite on each side, the name
     * box (ENTER_NAME text while name is empty) and 33 keys.
     */
    private static void drawNewPlayer(Graphics g) {
        int w = Screen.screenWidth;
        menuFont.drawString(g, WordGame.config.get("NEW_PLAYER"), w >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        int frameX = (w - Effect.computeWidth(1001)) >> 1;
        effect.draw(g, frameX, listY);
        arrowIcon.drawFrame(g, frameX - arrowIcon.height - 4, listY + (effectHeight - arrowIcon.width >> 1), 6);
        arrowIcon.drawFrame(g, w - frameX + 4, listY + (effectHeight - arrowIcon.width >> 1), 5);
        int y = listY + effectHeight + 2;
        g.setColor(0xFFFFFF);
        g.fillRect(WordGame.gridX, y, WordGame.cellWidth << 3, lineHeight + 2);
        menuFont.drawString(g, name.length() > 0 ? name : WordGame.config.get("ENTER_NAME"), w >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        // Keys 0-31 are the letters and key 32, row 4 column 0, is OK; the grid cursor is drawn
        // only while focus is not on the avatar row.
        for (int i = 0; i <= 32; i++) {
            boolean selected = !keyboardMode && (i & 7) == cursorCol && (i >> 3) == cursorRow;
            drawKey(g, i, i < 32 ? String.valueOf(alphabet.charAt(i)) : "OK", selected ? 0xF2C14E : 0xFFF4D8);
        }
        drawSoftKeys(g, WordGame.config.get("SOFT_BACK"), WordGame.config.get("SOFT_DELETE"));
    }

    // ---------------------------------------------------------------- онлайн: вход

    /** Экран 1: "Войти", "Новый игрок", сохранённый аккаунт, поля имени и пароля. */
    static void showAccount() {
        screenState = 1;
        listY = Screen.screenHeight / 3;
        // The saved-account row appears only when the remember flag is set and a name is stored.
        useAccount = WordGame.rememberAccount && WordGame.accountName.length() > 0;
        // Offsets are relative to listY and built from one row height; with lineHeight 16 the row
        // is 20: text rows at 0, 20 and 40, name box at 48 and password box at 48 + 20 + 6 = 74.
        int row = lineHeight + 4;
        textBlockY = 0;
        textBlockBottom = row;
        bottomY = row << 1;
        // footerY is the extra shift drawAccount gives both input boxes when the saved-account row
        // takes the bottomY slot.
        footerY = row;
        blinkHeight = row;
        inputY = (row << 1) + 8;
        secondInputY = inputY + blinkHeight + 6;
        // menuOffset is the highlighted row, 0 to 4, matching the row argument of drawRow and
        // drawBox.
        menuOffset = 0;
    }

    /**
     * While authForm is set the platform form is on screen and this only waits for its OK or
     * cancel flag; either returns the display to Main.screen and drops the form. On OK the entered
     * values and flags are stored and saved first; a new account with differing passwords gets a
     * message with online ON_ACCOUNT so answering it returns here, a new account with matching
     * passwords logs in at once, and edits to an existing account just come back to this screen.
     */
    private static void updateAccount() {
        if (authForm != null) {
            if (authForm.okPressed || authForm.cancelPressed) {
                javax.microedition.lcdui.Display.getDisplay(Main.instance).setCurrent(Main.screen);
                if (authForm.okPressed) {
                    WordGame.accountName = authForm.name;
                    WordGame.accountPassword = authForm.password;
                    newAccount = authForm.checkFlags[0];
                    WordGame.rememberAccount = authForm.checkFlags[1];
                    WordGame.saveProgress();
                    if (newAccount && !authForm.password.equals(authForm.confirmPassword)) {
                        showMessage(WordGame.config.get("TEXT_PASSWORDS_DIFFER"), null, WordGame.config.get("SOFT_OK"));
                        WordGame.online = WordGame.ON_ACCOUNT;
                    } else if (newAccount) {
                        WordGame.login(WordGame.accountName, WordGame.accountPassword);
                    }
                }
                authForm = null;
            }
            return;
        }
        int rows = useAccount ? 5 : 4;
        // Order of selectable rows for up and down; row 2 is left out when the saved account is
        // hidden. Example without it: menuOffset 1 is at position 1, and down moves to order[2] =
        // 3.
        int[] order = useAccount ? new int[]{0, 1, 2, 3, 4} : new int[]{0, 1, 3, 4};
        int at = 0;
        while (order[at] != menuOffset) {
            at++;
        }
        if (InputFlags.upPressed) {
            menuOffset = order[(at + rows - 1) % rows];
        }
        if (InputFlags.downPressed) {
            menuOffset = order[(at + 1) % rows];
        }
        if (InputFlags.rightPressed) {
            showMain();
            // Set after showMain, which resets selectedIndex to 0, so the online item stays
            // highlighted.
            selectedIndex = 2;
        } else if (InputFlags.selectPressed || InputFlags.leftPressed) {
            switch (menuOffset) {
                // Rows 0 and 2 log in with the stored credentials; rows 1, 3 and 4 open the form,
                // blank for row 1 and prefilled otherwise, with the fifth argument true only for
                // row 1.
                case 0: // "Войти" и сохранённый аккаунт
                case 2:
                    WordGame.login(WordGame.accountName, WordGame.accountPassword);
                    break;
                default:
                    authForm = new AuthForm();
                    authForm.show(menuOffset == 1 ? "" : WordGame.accountName, menuOffset == 1 ? "" : WordGame.accountPassword,
                            "", WordGame.rememberAccount, menuOffset == 1, false);
            }
        }
    }

    private static void drawAccount(Graphics g) {
        int w = Screen.screenWidth;
        // Name and password boxes move down by footerY when row 2 is shown so they do not overlap
        // it.
        int shift = useAccount ? footerY : 0;
        drawRow(g, 0, textBlockY, WordGame.config.get("TEXT_LOGIN"));
        drawRow(g, 1, textBlockBottom, WordGame.config.get("TEXT_ONLINE_CHECK1"));
        if (useAccount) {
            drawRow(g, 2, bottomY, WordGame.config.get("TEXT_LOGIN") + ": " + WordGame.accountName);
        }
        // Password shown as one star per character.
        String stars = "";
        for (int i = 0; i < WordGame.accountPassword.length(); i++) {
            stars += "*";
        }
        drawBox(g, 3, inputY + shift, WordGame.config.get("TEXT_ONLINE_NAME") + ": " + WordGame.accountName);
        drawBox(g, 4, secondInputY + shift, WordGame.config.get("TEXT_ONLINE_PASS") + ": " + stars);
        drawSoftKeys(g, WordGame.config.get("SOFT_SELECT"), WordGame.config.get("SOFT_BACK"));
    }

    /**
     * Draws the highlight band behind the row when menuOffset equals row; y is relative to listY.
     */
    private static void drawRow(Graphics g, int row, int y, String text) {
        if (menuOffset == row) {
            g.setColor(0xF2C14E);
            g.fillRect(0, listY + y, Screen.screenWidth, lineHeight + 4);
        }
        menuFont.drawString(g, text, Screen.screenWidth >> 1, listY + y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Fill colour shows focus; the frame is one pixel narrower and shorter than the fill so
     * drawRect stays inside it.
     */
    private static void drawBox(Graphics g, int row, int y, String text) {
        g.setColor(menuOffset == row ? 0xF2C14E : 0xFFFFFF);
        g.fillRect(8, listY + y, Screen.screenWidth - 16, blinkHeight);
        g.setColor(0x3A2A80);
        g.drawRect(8, listY + y, Screen.screenWidth - 17, blinkHeight - 1);
        menuFont.drawString(g, text, 12, listY + y + 2, Graphics.TOP | Graphics.LEFT);
    }

    /** Экран 25: сообщение или ожидание, с подписями софт-клавиш. */
    static void showMessage(String text, String left, String right) {
        // Setting WordGame.state to 1 brings the message up from any game state. A null label
        // hides that soft key and update ignores that key; the reply goes to
        // WordGame.messageAnswer, which acts on WordGame.online.
        WordGame.state = 1;
        screenState = 25;
        listY = Screen.screenHeight / 3;
        message = text;
        messageLeft = left;
        messageRight = right;
    }

    /** Клавиатуры 33 (имя игры, две азбуки) и 54 (сообщение в чат). */
    static void showKeyboard(int screen, int purpose) {
        WordGame.state = 1;
        screenState = screen;
        // Read by WordGame.keyboardDone on screen 33 (0 names a new game, 1 searches); screen 54
        // passes 0.
        keyboardPurpose = purpose;
        typed = "";
        // Keyboard 33 opens on the Cyrillic alphabet; the left soft key flips menuReady.
        menuReady = true;
        cursorCol = cursorRow = 0;
        // The grid starts under the typed-text box drawn at listY.
        layoutKeys(Screen.screenHeight / 3 + lineHeight + 8);
    }

    /** Клавиши текущей клавиатуры: буквы, затем (для 33) цифры, пробел и стирание. */
    private static String keys() {
        // Key counts: screen 54 has 48 keys, screen 33 has 32 + 12 = 44 with the Cyrillic alphabet
        // and 26 + 12 = 38 with the Latin one; rows are 8 keys wide, so the last row may be
        // partial.
        return screenState == 54 ? keyboardSymbols : (menuReady ? alphabet : alphabetEng) + "0123456789 <";
    }

    /**
     * Moves the cursor over six rows of eight with wrap both ways, then clamps it to the last key
     * of a short last row. Select types the key or, for '<', erases; the left soft key switches
     * alphabet on 33 or returns to the lobby on 54; the right soft key hands the trimmed text to
     * WordGame.keyboardDone.
     */
    private static void updateKeyboard() {
        String keys = keys();
        if (InputFlags.leftArrowPressed) {
            cursorCol = (cursorCol + 7) & 7;
        }
        if (InputFlags.rightArrowPressed) {
            cursorCol = (cursorCol + 1) & 7;
        }
        if (InputFlags.upPressed) {
            cursorRow = (cursorRow + 5) % 6;
        }
        if (InputFlags.downPressed) {
            cursorRow = (cursorRow + 1) % 6;
        }
        int at = (cursorRow << 3) + cursorCol;
        // Example with 38 Latin keys: row 5, column 2 is index 42, past the end, so the cursor
        // lands on key 37, row 4, column 5.
        if (at >= keys.length()) {
            at = keys.length() - 1;
            cursorRow = at >> 3;
            cursorCol = at & 7;
        }
        if (InputFlags.selectPressed) {
            char c = keys.charAt(at);
            if (c == '<') {
                typed = typed.length() > 0 ? typed.substring(0, typed.length() - 1) : typed;
            } else if (typed.length() < 16) {
                typed += c;
            }
        }
        if (InputFlags.leftPressed) {
            if (screenState == 33) {
                menuReady = !menuReady;
            } else {
                WordGame.showLobby();
            }
        }
        if (InputFlags.rightPressed) {
            WordGame.keyboardDone(typed.trim());
        }
    }

    private static void drawKeyboard(Graphics g) {
        String keys = keys();
        int w = Screen.screenWidth;
        g.setColor(0xFFFFFF);
        g.fillRect(WordGame.gridX, listY, WordGame.cellWidth << 3, lineHeight + 2);
        menuFont.drawString(g, typed, w >> 1, listY + 1, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            // Space is shown as '_' so the key has a visible label.
            drawKey(g, i, c == ' ' ? "_" : String.valueOf(c), i == (cursorRow << 3) + cursorCol ? 0xF2C14E : 0xFFF4D8);
        }
        // On 33 the left label names the alphabet the toggle switches to, "ABC" while Cyrillic is
        // showing.
        drawSoftKeys(g, screenState == 33 ? (menuReady ? "ABC" : "АБВ") : WordGame.config.get("SOFT_BACK"),
                WordGame.config.get(screenState == 33 ? "SOFT_OK" : "SOFT_SEND"));
    }

    /**
     * Dispatch by screenState: screens with their own handlers return early, everything else falls
     * through to the main list, where up and down move the selection and select or the left soft
     * key choose it.
     */
    public static void update() {
        switch (screenState) {
            case 1:
                updateAccount();
                return;
            case 25:
                // && binds tighter than ||, so a press counts only for a key that has a label; the
                // answer is true for the right key.
                if (InputFlags.leftPressed && messageLeft != null || InputFlags.rightPressed && messageRight != null) {
                    WordGame.messageAnswer(InputFlags.rightPressed);
                }
                return;
            case 33:
            case 54:
                updateKeyboard();
                return;
        }
        if (screenState == 7) {
            updateNewPlayer();
            return;
        }
        if (screenState == 52) {
            // Same row count as draw uses, so helpTop stops when the last line reaches the bottom
            // row.
            int rows = (Screen.screenHeight - listY - WordGame.font.lineHeight) / lineHeight;
            if (InputFlags.upPressed && helpTop > 0) {
                helpTop--;
            }
            if (InputFlags.downPressed && helpTop + rows < helpLines.size()) {
                helpTop++;
            }
            if (InputFlags.rightPressed || InputFlags.selectPressed) {
                showMain();
                selectedIndex = 4;
                // A step of 0 keeps the selection on item 4 and only recomputes the window so that
                // item is on screen.
                moveSelection(0); // "Помощь" в видимых строках
            }
            return;
        }
        if (InputFlags.upPressed) {
            moveSelection(-1);
        }
        if (InputFlags.downPressed) {
            moveSelection(1);
        }
        if (InputFlags.selectPressed || InputFlags.leftPressed) {
            choose(selectedIndex);
        }
    }

    /**
     * Steps selectedIndex by step with wrap-around, skipping disabled items, then scrolls the
     * window just enough to show it. Example with 6 items and item 1 disabled: from 0 a step of 1
     * lands on 2; with 4 visible rows, selecting 5 sets firstVisible to 5 - 4 + 1 = 2 and
     * lastVisible to 5.
     */
    private static void moveSelection(int step) {
        int i = selectedIndex;
        do {
            i = (i + step + itemCount) % itemCount;
        } while (!((Boolean) itemEnabled.elementAt(i)).booleanValue());
        selectedIndex = i;
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
        } else if (selectedIndex >= firstVisible + visibleRows) {
            firstVisible = selectedIndex - visibleRows + 1;
        }
        lastVisible = Math.min(itemCount, firstVisible + visibleRows) - 1;
    }

    /**
     * Maps fixed item indexes to actions. Help text is wrapped once on entry to screen width minus
     * 16 and shown from its top line; Records leaves the menu for WordGame state 12; Exit saves
     * progress before stopping.
     */
    private static void choose(int item) {
        switch (item) {
            case 0: // Новая игра
                showNewPlayer();
                break;
            case 1: // Продолжить
                WordGame.continueGame();
                break;
            case 2: // Игра онлайн
                showAccount();
                break;
            case 3: // Рекорды
                WordGame.state = 12;
                WordGame.showRankingList();
                break;
            case 4: // Помощь
                screenState = 52;
                helpLines = menuFont.wrapText(WordGame.config.get("HELP"), Screen.screenWidth - 16);
                helpTop = 0;
                break;
            case 5: // Выход
                WordGame.saveProgress();
                Main.stopRunning();
                break;
        }
    }

    /**
     * Screen 7 draws on a plain fill; the others draw over the menu background. The message on
     * screen 25 is wrapped again every frame.
     */
    public static void draw(Graphics g) {
        int w = Screen.screenWidth;
        if (screenState == 7) {
            g.setColor(0xFFF4D8);
            g.fillRect(0, 0, w, Screen.screenHeight);
            drawNewPlayer(g);
            return;
        }
        drawBackground(g, 0, 0);
        switch (screenState) {
            case 1:
                drawAccount(g);
                return;
            case 25:
                Vector lines = menuFont.wrapText(message, w - 16);
                for (int i = 0; i < lines.size(); i++) {
                    menuFont.drawString(g, (String) lines.elementAt(i), w >> 1, listY + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
                }
                drawSoftKeys(g, messageLeft, messageRight);
                return;
            case 33:
            case 54:
                drawKeyboard(g);
                return;
        }
        if (screenState == 52) {
            int rows = (Screen.screenHeight - listY - WordGame.font.lineHeight) / lineHeight;
            for (int i = 0; i < rows && helpTop + i < helpLines.size(); i++) {
                menuFont.drawString(g, (String) helpLines.elementAt(helpTop + i), 8, listY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            drawSoftKeys(g, null, WordGame.config.get("SOFT_BACK"));
            return;
        }
        // Only rows in the visible window are drawn, highlighted behind the text when selected and
        // covered by dimRow after the text when disabled.
        for (int i = firstVisible; i <= lastVisible; i++) {
            int y = listY + (i - firstVisible) * lineHeight;
            if (i == selectedIndex) {
                g.setColor(0xF2C14E);
                g.fillRect(0, y, w, lineHeight);
            }
            menuFont.drawString(g, (String) items.elementAt(i), w >> 1, y, Graphics.TOP | Graphics.HCENTER);
            if (!((Boolean) itemEnabled.elementAt(i)).booleanValue()) {
                g.drawImage(dimRow, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        drawSoftKeys(g, WordGame.config.get("SOFT_SELECT"), null);
    }

    /** Подписи софт-клавиш в нижних углах, где их ждёт TouchHandler. */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        // Labels sit on the last text line, left at x 2 and right-aligned at screen width minus 2;
        // a null label draws nothing.
        int y = Screen.screenHeight - WordGame.font.lineHeight;
        if (left != null) {
            WordGame.font.drawString(g, left, 2, y, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            WordGame.font.drawString(g, right, Screen.screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
