/*
 * Holds one ColUtente entry; ColUtenti filters on tipo ignoring case and matches id as text, and
 * fondoCassa defaults to 0.0.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsUtente {
    public String id = "";
    public String nome = "";
    public String Code = "";
    public String pin = "";
    public String remoteId = "";
    public String remotePWD = "";
    public String tipo = "";
    public String licenza = "";
    public double fondoCassa;
    public ClsUtente() {
    }
}
