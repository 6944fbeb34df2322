/** Запуск MIDlet под Headless MicroEmulator в JVM теста (один раз на JVM) и ожидание состояний игры. */
public final class Phone {
    interface Condition {
        boolean met();
    }

    /**
     * Headless.main must run only once per JVM. Later calls just wait for the menu again.
     */
    private static boolean started;

    /** Запускает игру и ждёт главного меню. */
    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            // With "--rms memory" record stores live only as long as this JVM, and all tests share
            // them.
            org.microemu.app.Headless.main(new String[]{"--propertiesjad", "target/pole-chudes.jad",
                    "--usesystemclassloader", "--rms", "memory", "Main"});
        }
        waitFor(new Condition() {
            public boolean met() {
                return WordGame.state == 1;
            }
        });
    }

    static void waitFor(Condition c) throws Exception {
        // 20 seconds per wait. The failure message shows state and screenState to tell where it
        // stuck.
        long end = System.currentTimeMillis() + 20000;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: state=" + WordGame.state + " screen=" + GameMenu.screenState);
            }
            Thread.sleep(20);
        }
    }

    /** Нажатие и отпускание клавиши на холсте игры, как от телефона. */
    static void key(int keyCode) {
        Main.screen.keyPressed(keyCode);
        Main.screen.keyReleased(keyCode);
    }

    /**
     * Жмёт клавишу, пока не выполнится условие: нажатие, пришедшее во время update,
     * стирается его InputFlags.clear(), как и на телефоне.
     */
    static void press(int keyCode, Condition until) throws Exception {
        // Up to 40 presses, each given 250 ms to take effect, then one final 20-second wait.
        for (int i = 0; i < 40 && !until.met(); i++) {
            key(keyCode);
            long end = System.currentTimeMillis() + 250;
            while (!until.met() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        waitFor(until);
    }
}
