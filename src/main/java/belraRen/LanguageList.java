/*
 * Offers English and Russian. Selecting one loads that interface language by its row text and
 * returns to the activation menu; Back returns without loading anything. The list is created with
 * a null title, so no title is set.
 */
package belraRen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LanguageList extends List implements CommandListener
{
	public LanguageList()
	{
		super(null, List.IMPLICIT);
		
		String	itms[] = {	Resources.MENU_LANGUAGE_EN,
							Resources.MENU_LANGUAGE_RU
						 };
		
		for (int i = 0; i < itms.length; i++)
			append(itms[i], null);
		
		addCommand(new Command(Resources.BTN_SELECT, Command.OK, 1));
		addCommand(new Command(Resources.BTN_BACK, Command.BACK, 1));

		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.ITEM:
		case Command.OK:
		case Command.SCREEN:
			// The row text is one of the same language constants CountryList passes to
			// loadInterfaceLanguage, so both callers hand over identical values.
			Resources.loadInterfaceLanguage(getString(getSelectedIndex()));
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		}
	}
}
