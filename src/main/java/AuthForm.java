/*
 * Shows a login form and copies what the user enters into public fields that other code can read.
 * show() builds a new Form each time and makes it current. It holds either the name field alone,
 * or the name field, a password, a confirmation field and two check boxes. When OK or Cancel is
 * pressed, commandAction copies the field text into name/password/confirmPassword and sets
 * okPressed or cancelPressed. While the form is open, itemStateChanged follows the first check box
 * and swaps the confirmation field at form index 2 between an uneditable copy and an editable
 * copy.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class AuthForm implements CommandListener, ItemStateListener {
    private Command okCommand;
    private Command cancelCommand;
    private Form form;
    private TextField nameField;
    private TextField passwordField;
    /**
     * Points at whichever of confirmField or confirmFieldAlt is currently placed at form index 2,
     * and commandAction reads the confirmation text from it.
     */
    private TextField activeConfirmField;
    private TextField confirmField;
    private TextField confirmFieldAlt;
    private ChoiceGroup checkGroup;
    public String name;
    public String password;
    public String confirmPassword;
    /**
     * Filled by ChoiceGroup.getSelectedFlags: index 0 is the first check box, which show seeds
     * from newPlayer, and index 1 is the second, seeded from remember. It is allocated only when
     * the form is not in name-only mode.
     */
    public boolean[] checkFlags;
    /**
     * Both flags are set to true by commandAction and are never cleared in this class.
     */
    public boolean okPressed;
    public boolean cancelPressed;
    private boolean nameOnly = false;
    /**
     * Last known state of the first check box, so itemStateChanged can tell a toggle of that box
     * apart from a change to the second one.
     */
    private boolean newPlayerChecked = false;

    AuthForm() {
        name = "";
        password = "";
        confirmPassword = "";
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);
        okPressed = false;
        cancelPressed = false;
    }

    public final void show(String name, String password, String confirmPassword, boolean remember, boolean newPlayer, boolean nameOnly) {
        // In name-only mode the password, confirmation and check-box members are not rebuilt, and
        // commandAction skips them.
        this.nameOnly = nameOnly;
        nameField = new TextField(WordGame.config.get("TEXT_ONLINE_NAME"), name, 25, TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        if(!nameOnly) {
            passwordField = new TextField(WordGame.config.get("TEXT_ONLINE_PASS"), password, 25, TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
            // The uneditable confirmation field is shown while the first box is unchecked. The
            // editable alternative below is shown while it is checked.
            confirmField = new TextField(WordGame.config.get("TEXT_ONLINE_CONFIRM_PASS"), confirmPassword, 25, TextField.PASSWORD | TextField.UNEDITABLE);
            confirmFieldAlt = new TextField(WordGame.config.get("TEXT_ONLINE_CONFIRM_PASS"), confirmPassword, 25, TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);            
            activeConfirmField = newPlayer? confirmFieldAlt : confirmField;
            checkGroup = new ChoiceGroup("", Choice.MULTIPLE);
            checkGroup.append(WordGame.config.get("TEXT_ONLINE_CHECK1"), null);
            checkGroup.append(WordGame.config.get("TEXT_ONLINE_CHECK2"), null);
            checkGroup.setSelectedIndex(0, newPlayer);
            checkGroup.setSelectedIndex(1, remember);
            checkFlags = new boolean[checkGroup.size()];
            checkFlags[0] = newPlayer;
            checkFlags[1] = remember;
            newPlayerChecked = newPlayer;
        }
        
        // The item order matters: itemStateChanged replaces the item at index 2, which must be the
        // active confirmation field.
        form = new Form(WordGame.config.get("TEXT_AUTORIZATION"), nameOnly? new Item[] {nameField} : new Item[] {nameField, passwordField, activeConfirmField, checkGroup});
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        if (!nameOnly) {
            form.setItemStateListener(this);
        }
        
        Display.getDisplay(Main.instance).setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // The name goes through Encoder.encode, but the passwords are stored as typed.
            name = Encoder.encode(nameField.getString());
            if (!nameOnly) {
                checkGroup.getSelectedFlags(checkFlags);
                password = passwordField.getString();
                confirmPassword = activeConfirmField.getString();
            }
            
            okPressed = true;
        } else if (command == cancelCommand) {
            // Cancel also saves the current text, so a later show() can refill the form with it.
            name = Encoder.encode(nameField.getString());
            if (!nameOnly) {
                password = passwordField.getString();
                confirmPassword = activeConfirmField.getString();
            }
            
            cancelPressed = true;
        }
    }

    public final void itemStateChanged(Item item) {
        if (item != checkGroup) {
            return;
        }
        
        checkGroup.getSelectedFlags(checkFlags);
        // Toggling only the second box still refreshes checkFlags, but it returns here without
        // swapping fields.
        if (newPlayerChecked == checkFlags[0]) {
            return;
        }
        
        newPlayerChecked = checkFlags[0];
        if (checkFlags[0]) {
            activeConfirmField = confirmFieldAlt;
        } else {
            activeConfirmField = confirmField;
        }
        
        // The newly shown confirmation field is emptied, so text entered before a toggle is
        // discarded.
        activeConfirmField.setString("");
        try {
            // Form.set throws IllegalStateException if the item already belongs to a container.
            // That exception is ignored here, and the form keeps its previous item.
            form.set(2, activeConfirmField);
        } catch (IllegalStateException e) {
            
        }
    }
}
