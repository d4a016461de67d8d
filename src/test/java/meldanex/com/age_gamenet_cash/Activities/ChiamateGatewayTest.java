/*
 * Robolectric tests for the screens that call the gateway run by GatewayProva: searching for and
 * downloading a locale, refreshing a locale, a device's intervention history, Datagate counters,
 * and requesting and reading an unlock code. Every test runs between setUp and tearDown, so each
 * one gets a gateway that has been started and loaded, and then stopped. Tests pass state through
 * the static fields of Costanti: they set curLocale or curUtente before building a screen and read
 * curLocale, listaLocali or Interventi afterwards. Results that arrive later are waited for with
 * GatewayProva.attendi or DatiProva.attendiAvvio, so every assertion on them comes after one of
 * those calls.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that call the stand-in gateway from the locale list and from a locale. */
@RunWith(RobolectricTestRunner.class)
public class ChiamateGatewayTest {

    /**
     * Runs before every test. avvia is called before carica, and every test assumes both have
     * completed.
     */
    @Before
    public void setUp() throws Exception {
        GatewayProva.avvia();
        GatewayProva.carica();
    }

    /**
     * JUnit runs this after every test, including a failed one, so the gateway is stopped before
     * the next test starts.
     */
    @After
    public void tearDown() {
        GatewayProva.ferma();
    }

    /**
     * Types the name into the search field and clicks the list's last row. Returns the menu so the
     * caller can check whether it started an activity.
     */
    private MainMenu cercaNelMoneygate(String nome) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((EditText) menu.findViewById(R.id.editRicercaLocale)).setText(nome);
        ListView lista = menu.findViewById(R.id.listaLocali);
        // The last adapter position is count minus one: with 4 rows the click goes to position 3.
        // An empty adapter would give -1.
        int ws = lista.getAdapter().getCount() - 1;
        lista.performItemClick(null, ws, 0);
        return menu;
    }

    @Test
    public void localeDelServerCercatoScaricatoEAggiuntoAlGiro() throws Exception {
        cercaNelMoneygate("NAPOLI");
        // attendiAvvio returns the Intent that the search started. The test requires that Intent
        // to target LocaliListWs.
        Intent next = DatiProva.attendiAvvio();
        assertEquals(LocaliListWs.class.getName(), next.getComponent().getClassName());
        // The list screen is built from that same Intent, so it receives whatever the search put
        // into it.
        LocaliListWs lista = Robolectric.buildActivity(LocaliListWs.class, next).setup().get();
        ListView righe = lista.findViewById(R.id.listaLocaliWs);
        assertEquals(1, righe.getAdapter().getCount());
        righe.performItemClick(null, 0, 0);
        // A method reference is passed, not a value, so the finishing state is checked again on
        // each evaluation instead of once.
        assertTrue(GatewayProva.attendi(lista::isFinishing));
        // The downloaded locale 103 must appear in three places: the in-memory list, the list
        // file, and a reload through LoadLocaleById.
        assertEquals("BAR NAPOLI", Costanti.listaLocali.mCol.get(103L).Nome);
        assertTrue(DatiProva.leggi(SdkTarget30.LOCLIST_FILE).contains("BAR NAPOLI"));
        assertEquals("VIA NAPOLI 3", LoadLocaleById.LoadById(103).Indirizzo);
    }

    @Test
    public void ricercaRifiutataMostraLErrore() throws Exception {
        // A wrong remote password makes the gateway refuse the search. The assertNull then
        // confirms that no screen was started.
        Costanti.curUtente.remotePWD = "sbagliato";
        MainMenu menu = cercaNelMoneygate("NAPOLI");
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().equals("Credenziali non valide")));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aggiornaLocaleDalServer() throws Exception {
        // The refresh works on Costanti.curLocale, so locale 101 must be loaded before MenuLocale
        // is built.
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        MenuLocale scheda = Robolectric.buildActivity(MenuLocale.class).setup().get();
        shadowOf(scheda).clickMenuItem(R.id.RefreshLocale);
        // After the refresh, MenuLocale restarts itself and the old instance finishes. The new
        // address then shows in memory and in the work file.
        Intent next = DatiProva.attendiAvvio();
        assertEquals(MenuLocale.class.getName(), next.getComponent().getClassName());
        assertTrue(scheda.isFinishing());
        assertEquals("VIA ROMA 10", Costanti.curLocale.Indirizzo);
        assertEquals("V1", Costanti.curLocale.Vese);
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("VIA ROMA 10"));
    }

    @Test
    public void storicoInterventiDellApparecchio() throws Exception {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        // Both extra keys are the application package name followed by a suffix. The locale id is
        // sent as a long, 101L.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedaGuasto.class)
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".IDLOC", 101L)
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".STATUS", true);
        SchedaGuasto scheda = Robolectric.buildActivity(SchedaGuasto.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the history button is
        // clicked.
        ShadowLooper.idleMainLooper();
        scheda.findViewById(R.id.ButtonStoricorGuasto).performClick();
        Intent next = DatiProva.attendiAvvio();
        assertEquals(ListaInterventi.class.getName(), next.getComponent().getClassName());
        // The history is already in Costanti.Interventi before ListaInterventi is built, and the
        // list shows the same two rows.
        assertEquals(2, Costanti.Interventi.Count());
        assertEquals("Schermo nero", Costanti.Interventi.Item(2).Descrizione);
        ListaInterventi lista = Robolectric.buildActivity(ListaInterventi.class, next).setup().get();
        assertEquals(2, ((ListView) lista.findViewById(R.id.ListaRiepilogo)).getAdapter().getCount());
    }

    @Test
    public void contatoriDatagateDeiDispositiviDelLocale() throws Exception {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        CheckContatori scheda = Robolectric.buildActivity(CheckContatori.class).setup().get();
        // Waits for exactly one portal device on the locale before stopping the reading.
        assertTrue(GatewayProva.attendi(() -> Costanti.curLocale.apparecchiPortale.count() == 1));
        scheda.findViewById(R.id.buttonStop).performClick();
        ApparecchioPortale letto = Costanti.curLocale.apparecchiPortale.getApparecchio("ABC123");
        // A delta of 0 requires exact values: IN 1250.5 and OUT 980 for the device with serial
        // ABC123.
        assertEquals(1250.5, letto.getContatoreIN(), 0);
        assertEquals(980, letto.getContatoreOUT(), 0);
        assertEquals("OK", letto.getStatusString());
        assertTrue(GatewayProva.attendi(() -> ((ListView) scheda.findViewById(R.id.listaApparecchiPortale)).getAdapter().getCount() == 1));
    }

    @Test
    public void codiceDiSbloccoRichiestoELettoOnline() throws Exception {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        // Amount 25.5 and function 1 go in as extras. The rejection test below builds the screen
        // without them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCodiceAutorizzazione.class)
                .putExtra(ActivityCodiceAutorizzazione.EXTRA_IMPORTO, 25.5).putExtra(ActivityCodiceAutorizzazione.EXTRA_FUNZIONE, 1);
        ActivityCodiceAutorizzazione scheda = Robolectric.buildActivity(ActivityCodiceAutorizzazione.class, intent).setup().get();
        Button online = scheda.findViewById(R.id.btnOnlineRequest);
        online.performClick();
        assertTrue(GatewayProva.attendi(() -> "Richiesta inviata!".equals(ShadowToast.getTextOfLatestToast())));
        // After the request is sent, the same button changes its label to "Leggi codice online".
        // That is why the second click reads the code instead of sending a new request.
        assertEquals("Leggi codice online", online.getText().toString());
        online.performClick();
        EditText sblocco = scheda.findViewById(R.id.editCodiceSblocco);
        // The read succeeds only once the unlock field holds 6 characters. Saving then sets
        // Costanti.canSaveAuth and closes the screen.
        assertTrue(GatewayProva.attendi(() -> sblocco.length() == 6));
        scheda.findViewById(R.id.btnSalva).performClick();
        assertTrue(Costanti.canSaveAuth);
        assertTrue(scheda.isFinishing());
    }

    @Test
    public void richiestaCodiceRifiutataMostraLErrore() throws Exception {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Costanti.curUtente.remotePWD = "sbagliato";
        ActivityCodiceAutorizzazione scheda = Robolectric.buildActivity(ActivityCodiceAutorizzazione.class).setup().get();
        scheda.findViewById(R.id.btnOnlineRequest).performClick();
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().equals("Credenziali non valide")));
        // A refused request must leave nothing saved under "autorizzazioni".
        assertEquals(0, GatewayProva.salvati("autorizzazioni").length);
    }

    /**
     * Opens device 5001 on locale 101 through the "id" extra and starts a counter reading. Returns
     * the screen so the caller can wait on its fields.
     */
    private GamenetApparecchioActivity leggiContatoriApparecchio() {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamenetApparecchioActivity.class).putExtra("id", 5001L);
        GamenetApparecchioActivity scheda = Robolectric.buildActivity(GamenetApparecchioActivity.class, intent).setup().get();
        scheda.findViewById(R.id.leggi_awp).performClick();
        return scheda;
    }

    @Test
    public void contatoriDatagateDellApparecchio() throws Exception {
        GamenetField in = leggiContatoriApparecchio().findViewById(R.id.in_attuale);
        assertTrue(GatewayProva.attendi(() -> in.getNumberValue().doubleValue() == 1250.5));
    }

    @Test
    public void contatoriConStatoErroreFermanoLaLettura() throws Exception {
        // With a wrong password the reading fails, and the message shown is the counter-reading
        // error, not the credentials message.
        Costanti.curUtente.remotePWD = "sbagliato";
        leggiContatoriApparecchio();
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().equals("Errore nella lettura dei contatori")));
    }
}
