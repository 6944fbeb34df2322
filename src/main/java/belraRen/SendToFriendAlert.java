/*
 * Asks for a friend's number; OK opens the send form and Back returns to the menu.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

public final class SendToFriendAlert extends InfoAlert
{
	public SendToFriendAlert(GlomoRegistrator registrator)
	{
		super(Resources.MENU_SEND_TO_FRIEND, Resources.TEXT_SEND_TO_FRIEND,
				WindowsManager.DSP_SEND_TO_FRIEND_FORM, true);
	}
}
