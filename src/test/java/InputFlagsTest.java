/*
 * Checks InputFlags.handleKey on the emulated phone. It covers which flag each key raises and
 * shows that a release lowers only pressed. It also shows that reset clears pressed but keeps the
 * key flags, while clear drops them all. KEY_POUND toggles flags[0].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Правила клавиш. */
public class InputFlagsTest {
    @Test
    public void keysSetFlagsAndReleaseOnlyLowersPressed() throws Exception {
        Phone.start();
        WordGame.loading = true; // игровой цикл не сбрасывает флаги, пока идёт проверка
        try {
            InputFlags.clear();
            InputFlags.handleKey(-6, true, Main.screen);
            assertTrue(InputFlags.leftPressed && InputFlags.pressed);
            // Releasing -6 lowers pressed, but leftPressed stays set until clear.
            InputFlags.handleKey(-6, false, Main.screen);
            assertFalse(InputFlags.pressed);
            assertTrue(InputFlags.leftPressed);
            InputFlags.handleKey(-7, true, Main.screen);
            assertTrue(InputFlags.rightPressed);
            InputFlags.handleKey(Main.screen.getKeyCode(Canvas.FIRE), true, Main.screen);
            assertTrue(InputFlags.selectPressed);
            InputFlags.handleKey(Main.screen.getKeyCode(Canvas.LEFT), true, Main.screen);
            assertTrue(InputFlags.leftArrowPressed);
            InputFlags.reset();
            assertFalse(InputFlags.pressed);
            assertTrue(InputFlags.selectPressed);
            InputFlags.clear();
            assertFalse(InputFlags.leftPressed || InputFlags.rightPressed || InputFlags.selectPressed || InputFlags.leftArrowPressed);

            // Compared with its starting value, so the check holds whatever earlier tests left in
            // flags[0]; a second press must restore it.
            boolean overlay = InputFlags.flags[0];
            InputFlags.handleKey(Canvas.KEY_POUND, true, Main.screen);
            assertEquals(!overlay, InputFlags.flags[0]);
            InputFlags.handleKey(Canvas.KEY_POUND, true, Main.screen);
            assertEquals(overlay, InputFlags.flags[0]);
        } finally {
            InputFlags.clear();
            WordGame.loading = false;
        }
    }
}
