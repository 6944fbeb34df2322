/*
 * Builds the game's resource files from code and writes them under src/main/resources. It produces
 * config.dat from a text file, bitmap font strips with width tables, flat-colour PNG pictures,
 * named image archives (.pak) and four animation sets with their frame tables. Drawing helpers
 * such as box, text, ring and the arrows return ARGB images. pak stores several images with names
 * and sizes, followed by deflated raw RGBA rows, and Anim pairs a sprite archive with a .dat of
 * frame records; each run overwrites the output files.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Генератор ресурсов игры (не запускается сборкой): заглушки-рисунки плоских цветов
 * для экрана 240x320, шрифт из DejaVu Sans, наборы анимаций, архивы .pak и config.dat.
 * Запуск из корня проекта: java tools/ResourceGen.java
 */
public class ResourceGen {
    static final File OUT = new File("src/main/resources");
    /**
     * Every label and glyph derives its size and style from this one font.
     */
    static final Font BASE = loadFont();
    static final Color INK = new Color(0x1A1A60);
    static final String[] SYMBOLS = {"100", "Б", "250", "400", "x2", "150", "500", "0", "200", "П", "300", "750",
            "100", "Б", "350", "600", "x2", "50", "450", "0", "1000", "П", "200", "800"};
    static final int AVATARS = 6;

    public static void main(String[] args) throws Exception {
        config();
        font();
        png("icon", box(32, 32, 0xE0A020, "ПЧ", 14));
        png("active_player", star(14, 0xE03030));
        png("warn", box(200, 60, 0xFFFFFF, "Поверните телефон", 14));
        png("menu/background", background());
        png("menu/arrow", arrow(24, 16));
        for (int i = 0; i < AVATARS; i++) {
            // AVATAR_COLORS is declared further down, but as a static field it is initialised
            // before main runs.
            png("menu/avatar" + i, box(56, 56, AVATAR_COLORS[i], String.valueOf(i + 1), 24));
            png("menu/avatar_locked" + i, box(56, 56, 0x909090, (i + 1) + " X", 18));
        }
        png("layout/top", box(240, 40, 0x3A2A80, "", 0));
        png("layout/bottom", box(240, 40, 0x6A4A30, "", 0));
        int[] walls = {0x8FB8E8, 0xB89FE0, 0x9FD8C0, 0xC08040};
        // Wall i takes colour walls[i]: four 240x80 plates.
        for (int i = 0; i < 4; i++) png("layout/wall" + i, box(240, 80, walls[i], "", 0));
        cloud();
        letterScreen();
        reel();
        animations();
    }

    static Font loadFont() {
        try {
            // On any failure, such as a missing file or bad font data, a font requested by name is
            // used instead, so generation still runs.
            return Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        } catch (Exception e) {
            return new Font("DejaVu Sans", Font.PLAIN, 12);
        }
    }

    // ---------- config ----------
    static void config() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : Files.readAllLines(new File("tools/config.txt").toPath())) {
            // Comment lines and lines without a colon are dropped; each kept line goes out with
            // writeUTF, a two-byte length followed by modified UTF-8, in file order.
            if (line.startsWith("#") || line.indexOf(':') < 0) continue;
            out.writeUTF(line);
        }
        write("config.dat", bytes.toByteArray());
    }

    // ---------- font: глифы подряд в полосе, .dat: число, интервал, (writeUTF символ, ширина) ----------
    static void font() throws Exception {
        String cyr = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        String[] sets = {cyr + "0123456789.,:;!?-()\"'«»/%+=*№#",
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz&_<>[]@$",
                "—–…×•°{}|~"};
        Font f = BASE.deriveFont(Font.PLAIN, 13f);
        FontMetrics fm = metrics(f);
        // Strip height is ascent plus descent, so every glyph shares one baseline at y = ascent.
        int h = fm.getAscent() + fm.getDescent();
        for (int s = 0; s < sets.length; s++) {
            String chars = sets[s];
            int total = 0;
            // Strip width is the sum of the character widths, so glyphs sit side by side with no
            // gaps and the last one ends at the right edge.
            for (char c : chars.toCharArray()) total += fm.charWidth(c);
            BufferedImage img = new BufferedImage(total, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = gfx(img);
            g.setFont(f);
            g.setColor(INK);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The header is the character count and a zero byte; the count is a single byte, so a
            // set must stay under 256 characters.
            out.writeByte(chars.length());
            out.writeByte(0);
            int x = 0;
            for (char c : chars.toCharArray()) {
                g.drawString(String.valueOf(c), x, fm.getAscent());
                // Each record is the character as writeUTF followed by its width in one byte, in
                // strip order, so a reader can find each glyph's x offset by summing the widths
                // before it.
                out.writeUTF(String.valueOf(c));
                out.writeByte(fm.charWidth(c));
                x += fm.charWidth(c);
            }
            png("fonts/fontName/font_" + s, img);
            write("fonts/fontName/font_" + s + ".dat", bytes.toByteArray());
        }
    }

    // ---------- пузырь ведущего ----------
    static void cloud() throws Exception {
        Map<String, BufferedImage> m = new LinkedHashMap<>();
        int t = 8;
        BufferedImage angle = img(t, t), line = img(t, t), ground = box(t, t, 0xFFFFFF, "", 0);
        Graphics2D g = gfx(angle);
        g.setColor(Color.WHITE);
        // The circle is twice the tile size, so only its top-left quarter lands in the tile and
        // forms a rounded corner.
        g.fillOval(0, 0, 2 * t, 2 * t);
        g.setColor(INK);
        g.drawOval(0, 0, 2 * t, 2 * t);
        g = gfx(line);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, t, t);
        g.setColor(INK);
        g.drawLine(0, 0, 0, t);
        BufferedImage mouth = img(t, t);
        g = gfx(mouth);
        g.setColor(Color.WHITE);
        // The mouth tile is the upper-left half triangle, with its left edge and diagonal
        // outlined.
        g.fillPolygon(new int[]{0, t, 0}, new int[]{0, 0, t}, 3);
        g.setColor(INK);
        g.drawLine(0, 0, 0, t);
        g.drawLine(0, t, t, 0);
        BufferedImage scroll = img(t, t);
        g = gfx(scroll);
        g.setColor(new Color(0xD03030));
        g.fillPolygon(new int[]{0, t, t / 2}, new int[]{t - 2, t - 2, 1}, 3);
        m.put("angle", angle);
        m.put("line", line);
        m.put("ground", ground);
        m.put("mouth", mouth);
        m.put("scroll", scroll);
        // LinkedHashMap keeps insertion order, and pak writes the names and images in that order.
        pak("cloud/cloud.pak", m);
    }

    // ---------- экран букв: блокнот с алфавитом в местах LetterScreen.layoutSlots (класс 2) ----------
    static void letterScreen() throws Exception {
        Map<String, BufferedImage> m = new LinkedHashMap<>();
        int cell = 26, cols = 7;
        m.put("task0", box(8, 8, 0xF0E0B0, "", 0));
        BufferedImage page = box(240, 84, 0xFFFFF0, "", 0);
        Graphics2D g = gfx(page);
        g.setColor(new Color(0xC0A060));
        g.setStroke(new BasicStroke(3));
        // With stroke 3, a 235x79 rectangle drawn from (2, 2) keeps the frame inside the 240x84
        // page.
        g.drawRect(2, 2, 235, 79);
        m.put("task1", page);
        m.put("task2", box(240, 6, 0xC0A060, "", 0));
        String alphabet = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
        BufferedImage pad = box(240, 183, 0xFFF8C8, "", 0);
        g = gfx(pad);
        g.setColor(new Color(0x90B0E0));
        for (int y = 20; y < 183; y += 10) g.drawLine(0, y, 240, y);
        Font f = BASE.deriveFont(Font.BOLD, 16f);
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        g.setColor(INK);
        for (int i = 0; i < alphabet.length(); i++) {
            // Each row shifts 3 pixels right and each column 3 pixels up, giving a slanted grid:
            // letter 8 (column 1, row 1) lands at x = 9 + 26 + 3 = 38, y = 29 + 30 - 3 = 56.
            int x = 9 + (i % cols) * cell + (i / cols) * 3;
            int y = 29 + (i / cols) * (cell + 4) - (i % cols) * 3;
            String s = alphabet.substring(i, i + 1);
            // Centred in its cell: horizontally by string width, vertically by putting the
            // baseline at (cell + ascent - descent) / 2 below the cell top.
            g.drawString(s, x + (cell - fm.stringWidth(s)) / 2, y + (cell + fm.getAscent() - fm.getDescent()) / 2);
        }
        m.put("notepad", pad);
        m.put("closed_letter", box(18, 22, 0x2050C0, "", 0));
        m.put("open_letter", box(18, 22, 0xFFFFFF, "", 0));
        BufferedImage cross = img(cell, cell);
        g = gfx(cross);
        g.setColor(new Color(0xD02020));
        g.setStroke(new BasicStroke(3));
        g.drawLine(4, 4, cell - 4, cell - 4);
        g.drawLine(cell - 4, 4, 4, cell - 4);
        m.put("cross", cross);
        BufferedImage pen = img(12, 22);
        g = gfx(pen);
        g.setColor(new Color(0x208020));
        g.fillPolygon(new int[]{0, 6, 12}, new int[]{22, 0, 22}, 3);
        m.put("pen", pen);
        m.put("trace", ring(30, 0x20A020));
        m.put("clock", box(36, 22, 0xFFFFFF, "", 0));
        pak("letterScreen/letter_screen.pak", m);
    }

    // ---------- барабан: метки секторов, ленты окна, части окна (красный - прозрачный) ----------
    static void reel() throws Exception {
        Map<String, BufferedImage> m = new LinkedHashMap<>();
        m.put("ruchka", box(6, 10, 0xE0A020, "", 0));
        for (String s : SYMBOLS) {
            // SYMBOLS repeats values such as "100", "x2" and "0", and this check skips a symbol
            // already drawn, so each distinct label is added once.
            if (m.containsKey("secondReel_" + s)) continue;
            // Four labels per symbol in sizes 13 down to 10, keyed symbol_0 to symbol_3, plus one
            // size-14 label for the second reel.
            for (int j = 0; j < 4; j++) m.put(s + "_" + j, text(s, 13 - j, 0x1A1A60));
            m.put("secondReel_" + s, text(s, 14, 0x1A1A60));
        }
        int red = 0xFF0000, frame = 0x3A2A80;
        BufferedImage p1 = box(40, 36, red, "", 0);
        m.put("0", p1);
        m.put("1", box(4, 36, frame, "", 0));
        m.put("2", box(48, 4, frame, "", 0));
        m.put("3", box(4, 36, frame, "", 0));
        m.put("4", box(48, 4, frame, "", 0));
        m.put("5", box(48, 44, frame, "", 0));
        m.put("6", box(40, 24, 0xFFFFFF, "", 0));
        m.put("7", box(4, 4, frame, "", 0));
        pak("reel/reel.pak", m);
    }

    // ---------- наборы анимаций 0-3 ----------
    static void animations() throws Exception {
        // 0: логотип
        Anim a = new Anim();
        a.sprite(logo(0xE0A020));
        a.sprite(logo(0xF0C040));
        // Each frame is {first value, sprite index, x offset, y offset}; the offsets must stay
        // within -512..511 to fit the packed record written by save.
        a.anim(new int[][]{{20, 0, -100, -60}, {25, 1, -100, -60}});
        // Only set 0 is saved with first set to true, which puts an extra byte 4 before its
        // animation count.
        a.save(0, true);
        // 1: рамка аватара в меню, 1000-1004
        a = new Anim();
        int[] frames = {0x3A2A80, 0xE0A020, 0xE0A020, 0xD03030, 0x20A020};
        for (int c : frames) a.sprite(ring(84, c));
        // Animation i is a single frame showing ring sprite i.
        for (int i = 0; i < 5; i++) a.anim(new int[][]{{2, i, 0, 0}});
        a.save(1, false);
        // 2: один аватар на анимацию 2000+n: моргание, затем покой
        a = new Anim();
        for (int i = 0; i < AVATARS; i++) {
            a.sprite(box(56, 72, AVATAR_COLORS[i], String.valueOf(i + 1), 22));
            // Masking each channel with 0xB0 darkens the colour, so 0xF08080 becomes 0xB08080;
            // sprite 2i is the normal face and 2i+1 the darker one.
            a.sprite(box(56, 72, AVATAR_COLORS[i] & 0xB0B0B0, String.valueOf(i + 1), 22));
        }
        // Each animation shows the dark sprite first, then the normal one; the x offset -28 is
        // half the 56-pixel width.
        for (int i = 0; i < AVATARS; i++) a.anim(new int[][]{{3, 2 * i + 1, -28, 0}, {40, 2 * i, -28, 0}});
        a.save(2, false);
        // 3: студия, 3000-3013
        a = new Anim();
        a.sprite(box(18, 4, 0xD03030, "", 0));                    // 0 подложка курсора
        a.sprite(board(0x3A2A80));                                 // 1 табло
        a.sprite(board(0x6A50C0));                                 // 2 табло, подсветка
        a.sprite(box(17, 21, 0x2050C0, "", 0));                    // 3 клетка закрыта
        a.sprite(box(9, 21, 0x80A0E0, "", 0));                     // 4 клетка поворачивается
        a.sprite(box(17, 21, 0xFFFFFF, "", 0));                    // 5 клетка открыта
        a.sprite(ring(30, 0xE0A020));                              // 6 подсветка буквы
        a.sprite(ring(30, 0xD03030));                              // 7
        a.sprite(arrowDown(16, 14, 0xD03030));                     // 8 стрелка барабана
        a.sprite(arrowDown(16, 14, 0xF0C040));                     // 9
        a.sprite(img(1, 1));                                       // 10 (прозрачно)
        a.sprite(wheelRim());                                      // 11 обод барабана
        a.sprite(box(60, 40, 0xE0A020, "Приз", 14));               // 12 место приза
        a.sprite(box(60, 40, 0xF0C040, "Приз!", 14));              // 13
        a.sprite(box(60, 100, 0xC08040, "Ведущий", 11));           // 14 ведущий молчит
        a.sprite(box(60, 100, 0xD09050, "Ведущий", 11));           // 15 ведущий говорит
        a.anim(new int[][]{{5, 0, 0, 0}});                          // 3000
        a.anim(new int[][]{{3, 1, 0, -29}});                        // 3001
        a.anim(new int[][]{{5, 2, 0, -29}, {5, 1, 0, -29}});        // 3002
        a.anim(new int[][]{{30, 14, 0, 0}});                        // 3003
        a.anim(new int[][]{{3, 15, 0, 0}, {3, 14, 0, 0}});          // 3004
        // The middle frame uses the 9-wide sprite shifted 4 right, which centres it on the 17-wide
        // cell ((17 - 9) / 2 = 4).
        a.anim(new int[][]{{2, 3, 0, 0}, {2, 4, 4, 0}, {2, 5, 0, 0}}); // 3005
        a.anim(new int[][]{{4, 6, 0, 0}, {4, 7, 0, 0}});            // 3006
        a.anim(new int[][]{{4, 8, 0, 0}, {4, 9, 0, 0}});            // 3007
        a.anim(new int[][]{{4, 10, 0, 0}});                         // 3008
        a.anim(new int[][]{{4, 10, 0, 0}});                         // 3009
        a.anim(new int[][]{{4, 11, 0, 0}});                         // 3010
        a.anim(new int[][]{{6, 13, 0, 0}, {6, 12, 0, 0}});          // 3011
        a.anim(new int[][]{{8, 12, 0, 0}});                         // 3012
        a.anim(new int[][]{{6, 12, 0, 0}, {6, 13, 0, 0}});          // 3013
        a.save(3, false);
    }

    static final int[] AVATAR_COLORS = {0xF08080, 0x80C0F0, 0x90E090, 0xF0D070, 0xC090E0, 0xF0A060};

    static class Anim {
        List<BufferedImage> sprites = new ArrayList<>();
        List<int[][]> anims = new ArrayList<>();

        void sprite(BufferedImage i) { sprites.add(i); }

        void anim(int[][] f) { anims.add(f); }

        /**
         * The .dat holds an optional lead byte, the animation count, then per animation its frame
         * count and per frame one byte from fr[0], a constant byte 1 and an 8-byte packed long.
         * Sprites go to id.pak keyed "0", "1" and so on in the order they were added, so frame
         * sprite indexes refer to those keys.
         */
        void save(int id, boolean first) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (first) out.writeByte(4);
            out.writeByte(anims.size());
            for (int[][] frames : anims) {
                out.writeByte(frames.length);
                for (int[] fr : frames) {
                    out.writeByte(fr[0]);
                    out.writeByte(1);
                    // The sprite index sits from bit 23 up, and each offset is biased by 512 into
                    // a 10-bit field (bits 13-22 for x, 3-12 for y), with the low 3 bits zero;
                    // frame {20, 0, -100, -60} packs 412 << 13 | 452 << 3.
                    out.writeLong(((long) fr[1] << 23) | ((long) (fr[2] + 512) << 13) | ((long) (fr[3] + 512) << 3));
                }
            }
            write(id + ".dat", bytes.toByteArray());
            Map<String, BufferedImage> m = new LinkedHashMap<>();
            for (int i = 0; i < sprites.size(); i++) m.put(String.valueOf(i), sprites.get(i));
            pak(id + ".pak", m);
        }
    }

    // ---------- рисунки ----------
    static BufferedImage img(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D gfx(BufferedImage i) {
        Graphics2D g = i.createGraphics();
        // Antialiasing on shapes and text gives edges partly transparent pixels in the ARGB
        // images.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static FontMetrics metrics(Font f) {
        // The 1x1 image only supplies a Graphics2D for measuring; nothing is drawn on it.
        return gfx(img(1, 1)).getFontMetrics(f);
    }

    /** Прямоугольник цвета rgb с надписью по центру. */
    static BufferedImage box(int w, int h, int rgb, String label, int size) {
        BufferedImage i = img(w, h);
        Graphics2D g = gfx(i);
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        // A size of 0 means no label, which is how the plain colour plates are made.
        if (size > 0) centered(g, label, size, w, h, INK);
        return i;
    }

    static void centered(Graphics2D g, String label, int size, int w, int h, Color c) {
        g.setFont(BASE.deriveFont(Font.BOLD, (float) size));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(c);
        // A baseline at (h + ascent - descent) / 2 centres the ascent-plus-descent box vertically
        // within h.
        g.drawString(label, (w - fm.stringWidth(label)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
    }

    static BufferedImage text(String s, int size, int rgb) {
        FontMetrics fm = metrics(BASE.deriveFont(Font.BOLD, (float) size));
        // The image is exactly as tall as the text and 2 pixels wider than it.
        BufferedImage i = img(fm.stringWidth(s) + 2, fm.getAscent() + fm.getDescent());
        centered(gfx(i), s, size, i.getWidth(), i.getHeight(), new Color(rgb));
        return i;
    }

    static BufferedImage ring(int d, int rgb) {
        BufferedImage i = img(d, d);
        Graphics2D g = gfx(i);
        g.setColor(new Color(rgb));
        g.setStroke(new BasicStroke(4));
        // Inset by 2 and shrunk by 5, so the 4-pixel stroke stays inside the d-by-d image.
        g.drawOval(2, 2, d - 5, d - 5);
        return i;
    }

    static BufferedImage star(int d, int rgb) {
        BufferedImage i = img(d, d);
        Graphics2D g = gfx(i);
        g.setColor(new Color(rgb));
        // A filled triangle with its flat side on top and its point at the bottom centre.
        g.fillPolygon(new int[]{0, d, d / 2}, new int[]{0, 0, d}, 3);
        return i;
    }

    static BufferedImage arrow(int w, int h) {
        BufferedImage i = img(w, h);
        Graphics2D g = gfx(i);
        g.setColor(new Color(0xD03030));
        g.fillPolygon(new int[]{0, w, w / 2}, new int[]{h, h, 0}, 3);
        return i;
    }

    static BufferedImage arrowDown(int w, int h, int rgb) {
        BufferedImage i = img(w, h);
        Graphics2D g = gfx(i);
        g.setColor(new Color(rgb));
        g.fillPolygon(new int[]{0, w, w / 2}, new int[]{0, 0, h}, 3);
        return i;
    }

    static BufferedImage logo(int rgb) {
        BufferedImage i = box(180, 120, rgb, "", 0);
        Graphics2D g = gfx(i);
        // Centring in heights 80 and 170 puts the middles of the two lines at y 40 and y 85 in the
        // 120-pixel logo.
        centered(g, "ПОЛЕ ЧУДЕС", 22, 180, 80, INK);
        centered(g, "2010", 20, 180, 170, new Color(0xD03030));
        return i;
    }

    static BufferedImage background() {
        BufferedImage i = box(240, 320, 0xFFF4D8, "", 0);
        Graphics2D g = gfx(i);
        g.setColor(new Color(0x3A2A80));
        g.fillRect(0, 0, 240, 90);
        // As in logo, centring in heights 70 and 140 puts the two lines' middles at y 35 and y 70.
        centered(g, "ПОЛЕ ЧУДЕС", 26, 240, 70, new Color(0xF0C040));
        centered(g, "2010", 16, 240, 140, Color.WHITE);
        return i;
    }

    /** Табло на весь третий экран: 4 строки по 25, сетка 12 столбцов по 19. */
    static BufferedImage board(int rgb) {
        BufferedImage i = img(240, 108);
        Graphics2D g = gfx(i);
        g.setColor(new Color(rgb));
        g.setStroke(new BasicStroke(4));
        // A 4-pixel border inset by 2 stays within the 240x108 image.
        g.drawRect(2, 2, 235, 103);
        return i;
    }

    /** Обод барабана: центр (175, 63) в рисунке 320x130, как у ReelScreen для класса 2. */
    static BufferedImage wheelRim() {
        BufferedImage i = img(320, 130);
        Graphics2D g = gfx(i);
        g.setColor(new Color(0x3A2A80));
        g.setStroke(new BasicStroke(4));
        g.setClip(0, 0, 176, 130); // видна только левая половина барабана
        // A bounding box at (4, 7) of size 342x112 centres the ellipse at (175, 63) with radii 171
        // and 56; the clip keeps only x below 176.
        g.drawOval(175 - 171, 63 - 56, 342, 112);
        return i;
    }

    // ---------- запись ----------
    static void png(String name, BufferedImage i) throws Exception {
        File f = new File(OUT, name + ".png");
        // Parent folders are created as needed, and an existing file is replaced.
        f.getParentFile().mkdirs();
        ImageIO.write(i, "png", f);
    }

    static void write(String name, byte[] data) throws Exception {
        File f = new File(OUT, name);
        f.getParentFile().mkdirs();
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /** Архив SpriteArchive: без палитр, каждый рисунок RGBA, поток IDAT. */
    static void pak(String name, Map<String, BufferedImage> images) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: a fixed int and four fixed bytes, the image count, every name in map order, a
        // zero short, the count again as a packed number, width and height per image, and last
        // each image's deflated data prefixed by its packed length.
        out.writeInt(0x4847494D);
        out.write(new byte[]{0, 0, 0, 6});
        out.writeShort(images.size());
        for (String n : images.keySet()) out.writeUTF(n);
        out.writeShort(0);
        packed(out, images.size());
        for (BufferedImage i : images.values()) {
            packed(out, i.getWidth());
            packed(out, i.getHeight());
        }
        for (BufferedImage i : images.values()) {
            byte[] idat = idat(i);
            packed(out, idat.length);
            out.write(idat);
        }
        write(name, bytes.toByteArray());
    }

    static void packed(DataOutputStream out, int v) throws Exception {
        // Seven bits per byte, low bits first, with the high bit set while more bytes follow: 300
        // becomes 0xAC, then 0x02.
        while (v >= 0x80) {
            out.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.writeByte(v);
    }

    static byte[] idat(BufferedImage i) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < i.getHeight(); y++) {
            // Each row starts with a 0 byte, the PNG "no filter" type, followed by R, G, B and A
            // bytes for each pixel.
            raw.write(0);
            for (int x = 0; x < i.getWidth(); x++) {
                int p = i.getRGB(x, y);
                // write(int) keeps only the low 8 bits, so each shift picks out one channel of the
                // ARGB int.
                raw.write(p >> 16);
                raw.write(p >> 8);
                raw.write(p);
                raw.write(p >>> 24);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        return z.toByteArray();
    }
}
