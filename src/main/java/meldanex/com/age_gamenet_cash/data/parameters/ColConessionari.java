/*
 * Keeps ClsConcessionario objects under keys "C1", "C2", ... and finds them by idConcessionario
 * with linear scans over those keys. GetConcIndex returns the key number, which getConcessionario
 * turns back into a key.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColConessionari {
    public HashMap<String, ClsConcessionario> mConcessionari = new HashMap<String, ClsConcessionario>();

    public ClsConcessionario add(ClsConcessionario csC) {
        String key =  "C" + (mConcessionari.size() + 1);
        mConcessionari.put(key, csC);
        return mConcessionari.get(key);
    }

    public ClsConcessionario GetConcessionarioById(String idCon) {
        ClsConcessionario paramConces = new ClsConcessionario();
        // Scans every entry without stopping, so with duplicate ids the last match wins; with no
        // match the fresh empty object is returned.
        for(int i = 1; i<=mConcessionari.size(); i++) {
            if (mConcessionari.get("C"+i).idConcessionario.equals(idCon))
                paramConces = mConcessionari.get("C"+i);
        }
        return paramConces;
    }

    public ClsConcessionario getConcessionario(String idConc){
        // An unknown id gives index 0, and since add never creates "C0" the lookup is null and an
        // empty object is returned.
        Integer posc = GetConcIndex(idConc);
        ClsConcessionario conc =mConcessionari.get("C" +posc);
        if (conc!=null)
            return conc;
        else
            return new ClsConcessionario();
    }

    public Integer GetConcIndex(String idConc) {
        int num = 0;
        // Returns the one-based key number of the last match, such as 2 for "C2", or 0 when no
        // entry matches.
        for(int i = 1; i<=mConcessionari.size(); i++) {
            if (mConcessionari.get("C"+i).idConcessionario.equals(idConc))
                num = i;
        }
        return num;
    }

    public ColConessionari() {
    }
}
