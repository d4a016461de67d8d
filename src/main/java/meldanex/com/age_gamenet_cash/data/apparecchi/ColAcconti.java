/*
 * Keeps advance entries in a map keyed by their Key strings, where "_S:" and a società id keep the
 * entries of different società apart. Add applies SocietaDefault and records the first entry date
 * on Costanti.curLocale. AddIfNotExist creates or returns the entry for a Tipo, and Totale sums
 * amounts by Tipo and società.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColAcconti
{
    public HashMap<String, ClsAcconto> mCol = new HashMap<String, ClsAcconto>();
    public long SocietaDefault = 0;

    public ColAcconti()
    {
    }

    /**
     * Builds "Tipo_S:id" from the entry's own IdSocieta, or from SocietaDefault when that is 0:
     * Tipo "N" with IdSocieta 0 and SocietaDefault 4 gives "N_S:4".
     */
    public String getKey(ClsAcconto objAcconto)
    {
        String str = "";

        str = objAcconto.Tipo;
        if (objAcconto.IdSocieta == 0)
        {
            if (SocietaDefault > 0) str += "_S:" + SocietaDefault;
        }
        else
        {
            str += "_S:" + objAcconto.IdSocieta;
        }
        return str;
    }

    public ClsAcconto Add(ClsAcconto objAcconto)
    {
        // Mutates the argument: an empty Key becomes Tipo, then "_S:<SocietaDefault>" is appended
        // and IdSocieta overwritten, unless the Key already names a società (as CreateKey makes it).
        if (objAcconto.Key.equals("")) objAcconto.Key = objAcconto.Tipo;
        if (SocietaDefault > 0 && !objAcconto.Key.contains("_S:"))
        {
            objAcconto.Key += "_S:" + SocietaDefault;
            objAcconto.IdSocieta = SocietaDefault;
        }

        // An entry with Importo 0 or less is stored only if its Tipo is "D". Otherwise the map is
        // unchanged, and the return gives any entry already under that key, or null.
        if ((objAcconto.Importo > 0) || objAcconto.Tipo.equals("D"))
            mCol.put(objAcconto.Key, objAcconto);

        if (Costanti.curLocale != null)
        {
            if (Costanti.curLocale.DataIncasso == null) Costanti.curLocale.DataIncasso = "";
            // Only the first entry that has a Data fills DataIncasso; later entries do not
            // overwrite it.
            if (Costanti.curLocale.DataIncasso.equals("") && (objAcconto.Data != null))
                Costanti.curLocale.DataIncasso = objAcconto.Data;
        }

        return mCol.get(objAcconto.Key);
    }

    public boolean KeyExist(String item)
    {
        return mCol.get(item) != null;
    }

    public ClsAcconto AddIfNotExist(String acconto)
    {
        if (!KeyExist(acconto))
        {
            ClsAcconto objAcc = new ClsAcconto();
            objAcc.Key = acconto;
            objAcc.Tipo = acconto;
            // A fresh ClsAcconto has Progressivo 0, so every new entry made here draws the next
            // number from Costanti.LocalSetting.
            if (objAcc.Progressivo == 0)
                objAcc.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
            mCol.put(objAcc.Key, objAcc);
            return objAcc;
        }
        else
        {
            return mCol.get(acconto);
        }
    }

    public ClsAcconto AddIfNotExist(ClsAcconto acconto)
    {
        String str = acconto.Tipo;

        if (!KeyExist(str))
        {
            // Keys the entry by Tipo alone, overwriting the argument's Key and stamping the date
            // from utility.GetCurrentDate. If that Tipo already exists, the argument is not
            // stored.
            acconto.Key = str;
            acconto.Data = utility.GetCurrentDate();
            mCol.put(acconto.Key, acconto);
            return acconto;
        }
        else
        {
            return mCol.get(str);
        }
    }

    public void ClearUnused()
    {
        // Keys are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException.
        ArrayList<String> arr = new ArrayList<String>();

        for (String str : mCol.keySet())
        {
            if ((mCol.get(str) != null) && (mCol.get(str).Progressivo == 0))
            {
                arr.add(str);
            }
        }
        for (String str : arr) Remove(str);
    }


    public void  Remove(String strKey)
    {
        mCol.remove(strKey);
    }

    public ClsAcconto Item(String item)
    {
        // A missing key yields a new empty entry rather than null, so CheckCoerenza can read its
        // Tipo; that entry is not added to the map.
        if (KeyExist(item))
            return mCol.get(item);
        else return new ClsAcconto();
    }


    public boolean CheckCoerenza(String strKey, String Tipo, long IdSocieta)
    {
        boolean blnRit = false;
        blnRit = ((Item(strKey).Tipo.equals(Tipo)));
        // An IdSocieta of 0 matches any società.
        if ((IdSocieta > 0) && (Item(strKey).IdSocieta != IdSocieta)) return false;
        return blnRit;
    }


    /**
     * With entries "N_S:2" of 50 and "N_S:3" of 20, this gives 50 for ("N", 2) and 70 for ("N",
     * 0).
     */
    public double Totale(String tipoAcconto, long IdSocieta)
    {
        double tot = 0;
        ClsAcconto objAcc = null;
        for (String strKey : mCol.keySet())
        {
            objAcc = mCol.get(strKey);
            if (objAcc != null)
                if (CheckCoerenza(objAcc.Key, tipoAcconto, IdSocieta))
                    tot += objAcc.Importo;
        }
        return tot;
    }

    public int Count()
    {
        return mCol.size();
    }
}
