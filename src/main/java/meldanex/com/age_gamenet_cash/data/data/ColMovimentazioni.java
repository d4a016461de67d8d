/*
 * Holds cash movements, possibly of several locales, keyed by position, and totals their amounts.
 * Removal rebuilds the map through Add, so keys are reassigned and each item's Key field is
 * updated. Totals walk every item, skip those flagged deleted, and filter by locale and by type.
 */
package meldanex.com.age_gamenet_cash.data.data;

import java.util.HashMap;

/**
 * Items are keyed "M1".."Mn" by position and every loop walks 1..size, so Add and
 * RemoveMovimentazione keep the keys contiguous, renumbering the survivors, and copy the key into
 * the item.
 */
public class ColMovimentazioni {
    public HashMap<String, ClsMovimentazione> mCol = new HashMap<>();

    public ClsMovimentazione Add(ClsMovimentazione pMovimentazione) {
        pMovimentazione.Key = "M" + (mCol.size() + 1);
        mCol.put(pMovimentazione.Key, pMovimentazione);
        return pMovimentazione;
    }

    /**
     * From M1,M2,M3 with M2 removed, the result is M1 and M2 (the old M3).
     */
    public void RemoveMovimentazione(String pKey) {
        HashMap<String, ClsMovimentazione> mColTmp = mCol;
        mCol = new HashMap<>();
        // A key that is not present removes nothing, and the renumbering then leaves every key as
        // it was.
        for (int xx = 1; xx <= mColTmp.size(); xx++)
            if (!pKey.equals("M" + xx)) Add(mColTmp.get("M" + xx));
    }

    /**
     * Never returns null: a missing key yields a blank ClsMovimentazione that is not stored.
     */
    public ClsMovimentazione Item(String pKey) {
        ClsMovimentazione mov = mCol.get(pKey);
        return mov != null ? mov : new ClsMovimentazione();
    }

    /**
     * Sum of the amounts of one Tipo (P fondo cassa, U utilizzo fondo cassa, S spese, V
     * versamenti). With Tipo "" it is the cash effect of all of them: P adds, the others
     * subtract. Deleted movements are left out.
     */
    public double Totale(String pTipo) {
        return TotaleLocale(-1, pTipo);
    }

    /**
     * As Totale, for one locale only; an IdLocale of -1 takes every locale.
     */
    public double TotaleLocale(long pIdLocale, String pTipo) {
        double tot = 0;
        for (ClsMovimentazione mov : mCol.values()) {
            // Deleted movements stay stored and are only left out of the totals.
            if (mov.bDeleted || (pIdLocale != -1 && mov.IdLocale != pIdLocale)) continue;
            // With a specific Tipo, movements of other types add nothing. Example with Tipo "": P
            // 100, S 30 and V 20 give 100 - 30 - 20 = 50; a movement whose own Tipo is "" is
            // added.
            if (mov.Tipo.equals(pTipo)) tot += mov.Importo;
            else if (pTipo.equals("")) tot += mov.Tipo.equals("P") ? mov.Importo : -mov.Importo;
        }
        return tot;
    }

    public double TotaleMovimentazioni() {
        // The same as Totale(""): the net cash effect over all locales.
        return Totale("");
    }
}
