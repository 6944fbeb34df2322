/*
 * Exercises the registration windows over the running emulated game: demo minutes, the moment
 * RegThread takes the screen, country choice, serial entry and the send-to-friend form. Each
 * method builds a GlomoRegistrator for Main.instance and hands it to WindowsManager.init together
 * with the game's screen. It then drives the windows by calling commandAction with an OK command
 * and waits until the Display shows the expected class. After every method the demo counter
 * returns to 0, Russian strings are loaded and the main display is restored, so later classes find
 * the game screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import FenteTro.GlomoRegistrator;
import belraRen.ActivateTextAlert;
import belraRen.CountryList;
import belraRen.RegThread;
import belraRen.Resources;
import belraRen.SendToFriendForm;
import belraRen.SentToFriendAlert;
import belraRen.SerialNumberForm;
import belraRen.SerialNumberWrongAlert;
import belraRen.StartAlert;
import belraRen.WindowsManager;

/** Регистрация: демо-минуты, DELAY, окна и их переходы. */
public class RegistrationTest {
    /**
     * Windows receive this fresh OK command through commandAction, with no key press involved.
     */
    private static Command ok() {
        return new Command("OK", Command.OK, 1);
    }

    private static Displayable current() {
        return Display.getDisplay(Main.instance).getCurrent();
    }

    /**
     * The raw Class lets any window type be matched. Phone.waitFor gives up after 20 seconds.
     */
    private static void waitForWindow(final Class type) throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean met() {
                return type.isInstance(current());
            }
        });
    }

    /**
     * Phone.start runs first and waits for the game's main menu before Main.instance and
     * Main.screen are handed to the registrator and WindowsManager.
     */
    private static GlomoRegistrator registrator() throws Exception {
        Phone.start();
        GlomoRegistrator registrator = new GlomoRegistrator(Main.instance);
        WindowsManager.init(Main.screen, Main.instance, registrator);
        return registrator;
    }

    /**
     * These resets run in this order whatever the outcome: demo minutes to 0 through a new
     * registrator, then the Russian menu language, then the main display. It waits until the game
     * Screen is current again.
     */
    @After
    public void backToGame() throws Exception {
        new GlomoRegistrator(Main.instance).setDemoModeElapsed(0);
        Resources.loadInterfaceLanguage(Resources.MENU_LANGUAGE_RU);
        WindowsManager.switchDisplay(WindowsManager.DSP_MAIN);
        waitForWindow(Screen.class);
    }

    @Test
    public void demoMinutesPersistAndTheWindowsTakeOverAtDelay() throws Exception {
        GlomoRegistrator registrator = registrator();
        // A second registrator reads 2 back, so the elapsed minutes live in storage, not in the
        // object.
        assertEquals(2, registrator.setDemoModeElapsed(2));
        assertEquals(2, new GlomoRegistrator(Main.instance).getDemoModeElapsed());
        assertFalse(registrator.isRegistered());

        // DELAY=3 из флагов: на двух минутах окна не появляются, на трёх - сразу
        RegThread counting = new RegThread(Main.instance, registrator);
        counting.start();
        Thread.sleep(500);
        assertTrue(current() instanceof Screen);
        counting.interrupt(); // иначе через минуту он заберёт экран у следующего теста
        counting.join();
        registrator.setDemoModeElapsed(3);
        new RegThread(Main.instance, registrator).start();
        waitForWindow(StartAlert.class);
    }

    @Test
    public void countryChoiceSetsLanguageAndShowsItsNumber() throws Exception {
        GlomoRegistrator registrator = registrator();
        // Finds Germany by its country code. The index stays -1 if no entry has the code de.
        int germany = -1;
        for (int i = 0; i < registrator.getCountriesList().size(); i++) {
            if ("de".equals(((FenteTro.GlomoCountryShort) registrator.getCountriesList().elementAt(i)).code())) {
                germany = i;
            }
        }
        CountryList list = new CountryList(registrator, true);
        list.setSelectedIndex(germany, true);
        // Choosing Germany loads English strings. The activation text must contain both that
        // country's registration number and the activation key.
        list.commandAction(ok(), list);
        waitForWindow(ActivateTextAlert.class);
        assertEquals("Activate game", Resources.MENU_ACTIVATE_GAME);
        String text = ((ActivateTextAlert) current()).getString();
        assertTrue(text, text.indexOf(registrator.getCountryInfo().srvNumReg()) >= 0);
        assertTrue(text, text.indexOf(registrator.getActivationKey()) >= 0);

        // Choosing index 0 loads the Russian strings again.
        list = new CountryList(registrator, true);
        list.setSelectedIndex(0, true); // Россия
        list.commandAction(ok(), list);
        waitForWindow(ActivateTextAlert.class);
        assertEquals("Активировать игру", Resources.MENU_ACTIVATE_GAME);
    }

    @Test
    public void serialIsRefusedAndFriendSmsNeedsANumber() throws Exception {
        GlomoRegistrator registrator = registrator();
        // A twelve-digit serial is refused with SerialNumberWrongAlert.
        SerialNumberForm serial = new SerialNumberForm(registrator);
        serial.setString("123456789012");
        serial.commandAction(ok(), serial);
        waitForWindow(SerialNumberWrongAlert.class);

        // An empty phone number produces the failure text.
        SendToFriendForm friend = new SendToFriendForm(registrator);
        friend.setString("");
        friend.commandAction(ok(), friend);
        waitForWindow(SentToFriendAlert.class);
        assertEquals(Resources.TEXT_SENT_FAILED, ((SentToFriendAlert) current()).getString());
        friend.setString("+79001234567");
        friend.commandAction(ok(), friend);
        // Both the class and the text are checked, because the failure alert of the same class may
        // still be on screen.
        Phone.waitFor(new Phone.Condition() {
            public boolean met() {
                return current() instanceof SentToFriendAlert
                        && Resources.TEXT_SENT_OK.equals(((SentToFriendAlert) current()).getString());
            }
        });
    }
}
