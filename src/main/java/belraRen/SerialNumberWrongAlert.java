/*
 * Reports a wrong serial number; OK returns to the activation menu.
 */
package belraRen;

public final class SerialNumberWrongAlert extends InfoAlert
{
	public SerialNumberWrongAlert()
	{
		super(Resources.WND_TITLE_ACTIVATE, Resources.TEXT_SN_WRONG, WindowsManager.DSP_MENU, false);
	}
}
