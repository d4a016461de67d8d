/*
 * Robolectric tests of a locale's Spostamenti tab and the three-tab move editor. Each test opens a
 * locale on tab 3, taps a row to start SchedaSpostamentoOld, picks a direction and a device, and
 * may fill the Riepilogo rows through their own editors before saving. Results are checked in the
 * SPI records that elementi reads from the work file, and in the rows the tab lists after login is
 * repeated. The menu, lista and spo fields are filled by apri and tocca in that order and are read
 * by the other helpers.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Spostamenti tab and the 3-tab move editor (Direzione, Apparecch., Riepilogo). The warehouse holds AWP MAG (6001,
 * counter C1); BAR ROMA (101) has AWP 1 (5001); BAR MILANO (102) none.
 */
@RunWith(RobolectricTestRunner.class)
public class SpostamentiTest {

    /**
     * These fields are shared by the helpers: apri sets menu and lista, and tocca sets spo.
     * scheda, salva, riepilogo and valore need spo already set.
     */
    private ActivityController<MenuLocale> menu;
    private ListView lista;
    private ActivityController<SchedaSpostamentoOld> spo;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        // Login runs in setUp; a test that checks what survives a restart calls accedi again
        // itself.
        accedi();
    }

    /** The locale (0 BAR ROMA, 1 BAR MILANO) opened from MainMenu on its Spostamenti tab. */
    private void apri(int riga) throws Exception {
        // Tab 3 is Spostamenti; lista is that tab's ListView, taken from the
        // SchedaListaSpostamenti fragment.
        menu = LocaleProva.apri(riga, 3);
        lista = lista(menu, SchedaListaSpostamenti.class);
    }

    /** The row tapped; the editor it opens, on its Direzione tab. */
    private Fragment tocca(String chiave) {
        // The started editor replaces spo, so later helpers act on the move just opened.
        spo = LocaleProva.tocca(menu, lista, chiave, SchedaSpostamentoOld.class);
        return scheda(0);
    }

    private Fragment scheda(int tab) {
        ((FragmentTabHost) spo.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // The looper is idled after switching tabs so the tab's fragment is attached before it is
        // looked up by tag. The tags are Direzione, Apparecchio and Dati for tabs 0, 1 and 2.
        ShadowLooper.idleMainLooper();
        return spo.get().getSupportFragmentManager().findFragmentByTag(new String[]{"Direzione", "Apparecchio", "Dati"}[tab]);
    }

    /** On the Apparecch. tab, the device in that row. */
    private void apparecchio(int riga) {
        ListView app = scheda(1).getView().findViewById(R.id.ListaApparecchioSPO);
        // getChildAt needs the row to be laid out; row 0 is the first device the direction offers.
        app.performItemClick(app.getChildAt(riga), riga, riga);
    }

    private void salva(Fragment tab) {
        tab.getView().findViewById(R.id.ButtonSalvaSpostamento).performClick();
        torna(menu, spo.get());
    }

    /** The Riepilogo row with this key or title tapped; the editor it starts, set up. */
    private <T extends Activity> T riepilogo(String chiave, Class<T> editor) {
        // Every call switches to the Riepilogo tab first, so it also works when another tab is
        // showing.
        ListView dati = scheda(2).getView().findViewById(R.id.ListaSpostamentiDati);
        for (int i = 0; i < dati.getAdapter().getCount(); i++) {
            Object o = dati.getAdapter().getItem(i);
            if (o instanceof EntryItem && (((EntryItem) o).key.equals(chiave) || ((EntryItem) o).title.equals(chiave))) {
                dati.performItemClick(dati.getChildAt(i), i, i);
                Intent intent = shadowOf(spo.get()).getNextStartedActivity();
                // Returns null when the row starts no activity; DRT instead opens a dialog, which
                // the test then reads.
                return intent == null ? null : Robolectric.buildActivity(editor, intent).setup().get();
            }
        }
        throw new AssertionError("riga assente: " + chiave);
    }

    private String valore(String titolo) {
        // Titles are checked before keys here; rows without an EntryItem are skipped, and a
        // missing row throws.
        ListView dati = scheda(2).getView().findViewById(R.id.ListaSpostamentiDati);
        for (int i = 0; i < dati.getAdapter().getCount(); i++) {
            Object o = dati.getAdapter().getItem(i);
            if (o instanceof EntryItem && (((EntryItem) o).title.equals(titolo) || ((EntryItem) o).key.equals(titolo))) return ((EntryItem) o).Value;
        }
        throw new AssertionError("riga assente: " + titolo);
    }

    /** An editor saved: it closes and the Riepilogo tab, resumed, shows its value. */
    private void salvaEditor(Activity editor, int salva) {
        editor.findViewById(salva).performClick();
        // The assert fails if the save is refused, for instance on a rejected value, since the
        // editor then stays open.
        assertTrue(editor.isFinishing());
        spo.pause().resume();
    }

    @Test
    public void spostamentoDalMagazzinoConContatoriHopperENoteRilettoAlRiavvio() throws Exception {
        apri(0);
        assertEquals("NEW_SPO", righe(lista));
        // From BAR ROMA, warehouse to locale: device row 0 is the warehouse machine AWP MAG
        // (6001), whose counter C1 and hopper HS1 appear on Riepilogo.
        tocca("NEW_SPO").getView().findViewById(R.id.RadioMagLoc).performClick();
        apparecchio(0);
        SpoSchedaContatore contatore = riepilogo("C1", SpoSchedaContatore.class);
        scrivi(contatore, R.id.EditContatoreAttuale, "250");
        salvaEditor(contatore, R.id.ButtonSalvaIncasso);
        SpoSchedaInserimentoHopper hopper = riepilogo("HS1", SpoSchedaInserimentoHopper.class);
        scrivi(hopper, R.id.EditHopperImporto, "40");
        salvaEditor(hopper, R.id.ButtonSalvaHopper);
        SpoInsNote nota = riepilogo("NOTE", SpoInsNote.class);
        scrivi(nota, R.id.editTesto, "Consegnato");
        salvaEditor(nota, R.id.buttonSalvaTesto);
        riepilogo("DRT", Activity.class);
        // The duration row opens an input dialog; 45 entered there is stored as DURATA.
        AlertDialog durata = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(durata).getView()).setText("45");
        durata.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        salva(scheda(2));
        // The SPI record stores counters with comma decimals and a zero OLD reading: C1 goes to
        // 250,00 and HS1 to 40,00.
        String spi = elementi("SPI").get(0);
        for (String campo : new String[]{"<APPID>6001</APPID>", "<FROMTP>M</FROMTP><TOID>101</TOID><TOTP>L</TOTP>", "<NOTE>Consegnato</NOTE>",
                "<DURATA>45</DURATA>", "<TP>C1</TP><OLD>0,00</OLD><PZ>1,00</PZ><NEW>250,00</NEW>", "<TP>HS1</TP><OLD>0,00</OLD><PZ>1,00</PZ><NEW>40,00</NEW>"})
            assertTrue(campo + " in " + spi, spi.contains(campo));

        // Logging in again and reopening the tab shows the move as S1 on device AWP MAG, with
        // every field reloaded.
        accedi();
        apri(0);
        assertEquals("NEW_SPO S1:M1 AWP MAG", righe(lista));
        tocca("S1");
        assertEquals("Magazzino", valore("Provenienza"));
        assertEquals("Consegnato", valore("Note"));
        assertEquals("45", valore("Durata spostamento (minuti)"));
        assertEquals("250,00", valore("Contatore IN"));

        // Saved again without typing, the counter and the hopper keep their readings.
        salvaEditor(riepilogo("C1", SpoSchedaContatore.class), R.id.ButtonSalvaIncasso);
        salvaEditor(riepilogo("HS1", SpoSchedaInserimentoHopper.class), R.id.ButtonSalvaHopper);
        assertEquals("250,00", valore("Contatore IN"));
        assertEquals("40,00", valore("HS1"));
    }

    /** SpoDati on a saved move with another apparecchio chosen: Save puts a move for that apparecchio in its place. */
    @Test
    public void spoDatiConUnAltroApparecchioSostituisceLoSpostamento() throws Exception {
        apri(0);
        // Locale to warehouse from BAR ROMA, device row 0 = AWP 1; saving from tab 1 stores move
        // S1.
        tocca("NEW_SPO").getView().findViewById(R.id.RadioLocMag).performClick();
        apparecchio(0);
        salva(scheda(1));
        // These Costanti values are set by hand so SpoDati, hosted in a bare FragmentActivity,
        // edits S1 with the warehouse device A1 / MA1 chosen.
        Costanti.curSpostamento = Costanti.spostamenti.mCol.get("S1");
        Costanti.Globalboolean = true;
        Costanti.DirSelection = 1;
        Costanti.CurSpoAppCode = "A1";
        Costanti.SpoAppSelected = "MA1";
        SpoDati dati = new SpoDati();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, dati).commitNow();
        dati.getView().findViewById(R.id.ButtonSalvaSpostamento).performClick();
        List<String> spi = elementi("SPI");
        // Exactly one SPI remains: the saved move was replaced rather than joined by a second. The
        // replacement carries device 6001 going from the warehouse to 101.
        assertEquals(1, spi.size());
        assertTrue(spi.get(0), spi.get(0).contains("<APPID>6001</APPID>") && spi.get(0).contains("<FROMTP>M</FROMTP><TOID>101</TOID><TOTP>L</TOTP>"));
    }

    /**
     * A move from BAR ROMA to BAR MILANO, BAR ROMA being the second worked locale in the origin spinner: reopened and
     * saved from either end it keeps its origin and destination. Each tab lists the moves that touch its locale.
     */
    @Test
    public void spostamentoTraLocaliRiapertoTieneProvenienzaEDestinazione() throws Exception {
        // Three moves build up: S1 warehouse to BAR MILANO, S2 BAR ROMA to warehouse, then S3
        // between the two locales.
        apri(1);
        tocca("NEW_SPO").getView().findViewById(R.id.RadioMagLoc).performClick();
        apparecchio(0);
        salva(scheda(1));
        apri(0);
        tocca("NEW_SPO").getView().findViewById(R.id.RadioLocMag).performClick();
        apparecchio(0);
        salva(scheda(1));
        apri(1);
        Fragment direzione = tocca("NEW_SPO");
        direzione.getView().findViewById(R.id.RadioLocLoc).performClick();
        ((Spinner) direzione.getView().findViewById(R.id.SpinnerSpoDirectionL)).setSelection(1);
        apparecchio(0);
        salva(scheda(1));
        assertEquals("<FROMID>101</FROMID><FROMTP>L</FROMTP><TOID>102</TOID><TOTP>L</TOTP>", estremi(2));
        // BAR MILANO lists S1 and S3 but not S2, which does not touch it.
        assertEquals("NEW_SPO S1:M1 AWP MAG S3:C1 AWP 1", righe(lista));

        apri(1);
        salva(tocca("S3"));
        assertEquals("<FROMID>101</FROMID><FROMTP>L</FROMTP><TOID>102</TOID><TOTP>L</TOTP>", estremi(2));
        apri(0);
        // From BAR ROMA the list shows S2 and S3 but not S1. Saving S3 from this end again leaves
        // 101 as origin and 102 as destination.
        assertEquals("NEW_SPO S2:C1 AWP 1 S3:C1 AWP 1", righe(lista));
        salva(tocca("S3"));
        assertEquals("<FROMID>101</FROMID><FROMTP>L</FROMTP><TOID>102</TOID><TOTP>L</TOTP>", estremi(2));
    }

    /** Origin and destination of the move in that position of work.lst. */
    private static String estremi(int i) throws Exception {
        List<String> spi = elementi("SPI");
        // The substring depends on FROMID coming before DATAP in the record. If either tag is
        // missing, indexOf returns -1 and substring throws.
        String s = spi.get(i);
        return s.substring(s.indexOf("<FROMID>"), s.indexOf("<DATAP"));
    }
}
