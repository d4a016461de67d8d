/*
 * Keeps ClsAssociato objects under sequential keys "A1", "A2", ... and finds one by scanning those
 * keys in order.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColAssociati {
    HashMap<String, ClsAssociato> mAssociato = new HashMap<String, ClsAssociato>();
    public ClsAssociato add(ClsAssociato ag) {
        String key = "A" + (mAssociato.size() + 1);
        mAssociato.put(key, ag);
        return mAssociato.get(key);
    }

    public ClsAssociato Item(String idAssociato) {
        // Returns the first entry whose idAssociato equals the argument; with no match it returns
        // a fresh ClsAssociato with empty fields, never null.
        for(int i = 1; i<=this.mAssociato.size(); i++ ) {
            ClsAssociato a = this.mAssociato.get("A"+i);
            if (a!=null)
                if(a.idAssociato.equals(idAssociato))
            return a;
        }
        return new ClsAssociato();
    }

    public ColAssociati() {
    }
}
