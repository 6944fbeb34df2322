/*
 * Reports that the SMS was sent; OK leads to the serial-number display.
 */
package belraRen;

public final class RegisterOkAlert extends InfoAlert
{
	public RegisterOkAlert()
	{
		super(Resources.WND_TITLE_ACTIVATE, Resources.TEXT_REGISTERED_OK, WindowsManager.DSP_SN_NUMBER, false);
	}
}
