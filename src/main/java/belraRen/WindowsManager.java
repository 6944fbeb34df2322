/*
 * Switches screens for all the classes here through shared static state. init stores the main game
 * screen, the MIDlet and the registrator. Each switchDisplay call builds a new screen for a DSP_
 * code and makes it current through the stored MIDlet, so init must run before any switch. goToUrl
 * and quitApp wrap MIDlet platform calls.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class WindowsManager
{
	public static final int		DSP_MAIN = 1;
	public static final int		DSP_START_ALERT = 2;
	public static final int		DSP_COUNTRY_LIST = 3;
	public static final int		DSP_MENU = 4;
	public static final int		DSP_GAME_ACTIVATED = 5;
	public static final int		DSP_GAME_ACTIVATE_FAILED = 6;
	public static final int		DSP_GAME_CODE = 7;
	public static final int		DSP_SN_NUMBER = 8;
	public static final int		DSP_SN_RIGHT = 9;
	public static final int		DSP_SN_WRONG = 10;
	public static final int		DSP_LANGUAGE_LIST = 11;
	public static final int		DSP_ACTIVATE_TXT = 12;
	public static final int		DSP_SEND_TO_FRIEND = 13;
	public static final int		DSP_SEND_TO_FRIEND_FORM = 14;
	public static final int		DSP_SENT_TO_FRIEND_OK = 15;
	public static final int		DSP_SENT_TO_FRIEND_FAILED = 16;
	
	/**
	 * The screen that was current when the demo ended; DSP_MAIN switches back to it.
	 */
	private static Displayable		dspMainApp = null;
	private static MIDlet		midlet = null;
	private static GlomoRegistrator	registrator = null;
	
	/**
	 * dspCur holds the last screen chosen by code and dspPrev the one before it. Each coded switch
	 * shifts them along.
	 */
	private static Displayable		dspCur = null;
	private static Displayable		dspPrev = null;

	
	public static void init(Displayable dspMainApp, MIDlet midlet, GlomoRegistrator registrator)
	{
		WindowsManager.dspMainApp = dspMainApp;
		WindowsManager.midlet = midlet;
		WindowsManager.registrator = registrator;
	}
	
	
	public static void switchDisplay(int iDisplay)
	{
		switchDisplay(iDisplay, true, false);
	}
	
	
	/**
	 * A new object is built on every call, so screens keep no state. For example, returning to
	 * DSP_MENU shows a fresh list with its default selection.
	 */
	public static void switchDisplay(int iDisplay, boolean isForwardDsp, boolean withActivation)
	{
		dspPrev = dspCur;
		
		switch (iDisplay)
		{
		case DSP_MAIN:
			dspCur = dspMainApp;
			break;
		case DSP_START_ALERT:
			dspCur = new StartAlert();
			break;
		case DSP_COUNTRY_LIST:
			dspCur = new CountryList(registrator, isForwardDsp);
			break;
		case DSP_MENU:
			dspCur = new ActivateForm(registrator);
			break;
		case DSP_ACTIVATE_TXT:
			dspCur = new ActivateTextAlert(registrator);
			break;
		case DSP_GAME_ACTIVATED:
			dspCur = new RegisterOkAlert();
			break;
		case DSP_GAME_ACTIVATE_FAILED:
			dspCur = new RegisterFailedAlert();
			break;
		case DSP_GAME_CODE:
			dspCur = new GameCodeAlert(registrator);
			break;
		case DSP_SN_NUMBER:
			dspCur = new SerialNumberForm(registrator);
			break;
		case DSP_SN_RIGHT:
			dspCur = new SerialNumberRightAlert();
			break;
		case DSP_SN_WRONG:
			dspCur = new SerialNumberWrongAlert();
			break;
		case DSP_LANGUAGE_LIST:
			dspCur = new LanguageList();
			break;
		case DSP_SEND_TO_FRIEND:
			dspCur = new SendToFriendAlert(registrator);
			break;
		case DSP_SEND_TO_FRIEND_FORM:
			dspCur = new SendToFriendForm(registrator);
			break;
		case DSP_SENT_TO_FRIEND_OK:
			dspCur = new SentToFriendAlert(true);
			break;
		case DSP_SENT_TO_FRIEND_FAILED:
			dspCur = new SentToFriendAlert(false);
			break;
		default:
			// An unknown code leaves dspCur null, and that null is passed on to setCurrent.
			dspCur = null;
		}
		
		switchDisplay(dspCur);
	}

	
	public static void switchDisplay(Displayable dsp)
	{
		// Display.getDisplay needs the midlet stored by init, so every switch depends on init
		// having run.
		Display.getDisplay(midlet).setCurrent(dsp);
	}
	
	
	public static void goToUrl(String sUrl)
	{
		// A null URL is skipped. A ConnectionNotFoundException from the platform is printed, not
		// thrown to the caller.
		if (sUrl != null)
			try
			{
				midlet.platformRequest(sUrl);
			}
			catch (ConnectionNotFoundException e)
			{
				e.printStackTrace();
			}
	}
	
	
	public static void quitApp()
	{
		// Clears the current screen before notifyDestroyed ends the MIDlet.
		switchDisplay((Displayable)null);
		midlet.notifyDestroyed();
	}
	
	
	public static MIDlet getMidlet()
	{
		return midlet;
	}
}
