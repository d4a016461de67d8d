/*
 * Keeps the devices of one collection round in a map under the keys "A1" to "An" and answers
 * counts, totals and lookups over them. Almost every method rebuilds those keys from 1 to the map
 * size, so the keys must stay contiguous. Add numbers new entries from the current size. Remove
 * and ClearUnused rebuild the map and renumber what is left. Several checks combine the same
 * filters: category "NSL", progressivo greater than zero, and company or concessionaire ids where
 * 0 means any. Readings come from the shared Costanti.Letture, which is also used to count
 * restarted machines.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColApparecchi {
    /**
     * Keyed "A1".."An" by position; the loops below look entries up as "A" + index, so a gap would
     * hide every entry after it.
     */
    public HashMap<String, ClsApparecchio> mCol = new HashMap<>();
    private int NextIndex = 0;
    public ClsApparecchio Add(ClsApparecchio pApparecchio) {

        // The key is one past the current size: with three entries the new key is "A4". The stored
        // object is returned.
        String mKey = "A" + (mCol.size() + 1);

        mCol.put(mKey, pApparecchio);
        return mCol.get(mKey);

    }

    /**
     * Removes every device whose progressivo is 0 and renumbers the ones that remain.
     */
    public void ClearUnused(){
        String mKey = "";
        ArrayList<String> mDelete = new ArrayList<>();
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            mKey = "A" + xx;
            ClsApparecchio App = mCol.get(mKey);
            if (App != null) {
                if(App.progressivo == 0){
                    mDelete.add(mKey);
                }
            }
        }
        // Keys are collected first and removed in one batch, so the loop bound and the key
        // numbering stay fixed while the map is scanned.
        removeAll(mDelete);
    }

    /**
     * Item returns a new ClsApparecchio on no match, so the result depends on the default IdDb of
     * that object.
     */
    public boolean Exist(long pIdDb) {
        return Item(pIdDb).IdDb != 0;
    }

    public String alertDaIncassare() {
        // Devices still to collect are all NSL devices minus the NSL devices that have a
        // progressivo: 5 NSL with 3 collected gives 2 and the plural message, 1 gives the singular
        // message, and 0 gives an empty string.
        int itemTotali = CountSpecial(0, 0, "NSL") - getComma6Incassati();
        String alert = "";
        if (itemTotali > 0)
            alert = itemTotali == 1 ? "C'e' un apparecchio non ancora incassato" : "Ci sono " + itemTotali + " apparecchi non ancora incassati.";
        return alert;
    }

    private int getComma6Incassati() {
        int itemIncassati = 0;
        for (int xx = 1; xx <= mCol.size(); xx++) {
            ClsApparecchio mItem = mCol.get("A" + xx);
            if (mItem != null && mItem.Categoria.equals("NSL") && mItem.progressivo > 0) {
                itemIncassati += 1;
            }
        }
        return itemIncassati;
    }

    /**
     * Installs a fresh map and re-adds the surviving entries through Add in old key order.
     * Removing "A2" from A1..A4 leaves A1, A2 (was A3) and A3 (was A4). An empty list leaves the
     * map untouched.
     */
    private void removeAll(ArrayList<String> pKeys){
        if(pKeys.size()>0){
            HashMap<String,String> mKeys = new HashMap<>();
            // The old map is kept aside because Add writes into mCol, so the new empty map must be
            // in place before entries are re-added.
            HashMap<String, ClsApparecchio> mColTmp = mCol;
            mCol = new HashMap<>();
            for(int xx = 1; xx<= (mColTmp.size()); xx++) {
                String mKey = "A" + xx;
                if(!pKeys.contains(mKey)) {
                    ClsApparecchio App = mColTmp.get(mKey);
                    if (App != null) {
                        Add(App);
                    }
                }
            }
        }
    }

    /**
     * Renumbers the same way as removeAll. A key that is not present just rebuilds an identical
     * map.
     */
    public void Remove(String pKey) {
        HashMap<String,String> mKeys = new HashMap<>();
        HashMap<String, ClsApparecchio> mColTmp = mCol;
        mCol = new HashMap<>();
        for(int xx = 1; xx<= (mColTmp.size()); xx++) {
            String mKey = "A" + xx;
            if(!mKey.equals(pKey)) {
                ClsApparecchio App = mColTmp.get(mKey);
                if (App != null) {
                    Add(App);
                }
            }
        }
    }

    /**
     * Linear scan by IdDb that returns the first match. On no match it returns a new empty device,
     * not null.
     */
    public ClsApparecchio Item(Long pIdDb) {
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            ClsApparecchio App = Item("A" + xx);
            if (App.IdDb == pIdDb.longValue())
                return App;
        }
        return new ClsApparecchio();
    }

    /**
     * Matches Identificativo without regard to case and returns the first hit, or a new empty
     * device.
     */
    public ClsApparecchio getApparecchioFromIdentificativo(String identificativo){
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            ClsApparecchio App = Item("A" + xx);
            if (App.Identificativo.equalsIgnoreCase(identificativo))
                return App;
        }
        return new ClsApparecchio();
    }

    public int CountSpecial(String pComma) {
        return CountSpecial(0, 0, pComma);
    }

    public int CountSpecial() {
        return CountSpecial(0, 0, "");
    }

    /**
     * A zero id or an empty category acts as a wildcard: CountSpecial(0, 0, "NSL") counts every
     * NSL device of any company or concessionaire. The category test here is case-sensitive.
     */
    public int CountSpecial(long pIdSocieta, long pIdConcessionario, String pComma) {
        int Records = 0;
        for(int xx = 1; xx<= (Count()); xx++) {
            ClsApparecchio App = Item("A" + xx);
            if (pIdSocieta == 0 || pIdSocieta == App.IdSocieta) {
                if (pIdConcessionario == 0 || pIdConcessionario == App.IdConcessionario) {
                    if (pComma.equals("") || pComma.equals(App.Categoria)) {
                        Records += 1;
                    }
                }
            }
        }
        return Records;
    }
    /**
     * Gives the positional key ("A" + n) of the device with this IdDb, or "" when none matches.
     */
    public String getMColKey(long pIdDb){
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            ClsApparecchio mApparecchio = mCol.get("A"+xx);
            if(mApparecchio.IdDb==pIdDb){
               return "A"+xx;
            }
        }
        return "";
    }

    public ClsApparecchio Item(String pKey) {
        return mCol.get(pKey);
    }

    public int Count() {
        return mCol.size();
    }
    /**
     * Counts NSL devices ignoring case, unlike CountSpecial, which compares the category exactly.
     */
    public int countC6(){
        int itemCount =0;
        for(int j=1;j<=mCol.size();j++)
            if(Item("A"+j).Categoria.equalsIgnoreCase("NSL"))
                itemCount+=1;
        return itemCount;
    }

    public boolean nessunAwpLavorata(){
        return IncassatiCount()==0;
    }

    /**
     * True once the collected count reaches the NSL count. IncassatiCount does not filter by
     * category, and with no NSL devices the result is true.
     */
    public boolean tuttiIncassati(){
        int itemTotali = countC6();
        int itemLavorate = IncassatiCount();
        return (itemLavorate >= itemTotali);
    }
    public boolean tuttiLavorati(){
        int itemTotali = countC6();
        int itemLavorate = lavoratiCount();
        return (itemLavorate >= itemTotali);
    }
    public int lavoratiCount(){
        return resettatiCount()+IncassatiCount();
    }
    /**
     * A device counts as restarted when Costanti.Letture reports it for its Identificativo. When
     * Letture is null the count is 0.
     */
    public int resettatiCount(){
        int itemCount =0;
        String identificativo ="";

        for(int j=1;j<=mCol.size();j++) {
            identificativo = Item("A" + j).Identificativo;
            if(Costanti.Letture!=null && Costanti.Letture.awpRestarted(identificativo))
                itemCount += 1;
        }
        return itemCount;
    }
    /**
     * A device counts as collected when it has a progressivo and shows at least one sign of
     * activity: counters that pass canPrint, a positive "N" or "U" advance, a non-zero company
     * refill, or the LETTURA_NEGATIVA flag.
     */
    public int IncassatiCount() {
        int itemCount = 0;
        for (int j = 1; j <= mCol.size(); j++) {
            String index = "A" + j;
            ClsApparecchio mApp = Item(index);
            if (Item(index).progressivo > 0) {
                // The bitwise test checks only the LETTURA_NEGATIVA bit, whatever other bits
                // LetturaAutomatica carries.
                if (Item(index).Contatori.canPrint() ||
                        mApp.Acconti.Totale("N",0) > 0 ||
                        mApp.RefillSocieta !=0 ||
                        mApp.Acconti.Totale("U",0) > 0 ||
                        (Item(index).LetturaAutomatica & ClsApparecchio.LETTURA_NEGATIVA) == ClsApparecchio.LETTURA_NEGATIVA) {
                    itemCount += 1;
                }
            }
        }
        return itemCount;
    }

    /**
     * Counts devices of one company that have a progressivo or a LetturaAutomatica above 1. A C6
     * print keeps only comma-6 devices, a C7 print keeps every other comma, and "Tutti" keeps all
     * of them.
     */
    public int IncassatiCountSocieta(long pidSocieta, ndEnumCls.nolTipoStampa pstampa) {
        int itemCount = 0;
        for (int j = 1; j <= mCol.size(); j++) {
            String index = "A" + j;
            if (Item(index).progressivo > 0 || Item(index).LetturaAutomatica > 1) {
                if (Item(index).IdSocieta == pidSocieta) {
                    if ((Item(index).Comma == ndEnumCls.nolCommaEnum.nolComma6 && pstampa == ndEnumCls.nolTipoStampa.nolStampaC6) || (Item(index).Comma != ndEnumCls.nolCommaEnum.nolComma6 && pstampa == ndEnumCls.nolTipoStampa.nolStampaC7) || pstampa == ndEnumCls.nolTipoStampa.nolStampaTutti) {
                        itemCount += 1;
                    }
                }
            }
        }
        return itemCount;
    }
    /**
     * Same filter as IncassatiCountSocieta with an exact concessionaire match; here 0 is not a
     * wildcard.
     */
    public int IncassatiCountSocietaConcessionario(long pidSocieta, ndEnumCls.nolTipoStampa pstampa, long pIdConcessionario) {
        int itemCount = 0;
        for (int j = 1; j <= mCol.size(); j++) {
            String index = "A" + j;
            if (Item(index).progressivo > 0 || Item(index).LetturaAutomatica > 1) {
                if (Item(index).IdSocieta == pidSocieta && Item(index).IdConcessionario == pIdConcessionario) {
                    if ((Item(index).Comma == ndEnumCls.nolCommaEnum.nolComma6 && pstampa == ndEnumCls.nolTipoStampa.nolStampaC6) || (Item(index).Comma != ndEnumCls.nolCommaEnum.nolComma6 && pstampa == ndEnumCls.nolTipoStampa.nolStampaC7) || pstampa == ndEnumCls.nolTipoStampa.nolStampaTutti) {
                        itemCount += 1;
                    }
                }
            }
        }
        return itemCount;
    }

    /**
     * Counts dedicated devices with no progressivo and no automatic reading that still have a
     * positive "N" advance and a non-zero sum of local and company refill. Acconti.mCol must
     * contain an "N" entry.
     */
    public int MacchineNonIncassate() {
        int itemCount = 0;
        for (int j = 1; j <= mCol.size(); j++) {
            String index = "A" + j;
            if (Item(index).progressivo <= 0 && Item(index).LetturaAutomatica <= 0) {
                if (Item(index).Tipo == ndEnumCls.nolTipoEnum.nolDedicato) {
                    if ((Item(index).Acconti.mCol.get("N").Importo > 0  && Item(index).RefillLocale + Item(index).RefillSocieta != 0)) {
                        itemCount += 1;
                    }
                }
            }
        }
        return itemCount;
    }

    /**
     * Adds only negative company refills, so the result is zero or below: -10 and -5 give -15.
     */
    public double TotaleRefillRecuperati() {
        double recuperatiRefill = 0;
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            if (Item("A" + xx).RefillSocieta < 0) {
                recuperatiRefill += Item("A" + xx).RefillSocieta;
            }
        }
        return recuperatiRefill;
    }

    /**
     * Adds only positive company refills: 20 and 5 give 25.
     */
    public double TotaleRefillEffettuati() {
        double effettuatiRefill = 0;
        for(int xx = 1; xx<= (mCol.size()); xx++) {
            if (Item("A" + xx).RefillSocieta > 0) {
                effettuatiRefill += Item("A" + xx).RefillSocieta;
            }
        }
        return effettuatiRefill;
    }

    /**
     * Sums each device's advance total for the given income type.
     */
    public double TotaleAcconti(String pTipoIntroito) {
        double importoTot = 0;
        for(int xx = 1; xx<= (mCol.size()); xx++) {
                importoTot += Item("A" + xx).Acconti.Totale(pTipoIntroito,0);
        }
        return importoTot;
    }

    /**
     * Counts suspended collections (IdIncassoSospeso greater than 0). A zero associate or
     * concessionaire id matches any.
     */
    public int IncassatiSospesiCount(long pIdAssociato,long pIdConcessionario) {
        int itemCount =0;
        for(int j=1;j<=(mCol.size());j++) {
            ClsApparecchio mApp = mCol.get("A"+j);
            if(mApp.IdIncassoSospeso>0 && ((pIdAssociato==0 || pIdAssociato == mApp.idAssociato)) && ((pIdConcessionario==0 || pIdConcessionario == mApp.IdConcessionario)))
                itemCount+=1;
        }
        return itemCount;
    }

    public int IncassatiSospesiCount() {
        return IncassatiSospesiCount(0,0);
    }

    /**
     * Same as IncassatiSospesiCount, but only devices with a progressivo are counted.
     */
    public int IncassatiSospesiFreeCount(long pIdAssociato,long pIdConcessionario) {
        int itemCount =0;
        for(int j=1;j<=mCol.size();j++) {
            ClsApparecchio mApp = mCol.get("A"+j);
            if(mApp.IdIncassoSospeso>0 && ((pIdAssociato==0 || pIdAssociato == mApp.idAssociato)) && ((pIdConcessionario==0 || pIdConcessionario == mApp.IdConcessionario)) && mApp.progressivo>0)
                itemCount+=1;
        }
        return itemCount;
    }

    public int IncassatiSospesiFreeCount() {
        return IncassatiSospesiFreeCount(0,0);
    }

    /**
     * Builds a comma list of distinct positive company ids of comma-6 devices in key order. Ids 4,
     * 7, 4 give ",4,7" and then, after the leading comma is cut, "4,7".
     */
    public String SocietaID() {
        ClsApparecchio mApparecchio ;
        String IdSocieta ="";
        for(int j=1;j<=mCol.size();j++){
            mApparecchio = mCol.get("A"+j);
            if(mApparecchio!=null){
                if(mApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma6) {
                    // Both sides are wrapped in commas so that id 4 does not match inside ",14".
                    if (!(IdSocieta + ",").contains("," + mApparecchio.IdSocieta + ",")) {
                        if (mApparecchio.IdSocieta>0)
                            IdSocieta += "," + mApparecchio.IdSocieta;
                    }
                }
            }
        }
        if(IdSocieta.length()>0)
            IdSocieta = IdSocieta.substring(1);
        return IdSocieta;
    }

    public void executeLettureSeriali(){
        ClsApparecchio mApparecchio = new ClsApparecchio();
        for(int k=1;k<=mCol.size();k++) {
            mApparecchio = Item("A" + k);
            executeLettureSeriali(mApparecchio);
        }

    }
    /**
     * Applies the reading only to the first device whose Identificativo equals serie exactly, then
     * stops.
     */
    public void executeLettureSeriali(String serie){
        ClsApparecchio mApparecchio = new ClsApparecchio();
        for(int k=1;k<=mCol.size();k++) {
            mApparecchio = Item("A" + k);
            if(mApparecchio.Identificativo.equals(serie)){
                executeLettureSeriali(mApparecchio);
                break;
            }
        }
    }

    /**
     * Returns without effect when the device, Costanti.Letture or the reading index is missing.
     * Otherwise it copies the reading into the device, calls SetOn with the application context
     * and sets Costanti.IsModi to true.
     */
    public void executeLettureSeriali(ClsApparecchio mApparecchio){
        if(mApparecchio == null) return;
        if(Costanti.Letture==null) return;
        String Index = Costanti.Letture.identificativoExist(mApparecchio.Identificativo);
        if(Index==null) return;
        if(Index.equals("")) return;
        ClsLettura mLettura = Costanti.Letture.item(Index);
        if(mLettura!=null){
            mLettura.clonaValori(mApparecchio);
            mApparecchio.SetOn(Costanti.applicationContext);
            Costanti.IsModi = true;
        }
    }

    /**
     * Adds the type-"I" change amounts of every device that has change entries.
     */
    public double changeCambiato(){
        ClsApparecchio appareccio = null;
        double importoTotale = 0;
        for(int k=1;k<=Count();k++) {
            appareccio = Item("A" + k);
            if(appareccio!=null && appareccio.Change!=null) {
                if (appareccio.Change.Count()>0){
                    importoTotale += appareccio.Change.Totale("I");
                }
            }
        }
        return importoTotale;
    }

    /**
     * Lists distinct non-zero concessionaire ids in key order.
     */
    public ArrayList<Long> getConcessionari(){
        ArrayList<Long> listaConcessionari = new ArrayList<>();
        long concessionario = 0;
        for(int k=1;k<=mCol.size();k++) {
            if (mCol.get("A" + k) != null) {
                concessionario = mCol.get("A" + k).IdConcessionario;
                if(!listaConcessionari.contains(concessionario) && concessionario!=0){
                    listaConcessionari.add(concessionario);
                }
            }
        }
        return listaConcessionari;
    }

    /**
     * Counts NSL devices with a progressivo. A zero associate or concessionaire id matches any.
     */
    public int freeCount(long pIdAssociato,long pIdConcessionario) {
        int itemCount =0;
        for(int j=1;j<=mCol.size();j++) {
            ClsApparecchio mApp = mCol.get("A" + j);
            if (mApp.Categoria.equalsIgnoreCase("NSL") && mApp.progressivo>0 &&
                    (pIdAssociato == 0 || pIdAssociato == mApp.idAssociato) &&
                    (pIdConcessionario == 0 || pIdConcessionario == mApp.IdConcessionario))
                itemCount+=1;
        }
        return itemCount;
    }

    /**
     * Sums ParteSocieta over the same devices that freeCount counts.
     */
    public double freeParteSocieta(long pIdAssociato,long pIdConcessionario) {
        double parteSocieta =0;
        for(int j=1;j<=mCol.size();j++) {
            ClsApparecchio mApp = mCol.get("A" + j);
            if (mApp.Categoria.equalsIgnoreCase("NSL") && mApp.progressivo>0 &&
                    (pIdAssociato == 0 || pIdAssociato == mApp.idAssociato) &&
                    (pIdConcessionario == 0 || pIdConcessionario == mApp.IdConcessionario))
                parteSocieta+=mApp.ParteSocieta();
        }
        return parteSocieta;
    }
}
