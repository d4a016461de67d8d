/*
 * Tests of the first-configuration screen against a local HTTP gateway that GatewayProva runs. An
 * OTP lookup fills the url, serial, pin and sk fields; Salva checks the credentials with the
 * gateway, downloads today's route file (ASO) and starts Introduzione; on failure no ASO file is
 * written and nothing is started. Network work is asynchronous, so results are awaited with
 * GatewayProva.attendi or DatiProva.attendiAvvio. setUp starts the gateway before building the
 * screen, and tearDown stops it and resets the static LicenseNotChecked flag.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First configuration against the stand-in gateway: OTP, Salva (GetASO for today) and the TEST.TXT import. */
@RunWith(RobolectricTestRunner.class)
public class InserimentoManualeGatewayTest {
    /**
     * Built in setUp. The TEST.TXT test rebuilds it after placing the file, because the import is
     * offered when the screen is created.
     */
    private InserimentoManualeGateway schermo;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        GatewayProva.avvia();
        Costanti.LicenseNotChecked = false;
        schermo = Robolectric.buildActivity(InserimentoManualeGateway.class).setup().get();
    }

    @After
    public void tearDown() {
        Costanti.LicenseNotChecked = false;
        GatewayProva.ferma();
    }

    private EditText campo(int id) {
        return schermo.findViewById(id);
    }

    private void scriviOtp() throws Exception {
        // Writes the OTP record the gateway serves for code 123456. It points back at the
        // gateway's own url, with the values the fields are then expected to show.
        FileUtils.writeStringToFile(new File(GatewayProva.dati, "otp/123456.xml"), "<otp><oAd>" + GatewayProva.url
                + "</oAd><oPn>pw7</oPn><oSK>SK1</oSK><oSr>mario</oSr></otp>", StandardCharsets.UTF_8);
    }

    @Test
    public void otpRiempieICampiESalvaScaricaIlGiroEApreLogin() throws Exception {
        scriviOtp();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes DOM..SAB. On
        // a Monday, 2 - 1 = 1 gives "LUN".
        String oggi = new String[]{"DOM", "LUN", "MAR", "MER", "GIO", "VEN", "SAB"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // Copies Monday's route to today's name so that GetASO for today finds a file on any
        // weekday.
        FileUtils.copyFile(new File(GatewayProva.dati, "giri/mario_LUN.aso"), new File(GatewayProva.dati, "giri/mario_" + oggi + ".aso"));

        campo(R.id.editOTP).setText("123456");
        schermo.findViewById(R.id.btnOTP).performClick();
        // The OTP answer arrives on another thread, so the test waits until the url field is
        // filled.
        assertTrue(GatewayProva.attendi(() -> campo(R.id.editUrlGateway).length() > 0));
        assertEquals(GatewayProva.url, campo(R.id.editUrlGateway).getText().toString());
        assertEquals("mario", campo(R.id.editSeriale).getText().toString());
        assertEquals("pw7", campo(R.id.editPin).getText().toString());
        assertEquals("SK1", campo(R.id.editSk).getText().toString());

        schermo.findViewById(R.id.btnSalvaConfig).performClick();
        Intent next = DatiProva.attendiAvvio();
        assertEquals(Introduzione.class.getName(), next.getComponent().getClassName());
        assertTrue(DatiProva.leggi(SdkTarget30.ASO_FILE).startsWith("<ASO>"));
        assertEquals(GatewayProva.url, Costanti.DefGateway.url);

        // Introduzione is started from the Intent that Salva produced, loads the downloaded data
        // and then opens Login. The session code and users come from the gateway's data.
        Robolectric.buildActivity(Introduzione.class, next).setup();
        assertEquals(Login.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertEquals("S2", Costanti.SessionCode);
        assertEquals("MARIO", Costanti.utenti.mUtenti.get("U1").Code);
    }

    @Test
    public void otpSconosciutoNonValido() throws Exception {
        campo(R.id.editOTP).setText("999999");
        schermo.findViewById(R.id.btnOTP).performClick();
        assertTrue(GatewayProva.attendi(() -> "Otp non valido".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", campo(R.id.editUrlGateway).getText().toString());
    }

    /**
     * Fills all four fields and presses Salva. The outcome arrives asynchronously, so callers wait
     * for the message or check for absence.
     */
    private void salva(String url, String pin) throws Exception {
        campo(R.id.editUrlGateway).setText(url);
        campo(R.id.editSeriale).setText("mario");
        campo(R.id.editPin).setText(pin);
        campo(R.id.editSk).setText("SK1");
        schermo.findViewById(R.id.btnSalvaConfig).performClick();
    }

    @Test
    public void credenzialiRifiutateMostranoLErroreDelGateway() throws Exception {
        salva(GatewayProva.url.substring("http://".length()), "sbagliato");
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().equals("Credenziali non valide")));
        assertFalse(SdkTarget30.getFile(SdkTarget30.ASO_FILE).exists());
        assertNull(shadowOf(schermo).getNextStartedActivity());
    }

    @Test
    public void gatewayIrraggiungibileMostraLErrore() throws Exception {
        // The port is read before the server stops, so the url then points at a closed port and
        // the connection is refused.
        int porta = GatewayProva.server.porta();
        GatewayProva.server.ferma();
        salva("http://127.0.0.1:" + porta + "/", "pw7");
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().contains("refused")));
        assertNull(shadowOf(schermo).getNextStartedActivity());
    }

    @Test
    public void licenzaNonVerificataBloccaSalva() throws Exception {
        Costanti.LicenseNotChecked = true;
        salva(GatewayProva.url, "pw7");
        // The licence check fails before any request, so the message is already set without
        // waiting.
        assertEquals("Non e' stato possibile valutare la licenza. Riprovare per sincronizzare", GatewayProva.messaggio());
        assertFalse(SdkTarget30.getFile(SdkTarget30.ASO_FILE).exists());
    }

    @Test
    public void fileTestTxtImportatoComeGiro() throws Exception {
        // The import reads MoneyStuff/TEST.TXT on external storage. The file is deleted at the end
        // so that later screens do not offer it again.
        File test = new File(Environment.getExternalStorageDirectory(), "MoneyStuff/TEST.TXT");
        FileUtils.copyFile(new File(GatewayProva.dati, "giri/mario_LUN.aso"), test);
        schermo = Robolectric.buildActivity(InserimentoManualeGateway.class).setup().get();
        // Accepting the import dialog copies the file as the ASO file and starts Introduzione,
        // once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Introduzione.class.getName(), shadowOf(schermo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FileUtils.readFileToString(test, StandardCharsets.UTF_8), DatiProva.leggi(SdkTarget30.ASO_FILE));
        FileUtils.deleteQuietly(test);
    }
}
