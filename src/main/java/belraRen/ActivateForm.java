/*
 * Shows the activation menu as an implicit list and turns each choice into a screen switch through
 * WindowsManager. The registrator is needed for only two items. Activating uses its boolean result
 * to pick the success or failure screen, and more games hands its link to the platform. Every
 * other item just names the next screen to build.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ActivateForm extends List implements CommandListener
{
	/**
	 * Set from the WindowsManager-owned registrator; only the activate and more-games branches use
	 * it.
	 */
	private GlomoRegistrator	registrator = null;

	public ActivateForm(GlomoRegistrator registrator)
	{
		super(Resources.WND_TITLE_ACTIVATE, List.IMPLICIT);
		
		this.registrator = registrator;

		loadDefaultItems();
		
		this.addCommand(new Command(Resources.BTN_EXIT, Command.EXIT, 1));
		Command cmdSel = new Command(Resources.BTN_SELECT, Command.OK, 1);
		this.addCommand(cmdSel);
		// With OK as the select command, pressing a row delivers this OK command to commandAction
		// in place of the list's default select command.
		this.setSelectCommand(cmdSel);
		
		this.setCommandListener(this);
	}

	
	private void loadDefaultItems()
	{
		// The array order sets only the on-screen order. commandAction matches rows by text, so
		// reordering leaves behaviour unchanged, but each string must equal the one compared
		// there.
		String		itms[] = {	Resources.MENU_ACTIVATE_GAME,
								Resources.MENU_GAME_CODE,
								Resources.MENU_SERIAL_NUMBER,
								Resources.MENU_CHANGE_COUNTRY,
								Resources.MENU_SEND_TO_FRIEND,
								Resources.MENU_MORE_GAMES,
							 };
		
		for (int i = 0; i < itms.length; i++)
			append(itms[i], null);
	}

	
	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.EXIT:
			WindowsManager.quitApp();
			break;
		case Command.ITEM:
		case Command.OK:
		case Command.SCREEN:
			// The selected row's text is compared with the same Resources strings that filled the
			// list. The row index never decides the branch.
			String		strMenu = getString(getSelectedIndex());
			
			// requestSerial decides the next screen: true shows the activated alert, false the
			// failure alert.
			if (strMenu.compareTo(Resources.MENU_ACTIVATE_GAME) == 0)
				WindowsManager.switchDisplay(
						registrator.requestSerial() ?
								WindowsManager.DSP_GAME_ACTIVATED
								: WindowsManager.DSP_GAME_ACTIVATE_FAILED);
			else if (strMenu.compareTo(Resources.MENU_GAME_CODE) == 0)
				WindowsManager.switchDisplay(WindowsManager.DSP_GAME_CODE);
			else if (strMenu.compareTo(Resources.MENU_SERIAL_NUMBER) == 0)
				WindowsManager.switchDisplay(WindowsManager.DSP_SN_NUMBER);
			else if (strMenu.compareTo(Resources.MENU_CHANGE_COUNTRY) == 0)
				WindowsManager.switchDisplay(WindowsManager.DSP_COUNTRY_LIST);
			else if (strMenu.compareTo(Resources.MENU_INTERFACE_LANGUAGE) == 0)
				WindowsManager.switchDisplay(WindowsManager.DSP_LANGUAGE_LIST);
			else if (strMenu.compareTo(Resources.MENU_SEND_TO_FRIEND) == 0)
				WindowsManager.switchDisplay(WindowsManager.DSP_SEND_TO_FRIEND);
			else if (strMenu.compareTo(Resources.MENU_MORE_GAMES) == 0)
			{
				// goToUrl ignores a null link, so nothing happens when the registrator has none.
				WindowsManager.goToUrl(registrator.getMoreGamesLink());
			}
			break;
		}
	}
}
