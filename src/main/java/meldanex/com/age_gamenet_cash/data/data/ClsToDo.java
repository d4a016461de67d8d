package meldanex.com.age_gamenet_cash.data.data;

public class ClsToDo {
	public long IdLocale;// As Long;
	public String Descrizione;// As String;
	public String Esito;// As String;
	public String Note;// As String;
	public String DataEsecuzione;// As String;
	public boolean Fatto;// As Boolean;
	public int SENT;

	public long IdTask;

	/**
	 * IdTask is not set here and stays 0 until assigned.
	 */
	public ClsToDo() {
		IdLocale = 0;
		Descrizione = "";
		Esito = "";
		Note = "";
		DataEsecuzione = "";
		Fatto = false;
		SENT = 0;
	}


}
