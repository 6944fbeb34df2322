/*
 * Runs the game on a per-frame update() and draw(g): state picks logo (0), menu via GameMenu (1),
 * game (6), records from the menu (12) or online lobby (16). In a game screenId picks the view (0
 * pause, 1 host speaking, 2 wheel, 6 and 8 letter screens, 19 word entry) and scrollX eases toward
 * targetX across three screen-wide studio panels. say, speak and showBoard store a frame timer and
 * the next step in after; proceed(after) then starts that step, so a round is a chain of them.
 * Online, online names the awaited server reply and pollServer reads GameClient each frame; RMS
 * stores keep progress and a saved round.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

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
    /**
     * gridX, gridY, cellWidth and cellHeight are the key grid written by GameMenu.layoutKeys;
     * scrollX is the camera offset eased toward targetX, with contentOffsetX kept at -scrollX;
     * selectedCell is the board cell under the cursor on screen 19, and selectedCol and
     * selectedRow the cursor of the online letter keyboard.
     */
    public static int state, screenId, subState, phase, variant, spinning, levelSize, sizeIndex, currentPlayer,
            activePanel, myPanel, progressUnits, flickerChance, charsPerLine, hiddenCursor, selectedCell,
            selectedCol, selectedRow, scrollX, contentOffsetX, gridX, gridY, cellWidth, cellHeight;
    public static boolean onlineMode, roundReady, rankingShown, idle, clockHidden;
    /**
     * Stays true until loadConfig finishes, so update does nothing and draw shows only the loading
     * text.
     */
    public static boolean loading = true;
    /**
     * Super-game clock; resume moves timerStart forward by the time spent paused.
     */
    public static long timerStart, timerDuration;
    public static char currentLetter;
    /**
     * hiddenLetters are the SUPER_LETTERS letters picked in the super game; guessedLetters holds
     * one letter per board cell on screen 19 and in the super game's timed phase.
     */
    public static char[] hiddenLetters, guessedLetters;
    /**
     * One row; [0][i] turns true when board cell i is open.
     */
    public static boolean[][] revealedMask;
    public static String answerWord, questionAnswerHint, keyboardChars;
    /**
     * Points per wheel sector, same index as GameInput.reelSymbols; sectors whose symbol is not a
     * number hold 0.
     */
    public static int[] sectorWidths = new int[GameInput.reelSymbols.length];
    public static Area sectorsView;
    /**
     * Screen rectangle of each board cell, same index as the answer's letters.
     */
    public static Area[] letterCells;
    public static HintPanel[] players;
    public static SoundPlayer soundPlayer;

    // прогресс игрока (RMS "progress")
    public static String playerName = "";
    /**
     * Number of avatars usable from index 0; a won game raises it, up to GameMenu.AVATARS.
     */
    public static int openAvatars = 1;
    public static String accountName = "", accountPassword = "";
    public static boolean rememberAccount;
    /**
     * Set from the presence of the "savedgame" store and cleared when it is deleted;
     * GameMenu.showMain enables Continue from it.
     */
    public static boolean savedGameExists;

    /**
     * Used only in state 0 and dropped once it finishes or a key is pressed.
     */
    private static ReelScreen logo;

    // онлайн: чего ждём от сервера
    static final int ON_OFF = 0, ON_ACCOUNT = 1, ON_LOGIN = 2, ON_LIST = 3, ON_CREATE = 4, ON_JOIN = 5, ON_ROOM = 6,
            ON_REQUEST = 7, ON_QUIT = 8, ON_LOST = 9, ON_START = 10, ON_GAME = 11, ON_END = 12;
    /**
     * Start of the current online turn in milliseconds; set far in the future once the turn times
     * out, which makes elapsed time negative so the timeout fires once and progressUnits reads 0.
     */
    private static long turnStart;
    /**
     * Holds one ON_ constant: the server reply or step currently awaited.
     */
    static int online;
    static boolean inRoom; // state 16: false - открытые игры, true - игроки моей игры
    /**
     * Latest chat message in the room, shown under the player list.
     */
    static String chatLine = "";
    /**
     * Rows handed to Scroller by showLobby: action rows first, then games or players.
     */
    private static Vector lobbyRows = new Vector();

    // игра: ведущий, барабан, табло и ход игры
    public static final int ROUNDS = 3;
    private static ReelScreen host, wheel, boardFrame;
    private static ReelScreen[] cells;
    /**
     * round counts from 0 toward ROUNDS; winner is -1 until a round or game is won; points is the
     * value of the sector just landed on.
     */
    public static int round, winner = -1, points;
    /**
     * doubling marks a landed x2 sector, plusMode a landed plus sector whose next pick opens a
     * chosen cell, paused stops updateGame from running.
     */
    private static boolean doubling, plusMode, paused;
    /**
     * targetX is where the camera heads, timer a frame countdown for the current pause or speech,
     * after the step proceed runs when it ends, heldSpin the spinning value kept during a pause.
     */
    private static int targetX, timer, after, heldSpin;
    /**
     * Letter or word a computer player has chosen, kept until its speech bubble ends and proceed
     * applies it.
     */
    private static char saidLetter;
    private static String saidWord;
    /**
     * Question indexes asked in this game, so nextQuestion avoids repeats and saveGame stores
     * them.
     */
    private static Vector usedQuestions = new Vector();
    private static Vector hintLines;

    // что делать после речи ведущего или паузы
    private static final int A_TURN = 1, A_LETTER = 2, A_WORD = 3, A_ROUND_WON = 4, A_NEXT_ROUND = 5,
            A_RANKING = 6, A_RIGHT = 7, A_BOARD = 8, A_SUPER = 9, A_ONLINE_END = 10;

    // суперигра: сколько букв выбирает игрок, время и приз
    public static final int SUPER_LETTERS = 3, SUPER_BONUS = 5000;
    public static final long SUPER_TIME = 60000L;
    /**
     * Avatar id of each panel, stored with a saved game.
     */
    private static int[] avatars;
    /**
     * Moment pause began, used by resume to shift the super-game clock.
     */
    private static long pausedAt;

    /** Класс размера экрана по ширине: >=480 - 0, >=360 - 1, >=240 - 2, иначе 3. */
    public static int sizeClass(int width) {
        // e.g. width 320 gives 2 and width 176 gives 3.
        return width >= 480 ? 0 : width >= 360 ? 1 : width >= 240 ? 2 : 3;
    }

    /**
     * Loads everything before the first frame and clears loading at the end. The font comes first,
     * since GameMenu.load takes WordGame.font for its own font and line height; Effect animations
     * are loaded before sectorsView asks Effect for a height. Progress is read before the menu
     * shows, so the saved name, avatar and Continue flag are ready. A Server-Host application
     * property, when present, replaces GameClient.host and sets the port from Server-Port.
     */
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
            // Non-numeric symbols such as "x2", "Б" or "П" fail to parse and get 0; onSector
            // recognises them by symbol instead.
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
        // Strip along the bottom of the screen, as tall as the Effect height for id 3010.
        sectorsView = new Area(0, Screen.screenHeight - Effect.computeHeight(3010) + 1, Screen.screenWidth,
                Effect.computeHeight(3010));
        flickerChance = 40;
        charsPerLine = 5;
        idle = true;
        String server = Main.instance.getAppProperty("Server-Host");
        if (server != null) {
            GameClient.host = server;
            GameClient.port = Main.instance.getAppProperty("Server-Port");
        }
        warnImage = new Sprite("/warn");
        soundPlayer = new SoundPlayer();
        loadProgress();
        Ranking.load();
        logo = new ReelScreen(11);
        loading = false;
    }

    /**
     * Runs one frame. Server replies are read before the state handler, so a reply can change
     * state within the same frame; pollServer runs in any state while connected.
     */
    public final void update() {
        if (loading) {
            return;
        }
        if (GameClient.connected) {
            pollServer();
        }
        switch (state) {
            case 0:
                // Any key skips the logo.
                if (logo.finished || InputFlags.pressed) {
                    logo = null;
                    state = 1;
                    GameMenu.showMain();
                }
                break;
            case 1:
                GameMenu.update();
                break;
            case 6:
                if (!paused) {
                    updateGame();
                }
                break;
            case 16:
                updateLobby();
                break;
            case 12: // рекорды из меню
                Scroller.update();
                if (InputFlags.rightPressed || InputFlags.selectPressed) {
                    toMenu();
                    // Set after toMenu, whose showMain resets the selection, so Records stays
                    // highlighted.
                    GameMenu.selectedIndex = 3;
                }
                break;
        }
        // Clearing after the handlers means each press is seen for one frame only.
        InputFlags.clear();
    }

    /**
     * The loading text and the logo share one fill; the platform default font is used because
     * config and bitmap fonts may not exist yet, with "..." while config is still null.
     */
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
        } else if (state == 6) {
            drawGame(g);
        } else if (state == 12) {
            drawRanking(g);
        } else if (state == 16) {
            drawLobby(g);
        }
    }

    /** Держит барабан и ведущего, пока игра скрыта. */
    public final void pause() {
        InputFlags.clear();
        // Acts only during a game and only once: spinning is parked in heldSpin, the host's
        // animation stops, and pausedAt records the moment so resume can push the super-game
        // deadline forward. Example: a 5000 ms pause moves timerStart on by 5000 ms, leaving the
        // same time on the clock.
        if (state == 6 && !paused) {
            paused = true;
            heldSpin = spinning;
            spinning = 0;
            host.animation.advancing = false;
            pausedAt = System.currentTimeMillis();
        }
    }

    /**
     * Mirrors pause: restores spinning and the host animation and shifts timerStart by the paused
     * time; with no pause in effect it only clears input.
     */
    public static void resume() {
        InputFlags.clear();
        if (paused) {
            paused = false;
            spinning = heldSpin;
            host.animation.advancing = true;
            timerStart += System.currentTimeMillis() - pausedAt;
        }
    }

    // ---------------------------------------------------------------- игра

    /** Новая игра: игрок, два компьютерных соперника с другими аватарами, первый тур. */
    public static void startGame() {
        int[] chosen = new int[3];
        chosen[0] = GameMenu.avatarIndex;
        // Each opponent avatar is redrawn until it differs from the player's and, for the second,
        // from the first opponent's, which needs at least three avatars to finish.
        for (int i = 1; i < 3; i++) {
            do {
                chosen[i] = random.nextInt(GameMenu.AVATARS);
            } while (chosen[i] == chosen[0] || (i == 2 && chosen[2] == chosen[1]));
        }
        // Opponent names are consecutive NAME entries from a random start, wrapping: with 5 names
        // and start 3, players 1 and 2 get NAME4 and NAME0.
        int names = config.getInt("NAME", 1);
        int first = random.nextInt(names);
        String[] playerNames = new String[3];
        for (int i = 0; i < 3; i++) {
            playerNames[i] = i == 0 ? playerName : config.get("NAME" + (first + i) % names);
        }
        seatPlayers(playerNames, chosen);
        // A new game discards any saved round, so Continue turns off.
        deleteSavedGame();
        round = 0;
        currentPlayer = 0;
        startRound();
    }

    /** Игроки за столом (HintPanel вида i на месте i) и студия. */
    private static void seatPlayers(String[] names, int[] chosen) {
        // Resets everything a game depends on and enters state 6; startGame, continueGame and
        // startOnlineRound each call it before setting their own values.
        avatars = chosen;
        Effect.preloadSprites(0, avatars);
        players = new HintPanel[3];
        for (int i = 0; i < 3; i++) {
            // Panel i uses effect id 2000 + its avatar; width comes from that effect and height
            // from the panel's drawY.
            players[i] = new HintPanel(i, names[i], 2000 + avatars[i], i);
            players[i].width = Effect.computeWidth(2000 + avatars[i]);
            players[i].height = players[i].drawY;
        }
        host = new ReelScreen(0);
        wheel = new ReelScreen(1);
        boardFrame = new ReelScreen(2);
        // Clearing here lets continueGame add the saved question list afterwards.
        usedQuestions.removeAllElements();
        winner = -1;
        onlineMode = false;
        rankingShown = false;
        variant = 0;
        phase = 0;
        paused = false;
        clockHidden = true;
        state = 6;
    }

    /** Тур: слово из базы вопросов, пустое табло, ведущий читает задание. */
    static void startRound() {
        nextQuestion();
        // The letter screen is loaded in round 0; later rounds only replace its page text.
        if (round == 0) {
            LetterScreen.load();
        } else {
            LetterScreen.setPageText(questionAnswerHint);
        }
        // The host greets only in round 0, then reads the task; A_BOARD afterwards shows the board
        // and starts the turn.
        say(2, round == 0 ? "GREETING" : null, null, "TASK", A_BOARD);
        CloudPanel.appendText(questionAnswerHint, false);
    }

    /** Новый вопрос из базы, ещё не заданный в этой игре; все буквы снова доступны. */
    private static void nextQuestion() {
        int count = config.getInt("QUESTIONS", 1);
        int q;
        do {
            q = random.nextInt(count);
        } while (usedQuestions.size() < count && usedQuestions.contains(new Integer(q)));
        usedQuestions.addElement(new Integer(q));
        setQuestion(config.get("ANSWER" + q), config.get("QUESTION" + q));
        LetterPool.init();
    }

    /** Слово на табло: клетки по центру средней строки. */
    static void setQuestion(String answer, String hint) {
        answerWord = answer;
        questionAnswerHint = hint;
        int len = answer.length();
        revealedMask = new boolean[1][len];
        guessedLetters = new char[len];
        cells = new ReelScreen[len];
        letterCells = new Area[len];
        for (int i = 0; i < len; i++) {
            cells[i] = new ReelScreen(i, len, i);
            // (columnCount - len) >> 1 centres the word, since - binds tighter than >>: 12 columns
            // and 7 letters give offset 2, columns 2 to 8. The row is (rowCount >> 1) - 1 = 1, the
            // second of four, and Layout.leftX already lies on the third panel.
            letterCells[i] = new Area(Layout.leftX + ((Layout.columnCount - len >> 1) + i) * Layout.columnWidth,
                    Layout.topY + ((Layout.rowCount >> 1) - 1) * Layout.rowHeight, Layout.columnWidth, Layout.rowHeight);
        }
        // Hint text wrapped once here for drawGame.
        hintLines = fontText.wrapText(hint, Screen.screenWidth - 16);
    }

    /** Ход игрока currentPlayer: барабан; компьютер крутит сам. */
    static void beginTurn() {
        // Only the current player's panel shows.
        for (int i = 0; i < 3; i++) {
            players[i].showing = i == currentPlayer;
        }
        screenId = 2;
        subState = 0;
        // Brings the camera back to the first panel, where the wheel is.
        targetX = 0;
        roundReady = false;
        activePanel = currentPlayer;
        turnStart = System.currentTimeMillis();
        // A computer player spins after 15 frames; the human's -1 is never counted down.
        timer = currentPlayer == 0 ? -1 : 15;
        CloudPanel.setText(0, null, null, null);
    }

    /** Ход у этого телефона: в сети - моё место, без сети - игрок 0. */
    static boolean myTurn() {
        return onlineMode ? currentPlayer == myPanel : currentPlayer == 0;
    }

    /** Барабан на target шагов; свой ход в сети уходит остальным. */
    static void spin(int target) {
        if (onlineMode && myTurn()) {
            // The shift is sent before the local spin so the others replay the same target.
            GameClient.sendTurn(1, "shift", String.valueOf(target));
        }
        wheel.startSpin(target);
        spinning = 1;
        idle = false;
    }

    static void spin() {
        // Between 10 and 25 steps.
        spin(10 + random.nextInt(16));
    }

    /** Сектор, на котором остановился барабан. */
    static void onSector(int sector) {
        String s = GameInput.reelSymbols[sector];
        points = sectorWidths[sector];
        // doubling is recomputed on every sector, so an earlier x2 does not carry over.
        doubling = s.equals("x2");
        // Bankrupt clears the score and zero keeps it, both passing the turn; plus leads to A_WORD
        // with plusMode set; x2 is announced before the letter; any number goes straight to the
        // letter.
        if (s.equals("Б")) {
            players[currentPlayer].score = 0;
            nextPlayer();
            say(1, "BANKRUPT", null, null, A_TURN);
        } else if (s.equals("0")) {
            nextPlayer();
            say(1, "ZERO", null, null, A_TURN);
        } else if (s.equals("П")) {
            say(1, "PLUS", null, null, A_WORD);
            plusMode = true;
        } else if (doubling) {
            say(1, "DOUBLE", null, null, A_LETTER);
        } else {
            proceed(A_LETTER);
        }
    }

    /** Ход переходит; в сети следующего называет сервер (nt), просит об этом тот, чей был ход. */
    private static void nextPlayer() {
        if (!onlineMode) {
            currentPlayer = (currentPlayer + 1) % 3;
        } else if (myTurn()) {
            GameClient.sendNoTurn();
        }
    }

    /** Игрок называет букву: открываются все её клетки или ход переходит. */
    static void onLetter(char c) {
        // The letter leaves the pool even when it is not in the word.
        LetterPool.removeLetter(c);
        int count = 0;
        for (int i = 0; i < answerWord.length(); i++) {
            // Counts only cells opened now, so an already opened letter scores as a miss.
            if (answerWord.charAt(i) == c && !revealedMask[0][i]) {
                openCell(i);
                count++;
            }
        }
        if (count == 0) {
            nextPlayer();
            say(1, "WRONG", null, null, A_TURN);
            return;
        }
        HintPanel p = players[currentPlayer];
        // x2 doubles the whole score however many cells open; otherwise each cell pays points,
        // e.g. 300 points and two cells add 600.
        p.score = doubling ? p.score * 2 : p.score + points * count;
        // A right letter shows the board and then either ends the round or lets the same player
        // spin again.
        showBoard(allOpen() ? A_ROUND_WON : A_RIGHT);
    }

    /**
     * Marks the cell open and sets the cell's action 5.
     */
    static void openCell(int i) {
        revealedMask[0][i] = true;
        cells[i].setAction(5);
    }

    static boolean allOpen() {
        for (int i = 0; i < revealedMask[0].length; i++) {
            if (!revealedMask[0][i]) {
                return false;
            }
        }
        return true;
    }

    /** Игрок называет слово целиком: верно - тур выигран, нет - ход переходит. */
    static void sayWord(String word) {
        // Exact comparison, case included.
        if (word.equals(answerWord)) {
            for (int i = 0; i < answerWord.length(); i++) {
                if (!revealedMask[0][i]) {
                    openCell(i);
                }
            }
            showBoard(A_ROUND_WON);
        } else {
            nextPlayer();
            say(1, "WORD_WRONG", null, null, A_TURN);
        }
    }

    /**
     * Pans to the board on the third panel (2 x width) for 30 frames or until select, then runs
     * next.
     */
    private static void showBoard(int next) {
        screenId = 0;
        targetX = Screen.screenWidth << 1;
        timer = 30;
        after = next;
    }

    /** Ведущий говорит: пузырь, анимация речи, затем действие next. */
    static void say(int mode, String family, String text, String family2, int next) {
        CloudPanel.setText(mode, family, text, family2);
        host.setAction(2);
        host.finished = false;
        screenId = 1;
        subState = 0;
        // Pans to the host panel; the 25-frame timer counts only after the host's animation
        // finishes (updateGame case 1).
        targetX = Screen.screenWidth;
        timer = 25;
        after = next;
    }

    /** Компьютерный игрок говорит в своём пузыре. */
    private static void speak(String family, String text, int next) {
        CloudPanel.setText(0, family, text, null);
        // Stays on the first panel for 25 frames, skippable with select like the board pause.
        screenId = 0;
        targetX = 0;
        timer = 25;
        after = next;
    }

    /**
     * Starts the step queued in after. It first clears the speech bubble and sets the host's
     * action 1, then starts a turn, shows the board, queues a host line through say or applies a
     * computer player's choice; most branches call say, speak or showBoard, which queue the
     * following step, so each call advances the round by one link.
     */
    private static void proceed(int next) {
        CloudPanel.setText(0, null, null, null);
        host.setAction(1);
        switch (next) {
            case A_BOARD:
                showBoard(A_TURN);
                break;
            case A_TURN:
                beginTurn();
                break;
            case A_RIGHT:
                say(1, "RIGHT", null, null, A_TURN);
                break;
            case A_LETTER:
                // Online both sides stay on the wheel screen: roundReady opens the letter keyboard
                // only for the player in turn, and the grid is placed so five key rows end above
                // the soft-key line.
                if (onlineMode) {
                    // свой ход - клавиатура букв на экране барабана, чужой - ждём его букву
                    screenId = 2;
                    targetX = 0;
                    roundReady = myTurn();
                    selectedCol = selectedRow = 0;
                    GameMenu.layoutKeys(Screen.screenHeight - font.lineHeight - 5 * (font.lineHeight + 6) - 4);
                } else if (currentPlayer == 0) {
                    screenId = 6;
                    scrollX = targetX = 0;
                    currentLetter = 0;
                    LetterScreen.reset();
                } else {
                    // A negative index makes the computer say the answer itself, which always
                    // matches in sayWord; otherwise it says the remaining letter at that index.
                    int idx = players[currentPlayer].pickHintIndex();
                    if (idx < 0) {
                        saidWord = answerWord;
                        speak("WORD", saidWord, -A_WORD);
                    } else {
                        saidLetter = LetterPool.remainingLetters.charAt(idx);
                        speak("LETTER", String.valueOf(saidLetter), -A_LETTER);
                    }
                }
                break;
            // The computer's chosen letter and word return here as -A_LETTER and -A_WORD after its
            // bubble, apart from the human steps A_LETTER and A_WORD.
            case -A_LETTER:
                onLetter(saidLetter);
                break;
            case -A_WORD:
                sayWord(saidWord);
                break;
            case A_WORD:
                // Online the plus sector has no cell choice; points 0 turns it into a letter that
                // scores nothing.
                if (onlineMode) {
                    // в сети плюс - буква без очков: её клетки открываются у всех
                    points = 0;
                    proceed(A_LETTER);
                } else if (currentPlayer == 0) {
                    beginWord();
                } else if (plusMode) {
                    // The computer's plus opens a random closed cell.
                    int i;
                    do {
                        i = random.nextInt(answerWord.length());
                    } while (revealedMask[0][i]);
                    openPlus(i);
                }
                break;
            case A_ROUND_WON:
                winner = currentPlayer;
                say(2, "ROUND_WON", players[winner].text, null, onlineMode ? A_ONLINE_END : A_NEXT_ROUND);
                break;
            case A_ONLINE_END:
                GameClient.getGameEntry();
                online = ON_END;
                screenId = -1;
                break;
            case A_NEXT_ROUND:
                // The next round starts with player round % 3, so round 1 starts with player 1 and
                // round 2 with player 2.
                if (++round < ROUNDS) {
                    currentPlayer = round % 3;
                    startRound();
                } else {
                    endGame();
                }
                break;
            case A_SUPER:
                startSuper();
                break;
            case A_RANKING:
                showRanking();
                break;
        }
    }

    /** Плюс: буква выбранной клетки открывается, как названная (без очков), тот же игрок крутит снова. */
    static void openPlus(int i) {
        // Cleared before onLetter so the following board does not keep the cell-choice mode;
        // points 0 means the opened cells add nothing.
        plusMode = false;
        points = 0;
        onLetter(answerWord.charAt(i));
    }

    /** Конец игры: побеждает больший счёт. */
    static void endGame() {
        winner = 0;
        for (int i = 1; i < 3; i++) {
            // Strict comparison keeps the lower index on a tie, so player 0 wins ties.
            if (players[i].score > players[winner].score) {
                winner = i;
            }
        }
        deleteSavedGame();
        if (winner == 0) {
            // победа открывает следующий аватар и ведёт в суперигру
            openAvatars = Math.min(GameMenu.AVATARS, openAvatars + 1);
            saveProgress();
        }
        say(2, "GAME_WON", players[winner].text, winner == 0 ? "SUPER" : null, winner == 0 ? A_SUPER : A_RANKING);
    }

    /** Суперигра: новое слово, игрок выбирает SUPER_LETTERS букв на экране букв (шаг 8). */
    static void startSuper() {
        // variant 2 marks the super game, which saveGame refuses to store; phase 0 is letter
        // picking and phase 8 the timed word entry.
        variant = 2;
        phase = 0;
        nextQuestion();
        LetterScreen.setPageText(questionAnswerHint);
        LetterScreen.reset();
        hiddenLetters = new char[SUPER_LETTERS];
        hiddenCursor = 0;
        clockHidden = true;
        currentLetter = 0;
        screenId = 8;
        scrollX = targetX = 0;
    }

    /** Буква, выбранная на экране букв суперигры. */
    static void superLetter(char c) {
        if (phase != 8) {
            // A letter picked twice is ignored.
            for (int i = 0; i < hiddenCursor; i++) {
                if (hiddenLetters[i] == c) {
                    return;
                }
            }
            hiddenLetters[hiddenCursor++] = c;
            if (hiddenCursor == SUPER_LETTERS) {
                // выбранные буквы открываются, затем часы
                for (int i = 0; i < SUPER_LETTERS; i++) {
                    for (int j = 0; j < answerWord.length(); j++) {
                        if (answerWord.charAt(j) == hiddenLetters[i]) {
                            revealedMask[0][j] = true;
                        }
                    }
                    LetterPool.removeLetter(hiddenLetters[i]);
                }
                phase = 8;
                clockHidden = false;
                timerStart = System.currentTimeMillis();
                timerDuration = SUPER_TIME;
                // -1 so superNextCell's first increment reaches cell 0 before skipping open cells.
                hiddenCursor = -1;
                superNextCell();
            }
            return;
        }
        currentLetter = c;
        // In phase 8 the letter fills the cell under the cursor and the cursor moves on.
        guessedLetters[hiddenCursor] = c;
        superNextCell();
    }

    /** Курсор на следующую закрытую пустую клетку; все заполнены - слово сказано. */
    private static void superNextCell() {
        int len = answerWord.length();
        do {
            hiddenCursor++;
        } while (hiddenCursor < len && revealedMask[0][hiddenCursor]);
        if (hiddenCursor >= len) {
            // Filling the last closed cell ends the super game at once.
            hiddenCursor = len - 1;
            superWord();
        }
    }

    /** Стирает букву в предыдущей клетке. */
    private static void superBack() {
        // Example: cursor 4 with cell 3 open and cell 2 closed moves to 2 and clears it; with no
        // closed cell before the cursor nothing changes.
        int i = hiddenCursor - 1;
        while (i >= 0 && revealedMask[0][i]) {
            i--;
        }
        if (i >= 0) {
            hiddenCursor = i;
            guessedLetters[i] = 0;
        }
    }

    /** Итог суперигры: слово целиком и вовремя - приз; иначе нет. Затем таблица рекордов. */
    static void superWord() {
        // Late is wrong whatever the letters; open cells count as correct and every closed one
        // must match.
        boolean right = System.currentTimeMillis() <= timerStart + timerDuration;
        for (int i = 0; i < answerWord.length(); i++) {
            right &= revealedMask[0][i] || guessedLetters[i] == answerWord.charAt(i);
        }
        clockHidden = true;
        phase = 0;
        variant = 0;
        // All cells open afterwards so the answer is shown.
        for (int i = 0; i < answerWord.length(); i++) {
            if (!revealedMask[0][i]) {
                openCell(i);
            }
        }
        if (right) {
            players[0].score += SUPER_BONUS;
            say(2, "SUPER_WON", null, null, A_RANKING);
        } else {
            say(2, "SUPER_LOST", answerWord, null, A_RANKING);
        }
    }

    private static void updateSuper() {
        // The deadline is checked before input, so a letter in the first frame after it is not
        // applied.
        if (phase == 8 && System.currentTimeMillis() > timerStart + timerDuration) {
            superWord();
            return;
        }
        int index = moveLetterCursor();
        if (InputFlags.selectPressed && LetterPool.isLetterAvailable(index)) {
            superLetter(LetterPool.alphabet.charAt(index));
        }
        if (phase == 8 && InputFlags.leftPressed) {
            superBack();
        }
        if (phase == 8 && InputFlags.rightPressed) {
            superWord();
        }
    }

    /** Конец игры: таблица рекордов с итогом игрока, любая клавиша - в меню. */
    static void showRanking() {
        rankingShown = true;
        screenId = 0;
        // Ranking.add gives the place; a negative value selects row 0.
        int place = Ranking.add(players[0].text, players[0].score);
        showRankingList();
        Scroller.selected = Math.max(place, 0);
    }

    /** Строки рекордов в Scroller под заголовком. */
    static void showRankingList() {
        // The list starts two text lines below the title at a third of the height.
        Scroller.show(Ranking.lines(), Screen.screenHeight / 3 + (font.lineHeight << 1));
    }

    /** Уход из игры в меню посреди тура: игра сохраняется. */
    private static void leaveToMenu() {
        saveGame();
        toMenu();
    }

    /**
     * Resets flags and panning, then shows the main menu in state 1.
     */
    static void toMenu() {
        inRoom = false;
        rankingShown = false;
        variant = 0;
        state = 1;
        scrollX = contentOffsetX = 0;
        CloudPanel.setText(0, null, null, null);
        GameMenu.showMain();
    }

    /** Шаг 19: слово по клеткам табло (или выбор клетки для плюса). */
    private static void beginWord() {
        screenId = 19;
        targetX = Screen.screenWidth << 1;
        selectedCell = -1;
        // Open cells show their answer letter, closed ones the first alphabet letter; scanning
        // backwards leaves selectedCell on the first closed cell, e.g. open pattern 1,0,1,0 gives
        // 1, and -1 if none is closed.
        for (int i = answerWord.length() - 1; i >= 0; i--) {
            guessedLetters[i] = revealedMask[0][i] ? answerWord.charAt(i) : LetterPool.alphabet.charAt(0);
            if (!revealedMask[0][i]) {
                selectedCell = i;
            }
        }
    }

    /**
     * Per-frame game logic. Once the ranking is up, any key saves the records and returns to the
     * menu. Otherwise the camera eases toward targetX, then screenId selects the handler.
     */
    private static void updateGame() {
        if (rankingShown) {
            if (InputFlags.pressed || InputFlags.selectPressed) {
                Ranking.save();
                toMenu();
            }
            return;
        }
        if (scrollX != targetX) {
            // The step is a quarter of the distance but at least 12, and min/max stop it at the
            // target: from 480 away it moves 120, then 90, and so on.
            int step = Math.max(12, Math.abs(targetX - scrollX) / 4);
            scrollX = scrollX < targetX ? Math.min(targetX, scrollX + step) : Math.max(targetX, scrollX - step);
        }
        contentOffsetX = -scrollX;
        switch (screenId) {
            case 0: // пауза: табло или реплика игрока
                // Select skips the pause.
                if (--timer <= 0 || InputFlags.selectPressed) {
                    proceed(after);
                }
                break;
            case 1: // ведущий говорит
                CloudPanel.updateScroll();
                // subState 4 marks that the host has finished; only then does the timer count.
                if (host.finished && subState != 4) {
                    subState = 4;
                }
                if (subState == 4 && (--timer <= 0 || InputFlags.selectPressed)) {
                    subState = 0;
                    proceed(after);
                }
                break;
            case 2: // барабан
                if (spinning == 1) {
                    if (wheel.finished) {
                        spinning = 0;
                        // ReelScreen.currentReel holds the sector where the wheel stopped.
                        onSector(ReelScreen.currentReel);
                    }
                } else if (onlineMode) {
                    updateOnlineTurn();
                } else if (currentPlayer != 0) {
                    // Computer turn: spins once the timer runs out.
                    if (--timer <= 0) {
                        spin();
                    }
                } else if (InputFlags.selectPressed) {
                    spin();
                } else if (InputFlags.leftPressed) {
                    plusMode = false;
                    beginWord();
                } else if (InputFlags.rightPressed) {
                    leaveToMenu();
                }
                break;
            case 8: // экран букв суперигры
                updateSuper();
                break;
            case 6: // экран букв
                updateLetterScreen();
                break;
            case 19:
                updateWord();
                break;
        }
    }

    /**
     * Select marks an available letter and the right soft key says the marked one; currentLetter 0
     * means none is marked.
     */
    private static void updateLetterScreen() {
        int index = moveLetterCursor();
        if (InputFlags.selectPressed && LetterPool.isLetterAvailable(index)) {
            currentLetter = LetterPool.alphabet.charAt(index);
        }
        if (InputFlags.rightPressed && currentLetter != 0) {
            char c = currentLetter;
            currentLetter = 0;
            onLetter(c);
        }
    }

    /** Перо по сетке букв стрелками; возвращает индекс буквы под пером. */
    private static int moveLetterCursor() {
        int count = LetterPool.alphabet.length();
        // Rows are the ceiling of count / columns. Left and right wrap across rows, up stops at
        // the first row, down stops at the last letter: with 30 letters in 8 columns, index 20
        // down gives min(29, 28) = 28, and index 27, in the last row, stays.
        int rows = (count + LetterScreen.columns - 1) / LetterScreen.columns;
        int index = LetterScreen.cursorRow * LetterScreen.columns + LetterScreen.cursorIndex;
        if (InputFlags.leftArrowPressed) {
            index = (index + count - 1) % count;
        }
        if (InputFlags.rightArrowPressed) {
            index = (index + 1) % count;
        }
        if (InputFlags.upPressed && index >= LetterScreen.columns) {
            index -= LetterScreen.columns;
        }
        if (InputFlags.downPressed && LetterScreen.cursorRow < rows - 1) {
            index = Math.min(count - 1, index + LetterScreen.columns);
        }
        LetterScreen.cursorRow = index / LetterScreen.columns;
        LetterScreen.cursorIndex = index % LetterScreen.columns;
        return index;
    }

    /**
     * Screen 19. With plusMode the arrows pick a closed cell and select or the right soft key
     * opens it. Otherwise arrows cycle the letter of the current cell, select moves to the next
     * closed cell and past the last one says the word, the right soft key says it at once and the
     * left one returns to the wheel.
     */
    private static void updateWord() {
        int len = answerWord.length();
        String abc = LetterPool.alphabet;
        if (plusMode) {
            // стрелки выбирают закрытую клетку, выбор открывает её
            int dir = InputFlags.leftArrowPressed ? -1 : InputFlags.rightArrowPressed ? 1 : 0;
            if (dir != 0) {
                int i = selectedCell;
                do {
                    // Skips open cells; with a single closed cell it stays put.
                    i = (i + dir + len) % len;
                } while (revealedMask[0][i]);
                selectedCell = i;
            }
            if (InputFlags.selectPressed || InputFlags.rightPressed) {
                openPlus(selectedCell);
            }
            return;
        }
        int pos = abc.indexOf(guessedLetters[selectedCell]);
        if (InputFlags.leftArrowPressed) {
            guessedLetters[selectedCell] = abc.charAt((pos + abc.length() - 1) % abc.length());
        }
        // Right and up step forward in the alphabet, left and down step back.
        if (InputFlags.rightArrowPressed || InputFlags.upPressed) {
            guessedLetters[selectedCell] = abc.charAt((pos + 1) % abc.length());
        }
        if (InputFlags.downPressed) {
            guessedLetters[selectedCell] = abc.charAt((pos + abc.length() - 1) % abc.length());
        }
        if (InputFlags.leftPressed) {
            beginTurn();
            return;
        }
        boolean say = InputFlags.rightPressed;
        if (InputFlags.selectPressed) {
            int next = selectedCell + 1;
            while (next < len && revealedMask[0][next]) {
                next++;
            }
            if (next < len) {
                selectedCell = next;
            } else {
                say = true;
            }
        }
        if (say) {
            if (onlineMode) {
                // Online the word goes to the others before the local check.
                GameClient.sendTurn(3, "word", new String(guessedLetters));
            }
            sayWord(new String(guessedLetters));
        }
    }

    // ---------------------------------------------------------------- онлайн

    /** Вход: соединение с сервером из JAD и команда входа с именем, паролем и аватаром. */
    static void login(String name, String password) {
        // An empty name shows a message whose answer leads back to the account screen.
        if (name.length() == 0) {
            GameMenu.showMessage(config.get("ENTER_NAME"), null, config.get("SOFT_OK"));
            online = ON_ACCOUNT;
            return;
        }
        GameMenu.showMessage(config.get("TEXT_CONNECTING"), null, null);
        // Both the connection and the login call must succeed; the server's verdict arrives later
        // in pollServer under ON_LOGIN.
        if (!GameClient.connect() || GameClient.startLogin(name, password, GameMenu.avatarIndex) != 1) {
            lost();
            return;
        }
        onlineMode = true;
        online = ON_LOGIN;
    }

    /** Связь потеряна или сервер недоступен: сообщение, затем меню. */
    static void lost() {
        GameClient.disconnect();
        onlineMode = false;
        online = ON_LOST;
        GameMenu.showMessage(config.get("TEXT_CONNECTION_LOST"), null, config.get("SOFT_OK"));
    }

    /** Ответ на экране 25 (правая клавиша - да/OK, левая - нет/отмена). */
    static void messageAnswer(boolean yes) {
        switch (online) {
            case ON_ACCOUNT:
                // Back to the login screen after a login problem.
                GameMenu.showAccount();
                break;
            case ON_JOIN: // ждущий уходит
                GameClient.leaveGameCommand();
                showLobby();
                break;
            case ON_REQUEST: // создатель пускает или нет
                // The creator's answer to a join request; either way the room list is shown again.
                if (yes) {
                    GameClient.discardEventWait();
                } else {
                    GameClient.discardEventGame();
                }
                online = ON_ROOM;
                showLobby();
                break;
            case ON_LOST:
                online = ON_OFF;
                toMenu();
                break;
            // Any other awaited reply returns to the lobby or room.
            default:
                showLobby();
        }
    }

    /** Список открытых игр или игроков моей игры (state 16). */
    static void showLobby() {
        // During an online round the chat keyboard returns straight to the game.
        if (online == ON_GAME) { // чат во время тура
            state = 6;
            return;
        }
        state = 16;
        GameMenu.screenState = 0;
        lobbyRows.removeAllElements();
        if (inRoom) {
            // A pending join request keeps its state so its message can still be answered.
            online = online == ON_REQUEST ? ON_REQUEST : ON_ROOM;
            String[] actions = {"ROOM_AVATAR", "ROOM_CHAT", "ROOM_LEAVE", "ROOM_START"};
            // Action rows come first: four for the game's creator, the fourth being start, three
            // for others; player rows show the avatar number counted from 1.
            for (int i = 0; i < (GameClient.created ? 4 : 3); i++) {
                lobbyRows.addElement(config.get(actions[i]));
            }
            for (int i = 0; i < GameClient.playerNicknames.size(); i++) {
                lobbyRows.addElement(GameClient.playerNicknames.elementAt(i) + "  " + config.get("AVATAR") + " "
                        + (Integer.parseInt((String) GameClient.playerAvatarIds.elementAt(i)) + 1));
            }
        } else {
            online = ON_LIST;
            String[] actions = {"LOBBY_CREATE", "LOBBY_FIND", "LOBBY_REFRESH"};
            for (int i = 0; i < actions.length; i++) {
                lobbyRows.addElement(config.get(actions[i]));
            }
            for (int i = 0; i < GameClient.gameNames.size(); i++) {
                lobbyRows.addElement(GameClient.gameNames.elementAt(i) + "  (" + GameClient.playerCounts.elementAt(i) + "/3)");
            }
        }
        // Keeps the selected row across rebuilds, clamped to the new list length.
        int selected = Scroller.selected;
        Scroller.show(lobbyRows, Screen.screenHeight / 3 + (font.lineHeight << 1));
        Scroller.selected = Math.min(selected, Scroller.itemCount - 1);
    }

    /** Набранное на клавиатуре: имя новой игры, поиск по имени или сообщение в чат. */
    static void keyboardDone(String text) {
        if (GameMenu.screenState == 54) {
            // Empty chat text is not sent but still returns to the lobby; empty text on keyboard
            // 33 does nothing and keeps the keyboard.
            if (text.length() > 0) {
                // Encoder.encode replaces the protocol's marker characters in user text.
                GameClient.sendMessage(Encoder.encode(text));
            }
            showLobby();
        } else if (text.length() > 0) {
            if (GameMenu.keyboardPurpose == 0) {
                GameClient.createRoom(Encoder.encode(text), 0, false);
            } else {
                GameClient.renameGame(Encoder.encode(text));
            }
            showLobby();
            // Set after showLobby, which sets ON_LIST itself, so a new game waits under ON_CREATE.
            online = GameMenu.keyboardPurpose == 0 ? ON_CREATE : ON_LIST;
        }
    }

    /**
     * The right soft key leaves a room or, from the game list, disconnects to the menu; select or
     * the left soft key act on the selected row. Room rows 0-3 are avatar, chat, leave and start;
     * list rows 0 and 1 open keyboard 33 for a new name or a search, row 2 calls createGame(false,
     * 0) and rows from 3 join the game at gameIds[row - 3].
     */
    private static void updateLobby() {
        Scroller.update();
        int row = Scroller.selected;
        if (InputFlags.rightPressed) {
            if (inRoom) {
                GameClient.quitGame();
                online = ON_QUIT;
            } else {
                GameClient.disconnect();
                onlineMode = false;
                online = ON_OFF;
                toMenu();
            }
            return;
        }
        if (!InputFlags.selectPressed && !InputFlags.leftPressed) {
            return;
        }
        if (inRoom) {
            switch (row) {
                case 0: // следующий открытый аватар
                    // Cycles through open avatars only.
                    GameMenu.avatarIndex = (GameMenu.avatarIndex + 1) % openAvatars;
                    GameClient.switchAvatar(GameMenu.avatarIndex, accountName);
                    break;
                case 1:
                    GameMenu.showKeyboard(54, 0);
                    break;
                case 2:
                    GameClient.quitGame();
                    online = ON_QUIT;
                    break;
                case 3: // создатель начинает игру
                    // Starting needs the creator and more than one player.
                    if (GameClient.created && GameClient.playerIds.size() > 1) {
                        GameClient.downloadSignRequest();
                        online = ON_START;
                    }
                    break;
            }
        } else if (row < 2) {
            GameMenu.showKeyboard(33, row);
        } else if (row == 2) {
            GameClient.createGame(false, 0);
        } else {
            GameClient.joinGame(Integer.parseInt((String) GameClient.gameIds.elementAt(row - 3)));
            online = ON_JOIN;
            GameMenu.showMessage(config.get("TEXT_JOIN_WAIT"), null, config.get("SOFT_CANCEL"));
        }
    }

    /** Разбор пришедшего от сервера: каждый кадр, пока есть связь. */
    private static void pollServer() {
        GameClient.processIncoming();
        // Results 5 from checkTimeout or 14 from getDisconnect end the session through lost.
        if (GameClient.checkTimeout() == 5 || GameClient.getDisconnect() == 14) {
            lost();
            return;
        }
        int r;
        // Each case compares getter results with the values its step accepts; any other value
        // leaves the step waiting for a later frame.
        switch (online) {
            case ON_LOGIN:
                GameClient.getMaxTurnTimeResponse();
                r = GameClient.getLoginResponse(true);
                // Result 1 is a good login and opens the game list; any value above 1 is a refusal
                // and returns to the account screen.
                if (r == 1) {
                    inRoom = false;
                    Scroller.selected = 0;
                    showLobby();
                    GameClient.createGame(false, 0);
                } else if (r > 1) {
                    GameClient.disconnect();
                    onlineMode = false;
                    online = ON_ACCOUNT;
                    GameMenu.showMessage(config.get("TEXT_LOGIN_FAILED"), null, config.get("SOFT_OK"));
                }
                break;
            case ON_LIST:
                r = GameClient.getGameListResponse();
                // Result 5 empties the lists before the lobby is rebuilt.
                if (r == 5) {
                    GameClient.gameIds.removeAllElements();
                    GameClient.gameNames.removeAllElements();
                    GameClient.playerCounts.removeAllElements();
                }
                if (r != 0 && state == 16) {
                    showLobby();
                }
                break;
            case ON_CREATE:
                r = GameClient.getRoomCreated();
                if (r == 1) {
                    enterRoom();
                } else if (r > 1) {
                    online = ON_LIST;
                    GameMenu.showMessage(config.get("TEXT_GAME_EXISTS"), null, config.get("SOFT_OK"));
                }
                break;
            case ON_JOIN:
                r = GameClient.getJoinGame();
                if (r == 8) {
                    enterRoom();
                } else if (r == 4 || r == 7 || r == 2) {
                    online = ON_LIST;
                    GameMenu.showMessage(config.get("TEXT_JOIN_REFUSED"), null, config.get("SOFT_OK"));
                }
                break;
            case ON_ROOM:
            case ON_REQUEST:
                // A player leaving or changing avatar reloads the room; the player list is
                // requested when avatarPlayerId was set.
                if (GameClient.removeGamePlayer() == 1 || GameClient.getAvatar() == 8) {
                    if (GameClient.avatarPlayerId >= 0) {
                        GameClient.avatarPlayerId = -1;
                        GameClient.getGamePlayers();
                    }
                    refreshRoom();
                }
                if (GameClient.getMessage() == 1) {
                    chatLine = (GameClient.messageSender.length() > 0 ? GameClient.messageSender + ": " : "") + GameClient.messageText;
                }
                // 9 is a join request, answered on the message screen with No and Yes keys; 10 and
                // above only refresh the room.
                r = GameClient.getEventGame(true);
                if (r == 9) {
                    online = ON_REQUEST;
                    GameMenu.showMessage(GameClient.pendingNickname + " " + config.get("TEXT_JOIN_ASK"),
                            config.get("SOFT_NO"), config.get("SOFT_YES"));
                } else if (r >= 10) {
                    refreshRoom();
                }
                if (GameClient.getRemoveGamePlayer() == 17) {
                    online = ON_ROOM;
                    showLobby();
                }
                if (GameClient.getStartGame() == 13) {
                    startOnlineRound();
                }
                break;
            // Starting takes two replies: download info leads to getPlayers, then slots lead to
            // GameClient.startGame, after which the room waits for the start event under ON_ROOM.
            case ON_START:
                if (GameClient.getDownloadInfo() == 1) {
                    GameClient.getPlayers();
                }
                if (GameClient.setPlayerSlots() == 1) {
                    GameClient.startGame();
                    online = ON_ROOM;
                }
                break;
            case ON_GAME:
                pollRound();
                break;
            case ON_END:
                if (GameClient.getGameEntryResponse() != 0) {
                    // Summary of the winner and the scores of visible panels, shown before
                    // returning to the room.
                    StringBuffer standings = new StringBuffer(config.get("ROUND_WON0") + players[winner].text + ".");
                    for (int i = 0; i < 3; i++) {
                        if (players[i].visible) {
                            standings.append(' ').append(players[i].text).append(": ").append(players[i].score).append('.');
                        }
                    }
                    onlineMode = true;
                    inRoom = true;
                    online = ON_ROOM;
                    GameMenu.showMessage(standings.toString(), null, config.get("SOFT_OK"));
                    GameClient.getGamePlayers();
                }
                break;
            case ON_QUIT:
                if (GameClient.getQuit() == 15) {
                    inRoom = false;
                    showLobby();
                    GameClient.createGame(false, 0);
                }
                break;
        }
    }

    /** Тур в сети: места из seatIds (панель = 2 - место), загадка от сервера, первым ходит turnPlayerId. */
    static void startOnlineRound() {
        String[] names = new String[3];
        int[] chosen = new int[3];
        for (int panel = 0; panel < 3; panel++) {
            // Panel = 2 - seat, so seat 0 sits at panel 2; with seatIds [a, b, c] panel 0 gets c.
            // A seat without a player gets an empty name, its panel index as avatar and a hidden
            // panel.
            int at = GameClient.playerIds.indexOf(GameClient.seatIds.elementAt(2 - panel));
            names[panel] = at < 0 ? "" : (String) GameClient.playerNicknames.elementAt(at);
            chosen[panel] = at < 0 ? panel : Integer.parseInt((String) GameClient.playerAvatarIds.elementAt(at));
        }
        seatPlayers(names, chosen);
        onlineMode = true;
        for (int panel = 0; panel < 3; panel++) {
            players[panel].visible = names[panel].length() > 0;
        }
        myPanel = GameClient.getRoomSlot();
        currentPlayer = activePanel = 2; // первым ходит место 0
        turnStart = System.currentTimeMillis();
        round = 0;
        online = ON_GAME;
        ReelScreen.setCurrentReel(0);
        // The online letter keyboard offers the whole alphabet; letters already said are told
        // apart by remainingLetters.
        keyboardChars = LetterPool.alphabet;
        setQuestion(GameClient.answerWord, GameClient.taskText);
        LetterPool.init();
        say(2, "GREETING", null, "TASK", A_BOARD);
        CloudPanel.appendText(questionAnswerHint, false);
    }

    /** Ход в сети на экране барабана: свой - клавиши и часы хода, чужой - его ход от сервера. */
    private static void updateOnlineTurn() {
        // Up opens chat whoever's turn it is.
        if (InputFlags.upPressed) {
            GameMenu.showKeyboard(54, 0);
            return;
        }
        if (!myTurn()) {
            // Another player's turn replays its commands: 18 spins by the sent shift, 19 names a
            // letter, 20 says a word.
            int r = GameClient.getTurnCommand();
            if (r == 18) {
                spin(GameClient.wheelShift);
            } else if (r == 19) {
                onLetter(GameClient.hintLetter);
            } else if (r == 20) {
                sayWord(GameClient.hintWord);
            }
            return;
        }
        // The limit is in seconds; once over, turnStart is pushed far ahead so this fires once.
        if (GameClient.timeLimit > 0 && System.currentTimeMillis() - turnStart > GameClient.timeLimit * 1000L) {
            turnStart = Long.MAX_VALUE / 2; // время хода вышло
            GameClient.sendNoTurn();
            return;
        }
        if (!roundReady) {
            if (InputFlags.selectPressed) {
                spin();
            } else if (InputFlags.leftPressed) {
                plusMode = false;
                beginWord();
            } else if (InputFlags.rightPressed) {
                // уход из тура: остальным событие ухода, мне - список открытых игр после ответа
                GameClient.quitGame();
                inRoom = false;
                online = ON_QUIT;
                state = 16;
            }
            return;
        }
        // Letters plus one last key for the word. Example with 32 letters: keys is 33 and down
        // from 30 gives min(32, 38) = 32, the word key; there is no up move since up opens chat.
        int keys = keyboardChars.length() + 1;
        int at = (selectedRow << 3) + selectedCol;
        if (InputFlags.leftArrowPressed) {
            at = (at + keys - 1) % keys;
        }
        if (InputFlags.rightArrowPressed) {
            at = (at + 1) % keys;
        }
        if (InputFlags.downPressed) {
            at = Math.min(keys - 1, at + 8);
        }
        selectedRow = at >> 3;
        selectedCol = at & 7;
        if (InputFlags.selectPressed) {
            if (at == keyboardChars.length()) {
                roundReady = false;
                plusMode = false;
                beginWord();
            } else if (LetterPool.remainingLetters.indexOf(keyboardChars.charAt(at)) >= 0) {
                roundReady = false;
                GameClient.sendTurn(2, "letter", String.valueOf(keyboardChars.charAt(at)));
                onLetter(keyboardChars.charAt(at));
            }
        }
    }

    /** Ход сети, приходящий в любой момент тура: чей ход, время хода, чат, ушедшие игроки. */
    private static void pollRound() {
        // смена хода не применяется посреди вращения: сектор считается за того, кто крутил
        if (spinning == 0 && GameClient.getNoTurnEvent() == 21) {
            // The server's slot becomes the current panel; the turn restarts only on the wheel
            // screen.
            currentPlayer = GameClient.getInitialSlot();
            if (screenId == 2 && spinning == 0) {
                beginTurn();
            }
        }
        // A time-limit reply restarts the turn clock.
        if (GameClient.getTimeLimitResponse() == 1) {
            turnStart = System.currentTimeMillis();
        }
        // Counts 10 down to 0 over the limit: with timeLimit 30 the divisor is 3001 ms, so after
        // 9000 ms it shows 10 - 2 = 8; the + 1 keeps the divisor above 0 when timeLimit is 0.
        progressUnits = turnStart > System.currentTimeMillis() ? 0 : (int) Math.max(0, 10 - (System.currentTimeMillis() - turnStart) / (GameClient.timeLimit * 100L + 1));
        // Chat shows in the bubble only on the wheel screen.
        if (GameClient.getMessage() == 1 && screenId == 2) {
            CloudPanel.setText(3, null, GameClient.messageSender + ": " + GameClient.messageText, null);
        }
        int r = GameClient.getEventGame(true);
        // 11 or 16 hides the panel of the reported slot.
        if (r == 11 || r == 16) {
            players[GameClient.getPlayerSlot()].visible = false;
        }
    }

    /**
     * Clears chat, selects row 0 and asks for the room's players before showing the room.
     */
    private static void enterRoom() {
        inRoom = true;
        online = ON_ROOM;
        chatLine = "";
        Scroller.selected = 0;
        GameClient.getGamePlayers();
        showLobby();
    }

    /**
     * Rebuilds rows only when the lobby is on screen, so a message screen is not replaced.
     */
    private static void refreshRoom() {
        if (state == 16) {
            showLobby();
        }
    }

    private static void drawLobby(Graphics g) {
        GameMenu.drawBackground(g, 0, 0);
        int w = Screen.screenWidth;
        font.drawString(g, inRoom ? config.get("ROOM_TITLE") : config.get("LOBBY_TITLE"), w >> 1, Screen.screenHeight / 3,
                Graphics.TOP | Graphics.HCENTER);
        Scroller.draw(g);
        if (inRoom) {
            // Rows after the action rows are players; the selected player's avatar is drawn at the
            // right, below the list.
            int i = Scroller.selected - (GameClient.created ? 4 : 3);
            if (i >= 0 && i < GameClient.playerAvatarIds.size()) {
                Sprite a = GameMenu.avatarImages[0][Integer.parseInt((String) GameClient.playerAvatarIds.elementAt(i))];
                a.draw(g, w - a.width - 4, Scroller.originY + Scroller.itemCount * Scroller.height);
            }
            // Chat wraps to width minus 72 and starts four lines above the bottom.
            Vector lines = font.wrapText(chatLine, w - 72);
            for (int j = 0; j < lines.size(); j++) {
                font.drawString(g, (String) lines.elementAt(j), 4, Screen.screenHeight - (4 - j) * font.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameMenu.drawSoftKeys(g, config.get("SOFT_SELECT"), config.get(inRoom ? "ROOM_LEAVE" : "SOFT_EXIT"));
    }

    // ---------------------------------------------------------------- отрисовка игры

    /** Клавиатура букв своего хода в сети (8 в ряд), последняя клавиша - назвать слово. */
    private static void drawLetterKeys(Graphics g) {
        for (int i = 0; i <= keyboardChars.length(); i++) {
            // A key is marked said when its letter has left the pool; the cursor fill takes
            // precedence over that mark.
            boolean said = i < keyboardChars.length() && LetterPool.remainingLetters.indexOf(keyboardChars.charAt(i)) < 0;
            String key = i < keyboardChars.length() ? String.valueOf(keyboardChars.charAt(i)) : config.get("SOFT_WORD");
            GameMenu.drawKey(g, i, key, i == (selectedRow << 3) + selectedCol ? 0xF2C14E : said ? 0x909090 : 0xFFFFFF);
        }
    }

    /** Таблица рекордов (Scroller) на фоне меню. */
    static void drawRanking(Graphics g) {
        GameMenu.drawBackground(g, 0, 0);
        GameMenu.menuFont.drawString(g, config.get("RECORDS"), Screen.screenWidth >> 1, Screen.screenHeight / 3,
                Graphics.TOP | Graphics.HCENTER);
        Scroller.draw(g);
        GameMenu.drawSoftKeys(g, null, config.get("SOFT_BACK"));
    }

    /**
     * Ranking and both letter screens take the whole screen. Otherwise the studio is drawn shifted
     * by -scrollX: three panels of top, wall, two floor strips and a filled rest, then players,
     * wheel, host, board and letters, the hint under the board and the speech bubble. The shift is
     * undone before screen-fixed overlays: word-entry arrows and keys, the online letter keyboard
     * or the wheel's soft keys.
     */
    private static void drawGame(Graphics g) {
        int w = Screen.screenWidth, h = Screen.screenHeight;
        if (rankingShown) {
            drawRanking(g);
            return;
        }
        if (screenId == 6) {
            LetterScreen.paint(g);
            GameMenu.drawSoftKeys(g, null, currentLetter != 0 ? config.get("SOFT_SAY") : null);
            return;
        }
        if (screenId == 8) {
            LetterScreen.paint(g);
            if (phase == 8) {
                GameMenu.drawSoftKeys(g, config.get("SOFT_DELETE"), config.get("SOFT_SAY"));
            }
            return;
        }
        g.translate(-scrollX, 0);
        for (int k = 0; k < 3; k++) {
            int x = k * w;
            Layout.topSprite.draw(g, x, 0);
            Layout.sprites[k].draw(g, x, Layout.topSprite.height);
            int y = Layout.topSprite.height + Layout.sprites[k].height;
            Layout.bottomSprite.draw(g, x, y);
            Layout.bottomSprite.draw(g, x, y + Layout.bottomSprite.height);
            g.setColor(0x5A3A20);
            y += Layout.bottomSprite.height << 1;
            g.fillRect(x, y, w, h - y);
        }
        for (int i = 0; i < 3; i++) {
            players[i].paint(g);
        }
        wheel.paint(g);
        host.paint(g);
        boardFrame.paint(g);
        for (int i = 0; i < cells.length; i++) {
            cells[i].paint(g);
            // Open cells show the answer; on screen 19 outside plus mode closed cells show the
            // guessed letter; otherwise nothing.
            char c = revealedMask[0][i] ? answerWord.charAt(i) : screenId == 19 && !plusMode ? guessedLetters[i] : 0;
            Area a = letterCells[i];
            if (c != 0) {
                String s = String.valueOf(c);
                // Centred in the cell; each >> applies to the whole difference, since - binds
                // tighter.
                fontBoard.drawString(g, s, a.x + (a.width - fontBoard.stringWidth(s) >> 1), a.y + (a.height - fontBoard.lineHeight >> 1), Graphics.TOP | Graphics.LEFT);
            }
            if (screenId == 19 && i == selectedCell) {
                g.setColor(0xD03030);
                g.drawRect(a.x, a.y, a.width - 1, a.height - 1);
            }
        }
        // The hint starts three board rows below the word row, on the third panel at x = 2 x width
        // + 8.
        int y = letterCells[0].y + Layout.rowHeight * 3;
        for (int i = 0; i < hintLines.size(); i++) {
            fontText.drawString(g, (String) hintLines.elementAt(i), (w << 1) + 8, y + i * fontText.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        CloudPanel.render(g);
        g.translate(scrollX, 0);
        if (screenId == 19) {
            Sprite a = GameMenu.arrowIcon;
            a.drawFrame(g, 0, a.width, 6);
            a.drawFrame(g, (w - a.width) >> 1, a.width - a.height, 3);
            a.drawFrame(g, w - a.height, a.width, 5);
            GameMenu.drawSoftKeys(g, config.get("SOFT_BACK"), config.get("SOFT_SAY"));
        } else if (screenId == 2 && roundReady) {
            drawLetterKeys(g);
        } else if (screenId == 2 && myTurn() && spinning == 0) {
            GameMenu.drawSoftKeys(g, config.get("SOFT_WORD"), config.get("SOFT_MENU"));
            if (onlineMode) {
                fontText.drawString(g, config.get("SOFT_CHAT"), w >> 1, h - fontText.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /** Имя, аватар, число открытых аватаров и сохранённый онлайн-аккаунт. */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order must match loadProgress exactly, since DataInputStream reads the values
            // back in sequence.
            out.writeUTF(playerName);
            out.writeInt(GameMenu.avatarIndex);
            out.writeInt(openAvatars);
            out.writeUTF(accountName);
            out.writeUTF(accountPassword);
            out.writeBoolean(rememberAccount);
            writeRecord("progress", bytes.toByteArray());
        } catch (Exception e) {
            // Errors are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * A missing record keeps the defaults; a failed read keeps the fields read before the failure.
     */
    static void loadProgress() {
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
        // Only presence is checked here; the round itself is read in continueGame.
        savedGameExists = readRecord("savedgame") != null;
    }

    /** Тур посреди игры (не законченный и не после конца игры): игроки, вопрос, открытые клетки, оставшиеся буквы, чей ход. */
    public static void saveGame() {
        // The super game, the ranking, online play, a finished game and a fully open board are not
        // saved.
        if (state != 6 || variant == 2 || rankingShown || onlineMode || round >= ROUNDS || allOpen()) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: per player name, avatar and score; then round, current player, answer, hint,
            // a '0'/'1' string of open cells, remaining letters, and the count and list of used
            // questions; continueGame reads the same order.
            for (int i = 0; i < 3; i++) {
                out.writeUTF(players[i].text);
                out.writeInt(avatars[i]);
                out.writeInt(players[i].score);
            }
            out.writeInt(round);
            out.writeInt(currentPlayer);
            out.writeUTF(answerWord);
            out.writeUTF(questionAnswerHint);
            StringBuffer open = new StringBuffer();
            for (int i = 0; i < answerWord.length(); i++) {
                open.append(revealedMask[0][i] ? '1' : '0');
            }
            out.writeUTF(open.toString());
            out.writeUTF(LetterPool.remainingLetters);
            out.writeInt(usedQuestions.size());
            for (int i = 0; i < usedQuestions.size(); i++) {
                out.writeInt(((Integer) usedQuestions.elementAt(i)).intValue());
            }
            writeRecord("savedgame", bytes.toByteArray());
            savedGameExists = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** "Продолжить": сохранённый тур с начала хода; сохранение удаляется. */
    static void continueGame() {
        byte[] data = readRecord("savedgame");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            String[] names = new String[3];
            int[] chosen = new int[3];
            int[] scores = new int[3];
            for (int i = 0; i < 3; i++) {
                names[i] = in.readUTF();
                chosen[i] = in.readInt();
                scores[i] = in.readInt();
            }
            // seatPlayers creates new panels and clears usedQuestions, so saved scores and
            // questions are applied after it.
            seatPlayers(names, chosen);
            for (int i = 0; i < 3; i++) {
                players[i].score = scores[i];
            }
            round = in.readInt();
            currentPlayer = in.readInt();
            setQuestion(in.readUTF(), in.readUTF());
            String open = in.readUTF();
            for (int i = 0; i < open.length(); i++) {
                if (open.charAt(i) == '1') {
                    openCell(i);
                }
            }
            // The pool is reset and then reduced to the saved remaining letters.
            LetterPool.init();
            LetterPool.removeAllExcept(in.readUTF());
            for (int n = in.readInt(); n > 0; n--) {
                usedQuestions.addElement(new Integer(in.readInt()));
            }
            LetterScreen.load();
            // The save is used once; play resumes at the start of the saved player's turn.
            deleteSavedGame();
            beginTurn();
        } catch (Exception e) {
            e.printStackTrace();
            // A broken record returns to the menu.
            toMenu();
        }
    }

    /**
     * Any failure, including an absent store, is ignored; the flag is cleared either way.
     */
    static void deleteSavedGame() {
        try {
            RecordStore.deleteRecordStore("savedgame");
        } catch (Exception ignored) {
        }
        savedGameExists = false;
    }

    /** Единственная запись хранилища name, или null. */
    static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Record id 1 is read; the store is closed in finally even when reading fails, and
                // any exception, including an absent store, gives null.
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the store if needed and overwrites record 1 or adds it when empty; the store is
     * closed in finally and errors go to the caller.
     */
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
