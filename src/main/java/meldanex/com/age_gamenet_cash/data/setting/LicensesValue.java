/*
 * Reads and writes licence data in the same "MyPref" file that the other settings classes use: a
 * licence PNR, a licence code, a separate PNR under the key "PNR", and a pending counter. The file
 * is opened once, in the constructor, and each setter commits straight away.
 */
package meldanex.com.age_gamenet_cash.data.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class LicensesValue {
    private SharedPreferences prefs;

    private Context context;

    public LicensesValue(Context context) {

        this.context =context;
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public void setPnr(String pnr){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PNR_LICENSE",pnr);
        editor.commit();
    }

    public String getPnr(){
        return prefs.getString("PNR_LICENSE","");
    }

    public void setLicenseCode(String code){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LICENSE_CODE",code);
        editor.commit();
    }

    public void initPendingCounter(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PENDING_COUNTER",0);
        editor.commit();
    }

    public int getPendingCounter(){

        return prefs.getInt("PENDING_COUNTER",0);
    }


    /**
     * Read-then-write increment: a missing counter counts as 0, so the first call stores 1.
     */
    public void addPendingCounter(){
        int pending = getPendingCounter();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PENDING_COUNTER",pending+1);
        editor.commit();
    }

    /**
     * Works against a fixed limit of 5. A counter of 3 gives 2, and a counter of 6 gives -1.
     */
    public int getPendingRemaining(){
        return 5-getPendingCounter();
    }

    /**
     * Still true at exactly 5, when getPendingRemaining already returns 0. It turns false only
     * from 6 on.
     */
    public boolean canWorkPending(){

        return   getPendingCounter()<=5;

    }


    public  String getLicenseCode(){

        return   prefs.getString("LICENSE_CODE","");

    }

    public String getPnrGIGA() {

        return prefs.getString("PNR","");
    }

    public void setPnrGIGA(String pnr) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PNR",pnr);
        editor.commit();
    }
}
