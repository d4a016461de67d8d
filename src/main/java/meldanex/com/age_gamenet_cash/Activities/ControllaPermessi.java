/*
 * First screen of the app. It initialises SdkTarget30 with this activity, then hands the
 * permission flow to ManagePermissions. When that flow completes, ManagePermissions runs the
 * callback, which opens CheckLicenseActivity and finishes this screen. onResume and permission
 * results are forwarded so ManagePermissions can continue the flow.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.model.ManagePermissions;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ControllaPermessi extends AppCompatActivity {

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        SdkTarget30.inizializza(this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_controlla_permessi);
        ManagePermissions.checkAndAskPermissions(this, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ControllaPermessi.this, CheckLicenseActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ManagePermissions.onResume();
    }

    /**
     * The system's answer to a permission request is passed on unchanged, so ManagePermissions can
     * decide whether to run the completion callback.
     */
    @Override
    public void    onRequestPermissionsResult(int    requestCode, String[]    permissions, int[]    grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ManagePermissions.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
