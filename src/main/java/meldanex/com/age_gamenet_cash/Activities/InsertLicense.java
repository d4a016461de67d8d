/*
 * Activates the app licence. It reuses a tools layout and hides the controls that do not belong to
 * this step. The serial field shows the device's unique id, and the company name is reloaded from
 * the "CASHDATA" preferences. Pressing activate saves the name, builds a new LicenseManager, runs
 * the blocking CheckLicenza(true) on a worker thread and posts the result back through mhandler. A
 * valid licence triggers one more check, then opens Introduzione and closes this screen; any other
 * result shows the manager's description in an alert.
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

public class InsertLicense extends AppCompatActivity implements View.OnClickListener {

    private Button btnTeamViewer, btnResetGiro, btnAttivaLicenza;
    private TextView txtScadenza, txtStatusLicenza;
    private EditText editSeriale,editNomeAzionda;
    private LicenseManager licMan;
    private Context context;
    /**
     * Created in onCreate on the main thread, so the runnables posted from worker threads run on
     * the UI thread and may touch views.
     */
    private Handler mhandler;
    /**
     * Shared between the click handler and the posted callbacks, which dismiss it only when it is
     * non-null.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        getSupportActionBar().hide();

        this.context = this;
        this.mhandler = new Handler();
        // An initial manager with an empty company name, checked synchronously on the UI thread;
        // onClick replaces it.
        this.licMan = new LicenseManager("",utility.getUniqueId(context)); //setto il manager
        this.licMan.CheckLicenza(); //check licenza
        this.txtScadenza = (TextView)findViewById(R.id.txtDataScadenzaLicenza);
        // Hidden, but still filled with the expiry date and status below.
        this.txtScadenza.setVisibility(View.GONE);
        this.txtStatusLicenza = (TextView)findViewById(R.id.txtStatusLicenza);
        this.txtStatusLicenza.setVisibility(View.GONE);
        this.editNomeAzionda = (EditText)findViewById(R.id.editAzienda);
        this.editSeriale = (EditText)findViewById(R.id.editText2);
        this.btnTeamViewer = (Button)findViewById(R.id.btnTeamViewer);
        // The remote-support and gateway buttons are hidden here, though their click cases remain
        // in onClick.
        this.btnTeamViewer.setVisibility(View.GONE);
        this.btnResetGiro = (Button)findViewById(R.id.btnResetGiro);
        this.btnResetGiro.setVisibility(View.GONE);
        this.btnAttivaLicenza = (Button)findViewById(R.id.btnAttivaLicenza);
        ((TextView)findViewById(R.id.textView11)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txtTv)).setVisibility(View.GONE);
        findViewById(R.id.btnBackup).setVisibility(View.GONE);
        /* estrai scadenza e informazioni */
        this.txtScadenza.setText("Data scadenza: *" +licMan.getDataScadenza());
        this.txtStatusLicenza.setText(licMan.getStatusLicenza());

        this.btnTeamViewer.setOnClickListener(this);
        this.btnResetGiro.setOnClickListener(this);
        this.btnAttivaLicenza.setOnClickListener(this);

        // Display only: onClick reads the id again through utility.getUniqueId, so editing this
        // field has no effect.
        this.editSeriale.setText(utility.getUniqueId(context));
        this.editNomeAzionda.setText(loadCompanyName());
    }

    private boolean saveCopmanyName(String company){
        SharedPreferences.Editor editor =
                getSharedPreferences("CASHDATA", Context.MODE_PRIVATE).edit();
        editor.putString("company",company);
        // commit writes synchronously, and the method returns true whatever the outcome.
        editor.commit();
        return true;
    }

    private String loadCompanyName(){
        // Returns an empty string when no company name has been saved yet.
        return getSharedPreferences("CASHDATA", Context.MODE_PRIVATE).
                getString("company","");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnTeamViewer:
                utility.openTeamViewer(context);
                break;
            case R.id.btnAttivaLicenza: //attiva e consente l'azione
                progress = new ProgressDialog(context);
                progress.setTitle("Attendi");
                progress.setMessage("Valutazione licenza in corso");
                progress.show();
                String n = editNomeAzionda.getText().toString();
                String s = utility.getUniqueId(context);
                // Saved before the check, so the name persists even if activation fails.
                saveCopmanyName(n);

                // The worker thread and the callbacks read the licMan field, so they use this new
                // manager.
                this.licMan = new LicenseManager(n,s);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking check, kept off the UI thread; the result is read on the UI
                        // thread after the post.
                        licMan.CheckLicenza(true);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (progress!=null){

                                    progress.dismiss();

                                    if (licMan.isLicenzaAttivaEValida()){

                                        // A second CheckLicenza(true) on a new worker thread runs
                                        // before Introduzione starts and this screen finishes.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                licMan.CheckLicenza(true);
                                                mhandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //lancio l'introduzione
                                                        startActivity(new Intent(context, Introduzione.class));
                                                        finish();
                                                    }
                                                });
                                            }
                                        }).start();


                                    }
                                    else{

                                        // On failure the alert text comes from the manager's
                                        // description, and the screen stays open for another try.
                                        utility.GetAlert(context,"Attenzione", licMan.getDescritpion());
                                    }
                                }
                            }
                        });
                    }
                }).start();

                break;

            case R.id.btnResetGiro:
                // Opens InserimentoManualeGateway on top of this screen without finishing it.
                startActivity(new Intent(context, InserimentoManualeGateway.class));
                break;
        }
    }


    /*
    * classe che gestisce l'attenda col messaggio da mostrare
    * */
    private class LocalLicenseTask extends AsyncTask<Void,Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Performs the same blocking CheckLicenza(true) as the thread in onClick, on the
            // AsyncTask background thread.
            licMan.CheckLicenza(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progress != null){
                progress.dismiss();
                // Setting progress to null after dismissing means a repeated callback skips both
                // the dismiss and the alert.
                progress = null;
                utility.GetAlert(context,"",licMan.getDescritpion());
            }
        }
    }
}
