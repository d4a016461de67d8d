/*
 * Keeps ClsGiro objects under keys "G1", "G2", ... and scans them in that order to select by
 * IdEsattore or to find one by ID.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColGiri {
    public HashMap<String, ClsGiro> mCol = new HashMap<String, ClsGiro>();

    public ClsGiro Add(ClsGiro cs) {
        String key = "G" + (mCol.size() + 1);
        mCol.put(key, cs);
        return cs;
    }

    /**
     * Collects the matching entries under zero-based keys in insertion order; the int argument is
     * widened to long for the comparison.
     */
    public HashMap<Integer, ClsGiro> GetEsattoreGiri(int IdEs) {
        HashMap<Integer, ClsGiro> esG = new HashMap<Integer, ClsGiro>();
        int ind = 0;
        ClsGiro gr;
        for(int i = 1; i <= mCol.size(); i++) {
            gr = mCol.get("G"+i);
            if (gr != null) {
                if (gr.IdEsattore  == IdEs) {
                    esG.put(ind,gr);
                    ind ++;
                }
            }
        }
        return esG;
    }

    /**
     * Returns the first entry whose ID matches, or null when none does, unlike the empty-object
     * defaults of the other lookups.
     */
    public ClsGiro GetGiro(long idG) {
        ClsGiro g ;
        for (int i =1; i<=mCol.size(); i++) {
            g = mCol.get("G"+i);
            if (g != null && g.ID == idG)
                return g;
        }
        return null;
    }

    public ColGiri() {
    }
}
