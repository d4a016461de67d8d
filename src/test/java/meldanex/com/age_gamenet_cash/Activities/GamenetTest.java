/*
 * Robolectric tests for the GEACADV advances flow. GamenetAccontiActivity lists the chosen devices
 * and starts the selection, device, count and summary screens. The test carries each step by hand:
 * it builds the started screen from the recorded Intent, acts on it, and hands its result code and
 * Intent back to the caller with receiveResult. Computed advances and counters end up in the
 * devices of Costanti.curLocale, and confirming the locale writes them to the work file. entra
 * must run first in each test, because it writes the route and sets ST and curLocale before any
 * screen is built.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gamenet advances (GEACADV): devices picked, their advances computed and counted, the summary. */
@RunWith(RobolectricTestRunner.class)
public class GamenetTest {

    /** The route, with BAR ROMA's AWP as an NSL device and a second device AWP 2 (5002, DEF456) before it when due. */
    private static void entra(boolean dueApparecchi) throws Exception {
        // Writes the prepared data, then rewrites the locali file. The first <A>…</A> block is
        // copied as AWP 2 and placed in front of the original when requested, and every C7A
        // category becomes NSL.
        DatiProva.prepara();
        DatiProva.scrivi();
        // The +4 is the length of "</A>", so the cut includes the closing tag.
        String a = DatiProva.LOCALI.substring(DatiProva.LOCALI.indexOf("<A>"), DatiProva.LOCALI.indexOf("</A>") + 4);
        // Only the id, name and serial change, so AWP 2 is otherwise identical to AWP 1.
        String secondo = a.replace("5001", "5002").replace("AWP 1", "AWP 2").replace("ABC123", "DEF456");
        DatiProva.scrivi(SdkTarget30.LOCALI_FILE, DatiProva.LOCALI.replace(a, (dueApparecchi ? secondo : "") + a)
                .replace("<CAT>C7A</CAT>", "<CAT>NSL</CAT>"));
        LocaleProva.accedi();
        // ST and curLocale are set after LocaleProva.accedi, so they hold these values when the
        // screens are built.
        Costanti.ST = "GEACADV|";
        Costanti.curLocale = LoadLocaleById.LoadById(101);
    }

    private static void valore(Activity a, int campo, String testo) {
        ((GamenetField) a.findViewById(campo)).setValue(testo);
    }

    /**
     * Read-side overload of valore. It returns the field's formatted text.
     */
    private static String valore(Activity a, int campo) {
        return ((GamenetField) a.findViewById(campo)).getValue();
    }

    /** The request an activity started last, and the one it started. */
    private static ShadowActivity.IntentForResult avviata(Activity a) {
        // Each call takes the next recorded start, so the selection request and the later detail
        // request are read by separate calls.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void accontoDelLocaleDaApparecchiSceltiContatiERiepilogati() throws Exception {
        entra(false);
        ActivityController<GamenetAccontiActivity> schermo = Robolectric.buildActivity(GamenetAccontiActivity.class).setup();
        GamenetAccontiActivity acconti = schermo.get();
        ListView lista = acconti.findViewById(R.id.lista_apparecchi);
        // With one device and no advances yet, the list starts empty.
        assertEquals(0, lista.getAdapter().getCount());

        acconti.findViewById(R.id.aggiungi_awp).performClick();
        ShadowActivity.IntentForResult scelta = avviata(acconti);
        GamenetSelezionaApparecchioActivity seleziona = Robolectric.buildActivity(GamenetSelezionaApparecchioActivity.class, scelta.intent).setup().get();
        ListView nsl = seleziona.findViewById(R.id.lista_apparecchi);
        // Position 0 is the only NSL device, AWP 1.
        shadowOf(nsl).performItemClick(0);
        // The selection screen's result is passed to the advances screen by hand, which then opens
        // the detail for the chosen device.
        shadowOf(acconti).receiveResult(scelta.intent, shadowOf(seleziona).getResultCode(), shadowOf(seleziona).getResultIntent());

        ShadowActivity.IntentForResult dettaglio = avviata(acconti);
        assertEquals(5001L, dettaglio.intent.getLongExtra("id", 0));
        GamenetApparecchioActivity awp = Robolectric.buildActivity(GamenetApparecchioActivity.class, dettaglio.intent).setup().get();
        assertEquals("1000,00", valore(awp, R.id.in_precedente));
        valore(awp, R.id.in_attuale, "1100");
        valore(awp, R.id.out_attuale, "530");
        // The partials are current minus previous: IN 1100 − 1000 = 100, and OUT 530 − 500 = 30,
        // where 500 is the previous OUT.
        assertEquals("100,00", valore(awp, R.id.in_parziale));
        assertEquals("30,00", valore(awp, R.id.out_parziale));
        // The actual balance of 5 is an input to the calculation below.
        valore(awp, R.id.saldo_effettivo, "5");
        awp.findViewById(R.id.calcola_acconto).performClick();
        assertEquals("65,00", valore(awp, R.id.acconto_attuale)); // 100 - 30 - (5 - 0) - 0
        awp.findViewById(R.id.conferma_awp).performClick();
        // Confirming stores the results on device A1: advance N set to 65 and counter C1G set to
        // the new IN of 1100.
        ClsApparecchio app = Costanti.curLocale.Apparecchi.Item("A1");
        assertEquals(65.0, app.Acconti.Item("N").Importo, 0);
        assertEquals(1100.0, app.Contatori.Item("C1G").cnNew, 0);
        // Pausing before the result and resuming after it follows the usual lifecycle, where a
        // result arrives while the caller is paused. The list is checked only after resume.
        schermo.pause();
        shadowOf(acconti).receiveResult(dettaglio.intent, shadowOf(awp).getResultCode(), shadowOf(awp).getResultIntent());
        schermo.resume();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("65,00", valore(acconti, R.id.acconto_teorico));

        // Coins counted per denomination on the listed device, then the summary.
        acconti.findViewById(R.id.conteggia).performClick();
        GamenetConteggioActivity conta = Robolectric.buildActivity(GamenetConteggioActivity.class,
                shadowOf(acconti).getNextStartedActivity()).setup().get();
        // Idling lets the count screen finish its posted setup before values are entered.
        ShadowLooper.idleMainLooper();
        valore(conta, R.id.finale, "40");
        // Before anything is assigned, the partial count follows the final count typed in.
        assertEquals("40", valore(conta, R.id.parziale));
        conta.findViewById(R.id.assegna).performClick();
        ((Spinner) conta.findViewById(R.id.tagli)).setSelection(2);
        // Idling after the spinner change lets the selection take effect before the next value is
        // typed.
        ShadowLooper.idleMainLooper();
        valore(conta, R.id.finale, "10");
        conta.findViewById(R.id.assegna).performClick();
        // 10 coins at spinner position 2 (the 2,00 € denomination) are stored in counter C2CON.
        assertEquals(10.0, app.Contatori.Item("C2CON").cnNew, 0);
        conta.findViewById(R.id.riepilogo).performClick();
        GamenetRiepilogoActivity riepilogo = Robolectric.buildActivity(GamenetRiepilogoActivity.class,
                shadowOf(conta).getNextStartedActivity()).setup().get();
        String testo = ((TextView) riepilogo.findViewById(R.id.testo)).getText().toString();
        // The summary multiplies coins by denomination: 40 × 1,00 = 40,0 and 10 × 2,00 = 20,0, for
        // a drawer total of 60,0.
        assertTrue(testo, testo.contains("Monete da 1,00 €: 40\nTotale: 40,0 €\nMonete da 2,00 €: 10\nTotale: 20,0 €\nTotale cassetto: 60,0"));

        // Confirming closes the screen and adds the locale's N advance of 65.
        acconti.findViewById(R.id.conferma_acconto).performClick();
        assertTrue(acconti.isFinishing());
        assertEquals(65.0, Costanti.curLocale.Acconti.Totale("N", 0), 0);
        // Whitespace is removed first, so the check does not depend on how the work file is
        // indented.
        assertTrue(DatiProva.leggi(SdkTarget30.WORK_FILE).replaceAll("\\s+", "").contains("<TP>C1G</TP>"));
    }

    @Test
    public void apparecchioEliminatoToltoDallaListaEAccontiDelLocaleEliminati() throws Exception {
        // AWP 1 gets counters C1G and C2G and an N advance of 50. The locale gets three N advances
        // of 5, keyed N_S:1 to N_S:3.
        entra(true);
        ClsApparecchio awp1 = Costanti.curLocale.Apparecchi.Item(5001L);
        for (String g : new String[]{"C1G", "C2G"}) {
            ClsContatore c = new ClsContatore();
            c.Tipo = g;
            awp1.Contatori.Add(c);
        }
        ClsAcconto n = new ClsAcconto();
        n.Tipo = "N";
        n.Importo = 50;
        awp1.Acconti.Add(n);
        for (int soc = 1; soc <= 3; soc++) {
            ClsAcconto locale = new ClsAcconto();
            locale.Tipo = "N";
            locale.Key = "N_S:" + soc;
            locale.Importo = 5;
            Costanti.curLocale.Acconti.Add(locale);
        }
        GamenetAccontiActivity acconti = Robolectric.buildActivity(GamenetAccontiActivity.class).setup().get();
        ListView lista = acconti.findViewById(R.id.lista_apparecchi);
        // There are two devices on the route but only one row: AWP 1, the one given counters and
        // an advance.
        assertEquals(1, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(0);
        ShadowActivity.IntentForResult dettaglio = avviata(acconti);
        GamenetApparecchioActivity awp = Robolectric.buildActivity(GamenetApparecchioActivity.class, dettaglio.intent).setup().get();
        // Deleting needs the confirmation dialog. After the result comes back, the row is gone and
        // AWP 1's counters are removed.
        awp.findViewById(R.id.elimina_apparecchio).performClick();
        LocaleProva.conferma();
        shadowOf(acconti).receiveResult(dettaglio.intent, shadowOf(awp).getResultCode(), shadowOf(awp).getResultIntent());
        assertEquals(0, lista.getAdapter().getCount());
        assertFalse(awp1.Contatori.KeyExist("C1G"));

        // The delete-advance button is visible here. Deleting and confirming closes the screen and
        // brings the locale's N total to 0.
        assertEquals(View.VISIBLE, acconti.findViewById(R.id.elimina_acconto).getVisibility());
        acconti.findViewById(R.id.elimina_acconto).performClick();
        LocaleProva.conferma();
        assertTrue(acconti.isFinishing());
        assertEquals(0.0, Costanti.curLocale.Acconti.Totale("N", 0), 0);
    }

    @Test
    public void conteggioAssegnatoERicaricatoMostraIlParzialeSalvato() throws Exception {
        entra(false);
        // The device ids travel as an ArrayList, a Serializable type that putExtra accepts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamenetConteggioActivity.class)
                .putExtra(GamenetAccontiActivity.INTENT_APPARECCHI_OK_IDS, new ArrayList<>(Collections.singletonList(5001L)));
        GamenetConteggioActivity conta = Robolectric.buildActivity(GamenetConteggioActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((Spinner) conta.findViewById(R.id.tagli)).setSelection(0);
        ShadowLooper.idleMainLooper();
        valore(conta, R.id.finale, "30");
        conta.findViewById(R.id.assegna).performClick();
        // Spinner position 0 stores the count in C0CON. After the assignment, the partial shows
        // the saved 30.
        assertEquals(30.0, Costanti.curLocale.Apparecchi.Item("A1").Contatori.Item("C0CON").cnNew, 0);
        assertEquals("30", valore(conta, R.id.parziale));
    }
}
