/*
 * Holds the strings for the registration windows: fixed Russian and English constants plus mutable
 * fields that loadInterfaceLanguage fills for the chosen language. The static initializer selects
 * Russian when the class is first used. Alerts read these fields in their constructors, so a
 * language switch changes only alerts built afterwards.
 */
package belraRen;

/**
 * Строки окон регистрации. Поля без суффикса переключает loadInterfaceLanguage,
 * поля _RU/_EN постоянны.
 */
public final class Resources
{
	public static final String	MENU_LANGUAGE_RU = "Русский";
	public static final String	MENU_LANGUAGE_EN = "English";

	public static final String	BTN_EXIT_RU = "Выход";
	public static final String	BTN_EXIT_EN = "Exit";
	public static final String	BTN_YES_RU = "Да";
	public static final String	BTN_YES_EN = "Yes";
	public static final String	BTN_NO_RU = "Нет";
	public static final String	BTN_NO_EN = "No";
	public static final String	WND_TITLE_ACTIVATE_RU = "Активация игры";
	public static final String	WND_TITLE_ACTIVATE_EN = "Game activation";
	public static final String	WND_TITLE_COUNTRY_LIST_RU = "Выберите страну";
	public static final String	WND_TITLE_COUNTRY_LIST_EN = "Choose your country";
	public static final String	TEXT_START_ALERT_RU = "Демо-время игры закончилось. Активировать полную версию?";
	public static final String	TEXT_START_ALERT_EN = "The demo time is over. Activate the full version?";

	public static String	BTN_OK, BTN_BACK, BTN_SELECT, BTN_EXIT;
	public static String	WND_TITLE_ACTIVATE, WND_TITLE_START_ALERT, WND_TITLE_COUNTRY_LIST;
	public static String	TEXT_REGISTERED_FAILED, TEXT_ACTIVATE_FORM, TEXT_REGISTERED_OK, TEXT_GAME_CODE,
							TEXT_SN_RIGHT, TEXT_SN_WRONG, TEXT_SEND_TO_FRIEND, TEXT_SENT_OK, TEXT_SENT_FAILED;
	public static String	MENU_ACTIVATE_GAME, MENU_GAME_CODE, MENU_SERIAL_NUMBER, MENU_CHANGE_COUNTRY,
							MENU_INTERFACE_LANGUAGE, MENU_SEND_TO_FRIEND, MENU_MORE_GAMES;

	static
	{
		// Runs once, on first use of the class, so the mutable fields are already set when any
		// alert reads them.
		loadInterfaceLanguage(MENU_LANGUAGE_RU);
	}

	public static void loadInterfaceLanguage(String language)
	{
		// Only the exact English menu string selects English; any other value, null included,
		// selects Russian.
		boolean ru = !MENU_LANGUAGE_EN.equals(language);

		// The OK label reads the same in both languages.
		BTN_OK = "OK";
		BTN_BACK = ru ? "Назад" : "Back";
		BTN_SELECT = ru ? "Выбрать" : "Select";
		// Fields that have _RU/_EN constants reuse them; the others choose between inline
		// literals.
		BTN_EXIT = ru ? BTN_EXIT_RU : BTN_EXIT_EN;
		WND_TITLE_ACTIVATE = ru ? WND_TITLE_ACTIVATE_RU : WND_TITLE_ACTIVATE_EN;
		WND_TITLE_START_ALERT = ru ? "Регистрация" : "Registration";
		WND_TITLE_COUNTRY_LIST = ru ? WND_TITLE_COUNTRY_LIST_RU : WND_TITLE_COUNTRY_LIST_EN;
		// %1 пункт меню, %2 ключ активации, %3 SMS-номер, %4 цена
		TEXT_ACTIVATE_FORM = ru
				? "Чтобы активировать игру, выберите «%1» или отправьте SMS с текстом %2 на номер %3. Стоимость: %4"
				: "To activate the game choose \"%1\" or send an SMS with the text %2 to %3. Price: %4";
		TEXT_REGISTERED_FAILED = ru ? "Активация не удалась." : "Activation failed.";
		TEXT_REGISTERED_OK = ru ? "SMS отправлено. Введите полученный серийный номер." : "SMS sent. Enter the serial number you receive.";
		TEXT_GAME_CODE = ru ? "Код игры: " : "Game code: ";
		TEXT_SN_RIGHT = ru ? "Серийный номер верен. Спасибо!" : "The serial number is right. Thank you!";
		TEXT_SN_WRONG = ru ? "Неверный серийный номер." : "Wrong serial number.";
		TEXT_SEND_TO_FRIEND = ru ? "Отправьте другу SMS со ссылкой на игру. Введите его номер." : "Send a friend an SMS about the game. Enter the number.";
		TEXT_SENT_OK = ru ? "Сообщение отправлено." : "The message has been sent.";
		TEXT_SENT_FAILED = ru ? "Сообщение не отправлено." : "The message was not sent.";
		MENU_ACTIVATE_GAME = ru ? "Активировать игру" : "Activate game";
		MENU_GAME_CODE = ru ? "Код игры" : "Game code";
		MENU_SERIAL_NUMBER = ru ? "Серийный номер" : "Serial number";
		MENU_CHANGE_COUNTRY = ru ? "Сменить страну" : "Change country";
		MENU_INTERFACE_LANGUAGE = ru ? "Язык" : "Language";
		MENU_SEND_TO_FRIEND = ru ? "Отправить другу" : "Send to friend";
		MENU_MORE_GAMES = ru ? "Ещё игры" : "More games";
	}
}
