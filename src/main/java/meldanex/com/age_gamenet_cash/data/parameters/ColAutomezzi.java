/*
 * Keeps ClsAutomezzo objects under keys "A1", "A2", ... and maps an id back to a zero-based
 * position.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColAutomezzi {
    public HashMap<String, ClsAutomezzo> mAutomezzi = new HashMap<String, ClsAutomezzo>();

    public ClsAutomezzo add(ClsAutomezzo ag) {
        String key = "A" + (mAutomezzi.size() + 1);
        mAutomezzi.put(key, ag);
        return mAutomezzi.get(key);
    }

    public int GetPositionById(String id) {
        // Returns the key number minus one, so the entry at "A3" gives 2. An unknown id also
        // returns 0, the same result as a match on the first entry.
        for(int i = 1; i<=this.mAutomezzi.size();i++){
            ClsAutomezzo a = this.mAutomezzi.get("A"+i);
            if (a!=null)
                if (a.id.equals(id))
                    return i-1;
        }
        return 0;
    }

    public ColAutomezzi() {
    }
}
