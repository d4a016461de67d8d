/*
 * Keeps ClsSconto discounts keyed by their type plus optional "_S:", "_C:" and "_CA:" suffixes for
 * company, concessionario and causale ids, so each combination holds one entry. Add also fills in
 * the current venue's DataIncasso. Totale sums amounts filtered by type, company and
 * concessionario, and the bonus methods find or drop entries that carry a bonus profile.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColSconti {
    public HashMap<String, ClsSconto> mCol = new HashMap<String, ClsSconto>();
    public long SocietaDefault=0;

    /**
     * Example: Tipo "X", IdSocieta 0, SocietaDefault 3, IdConcessionario 7 and IdCausale 0 give
     * the key "X_S:3_C:7" and set IdSocieta to 3. A negative IdSocieta gets neither a suffix nor
     * the default. An equal key replaces the earlier entry.
     */
    public ClsSconto Add(ClsSconto clsExtra) {
        String newKey = clsExtra.Tipo;

        if (clsExtra.IdSocieta > 0) {
            newKey += "_S:" + String.valueOf(clsExtra.IdSocieta);
        } else {
            if (clsExtra.IdSocieta==0 && SocietaDefault>0){
                newKey += "_S:" + String.valueOf(SocietaDefault);
                clsExtra.IdSocieta=SocietaDefault;
            }
        }

        if (clsExtra.IdConcessionario > 0) {
            newKey += "_C:" + String.valueOf(clsExtra.IdConcessionario);
        }

        if (clsExtra.IdCausale > 0) {
            newKey += "_CA:" + String.valueOf(clsExtra.IdCausale);
        }


        // DataIncasso of Costanti.curLocale is set only while it is null or empty, so the date of
        // the first dated discount added wins.
        if (Costanti.curLocale!=null) {
            if (Costanti.curLocale.DataIncasso==null){
                Costanti.curLocale.DataIncasso="";
            }
            if (Costanti.curLocale.DataIncasso.equals("")) {
                if (clsExtra.Data!=null){
                    Costanti.curLocale.DataIncasso = clsExtra.Data;
                }
            }
        }

        clsExtra.Key = newKey;

        mCol.put(newKey, clsExtra);

        return clsExtra;
    }

    public void Remove(String key) {
        mCol.remove(key);
    }

    /**
     * Builds the same key shape as Add, but uses the ids as given without applying SocietaDefault,
     * so company 0 produces no "_S:" part.
     */
    public String GetNewKey(String key, long IdSocieta, long IdConcessionario, long IdCausale) {
        String newKey = key;

        if (IdSocieta > 0) {
            newKey += "_S:" + String.valueOf(IdSocieta);
        }

        if (IdConcessionario > 0) {
            newKey += "_C:" + String.valueOf(IdConcessionario);
        }

        if (IdCausale > 0) {
            newKey += "_CA:" + String.valueOf(IdCausale);
        }

        return newKey;
    }

    public boolean KeyExist(String key) {
        ClsSconto value = mCol.get(key);
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    public ClsSconto Item(String key) {
        if (KeyExist(key)) {
            ClsSconto c = mCol.get(key);
            return c;
        } else {
            return new ClsSconto();
        }
    }

    public int Count() {
        return mCol.size();
    }


    /**
     * An empty Tipo and ids of zero or less act as wildcards. Each filter that is set must match
     * the stored entry.
     */
    private boolean CheckCoerenza(String key,String Tipo, long IdSocieta, long IdConcessionario)
    {
        boolean check1=true;
        if (!"".equals(Tipo) && Item(key).Tipo.equals(Tipo)) {
                check1 = true;
        }else if (!"".equals(Tipo)){check1=false;}


        if (IdSocieta > 0 && Item(key).IdSocieta != IdSocieta) {
            check1=false;
        }

        if (IdConcessionario > 0 && Item(key).IdConcessionario != IdConcessionario) {
            check1=false;
        }
        return check1;
    }

    /**
     * Entries are filtered through lc.Key, which Add keeps equal to the map key.
     */
    public double Totale(String Tipo, long IdSocieta, long IdConcessionario) {
        double toRet = 0;

        for (String key : mCol.keySet()) {
            ClsSconto lc = mCol.get(key);
            if (CheckCoerenza(lc.Key,Tipo,IdSocieta,IdConcessionario)) {
                toRet += lc.Importo;
            }
        }

        return toRet;
    }

    /**
     * Returns an entry with idBonusProfile above 0, or null if there is none. HashMap iteration
     * order is unspecified, so when several such entries exist, which one is returned is not
     * fixed.
     */
    public ClsSconto getBonusErogato(){
        for (String key : mCol.keySet()) {
            ClsSconto lc = mCol.get(key);
            if (lc!=null){
                if (lc.idBonusProfile>0) {
                    return lc;
                }
            }
        }
        return null;
    }

    /**
     * Keys are collected first and removed afterwards, because removing while iterating keySet
     * would throw ConcurrentModificationException.
     */
    public void rimuoviBonus(){
        List<String> keys=new ArrayList<>();
        for (String key : mCol.keySet()) {
            if (mCol.get(key) != null) {
                if (mCol.get(key).idBonusProfile > 0) {
                    keys.add(key);
                }
            }
        }
        for (String k:keys){
            Remove(k);
        }
    }

    public ColSconti() {
    }

}
