/** Прямоугольник экрана: область колеса, клетка табло, место макета. */
public final class Area {
    public int x, y, width, height, top, originX, originY;

    public Area(int x, int y, int width, int height) {
        this.x = originX = x;
        this.y = top = originY = y;
        this.width = width;
        this.height = height;
    }
}
