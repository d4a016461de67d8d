/*
 * Holds labelled ClsTotale accumulators by key, while mColIndex maps 1-based positions to keys in
 * the order they were added, for listing. Both lookups return a fresh detached ClsTotale for an
 * unknown position or key, so amounts added to it are not kept.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import java.util.HashMap;

public class ColTotale {
    HashMap<String, ClsTotale> mCol = new HashMap<String, ClsTotale>();
    HashMap<Integer, String> mColIndex = new HashMap<Integer, String>();

    /**
     * Re-adding an existing key replaces its map entry and adds a second position that points to
     * it.
     */
    public ClsTotale Add(String key, String desc)
    {
        ClsTotale t=new ClsTotale();
        t.Key=key;
        t.Etichetta=desc;
        mColIndex.put(mColIndex.size()+1,t.Key);
        mCol.put(t.Key, t);

        return t;
    }

    public ClsTotale Item(int pos)
    {


        String key=mColIndex.get(pos);
        if (key!=null){
            return Item(key);
        }else{
            return new ClsTotale();
        }
    }

        public int count(){return mCol.size();}

    public ClsTotale Item(String key)
    {
        if (mCol.get(key)!=null){
            return mCol.get(key);
        }else{
            return new ClsTotale();
        }
    }
}
