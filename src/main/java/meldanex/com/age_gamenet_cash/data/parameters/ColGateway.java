/*
 * Stores ClsGateway objects by their own Key and records in mCheck which key was added at each
 * one-based position, so GetGatFromPosition can look one up by insertion order.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColGateway {
    public HashMap<String, ClsGateway> mGateway = new HashMap<String, ClsGateway>();
    public HashMap<Integer, String> mCheck = new HashMap<Integer, String>();


    public ClsGateway add(ClsGateway ag) {
        String key = ag.Key;
        mCheck.put (mGateway.size()+1,key);
        mGateway.put(key, ag);
        return mGateway.get(key);
    }

    public ClsGateway GetGatFromPosition(int Position) {
        String key = "";
        // Positions start at 1; an unknown position, or a key not found in mGateway, yields an
        // empty ClsGateway, never null.
        if (mCheck.get(Position)!=null) {
            key = mCheck.get(Position);
            ClsGateway g = mGateway.get(key);
            if (g !=null)
                return g;
        }
        return new ClsGateway();
    }

    public ColGateway() {
    }
}
