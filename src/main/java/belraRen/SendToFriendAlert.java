package belraRen;

import FenteTro.GlomoRegistrator;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SendToFriendAlert extends Alert implements CommandListener
{
	public SendToFriendAlert(GlomoRegistrator registrator)
	{
		super(Resources.MENU_SEND_TO_FRIEND,
				Resources.TEXT_SEND_TO_FRIEND,
				null, AlertType.INFO
				);

		setTimeout(Alert.FOREVER);
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
		addCommand(new Command(Resources.BTN_BACK, Command.BACK, 1));
		setCommandListener(this);
	}
	
	public void commandAction (Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
			WindowsManager.switchDisplay(WindowsManager.DSP_SEND_TO_FRIEND_FORM);
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}

}
