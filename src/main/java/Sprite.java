/*
 * Wraps an LCDUI Image and caches its width and height. The image is loaded from a resource named
 * name + ".png" or passed in directly. It draws anchored at its top-left corner, either as a whole
 * or through drawRegion with a transform code. A failed load leaves image null and the size 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int width,height;

    public Sprite() {
        height = 0;
        width = 0;
        image = null;
    }
    public Sprite(String name) {
        height = 0;
        width = 0;
        try {
            image = Image.createImage(name +".png");
            width = image.getWidth();
            height = image.getHeight();
        }
        catch (Exception e) {
            image = null;
        }
    }
    public Sprite(Image image) {
        try {
            this.image = image;
            // If image is null, getWidth throws a NullPointerException. It is caught here, and
            // width and height keep their default of 0.
            width = image.getWidth();
            height = image.getHeight();
        }
        catch (Exception e) {
            
        }
    }
    public final void clear() {
        height = 0;
        width = 0;
        image = null;
        // Drops the image reference and asks the VM to collect it, so the sprite no longer holds
        // the bitmap.
        System.gc();
    }
    public final void draw(Graphics g, int x, int y) {
        drawFrame(g, x, y, 0);
    }
    public final void drawFrame(Graphics g, int x, int y, int frame) {
        try {
            // Frame 0 draws the image unchanged. Any other value is passed as the transform
            // argument of drawRegion over the full width×height of the image.
            if (frame == 0) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawRegion(image,0,0,width,height,frame,x,y,Graphics.LEFT | Graphics.TOP);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
