/*
 * Holds ClsRicambio objects under keys "R1", "R2", … that stay contiguous. Add takes the key after
 * the current size, and both removal methods rebuild the map and renumber the remaining items from
 * "R1".
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import java.util.HashMap;

@SuppressWarnings("JavadocReference")
public class ColRicambi {

    public HashMap<String, ClsRicambio> mCol = new HashMap<>();

    /**
     * With three items stored, the new one is put under "R4" and returned.
     */
    public ClsRicambio Add(ClsRicambio o) {
        String K = "R" + (mCol.size() + 1);
        mCol.put(K, o);
        return mCol.get(K);
    }

    /**
     * Rimuovo solo il ricambio dalla colezione dei ricambi
     **/
    public void RemoveRicambio(String Key) {
        // The key match ignores case, so "r2" removes "R2". Removing R1 from R1, R2, R3 leaves the
        // old R2 as R1 and the old R3 as R2. A key that is not present removes nothing, but the
        // map is still rebuilt.
        HashMap<String, ClsRicambio> mTempl = new HashMap<>();
        mTempl = mCol;
        mCol = new HashMap<>();
        int index = 1;
        for (int i = 1; i <= mTempl.size(); i++) {
            if (!Key.equalsIgnoreCase("R" + i)) {
                ClsRicambio appo = new ClsRicambio();
                appo = mTempl.get("R" + i);
                mCol.put("R" + index, appo);
                index++;
            }
        }
    }

    /**
     * rimuovo un ricambio dalla colezione dei ricambi, rinumerando le chiavi
     **/
    public void remove(String Key) {
        // Uses the same walk as RemoveRicambio: keys are compared without case and the remaining
        // items are renumbered from "R1".
        HashMap<String, ClsRicambio> mTempl = new HashMap<>();
        mTempl = mCol;
        mCol = new HashMap<>();
        int index = 1;
        for (int i = 1; i <= mTempl.size(); i++) {
            if (!Key.equalsIgnoreCase("R" + i)) {
                ClsRicambio appo = new ClsRicambio();
                appo = mTempl.get("R" + i);
                mCol.put("R" + index, appo);
                index++;
            }
        }
    }

    /**
     * Returns null for a missing key.
     */
    public ClsRicambio Item(String Key) {
        return mCol.get(Key);
    }

    public int Count() {
        return mCol.size();
    }
}
