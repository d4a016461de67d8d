/*
 * Robolectric tests of the Setup screen and its SetupAdapter. The first test taps rows of the
 * settings list by position, answers the dialogs they open, and reads each result back through
 * ClsLocalSetting, the MyPref shared preferences and Costanti. The second loads locale 101 into
 * Costanti.curLocale and renders IN and OUT rows while Costanti.curAppCode changes. A row then
 * shows the previous reading of that counter only when the code matches one of the locale's
 * devices.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.Graphics.SetupAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Setup: settings edited in the list and read back through ClsLocalSetting / MyPref. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
    }

    @Test
    public void impostazioniModificateERilette() {
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        ListView lista = setup.findViewById(R.id.listaSetup);
        ClsLocalSetting setting = new ClsLocalSetting();

        // Rows are addressed by fixed position: 6 opens a dialog with an EditText. The looper is
        // idled after the positive button so any posted work runs before the setting and the
        // redrawn row are read.
        lista.performItemClick(null, 6, 6); // Numero massimo locali
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, setting.getMaxLoc(setup));
        View riga = lista.getAdapter().getView(6, null, lista);
        assertEquals("7", ((TextView) riga.findViewById(R.id.list_item_entry_value)).getText().toString());

        // A single tap on row 2 leaves accessoriIncassi false, with no dialog in between.
        lista.performItemClick(null, 2, 2); // Accessori negli incassi
        assertFalse(setting.accessoriIncassi(setup));

        lista.performItemClick(null, 13, 13); // Modello stampante
        // Row 13 opens a list dialog. Choosing entry 4 stores ZEBRA under PrinterName in MyPref
        // and also sets Costanti.PrinterName.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("ZEBRA", setup.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("PrinterName", ""));
        assertEquals("ZEBRA", Costanti.PrinterName);
    }

    /** IN and OUT rows: the previous reading of the current apparecchio (AWP 1: C1 1000, C2 500), none without one. */
    @Test
    public void righeInEOutColPrecedenteDellApparecchio() throws Exception {
        // The data files are written and loaded, and locale 101 is put in Costanti.curLocale; the
        // adapter takes the previous readings from it.
        DatiProva.scrivi();
        DatiProva.carica();
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<Item> righe = new ArrayList<>(Arrays.asList(new EntryItem("K", "IN", false, "5"), new EntryItem("K", "OUT", false, "6")));
        SetupAdapter adapter = new SetupAdapter(ctx, righe);
        // A9 matches no device, so the OUT row shows only its own value 6 and hides the
        // previous-reading view.
        Costanti.curAppCode = "A9";
        View out = adapter.getView(1, null, new FrameLayout(ctx));
        assertEquals("6", ((TextView) out.findViewById(R.id.list_item_entry_value)).getText().toString());
        assertEquals(View.GONE, out.findViewById(R.id.list_item_entry_valueS).getVisibility());
        // With A1 the IN row shows 1000,00 and the OUT row 500,00 as previous readings. The
        // adapter reads curAppCode on each getView, so changing it between calls is enough.
        Costanti.curAppCode = "A1";
        assertEquals("1000,00", ((TextView) adapter.getView(0, null, new FrameLayout(ctx)).findViewById(R.id.list_item_entry_valueS)).getText().toString());
        assertEquals("500,00", ((TextView) adapter.getView(1, null, new FrameLayout(ctx)).findViewById(R.id.list_item_entry_valueS)).getText().toString());
    }
}
