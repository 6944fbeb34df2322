/*
 * Keeps key state in static boolean flags that handleKey sets from Canvas key events. The flags
 * stay set until clear() drops them all, while a release and reset() touch only pressed. Raw
 * soft-key codes and the pound key are tested before the game-action lookup, and flags[0] is a
 * toggle rather than a press flag.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Флаги нажатых клавиш; update() читает их и сбрасывает через clear().
 */
public final class InputFlags {
    public static boolean pressed, selectPressed, upPressed, downPressed, leftPressed, rightPressed,
            leftArrowPressed, rightArrowPressed;
    public static boolean[] flags = new boolean[1]; // [0] - отладочный слой Screen

    public static void handleKey(int keyCode, boolean down, Canvas canvas) {
        // On release only pressed goes false; the direction and select flags keep their value
        // until clear() runs.
        if (!down) {
            pressed = false;
            return;
        }
        pressed = true;
        if (keyCode == -6) {
            leftPressed = true;
            return;
        }
        // Codes -6 and -7 return before getGameAction, so they never also raise a direction or
        // select flag.
        if (keyCode == -7) {
            rightPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_POUND) {
            // Each pound press flips flags[0], so a second press brings back its previous value.
            flags[0] = !flags[0];
            return;
        }
        int action = 0;
        try {
            // getGameAction may throw IllegalArgumentException for a code the device does not map;
            // action then stays 0, no case below matches, and the key sets only pressed.
            action = canvas.getGameAction(keyCode);
        } catch (Exception ignored) {
        }
        switch (action) {
            case Canvas.UP: upPressed = true; break;
            case Canvas.DOWN: downPressed = true; break;
            case Canvas.LEFT: leftArrowPressed = true; break;
            case Canvas.RIGHT: rightArrowPressed = true; break;
            case Canvas.FIRE: selectPressed = true; break;
        }
    }

    /** Палец поднят: как отпущенная клавиша. */
    public static void reset() {
        pressed = false;
    }

    public static void clear() {
        pressed = selectPressed = upPressed = downPressed = leftPressed = rightPressed =
                leftArrowPressed = rightArrowPressed = false;
    }
}
