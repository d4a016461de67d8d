/*
 * Row of the log table: the constructor sets every String field, including CheckSum, to "" so none
 * starts null.
 */
package meldanex.com.age_gamenet_cash.data.data;

public class ClsLog{

	public long IdLocale;
	public long IdApparecchio;
	public String TipoApparecchio;
	public String Data;
	public String Azione;
	public String Posizione;
	public double ValoreAttuale;
	public double ValorePrecedente;
	public String CheckSum;

	public ClsLog()
	{
		Data="";
		TipoApparecchio = "";
		Azione = "";
		Posizione="";
		CheckSum="";
	}
}
