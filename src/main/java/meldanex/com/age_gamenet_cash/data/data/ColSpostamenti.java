/*
 * Keeps the spostamenti in a map keyed by position and renumbers them when one is removed. It also
 * tells whether a locale has any spostamento and sums the hopper counters of the numbered ones.
 * Add stamps the next free key, and RemoveSpostamento rebuilds the map through Add. totaleHopper
 * splits the hoppers' new readings by direction.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;

import java.util.HashMap;

/**
 * Items are keyed "S1".."Sn" by position and every loop walks 1..size, so Add and
 * RemoveSpostamento keep the keys contiguous, renumbering the survivors, and copy the key into
 * the item (callers remove by obj.Key).
 */
public class ColSpostamenti {
    public HashMap<String, ClsSpostamento> mCol = new HashMap<>();

    public ClsSpostamento Add(ClsSpostamento pSpostamento) {
        // With three items present, the new one becomes "S4"; any key already set on the item is
        // overwritten.
        pSpostamento.Key = "S" + (mCol.size() + 1);
        mCol.put(pSpostamento.Key, pSpostamento);
        return pSpostamento;
    }

    public void RemoveSpostamento(String pKey) {
        // The old map is set aside and walked in key order, so the survivors go back in through
        // Add and get new keys. Removing "S2" from S1..S3 leaves S1, and the old S3 becomes "S2".
        // An unknown key re-adds every item unchanged.
        HashMap<String, ClsSpostamento> mColTmp = mCol;
        mCol = new HashMap<>();
        for (int xx = 1; xx <= mColTmp.size(); xx++)
            if (!pKey.equals("S" + xx)) Add(mColTmp.get("S" + xx));
    }

    public boolean containsLocale(long pIdDb) {
        for (ClsSpostamento spo : mCol.values())
            if (spo.getIdLocale() == pIdDb) return true;
        return false;
    }

    public int count() {
        return mCol.size();
    }

    /**
     * Cash loaded into the hoppers by the installations done (Progressivo > 0).
     */
    public double totaleCassaInserita() {
        return totaleHopper(false);
    }

    /**
     * Cash taken out of the hoppers by the disinstallations done (Progressivo > 0).
     */
    public double totaleCassaPrelevata() {
        return totaleHopper(true);
    }

    private double totaleHopper(boolean pDisinstallazione) {
        double tot = 0;
        // Direction 0 counts as a disinstallazione and a positive direction as an installazione.
        // Items with a negative direction or Progressivo 0 are left out of both totals.
        for (ClsSpostamento spo : mCol.values())
            if (spo.Progressivo > 0 && spo.GetDirection() >= 0 && (spo.GetDirection() == 0) == pDisinstallazione)
                for (ClsContatore cont : spo.ContatoriHopper.cCol.values()) tot += cont.cnNew;
        return tot;
    }
}
