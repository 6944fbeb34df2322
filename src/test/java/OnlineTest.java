/*
 * Checks GameClient against a GameServer started once for the class, covering logins, table
 * creation, listing, refusal, withdrawn requests, admission, chat, avatar change and quitting.
 * Each side is a separate NetClient copy. Every step sends from one client and polls the reply on
 * the client that should receive it, so the order of calls follows the server's conversation. Two
 * methods call the system-loaded GameClient and Encoder directly, with no connection, to check
 * field splitting, result codes and text encoding.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameClient против заглушки сервера на 127.0.0.1; разбор полей; Encoder. */
public class OnlineTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void loginNewKnownAndWrongPassword() throws Exception {
        // The first login registers the name. A second client with the same password is accepted
        // and gets a positive playerId, while a different password is refused with 2. The account
        // stays on the shared server for the rest of the class.
        assertEquals(1, new NetClient(server.port()).login("НОВЫЙ", "пароль"));
        NetClient known = new NetClient(server.port());
        assertEquals(1, known.login("НОВЫЙ", "пароль"));
        assertTrue(((Integer) known.get("playerId")).intValue() > 0); // id из записи id;nickname;scores;avatar_id
        assertEquals(2, new NetClient(server.port()).login("НОВЫЙ", "другой"));
    }

    @Test
    public void createListJoinChatLeaveAndQuit() throws Exception {
        NetClient creator = new NetClient(server.port());
        NetClient guest = new NetClient(server.port());
        NetClient late = new NetClient(server.port());
        assertEquals(1, creator.login("СОЗДАТЕЛЬ", "1"));
        assertEquals(1, guest.login("ГОСТЬ", "2"));
        assertEquals(1, late.login("ОПОЗДАВШИЙ", "3"));

        // renameGame works as a name filter here. The prefix ЗА lists the table, and a name that
        // matches nothing gives 5, the same code parseResultCode returns for the nf reply.
        creator.call("createRoom", "ЗАЛ", Integer.valueOf(0), Boolean.FALSE);
        assertEquals(1, creator.poll("getRoomCreated"));
        creator.call("getGamePlayers");
        assertEquals(1, creator.poll("removeGamePlayer"));
        guest.call("renameGame", "ЗА");
        assertEquals(1, guest.poll("getGameListResponse"));
        assertTrue(((Vector) guest.get("gameNames")).contains("ЗАЛ"));
        guest.call("renameGame", "НЕТ ТАКОЙ");
        assertEquals(5, guest.poll("getGameListResponse"));
        // gameId is read from the creator's copy and reused for every join request below.
        int game = ((Integer) creator.get("gameId")).intValue();

        // отказ
        guest.call("joinGame", Integer.valueOf(game));
        assertEquals(6, guest.poll("getJoinGame"));
        assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
        creator.call("discardEventGame");
        assertEquals(4, guest.poll("getJoinGame"));

        // ждущие уходят сами: уход прежнего просящего не заслоняет уход того, чья просьба на экране
        late.call("joinGame", Integer.valueOf(game));
        assertEquals(6, late.poll("getJoinGame"));
        assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
        guest.call("joinGame", Integer.valueOf(game));
        assertEquals(6, guest.poll("getJoinGame"));
        assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
        // The pause keeps the two leave commands apart so they reach the server in that order. The
        // creator must still get 17 for the guest's leave.
        late.call("leaveGameCommand");
        Thread.sleep(300);
        guest.call("leaveGameCommand");
        assertEquals(17, creator.poll("getRemoveGamePlayer"));

        // согласие
        guest.call("joinGame", Integer.valueOf(game));
        assertEquals(6, guest.poll("getJoinGame"));
        assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
        creator.call("discardEventWait");
        assertEquals(8, guest.poll("getJoinGame"));
        assertEquals(10, creator.poll("getEventGame", Boolean.TRUE));
        assertTrue(((Vector) creator.get("playerNicknames")).contains("ГОСТЬ"));

        // чат в обе стороны
        guest.call("getGamePlayers");
        assertEquals(1, guest.poll("removeGamePlayer"));
        guest.call("sendMessage", "ПРИВЕТ");
        assertEquals(1, creator.poll("getMessage"));
        assertEquals("ПРИВЕТ", creator.get("messageText"));
        assertEquals("ГОСТЬ", creator.get("messageSender"));
        assertEquals(1, guest.poll("getMessage")); // своё сообщение тоже приходит
        creator.call("sendMessage", "ЗДРАВСТВУЙ");
        assertEquals(1, guest.poll("getMessage"));
        assertEquals("ЗДРАВСТВУЙ", guest.get("messageText"));
        assertEquals("СОЗДАТЕЛЬ", guest.get("messageSender"));

        // смена аватара видна другому игроку: его телефон заново просит список игроков
        guest.call("switchAvatar", Integer.valueOf(3), "ГОСТЬ");
        assertEquals(8, creator.poll("getAvatar"));
        creator.call("getGamePlayers");
        assertEquals(1, creator.poll("removeGamePlayer"));
        Vector names = (Vector) creator.get("playerNicknames");
        assertEquals("3", ((Vector) creator.get("playerAvatarIds")).elementAt(names.indexOf("ГОСТЬ")));

        // выход из игры
        guest.call("quitGame");
        assertEquals(15, guest.poll("getQuit"));
        assertEquals(11, creator.poll("getEventGame", Boolean.TRUE));
        assertFalse(((Vector) creator.get("playerNicknames")).contains("ГОСТЬ"));
        assertTrue(((Boolean) creator.call("disconnect")).booleanValue());
    }

    @Test
    public void splitFieldsAndResultCodes() throws Exception {
        // Leading and trailing delimiters produce no empty fields, but a string made only of the
        // delimiter still yields one empty field.
        assertArrayEquals(new String[]{"a", "b"}, GameClient.splitFields("a{d}b", "{d}"));
        assertArrayEquals(new String[]{"a", "b"}, GameClient.splitFields("{d}a{d}b{d}", "{d}"));
        assertArrayEquals(new String[]{"abc"}, GameClient.splitFields("abc", "{d}"));
        assertArrayEquals(new String[]{""}, GameClient.splitFields("{d}", "{d}"));
        // parseResultCode is private on the system-loaded GameClient, so reflection opens it.
        java.lang.reflect.Method code = GameClient.class.getDeclaredMethod("parseResultCode", String.class);
        code.setAccessible(true);
        assertEquals(2, code.invoke(null, "{d}e"));
        assertEquals(3, code.invoke(null, "{d}aex"));
        assertEquals(4, code.invoke(null, "{d}d"));
        assertEquals(5, code.invoke(null, "{d}nf"));
        // Replies carrying numeric fields, such as an id followed by a name or a bare number, are
        // not result codes and give -1.
        assertEquals(-1, code.invoke(null, "{d}7{d}ИМЯ"));
        assertEquals(-1, code.invoke(null, "{d}42"));
    }

    @Test
    public void encoderMakesNamesSafeAndDecodesUtf8() throws Exception {
        // Each of the four separator characters becomes an underscore, while Cyrillic letters pass
        // through unchanged.
        assertEquals("А_Б_В_Г_", Encoder.encode("А{Б}В;Г="));
        // Each byte becomes two lowercase hex digits, read as unsigned: 0 gives 00, -1 gives ff
        // and 16 gives 10.
        assertEquals("00ff10", Encoder.encodeToken(new byte[]{0, -1, 16}));
        byte[] utf8 = "Поле A".getBytes("UTF-8");
        // toText decodes the given length of UTF-8 bytes, here a mix of Cyrillic and Latin.
        assertEquals("Поле A", Encoder.toText(utf8, utf8.length));
    }
}
