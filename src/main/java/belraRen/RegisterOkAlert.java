package belraRen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class RegisterOkAlert extends Alert implements CommandListener
{
	public RegisterOkAlert()
	{
		super(Resources.WND_TITLE_ACTIVATE,
				Resources.TEXT_REGISTERED_OK,
				null, AlertType.INFO
				);

		setTimeout(Alert.FOREVER);
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
		setCommandListener(this);
	}
	
	public void commandAction (Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
			WindowsManager.switchDisplay(WindowsManager.DSP_SN_NUMBER);
			break;
		}
	}

}
