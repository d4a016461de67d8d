/*
 * Shared, process-wide state for the app, kept entirely in static fields, so every screen reads
 * and writes the same values without passing them around. The fields hold the current selections
 * (the cur* objects), the loaded collections, session strings, printer and dialog scratch values,
 * and the codes for the five detail tabs. cleanCache drops most of this state in one call. Some
 * fields survive it: the session strings, the users list, the main context, the boolean flags and
 * the int selectors.
 */
package meldanex.com.age_gamenet_cash.model;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColMoveApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColRicambi;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColAttivita;
import meldanex.com.age_gamenet_cash.data.data.ColLetture;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColQrCodes;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.guasti.ColIntervento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.locali.ColLocaliList;
import meldanex.com.age_gamenet_cash.data.parameters.ClsAutomezzo;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGiro;
import meldanex.com.age_gamenet_cash.data.parameters.ClsMessaggio;
import meldanex.com.age_gamenet_cash.data.parameters.ClsUtente;
import meldanex.com.age_gamenet_cash.data.parameters.ColAssociati;
import meldanex.com.age_gamenet_cash.data.parameters.ColAutomezzi;
import meldanex.com.age_gamenet_cash.data.parameters.ColCausali;
import meldanex.com.age_gamenet_cash.data.parameters.ColConessionari;
import meldanex.com.age_gamenet_cash.data.parameters.ColGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ColGiri;
import meldanex.com.age_gamenet_cash.data.parameters.ColMessaggi;
import meldanex.com.age_gamenet_cash.data.parameters.ColProfiliLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ColSocieta;
import meldanex.com.age_gamenet_cash.data.parameters.ColUtenti;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;

import android.content.Context;
import android.view.View;

public class Costanti {

    /**
     * Starts false and is never touched by cleanCache, so it keeps its value across a cache clear
     * until code assigns it.
     */
    public static boolean IsModi = false;
    public static boolean IsOldSpo;
    public static String IdMovimentazione;
    public static String CurSpoAppCode;
    public static ClsAcconto curAcconto;
    public static ClsChange curChange;
    public static ClsSpostamento curSpostamentoWork;
    public static ClsGateway DefGateway;
    public static Context applicationContext;
    public static ColLocali locali;
    public static ColAssociati associati;
    /**
     * Both login flags start false and, like the other boolean flags here, are not reset by
     * cleanCache.
     */
    public static boolean appAlreadyLog = false;
    public static boolean locAlreadyLog = false;
    public static boolean resumedByAuth;



    /**
     * Initialised to empty rather than null, and cleanCache sets it back to empty, so readers can
     * call string methods on it without a null check.
     */
    public static String lastMessageError = "";

    public static String EsaAut = "";

    public static boolean IsDebug = true;
    public static boolean AlertIncassoNegativo;

    /**
     * A final compile-time constant, so any branch that tests it is fixed when the app is built
     * and cannot change at runtime.
     */
    public static final boolean TEST = true;

    /************ Sessione **********************************/

    public static View view;
    /**
     * AuthCode, SessionCode and LICENSE start empty and cleanCache does not reset them, so the
     * session survives a cache clear.
     */
    public static String AuthCode = "";
    public static String SessionCode = "";
    public static String LICENSE = "";
    /**
     * The five tab codes run from 1 to 5; schedaSelected defaults to 0, which matches none of them
     * until it is assigned.
     */
    public static final int SCHEDALOCALE = 1;
    public static final int SCHEDAAPPARECCHIO = 2;
    public static final int SCHEDAGUASTI = 3;
    public static final int SCHEDASPOSTAMENTI = 4;
    public static final int SCHEDAATTIVITA = 5;
    /**
     * A plain mutable int starting at 200; cleanCache leaves it unchanged.
     */
    public static int maxBackup = 200;
    public static int schedaSelected;

    public static String PrinterName;
    public static String ST;
    /**
     * Starts at -1, outside any non-negative index, and cleanCache does not reset it.
     */
    public static int DirSelection = -1;
    public static ColMoveApparecchi moveApparecchi;
    public static ClsLocalSetting LocalSetting;
    public static ClsLocale curLocale;
    public static ClsApparecchio curApparecchio;
    public static ClsMessaggio curMessaggio;
    public static ClsGuasto curGuasto;
    public static ClsLocale curLocaleDaLavorare;
    public static ClsUtente curUtente;
    public static ClsAttivita curAttivita;
    public static ClsGiro curGiro;
    public static ClsAutomezzo Automezzo;
    public static int authAppSelected;
    public static boolean canSaveAuth;
    public static String curAppCode;
    public static String SpoAppSelected;
    public static ClsApparecchio curAppSpo;
    public static ClsGateway TempGateway;
    public static ClsSospeso curSospeso;
    public static ClsSconto curSconto;

    //-----------Liste---------
    public static ColLocali LocaliLavorati; // lista locali lavorati dall'utente
    /**
     * The users list is one of the collections that cleanCache does not null, so it is still
     * loaded after a cache clear.
     */
    public static ColUtenti utenti;
    public static ColCausali causali;
    public static ColAttivita attivita;
    public static ColGateway gateway;
    public static ColConessionari Concessionari;
    public static ColSpostamenti spostamenti;
    public static ColRicambi Ricambi;
    public static ColLetture Letture;
    public static ColQrCodes QrCode;
    public static ColLocaliList localiListWs;
    public static ColLocaliList listaLocali;
    public static ColAutomezzi automezzi;
    public static ColGuasti guasti;
    public static ColGiri giri;
    public static ColIntervento Interventi;
    public static ColMovimentazioni movimentazioni;
    public static ColMessaggi messaggi;
    public static ColSocieta societa;
    public static ColProfiliLocale profiliLocale;


    public static boolean Globalboolean;
    public static boolean showErrorMessage;
    /**
     * Unlike applicationContext, this context is not cleared by cleanCache, so it keeps pointing
     * at the same object after a clear.
     */
    public static Context mainContext; // context main activity
    public static String msgBoxString = "";
    public static int msgChoice;

    public static ClsMovimentazione movimentazioneToPrint;


    public static String PNR;
    public static ClsMovimentazione movTemporanea;
    public static String TempString = "";
    public static boolean showFondoCassa = true;

    public static boolean LicenseNotChecked;
    public static ClsSpostamento curSpostamento;

    /**
     * Every member is static, so creating an instance gives no separate state.
     */
    public Costanti() {


    }

    /**
     * Returns true regardless of any field, so callers that branch on it always take the true
     * path.
     */
    public static boolean haveJob() {
        return true;
    }

    /**
     * Resets object references to null and the strings msgBoxString, ST, PrinterName, TempString
     * and lastMessageError to empty. For example, ST and PrinterName start as null but read ""
     * after this call. Any cur* or collection field read afterwards is null until reloaded.
     */
    public static void cleanCache() {
        movimentazioneToPrint = null;
        profiliLocale = null;
        localiListWs = null;
        LocalSetting = null;
        curSconto = null;
        curSospeso = null;
        Ricambi = null;
        Letture = null;
        QrCode = null;
        Concessionari = null;
        curAttivita = null;
        causali = null;
        curUtente = null;
        LocaliLavorati = null;
        listaLocali = null;
        locali = null;
        automezzi = null;
        guasti = null;
        spostamenti = null;
        giri = null;
        movimentazioni = null;
        moveApparecchi = null;
        messaggi = null;
        societa = null;
        curGuasto = null;
        attivita = null;
        curSpostamento = null;
        curLocale = null;
        curAppCode = null;
        curApparecchio = null;
        curLocaleDaLavorare = null;
        curMessaggio = null;
        gateway = null;
        curAppSpo = null;
        TempGateway = null;
        IdMovimentazione = null;
        CurSpoAppCode = null;
        curAcconto = null;
        curChange = null;
        view=null;
        curSpostamentoWork=null;
        DefGateway=null;
        Interventi=null;
        Automezzo=null;
        associati=null;
        // After this, code that reads Costanti.applicationContext gets null until something
        // assigns it again.
        applicationContext=null;
        msgBoxString ="";
        ST="";
        PrinterName ="";
        movTemporanea=null;
        TempString = "";
        lastMessageError = "";
        curGiro = null;
    }
}
