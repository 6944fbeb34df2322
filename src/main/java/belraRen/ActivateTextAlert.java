/*
 * Builds an alert whose text comes from the activation template formatted with four values: the
 * activate menu label, the registrator's activation key, and the current country's registration
 * number and price. Its OK command returns to the activation menu.
 */
package belraRen;

import FenteTro.GlomoRegistrator;
import FenteTro.GlomoUtil;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ActivateTextAlert extends Alert implements CommandListener
{
	public ActivateTextAlert(GlomoRegistrator registrator)
	{
		super(Resources.WND_TITLE_ACTIVATE);
		
		setString(GlomoUtil.format(	Resources.TEXT_ACTIVATE_FORM,
									new String[] {	Resources.MENU_ACTIVATE_GAME,
													registrator.getActivationKey(),
													registrator.getCountryInfo().srvNumReg(),
													registrator.getCountryInfo().priceReg()
												}
						)
					);
		
		// FOREVER keeps the alert on screen until the user presses OK, so the instructions stay
		// readable.
		setTimeout(Alert.FOREVER);
		addCommand(new Command(Resources.BTN_OK, Command.OK, 1));
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.SCREEN:
		case Command.OK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}
}
