/*
 * Describes one cash movement by denomination. Tipo "R" labels a withdrawal and any other Tipo an
 * insertion, while Taglio codes map to denomination labels.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

public class ClsChange
{
  public String Key, Taglio, Tipo;
     public double Importo;

  public ClsChange()
  {
    Key = "";
    Taglio = "";
    Tipo = "";
  }

  public String GetKey()
  {
    String str = "";
    str = Tipo;
    // Tipo "R" with Taglio "B50" gives "R_B50"; an empty Taglio leaves just "R".
    if (!Taglio.equals("")) str += "_" +Taglio;
    return str;
  }

  public String TaglioText()
  {
    if (Taglio.equals("BG")) return "Banconote";
    else if (Taglio.equals("B100")) return "Banconote (100E)";
    else if (Taglio.equals("B50")) return "Banconote (50E)";
    else if (Taglio.equals("B20")) return "Banconote (20E)";
    else if (Taglio.equals("B10")) return "Banconote (10E)";
    else if (Taglio.equals("B5")) return "Banconote (5E)";
    else if (Taglio.equals("MG")) return "Monete";
    else if (Taglio.equals("M2")) return "Monete (2E)";
    else if (Taglio.equals("M1")) return "Monete (1E)";
    else if (Taglio.equals("M50")) return "Monete (50c)";
    else return "";
  }

  public String TipoText()
  {
    // An unknown Taglio still yields the prefix followed by a trailing space, such as "Ritiro ".
    if (Tipo.equals("R")) return "Ritiro " + TaglioText();
    else return "Introdotto " + TaglioText();
  }
}
