/*
 * Robolectric tests that open a locale from MainMenu and drive MenuLocale and the editors it
 * starts, checking the values shown on its sheet, the intents it starts and what reaches the work
 * file. setUp patches the shared test data by plain text substitution and then logs in. Each test
 * opens a locale through apri, which stores the controller in the menu field; every sheet helper
 * reads that field. An editor is reached by tapping a sheet row: the started Intent's class is
 * checked, the editor is built from that intent, saved, and handed back through torna so the sheet
 * is rebuilt before its values are read.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.locali.Cash20CodiceAutorizzazione;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.conferma;
import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.scegli;
import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.scrivi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A locale opened from MainMenu: its tabs, the accounting sheet, its editors, the authorisation code and the
 * collector summary. BAR ROMA (101) is worked on its AWP (comma 6, IN/OUT: 500 in, 200 out, PREU 13%, AAMS 0,8%,
 * 50% on the net), has authorisation limits (sospesi 50, arrotondamenti 20), moneta logora, a legge di
 * stabilità recovery of 2% of the comma 6 takings and its sospeso precedente under macro 1; the
 * route has a second società and a second SOS and SOG causale (id 1); BAR MILANO (102) has no società of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLocaleTest {

    /**
     * Set only by apri, so apri must run before lista, indice, valore, tocca or torna, which would
     * otherwise hit a null controller.
     */
    private ActivityController<MenuLocale> menu;

    /**
     * Takes (search, replacement) pairs and applies them in order, so a later pair sees the text
     * left by earlier ones. Each search text is asserted present first, so if the base test data
     * changes, setUp fails instead of running on unpatched data. An odd number of arguments fails
     * at coppie[i + 1].
     */
    private static String cambia(String testo, String... coppie) {
        for (int i = 0; i < coppie.length; i += 2) {
            assertTrue(coppie[i], testo.contains(coppie[i]));
            testo = testo.replace(coppie[i], coppie[i + 1]);
        }
        return testo;
    }

    /**
     * The order matters: default data is written first, then the data and locali files are
     * overwritten with patched copies, and accedi comes last, after every file is in place.
     */
    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        // Each replacement anchors on the closing tag of the last existing entry, so the new entry
        // is appended after it: a second società with id 2, a SOS causale with id 1 and a SOG
        // causale with id 1 (MACRO DUE).
        DatiProva.scrivi(SdkTarget30.DATA_FILE, cambia(DatiProva.DATA,
                "</SOI></SO>", "</SOI><SOI><ID>2</ID><NOME>SOCIETA DUE</NOME><IND></IND><LOC></LOC><PI></PI></SOI></SO>",
                "<TIPO>SOS</TIPO></CAI>", "<TIPO>SOS</TIPO></CAI><CAI><ID>1</ID><TEXT>PRESTITO</TEXT><TIPO>SOS</TIPO></CAI>",
                "<TIPO>SOG</TIPO></CAI>", "<TIPO>SOG</TIPO></CAI><CAI><ID>1</ID><TEXT>MACRO DUE</TEXT><TIPO>SOG</TIPO></CAI>"));
        // The counter pairs give the readings the sheet is checked against: IN 1500 − 1000 = 500
        // and OUT 700 − 500 = 200. BLON 1 turns on the authorisation limits, MACRO 1 moves the
        // sospeso precedente under macro 1, and IDSOC 0 strips BAR MILANO of its own società.
        DatiProva.scrivi(SdkTarget30.LOCALI_FILE, cambia(DatiProva.LOCALI,
                "<BLON>0</BLON><SOSPI>", "<BLON>1</BLON><BLSOS>50</BLSOS><BLSCO>20</BLSCO><MONLOG></MONLOG>"
                        + "<LS><ID>9</ID><FK>1</FK><DEB>300</DEB><VER>40</VER><STOP>0</STOP><TPRC>0</TPRC><TPCL>4</TPCL>"
                        + "<VACL>2</VACL><CONC>LDS1</CONC></LS><SOSPI>",
                "<IMP>10,00</IMP><MACRO>0</MACRO>", "<IMP>10,00</IMP><MACRO>1</MACRO>",
                "<COMMA>2</COMMA><TP>1</TP><TPINC>0</TPINC>", "<COMMA>1</COMMA><TP>1</TP><TPINC>3</TPINC>",
                "<PERCNETTO>0</PERCNETTO><PREU>13</PREU>", "<PERCNETTO>1</PERCNETTO><PREU>13</PREU>",
                "<OLD>1000</OLD><PZ>1</PZ><NEW>0</NEW>", "<OLD>1000</OLD><PZ>1</PZ><NEW>1500</NEW>",
                "<OLD>500</OLD><PZ>1</PZ><NEW>0</NEW>", "<OLD>500</OLD><PZ>1</PZ><NEW>700</NEW>",
                "<IDSOC>1</IDSOC><IND>VIA MILANO 2</IND>", "<IDSOC>0</IDSOC><IND>VIA MILANO 2</IND>"));
        // Both authorisation flags are set explicitly before login, so every test starts from the
        // same values in the shared static Costanti.
        Costanti.canSaveAuth = false;
        Costanti.resumedByAuth = false;
        LocaleProva.accedi();
    }

    /** MainMenu's row for the locale (0 = BAR ROMA, 1 = BAR MILANO), as the collector taps it. */
    private MenuLocale apri(int riga) throws Exception {
        // The second argument is the tab the locale opens on; 0 is Incassi, the accounting sheet
        // these helpers read.
        menu = LocaleProva.apri(riga, 0);
        return menu.get();
    }

    private ListView lista() {
        // Looked up on each call from the current activity, so a list rebuilt after torna is the
        // one that is read.
        return menu.get().findViewById(R.id.listaInformazioni);
    }

    /** Position of the sheet row with this key or title. */
    private int indice(String titoloOChiave) {
        // The first EntryItem whose key or title matches wins. Other row types, such as headers,
        // are skipped. A missing row throws an AssertionError naming it rather than returning -1.
        for (int i = 0; i < lista().getAdapter().getCount(); i++) {
            Object o = lista().getAdapter().getItem(i);
            if (o instanceof EntryItem && (((EntryItem) o).key.equals(titoloOChiave) || ((EntryItem) o).title.equals(titoloOChiave)))
                return i;
        }
        throw new AssertionError("riga assente: " + titoloOChiave);
    }

    private String valore(String titolo) {
        // Returns Value as the sheet formats it, with or without the euro sign depending on the
        // row, for example "€ 184,50" or "115,50".
        return ((EntryItem) lista().getAdapter().getItem(indice(titolo))).Value;
    }

    private void tocca(String chiave) {
        lista().performItemClick(lista(), indice(chiave), 0);
    }

    /** Taps the sheet row with this key and returns the editor it starts, already set up. */
    private <T extends Activity> ActivityController<T> tocca(String chiave, Class<T> editor) {
        tocca(chiave);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be checked only once.
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // setup() takes the editor through create, start and resume, so its views and spinners are
        // filled before the test types into them.
        return Robolectric.buildActivity(editor, intent).setup();
    }

    /** The editor closed; the sheet comes back to the front (and saves). */
    private void torna(Activity editor) {
        LocaleProva.torna(menu, editor);
    }

    /** The spinner loses its selection (its list emptied) and Android tells its listener. */
    private static void svuota(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        // An empty adapter leaves no item to select; the assert confirms the position is
        // INVALID_POSITION.
        s.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[0]));
        assertEquals(AdapterView.INVALID_POSITION, s.getSelectedItemPosition());
        // The listener is called directly, so the editor's no-selection path runs at once, before
        // the save button is pressed.
        s.getOnItemSelectedListener().onNothingSelected(s);
    }

    private static Menu opzioni(Activity a) {
        // The RoboMenu holds only what onCreateOptionsMenu adds, so its size is the number of
        // options the activity creates.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A new sospeso with this causale and macro (spinner positions) and amount, saved. */
    private ActivityController<SchedaInserimentoSosp> nuovoSospeso(int causale, int macro, String importo) {
        // The causale and macro arguments are spinner positions, not causale ids. The controller
        // is returned so callers can pass it to torna or read the activity it started, such as the
        // authorisation screen.
        ActivityController<SchedaInserimentoSosp> sospeso = tocca("SOSP", SchedaInserimentoSosp.class);
        scegli(sospeso.get(), R.id.SpinnerSceltaCausaleS, causale);
        scegli(sospeso.get(), R.id.spinnerSceltaMacro, macro);
        scrivi(sospeso.get(), R.id.EditImportoSospeso, importo);
        sospeso.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        return sospeso;
    }

    /** A new acconto with this amount, saved. */
    private ActivityController<SchedaInserimentoAcconto> nuovoAcconto(String importo) {
        ActivityController<SchedaInserimentoAcconto> acconto = tocca("AC", SchedaInserimentoAcconto.class);
        scrivi(acconto.get(), R.id.EditImportoAccontoSocieta, importo);
        acconto.get().findViewById(R.id.ButtonSalvaAccontoSoc).performClick();
        return acconto;
    }

    private static String avviso() {
        // Reads the most recent AlertDialog. This fails with a NullPointerException if no dialog
        // has been shown yet in the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void schedeSecondoAuthCodeEMenuOpzioni() throws Exception {
        // The assertions below pair G:0 and S:0 with SchedaVuota on the Guasti and Spostamenti
        // tabs, while the other tabs get their real fragments.
        Costanti.AuthCode = "I:1|M:1|G:0|A:1|S:0|C:1|";
        MenuLocale m = apri(0);
        assertEquals("BAR ROMA", m.getSupportActionBar().getTitle());
        ViewPager pager = m.findViewById(R.id.container);
        String[] titoli = {"Incassi", "Apparecchi", "Guasti", "Spostamenti", "Attività"};
        Class<?>[] schede = {SchedaLocale.class, SchedaListaApparecchi.class, SchedaVuota.class, SchedaVuota.class, SchedaListaAttivita.class};
        for (int i = 0; i < 5; i++) {
            assertEquals(titoli[i], pager.getAdapter().getPageTitle(i));
            assertEquals(schede[i], ((MenuLocale.SectionsPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        Menu opzioni = opzioni(m);
        // Four options in all. Among them, RiepGen starts RiepilogoEsattore, and LogOut starts
        // Login with FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(4, opzioni.size());
        assertTrue(opzioni.findItem(R.id.RefreshLocale) != null && opzioni.findItem(R.id.Stampe) != null);
        m.onOptionsItemSelected(opzioni.findItem(R.id.RiepGen));
        assertEquals(RiepilogoEsattore.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.onOptionsItemSelected(opzioni.findItem(R.id.LogOut));
        Intent logout = shadowOf(m).getNextStartedActivity();
        assertEquals(Login.class.getName(), logout.getComponent().getClassName());
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void schedaTotaliEAccontoSalvatoNelLavoro() throws Exception {
        apri(0);
        // Worked figures: Lordo 500 − 200 = 300; PREU 13% of 500 = 65; AAMS 0,8% of 500 = 4; Tasse
        // 65 + 4 = 69; società 50% of (300 − 69) = 115,50.
        assertEquals("€ 184,50", valore("Esattore"));                    // società 115,50 + PREU 65 + AAMS 4
        assertEquals("€ 115,50", valore("Incassi"));
        assertEquals("€ 69,00", valore("Tasse"));
        assertEquals("500,00", valore("Entrate"));
        assertEquals("300,00", valore("Lordo"));
        assertEquals("115,50", valore("Parte Societa'"));
        assertEquals("65,00", valore("PREU"));
        assertEquals("4,00", valore("AAMS"));
        assertEquals("10,00", valore("MACRO DUE"));                      // macro 1's sospeso precedente
        // The LS entry written in setUp has DEB 300, the same amount this row shows.
        assertEquals("300,00", valore("Recupero LDS"));
        ActivityController<SchedaInserimentoAcconto> acconto = nuovoAcconto("50,00");
        // Only after torna has the sheet reloaded, so reading it earlier would still show the
        // total without the acconto.
        torna(acconto.get());
        assertEquals("€ 50,00", valore("Acconti"));
        // 184,50 + 50 = 234,50: the acconto adds to the collector's total.
        assertEquals("€ 234,50", valore("Esattore"));
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<ID>101</ID>"));
        assertEquals(50.0, Costanti.LocaliLavorati.Item("L101").Acconti.Totale("N", 0), 0);
        // The VER row starts InsertMovimentazione as a movement of type V and puts the new
        // acconti, 50, into Costanti.movTemporanea.
        tocca("VER");                                                    // versamento of the new acconti
        Intent versamento = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(InsertMovimentazione.class.getName(), versamento.getComponent().getClassName());
        assertEquals("V", versamento.getStringExtra(menu.get().getPackageName() + ".TIPOMOV"));
        assertEquals(50.0, Costanti.movTemporanea.Importo, 0);
    }

    @Test
    public void mappaApreIlLocaleNellAppDiMappe() throws Exception {
        MenuLocale m = apri(0);
        View fab = m.findViewById(R.id.fab);
        fab.performClick();
        ((ViewGroup) m.findViewById(R.id.fabMenu)).getChildAt(7).performClick();
        assertEquals(m.getString(R.string.message_map_assente), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=VIA+ROMA+1, 00100, ROMA"));
        // Registering a handler for the same geo URI makes the second tap start an activity with
        // exactly that data.
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(geo, new ResolveInfo());
        fab.performClick();
        ((ViewGroup) m.findViewById(R.id.fabMenu)).getChildAt(7).performClick();
        assertEquals(geo.getData(), shadowOf(m).getNextStartedActivity().getData());
    }

    @Test
    public void editoriRifiutanoSenzaCausaleESalvanoNelLocale() throws Exception {
        apri(0);
        ActivityController<SchedaInserimentoSosp> sospeso = tocca("SOSP", SchedaInserimentoSosp.class);
        scrivi(sospeso.get(), R.id.EditImportoSospeso, "30,00");
        // Saving with an amount but no causale raises an alert dialog instead of saving.
        sospeso.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        assertEquals("Selezionare una causale", avviso());
        scegli(sospeso.get(), R.id.SpinnerSceltaCausaleS, 1);
        sospeso.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(sospeso.get());
        assertEquals("€ 30,00", valore("Sospesi"));
        // 184,50 − 30 = 154,50: the sospeso is taken off the collector's total.
        assertEquals("€ 154,50", valore("Esattore"));

        ActivityController<SchedaArrotondamento> arr = tocca("ARR", SchedaArrotondamento.class);
        scrivi(arr.get(), R.id.EditImportoSospeso, "10,00");
        // The arrotondamento editor rejects a save without a quarto selection in the same way as
        // the sospeso editor.
        arr.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        assertEquals("Selezionare una causale", avviso());
        scegli(arr.get(), R.id.spinnerSceltaQuarto, 1);
        arr.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(arr.get());
        // The 10,00 arrotondamento moves Incassi from 115,50 to 125,50 and Parte Societa' from
        // 115,50 to 105,50.
        assertEquals("€ 125,50", valore("Incassi"));
        assertEquals("105,50", valore("Parte Societa'"));
        assertEquals("10,00", valore("Recupero LDS LDS1"));             // 2% of 500, booked by the save
        assertEquals("115,50", valore("Parte Locale"));

        ActivityController<SchedaInserimentoIncassoGen> falso = tocca("DENFAL", SchedaInserimentoIncassoGen.class);
        scrivi(falso.get(), R.id.EditImportoSchedaInserimentoIncGen, "12,50");
        falso.get().findViewById(R.id.ButtonSalvaschedaInserimentoGen).performClick();
        torna(falso.get());
        assertEquals("12,50", valore("DENFAL"));
        // The sheet shows the amount with a comma, "12,50", while the work file stores it as
        // "12.5".
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<DENFAL>12.5</DENFAL>"));
    }

    @Test
    public void codiceDiSbloccoDellImportoAutorizzaIlSospeso() throws Exception {
        // The correct code below is computed with key SK1, which is the site key createCode reads
        // from the default gateway chosen here.
        new ClsLocalSetting().SetDefaultGw(RuntimeEnvironment.getApplication(), 1);
        apri(0);
        // 80,00 is above the sospesi limit of 50 set in setUp, so saving starts the authorisation
        // screen instead of finishing. The 30,00 sospeso in another test saves directly.
        ActivityController<SchedaInserimentoSosp> sospeso = nuovoSospeso(1, 0, "80,00");
        Intent richiesta = shadowOf(sospeso.get()).getNextStartedActivity();
        assertEquals(1, richiesta.getIntExtra(ActivityCodiceAutorizzazione.EXTRA_FUNZIONE, 0));
        assertEquals(80.0, richiesta.getDoubleExtra(ActivityCodiceAutorizzazione.EXTRA_IMPORTO, 0), 0);
        // The sospeso editor is paused while the authorisation screen is in front, and resumed
        // once that screen finishes.
        sospeso.pause();
        ActivityCodiceAutorizzazione auth = Robolectric.buildActivity(ActivityCodiceAutorizzazione.class, richiesta).setup().get();
        String codice = ((TextView) auth.findViewById(R.id.editCodiceRichiesta)).getText().toString();
        // The request code is always 8 digits, because cifre zero-pads to 8.
        assertTrue(codice, codice.matches("\\d{8}"));
        // Each false code is refused with a toast and the screen stays open. One uses the right
        // key with amount 79, hashed as 7900 cents against the expected 8000; the other uses the
        // right amount with key SK2.
        for (String falso : new String[]{Cash20CodiceAutorizzazione.codiceSblocco("SK1", codice, 79), Cash20CodiceAutorizzazione.codiceSblocco("SK2", codice, 80)}) {
            scrivi(auth, R.id.editCodiceSblocco, falso);
            auth.findViewById(R.id.btnSalva).performClick();
            assertEquals("Il codice inserito è errato", ShadowToast.getTextOfLatestToast());
            assertFalse(auth.isFinishing());
        }
        scrivi(auth, R.id.editCodiceSblocco, Cash20CodiceAutorizzazione.codiceSblocco("SK1", codice, 80));
        auth.findViewById(R.id.btnSalva).performClick();
        // The matching code closes the screen. After resume and torna, the 80,00 sospeso appears
        // on the sheet.
        assertTrue(auth.isFinishing());
        sospeso.resume();
        torna(sospeso.get());
        assertEquals("€ 80,00", valore("Sospesi"));
    }

    @Test
    public void riepilogoEsattoreSommaILocaliLavorati() throws Exception {
        MenuLocale m = apri(0);
        // Worked figure from the tap: 184,50 − 5 = 179,50 owed on the locale.
        tocca("EXACC_COMPLETO");                                         // acconto precedente 5 used: 179,50
        m.onOptionsItemSelected(opzioni(m).findItem(R.id.RiepGen));
        RiepilogoEsattore riepilogo = Robolectric.buildActivity(RiepilogoEsattore.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // plus MARIO's fondo cassa (100), a movimentazione made at login
        assertEquals("€ 279,50", ((TextView) riepilogo.findViewById(R.id.ImportTotaleEsattore)).getText().toString());
        ListView righe = riepilogo.findViewById(R.id.ListaRiepilogo);
        assertEquals("BAR ROMA (ROMA)", ((DoubleListItems) righe.getAdapter().getItem(0)).getTitle());
        // Item 1 of the summary's options is the full summary; choosing it writes exactly one file
        // to the spool directory, with the locale's title in CDATA.
        riepilogo.onOptionsItemSelected(opzioni(riepilogo).findItem(1));   // riepilogo completo
        File[] spool = SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR).listFiles();
        assertEquals(1, spool.length);
        assertTrue(FileUtils.readFileToString(spool[0], "UTF-8").contains("<TITLE><![CDATA[RIEPILOGO COMPLETO BAR ROMA]]></TITLE>"));
    }

    // Slip: the bonifico row finished MenuLocale, the screen that saves
    @Test
    public void bonificoManualeSalvatoAlRitornoSullaScheda() throws Exception {
        apri(0);
        ActivityController<SchedaInserimentoSosp> bonifico = tocca("BONIFICO_MANUALE", SchedaInserimentoSosp.class);
        // Opening the bonifico editor must leave MenuLocale open, because the save happens back on
        // that sheet.
        assertFalse(menu.get().isFinishing());
        scrivi(bonifico.get(), R.id.EditImportoSospeso, "100,00");
        bonifico.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(bonifico.get());
        assertEquals("€ 100,00", valore("Bonifici da effettuare"));
        // The bonifico is stored in the work file with TP I.
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<TP>I</TP>"));
    }

    // Slip: on a locale with a società (BAR ROMA) Add put "_S:" twice on the key, so the second acconto replaced the first
    @Test
    public void secondoAccontoSulLocaleConSocietaNonSostituisceIlPrimo() throws Exception {
        apri(0);
        ActivityController<SchedaInserimentoAcconto> acconto = nuovoAcconto("37,40");
        torna(acconto.get());
        acconto = nuovoAcconto("12,00");
        // The second acconto on the same locale and società is refused with a dialog. The key
        // N_S:1 still holds the first amount, 37,4.
        assertEquals("Acconto gia' presente. Modificare quello esistente", avviso());
        assertEquals(37.4, Costanti.curLocale.Acconti.Item("N_S:1").Importo, 0);
    }

    // Slip: GetSocIndex is 1-based, the duplicate dialog selected the next società
    @Test
    public void accontoGiaPresenteTieneLaSuaSocieta() throws Exception {
        // Row 1 is BAR MILANO, whose società id setUp set to 0.
        apri(1);
        ActivityController<SchedaInserimentoAcconto> acconto = nuovoAcconto("40,00");
        torna(acconto.get());
        acconto = nuovoAcconto("60,00");
        assertEquals("Acconto gia' presente. Modificare quello esistente", avviso());
        // Confirming the duplicate dialog edits the existing acconto instead of adding one. After
        // saving 60, the entry under N_S:1 has amount 60 and still IdSocieta 1.
        conferma();
        scrivi(acconto.get(), R.id.EditImportoAccontoSocieta, "60,00");
        acconto.get().findViewById(R.id.ButtonSalvaAccontoSoc).performClick();
        torna(acconto.get());
        assertEquals(60.0, Costanti.curLocale.Acconti.Item("N_S:1").Importo, 0);
        assertEquals(1, Costanti.curLocale.Acconti.Item("N_S:1").IdSocieta);
    }

    // Slip: GetPositionForSpinner takes the causale id, not "SOS"+id
    @Test
    public void sospesoGiaPresenteRiprendeLaSuaCausale() throws Exception {
        apri(0);
        torna(nuovoSospeso(2, 0, "20,00").get());
        ActivityController<SchedaInserimentoSosp> sospeso = nuovoSospeso(2, 0, "30,00");
        // The same causale at the same position counts as a duplicate. After conferma the existing
        // sospeso is rewritten, so the sheet shows 30, not 20 + 30 = 50.
        assertEquals("Elemento gia' presente. Modificare quello esistente", avviso());
        conferma();
        scrivi(sospeso.get(), R.id.EditImportoSospeso, "30,00");
        sospeso.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(sospeso.get());
        assertEquals("€ 30,00", valore("Sospesi"));
    }

    // Slips: the fallbacks when a spinner loses its selection took "SOS"/"SOG"/"SCO"+id
    @Test
    public void spinnerSenzaSceltaTieneCausaleEMacroDellaVoce() throws Exception {
        apri(0);
        torna(nuovoSospeso(2, 1, "20,00").get());
        // SOSPI opens the sospeso saved just above for editing, here with both spinners emptied.
        ActivityController<SchedaInserimentoSosp> sospeso = tocca("SOSPI", SchedaInserimentoSosp.class);
        svuota(sospeso.get(), R.id.SpinnerSceltaCausaleS);
        svuota(sospeso.get(), R.id.spinnerSceltaMacro);
        scrivi(sospeso.get(), R.id.EditImportoSospeso, "25,00");
        sospeso.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(sospeso.get());
        // The key is that of the first save: causale 1, società 1, macro 1. The amount becomes 25,
        // while causale and macro stay those of the entry, not of the emptied spinners.
        ClsSospeso s = Costanti.curLocale.Sospesi.Item("S_C:1_S:1_M:1");
        assertEquals(25.0, s.Importo, 0);
        assertEquals(1, s.IdCausale);
        assertEquals(1, s.Macro);

        ActivityController<SchedaArrotondamento> arr = tocca("ARR", SchedaArrotondamento.class);
        scegli(arr.get(), R.id.spinnerSceltaQuarto, 1);
        scrivi(arr.get(), R.id.EditImportoSospeso, "5,00");
        arr.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(arr.get());
        // ARRI reopens the arrotondamento saved above. Even with its quarto spinner emptied, the
        // saved entry C6_S:1_CA:5 keeps causale 5.
        arr = tocca("ARRI", SchedaArrotondamento.class);
        svuota(arr.get(), R.id.spinnerSceltaQuarto);
        arr.get().findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        torna(arr.get());
        assertEquals(5, Costanti.curLocale.Sconti.Item("C6_S:1_CA:5").IdCausale);
    }
}
