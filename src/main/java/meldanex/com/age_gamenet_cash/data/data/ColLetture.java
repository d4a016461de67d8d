/*
 * Stores counter readings under keys that follow insertion order and looks them up by machine
 * identifier. Lookups walk the keys backwards from the highest, so a machine's latest reading is
 * found first. The collection has no removal, so its keys stay contiguous.
 */
package meldanex.com.age_gamenet_cash.data.data;

import java.util.HashMap;

/**
 * Counter readings keyed "L1".."Ln" in the order they were added.
 */
public class ColLetture {
    public HashMap<String, ClsLettura> mCol = new HashMap<>();

    /**
     * A reading reloaded from the work file has only its raw string, so its Identificativo (and,
     * for a serial reading, its counters) is taken back from it.
     */
    public ClsLettura Add(ClsLettura pLettura) {
        // A reading that already carries an Identificativo is stored as it is.
        if (pLettura.Identificativo.equals("")) {
            if (pLettura.Tipo.equals("Manuale")) pLettura.Identificativo = pLettura.getIdentificativo();
            else pLettura.valorizzaElementi();
        }
        mCol.put("L" + (mCol.size() + 1), pLettura);
        return pLettura;
    }

    /**
     * Key of the latest reading of that machine (case ignored), or "" when it has none.
     */
    public String identificativoExist(String pIdentificativo) {
        // Example: with L1 and L3 both for the same machine, L3 is returned.
        for (int xx = mCol.size(); xx >= 1; xx--)
            if (mCol.get("L" + xx).Identificativo.equalsIgnoreCase(pIdentificativo)) return "L" + xx;
        return "";
    }

    public ClsLettura item(String pKey) {
        return mCol.get(pKey);
    }

    /**
     * A machine counts as restarted once it has a reading.
     */
    public boolean awpRestarted(String pIdentificativo) {
        return !identificativoExist(pIdentificativo).equals("");
    }

    public int count() {
        return mCol.size();
    }
}
