/*
 * Holds meter counters by Tipo in cCol, with mcheck mapping "CH1".."CHn" to keys in insertion
 * order. Positional lookups and the Saldo totals walk that order. Removal compacts mcheck so the
 * positions stay contiguous. canPrint checks that the C1 and C2 counters have not gone backwards.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;

import java.util.HashMap;

public class ColContatori {

    public HashMap<String,ClsContatore> cCol = new HashMap<>();
    public HashMap<String,String> mcheck = new HashMap<>();

    /**
     * Converts an amount into meter units: 20.0 with Prezzo 0.5 gives cnNew 40. An unknown tipo is
     * ignored.
     */
    public void saveContatore(String pTipo,double pImporto){
        if(cCol.get(pTipo)!=null){
            cCol.get(pTipo).cnNew = pImporto/cCol.get(pTipo).Prezzo;
        }
    }

    /**
     * The key is forced to Tipo. A duplicate returns the stored counter and drops the new one. A
     * Prezzo of 0 becomes 1, so saveContatore never divides by zero.
     */
    public ClsContatore Add(ClsContatore pContatore) {
        if (!KeyExist(pContatore.Tipo)) {
            pContatore.Key = pContatore.Tipo;
            cCol.put(pContatore.Key, pContatore);
            if(pContatore.Prezzo==0)
                pContatore.Prezzo=1;
            mcheck.put("CH"+(mcheck.size()+1),pContatore.Key);
            return pContatore;
        } else {
            return cCol.get(pContatore.Tipo);
        }
    }

    public ClsContatore getContatorePositionNew(int pIndex){
        String keyPosizione = mcheck.get("CH"+pIndex);
        return cCol.get(keyPosizione);
    }

    public ClsContatore getContatorePosition(int pIndex){
        return getContatorePositionNew(pIndex);
    }

    /**
     * Fails when C1's new value is 0 or below its old value, or when C2's new value is below its
     * old value. C1 from 100 to 120 with C2 from 50 to 40 fails. A missing counter does not block
     * printing.
     */
    public boolean canPrint(){
        boolean canPrint = true;
        ClsContatore contatoreIn = cCol.get("C1");
        ClsContatore contatoreOut = cCol.get("C2");

        if(contatoreIn!=null){
            if(contatoreIn.cnNew==0 || contatoreIn.cnNew<contatoreIn.cnOld){
                return false;
            }
        }
        if(contatoreOut!=null){
            if(contatoreOut.cnNew<contatoreOut.cnOld){
                return false;
            }
        }
        return canPrint;
    }

    /**
     * Returns the counter at this position only when the first two characters of its key equal
     * pTipo. A key shorter than two characters throws StringIndexOutOfBoundsException.
     */
    public ClsContatore Item(int pIndex,String pTipo){
        String keyPosizione = mcheck.get("CH"+pIndex);
        if(KeyExist(keyPosizione) && keyPosizione.substring(0,2).equals(pTipo)) {
            return Item(keyPosizione);
        }
        return null;
    }

    public ClsContatore ItemByIndex(int pIndex){
        String keyPosizione = mcheck.get("CH"+pIndex);
        if(KeyExist(keyPosizione)){
            return Item(keyPosizione);
        }else{
            return null;
        }
    }

    /**
     * Counts counters whose Tipo starts with pTipo.
     */
    public int countTipo(String pTipo){
        int xn = 0;
        String KeyName = "";
        for (int xx = 1;xx<= cCol.size();xx++){
            KeyName = mcheck.get("CH"+xx);
            if(KeyName!=null){
                if(Item(KeyName).Tipo.startsWith(pTipo))
                    xn++;
            }

        }
        return xn;
    }

    public void Remove(String pKey) {
        cCol.remove(pKey);
        compattaCheck();
    }

    /**
     * Keeps the surviving keys in order and renumbers them: CH1→C1, CH2→C2, CH3→C3 with C2 removed
     * becomes CH1→C1, CH2→C3.
     */
    private void compattaCheck() {
        HashMap<String,String> nuovo = new HashMap<>();
        for (int xx = 1; xx <= mcheck.size(); xx++) {
            String key = mcheck.get("CH"+xx);
            if (key != null && cCol.containsKey(key)) {
                nuovo.put("CH"+(nuovo.size()+1), key);
            }
        }
        mcheck.clear();
        mcheck.putAll(nuovo);
    }

    public void RemoveByIndex(int pIndex){
        String keyPosizione = mcheck.get("CH"+pIndex);
        if(KeyExist(keyPosizione)){
            cCol.remove(keyPosizione);
            compattaCheck();
        }
    }

    public boolean KeyExist(String pKey) {
        ClsContatore Item = cCol.get(pKey);
        if (Item == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Never returns null: a missing key gives a new ClsContatore.
     */
    public ClsContatore Item(String pKey) {

        if (KeyExist(pKey)) {
            return cCol.get(pKey);
        } else {
            return new ClsContatore();
        }
    }

    public int Count() {
        return cCol.size();
    }

    /**
     * Builds a counter without storing it. The Prezzo default of 1 is applied only later, when Add
     * stores it.
     */
    public ClsContatore Create(String pKey, String pTipo, double pCnOld, double pCnNew, double pPrezzo) {
        ClsContatore mContatore = new ClsContatore();
        mContatore.Key = pKey;
        mContatore.Tipo = pTipo;
        mContatore.cnOld = pCnOld;
        mContatore.cnNew = pCnNew;
        mContatore.Prezzo = pPrezzo;
        return mContatore;
    }

    /**
     * Gives the formatted old value, or "0.0" when the type is absent.
     */
    public String getContPre(String pTipo){
        if(KeyExist(pTipo)) {
            return utility.ConvertDouble(Item(pTipo).cnOld);
        }else {
            return "0.0";
        }
    }

    /**
     * Updates an existing counter in place, so its position is kept; otherwise it adds a new one.
     */
    public void addIfNotExist(ClsContatore contatoreLettura) {
        if(KeyExist(contatoreLettura.Key)){
            cCol.get(contatoreLettura.Key).cnNew = contatoreLettura.cnNew;
            cCol.get(contatoreLettura.Key).cnOld = contatoreLettura.cnOld;
            cCol.get(contatoreLettura.Key).Prezzo = contatoreLettura.Prezzo;
            cCol.get(contatoreLettura.Key).Tipo = contatoreLettura.Tipo;
        }else{
            Add(contatoreLettura);
        }
    }

    /**
     * Sums Valore() of counters whose Tipo contains pTipo anywhere, not just as a prefix. Every
     * position up to Count() must map to a stored key.
     */
    public double Saldo(String pTipo) {
        String key;
        double importo = 0;
        for (int xx = 1; xx <= Count(); xx++) {
            key = mcheck.get("CH"+xx);
            if(cCol.get(key).Tipo.contains(pTipo))
                importo += cCol.get(key).Valore();
        }
        return importo;
    }

    public double SaldoLivelli(String pTipo) {
        String key;
        double lastValues = 0;
        for (int xx = 1; xx <= Count(); xx++) {
            key = mcheck.get("CH"+xx);
            if(cCol.get(key).Tipo.contains(pTipo))
            lastValues += cCol.get(key).ValoreLivello();
        }
        return lastValues;
    }
    /**
     * Same walk as Saldo, with each value multiplied by the counter's change sign.
     */
    public double SaldoChange(String pTipo) {
        String key;
        double lastValues = 0;
        for (int xx = 1; xx <= Count(); xx++) {
            key = mcheck.get("CH"+xx);
            if(cCol.get(key).Tipo.contains(pTipo))
                lastValues += (double)(cCol.get(key).Valore()*cCol.get(key).getSegnoChange());
        }
        return lastValues;
    }

}
