/*
 * Polls the Datagate meter readings for the current location and shows each device's result in a
 * list. The field thread t loops until interrupted: it shows the progress dialog, calls refresh to
 * start a download from the default gateway, then waits MILLS. DownloadContatori reports back
 * through runAfterThread. On success the reply is saved to a temp file, checkXml loads it into
 * Costanti.curLocale.apparecchiPortale, and the list is rebuilt from that shared collection. The
 * Stop button, the back key and onDestroy all end the loop and swap Stop for the OK button, which
 * closes the screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterAppPortale;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownloadContatori;
import meldanex.com.age_gamenet_cash.core.filemanager.ReadContatori;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class CheckContatori extends AppCompatActivity implements View.OnClickListener,
        DownloadContatori.ContatoriListener {
    /**
     * Pause in milliseconds between the end of one polling round and the start of the next.
     */
    private static final int MILLS = 3000;
    /**
     * Polling loop: each round runs cambiaStato, then sleeps. An interrupt during the sleep throws
     * InterruptedException, which ends the loop silently. An interrupt at any other moment is seen
     * by the isInterrupted check before the next round.
     */
    public Thread t = new Thread() {

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    cambiaStato();
                    Thread.sleep(MILLS);

                }
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    };
    private Context context;
    private ProgressDialog mProgress;
    private ListView lista;
    private AdapterAppPortale adapter;
    private Button interrompi, procedi;
    private ArrayList<Integer> valorized;
    private ArrayList<ApparecchioPortale> apparecchi;
    private String wsStatus = "";
    private String wsError = "";
    private String wsStatusWorkFlow = "";
    private Handler mHandler;
    private ReadContatori readContatori;
    /**
     * Set before a runnable is posted and read inside it, so the posted UI code shows the text of
     * the branch that posted it.
     */
    private String alertMessage;
    private TextView textMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_contatori);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Lettura contatori Datagate");

        context = this;
        alertMessage = "";

        lista = findViewById(R.id.listaApparecchiPortale);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApparecchioPortale curApp;
                // List rows are 0-based and the portal collection is 1-based, so row 0 maps to
                // getApparecchioIndex(1). Only devices whose status reads "Errore", in any letter
                // case, open an alert with their request status text.
                if (Costanti.curLocale.apparecchiPortale != null) {
                    curApp = Costanti.curLocale.apparecchiPortale.getApparecchioIndex(position + 1);
                    if (curApp != null) {
                        if (curApp.getStatusString().equalsIgnoreCase("Errore")) {
                            utility.GetAlert(context, "Errore", curApp.getStatusRq());
                        }
                    }
                }
            }
        });
        textMessage = findViewById(R.id.textMessage);

        interrompi = findViewById(R.id.buttonStop);
        procedi = findViewById(R.id.buttonOK);
        // OK stays hidden while polling runs; interruptThread reveals it.
        procedi.setVisibility(View.GONE);

        interrompi.setOnClickListener(this);
        procedi.setOnClickListener(this);

        // Fills the list from the data already in memory, before the first download finishes.
        valorizzaApparecchi();

        readContatori = new ReadContatori();

        // Created on the UI thread, so runnables posted to it run on the UI thread even when
        // posted from the polling thread.
        mHandler = new Handler();
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Attendere..."); // Setting Title
        mProgress.setMessage("Lettura contatori in corso..."); // Setting Message
        // Blocks the back key from dismissing the dialog; only runAfterThread or the
        // missing-gateway branch of refresh dismisses it.
        mProgress.setCancelable(false);

        // Started last, because the first round at once uses mProgress, mHandler and
        // readContatori, which are assigned above.
        t.start();
    }

    /**
     * The dialog is shown on the UI thread and skipped if the activity is finishing. refresh then
     * runs on the caller's thread, which is the polling thread.
     */
    private void cambiaStato() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    mProgress.show();
                }
            }
        });

        refresh();
    }

    private int getRandomState() {
        Random rn = new Random();
        int range = 3;  // 0,1,2
        int rndm = rn.nextInt(range);

        switch (rndm) {
            case 0:
                return R.drawable.ko;
            case 1:
                return R.drawable.ok;
            case 2:
                return R.drawable.pending;
            default:
                return R.drawable.ok;
        }
    }

    private String getRandomMessage(int state) {
        switch (state) {
            case R.drawable.ko:
                return "Impossibile ricevere dati";
            case R.drawable.ok:
                return "Contatori salvati";
            case R.drawable.pending:
                return "IN attesa di risposta";
            default:
                return "";
        }
    }

    /**
     * Builds display copies of the portal devices for indexes 1 through count(), skipping null
     * entries. Each copy carries the code, status text and icon, plus the macro-category from the
     * device with the same identifier. If no such device exists, the macro-category is an empty
     * string.
     */
    private void valorizzaApparecchi() {
        ApparecchioPortale curApp;
        ClsApparecchio apparecchio;
        String macroCategoria;
        apparecchi = new ArrayList<>();
        valorized = new ArrayList<>();

        for (int i = 1; i <= Costanti.curLocale.apparecchiPortale.count(); i++) {
            curApp = Costanti.curLocale.apparecchiPortale.getApparecchioIndex(i);
            if (curApp != null) {
                macroCategoria = "";
                if (Costanti.curLocale != null) {
                    apparecchio = Costanti.curLocale.Apparecchi.getApparecchioFromIdentificativo(curApp.getCodice());
                    if (apparecchio != null) {
                        macroCategoria = apparecchio.MacroConcessionarioText();
                    }
                }

                apparecchi.add(new ApparecchioPortale(curApp.getCodice(), curApp.getStatusString(),
                        macroCategoria, curApp.getIcon()));
            }
        }

        // Setup the ListView
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter replaces the old one on every call. setAdapter must run on the UI
                // thread, and this method is also reached from the download callback.
                adapter = new AdapterAppPortale(context, apparecchi);
                lista.setAdapter(adapter);
            }
        });
    }

    /**
     * Stop ends polling and shows OK; OK closes the activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStop:
                interruptThread();
                break;

            case R.id.buttonOK:
                finish();
                break;
        }
    }

    private void refreshList() {
    }

    /**
     * Reads the default gateway on each round. With an empty URL it shows an alert and dismisses
     * the dialog on the UI thread, and no download starts.
     */
    private void refresh() {
        ClsLocalSetting setting = new ClsLocalSetting();
        ClsGateway curGW;

        curGW = setting.GetDefaultGw(this);

        if (curGW.url.equals("")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
                    mProgress.dismiss();
                }
            });
        } else {
            String remoteId = Costanti.curUtente.remoteId;
            String remotePWD = Costanti.curUtente.remotePWD;

            DownloadContatori download = new DownloadContatori(this);

            // The service path is appended with no separator, so a stored URL "x/" becomes
            // "x/moneygate/cash20.asmx".
            download.url = curGW.url + "moneygate/cash20.asmx";

            // Sends the user's remote credentials, the gateway SK and the location's IdDb as text.
            // This activity is the listener, so the result comes back in runAfterThread.
            download.getContatoriDataGate(remoteId, remotePWD, curGW.SK, String.valueOf(Costanti.curLocale.IdDb));
        }
    }

    /**
     * read() has to run before valorizzaContatori, which updates the shared portal collection in
     * place. valorizzaApparecchi then rebuilds the list from the updated entries.
     */
    private void checkXml() {
        if (readContatori == null) {
            readContatori = new ReadContatori();
        }

        readContatori.read();

        readContatori.valorizzaContatori(Costanti.curLocale.apparecchiPortale);

        valorizzaApparecchi();
    }

    /**
     * On success, message is the reply body to save and parse; on failure, it is error text shown
     * in textMessage. The progress dialog is dismissed on every branch. The temp folder is created
     * first if it does not exist.
     */
    @Override
    public void runAfterThread(boolean success, String message) {
        File folder = SdkTarget30.getFile(SdkTarget30.TEMP_DIR);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (success) {
            File file = new File(folder + "/contatori.xml");
            try {
                // FileWriter truncates the file, so each successful round replaces the previous
                // contatori.xml.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(message);
                bw.close();

                // Any IOException from the write skips the parse, and the save-error text is shown
                // instead.
                checkXml();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });
            } catch (IOException e) {
                alertMessage = "Errore durante il salvataggio del file";

                mHandler.post(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        textMessage.setVisibility(View.VISIBLE);
                        textMessage.setText(alertMessage);
                    }
                });
            }
        } else {
            alertMessage = message;

            mHandler.post(new Runnable() {
                public void run() {
                    mProgress.dismiss();
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(alertMessage);
                }
            });
        }

    }

    /**
     * super is not called, so back only stops polling and shows OK; the user then leaves through
     * OK.
     */
    @Override
    public void onBackPressed() {
        interruptThread();
    }

    @Override
    protected void onDestroy() {
        // Stops the loop so that no further rounds run against a destroyed activity.
        interruptThread();
        super.onDestroy();
    }

    /**
     * A round already inside refresh still completes; the interrupt only prevents the next one.
     * The buttons are swapped on every call, including from onDestroy.
     */
    private void interruptThread() {
        if (t != null) {
            t.interrupt();
        }

        interrompi.setVisibility(View.GONE);
        procedi.setVisibility(View.VISIBLE);
    }
}
