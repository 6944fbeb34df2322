/*
 * Lists the registrator's countries. On selection it stores the chosen one, picks Russian or
 * English from the country code and shows the activation text. isForwardDsp separates the two ways
 * in. False, used from the start alert, adds a bilingual ticker and an Exit that quits. True, used
 * from the menu, adds Back to the menu instead.
 */
package belraRen;

import FenteTro.GlomoCountryShort;
import FenteTro.GlomoRegistrator;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class CountryList extends List implements CommandListener
{
	private GlomoRegistrator	registrator = null;
	
	public CountryList(GlomoRegistrator registrator, boolean isForwardDsp)
	{
		super(Resources.WND_TITLE_COUNTRY_LIST, List.IMPLICIT);
		
		if (!isForwardDsp)
			setTicker(new Ticker(Resources.WND_TITLE_COUNTRY_LIST_RU + "/" +
									Resources.WND_TITLE_COUNTRY_LIST_EN
								)
					);
		
		this.registrator = registrator;

		Vector		vList = registrator.getCountriesList();

		// Rows follow the vector order, so the index later passed to setCountry refers to the same
		// entry the user picked.
		for (int i = 0; i < vList.size(); i++)
			append(((GlomoCountryShort)vList.elementAt(i)).name(), null);
		
		Command	cmd = new Command(Resources.BTN_OK, Command.OK, 1);
		addCommand(cmd);
		setSelectCommand(cmd);


		if (isForwardDsp)
			addCommand(new Command(Resources.BTN_BACK, Command.BACK, 1));
		else
			addCommand(new Command(Resources.BTN_EXIT_RU + "/" + Resources.BTN_EXIT_EN,
									Command.EXIT, 1));
		
		setCommandListener(this);
	}

	
	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
		case Command.ITEM:
		case Command.SCREEN:
			// If setCountry returns false, the app quits instead of showing the activation text.
			if (registrator.setCountry(getSelectedIndex()))
			{
				// country codes whose interface language is Russian
				String	langsWithRu = ",ru_a,ru,az,am,by,ge,kz,kg,md,tj,tm,uz,ua,";
				// The code is wrapped in commas before searching, so only a whole entry matches.
				// For example, code ua becomes ,ua, and is found, giving Russian. A code u becomes
				// ,u, and is not found, giving English.
				Resources.loadInterfaceLanguage(
						(langsWithRu.indexOf("," + registrator.getCountryInfo().code() + ",") != -1) ?
								Resources.MENU_LANGUAGE_RU
								: Resources.MENU_LANGUAGE_EN
						);
				WindowsManager.switchDisplay(WindowsManager.DSP_ACTIVATE_TXT);
			}
			else
				WindowsManager.quitApp();
			break;
		case Command.BACK:
			WindowsManager.switchDisplay(WindowsManager.DSP_MENU);
			break;
		case Command.EXIT:
			WindowsManager.quitApp();
			break;
		}
	}
}
