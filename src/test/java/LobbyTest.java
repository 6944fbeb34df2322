/*
 * Runs an online session against a local GameServer. From the menu the test logs in and creates a
 * game whose name is typed on screen 33. It checks that the account is the only player in the
 * room. It then leaves the room and the lobby and expects the client to be disconnected. The
 * finally block stops the server and disconnects the client even when a step fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Онлайн из меню: вход, список игр, новая игра с клавиатуры 33, игроки, выход в меню. */
public class LobbyTest {
    @Test
    public void logsInCreatesAGameAndLeaves() throws Exception {
        Phone.start();
        GameServer server = new GameServer(0);
        server.start();
        final int fire = Main.screen.getKeyCode(Canvas.FIRE);
        try {
            // The client is pointed at the port the server reports, given as a string.
            GameClient.port = String.valueOf(server.port());
            WordGame.accountName = "ЛОББИ";
            WordGame.accountPassword = "1";
            GameMenu.selectedIndex = 2;
            Phone.press(fire, new Phone.Condition() { // "Игра онлайн"
                public boolean met() {
                    return GameMenu.screenState == 1;
                }
            });
            Phone.press(fire, new Phone.Condition() { // "Войти"
                public boolean met() {
                    return WordGame.state == 16;
                }
            });
            assertTrue(WordGame.onlineMode);
            assertFalse(WordGame.inRoom);
            Phone.press(fire, new Phone.Condition() { // "Создать игру"
                public boolean met() {
                    return GameMenu.screenState == 33;
                }
            });
            Phone.press(fire, new Phone.Condition() { // буква "А"
                public boolean met() {
                    return GameMenu.typed.length() > 0;
                }
            });
            // -7 submits the typed name; the wait needs both inRoom and the account's nickname in
            // the player list.
            Phone.press(-7, new Phone.Condition() {
                public boolean met() {
                    return WordGame.inRoom && GameClient.playerNicknames.contains("ЛОББИ");
                }
            });
            assertEquals(1, GameClient.playerNicknames.size());
            // The same key first leaves the room back to state 16, and pressed again returns to
            // the menu.
            Phone.press(-7, new Phone.Condition() { // выйти из игры
                public boolean met() {
                    return !WordGame.inRoom && WordGame.state == 16;
                }
            });
            Phone.press(-7, new Phone.Condition() { // выйти в меню
                public boolean met() {
                    return WordGame.state == 1 && GameMenu.screenState == 0;
                }
            });
            assertFalse(GameClient.connected);
        } finally {
            server.stop();
            if (GameClient.connected) {
                GameClient.disconnect();
            }
            WordGame.toMenu();
        }
    }
}
