/*
 * Holds a country's id, name and code, plus a secondary id that starts equal to the id and can be
 * reassigned later.
 */
package FenteTro;

public final class GlomoCountryShort
{
	private int _id = -1;
	private int _sec_id = -1;
	private String _name = "";
	private String _code = "";
	public GlomoCountryShort(int id, String name, String code)
	{
		_id = id;
		_sec_id = id;
		_name = name;
		_code = code;
	}
	public String name()
	{
		// An empty name falls back to the code, but a null name is returned as null.
		return "".equals(_name) ? _code : _name;
	}
	public String code()
	{
		return _code;
	}
	public String name(String s)
	{
		_name = s;
		return s;
	}
	public String code(String s)
	{
		_code = s;
		return s;
	}
	public int id()
	{
		return _id;
	}
	public int sec_id()
	{
		return _sec_id;
	}
	/**
	 * Setters return the value they store.
	 */
	public int sec_id(int i)
	{
		_sec_id = i;
		return i;
	}
}
