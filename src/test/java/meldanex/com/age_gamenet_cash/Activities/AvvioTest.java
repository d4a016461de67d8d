package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: permissions, licence check, and InsertLicense when the licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
    }

    @Test
    public void permessiConcessiPortanoAlControlloLicenzaPoiAInsertLicense() throws Exception {
        ControllaPermessi cp = Robolectric.buildActivity(ControllaPermessi.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(cp).getLastRequestedPermission();
        assertNotNull(req);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        int[] si = new int[req.requestedPermissions.length];
        Arrays.fill(si, PackageManager.PERMISSION_GRANTED);
        cp.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, si);
        Intent next;
        do next = shadowOf(cp).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        assertEquals(CheckLicenseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(cp.isFinishing());

        Robolectric.buildActivity(CheckLicenseActivity.class, next).setup();
        next = DatiProva.attendiAvvio();
        assertEquals(InsertLicense.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void insertLicenseRiprovaIlControlloEEsceColBack() throws Exception {
        InsertLicense il = Robolectric.buildActivity(InsertLicense.class).setup().get();
        assertEquals(View.GONE, il.findViewById(R.id.btnBackup).getVisibility());
        il.findViewById(R.id.btnAttivaLicenza).performClick();
        AlertDialog esito = null;
        for (int i = 0; i < 200 && esito == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            esito = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("il controllo rifiutato mostra la descrizione della licenza", esito);
        assertTrue(shadowOf(esito).getMessage().toString().contains("Licenza NON attiva."));
        assertEquals(null, shadowOf(il).getNextStartedActivity());
        il.onBackPressed();
        assertTrue(il.isFinishing());
    }
}
