/*
 * Plays an online round with the emulated game as the guest and a NetClient as the table creator,
 * both connected to a GameServer on a local port. The creator logs in and opens a table, and the
 * game logs in and joins it through key presses on the emulated canvas. The creator then admits
 * the game, loads the puzzle, seats the players and starts the round. The creator's turn commands
 * are checked on the game's board, the turn passes to the game after a wrong letter, and the
 * game's exit reaches the creator as an event. The game's statics stay alive in the JVM after this
 * method, so the finally block puts the changed ones back and returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Тур в сети глазами игры: игра входит и просится в чужую игру, создатель (второй GameClient)
 * пускает, начинает и ходит; вращение и буквы создателя идут по табло игры, ход переходит к ней,
 * её уход видит создатель.
 */
public class OnlineGameTest {
    @Test
    public void theGamePlaysARemoteTurnAndGetsTheMove() throws Exception {
        Phone.start();
        GameServer server = new GameServer(0);
        server.start();
        // frameDelayMs is private, so reflection lowers it to 2 for the run, and finally sets it
        // to 60 whether or not an assertion failed.
        Field delay = Main.class.getDeclaredField("frameDelayMs");
        delay.setAccessible(true);
        delay.setInt(null, 2);
        // FIRE is turned into the canvas's own key code because Phone.press passes raw codes to
        // keyPressed and keyReleased.
        final int fire = Main.screen.getKeyCode(Canvas.FIRE);
        try {
            WordGame.charsPerLine = 1000;
            // The creator is a separate GameClient copy loaded by NetClient, so its statics do not
            // clash with the game's own GameClient. It has its table ready before the game looks
            // for one.
            NetClient creator = new NetClient(server.port());
            assertEquals(1, creator.login("СОЗДАТЕЛЬ", "1"));
            creator.call("createRoom", "СТОЛ", Integer.valueOf(0), Boolean.FALSE);
            assertEquals(1, creator.poll("getRoomCreated"));
            creator.call("getGamePlayers");
            assertEquals(1, creator.poll("removeGamePlayer"));

            // The game uses its own system-loaded GameClient, so its port is pointed at the same
            // server separately from the creator's copy. The account fields supply the login the
            // game sends.
            GameClient.port = String.valueOf(server.port());
            WordGame.accountName = "ИГРА";
            WordGame.accountPassword = "2";
            GameMenu.selectedIndex = 2;
            // Phone.press repeats FIRE until each condition holds, so the chain moves on only when
            // the menu reaches screen state 1, and then state 16 with four rows listed.
            Phone.press(fire, new Phone.Condition() {
                public boolean met() {
                    return GameMenu.screenState == 1;
                }
            });
            Phone.press(fire, new Phone.Condition() {
                public boolean met() {
                    return WordGame.state == 16 && Scroller.itemCount == 4;
                }
            });
            Scroller.selected = 3; // "СТОЛ"
            Phone.press(fire, new Phone.Condition() {
                public boolean met() {
                    return WordGame.online == WordGame.ON_JOIN;
                }
            });
            // After the join request the creator's event poll gives 9. discardEventWait admits the
            // game and the poll then gives 10. The game's side is ready once it is in the room and
            // knows two player ids.
            assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
            creator.call("discardEventWait");
            assertEquals(10, creator.poll("getEventGame", Boolean.TRUE));
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.inRoom && GameClient.playerIds.size() == 2;
                }
            });

            // The creator downloads the puzzle and the seats before startGame. The game is ready
            // to check once it reaches state 6 on screen 2 with spinning back at 0.
            creator.call("downloadSignRequest");
            assertEquals(1, creator.poll("getDownloadInfo"));
            creator.call("getPlayers");
            assertEquals(1, creator.poll("setPlayerSlots"));
            creator.call("startGame");
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.state == 6 && WordGame.screenId == 2 && WordGame.spinning == 0;
                }
            });
            // Both sides must hold the same answer word, read from the creator's copy through
            // reflection.
            assertEquals(creator.get("answerWord"), WordGame.answerWord);
            assertEquals(1, WordGame.myPanel); // место 1
            assertEquals(2, WordGame.currentPlayer); // создатель на месте 0 ходит первым
            assertTrue(!WordGame.players[0].visible);

            // 12 шагов от сектора 0 - сектор 12, "100"; буква создателя открывается у игры
            creator.call("sendTurn", Integer.valueOf(1), "shift", "12");
            // The first letter of the answer is always in the word, so naming it must open cell
            // [0][0] on the game's board.
            final String answer = WordGame.answerWord;
            final char letter = answer.charAt(0);
            creator.call("sendTurn", Integer.valueOf(2), "letter", String.valueOf(letter));
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.revealedMask[0][0];
                }
            });
            // The score counts every occurrence of the letter at sector 12's 100. For example, a
            // first letter that appears twice in the answer must leave panel 2, the creator's, at
            // 200.
            int count = 0;
            for (int i = 0; i < answer.length(); i++) {
                count += answer.charAt(i) == letter ? 1 : 0;
            }
            assertEquals(100 * count, WordGame.players[2].score);

            // неверная буква: ход переходит к игре
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.screenId == 2 && WordGame.spinning == 0;
                }
            });
            creator.call("sendTurn", Integer.valueOf(1), "shift", "24");
            // Ъ is sent as the wrong letter, and sendNoTurn hands the turn on. The game must then
            // show player 1, its own panel, as current.
            creator.call("sendTurn", Integer.valueOf(2), "letter", "Ъ");
            creator.call("sendNoTurn");
            Phone.waitFor(new Phone.Condition() {
                public boolean met() {
                    return WordGame.currentPlayer == 1 && WordGame.screenId == 2;
                }
            });
            assertTrue(WordGame.myTurn());

            // игра уходит из тура: создатель видит уход
            Phone.press(-7, new Phone.Condition() {
                public boolean met() {
                    return WordGame.state == 16;
                }
            });
            assertEquals(11, creator.poll("getEventGame", Boolean.TRUE));
        } finally {
            delay.setInt(null, 60);
            WordGame.charsPerLine = 5;
            if (GameClient.connected) {
                GameClient.disconnect();
            }
            WordGame.online = WordGame.ON_OFF;
            WordGame.onlineMode = false;
            WordGame.toMenu();
            server.stop();
        }
    }
}
