/*
 * Synchronizes the device's work data with a gateway web service: the user picks a gateway and a
 * weekday from two spinners, then uploads the local work file (update or initialize) or downloads
 * the ASO file for the chosen day. Each button tap first resolves the selected gateway into the
 * Url, SiteKey and credential fields, and later steps such as riceviNuovoGiro and the chained
 * download in SendWork_RunAfterThread reuse those fields, so a tap must come before them. Requests
 * go through DownLoadFromWebService. The public methods SendWork_RunAfterThread,
 * Inizialize_RunAfterThread, NewAso and ParseServerTime take a success flag or result text and
 * post their messages through mHandler. IS_INIZIALIZZA is set before each upload and decides
 * whether a successful upload only reports or, with auto-receive checked, goes on to a download.
 * Received text is written to the ASO file before the app moves to Introduzione.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownLoadFromWebService;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.FileReaderDom;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class Sincronizzazione extends AppCompatActivity implements View.OnClickListener {

    /**
     * itemGW and itemDay hold the list entries. data and dataDay hold one map per entry, keyed by
     * "Nome", for the SimpleAdapters.
     */
    private ArrayList<ItemWithId> itemGW,itemDay;
    private ArrayList<HashMap<String, Object>> data,dataDay;
    private SimpleAdapter adapter;
    /**
     * Maps the "Nome" key of each row onto the text1 view of the simple_spinner_item layout.
     */
    private String[] from = { "Nome"};
    private int[] to = { android.R.id.text1};
    /**
     * One dialog is shared by every operation. It is shown before a request and dismissed in the
     * result methods, so each path must end with a dismiss.
     */
    private ProgressDialog progressDialog;
    private Button ButtonAggiorna,ButtonInizializza,buttonRicevi;
    private Spinner spinnerGateway,spinnerGiorni;
    /**
     * GatPosition is the 0-based spinner index. Every gateway lookup passes GatPosition + 1 to
     * GetGatFromPosition.
     */
    private int GatPosition,DayPosition;
    private Context context;
    private File file;
    private Writer writer;
    private TextView TestoRicevi;
    private CheckBox checkAuto;


    final int MAX_CLICK = 5;
    boolean alertMessageShow = true;
    /**
     * Counts taps after the warning while a session is still open. It resets to 0 once it reaches
     * MAX_CLICK.
     */
    int riceviCounter;
    private EditText EditStatus;
    /**
     * Created in onCreate. Result methods post toasts and dialogs through it rather than touching
     * views directly.
     */
    private Handler mHandler;

    private String SiteKey = "",UserGw="",PwdGw="",IpGw ="";
    /**
     * Set on every button tap from the selected gateway and the current user, then reused by later
     * download calls.
     */
    String Url="",RemoteId="",RemotePin="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate( savedInstanceState );
        setContentView( R.layout.sincronizzazione );
        getSupportActionBar().setTitle("");
        spinnerGateway = findViewById( R.id.SpinnerSincronizzazioneSceltaGateway);
        spinnerGiorni = findViewById( R.id.SpinnerSincronizzazioneSceltaGiorno);
        ButtonAggiorna = findViewById( R.id.ButtonSincronizzazioneAggiorna );
        ButtonInizializza = findViewById( R.id.ButtonSincronizzazioneInizializza );
        buttonRicevi = findViewById(R.id.ButtonSincronizzazioneRicevi);
        TestoRicevi = findViewById(R.id.testoStaticoDescrizioneRicevi);
        checkAuto = findViewById(R.id.checBoxAutoricevi);

        new ClsLogItem("Sincronizzazione","Aperta finestra", "G");
        mHandler = new Handler();
        progressDialog = new ProgressDialog(this);
        // Each gateway title fills both ElencoGw and the spinner rows, in the same order as
        // itemGW.
        itemGW=GetLists.GetGatewayList();
        data=new ArrayList<>();
        ElencoGw = new ArrayList<>();
        context=this;
        int i;
        for (i=0;  i<itemGW.size();  i++) {
            ItemWithId wordData = itemGW.get(i);
            HashMap<String, Object> item = new HashMap<>();
            item.put( "Nome", wordData.getTitle() );
            ElencoGw.add(wordData.getTitle());
            data.add(item);
        }
        adapter =new SimpleAdapter( this,data,android.R.layout.simple_spinner_item,from,to );
        spinnerGateway.setAdapter(adapter);
        spinnerGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GatPosition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        itemDay=new ArrayList<>();
        // GetSelectedDay reads spinner positions 0 to 6 as Monday to Sunday.
        itemDay= GetLists.getDayList();
        dataDay=new ArrayList<>();
        for (i=0;  i<itemDay.size();  i++) {
            ItemWithId wordDataDay = itemDay.get(i);
            HashMap<String, Object> item = new HashMap<>();
            item.put( "Nome", wordDataDay.getTitle() );
            dataDay.add(item);
        }
        adapter =new SimpleAdapter( this,dataDay,android.R.layout.simple_spinner_item,from,to );
        spinnerGiorni.setAdapter(adapter);
        spinnerGiorni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DayPosition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, falls back to the position computed from the current day
                // and time.
                DayPosition = getDayPosition();
            }
        });

        // Preselects the working day. From 17:30 it moves to the next day, so Friday at 18:00
        // gives getDay 7 and position 5, which is SAB.
        spinnerGiorni.setSelection(getDayPosition());
        ButtonAggiorna.setOnClickListener(this);
        ButtonInizializza.setOnClickListener(this);
        buttonRicevi.setOnClickListener(this);

        // The stored default is 1-based, so 1 is subtracted for the spinner index. It is applied
        // only when it does not exceed the gateway count.
        if(Costanti.LocalSetting.getDafaultGatewayPosition(this) <= Costanti.gateway.mGateway.size()) {
            spinnerGateway.setSelection(Costanti.LocalSetting.getDafaultGatewayPosition(this) - 1);
        }

        // When setting SWRCPB is 0, the receive button and its label are hidden, so only the
        // upload actions remain.
        if(utility.MAIN_GetSetting("SWRCPB") == 0){
           buttonRicevi.setVisibility(View.INVISIBLE);
           TestoRicevi.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds two items with ids 0 and 1, which onOptionsItemSelected switches on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sincronizzazione, menu);
        int groupId = 0;
        int menuItemOrder = 1;
        menu.add(groupId, 0, menuItemOrder, "Controlla orario dal server");

        groupId = 0;
        menuItemOrder = 2;
        menu.add(groupId, 1, menuItemOrder, "Imposta Gateway Predefinito");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                //Gestione controllo orario dal server
                progressDialog.setMessage("Ricezione orario dal server in corso...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The service address of the gateway selected in the spinner, as onClick builds it.
                GetServerTime(Costanti.gateway.GetGatFromPosition(GatPosition + 1).url + "moneygate/service.asmx");

                break;

            case 1:
                // Saves the spinner's gateway as the default, 1-based, and also makes it the
                // current session gateway through Costanti.DefGateway.
                ClsGateway gateway = Costanti.gateway.GetGatFromPosition(GatPosition + 1);
                ClsLocalSetting localS = new ClsLocalSetting();
                localS.SetDefaultGw(context,GatPosition+1);
                Costanti.DefGateway =gateway;
                String url = gateway.url;
                utility.GetAlert(this,"Moneygate","Moneygate di default selezionato: "+ gateway.etichetta);
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onClick(View v) {

        // Every click recomputes the endpoint and credentials from the spinner, so a gateway
        // change takes effect on the next tap.
        ClsGateway gateway = Costanti.gateway.GetGatFromPosition(GatPosition+1);
        Costanti.DefGateway =gateway;
        Url = gateway.url;
        // The service path is appended to the gateway's base url, which must therefore end with a
        // separator.
        Url +="moneygate/service.asmx";
        SiteKey = gateway.SK;
        RemoteId = Costanti.curUtente.remoteId;
        RemotePin = Costanti.curUtente.remotePWD;

        String workContent,dettaglioText,workXml;
        switch (v.getId()) {
            case R.id.ButtonSincronizzazioneAggiorna:

                try {
                    progressDialog.setMessage("Aggiornamento in corso...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // False marks a plain update. SendWork_RunAfterThread then dismisses the
                    // dialog and only reports the result.
                    IS_INIZIALIZZA = false;
                    // The work file is read whole into a string, and GetWork extracts the content
                    // that is sent.
                    workXml = utility.xmlToString(SdkTarget30.getFile(SdkTarget30.WORK_FILE));
                    if ((workXml.contains("UTF-8"))) {
                        workXml.replace("UTF-8", "ISO-8859-1");
                    }
                    workContent = utility.GetWork(workXml);
                    DownLoadFromWebService downLoadFromService = new DownLoadFromWebService(0, this);
                    dettaglioText = UtilityGateway.WSCreateDettaglio(this);
                    System.out.println(dettaglioText);
                    downLoadFromService.url = Url;

                    downLoadFromService.SendWorkFile("SendWorkComplete", RemoteId,RemotePin, SiteKey, Costanti.SessionCode, UtilityGateway.WSCreateDettaglio(this), workContent);

                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    progressDialog.dismiss();
                    Toast.makeText(context, "Errore durante la lettura del file lavoro", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ButtonSincronizzazioneInizializza:

                // If the license is unchecked, nothing is sent. Both buttons just close the
                // dialog, so the user must tap Inizializza again.
                if (Costanti.LicenseNotChecked) {
                    final AlertDialog.Builder watchDialogBuilder = new AlertDialog.Builder(this);
                    watchDialogBuilder.setTitle("Attenzione...");
                    watchDialogBuilder.setMessage("Non e' stato possibile verificare la licenza. Riprovare per sincronizzare");
                    watchDialogBuilder.setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    watchDialogBuilder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = watchDialogBuilder.create();
                    alert.show();
                } else {
                    try {


                        // Uploads only when LocaliLavorati has entries. Otherwise it shows a toast
                        // and, if auto-receive is checked, goes straight to the download.
                        if (Costanti.LocaliLavorati.Count() > 0) {
                            // True keeps the dialog open after a successful upload so that the
                            // chained download can reuse it.
                            IS_INIZIALIZZA = true;
                            progressDialog.setMessage("Inizializzazione in corso...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            workXml = utility.xmlToString(SdkTarget30.getFile(SdkTarget30.WORK_FILE));
                            workContent = utility.GetWork(workXml);
                            dettaglioText = UtilityGateway.WSCreateDettaglio(this);
                            if ((workXml.contains("UTF-8"))) {
                                workXml.replace("UTF-8", "ISO-8859-1");
                            }
                            DownLoadFromWebService downLoadFromService = new DownLoadFromWebService(0, this);

                            downLoadFromService.url = Url;

                            downLoadFromService.SendWorkFile("SendWorkComplete", RemoteId,RemotePin, SiteKey, Costanti.SessionCode, dettaglioText, workContent);
                        } else {
                            Toast.makeText(context, "Non ci sono dati da inviare,", Toast.LENGTH_SHORT).show();
                            if(checkAuto.isChecked()){
                                riceviNuovoGiro();
                            }
                        }


                    } catch (IOException e) {
                        System.out.println(e.getMessage());
                        progressDialog.dismiss();
                        Toast.makeText(context, "Errore durante la lettura del file lavoro", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.ButtonSincronizzazioneRicevi:

                // A session not yet closed requires MAX_CLICK taps before receiving
                if (Costanti.LocalSetting.isSessioneConclusa(context)) {
                    riceviNuovoGiro();
                } else {
                    // While the session is open, the first tap only shows the warning. The next
                    // five taps are counted, so receiving starts on the sixth tap. Afterwards the
                    // counter and the warning flag reset, so the next round begins with the
                    // warning again.
                    if(alertMessageShow){
                        utility.GetAlert(context, "Attenzione", "Sessione non ancora terminata. Premere 5 volte per ricevere il file");
                        alertMessageShow =false;
                    }else {
                        riceviCounter++;
                        if(riceviCounter ==MAX_CLICK) {
                            riceviCounter =0;
                            alertMessageShow =true;
                            riceviNuovoGiro();
                        }else{
                            // After the first counted tap the counter is 1, so the message asks
                            // for 4 more.
                            Toast.makeText(context, "Premi altre " + Integer.toString(MAX_CLICK-riceviCounter) + " per avviare la ricezione", Toast.LENGTH_SHORT).show();
                        }
                    }
                }


                break;
        }

    }

    /**
     * Requests the ASO file for the selected day, using the Url and credentials stored by the last
     * onClick.
     */
    private void riceviNuovoGiro(){
        progressDialog.setMessage("Aggiornamento in corso...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        DownLoadFromWebService downLoadFromService = new DownLoadFromWebService(0, this);
        downLoadFromService.url = Url;
        downLoadFromService.GetAsoFile("GetASO", RemoteId, RemotePin, SiteKey, GetSelectedDay(), true);
    }
    /**
     * Dismisses the dialog, then on success overwrites the ASO file with the received text, clears
     * the cache, opens Introduzione and closes this screen. On failure it shows the text as a
     * toast.
     */
    public void Inizialize_RunAfterThread(boolean Success, String ThreadString) {

        progressDialog.dismiss();
        if (Success) {
            Intent intent = new Intent(this, Introduzione.class);
            file= SdkTarget30.getFile(SdkTarget30.ASO_FILE);
            try {
                // FileWriter without append truncates the existing ASO file, so the previous
                // content is replaced, not extended.
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(ThreadString);

                writer.close();
                // The cache is cleared before Introduzione starts, so the new screen works from
                // the freshly written file.
                Costanti.cleanCache();
                startActivity(intent);
                finish();
            } catch (IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Errore durante il salvataggio del file", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ThreadString, Toast.LENGTH_SHORT).show();
                }
            });

            System.out.println(ThreadString);
        }
    }


    /**
     * In update mode the dialog closes at once. In initialize mode it closes later, at the
     * no-auto-receive branch or on failure, or stays up for the chained download.
     */
    public void SendWork_RunAfterThread(boolean Success, String ThreadString){
        if(!IS_INIZIALIZZA){progressDialog.dismiss();}
        if (Success) {
            new ClsLogItem("Sincronizzazione", "Inviato aggiornamento completo", "G");
            if (!IS_INIZIALIZZA) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(context, "File lavoro caricato correttamente", Toast.LENGTH_SHORT).show();
                        new ClsLogItem("Sincronizzazione", "Inviato aggiornamento completo", "G");

                }
                });
            } else {//INIZIALIZZA CON RICEZIONE AUTOMATICA

                // Chains the initialize upload into a download for the selected day, under the
                // same progress dialog.
                if(checkAuto.isChecked()){
                    DownLoadFromWebService downLoadFromService = new DownLoadFromWebService(0,this);
                    downLoadFromService.url=Url;
                    downLoadFromService.GetAsoFile("GetASO", RemoteId,RemotePin,SiteKey, GetSelectedDay(),true);
                }else {////INIZIALIZZA SENZA RICEZIONE AUTOMATICA
                    progressDialog.dismiss();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the session concluded, so the next Ricevi tap receives at once
                            // without the five-tap sequence.
                            Costanti.LocalSetting.setSessioneConclusa(context, true);
                            Toast.makeText(context, "File lavoro caricato correttamente", Toast.LENGTH_SHORT).show();
                            new ClsLogItem("Sincronizzazione", "Inviato aggiornamento completo", "G");

                        }
                    });
                }

            }
            System.out.println("Upload Giro Completato");
        } else {
// In update mode the dialog was already dismissed at the top, so only initialize mode dismisses it
// here.
if(IS_INIZIALIZZA){progressDialog.dismiss();}
            mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ThreadString, Toast.LENGTH_SHORT).show();
                    }
              });

        }
    }

    ArrayList<String> ElencoGw;

    /**
     * Set by onClick before each upload and read by SendWork_RunAfterThread to pick the follow-up.
     */
    private boolean IS_INIZIALIZZA =false;

    /**
     * Writes the result to the ASO file, logs the receipt, opens Introduzione and closes this
     * screen. An IOException is only printed, and the screen stays open.
     */
    public void NewAso(String result) {

        File file = SdkTarget30.getFile(SdkTarget30.ASO_FILE);
        try {
            // createNewFile does nothing if the file exists, and FileWriter truncates it in either
            // case.
            file.createNewFile();
            Writer writer = new BufferedWriter(new FileWriter(file));
            writer.write(result);
            writer.close();
            Intent intent = new Intent(this, Introduzione.class);
            new ClsLogItem("Sincronizzazione", "Ricevuto file completo", "G");
            startActivity(intent);
            finish();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Converts the day position into the three-letter code sent with GetASO. Any position outside
     * 0 to 6 yields an empty string.
     */
    public String GetSelectedDay(){
        switch (DayPosition)
        {
            case 0:
                return "LUN";

            case 1:
                return "MAR";

            case 2:
                return "MER";

            case 3:
                return "GIO";

            case 4:
                return "VEN";

            case 5:
                return "SAB";

            case 6:
                return "DOM";

        }
        return "";


    }

    public int GetCurDay() {
        Calendar now = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday.
        return now.get(Calendar.DAY_OF_WEEK);
    }



    //lun. ->0
    //mar. ->1
    // ven. ->4

    private int getDay(){
        // Returns the Calendar weekday (Sunday 1 to Saturday 7), shifted to the next day from
        // 17:30 on. Saturday at 18:00 gives 8, which wraps to 1, Sunday.
        Calendar now = Calendar.getInstance();
        int i = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);

        // True from 17:30 on. At 17:29 the day stays; at 17:30 it advances.
        if((hour > 17) || ((hour == 17) && (min > 29 ))){
            i++;
        }
        //--------- giorno successivo se sup 17 e 30 del giorno corrente
        if(i == 8){
            return 1;
        }else {
            return i;//con lunedi e' 2
        }

    }

    /**
     * Converts the Calendar weekday to a spinner position with Monday at 0. 2 maps to 0, 7 to 5,
     * and Sunday (1) maps to 6.
     */
    private int getDayPosition(){
        switch (getDay()) {
            case 1:
                return 6;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
        }

        return  0;
    }

    /**
     * Copies the work file over the backup file. An IOException is swallowed, so a failed copy
     * gives no message.
     */
    public void CopyWorkFile(){
    File sourceFileWork = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
    File destFileBackup = SdkTarget30.getFile(SdkTarget30.BACKUP_FILE);
        try {
            FileUtils.copyFile(sourceFileWork, destFileBackup);

        } catch (IOException e) {
        }
    }


    /**
     * Asks the given service URL for its time. ParseServerTime takes the server's answer and
     * success flag.
     */
    public void GetServerTime(String Url) {
        DownLoadFromWebService downLoadFromService = new DownLoadFromWebService(0,this);
        downLoadFromService.url=Url;
        downLoadFromService.GetTimeFromServer();
    }

    /**
     * Dismisses the dialog, then shows the server time, the terminal time and their difference in
     * minutes, or the failure text on error.
     */
    public void ParseServerTime(String ResultThread, boolean Success) {
        String ToShowThread;
        ToShowThread="";
        progressDialog.dismiss();
        if (Success) {
            String DataServer = FileReaderDom.GetDateFromServer(ResultThread);
            // Gestione formattazione orario server, orario terminale e differenza.
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

            Date d1=null;
            Date d2=null;
            Date DataTerminale = null;

            try {
                d1 = format.parse(DataServer);
                DataTerminale = new Date();
                // Formatting and reparsing truncates the terminal time to whole minutes, so
                // 10:15:42 becomes 10:15, matching the minute precision of the server value.
                d2 = format.parse(format.format(DataTerminale));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int DiffInizializzazione = UtilityGateway.GetDifferentMinutes(d1, d2);

            ToShowThread += "Orario Server = " + d1 + "\nOrario Terminale = " + d2 + "\nDifferenza= " + DiffInizializzazione + "minuti";


            // Removes any leftover temp file before the result is shown.
            File file = SdkTarget30.getFile(SdkTarget30.TEMP_FILE);
            if (file.exists()) {
                file.delete();
            }

            final String ToShowThread_ = ToShowThread;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialogFinestraAlert;
                    dialogFinestraAlert = new AlertDialog.Builder(context).create();
                    dialogFinestraAlert.setMessage(ToShowThread_);
                    dialogFinestraAlert.show();
                }
            });


        }

        else
        {
            final String ResultThread_ = ResultThread;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialogFinestraAlert;
                    dialogFinestraAlert = new AlertDialog.Builder(context).create();
                    dialogFinestraAlert.setMessage(ResultThread_);
                    dialogFinestraAlert.show();

                }
            });


        }
    }
}
