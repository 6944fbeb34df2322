/*
 * Lets the user type a serial of up to 12 characters under the activation title and checks it with
 * the registrator. True shows the right-serial alert, false the wrong-serial alert, and Back
 * returns to the menu.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SerialNumberForm extends TextBox implements CommandListener
{
	private GlomoRegistrator	registrator = null;
	
	public SerialNumberForm(GlomoRegistrator registrator)
	{
		super(Resources.WND_TITLE_ACTIVATE, "", 12, TextField.ANY);
		
		this.registrator = registrator;
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
		addCommand(new Command(Resources.BTN_BACK, Command.BACK, 1));
		
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
		case Command.SCREEN:
			// The raw text goes to checkSerial with 0 as the second argument, untrimmed, so
			// surrounding spaces reach the check.
			if (registrator.checkSerial(getString(), 0))
				WindowsManager.switchDisplay(WindowsManager.DSP_SN_RIGHT);
			else
				WindowsManager.switchDisplay(WindowsManager.DSP_SN_WRONG);
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}
}
