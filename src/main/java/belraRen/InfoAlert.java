/*
 * Base for the modal registration alerts. The constructor fixes the display that OK opens and can
 * add a Back command, and commandAction routes by command type.
 */
package belraRen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Окно-сообщение регистрации: OK ведёт в окно okDisplay, "Назад" (если есть) - в меню активации.
 */
abstract class InfoAlert extends Alert implements CommandListener
{
	private final int okDisplay;

	InfoAlert(String title, String text, int okDisplay, boolean withBack)
	{
		super(title, text, null, AlertType.INFO);

		this.okDisplay = okDisplay;
		// FOREVER keeps the alert on screen until the user picks a command.
		setTimeout(Alert.FOREVER);
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
		if (withBack)
			addCommand(new Command(Resources.BTN_BACK, Command.BACK, 1));
		setCommandListener(this);
	}
	
	public void commandAction (Command c, Displayable d)
	{
		// Dispatch is by command type, so a command of any other type does nothing.
		switch (c.getCommandType())
		{
		case Command.OK:
			WindowsManager.switchDisplay(okDisplay);
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}
}
