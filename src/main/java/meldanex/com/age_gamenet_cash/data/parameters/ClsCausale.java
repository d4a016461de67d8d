/*
 * String fields for one ColCausali entry, whose add fills Key as tipo followed by idCausale.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsCausale {
    public String Key = "";
    public String idCausale = "";
    public String tipo = "";
    public String descrizione = "";
    public ClsCausale() {
    }
}
