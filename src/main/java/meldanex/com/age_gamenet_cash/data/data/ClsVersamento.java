package meldanex.com.age_gamenet_cash.data.data;

public class ClsVersamento {
	public String Key;// As String;
	public String Data;// As String;
	public String Tipo;// As String;
	public String Descrizione;// As String;
	public double Importo;// As Double;
	public String Riferimento;// As String;

	public long IdLocale;
	public long Progressivo;
	public boolean bDeleted;
	public long IdCausale;

	/**
	 * Numeric fields stay 0 and bDeleted stays false; only the strings start empty.
	 */
	public ClsVersamento() {
		Key = "";
		Data = "";
		Tipo = "";
		Descrizione = "";
		Riferimento = "";
	}

}
