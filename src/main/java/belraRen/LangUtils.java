/*
 * For language 1, opens the Russian language resource, reads its first line byte by byte and
 * prints it. Any other value does nothing.
 */
package belraRen;

import java.io.DataInputStream;
import java.io.IOException;

public final class LangUtils
{
	public void LoadInterfaceLanguage(int iLang)
	{
		switch (iLang)
		{
		case 1:
			DataInputStream	dis = new DataInputStream(getClass().getResourceAsStream("../autoreg_ru.lang"));
			int				c = -1;
			try
			{
				c = dis.read();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// c is -1 both at end of stream and after a failed first read, and either case skips
			// printing.
			if (c != -1)
			{
				// read and print the first line
				String	s = "";
				while ((c != -1) && (c != '\n') && (c != '\r'))
				{
					s += (char)c;
					try
					{
						c = dis.read();
					}
					catch (IOException e)
					{
						c = -1;
						e.printStackTrace();
					}
				}
				System.out.println(s);
			}
			try
			{
				// The stream is closed whether or not a line was read.
				dis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}
}
