/** Константы протокола и состояние соединения для GameClient. */
public final class ProtocolHelper {
    /** Соль, добавляемая к паролю перед кодированием. */
    public static final String salt = "miracle2010";

    /** 0 - соединение есть, можно входить; 1 - нет соединения. */
    public static int checkState() {
        return GameClient.connected ? 0 : 1;
    }
}
