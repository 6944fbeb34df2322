/*
 * Takes a phone number of up to 20 characters and asks the registrator to send the friend SMS to
 * it. The boolean result picks the sent or failed alert, and Back returns to the activation menu.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SendToFriendForm extends TextBox implements CommandListener
{
	private GlomoRegistrator	registrator = null;

	public SendToFriendForm(GlomoRegistrator registrator)
	{
		super(Resources.MENU_SEND_TO_FRIEND, "", 20, TextField.PHONENUMBER);
		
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
			// The typed text is passed as is; an empty field becomes the empty string, and only
			// the registrator's answer decides the next screen.
			if (registrator.sendFriendSms(getString(), false))
				WindowsManager.switchDisplay(WindowsManager.DSP_SENT_TO_FRIEND_OK);
			else
				WindowsManager.switchDisplay(WindowsManager.DSP_SENT_TO_FRIEND_FAILED);
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}
}
