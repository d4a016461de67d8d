/*
 * Checks the Tools screen's licence display and the screens its buttons start, along with the
 * backup and restore paths of BackupActivity, which go through the system document picker. The
 * picker is never shown: scegli reads the intent the button started for a result and answers it
 * with RESULT_OK and a file Uri. BackupActivity therefore writes to or reads from a plain file
 * next to the data folder that DatiProva.prepara returns. Results are checked afterwards by
 * reading the zip entries or the app's data files.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools (licence status, TeamViewer, route reset, backup) and BackupActivity (backup and restore through the system file picker). */
@RunWith(RobolectricTestRunner.class)
public class ToolsBackupTest {

    private File cash;

    @Before
    public void setUp() throws Exception {
        // prepara returns the data folder; the test files go in its parent so they stay outside
        // it.
        cash = DatiProva.prepara();
        DatiProva.scrivi();
    }

    @Test
    public void toolsMostraLaLicenzaEApreLeSueSchermate() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The company name is stored in CASHDATA before Tools is built, so the screen shows it
        // when it is created.
        app.getSharedPreferences("CASHDATA", Context.MODE_PRIVATE).edit().putString("company", "ACME").commit();
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        assertEquals("Licenza NON attiva.", ((TextView) tools.findViewById(R.id.txtStatusLicenza)).getText().toString());
        // With no licence, the expiry shows the date for epoch time zero.
        assertEquals("Data scadenza: 01/01/1970", ((TextView) tools.findViewById(R.id.txtDataScadenzaLicenza)).getText().toString());
        assertEquals("ACME", ((EditText) tools.findViewById(R.id.editAzienda)).getText().toString());

        tools.findViewById(R.id.btnTeamViewer).performClick();
        // The remote-support button starts a store page through a market data Uri, not through an
        // app component.
        assertEquals("market://details?id=com.teamviewer.quicksupport.market", shadowOf(tools).getNextStartedActivity().getDataString());
        tools.findViewById(R.id.btnResetGiro).performClick();
        assertEquals(InserimentoManualeGateway.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.btnBackup).performClick();
        assertEquals(BackupActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks the spinner entry, presses the button and answers the system picker with the file. */
    private static Intent scegli(BackupActivity backup, int spinner, int voce, int bottone, File file) {
        ((Spinner) backup.findViewById(spinner)).setSelection(voce);
        backup.findViewById(bottone).performClick();
        // The button must start an activity for result, otherwise richiesta is null and this line
        // throws.
        ShadowActivity.IntentForResult richiesta = shadowOf(backup).getNextStartedActivityForResult();
        // receiveResult delivers the answer to the request made with that intent, as the picker
        // would.
        shadowOf(backup).receiveResult(richiesta.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The request is returned so callers can check the action and extras the app asked the
        // picker for.
        return richiesta.intent;
    }

    @Test
    public void backupDelFileWorkPoiRipristino() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // A width of zero would mean the view is hidden or not laid out.
        assertTrue("Copia FTP si vede", backup.findViewById(R.id.copia_ftp).getWidth() > 0);
        File zip = new File(cash.getParentFile(), "work.zip");
        // Entry 3 of the backup spinner zips the work file, which is stored in the zip under the
        // CashStuff folder.
        Intent crea = scegli(backup, R.id.lista_backup, 3, R.id.esegui, zip); // File Work
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, crea.getAction());
        assertEquals("work.zip", crea.getStringExtra(Intent.EXTRA_TITLE));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("CashStuff/work.lst", in.getNextEntry().getName());
        }

        // Entry 2 of the restore spinner copies the chosen file's content over the work file.
        File scelto = new File(cash.getParentFile(), "altro.lst");
        FileUtils.writeStringToFile(scelto, "<WORK>ALTRO</WORK>", StandardCharsets.UTF_8);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, scegli(backup, R.id.lista_backup2, 2, R.id.esegui2, scelto).getAction());
        assertEquals("<WORK>ALTRO</WORK>", DatiProva.leggi(SdkTarget30.WORK_FILE));
    }

    @Test
    public void ripristinoAsoScriveIlGiroENonToccaIlFileScelto() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ((Spinner) backup.findViewById(R.id.lista_backup)).setSelection(3);
        File scelto = new File(cash.getParentFile(), "giro.aso");
        FileUtils.writeStringToFile(scelto, "<ASO>GIRO</ASO>", StandardCharsets.UTF_8);
        scegli(backup, R.id.lista_backup2, 1, R.id.esegui2, scelto); // File ASO
        // The chosen file keeps its content, and the same text is now in the route file.
        assertEquals("<ASO>GIRO</ASO>", FileUtils.readFileToString(scelto, StandardCharsets.UTF_8));
        assertEquals("<ASO>GIRO</ASO>", DatiProva.leggi(SdkTarget30.ASO_FILE));
    }
}
