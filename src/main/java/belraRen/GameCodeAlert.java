/*
 * Shows the registrator's activation key after the game-code label; OK returns to the activation
 * menu.
 */
package belraRen;

import FenteTro.GlomoRegistrator;

public final class GameCodeAlert extends InfoAlert
{
	public GameCodeAlert(GlomoRegistrator registrator)
	{
		super(Resources.WND_TITLE_ACTIVATE, Resources.TEXT_GAME_CODE + registrator.getActivationKey(),
				WindowsManager.DSP_MENU, false);
	}
}
