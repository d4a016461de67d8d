/*
 * Holds one location's data and derives its money totals from its devices, its pending entries
 * (Sospesi), its advances (Acconti) and its discounts (Sconti). Devices live in Apparecchi under
 * the keys "A1" to "A"+Count(). Most totals walk those keys in order, filter each device by
 * company and concessionaire with CheckCoerenzaApparecchio (0 means no filter), often Refresh the
 * device, then add or subtract collection totals picked by type code. The Execute* methods write
 * new entries into those collections, take sequence numbers from
 * Costanti.LocalSetting.GetNextProgressivo, and read switches through utility.MAIN_GetSetting.
 * ExecutePrelievoIncasso runs the charge split and any mandatory bonus before it computes the
 * withdrawal, so those results feed its totals.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColAcconti;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchiPortale;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColRicambi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.data.parameters.ClsSocieta;
import meldanex.com.age_gamenet_cash.data.parameters.ColProfiliLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A mutable record with public fields, filled and read directly by callers; the methods below both
 * compute from it and write back into its collections.
 */
public class ClsLocale {

    /**
     * Message prefixes; each ends with a space so an identifier can be appended directly.
     */
    public static final String MSG_APERTURA_APPARECCHIO = "Apertura apparecchio ";
    public static final String MSG_APERTURA_ATTIVITA = "Apertura attivita ";
    public static final String MSG_APERTURA_GUASTO = "Apertura guasto ";
    public static final String MSG_APERTURA_LOCALE = "Apertura locale ";
    public static final String MSG_APERTURA_SPOSTAMENTO = "Apertura spostamento ";

    /**
     * Database id of the location; GetBarCode zero-pads it and StatoAttivita uses it to look the
     * location up in the global fault and move registries.
     */
    public long IdDb;
    public String Nome = "";
    public String Denominazione = "";
    public String Indirizzo = "";
    public String Localita = "";
    public String CAP = "";
    public String Provincia = "";
    public String PI = "";
    public String IBAN = "";

    public String LocalitaFiscale = "";

    public String societaIds;


    public String Zona = "";
    public String IndirizzoFiscale = "";
    public String Telefono = "";
    public String SMSNumber = "";
    public String Email = "";
    public String BarCode = "";
    public String Note = "";
    /**
     * End date for GiorniDaUltimoIncasso and start date for giorniDaUltimoIncassoOggi, parsed by
     * UtilityGateway.StringToDate.
     */
    public String DataIncasso = "";
    /**
     * Parsed only by getDayFromLastIncasso, and only when not empty.
     */
    public String DataIncassoPrecedente = "";
    public String BollettaIncasso = "";
    public String Latitudine = "";
    public String longitudine = "";
    /**
     * Chooses which branch ExecutePrelievoIncasso takes and enables the message built by
     * MsgAntiriciclaggio.
     */
    public boolean bPrelevaTutto;
    public double PercentualeRete;
    public double PercentualeC6;
    public double PercentualeAltri;
    public double PercentualeSulNetto;
    /**
     * Percent of the company refill charged to the location: IncassoLocaleEffettivo and
     * IncassoEsattore split positive RefillSocieta with it, and a value of 0 makes doHopperForzato
     * return at once.
     */
    public double PercentualeHopper;

    public double fondoPressoCliente;
    public double ImportoAssegni;
    public String Chiusura = "";

    /**
     * Ids default to 0; for IdProfilo, 0 means no profile, and every profile lookup is skipped or
     * returns early on it.
     */
    public long IdAgente = 0;
    public long IdSocieta = 0;
    public long IdProfilo = 0;

    public String Vese = "";

    public double bonusMaxImporto;
    public double bonusMaxSingle;
    public double bonusMaxVolte;
    /**
     * The first character picks the basis for splitting a bonus (L, P or other), and a value
     * longer than one character ending in "6" limits erogaBonus to comma-6 figures; the methods
     * call length() and startsWith on it with no null check.
     */
    public String bonusRipartizione;
    public String lastOperation = "";

    public boolean showMessage = true;
    public int SENT = 0;
    /**
     * Devices keyed "A1".."An"; loops below assume the numbering is contiguous from 1 up to
     * Count().
     */
    public ColApparecchi Apparecchi = new ColApparecchi();
    /**
     * Filled only by setApparecchiNoAcc.
     */
    public  ColApparecchi  apparecchiNoAcc = new ColApparecchi();


    /**
     * Copies every device whose Categoria is not ACC (case ignored) into apparecchiNoAcc. The list
     * is never cleared here, so what a second call does depends on how ColApparecchi.Add treats a
     * device already present.
     */
    public void setApparecchiNoAcc()
    {
        for(int i =1; i <= Apparecchi.Count(); i++){
            ClsApparecchio a = Apparecchi.Item("A" + i );
            if (a == null) continue;
            if (!a.Categoria.equalsIgnoreCase("ACC"))
            {
                apparecchiNoAcc.Add(a);
            }
        }

    }

    public ColSospesi Sospesi = new ColSospesi();
    public ColAcconti Acconti = new ColAcconti();
    public ColSconti Sconti = new ColSconti();
    public ColCodiciAutorizzazione CodiciAutorizzazione = new ColCodiciAutorizzazione();
    /**
     * Refers to the shared profile registry as it stood when this object was built; later
     * replacement of Costanti.profiliLocale is not seen here.
     */
    public ColProfiliLocale MyProfilo = Costanti.profiliLocale;
    public ColRicambi Ricambi = new ColRicambi();
    public ColApparecchiPortale apparecchiPortale = new ColApparecchiPortale();

    public ColLeggeStabilita leggeStabilita = new ColLeggeStabilita();

    public byte Uploaded;
    /**
     * When 0, freeFunction allows every operation whatever the limits.
     */
    public int bloccoOn;
    /**
     * 0 means no charge to split; 1 and 2 match TIPO_ONERE_GIORNALIERO and TIPO_ONERE_FISSO used
     * by executePrelievoOnere.
     */
    private int tipoOnere = 0;
    private BigDecimal valoreOnere = BigDecimal.ZERO;

    /**
     * Read by canWork: any non-zero value blocks further work when the BREPRN setting is on.
     */
    public int printed;



    /**
     * Returns the same drawable in every case; the count and total calls before it have their
     * results discarded, so they count only through whatever the called methods do inside.
     */
    public Integer getIcona( ) {
        Apparecchi.IncassatiCount();
        Apparecchi.Count();
        double app;
        app = IncassoLocale(0, 0);
        if (app > 0) {
            Apparecchi.TotaleRefillEffettuati();
        }
        app = IncassoLocale(0, 0);
        if (app > 0) {
            Acconti.Totale("N", 0);
        }
        return R.drawable.cash_icon_locale_lavorato;
    }

    /**
     * Collects each distinct IdConcessionario in device order, skipping missing keys; for example
     * devices with ids 5, 7, 5 give [5, 7]. contains works on the boxed Long values by equals.
     */
    public ArrayList<Long> getConList()
    {
        ArrayList<Long> conList = new ArrayList<Long>();
        for (int i=1; i <= Apparecchi.Count(); i++){
            ClsApparecchio a = Apparecchi.Item("A" + i);
            if (a == null) continue;
            if (conList.contains(a.IdConcessionario)) continue;
            conList.add(a.IdConcessionario);

        }

        return  conList;
    }

    /**
     * A positive locSoc requires a matching IdSocieta and a positive locCon a matching
     * IdConcessionario; zero or negative skips that test, so (0, 0) accepts every device. The
     * device is read from mCol without a null check, so key "A"+i must exist whenever a filter is
     * positive.
     */
    public boolean CheckCoerenzaApparecchio(int i, long locSoc, long locCon){
        boolean ret = true;
        if (locSoc > 0){
            ClsApparecchio a = Apparecchi.mCol.get("A" + i);
            if (!(a.IdSocieta == locSoc)){
                ret = false;
            }
        }

        if (locCon > 0){
            ClsApparecchio a = Apparecchi.mCol.get("A" + i);
            if (!(a.IdConcessionario == locCon)){
                ret = false;
            }
        }

        return  ret ;
    }
    /**
     * Each selected device is refreshed before its AAMS is read, so the sum reflects recomputed
     * values.
     */
    public double TotaleAAMS(long locSoc, long locCon)
    {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).AAMS;
        }
        return tot;
    }
    public double TotalePREU(long locSoc, long locCon)
    {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).Tasse;
        }
        return tot;
    }
    /**
     * Same as the three-argument form with refreshing switched on.
     */
    public double  TotaleEntrate(long locSoc, long locCon) {
        return TotaleEntrate(locSoc, locCon, true);
    }

    /**
     * With bRe false the devices are not refreshed and TotEntrate is read as last computed, which
     * is cheaper when a caller has just refreshed them.
     */
    public double  TotaleEntrate(long locSoc, long locCon, boolean bRe) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            if (bRe)
                Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).TotEntrate;
        }

        return tot;
    }

    /**
     * Refresh runs before the filter, so devices outside the company or concessionaire scope are
     * recomputed too.
     */
    public double TotaleUscite(long locSoc, long locCon) {
        double tot = 0;

        for(int i =1; i <= Apparecchi.Count(); i++){
            Apparecchi.Item("A" + i).Refresh();
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).TotUscite;
        }

        return tot;
    }

    /**
     * Applies the same two filters as CheckCoerenzaApparecchio inline, and reads Utile without
     * refreshing.
     */
    public double TotaleUtile(long locSoc, long locCon) {

        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            if (locSoc > 0){
                ClsApparecchio a = Apparecchi.mCol.get("A" + i);
                if (!(a.IdSocieta == locSoc)){
                    continue;
                }
            }
            if (locCon > 0){
                ClsApparecchio a = Apparecchi.mCol.get("A" + i);
                if (!(a.IdConcessionario == locCon)){
                    continue;
                }
            }
            tot += Apparecchi.Item("A" + i).Utile;
        }

        return tot;
    }

    /**
     * Gross is entries minus exits per device, read without Refresh, so it relies on the devices
     * having been refreshed earlier.
     */
    public double TotaleLordo(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).TotEntrate - Apparecchi.Item("A" + i).TotUscite;
        }

        return tot;
    }

    /**
     * Arguments go to CheckCoerenzaApparecchio in the order received: the first is compared with
     * IdSocieta and the second with IdConcessionario.
     */
    public double TotaleRete(long locCon, long locSoc){
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locCon, locSoc);
            if (!b)continue;
            Apparecchi.Item("A" + i).Refresh();
            tot +=     Apparecchi.Item("A" + i).rete;
        }

        return tot;
    }

    /**
     * Needs each selected device's Acconti.Item(currTipo) to return an entry, since Importo is
     * read from it directly.
     */
    public double TotaleAccontiApparecchi(String currTipo, long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).Acconti.Item(currTipo).Importo;
        }
        return tot;
    }

    /**
     * Adds RefillSocieta of every device, positive and negative alike, with no company or
     * concessionaire filter.
     */
    public double TotaleRefillSocieta(long locSoc, long locCon) {
        double tot = 0;
        for(int i = 1; i <= Apparecchi.Count(); i++){

        tot += Apparecchi.Item("A" + i).RefillSocieta;
        }
        return tot;
    }

    /**
     * Only positive refills count; for example refills 50, -20 and 30 give 80.
     */
    public double TotaleRefillSocietaEffettuati(long locSoc, long locCon) {
        double tot = 0;
        double currRefil = 0;
        for(int i = 1; i <= Apparecchi.Count(); i++){
            currRefil = Apparecchi.Item("A" + i).RefillSocieta;
            if ( currRefil > 0){
                tot += Apparecchi.Item("A" + i).RefillSocieta;
            }
        }
        return tot;
    }

    /**
     * Adds only negative refills and flips the sign, so -20 and -5 give 25.
     */
    public double TotaleRefillSocietaRecuperati(long locSoc, long locCon) {
        double tot = 0;
        double currRefil = 0;
        for(int i = 1; i <= Apparecchi.Count(); i++){
            currRefil = Apparecchi.Item("A" + i).RefillSocieta;
            if ( currRefil < 0){
                tot += Apparecchi.Item("A" + i).RefillSocieta;
            }
        }
        tot =  tot * -1;
        return tot;
    }

    public double TotaleRefillLocale(long locSoc, long locCon) {
        double tot = 0;
        for(int i = 1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).RefillLocale;
        }
        return tot;
    }

    public double TotaleRefillRimborsati(long locSoc, long locCon) {
        double tot = 0;
        for(int i = 1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).RefillPagati;
        }
        return tot;
    }

    public double TotaleScarti(long locSoc, long locCon) {
        double tot = 0;
            for(int i =1; i <= Apparecchi.Count(); i++){
                boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
                if (!b)continue;
                tot += Apparecchi.Item("A" + i).Scarto;
            }
        return tot;
    }

    /**
     * Uses each device's updated hopper balance; totaleChangeSaldoPrecedente below uses the
     * current one for comparison.
     */
    public double totaleChangeSaldoAttuale(long locSoc, long locCon) {
        double tot = 0;

        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).HopperSaldoAggiornato();
        }
        return tot;
    }

    public double totaleChangeSaldoPrecedente(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).HopperSaldoCorrente();
        }
        return tot;
    }


    /**
     * Change totals by code: "R" here and "I" in TotaleChangeIntrodotto.
     */
    public double TotaleChangeRitirato(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            tot += Apparecchi.Item("A" + i).Change.Totale("R");
        }
        return tot;
    }


    public double TotaleChangeIntrodotto(long locSoc, long locCon) {
        double tot = 0;

        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).Change.Totale("I");
        }

        return tot;
    }

    /**
     * The location share of each device plus every discount in scope, since the empty type selects
     * all types; for example shares 100 and 50 with discounts of 20 give 170.
     */
    public double IncassoLocale(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).ParteLocale();
        }
        tot += Sconti.Totale("", locSoc, locCon);
        return tot;
    }

    /**
     * Complements IncassoLocaleC6: non comma-6 devices plus discounts of types C7 and BN.
     */
    public double IncassoLocaleNonC6(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            if (!(Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6)){
                tot += Apparecchi.Item("A" + i).ParteLocale();
            }
        }
        tot += Sconti.Totale("C7", locSoc, locCon) + Sconti.Totale("BN", locSoc, locCon);
        return tot;
    }

    /**
     * Only comma-6 devices count, plus discounts of type C6.
     */
    public double IncassoLocaleC6(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            if (  (  Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6) ){
                tot += Apparecchi.Item("A" + i).ParteLocale();
            }
        }
        tot += Sconti.Totale("C6", locSoc, locCon);
        return tot;
    }

    /**
     * Like IncassoLocale, but the location's percent of each positive company refill is taken off,
     * rounded to a whole number; for example a refill of 85 at PercentualeHopper 30 removes
     * round(25.5) = 26. Sospesi of types R, I, H and L are then subtracted and S added, filtered
     * by company only.
     */
    public double IncassoLocaleEffettivo(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).ParteLocale();
            if (Apparecchi.Item("A" + i).RefillSocieta > 0){
                // quota del refill societa' a carico del locale
                tot -= Math.round(Apparecchi.Item("A" + i).RefillSocieta * PercentualeHopper / 100.0);
            }
        }
        tot += Sconti.Totale("", locSoc, locCon);
        tot -= Sospesi.Totale("R", locSoc, "", "");
        tot -= Sospesi.Totale("I", locSoc, "", "");
        tot -= Sospesi.Totale("H", locSoc, "", "");
        tot -= Sospesi.Totale("L", locSoc, "", "");
        tot += Sospesi.Totale("S", locSoc, "", "");
        return tot;
    }



    /**
     * For each device with a pending suspended collection, SetOn runs with the global application
     * context and then Refresh recomputes its figures; ExectuteIncassoSospeso does the same with a
     * given context.
     */
    public void executeIncassoSospeso() {
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            ClsApparecchio app = Apparecchi.Item("A" + i );
            if (app == null) continue;
            if (app.IdIncassoSospeso > 0){
                Apparecchi.mCol.get("A" + i).SetOn(Costanti.applicationContext);
                Apparecchi.mCol.get("A" + i).Refresh();

            }
        }
    }


    /**
     * Uses the whole of the "P" advances at once, with no cap. VerificaSocietaConcessionari runs
     * first so the collections' SocietaDefault is current before the entry is built.
     */
    public void ExectueUtilizzoAccontiCompleto(Context context) {
        VerificaSocietaConcessionari();
        ClsAcconto currAccUti = new ClsAcconto();
        double importoPerRadice = Acconti.Totale("P", 0);
        currAccUti.Importo = importoPerRadice;
        currAccUti.Tipo = "U";
        currAccUti.Data = utility.GetCurrentDate();
        // If getKey returns the same key for the same entry again, a second run updates that
        // entry's amount instead of adding a duplicate.
        String key = Acconti.getKey(currAccUti);
        if (  Acconti.KeyExist(key)) {
            Acconti.mCol.get(key).Importo = importoPerRadice;
            // A sequence number is drawn only when the entry has none, so updating an entry keeps
            // its number.
            if (Acconti.mCol.get(key).Progressivo == 0){
                Acconti.mCol.get(key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            }
        }
        else {
            if (currAccUti.Progressivo == 0) {
                currAccUti.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            }
            Acconti.Add(currAccUti);
        }
    }


    /**
     * Uses the "P" advances up to what the collector owes. IncassoEsattore already subtracts the
     * "U" total, so that total is added back to get the amount before any use; for example P 300,
     * collector 200, U 50 gives a cap of 250 and a use of 250, while P 100 gives 100.
     */
    public void ExecuteUtilizzoAcconti(Context context) {
        VerificaSocietaConcessionari();
        ClsAcconto currAccUti = new ClsAcconto();
        double da = IncassoEsattore(0, 0) + Acconti.Totale("U", 0);

        double importoPerRadice = da;
       // Nothing is written when there are no "P" advances, although IncassoEsattore has already
       // been computed by then.
       if (Acconti.Totale("P", 0) == 0) return;
        if (Acconti.Totale("P", 0) <= da){
            importoPerRadice = Acconti.Totale("P", 0);
        }
        currAccUti.Importo = importoPerRadice;
        currAccUti.Tipo = "U";
        currAccUti.Data = utility.GetCurrentDate();
        String key = Acconti.getKey(currAccUti);
        if (  Acconti.KeyExist(key)) {
            Acconti.mCol.get(key).Importo = importoPerRadice;
            if (Acconti.mCol.get(key).Progressivo == 0){
                Acconti.mCol.get(key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            }
        }
        else {
            if (currAccUti.Progressivo == 0) {
                currAccUti.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            }
            Acconti.Add(currAccUti);
        }
    }
    /**
     * Each device's company share, minus every discount in scope, since discounts reduce the
     * company's take.
     */
    public double IncassoSocieta(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            tot += Apparecchi.Item("A" + i).ParteSocieta();
        }
        tot -= Sconti.Totale("", locSoc, locCon);

        return tot;
    }

    /**
     * Comma-6 devices only; both C6 and BN discounts are subtracted here, while IncassoLocaleNonC6
     * adds BN on the location side.
     */
    public double IncassoSocietaC6(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            if (  (  Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6) ){
                tot += Apparecchi.Item("A" + i).ParteSocieta();
            }
        }
        tot -= Sconti.Totale("C6", locSoc, locCon);
        tot -= Sconti.Totale("BN", locSoc, locCon);
        return tot;
    }
    /**
     * Unlike the C6 variant, no discounts are subtracted.
     */
    public double IncassoSocietaNonC6(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;

            if (!(Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6)){
                tot += Apparecchi.Item("A" + i).ParteSocieta();
            }
        }
        return tot;
    }

    /**
     * Returns a message only when everything is withdrawn and some "I" sospesi are positive;
     * otherwise an empty string.
     */
    public String MsgAntiriciclaggio()
    {
        String ret = "";

        if (bPrelevaTutto && Sospesi.Totale("I", 0, "", "") > 0){
            ret = "In ottemperanza alle leggi antiriclaggio, l'importo di spettanza del locale verra' versato successivamente attraverso una transazione tracciabile.";
        }
        return ret;
    }

    /**
     * Amount the collector takes: per device the company share, taxes, network and AAMS figures,
     * minus used and plus new device advances, the company part of the refill, and optionally the
     * location share; then the location-level sospesi, acconti and saldoCassa are applied.
     */
    public double IncassoEsattore(long locSoc, long locCon) {

        double ret = 0;
        // Costanti.curLocale points at this location while the devices are refreshed and is
        // restored after the loop, so code reading that global during Refresh sees this location.
        ClsLocale currLoc = Costanti.curLocale;
        Costanti.curLocale = this;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            // Devices with Categoria "CHA" are kept even when they fail the company or
            // concessionaire filter.
            if (!b && !Apparecchi.Item("A" + i).Categoria.equals("CHA")) continue;

            Apparecchi.Item("A" + i).Refresh();

            final double currPerc = PercentualeHopper;
            ret += Apparecchi.Item("A" + i).ParteSocieta() + Apparecchi.Item("A" + i).Tasse+  Apparecchi.Item("A" + i).rete + Apparecchi.Item("A" + i).AAMS - Apparecchi.Item("A" + i).Acconti.Totale("U", 0)+Apparecchi.Item("A" + i).Acconti.Totale("N", 0) ;
            // For a positive refill only the company's part, (100 - PercentualeHopper)%, is taken
            // off, rounded; for example 200 at 30% adds round(-140) = -140. A negative refill is
            // added back as a positive amount, so -50 adds 50.
            if (Apparecchi.Item("A" + i).RefillSocieta > 0){

                double mySaldoAttuale = Math.round((Apparecchi.Item("A" + i).RefillSocieta * -1.0 * ( 100.0-currPerc) / 100));
                ret += mySaldoAttuale;
            }
            else {
                ret += Apparecchi.Item("A" + i).RefillSocieta * -1;
            }

            // When bIncassaTuttoComma7 is set, the collector also takes the location share of
            // every non comma-6 device.
            if ((bIncassaTuttoComma7 > 0) && !(Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6) )
            {
                ret += Apparecchi.Item("A" + i).ParteLocale();
            }
        }

        Costanti.curLocale = currLoc;
        ret -= Sconti.Totale("", locSoc, locCon);

        ret += Sospesi.Totale("R", locSoc, "", "");

        ret += Sospesi.Totale("H", locSoc, "", "");

        ret += Sospesi.Totale("I", locSoc, "", "");
        ret -= Sospesi.Totale("S", locSoc, "", "");
        ret += Sospesi.Totale("L", locSoc, "", "");
        ret += Acconti.Totale("N", locSoc);


        ret -= Acconti.Totale("U", locSoc);

        ret += saldoCassa;

        return ret;
    }

    /**
     * Gives every sospeso, acconto and sconto that has no company (IdSocieta 0) the company passed
     * in; entries that already have one are left as they are.
     */
    public void AssegnaPartite(long currSoc) {

        for (String key:Sospesi.mCol.keySet()) {
            if (Sospesi.mCol.get(key).IdSocieta == 0) {
                Sospesi.mCol.get(key).IdSocieta = currSoc;
            }
        }
        for (String key:   Acconti.mCol.keySet()) {
            if (Acconti.mCol.get(key).IdSocieta == 0) {
                Acconti.mCol.get(key).IdSocieta = currSoc;
            }
        }
        for (String key:   Sconti.mCol.keySet()) {
            if (Sconti.mCol.get(key).IdSocieta == 0) {
                Sconti.mCol.get(key).IdSocieta = currSoc;
            }
        }



    }

    /**
     * Devices with a negative refill balance are skipped. For the others the balance is added, and
     * a negative RefillSocieta reduces it, so a balance of 100 with a refill of -30 gives 70.
     */
    public double SaldoRefillRecuperare() {
        double ret = 0;
        for(int i= 1; i <= Apparecchi.Count(); i++){
            if (Apparecchi.Item("A" + i).HopperSaldoRefillSoc < 0) continue;
            ret += Apparecchi.Item("A" + i).HopperSaldoRefillSoc;
            if (Apparecchi.Item("A" + i).RefillSocieta < 0){
                ret += Apparecchi.Item("A" + i).RefillSocieta;
            }
        }
        return ret;
    }

    /**
     * Starts from the sentinel "99999999". It keeps the date of the last comma-6 device, in key
     * order, whose date differs from the value held so far; no date comparison is made. Only when
     * no comma-6 device changed the value does it repeat the pass over all devices. With no
     * devices it returns the sentinel.
     */
    public String DataUltimoIncasso() {
        String dataMax = "99999999";
        boolean comma6;
        ClsApparecchio l;
        comma6 = false;
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            l = Apparecchi.Item("A" + i);
            if(l.Comma == ndEnumCls.nolCommaEnum.nolComma6){
                if (!l.DataUltimoIncasso.equals(dataMax)) {
                    dataMax = l.DataUltimoIncasso;
                    comma6 = true;
                }
            }
        }

        if(!comma6){
            for (int i = 1; i <= Apparecchi.Count(); i++) {
                l = Apparecchi.Item("A" + i);
                if(!l.DataUltimoIncasso.equals(dataMax)){
                    dataMax = l.DataUltimoIncasso;
                }
            }
        }
        return dataMax;
    }

    /**
     * Distinct companies in device order; devices whose company cannot be resolved, or resolves
     * with an empty id, are skipped.
     */
    public ArrayList<ClsSocieta> getSocietaReal( ) {
        ArrayList<Long>socid = new  ArrayList<Long>();
        ArrayList<ClsSocieta> arlReturnSoc = new ArrayList<ClsSocieta>();
        for (int i=1; i <= Apparecchi.Count(); i++){
            ClsApparecchio a = Apparecchi.Item("A" + i);
            if (a == null) continue;

            ClsSocieta sl = Costanti.societa.getSocieta(a.IdSocieta + "");
            if (sl == null) continue;
            if (sl.id.equals("")) continue;
            if (socid.contains(a.IdSocieta)){
                continue;
            }
            socid.add(a.IdSocieta);
            arlReturnSoc.add(sl);
        }

        return  arlReturnSoc;
    }

    /**
     * Only idConcessionario is checked, so getConcessionario must return an object for every
     * device's id; null or empty ids are skipped and duplicates are dropped.
     */
    public ArrayList<ClsConcessionario> getConcessionariReal( ) {
        ArrayList<Long>conid = new  ArrayList<Long>();
        ArrayList<ClsConcessionario> arlReturnConcessionari = new ArrayList<ClsConcessionario>();
        for (int i=1; i <= Apparecchi.Count(); i++){
            ClsApparecchio a = Apparecchi.Item("A" + i);
            if (a == null) continue;

            ClsConcessionario cl = Costanti.Concessionari.getConcessionario(a.IdConcessionario + "");
            if (cl.idConcessionario == null) continue;
            if (cl.idConcessionario.equals("")) continue;
            if (conid.contains(a.IdConcessionario)){
                continue;
            }
            conid.add(a.IdConcessionario);
            arlReturnConcessionari.add(cl);
        }

        return  arlReturnConcessionari;
    }

    /**
     * Splits the charge and, when the bonus is mandatory, issues it first, since both change the
     * device and discount figures the amounts below are read from.
     */
    public void ExecutePrelievoIncasso(Context ctx) {
        executePrelievoOnere();
        if(bonusObbligatorio()){
            executeErogazioneBonus();
        }
        double importoC6 = 0;
        double importoC7 = 0;
        // The withdraw-all path creates an "I" sospeso for the amount the location is not paid in
        // cash; the else branch only ensures an "I" entry worth 0 exists.
        if (bPrelevaTutto){

            String limite = "";
            String boApparecchi = "";
            // Limit and device scope come from the profile; without a profile the scope is comma
            // 6, and an unknown profile id leaves both empty.
            if(IdProfilo > 0){
                if(MyProfilo != null && MyProfilo.getItemFromId(IdProfilo) != null){
                    limite = MyProfilo.getItemFromId(IdProfilo).boLimite;
                    boApparecchi  = MyProfilo.getItemFromId(IdProfilo).boApparecchi;
                }
            }
            else {
                boApparecchi = "Comma6";
            }

            // A BONSOC payment mode holds back everything the collector takes rather than the
            // location share.
            boolean bonSoc = IdProfilo > 0 && MyProfilo != null && MyProfilo.getItemFromId(IdProfilo) != null
                    && "BONSOC".equals(MyProfilo.getItemFromId(IdProfilo).boModoPagamento);



            if(bonSoc){
                importoC6 = IncassoEsattore(0, 0);
                importoC7 = 0;
            }
            else if(boApparecchi.equalsIgnoreCase("TUTTI")){
                importoC6 = IncassoLocale(0, 0);
                importoC7 = 0;

            }
            else if(boApparecchi.equalsIgnoreCase("COMMA6") || boApparecchi.equalsIgnoreCase("C6")){
                importoC6 = IncassoLocaleC6(0, 0);
                importoC7 = 0;
            }
            else if(boApparecchi.equalsIgnoreCase("ALLSEP")){
                importoC6 = IncassoLocaleC6(0, 0);
                importoC7 = IncassoLocale(0, 0) - importoC6;

            }
            VerificaSocietaConcessionari();
            double importoTotale = importoC6 + importoC7;
            // Under limit "1000" a combined total below 1000 zeroes only the C6 amount; with 800
            // split 500 and 300, the C7 part of 300 remains.
            if(limite.equalsIgnoreCase("1000")){
                if(importoTotale < 1000){
                    importoC6 = 0;
                }
            }
            if(!bonSoc){
                // With ANTRIE on, "R" sospesi are taken off the amount, except those whose
                // category equals the NOBON setting value, which totaleSospesiPrivate adds back.
                if(utility.MAIN_GetSetting("ANTRIE") > 0){
                    importoC6 -= Sospesi.Totale("R", 0, "", "");
                    Integer boNoBon = utility.MAIN_GetSettingPar("NOBON");
                    if(boNoBon > 0){
                        importoC6 += totaleSospesiPrivate("R", 0, "", boNoBon+"", 0);
                    }
                }

                importoC6 -= Sospesi.Totale("L", 0, "", "");

                // A negative result is raised to 0 unless the BONNEG setting allows negatives.
                if ((importoC6 < 0) && utility.MAIN_GetSetting("BONNEG") == 0){
                    importoC6 = 0;
                }


            }


            // Type "IS" marks the company-transfer case; every other case writes "I".
            ClsSospeso currSos = new ClsSospeso();
            if(bonSoc){
                currSos.Tipo = "IS";
            }
            else {
                currSos.Tipo = "I";
            }

            currSos.Importo = importoC6;
            currSos.IdSocieta = IdSocieta;
            currSos.Data = utility.GetCurrentDate();
            currSos.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);

            ClsSospeso currSosIncproxy = new ClsSospeso();
            currSosIncproxy.Tipo = "I";
            currSosIncproxy.Key = "I";
            currSosIncproxy.Importo = importoC6;
            currSosIncproxy.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);

            ClsSospeso sospesoComma7 = new ClsSospeso();

            // Under ALLSEP a positive C7 amount gets its own "I" sospeso, with the PARBOC7 reason
            // and the nolComma7a category ordinal, and the main entry takes the PARBOC6 reason and
            // the nolComma6 ordinal so the two are told apart.
            if(boApparecchi.equalsIgnoreCase("ALLSEP")){
                if((importoC7 > 0) && (!bonSoc)){
                    int commaC6 = utility.MAIN_GetSettingPar("PARBOC6");
                    int commaC7 = utility.MAIN_GetSettingPar("PARBOC7");

                    sospesoComma7.Tipo = "I";
                    sospesoComma7.Importo = importoC7;
                    sospesoComma7.IdSocieta = IdSocieta;
                    sospesoComma7.Data = utility.GetCurrentDate();
                    sospesoComma7.IdCausale = commaC7;
                    sospesoComma7.Categoria = ndEnumCls.nolCommaEnum.nolComma7a.ordinal();
                    sospesoComma7.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);

                    Sospesi.addIffNotExist(sospesoComma7);
                    currSos.IdCausale = commaC6;
                    currSos.Categoria = ndEnumCls.nolCommaEnum.nolComma6.ordinal();

                }


            }
            Sospesi.addIffNotExist(currSos);
            // con bonifico societa' non si prosegue oltre
            if(bonSoc){
                return;
            }
            // When existing "I" sospesi add up to more than this run computed, ClearUnused("I")
            // runs and the entry is added again with an empty Key.
            if (Sospesi.Totale("I", 0, "", "") > (importoC6 + importoC7) ) {
                Sospesi.ClearUnused("I");
                currSos.Key = "";
                Sospesi.Add(currSos);
            }


        } else {
            // Both references are set to 0 so the "I" entry ends at zero whichever reference
            // callers use.
            if (Sospesi.KeyExist("I")){
                Sospesi.Item("I").Importo = 0;
                Sospesi.mCol.get("I").Importo  = 0;
            }
            else {
                ClsSospeso totSos = new ClsSospeso();
                totSos.Tipo = "I";
                totSos.Key = "I";
                totSos.Importo = 0;
                Sospesi.Add(totSos);
            }


        }


    }

    /**
     * Needs the RIEFOR setting and a profile; the profile is read with Item and not checked for
     * null. A null rsModo counts as NONE, which stops here.
     */
    public void ExecuteRientroForzato(Context ctx) {

        if(utility.MAIN_GetSetting("RIEFOR") == 0) return;
        if(IdProfilo == 0) return;

        double rsValore = MyProfilo.Item(IdProfilo).rsValore;
        String rsModo = MyProfilo.Item(IdProfilo).rsModo;
        String rsModo2 = MyProfilo.Item(IdProfilo).rsModo2;
        String rsPriorita = MyProfilo.Item(IdProfilo).rsPriorita;


        if (rsModo == null ) rsModo= "NONE";
        if (rsModo2 == null) rsModo2 = "";
        if (rsModo.equals("NONE")) return;

        ClsSospeso itemToAdd = new ClsSospeso();
        double importoPartita = 0;

        // What can be recovered is the "P" total minus the "S" total; nothing is written unless it
        // is positive.
        importoPartita = Sospesi.Totale("P", 0, "", "") - Sospesi.Totale("S", 0, "", "");

        if (importoPartita <= 0) return;

        // Single-entry mode, when there is no second mode or the first is GEN: IMP takes rsValore,
        // PER takes rsValore percent of the location share, and each is capped at the recoverable
        // amount. For example 10% of 500 gives 50, cut to 30 if only 30 can be recovered.
        if (rsModo2.equals("") || rsModo.equals("GEN")){
            if (rsModo.equals("IMP")|| rsModo2.equals("IMP")){
                if (rsValore >  importoPartita){
                    itemToAdd.Importo = importoPartita;
                }
                else {
                    itemToAdd.Importo = rsValore;
                }
            }
            if (rsModo.equals("PER")|| rsModo2.equals("PER")){
                double importoCalcolato = (IncassoLocale(0,0) * (rsValore / 100));
                if (importoCalcolato >  importoPartita){
                    itemToAdd.Importo = importoPartita;
                }
                else {
                    itemToAdd.Importo =importoCalcolato;
                }
            }

            itemToAdd.Tipo = "R";
            itemToAdd.IdSocieta = IdSocieta;
            itemToAdd.Data = utility.GetCurrentDate();
            itemToAdd.Key =  "R";
            itemToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);

            // The fixed key "R" with addIffNotExist keeps a single entry of this kind; clearEmpty
            // then runs on the collection.
            Sospesi.addIffNotExist(itemToAdd);
            Sospesi.clearEmpty();

            return;
        }

        // rientro ripartito per macro secondo la priorita' del profilo
        Sospesi.clearRientriMacro();
        String []rsPrioritaArray = rsPriorita.split(",");
        boolean lastItem = false;
        int currRecord = 0;

        // The budget is rsValore for IMP, that percent of the location share for PER, or of the
        // entries for PERIN; any other mode sets it to 0 and the loop does not run.
        if  (!rsModo2.equals("IMP")){
            if (rsModo2.equals("PER")){
                double importoPer = IncassoLocale(0, 0);
                rsValore = ((rsValore / 100) * importoPer);
            } else if (rsModo2.equals("PERIN")) {
                rsValore = ((rsValore / 100) * TotaleEntrate(0, 0));
            } else{
                rsValore = 0;
            }
        }
        // Each pass covers one macro with min(remaining budget, "P" total of that macro) and moves
        // on only when the budget exceeds it. For example budget 150 with "3,5", macro 3 owing 100
        // and macro 5 owing 80 gives 100 then 50. lastItem stops the loop after the last macro, so
        // if macro 5 owed only 30, 20 would stay unassigned.
        while(rsValore > 0 && !lastItem){
            if(currRecord >= rsPrioritaArray.length -1){
                lastItem = true;
            }
            else {
                lastItem = false;
            }
            itemToAdd = new ClsSospeso();
            itemToAdd.Tipo = "R";
            itemToAdd.IdSocieta = IdSocieta;
            itemToAdd.Data = utility.GetCurrentDate();
            itemToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);
            itemToAdd.Macro = Integer.parseInt(rsPrioritaArray[currRecord]);

            double fPartita = Sospesi.Totale("P", 0, rsPrioritaArray[currRecord], "");
            if(rsValore > fPartita){
                itemToAdd.Importo = fPartita;
                rsValore -= fPartita;
                currRecord++;
            }
            else {
                itemToAdd.Importo = rsValore;
                rsValore = 0;
            }

            Sospesi.addIffNotExist(itemToAdd);
        }

        Sospesi.clearEmpty();

    }

    /**
     * Runs only when the UAAL setting is on, using the global application context.
     */
    public void executeUtilizzoAccontiAuto(){
        if(utility.MAIN_GetSetting("UAAL") == 0)
            return;
        ExecuteUtilizzoAcconti(Costanti.applicationContext);
    }

    /**
     * Runs only with SOSRSS on and a positive "P" total. The amount is the location share minus
     * "L" sospesi, capped at the "P" total, with no floor at zero; for example 400 minus 50
     * against 300 owed gives 300.
     */
    public void ExecuteRientro() {
        if (utility.MAIN_GetSetting("SOSRSS") == 0) return;
        double importoPartita = 0;
        importoPartita = Sospesi.Totale("P", 0, "", "");
        if (importoPartita <= 0) return;

        double importo = IncassoLocale(0, 0) - Sospesi.Totale("L", 0, "", "");
        if (importo > importoPartita){
            importo = importoPartita;
        }
        ClsSospeso sospesoRientro = new ClsSospeso();
        sospesoRientro.Importo = importo;
        sospesoRientro.Data = utility.GetCurrentDate();
        sospesoRientro.Tipo= "R";
        String key = Sospesi.getKey(sospesoRientro);

        if (  Sospesi.KeyExist(key)) {
            Sospesi.mCol.get(key).Importo = sospesoRientro.Importo;
        }
        else {
            Sospesi.Add(sospesoRientro);
        }
    }

    /**
     * Needs HOPFOR on, a profile and a non-zero PercentualeHopper. The profile is read under key
     * "P"+IdProfilo, and its rhModo must not be null. An "H" sospeso worth 0 is ensured first.
     */
    public void doHopperForzato() {
        if (utility.MAIN_GetSetting("HOPFOR") == 0 || IdProfilo == 0 || PercentualeHopper == 0) return;
        double rhValore = MyProfilo.mProfilo.get("P" + IdProfilo).rhValore;
        String rhModo = MyProfilo.mProfilo.get("P" + IdProfilo).rhModo;
        Sospesi.AddIfNotExist("H", 0.0);
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            ClsApparecchio app = Apparecchi.mCol.get("A" + i);
            // The location's part of the initial hopper load; for example 500 at 40% gives 200.
            double caricaLocale = app.HopperCaricaIniziale() * (PercentualeHopper / 100);
            if (app.HopperSaldoAggiornatoLoc() > 0) {
                app.HopperSaldoAggiornato();
                app.HopperSaldoAggiornatoLoc();
            }
            double rientro = 0;
            // The refill to recover is capped at the room left, caricaLocale minus the updated
            // local balance. IMP uses rhValore and PER uses a rounded percent of the location
            // share: with room 200 - 150 = 50, IMP 80 gives 50. Any other mode sets 0.
            if (rhModo.equals("IMP")) {
                if (rhValore > caricaLocale - app.HopperSaldoAggiornatoLoc()) {
                    rientro = caricaLocale - app.HopperSaldoAggiornatoLoc();
                } else {
                    rientro = rhValore;
                }
            }
            if (rhModo.equals("PER")) {
                rientro = Math.round(app.ParteLocale() * (rhValore / 100));
                if (rientro > caricaLocale - app.HopperSaldoAggiornatoLoc()) {
                    rientro = caricaLocale - app.HopperSaldoAggiornatoLoc();
                }
            }
            app.RientroHopper = rientro;
        }
    }

    /**
     * Replaces the device, sospesi, acconti, sconti and authorization collections; Ricambi,
     * leggeStabilita, apparecchiNoAcc and all scalar fields keep their values.
     */
    public void New() {
        Apparecchi = new ColApparecchi();

        Sospesi = new ColSospesi();
        Acconti = new ColAcconti();
        Sconti = new ColSconti();
        CodiciAutorizzazione = new ColCodiciAutorizzazione();


    }

    /**
     * Days from the date DataUltimoIncasso returns to DataIncasso; 0 when that date is the
     * sentinel or empty.
     */
    public int GiorniDaUltimoIncasso() {
        String vDataUltimoIncasso = DataUltimoIncasso();
        int ret = 0;
        if (!(vDataUltimoIncasso.equals("99999999") || (vDataUltimoIncasso.equals("")))) {
            ret = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(vDataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso)) ;
        }

        return ret;

    }

    /**
     * Days from dataUltimoIncassoReale to today, both as yyyyMMdd. The sentinel, an empty value or
     * null gives 0.
     */
    public int giorniDaUltimoIncassoReale( ) {
        String vDataUltimoIncasso = dataUltimoIncassoReale();
        int ret = 0;
        if (vDataUltimoIncasso != null && !(vDataUltimoIncasso.equals("99999999") || (vDataUltimoIncasso.equals("")))) {

            SimpleDateFormat dfOri = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();

            String dateString = dfOri.format(date);
            ret = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(vDataUltimoIncasso, "yyyyMMdd"), UtilityGateway.StringToDate(dateString, "yyyyMMdd")) ;
        }
        return ret;

    }

    /**
     * Keeps only the first 8 characters before parsing, so "123456789" becomes 12345678; null or
     * unparsable text returns the sentinel 99999999.
     */
    private  int getIntFromString(String inString)
    {
        if (inString != null) {

            if(inString.length() > 8){
                inString = inString.substring(0, 8);
            }
            try {
                return Integer.parseInt(inString);
            } catch (Exception e1) {
                System.out.println(e1.getMessage());
            }

        }
        return 99999999;
    }

    /**
     * Only devices whose last collection differs from their installation date take part. Among
     * comma-6 devices the largest value wins; without any, the smallest over all devices is used,
     * and the sentinel is returned when none qualify. An unparsable comma-6 date turns into
     * 99999999, wins the maximum, and giorniDaUltimoIncassoReale then returns 0.
     */
    public String dataUltimoIncassoReale( ) {
        int intDataMax = 0;
        boolean comma6 = false;
        ClsApparecchio l;
        int intDataAppo = 0;
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            l = Apparecchi.Item("A" + i);
            if(l != null){
                if(l.Comma == ndEnumCls.nolCommaEnum.nolComma6){
                    if (!l.DataUltimoIncasso.equals(l.DataInstallazione)) {
                        intDataAppo = getIntFromString(l.DataUltimoIncasso);
                        if (intDataAppo > intDataMax) {
                            intDataMax = intDataAppo;
                            comma6 = true;
                        }

                    }
                }
            }

        }

        if(!comma6){
            // senza apparecchi comma 6 si prende la data piu' vecchia
            intDataMax = 99999999;
            for (int i = 1; i <= Apparecchi.Count(); i++) {
                l = Apparecchi.Item("A" + i);
                if(l != null) {
                    if (!l.DataUltimoIncasso.equals(l.DataInstallazione)) {
                        intDataAppo = getIntFromString(l.DataUltimoIncasso);
                        if (intDataAppo < intDataMax) {
                            intDataMax = intDataAppo;
                        }
                    }
                }
            }
        }
       return String.valueOf(intDataMax);
    }

    /**
     * Checks that DataUltimoIncasso() is not empty, but counts days from DataIncasso to the
     * current time, formatted with hours and minutes.
     */
    public int giorniDaUltimoIncassoOggi( ) {
        int ret  = 0;
        if (!(DataUltimoIncasso().equals("") )) {

            SimpleDateFormat dfOri = new SimpleDateFormat("yyyyMMddHHmm");
            Date date = new Date();


            String dateString = dfOri.format(date);
            ret = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataIncasso), UtilityGateway.StringToDate(dateString)) ;
        }

        return ret;

    }

    /**
     * "" and "FALSE" give false and "TRUE" gives true, case ignored. Anything else is parsed as an
     * integer and only 1 counts as true, so "2" is false; non-numeric text makes parseInt throw,
     * and null is dereferenced.
     */
    public boolean BoolFromString(String val) {
        if (val.equals(""))
            val = "0";
        if (val.equalsIgnoreCase("FALSE"))
            val = "0";

        if (val.equalsIgnoreCase("TRUE"))
            val = "1";

        return Integer.parseInt(val) == 1;

    }

    /**
     * Builds slash-separated status codes: ACC for new advances, SOS for N or S sospesi, RIE for R
     * sospesi, then each device's own codes, GUA and SPO from the global registries; one leading
     * slash is removed at the end.
     */
    public String StatoAttivita() {
        String ret = "";
        if(Acconti.Totale("N", 0) > 0){
            ret += "/ACC";
        }
        if(  (Sospesi.Totale("N", 0, "", "") > 0) || (Sospesi.Totale("S", 0, "", "") > 0)  ){
            ret += "/SOS";
        }
        if(   (Sospesi.Totale("R", 0, "", "") > 0)  ){
            ret += "/RIE";
        }

        for (int i = 1; i <= Apparecchi.Count(); i++) {
            ClsApparecchio a = Apparecchi.Item("A" + i);
            String strAppo = a.StatoAttivita();
            if (!strAppo.equals(""))
            {
                // Tests use substring contains, so a code found inside one already present is
                // skipped. Splitting a value that begins with "/" yields an empty first piece, and
                // contains("") is true, so that piece is skipped.
                if (strAppo.contains("/")){
                    String []strSplitted = strAppo.split("/");
                    for (int k=0; k < strSplitted.length; k++ ){
                        if (!ret.contains(strSplitted[k])){
                            ret = ret + "/" + strSplitted[k];
                        }
                    }
                }
                else {
                    // A device code without a slash is added only when ret already holds
                    // something, and it is appended with no separator.
                    if (ret.length() > 0){

                        if  (!ret.contains(strAppo))
                            ret = ret + strAppo;
                    }
                }
            }
        }
        if  (Costanti.guasti != null && Costanti.guasti.containsLocale(IdDb)){
            ret += "/GUA";
        }
        if  (Costanti.spostamenti != null && Costanti.spostamenti.containsLocale(IdDb)){
            ret += "/SPO";
        }

        if( ret.length() > 0) {
            if(ret.charAt(0) == '/'){
                ret = ret.substring(1);
            }
        }
        return ret;
    }

    /**
     * Same as executeIncassoSospeso with an explicit context; devices are dereferenced without a
     * null check here.
     */
    public void ExectuteIncassoSospeso(Context ctx) {
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            ClsApparecchio app = Apparecchi.Item("A" + i);
            if (app.IdIncassoSospeso > 0){
                Apparecchi.mCol.get("A" + i).SetOn(ctx);
                Apparecchi.mCol.get("A" + i).Refresh();

            }
        }
    }

    /**
     * Resets each device that has a suspended collection; devices are not null-checked.
     */
    public void ResetINcassoSopeso() {
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            ClsApparecchio app = Apparecchi.Item("A" + i);
            if (app.IdIncassoSospeso > 0){
                Apparecchi.mCol.get("A" + i).Reset();
            }
        }
    }


    public boolean refillDaRecuperare() {
        return (SaldoRefillRecuperare() > 0);
    }

    public boolean sospesiDaRientrare(){
        return (Sospesi.Totale("P", 0, "", "") > 0);
    }

    /**
     * Collects the warnings, joined by blank lines. The hopper-check message under HOPVER is
     * appended with no separator.
     */
    public String Warning() {
        String ret = "";
        if (Sospesi.Totale("P", 0, "", "") > 0)
            ret = "E' presente un SOSPESO da recuperare.";

        double refill = SaldoRefillRecuperare();


        if (refill > 0) {
            if (!ret.equals(""))
                ret = ret + "\r\n\r\n";
            ret = ret + "Sono presenti REFILL da recuperare.";
        }
        if (Acconti.Totale("P", 0) > 0) {
            if (!ret.equals(""))
                ret = ret + "\r\n\r\n";
            ret = ret + "E' presente un ACCONTO LOCALE da utilizzare.";
        }
        if (Apparecchi.TotaleAcconti("P") > 0) {
            if (!ret.equals(""))
                ret = ret + "\r\n\r\n";
            ret = ret + "Sono presenti ACCONTI PER MACCHINA da utilizzare.";
        }

        if(utility.MAIN_GetSetting("HOPVER") == 1){
            if(hasCaricheDaVerificare()){
                ret += "Ci sono cariche da verificare";
            }
        }


        return ret;
    }


    public String WarningIncSosp(){
        int incassiSospesi = 0;
        String ret = "";
        incassiSospesi = Apparecchi.IncassatiSospesiFreeCount();
        if( incassiSospesi > 0){
            ret = "Ci sono incassi sospesi da registrare";
        }
        return ret;
    }


    /**
     * Refreshes each device, then adds Tasse, AAMS and rete; TotaleTassePure leaves out rete and
     * does not refresh.
     */
    public double TotaleTasse(long locSoc, long locCon) {
        double tot = 0;
        for(int i= 1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).Tasse + Apparecchi.Item("A" + i).AAMS+ Apparecchi.Item("A" + i).rete;
        }
        return tot;
    }

    public double TotaleBonus(long locSoc, long locCon) {
        double tot = 0;
        for(int i= 1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).Bonus;
        }
        return tot;
    }


    /**
     * Device advance balance plus the location balance: N and P added, U subtracted.
     */
    public double SaldoAccontiCompleto(long locSoc, long locCon) {
        double ret = SaldoAcconti(locSoc, locCon) + (Acconti.Totale("N", locSoc) + Acconti.Totale("P", locSoc) - Acconti.Totale("U", locSoc));
        return ret;
    }

    public double SaldoAccontiLocale(long locSoc, long locCon) {
        double ret = Acconti.Totale("N", locSoc) + Acconti.Totale("P", locSoc) - Acconti.Totale("U", locSoc);
        return ret;
    }

    /**
     * The filter gets (0, 0), so every device counts whatever arguments are passed. Each device's
     * Acconti must return entries for both "N" and "U".
     */
    public double SaldoAcconti(long locSoc, long locCon) {

        // Conto acconti disponibili per le macchine
        double ret = 0;

        for (int i = 1; i <= Apparecchi.Count(); i++) {
            boolean b = CheckCoerenzaApparecchio(i, 0, 0);
            if (!b)continue;
            ret += Apparecchi.Item("A" + i).Acconti.Item("N").Importo - Apparecchi.Item("A" + i).Acconti.Item("U").Importo;
        }
        return ret;
    }

    public String ModoDivisioneText() {

        if (PercentualeSulNetto == 0)
            return "Lordo";
        else
            return "Netto";
    }

    public double TotaleTassePure() {
        return TotaleTassePure(0, 0);
    }

    /**
     * Reads Tasse and AAMS without Refresh, so it relies on values computed earlier.
     */
    public double TotaleTassePure(long locSoc, long locCon) {
        double tot = 0;
        for(int i= 1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;
            tot += Apparecchi.Item("A" + i).Tasse + Apparecchi.Item("A" + i).AAMS;
        }
        return tot;
    }

    /**
     * Apparecchi.SocietaID returns one id or several joined by commas; a single id becomes
     * IdSocieta, so "12" sets 12 while "12,15" leaves it unchanged. That id then becomes the
     * default company of the three collections. A single value must be numeric or parseLong
     * throws.
     */
    public void VerificaSocietaConcessionari() {
        String ids = Apparecchi.SocietaID();
        if (ids == null) ids = "";
        if ((!ids.isEmpty()) && (!ids.contains(",")  )){
            if (IdSocieta != Long.parseLong(ids))
            IdSocieta = Long.parseLong(ids);
        }
        Sospesi.SocietaDefault = IdSocieta;

        Acconti.SocietaDefault = IdSocieta;

        Sconti.SocietaDefault = IdSocieta;


    }

    public String GetBarCode() {

        // Zero-pads the id to 8 digits: 345 gives "00000345".
        String barcode = utility.RipetiCarattere(8 - String.valueOf(IdDb).length(), "0");
        barcode += String.valueOf(IdDb);
        return barcode;
    }

    /**
     * Rebuilds the "L" sospesi, one per rule in leggeStabilita. Each rule's amount comes from
     * tipoCalcolo: 1 is value per day; 2 is value times comma-6 devices times days; 3 is value
     * times the summed days since each device's last collection; 4 and 5 are percents of entries
     * or of the location share. tipoRecupero 0 counts every device, otherwise only those whose
     * concessionaire macro equals concessionarioCode.
     */
    public void executePrelievoLDS() {
        Sospesi.ClearUnused("L");
        double importoDaScalare = 0;
        double moltiplicatore = 0;
        int countTotal = 0;
        double residuo = 0;
        double accumulato = 0;
        for (int i = 0; i < leggeStabilita.count(); i++) {
            importoDaScalare = 0;
            ClsLeggeStabilita item = leggeStabilita.itemIndex(i);
            ClsSospeso itemToAdd = new ClsSospeso();


            switch (item.tipoCalcolo) {
                case 1:
                    importoDaScalare = item.valoreCalcolo * giorniDaUltimoIncassoReale();
                    break;
                case 5: // parte del comma 6
                    countTotal = 0;
                    if(item.tipoRecupero == 0){
                        countTotal = ldsCount("ALLPARTE", "");
                    }
                    else {
                        countTotal = ldsCount("CONCPARTE", item.concessionarioCode);
                    }

                    moltiplicatore = item.valoreCalcolo / 100;

                    // ldsCount casts its sum to int first, so for example entries of 1234.56 at 5%
                    // become 1234 × 0.05 = 61.7.
                    importoDaScalare = (countTotal * (moltiplicatore)) ;
                    importoDaScalare = utility.roundTwoDecimals(importoDaScalare);
                    break;

                case 4: // %
                   countTotal = 0;
                    if(item.tipoRecupero == 0){
                        countTotal = ldsCount("ALLIN", "");
                    }
                    else {
                        countTotal = ldsCount("CONCIN", item.concessionarioCode);
                    }

                    moltiplicatore = item.valoreCalcolo / 100;

                    importoDaScalare = (countTotal * (moltiplicatore)) ;
                    importoDaScalare = utility.roundTwoDecimals(importoDaScalare);
                    break;
                case 3:
                    countTotal = 0;
                    if(item.tipoRecupero == 0){
                        countTotal = ldsCount("ALLINCDAY", "");
                    }
                    else {
                        countTotal = ldsCount("CONCINCDAY", item.concessionarioCode);
                    }

                    importoDaScalare = item.valoreCalcolo * (countTotal) ;

                    break;
                case 2:
                    countTotal = 0;
                    if(item.tipoRecupero == 0){
                        countTotal = ldsCount("ALLDAY", "");
                    }
                    else {
                        countTotal = ldsCount("CONCDAY", item.concessionarioCode);
                    }

                    importoDaScalare = item.valoreCalcolo * (countTotal * giorniDaUltimoIncassoReale());

                    break;
            }

            // With STANEG off, no amount may exceed the location share.
            if(importoDaScalare > IncassoLocale(0, 0) && utility.MAIN_GetSetting("STANEG") == 0){
                importoDaScalare = IncassoLocale(0, 0);
            }

            // Rules with limitaAccumulo share one ceiling, leggeStabilita.residuo(): for example a
            // residual of 100 allows 70 to the first such rule and caps the next at 30.
            if(item.limitaAccumulo > 0){
                residuo = leggeStabilita.residuo() - accumulato;
                if(residuo < importoDaScalare){
                    importoDaScalare = residuo;

                }
                accumulato += importoDaScalare;
            }

            VerificaSocietaConcessionari();
            // Negative amounts are not written. Each rule has its own key from getLdsKey(item.id),
            // so a rerun updates the amount instead of adding another entry.
            if (importoDaScalare >= 0) {
                itemToAdd.Tipo = "L";
                itemToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
                itemToAdd.SocietaDefault = Sospesi.SocietaDefault;
                itemToAdd.caption = item.concessionarioCode;
                itemToAdd.Importo = importoDaScalare;
                itemToAdd.Categoria = item.id;


                if (!Sospesi.KeyExist(Sospesi.getLdsKey(item.id))) {
                    itemToAdd.Key = Sospesi.getLdsKey(item.id);
                    Sospesi.addLds(itemToAdd);
                } else {
                    Sospesi.mCol.get(Sospesi.getLdsKey(item.id)).Importo = importoDaScalare;
                }
                Sospesi.clearEmpty();
            }

        }
    }

    /**
     * Looks only at comma-6 devices. Codes starting ALL take every device and CONC only those
     * whose concessionaire macro equals macro. The suffix picks what is added: none or DAY add 1
     * per device, INC adds 1 per device with takings, CONCINC and INCDAY add days since the last
     * collection, IN adds entries and PARTE the location share. Except for ALL, CONC and ALLDAY, a
     * device counts only when IncassoConScarto or Bonus is non-zero. The sum is truncated to int.
     */
    public int ldsCount(String tipo, String macro)
    {
        ClsApparecchio appLocal;
        double ldsCount = 0;
        for(int i = 1 ; i <= Apparecchi.Count();i++ ){
            if (Apparecchi.Item("A" + i ) == null) continue;
            appLocal =  Apparecchi.Item("A" + i );
            if (appLocal.Comma == ndEnumCls.nolCommaEnum.nolComma6) {
                if (tipo.equals("ALL")) {
                    ldsCount = ldsCount + 1;
                }
                if (tipo.equals("CONC")) {
                    ClsConcessionario conLocal = Costanti.Concessionari.getConcessionario(appLocal.IdConcessionario + "");
                    if (conLocal != null){
                        if (conLocal.macro.equals(macro)){
                            ldsCount = ldsCount + 1;
                        }
                    }
                }

                if (tipo.equals("ALLDAY")) {
                        ldsCount = ldsCount + 1;
                }
                if (tipo.equals("CONCDAY")) {
                    ClsConcessionario conLocal = Costanti.Concessionari.getConcessionario(appLocal.IdConcessionario + "");
                    if (conLocal != null){
                        if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))){
                            if (conLocal.macro.equals(macro)){
                                ldsCount = ldsCount + 1;
                            }
                        }
                    }

                }
                if (tipo.equals("ALLINC")) {
                    if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                        ldsCount = ldsCount + 1;
                    }
                }
                if (tipo.equals("CONCINC")) {
                    ClsConcessionario conLocal = Costanti.Concessionari.getConcessionario(appLocal.IdConcessionario + "");
                    if (conLocal != null){
                        if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                            if (conLocal.macro.equals(macro)) {
                                ldsCount = ldsCount + appLocal.giorniDaUltIncasso();
                            }
                        }
                    }
                }
                if (tipo.equals("ALLINCDAY")) {
                    if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                        ldsCount = ldsCount + appLocal.giorniDaUltIncasso();
                    }
                }
                if (tipo.equals("CONCINCDAY")) {
                    ClsConcessionario conLocal = Costanti.Concessionari.getConcessionario(appLocal.IdConcessionario + "");
                    if (conLocal != null){
                        if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                            if (conLocal.macro.equals(macro)) {
                               ldsCount = ldsCount + appLocal.giorniDaUltIncasso();
                            }
                        }
                    }
                }
                if (tipo.equals("ALLIN")) {
                    if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                        ldsCount = ldsCount + appLocal.TotEntrate;
                    }
                }
                if (tipo.equals("CONCIN")) {
                    ClsConcessionario conLocal = Costanti.Concessionari.getConcessionario(appLocal.IdConcessionario + "");
                    if (conLocal != null){
                        if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                            if (conLocal.macro.equals(macro)) {
                                ldsCount = ldsCount + appLocal.TotEntrate;
                            }
                        }
                    }
                }
                if (tipo.equals("ALLPARTE")) {
                    if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                        ldsCount = ldsCount + appLocal.ParteLocale();
                    }
                }
                if (tipo.equals("CONCPARTE")) {
                    // This branch reads the concessionaire map directly with key "C"+id instead of
                    // going through getConcessionario.
                    ClsConcessionario conLocal = Costanti.Concessionari.mConcessionari.get("C"+ appLocal.IdConcessionario);
                    if (conLocal != null){
                        if (( (appLocal.IncassoConScarto != 0) || (appLocal.Bonus != 0))) {
                            if (conLocal.macro.equals(macro)) {
                                ldsCount = ldsCount + appLocal.ParteLocale();
                            }
                        }
                    }
                }

            }
        }
        return (int)ldsCount;
    }
    /**
     * Copies each rule's concessionarioCode into the caption of its existing "L" sospeso; rules
     * with no entry are skipped.
     */
    public void updateCaptionPrelievoLDS() {
        String ldsKey;
        ClsLeggeStabilita itemDescription;
        for (int i = 0; i < leggeStabilita.ids.size(); i++){
            itemDescription = leggeStabilita.itemIndex(i);
            if (itemDescription == null) continue;
            ldsKey = Sospesi.getLdsKey(itemDescription.id);
            if (Sospesi.KeyExist(ldsKey)){
                String value = itemDescription.concessionarioCode;
                Sospesi.mCol.get(ldsKey).caption = value;

            }
        }
    }


    public int  incSospTotali() {
        int resurnVal = 0;
        ClsApparecchio appLocal;
        for (int i=1; i <= Apparecchi.Count(); i++){
            appLocal = Apparecchi.Item("A" + i);
            if (appLocal == null) continue;

            if (appLocal.IdIncassoSospeso > 0){
                resurnVal++;
            }

        }

        return resurnVal;
    }

    /**
     * Counts suspended collections whose device has no sequence number yet; incSospTotali counts
     * all of them.
     */
    public int  incSospToWOrk() {
        int resurnVal = 0;
        ClsApparecchio appLocal;
        for (int i=1; i <= Apparecchi.Count(); i++){
            appLocal = Apparecchi.Item("A" + i);
            if (appLocal == null) continue;

            if (appLocal.IdIncassoSospeso > 0){
                if (appLocal.progressivo == 0){
                    resurnVal++;
                }
            }

        }

        return resurnVal;
    }

    public void resetIncSospeso() {

        ClsApparecchio appLocal;
        for (int i=1; i <= Apparecchi.Count(); i++){
            appLocal = Apparecchi.Item("A" + i);
            if (appLocal == null) continue;

            if (appLocal.IdIncassoSospeso > 0){


                Apparecchi.mCol.get("A" + i).resetIncassoSospeso();
                }
            }
    }

    /**
     * Only with the ALERT3k setting on, true when the location share reaches 3000.
     */
    public boolean alert3k() {
        if(utility.MAIN_GetSetting("ALERT3k") == 0) return false;
        return  IncassoLocale(0,0) >= 3000;
    }

    /**
     * Only "INC" can be refused: with FORINC on and no substitution block, printing needs every
     * device collected or no AWP device worked. Any other type is allowed.
     */
    public boolean canPrint(String strTipoVidimabile) {
        if (strTipoVidimabile.equals("INC")){
            if (utility.MAIN_GetSetting("FORINC") == 0) return true;
            if (utility.checkBloccoGiroSostituzione(null)) return true;


            if ( (Apparecchi.tuttiIncassati())  || Apparecchi.nessunAwpLavorata()) {

            } else {
                return false;

            }
        }
        return true;
    }

    /**
     * With BREPRN on, work stops once printed is non-zero.
     */
    public boolean canWork() {

        if (utility.MAIN_GetSetting("BREPRN") == 0) return true;
        if(printed == 0) return true;
        return false;
    }


    /**
     * Days from DataIncassoPrecedente to now, or 0 when ALESA7 is off; an empty
     * DataIncassoPrecedente hands GetDayDiff a null start date.
     */
    public int getDayFromLastIncasso() {
        if (utility.MAIN_GetSetting("ALESA7") == 0) return 0;
        Date today = new Date();
        Date dateLastIncasso = null;
        if (!DataIncassoPrecedente.equals("")){
            dateLastIncasso = UtilityGateway.StringToDate(DataIncassoPrecedente);
        }

        return (int)UtilityGateway.GetDayDiff(dateLastIncasso,today);
    }

    /**
     * In freeFunction a limit of -1 means no limit. Bnf and Cnt start at -1; the others start at
     * 0, which under blocking stops any positive amount.
     */
    public double limiteBloccoBnf = -1.0;
    public double limiteBloccoSos;
    public double limiteBloccoSco;
    public double limiteBloccoSca;
    public double limiteBloccoBon;

    public String bonusCopertura = "";
    public int bonusProfile;
    public String bonusTipo = "";
    public int bonusVolte;
    public double bonusPercentualIN;
    /**
     * Above 0, IncassoEsattore also takes the location share of non comma-6 devices.
     */
    public int bIncassaTuttoComma7;
    public  double limiteBloccoCnt = -1.0;
    public  double limiteBloccoAcc;
    public boolean monetaLogoraAttivo;
    public double denaroLogoro;
    public double denaroFalso;
    public String bonusStatus = "";
    public double bonusErogato;

    /**
     * Added last to IncassoEsattore.
     */
    public double saldoCassa;



    /**
     * Returns whether an operation of tipoFunzione with importo is allowed. Nothing is limited
     * when blocking is off, and a zero amount passes except for types 6 and 7. Types 1 to 4 add
     * importo to the current S sospesi, discounts, discards or bonus and compare with their limit;
     * for example limit 500, S 450 and 100 more gives 550 and refuses. Types 5 to 7 are refused
     * whenever their limit is set, type 8 compares importo alone, and unknown types pass.
     */
    public boolean freeFunction(int tipoFunzione, double importo){
        if( bloccoOn == 0 ) return true;
        if( (importo == 0) && (!(tipoFunzione == 6 || tipoFunzione == 7)) ) return true;
        double totalePartitaAppo;
        switch(tipoFunzione){
            case 1:
                totalePartitaAppo = Sospesi.Totale("S", 0, "", "") + importo;
                if (limiteBloccoSos != -1){
                    if(totalePartitaAppo > limiteBloccoSos){
                        return false;
                    }
                }
                break;
            case 2:
                totalePartitaAppo = Sconti.Totale("", 0,0) + importo;
                if (limiteBloccoSco != -1){
                    if(totalePartitaAppo > limiteBloccoSco){
                        return false;
                    }
                }
                break;
            case 3:
                totalePartitaAppo = importo + TotaleScarti(0, 0);
                if (limiteBloccoSca != -1){
                    if(totalePartitaAppo > limiteBloccoSca){
                        return false;
                    }
                }
                break;
            case 4:
                totalePartitaAppo = importo + TotaleBonus(0, 0);
                if (limiteBloccoBon != -1){
                    if(totalePartitaAppo > limiteBloccoBon){
                        return false;
                    }
                }
                break;
            case 5:
                if(limiteBloccoBnf != -1){
                    return false;
                }
                break;
            case 6:
                if(limiteBloccoCnt != -1){
                    return false;
                }
                break;
            case 7:
                if(limiteBloccoCnt != -1){
                    return false;
                }
                break;
            case 8:
                if(limiteBloccoAcc != -1){
                    if (importo > limiteBloccoAcc){
                        return false;
                    }
                }
                break;

        }


        return true;
    }


    /**
     * Works as a toggle: with no bonus issued it creates one discount per concessionaire,
     * otherwise it removes the issued bonus.
     */
    public void erogaBonus() {
        ArrayList<Long> concessionari;

        Sconti.getBonusErogato();

        double importoTot = 0;
        double importo=0;
        String tipoSconto = "";
        double totForPartition = 0;

        if(Sconti.getBonusErogato() == null) {
            boolean comma6Chek = false;
            // A split rule longer than one character ending in "6" bases the bonus on comma-6
            // figures and writes type C6 discounts; otherwise all devices and type BN. Coverage
            // "P" replaces the company share with bonusPercentualIN percent of entries.
            if(bonusRipartizione.length()>1){
                comma6Chek = bonusRipartizione.endsWith("6");
            }

            if (comma6Chek){
                importoTot = IncassoSocietaC6(0, 0);
                if(bonusCopertura.equals("P")){
                    importoTot = TotaleEntrateC6(0, 0) * bonusPercentualIN / 100;
                }

                tipoSconto = "C6";
            }
            else{
                importoTot = IncassoSocieta(0, 0);
                if(bonusCopertura.equals("P")){
                    importoTot = TotaleEntrate(0, 0) * bonusPercentualIN / 100;
                }
                tipoSconto = "BN";
            }

            //Importo
            if(bonusTipo.equals("I")){
                if(bonusMaxImporto < importoTot){
                    importoTot = bonusMaxImporto;
                }
            }
            //Settimane
            if(bonusTipo.equals("S")){
                if (bonusMaxVolte < bonusVolte) {
                    importoTot = 0;
                }
            }

            if (bonusMaxSingle < importoTot){
                importoTot = bonusMaxSingle;
            }

            if (importoTot == 0){
                return;
            }

            concessionari = Apparecchi.getConcessionari();
            ArrayList<Double> portion = new ArrayList<Double>();
            totForPartition = 0;
            int concessionariSize = concessionari.size();
            // Weights per concessionaire: device count for L, entries for P, otherwise the company
            // share.
            for(int i=0; i < concessionariSize; i++){

                if(bonusRipartizione.startsWith("L")){
                    portion.add(Double.valueOf(Apparecchi.freeCount(0, concessionari.get(i))));
                }
                else if(bonusRipartizione.startsWith("P")) {
                    portion.add(Double.valueOf(TotaleEntrate(0, concessionari.get(i))));
                }
                else {
                    portion.add(Double.valueOf(Apparecchi.freeParteSocieta(0, concessionari.get(i))));
                }


                totForPartition += portion.get(i);
            }

            ClsSconto scToAdd;
            // ripartizione proporzionale tra i concessionari

            for(int o=0; o < concessionari.size(); o++){
                // Each concessionaire gets its weight's share of the total; for example 90 with
                // weights 2 and 1 gives 60 and 30. If every weight is 0 the division gives NaN.
                importo = (portion.get(o) / totForPartition) * importoTot;



                scToAdd = new ClsSconto();
                scToAdd.idBonusProfile = bonusProfile;
                scToAdd.Tipo = tipoSconto;
                scToAdd.IdConcessionario = concessionari.get(o);
                scToAdd.IdSocieta = IdSocieta;
                scToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);



                scToAdd.Importo = importo;
                Sconti.Add(scToAdd);

            }
        }
        else
        {
            Sconti.rimuoviBonus();
        }

    }
    /**
     * Another issuing routine, capped by bonusMaxSingle only. With several concessionaires a
     * per-device amount is importoTot divided by the comma-6 count: rule L gives device count
     * times that, rule P gives the concessionaire's company share, and other rules set no amount.
     * With one, the whole total goes to concessionari.get(0), which needs at least one.
     */
    public void _erogaBonus() {
        ArrayList<Long> concessionari;

        Sconti.getBonusErogato();




        boolean comma6Chek = false;
        int lenght = bonusRipartizione.length();
        if(lenght > 1){
            comma6Chek = bonusRipartizione.endsWith("6");
        }

        double importoTot = IncassoSocieta(0, 0);

        if (bonusMaxSingle < importoTot){
            importoTot = bonusMaxSingle;
        }

        if (Sconti.getBonusErogato() == null ) {

            concessionari = Apparecchi.getConcessionari();

            int concessionariSize = concessionari.size();


            ClsSconto scToAdd;
            if (concessionariSize > 1 ){
                double totalSingler  =  Apparecchi.countC6();


                double singleImporto = importoTot / totalSingler;

                singleImporto = roundTwoDecimals( singleImporto);
                for(long idConcessionario : concessionari ){
                    scToAdd = new ClsSconto();
                    scToAdd.idBonusProfile = bonusProfile;
                    scToAdd.Tipo = "C6";
                    scToAdd.IdConcessionario = idConcessionario;
                    scToAdd.IdSocieta = IdSocieta;
                    scToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
                    if (bonusRipartizione.equals("L")) {

                        scToAdd.Importo = roundTwoDecimals(Apparecchi.freeCount(0, idConcessionario) * singleImporto);
                    } else if (bonusRipartizione.equals("P")) {
                        scToAdd.Importo = Apparecchi.freeParteSocieta(0, idConcessionario);
                    }
                    Sconti.Add(scToAdd);
                }
            }
            else{
                scToAdd = new ClsSconto();
                scToAdd.idBonusProfile = bonusProfile;
                scToAdd.Tipo = "C6";
                scToAdd.IdConcessionario = concessionari.get(0);
                scToAdd.IdSocieta = IdSocieta;
                scToAdd.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);

                scToAdd.Importo = importoTot;
                Sconti.Add(scToAdd);
            }

        }
        else
        {
            Sconti.rimuoviBonus();
        }

    }

    /**
     * Refreshes and adds entries of comma-6 devices only; erogaBonus uses it for percent coverage.
     */
    public double TotaleEntrateC6(long locSoc, long locCon) {
        double tot = 0;
        for(int i =1; i <= Apparecchi.Count(); i++){
            boolean b = CheckCoerenzaApparecchio(i, locSoc, locCon);
            if (!b)continue;


            if (!(( Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6))) continue;
            Apparecchi.Item("A" + i).Refresh();
            tot += Apparecchi.Item("A" + i).TotEntrate;
        }
        return tot;
    }

    /**
     * Formats with at most two decimals, no grouping and a '.' separator so Double.valueOf parses
     * the text in any locale; 3.14159 gives 3.14 and 2.0 gives 2. DecimalFormat rounds half-even
     * by default.
     */
    public double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        DecimalFormatSymbols customSymbol = new DecimalFormatSymbols();
        customSymbol.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(customSymbol);
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Label for the bonus menu item: empty when no bonus type applies or the bonus is mandatory,
     * otherwise issue or cancel depending on whether one exists.
     */
    public String getBonusListMessage() {
        String btipo = bonusTipo;
        if(btipo != null && !bonusTipo.isEmpty() && !btipo.equals("N") && !bonusObbligatorio()){
            if(Sconti.getBonusErogato() == null){
                return "Eroga Bonus";
            }
            else {
                return "Cancella Bonus";
            }
        }
        return "";
    }

    public boolean bonusON(){
        return (!bonusTipo.equals("")) && (!bonusTipo.equals("N")) ;
    }

    public boolean bonusObbligatorio(){
        return bonusStatus.equals("O");
    }

    /**
     * Removes any issued bonus first, so that erogaBonus finds none and takes its issuing path,
     * provided rimuoviBonus clears what getBonusErogato returns.
     */
    public void executeErogazioneBonus() {
        if(Sconti.getBonusErogato() != null){
            Sconti.rimuoviBonus();
        }
        erogaBonus();
    }


    public String getBonusText(){
        String ret = "";
        if(bonusTipo.equals("I")){
            ret = "Importo";
        }
        else if(bonusTipo.equals("S")){
            ret = "Settimane";
        }

        return  ret;
    }

    /**
     * Adds every sospeso that passes checkCoerenzaSospesiPrivate. An empty or null macro means no
     * macro filter; otherwise macro must be numeric. categoria is passed as the category filter.
     */
    public double totaleSospesiPrivate(String tipo, long socid, String macro, String categoria, long idConc) {
        long lMacro = (macro == null || macro.equals("")) ? 0 : Long.parseLong(macro);
        double ret = 0;
        for (String s : Sospesi.mCol.keySet()){
            ClsSospeso g = Sospesi.mCol.get(s);
            if(checkCoerenzaSospesiPrivate(g.Key, tipo, socid, lMacro, categoria, categoria)){
                ret += g.Importo;
            }
        }

        return ret;
    }

    /**
     * The type test sets the result and each later filter can only clear it, so the checks are
     * independent of order. Filters apply when tipo is non-empty, socid or macro is positive, or
     * categoria is non-empty; the category is compared as the text of the numeric Categoria.
     */
    public boolean checkCoerenzaSospesiPrivate(String key, String tipo, long socid, long macro, String categoria, String idConc) {
        ClsSospeso check = Sospesi.Item(key);
        boolean ret = true;

        if(!tipo.equals("")){
            ret = check.Tipo.equals(tipo);
        }

        if(socid > 0 && check.IdSocieta != socid){
            ret = false;
        }
        if(macro > 0 && check.Macro != macro){
            ret = false;
        }

        if(!categoria.equals("") && !categoria.equals(check.Categoria+"")){
            ret = false;
        }

        return ret;
    }

    /**
     * Bank fee from the profile; 0 without a valid profile.
     */
    public double speseBonifico(){
        double ret = 0.0;
        if(IdProfilo > 0 && MyProfilo != null && MyProfilo.getItemFromId(IdProfilo) != null){
            ret  = MyProfilo.getItemFromId(IdProfilo).boSpese;
        }
        return ret;
    }

    public String speseBonificoMessaggio(){
        String ret = "";
        if(speseBonifico() > 0){
            ret = "Dal bonifico verranno decurtate le spese bancarie.";
        }
        return ret;
    }

    /**
     * Spreads valoreOnere over the devices from the NSL list. Each share is rounded down at
     * valoreOnere's scale and the last device gets the remainder, so 10.00 over three gives 3.33,
     * 3.33 and 3.34. A fixed charge assigns the share; a daily one multiplies it by the days since
     * the real last collection; other types assign 0. The result is stored at two decimals.
     */
    public void executePrelievoOnere() {
        if (tipoOnere == 0) return;
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, "NSL", true );
        BigDecimal totApparecchi = new BigDecimal(listaApparecchi.size());
        if (totApparecchi.compareTo(BigDecimal.ZERO) == 0) return;
        BigDecimal singleImporto = valoreOnere.divide(totApparecchi, RoundingMode.DOWN);
        BigDecimal impTot = BigDecimal.ZERO;
        for(  int i = 0; i < listaApparecchi.size(); i++ ){
            ClsApparecchio apparecchio =  listaApparecchi.get(i);
            apparecchio.setOnere(BigDecimal.ZERO);
            totApparecchi = totApparecchi.subtract(BigDecimal.ONE);
            // l'ultimo apparecchio riceve il resto della divisione
            if (totApparecchi.compareTo(BigDecimal.ZERO) == 0 ) {
                singleImporto = valoreOnere.subtract(impTot);
            }
            impTot = impTot.add(singleImporto);
            BigDecimal toAssign = BigDecimal.ZERO;
            switch(tipoOnere){
                case  TIPO_ONERE_GIORNALIERO:
                    toAssign = (singleImporto.multiply(new BigDecimal(giorniDaUltimoIncassoReale())));
                    break;
                case  TIPO_ONERE_FISSO:
                    toAssign  = singleImporto;
                    break;

            }

            apparecchio.setOnere(toAssign.setScale(2, RoundingMode.HALF_UP));
        }
    }



    private static final int TIPO_ONERE_GIORNALIERO = 1;
    private static final int TIPO_ONERE_FISSO = 2;


    public boolean hasOnere(){
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, "NSL", true );
        for(int i = 0; i < listaApparecchi.size(); i++) {
            if (listaApparecchi.get(i).hasOnere()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSpesa(){
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, "NSL", true );
        for(int i = 0; i < listaApparecchi.size(); i++) {
            if (listaApparecchi.get(i).hasSpesa()) { return true ; }
        }
        return false;
    }


    public int getTipoOnere(){return tipoOnere;}
    public BigDecimal getValoreOnere() {return valoreOnere;}
    public void setTipoOnere(int onereVal){ tipoOnere = onereVal;}
    /**
     * null becomes 0.00, so executePrelievoOnere never divides a null.
     */
    public void setValoreOnere(BigDecimal onereVal){ this.valoreOnere = onereVal == null ? BigDecimal.ZERO.setScale(2) : onereVal; }

    /**
     * Sums over the list from the two-argument GetAppListArray, not the NSL list used for
     * splitting. setScale(2) without a rounding mode throws if any value needs more than two
     * decimals.
     */
    public BigDecimal totaleOnere(){
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, true );
        BigDecimal ret = BigDecimal.ZERO;
        for(int i = 0; i < listaApparecchi.size(); i++) {
            ret = ret.add(listaApparecchi.get(i).getOnere());
        }
        return ret.setScale(2);
    }

    public BigDecimal totaleSpesa(){
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, true );
        BigDecimal ret = BigDecimal.ZERO;
        for(int i = 0; i < listaApparecchi.size(); i++) {
            ret = ret.add(listaApparecchi.get(i).getSpesa());
        }
        return ret.setScale(2);
    }

    public BigDecimal totaleOnereConSpesa(){
        return totaleOnere().add(totaleSpesa());
    }


    /**
     * True as soon as one comma-6 device has changeVerificato 0.
     */
    private boolean hasCaricheDaVerificare(){
        ArrayList<ClsApparecchio> listaApparecchi = GetLists.GetAppListArray(this, false);
        boolean ret = false;
        ClsApparecchio item;
        for(int i = 0; i < listaApparecchi.size(); i++) {
            item = listaApparecchi.get(i);
            if((item.Comma  == ndEnumCls.nolCommaEnum.nolComma6) && (item.changeVerificato == 0)){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Maps the profile's payment code to a label, "Contanti" by default; a null code makes the
     * string switch throw.
     */
    public String TipoPagamento()
    {
        String ret = "Contanti";
        if(IdProfilo > 0 && MyProfilo != null && MyProfilo.getItemFromId(IdProfilo) != null){
            String modoPagamentoCodice = MyProfilo.getItemFromId(IdProfilo).boModoPagamento;
            switch (modoPagamentoCodice) {
                case "ASS":
                    ret = "Assegno";
                    break;
                case "BON":
                    ret = "Bonifico";
                    break;
                case "BONSOC":
                    ret = "Bonifico società";
                    break;
            }

        }
        return  ret;
    }

    /**
     * Gives "1" or "0", which BoolFromString reads back to the same value.
     */
    public String StringFromBool(boolean valore )
    {
        String ret = "0";

        if(valore) ret = "1";

        return  ret;
    }

    public long progressivoScontrino = 0;

}
