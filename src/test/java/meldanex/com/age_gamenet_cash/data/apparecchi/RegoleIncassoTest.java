/*
 * Checks the money rules of ClsApparecchio and its collections against hand-worked numbers:
 * takings per collection type, counter deltas and prices, Comma 6 shares, hopper refill, change
 * totals and reading strings. Costanti.ST holds option codes, each ended by a pipe, that change
 * these results; setUp clears it, and tests set it only where they need an option. Devices come
 * from apparecchio, whose fixed counters make every expected figure traceable from old and new
 * readings and prices.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ColLetture;
import meldanex.com.age_gamenet_cash.model.Costanti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** The rules the collection screens rest on (device takings, counters, hopper refill, change, readings). */
@RunWith(RobolectricTestRunner.class)
public class RegoleIncassoTest {

    @Before
    public void setUp() {
        // Options left behind by a previous test would change the results, so every test starts
        // with none.
        Costanti.ST = "";
    }

    private static ClsContatore contatore(ColContatori col, String tipo, double vecchio, double nuovo, double prezzo) {
        ClsContatore c = new ClsContatore();
        c.Tipo = tipo;
        c.cnOld = vecchio;
        c.cnNew = nuovo;
        c.Prezzo = prezzo;
        // Returns what Add returns. For a type already present that is the existing counter, not
        // c.
        return col.Add(c);
    }

    /** A device of that collection type: IN 250 (C1 at 0.50), OUT 50 (C2 at 0.50), C3 30, C4 20. */
    private static ClsApparecchio apparecchio(int tipoIncasso) {
        ClsApparecchio a = new ClsApparecchio();
        a.TipoIncasso = tipoIncasso;
        contatore(a.Contatori, "C1", 1000, 1500, 0.5);
        contatore(a.Contatori, "C2", 200, 300, 0.5);
        contatore(a.Contatori, "C3", 10, 40, 1);
        contatore(a.Contatori, "C4", 5, 25, 1);
        return a;
    }

    @Test
    public void incassoPerTipoDiRaccolta() {
        // Pairs of collection type and expected takings, worked from IN 250, OUT 50, C3 30 and C4
        // 20. For example, type 3 gives 250 − 50 = 200, type 4 gives 250 − 50 − 30 = 170 and type
        // 7 gives 30 − 20 = 10.
        double[][] attesi = {{0, 1500}, {2, 250}, {3, 200}, {4, 170}, {5, 300}, {6, 330}, {7, 10}, {8, 0}};
        for (double[] atteso : attesi) {
            ClsApparecchio a = apparecchio((int) atteso[0]);
            // Refresh computes mVarIncasso from the counters.
            a.Refresh();
            assertEquals("tipo " + (int) atteso[0], atteso[1], a.mVarIncasso, 0.001);
        }
        Costanti.ST = "NOMEC|"; // E+M on the electronic pair
        ClsApparecchio em = apparecchio(7);
        // Incasso() computes its result on each call, so no Refresh is needed. With NOMEC, type 7
        // gives 200 instead of the 10 it gave above.
        assertEquals(200, em.Incasso(), 0.001);

        ClsApparecchio scarto = apparecchio(3);
        scarto.Scarto = 15;
        // The scarto comes off the takings, 200 − 15 = 185, while IncassoConScarto keeps the
        // figure before it.
        assertEquals(185, scarto.Incasso(), 0.001);
        assertEquals(200, scarto.IncassoConScarto, 0.001);
    }

    @Test
    public void contatoriParzialiPrezzoERitornoIndietro() {
        ColContatori col = new ColContatori();
        ClsContatore in = contatore(col, "C1", 1000, 0, 0);
        assertEquals(1, in.Prezzo, 0); // price 0 read as 1
        assertEquals(0, in.Parziale(), 0); // not read yet
        assertEquals(0, in.Valore(), 0);
        assertSame(in, contatore(col, "C1", 5, 5, 5)); // one counter per type
        // saveContatore takes an amount and divides it by the price, so at price 1 the value 60
        // stays 60.
        col.saveContatore("C1", 60);
        assertEquals(60, in.cnNew, 0);
        col.Item("C1").Prezzo = 0.5;
        col.saveContatore("C1", 600);
        // At price 0.5, 600 / 0.5 = 1200. Parziale is then 1200 − 1000 = 200 and Valore is 200 ×
        // 0.5 = 100.
        assertEquals(1200, in.cnNew, 0);
        assertEquals(200, in.Parziale(), 0);
        assertEquals(100, in.Valore(), 0);

        // A counter that went back (rollover) is not coherent: the device's takings stay 0.
        ClsApparecchio a = apparecchio(3);
        a.Contatori.Item("C1").cnNew = 900;
        assertFalse(a.Contatori.Item("C1").Coerente());
        assertEquals(0, a.Incasso(), 0);
        a.Contatori.Item("C1").cnOld = 0; // a new counter accepts any reading
        // With cnOld 0 the delta is 900 × 0.5 = 450, less the OUT of 50, giving 400.
        assertEquals(400, a.Incasso(), 0);

        // Change machine counters: K1/K3 in, K2/K4 out.
        ColContatori k = new ColContatori();
        contatore(k, "K1", 100, 180, 1);
        contatore(k, "K2", 100, 130, 1);
        contatore(k, "K3", 10, 15, 2);
        // K1 brings 80 in, K2 takes 30 out and K3 brings 5 × 2 = 10 in: 80 − 30 + 10 = 60.
        assertEquals(60, k.SaldoChange(""), 0);
    }

    @Test
    public void quoteComma6SulNettoESulLordo() {
        ClsApparecchio a = new ClsApparecchio();
        a.TipoIncasso = 3;
        a.Comma = ndEnumCls.nolCommaEnum.nolComma6;
        contatore(a.Contatori, "C1", 0, 1234.56, 1);
        contatore(a.Contatori, "C2", 0, 0, 1);
        a.PercTassePreu = 13;
        a.PerTasseAAMS = 0.8;
        a.PercDivisione = 40;
        a.PercLocaleSuNetto = ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
        a.Bonus = 10;
        a.Refresh();
        assertEquals(160.49, a.Tasse, 0); // 160.4928
        assertEquals(9.88, a.AAMS, 0); // 9.87648
        // Utile is the gross less the rounded taxes: 1234.56 − 160.49 − 9.88.
        assertEquals(1064.19, a.Utile, 0.001);
        assertEquals(628.51, a.ParteSocieta(), 0); // 60% of 1064.19 = 638.514, less the bonus
        // 40% of 1064.19 is 425.676; adding the bonus of 10 gives 435.676, rounded to 435.68.
        assertEquals(435.68, a.ParteLocale(), 0);
        assertEquals(798.88, a.QuotaEsattore(), 0.001); // with the taxes it collects

        // There is no Refresh after these changes, because ParteLocale and ParteSocieta are
        // computed on each call.
        a.PercLocaleSuNetto = ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
        a.Bonus = 0;
        assertEquals(493.82, a.ParteLocale(), 0); // 1234.56 - 740.74 (60% of the gross)
        assertEquals(570.37, a.ParteSocieta(), 0); // the rest of the net
    }

    @Test
    public void refillDaiLivelliHopperEDalDisplay() {
        ClsApparecchio a = apparecchio(3);
        contatore(a.ContatoriHopper, "H1", 100, 130, 1);
        contatore(a.ContatoriHopper, "H2", 50, 60, 2);
        a.PercHopper = 30;
        // The hopper deltas, H1 30 × 1 and H2 10 × 2, add up to 50. 30% of that, 15, goes to the
        // locale and 35 to the societa.
        a.CalcolaRefillContatori();
        assertEquals(35, a.RefillSocieta, 0);
        assertEquals(15, a.RefillLocale, 0.001);
        a.PercHopper = 0;
        a.RefillSocieta = 10;
        a.RefillLocale = 15;
        a.CalcolaRefillContatori(); // the split no longer adds up: all to the societa
        // 10 + 15 = 25 differs from the 50 computed, hence the whole 50.
        assertEquals(50, a.RefillSocieta, 0);
        assertEquals(0, a.RefillLocale, 0);
        a.RefillSocieta = 30;
        a.RefillLocale = 20;
        a.Comma = ndEnumCls.nolCommaEnum.nolComma6;
        a.Refresh(); // Comma 6 recomputes it, keeping a split that adds up
        assertEquals(30, a.RefillSocieta, 0);
        assertEquals(20, a.RefillLocale, 0);

        // From the display: hopper balance, then refill, then the refills paid and refunded.
        Costanti.ST = "ATHOP|ATREF|ATRIM|";
        ClsApparecchio d = apparecchio(3); // takings 200
        d.HopperSaldoSoc = 100;
        ClsAcconto u = new ClsAcconto();
        u.Tipo = "U";
        u.Importo = 20;
        d.Acconti.Add(u);
        d.DisplayCassetto = 130;
        d.RefillPagati = 5;
        d.RefillRimborsati = 3;
        d.CalcolaRefillDaSaldo();
        assertEquals(153, d.DisplaySaldoHopper, 0); // 100 + (200 - 130 - 20) + 3
        assertEquals(55, d.RefillSocieta, 0); // 150 - 100 + 5

        // HOPRIAT: the societa's refill balance recovered once the device takes money.
        Costanti.ST = "HOPRIAT|";
        ClsApparecchio r = apparecchio(3);
        r.HopperSaldoRefillSoc = 40;
        r.Refresh();
        // The whole refill balance of 40 becomes a negative refill for the societa.
        assertEquals(-40, r.RefillSocieta, 0);
    }

    private static void operazione(ColChange col, String tipo, String taglio, double importo) {
        ClsChange c = new ClsChange();
        c.Tipo = tipo;
        c.Taglio = taglio;
        c.Importo = importo;
        // The key is built from type and taglio, as R_M2 below shows, and Remove looks items up by
        // it.
        c.Key = c.GetKey();
        col.Add(c);
    }

    @Test
    public void totaliDelChange() {
        ColChange col = new ColChange();
        operazione(col, "I", "B50", 100);
        operazione(col, "R", "M2", 30);
        operazione(col, "R", "BG", 20);
        // Outgoing R operations subtract in the overall total (100 − 30 − 20 = 50) but count as
        // positive when asked for by type.
        assertEquals(50, col.Totale(""), 0);
        assertEquals(50, col.Totale("R"), 0);
        col.Remove("R_M2");
        // With the 30 removed, 100 − 20 = 80.
        assertEquals(80, col.Totale(""), 0);
        // The index is renumbered from 1 after a removal, so the surviving R_BG moves from I3 to
        // I2.
        assertEquals("R_BG", col.mIndex.get("I2"));

        ColChange cambio = new ColChange();
        cambio.createCambio(25);
        assertEquals(0, cambio.Totale(""), 0);
        assertEquals("MG", cambio.Item("I").Taglio);
        assertEquals(25, cambio.Totale("R"), 0);
    }

    @Test
    public void lettureSerialiEManuali() {
        ClsLettura seriale = new ClsLettura();
        seriale.Tipo = "Seriale";
        seriale.StringaLetta = "000~0008~0015.12.26.~abc123~0~123450~98700~~0000";
        ColLetture letture = new ColLetture();
        letture.Add(seriale); // as read back from the work file: parsed from its string
        assertEquals("abc123", seriale.Identificativo);
        assertEquals(1234.5, seriale.CNTOTIN, 0);
        assertEquals(987, seriale.CNTOTOUT, 0);

        ClsLettura vuota = new ClsLettura();
        vuota.StringaLetta = "nessun campo";
        vuota.valorizzaElementi();
        // A string with no ~ fields gives an empty id instead of an exception.
        assertEquals("", vuota.Identificativo);

        ClsApparecchio a = apparecchio(3);
        ClsLettura manuale = new ClsLettura();
        manuale.createStirng("ABC123", a.Contatori.Item("C1"), a.Contatori.Item("C2"), "MARIO");
        assertEquals("3000", manuale.StringaLetta.split("~")[6]); // 1500 at 0.50
        ClsLettura riletta = new ClsLettura();
        riletta.Tipo = "Manuale";
        riletta.StringaLetta = manuale.StringaLetta;
        letture.Add(riletta);
        assertEquals("L2", letture.identificativoExist("ABC123")); // the latest, case ignored
        riletta.clonaValori(a); // a manual reading leaves the counters
        assertEquals(1500, a.Contatori.Item("C1").cnNew, 0);
        seriale.clonaValori(a);
        // A serial reading copies its totals into the cnNew of C1 and C2.
        assertEquals(1234.5, a.Contatori.Item("C1").cnNew, 0);
        assertEquals(987, a.Contatori.Item("C2").cnNew, 0);
    }

    @Test
    public void saldoDopoLaRimozioneDiUnContatore() {
        ColContatori col = new ColContatori();
        contatore(col, "C1", 1000, 1500, 0.5);
        contatore(col, "C1G", 0, 40, 1);
        contatore(col, "C2", 200, 300, 0.5);
        col.Remove("C1");
        // C1 is gone; what remains is C1G at 40 and C2 at 100 × 0.5 = 50, a total of 90.
        assertEquals(90, col.Saldo("C"), 0.001);
        // The "C1" filter still matches C1G, giving its 40.
        assertEquals(40, col.Saldo("C1"), 0.001);
    }

    @Test
    public void letturaManualeDatataOggi() {
        ClsApparecchio a = apparecchio(3);
        ClsLettura manuale = new ClsLettura();
        manuale.createStirng("ABC123", a.Contatori.Item("C1"), a.Contatori.Item("C2"), "MARIO");
        Calendar oggi = Calendar.getInstance();
        // Field 3 holds the day and the month with two digits each and the last digit of the year,
        // each followed by a dot, built here from today's Calendar.
        String atteso = String.format("%02d.%02d.%d.", oggi.get(Calendar.DAY_OF_MONTH),
                oggi.get(Calendar.MONTH) + 1, oggi.get(Calendar.YEAR) % 10);
        assertEquals(atteso, manuale.StringaLetta.split("~")[3]);
    }
}
