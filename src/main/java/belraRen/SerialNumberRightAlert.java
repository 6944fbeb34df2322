/*
 * Confirms a correct serial number; OK goes to the main display.
 */
package belraRen;

public final class SerialNumberRightAlert extends InfoAlert
{
	public SerialNumberRightAlert()
	{
		super(Resources.WND_TITLE_ACTIVATE, Resources.TEXT_SN_RIGHT, WindowsManager.DSP_MAIN, false);
	}
}
