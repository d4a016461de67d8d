/*
 * Stores ClsLocaliListItem entries keyed by IdDb, while mIndex maps 1-based "I1", "I2", ... to
 * IdDb in insertion order for positional lookup. String keys passed to Item and Remove are parsed
 * as numeric IdDb values.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import java.util.HashMap;

public class ColLocaliList {
    public HashMap<Long, ClsLocaliListItem> mCol = new HashMap<Long, ClsLocaliListItem>();
    public HashMap<String,Long> mIndex=new HashMap<>();
    public ClsLocaliListItem Add(ClsLocaliListItem item)
    {
        mIndex.put("I"+String.valueOf(mIndex.size()+1),item.IdDb);
        mCol.put(item.IdDb,item);
        return item;
    }


    /**
     * Returns a new empty item when pos is 0 or less, when the position is unknown, when its id is
     * 0 or less, or when no entry has that id.
     */
    public ClsLocaliListItem getLocalePosition(int pos){
        if (pos>0){
            Long id=mIndex.get("I"+pos);
            if (id != null && id>0){
              ClsLocaliListItem item = mCol.get(id);
              if (item != null){
                  return item;
              }
            }
        }
        return new ClsLocaliListItem();
    }

    /**
     * Removes the entry from mCol only, so its position in mIndex remains and then resolves to an
     * empty item.
     */
    public void Remove(String key)
    {
        mCol.remove(keyOf(key));
    }

    public ClsLocaliListItem Item(String key)
    {
        return mCol.get(keyOf(key));
    }

    /**
     * A non-numeric string such as "L5" becomes null, and the lookup then finds nothing.
     */
    private static Long keyOf(String key)
    {
        try {
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }


    public int Count()
    {
        return mCol.size();
    }

    public ColLocaliList() {
    }
}
