/**
 * Макет студии: задник (верх, стены, пол) и сетка табло на третьем экране.
 */
public final class Layout {
    public static Sprite topSprite, bottomSprite;
    public static Sprite[] sprites; // стены экранов 1-3, [3] - стойка ведущего
    public static Area[] slots;     // [0] - левый край места приза, [1] - его ширина и пол
    public static int topY, rowCount, rowHeight, leftX, columnCount, columnWidth;

    public static void load() {
        int w = Screen.screenWidth;
        topSprite = new Sprite("/layout/top");
        bottomSprite = new Sprite("/layout/bottom");
        sprites = new Sprite[4];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite("/layout/wall" + i);
        }
        // табло: клетки по ширине экрана, слово - во второй из четырёх строк
        columnCount = 12;
        columnWidth = (w - 8) / columnCount;
        leftX = (w << 1) + ((w - columnCount * columnWidth) >> 1);
        rowCount = 4;
        rowHeight = columnWidth + 6;
        topY = topSprite.height + 8;
        int standY = topY + rowCount * rowHeight + 20;
        slots = new Area[]{new Area(w << 1, standY, w, 8), new Area(w, standY + 48, w, 8)};
    }
}
