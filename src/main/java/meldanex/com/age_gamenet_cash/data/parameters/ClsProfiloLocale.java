/*
 * ColProfiliLocale files each instance under "P" plus id. The rs and rh string fields start as
 * null rather than empty, and the doubles default to 0.0.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

public class ClsProfiloLocale {
    public String id = "";
    public String text = "";

    public String boLimite = "";
    public String boApparecchi = "";
    public double boSpese;
    public String boModoPagamento = "";

    public double rsValore;
    public String rsModo;
    public String rsModo2;
    public String rsPriorita;

    public double rhValore;
    public String rhModo;
}
