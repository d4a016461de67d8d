/*
 * One row of the locali list, with the fields shown for a locale not yet opened, a fixed icon and
 * the days since its previous collection.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;

import java.util.Date;

/**
 * Light row of the full locali list, keyed by IdDb in ColLocaliList.
 */
public class ClsLocaliListItem
{
    public long IdDb;
    public String Nome = "", Indirizzo = "", Localita = "", TipoUtilizzo = "", dataIncassoPrecedente = "";
    public int Apparecchi, Utilizzato;

    /**
     * Icon of a locale not yet worked; worked ones are shown through ClsLocale.getIcona.
     */
    public int LocaleIcon()
    {
        return R.drawable.cash_icon_locale;
    }

    /**
     * Same rule as ClsLocale.getDayFromLastIncasso: 0 unless ALESA7 is set.
     */
    public int getDayFromLastIncasso()
    {
        if (utility.MAIN_GetSetting("ALESA7") == 0) return 0;
        Date dateLastIncasso = null;
        // An empty date leaves dateLastIncasso null, and the null is passed to GetDayDiff as it
        // is.
        if (!dataIncassoPrecedente.equals(""))
            dateLastIncasso = UtilityGateway.StringToDate(dataIncassoPrecedente);
        return (int) UtilityGateway.GetDayDiff(dateLastIncasso, new Date());
    }
}
