/*
 * Checks single rows built by two list adapters. Each row comes from getView with a null
 * convertView and a fresh ListView parent, and a TextView is read from it by id. EntryAdapter is
 * tested for the value shown on its third line and for its count after the list is replaced.
 * DtlListAdapter is tested for the second-line text colour it picks by item type.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The rows the list adapters draw: EntryAdapter's third value, DtlListAdapter's second-line colour by type. */
@RunWith(RobolectricTestRunner.class)
public class RigheAdapterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void entryAdapterMostraIlValoreDellaTerzaRiga() {
        // curLocale is shared static state, so it is reset to a fresh empty locale before rows are
        // built, whatever earlier tests left there.
        Costanti.curLocale = new ClsLocale();
        ArrayList<Item> righe = new ArrayList<>();
        // The item carries "1", "2" and "3" for its three lines. The assertion expects "3", the
        // third, in the valueS view.
        righe.add(new EntryItem("K", "Titolo", true, "1", "Seconda", "2", "Terza", "3"));
        View v = new EntryAdapter(app, righe).getView(0, null, new ListView(app));
        assertEquals("3", ((TextView) v.findViewById(R.id.list_item_entry_valueS)).getText().toString());
    }

    @Test
    public void dtlListAdapterSecondaRigaGrigiaPerTipoN() {
        // The item of type "N" must get grey and the item of type "X" orange, so one call to
        // getView is checked per item.
        DtlListAdapter adapter = new DtlListAdapter(app, new ArrayList<>(Arrays.asList(
                new DoubleListItems(0, "N", "1", "BAR ROMA", "ROMA"), new DoubleListItems(0, "X", "0", "Nessuno", "Altro"))));
        int[] colori = new int[2];
        for (int i = 0; i < 2; i++)
            colori[i] = ((TextView) adapter.getView(i, null, new ListView(app)).findViewById(R.id.SecondaLineaDesc)).getCurrentTextColor();
        // getColor resolves the colour resource to the same ARGB int that getCurrentTextColor
        // returns, so the two compare directly.
        assertEquals(app.getResources().getColor(R.color.grigio), colori[0]);
        assertEquals(app.getResources().getColor(R.color.orange), colori[1]);
    }

    @Test
    public void entryAdapterContaLeRigheDellaNuovaLista() {
        Costanti.curLocale = new ClsLocale();
        ArrayList<Item> righe = new ArrayList<>();
        righe.add(new EntryItem("K", "Titolo", true, "1", "Seconda", "2", "Terza", "3"));
        EntryAdapter adapter = new EntryAdapter(app, righe);
        // Passing the same item three times shows that SetItems replaces the one-row list rather
        // than appending to it: the count is 3, not 4.
        adapter.SetItems(new ArrayList<>(Arrays.asList(righe.get(0), righe.get(0), righe.get(0))));
        assertEquals(3, adapter.getCount());
    }
}
