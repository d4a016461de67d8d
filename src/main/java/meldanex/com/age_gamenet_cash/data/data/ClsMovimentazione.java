/*
 * Row of the movements table: the constructor sets the String fields to "", while bDeleted,
 * Importo and SENT start as false or 0.
 */
package meldanex.com.age_gamenet_cash.data.data;

//Tabella MOVIMENTAZIONE = Tabella dove vengono riportate le varie attivita'

public class ClsMovimentazione
{
	public long IdLocale;
	public long IdCausale;
	public String Key;
	public String Riferimento;
	public long Progressivo;
	public String Data;
	public String Tipo;
	public String Descrizione;
	public double Importo;
	public boolean bDeleted;
	public int SENT = 0;

	public  ClsMovimentazione()
	{
		Key="";
		Data = "";
		Tipo = "";
		Descrizione = "";
		Riferimento = "";
	}

	/**
	 * True only for exactly "1": "01", " 1" or "true" give false, and a null argument throws
	 * NullPointerException.
	 */
	public boolean BoolFromInt(String v)
	{
		return (v.equals("1")) ? true : false;
	}
}
