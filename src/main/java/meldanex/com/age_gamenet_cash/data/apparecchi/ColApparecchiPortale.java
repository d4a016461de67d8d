/*
 * Holds the devices fetched from a portal under the keys "A1".."An", together with general status
 * and job start strings. addApparecchio(ApparecchioPortale) also records the key in a position
 * map, which getApparecchioIndex reads. Serial lookups scan the keys in order, comparing
 * getCodice.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import java.util.HashMap;

public class ColApparecchiPortale {
    public HashMap<String,ApparecchioPortale> items = new HashMap<>();
    /**
     * Maps 1-based position to key. Only the single-argument addApparecchio fills it, so entries
     * stored with an explicit key get no position.
     */
    private HashMap<Integer,String> index = new HashMap<>();
    private String statusGenerale ="";
    private String jobStartDate ="";
    private String wsErrore = "";
    private String wsStatus = "";
    private String wsStatusWorkFlow = "";

    public int count(){
        return items.size();
    }

    public void addApparecchio(ApparecchioPortale pApparecchio){
        String key = "A" + (items.size() + 1);
        items.put(key,pApparecchio);
        index.put(index.size()+1,key);
    }

    public void addApparecchio(String pkey, ApparecchioPortale pApparecchio){
        items.put(pkey,pApparecchio);
    }
    /**
     * When the serial is already present, the new object replaces the old one under the same key;
     * otherwise it is appended under the next "A" key.
     */
    public void addIfNotExist(ApparecchioPortale pApparecchio){
        String idx = getIndex(pApparecchio.getCodice());
        if(idx.equals("")){
            addApparecchio(pApparecchio);
        }else{
            addApparecchio(idx,pApparecchio);
        }
    }

    /**
     * The device exists when the found object has a contatoreIN above 0. On no match
     * getApparecchio returns a new object.
     */
    public boolean apparecchioExist(String pserial){
        ApparecchioPortale apparecchioPortale = getApparecchio(pserial);
        return apparecchioPortale.getContatoreIN()>0;
    }

    public String getIndex(String pSerial){
        ApparecchioPortale mApparecchio = null;
        for(int xx=1; xx<=items.size();xx++){
            mApparecchio = items.get("A"+xx);
            if(mApparecchio!=null && mApparecchio.getCodice().equals(pSerial)){
                return "A"+xx;
            }
        }
        return "";
    }

    /**
     * Returns null when no key is registered at that position.
     */
    public ApparecchioPortale getApparecchioIndex(int pIndex){
        String key = index.get(pIndex);
        if(key!=null && !key.equals("")) {
            return items.get(key);
        }else{
            return null;
        }

    }
    /**
     * Never returns null: an unknown serial gives a new ApparecchioPortale.
     */
    public ApparecchioPortale getApparecchio(String pSerial){
        String key = getIndex(pSerial);
        if(!key.equals("") && items.get(key)!=null){
            return items.get(key);
        }else{
            return new ApparecchioPortale();
        }
    }

    public void setJobStartDate(String pJobStartDate){
        jobStartDate = pJobStartDate;
    }
    public void setStatusGenerale(String pStatusGenerale){
        statusGenerale = pStatusGenerale;
    }
    public String getJobStartDate(){
        return jobStartDate;
    }
    public String getStatusGenerale(){
        return statusGenerale;
    }
}
