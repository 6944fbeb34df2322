/*
 * Asks in Russian and English at once whether to activate once the demo ends. Yes, or the alert's
 * own dismiss command, opens the country list in start mode. No, or any exit, cancel or back
 * command, quits the app.
 */
package belraRen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class StartAlert extends Alert implements CommandListener
{
	public StartAlert()
	{
		super(Resources.WND_TITLE_ACTIVATE,
				Resources.TEXT_START_ALERT_RU + "\r\n " + Resources.TEXT_START_ALERT_EN,
				null, AlertType.INFO		
				);
		
		setTicker(new Ticker(Resources.WND_TITLE_ACTIVATE_RU + "/" +
								Resources.WND_TITLE_ACTIVATE_EN
							)
				);
		
		// Both commands use priority 0, which ranks them ahead of the priority-1 commands used on
		// the other screens.
		addCommand(new Command(Resources.BTN_YES_RU + "/" + Resources.BTN_YES_EN,
								Command.OK,
								0
							  )
					);
		addCommand(new Command(Resources.BTN_NO_RU + "/" + Resources.BTN_NO_EN,
								Command.BACK,
								0
							  )
					);
		
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		int	iType = c.getCommandType();
		
		// DISMISS_COMMAND is accepted too, so dismissing the alert also moves on. Passing false as
		// isForwardDsp gives the country list its ticker and its quitting Exit.
		if (iType == Command.OK || c == DISMISS_COMMAND)
			WindowsManager.switchDisplay(WindowsManager.DSP_COUNTRY_LIST, false, true);
		else
			switch (iType)
			{
			case Command.EXIT:
			case Command.CANCEL:
			case Command.BACK:
				WindowsManager.quitApp();
				break;
			}
	}
}
