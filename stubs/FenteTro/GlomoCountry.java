/* Заглушка FenteTro (stand-in): сведения о выбранной стране — код, SMS-номер, цена. */
package FenteTro;

public final class GlomoCountry
{
	private final String code, number, price;

	GlomoCountry(String code, String number, String price)
	{
		this.code = code;
		this.number = number;
		this.price = price;
	}

	public String code()
	{
		return code;
	}

	public String srvNumReg()
	{
		return number;
	}

	public String priceReg()
	{
		return price;
	}
}
