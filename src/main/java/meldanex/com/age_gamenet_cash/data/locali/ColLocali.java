/*
 * Holds ClsLocale venues in mCol keyed "L" plus IdDb, while mColIndex maps 1-based positions "L1",
 * "L2", ... to IdDb so that venues can be walked in insertion order. The totals methods set
 * Costanti.curLocale to each venue while its figures are computed, then put the previous value
 * back. BuildTotali fills Totali, a ColTotale of labelled accumulators, from
 * Costanti.LocaliLavorati rather than from this instance's own maps.
 */
package meldanex.com.age_gamenet_cash.data.locali;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColLocali {
    public HashMap<String, ClsLocale> mCol = new HashMap<>();
    /**
     * Position keys run without gaps from "L1" to "L" plus size. Add and Remove keep that true, so
     * the loops from 1 to size reach every indexed venue.
     */
    public HashMap<String, Long> mColIndex = new HashMap<>();
    public ColTotale Totali = new ColTotale();

    public ColLocali() {
    }

    public ClsLocale Add(ClsLocale l) {
        return Add(l, false);
    }

    /**
     * With skipIndex true the venue goes only into mCol: it is reachable by key but not by
     * position, and the position loops below never visit it. Re-adding the same IdDb without
     * skipIndex replaces the map entry but adds a second position that points to it.
     */
    public ClsLocale Add(ClsLocale l, boolean skipIndex) {
        mCol.put("L" + String.valueOf(l.IdDb), l);
        if (!skipIndex) {
            mColIndex.put("L" + String.valueOf(mColIndex.size() + 1), l.IdDb);
        }
        return l;
    }

    /**
     * Returns true at the first non-null venue whose SENT is 0, and false for an empty collection.
     */
    public boolean haveJob() {
        for (ClsLocale l : mCol.values()) {
            if (l != null) {
                if (l.SENT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After removing the key from mCol, finds the first position whose IdDb produces that key,
     * shifts every later position down by one and drops the last one. Example: L1→5, L2→7, L3→9
     * with key "L7" become L1→5, L2→9.
     */
    public void Remove(String key) {
        mCol.remove(key);

        for (int i = 1; i < mColIndex.size() + 1; i++) {
            if (("L" + String.valueOf(mColIndex.get("L" + String.valueOf(i)))).equals(key)) {
                for (int j = i; j < mColIndex.size(); j++) {
                    mColIndex.put("L" + String.valueOf(j), mColIndex.get("L" + String.valueOf(j + 1)));
                }
                mColIndex.remove("L" + String.valueOf(mColIndex.size()));
                break;
            }
        }
    }

    public ClsLocale Item(String key) {

        return mCol.get(key);

    }

    /**
     * Positions are 1-based, and pos 0 returns a new empty venue. A position missing from the
     * index builds the key "Lnull", so the lookup returns null.
     */
    public ClsLocale Item(int pos) {
        // positions are 1-based
        if (pos != 0) {
            String key = "L" + String.valueOf(mColIndex.get("L" + String.valueOf(pos)));
            return mCol.get(key);
        } else {
            return new ClsLocale();
        }

    }

    public boolean KeyExist(String key) {
        ClsLocale value = mCol.get(key);
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    public int Count() {
        return mCol.size();
    }

    /**
     * Sets Uploaded to 1 on every indexed venue. Item(i) must be non-null for each position in the
     * index.
     */
    public void SetSend() {
        for (int i = 1; i < mColIndex.size() + 1; i++) {
            Item(i).Uploaded = 1;
        }
    }

    /**
     * Applies only when the setting SENTOB is non-zero. In that case it returns false if any
     * indexed venue with a non-empty DataIncasso still has Uploaded 0, and true otherwise.
     */
    public boolean CheckSend() {
        if (utility.MAIN_GetSetting("SENTOB") != 0) {
            for (int i = 1; i < mColIndex.size() + 1; i++) {
                if (!"".equals(Item(i).DataIncasso)) {
                    if (Item(i).Uploaded == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sums IncassoEsattore minus saldoCassa over the indexed venues, then adds the
     * Costanti.movimentazioni total when that object exists. daControllare ensures that two
     * positions pointing to the same IdDb are counted only once.
     */
    public double IncassoEsattoreConMovimentazioni() {
        double tot = 0;
        List<Long> daControllare = new ArrayList<>();
        ClsLocale currentLocale = Costanti.curLocale;
        for (int i = 1; i <= mColIndex.size(); i++) {
            ClsLocale locale = mCol.get("L" + mColIndex.get("L" + String.valueOf(i)));
            if (!daControllare.contains(locale.IdDb)) {
                Costanti.curLocale = locale;
                daControllare.add(locale.IdDb);
                int totApp = locale.Apparecchi.Count();
                // Devices are keyed "A1" to "An" and are refreshed before the venue's
                // IncassoEsattore is read.
                for (int j = 1; j <= totApp; j++) {
                    ClsApparecchio a = locale.Apparecchi.Item("A" + String.valueOf(j));
                    a.Refresh();
                }
                tot += (locale.IncassoEsattore(0, 0) - locale.saldoCassa);
                Costanti.curLocale = currentLocale;
            }
        }
        if (Costanti.movimentazioni!=null) {
            tot+=Costanti.movimentazioni.TotaleMovimentazioni();
        }
        return tot;
    }

    /**
     * Walks the venues the same way as IncassoEsattoreConMovimentazioni, but does not subtract
     * saldoCassa and does not add movimentazioni.
     */
    public double IncassoEsattoreTotale() {
        double tot = 0;
        List<Long> daControllare = new ArrayList<>();
        ClsLocale currentLocale = Costanti.curLocale;
        for (int i = 1; i <= mColIndex.size(); i++) {
            ClsLocale locale = mCol.get("L" + mColIndex.get("L" + String.valueOf(i)));
            if (!daControllare.contains(locale.IdDb)) {
                Costanti.curLocale = locale;
                daControllare.add(locale.IdDb);
                int totApp = locale.Apparecchi.Count();
                for (int j = 1; j <= totApp; j++) {
                    ClsApparecchio a = locale.Apparecchi.Item("A" + String.valueOf(j));
                    a.Refresh();
                }
                tot += (locale.IncassoEsattore(0, 0));
                Costanti.curLocale = currentLocale;
            }
        }

        return tot;
    }

    /**
     * Replaces Totali, so sums from earlier calls are discarded. Only the keys registered below
     * can accumulate, because ColTotale.Item returns a detached object for an unknown key.
     * soloDaInviare true restricts the sums to venues with SENT equal to 0, and venues with IdDb 0
     * are always skipped.
     */
    public void BuildTotali(boolean soloDaInviare) {
        Totali = new ColTotale();

        Totali.Add("TINC", "Incasso Totale");
        Totali.Add("TSOC", "Parte Societa");
        Totali.Add("TLOC", "Parte Locale");
        Totali.Add("TPREU", "Preu");
        Totali.Add("TRETE", "Rete");
        Totali.Add("TAAMS", "AAMS");
        Totali.Add("TTASSE", "Tasse");
        Totali.Add("TESA", "Totale Esattore");
        Totali.Add("BONI", "Bonifici");
        Totali.Add("TENT", "Entrate");
        Totali.Add("TUSC", "Uscite");
        Totali.Add("TACC", "Saldo Acconti");
        Totali.Add("TREF", "Saldo Refill");
        Totali.Add("ACCN", "Acconti Nuovi");
        Totali.Add("ACCU", "Acconti Utilizzati");
        Totali.Add("SOSP", "Sospesi");
        Totali.Add("RIEN", "Rientri");
        Totali.Add("SCON", "Sconti");
        Totali.Add("TREFE", "Refill Effettuati");
        Totali.Add("TREFR", "Refill Recuperati");
        Totali.Add("NAPPA", "Apparecchi Totali");
        Totali.Add("NAPIN", "Apparecchi Incassati");
        Totali.Add("IMPAS", "Assegni");
        Totali.Add("TSCARTI", "Totale Scarti");

        ClsLocale currentLocale = Costanti.curLocale;

        for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
            ClsLocale l = Costanti.LocaliLavorati.Item(i);

            Costanti.curLocale = l;

            if (l.SENT == 0 || !soloDaInviare) {
                if (l.IdDb != 0) {
                    Totali.Item("TSCARTI").AddImporto(l.TotaleScarti(0, 0));
                    // New and used acconti combine the venue's own acconti with those held on its
                    // devices.
                    Totali.Item("ACCN").AddImporto(l.Acconti.Totale("N", 0) + l.Apparecchi.TotaleAcconti("N"));
                    Totali.Item("ACCU").AddImporto(l.Acconti.Totale("U", 0) + l.Apparecchi.TotaleAcconti("u"));
                    Totali.Item("SOSP").AddImporto(l.Sospesi.Totale("N", 0, "", ""));
                    Totali.Item("RIEN").AddImporto(l.Sospesi.Totale("R", 0, "", ""));
                    Totali.Item("BONI").AddImporto(l.Sospesi.Totale("I", 0, "", ""));
                    Totali.Item("SCON").AddImporto(l.Sconti.Totale("", 0, 0));
                    Totali.Item("TESA").AddImporto(l.IncassoEsattore(0, 0));
                    Totali.Item("TSOC").AddImporto(l.IncassoSocieta(0, 0));
                    Totali.Item("TLOC").AddImporto(l.IncassoLocale(0, 0));
                    // The total takings are the venue share plus the company share, for example 40
                    // + 60 gives 100.
                    Totali.Item("TINC").AddImporto(l.IncassoLocale(0, 0) + l.IncassoSocieta(0, 0));
                    Totali.Item("TENT").AddImporto(l.TotaleEntrate(0, 0));
                    Totali.Item("TUSC").AddImporto(l.TotaleUscite(0, 0));
                    Totali.Item("TACC").AddImporto(l.SaldoAcconti(0, 0));
                    Totali.Item("TREF").AddImporto(l.TotaleRefillSocieta(0, 0));
                    Totali.Item("TPREU").AddImporto(l.TotalePREU(0, 0));
                    Totali.Item("TAAMS").AddImporto(l.TotaleAAMS(0, 0));
                    Totali.Item("TRETE").AddImporto(l.TotaleRete(0, 0));
                    // Tasse is rounded to two decimals before it is added; the other amounts are
                    // added as returned.
                    Totali.Item("TTASSE").AddImporto(utility.roundTwoDecimals(l.TotaleTasse(0, 0)));

                    Totali.Item("TREFE").AddImporto(l.Apparecchi.TotaleRefillEffettuati());
                    Totali.Item("TREFR").AddImporto(l.Apparecchi.TotaleRefillRecuperati());
                    // NAPIN and NAPPA accumulate device counts rather than money.
                    Totali.Item("NAPIN").AddImporto(l.Apparecchi.IncassatiCount());
                    Totali.Item("NAPPA").AddImporto(l.Apparecchi.Count());
                    Totali.Item("IMPAS").AddImporto(l.ImportoAssegni);
                }
            }
            // The previous current venue is restored on every iteration, including for venues that
            // were skipped.
            Costanti.curLocale = currentLocale;
        }
    }

}
