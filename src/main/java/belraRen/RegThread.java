/*
 * Runs the demo timer in the background. It waits until the MIDlet shows a screen, then adds one
 * minute to the registrator's stored demo time after each sleep until the limit is reached. It
 * then switches to the start alert with Russian loaded. The limit comes from a DELAY entry in the
 * game flags, and defaults to 3.
 */
package belraRen;

import FenteTro.GlomoConfig;
import FenteTro.GlomoRegistrator;
import FenteTro.GlomoUtil;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RegThread extends Thread
{
	private MIDlet				midlet = null;
	private GlomoRegistrator	registrator = null;
	
	public RegThread(MIDlet midlet, GlomoRegistrator registrator)
	{
		this.midlet = midlet;
		this.registrator = registrator;
	}
	
	public void run()
	{
		try
		{
			// The current screen is later stored in WindowsManager as the main screen, so the
			// thread polls every 100 ms until one exists.
			while (Display.getDisplay(midlet).getCurrent() == null)
				sleep(100);
			
			// count demo minutes until the allowed duration is used up
			int iTimePlayed = registrator.getDemoModeElapsed();
			
			while (iTimePlayed < getDemoModeMaxDuration())
			{
				sleep(60000);
				// The count is taken back from setDemoModeElapsed. For example, starting at 1 with
				// a limit of 3 gives two sleeps: 2, then 3, which ends the loop.
				iTimePlayed = registrator.setDemoModeElapsed(++iTimePlayed);
			}
			
			Resources.loadInterfaceLanguage(Resources.MENU_LANGUAGE_RU);

			// init must run before switchDisplay, which relies on the stored midlet and
			// registrator.
			WindowsManager.init(Display.getDisplay(midlet).getCurrent(), midlet, registrator);
			WindowsManager.switchDisplay(WindowsManager.DSP_START_ALERT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private int getDemoModeMaxDuration()
	{
		int			iTime = 3;

		// Flags are comma-separated NAME=VALUE pairs, and names are upper-cased before comparing.
		// For example, A=1,delay=5 yields 5.
		String[]	aExtra = GlomoUtil.split(",", GlomoConfig.distInfo.gameFlags());
		
		int			iFlags = aExtra.length;
		String		aParms[] = null;
		String		sParmName = "DELAY";
		
		if (iFlags > 0)
		{
			int	ii = 0;

			for (; ii < iFlags; ii++)
				if ((aParms = GlomoUtil.split("=", aExtra[ii]))[0].toUpperCase().compareTo(sParmName) == 0)
					break;
			
			// ii < iFlags means a DELAY entry was found. A missing, empty or non-numeric value
			// keeps the default 3.
			if (	(ii < iFlags) &&
					(aParms != null) && (aParms.length > 1) &&
					(aParms[1] != null) && (aParms[1].compareTo("") != 0)
			)
				try
				{
					iTime = Integer.parseInt(aParms[1]);
				}
				catch (Exception e)
				{
				}
		}
		
		return iTime;
	}
}
