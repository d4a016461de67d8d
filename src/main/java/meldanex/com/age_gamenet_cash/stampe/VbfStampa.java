/*
 * Fills md_clsStampe with the values of one kind of print and has it render them. The prints are:
 * a locale's collection receipt or all worked locali, fault, spostamento, activity and movement
 * reports, and labels and summaries built line by line. Each CreateStampa_ method sets the print
 * number where the print has one, adds the common header values through Comuni, adds its rows,
 * then calls CreatePrint. The constructor's filters decide which apparecchi count in the locale
 * totals. Costanti.curLocale is pointed at the locale being printed and put back afterwards.
 */
package meldanex.com.age_gamenet_cash.stampe;

import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsTotale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsUtente;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fills a print template with the app's data and renders it (md_clsStampe.CreatePrint). Values go
 * in with AddData under the element tags below; in detail blocks each item is a row (locale's
 * apparecchi, guasti, spostamenti, movimentazioni, locali) and counters are sub-rows captioned with
 * the counter's name.
 * - always: DATA, ESATTORE, MEZZO, NUMERO, SOCIETA, CONCESSIONARIO
 * - locale: LOCNOME, LOCRAGSOC, LOCIND, LOCCITTA, LOCPI, LOCTEL, LOCDATAPREC, BCLOC, PAGAMENTO,
 *   ANTIRIC, LBLNOBON, and the totals TOTENT, TOTUSC, TOTLORDO, TOTPREU, TOTAAMS, TOTRETE,
 *   TOTREFILL, NAPP (over the apparecchi printed), TOTLOC, TOTSOC, TOTESA, NETTOLOC, SCONTI,
 *   SOSPESI, RIENTRI, BONIFICI, ACCNUOVI, ACCUSATI (whole locale, by società/concessionario)
 * - apparecchio rows: APPNOME, APPCOD, BCAPP, APPCAT, APPCONC, APPSTATO, CNTOLD/CNTNEW/CNTPAR
 *   (sub-rows), APPENT, APPUSC, APPINC, APPLOC, APPSOC, APPPREU, APPAAMS, APPRETE, APPREFILL,
 *   APPSCARTO, APPESA; all locali: GENESA, NLOC
 * - guasto: GUANUM, GUALOC, GUAAPP, GUADATAA, GUADATAC, GUASTATO, GUAMACCHINA, GUAURG, GUASEGN,
 *   GUALAV, GUADESCR, GUANOTE, GUARIF, GUAORE, GUATEC
 * - spostamento: SPONUM, SPOTIPO, SPOPROV, SPODEST, SPODATA, SPOAPP, SPODURATA, SPONOTE,
 *   SPOCNT/SPOHOP (sub-rows)
 * - movimentazione: MOVNUM, MOVDATA, MOVTIPO, MOVCAUS, MOVDESCR, MOVRIF, MOVIMP, MOVLOC; MOVTOT
 * - attività: ATTNUM, ATTDATA, ATTAPP, ATTDESCR, ATTMIN
 * Labels and riepiloghi have no template: they are written line by line.
 */
public class VbfStampa
{
    /**
     * Date and time format used for every printed date and for the DATA value.
     */
    private static final String FORMATO = "dd/MM/yyyy HH:mm";
    private final md_clsStampe Stampa;
    private final long IdSocieta;
    private final long IdConcessionario;
    private final boolean SoloIncassati;
    private final Context context;
    private final String PrinterName;
    /**
     * Compared with contains against the upper-cased, normalised category code, so entries are
     * matched as strings such as "NSL" or "MEC".
     */
    private final ArrayList<?> Categorie;

    /**
     * Società and concessionario 0 mean all; an empty category list (NSL, C7A, C7B, C7C, CHA, MEC
     * for every other category) means all; soloIncassati keeps the apparecchi whose activity
     * includes an incasso (GetLists.GetAppListArray).
     */
    public VbfStampa(md_clsStampe stampa, int idSocieta, int idConcessionario, boolean soloIncassati, Context context, String printerName, ArrayList<?> categorie)
    {
        Stampa = stampa;
        IdSocieta = idSocieta;
        IdConcessionario = idConcessionario;
        SoloIncassati = soloIncassati;
        this.context = context;
        PrinterName = printerName;
        Categorie = categorie;
    }

    public void CreateStampa_Incassi(ClsLocale loc)
    {
        // The receipt number is taken before Comuni, which prints it as NUMERO.
        Stampa.ProgressivoStampa = Costanti.LocalSetting.GetNextScontrino(context);
        Comuni();
        // Row 0 with apparecchi rows: the single-locale receipt lists each printable machine.
        Locale(loc, 0, true);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_IncassiGen()
    {
        Stampa.ProgressivoStampa = Costanti.LocalSetting.GetNextScontrino(context);
        Comuni();
        double tot = 0;
        // Each worked locale appears once, on rows 0..n-1 in worked order, without apparecchi
        // rows. GENESA sums the collector amount each call returns under the constructor's
        // filters.
        ArrayList<ClsLocale> lavorati = Lavorati();
        for (int i = 0; i < lavorati.size(); i++)
            tot += Locale(lavorati.get(i), i, false);
        Stampa.AddData("GENESA", utility.ConvertDouble(tot));
        Stampa.AddData("NLOC", String.valueOf(lavorati.size()));
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Guasti(ClsGuasto guasto)
    {
        Stampa.ProgressivoStampa = guasto.Progressivo;
        Comuni();
        Guasto(guasto, 0);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Guasti_All()
    {
        // No print number is set here, so NUMERO prints whatever ProgressivoStampa already holds
        // in Stampa.
        Comuni();
        // Walks G1..Gn in key order, which relies on ColGuasti's contiguous keys; template rows
        // start at 0.
        for (int i = 1; i <= Costanti.guasti.mCol.size(); i++)
            Guasto(Costanti.guasti.mCol.get("G" + i), i - 1);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Spostamenti(ClsSpostamento spostamento)
    {
        Stampa.ProgressivoStampa = spostamento.Progressivo;
        Comuni();
        Spostamento(spostamento, 0);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Spostamenti_All()
    {
        Comuni();
        // Same walk over the contiguous "S" keys of ColSpostamenti, with rows starting at 0.
        for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i++)
            Spostamento(Costanti.spostamenti.mCol.get("S" + i), i - 1);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Attivita(ClsAttivita att)
    {
        Stampa.ProgressivoStampa = att.Progressivo;
        Comuni();
        Stampa.AddData("ATTNUM", String.valueOf(att.Progressivo));
        Stampa.AddData("ATTDATA", UtilityGateway.FormattaDataDaFile(att.Data, FORMATO));
        // The apparecchio is looked up in the current locale, so the activity must belong to
        // Costanti.curLocale; IdApparecchio 0 means no machine and prints empty.
        Stampa.AddData("ATTAPP", att.IdApparecchio > 0 ? Costanti.curLocale.Apparecchi.Item(att.IdApparecchio).Etichetta() : "");
        Stampa.AddData("ATTDESCR", att.Descrizione);
        Stampa.AddData("ATTMIN", att.TempoImpiegato);
        Stampa.CreatePrint(context, PrinterName);
    }

    public void CreateStampa_Movimentazioni(ClsMovimentazione mov)
    {
        Stampa.ProgressivoStampa = mov.Progressivo;
        Comuni();
        Movimentazione(mov, 0);
        Stampa.CreatePrint(context, PrinterName);
    }

    /**
     * tpMov "" prints every type.
     */
    public void CreateStampa_Movimentazioni_All(String tpMov)
    {
        Comuni();
        int riga = 0;
        // Deleted or other-type movements are skipped, and rows are counted apart from keys, so
        // printed rows stay contiguous: with M1 deleted and M2 shown, M2 is row 0.
        for (int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++) {
            ClsMovimentazione mov = Costanti.movimentazioni.mCol.get("M" + i);
            if (!mov.bDeleted && (tpMov.equals("") || mov.Tipo.equals(tpMov)))
                Movimentazione(mov, riga++);
        }
        // MOVTOT comes from the collection's own Totale for the same type, not from the rows added
        // above.
        Stampa.AddData("MOVTOT", utility.ConvertDouble(Costanti.movimentazioni.Totale(tpMov)));
        Stampa.CreatePrint(context, PrinterName);
    }

    /**
     * Label for one apparecchio's collection: locale, apparecchio, counters and amounts.
     */
    public void createEtichettaApparecchio(ClsLocale loc, ClsApparecchio app)
    {
        // Label and summary methods only add lines through addLine; they never call CreatePrint or
        // set a print number.
        Intestazione(loc.Nome, loc.Indirizzo + " " + loc.Localita);
        Centro("L", app.codiceApparecchio());
        Centro("N", app.Nome);
        Riga("Concessionario", app.ConcessionarioText());
        Riga("Esattore", Costanti.curUtente.nome);
        Linea();
        for (int i = 1; i <= app.Contatori.Count(); i++) {
            ClsContatore c = app.Contatori.ItemByIndex(i);
            // Missing indices are skipped and readings print as whole numbers: 1234.0 and 1301.0
            // give "1234 > 1301".
            if (c != null)
                Riga(c.TipoText(), (long) c.cnOld + " > " + (long) c.cnNew);
        }
        Linea();
        Riga("Incasso", utility.ConvertDouble(app.Incasso()));
        Riga("Parte locale", utility.ConvertDouble(app.ParteLocale()));
        Riga("Quota esattore", utility.ConvertDouble(app.QuotaEsattore()));
        Chiudi();
    }

    /**
     * Gamenet label: the gestore's IN/OUT readings (C1G, C2G) against the previous ones, acconti
     * and hopper, as GamenetApparecchioActivity shows them.
     */
    public void createEtichettaApparecchio2(ClsLocale loc, ClsApparecchio app)
    {
        Intestazione(loc.Nome, loc.Indirizzo);
        Centro("L", app.codiceApparecchio());
        Centro("N", app.Nome);
        Linea();
        // IN pairs the old reading of C1 with the new reading of C1G; OUT does the same with C2
        // and C2G.
        Lettura("IN", app.Contatori.Item("C1"), app.Contatori.Item("C1G"));
        Lettura("OUT", app.Contatori.Item("C2"), app.Contatori.Item("C2G"));
        Linea();
        Riga("Saldo hopper effettivo", utility.ConvertDouble(app.DisplaySaldoHopper));
        Riga("Saldo hopper calcolato", utility.ConvertDouble(app.HopperSaldoAggiornato()));
        Riga("Cassetto display", utility.ConvertDouble(app.DisplayCassetto));
        // Acconti "P" and "N" give the previous and the current advance.
        Riga("Acconto precedente", utility.ConvertDouble(app.Acconti.Item("P").Importo));
        Riga("Acconto attuale", utility.ConvertDouble(app.Acconti.Item("N").Importo));
        Riga("Esattore", Costanti.curUtente.nome);
        Chiudi();
    }

    public void createRiepilogoSintetico()
    {
        Intestazione("RIEPILOGO SINTETICO", "Esattore: " + Costanti.curUtente.nome);
        // Each locale prints its collector quota with filters 0, 0, so the constructor's società
        // and concessionario filters do not apply here.
        for (ClsLocale loc : Lavorati()) {
            Riga(loc.Nome);
            Riga("Quota esattore", utility.ConvertDouble(loc.IncassoEsattore(0, 0)));
        }
        Linea();
        Riga("Totale esattore", utility.ConvertDouble(Costanti.LocaliLavorati.IncassoEsattoreTotale()));
        Riga("Movimentazioni", utility.ConvertDouble(Costanti.movimentazioni.TotaleMovimentazioni()));
        Riga("Totale da versare", utility.ConvertDouble(Costanti.LocaliLavorati.IncassoEsattoreConMovimentazioni()));
        Chiudi();
    }

    public void createRiepilogoCompleto()
    {
        Intestazione("RIEPILOGO COMPLETO", "Esattore: " + Costanti.curUtente.nome);
        // BuildTotali(false) refreshes Totali before it is read. Keys starting with NAP are counts
        // and print without decimals, so 12.0 prints as "12".
        Costanti.LocaliLavorati.BuildTotali(false);
        for (int i = 1; i <= Costanti.LocaliLavorati.Totali.count(); i++) {
            ClsTotale tot = Costanti.LocaliLavorati.Totali.Item(i);
            Riga(tot.Etichetta, tot.Key.startsWith("NAP") ? String.valueOf((long) tot.Importo) : utility.ConvertDouble(tot.Importo));
        }
        Linea();
        // curLocale is pointed at each locale while its rows are written and put back after the
        // loop, so the current locale is the same after printing.
        ClsLocale corrente = Costanti.curLocale;
        for (ClsLocale loc : Lavorati()) {
            Costanti.curLocale = loc;
            Riga(loc.Nome + " (" + loc.Localita + ")");
            Riga("Entrate", utility.ConvertDouble(loc.TotaleEntrate(0, 0)));
            Riga("Uscite", utility.ConvertDouble(loc.TotaleUscite(0, 0)));
            Riga("Parte locale", utility.ConvertDouble(loc.IncassoLocale(0, 0)));
            Riga("Parte societa'", utility.ConvertDouble(loc.IncassoSocieta(0, 0)));
            Riga("Quota esattore", utility.ConvertDouble(loc.IncassoEsattore(0, 0)));
            Linea();
        }
        Costanti.curLocale = corrente;
        Riga("Versamenti", utility.ConvertDouble(Costanti.movimentazioni.Totale("V")));
        Riga("Spese", utility.ConvertDouble(Costanti.movimentazioni.Totale("S")));
        // Fondo cassa is the fund taken in (P) minus the fund used (U): 500 in P and 120 in U give
        // 380.
        Riga("Fondo cassa", utility.ConvertDouble(Costanti.movimentazioni.Totale("P") - Costanti.movimentazioni.Totale("U")));
        Riga("Totale da versare", utility.ConvertDouble(Costanti.LocaliLavorati.IncassoEsattoreConMovimentazioni()));
        Chiudi();
    }

    /**
     * Declaration of the discarded coins (Scarto) per locale and apparecchio, with room to sign.
     */
    public void createRipilogoScarti()
    {
        Intestazione("DICHIARAZIONE SCARTI", "Esattore: " + Costanti.curUtente.nome);
        double totale = 0;
        for (ClsLocale loc : Lavorati()) {
            // Locali without discards are skipped entirely, so they add no heading and no
            // separator.
            if (loc.TotaleScarti(0, 0) == 0) continue;
            Riga(loc.Nome);
            for (int i = 1; i <= loc.Apparecchi.Count(); i++) {
                // Apparecchi are read by "A" keys 1..Count, the same contiguous keying the other
                // collections use.
                ClsApparecchio app = loc.Apparecchi.Item("A" + i);
                if (app.Scarto != 0)
                    Riga(app.codiceApparecchio() + " " + app.Nome, utility.ConvertDouble(app.Scarto));
            }
            totale += loc.TotaleScarti(0, 0);
            Linea();
        }
        Riga("Totale scarti", utility.ConvertDouble(totale));
        Riga("");
        Riga("Firma esattore");
        Riga("");
        // The signature line is half the printer width, with MaxColonne as set for the chosen
        // model.
        Riga(Stampa.RipetiCarattere(Stampa.MaxColonne / 2, "_"));
        Chiudi();
    }

    private void Comuni()
    {
        Stampa.AddData("DATA", utility.GetCurrentDate(FORMATO));
        Stampa.AddData("ESATTORE", Costanti.curUtente.nome);
        // MEZZO is empty when no vehicle is selected. SOCIETA and CONCESSIONARIO are empty when
        // their filter is 0, meaning all.
        Stampa.AddData("MEZZO", Costanti.Automezzo != null ? Costanti.Automezzo.targa : "");
        Stampa.AddData("NUMERO", String.valueOf(Stampa.ProgressivoStampa));
        Stampa.AddData("SOCIETA", IdSocieta > 0 ? Costanti.societa.Item(IdSocieta).nome : "");
        Stampa.AddData("CONCESSIONARIO", IdConcessionario > 0 ? Costanti.Concessionari.GetConcessionarioById(String.valueOf(IdConcessionario)).nomeConcessionario : "");
    }

    /**
     * Adds the locale's data on row riga and, with apparecchi, one row per apparecchio that passes
     * the filters. Returns the collector's amount.
     */
    private double Locale(ClsLocale loc, int riga, boolean apparecchi)
    {
        // Saved so the caller's current locale is back in place before returning.
        ClsLocale corrente = Costanti.curLocale;
        Costanti.curLocale = loc;
        Stampa.AddData("LOCNOME", loc.Nome, riga);
        Stampa.AddData("LOCRAGSOC", loc.Denominazione, riga);
        Stampa.AddData("LOCIND", loc.Indirizzo, riga);
        Stampa.AddData("LOCCITTA", loc.CAP + " " + loc.Localita + " " + loc.Provincia, riga);
        Stampa.AddData("LOCPI", loc.PI, riga);
        Stampa.AddData("LOCTEL", loc.Telefono, riga);
        Stampa.AddData("LOCDATAPREC", loc.DataUltimoIncasso(), riga);
        Stampa.AddData("BCLOC", loc.GetBarCode(), riga);
        Stampa.AddData("PAGAMENTO", loc.TipoPagamento(), riga);
        Stampa.AddData("ANTIRIC", loc.MsgAntiriciclaggio(), riga);
        int noBon = utility.MAIN_GetSettingPar("NOBON");
        // When the NOBON setting is positive, it is passed as text to totaleSospesiPrivate for
        // tipo "R". A non-zero result puts the @PRN@ marker in LBLNOBON, otherwise the value stays
        // empty.
        Stampa.AddData("LBLNOBON", noBon > 0 && loc.totaleSospesiPrivate("R", 0, "", noBon + "", 0) != 0 ? "@PRN@" : "", riga);

        double ent = 0, usc = 0, preu = 0, aams = 0, rete = 0, refill = 0;
        int n = 0;
        // Only apparecchi that pass Stampabile count in the sums and in NAPP; their rows are
        // numbered n from 0 among the printed ones.
        for (ClsApparecchio app : GetLists.GetAppListArray(loc, SoloIncassati)) {
            if (!Stampabile(app)) continue;
            app.Refresh();
            ent += app.TotEntrate;
            usc += app.TotUscite;
            preu += app.Tasse;
            aams += app.AAMS;
            rete += app.rete;
            refill += app.RefillTotale();
            if (apparecchi) Apparecchio(app, n);
            n++;
        }
        // TOTLORDO is entrate minus uscite: 1000 in and 650 out give 350.
        Importo("TOTENT", ent, riga);
        Importo("TOTUSC", usc, riga);
        Importo("TOTLORDO", ent - usc, riga);
        Importo("TOTPREU", preu, riga);
        Importo("TOTAAMS", aams, riga);
        Importo("TOTRETE", rete, riga);
        Importo("TOTREFILL", refill, riga);
        Stampa.AddData("NAPP", String.valueOf(n), riga);
        // From here on, amounts come from the locale's own methods with only the società and
        // concessionario filters. They are not the apparecchi sums above, so the category and
        // soloIncassati filters do not reach them.
        Importo("TOTLOC", loc.IncassoLocale(IdSocieta, IdConcessionario), riga);
        Importo("TOTSOC", loc.IncassoSocieta(IdSocieta, IdConcessionario), riga);
        Importo("NETTOLOC", loc.IncassoLocaleEffettivo(IdSocieta, IdConcessionario), riga);
        Importo("SCONTI", loc.Sconti.Totale("", IdSocieta, IdConcessionario), riga);
        // SOSPESI sums tipo "N", RIENTRI tipo "R" and BONIFICI tipo "I", with only the società
        // filter passed.
        Importo("SOSPESI", loc.Sospesi.Totale("N", IdSocieta, "", ""), riga);
        Importo("RIENTRI", loc.Sospesi.Totale("R", IdSocieta, "", ""), riga);
        Importo("BONIFICI", loc.Sospesi.Totale("I", IdSocieta, "", ""), riga);
        Importo("ACCNUOVI", loc.Acconti.Totale("N", IdSocieta) + loc.TotaleAccontiApparecchi("N", IdSocieta, IdConcessionario), riga);
        Importo("ACCUSATI", loc.Acconti.Totale("U", IdSocieta) + loc.TotaleAccontiApparecchi("U", IdSocieta, IdConcessionario), riga);
        double esattore = loc.IncassoEsattore(IdSocieta, IdConcessionario);
        Importo("TOTESA", esattore, riga);
        Costanti.curLocale = corrente;
        return esattore;
    }

    private boolean Stampabile(ClsApparecchio app)
    {
        // 0 turns each filter off; IdSocieta 3 drops the apparecchi of every other società.
        if (IdSocieta > 0 && app.IdSocieta != IdSocieta) return false;
        if (IdConcessionario > 0 && app.IdConcessionario != IdConcessionario) return false;
        String cat = app.Categoria.toUpperCase();
        // The category is upper-cased first, so "nsl" matches "NSL". Every category outside the
        // five named codes is grouped as MEC, so a filter containing "MEC" keeps all of them.
        if (!Arrays.asList("NSL", "C7A", "C7B", "C7C", "CHA").contains(cat)) cat = "MEC";
        return Categorie.isEmpty() || Categorie.contains(cat);
    }

    private void Apparecchio(ClsApparecchio app, int riga)
    {
        Stampa.AddData("APPNOME", app.Nome, riga);
        Stampa.AddData("APPCOD", app.codiceApparecchio(), riga);
        Stampa.AddData("BCAPP", app.codiceApparecchio(), riga);
        Stampa.AddData("APPCAT", app.Categoria, riga);
        Stampa.AddData("APPCONC", app.ConcessionarioText(), riga);
        Stampa.AddData("APPSTATO", app.StatoAttivitaApp(), riga);
        // i is the 1-based counter index, while sub counts only the counters actually printed, so
        // sub-rows stay contiguous when ItemByIndex returns null.
        for (int i = 1, sub = 0; i <= app.Contatori.Count(); i++) {
            ClsContatore c = app.Contatori.ItemByIndex(i);
            if (c == null) continue;
            Stampa.AddData("CNTOLD", String.valueOf((long) c.cnOld), riga, sub, c.TipoText());
            Stampa.AddData("CNTNEW", String.valueOf((long) c.cnNew), riga, sub, c.TipoText());
            // sub advances only after the third value, so CNTOLD, CNTNEW and CNTPAR of one counter
            // share the same sub-row.
            Stampa.AddData("CNTPAR", String.valueOf((long) c.Parziale()), riga, sub++, c.TipoText());
        }
        Importo("APPENT", app.TotEntrate, riga);
        Importo("APPUSC", app.TotUscite, riga);
        Importo("APPINC", app.mVarIncasso, riga);
        Importo("APPLOC", app.ParteLocale(), riga);
        Importo("APPSOC", app.ParteSocieta(), riga);
        Importo("APPPREU", app.Tasse, riga);
        Importo("APPAAMS", app.AAMS, riga);
        Importo("APPRETE", app.rete, riga);
        Importo("APPREFILL", app.RefillTotale(), riga);
        Importo("APPSCARTO", app.Scarto, riga);
        Importo("APPESA", app.QuotaEsattore(), riga);
    }

    private void Guasto(ClsGuasto guasto, int riga)
    {
        Stampa.AddData("GUANUM", String.valueOf(guasto.IdGuasto), riga);
        // listaLocali is keyed by IdDb; an unknown locale prints empty.
        Stampa.AddData("GUALOC", Costanti.listaLocali.mCol.containsKey(guasto.IdLocale) ? Costanti.listaLocali.mCol.get(guasto.IdLocale).Nome : "", riga);
        Stampa.AddData("GUAAPP", guasto.getNomeApparecchio(), riga);
        Stampa.AddData("GUADATAA", UtilityGateway.FormattaDataDaFile(guasto.DataApertura, FORMATO), riga);
        Stampa.AddData("GUADATAC", UtilityGateway.FormattaDataDaFile(guasto.DataChiusura, FORMATO), riga);
        Stampa.AddData("GUASTATO", guasto.StatoGuasto, riga);
        Stampa.AddData("GUAMACCHINA", guasto.StatoMacchina, riga);
        Stampa.AddData("GUAURG", guasto.LivelloUrgenza, riga);
        // Causali are keyed by a type prefix plus a code: "GUA" for who reported the fault and
        // "INT" for the work done.
        Stampa.AddData("GUASEGN", Costanti.causali.Item("GUA" + guasto.SegnalatoDa).descrizione, riga);
        Stampa.AddData("GUALAV", Costanti.causali.Item("INT" + guasto.causaleLav).descrizione, riga);
        Stampa.AddData("GUADESCR", guasto.Descrizione, riga);
        Stampa.AddData("GUANOTE", guasto.NoteIntervento, riga);
        Stampa.AddData("GUARIF", guasto.RifTicket, riga);
        Stampa.AddData("GUAORE", guasto.getOraInizioEdit() + " - " + guasto.getOraFineEdit(), riga);
        String tecnico = "";
        // Every technician is scanned and ids are compared as strings. When several match, the
        // last one wins, and no match prints empty.
        for (ClsUtente utente : Costanti.utenti.getUsersByType("T"))
            if (utente.id.equals(String.valueOf(guasto.idTecnico))) tecnico = utente.nome;
        Stampa.AddData("GUATEC", tecnico, riga);
    }

    private void Spostamento(ClsSpostamento spo, int riga)
    {
        Stampa.AddData("SPONUM", String.valueOf(spo.Progressivo), riga);
        Stampa.AddData("SPOTIPO", spo.TipoText(), riga);
        Stampa.AddData("SPOPROV", spo.ProvenienzaText(), riga);
        Stampa.AddData("SPODEST", spo.DestinazioneText(), riga);
        Stampa.AddData("SPODATA", UtilityGateway.FormattaDataDaFile(spo.DataMovimento, FORMATO), riga);
        Stampa.AddData("SPOAPP", spo.objApparecchio.Etichetta(), riga);
        Stampa.AddData("SPODURATA", String.valueOf(spo.durata), riga);
        Stampa.AddData("SPONOTE", spo.Note, riga);
        Contatori("SPOCNT", spo.Contatori, riga);
        Contatori("SPOHOP", spo.ContatoriHopper, riga);
    }

    private void Contatori(String tag, ColContatori contatori, int riga)
    {
        // As in Apparecchio, sub counts only the counters present; spostamento values come from
        // getSpostamentoValue, cut to whole numbers.
        for (int i = 1, sub = 0; i <= contatori.Count(); i++) {
            ClsContatore c = contatori.ItemByIndex(i);
            if (c != null)
                Stampa.AddData(tag, String.valueOf((long) c.getSpostamentoValue()), riga, sub++, c.TipoText());
        }
    }

    private void Movimentazione(ClsMovimentazione mov, int riga)
    {
        Stampa.AddData("MOVNUM", String.valueOf(mov.Progressivo), riga);
        Stampa.AddData("MOVDATA", UtilityGateway.FormattaDataDaFile(mov.Data, FORMATO), riga);
        // Any type other than V, S or P is labelled as use of the cash fund.
        String tipo = mov.Tipo.equals("V") ? "Versamento" : mov.Tipo.equals("S") ? "Spesa" : mov.Tipo.equals("P") ? "Fondo cassa" : "Utilizzo fondo cassa";
        Stampa.AddData("MOVTIPO", tipo, riga);
        // The causale key is the movement type followed by its causale id: type "V" with id 4
        // gives "V4".
        Stampa.AddData("MOVCAUS", Costanti.causali.Item(mov.Tipo + mov.IdCausale).descrizione, riga);
        Stampa.AddData("MOVDESCR", mov.Descrizione, riga);
        Stampa.AddData("MOVRIF", mov.Riferimento, riga);
        Importo("MOVIMP", mov.Importo, riga);
        // IdLocale 0 means no locale and prints empty.
        Stampa.AddData("MOVLOC", mov.IdLocale > 0 ? Costanti.listaLocali.mCol.get(mov.IdLocale).Nome : "", riga);
    }

    private void Importo(String tag, double valore, int riga)
    {
        Stampa.AddData(tag, utility.ConvertDouble(valore), riga);
    }

    private ArrayList<ClsLocale> Lavorati()
    {
        ArrayList<ClsLocale> lista = new ArrayList<>();
        // Duplicates in mColIndex are dropped with contains, keeping the first position, so each
        // locale is printed and counted once.
        for (int i = 1; i <= Costanti.LocaliLavorati.mColIndex.size(); i++) {
            ClsLocale loc = Costanti.LocaliLavorati.Item(i);
            if (!lista.contains(loc)) lista.add(loc);
        }
        return lista;
    }

    private void Lettura(String nome, ClsContatore precedente, ClsContatore attuale)
    {
        Riga(nome + " precedente", String.valueOf((long) precedente.cnOld));
        Riga(nome + " attuale", String.valueOf((long) attuale.cnNew));
        // The partial is the new reading minus the old one: 15200 and 14950 give 250.
        Riga(nome + " parziale", String.valueOf((long) (attuale.cnNew - precedente.cnOld)));
    }

    private void Intestazione(String titolo, String sottotitolo)
    {
        // The title is in double height and the subtitle in normal height, both centred, followed
        // by the print date and a separator.
        Centro("L", titolo);
        Centro("N", sottotitolo);
        Riga("Data", utility.GetCurrentDate(FORMATO));
        Linea();
    }

    private void Centro(String carattere, String testo)
    {
        Stampa.addLine(carattere, Stampa.createString("", testo, "C"));
    }

    private void Riga(String testo)
    {
        Stampa.addLine("N", testo);
    }

    private void Riga(String etichetta, String valore)
    {
        Stampa.addLine("N", Stampa.createString(etichetta + " ", valore, "R"));
    }

    private void Linea()
    {
        // A full-width line of MaxColonne dashes.
        Stampa.addLine("N", Stampa.RipetiCarattere(Stampa.MaxColonne, "-"));
    }

    private void Chiudi()
    {
        // Four blank lines end every label and summary.
        for (int i = 0; i < 4; i++)
            Stampa.addLine("N", "");
    }
}
