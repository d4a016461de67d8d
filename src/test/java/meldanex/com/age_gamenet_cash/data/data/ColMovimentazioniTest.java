/*
 * Checks that ColMovimentazioni and ColGuasti key their items from 1 (M1, G1 and so on). After a
 * removal they shift the survivors down so the keys stay contiguous, and each item's own Key field
 * follows the change.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The collections key their items from 1 and renumber the survivors on removal, as the existing Col* do. */
public class ColMovimentazioniTest {

    @Test
    public void chiaviDaUnoRinumerateAllaRimozione() {
        ColMovimentazioni mov = new ColMovimentazioni();
        ClsMovimentazione a = mov.Add(new ClsMovimentazione()), b = mov.Add(new ClsMovimentazione()),
                c = mov.Add(new ClsMovimentazione());
        assertEquals("M3", c.Key);
        // Removing the middle item moves the third one into the gap.
        mov.RemoveMovimentazione("M2");
        assertEquals(2, mov.mCol.size());
        assertSame(a, mov.mCol.get("M1"));
        assertSame(c, mov.mCol.get("M2"));
        assertEquals("M2", c.Key);

        ColGuasti gua = new ColGuasti();
        gua.Add(new ClsGuasto());
        ClsGuasto g2 = gua.Add(new ClsGuasto());
        // The same rule holds for faults: the second becomes G1.
        gua.RemoveGuasto("G1");
        assertSame(g2, gua.mCol.get("G1"));
    }
}
