/*
 * Robolectric tests that drive one device's collection sheet (SchedaIncassoApparecchio) and the
 * editors that its rows and floating menu start, then check what those editors write back into the
 * shared Costanti state, into the sheet's rows and into the work file. setUp rebuilds the test
 * data, logs into a locale, resets the global flags the sheet reads, and selects locale 101 and
 * device A1, so every test starts from the same device. Each editor is built from the Intent that
 * a sheet row or menu entry started, so the sheet must be set up first. After an editor saves, the
 * sheet is cycled with pause().resume() so that it rereads the changed values before its rows are
 * checked.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.parameters.ClsCausale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The devices tab and one device's collection sheet with the editors its rows and FAB open. */
@RunWith(RobolectricTestRunner.class)
public class IncassoApparecchioTest {

    /**
     * Device A1 as loaded in setUp. Tests change its fields directly before building the sheet,
     * and they assert on it after an editor acts, because the sheet and the editors reach the same
     * object through Costanti.curLocale.
     */
    private ClsApparecchio awp;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        LocaleProva.accedi();
        // Costanti fields are static and outlive a single test, so every flag the sheet reads is
        // reset here. Tests that need a feature string set ST themselves, such as "HOPDTL|" or
        // "HOPNOCH|", before they build the sheet.
        Costanti.ST = "";
        Costanti.AlertIncassoNegativo = false;
        Costanti.canSaveAuth = false;
        Costanti.resumedByAuth = false;
        // The locale is loaded from the data files written above, so it must come after
        // DatiProva.scrivi. curLocale and curAppCode together pick the device the sheet shows, so
        // both must be set before any activity is built.
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Costanti.curAppCode = "A1";
        awp = Costanti.curLocale.Apparecchi.Item("A1");
        awp.TipoIncasso = 3; // IN and OUT
    }

    /** Taps the sheet's row with that key; the Intent it starts. */
    static Intent tocca(Activity scheda, String chiave) {
        // Walks the adapter and skips rows that are not EntryItem, then clicks the first row whose
        // key matches, using i as both position and id. getNextStartedActivity removes the Intent
        // from the application's queue, so a second call returns the next start and not this one.
        // A missing key fails the test and names the key.
        ListView lista = scheda.findViewById(R.id.listaInformazioni);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) instanceof EntryItem && ((EntryItem) lista.getAdapter().getItem(i)).key.equals(chiave)) {
                lista.performItemClick(lista, i, i);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        throw new AssertionError("riga assente: " + chiave);
    }

    /** The value the sheet shows on the row with that key (or title). */
    static String valore(Activity scheda, String chiave) {
        // A row matches on its key or on its visible title, and the first match wins. The value
        // comes back exactly as the sheet formatted it, with a comma as decimal mark, for example
        // "1100,00".
        ListView lista = scheda.findViewById(R.id.listaInformazioni);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) instanceof EntryItem) {
                EntryItem e = (EntryItem) lista.getAdapter().getItem(i);
                if (e.key.equals(chiave) || e.title.equals(chiave)) return e.Value;
            }
        throw new AssertionError("riga assente: " + chiave);
    }

    /** The FAB menu row at that position. */
    static void fab(Activity scheda, int riga) {
        // The FAB is clicked first so that the menu is open, then the child at index riga (counted
        // from 0) of fabMenu is clicked. Positions therefore depend on which entries the current
        // device and flags put into the menu.
        scheda.findViewById(R.id.fab).performClick();
        ((ViewGroup) scheda.findViewById(R.id.fabMenu)).getChildAt(riga).performClick();
    }

    private static String testo(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void schedaApparecchiCercaEApreLaSchedaPerCategoria() throws Exception {
        // The devices tab is found by type among the menu's fragments. If it is absent, scheda
        // stays null and getView throws.
        ActivityController<MenuLocale> menu = LocaleProva.apri(0, 1);
        Fragment scheda = null;
        for (Fragment f : menu.get().getSupportFragmentManager().getFragments())
            if (f instanceof SchedaListaApparecchi) scheda = f;
        ListView lista = scheda.getView().findViewById(R.id.listaInformazioni);
        EditText ricerca = scheda.getView().findViewById(R.id.editRicerca);
        // The search text filters the list: "xyz" matches no device and "abc1" matches exactly
        // one, which the click below then opens.
        ricerca.setText("xyz");
        assertEquals(0, lista.getAdapter().getCount());
        ricerca.setText("abc1");
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(lista, 0, 0);
        assertEquals(SchedaIncassoApparecchio.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());

        // Only the category of the same device is changed before the second click. The editor that
        // opens switches to SchedaIncassoChange, so the choice is made from the device at click
        // time.
        Costanti.curLocale.Apparecchi.Item("A1").Categoria = "CHA";
        lista.performItemClick(lista, 0, 0);
        assertEquals(SchedaIncassoChange.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contatoriInOutConAvantiEIndietroEIncassoRicalcolato() throws Exception {
        ActivityController<SchedaIncassoApparecchio> sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup();
        // The IN row passes the counter code C1 in the package-prefixed CHOICE extra, and the
        // counter editor starts on that counter.
        Intent in = tocca(sia.get(), "IN");
        assertEquals("C1", in.getStringExtra(RuntimeEnvironment.getApplication().getPackageName() + ".CHOICE"));
        SchedaContatore sc = Robolectric.buildActivity(SchedaContatore.class, in).setup().get();
        assertEquals("1000,00", testo(sc, R.id.EditStaticoContPrecedente));
        ((EditText) sc.findViewById(R.id.EditContatoreAttuale)).setText("1100");
        // Partial = current - previous: 1100 - 1000 = 100.
        assertEquals("100,00", testo(sc, R.id.EditStaticoContParziale));
        // Forward moves to the next counter (OUT), whose previous reading is 500, so 530 gives a
        // partial of 30.
        sc.findViewById(R.id.ButtonForward).performClick();
        assertEquals("500,00", testo(sc, R.id.EditStaticoContPrecedente));
        ((EditText) sc.findViewById(R.id.EditContatoreAttuale)).setText("530");
        assertEquals("30,00", testo(sc, R.id.EditStaticoContParziale));
        sc.findViewById(R.id.ButtonBack).performClick(); // saves OUT, back on IN
        // Coming back shows the IN value entered earlier, so moving between counters keeps each
        // counter's new reading.
        assertEquals("1100,00", testo(sc, R.id.EditContatoreAttuale));
        sc.findViewById(R.id.ButtonForward).performClick();
        ((EditText) sc.findViewById(R.id.EditContatoreAttuale)).setText("550");
        sc.findViewById(R.id.ButtonSalvaIncasso).performClick();
        assertTrue(sc.isFinishing());

        sia.pause().resume();
        assertEquals("1100,00", valore(sia.get(), "IN"));
        assertEquals("550,00", valore(sia.get(), "OUT"));
        // Collection = IN partial - OUT partial = (1100 - 1000) - (550 - 500) = 100 - 50 = 50.
        assertEquals("50,00", valore(sia.get(), "Incasso"));
        assertFalse(Costanti.IsModi);
        // The saved OUT reading of 550 is persisted in the work file.
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<NEW>550"));
    }

    /**
     * Adds a hopper level counter with a unit price and old and new readings. It must run before
     * the sheet is built, so that the sheet has an LH-<tipo> row for it.
     */
    private void livello(String tipo, double prezzo, double vecchio, double nuovo) {
        ClsContatore h = new ClsContatore();
        h.Tipo = tipo;
        h.Prezzo = prezzo;
        h.cnOld = vecchio;
        h.cnNew = nuovo;
        awp.ContatoriHopper.Add(h);
    }

    @Test
    public void livelliHopperERefillDalleRigheDelFoglio() throws Exception {
        // The HOPDTL feature flag is set before the sheet is built, and the test then expects the
        // hopper level rows LH-H1 and LH-H2 on the sheet.
        Costanti.ST = "HOPDTL|";
        livello("H1", 1, 100, 0);
        livello("H2", 2, 50, 0);
        ActivityController<SchedaIncassoApparecchio> sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup();
        SchedaLivelloHopper slh = Robolectric.buildActivity(SchedaLivelloHopper.class, tocca(sia.get(), "LH-H1")).setup().get();
        ((EditText) slh.findViewById(R.id.EditContatoreAttuale)).setText("130");
        slh.findViewById(R.id.ButtonForward).performClick();
        // Forward moves from H1 to H2, whose old reading is 50, so 60 gives a partial of 10.
        assertEquals("50,00", testo(slh, R.id.EditStaticoContPrecedente));
        ((EditText) slh.findViewById(R.id.EditContatoreAttuale)).setText("60");
        assertEquals("10,00", testo(slh, R.id.EditStaticoContParziale));
        slh.findViewById(R.id.ButtonSalvaIncasso).performClick();
        sia.pause().resume();
        assertEquals("130,00", valore(sia.get(), "LH-H1"));
        assertEquals("50,00", valore(sia.get(), "RFSOC")); // 30 x 1 + 10 x 2, all to the societa

        // Refill recovered: stored negative, shown again as its size with "Recuperato".
        SchedaInserimentoIncassoGen sig = Robolectric.buildActivity(SchedaInserimentoIncassoGen.class, tocca(sia.get(), "RFSOC")).setup().get();
        ((Spinner) sig.findViewById(R.id.SpinnerTipoInserimentoIncGen)).setSelection(1);
        // The spinner's selection is delivered through the main looper, so it is idled before the
        // amount is typed and saved.
        ShadowLooper.idleMainLooper();
        ((EditText) sig.findViewById(R.id.EditImportoSchedaInserimentoIncGen)).setText("20");
        sig.findViewById(R.id.ButtonSalvaschedaInserimentoGen).performClick();
        sia.pause().resume();
        assertEquals("-20,00", valore(sia.get(), "RFSOC"));
        // Reopening the row restores type position 1 and the positive amount. The amount field
        // holds the double's plain text form "20.0", not the comma-formatted value.
        sig = Robolectric.buildActivity(SchedaInserimentoIncassoGen.class, tocca(sia.get(), "RFSOC")).setup().get();
        assertEquals(1, ((Spinner) sig.findViewById(R.id.SpinnerTipoInserimentoIncGen)).getSelectedItemPosition());
        assertEquals("20.0", testo(sig, R.id.EditImportoSchedaInserimentoIncGen));
    }

    @Test
    public void fotoEContatoriFineAnnoDalMenu() throws Exception {
        // The device is set to nolDedicato with nolComma6 for this test, which then expects the
        // photo entry at menu position 1 and the year-end entry at position 2.
        awp.Tipo = ndEnumCls.nolTipoEnum.nolDedicato;
        awp.Comma = ndEnumCls.nolCommaEnum.nolComma6;
        ActivityController<SchedaIncassoApparecchio> sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup();
        fab(sia.get(), 1);
        // The photo entry starts a chooser for a result, and the camera Intent is wrapped in its
        // EXTRA_INTENT.
        Intent scelta = shadowOf(sia.get()).getNextStartedActivityForResult().intent;
        Intent camera = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri foto = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must use the app package as its authority, and its file name must start
        // with the expected prefix.
        assertEquals("meldanex.com.age_gamenet_cash", foto.getAuthority());
        assertTrue(foto.getPath(), foto.getLastPathSegment().startsWith("BAR ROMA_ABC123_"));

        // Year-end counters: December to February only, created by the editor's first opening. Out of that
        // period the menu refuses, and the editor is checked on counters a route brings.
        fab(sia.get(), 2);
        Intent fineAnno = shadowOf(sia.get()).getNextStartedActivity();
        // periodoContatoriFinali depends on the current date, so the test accepts either outcome
        // and then checks the editor in both cases.
        if (awp.periodoContatoriFinali()) {
            assertEquals(SchedaContatoriFinali.class.getName(), fineAnno.getComponent().getClassName());
        } else {
            assertEquals("Non puoi inserire i contatori finali in questo periodo!",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            for (String fa : new String[]{"FA1", "FA2"}) {
                ClsContatore c = new ClsContatore();
                c.Tipo = fa;
                awp.Contatori.Add(c);
            }
            fineAnno = new Intent(sia.get(), SchedaContatoriFinali.class);
        }
        // The editor takes the first counter (FA1) and, after Forward, the second (FA2), each with
        // the value typed before the step.
        SchedaContatoriFinali scf = Robolectric.buildActivity(SchedaContatoriFinali.class, fineAnno).setup().get();
        ((EditText) scf.findViewById(R.id.EditContatoreAttuale)).setText("111");
        scf.findViewById(R.id.ButtonForward).performClick();
        ((EditText) scf.findViewById(R.id.EditContatoreAttuale)).setText("222");
        scf.findViewById(R.id.ButtonSalvaIncasso).performClick();
        assertTrue(scf.isFinishing());
        sia.pause().resume();
        assertEquals("111,00", valore(sia.get(), "FA1"));
        assertEquals("222,00", valore(sia.get(), "FA2"));
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).contains("<TP>FA2</TP>"));
    }

    @Test
    public void chiudiHopperESenzaDiEssoLeVociSeguentiFannoLaLoroAzione() throws Exception {
        // These balances sum to 20 + 5 = 25, which closing the hopper books as RefillSocieta =
        // -25.
        awp.HopperSaldoSoc = 20;
        awp.HopperSaldoRefillSoc = 5;
        SchedaIncassoApparecchio chiudi = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup().get();
        fab(chiudi, 4); // Chiudi Hopper: the societa's hopper money is recovered
        assertEquals("SI", valore(chiudi, "Hopper Chiuso"));
        assertEquals(-25.0, awp.RefillSocieta, 0);

        // The closed state is cleared and the HOPNOCH flag is set, and the next sheet is built
        // fresh with a hopper level and a pending serial reading.
        awp.HopperChiuso = 0;
        Costanti.ST = "HOPNOCH|";
        // A price of 1 times (130 - 100) gives 30, the value RefillSocieta takes after the hopper
        // counters are used.
        livello("H1", 1, 100, 130);
        ClsLettura lettura = new ClsLettura();
        lettura.Tipo = "Seriale";
        // The raw fields 120000 and 60000 end up as the C1 and C2 readings 1200.0 and 600.0, which
        // is a division by 100.
        lettura.StringaLetta = "113~0008~15.12.26~ABC123~0~120000~60000~";
        Costanti.Letture.Add(lettura);
        SchedaIncassoApparecchio sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup().get();
        // With these flags and a pending reading, the menu has six entries. Position 4 now uses
        // the hopper counters instead of closing the hopper, so HopperChiuso stays 0.
        assertEquals(6, ((ViewGroup) sia.findViewById(R.id.fabMenu)).getChildCount());
        fab(sia, 4); // Utilizza Contatori Hopper
        assertEquals(0, awp.HopperChiuso);
        assertEquals(30.0, awp.RefillSocieta, 0);
        fab(sia, 5); // Utilizza Lettura Seriale
        assertEquals(1200.0, awp.Contatori.Item("C1").cnNew, 0);
        assertEquals(600.0, awp.Contatori.Item("C2").cnNew, 0);
    }

    @Test
    public void incassoEffettivoSalvaLaCausaleSceltaEIndietroLasciaIlBonus() throws Exception {
        // A second cause is appended so that spinner position 1 selects idCausale "9".
        ClsCausale seconda = new ClsCausale();
        seconda.idCausale = "9";
        seconda.tipo = "SCA";
        seconda.descrizione = "MONETE ESTERE";
        Costanti.causali.add(seconda);
        // These readings give a theoretical collection of (1100 - 1000) - (550 - 500) = 50.
        awp.Contatori.Item("C1").cnNew = 1100;
        awp.Contatori.Item("C2").cnNew = 550;
        awp.Bonus = 5;
        ActivityController<SchedaIncassoApparecchio> sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup();
        SchedaIncassoEffettivo sie = Robolectric.buildActivity(SchedaIncassoEffettivo.class, tocca(sia.get(), "INCEFF")).setup().get();
        // Going back without saving must leave the device's bonus unchanged.
        sie.onBackPressed();
        assertEquals(5.0, awp.Bonus, 0);

        sie = Robolectric.buildActivity(SchedaIncassoEffettivo.class, tocca(sia.get(), "INCEFF")).setup().get();
        assertEquals("50,00", testo(sie, R.id.EditStaticoIncTeorico));
        ((EditText) sie.findViewById(R.id.EditIncassoEffettivo)).setText("45");
        // Shortfall = theoretical - actual = 50 - 45 = 5.
        assertEquals("5,00", testo(sie, R.id.EditIncassoScarto));
        ((Spinner) sie.findViewById(R.id.SpinnerIncassoCausale)).setSelection(1);
        // The spinner's selection listener runs on the main looper, so it is idled before saving,
        // or the chosen cause would not be stored.
        ShadowLooper.idleMainLooper();
        sie.findViewById(R.id.ButtonSalvaIncasso).performClick();
        assertEquals("9", awp.getIdScarto());
        sia.pause().resume();
        assertEquals("5,00", valore(sia.get(), "Scarto"));
        assertEquals("45,00", valore(sia.get(), "INCEFF"));
    }

    @Test
    public void bonusAssorbitoEPoiAnnullaRipristinaIlBonusDiPartenza() throws Exception {
        awp.Bonus = 5;
        ActivityController<SchedaIncassoApparecchio> sia = Robolectric.buildActivity(SchedaIncassoApparecchio.class).setup();
        SchedaIncassoEffettivo sie = Robolectric.buildActivity(SchedaIncassoEffettivo.class, tocca(sia.get(), "INCEFF")).setup().get();
        // Absorbing sets the bonus on the device object at once, and cancelling then restores the
        // bonus the editor started with.
        sie.findViewById(R.id.ButtonAssorbi).performClick();
        assertEquals(0.0, awp.Bonus, 0);
        sie.findViewById(R.id.ButtonAnnullaIncasso).performClick();
        assertTrue(sie.isFinishing());
        assertEquals(5.0, awp.Bonus, 0);
    }
}
