/*
 * Helpers that drive the app through Robolectric the way a collector would, over route files the
 * caller has already written. accedi runs the startup and logs in; apri taps a MainMenu row and
 * builds the MenuLocale it starts, on the chosen tab. lista, righe and tocca read and tap that
 * tab's list, torna brings the tabs back after an editor finishes, and elementi reads the saved
 * work file. The helpers keep no state of their own and work through Costanti and the shadows of
 * the activities they build. Calls must come in that order, because each one relies on what the
 * previous one left behind.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the locale and device tests share: the route's files (already written)
 * loaded as the app starts, MARIO logged in with his PIN, a locale opened from MainMenu and one of its tabs shown.
 */
class LocaleProva {

    /** Introduzione over the files written, then Login with MARIO's PIN (MainMenu's intent is left). */
    static void accedi() throws Exception {
        // Setting up Introduzione runs its startup over the written files, and attendiAvvio waits
        // until that startup has started its next activity.
        Robolectric.buildActivity(Introduzione.class).setup();
        DatiProva.attendiAvvio();
        // Login is built with mainContext cleared and IsModi false, whatever the startup left in
        // these statics.
        Costanti.mainContext = null;
        Costanti.IsModi = false;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editPinEsattore)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The intent Login started is taken off the queue and not used, because apri builds a
        // fresh MainMenu itself.
        shadowOf(login).getNextStartedActivity();
    }

    /** MainMenu's row (0 = BAR ROMA, 1 = BAR MILANO) tapped; the MenuLocale it opens, with tab scheda shown. */
    static ActivityController<MenuLocale> apri(int riga, int scheda) throws Exception {
        // The row index is passed both as position and as id, so row 1 is clicked with position 1
        // and id 1.
        ListView locali = Robolectric.buildActivity(MainMenu.class).setup().get().findViewById(R.id.listaLocali);
        locali.performItemClick(null, riga, riga);
        // Whatever the tap starts must be MenuLocale, otherwise the assertion stops the test
        // before the controller is built.
        Intent intent = DatiProva.attendiAvvio();
        assertEquals(MenuLocale.class.getName(), intent.getComponent().getClassName());
        ActivityController<MenuLocale> menu = Robolectric.buildActivity(MenuLocale.class, intent).setup();
        ((ViewPager) menu.get().findViewById(R.id.container)).setCurrentItem(scheda);
        // setCurrentItem only moves the pager, so the looper is idled to let the tab's fragment
        // create its view before lista looks for it.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** The list of the tab whose fragment is of that class. */
    static ListView lista(ActivityController<MenuLocale> menu, Class<? extends Fragment> scheda) {
        // The first fragment of the requested class wins; its view is expected to exist already,
        // which apri's idling ensures.
        for (Fragment f : menu.get().getSupportFragmentManager().getFragments())
            if (scheda.isInstance(f)) return f.getView().findViewById(R.id.listaInformazioni);
        throw new AssertionError("scheda assente: " + scheda.getSimpleName());
    }

    /** Keys (key, or Code for the rows of one record) of the entry rows, in list order, joined by spaces. */
    static String righe(ListView lista) {
        // Only EntryItem rows with IsModi set are collected, and section or other rows are
        // skipped. For example, a row with a three-character key, Code X1 and title PIPPO gives
        // "X1:PIPPO", while a row keyed SOSP gives "SOSP". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) instanceof EntryItem) {
                EntryItem e = (EntryItem) lista.getAdapter().getItem(i);
                // A space is added only when the builder already holds text, so the result never
                // starts or ends with a space.
                if (e.IsModi) sb.append(sb.length() > 0 ? " " : "").append(e.key.length() == 3 ? e.Code + ":" + e.title : e.key);
            }
        return sb.toString();
    }

    /** Taps the row with this key or Code; returns the activity it starts, set up. */
    static <T extends Activity> ActivityController<T> tocca(ActivityController<MenuLocale> menu, ListView lista, String chiave, Class<T> scheda) {
        // The first EntryItem whose key, or non-null Code, equals chiave is tapped. The intent is
        // read from MenuLocale's shadow, so the tap has to start the activity from MenuLocale
        // itself.
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) instanceof EntryItem) {
                EntryItem e = (EntryItem) lista.getAdapter().getItem(i);
                if (e.key.equals(chiave) || (e.Code != null && e.Code.equals(chiave))) {
                    lista.performItemClick(lista, i, i);
                    Intent intent = shadowOf(menu.get()).getNextStartedActivity();
                    assertEquals(scheda.getName(), intent.getComponent().getClassName());
                    return Robolectric.buildActivity(scheda, intent).setup();
                }
            }
        // Reached only when no row matched, so a wrong key fails with its name in the message.
        throw new AssertionError("riga assente: " + chiave);
    }

    /** The editor closed, the locale's tabs come back to the front. */
    static void torna(ActivityController<MenuLocale> menu, Activity scheda) {
        // The editor must already be finishing. pause then resume replays MenuLocale coming back
        // to the front, and idling runs whatever that posts.
        assertEquals(true, scheda.isFinishing());
        menu.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    /** The contents of each tag element of work.lst, in file order, with the indentation between elements taken out. */
    static List<String> elementi(String tag) throws Exception {
        List<String> l = new ArrayList<>();
        // DOTALL lets an element span lines, and the lazy group stops at the first closing tag, so
        // a nested element with the same tag would be cut short. The tag goes into the regex
        // unescaped. Example: "<A>\n  <B>1</B>\n</A>" gives "<B>1</B>".
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(DatiProva.leggi(SdkTarget30.WORK_FILE));
        while (m.find()) l.add(m.group(1).replaceAll(">\\s+<", "><").trim());
        return l;
    }

    /**
     * After the selection changes, the looper is idled so the callback the spinner delivers runs
     * before the caller goes on.
     */
    static void scegli(Activity a, int spinner, int posizione) {
        ((Spinner) a.findViewById(spinner)).setSelection(posizione);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the text is set, and no looper idling follows it.
     */
    static void scrivi(Activity a, int campo, String testo) {
        ((EditText) a.findViewById(campo)).setText(testo);
    }

    /** "SI" on the confirmation shown. */
    static void conferma() {
        // Uses the most recently shown dialog, so the confirmation must be the last dialog opened.
        // The looper is then idled so the click's work completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
