/*
 * Checks the Datagate counters returned through GatewayProva on three screens: the CheckContatori
 * list, the device collection sheet that copies them into IN and OUT, and
 * GamenetApparecchioActivity, including the case where the reply cannot be written to a file.
 * setUp starts and loads the gateway, resets Costanti.ST and IsModi, and selects locale 101 and
 * device code A1, so every screen opens on the same device. Field values are compared as formatted
 * text with a comma and two decimals, so 1250.5 is expected as "1250,50".
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static meldanex.com.age_gamenet_cash.Activities.IncassoApparecchioTest.tocca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Datagate counters the gateway (stand-in) returns, on CheckContatori and the Gamenet device screen. */
@RunWith(RobolectricTestRunner.class)
public class ContatoriPortaleTest {

    @Before
    public void setUp() throws Exception {
        GatewayProva.avvia();
        GatewayProva.carica();
        // These fields are set to fixed values before each test so the screens start from the same
        // state.
        Costanti.ST = "";
        Costanti.IsModi = false;
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Costanti.curAppCode = "A1";
    }

    @After
    public void tearDown() {
        GatewayProva.ferma();
    }

    /**
     * Returns the field's formatted text, not its number.
     */
    private static String valore(GamenetApparecchioActivity a, int campo) {
        return ((GamenetField) a.findViewById(campo)).getValue();
    }

    @Test
    public void contatoriDatagateMostratiEUsatiPerLIncasso() throws Exception {
        CheckContatori cc = Robolectric.buildActivity(CheckContatori.class).setup().get();
        ListView lista = cc.findViewById(R.id.listaApparecchiPortale);
        // The null check comes first and && stops there, so the condition cannot throw before the
        // adapter has been set.
        assertTrue(GatewayProva.attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1));
        View riga = lista.getAdapter().getView(0, null, lista);
        assertEquals("ABC123", ((TextView) riga.findViewById(R.id.nomeApp)).getText().toString());
        assertEquals("OK", ((TextView) riga.findViewById(R.id.ideApp)).getText().toString());
        assertEquals(1250.5, Costanti.curLocale.apparecchiPortale.getApparecchio("ABC123").getContatoreIN(), 0);
        // Stopping the reading is what makes the OK button visible. Clicking OK then closes the
        // screen.
        cc.findViewById(R.id.buttonStop).performClick();
        assertEquals(View.VISIBLE, cc.findViewById(R.id.buttonOK).getVisibility());
        cc.findViewById(R.id.buttonOK).performClick();
        assertTrue(cc.isFinishing());

        // The device sheet offers the portal reading and copies it into IN and OUT.
        Costanti.curLocale.Apparecchi.Item("A1").TipoIncasso = 3;
        SchedaIncassoApparecchio sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup().get();
        tocca(sia, "INCPOR");
        assertEquals("1250,50", IncassoApparecchioTest.valore(sia, "IN"));
        assertEquals("980,00", IncassoApparecchioTest.valore(sia, "OUT"));
    }

    @Test
    public void leggiAwpRiempieIContatoriEUnErroreDiFileSiVede() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamenetApparecchioActivity.class).putExtra("id", 5001L);
        GamenetApparecchioActivity awp = Robolectric.buildActivity(GamenetApparecchioActivity.class, intent).setup().get();
        awp.findViewById(R.id.leggi_awp).performClick();
        assertTrue(GatewayProva.attendi(() -> valore(awp, R.id.in_attuale).equals("1250,50")));
        // Each partial is the current value minus the previous one. 1250.50 − 250.50 shows a
        // previous IN of 1000.00, and 980.00 − 480.00 a previous OUT of 500.00.
        assertEquals("250,50", valore(awp, R.id.in_parziale));
        assertEquals("480,00", valore(awp, R.id.out_parziale));

        // The reply cannot be written: the error is shown (from the UI thread) and the reading stops.
        new File(SdkTarget30.getFile(SdkTarget30.TEMP_DIR), "contatori.xml").delete();
        new File(SdkTarget30.getFile(SdkTarget30.TEMP_DIR), "contatori.xml").mkdirs();
        GamenetApparecchioActivity altra = Robolectric.buildActivity(GamenetApparecchioActivity.class, intent).setup().get();
        altra.findViewById(R.id.leggi_awp).performClick();
        // The expected text comes from the app's string resource, so the comparison follows that
        // resource.
        String errore = altra.getString(R.string.message_errore_file);
        assertTrue(GatewayProva.attendi(() -> GatewayProva.messaggio().equals(errore)));
    }
}
