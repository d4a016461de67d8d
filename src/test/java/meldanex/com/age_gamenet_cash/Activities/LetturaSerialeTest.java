/*
 * Tests of reading counters from a Bluetooth serial reader in SchedaInserimentolettura, using
 * Robolectric's shadowed adapter, device and RFCOMM socket. setUp grants BLUETOOTH_CONNECT,
 * enables the adapter, bonds one device named LETTORE and keeps its socket. Tests write the
 * reader's reply into that socket's input feeder and read the app's commands from its output sink.
 * Connecting and reading run on a worker thread, so attendi polls while running the main looper to
 * deliver what the worker posts to the screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The counter reading over Bluetooth RFCOMM from the serial reader (the shadowed socket here). */
@RunWith(RobolectricTestRunner.class)
public class LetturaSerialeTest {

    /**
     * The address the app is expected to remember after a good reading and to clear after a failed
     * connection.
     */
    static final String MAC = "00:11:22:33:44:66";

    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        LocaleProva.accedi();
        // The AUTCONT flag is set before the screen is built, and the first test then expects the
        // saved reading to be copied into device A1's counters.
        Costanti.ST = "AUTCONT|";
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lettore = adapter.getRemoteDevice(MAC);
        shadowOf(lettore).setName("LETTORE");
        shadowOf(adapter).setBondedDevices(Collections.singleton(lettore));
        // The tests feed and read this socket's streams and expect them to be the ones the app
        // uses.
        socket = lettore.createRfcommSocketToServiceRecord(null);
    }

    /** What the app has written to the reader so far. */
    private String scritto() throws Exception {
        // Waits for bytes and then reads everything available at once, so each call returns only
        // what the app wrote since the previous call.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        attendi(() -> available(in) > 0);
        byte[] b = new byte[in.available()];
        in.read(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The reader is connected and read on a worker thread: waits for it, running what it posts to the screen. */
    private static void attendi(BooleanSupplier fatto) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 s. On timeout it returns without failing, and the
        // assertion that follows reports the problem.
        for (int i = 0; i < 200 && !fatto.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static int available(InputStream in) {
        try {
            // An IOException counts as nothing available, so polling continues.
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    private static String testo(SchedaInserimentolettura sil, int id) {
        return ((EditText) sil.findViewById(id)).getText().toString();
    }

    @Test
    public void letturaDalLettoreSalvataECopiataNeiContatori() throws Exception {
        SchedaInserimentolettura sil = Robolectric.buildActivity(SchedaInserimentolettura.class).setup().get();
        sil.findViewById(R.id.ButtonLeggiLettura).performClick();
        // Item 0 of the device list is the only bonded reader, LETTORE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("113~0008", scritto());
        shadowOf(socket).getInputStreamFeeder().write(
                "000~0008~0015.12.26.~ABC123~0~123450~98700~~0000~0~0~0\0\0".getBytes(StandardCharsets.UTF_8));
        attendi(() -> !testo(sil, R.id.EditIdentificativoLettura).isEmpty());
        assertEquals("ABC123", testo(sil, R.id.EditIdentificativoLettura));
        assertEquals("1234,50", testo(sil, R.id.EditContatoreINLettura));
        assertEquals("987,00", testo(sil, R.id.EditContatoreOUTLettura));
        // After the reply is parsed, the app sends a further command to the reader.
        assertEquals("150~000c~113", scritto());
        assertEquals(MAC, Costanti.LocalSetting.getSerialMacAddress());

        sil.findViewById(R.id.ButtonSalvaLettura).performClick();
        assertTrue(sil.isFinishing());
        // The saved reading gets code L1, found again by its identifier.
        assertEquals("L1", Costanti.Letture.identificativoExist("ABC123"));
        assertEquals(1234.5, Costanti.curLocale.Apparecchi.Item("A1").Contatori.Item("C1").cnNew, 0);
        assertEquals(987.0, Costanti.curLocale.Apparecchi.Item("A1").Contatori.Item("C2").cnNew, 0);
        assertTrue(Costanti.IsModi);

        // Kept in the work file (without the reader's NUL end marker) and read back at the next start.
        Costanti.Letture = null;
        Robolectric.buildActivity(Introduzione.class).setup();
        DatiProva.attendiAvvio();
        assertEquals("ABC123", Costanti.Letture.item("L1").Identificativo);
    }

    @Test
    public void lettoreRicordatoCheNonRispondeVieneDimenticatoESenzaLetturaNonSiSalva() throws Exception {
        // With a remembered address, the app connects directly without showing the list, and that
        // connection fails.
        Costanti.LocalSetting.setSerialMacAddress(MAC);
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed"));
        socket.close(); // the shadow's way to refuse the connection
        SchedaInserimentolettura sil = Robolectric.buildActivity(SchedaInserimentolettura.class).setup().get();
        sil.findViewById(R.id.ButtonLeggiLettura).performClick();
        AlertDialog inCorso = ShadowAlertDialog.getLatestAlertDialog();
        // The in-progress dialog is replaced by the error dialog once the worker fails.
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != inCorso);
        assertEquals("read failed, socket might closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", Costanti.LocalSetting.getSerialMacAddress()); // the list is offered next time

        // With no reading taken, saving is refused and the screen stays open.
        sil.findViewById(R.id.ButtonSalvaLettura).performClick();
        assertEquals("Lettura non salvata", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(sil.isFinishing());
    }
}
