/*
 * Keeps the faults in a map keyed by position, renumbers them when one is removed, and tells
 * whether a locale has any fault.
 */
package meldanex.com.age_gamenet_cash.data.guasti;

import java.util.HashMap;

/**
 * Items are keyed "G1".."Gn" by position and every loop walks 1..size, so Add and RemoveGuasto
 * keep the keys contiguous, renumbering the survivors, and copy the key into the item (callers
 * remove by curGuasto.key).
 */
public class ColGuasti {
    public HashMap<String, ClsGuasto> mCol = new HashMap<>();

    public ClsGuasto Add(ClsGuasto pGuasto) {
        pGuasto.key = "G" + (mCol.size() + 1);
        mCol.put(pGuasto.key, pGuasto);
        return pGuasto;
    }

    public void RemoveGuasto(String pKey) {
        // The map is rebuilt through Add in key order, so removing "G1" from G1..G3 turns the old
        // G2 and G3 into G1 and G2.
        HashMap<String, ClsGuasto> mColTmp = mCol;
        mCol = new HashMap<>();
        for (int xx = 1; xx <= mColTmp.size(); xx++)
            if (!pKey.equals("G" + xx)) Add(mColTmp.get("G" + xx));
    }

    public boolean containsLocale(long pIdDb) {
        for (ClsGuasto guasto : mCol.values())
            if (guasto.IdLocale == pIdDb) return true;
        return false;
    }

    public int count() {
        return mCol.size();
    }
}
