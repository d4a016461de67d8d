/*
 * Plain record of one legge di stabilita' debt of a locale, with its amounts, accumulation limit
 * and recovery settings, plus a label for its calculation type.
 */
package meldanex.com.age_gamenet_cash.data.locali;

/**
 * One legge di stabilita' (LDS) debt of a locale and how it is recovered.
 */
public class ClsLeggeStabilita
{
    public long id, fkStabilita;
    public double debito, versato, valoreCalcolo;
    public int limitaAccumulo, tipoRecupero, tipoCalcolo;
    public String concessionarioCode = "";

    /**
     * The tipoCalcolo codes as ClsLocale.executePrelievoLDS computes them.
     */
    public String tipoCalcoloText()
    {
        switch (tipoCalcolo) {
            case 1: return "Importo x giorni";
            case 2: return "Importo x apparecchi x giorni";
            case 3: return "Importo x numero LDS";
            case 4: return "% sulle entrate";
            case 5: return "% sulla quota locale";
            // Any code outside 1..5, including 0, shows an empty label.
            default: return "";
        }
    }
}
