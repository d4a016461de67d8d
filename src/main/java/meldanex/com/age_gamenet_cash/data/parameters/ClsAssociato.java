/*
 * Plain holder of three string fields, all initialized empty; ColAssociati.Item matches on
 * idAssociato.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsAssociato {
    public String idAssociato = "";
    public String nomeAssociato = "";
    public String telefono = "";

    public ClsAssociato() {
    }
}
