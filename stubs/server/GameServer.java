/*
 * Заглушка (stand-in) игрового сервера "Поле чудес" для GameClient: не настоящий сервер.
 * Говорит ровно то, что GameClient шлёт и разбирает: клиент шлёт кадры "{q}команда"
 * (modified UTF-8 без префикса длины), сервер отвечает "{q}ответ" в UTF-8.
 * Аккаунты, игры и места - в памяти; загадки - из своего короткого списка.
 * Запуск: java stubs/server/GameServer.java [порт]   (по умолчанию 12000, только 127.0.0.1)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    static final String[][] PUZZLES = {
            {"Домашнее животное, которое ловит мышей.", "КОШКА"},
            {"Столица России.", "МОСКВА"},
            {"Самое глубокое озеро в мире.", "БАЙКАЛ"},
            {"Птица - символ мира.", "ГОЛУБЬ"},
            {"Зимняя обувь из войлока.", "ВАЛЕНКИ"}};
    static final int MAX_TURN_TIME = 60;

    static class Account {
        int id;
        String name, password;
        int score, avatar;
    }

    static class Game {
        int id, difficulty, turn;
        String name;
        Client creator;
        List<Client> players = new ArrayList<Client>();
        List<Client> waiting = new ArrayList<Client>();
        boolean started;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<Integer, Game> games = new HashMap<Integer, Game>();
    private final Random random = new Random();
    private int nextId = 1;
    private final ServerSocket server;

    public GameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    private final List<Client> clients = new ArrayList<Client>();

    /** Принимает клиентов в своём потоке; раз в 20 секунд шлёт всем "p" (связь жива). */
    public void start() {
        Thread ping = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (GameServer.this) {
                        for (Client c : clients) {
                            c.send("p{d}1");
                        }
                    }
                }
            }
        });
        ping.setDaemon(true);
        ping.start();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Client c = new Client(server.accept());
                        synchronized (GameServer.this) {
                            clients.add(c);
                        }
                        c.start();
                    }
                } catch (IOException closed) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 12000);
        System.out.println("Pole Chudes server stand-in on 127.0.0.1:" + s.port());
        s.start();
        Thread.currentThread().join();
    }

    class Client extends Thread {
        final Socket socket;
        final OutputStream out;
        Account account;
        Game game;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            setDaemon(true);
        }

        public void run() {
            try {
                out.write(0); // секунды сверх 60 до разрыва по тишине
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                    String text = new String(buf.toByteArray(), "UTF-8");
                    int last = text.lastIndexOf("{q}");
                    // последний кадр может быть неполным, пока не пришёл следующий или пауза
                    if (in.available() == 0) {
                        last = text.length();
                    }
                    String ready = text.substring(0, last);
                    buf.reset();
                    buf.write(text.substring(last).getBytes("UTF-8"));
                    for (String frame : ready.split("\\{q\\}")) {
                        if (frame.length() > 0) {
                            synchronized (GameServer.this) {
                                try {
                                    handle(frame);
                                } catch (RuntimeException badFrame) {
                                    send(frame.split("\\{d\\}")[0] + "{d}e");
                                }
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
            }
            synchronized (GameServer.this) {
                leave(this, "dc");
                clients.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void send(String message) {
            try {
                out.write(("{q}" + message).getBytes("UTF-8"));
                out.flush();
            } catch (IOException ignored) {
            }
        }

        String card() {
            return account.id + ";" + account.name + ";" + account.score;
        }

        void handle(String frame) throws IOException {
            String[] f = frame.split("\\{d\\}", -1);
            String cmd = f[0];
            if (cmd.equals("l")) {
                Map<String, String> p = params(f[1]);
                Account a = accounts.get(p.get("nickname"));
                if (a == null) {
                    a = new Account();
                    a.id = nextId++;
                    a.name = p.get("nickname");
                    a.password = p.get("password");
                    accounts.put(a.name, a);
                } else if (!a.password.equals(p.get("password"))) {
                    send("l{d}e");
                    return;
                }
                a.avatar = parse(p.get("avatar_id"));
                account = a;
                send("l{d}" + a.id + ";" + a.name + ";" + a.score + ";" + a.avatar);
            } else if (account == null) {
                send(cmd + "{d}e");
            } else if (cmd.equals("gws")) {
                send("gws{d}" + MAX_TURN_TIME);
            } else if (cmd.equals("grs") && f[1].equals("players")) {
                StringBuilder seats = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    seats.append(i > 0 ? "," : "").append(i < game.players.size() ? game.players.get(i).account.id : -1);
                }
                send("grs{d}" + seats);
            } else if (cmd.equals("grs")) {
                String name = params(f[2]).get("name");
                StringBuilder list = new StringBuilder();
                for (Game g : games.values()) {
                    if (!g.started && g.players.size() < 3 && (name == null || g.name.toUpperCase().contains(name.toUpperCase()))) {
                        list.append("{d}").append(g.id).append(';').append(g.name).append(';').append(g.players.size()).append(';').append(g.difficulty);
                    }
                }
                send("grs" + (list.length() > 0 ? list.toString() : "{d}nf"));
            } else if (cmd.equals("cr")) {
                Map<String, String> p = params(f[1]);
                for (Game g : games.values()) {
                    if (g.name.equals(p.get("name"))) {
                        send("cr{d}aex");
                        return;
                    }
                }
                leave(this, "q");
                Game g = new Game();
                g.id = nextId++;
                g.name = p.get("name");
                g.difficulty = parse(p.get("difficulty"));
                g.creator = this;
                g.players.add(this);
                games.put(g.id, g);
                game = g;
                send("cr{d}" + g.id);
            } else if (cmd.equals("j")) {
                Game g = games.get(parse(f[1]));
                if (g == null || g.started || g.players.size() >= 3) {
                    send("j{d}d");
                    return;
                }
                g.waiting.add(this);
                game = g;
                send("j{d}w");
                g.creator.send("a{d}j{d}" + card());
            } else if (cmd.equals("alw") || cmd.equals("d")) {
                // ответ создателя на просьбу войти
                Client joiner = waiting(parse(f[2]));
                if (joiner == null) {
                    return;
                }
                game.waiting.remove(joiner);
                if (cmd.equals("alw")) {
                    game.players.add(joiner);
                    joiner.send("j{d}alw");
                    broadcast(game, "a{d}alw{d}j{d}" + joiner.card() + ";" + joiner.account.avatar, joiner);
                } else {
                    joiner.game = null;
                    joiner.send("j{d}d");
                }
            } else if (cmd.equals("c")) {
                // ждущий уходит до ответа
                Game g = game;
                if (g != null && g.waiting.remove(this)) {
                    g.creator.send("c{d}j{d}" + account.id);
                    game = null;
                }
            } else if (cmd.equals("gps")) {
                if (f[1].equals("room_id")) {
                    send("gps{d}" + (game == null ? "nf" : String.valueOf(game.id)));
                    return;
                }
                StringBuilder list = new StringBuilder();
                for (Client c : game.players) {
                    list.append("{d}").append(c.card()).append(';').append(c.account.avatar);
                }
                send("gps" + list);
            } else if (cmd.equals("cb")) {
                // новый аватар видят все игроки игры: их телефоны заново просят список игроков
                account.avatar = parse(params(f[1]).get("avatar_id"));
                if (game != null && game.players.contains(this)) {
                    broadcast(game, "cb{d}" + account.avatar, null);
                } else {
                    send("cb{d}" + account.avatar);
                }
            } else if (cmd.equals("m")) {
                broadcast(game, "m{d}" + f[2] + "{d}" + account.id, null);
            } else if (cmd.equals("dld")) {
                String[] p = PUZZLES[random.nextInt(PUZZLES.length)];
                send("dld{d}" + p[0] + ":" + p[1]);
            } else if (cmd.equals("gs")) {
                game.started = true;
                game.turn = 0;
                broadcast(game, "gs{d}s{d}" + f[1], null);
                broadcast(game, "nt{d}" + game.players.get(0).account.id, null);
                broadcast(game, "te{d}" + MAX_TURN_TIME, null);
            } else if (cmd.equals("t")) {
                broadcast(game, "t{d}" + f[1] + "{d}" + f[2], this);
            } else if (cmd.equals("nt")) {
                game.turn = (game.turn + 1) % game.players.size();
                broadcast(game, "nt{d}" + game.players.get(game.turn).account.id, null);
                broadcast(game, "te{d}" + MAX_TURN_TIME, null);
            } else if (cmd.equals("ge")) {
                game.started = false;
                StringBuilder standings = new StringBuilder();
                for (Client c : game.players) {
                    standings.append("{d}").append(c.card());
                }
                send("ge" + standings);
            } else if (cmd.equals("q")) {
                leave(this, "q");
                send("q{d}ok");
            } else if (cmd.equals("dc")) {
                leave(this, "dc");
                send("dc{d}ok");
                socket.close();
            } else if (cmd.equals("p")) {
                send("p{d}1");
            }
        }
    }

    private Client waiting(int id) {
        for (Game g : games.values()) {
            for (Client c : g.waiting) {
                if (c.account.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Игрок уходит из игры (q) или со связи (dc): остальным событие, новый создатель - первый оставшийся. */
    private void leave(Client c, String how) {
        Game g = c.game;
        c.game = null;
        if (g == null) {
            return;
        }
        if (g.waiting.remove(c)) {
            g.creator.send("c{d}j{d}" + c.account.id);
            return;
        }
        int seat = g.players.indexOf(c);
        g.players.remove(c);
        if (g.players.isEmpty()) {
            games.remove(g.id);
            return;
        }
        if (g.creator == c) {
            g.creator = g.players.get(0);
        }
        broadcast(g, "a{d}" + how + "{d}" + c.account.id + ";" + c.account.name + "{d}" + g.id + "{d}" + g.creator.account.id, null);
        if (g.started && seat == g.turn) {
            g.turn = g.turn % g.players.size();
            broadcast(g, "nt{d}" + g.players.get(g.turn).account.id, null);
        } else if (g.started && seat < g.turn) {
            g.turn--;
        }
    }

    private static void broadcast(Game g, String message, Client except) {
        if (g == null) {
            return;
        }
        for (Client c : g.players) {
            if (c != except) {
                c.send(message);
            }
        }
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return m;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
