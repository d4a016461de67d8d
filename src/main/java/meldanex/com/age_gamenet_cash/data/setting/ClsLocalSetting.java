/*
 * Keeps the app's local settings in the private SharedPreferences file "MyPref": ordering and
 * alert flags, two running counters, odometer readings, backup and location limits, the default
 * gateway and technician, the session flag and a MAC address. The private
 * getValueInt/setValueInt/getValueBool/setValueBool helpers do most of the work, and each call
 * reopens the file and commits on its own. Counters advance by reading the stored value and then
 * writing it back, so each call to a GetNext method moves the counter on by one. The public fields
 * are not read or written by any method of this class.
 */
package meldanex.com.age_gamenet_cash.data.setting;

import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsLocalSetting {

    public boolean getOrdinamentoLocale(Context context) {
        return getValueBool(context, "WORKED_FIRST", false);
    }

    public void setOrdinamentoLocale(Context context, boolean ordina) {
        setValueBool(context, "WORKED_FIRST", ordina);
    }

    /**
     * Reads APPRO (1 if it was never stored), saves it plus one and returns that same saved value.
     * With 7 stored, it writes 8 and returns 8. On first use it writes and returns 2.
     */
    public int GetNextProgressivo(Context context) {
        int appro = getValueInt(context, "APPRO", 1);
        int old = appro;
        appro++;
        setValueInt(context, "APPRO", appro);
        return old + 1;
    }

    public void setProgressivo(Context context, int progressivo) {
        setValueInt(context, "APPRO", progressivo);
    }

    /**
     * Same read-increment-write as GetNextProgressivo, on the SCOPRO key. The int counter is
     * widened to long on return.
     */
    public long GetNextScontrino(Context context) {
        int appro = getValueInt(context, "SCOPRO", 1);
        int old = appro;
        appro++;
        setValueInt(context, "SCOPRO", appro);
        return old + 1;
    }

    public void setAccessoriIncassi(Context context, boolean incassi) {
        setValueBool(context, "ACCESSORI_INCASSI", incassi);
    }

    public boolean accessoriIncassi(Context context) {
        return getValueBool(context, "ACCESSORI_INCASSI", true);
    }

    /**
     * None of the public fields below are persisted by this class. They hold values only for code
     * that sets them directly.
     */
    public String code = "";
    public String stampante = "";
    public String seriale = "";
    public long counter;
    public long scontrino;
    public String DefGateway = "";
    public String defEsattore = "";

    public String DefAutomezzo = "";
    public String KmStart = "";
    public String kmEnd = "";
    public String lastSincro = "";
    public int portaPrn, portaScan;
    public String FileName = "";

    public void setAlertLocale(Context context, boolean val) {
        setValueBool(context, "ALERT_LOCALE", val);
    }

    public boolean alertLocale(Context context) {
        return getValueBool(context, "ALERT_LOCALE", true);
    }

    public boolean msgApparecchi(Context context) {
        return getValueBool(context, "MSG_APPARECCHI", false);
    }
    public void setMsgApparecchi(Context context, boolean val) {
        setValueBool(context, "MSG_APPARECCHI", val);
    }

    public void setMaxBackup(Context context, int val) {
        setValueInt(context, "MAX_BACKUP", val);
    }

    public int getMaxBackup(Context context) {
        return getValueInt(context, "MAX_BACKUP", 50);
    }

    /**
     * Returns the last number handed out by GetNextProgressivo, because that method returns the
     * value it stored. The default here is 0, while GetNextProgressivo falls back to 1.
     */
    public int GetLastProgressivoAWP(Context context) {
        return getValueInt(context, "APPRO", 0);
    }

    public int GetLastProgressivoScontrino(Context context) {
        return getValueInt(context, "SCOPRO", 0);
    }

    public int getMaxLoc(Context context) {
        return getValueInt(context, "MAXLOC", 3);
    }

    public void setMaxLoc(Context context, int max) {
        setValueInt(context, "MAXLOC", max);
    }

    public void setWorkedFile(Context context) {
        setFileStatus(context, true);
    }

    public void setInitFile(Context context) {
        setFileStatus(context, false);
    }

    /**
     * Defaults to true when neither setWorkedFile nor setInitFile has run yet.
     */
    public boolean getFileStatus(Context context) {
        return getValueBool(context, "WORKED_FILE", true);
    }

    private void setFileStatus(Context context, boolean status) {
        setValueBool(context, "WORKED_FILE", status);
    }

    /**
     * The key is "KM" followed by tipo, such as "KMSTART" or "KMEND". A missing key gives "0" as a
     * string.
     */
    public String GetKm(Context context, String tipo) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("KM" + tipo) == false) {
            return "0";
        } else {
            return sharedpreferences.getString("KM" + tipo, "0");
        }
    }

    /**
     * Whichever branch runs, the key ends up holding valore.
     */
    public void SetKm(Context context, String tipo, String valore) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("KM" + tipo) == false) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("KM" + tipo, "0");
            editor.commit();
        }
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("KM" + tipo, valore);
        editor.commit();
    }

    /**
     * Copies the END reading into START, so the next reading period begins where the previous one
     * ended.
     */
    public void RestartKm(Context context) {
        String end = GetKm(context, "END");
        SetKm(context, "START", end);
    }

    /**
     * Looks up the gateway at position gw and saves its url, SK and position together. If no
     * gateway was stored before, position 1 is written first and then replaced by gw in the second
     * commit.
     */
    public void SetDefaultGw(Context context, int gw) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (prefs.contains("DFTGWURL") == false) {
            SharedPreferences.Editor editor = prefs.edit();
            ClsGateway gg = Costanti.gateway.GetGatFromPosition(1);
            String url = gg.url;
            String sk = gg.SK;
            editor.putString("DFTGWURL", url);
            editor.putString("DFTGWSK", sk);
            editor.putInt("DFTGWPOS", 1);
            editor.commit();
        }
        SharedPreferences.Editor editor = prefs.edit();
        ClsGateway gg = Costanti.gateway.GetGatFromPosition(gw);
        String url = gg.url;
        String sk = gg.SK;
        editor.putString("DFTGWURL", url);
        editor.putString("DFTGWSK", sk);
        editor.putInt("DFTGWPOS", gw);
        editor.commit();
    }

    /**
     * The technician id is stored as an int and widened to long here.
     */
    public long getDefaultTecnico(Context context) {
        return getValueInt(context, "DFTTECNICO", 0);
    }

    public void setDefaultTecnico(Context context,int id) {
        setValueInt(context, "DFTTECNICO", id);
    }

    public boolean isSessioneConclusa(Context context) {
        return getValueBool(context, "FINESESSIONE", false);
    }

    public void setSessioneConclusa(Context context, boolean sessione) {
        setValueBool(context, "FINESESSIONE", sessione);
    }

    /**
     * Only the stored position is used: the gateway is looked up again in Costanti.gateway, and
     * DFTGWURL/DFTGWSK are not read. If nothing was ever saved, an empty new ClsGateway is
     * returned.
     */
    public ClsGateway GetDefaultGw(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (prefs.contains("DFTGWPOS") == false) {
            return new ClsGateway();
        } else {
            int gw = prefs.getInt("DFTGWPOS", 1);
            return Costanti.gateway.GetGatFromPosition(gw);
        }
    }

    /**
     * Returns 0 when no gateway was ever saved.
     */
    public int getDafaultGatewayPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (prefs.contains("DFTGWPOS") == false) {
            return 0;
        } else {
            int gw = prefs.getInt("DFTGWPOS", 0);
            return gw;
        }
    }


    private void setValueInt(Context context, String key, int value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains(key) == false) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private int getValueInt(Context context, String key, int defaultVal) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains(key) == false) {
            return defaultVal;
        } else {
            return sharedpreferences.getInt(key, defaultVal);
        }
    }

    /**
     * A missing key is first written as true, then overwritten with value, so the stored result is
     * always value.
     */
    private void setValueBool(Context context, String key, boolean value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedpreferences.contains(key) == false) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(key, true);
            editor.commit();
        }
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * No contains check is needed, because getBoolean already returns defaultVal for a missing
     * key.
     */
    private boolean getValueBool(Context context, String key, boolean defaultVal) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(key, defaultVal);
    }

    /**
     * Uses Costanti.applicationContext instead of a passed Context, so that context must be set
     * before this is called. Returns "" when no address is stored.
     */
    public String getSerialMacAddress() {
        return Costanti.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("MD_MAC_ADDRESS", "");
    }

    public void setSerialMacAddress(String macAddress) {
        SharedPreferences.Editor editor = Costanti.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putString("MD_MAC_ADDRESS", macAddress);
        editor.commit();
    }
}
