/*
 * One amount line of a locale, with its type, date, owners and causale. GetKey builds a lookup key
 * from the type and the non-zero Categoria, IdSocieta and Macro, and CreateKey stores that key.
 * TipoText, getTipo and Locked give the forms the label, the spinner position and the read-only
 * state.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.Arrays;

/**
 * One sospeso/rientro/bonifico/LDS line of a locale. Tipo is S (sospeso), R (rientro), I/IS
 * (bonifico), H (rientro hopper), L (rientro LDS), P (precedente), D (dettaglio), G (saldo generale)
 * or N (nuovo).
 */
public class ClsSospeso
{
    public String Key = "", Tipo = "", Data = "", caption = "";
    public double Importo;
    public long IdSocieta, SocietaDefault, Categoria, IdCausale, Macro, Progressivo;

    public void CreateKey()
    {
        // The stored key is a copy: after Tipo, Categoria, IdSocieta or Macro changes, CreateKey
        // must run again to keep Key in step.
        Key = GetKey();
    }

    /**
     * Zero parts are left out: Tipo "P" with only Macro 2 gives "P_M:2" (the key SchedaLocale
     * looks up), Tipo "I" with Categoria 1 and IdSocieta 3 gives "I_C:1_S:3".
     */
    public String GetKey()
    {
        String str = Tipo;
        if (Categoria > 0) str += "_C:" + Categoria;
        if (IdSocieta > 0) str += "_S:" + IdSocieta;
        if (Macro > 0) str += "_M:" + Macro;
        return str;
    }

    public String TipoText()
    {
        // trim removes the leftover space when an "L" line has a blank caption. "D" lines show
        // their date as day and month name instead of a fixed label.
        if (Tipo.equals("S")) return "Sospeso";
        else if (Tipo.equals("R")) return "Rientro";
        else if (Tipo.equals("I")) return "Importo prelevato";
        else if (Tipo.equals("IS")) return "Importo prelevato societa'";
        else if (Tipo.equals("H")) return "Rientro Hopper";
        else if (Tipo.equals("L")) return ("Recupero LDS " + caption).trim();
        else if (Tipo.equals("P")) return "Precedente";
        else if (Tipo.equals("G")) return "Saldo generale";
        else if (Tipo.equals("N")) return "Nuovo";
        else if (Tipo.equals("D")) return utility.convertDatafromFile(Data, "dd MMMM");
        return "";
    }

    /**
     * Position in the SchedaInserimentoSosp tipo spinner; any other Tipo gives 0 ("Sospeso").
     */
    public int getTipo()
    {
        // indexOf gives -1 for any other type, and max raises it to 0; "IS" also falls on 0, not
        // on the "I" position.
        return Math.max(0, Arrays.asList("S", "R", "I", "H", "L").indexOf(Tipo));
    }

    /**
     * Precedente (P) and dettaglio (D) lines are read-only.
     */
    public boolean Locked() {return Tipo.equals("P") || Tipo.equals("D");}

    /**
     * Macros are causali of tipo "SOG".
     */
    public String getMacroName()
    {
        // The causale key is "SOG" plus the Macro number, so Macro 2 looks up "SOG2".
        return Costanti.causali.Item("SOG" + Macro).descrizione;
    }
}
