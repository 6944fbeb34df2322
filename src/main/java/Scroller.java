/**
 * Список с полосой выбора (рекорды, онлайн-списки).
 */
public final class Scroller {
    public static int left, width, height, originY, itemCount, selected;

    /** Верх полосы выбора. */
    public static int top() {
        return originY + selected * height;
    }

    /** Строка, сдвинутая на key, в байты (обратный сдвиг, если reverse). */
    public static byte[] decode(String text, int key, boolean reverse) {
        byte[] out = new byte[text.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (text.charAt(i) + (reverse ? key : -key));
        }
        return out;
    }
}
