/*
 * One labelled total that starts at zero and grows through AddImporto.
 */
package meldanex.com.age_gamenet_cash.data.locali;

/**
 * One row of the collector totals; Importo accumulates through AddImporto.
 */
public class ClsTotale
{
    public String Key = "", Etichetta = "";
    public double Importo;

    public void AddImporto(double importo)
    {
        Importo += importo;
    }
}
