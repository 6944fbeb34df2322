/*
 * Starts the emulated game and walks the main menu by keys and touches, checking its initial items
 * and the Help screen. Each step waits on menu fields until the game has reacted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Пуск: логотип, главное меню, помощь - клавишами и касаниями. */
public class StartTest {
    @Test
    public void reachesMainMenuAndWalksIt() throws Exception {
        Phone.start();
        // At start the menu is on screen 0 with six items and item 1 disabled, and the font and
        // the effect height give non-zero sizes.
        assertEquals(0, GameMenu.screenState);
        assertEquals(6, GameMenu.itemCount);
        assertEquals("Новая игра", WordGame.config.get("MENU0"));
        assertFalse(((Boolean) GameMenu.itemEnabled.elementAt(1)).booleanValue());
        assertTrue(WordGame.font.stringWidth("Поле") > 0);
        assertTrue(Effect.computeHeight(3010) > 0);

        // вниз пропускает недоступное "Продолжить"
        GameMenu.selectedIndex = 0;
        Phone.press(Main.screen.getKeyCode(Canvas.DOWN), new Phone.Condition() {
            public boolean met() {
                return GameMenu.selectedIndex == 2;
            }
        });

        // касание строки "Помощь" выбирает её, второе касание открывает
        final int y = GameMenu.listY + 4 * GameMenu.lineHeight + 1;
        TouchHandler.handlePointer(Screen.screenWidth / 2, y);
        Phone.waitFor(new Phone.Condition() {
            public boolean met() {
                return GameMenu.selectedIndex == 4;
            }
        });
        TouchHandler.handlePointer(Screen.screenWidth / 2, y);
        Phone.waitFor(new Phone.Condition() {
            public boolean met() {
                return GameMenu.screenState == 52;
            }
        });

        // правая софт-клавиша возвращает в меню
        Phone.press(-7, new Phone.Condition() {
            public boolean met() {
                return GameMenu.screenState == 0;
            }
        });
    }
}
