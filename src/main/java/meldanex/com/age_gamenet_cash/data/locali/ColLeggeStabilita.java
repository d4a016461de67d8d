/*
 * Collects ClsLeggeStabilita entries in a map keyed by "I" plus their id, and keeps the keys in
 * insertion order in ids. Running sums of versato and debito are updated as entries are added.
 * residuo derives the outstanding amount from those sums, and tipoCalcolo and modoRecupero
 * describe the calculation using the first entry added.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import java.util.ArrayList;
import java.util.HashMap;

public class ColLeggeStabilita {
    public HashMap<String, ClsLeggeStabilita> mCol = new HashMap<String, ClsLeggeStabilita>();
    public ArrayList<String> ids=new ArrayList<>();
    public double versatoTotale;
    public double debitoTotale;

    public ColLeggeStabilita() {
    }

    /**
     * A null item is not stored and yields a fresh empty ClsLeggeStabilita. The totals grow on
     * every add, so adding the same id twice replaces the map entry but adds its amounts twice and
     * lists its key twice in ids.
     */
    public ClsLeggeStabilita add(ClsLeggeStabilita item) {
        if (item != null) {
            versatoTotale += item.versato;
            debitoTotale += item.debito;
            mCol.put("I" + String.valueOf(item.id), item);
            ids.add("I" + String.valueOf(item.id));
            return item;
        } else {
            return new ClsLeggeStabilita();
        }
    }

    /**
     * Example: debitoTotale 100 and versatoTotale 30 give 70.
     */
    public double residuo() {
        return debitoTotale-versatoTotale;
    }

    public boolean keyExist(String id) {
        if (mCol.get(id) != null) {
            return true;
        } else {
            return false;
        }
    }

    public int count() {
        return mCol.size();
    }


    public ClsLeggeStabilita item(String id) {
        if (mCol.get(id) != null) {
            return mCol.get(id);
        } else {
            return new ClsLeggeStabilita();
        }
    }

    /**
     * pos is a 0-based index into ids, and a value outside the list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public ClsLeggeStabilita itemIndex(int pos) {
        String id=ids.get(pos);
        if (id!=null) {
            return item(id);
        } else {
            return new ClsLeggeStabilita();
        }
    }

    public String tipoCalcolo() {
        if (count()>0) {
            if (ids.get(0)!=null) {
                ClsLeggeStabilita l=item(ids.get(0));
                if (l!=null) {
                    return l.tipoCalcoloText();
                }
            }
        }
        return "";
    }

    /**
     * Returns the first entry's calculation text followed by its valoreCalcolo in parentheses and
     * a trailing space. item never returns null, so l can be dereferenced directly.
     */
    public String modoRecupero() {
        if (count()>0) {
            if (ids.get(0) != null) {
                ClsLeggeStabilita l = item(ids.get(0));
                return l.tipoCalcoloText()+" ("+l.valoreCalcolo+") ";
            }
        }
        return "";
    }
}
