/*
 * Drives the movement screens through Robolectric and checks both what the screens show and the
 * MVI elements saved back to the work file. Each test logs in with accedi, opens a ListaMovimenti
 * through MainMenu's options menu, and follows every screen a button starts by reading the next
 * started intent off the shadow of the activity that launched it. The helpers keep no state of
 * their own, but they must be called in screen order, because avviata takes the pending intent and
 * checks its class. Saved entries are read back through elementi, so assertions depend on the
 * order the elements sit in the work file.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Movimentazioni: the list of one type opened from MainMenu, the new-movement form, the edit screen opened from a
 * row and the detail screen opened from the locale's Incassi tab. Causale V is BANCA (2).
 */
@RunWith(RobolectricTestRunner.class)
public class MovimentazioniTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the data written here; tests that need other movements rewrite
        // the work file after this and before logging in.
        DatiProva.prepara();
        DatiProva.scrivi();
    }

    /** MainMenu's options entry (versamenti, spese, fondocassa); the list it opens, set up. */
    private static ActivityController<ListaMovimenti> lista(int voce) {
        // MainMenu is built only to dispatch the menu item. The list is then built from the intent
        // it started, so whatever MainMenu puts in that intent decides which movement type the
        // list shows.
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(voce));
        return Robolectric.buildActivity(ListaMovimenti.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static <T extends Activity> T avviata(Activity da, Class<T> classe) {
        // getNextStartedActivity takes the pending intent, so a second call for the same launch
        // gets null. The class check fails the test if a button started a different screen.
        Intent intent = shadowOf(da).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** A tap on the date field, then that date picked in the dialog it opens. */
    private static void data(Activity a, int anno, int mese, int giorno) {
        // The date field opens a DatePickerDialog when clicked instead of taking typed text, so
        // the dialog is fetched as the latest one shown.
        a.findViewById(R.id.EditDataMov).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePickerDialog counts months from zero, so mese 2 shows as 03 in the field.
        picker.updateDate(anno, mese, giorno);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date-set callback write the field before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    private static View riga(ListaMovimenti l, int i) {
        ListView lv = l.findViewById(R.id.ListaMovimentazioni);
        // Robolectric does not lay views out on its own, so the ListView is measured and given a
        // 1000x2000 box to create its rows. getChildAt then returns the row at index i among those
        // that fit, or null past them.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        return lv.getChildAt(i);
    }

    /**
     * The total is compared as the displayed text, which uses a comma as decimal separator, for
     * example 120,50.
     */
    private static String totale(ListaMovimenti l) {
        return ((TextView) l.findViewById(R.id.ImportoTotaleMov)).getText().toString();
    }

    @Test
    public void versamentoNuovoConLaDataSceltaModificaEDettaglio() throws Exception {
        accedi();
        ActivityController<ListaMovimenti> lc = lista(R.id.versamenti);
        ListaMovimenti l = lc.get();
        assertEquals("Clicca per inserire un versamento", ((TextView) l.findViewById(R.id.TitoloListaMovimentazioni)).getText().toString());
        l.findViewById(R.id.ButtonInsertMov).performClick();
        InsertMovimentazione nuovo = avviata(l, InsertMovimentazione.class);
        data(nuovo, 2024, 2, 15);
        assertEquals("15/03/2024", ((EditText) nuovo.findViewById(R.id.EditDataMov)).getText().toString());
        // Spinner position 1 is the locale the assertion below expects to be saved as IDLOC 101.
        scegli(nuovo, R.id.spinnerSceltaLocaleMov, 1);
        scrivi(nuovo, R.id.editImportoMov, "120,50");
        scrivi(nuovo, R.id.editDescrizioneMov, "Banca");
        nuovo.findViewById(R.id.ButtonSalvaMov).performClick();
        assertTrue(nuovo.isFinishing());
        String mvi = elementi("MVI").get(1);                        // after MARIO's fondo cassa, made at login
        // DATA is stored as year, month, day, hour and minute with no separators, so the picked
        // day at midnight gives twelve digits ending in 0000.
        assertTrue(mvi, mvi.contains("<DATA>202403150000</DATA><TEXT>Banca</TEXT><IDPAR>2</IDPAR><IDLOC>101</IDLOC>")
                && mvi.contains("<TP>V</TP>"));

        // The saved movement is expected in the list only after this pause and resume cycle, which
        // is why the total is read afterwards.
        lc.pause().resume();
        assertEquals("120,50", totale(l));
        View r = riga(l, 0);
        assertEquals("15/03/2024", ((TextView) r.findViewById(R.id.DataMov)).getText().toString());
        ListView lv = l.findViewById(R.id.ListaMovimentazioni);
        // The row is tapped before its edit button is pressed; the last test depends on which
        // row's button is pressed when several rows have been tapped.
        lv.performItemClick(r, 0, 0);
        r.findViewById(R.id.ButtonSetMov).performClick();
        SchedaMovimentazione modifica = avviata(l, SchedaMovimentazione.class);
        data(modifica, 2024, 2, 16);
        scrivi(modifica, R.id.editImportoMov, "130,00");
        modifica.findViewById(R.id.ButtonSalvaMov).performClick();
        assertTrue(modifica.isFinishing());
        // The edit rewrites the same element in place: index 1 still holds it, now carrying the
        // new day.
        assertTrue(elementi("MVI").get(1).startsWith("<DATA>202403160000</DATA>"));

        // The same movement is reached again from the locale's first tab by its row key M2.
        // Because the detail screen shows the edited amount, the list, the edit screen and the
        // detail screen all read and write one element.
        ActivityController<MenuLocale> menu = LocaleProva.apri(0, 0);
        DtlMovimentazione dettaglio = LocaleProva.tocca(menu, LocaleProva.lista(menu, SchedaLocale.class), "M2", DtlMovimentazione.class).get();
        assertEquals("130,00", ((EditText) dettaglio.findViewById(R.id.editImportoMov)).getText().toString());
        data(dettaglio, 2024, 2, 17);
        dettaglio.findViewById(R.id.ButtonSalvaMov).performClick();
        assertTrue(dettaglio.isFinishing());
        assertTrue(elementi("MVI").get(1).startsWith("<DATA>202403170000</DATA>"));
    }

    /** Each list holds its own type, fondo cassa (P) with the U movements netted; after a removal the keys close up. */
    @Test
    public void listaPerTipoTotaliEChiaviDopoLaCancellazione() throws Exception {
        // Each pair becomes one MVI with PROG i+1 and a DATA ending in its index, so the file
        // order follows this array. The two V rows total 150,00.
        String[][] movimenti = {{"V", "100,00"}, {"S", "20,00"}, {"V", "50,00"}, {"P", "500,00"}, {"U", "120,00"}};
        StringBuilder mv = new StringBuilder();
        for (int i = 0; i < movimenti.length; i++)
            mv.append("<MVI><DATA>20240115090").append(i).append("</DATA><TEXT>M").append(i + 1).append("</TEXT><IDPAR>0</IDPAR>")
                    .append("<IDLOC>0</IDLOC><IMP>").append(movimenti[i][1]).append("</IMP><PROG>").append(i + 1)
                    .append("</PROG><RIF></RIF><DEL>0</DEL><TP>").append(movimenti[i][0]).append("</TP><SENT>0</SENT></MVI>");
        // The movements go into the empty MV element before login, so the fondo cassa entry made
        // at login is written after them and ends up last in the file.
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK.replace("<MV></MV>", "<MV>" + mv + "</MV>"));
        accedi();
        ListaMovimenti fondo = lista(R.id.fondocassa).get();
        // Three rows: the P and U movements above plus the one login adds.
        assertEquals(3, ((ListView) fondo.findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount());
        assertEquals("480,00", totale(fondo));                          // 500 + MARIO's 100 at login - 120

        ListaMovimenti versamenti = lista(R.id.versamenti).get();
        assertEquals(2, ((ListView) versamenti.findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount());
        assertEquals("150,00", totale(versamenti));
        // Row 0 is M1, the first V at 100,00; removing it should leave only M3 at 50,00.
        riga(versamenti, 0).findViewById(R.id.ButtonDeleteMov).performClick();
        conferma();
        // After the removal the list starts a new ListaMovimenti, so the test continues on that
        // new instance.
        versamenti = avviata(versamenti, ListaMovimenti.class);
        assertEquals(1, ((ListView) versamenti.findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount());
        assertEquals("50,00", totale(versamenti));
        riga(versamenti, 0).findViewById(R.id.ButtonSetMov).performClick();
        SchedaMovimentazione modifica = avviata(versamenti, SchedaMovimentazione.class);
        // The remaining row still opens its own movement, M3, after the keys close up.
        assertEquals("M3", ((EditText) modifica.findViewById(R.id.editDescrizioneMov)).getText().toString());
        List<String> salvati = elementi("MVI");
        // Six elements minus the removed one leave five. M2, the S movement, moves to index 0, and
        // the login entry stays last.
        assertEquals(5, salvati.size());
        assertTrue(salvati.get(0).contains("<TEXT>M2</TEXT>") && salvati.get(4).contains("<TEXT>Fondo Cassa iniziale</TEXT>"));
    }

    @Test
    public void movimentazioneRisalvataDopoErroreNonRaddoppia() throws Exception {
        accedi();
        ListaMovimenti l = lista(R.id.versamenti).get();
        l.findViewById(R.id.ButtonInsertMov).performClick();
        InsertMovimentazione nuovo = avviata(l, InsertMovimentazione.class);
        scrivi(nuovo, R.id.editImportoMov, "120,50");
        scrivi(nuovo, R.id.editDescrizioneMov, "Banca");
        // With the work file deleted, the first save fails and the form must stay open.
        assertTrue(SdkTarget30.getFile(SdkTarget30.WORK_FILE).delete());
        nuovo.findViewById(R.id.ButtonSalvaMov).performClick();
        assertFalse(nuovo.isFinishing());
        // Once the file is restored, a second save must add exactly one element. Anything kept
        // from the failed attempt would show up as a third element.
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK);
        nuovo.findViewById(R.id.ButtonSalvaMov).performClick();
        assertTrue(nuovo.isFinishing());
        assertEquals(2, elementi("MVI").size());                   // MARIO's fondo cassa and this one
    }

    @Test
    public void cancellazioneDallaRigaToccataPrimaDiUnAltraEliminaLaSuaEAggiornaSubito() throws Exception {
        String m1 = "<MVI><DATA>202401150900</DATA><TEXT>M1</TEXT><IDPAR>0</IDPAR><IDLOC>0</IDLOC><IMP>100,00</IMP>"
                + "<PROG>1</PROG><RIF></RIF><DEL>0</DEL><TP>V</TP><SENT>0</SENT></MVI>";
        // M2 differs from M1 only in its text, its amount and its PROG, so both rows are V
        // movements in one list.
        String m2 = m1.replace("M1", "M2").replace("100,00", "50,00").replace("<PROG>1", "<PROG>2");
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK.replace("<MV></MV>", "<MV>" + m1 + m2 + "</MV>"));
        accedi();
        ListaMovimenti l = lista(R.id.versamenti).get();
        ListView lv = l.findViewById(R.id.ListaMovimentazioni);
        View a = riga(l, 0), b = riga(l, 1);
        // Row a is tapped, then row b, and then a's delete button is pressed. The movement removed
        // must be M1, the one whose button was pressed, not the row tapped last.
        lv.performItemClick(a, 0, 0);
        lv.performItemClick(b, 1, 1);
        a.findViewById(R.id.ButtonDeleteMov).performClick();
        conferma();
        // M2 is now first in the file, and the total and row count change on the list instance
        // already open.
        assertTrue(elementi("MVI").get(0).contains("<TEXT>M2</TEXT>"));
        assertEquals("50,00", totale(l));
        assertEquals(1, lv.getAdapter().getCount());
    }
}
