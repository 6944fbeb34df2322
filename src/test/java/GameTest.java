/*
 * Drives the single-player game through the emulated phone. One test plays a whole game by key
 * presses until it leaves the playing state. The others call the turn methods directly while
 * WordGame.loading holds the loop still. Every test works on the static state of WordGame,
 * GameMenu and LetterPool, so shared settings changed by a test are put back in its finally block.
 * Phone.press pairs a key with a Condition the test expects to come true, while Phone.key sends a
 * key without one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Одиночная игра: целая игра клавишами до победителя, затем правила ходов. */
public class GameTest {
    /**
     * Writes the private static Main.frameDelayMs by reflection; the full game sets 2 ms so it
     * runs fast, and its finally block puts back 60.
     */
    private static void setFrameDelay(int ms) throws Exception {
        Field f = Main.class.getDeclaredField("frameDelayMs");
        f.setAccessible(true);
        f.setInt(null, ms);
    }

    /** Буква уже выбрана в суперигре (до часов). */
    private static boolean chosen(char c) {
        // True only when screenId is 8 and c occurs in hiddenLetters; while phase is 8 or
        // hiddenLetters is null the loop body never runs and the result is false.
        for (int i = 0; WordGame.phase != 8 && WordGame.hiddenLetters != null && i < WordGame.hiddenLetters.length; i++) {
            if (WordGame.screenId == 8 && WordGame.hiddenLetters[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads GameMenu's private static name field by reflection and wraps any reflection failure in
     * an unchecked RuntimeException.
     */
    private static String nameOnScreen() {
        try {
            Field f = GameMenu.class.getDeclaredField("name");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void wholeGameWithKeysReachesAWinner() throws Exception {
        Phone.start();
        setFrameDelay(2);
        try {
            // Seed 7 makes the sequence from WordGame.random repeat on every run; the empty
            // playerName is the starting point for the name entry below.
            WordGame.random = new Random(7);
            WordGame.charsPerLine = 1000;
            WordGame.playerName = "";
            GameMenu.selectedIndex = 0;
            Phone.press(Main.screen.getKeyCode(Canvas.FIRE), new Phone.Condition() { // "Новая игра"
                public boolean met() {
                    return GameMenu.screenState == 7;
                }
            });
            // "Назад" с закрытого аватара оставляет открытый, выбранный до экрана
            WordGame.openAvatars = 1;
            GameMenu.avatarIndex = 0;
            GameMenu.keyboardMode = true;
            Phone.press(Main.screen.getKeyCode(Canvas.RIGHT), new Phone.Condition() {
                public boolean met() {
                    return GameMenu.avatarIndex == 1;
                }
            });
            // -6 is the key that InputFlagsTest shows raising leftPressed; the wait ends when
            // screenState is back to 0.
            Phone.press(-6, new Phone.Condition() {
                public boolean met() {
                    return GameMenu.screenState == 0;
                }
            });
            assertEquals(0, GameMenu.avatarIndex);
            Phone.press(Main.screen.getKeyCode(Canvas.FIRE), new Phone.Condition() {
                public boolean met() {
                    return GameMenu.screenState == 7;
                }
            });
            // "готово" с пустым именем не принимается
            GameMenu.cursorRow = 4;
            // Phone.key has no condition to wait on, so a fixed 200 ms sleep lets the loop handle
            // FIRE before the check that screenState is still 7.
            Phone.key(Main.screen.getKeyCode(Canvas.FIRE));
            Thread.sleep(200);
            assertEquals(7, GameMenu.screenState);
            // The cursor starts on row 4; each UP waits for the row to change, so four presses end
            // on row 0, where FIRE types the first letter.
            for (int row = 3; row >= 0; row--) {
                final int r = row;
                Phone.press(Main.screen.getKeyCode(Canvas.UP), new Phone.Condition() {
                    public boolean met() {
                        return GameMenu.cursorRow == r;
                    }
                });
            }
            Phone.press(Main.screen.getKeyCode(Canvas.FIRE), new Phone.Condition() { // буква "А"
                public boolean met() {
                    return WordGame.state == 6 || "А".equals(nameOnScreen());
                }
            });
            // Four DOWN presses return the cursor to row 4, where FIRE now accepts the one-letter
            // name and the game reaches state 6.
            for (int row = 1; row <= 4; row++) {
                final int r = row;
                Phone.press(Main.screen.getKeyCode(Canvas.DOWN), new Phone.Condition() {
                    public boolean met() {
                        return GameMenu.cursorRow == r;
                    }
                });
            }
            Phone.press(Main.screen.getKeyCode(Canvas.FIRE), new Phone.Condition() { // готово
                public boolean met() {
                    return WordGame.state == 6;
                }
            });
            assertEquals("А", WordGame.players[0].text);
            // A two-minute cap on the whole game; on timeout the assertion message reports
            // screenId and phase.
            long end = System.currentTimeMillis() + 120000;
            while (WordGame.state == 6) {
                assertTrue("game too long: step " + WordGame.screenId + " phase " + WordGame.phase,
                        System.currentTimeMillis() < end);
                if (WordGame.rankingShown) {
                    Phone.key(Main.screen.getKeyCode(Canvas.FIRE));
                } else if (WordGame.currentPlayer == 0 && WordGame.screenId == 2 && WordGame.spinning == 0) {
                    Phone.key(Main.screen.getKeyCode(Canvas.FIRE));
                } else if (WordGame.screenId == 6 || WordGame.screenId == 8) {
                    // Flat alphabet index under the cursor: with 8 columns, row 2 and index 3 give
                    // 2 × 8 + 3 = 19.
                    int at = LetterScreen.cursorRow * LetterScreen.columns + LetterScreen.cursorIndex;
                    // On screen 6 with a letter already held, -7 is sent instead; otherwise FIRE
                    // takes the cursor letter if the pool still has it and it is not chosen yet,
                    // else RIGHT moves on, so the cursor walks the alphabet until a usable letter
                    // turns up.
                    if (WordGame.currentLetter != 0 && WordGame.screenId == 6) {
                        Phone.key(-7);
                    } else if (LetterPool.isLetterAvailable(at) && !chosen(LetterPool.alphabet.charAt(at))) {
                        Phone.key(Main.screen.getKeyCode(Canvas.FIRE));
                    } else {
                        Phone.key(Main.screen.getKeyCode(Canvas.RIGHT));
                    }
                } else if (WordGame.screenId == 19) {
                    Phone.key(Main.screen.getKeyCode(Canvas.FIRE));
                }
                // Gives the game loop time to react before the next key is chosen from the new
                // state.
                Thread.sleep(10);
            }
            // A finished game has played WordGame.ROUNDS rounds, sits in state 1, and the winner's
            // score is at least each of the three players' scores.
            assertEquals(WordGame.ROUNDS, WordGame.round);
            for (int i = 0; i < 3; i++) {
                assertTrue(WordGame.players[WordGame.winner].score >= WordGame.players[i].score);
            }
            assertEquals(1, WordGame.state);
        } finally {
            setFrameDelay(60);
            WordGame.charsPerLine = 5;
            // toMenu is needed only when the game did not reach state 1 itself, as after a failed
            // assertion.
            if (WordGame.state != 1) {
                WordGame.toMenu();
            }
        }
    }

    /** Правила проверяются на замершем игровом цикле (loading), вызовами хода напрямую. */
    @Test
    public void turnRules() throws Exception {
        Phone.start();
        WordGame.loading = true;
        try {
            WordGame.playerName = "ТЕСТ";
            WordGame.startGame();
            WordGame.setQuestion("КОШКА", "Домашнее животное.");
            LetterPool.init();
            WordGame.currentPlayer = 0;
            HintPanel me = WordGame.players[0];

            // верная буква: очки сектора на число клеток, ход у того же игрока
            WordGame.onSector(0); // 100
            assertEquals(6, WordGame.screenId);
            WordGame.onLetter('К');
            // Sector 0 is worth 100 and К stands in two cells of КОШКА (0 and 3), so 100 × 2 =
            // 200.
            assertEquals(200, me.score);
            assertEquals(0, WordGame.currentPlayer);
            assertTrue(WordGame.revealedMask[0][0] && WordGame.revealedMask[0][3]);
            assertFalse(LetterPool.isLetterAvailable(LetterPool.alphabet.indexOf('К')));

            // x2: верная буква удваивает счёт
            WordGame.onSector(4);
            WordGame.onLetter('О');
            // With sector 4 a correct О doubles the score: 200 × 2 = 400.
            assertEquals(400, me.score);

            // неверная буква и буква, сказанная второй раз: ход переходит
            WordGame.onSector(2);
            // Я is not in the word and К was already used, so each passes the turn: 0 to 1, then 1
            // to 2.
            WordGame.onLetter('Я');
            assertEquals(1, WordGame.currentPlayer);
            WordGame.onLetter('К');
            assertEquals(2, WordGame.currentPlayer);

            // ноль: ход переходит, счёт прежний; банкрот: счёт сгорает
            WordGame.onSector(7);
            // Sector 7 passes the turn from player 2 back to 0 with no score change, so the turn
            // wraps after the third player.
            assertEquals(0, WordGame.currentPlayer);
            assertEquals(400, me.score);
            // Sector 1 wipes player 0's 400 down to 0 and also passes the turn to player 1.
            WordGame.onSector(1);
            assertEquals(0, me.score);
            assertEquals(1, WordGame.currentPlayer);

            // неверное слово передаёт ход, верное открывает всё табло
            WordGame.sayWord("КОШАК");
            assertEquals(2, WordGame.currentPlayer);
            assertFalse(WordGame.revealedMask[0][4]);
            WordGame.sayWord("КОШКА");
            assertTrue(WordGame.allOpen());

            // плюс: буква выбранной клетки открыта во всех клетках и ушла из игры, без очков; ход у того же игрока
            WordGame.setQuestion("КОЛОКОЛ", "Звонит.");
            LetterPool.init();
            // Player 2 still holds the turn after guessing the word, so the plus sector is played
            // by 2 and its score must stay the same.
            int score = WordGame.players[2].score;
            WordGame.onSector(9);
            // Cell 1 of КОЛОКОЛ holds О, found at cells 1, 3 and 5; cell 0 holds К and stays
            // closed.
            WordGame.openPlus(1);
            assertTrue(WordGame.revealedMask[0][1] && WordGame.revealedMask[0][3] && WordGame.revealedMask[0][5]);
            assertFalse(WordGame.revealedMask[0][0]);
            assertFalse(LetterPool.isLetterAvailable(LetterPool.alphabet.indexOf('О')));
            assertEquals(score, WordGame.players[2].score);
            assertEquals(2, WordGame.currentPlayer);
        } finally {
            WordGame.toMenu();
            WordGame.loading = false;
        }
    }

    /** После речи ведущего (x2) касание буквы на экране букв ведёт перо к ней. */
    @Test
    public void aTapChoosesTheLetterAfterTheHostsSpeech() throws Exception {
        Phone.start();
        WordGame.loading = true;
        try {
            WordGame.playerName = "ТЕСТ";
            WordGame.startGame();
            WordGame.charsPerLine = 1000;
            WordGame.currentPlayer = 0;
            WordGame.onSector(4); // x2
            // Only now is the loop released, so it runs on its own until screenId reaches 6.
            WordGame.loading = false;
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.screenId == 6;
                }
            });
            int e = LetterPool.alphabet.indexOf('Е');
            // касание, пришедшее во время update, стирается его InputFlags.clear(): повторяется
            for (int i = 0; i < 40 && WordGame.currentLetter == 0; i++) {
                // Taps one pixel inside the slot of Е, using slotPositions as x and y; up to 40
                // tries 250 ms apart give about 10 seconds.
                TouchHandler.handlePointer(LetterScreen.slotPositions[e][0] + 1, LetterScreen.slotPositions[e][1] + 1);
                Thread.sleep(250);
            }
            assertEquals('Е', WordGame.currentLetter);
        } finally {
            WordGame.charsPerLine = 5;
            WordGame.toMenu();
            WordGame.loading = false;
        }
    }

    @Test
    public void computerChoosesFrequentLettersAndSaysTheWordLate() throws Exception {
        Phone.start();
        WordGame.loading = true;
        try {
            WordGame.playerName = "ТЕСТ";
            WordGame.startGame();
            WordGame.setQuestion("БАЙКАЛ", "Озеро.");
            LetterPool.init();
            // Each of 50 hint picks from players[1] must point at a remaining letter among О Е А И
            // Н Т С Р.
            HintPanel frequency = WordGame.players[1];
            for (int i = 0; i < 50; i++) {
                int idx = frequency.pickHintIndex();
                assertTrue("ОЕАИНТСР".indexOf(LetterPool.remainingLetters.charAt(idx)) >= 0);
            }
            // при пяти открытых буквах из шести компьютер иногда называет слово
            for (int i = 0; i < 5; i++) {
                // Opens cells 0 to 4 of БАЙКАЛ, leaving only the last cell closed.
                WordGame.revealedMask[0][i] = true;
            }
            boolean word = false;
            // A return of -1 counts as naming the word; up to 500 picks are tried before the test
            // fails.
            for (int i = 0; i < 500 && !word; i++) {
                word = frequency.pickHintIndex() == -1;
            }
            assertTrue(word);
        } finally {
            WordGame.toMenu();
            WordGame.loading = false;
        }
    }
}
