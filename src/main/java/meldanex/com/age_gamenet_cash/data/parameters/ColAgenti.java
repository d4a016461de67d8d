/*
 * Stores ClsAgente objects in mAgenti under keys "A1", "A2", ... in insertion order.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColAgenti {
    public HashMap<String, ClsAgente> mAgenti = new HashMap<String, ClsAgente>();

    public ClsAgente add(ClsAgente ag) {
        // The key is the current size plus one, so the third add uses "A3"; the numbering holds
        // only while no entry is removed.
        String key = "A" + (mAgenti.size() + 1);
        mAgenti.put(key, ag);
        return mAgenti.get(key);
    }

    public ColAgenti() {
    }
}
