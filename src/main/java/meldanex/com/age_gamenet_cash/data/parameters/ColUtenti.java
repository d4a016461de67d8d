/*
 * Keeps ClsUtente objects under keys "U1", "U2", ... and derives list positions from them, either
 * over all users or over those of tipo "T".
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.ArrayList;
import java.util.HashMap;

public class ColUtenti {
    public HashMap<String, ClsUtente> mUtenti = new HashMap<String, ClsUtente>();

    public ClsUtente add(ClsUtente ut) {
        String key = "U" + (mUtenti.size() + 1);
        mUtenti.put(key, ut);
        return mUtenti.get(key);
    }


    public int GetPositionById(String id){
        // Returns a zero-based position from the key, so "U3" gives 2; a miss also gives 0.
        for(int i = 1; i<= mUtenti.size();i++ ){
            ClsUtente u = mUtenti.get("U"+i);
            if (u !=null)
                if (u.id.equals(id))
                    return i-1;
        }
        return 0;
    }

    /**
     * Unlike GetPositionById this position is one-based, which leaves 0 for no match: the second
     * user of tipo T gives 2.
     */
    public int getTecnicoPosition(long idEsattore) {
        int pos = 0;
        String esIdStr = String.valueOf(idEsattore);
        ArrayList<ClsUtente> esatt = getUsersByType("T");
        // The long id is turned into text and compared with each user's id, ignoring case.
        for (int i =0; i<esatt.size();i++) {
            ClsUtente es = esatt.get(i);
            if (es.id.equalsIgnoreCase(esIdStr)){
                pos = i+1;
                break;
            }
        }
        return pos;
    }

    public ArrayList<ClsUtente> getUsersByType(String tipo) {
        ClsUtente u;
        ArrayList<ClsUtente> mResult = new ArrayList<ClsUtente>();
        // Keeps insertion order and matches tipo ignoring case, so "t" and "T" select the same
        // users.
        for(int i = 1; i <=mUtenti.size(); i++) {
            u = mUtenti.get("U"+i);
            if (u!=null)
                if (u.tipo.equalsIgnoreCase(tipo))
                    mResult.add(u);
        }
        return mResult;
    }

    public ColUtenti() {
    }
}
