package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static meldanex.com.age_gamenet_cash.Activities.IncassoApparecchioTest.fab;
import static meldanex.com.age_gamenet_cash.Activities.IncassoApparecchioTest.tocca;
import static meldanex.com.age_gamenet_cash.Activities.IncassoApparecchioTest.valore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A change machine's sheet, its operations (tipo and taglio), variations and level counters. */
@RunWith(RobolectricTestRunner.class)
public class ChangeTest {

    private ClsApparecchio cha;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        LocaleProva.accedi();
        Costanti.ST = "GECHLIV|";
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Costanti.curAppCode = "A1";
        cha = Costanti.curLocale.Apparecchi.Item("A1");
        cha.Categoria = "CHA";
    }

    /** The work file as saved, without the layout's white space. */
    private static String lavoro() throws Exception {
        return DatiProva.leggi(SdkTarget30.WORK_FILE).replaceAll("\\s+", "");
    }

    /** The editor started, laid out (its spinners report their first selection). */
    private static <T extends Activity> T apri(Class<T> scheda, Intent intent) {
        T a = Robolectric.buildActivity(scheda, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void scegli(Activity a, int spinner, int posizione) {
        ((Spinner) a.findViewById(spinner)).setSelection(posizione);
        ShadowLooper.idleMainLooper();
    }

    private static void importo(Activity a, int id, String valore) {
        ((EditText) a.findViewById(id)).setText(valore);
    }

    /** The operation rows (title = value) of the sheet, in order. */
    private static String operazioni(Activity sic) {
        StringBuilder sb = new StringBuilder();
        ListView lista = sic.findViewById(R.id.listaInformazioni);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) instanceof EntryItem && ((EntryItem) lista.getAdapter().getItem(i)).key.equals("DETTVAR"))
                sb.append(((EntryItem) lista.getAdapter().getItem(i)).title).append(" = ")
                        .append(((EntryItem) lista.getAdapter().getItem(i)).Value).append("; ");
        return sb.toString();
    }

    @Test
    public void operazioniConTipoETaglioESalvaEAggiungiPoiVariazioneRicavata() throws Exception {
        ActivityController<SchedaIncassoChange> sic = Robolectric.buildActivity(SchedaIncassoChange.class).setup();
        InserimentoVariazioneDettaglio ivd = apri(InserimentoVariazioneDettaglio.class, tocca(sic.get(), "RESET"));
        importo(ivd, R.id.EditImportoVariazione, "100");
        ((CheckBox) ivd.findViewById(R.id.CheckSaveAndAdd)).setChecked(true);
        ivd.findViewById(R.id.ButtonSalvaVariazione).performClick();
        assertFalse(ivd.isFinishing());
        assertEquals("€ 100,00", ((EditText) ivd.findViewById(R.id.EditImportoIntrodotto)).getText().toString());
        // Next entry: only the tipo changes, the taglio spinner stays on Banconote.
        scegli(ivd, R.id.SpinnerTipoOperazione, 1);
        importo(ivd, R.id.EditImportoVariazione, "40");
        ((CheckBox) ivd.findViewById(R.id.CheckSaveAndAdd)).setChecked(false);
        ivd.findViewById(R.id.ButtonSalvaVariazione).performClick();
        assertTrue(ivd.isFinishing());

        sic.pause().resume();
        assertEquals("Introdotto Banconote = 100,00; Ritiro Banconote = 40,00; ", operazioni(sic.get()));
        fab(sic.get(), 1); // Ricava Variazione
        assertEquals("60,00", valore(sic.get(), "VES"));
        assertTrue(lavoro().contains("<CHAI><TP>R</TP><TAG>BG</TAG><IMP>40,00</IMP>"));
    }

    @Test
    public void variazioneLocaleRecuperataRestaNegativa() throws Exception {
        SchedaIncassoChange sic = Robolectric.buildActivity(SchedaIncassoChange.class).setup().get();
        Intent vel = tocca(sic, "VEL");
        InserimentoVariazioneChange ivc = apri(InserimentoVariazioneChange.class, vel);
        scegli(ivc, R.id.SpinnerTipoVariazione, 1);
        importo(ivc, R.id.EditImportoVariazione, "15");
        ivc.findViewById(R.id.ButtonSalvaVariazione).performClick();
        assertEquals(-15.0, cha.RefillLocale, 0);
        ivc = apri(InserimentoVariazioneChange.class, vel);
        assertEquals(1, ((Spinner) ivc.findViewById(R.id.SpinnerTipoVariazione)).getSelectedItemPosition());
        assertEquals("15,00", ((EditText) ivc.findViewById(R.id.EditImportoVariazione)).getText().toString());
    }

    @Test
    public void operazioneEliminataRestaEliminataNelFile() throws Exception {
        cha.Change.createCambio(50); // I (Monete) and R (Banconote)
        SaveFiles.SaveLocale(Costanti.curLocale);
        Costanti.IsModi = false;
        ActivityController<SchedaIncassoChange> sic = Robolectric.buildActivity(SchedaIncassoChange.class).setup();
        InserimentoVariazioneDettaglio ivd = apri(InserimentoVariazioneDettaglio.class, tocca(sic.get(), "DETTVAR"));
        ivd.findViewById(R.id.ButtonEliminaElemento).performClick();
        sic.pause().resume();
        assertEquals("Ritiro Banconote = 50,00; ", operazioni(sic.get()));
        assertFalse(lavoro().contains("<TP>I</TP><TAG>MG</TAG>"));
    }

    @Test
    public void contatoriDelChangeERefillDaiContatori() throws Exception {
        for (String k : new String[]{"K1", "K2"}) {
            ClsContatore c = new ClsContatore();
            c.Tipo = k;
            c.cnOld = 100;
            cha.Contatori.Add(c);
        }
        ActivityController<SchedaIncassoChange> sic = Robolectric.buildActivity(SchedaIncassoChange.class).setup();
        SchedaContatoreChange scc = apri(SchedaContatoreChange.class, tocca(sic.get(), "CONT_K1"));
        importo(scc, R.id.EditContatoreAttuale, "180");
        assertEquals("80,00", ((EditText) scc.findViewById(R.id.EditStaticoContParziale)).getText().toString());
        scc.findViewById(R.id.ButtonSalvaIncasso).performClick();
        scc = apri(SchedaContatoreChange.class, tocca(sic.get(), "CONT_K2"));
        importo(scc, R.id.EditContatoreAttuale, "130");
        scc.findViewById(R.id.ButtonSalvaIncasso).performClick();
        sic.pause().resume();
        assertEquals("180,00", valore(sic.get(), "CONT_K1"));
        fab(sic.get(), 2); // Utilizza Contatori: K1 in, K2 out
        assertEquals("50,00", valore(sic.get(), "VES"));
        assertTrue(lavoro().contains("<NEW>180"));
    }

    @Test
    public void operazioneModificataSuUnaGiaPresenteNonSiPerdeESalvaEAggiungiTornaAllInserimento() throws Exception {
        for (String tipo : new String[]{"I", "R"}) {
            ClsChange c = new ClsChange();
            c.Tipo = tipo;
            c.Taglio = "BG";
            c.Importo = 50;
            c.Key = c.GetKey();
            cha.Change.Add(c);
        }
        ActivityController<SchedaIncassoChange> sic = Robolectric.buildActivity(SchedaIncassoChange.class).setup();
        InserimentoVariazioneDettaglio ivd = apri(InserimentoVariazioneDettaglio.class, tocca(sic.get(), "DETTVAR"));
        scegli(ivd, R.id.SpinnerTipoOperazione, 1);
        ivd.findViewById(R.id.ButtonSalvaVariazione).performClick();
        LocaleProva.conferma(); // already present: the Ritiro Banconote entry is edited instead
        ((CheckBox) ivd.findViewById(R.id.CheckSaveAndAdd)).setChecked(true);
        ivd.findViewById(R.id.ButtonSalvaVariazione).performClick();
        assertEquals(View.GONE, ivd.findViewById(R.id.ButtonEliminaElemento).getVisibility());
        ivd.findViewById(R.id.ButtonAnnullaVariazione).performClick();
        sic.pause().resume();
        assertEquals("Introdotto Banconote = 50,00; Ritiro Banconote = 50,00; ", operazioni(sic.get()));
    }
}
