/*
 * Checks the device's license at startup and routes to the next screen. With a network,
 * CheckLicenza(true) runs on a background thread and the result is handled on the UI thread
 * through mHandler. A valid license leads to Introduzione; otherwise InsertLicense opens. Without
 * a network, CheckLicenza(false) runs on the UI thread. That path always opens Introduzione,
 * setting Costanti.LicenseNotChecked when the license is not valid. The company name returned by a
 * valid check is kept in the "CASHDATA" preferences and passed back into LicenseManager on the
 * next start.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.license.LicenseManager;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CheckLicenseActivity extends AppCompatActivity {
    private Context context;
    private LicenseManager licMan;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_license);

        ActionBar ab = getSupportActionBar();
        ab.hide();

        // Publishes this activity as the global context in Costanti for other code to use.
        Costanti.applicationContext = this;
        context = this;

        mHandler = new Handler();

        // Uses the company name saved by an earlier run (empty on the first run) together with the
        // device's unique id.
        licMan = new LicenseManager(loadCompanyName(), utility.getUniqueId(context));

        if (isNetworkAvailable()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    licMan.CheckLicenza(true);
                    // The Handler was created on the UI thread, so starting activities and calling
                    // finish happen there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (licMan.isLicenzaAttivaEValida()) {
                                // Only a non-empty name overwrites the stored one.
                                if (licMan.nomeAzienda.length() > 0) {
                                    saveCopmanyName(licMan.nomeAzienda);
                                }

                                Intent goToMain = new Intent(context, Introduzione.class);
                                startActivity(goToMain);
                                finish();
                            } else {
                                Intent goToInsert = new Intent(context, InsertLicense.class);
                                startActivity(goToInsert);
                                finish();
                            }
                        }
                    });
                }
            });
            t.start();
        } else {
            licMan.CheckLicenza(false);

            if (licMan.isLicenzaAttivaEValida()) {
                if (licMan.nomeAzienda.length() > 0) {
                    saveCopmanyName(licMan.nomeAzienda);
                }

                Intent goToMain = new Intent(context, Introduzione.class);
                startActivity(goToMain);
                finish();
            } else {
                // Lets the app start offline, marking that the license could not be confirmed.
                Costanti.LicenseNotChecked = true;
                Intent goToMain = new Intent(context, Introduzione.class);
                startActivity(goToMain);
                finish();
            }
        }
    }

    /**
     * commit writes synchronously; the method returns true whatever commit reports.
     */
    private boolean saveCopmanyName(String companyName) {
        SharedPreferences settings = getSharedPreferences("CASHDATA", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("company", companyName);
        editor.commit();

        return true;
    }

    private String loadCompanyName() {
        SharedPreferences settings = getSharedPreferences("CASHDATA", 0);
        // Returns an empty string when no name has been saved.
        return settings.getString("company", "");
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a network that is still
        // connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
