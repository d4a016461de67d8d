package meldanex.com.age_gamenet_cash.stampe;

import meldanex.com.age_gamenet_cash.Activities.GamenetApparecchioActivity;
import meldanex.com.age_gamenet_cash.Activities.Login;
import meldanex.com.age_gamenet_cash.Activities.MenuLocale;
import meldanex.com.age_gamenet_cash.Activities.RiepilogoEsattore;
import meldanex.com.age_gamenet_cash.Activities.SchedaIncassoApparecchio;
import meldanex.com.age_gamenet_cash.Activities.SchedaIncassoChange;
import meldanex.com.age_gamenet_cash.Activities.SignatureNewActivity;
import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing: receipts from Stampa, printer choice, labels and summaries, to the shadowed Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class StampaTest {

    /** Receipt template as the route brings it (Print/Template_N.mdp), with VbfStampa's tags. */
    static final String RICEVUTA = "<PRN><TITLE>Ricevuta</TITLE><TEXT>Incasso</TEXT><AREA>INC</AREA><ALLFILTER>1</ALLFILTER><BK>"
            + "<BKI><KY>B1</KY><TG>TST</TG><NM>Testa</NM><EL>"
            + "<ELI><KY>E1</KY><TG>LOCNOME</TG><CP></CP><DV></DV><AL>C</AL><FS>L</FS></ELI>"
            + "<ELI><KY>E2</KY><TG>BCLOC</TG><CP></CP><DV></DV><AL>L</AL><FS>N</FS></ELI>"
            + "<ELI><KY>E3</KY><TG>SOCIETA</TG><CP>Societa</CP><DV></DV><AL>L</AL><FS>N</FS></ELI></EL></BKI>"
            + "<BKI><KY>B2</KY><TG>DMA</TG><NM>Apparecchi</NM><EL>"
            + "<ELI><KY>E4</KY><TG>APPCOD</TG><CP>App</CP><DV></DV><AL>L</AL><FS>N</FS></ELI></EL></BKI>"
            + "<BKI><KY>B3</KY><TG>TOT</TG><NM>Totali</NM><EL>"
            + "<ELI><KY>E5</KY><TG>TOTESA</TG><CP>Esattore</CP><DV></DV><AL>R</AL><FS>N</FS></ELI></EL></BKI></BK></PRN>";
    static final String ATTIVITA = "<PRN><TITLE>Attivita</TITLE><TEXT>Attivita</TEXT><AREA>ATT</AREA><ALLFILTER>0</ALLFILTER><BK>"
            + "<BKI><KY>B1</KY><TG>TST</TG><NM>Testa</NM><EL>"
            + "<ELI><KY>E1</KY><TG>LOCNOME</TG><CP></CP><DV></DV><AL>L</AL><FS>N</FS></ELI>"
            + "<ELI><KY>E2</KY><TG>ATTDESCR</TG><CP></CP><DV></DV><AL>L</AL><FS>N</FS></ELI></EL></BKI></BK></PRN>";
    static final String MAC = "00:11:22:33:44:55";

    private final Context app = RuntimeEnvironment.getApplication();
    private BluetoothSocket socket;
    private PipedInputStream stampante;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.carica();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editPinEsattore)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(login).getNextStartedActivity();
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        DatiProva.scrivi(SdkTarget30.PRINT_DIR + "Template_0.mdp", RICEVUTA);
        app.getSharedPreferences("MyPref", 0).edit().putString("PrinterName", "REGO").commit();
        Global.bp = null;
        Global.btService = null;
        Global.printerSelected = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("STAMPANTE");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(null);
        stampante = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(stampante));
    }

    private void memorizzaStampante() {
        app.getSharedPreferences(app.getString(R.string.preferences), 0).edit()
                .putString(app.getString(R.string.PrinterAddress), MAC).commit();
    }

    /** The bytes the app wrote to the printer's socket, once the writing stops. */
    private String stampato() throws Exception {
        int letti = -1;
        for (int i = 0; i < 250 && (letti != stampante.available() || letti == 0); i++) {
            letti = stampante.available();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        byte[] b = new byte[stampante.available()];
        stampante.read(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static int conta(String testo, String parte) {
        return testo.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
    }

    /** MenuLocale's Stampe item on the given tab, the dialog's first row picked when the tab asks. */
    private Stampa apriStampa(int tab) {
        MenuLocale menu = Robolectric.buildActivity(MenuLocale.class).setup().get();
        ((ViewPager) menu.findViewById(R.id.container)).setCurrentItem(tab);
        shadowOf(menu).clickMenuItem(R.id.Stampe);
        if (tab > 1) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Stampa stampa = Robolectric.buildActivity(Stampa.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf((ListView) stampa.findViewById(R.id.ListaTemplate)).performItemClick(0);
        return stampa;
    }

    private void copie(Stampa stampa, int n) {
        stampa.findViewById(R.id.EditNumCopie).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(n);
        d.findViewById(R.id.button2).performClick();
    }

    private String ultimoSpool() throws Exception {
        String[] spool = SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR).list();
        Arrays.sort(spool);
        return DatiProva.leggi(SdkTarget30.SPOOLS_DIR + spool[spool.length - 1]);
    }

    /** The receipt text VbfStampa fills from the route's template for the current locale. */
    private String ricevuta(String modello, int societa, int concessionario, boolean soloIncassati, String... categorie) {
        md_clsStampe modulo = new md_clsStampe();
        modulo.LoadFile(SdkTarget30.getFile(SdkTarget30.PRINT_DIR + "Template_0.mdp"));
        modulo.SetNumColPrinter(modello);
        new VbfStampa(modulo, societa, concessionario, soloIncassati, app, modello, new ArrayList<>(Arrays.asList(categorie)))
                .CreateStampa_Incassi(Costanti.curLocale);
        return modulo.GetText();
    }

    @Test
    public void modelliStampanteLarghezzaAltezzaECodiceABarre() {
        String[][] modelli = { // modello, colonne, normale, doppia altezza, inizio e fine codice a barre, fine riga
                {"MPP", "32", "\u001b!\u0001", "\u001b!A", "", "", "\r\n"},
                {"REGO", "47", "\u001b!\u0011\u001b2", "\u001b!\u0003\u001b2", "\u001dk\u0005", "\u0000", "\r\n"},
                {"AP 1300", "42", "\u001b!\u0001\u001b2", "\u001b!\u0011\u001b2", "\u001dk\u0005", "\u0000", "\r\n"},
                {"CUSTOM_DL", "32", "\u001b!\u0001", "\u001b!A", "", "", "\r"}};
        for (String[] m : modelli) {
            int colonne = Integer.parseInt(m[1]);
            ClsStampe documento = new ClsStampe();
            documento.OutPutStream = ricevuta(m[0], 0, 0, false);
            documento.PrintDocument(m[0]);
            String nome = " ".repeat((colonne - 8) / 2) + "BAR ROMA";
            String byteStampati = documento.ReturnTemp().toString();
            assertTrue(m[0], byteStampati.startsWith(m[3] + nome + m[6] + m[2] + m[4] + "00000101" + m[5] + m[6]));
            assertTrue(m[0], byteStampati.contains(m[6] + m[2] + "-".repeat(colonne) + m[6]));
            assertTrue(m[0], documento.returnForFile.toString().startsWith(nome + "\r\n00000101\r\n"));
        }
    }

    @Test
    public void filtriCategoriaSocietaConcessionarioESoloIncassati() {
        String riga = "App ABC123";
        assertTrue(ricevuta("MPP", 1, 1, false, "C7A").contains(riga));
        assertFalse(ricevuta("MPP", 0, 0, false, "NSL", "C7B", "C7C", "CHA", "MEC").contains(riga));
        assertFalse(ricevuta("MPP", 2, 0, false).contains(riga));
        assertFalse(ricevuta("MPP", 0, 2, false).contains(riga));
        assertFalse(ricevuta("MPP", 0, 0, true).contains(riga));
        ClsApparecchio awp = Costanti.curLocale.Apparecchi.Item("A1");
        awp.Contatori.Item("C1").cnNew = 1100;
        awp.Contatori.Item("C2").cnNew = 550;
        awp.SetOn(app);
        assertTrue(ricevuta("MPP", 0, 0, true).contains(riga));
    }

    @Test
    public void ricevutaDelLocaleStampataInDueCopieConSpoolELocaleSegnatoStampato() throws Exception {
        memorizzaStampante();
        Stampa stampa = apriStampa(0);
        copie(stampa, 2);
        stampa.findViewById(R.id.ButtonPrint).performClick();

        String byteStampati = stampato();
        assertEquals(2, conta(byteStampati, "BAR ROMA"));
        assertTrue(byteStampati.contains("App ABC123"));
        String spool = ultimoSpool();
        assertTrue(new File(SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR), "spool_2_Ricevuta.spl").exists());
        assertTrue(spool.startsWith("<SPOOL><DATA>") && spool.contains("<ID>2</ID>") && spool.contains("App ABC123"));
        assertEquals(1, Costanti.curLocale.printed);
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<PRINTED>1</PRINTED>"));

        // Per società (options menu), with the printer already connected: still two copies.
        shadowOf(stampa).clickMenuItem(1);
        assertEquals(2, conta(stampato(), "Societa SOCIETA UNO"));
    }

    /** Two documents sent while the printer is still connecting (one per concessionario): both are printed. */
    @Test
    public void documentiMandatiDuranteLaConnessioneStampatiTutti() throws Exception {
        memorizzaStampante();
        Stampa stampa = apriStampa(0);
        Global.btService = new BluetoothServiceManager(app, null);
        synchronized (Global.btService) { // the link comes up only after both are sent
            stampa.sendTextToPrinter("CONC UNO\r\n");
            stampa.sendTextToPrinter("CONC DUE\r\n");
        }
        assertEquals("CONC UNO\r\nCONC DUE\r\n", stampato());
    }

    @Test
    public void stampanteSceltaTraLeAbbinateMemorizzataEUsataLaVoltaDopo() throws Exception {
        Stampa stampa = apriStampa(0);
        stampa.findViewById(R.id.ButtonPrint).performClick();
        Intent lista = shadowOf(stampa).getNextStartedActivity();
        ListBTDevices dispositivi = Robolectric.buildActivity(ListBTDevices.class, lista).setup().get();
        ListView righe = dispositivi.findViewById(R.id.listaDispositivi);
        assertEquals("STAMPANTE\n" + MAC, righe.getAdapter().getItem(0));
        shadowOf(righe).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(dispositivi).getResultCode());
        shadowOf(stampa).receiveResult(lista, Activity.RESULT_OK, shadowOf(dispositivi).getResultIntent());
        assertEquals(1, conta(stampato(), "BAR ROMA"));
        android.content.SharedPreferences scelta = app.getSharedPreferences(app.getString(R.string.preferences), 0);
        assertEquals("STAMPANTE", scelta.getString(app.getString(R.string.PrinterName), ""));
        assertEquals(MAC, scelta.getString(app.getString(R.string.PrinterAddress), ""));

        // Next session: the stored printer is connected without asking.
        Global.btService = null;
        Global.printerSelected = null;
        stampa = apriStampa(0);
        stampa.findViewById(R.id.ButtonPrint).performClick();
        assertEquals(1, conta(stampato(), "BAR ROMA"));
        assertNull(shadowOf(stampa).getNextStartedActivity());

        // The link drops: the printer is asked for again.
        shadowOf(socket).getInputStreamFeeder().close();
        for (int i = 0; i < 100 && shadowOf(stampa).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(ListBTDevices.class.getName(), shadowOf(stampa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ricevutaFirmataEInviataAlGateway() throws Exception {
        GatewayProva.avvia();
        try {
            GatewayProva.carica();
            Costanti.curLocale = LoadLocaleById.LoadById(101);
            DatiProva.scrivi(SdkTarget30.PRINT_DIR + "Template_0.mdp", RICEVUTA);
            Stampa stampa = apriStampa(0);
            shadowOf(stampa).clickMenuItem(2);
            SignatureNewActivity firma = Robolectric.buildActivity(SignatureNewActivity.class,
                    shadowOf(stampa).getNextStartedActivity()).setup().get();
            View pad = firma.findViewById(R.id.padFirma);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 60, 0));
            firma.findViewById(R.id.buttonInviaFirma).performClick();
            assertTrue(GatewayProva.attendi(firma::isFinishing));
            assertEquals("Documento inviato", ShadowToast.getTextOfLatestToast());
            File[] ricevuta = GatewayProva.salvati("ricevute");
            Arrays.sort(ricevuta);
            assertTrue(ricevuta[0].getName().startsWith("101_"));
            assertTrue(FileUtils.readFileToString(ricevuta[0], StandardCharsets.UTF_8).contains("BAR ROMA"));
            byte[] png = Base64.getDecoder().decode(FileUtils.readFileToString(ricevuta[1], StandardCharsets.UTF_8));
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        } finally {
            GatewayProva.ferma();
        }
    }

    /** The FAB menu row at the given position of a device screen. */
    private static void fab(Activity scheda, int riga) {
        scheda.findViewById(R.id.fab).performClick();
        ((ViewGroup) scheda.findViewById(R.id.fabMenu)).getChildAt(riga).performClick();
    }

    @Test
    public void etichettaApparecchioERiepilogoSinteticoStampati() throws Exception {
        memorizzaStampante();
        Costanti.curAppCode = "A1";
        fab(Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup().get(), 0);
        String etichetta = stampato();
        assertTrue(etichetta.contains("ABC123") && etichetta.contains("Quota esattore"));

        SaveFiles.SaveLocale(Costanti.curLocale);
        RiepilogoEsattore riepilogo = Robolectric.buildActivity(RiepilogoEsattore.class).setup().get();
        shadowOf(riepilogo).clickMenuItem(0);
        String sintetico = stampato();
        assertTrue(sintetico.contains("RIEPILOGO SINTETICO") && sintetico.contains("BAR ROMA"));
        assertTrue(ultimoSpool().contains("<![CDATA[RIEPILOGO SINTETICO"));
        shadowOf(riepilogo).clickMenuItem(1);
        assertTrue(stampato().contains("RIEPILOGO COMPLETO"));
    }

    @Test
    public void etichettaChangeArrivaAllaStampante() throws Exception {
        memorizzaStampante();
        Costanti.curAppCode = "A1";
        fab(Robolectric.buildActivity(SchedaIncassoChange.class).setup().get(), 4);
        assertTrue(stampato().contains("ABC123"));
    }

    @Test
    public void attivitaStampaLAttivitaNonGliIncassi() throws Exception {
        memorizzaStampante();
        ClsAttivita attivita = new ClsAttivita();
        attivita.IdLocale = 101;
        attivita.Descrizione = "Pulizia gettoniera";
        Costanti.attivita.Add(attivita);
        DatiProva.scrivi(SdkTarget30.PRINT_DIR + "Template_1.mdp", ATTIVITA);
        apriStampa(4).findViewById(R.id.ButtonPrint).performClick();
        assertTrue(stampato().contains("Pulizia gettoniera"));
    }

    @Test
    public void laConnessioneRispondeAlloSchermoCheStampa() throws Exception {
        memorizzaStampante();
        shadowOf(socket).blockConnect();
        Stampa stampa = apriStampa(0);
        copie(stampa, 2);
        stampa.findViewById(R.id.ButtonPrint).performClick();

        // While Stampa's connection is still pending, a later screen prints its label: the link
        // answers that screen, which writes its one label.
        GamenetApparecchioActivity gamenet = Robolectric.buildActivity(GamenetApparecchioActivity.class,
                new Intent(app, GamenetApparecchioActivity.class).putExtra("id", 5001L)).setup().get();
        gamenet.findViewById(R.id.stampa).performClick();
        shadowOf(socket).unblockConnect();
        assertEquals(1, conta(stampato(), "ABC123"));
    }
}
