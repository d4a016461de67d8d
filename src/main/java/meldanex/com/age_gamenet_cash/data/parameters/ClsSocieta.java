/*
 * String fields for one ColSocieta entry; ColSocieta lookups compare the id field as text.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsSocieta {
    public String id = "";
    public String nome = "";
    public String indirizzo = "";
    public String localita = "";
    public String PI = "";
    public ClsSocieta() {
    }
}
