/*
 * Заглушка (stand-in) SMS-лицензирования FenteTro: не настоящий SDK.
 * Написана по вызовам игры. Оплаты нет: игра никогда не зарегистрирована,
 * покупка по SMS не проходит, серийный номер всегда отвергается.
 * Настоящая работа: проверка атрибутов MIDlet, минуты демо-режима и ключ
 * активации в RMS, список стран из settings.txt, ссылка «Ещё игры».
 */
package FenteTro;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GlomoRegistrator
{
	private static final String STORE = "FenteTro";

	private final Vector countries = new Vector();
	private final Vector numbers = new Vector();
	private final Vector prices = new Vector();
	private int country = -1;
	private int elapsed;
	private String activationKey;

	public GlomoRegistrator(MIDlet midlet)
	{
		String[] lines = GlomoUtil.split("\n", GlomoConfig.settings());
		for (int i = 0; i < lines.length; i++)
		{
			String[] f = GlomoUtil.split("|", lines[i].trim());
			if (f.length == 5 && f[0].equals("COUNTRY"))
			{
				countries.addElement(new GlomoCountryShort(countries.size(), f[2], f[1]));
				numbers.addElement(f[3]);
				prices.addElement(f[4]);
			}
		}
		// запись 1: минуты демо-режима, запись 2: ключ активации
		byte[][] rec = read();
		if (rec != null)
		{
			elapsed = Integer.parseInt(new String(rec[0]));
			activationKey = new String(rec[1]);
		}
		else
		{
			Random r = new Random();
			StringBuffer key = new StringBuffer();
			for (int i = 0; i < 8; i++)
				key.append((char) ('0' + (r.nextInt() >>> 1) % 10));
			activationKey = key.toString();
			write();
		}
	}

	/** "" если каждая строка совпадает с атрибутом MIDlet-n своего места, иначе имя атрибута. */
	public static String CheckMidletsSecutiry(MIDlet midlet, String[] expected)
	{
		for (int i = 0; i < expected.length; i++)
		{
			String name = "MIDlet-" + (i + 1);
			if (!expected[i].equals(midlet.getAppProperty(name)))
				return name;
		}
		return "";
	}

	public int getDemoModeElapsed()
	{
		return elapsed;
	}

	public int setDemoModeElapsed(int minutes)
	{
		elapsed = minutes;
		write();
		return elapsed;
	}

	public boolean isRegistered()
	{
		return false;
	}

	/** Покупка по SMS: сервиса оплаты нет, всегда неудача. */
	public boolean requestSerial()
	{
		return false;
	}

	/** Сервера лицензий нет: серийный номер всегда отвергается. */
	public boolean checkSerial(String serial, int kind)
	{
		return false;
	}

	public String getActivationKey()
	{
		return activationKey;
	}

	public Vector getCountriesList()
	{
		return countries;
	}

	public boolean setCountry(int index)
	{
		if (index < 0 || index >= countries.size())
			return false;
		country = index;
		return true;
	}

	public GlomoCountry getCountryInfo()
	{
		int i = country < 0 ? 0 : country;
		return new GlomoCountry(((GlomoCountryShort) countries.elementAt(i)).code(),
				(String) numbers.elementAt(i), (String) prices.elementAt(i));
	}

	/** Устройства SMS нет: сообщение и номер печатаются. */
	public boolean sendFriendSms(String number, boolean silent)
	{
		boolean digits = false;
		for (int i = 0; number != null && i < number.length(); i++)
			digits |= Character.isDigit(number.charAt(i));
		System.out.println("SMS to " + number + ": " + GlomoConfig.value("FRIEND_SMS"));
		return digits;
	}

	public String getMoreGamesLink()
	{
		return GlomoConfig.value("LINK");
	}

	private byte[][] read()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			try
			{
				return new byte[][] { rs.getRecord(1), rs.getRecord(2) };
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private void write()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			byte[] m = String.valueOf(elapsed).getBytes();
			byte[] k = activationKey.getBytes();
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(m, 0, m.length);
				rs.addRecord(k, 0, k.length);
			}
			else
				rs.setRecord(1, m, 0, m.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static String readResource(String path)
	{
		try
		{
			InputStream in = GlomoRegistrator.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
