/*
 * Holds ClsMessaggio objects under keys "M1", "M2", ..., and RemoveMessage rebuilds the map so the
 * remaining keys stay contiguous.
 */
package meldanex.com.age_gamenet_cash.data.parameters;

import java.util.HashMap;

public class ColMessaggi {
    public HashMap<String, ClsMessaggio> mMess = new HashMap<String, ClsMessaggio>();

    public ClsMessaggio add(ClsMessaggio ms) {
        // IdMess gets the same number as the key suffix, so the third message gets IdMess 3 and
        // key "M3".
        ms.IdMess = ((long)mMess.size()+1);
        String key = "M" + (mMess.size() + 1);
        mMess.put(key, ms);
        return mMess.get(key);
    }

    public void deleteMsg(long idMess){
        for (int i = 0; i<this.mMess.size();) {
            i++;
            long idM = this.mMess.get("M" + i).idMessaggio;
        }
    }

    public void readFileMsg(){

    }

    public void writeMsg(){

    }

    public void RemoveMessage(String Mkey) {
        HashMap<String, ClsMessaggio> mTemp = new HashMap<String, ClsMessaggio>();
        mTemp = this.mMess;
        // The old map is kept in mTemp and a fresh map replaces mMess, so entries shift down:
        // removing "M2" from M1..M4 leaves M1, M2 (old M3), M3 (old M4). The key comparison
        // ignores case, and IdMess values are not renumbered.
        this.mMess  = new HashMap<String, ClsMessaggio>();

        ClsMessaggio ms;
        int indx = 1;
        for(int i = 1; i <= mTemp.size(); i++){
            if (Mkey.equalsIgnoreCase("M"+i)==false) {
                ms = mTemp.get("M" + i);
                this.mMess.put("M" + indx ,ms);
                indx++;
            }
        }
    }


    public ColMessaggi() {
    }
}
