/**
 * Кодирование строк для протокола: безопасный ник, печатный пароль, UTF-8 вручную.
 */
public final class Encoder {
    private static final String HEX = "0123456789abcdef";

    /** Убирает из ника символы разметки протокола: { } ; = */
    public static String encode(String nickname) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            sb.append("{};=".indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }

    /** Байты в шестнадцатеричный текст. */
    public static String encodeToken(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX.charAt((data[i] >> 4) & 15)).append(HEX.charAt(data[i] & 15));
        }
        return sb.toString();
    }

    /** Разбор UTF-8 (1-3 байта на символ) без поддержки кодировок телефона. */
    public static String toText(byte[] data, int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int b = data[i] & 0xff;
            if (b >= 0xe0 && i + 2 < length) {
                sb.append((char) (((b & 0x0f) << 12) | ((data[i + 1] & 0x3f) << 6) | (data[i + 2] & 0x3f)));
                i += 2;
            } else if (b >= 0xc0 && i + 1 < length) {
                sb.append((char) (((b & 0x1f) << 6) | (data[i + 1] & 0x3f)));
                i++;
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }
}
