/*
 * One rounding or bonus line of a locale, with its amount, owners and causale, plus the spinner
 * index and label for its type.
 */
package meldanex.com.age_gamenet_cash.data.locali;

/**
 * One arrotondamento/bonus line of a locale. Tipo is C6 (comma 6), C7 (altri giochi) or BN (bonus).
 */
public class ClsSconto
{
    public String Key = "", Tipo = "", Data = "";
    public double Importo;
    public long IdSocieta, IdConcessionario, IdCausale;
    public int idBonusProfile, Progressivo;

    /**
     * Position in the SchedaArrotondamento tipo spinner: C6 0, C7 1, BN 2.
     */
    public int GetTipoIndex()
    {
        // An unknown or empty Tipo maps to 0, the C6 position, while TipoText gives it an empty
        // label.
        return Tipo.equals("BN") ? 2 : Tipo.equals("C7") ? 1 : 0;
    }

    public String TipoText()
    {
        if (Tipo.equals("C6")) return "Comma 6";
        else if (Tipo.equals("C7")) return "Altri giochi";
        else if (Tipo.equals("BN")) return "Bonus Generico";
        return "";
    }
}
