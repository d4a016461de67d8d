/*
 * Holds ClsSospeso entries keyed by type plus "_C:" category and "_S:" company suffixes. Add
 * builds the key, applies the default company and causale, and stores the entry only when it has
 * an amount or when BONNEG is set. addLds stores an entry under the key it already has. Totale and
 * Saldo sum amounts filtered by type, company and macro, and several clear methods prune entries
 * after collecting their keys.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColSospesi {
    public HashMap<String, ClsSospeso> mCol = new HashMap<String, ClsSospeso>();
    public long SocietaDefault=0;

    public ColSospesi() {
    }


    /**
     * Stores the item under its existing Key without rebuilding it. The fallback company comes
     * from the item's own SocietaDefault, not the collection's.
     */
    public ClsSospeso addLds(ClsSospeso clsExtra) {

        // an LDS without a company falls back to the item's default company
        if(clsExtra.IdSocieta==0){
            clsExtra.IdSocieta=clsExtra.SocietaDefault;
        }

        mCol.put(clsExtra.Key, clsExtra);


        return clsExtra;
    }


    /**
     * Computes a key without changing the item. Example: Tipo "N", Categoria 4, IdSocieta 0 and
     * collection SocietaDefault 2 give "N_C:4_S:2".
     */
    public String getKey(ClsSospeso clsExtra) {
        String newKey = clsExtra.Tipo;

        if (clsExtra.Categoria > 0) {
            newKey += "_C:" + String.valueOf(clsExtra.Categoria);
        }

        if (clsExtra.IdSocieta == 0) {
            if (SocietaDefault>0) {
                newKey += "_S:" + String.valueOf(SocietaDefault);
            }
        } else {
            newKey += "_S:" + String.valueOf(clsExtra.IdSocieta);
        }


        return newKey;
    }

    /**
     * Suffixes are appended to whatever Key already holds, so each item must pass through here
     * once. When Importo is 0 and BONNEG is not above 0, the item is returned with its key updated
     * but is not stored.
     */
    public ClsSospeso Add(ClsSospeso clsExtra) {

        if (clsExtra.Key.equals("")) {
            clsExtra.Key = clsExtra.Tipo;
        }

        if (clsExtra.Categoria > 0) {
            clsExtra.Key += "_C:" + String.valueOf(clsExtra.Categoria);
        }

        if (clsExtra.IdSocieta == 0) {
            if (SocietaDefault>0) {
                clsExtra.Key += "_S:" + String.valueOf(SocietaDefault);
                clsExtra.IdSocieta = SocietaDefault;
            }
        } else {
            clsExtra.Key += "_S:" + String.valueOf(clsExtra.IdSocieta);
        }


        // for non-LDS entries the category is used as the causale when none is set
        if (!clsExtra.Tipo.equals("L") && clsExtra.Categoria != 0 && clsExtra.IdCausale == 0) {
            clsExtra.IdCausale = clsExtra.Categoria;
        }


        if (clsExtra.Importo != 0 || utility.MAIN_GetSetting("BONNEG") > 0) {
            mCol.put(clsExtra.Key, clsExtra);
        }

        // Like ColSconti.Add, this fills the current venue's DataIncasso only while it is null or
        // empty.
        if (Costanti.curLocale!=null) {
            if (Costanti.curLocale.DataIncasso==null){
                Costanti.curLocale.DataIncasso="";
            }
            if (Costanti.curLocale.DataIncasso.equals("")) {
                if (clsExtra.Data != null) {
                    Costanti.curLocale.DataIncasso = clsExtra.Data;
                }
            }
        }

        return clsExtra;
    }

    public boolean KeyExist(String key) {
        ClsSospeso value = mCol.get(key);
        if (value != null) {
            return true;
        }
        return false;
    }

    /**
     * The key is read through GetKey before CreateKey runs, and the item is stored under that
     * earlier key, replacing any entry already there.
     */
    public void addIffNotExist(ClsSospeso sos){
        if (sos!=null){
            String k=sos.GetKey();
            sos.CreateKey();

            if (KeyExist(k)){
                mCol.put(k,sos);
            }else{
                mCol.put(k,sos);
            }
        }
    }

    /**
     * The type is compared ignoring case.
     */
    public boolean tipoExist(String tipo){
        for (String key : mCol.keySet()) {
          ClsSospeso sos=mCol.get(key);
          if (sos.Tipo.equalsIgnoreCase(tipo))
          {return true;}
        }
        return false;
    }

    /**
     * Produces the key shape that Add gives an LDS entry. Example: category 5 with SocietaDefault
     * 2 gives "L_C:5_S:2".
     */
    public String getLdsKey(long id_ldsCategory){
        return "L_C:"+String.valueOf(id_ldsCategory)+"_S:"+String.valueOf(SocietaDefault);
    }

    /**
     * Returns the map key of an entry of type "I", or "" if there is none. With several such
     * entries, which one is returned depends on HashMap order.
     */
    public String getBonificoKey(){
        for (String key : mCol.keySet()) {
            ClsSospeso cs=mCol.get(key);
            if (cs.Tipo.equals("I")) {
                return key;
            }
        }
        return "";
    }

    /**
     * Removes every entry whose Progressivo is 0.
     */
    public void ClearUnused() {

        List<String> toRem = new ArrayList<>();

        for (String key : mCol.keySet()) {
            ClsSospeso item = Item(key);
            if (item != null) {
                if (item.Progressivo == 0) {
                    toRem.add(key);
                }
            }
        }
        for (String key : toRem) {
            Remove(key);
        }
    }

    /**
     * Removes every entry of the given type.
     */
    public void ClearUnused(String Tipo) {

        List<String> toRem = new ArrayList<>();

        for (String key : mCol.keySet()) {
            ClsSospeso item = Item(key);
            if (item != null) {
                if (item.Tipo.equals(Tipo)) {
                    toRem.add(key);
                }
            }
        }
        for (String key : toRem) {
            Remove(key);
        }
    }

    /**
     * Removes entries whose Importo is 0 or negative, except entries of type "P", which are always
     * kept.
     */
    public void clearEmpty(){
        List<String> daRem=new ArrayList<>();
        for (String key : mCol.keySet()) {
            if (mCol.get(key) != null) {
                if ((!(mCol.get(key).Importo > 0)) && (!mCol.get(key).Tipo.equals("P"))) {
                    daRem.add(key);
                }
            }
        }
        for (String k:daRem){
            Remove(k);
        }
    }

    /**
     * A new entry uses Key as both its key and its type and is dated today. An existing entry only
     * has its Importo replaced.
     */
    public void AddIfNotExist(String Key, double importo) {
        if (!KeyExist(Key)) {
            ClsSospeso extra = new ClsSospeso();
            extra.Key = Key;
            extra.Tipo = Key;
            extra.Importo = importo;
            extra.Data = utility.GetCurrentDate();
            mCol.put(extra.Key, extra);
        } else {
            mCol.get(Key).Importo = importo;
        }
    }

    public void Remove(String key) {
        mCol.remove(key);
    }

    public ClsSospeso Item(String key) {
        if (KeyExist(key)) {
            ClsSospeso c = mCol.get(key);
            return c;
        } else {
            return new ClsSospeso();
        }
    }

    public int Count() {
        return mCol.size();
    }


    /**
     * An empty Tipo, IdSocieta 0 and Macro 0 each switch that filter off.
     */
    public boolean CheckCoerenza(String key, String Tipo, long IdSocieta, long Macro, String Key){
        boolean check1=true;
        if (Tipo!="" && Item(key).Tipo.equals(Tipo)) {
                check1 = true;
        }else if (!Tipo.equals("")){check1=false;}

        if (IdSocieta > 0 && Item(key).IdSocieta != IdSocieta) {
            check1=false;
        }

        if (Macro>0){
            if (Item(key).Macro != Macro) {
                check1 = false;
            }
        }

        return check1;
    }

    /**
     * Categoria is parsed as the macro id, and non-numeric text throws NumberFormatException. Null
     * or "" means no macro filter.
     */
    public double Totale(String Tipo, long IdSocieta, String Categoria,String Key) {
        long macro=0;
        if (Categoria!=null) {
            if (!Categoria.equals("")) {
                macro = Long.parseLong(Categoria);
            }
        }

        double toRet = 0;

        for (String k : mCol.keySet()) {
            ClsSospeso lc = mCol.get(k);
            if (CheckCoerenza(lc.Key,Tipo,IdSocieta,macro,Key )) {
                toRet += lc.Importo;
            }
        }

        return toRet;
    }

    /**
     * Saldo is P + N + S − R. Example: 10 + 50 + 0 − 20 gives 40.
     */
    public double Saldo(long IdSocieta, String Categoria,String Key) {
        return Totale("P",IdSocieta,Categoria,Key)+Totale("N",IdSocieta,Categoria,Key)+Totale("S",IdSocieta,Categoria,Key)-Totale("R",IdSocieta,Categoria,Key);
    }

    /**
     * Removes type "R" entries whose key contains "M:".
     */
    public void clearRientriMacro(){
      List<String> keys=new ArrayList<>();
        for (String k : mCol.keySet()) {
         if (k.contains("M:")){
            ClsSospeso c=mCol.get(k);
            if (c.Tipo.equals("R")){
                keys.add(k);
            }
         }
        }
        for (String k : keys) {
            Remove(k);
        }
    }
}
