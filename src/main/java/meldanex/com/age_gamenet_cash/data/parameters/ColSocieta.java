/*
 * Keeps ClsSocieta objects under keys "S1", "S2", ... in insertion order and translates between
 * those keys, one-based positions and the id field. Lookups by key return null on a miss, while
 * lookup by numeric id returns an empty object.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColSocieta {
    public HashMap<String, ClsSocieta> mSocieta = new HashMap<String, ClsSocieta>();

    public ClsSocieta add(ClsSocieta s) {
        String key = "S" + (mSocieta.size() + 1);
        mSocieta.put(key, s);
        return mSocieta.get(key);
    }

    public ClsSocieta Item(String key) {
        ClsSocieta s = mSocieta.get(key);
        return s;
    }

    public ClsSocieta Item(long id) {
        // Compares ids as text, so an id stored as "007" never matches the number 7.
        for (int i=1; i<=mSocieta.size(); i++) {
            ClsSocieta s = Item("S"+i);
            if (s != null ){
                if (s.id.equals(String.valueOf(id)))
                    return s;
            }
        }
        return new ClsSocieta();
    }

    public ClsSocieta getSocieta(String SId) {
        // An unknown SId yields a key that add never creates, so the result is null.
        String key = getKey(SId);
        return Item(key);
    }
    public String getKey(String SId) {
        // Returns the first matching key, or the empty string when none matches.
        for (int i=1; i<= mSocieta.size(); i++) {
            ClsSocieta s = mSocieta.get("S" + i);
            if (s != null) {
                if (s.id.equals(SId))
                    return "S" + i;
            }
        }
        return  "";
    }

    public String getIdFromPosition(int Pos) {
        // Pos is one-based, matching the key suffix; a missing position returns "0" rather than
        // null.
        ClsSocieta s = mSocieta.get("S" + Pos);
        if (s!=null)
            return s.id;
        return "0";
    }

    public boolean Exist(String key) {
        ClsSocieta s = mSocieta.get(key);
        if (s==null)
            return false;
        return true;
    }

    public Integer GetSocIndex(String idSoc) {
        int num = 0;
        // Returns the one-based number of the last matching key, or 0 when none matches.
        for(int i = 1; i<=mSocieta.size(); i++) {
            if (Item("S"+i).id.equals(idSoc))
                num = i;
        }
        return num;
    }

    public ColSocieta() {
    }
}
