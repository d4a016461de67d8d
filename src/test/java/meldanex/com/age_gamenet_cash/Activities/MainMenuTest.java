/*
 * Robolectric tests of MainMenu over DatiProva's route files, which setUp rewrites before the app
 * starts. The tests cover filtering the locali list by giro, the text search and its extra row,
 * the ordering button, opening a locale, every FAB and options-menu entry, the redirect when no
 * user is set, and SitoSupporto's page. setUp writes the files, runs Introduzione and waits for
 * it, and only then sets curUtente and builds MainMenu, so each test starts with the data loaded
 * and a user in place. lista and avviata turn the screen and the last started intent into short
 * strings that the tests compare.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu: routes, locali list, search, FAB and options menu; support site. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Rebuilt by setUp before every test.
     */
    private MainMenu menu;

    /** DatiProva's route with GIRO A holding only 102, 102 collected today and the 7-day alert (ALESA7) on. */
    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        // String.replace changes every occurrence of the exact text and does nothing if the text
        // is absent, so a change to the fixture would quietly leave the route as it was.
        DatiProva.scrivi(SdkTarget30.DATA_FILE, DatiProva.DATA.replace("101,102,", "102,"));
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK.replace("<ST>DUMMY</ST>", "<ST>DUMMY|ALESA7</ST>"));
        // The value written keeps the twelve-digit yyyyMMddHHmm form of the one it replaces and is
        // taken from the current clock.
        DatiProva.scrivi(SdkTarget30.LOCLIST_FILE, DatiProva.LOCALI_LIST.replace("202401010000</DATAINCPREC><NAPPARECCHI>0",
                new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "</DATAINCPREC><NAPPARECCHI>0"));
        Robolectric.buildActivity(Introduzione.class).setup();
        DatiProva.attendiAvvio();
        // The user is set after the startup finishes and before MainMenu is built.
        // senzaUtenteTornaAdIntroduzione shows that with no user, MainMenu sends the app back to
        // Introduzione.
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /**
     * Gives the counter text followed by each row's title, for example "2: BAR ROMA BAR MILANO".
     * Every adapter item must be a DoubleListItems.
     */
    private String lista() {
        ListView lista = menu.findViewById(R.id.listaLocali);
        StringBuilder s = new StringBuilder(((TextView) menu.findViewById(R.id.txtNumLoc)).getText() + ":");
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            s.append(" ").append(((DoubleListItems) lista.getAdapter().getItem(i)).getTitle());
        return s.toString();
    }

    @Test
    public void giriRicercaEAperturaLocale() throws Exception {
        Spinner giri = menu.findViewById(R.id.spinnerGiri);
        // Position 0 shows both locali, while positions 1 and 2 each narrow the list to one.
        assertEquals(3, giri.getCount());
        assertEquals("2: BAR ROMA BAR MILANO", lista());
        giri.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("1: BAR MILANO", lista());
        giri.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("1: BAR ROMA", lista());

        ((EditText) menu.findViewById(R.id.editRicercaLocale)).setText("roma");
        // The search adds an extra row after the matches, and the counter includes it. Tapping
        // that row, at position 1, with no default moneygate chosen only shows the alert.
        assertEquals("2: BAR ROMA Ricerca nel Moneygate", lista());
        ListView lista = menu.findViewById(R.id.listaLocali);
        lista.performItemClick(null, 1, 1);
        assertEquals("Non è stato selezionato il moneygate di default",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Clearing the search brings back the full, unfiltered list.
        menu.findViewById(R.id.btnCancella).performClick();
        assertEquals("2: BAR ROMA BAR MILANO", lista());

        // The ordering button stores its setting, which is read back through a new ClsLocalSetting
        // using the activity as context.
        menu.findViewById(R.id.btnMostrPrima).performClick();
        assertTrue(new ClsLocalSetting().getOrdinamentoLocale(menu));

        // Row 1 is BAR MILANO, so the opened locale is 102, and attendiAvvio waits for MenuLocale
        // to be started.
        lista.performItemClick(null, 1, 1);
        assertEquals(MenuLocale.class.getName(), DatiProva.attendiAvvio().getComponent().getClassName());
        assertEquals(102L, Costanti.curLocale.IdDb);
    }

    /**
     * Takes the next started intent and builds a string from its short class name without
     * ".Activities.", the TIPOMOV extra if present, and CLEAR_TOP if that flag is set. For
     * example, a versamenti intent gives "ListaMovimenti V".
     */
    private String avviata() {
        Intent i = shadowOf(menu).getNextStartedActivity();
        String tipo = i.getStringExtra(menu.getPackageName() + ".TIPOMOV");
        return i.getComponent().getShortClassName().replace(".Activities.", "") + (tipo == null ? "" : " " + tipo)
                + ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? " CLEAR_TOP" : "");
    }

    @Test
    public void ogniVoceDelFabEDelMenuApreLaSuaSchermata() {
        // FAB children are matched by index, so this order must follow the menu's layout.
        String[] attese = {"RiepilogoEsattore", "ListaMovimenti V", "ListaMovimenti S", "ListaMovimenti P",
                "Sincronizzazione", "Setup", "SitoSupporto", "Login CLEAR_TOP"};
        FABRevealMenu fab = menu.findViewById(R.id.fabMenu);
        for (int i = 0; i < attese.length; i++) {
            // The FAB is reopened on every round, and each round asserts that the menu is showing
            // before a child is tapped.
            menu.findViewById(R.id.fab).performClick();
            assertTrue(fab.isShowing());
            fab.getChildAt(i).performClick();
            assertEquals(attese[i], avviata());
        }
        // The options menu has no support-site entry, so its list has seven items against the
        // FAB's eight.
        int[] voci = {R.id.RiepGen, R.id.versamenti, R.id.spese, R.id.fondocassa, R.id.Sincro, R.id.Setup, R.id.LogOut};
        String[] atteseMenu = {"RiepilogoEsattore", "ListaMovimenti V", "ListaMovimenti S", "ListaMovimenti P",
                "Sincronizzazione", "Setup", "Login CLEAR_TOP"};
        for (int i = 0; i < voci.length; i++) {
            menu.onOptionsItemSelected(new RoboMenuItem(voci[i]));
            assertEquals(atteseMenu[i], avviata());
        }
    }

    @Test
    public void senzaUtenteTornaAdIntroduzione() {
        // With no user, MainMenu starts Introduzione and finishes itself.
        Costanti.curUtente = null;
        MainMenu senza = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(Introduzione.class.getName(), shadowOf(senza).getNextStartedActivity().getComponent().getClassName());
        assertTrue(senza.isFinishing());
    }

    @Test
    public void sitoSupportoMostraLaPaginaDiSupporto() {
        SitoSupporto sito = Robolectric.buildActivity(SitoSupporto.class).setup().get();
        // The page is checked through the WebView shadow's last loaded URL, with nothing actually
        // fetched.
        assertEquals("https://support.example", shadowOf((WebView) sito.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
