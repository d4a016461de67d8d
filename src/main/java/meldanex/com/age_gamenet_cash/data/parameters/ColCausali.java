/*
 * Stores ClsCausale objects keyed by tipo followed by idCausale, and mIndex maps insertion order
 * 1, 2, ... to those keys. GetCausaleByTipo walks mIndex to list the entries of one tipo at
 * zero-based positions, and GetPositionForSpinner finds an entry's place in that list.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColCausali {
    public HashMap<String, ClsCausale> mCausali = new HashMap<String, ClsCausale>();
    public HashMap<Integer, String> mIndex = new HashMap<Integer, String>();

    public ClsCausale add(ClsCausale Cs) {
        // The key is also stamped on the object: tipo "E" and idCausale "7" give "E7", which
        // GetPositionForSpinner later compares.
        String key = Cs.tipo + Cs.idCausale;
        Cs.Key = key;
        mIndex.put((mCausali.size() + 1),  key);
        mCausali.put(key, Cs);
        return mCausali.get(key);
    }

    public ClsCausale Item(String key) {
        // A missing key yields a new empty ClsCausale rather than null.
        if (!Exist(key))
            return new ClsCausale();
        return mCausali.get(key);
    }

    public HashMap<Integer, ClsCausale> GetCausaleByTipo(String tipo) {
        HashMap<Integer, ClsCausale> mCau = new HashMap<Integer, ClsCausale>();
        ClsCausale cs = new ClsCausale();
        int ind = 0;
        // Visits entries in the order add was called, so for tipi E, U, E the two E entries land
        // at positions 0 and 1.
        for (int i = 1; i <= mCausali.size(); i++) {
            cs = mCausali.get(mIndex.get(i));
            if (cs.tipo.equals(tipo)) {
                mCau.put(ind,cs);
                ind++;
            }
        }
        return mCau;
    }

    public Integer GetPositionForSpinner(String idCaus, String Tipo) {
        HashMap<Integer, ClsCausale> mCau = GetCausaleByTipo(Tipo);
        // Returns the zero-based position among entries of Tipo, or 0 when none matches, which
        // equals the first position.
        for (int i = 0; i <mCau.size(); i++) {
            ClsCausale c = mCau.get(i);
            if (c.Key.equals(Tipo+idCaus) == true)
                return i;
        }
        return 0;
    }

    public Boolean Exist(String key) {
        if (mCausali.get(key)==null)
            return false;
        return true;
    }

    public ColCausali() {
    }
}
