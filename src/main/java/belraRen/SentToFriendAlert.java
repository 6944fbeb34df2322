/*
 * Reports whether the friend message was sent; in both cases OK returns to the menu.
 */
package belraRen;

public final class SentToFriendAlert extends InfoAlert
{
	public SentToFriendAlert(boolean sent)
	{
		super(Resources.MENU_SEND_TO_FRIEND, sent ? Resources.TEXT_SENT_OK : Resources.TEXT_SENT_FAILED,
				WindowsManager.DSP_MENU, false);
	}
}
