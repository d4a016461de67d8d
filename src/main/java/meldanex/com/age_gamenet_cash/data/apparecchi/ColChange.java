/*
 * Keeps change entries by key in mChange. mIndex maps "I1".."In" to keys in insertion order, and
 * Totale walks that order. Remove rebuilds both maps and renumbers them. createCambio records one
 * exchange as an "I" entry and an "R" entry of the same amount.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import java.util.HashMap;

public class ColChange {

    public HashMap<String,ClsChange> mChange = new HashMap<>();
    public HashMap<String,String> mIndex = new HashMap<>();

    /**
     * An empty key defaults to Tipo. A key already present is replaced in place without taking a
     * new index slot.
     */
    public ClsChange Add(ClsChange pChange) {
        if (pChange.Key.equals(""))
            pChange.Key = pChange.Tipo;

        if (!KeyExist(pChange.Key)) {

            mChange.put(pChange.Key, pChange);
            mIndex.put("I"+(mIndex.size()+1),pChange.Key);
        } else {
            mChange.put(pChange.Key, pChange);
        }
        return mChange.get(pChange.Key);
    }

    /**
     * When the new objects have empty keys, they are filed under "I" and "R", so a second call
     * replaces the pair. Totale("") over such a pair is 0.
     */
    public void createCambio(double pImporto){
        ClsChange cambiate = new ClsChange();
        ClsChange ricevute = new ClsChange();
        cambiate.Importo = pImporto;
        cambiate.Tipo = "I";
        cambiate.Taglio = "MG";

        ricevute.Importo = pImporto;
        ricevute.Tipo = "R";
        ricevute.Taglio = "BG";

        Add(cambiate);
        Add(ricevute);
    }

    /**
     * Rebuilds both maps in index order, skipping pKey and renumbering: I1→a, I2→b, I3→c minus b
     * becomes I1→a, I2→c. The loop bound is the old map size, so the index and the map must hold
     * the same number of entries.
     */
    public void Remove(String pKey) {
        HashMap<String,String> mOldIndex = new HashMap<>();
        HashMap<String,ClsChange> mChange2 = new HashMap<>();
        String KeyName = "";
        int xn=1;

        mOldIndex = mIndex;
        mIndex = new HashMap<>();

        mChange2 =mChange;
        mChange = new HashMap<>();

        for(int xx = 1; xx<= mChange2.size(); xx++) {
            KeyName = mOldIndex.get("I" + xx);
            if(!pKey.equals(KeyName)){
                mChange.put(mChange2.get(KeyName).Key,mChange2.get(KeyName));
                mIndex.put("I"+xn,mChange2.get(KeyName).Key);
                xn++;
            }
        }

    }

    public boolean KeyExist(String pKey) {
        ClsChange Item = mChange.get(pKey);
        if (Item == null) {
            return false;
        } else {
            return true;
        }
    }

    public ClsChange Item(String pKey) {
        return mChange.get(pKey);
    }

    public int Count() {
        return mChange.size();
    }

    /**
     * A non-empty pTipo sums only that type. An empty pTipo gives a net amount where "I" adds and
     * every other type subtracts: I 50 and R 30 give 20.
     */
    public double Totale(String pTipo) {
        ClsChange mItem = new ClsChange();
        double Importo = 0;
        for(int xx=1;xx<=mIndex.size();xx++){
            String KeyName = mIndex.get("I"+xx);
            if(KeyExist(KeyName)){
                mItem = Item(KeyName);
                if(!pTipo.equals("")){
                    if(mItem.Tipo.equals(pTipo)){
                        Importo+=mItem.Importo;
                    }
                }else if (mItem.Tipo.equals("I")){
                    Importo += mItem.Importo;
                }else{
                    Importo -= mItem.Importo;
                }
            }
        }
        return Importo;
    }

}
