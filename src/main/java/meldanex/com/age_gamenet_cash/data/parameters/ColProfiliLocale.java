/*
 * Stores ClsProfiloLocale objects under "P" plus their id, so adding one with an existing id
 * replaces it.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColProfiliLocale {
    public HashMap<String, ClsProfiloLocale> mProfilo = new HashMap<String, ClsProfiloLocale>();

    public ClsProfiloLocale add( ClsProfiloLocale who) {
        String key =  "P" + who.id;
        mProfilo.put(key, who);
        return mProfilo.get(key);
    }

    public ClsProfiloLocale Item(long id) {
        // The long id builds the same key, so 12 gives "P12"; a missing profile yields an empty
        // one, never null.
        ClsProfiloLocale cp =  mProfilo.get("P"+id);
        if (cp !=null)
            return cp;
        return new ClsProfiloLocale();
    }

    public ClsProfiloLocale getItemFromId(long id) {
        return Item(id);
    }

    public ColProfiliLocale() {
    }
}
