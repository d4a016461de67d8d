/*
 * Tests of the startup loader Introduzione and of the Login screen. With complete data files,
 * loading fills the Costanti users, routes and locales and starts Login; with no data it starts
 * the gateway configuration; with a missing or malformed locale list it still starts Login but
 * leaves the users null, and pressing login then reports a load error. A missing movements file
 * does not stop loading. The login tests load the data through DatiProva.carica, pick the first
 * collector and type a PIN.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data load at start (Introduzione), behind the licence, and Login. */
@RunWith(RobolectricTestRunner.class)
public class IntroduzioneLoginTest {

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        // These statics survive from earlier tests. They are cleared so that assertNull detects a
        // load that failed, rather than users left over from a previous test.
        Costanti.utenti = null;
        Costanti.curUtente = null;
    }

    @Test
    public void caricaUtentiGiriELocaliEApreLogin() throws Exception {
        Intent next = DatiProva.carica();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("MARIO", Costanti.utenti.mUtenti.get("U1").Code);
        assertEquals("LUIGI", Costanti.utenti.mUtenti.get("U2").Code);
        assertEquals(1, Costanti.giri.mCol.size());
        assertEquals("BAR MILANO", Costanti.listaLocali.mCol.get(102L).Nome);
        assertEquals("7|1", Costanti.EsaAut);
        // A successful load also leaves a backup file behind.
        assertTrue(SdkTarget30.getFile(SdkTarget30.BACKUP_FILE).exists());
    }

    @Test
    public void senzaFileDatiApreInserimentoManualeGateway() throws Exception {
        Robolectric.buildActivity(Introduzione.class).setup();
        assertEquals(InserimentoManualeGateway.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
    }

    @Test
    public void fileDatiIncompletiApronoLoginSenzaUtenti() throws Exception {
        DatiProva.scrivi();
        // Every data file is written, then only the locale list is removed.
        SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE).delete();
        Robolectric.buildActivity(Introduzione.class).setup();
        assertEquals(Login.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertNull(Costanti.utenti);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Errore nel caricamento dei dati", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void senzaFileMovimentazioniCaricaComunqueUtentiELocali() throws Exception {
        DatiProva.scrivi();
        SdkTarget30.getFile(SdkTarget30.MOVE_FILE).delete();
        Robolectric.buildActivity(Introduzione.class).setup();
        assertEquals(Login.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertEquals("MARIO", Costanti.utenti.mUtenti.get("U1").Code);
        assertEquals("BAR MILANO", Costanti.listaLocali.mCol.get(102L).Nome);
    }

    @Test
    public void listaLocaliMalformataFermaIlCaricamento() throws Exception {
        DatiProva.scrivi();
        // The locale list is replaced with truncated XML. Loading stops, yet Login still opens,
        // with no users.
        DatiProva.scrivi(SdkTarget30.LOCLIST_FILE, "<LOCALI><LL><ID>101</ID>");
        Robolectric.buildActivity(Introduzione.class).setup();
        assertEquals(Login.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertNull(Costanti.utenti);
    }

    /**
     * Loads the data fully before building Login, so the collector spinner has entries for
     * position 0 to select.
     */
    private Login login(String pin) throws Exception {
        DatiProva.carica();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinnerEsattore)).setSelection(0);
        ((EditText) login.findViewById(R.id.editPinEsattore)).setText(pin);
        return login;
    }

    @Test
    public void pinGiustoApreMainMenu() throws Exception {
        Login login = login("1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The first collector with PIN 1234 has id 7. Logging in records that id as the current
        // collector in the work file.
        assertEquals("7", Costanti.curUtente.id);
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<CURESATTORE>7</CURESATTORE>"));
    }

    @Test
    public void pinSbagliatoRifiutato() throws Exception {
        Login login = login("9999");
        login.findViewById(R.id.btnLogin).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("il pin inserito non è valido \n Riprovare",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void invioApreMainMenuUnaVolta() throws Exception {
        Login login = login("1234");
        EditText pin = login.findViewById(R.id.editPinEsattore);
        // Both the down and the up event of Enter are sent, and only one MainMenu start may
        // follow; the second getNextStartedActivity must be null.
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
