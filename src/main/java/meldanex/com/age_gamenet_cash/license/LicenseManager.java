/*
 * Keeps a device license by checking a license record stored in a file and, on request, refreshing
 * it from a remote activation service. A record is a string of fields split by the separator, and
 * its checksum field must match an MD5 digest built from the device ID and the other fields. A
 * matching record sets the company name, expiry date, full flag and validity. CheckLicenza reads
 * and verifies the file, overwrites it with an invalid record when the license is not active, and
 * can then call taskAggiornaLicenza. That method pings the server, fetches the server date and
 * saves a fresh record only when it verifies and has not expired.
 */
package meldanex.com.age_gamenet_cash.license;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class LicenseManager {

    /**
     * Static, so every instance reads and writes the same license file.
     */
    public static File pathFileLicenza = SdkTarget30.getFile(SdkTarget30.LICLOG_FILE);
    private final static String URL_LICENSE = "http://activation.example/wss/AuthLicAge.asp";
    private final static String URLPing = "http://activation.example/wss/GetLicAge.asp";
    /**
     * Splits the stored record and the server reply into fields, and marks a reply as a record in
     * taskAggiornaLicenza. It holds no regex metacharacters, so String.split matches it literally.
     */
    private final static String separator = "%edi%";
    private boolean isInitialized = false;
    public String licenzaNomeAzienda = "";
    public String versioneProgramma = "0.0";
    public boolean licenzaFull = true;
    public int idTipoProgramma = 61;
    /**
     * Read once, when the instance is built; setContext replaces it. getStringPing needs it to
     * look up the package version.
     */
    private Context context = Costanti.applicationContext;
    public TypeSourceID _typeSourceID = TypeSourceID.NonceFile;
    public String InputStringId;
    private static boolean _firstCallSharedDirectory = true;
    public TypeHexID typeHexID;
    public enum TypeHexID
    {
        NORMAL,
        NO_LEADING_ZERO
    }

    public enum TypeSourceID {
        NonceFile,
    }

    /**
     * Keeps this default until a record verifies; then it holds the record's expiry as
     * day/month/year.
     */
    private String dataScadenza = "01/01/1970";
    private boolean licenzaAttivaEValida = false;

    public void setContext(Context p){
        context = p;
    }

    /**
     * The two-field record written here can never reach the seven fields that
     * checkChecksumAndEventuallyUpdateLicense needs, so later checks of the file fail.
     */
    private void invalidateLicenseAndFile() {
        licenzaAttivaEValida = false;
        WriteAllText(pathFileLicenza, "0" + separator + "0");
    }

    /**
     * Returns the ID passed to the constructor when one was given. Otherwise it hashes the nonce
     * source on every call, because the result is never stored back into codiceUnivoco.
     */
    public String generateOrCreateID() {
        String id = codiceUnivoco;
        if (id.isEmpty()) {
            String source = "";
            switch (_typeSourceID) {
                case NonceFile: {
                    source = GetNonceId();
                    break;
                }
            }
            // With NORMAL the ID is the first 17 hex digits of the MD5, in upper case. If
            // typeHexID is left null, neither branch runs and an empty ID is returned.
            if (typeHexID == TypeHexID.NORMAL){
                id = DigestUtils.md5Hex(source).substring(0, 17).toUpperCase();
            }
            else if (typeHexID == TypeHexID.NO_LEADING_ZERO) {
                id = "Not implemented !";
            }
        }
        return id;
    }

    /**
     * Replaces the whole file, since FileOutputStream opens without append, using the platform
     * default charset. Write errors are only logged, so callers cannot tell that the write failed.
     */
    private void WriteAllText(File file, String codice) {
        try {
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(codice);
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("ERROR", e.getMessage());
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public String getDataScadenza() {
        return dataScadenza;
    }

    public void setDataScadenza(String dataScadenza) {
        this.dataScadenza = dataScadenza;
    }

    /**
     * Runs the file check first while isInitialized is false; otherwise it returns the flag as the
     * last check left it.
     */
    public boolean isLicenzaAttivaEValida() {
        if (!isInitialized) {
            CheckLicenza();
        }
        return licenzaAttivaEValida;
    }

    public void setLicenzaAttivaEValida(boolean licenzaAttivaEValida) {
        this.licenzaAttivaEValida = licenzaAttivaEValida;
    }

    public String nomeAzienda = "";
    public String codiceUnivoco = "";

    public LicenseManager(String p_nomeAzienda, String p_codiceUnivoco) {
        this.nomeAzienda = p_nomeAzienda;
        this.codiceUnivoco = p_codiceUnivoco;
    }

    private String getHardwareInfo() {
        return "";
    }

    private String GetNonceId() {
        return "";
    }

    /**
     * Also refreshes versioneProgramma from the installed package, and falls back to "0.0" when
     * the package is not found.
     */
    private String getStringPing() {
        try {
            versioneProgramma = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versioneProgramma = "0.0";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String univoco = generateOrCreateID();
        // Joins the company name from the verified record with the device ID; for example, "Shop "
        // and "A1B2" give "Shop_A1B2".
        String name = licenzaNomeAzienda.trim() + "_" + univoco.trim();
        stringBuilder.append("device_password=").append("DEVICE_PASSWORD_PLACEHOLDER");
        stringBuilder.append("&name=").append(name);
        stringBuilder.append("&id=").append(univoco);
        stringBuilder.append("&tipo=").append(licenzaFull ? "1" : "0");
        stringBuilder.append("&versione=").append(versioneProgramma);
        stringBuilder.append("&scadenza=").append(dataScadenza);
        stringBuilder.append("&programma=").append(idTipoProgramma);
        // The company name given to the constructor is sent only when it is not empty.
        if (nomeAzienda.length() > 0) {
            stringBuilder.append("&nomeAzienda=").append(nomeAzienda);
        }
        return stringBuilder.toString();
    }

    private String getStringAskLicense() {
        StringBuilder stringBuilder = new StringBuilder();
        String univoco = generateOrCreateID();
        stringBuilder.append("code=").append("LICENSE_CODE_PLACEHOLDER");
        stringBuilder.append("&op=").append("2590");
        stringBuilder.append("&versione=").append(idTipoProgramma);
        stringBuilder.append("&Serial=").append(univoco);
        return stringBuilder.toString();
    }

    public void CheckLicenza() {
        CheckLicenza(false);
    }

    /**
     * If the file cannot be read, the flag stays as it was. When that leaves it false, the
     * invalidation below creates or overwrites the file.
     */
    public void CheckLicenza(boolean aggiornaDopoControllo) {

        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(pathFileLicenza));
            int c;
            String codice = "";
            while ((c = in.read()) >= 0) {
                codice = codice + (char) c;
            }
            in.close();
            checkChecksumAndEventuallyUpdateLicense(codice, true);
        } catch (FileNotFoundException e) {
            Log.e("ERROR", e.getMessage());
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }

        // Any record that fails the checksum or has expired is replaced in the file, so the next
        // start also reads it as inactive.
        if (!licenzaAttivaEValida) {
            invalidateLicenseAndFile();
        }

        // Runs the network refresh on the calling thread after the local check.
        if (aggiornaDopoControllo) {
            taskAggiornaLicenza();
        }
    }

    private boolean checkChecksumAndEventuallyUpdateLicense(String codice, boolean updateValidDateAdditionalInfos) {
        return checkChecksumAndEventuallyUpdateLicense(codice, updateValidDateAdditionalInfos, null);
    }

    /**
     * Returns true only when the checksum matches, whether or not the license has expired; callers
     * read licenzaAttivaEValida to tell the two apart. Any other exception, including from the
     * date formatting, is swallowed and gives false.
     */
    private boolean checkChecksumAndEventuallyUpdateLicense(String codice, boolean updateValidDateAdditionalInfos, String dataAttuale) {

        try {

            // When no server date is passed, the device clock is used as today's date.
            if (dataAttuale == null) {
                dataAttuale = Utility.FormatYYYYMMDD2DDMMYYYY(Utility.getYYYYMMDDHHMMSSFromDate(Calendar.getInstance())).substring(0, 10);
            }

            // Record field order: full flag, machine ID, expiry, subject ID, checksum, ID, company
            // name. Extra fields beyond seven are ignored.
            String[] campi = codice.split(separator);
            if (campi.length >= 7) {
                String tipoFull = campi[0];
                String id_macchina = campi[1];
                String scadenza = campi[2];
                String idSoggetto = campi[3];
                String checkSumOld = campi[4];
                String id = campi[5];
                String nomeAzienda = campi[6];


                // The digest uses a different order from the record and leaves out the subject ID.
                // It includes this device's ID, so a record copied from another device fails.
                String stringa = "Vale" + generateOrCreateID() + id_macchina + tipoFull + id + nomeAzienda + scadenza;

                // Only the first 10 upper-case hex digits of the MD5 are compared against field 4.
                String checkSum = new String(Hex.encodeHex(DigestUtils.md5(stringa))).substring(0, 10).toUpperCase();
                if (checkSum.equals(checkSumOld)) {
                    if (updateValidDateAdditionalInfos) {
                        try {
                            licenzaNomeAzienda = nomeAzienda;
                            Calendar dataAttualeDate = Utility.getDateFromYYYYMMDDHHMMSS(Utility.FormatDDMMYYYY2YYYYMMDDHHMMSS(dataAttuale));
                            Calendar dataScadenzaDate = Utility.getDateFromYYYYMMDDHHMMSS(Utility.FormatDDMMYYYY2YYYYMMDDHHMMSS(scadenza));
                            dataScadenza = Utility.FormatYYYYMMDD2DDMMYYYY(Utility.getYYYYMMDDHHMMSSFromDate(dataScadenzaDate)).substring(0, 10);

                            // A current date equal to the expiry still counts as valid. Both
                            // values come from the same Utility conversions, so they compare at
                            // the same precision.
                            if (dataAttualeDate.compareTo(dataScadenzaDate) <= 0) {
                                licenzaAttivaEValida = true;
                            } else {
                                licenzaAttivaEValida = false;
                            }
                            if (tipoFull.equals("1")) {
                                licenzaFull = true;
                            } else {
                                licenzaFull = false;
                            }

                        } catch (Exception e) {
                            // If a date cannot be parsed, only the expiry text changes. The
                            // validity and full flags keep their earlier values, the company name
                            // has already been taken from the record, and the method still returns
                            // true.
                            dataScadenza = "06/01/1970";
                        }
                    }
                    return true;
                }

                return false;
            }
            isInitialized = true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Makes three independent requests, each in its own try block, so a failed ping or date fetch
     * does not stop the license request.
     */
    public void taskAggiornaLicenza() {
        // Ping
        try {
            // The ping reply is read to the end and discarded; only the request itself matters.
            String url = URLPing + "?" + getStringPing();
            URL url1 = new URL(url);
            URLConnection con = url1.openConnection();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((line = reader.readLine()) != null) {
            }
            reader.close();
        } catch (Exception e) {
            Log.e("LICENSE_ERROR->Ping", e.getMessage());
        }

        // Data
        String sData = null;
        try {
            String params = "op=2595";
            byte[] data = params.getBytes("UTF-8");
            URL url = new URL(URL_LICENSE);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
            urlConnection.setUseCaches(false);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data);
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            String result = sb.toString();
            // Swaps the first two two-character fields, so "03/15/2024" becomes "15/03/2024"
            // before it reaches the DDMMYYYY conversion.
            result = result.substring(3, 5) + "/" + result.substring(0, 2) + result.substring(5);
            Calendar cData = Utility.getDateFromYYYYMMDDHHMMSS(Utility.FormatDDMMYYYY2YYYYMMDDHHMMSS(result));
            // The server date is moved back one day; with the example above, sData becomes
            // "14/03/2024" and is compared with the record's expiry.
            cData.add(Calendar.DATE, -1);
            sData = Utility.FormatYYYYMMDD2DDMMYYYY(Utility.getYYYYMMDDHHMMSSFromDate(cData)).substring(0, 10);
        } catch (Exception e) {
            Log.e("LICENSE_ERROR->Date", e.getMessage());
        }


        // If the date step failed, sData is still null and the check falls back to the device
        // clock.
        try {
            String stringAskLicense = getStringAskLicense();
            byte[] data = stringAskLicense.getBytes("UTF-8");
            URL url = new URL(URL_LICENSE);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
            urlConnection.setUseCaches(false);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data);
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            String result = sb.toString();
            if (result == null) {
                result = "";
            }
            // An empty reply leaves both the file and the state unchanged. The "no license"
            // message invalidates them, and any other reply without the separator is ignored.
            if (result.isEmpty()) {
                return;
            } else if (result.equalsIgnoreCase("nessuna licenza registrata per questo dispositivo")) {
                invalidateLicenseAndFile();
            } else if (result.indexOf(separator) >= 0) {
                // A record is saved only if it verifies against this device's ID and has not
                // expired by the server date; otherwise the file is invalidated.
                if (checkChecksumAndEventuallyUpdateLicense(result, true, sData)) {
                    if (licenzaAttivaEValida) {
                        WriteAllText(pathFileLicenza, result);
                    } else {
                        invalidateLicenseAndFile();
                    }
                } else {
                    invalidateLicenseAndFile();
                }
            }
        } catch (Exception e) {
            Log.e("LICENSE_ERROR->License", e.getMessage());
        }
    }

    public String getStatusLicenza() {
        if (licenzaAttivaEValida) {
            return "Licenza attiva.";
        } else {
            return "Licenza NON attiva.";
        }
    }

    /**
     * Builds lines separated by CRLF. The company line appears only for a non-empty name, and the
     * device ID is computed on each call.
     */
    public String getDescritpion() {
        String description = "";
        try {
            description = (licenzaAttivaEValida ? "Licenza attiva." : "Licenza NON attiva.") + "\r\nData scadenza: " + dataScadenza;
            if (this.licenzaNomeAzienda != null && this.licenzaNomeAzienda.length() > 0) {
                description += "\r\nRegistrata a nome di: " + this.licenzaNomeAzienda;
            }
            String id = generateOrCreateID();
            description += "\r\nID dispositivo: " + id;
        }
        catch (Exception e){

        }
        return description;
    }

}
