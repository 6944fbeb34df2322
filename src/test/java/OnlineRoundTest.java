/*
 * Plays online rounds between two NetClient copies of GameClient through a GameServer that the
 * class starts once and shares between its methods. seatTogether logs both clients in, has the
 * creator open a table and admits the guest. After that, each method drives the round by calling
 * client methods and polling their results. Every poll processes incoming data first, so a poll on
 * one client waits up to five seconds for what the other client's call made the server send. One
 * method checks start, wheel, letters, turn change and a named word; the other checks that the
 * creator quitting mid-round hands the table and the turn to the guest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Тур в сети: два GameClient через заглушку сервера - старт, ход, буквы, переход хода, слово, уход игрока. */
public class OnlineRoundTest {
    /**
     * The server is constructed with 0, and clients connect to whatever server.port() reports, so
     * no fixed port is assumed.
     */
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

    /**
     * Reads playerId from the given client's own class copy, which is why it goes through
     * NetClient.get and not through GameClient directly.
     */
    private static int id(NetClient c) throws Exception {
        return ((Integer) c.get("playerId")).intValue();
    }

    /** Создатель заводит игру room, гость просится и пускается; оба знают игроков. */
    private static void seatTogether(NetClient creator, NetClient guest, String room) throws Exception {
        assertEquals(1, creator.login(room + "1", "1"));
        assertEquals(1, guest.login(room + "2", "2"));
        creator.call("createRoom", room, Integer.valueOf(0), Boolean.FALSE);
        assertEquals(1, creator.poll("getRoomCreated"));
        creator.call("getGamePlayers");
        assertEquals(1, creator.poll("removeGamePlayer"));
        guest.call("joinGame", creator.get("gameId"));
        assertEquals(9, creator.poll("getEventGame", Boolean.TRUE));
        creator.call("discardEventWait");
        assertEquals(6, guest.poll("getJoinGame"));
        assertEquals(8, guest.poll("getJoinGame"));
        assertEquals(10, creator.poll("getEventGame", Boolean.TRUE));
        guest.call("getGamePlayers");
        assertEquals(1, guest.poll("removeGamePlayer"));
    }

    @Test
    public void twoPlayersPlayARound() throws Exception {
        NetClient creator = new NetClient(server.port());
        NetClient guest = new NetClient(server.port());
        seatTogether(creator, guest, "ТУР");

        // создатель берёт загадку и места и начинает; гость получает то же
        creator.call("downloadSignRequest");
        assertEquals(1, creator.poll("getDownloadInfo"));
        String answer = (String) creator.get("answerWord");
        creator.call("getPlayers");
        assertEquals(1, creator.poll("setPlayerSlots"));
        creator.call("startGame");
        // After the start each side gets 13 and then 21, the no-turn event whose turnPlayerId
        // names the creator as first to move. The guest must end up with the same answer and the
        // same seat ids.
        assertEquals(13, creator.poll("getStartGame"));
        assertEquals(21, creator.poll("getNoTurnEvent"));
        assertEquals(13, guest.poll("getStartGame"));
        assertEquals(answer, guest.get("answerWord"));
        assertEquals(creator.get("seatIds"), guest.get("seatIds"));
        assertEquals(21, guest.poll("getNoTurnEvent"));
        assertEquals(id(creator), Integer.parseInt(guest.get("turnPlayerId").toString()));
        assertEquals(2, ((Integer) guest.call("getInitialSlot")).intValue()); // место 0 - панель 2
        assertEquals(1, guest.poll("getTimeLimitResponse"));

        // ход создателя: вращение и буквы доходят до гостя
        creator.call("sendTurn", Integer.valueOf(1), "shift", "12");
        // Each turn command the creator sends reaches the guest as a code: 18 for the wheel shift,
        // with wheelShift holding 12, and 19 for a letter, with hintLetter holding it.
        assertEquals(18, guest.poll("getTurnCommand"));
        assertEquals(12, ((Integer) guest.get("wheelShift")).intValue());
        creator.call("sendTurn", Integer.valueOf(2), "letter", answer.substring(0, 1));
        assertEquals(19, guest.poll("getTurnCommand"));
        assertEquals(answer.charAt(0), ((Character) guest.get("hintLetter")).charValue());

        // неверная буква: ход переходит, сервер называет гостя обоим
        creator.call("sendTurn", Integer.valueOf(2), "letter", "Ъ");
        creator.call("sendNoTurn");
        assertEquals(19, guest.poll("getTurnCommand"));
        assertEquals(21, guest.poll("getNoTurnEvent"));
        assertEquals(21, creator.poll("getNoTurnEvent"));
        assertEquals(id(guest), Integer.parseInt(creator.get("turnPlayerId").toString()));

        // гость называет слово; итоги тура
        guest.call("sendTurn", Integer.valueOf(3), "word", answer);
        assertEquals(20, creator.poll("getTurnCommand"));
        assertEquals(answer, creator.get("hintWord"));
        creator.call("getGameEntry");
        assertEquals(22, creator.poll("getGameEntryResponse"));
    }

    @Test
    public void aPlayerQuittingMidRoundLeavesTheTableAndPassesTheTurn() throws Exception {
        NetClient creator = new NetClient(server.port());
        NetClient guest = new NetClient(server.port());
        seatTogether(creator, guest, "УХОД");
        // Seats are fetched before the puzzle here, the opposite order from the round above, and
        // the start still reaches the guest as 13 and then 21.
        creator.call("getPlayers");
        assertEquals(1, creator.poll("setPlayerSlots"));
        creator.call("downloadSignRequest");
        assertEquals(1, creator.poll("getDownloadInfo"));
        creator.call("startGame");
        assertEquals(13, guest.poll("getStartGame"));
        assertEquals(21, guest.poll("getNoTurnEvent"));

        // создатель уходит на своём ходу: гость становится создателем и ходит сам
        creator.call("quitGame");
        assertEquals(11, guest.poll("getEventGame", Boolean.TRUE));
        assertTrue(((Boolean) guest.get("created")).booleanValue());
        assertEquals(1, ((java.util.Vector) guest.get("playerIds")).size());
        assertEquals(21, guest.poll("getNoTurnEvent"));
        assertEquals(id(guest), Integer.parseInt(guest.get("turnPlayerId").toString()));
    }
}
