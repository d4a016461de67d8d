/*
 * Holds one ColGiri entry; IdLocale carries a comma-separated list of numeric ids that
 * GetLocaliList parses into longs.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.ArrayList;

public class ClsGiro {
    public long ID;
    public String Text = "";
    public String IdLocale = "";
    public long IdEsattore;
    public String Giorno = "";

    public ClsGiro() {
    }

    public ArrayList<Long> GetLocaliList() {
        ArrayList<Long> localeList = new ArrayList<Long>();
        // Only a value containing a comma is split, so a single id like "12" yields an empty list
        // while "12," yields [12].
        if (IdLocale.contains(",")) {
            String[] idL = IdLocale.split(",");
            for (int i = 0; i < idL.length; i++) {
                String id = idL[i];
                // Blank parts and "0" parts are skipped, so "3,,0,5" gives [3, 5]; a non-numeric
                // part makes Long.parseLong throw NumberFormatException.
                if (id != null && !id.equals("") && !id.equals("0"))
                    localeList.add(Long.parseLong(id));
            }
        }
        return localeList;
    }
}
