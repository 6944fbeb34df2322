import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Отдельная копия GameClient (и всего, что он тянет) в своём загрузчике классов:
 * у GameClient всё статическое, а тесту нужны два игрока в одной JVM.
 */
final class NetClient {
    private final Class<?> client;

    NetClient(int port) throws Exception {
        URL[] urls = {new File("target/classes").toURI().toURL(), new File("target/microemulator.jar").toURI().toURL()};
        // The parent is the system loader's parent, so GameClient and everything it uses load
        // again from target/classes and target/microemulator.jar. This gives statics separate from
        // the test's own copy. The paths are relative to the working directory.
        client = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent()).loadClass("GameClient");
        set("host", "127.0.0.1");
        set("port", String.valueOf(port));
    }

    /**
     * Matches by name and argument count only, and the first match wins. Primitive parameters take
     * boxed values.
     */
    Object call(String name, Object... args) throws Exception {
        for (Method m : client.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Читает пришедшее и повторяет опрос name, пока он не вернёт не 0. */
    int poll(String name, Object... args) throws Exception {
        // Gives up after 5 s and returns 0, which the caller's assertEquals then reports.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            call("processIncoming");
            int r = ((Integer) call(name, args)).intValue();
            if (r != 0) {
                return r;
            }
            Thread.sleep(20);
        }
        return 0;
    }

    Object get(String field) throws Exception {
        Field f = client.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    void set(String field, Object value) throws Exception {
        client.getDeclaredField(field).set(null, value);
    }

    /** Соединение и вход; возвращает ответ входа (1 - принят, 2 - отказ). */
    int login(String name, String password) throws Exception {
        call("connect");
        // Arguments are boxed to fit call(), which matches by count only.
        call("startLogin", name, password, Integer.valueOf(0));
        return poll("getLoginResponse", Boolean.TRUE);
    }
}
