/*
 * Plain holder of three string fields that all start as empty strings.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsAgente {
    public String idAgente = "";
    public String nomeAgente = "";
    public String telefono = "";

    public ClsAgente() {
    }
}
