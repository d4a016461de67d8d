/*
 * Checks the accounting sheet of a ClsLocale against hand-worked sums. It covers device takings
 * per collection type, the società and locale shares with tax rounding, and the collector and
 * locale totals from sospesi, acconti and sconti. It also covers the use of advances, the
 * authorization limits and the legge stabilità balance. Devices come from app, which adds counters
 * C1..C4 from old/new pairs and calls Refresh. The locale fixture combines one worked device with
 * one refill recovery, and most sums in the tests start from it.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rules behind the locale's accounting sheet: device collections, shares, locale totals, limits. */
@RunWith(RobolectricTestRunner.class)
public class TotaliLocaleTest {

    @Before
    public void setUp() throws Exception {
        // Runs the shared DatiProva setup, then clears the options, the current locale and the
        // settings that the totals read.
        DatiProva.prepara();
        Costanti.ST = "";
        Costanti.curLocale = null;
        Costanti.LocalSetting = new ClsLocalSetting();
    }

    /** A device of this collection type with counters C1..C4 read as old/new pairs. */
    private static ClsApparecchio app(int tipoIncasso, double... letture) {
        ClsApparecchio a = new ClsApparecchio();
        a.TipoIncasso = tipoIncasso;
        for (int i = 0; i < letture.length; i += 2) {
            ClsContatore c = new ClsContatore();
            c.Tipo = "C" + (i / 2 + 1);
            c.cnOld = letture[i];
            c.cnNew = letture[i + 1];
            a.Contatori.Add(c);
        }
        // Refresh computes TotEntrate, TotUscite and mVarIncasso from the counters. Prices are
        // left unset here, and a price of 0 is read as 1.
        a.Refresh();
        return a;
    }

    @Test
    public void incassoPerOgniTipoDiRaccolta() {
        // tipo, entrate, uscite, incasso; C1 100->300, C2 50->90, C3 10->30, C4 5->15
        double[][] attesi = {{0, 300, 0, 300}, {2, 200, 0, 200}, {3, 200, 40, 160}, {4, 200, 60, 140},
                {5, 240, 0, 240}, {6, 260, 0, 260}, {7, 20, 10, 10}, {8, 200, 40, 0}};
        for (double[] r : attesi) {
            // The deltas are 200, 40, 20 and 10. Type 4 takes 40 + 20 = 60 out, type 7 takes C3's
            // 20 in and C4's 10 out, and type 8 reads in and out but takes nothing.
            ClsApparecchio a = app((int) r[0], 100, 300, 50, 90, 10, 30, 5, 15);
            String tipo = "tipo " + (int) r[0];
            assertEquals(tipo, r[1], a.TotEntrate, 0.001);
            assertEquals(tipo, r[2], a.TotUscite, 0.001);
            assertEquals(tipo, r[3], a.mVarIncasso, 0.001);
        }
        assertEquals(0, app(3, 100, 80, 50, 90).TotEntrate, 0);     // IN went back: not coherent, nothing read
        ClsApparecchio prezzo = new ClsApparecchio();
        prezzo.TipoIncasso = 2;
        ClsContatore c1 = new ClsContatore();
        c1.Tipo = "C1"; c1.cnOld = 100; c1.cnNew = 300; c1.Prezzo = 0.2;
        prezzo.Contatori.Add(c1);
        prezzo.Scarto = 10;
        prezzo.Refresh();
        assertEquals(30, prezzo.mVarIncasso, 0.001);                // 200 x 0,20 less 10 scarto
        // Before the scarto: 200 × 0.20 = 40.
        assertEquals(40, prezzo.IncassoConScarto, 0.001);
    }

    @Test
    public void quoteSocietaLocaleTasseEArrotondamenti() {
        ClsApparecchio netto = app(2, 0, 0.25);                      // 0,25 at 50%: società takes the half cent
        netto.PercDivisione = 50;
        assertEquals(0.13, netto.ParteSocieta(), 0);
        // The locale gets the rest, so the two shares add back up to 0.25.
        assertEquals(0.12, netto.ParteLocale(), 0);

        ClsApparecchio c6 = app(3, 0, 12.5, 0, 2.52);
        c6.Comma = ndEnumCls.nolCommaEnum.nolComma6;
        c6.PercTassePreu = 13;
        c6.PerTasseAAMS = 0.8;
        c6.PercDivisione = 50;
        c6.Refresh();
        assertEquals(1.63, c6.Tasse, 0);                             // 12,5 x 13% = 1,625 rounded up
        // 0.8% of the gross of 12.5 is exactly 0.10, while the net is 12.5 − 2.52 = 9.98.
        assertEquals(0.1, c6.AAMS, 0);
        assertEquals(4.13, c6.ParteSocieta(), 0);                    // (9,98 - 1,63 - 0,10) x 50% = 4,125
        assertEquals(4.12, c6.ParteLocale(), 0);
        assertEquals(5.86, c6.QuotaEsattore(), 0.001);               // società + PREU + AAMS

        ClsApparecchio lordo = app(3, 0, 1000, 0, 200);              // comma 6, local share on the gross
        lordo.Comma = ndEnumCls.nolCommaEnum.nolComma6;
        lordo.PercLocaleSuNetto = ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
        lordo.PercTassePreu = 13;
        lordo.PerTasseAAMS = 0.8;
        lordo.PercDivisione = 40;
        lordo.Bonus = 10;
        assertEquals(410, lordo.ParteLocale(), 0);                   // 40% of 1000 + bonus
        assertEquals(252, lordo.ParteSocieta(), 0);                  // 800 - 130 - 8 - 400 - bonus
    }

    /** BAR with one device worked for 200 (50% to the locale) and a refill of 150, 30% charged to the locale. */
    private static ClsLocale locale() {
        ClsLocale l = new ClsLocale();
        ClsApparecchio a = app(2, 100, 300);
        a.PercDivisione = 50;
        a.RefillSocieta = 150;
        l.Apparecchi.Add(a);
        // A device with no counters takes nothing; its refill of −40 is the recovered amount the
        // totals below add back.
        ClsApparecchio recupero = app(2);
        recupero.RefillSocieta = -40;
        l.Apparecchi.Add(recupero);
        l.PercentualeHopper = 30;
        return l;
    }

    private static void sospeso(ClsLocale l, String tipo, double importo) {
        ClsSospeso s = new ClsSospeso();
        s.Tipo = tipo;
        s.Importo = importo;
        l.Sospesi.Add(s);
    }

    private static void acconto(ClsLocale l, String tipo, double importo) {
        ClsAcconto a = new ClsAcconto();
        a.Tipo = tipo;
        a.Importo = importo;
        l.Acconti.Add(a);
    }

    @Test
    public void esattoreLocaleECassaDelLocale() {
        ClsLocale l = locale();
        sospeso(l, "R", 20);
        sospeso(l, "H", 5);
        sospeso(l, "I", 30);
        sospeso(l, "S", 10);
        sospeso(l, "L", 7);
        acconto(l, "N", 50);
        acconto(l, "U", 15);
        ClsSconto sconto = new ClsSconto();
        sconto.Tipo = "C7";
        sconto.Importo = 4;
        l.Sconti.Add(sconto);
        // 100 società - 105 refill (70% of 150) + 40 recovered - 4 sconto + R 20 + H 5 + I 30 - S 10 + L 7 + N 50 - U 15
        assertEquals(118, l.IncassoEsattore(0, 0), 0.001);
        assertEquals(104, l.IncassoLocale(0, 0), 0.001);
        assertEquals(96, l.IncassoSocieta(0, 0), 0.001);
        // 100 locale - 45 refill (30% of 150) + 4 sconto - R 20 - I 30 - H 5 - L 7 + S 10
        assertEquals(7, l.IncassoLocaleEffettivo(0, 0), 0.001);
        // The refill of both devices together: 150 − 40.
        assertEquals(110, l.TotaleRefillSocieta(0, 0), 0.001);
    }

    @Test
    public void accontiUsatiFinoAlDovuto() {
        ClsLocale l = locale();                                      // collector owes 35: 100 - 105 + 40
        acconto(l, "P", 20);
        l.ExecuteUtilizzoAcconti(RuntimeEnvironment.getApplication());
        // Only 20 is available, less than the 35 owed, so all of it becomes U.
        assertEquals(20, l.Acconti.Totale("U", 0), 0);
        l.Acconti.Item("P").Importo = 300;
        l.ExecuteUtilizzoAcconti(RuntimeEnvironment.getApplication());
        assertEquals(35, l.Acconti.Totale("U", 0), 0.001);           // capped at what is owed (U counted back)
        l.ExectueUtilizzoAccontiCompleto(RuntimeEnvironment.getApplication());
        // The complete version uses the whole 300, without the cap.
        assertEquals(300, l.Acconti.Totale("U", 0), 0);
    }

    @Test
    public void totaliPerTipoSocietaEMacro() {
        ClsLocale l = new ClsLocale();
        for (long soc = 1; soc <= 2; soc++) {
            ClsAcconto a = new ClsAcconto();
            a.Tipo = "N"; a.IdSocieta = soc; a.Importo = 10 * soc;
            a.CreateKey();
            l.Acconti.Add(a);
            ClsSospeso s = new ClsSospeso();
            s.Tipo = "P"; s.Macro = soc; s.Importo = 100 * soc;
            // CreateKey includes the macro, giving keys such as P_M:1.
            s.CreateKey();
            l.Sospesi.Add(s);
            ClsSconto c = new ClsSconto();
            c.Tipo = soc == 1 ? "C6" : "BN"; c.IdSocieta = soc; c.IdConcessionario = 3; c.Importo = soc;
            l.Sconti.Add(c);
        }
        sospeso(l, "S", 5);
        sospeso(l, "R", 8);
        assertEquals(20, l.Acconti.Totale("N", 2), 0);
        // A società of 0 means all of them: 10 + 20.
        assertEquals(30, l.Acconti.Totale("N", 0), 0);
        // Filtered by macro "2", so only the 200 row counts.
        assertEquals(200, l.Sospesi.Totale("P", 0, "2", ""), 0);
        assertEquals(297, l.Sospesi.Saldo(0, "", ""), 0);          // P 300 + S 5 - R 8
        assertEquals(100, l.Sospesi.Item("P_M:1").Importo, 0);       // the macro rows the sheet lists
        assertEquals(2, l.Sconti.Totale("", 2, 3), 0);
        assertEquals(1, l.Sconti.Totale("C6", 0, 0), 0);
        // No discount has concessionario 4.
        assertEquals(0, l.Sconti.Totale("", 0, 4), 0);
        assertEquals(1, l.IncassoLocaleC6(0, 0), 0);
        // The C6 discount goes into the C6 total (1) and the BN one into the other total (2).
        assertEquals(2, l.IncassoLocaleNonC6(0, 0), 0);
    }

    @Test
    public void limitiDiAutorizzazionePerFunzione() {
        ClsLocale l = locale();
        l.Apparecchi.Item("A1").Scarto = 25;
        l.Apparecchi.Item("A1").Bonus = 5;
        sospeso(l, "S", 40);
        ClsSconto sconto = new ClsSconto();
        sconto.Tipo = "C7";
        sconto.Importo = 15;
        l.Sconti.Add(sconto);
        l.limiteBloccoSos = 50;
        l.limiteBloccoSco = 20;
        l.limiteBloccoSca = 30;
        l.limiteBloccoBon = 10;
        l.limiteBloccoBnf = 0;
        l.limiteBloccoCnt = 0;
        l.limiteBloccoAcc = 100;
        // function, highest amount allowed (on top of what is already booked)
        double[][] limiti = {{1, 10}, {2, 5}, {3, 5}, {4, 5}, {8, 100}};
        assertEquals(true, l.freeFunction(1, 500));                  // no block on the locale
        // From here on the locale is blocked and the limits apply.
        l.bloccoOn = 1;
        // Each limit matches what is left after the booked amounts: sospesi 50 − 40 = 10, sconti
        // 20 − 15 = 5, scarto 30 − 25 = 5, bonus 10 − 5 = 5 and acconti 100 − 0. One unit more
        // must be refused.
        for (double[] r : limiti) {
            assertEquals("funzione " + (int) r[0], true, l.freeFunction((int) r[0], r[1]));
            assertEquals("funzione " + (int) r[0], false, l.freeFunction((int) r[0], r[1] + 1));
        }
        // A zero amount passes even though only 10 remain for this function.
        assertEquals(true, l.freeFunction(1, 0));
        assertEquals(false, l.freeFunction(5, 1));                   // bonifico: any change needs a code
        assertEquals(false, l.freeFunction(6, 0));                   // counters: even unchanged
        assertEquals(false, l.freeFunction(7, 0));
        // −1 removes the limit, so 500 passes for both sospesi and bonifico.
        l.limiteBloccoSos = -1;
        l.limiteBloccoBnf = -1;
        assertEquals(true, l.freeFunction(1, 500));
        assertEquals(true, l.freeFunction(5, 500));
    }

    @Test
    public void leggeStabilitaSommaIlVersato() {
        ClsLocale l = new ClsLocale();
        for (double versato : new double[]{40, 60}) {
            ClsLeggeStabilita ls = new ClsLeggeStabilita();
            ls.id = (long) versato;
            ls.debito = 150;
            ls.versato = versato;
            l.leggeStabilita.add(ls);
        }
        // versatoTotale sums the payments as they are added: 40 + 60.
        assertEquals(100, l.leggeStabilita.versatoTotale, 0);
        // Two debts of 150 make 300, less the 100 paid.
        assertEquals(200, l.leggeStabilita.residuo(), 0);
    }

    @Test
    public void prelevaTuttoSenzaProfili() {
        // With no profiles at all, preleva tutto must still work.
        Costanti.profiliLocale = null;
        ClsLocale l = locale();
        l.bPrelevaTutto = true;
        l.ExecutePrelievoIncasso(RuntimeEnvironment.getApplication());
        assertEquals(l.IncassoLocaleC6(0, 0), l.Sospesi.Totale("I", 0, "", ""), 0.001);
    }
}
