/* Заглушка FenteTro (stand-in): разбиение строк и подстановка %1..%4. */
package FenteTro;

import java.util.Vector;

public final class GlomoUtil
{
	public static String[] split(String separator, String text)
	{
		Vector parts = new Vector();
		int from = 0, at;
		while ((at = text.indexOf(separator, from)) != -1)
		{
			parts.addElement(text.substring(from, at));
			from = at + separator.length();
		}
		parts.addElement(text.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Заменяет %1..%n на args[0..n-1]. */
	public static String format(String text, String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			String mark = "%" + (i + 1);
			int at;
			while ((at = text.indexOf(mark)) != -1)
				text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
		}
		return text;
	}
}
