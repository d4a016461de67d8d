/*
 * String fields for one ColGateway entry; ColGateway.add files it under Key, so set Key before
 * adding.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsGateway {
    public String Key = "";
    public String etichetta = "";
    public String url = "";
    public String SK = "";
    public String PWD = "";
    public String UserName = "";
    public ClsGateway() {
    }
}
