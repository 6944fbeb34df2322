/*
 * Full-screen canvas that records the screen size in static fields, paints the game through
 * Main.game and routes key and pointer events to InputFlags and TouchHandler. A static suspended
 * flag blocks all input and makes paint cover the game with the warning image. sizeChanged sets
 * that flag when the screen turns wider than tall and the warning image is loaded.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class Screen extends Canvas implements CommandListener {
    public static int screenWidth, screenHeight;

    public static boolean suspended = false;

    public Screen() {
        setFullScreenMode(true);
        Screen.screenWidth = getWidth();
        Screen.screenHeight = getHeight();
    }

    public final void paint(Graphics g) {
        Main.game.draw(g);

        if (InputFlags.flags[0]) {
            /*
             *  Debug overlay: 1 for each of the first four sector values that is positive, else 0.
             *  Format: sector0, sector1, sector2, sector3
             */
            String info = ((WordGame.sectorWidths[0] > 0 ? 1 : 0) + ", " +
                    (WordGame.sectorWidths[1] > 0 ? 1 : 0) + ", " +
                    (WordGame.sectorWidths[2] > 0 ? 1 : 0) + ", " +
                    (WordGame.sectorWidths[3] > 0 ? 1 : 0));

            g.setColor(0x000000);
            // A 30-pixel black band under the red text keeps it readable over the game frame.
            g.fillRect(0, 0, screenWidth, 30);
            g.setColor(0xff0000);
            g.drawString(info, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        /* show the warning image while rotated to landscape */
        if (suspended && WordGame.warnImage != null && WordGame.warnImage.image != null) {
            int width = WordGame.warnImage.width >> 1;
            int height = WordGame.warnImage.height >> 1;

            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            WordGame.warnImage.draw(g, (screenWidth >> 1) - width, (screenHeight >> 1) - height);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (suspended) {
            return;
        }
        InputFlags.handleKey(keyCode, true, this);
    }

    protected final void keyReleased(int keyCode) {
        if (suspended) {
            return;
        }
        InputFlags.handleKey(keyCode, false, this);
    }

    public final void commandAction(Command c, Displayable d) {
    }

    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the pending paint has run, so the frame is on screen when
        // refresh returns.
        serviceRepaints();
    }

    protected final void pointerPressed(int x, int y) {
        if (suspended)
            return;
        TouchHandler.handlePointer(x, y);
    }

    protected final void pointerDragged(int x, int y) {

    }

    protected final void pointerReleased(int x, int y) {
        if (suspended) {
            return;
        }
        // Every release, wherever it lands, calls TouchHandler.handleBack with no coordinates.
        TouchHandler.handleBack();
    }

    protected final void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;

        if (Screen.screenWidth > Screen.screenHeight && WordGame.warnImage != null) {
            // In landscape with a warning image object whose picture is not loaded, suspended is
            // left as it was.
            if (WordGame.warnImage.image != null)
                suspended = true;
        } else {
            suspended = false;
        }
    }

    public static boolean openUrl(String url) {
        boolean canExit = false;
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served; any exception yields false.
            canExit = Main.instance.platformRequest(url);
        } catch (Exception ignored) {
        }
        return canExit;
    }

    protected final void hideNotify() {
        Main.game.pause();
    }

    protected final void showNotify() {
        WordGame.resume();
    }
}
