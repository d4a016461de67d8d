/*
 * Holds a fixed route in the app's own XML file formats, plus helpers that write it into the app's
 * folder and drive the start screen over it. prepara() must run first: it sets the Italian locale
 * and the application context, initialises SdkTarget30 and empties the folder. scrivi() then
 * writes every file the start screen reads, and carica() builds Introduzione and waits on the main
 * looper for the activity it starts. The data are consistent with each other: the route in DATA
 * lists locali 101 and 102, which both locali files describe, and the fault in WORK points at
 * locale 101 and device 5001.
 */
package meldanex.com.age_gamenet_cash;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data: a small route written as the app's own files under CashStuff (formats as the gateway and the app write
 * them), and the steps every test takes first: Italian locale, the app's folders set up as ControllaPermessi does.
 * Collector MARIO (id 7, PIN 1234) and LUIGI (id 8, PIN 5678); route GIRO A with locali 101 BAR ROMA and 102 BAR MILANO
 * (locali.lst); 101 has one AWP (5001, counters C1/C2), a sospeso and an acconto.
 */
public class DatiProva {

    /**
     * GATEWAY appears verbatim as the gateway URL inside DATA. Other helpers swap this exact text
     * for a live server address, so the two must stay identical.
     */
    public static final String GATEWAY = "http://127.0.0.1:9/";

    /**
     * Parameter file: gateways, companies, concessions, vehicles, two users (ids 7 and 8, each
     * with a PIN and remote credentials), cash categories by type code, and one route for user 7.
     * The route's IDSLOC list "101,102," ends with a comma.
     */
    public static final String DATA = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><PARAM>"
            + "<GW><GWI><KEY>GW1</KEY><ETI>Moneygate</ETI><URL>" + GATEWAY + "</URL><SKEY>SK1</SKEY></GWI></GW>"
            + "<SO><SOI><ID>1</ID><NOME>SOCIETA UNO</NOME><IND>VIA UNO</IND><LOC>ROMA</LOC><PI>111</PI></SOI></SO>"
            + "<CR><CRI><ID>1</ID><NOME>CONC UNO</NOME><MACRO>1</MACRO><IND></IND><PI></PI><CIG></CIG></CRI></CR>"
            + "<AU><AUI><ID>1</ID><MOD>FURGONE</MOD><TG>AA000AA</TG></AUI></AU>"
            + "<US><USI><ID>7</ID><CODE>MARIO</CODE><NOME>Mario Rossi</NOME><PIN>1234</PIN><CASSA>100</CASSA>"
            + "<REMID>mario</REMID><REMPWD>pw7</REMPWD><TIPO>E</TIPO><LIC></LIC></USI>"
            + "<USI><ID>8</ID><CODE>LUIGI</CODE><NOME>Luigi Verdi</NOME><PIN>5678</PIN><CASSA>0</CASSA>"
            + "<REMID>luigi</REMID><REMPWD>pw8</REMPWD><TIPO>T</TIPO><LIC></LIC></USI></US>"
            + "<CA><CAI><ID>1</ID><TEXT>CASSA</TEXT><TIPO>P</TIPO></CAI><CAI><ID>2</ID><TEXT>BANCA</TEXT><TIPO>V</TIPO></CAI>"
            + "<CAI><ID>3</ID><TEXT>CARBURANTE</TEXT><TIPO>S</TIPO></CAI><CAI><ID>4</ID><TEXT>SOSPESO</TEXT><TIPO>SOS</TIPO></CAI>"
            + "<CAI><ID>5</ID><TEXT>SCONTO</TEXT><TIPO>SCO</TIPO></CAI><CAI><ID>6</ID><TEXT>SCARTO</TEXT><TIPO>SCA</TIPO></CAI>"
            + "<CAI><ID>7</ID><TEXT>MACRO</TEXT><TIPO>SOG</TIPO></CAI></CA>"
            + "<GR><GRI><ID>1</ID><TEXT>GIRO A</TEXT><GIORNO>LUNEDI</GIORNO><ESATTORE>7</ESATTORE><IDSLOC>101,102,</IDSLOC></GRI></GR>"
            + "<SESSIONCODE>S1</SESSIONCODE></PARAM>";

    /**
     * Summary list of the route's locali. NAPPARECCHI agrees with the device counts in LOCALI: 1
     * for 101 and 0 for 102.
     */
    public static final String LOCALI_LIST = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><LOCALI>"
            + "<LL><ID>101</ID><NOME>BAR ROMA</NOME><IND>VIA ROMA 1</IND><LOCALIITA>ROMA</LOCALIITA>"
            + "<DATAINCPREC>202401010000</DATAINCPREC><NAPPARECCHI>1</NAPPARECCHI><UTILIZZATO>0</UTILIZZATO><TIPO>TIPO</TIPO></LL>"
            + "<LL><ID>102</ID><NOME>BAR MILANO</NOME><IND>VIA MILANO 2</IND><LOCALIITA>MILANO</LOCALIITA>"
            + "<DATAINCPREC>202401010000</DATAINCPREC><NAPPARECCHI>0</NAPPARECCHI><UTILIZZATO>0</UTILIZZATO><TIPO>TIPO</TIPO></LL>"
            + "</LOCALI>";

    /**
     * Full records of the same two locali. Amounts use a comma decimal separator (10,00, 0,8), in
     * line with the Italian locale set by prepara. Locale 101 holds a sospeso of 10,00, an acconto
     * of 5,00, and device 5001 with counters C1 at 1000 and C2 at 500.
     */
    public static final String LOCALI = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><LOCALI>"
            + "<L><ID>101</ID><NOME>BAR ROMA</NOME><RAGSOC>Bar Roma srl</RAGSOC><IDSOC>1</IDSOC><IND>VIA ROMA 1</IND>"
            + "<CAP>00100</CAP><PROV>RM</PROV><PI>01234567890</PI><LOCALIITA>ROMA</LOCALIITA>"
            + "<DATAINCPREC>202401010000</DATAINCPREC><PERNETTO>0</PERNETTO><PRELEVATUTTO>0</PRELEVATUTTO><IDPROFILO>0</IDPROFILO>"
            + "<NOTE></NOTE><LAT>0</LAT><LONG>0</LONG><BLON>0</BLON>"
            + "<SOSPI><TP>P</TP><IMP>10,00</IMP><MACRO>0</MACRO><IDPAR>0</IDPAR></SOSPI>"
            + "<ACC><ACCI><TP>P</TP><IMP>5,00</IMP><ISLOC></ISLOC></ACCI></ACC>"
            + "<APP><A><ID>5001</ID><NOME>AWP 1</NOME><CODE>C1</CODE><CAT>C7A</CAT><IDENT>ABC123</IDENT><NO>N1</NO>"
            + "<COMMA>2</COMMA><TP>1</TP><TPINC>0</TPINC><IDSOC>1</IDSOC><IDASS>0</IDASS><IDCON>1</IDCON>"
            + "<PERRETE>0</PERRETE><PERCNETTO>0</PERCNETTO><PREU>13</PREU><AAMS>0,8</AAMS><PERDIV>50</PERDIV>"
            + "<RETEFISSO>0</RETEFISSO><RETETIPO>0</RETETIPO><HID></HID>"
            + "<CNT><CNTI><TP>C1</TP><OLD>1000</OLD><PZ>1</PZ><NEW>0</NEW></CNTI>"
            + "<CNTI><TP>C2</TP><OLD>500</OLD><PZ>1</PZ><NEW>0</NEW></CNTI></CNT></A></APP></L>"
            + "<L><ID>102</ID><NOME>BAR MILANO</NOME><RAGSOC>Bar Milano snc</RAGSOC><IDSOC>1</IDSOC><IND>VIA MILANO 2</IND>"
            + "<CAP>20100</CAP><PROV>MI</PROV><PI>09876543210</PI><LOCALIITA>MILANO</LOCALIITA>"
            + "<DATAINCPREC>202401010000</DATAINCPREC><PERNETTO>0</PERNETTO><PRELEVATUTTO>0</PRELEVATUTTO><IDPROFILO>0</IDPROFILO>"
            + "<NOTE></NOTE><LAT>0</LAT><LONG>0</LONG><BLON>0</BLON></L>"
            + "</LOCALI>";

    /**
     * Working state: user 7 and vehicle 1 are current, with the same session code S1 as DATA.
     * There is one open fault on locale 101 for device 5001, and every other section is present
     * but empty.
     */
    public static final String WORK = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><WORK>"
            + "<CURESATTORE>7</CURESATTORE><CURMEZZO>1</CURMEZZO><CURMEZZOKMS>0</CURMEZZOKMS><CURMEZZOKME>0</CURMEZZOKME>"
            + "<DEVICESERIAL></DEVICESERIAL><DEVICEVERS></DEVICEVERS><AUTH>I:1|M:1|G:1|A:1|S:1|C:1|</AUTH>"
            + "<ST>DUMMY</ST><SESSIONCODE>S1</SESSIONCODE>"
            + "<GU><GUI><ID>1</ID><IDL>101</IDL><DATAA>202401150900</DATAA><DATAC></DATAC><STATOG>APERTO</STATOG>"
            + "<STATON>Bloccato</STATON><DESCR>Non accetta monete</DESCR><PROG>0</PROG><APPID>5001</APPID><APPTP>1</APPTP>"
            + "<RIF></RIF><LIVU>0</LIVU><NOME>AWP 1</NOME></GUI></GU>"
            + "<SP></SP><LOCALI></LOCALI><MV></MV><AT></AT><QR></QR><LS></LS><MA></MA></WORK>";

    /**
     * Warehouse holding one device, 6001, which belongs to no locale.
     */
    public static final String MAGAZZINO = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><MAGAZZINO><AM>"
            + "<AMI><ID>6001</ID><NOME>AWP MAG</NOME><CODE>M1</CODE><CAT>C7A</CAT><IDENT>XYZ</IDENT><NO></NO>"
            + "<COMMA>2</COMMA><TP>1</TP><TPINC>0</TPINC><IDSOC>1</IDSOC><IDASS>0</IDASS><IDCON>1</IDCON>"
            + "<PERCNETTO>0</PERCNETTO><PREU>0</PREU><AAMS>0</AAMS><PERDIV>0</PERDIV><PERRETE>0</PERRETE>"
            + "<RETEFISSO>0</RETEFISSO><RETETIPO>0</RETETIPO><CNT><CNTI><TP>C1</TP><OLD>0</OLD><PZ>1</PZ></CNTI></CNT></AMI>"
            + "</AM></MAGAZZINO>";

    /** Italian locale, the app's folder under this test's files dir emptied and set up as ControllaPermessi does. */
    public static File prepara() throws Exception {
        // Setting the default locale affects number and date formatting for the whole test JVM, so
        // it is done before any file is read.
        Locale.setDefault(Locale.ITALY);
        Application app = RuntimeEnvironment.getApplication();
        // Costanti.applicationContext is static, so it is reassigned on every call to track the
        // fresh application each Robolectric test gets.
        Costanti.applicationContext = app;
        SdkTarget30.inizializza(app);
        File cash = SdkTarget30.getNewFolder();
        // Deleting and recreating the folder gives every test an empty start. Commons IO's
        // deleteDirectory does nothing when the folder is absent.
        FileUtils.deleteDirectory(cash);
        cash.mkdirs();
        return cash;
    }

    /** Writes the route's files, as Introduzione reads them at start. */
    public static void scrivi() throws Exception {
        scrivi(SdkTarget30.WORK_FILE, WORK);
        scrivi(SdkTarget30.DATA_FILE, DATA);
        scrivi(SdkTarget30.LOCLIST_FILE, LOCALI_LIST);
        scrivi(SdkTarget30.LOCALI_FILE, LOCALI);
        scrivi(SdkTarget30.MAGAZZ_FILE, MAGAZZINO);
        // The remaining lists are written empty, so they exist with no entries rather than being
        // missing.
        scrivi(SdkTarget30.ALO_FILE, "");
        scrivi(SdkTarget30.MSG_IN_FILE, "");
        scrivi(SdkTarget30.GUASTI_FILE, "");
        scrivi(SdkTarget30.MOVE_FILE, "");
    }

    public static void scrivi(String nome, String testo) throws Exception {
        // Names resolve through SdkTarget30.getFile, which needs prepara to have run first.
        // Commons IO creates any missing parent folders and replaces an existing file.
        FileUtils.writeStringToFile(SdkTarget30.getFile(nome), testo, StandardCharsets.UTF_8);
    }

    public static String leggi(String nome) throws Exception {
        // Reads a file back through the same name mapping, so tests can check what the app wrote.
        return FileUtils.readFileToString(SdkTarget30.getFile(nome), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the app starts an activity (its worker threads post back to it), or 10 s pass. */
    public static Intent attendiAvvio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 200 passes of 50 ms give the ten-second bound. Each pass runs the main looper before
        // checking, so posted results are delivered first. The first started intent is returned,
        // or null if none came in time.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Data loaded as the app does at start: the route's files through Introduzione, up to Login. */
    public static Intent carica() throws Exception {
        // The files have to exist before the activity is built, because its setup reads them.
        // Callers can pass the returned intent straight to buildActivity.
        scrivi();
        Activity intro = org.robolectric.Robolectric.buildActivity(
                meldanex.com.age_gamenet_cash.Activities.Introduzione.class).setup().get();
        return attendiAvvio();
    }
}
