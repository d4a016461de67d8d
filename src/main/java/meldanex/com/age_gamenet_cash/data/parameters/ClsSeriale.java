/*
 * Holds a port number and last error text, both initially empty.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsSeriale {
    public String PortNumber = "";
    public String LastError = "";

    private String CurProcedura = "";

    public ClsSeriale() {
    }

}
