/*
 * Static helpers shared across the app: they read and update the global state held in Costanti
 * (pending collections, the settings string ST, the authorization string AuthCode, the current
 * user and locale), convert dates between the compact yyyyMMddHHmm file form and display forms,
 * format and parse amounts with a comma decimal separator, and show Android alerts and progress
 * dialogs. Most methods assume the Costanti collections they touch were loaded before the call.
 * GetWork builds an outgoing message by splicing every .spl spool file and an optional per-user
 * log file into the WORK element, and SetSentGua and SetSentLoc flag items as sent and save them
 * through SaveFiles. The checkBlocco methods return true when an action is blocked, after showing
 * a warning dialog.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsMoveApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls.nolCommaEnum;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls.nolPercentualeSulNettoEnum;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls.nolTipoEnum;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls.nolTipoReteEnum;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls.nolTipoStampa;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGiro;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class utility {

    /**
     * Used both as the SharedPreferences file name and as the key inside it by getUniqueId.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Cache for getUniqueId: it stays null until the first call reads or creates the id, and is
     * never reset afterwards, so later calls return the same value for the life of the process.
     */
    private static String uniqueID = null;

    /**
     * Each of these XToSend helpers treats a null collection the same as an empty one, so nothing
     * counts as pending before the collection is loaded.
     */
    private static boolean guastiToSend(){
        return (Costanti.guasti != null) && (Costanti.guasti.count() > 0);
    }

    private static boolean incassiToSend(){
        return (Costanti.LocaliLavorati != null) && (Costanti.LocaliLavorati.Count() > 0);
    }

    private static boolean spostamentiToSend(){
        return (Costanti.spostamenti != null) && (Costanti.spostamenti.count() > 0);
    }

    private static boolean attivitaToSend(){
        return (Costanti.attivita != null) && (Costanti.attivita.count() > 0);
    }

    private static boolean lettureToSend(){
        return (Costanti.Letture != null) && (Costanti.Letture.count() > 0);
    }

    /**
     * True when any of the five pending collections (LocaliLavorati, guasti, spostamenti,
     * attivita, Letture) holds at least one item; evaluation stops at the first non-empty one.
     */
    public static boolean somethingsToSend(){
        return (incassiToSend() || guastiToSend() || spostamentiToSend() || attivitaToSend() || lettureToSend());
    }

    /**
     * Only the values of the map from GetLists.getLocaliListIncassati are searched, so IdLocale
     * must match a stored value, not a key; the long is boxed to Long for contains.
     */
    public static boolean localePresente(long IdLocale){
        // Controllo se il locale è stato incassato
        Collection<Long> Vals = GetLists.getLocaliListIncassati().values();
        return (Vals.contains(IdLocale));
    }

    /**
     * Rounds by formatting with pattern #.## and parsing the text back; the separator is forced to
     * '.' so Double.valueOf can read the text whatever the device locale. DecimalFormat rounds
     * HALF_EVEN by default, so 0.125, which is exact in binary, becomes 0.12, while 3.14159
     * becomes 3.14.
     */
    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(otherSymbols);

        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Empties the directory and then removes it with Commons IO; any IOException is caught and
     * reported only as false, and a resource that does not exist returns false without any change.
     */
    public static boolean DeleteFolderFileUtils(File resource) {
        boolean done = false;
        if(resource.exists()) {
            try {
                FileUtils.cleanDirectory(resource);
                FileUtils.deleteDirectory(resource);
                done = true;
            } catch (IOException e) {
                done = false;
            }
        }
        return done;
    }

    /**
     * This method cleans the target directory specified and then removes it
     *
     * @param resource directory to delete
     */
    public static void DeleteFolder(File resource)
    {
        // Only the direct entries are deleted and the results of File.delete are not checked;
        // File.delete returns false without throwing for a non-empty subdirectory, and the final
        // delete of resource behaves the same way.
        if (resource.isDirectory())
        {
            for (String l_File_Name : resource.list())
            {
                File file = new File(resource, l_File_Name);
                file.delete();
            }
            resource.delete();
        }
    }

    /**
     * Shows a plain dialog without buttons; AlertDialog is cancelable by default, so the user
     * closes it with back or a touch outside.
     */
    public static void GetAlert(Context Con, String Title, String Messaggio){
        AlertDialog alertDialog = new AlertDialog.Builder(Con).create();
        alertDialog.setTitle(Title);
        alertDialog.setMessage(Messaggio);
        alertDialog.show();
    }

    /**
     * Builds Chr repeated Quanti times by concatenation; zero or negative counts give the empty
     * string. Example: (3, "-") gives "---".
     */
    public static String RipetiCarattere(int Quanti, String Chr){
        String ret = "";
        if(Quanti > 0){
            for (int i = 0; i < Quanti; i++) {
                ret += Chr;
            }
        }
        return ret;
    }

    /**
     * Splits the Double's text form at the dot and rejoins with a comma, padding a single decimal
     * digit to two. Example: 12.5 gives "12,50" and 3.25 gives "3,25"; more digits are kept as
     * they are, so 1.234 gives "1,234".
     */
    public static String MAIN_Format(Double Valore){
        String[] Split= String.valueOf(Valore).split("\\.");
        // Se ho solo una cifra dopo la virgola aggiungo uno zero, se non ne ho un doppio zero
        String decimali = Split[1].length() == 1 ? Split[1] + "0" : Split[1].length() == 0 ? "00" : Split[1];
        return Split[0]+","+ decimali;
    }

    /**
     * Appends a fixed ",00", so 7 gives "7,00".
     */
    public static String MAIN_Format(int Valore){
        return String.valueOf(Valore) + ",00";
    }

    /**
     * Reads a numeric parameter written as Text(number) inside Costanti.ST. Example: with ST
     * holding "ABC(15)" and Text "ABC", Beg moves past "ABC(", Parz becomes "15" and 15 is
     * returned. The result is 0 when Text is absent, when no '(' follows it, when no ')' closes
     * it, or when the content is not an integer.
     */
    public static int MAIN_GetSettingPar(String Text){
        int ret = 0;
        if(Costanti.ST.contains(Text)){
            int Beg = Costanti.ST.indexOf(Text+"(");
            if(Beg > -1){
                Beg = Beg + (Text+"(").length();
                String Parz = Costanti.ST.substring(Beg);
                // End is searched in the remainder after the parenthesis, so it is relative to
                // Parz and the substring keeps only the characters before the first ')'.
                int End = Parz.indexOf(")");
                if(End > -1){
                    Parz = Parz.substring(0,End);
                    if(Parz != null && !Parz.isEmpty()){
                        //verifico che sia veramente un numero
                        try {
                            ret = Integer.parseInt(Parz);
                        } catch (NumberFormatException nfe) {
                            //a quanto pare non e' nulla
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Flag settings are the '|'-separated tokens of Costanti.ST; the result is 1 only when a token
     * equals Text exactly, so a token written with a parameter, such as Text(5), does not count as
     * the flag.
     */
    public static byte MAIN_GetSetting(String Text){
        byte ret = 0;
        String[] Split= Costanti.ST.split("\\|"); // OCCHIO questo è un regex quindi c'è l'escape
        for (String s : Split) {
            if (s.equals(Text)) {
                ret = 1;
                break;
            }
        }
        return ret;
    }

    public static boolean MAIN_GetAutorizzazione(String Azione){
        return  GetAuthByTag(Azione);
    }

    /**
     * Resolves the code of the device being moved. For source type "L" it looks up the worked
     * locale keyed "L"+IdProvenienza and the device inside it; for "M" it looks up the
     * moved-device collection by IdApparecchio. A missing device falls back to a new default
     * object, and a missing locale or any other source type leaves the empty string.
     */
    public static String getApparecchioFromSpostamento(ClsSpostamento spos) {
        String ret = "";
        String TipoP = spos.TipoProvenienza;
        String TipoD = spos.TipoDestinazione;
        // discrimino da dove provengono i dati
        if (TipoP.equals("L")) {
            ClsLocale L = Costanti.LocaliLavorati.Item("L" + spos.IdProvenienza);
            if (L != null) {
                ClsApparecchio A = L.Apparecchi.Item(Long.valueOf(spos.IdApparecchio));
                A = A == null ? new ClsApparecchio() : A;
                ret = A.codiceApparecchio();
            }
        }
        if (TipoP.equals("M")) { // movimentazione
            ClsMoveApparecchio A = Costanti.moveApparecchi.Item(Long.valueOf(spos.IdApparecchio));
            A = A == null ? new ClsMoveApparecchio() : A;
            ret = A.Identificativo;
        }
        // Replaces a null identifier or code with "", so callers never receive null.
        ret = ret != null ? ret : "";

        return ret;
    }

    /**
     * Converts the compact file form yyyyMMdd[HHmm] to "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" by
     * slicing characters at fixed positions. Input shorter than 11 characters gets "0000"
     * appended, so an 8-digit date becomes date-only output. Empty input or input of 2 characters
     * or fewer returns "".
     */
    public static String ConvertDataFromFile(String inData) {
        String ret = "";
        if (!inData.equals("") && inData.length() > 2) {
            // lavoro delle stringhe per recuperare informazioni
            if (inData.length() < 11) { // metto a posto l'ora se zero
                inData += "0000";
            }
            // A time part of exactly "0000" is treated as no time, so a real midnight value also
            // comes back as a date only.
            if (inData.substring(8).equals("0000")) { // se esiste solo la data senza ora
                ret = inData.substring(0, 4) + "-" + inData.substring(4, 6) + "-" + inData.substring(6, 8);
            } else {
                // se esiste la data con ora
                ret = inData.substring(0, 4) + "-" + inData.substring(4, 6) + "-" + inData.substring(6, 8) + " " + inData.substring(8, 10) + ":" + inData.substring(10);
            }
        }
        return ret;
    }

    /**
     * Parses with ConvertFrom and reformats with ConvertTo. Here inputFormatter holds the target
     * pattern and outputFormatter the source pattern. An unparseable string prints the stack trace
     * and returns "".
     */
    public static String convertData(String dateFromScreen, String ConvertFrom, String ConvertTo) {
        DateFormat inputFormatter = new SimpleDateFormat(ConvertTo); //this is the format i want to convert to
        DateFormat outputFormatter = new SimpleDateFormat(ConvertFrom);//this is the format it is right now in the string

        Date date = null;
        try {
            date = outputFormatter.parse(dateFromScreen);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String output = inputFormatter.format(date);

        return output;
    }

    /**
     * Parses a yyyyMMddHHmm string and formats it with outputFormat. Null or empty input gives "",
     * but a parse failure returns twelve zeros, the same marker the ConvertDataForFile methods use
     * for an unset date.
     */
    public static String convertDatafromFile(String inData,String outputFormat) {

        if(inData == null || inData.isEmpty()){
            return "";
        }

        DateFormat outputFormatter = new SimpleDateFormat(outputFormat); //this is the format i want to convert to
        DateFormat inputFormatter =  new SimpleDateFormat("yyyyMMddHHmm"); //this is the format it is right now in the string

        Date date = null;
        try {
            date = inputFormatter.parse(inData);
        } catch (ParseException e) {
            e.printStackTrace();
            return "000000000000";
        }

        return outputFormatter.format(date);
    }

    /**
     * Parses dateFromScreen with ConvertFrom and writes the 12-digit yyyyMMddHHmm file form; a
     * parse failure yields twelve zeros.
     */
    public static String ConvertDataForFile(String dateFromScreen, String ConvertFrom) {
        DateFormat inputFormatter = new SimpleDateFormat(ConvertFrom); //this is the format it is right now in the string
        DateFormat outputFormatter = new SimpleDateFormat("yyyyMMddHHmm"); //this is the format i want to convert to

        Date date = null;
        try {
            date = inputFormatter.parse(dateFromScreen);
        } catch (ParseException e) {
            e.printStackTrace();
            return "000000000000";
        }
        String output = outputFormatter.format(date);

        return output;
    }

    /**
     * Keeps only the ASCII digits of the input, in order, so text like "yyyy-MM-dd HH:mm" becomes
     * the 12-digit file form; an empty string becomes twelve zeros. The length is not checked, so
     * date-only input yields 8 digits.
     */
    public static String ConvertDataForFile(String DataFormat){
        String ret = "";

        // data presentata come stringa YYYY-MM-DD HH:mm e trasformata in YYYYMMddHHmm
        if (DataFormat.equals("")){
            ret = "000000000000"; // se la data non è impostata metto tutti zeri
        }else{
            // altrimenti passo item per item e recupero il dato numerico e poi ritorno tutto concatenato
            for (int i = 0; i < DataFormat.length() ; i++) {

                if((DataFormat.charAt(i) >= '0') && DataFormat.charAt(i) <= '9'){
                    ret += DataFormat.charAt(i);
                }
            }
        }

        return ret;
    }

    /**
     * String.format uses the default locale, and the split on ',' relies on that locale writing a
     * comma decimal separator; 3.456 then becomes "3,46". When the text has no comma, Valori has
     * one element, Valori[1] throws ArrayIndexOutOfBoundsException and the result is "0,00".
     */
    public static String ConvertDouble(double In) {

            String ret;
            try {
                String[] Valori = String.format("%.2f",In).split(",");
                ret = Valori[0]+","+Valori[1].substring(0, 2);
            } catch (ArrayIndexOutOfBoundsException|NumberFormatException ex) {
                ret = "0,00";
            }
            return ret;
    }

    /**
     * Prefixes the euro sign and a space to the ConvertDouble text.
     */
    public static String ConvertDoubleGraph(double In) {
        return "€ " + ConvertDouble(In);
    }

    /**
     * Reads the file line by line with the default charset and rejoins the lines with CRLF, so
     * non-empty content ends with "\r\n"; an IOException while reading propagates to the caller.
     */
    public static String xmlToString(File Filename) throws IOException {
        String strLine = "";
        BufferedReader br = new BufferedReader(new FileReader(Filename));
        StringBuilder xml = new StringBuilder();

        while ((strLine = br.readLine()) != null)   {
            xml.append(strLine);
            xml.append("\r\n");
        }
        String op = xml.toString();
        br.close();
        return op;
    }

    /**
     * Accepts '.' or ',' as the decimal separator; "", "NA" in any case and a lone "," give 0.
     * With a comma, only the parts before and after the first comma are joined with a dot, so
     * "12,5" gives 12.5. Any parse error gives 0, for example "1," (no part after the comma) or
     * "1.234,5" (two dots after joining). A null s throws before the try.
     */
    public static double getDouble(String s) {
        Double ret = 0D;
        // in tal modo faccio due conversioni assieme
        if (s.equals("") || s.equalsIgnoreCase("NA") || s.equals(",")) {
            ret = 0D;
        } else {
            try {
                if(s.contains(",")) {
                    String[] Splitted = s.split(",");
                    if(Splitted.length > 0) {
                        ret = Double.parseDouble(Splitted[0] + "." + Splitted[1]);
                    }
                }else{
                    ret = Double.parseDouble(s);
                }
            } catch (Exception e) {
               ret = Double.valueOf(0);
            }
        }
        return ret;
    }

    /**
     * Maps stored integer codes to enum constants; 0 and any unknown value fall through to
     * nolCommaNone.
     */
    public static ndEnumCls.nolCommaEnum CommaEnumFromInt(int ValoreInt){
        switch (ValoreInt){
            case 1:
                return nolCommaEnum.nolComma6;
            case 2:
                return nolCommaEnum.nolComma7a;
            case 3:
                return nolCommaEnum.nolComma7b;
            case 4:
                return nolCommaEnum.nolComma7c;
            case 0:
            default:
                return nolCommaEnum.nolCommaNone;
        }
    }

    /**
     * 0 and any unknown value select nolStampaTutti.
     */
    public static ndEnumCls.nolTipoStampa TipoStampaFromInt(int ValoreInt){
        switch (ValoreInt){
            case 1:
                return nolTipoStampa.nolStampaC6;
            case 2:
                return nolTipoStampa.nolStampaC7;
            case 0:
            default:
                return nolTipoStampa.nolStampaTutti;
        }
    }

    /**
     * The codes are not contiguous (15, 20, 30 and 40 besides 1 to 4); 0 and any unmapped code
     * give nolMobile.
     */
    public static ndEnumCls.nolTipoEnum TipoEnumFromInt(int ValoreInt){
        switch (ValoreInt){
            case 1:
                return nolTipoEnum.nolScheda;
            case 2:
                return nolTipoEnum.nolDedicato;
            case 3:
                return nolTipoEnum.nolAccessorio;
            case 15:
                return nolTipoEnum.nolDistributore;
            case 4:
                return nolTipoEnum.nolCambiamonete;
            case 20:
                return nolTipoEnum.nolSconto;
            case 30:
                return nolTipoEnum.nolSospeso;
            case 40:
                return nolTipoEnum.nolRientro;
            case 0:
            default:
                return nolTipoEnum.nolMobile;
        }
    }

    /**
     * 1 maps to nolSISI and 0 to nolNO; -1 and every other value give nolSI.
     */
    public static ndEnumCls.nolPercentualeSulNettoEnum PercentualeNettoFromInt(int ValoreInt){
        switch (ValoreInt){
            case 0:
                return nolPercentualeSulNettoEnum.nolNO;
            case 1:
                return nolPercentualeSulNettoEnum.nolSISI;
            case -1:
                return nolPercentualeSulNettoEnum.nolSI;
            default:
                return nolPercentualeSulNettoEnum.nolSI;
        }
    }

    /**
     * Only 1 selects nolRetePerGiorno; every other value gives nolRetePercentuale.
     */
    public static ndEnumCls.nolTipoReteEnum TipoReteFromInt(int ValoreInt){
        switch (ValoreInt){
            case 0:
                return nolTipoReteEnum.nolRetePercentuale;
            case 1:
                return nolTipoReteEnum.nolRetePerGiorno;
            default:
                return nolTipoReteEnum.nolRetePercentuale;
        }
    }

    /**
     * Current local time in the same yyyyMMddHHmm form that the file date conversions read and
     * write.
     */
    public static String GetCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return sdf.format(new Date());
    }

    public static String GetCurrentDate(String Format){
        SimpleDateFormat sdf = new SimpleDateFormat(Format);
        return sdf.format(new Date());
    }

    /**
     * Maps an action code to a one-letter tag and reads the single digit two characters after the
     * first occurrence of that letter anywhere in Costanti.AuthCode; access is granted only when
     * the digit is 1. Example: for a fragment "I:1", indexOf finds 'I', +2 reaches '1', and INC is
     * allowed. An unknown code leaves Tag empty and returns false, and a non-digit at that
     * position throws NumberFormatException.
     */
    public static boolean GetAuthByTag(String Code){
        int Val = 0;
        String AutHolder = Costanti.AuthCode;
        String Tag = "";

        if(Code.equals("INC")){
            Tag = "I";
        }

        if(Code.equals("MSG")){
            Tag = "M";
        }

        if(Code.equals("ATT")){
            Tag = "A";
        }

        if(Code.equals("GUA")){
            Tag = "G";
        }

        if(Code.equals("SPO")){
            Tag = "S";
        }

        if(Code.equals("TODO")){
            Tag = "C";
        }

        if(!Tag.equals("") && AutHolder.contains(Tag)){
            Val = Integer.parseInt(AutHolder.substring(AutHolder.indexOf(Tag) + 2,AutHolder.indexOf(Tag) + 3));
        }

        return Val == 1;
    }

    /**
     * Returns names, not paths, of the entries directly inside inputFolder whose names end with
     * Extension. The match is case-sensitive and includes directories with such names. A missing
     * folder or a null listFiles result gives an empty list.
     */
    public static ArrayList<String> getFileByExtension (File inputFolder, String Extension){

        File[] files;
        ArrayList<String> ret = new ArrayList<String>();

        if (inputFolder.exists())
        {
            // trovare gli elementi della cartella
            files = inputFolder.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    if(files[i].getName().endsWith(Extension)){
                        ret.add(files[i].getName());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds the outgoing message. It cuts TrMsg just before its closing WORK tag, appends a
     * SPOOLS element made from every .spl file in the spool folder, then the LOGS part of the
     * user's TR_<id>.xml if that file exists, and closes WORK again. TrMsg must contain "</WORK>",
     * otherwise indexOf returns -1 and substring throws.
     */
    public static String GetWork(String TrMsg){

        // rileggo tutti i file SPL presenti
        ArrayList<String> ArrayFileName = getFileByExtension(SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR),".spl");

        // elimino la parte alla chiusura del work
        String TmpTrMsg = TrMsg.substring(0,TrMsg.indexOf("</WORK>"));

        // recupero tutti gli spool e faccio una stringa unica
        String Spools = "<SPOOLS>";

        for (int i = 0; i < ArrayFileName.size(); i++) {
            File a = new File(SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR), ArrayFileName.get(i));
            try {
                String Tmp = xmlToString(a);
                // Each spool contributes from its first "<SPOOL>" to the end of the file, which
                // drops any header before it. A read error is printed and that spool is skipped; a
                // file without "<SPOOL>" makes substring throw, and that exception is not caught
                // here.
                Spools += Tmp.substring(Tmp.indexOf("<SPOOL>"));
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }

        Spools += "</SPOOLS>";

        //ricostruisco il messaggio
        TmpTrMsg += Spools;

        // metto i logs se esistono
        File CheckLogs = new File(SdkTarget30.getFile(SdkTarget30.PRINT_DIR), "TR_"+Costanti.curUtente.id+".xml");
        if(CheckLogs.exists()) {
            TmpTrMsg += getLogs(CheckLogs);
        }

        TmpTrMsg += "</WORK>";

        return TmpTrMsg;
    }

    /**
     * Returns the content from the first "<LOGS" to the end. The result is an empty string when
     * the tag is missing or the file cannot be read; a read error is also printed and logged.
     */
    private static String getLogs(File CheckLogs) {
        String Logs = "";
        try {
            String Content = xmlToString(CheckLogs);
            if(Content.contains("<LOGS")){
                Logs = Content.substring(Content.indexOf("<LOGS"));
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
            Logger Log = LoggerFactory.getLogger(MainMenu.class);
            Log.error("errore",e);
        }
        return Logs == null ? new String(): Logs;
    }

    /**
     * Relies on guasti.mCol being keyed "G1" to "Gn" with no gaps. Each entry is marked SENT = 1,
     * and the whole collection is saved once at the end.
     */
    public static void SetSentGua(){
        // metto tutti i guasti a sent = 1
        for (int i = 1; i <= Costanti.guasti.mCol.size(); i++) {
            Costanti.guasti.mCol.get("G"+i).SENT = 1;
        }
        SaveFiles.SaveColGuasti();
    }

    /**
     * Walks positions 1 to Count, turns each one through mColIndex into the "L"+id key of mCol,
     * marks that locale SENT = 1 and saves it on its own.
     */
    public static void SetSentLoc(){
        // metto tutti i locali a sent = 1
        for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
            // utilizzo GetLocale da colindex
           String Indice = "L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get(i));
           Costanti.LocaliLavorati.mCol.get(Indice).SENT = 1;
           // salvo il singolo locale
           SaveFiles.SaveLocale(Costanti.LocaliLavorati.mCol.get(Indice));
        }
    }

    /**
     * Ensures a starting cash movement exists when the current user has a non-zero fondoCassa. It
     * looks for the first movement keyed "M1" to "Mn" of type "P" with Progressivo below 1. If
     * none is found, it creates one with the next progressive from LocalSetting negated, adds it
     * and saves the collection. For an existing entry, only the amount is refreshed in memory. A
     * zero fund returns "".
     */
    public static String doCreazioneFondoCassa(Context context){
        String ret = "";
        if(Costanti.curUtente.fondoCassa != 0){

            ClsMovimentazione Prog = new ClsMovimentazione();
            boolean found = false;

            // recupero il fondo cassa eventualmente caricato
            for (int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++) {

                ClsMovimentazione temp = Costanti.movimentazioni.Item("M"+i);

                // Progressivo below 1 identifies the fund entry, matching how a newly created fund
                // stores the negated next progressive.
                if (temp != null && temp.Tipo.equals("P") && temp.Progressivo < 1) {
                    found = true;
                    Prog = temp;
                    break;
                }
            }

            if(!found){
                Prog = new ClsMovimentazione();
                Prog.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context) * -1;
                Prog.Importo = Costanti.curUtente.fondoCassa;
                Prog.Descrizione = "Fondo Cassa iniziale";
                Prog.Tipo = "P";

                // Aggiungo movimentazione
                Costanti.movimentazioni.Add(Prog);
                //salvo l'informazione e cioè la nuova movimentazione
                SaveFiles.SaveColMovimentazione();

                ret = "nuovo";
            }else{
                Prog.Importo = Costanti.curUtente.fondoCassa;
            }

            // The message includes "nuovo" only when the entry was created in this call; otherwise
            // ret is still empty at this point.
            ret = "Hai un " + ret + " fondo cassa assegnato di " +ConvertDouble(Prog.Importo) + " euro";
        }
        return ret;
    }

    /**
     * Recomputes each worked locale's saldoCassa as the movement total for its IdDb, passing an
     * empty second argument to TotaleLocale; each position is resolved through mColIndex with the
     * key "L"+i.
     */
    public static void AggiornaSaldoCassa(){
        for (int i = 1; i <= Costanti.LocaliLavorati.Count() ; i++) {
            String Indice = "L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L"+i));
            Costanti.LocaliLavorati.mCol.get(Indice).saldoCassa = Costanti.movimentazioni.TotaleLocale(Costanti.LocaliLavorati.mCol.get(Indice).IdDb,"");
        }
    }

    /**
     * Null and "" both give 0; any other non-numeric text, blanks included, throws
     * NumberFormatException from Long.parseLong.
     */
    public static long getLong(String number) {

        // faccio un doppio controllo, null o stringa vuota
        if(number == null || number.equals("")){
            return 0;
        }

        return Long.parseLong(number);
    }

    /**
     * Starts the installed support app when its package has a launch intent. Otherwise it opens
     * the store page through the market: scheme, and if no activity handles that, the https store
     * page. The last startActivity is not guarded, so a device with neither handler throws
     * ActivityNotFoundException.
     */
    public static void openTeamViewer(Context context) {
        String url =  "com.teamviewer.quicksupport.market";
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(url);
        if (launchIntent == null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
            }
        } else {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two different ids. The id is read
     * from private SharedPreferences, or generated as a random UUID and committed synchronously,
     * so it survives restarts while the preferences are kept.
     */
    public synchronized static String getUniqueId(Context context){
        if(uniqueID == null){
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);

            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);

            if(uniqueID == null){
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.commit();
            }
        }
        return uniqueID;
    }

    /**
     * The short forms show a cancelable dialog with no buttons, because a button text of 0 adds no
     * button.
     */
    public static void showAlert(Context context, int title, int message){
        showAlert(context, title, message, true, 0,
                null, 0, null);
    }

    public static void showAlert(Context context, int title, String message){
        showAlert(context, title, message, true, 0,
                null, 0, null);
    }

    public static void showAlert(Context context, int title, int message, boolean isCanceling,
                                 int doneButtonText, final DialogInterface.OnClickListener listenerDone,
                                 int cancButtonText, final DialogInterface.OnClickListener listenerCanc) {

        // Resolves the message resource to text and forwards to the String overload.
        String messaggio = context.getResources().getString(message);
        showAlert(context, title, messaggio, isCanceling,
                doneButtonText, listenerDone, cancButtonText, listenerCanc);
    }

    public static void showAlert(Context context, int title, String message, boolean isCanceling,
                                 int doneButtonText, final DialogInterface.OnClickListener listenerDone,
                                 int cancButtonText, final DialogInterface.OnClickListener listenerCanc) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(isCanceling);
        dialog.setMessage(message);

        // A text id of 0 leaves that button out, so its listener is used only when the button is
        // added.
        if (cancButtonText != 0) {
            dialog.setNegativeButton(cancButtonText, listenerCanc);
        }

        if (doneButtonText != 0) {
            dialog.setPositiveButton(doneButtonText, listenerDone);
        }

        dialog.setTitle(title);
        dialog.create().show();
    }

    public static ProgressDialog showProgress(Context context, int title, int message,
                                              boolean isCanceling, DialogInterface.OnCancelListener listener){

        // Returns the dialog already shown, so the caller must dismiss it; the listener runs when
        // the dialog is cancelled.
        ProgressDialog ret = new ProgressDialog(context);
        ret.setTitle(title);
        ret.setMessage(context.getResources().getString(message));
        ret.setCancelable(isCanceling);
        ret.setOnCancelListener(listener);
        ret.show();

        return ret;
    }

    /**
     * toPlainString avoids exponent notation and keeps the scale, then every '.' becomes ','; new
     * BigDecimal("12.50") gives "12,50".
     */
    public static String bigDecimal2String(BigDecimal bigdeci){
        String ret = bigdeci.toPlainString();

        // sostituisco il punto con la virgola
        return ret.replace(".",",");
    }

    // controlli di blocco

    public static boolean checkBloccoStampa(Context context, ClsLocale locale) {
        // A true result means the action is blocked and the warning dialog has already been shown;
        // here the only condition is the locale's canWork result.
        boolean ret = false;
        if (!locale.canWork()) {
            showAlert(
                    context,
                    R.string.title_attenzione,
                    R.string.message_funzione_disabilitata_stampa);
            ret = true;
        }

        return ret;
    }

    public static boolean checkBloccoSeriale(Context context, ClsApparecchio app) {
        boolean ret = false;

        // Active only when the BLOSER flag is present in ST. The device is blocked when
        // Letture.identificativoExist returns anything other than "" for its Identificativo.
        if (utility.MAIN_GetSetting("BLOSER") > 0) {
            String identificativo = Costanti.Letture.identificativoExist(app.Identificativo);
            if (!identificativo.equals("")) {
                showAlert(
                        context,
                        R.string.title_attenzione,
                        R.string.message_funzione_disabilitata_seriale);
                ret = true;
            }
        }

        return ret;
    }

    public static boolean checkBloccoGiroSostituzione(Context context) {
        boolean ret = false;

        // se previsto controllo la presenza di un giro sostituzione
        if (utility.MAIN_GetSetting("GIRSOS") > 0){
            ClsGiro giro = Costanti.curGiro;
            if (giro == null) {
                // se giro non impostato controllo tutti i tipi di giro
                HashMap<Integer, ClsGiro> giri = Costanti.giri.GetEsattoreGiri(Integer.parseInt(Costanti.curUtente.id));
                for (Integer gir : giri.keySet()) {
                    ClsGiro temp = giri.get(gir);
                    if (temp != null && temp.Text.startsWith("*s_")) {
                        ret = true;
                        break;
                    }
                }
            } else {
                if (giro.Text.startsWith("*s_")) {
                    ret = true;
                }
            }

            // A null context skips the dialog, so callers can test the condition without any UI.
            if (ret && context != null) {
                showAlert(
                        context,
                        R.string.title_attenzione,
                        R.string.message_funzione_disabilitata_giro_sostituzione);
            }
        }

        return ret;
    }

    public static boolean checkBloccoPortale(Context context, ClsApparecchio app) {
        boolean ret = false;

        // controllo la presenza del blocco apparecchi in portale e se l'apparecchio e' gia' stato letto
        if (utility.MAIN_GetSetting("BLOPOR") > 0){
            //Devo verificare la presenza nel portale in modo che l'eliminazione funzioni correttamente
            if(Costanti.curLocale.apparecchiPortale.apparecchioExist(app.Identificativo)){
                showAlert(
                        context,
                        R.string.title_attenzione,
                        R.string.message_funzione_disabilitata_portale);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 1 for true, 0 for false, the integer form used for stored flags.
     */
    public static int BoolToInt(boolean bool){
        return bool? 1 : 0;
    }

    /**
     * Any positive value reads "SI"; zero and negative values read "NO".
     */
    public static String MAIN_IntToString(int i_value){
        return i_value > 0 ? "SI" : "NO";
    }
}
