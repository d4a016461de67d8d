/*
 * Groups the enums for print selection, comma, apparatus type, percentage on net and network type.
 * Each constant carries an integer code, which its constructor stores in a private value field.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

public class ndEnumCls
{
    public enum nolTipoStampa
    {
        nolStampaTutti(0),
        nolStampaC6(1),
        nolStampaC7(2);

        private final int value;

        nolTipoStampa(int value)
        {
            this.value = value;
        }
    }

    public enum nolCommaEnum
    {
        nolCommaNone(0),
        nolComma6(1),
        nolComma7a(2),
        nolComma7b(3),
        nolComma7c(4);

        private int value;
        nolCommaEnum(int value)
        {
            this.value=value;
        }
    };

    /**
     * Codes are not contiguous after nolCambiamonete: nolDistributore has ordinal 5 but code 15,
     * so ordinal() and the stored code can't be used in place of each other.
     */
    public enum nolTipoEnum
    {
        nolMobile(0),
        nolScheda(1),
        nolDedicato(2),
        nolAccessorio(3),
        nolCambiamonete(4),
        nolDistributore(15),
        nolSconto(20),
        nolSospeso(30),
        nolRientro(40);

        private final int value;

        nolTipoEnum(int value)
        {
            this.value = value;
        }
    }

    /**
     * nolSI carries -1, so ordinal() and the code differ for every constant here: nolSI has
     * ordinal 0 and code -1, and nolSISI has ordinal 2 and code 1.
     */
    public enum nolPercentualeSulNettoEnum
    {
        nolSI(-1),
        nolNO(0),
        nolSISI(1);

        private final int value;

        nolPercentualeSulNettoEnum(int value)
        {
            this.value = value;
        }
    }

    public  enum nolTipoReteEnum
    {
        nolRetePercentuale(0),
        nolRetePerGiorno(1);

        private final int value;

        nolTipoReteEnum(int value)
        {
            this.value = value;
        }
    }


}
