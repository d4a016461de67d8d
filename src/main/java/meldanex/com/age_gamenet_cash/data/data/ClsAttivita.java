/*
 * Row of the activity table: the constructor sets every String field to "" so none starts null,
 * and SENT starts at 0.
 */
package meldanex.com.age_gamenet_cash.data.data;

//TABELLA ATTIVITA

public class ClsAttivita
{
	public long IdAttivita;
	public String TipoApparecchio;
	public long IdApparecchio;
	public String Data;
	public long IdLocale;
	public long IdCausale;
	public String Descrizione;
	public String TempoImpiegato;
	public int Progressivo;
	public int SENT = 0;
	public String key;
	public ClsAttivita()
	{
        TipoApparecchio = "";
		Data = "";
		Descrizione = "";
		TempoImpiegato="";
		SENT=0;
		key="";
	}
}
