/*
 * Tools screen for license handling, remote support and maintenance shortcuts. onCreate runs a
 * first license check with an empty company name and the device's unique id, shows the expiry and
 * status, and prefills the company name saved in the CASHDATA preferences. The verify button saves
 * the typed company, rebuilds the LicenseManager with it and runs CheckLicenza(true) on a worker
 * thread. The result comes back through a Handler created on the UI thread. The other buttons open
 * TeamViewer, the manual gateway entry screen and the backup screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.license.LicenseManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Tools extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private EditText editNomeAzionda;
    private EditText editSeriale;
    private Button btnAttivaLicenza;
    private TextView txtScadenza;
    private TextView txtStatusLicenza;
    private Button btnTeamViewer;
    private Button btnResetGiro;

    /**
     * Progress dialog for the license check. It is set to null once dismissed, and both the posted
     * runnable and LocalLicenseTask act only while it is non-null.
     */
    ProgressDialog progress;
    private LicenseManager licMan;

    /**
     * Created in onCreate, so it is bound to the main thread's looper; the worker thread posts its
     * view updates through it because views may only be touched on that thread.
     */
    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        //hide the bar with application name
        getSupportActionBar().hide();

        context = this;
        //------------- GESTIONE TASK -------------------------
        mhandler = new Handler();
        //-----------------------------------------------------
        licMan = new LicenseManager("", utility.getUniqueId(context));
        licMan.CheckLicenza();

        txtScadenza = (TextView)findViewById(R.id.txtDataScadenzaLicenza);
        txtStatusLicenza = (TextView)findViewById(R.id.txtStatusLicenza);
        //--------------------------------
        editNomeAzionda = (EditText)findViewById(R.id.editAzienda);
        editSeriale = (EditText)findViewById(R.id.editText2);
        //------------------------------
        btnTeamViewer = (Button)findViewById(R.id.btnTeamViewer);
        btnResetGiro = (Button) findViewById(R.id.btnResetGiro);
        btnAttivaLicenza = (Button)findViewById(R.id.btnAttivaLicenza);
        Button btnBackup = (Button) findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);
        //------------------------------
        txtScadenza.setText("Data scadenza: " + licMan.getDataScadenza());
        txtStatusLicenza.setText(licMan.getStatusLicenza());
        //------------------------------
        btnTeamViewer.setOnClickListener(this);
        btnResetGiro.setOnClickListener(this);
        btnAttivaLicenza.setOnClickListener(this);
        //------------------------------
        editSeriale.setText(utility.getUniqueId(context));
        editNomeAzionda.setText(loadCompanyName());
        //---------------------------------
        btnAttivaLicenza.setText("VERIFICA LICENZA");

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch(id){
            //-------------------------------------------------
            case R.id.btnTeamViewer:
                utility.openTeamViewer(context);
                break;
            //--------------------------------------------------
            case R.id.btnResetGiro:
                Intent insManuale = new Intent(context, InserimentoManualeGateway.class);
                startActivity(insManuale);
                break;
            //---------------------------------------------------
            case R.id.btnAttivaLicenza:

                    // The dialog is shown before the company name is saved. saveCopmanyName
                    // returns true in every case, so the check branch always runs.
                    progress = new ProgressDialog(context);
                    progress.setTitle("Attendi");
                    progress.setMessage("Valutazione licenza in corso");
                    progress.show();

                    String company = editNomeAzionda.getText().toString();
                    String serial = utility.getUniqueId(context);

                    if(saveCopmanyName(company)){
                        // licMan is replaced before the thread starts; the worker and the posted
                        // runnable both read this field, so both use the manager built with the
                        // typed company.
                        licMan = new LicenseManager(company, serial);

                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // Runs off the UI thread with the forced flag; the result is
                                // displayed only after posting back through mhandler.
                                licMan.CheckLicenza(true);

                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(progress != null){
                                            progress.dismiss();
                                            progress = null;
                                            txtScadenza.setText("Data scadenza: " + licMan.getDataScadenza());
                                            txtStatusLicenza.setText(licMan.getStatusLicenza());
                                            utility.GetAlert(context, "", licMan.getDescritpion());
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                break;
            case R.id.btnBackup:
                Intent backupInt = new Intent(context, BackupActivity.class);
                startActivity(backupInt);
                break;
        }
    }


    /**
     * Writes the name under the key "company" with commit(), which writes synchronously. The
     * commit result is ignored and true is returned in every case.
     */
    private boolean saveCopmanyName(String name){

        SharedPreferences pref = getSharedPreferences("CASHDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("company", name);
        editor.commit();
        return true;
    }

    /**
     * Returns the saved company name, or an empty string if none has been stored.
     */
    private String loadCompanyName(){
        SharedPreferences pref = getSharedPreferences("CASHDATA", Context.MODE_PRIVATE);
        return pref.getString("company", "");
    }

    /**
     * Background variant of the forced license check: doInBackground calls CheckLicenza(true), and
     * onPostExecute dismisses the dialog and shows the description. Unlike the thread path, it
     * does not refresh the expiry and status labels.
     */
    private class LocalLicenseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            licMan.CheckLicenza(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(progress != null){
                progress.dismiss();
                progress = null;
                utility.GetAlert(context, "", licMan.getDescritpion());
            }
        }
    }
}
