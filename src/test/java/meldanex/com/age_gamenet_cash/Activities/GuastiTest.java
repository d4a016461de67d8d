/*
 * Tests for BAR ROMA's Guasti tab and the SchedaGuasto form: adding, editing, reopening, deleting,
 * closed state, technician, the storico call to GatewayProva, and keys after a deletion. setUp
 * writes the route with extra causali. apri can rewrite the work file's GU section, then opens the
 * tab and keeps the menu and list in fields. Rows are keyed NEW_GUA, G1, G2 and so on, and tocca
 * opens a row by key. salva and cancella go through torna, so the menu gets the form's result
 * before the list or the saved GUI elements are checked.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Guasti tab of BAR ROMA (101) and the guasto form. The route has "GUA" causali TELEFONO (1) and GESTORE (2) and
 * an "INT" causale; LUIGI (id 8) is the only technician; AWP 1 (5001) the only device.
 */
@RunWith(RobolectricTestRunner.class)
public class GuastiTest {

    /**
     * The string ends with "</CA>" because it replaces the closing tag in the data, which places
     * the three CAI inside the CA section. The two entries with ID 1 differ by TIPO.
     */
    private static final String CAUSALI = "<CAI><ID>1</ID><TEXT>TELEFONO</TEXT><TIPO>GUA</TIPO></CAI>"
            + "<CAI><ID>2</ID><TEXT>GESTORE</TEXT><TIPO>GUA</TIPO></CAI><CAI><ID>1</ID><TEXT>RIPARAZIONE</TEXT><TIPO>INT</TIPO></CAI></CA>";
    /**
     * This text must match the work file's GUI exactly. If it differs, the replace in apri finds
     * nothing and the GU section stays as it was.
     */
    private static final String GUASTO = "<GUI><ID>1</ID><IDL>101</IDL><DATAA>202401150900</DATAA><DATAC></DATAC><STATOG>APERTO</STATOG>"
            + "<STATON>Bloccato</STATON><DESCR>Non accetta monete</DESCR><PROG>0</PROG><APPID>5001</APPID><APPTP>1</APPTP>"
            + "<RIF></RIF><LIVU>0</LIVU><NOME>AWP 1</NOME></GUI>";

    /**
     * Both fields are set by apri, so every test calls apri before using tocca, salva or cancella.
     */
    private ActivityController<MenuLocale> menu;
    private ListView lista;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        DatiProva.scrivi(SdkTarget30.DATA_FILE, DatiProva.DATA.replace("</CA>", CAUSALI));
    }

    /** The route's guasti section replaced by these GUI (null: no GU section at all), then BAR ROMA's Guasti tab. */
    private void apri(String... guasti) throws Exception {
        // With no arguments the work file stays as setUp wrote it. With a single null the GU
        // section is removed. Otherwise the given GUI are joined into a new section.
        if (guasti.length > 0)
            DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK.replace("<GU>" + GUASTO + "</GU>",
                    guasti[0] == null ? "" : "<GU>" + String.join("", guasti) + "</GU>"));
        accedi();
        menu = LocaleProva.apri(0, 2);
        lista = lista(menu, SchedaListaGuasti.class);
    }

    private SchedaGuasto tocca(String chiave) {
        return LocaleProva.tocca(menu, lista, chiave, SchedaGuasto.class).get();
    }

    /**
     * Saves, then hands the form's result back to the menu through torna.
     */
    private void salva(SchedaGuasto g) {
        g.findViewById(R.id.ButtonSalvaGuasto).performClick();
        torna(menu, g);
    }

    /**
     * Deleting asks for confirmation, which conferma accepts before the result goes back.
     */
    private void cancella(SchedaGuasto g) {
        g.findViewById(R.id.ButtonCancellaGuasto).performClick();
        conferma();
        torna(menu, g);
    }

    @Test
    public void guastoNuovoModificatoECancellatoNelLavoro() throws Exception {
        apri();
        // The existing guasto for AWP 1 is G1, after the NEW_GUA row.
        assertEquals("NEW_GUA G1:AWP 1", righe(lista));
        SchedaGuasto g = tocca("NEW_GUA");
        // Position 1 picks LUIGI (IDTEC 8), urgency position 2 is stored as Basso, and reporter
        // position 1 is GESTORE, causale 2.
        scegli(g, R.id.spinnerTecnico, 1);
        scegli(g, R.id.SpinnerUrgenzaGuasto, 2);
        scegli(g, R.id.spinnerSegnalatoDa, 1);
        g.findViewById(R.id.RadioStatoFunzionante).performClick();
        g.findViewById(R.id.editInizioIntervento).performClick();
        TimePickerDialog ora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 is stored as ORADA ending in 0905 after eight digits, and reopening shows it as
        // "09:05".
        ora.updateTime(9, 5);
        ora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scrivi(g, R.id.editDescrizioneGuasto, "Schermo nero");
        salva(g);
        assertEquals("NEW_GUA G1:AWP 1 G2:AWP 1", righe(lista));
        // Index 1 is the new element, which follows the existing one.
        String gui = elementi("GUI").get(1);
        for (String campo : new String[]{"<IDL>101</IDL>", "<APPID>5001</APPID>", "<IDTEC>8</IDTEC>", "<LIVU>Basso</LIVU>",
                "<PARGUASTO>2</PARGUASTO>", "<STATOG>Aperto</STATOG>", "<STATON>Funzionante</STATON>", "<DESCR>Schermo nero</DESCR>"})
            assertTrue(campo + " in " + gui, gui.contains(campo));
        assertTrue(gui, gui.matches(".*<ORADA>\\d{8}0905</ORADA>.*"));

        g = tocca("G2");
        assertEquals("09:05", ((EditText) g.findViewById(R.id.editInizioIntervento)).getText().toString());
        assertEquals(2, ((Spinner) g.findViewById(R.id.SpinnerUrgenzaGuasto)).getSelectedItemPosition());
        // Saving an edit replaces G2 in place: the rows and the GUI count stay the same.
        scrivi(g, R.id.editDescrizioneGuasto, "Schermo nero, riavviato");
        salva(g);
        assertEquals("NEW_GUA G1:AWP 1 G2:AWP 1", righe(lista));
        List<String> salvati = elementi("GUI");
        assertEquals(2, salvati.size());
        // DESCR is followed directly by APPID, so the saved order of elements is part of what is
        // checked.
        assertTrue(salvati.get(1), salvati.get(1).contains("<DESCR>Schermo nero, riavviato</DESCR><APPID>5001</APPID>"));

        cancella(tocca("G2"));
        assertEquals("NEW_GUA G1:AWP 1", righe(lista));
        assertEquals(1, elementi("GUI").size());
    }

    @Test
    public void guastoRisalvatoDopoErroreNonRaddoppia() throws Exception {
        apri();
        SchedaGuasto g = tocca("NEW_GUA");
        scrivi(g, R.id.editDescrizioneGuasto, "Schermo nero");
        // With the work file deleted, the save fails and the form stays open. After the file is
        // rewritten, saving again adds exactly one GUI, so the failed attempt is not counted
        // twice.
        assertTrue(SdkTarget30.getFile(SdkTarget30.WORK_FILE).delete());
        g.findViewById(R.id.ButtonSalvaGuasto).performClick();
        assertFalse(g.isFinishing());
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK);
        salva(g);
        assertEquals("NEW_GUA G1:AWP 1 G2:AWP 1", righe(lista));
        assertEquals(2, elementi("GUI").size());
    }

    // Storico, from the stand-in gateway's interventions of AWP 1
    @Test
    public void storicoMostraGliInterventiDellApparecchio() throws Exception {
        GatewayProva.avvia();
        // The gateway is stopped in finally, so it is stopped even when an assertion fails.
        try {
            // Replacing DatiProva.GATEWAY with GatewayProva.url points the route at the gateway
            // just started.
            DatiProva.scrivi(SdkTarget30.DATA_FILE, DatiProva.DATA.replace("</CA>", CAUSALI).replace(DatiProva.GATEWAY, GatewayProva.url));
            apri();
            new ClsLocalSetting().SetDefaultGw(RuntimeEnvironment.getApplication(), 1);
            SchedaGuasto g = tocca("G1");
            g.findViewById(R.id.ButtonStoricorGuasto).performClick();
            Intent storico = DatiProva.attendiAvvio();
            assertEquals(ListaInterventi.class.getName(), storico.getComponent().getClassName());
            ListaInterventi li = Robolectric.buildActivity(ListaInterventi.class, storico).setup().get();
            // The header text has two spaces between C1 and the device name.
            assertEquals("C1  AWP 1", ((TextView) li.findViewById(R.id.Descrizione)).getText().toString());
            ListView interventi = li.findViewById(R.id.ListaRiepilogo);
            assertEquals(2, interventi.getAdapter().getCount());
            // Position 1 is the second intervention, "Schermo nero".
            TextView testo = interventi.getAdapter().getView(1, null, interventi).findViewById(R.id.Testo);
            assertEquals("Schermo nero", testo.getText().toString());
        } finally {
            GatewayProva.ferma();
        }
    }

    /** A route with no GU section: the first guasto is saved (GU made), then deleted. */
    @Test
    public void senzaSezioneGuastiSalvaECancella() throws Exception {
        // The cast passes an array holding one null. A bare null would make guasti itself null,
        // and guasti.length would throw.
        apri((String) null);
        SchedaGuasto g = tocca("NEW_GUA");
        salva(g);
        assertEquals("NEW_GUA G1:AWP 1", righe(lista));
        assertEquals(1, elementi("GUI").size());
        // Deleting the only guasto leaves no GUI elements, and the list shows just NEW_GUA.
        cancella(tocca("G1"));
        assertEquals("NEW_GUA", righe(lista));
        assertEquals(0, elementi("GUI").size());
    }

    @Test
    public void guastoChiusoModificatoRestaChiuso() throws Exception {
        // A closed guasto must open with the Chiuso button checked, and after saving it must still
        // be Chiuso with a 12-digit DATAC.
        apri(GUASTO.replace("<DATAC></DATAC><STATOG>APERTO", "<DATAC>202401151000</DATAC><STATOG>Chiuso"));
        SchedaGuasto g = tocca("G1");
        assertEquals(R.id.RadioStatoChiuso, ((RadioGroup) g.findViewById(R.id.RadioGroupStato)).getCheckedRadioButtonId());
        salva(g);
        String gui = elementi("GUI").get(0);
        assertTrue(gui, gui.contains("<STATOG>Chiuso</STATOG>") && gui.matches(".*<DATAC>\\d{12}</DATAC>.*"));
    }

    /** An edited guasto shows and keeps its own technician, not the default (none here). */
    @Test
    public void guastoModificatoTieneIlSuoTecnico() throws Exception {
        apri(GUASTO.replace("<LIVU>", "<IDTEC>8</IDTEC><LIVU>"));
        SchedaGuasto g = tocca("G1");
        // Position 1 is LUIGI, the same position that produced IDTEC 8 for a new guasto.
        assertEquals(1, ((Spinner) g.findViewById(R.id.spinnerTecnico)).getSelectedItemPosition());
        salva(g);
        assertTrue(elementi("GUI").get(0).contains("<IDTEC>8</IDTEC>"));
    }

    /** The tab lists only this locale's guasti; after a removal the keys close up and each row still opens its own. */
    @Test
    public void soloGuastiDelLocaleEChiaviDopoLaCancellazione() throws Exception {
        // Keys follow position in the GU section, including another locale's entries. Uno is G1,
        // Due (locale 102) is G2 and is not listed, and Tre is G3. After Uno is deleted the keys
        // close up: Due becomes G1 and Tre becomes G2.
        String nuovo = GUASTO.replace("<ID>1</ID>", "<ID>0</ID>");
        apri(nuovo.replace("Non accetta monete", "Uno"), nuovo.replace("<IDL>101", "<IDL>102").replace("Non accetta monete", "Due"),
                nuovo.replace("Non accetta monete", "Tre"));
        assertEquals("NEW_GUA G1:AWP 1 G3:AWP 1", righe(lista));
        cancella(tocca("G1"));
        assertEquals("NEW_GUA G2:AWP 1", righe(lista));
        SchedaGuasto g = tocca("G2");
        assertEquals("Tre", ((EditText) g.findViewById(R.id.editDescrizioneGuasto)).getText().toString());
        List<String> salvati = elementi("GUI");
        assertEquals(2, salvati.size());
        // The remaining elements keep their order, Due and then Tre.
        assertTrue(salvati.get(0).contains("<DESCR>Due</DESCR>") && salvati.get(1).contains("<DESCR>Tre</DESCR>"));
    }
}
