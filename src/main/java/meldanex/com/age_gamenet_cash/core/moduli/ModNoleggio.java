/*
 * Keeps configuration text and number-format settings, with helpers that test flags in the
 * pipe-delimited configuration string and turn flag bytes and packed date strings into display
 * text.
 */
package meldanex.com.age_gamenet_cash.core.moduli;

public class ModNoleggio
{
    public String StringaConfigurazione = "";
    public boolean IsDemo = false;
    final public String GblFormatoDataOra = "yyyyMMddhhmm";
    public String SeparatoreDecimale = "";
    public String SeparatoreMigliaia = "";

    public byte MAIN_GetSetting(String stringSetting)
    {
        // Gives 1 only when "|name|" occurs past index 0, so a flag at the very start of the
        // string is not found.
        if ((StringaConfigurazione.contains("|" + stringSetting + "|")) && (StringaConfigurazione.indexOf("|" + stringSetting + "|") > 0))
            return 1;
        else
            return 0;
    }

    public String MAIN_Format(double dValore)
    {
        String sStringa = "";
        return sStringa;
    }

    public String MAIN_ByteToString(byte bytValore)
    {
        if (bytValore == 0)
            return "NO";
        else
            return "SI";
    }

    public String MAIN_FormatData(String sDataOra)
    {
        // The first character is skipped: "x12345678" becomes "78/56/1234", and nine characters is
        // the shortest input that is formatted.
        if (sDataOra.length() > 8)
            return sDataOra.substring(7, 9) + "/" + sDataOra.substring(5, 7) + "/" + sDataOra.substring(1, 5);
        else
            return "-";
    }
}
