/*
 * Three string fields that start empty; ColAutomezzi.GetPositionById matches on id.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsAutomezzo {
    public String targa = "";
    public String modello = "";
    public String id = "";

    public ClsAutomezzo() {
    }
}
