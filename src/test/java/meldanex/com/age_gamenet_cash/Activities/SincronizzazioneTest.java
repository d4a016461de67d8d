/*
 * Drives the Sincronizzazione screen against the gateway run by GatewayProva and checks what
 * reaches the server and which toasts appear. Each test presses one button and then waits through
 * GatewayProva.attendi before asserting, because the exchange finishes asynchronously. Uploaded
 * files are found in the gateway's saved lavori folder by the end of their name. A received route
 * is followed through Introduzione to Login. Static Costanti fields are shared between the screen
 * and the tests, so tests set them before pressing a button.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Synchronisation against the stand-in gateway: upload (SendWorkComplete), route download (GetASO), server time. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzazioneTest {
    private Sincronizzazione sinc;

    @Before
    public void setUp() throws Exception {
        GatewayProva.avvia();
        GatewayProva.carica();
        // LicenseNotChecked is cleared before the activity is built, so the screen starts with the
        // licence counted as checked.
        Costanti.LicenseNotChecked = false;
        sinc = Robolectric.buildActivity(Sincronizzazione.class).setup().get();
        ((Spinner) sinc.findViewById(R.id.SpinnerSincronizzazioneSceltaGiorno)).setSelection(0);
        // Position 0 picks the first day in the spinner; idling delivers the selection callback
        // before any button is pressed.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The gateway is stopped after every test, and setUp starts and loads a new one for the
        // next test.
        GatewayProva.ferma();
    }

    private String caricato(String fine) throws Exception {
        // Returns the first saved file whose name ends with the suffix, or null if there is none.
        // A null makes the contains check that follows throw.
        for (File f : GatewayProva.salvati("lavori"))
            if (f.getName().endsWith(fine)) return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
        return null;
    }

    /** Introduzione, started by the screen, imports the route received and opens Login. */
    private void importaGiroRicevuto() throws Exception {
        // attendiAvvio waits for the next activity start, because the screen launches Introduzione
        // only after the download ends.
        Intent next = DatiProva.attendiAvvio();
        assertEquals(Introduzione.class.getName(), next.getComponent().getClassName());
        // The route file is already written before Introduzione runs. Introduzione then imports it
        // and starts Login, after which Costanti holds the route's session code S2.
        assertTrue(DatiProva.leggi(SdkTarget30.ASO_FILE).startsWith("<ASO>"));
        Robolectric.buildActivity(Introduzione.class, next).setup();
        assertEquals(Login.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertEquals("S2", Costanti.SessionCode);
    }

    @Test
    public void aggiornaCaricaLavoroEDettaglio() throws Exception {
        sinc.findViewById(R.id.ButtonSincronizzazioneAggiorna).performClick();
        assertTrue(GatewayProva.attendi(() -> "File lavoro caricato correttamente".equals(ShadowToast.getTextOfLatestToast())));
        String work = caricato("_work.xml");
        assertTrue(work.contains("<CURESATTORE>7</CURESATTORE>"));
        // The upload is a complete WORK document with an empty SPOOLS element followed by the log
        // entries, and a separate DTL document is sent alongside it.
        assertTrue(work.contains("<SPOOLS></SPOOLS><LOGS>") && work.contains("Aperta finestra") && work.endsWith("</WORK>"));
        String dtl = caricato("_dtl.xml");
        assertTrue(dtl.startsWith("<DTL>") && dtl.contains("Locali Lavorati") && dtl.endsWith("</DTL>"));
    }

    @Test
    public void inizializzaCaricaIlLavoroPoiRiceveIlGiro() throws Exception {
        // With a worked locale added and auto-receive checked, Inizializza must first upload the
        // work under session S1 and then download the route that switches the session to S2.
        Costanti.LocaliLavorati.Add(LoadLocaleById.LoadById(101));
        ((CheckBox) sinc.findViewById(R.id.checBoxAutoricevi)).setChecked(true);
        sinc.findViewById(R.id.ButtonSincronizzazioneInizializza).performClick();
        importaGiroRicevuto();
        assertTrue(caricato("_work.xml").contains("<SESSIONCODE>S1</SESSIONCODE>"));
    }

    @Test
    public void riceviScaricaIlGiroDelGiornoScelto() throws Exception {
        // With the session marked concluded, Ricevi is expected to download the chosen day's route
        // and start Introduzione.
        Costanti.LocalSetting.setSessioneConclusa(sinc, true);
        sinc.findViewById(R.id.ButtonSincronizzazioneRicevi).performClick();
        importaGiroRicevuto();
    }

    @Test
    public void riceviSenzaGiroPerIlGiornoMostraLErrore() throws Exception {
        ((Spinner) sinc.findViewById(R.id.SpinnerSincronizzazioneSceltaGiorno)).setSelection(1);
        ShadowLooper.idleMainLooper();
        Costanti.LocalSetting.setSessioneConclusa(sinc, true);
        sinc.findViewById(R.id.ButtonSincronizzazioneRicevi).performClick();
        assertTrue(GatewayProva.attendi(() -> "Nessun giro per il giorno MAR".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aggiornaConCredenzialiRifiutateMostraLErrore() throws Exception {
        // A wrong remote password must bring the credentials error, and nothing may be stored in
        // lavori.
        Costanti.curUtente.remotePWD = "sbagliato";
        sinc.findViewById(R.id.ButtonSincronizzazioneAggiorna).performClick();
        assertTrue(GatewayProva.attendi(() -> "Credenziali non valide".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, GatewayProva.salvati("lavori").length);
    }

    @Test
    public void orarioDalServerPrimaDiOgniPulsante() throws Exception {
        // Menu item 0 asks for the server time; the reply is awaited through the gateway's last
        // message.
        shadowOf(sinc).clickMenuItem(0);
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().startsWith("Orario Server = ")));
    }
}
