/*
 * String fields for one ColConessionari entry, each initialized empty; GetMacro returns macro, or
 * an empty string when macro has been set to null.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsConcessionario {
    public String idConcessionario = "";
    public String nomeConcessionario = "";

    public String macro = "";
    public String indirizzo = "";

    public String PI = "";
    public String CIG = "";

    public String GetMacro() {
        if (macro !=null)
            return macro;
        return "";
    }

    public ClsConcessionario() {
    }
}
