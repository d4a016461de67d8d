/*
 * Holds one message record; ColMessaggi.add overwrites IdMess with its insertion number, while
 * idMessaggio keeps a separately supplied id and SENT starts at 0.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsMessaggio {
    public long IdMess;
    public long idMessaggio;
    public String mittente = "";
    public String direzione = "";
    public String generale = "";
    public String ambito = "";
    public String dataOra = "";
    public String tipo = "";
    public String letto = "";
    public long Progressivo;
    public String testo = "";
    public long idLocale;
    public int SENT = 0;
    public ClsMessaggio() {
    }
}
