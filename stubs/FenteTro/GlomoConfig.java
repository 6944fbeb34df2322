/* Заглушка FenteTro (stand-in): настройки SDK из settings.txt внутри jar. */
package FenteTro;

public final class GlomoConfig
{
	public static final GlomoConfig distInfo = new GlomoConfig();

	private static String settings;

	static String settings()
	{
		if (settings == null)
			settings = GlomoRegistrator.readResource("/FenteTro/settings.txt");
		return settings;
	}

	/** Значение строки "KEY|значение" из настроек, или "". */
	static String value(String key)
	{
		String[] lines = GlomoUtil.split("\n", settings());
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith(key + "|"))
				return lines[i].substring(key.length() + 1).trim();
		return "";
	}

	/** Флаги игры через запятую, например "DELAY=3". */
	public String gameFlags()
	{
		return value("FLAGS");
	}
}
