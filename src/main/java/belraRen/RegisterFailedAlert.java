/*
 * Shows the activation failure message with an OK command. commandAction maps OK back to the
 * activation menu.
 */
package belraRen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class RegisterFailedAlert extends Alert implements CommandListener
{
	public RegisterFailedAlert()
	{
		super(Resources.WND_TITLE_START_ALERT,
				Resources.TEXT_REGISTERED_FAILED,
				null, AlertType.INFO
				);

		// The timeout is in milliseconds, so the alert closes by itself after three seconds.
		setTimeout(3000);
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
	}
	
	public void commandAction (Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}

}
