/*
 * Keeps ClsMoveApparecchio objects under generated keys "MA1", "MA2", … and finds them by key, by
 * database id, or by id and type. Add takes the next key from the current size, and Remove
 * rebuilds both maps from "MA1" up, so the lookups can walk keys 1..size. Lookups by key or id
 * return a fresh empty ClsMoveApparecchio rather than null when nothing matches.
 * ConvertToClsApparecchio copies a moved item's fields into a new ClsApparecchio.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import java.util.HashMap;

public class ColMoveApparecchi
{
    public HashMap<String,ClsMoveApparecchio> mCol= new HashMap<>();
    /**
     * mCheck mirrors mCol as position to key, e.g. 3 to "MA3", and Remove replaces it together
     * with mCol.
     */
    public HashMap<Integer,String> mCheck= new HashMap<>();
    public byte IsChanged;

    public ClsMoveApparecchio Add(ClsMoveApparecchio o)
    {
        // The key comes from the size before insertion: with two items stored, the new one gets
        // "MA3".
        String K = "MA" + (mCol.size() + 1) ;
        mCheck.put(mCol.size()+1,K);
        mCol.put(K, o);
        return o;
    }

    public void Remove(String Key)
    {
        // The others are added again from "MA1", as ColApparecchi.Remove does, so the keys stay
        // contiguous for Add and for the walks below.
        HashMap<String,ClsMoveApparecchio> mColTmp = mCol;
        mCol = new HashMap<>();
        mCheck = new HashMap<>();
        // Example: with MA1, MA2 and MA3 stored, removing "MA2" re-adds the old MA1 as MA1 and the
        // old MA3 as MA2.
        for (int i = 1; i <= mColTmp.size(); i++)
            if (!Key.equals("MA" + i) && mColTmp.get("MA" + i) != null) Add(mColTmp.get("MA" + i));
    }

    @Deprecated
    public ClsMoveApparecchio Item(Long KeyToFind)
    {
        for (int i=1; i<= mCol.size();i++)
        {
            if (Item("MA"+i).idDb == KeyToFind)
            {
                return Item("MA"+i);
            }
        }

        return new ClsMoveApparecchio();
    }

    /**
     * Returns the first item, in key order, whose idDb and Tipo both match; an id match with
     * another Tipo keeps the search going.
     */
    public ClsMoveApparecchio Item(Long keyToFind, ndEnumCls.nolTipoEnum Tipo)
    {
        for (int i=1; i<= mCol.size();i++)
        {
            if (Item("MA"+i).idDb == keyToFind)
            {
                if(Item("MA"+i).Tipo == Tipo)
                    return Item("MA"+i);
            }
        }

        return new ClsMoveApparecchio();
    }

    public ClsMoveApparecchio Item(String Key)
    {
        if (mCol.get(Key)!=null)
        {
            return mCol.get(Key);
        }
        return new ClsMoveApparecchio();
    }

    /**
     * Returns the first key, in key order, whose item has this idDb, or "" when none does.
     */
    public String getMColKey(long id)
    {
        for (int i=1; i<= mCol.size();i++)
        {
            if (mCol.get(("MA"+i)).idDb == id)
            {
                return ("MA"+i);
            }
        }
        return "";
    }

    /**
     * Fields are assigned one by one, so object-valued ones such as Contatori are shared with col
     * rather than copied, and later changes to those counters show through both objects.
     */
    public ClsApparecchio ConvertToClsApparecchio(ClsMoveApparecchio col) {
        ClsApparecchio appo = new ClsApparecchio();

        appo.IdDb=col.idDb;
        appo.Nome=col.Nome;
        appo.Codice=col.Codice;
        appo.Identificativo=col.Identificativo;
        appo.NullaOsta=col.NullaOsta;
        appo.Categoria=col.Categoria;
        appo.Comma=col.Comma;
        appo.Tipo=col.Tipo;
        appo.PercLocaleSuNetto=col.PercLocaleSuNetto;
        appo.ReteTipo=col.ReteTipo;
        appo.AAMS=col.AAMS;
        appo.TipoIncasso=col.TipoIncasso;
        appo.IdSocieta=col.IdSocieta;
        appo.idAssociato=col.IdAssociato;
        appo.IdConcessionario=col.IdConcessionario;
        appo.PercTassePreu=col.PercTassePreu;
        appo.PerTasseAAMS=col.PercTasseAAMS;
        appo.PercDivisione=col.PercDivisione;
        appo.PercRete=col.PercRete;
        appo.ReteImportoFisso=col.ReteImportoFisso;
        appo.Contatori=col.Contatori;
        appo.Ricambi=col.Ricambi;
        return appo;
    }
}
