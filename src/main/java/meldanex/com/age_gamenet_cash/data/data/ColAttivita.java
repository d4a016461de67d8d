/*
 * Holds activities in a HashMap whose keys encode their position. RemoveAttivita rebuilds the map
 * by re-adding every survivor in key order through Add, which assigns the next key from the map's
 * current size.
 */
package meldanex.com.age_gamenet_cash.data.data;

import java.util.HashMap;

/**
 * Items are keyed "A1".."An" by position and every loop walks 1..size, so Add and RemoveAttivita
 * keep the keys contiguous, renumbering the survivors, and copy the key into the item (SchedaAttivita
 * removes by curAttivita.key).
 */
public class ColAttivita {
    public HashMap<String, ClsAttivita> mCol = new HashMap<>();

    public ClsAttivita Add(ClsAttivita pAttivita) {
        pAttivita.key = "A" + (mCol.size() + 1);
        mCol.put(pAttivita.key, pAttivita);
        return pAttivita;
    }

    public void RemoveAttivita(String pKey) {
        HashMap<String, ClsAttivita> mColTmp = mCol;
        mCol = new HashMap<>();
        // Example: removing A1 from A1, A2, A3 re-adds the old A2 as A1 and the old A3 as A2. A
        // key that is not present removes nothing.
        for (int xx = 1; xx <= mColTmp.size(); xx++)
            if (!pKey.equals("A" + xx)) Add(mColTmp.get("A" + xx));
    }

    public int count() {
        return mCol.size();
    }
}
