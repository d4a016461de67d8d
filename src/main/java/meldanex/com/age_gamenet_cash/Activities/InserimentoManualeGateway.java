/*
 * Collects gateway connection data (address, serial, PIN and site key), which the user types in or
 * fills from an OTP lookup. Save stores these in Costanti.TempGateway and asks
 * DownLoadFromWebService for the ASO file. The downloader reports back through OnThreadResult,
 * which on success writes the file, makes the gateway the default and opens Introduzione. The OTP
 * button runs MyOtpAsyncTask, which sends the code, checks the XML reply, decrypts the URL field
 * and copies the parsed values into the form. At startup, if TEST.TXT exists in the app folder, a
 * dialog offers to use it as the ASO file and skip manual entry.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownLoadFromWebService;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownloadWs;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.RC4;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.XmlValidate;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.IndirizzoGateway;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class InserimentoManualeGateway extends AppCompatActivity {
    //interfaccia dedicata all'inserimento dei dati relativi al gateway
    private EditText Indirizzo;
    private EditText UserName;
    private EditText PinCode;
    private EditText SiteKey;
    private EditText OTPCode;
    private Button SaveButton;
    private Button OTPButton;
    /**
     * Created in onCreate, so Runnables posted to it run on the main thread. OnThreadResult uses
     * it for the failure alert.
     */
    private Handler mHandler;
    private Context context;
    private Writer writer;
    private File file;
    private ProgressDialog progressDialog;
    /**
     * The result of the last OTP lookup; its values are copied into the form.
     */
    private IndirizzoGateway OtpGateway;
    private String Result;
    /**
     * The screen opened after a successful ASO download.
     */
    Intent intent;

    public InserimentoManualeGateway() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserimento_manuale_gateway);
        //mostro i dati per l'inserimento e gli oggetti per la gestione dello stesso
        getSupportActionBar().hide();
        // Makes sure the main folder exists before any file is looked up through SdkTarget30.
        SdkTarget30.createMainFolder();
        Indirizzo = findViewById(R.id.editUrlGateway);
        UserName = findViewById(R.id.editSeriale);
        PinCode = findViewById(R.id.editPin);
        SiteKey = findViewById(R.id.editSk);
        OTPCode = findViewById(R.id.editOTP);
        SaveButton = findViewById(R.id.btnSalvaConfig);
        OTPButton = findViewById(R.id.btnOTP);
        context = this;
        mHandler = new Handler();
        // Not cancelable, so the user cannot dismiss it during a download; only OnThreadResult
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Inizializzazione in corso");
        progressDialog.setCancelable(false);
        intent = new Intent(this,Introduzione.class);
        //implemento l'evento Click per la verifica del codice OTP
        OTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code must be exactly 6 characters long; the content is not checked here.
                if (OTPCode.getText().length() == 6){
                    new MyOtpAsyncTask().execute(OTPCode.getText().toString());
                }
                else{
                    Toast.makeText(context,"Il codice OTP deve essere di 6 caratteri!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //implemento l'evento Click per il salvataggio in locale dei dati di connessione al gateway
        SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While LicenseNotChecked is true, nothing is saved and the alert below is shown
                // instead.
                if (!Costanti.LicenseNotChecked){
                    String Indirizzo_ = Indirizzo.getText().toString();
                    String UserName_ = UserName.getText().toString();
                    String PinCode_ = PinCode.getText().toString();
                    String SiteKey_ = SiteKey.getText().toString();

                    // Only empty strings are rejected, so a field holding only spaces passes this
                    // check.
                    if (!Indirizzo_.equals("") && !UserName_.equals("") && !PinCode_.equals("") && !SiteKey_.equals("")){ //se tutti i campi sono stati compilati
                        progressDialog.show();
                        // The gateway is staged in TempGateway and becomes DefGateway only after
                        // the ASO file has been written in OnThreadResult.
                        Costanti.TempGateway = new ClsGateway();
                        Costanti.TempGateway.etichetta = "Gateway Temporaneo";
                        Costanti.TempGateway.url = Indirizzo_;
                        Costanti.TempGateway.SK = SiteKey_;
                        Costanti.TempGateway.UserName = UserName_;
                        Costanti.TempGateway.PWD = PinCode_;
                        String URL = "";
                        if (Indirizzo_.trim().contains("http")){
                            URL = Indirizzo_.trim() + (Indirizzo_.trim().endsWith("/") ? "" : "/" ) + "moneygate/service.asmx";
                        }else{
                            URL = "http://" + Indirizzo_.trim()  + (Indirizzo_.trim().endsWith("/") ? "" : "/" ) + "moneygate/service.asmx";
                        }

                        DownLoadFromWebService webService = new DownLoadFromWebService(InserimentoManualeGateway.this);
                        webService.url = URL;
                        // Sends the credentials together with the Italian three-letter
                        // abbreviation of today's weekday from GetDay.
                        webService.GetAsoFile("GetASO",UserName_,PinCode_,SiteKey_,GetDay(),false);
                    }else{
                        Toast.makeText(view.getContext(),"Uno o piu' campi sono vuoti",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    AlertDialog.Builder Alert = new AlertDialog.Builder(view.getContext());
                    Alert.setTitle("Attenzione...");
                    Alert.setMessage("Non e' stato possibile valutare la licenza. Riprovare per sincronizzare");
                    Alert.setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Riprova" clears the flag and closes this screen; no retry happens
                            // here.
                            Costanti.LicenseNotChecked = false;
                            finish();
                        }
                    });
                    Alert.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alrt = Alert.create();
                    alrt.show();
                }
            }
        });
        //costruisco l'alert dialog per l'importazione dei dati dal file di config
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Attenzione...");
        alert.setMessage("E' stato trovato un file di configurazione. Si desidera importarlo?");
        alert.setCancelable(false);
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Copies TEST.TXT over the ASO file and moves straight to Introduzione. If the
                    // copy fails, the user stays here to enter the values by hand.
                    FileUtils.copyFile(new File(SdkTarget30.getMoneyDroFolder(),"TEST.TXT"),
                            SdkTarget30.getFile(SdkTarget30.ASO_FILE));
                    startActivity(new Intent(context, Introduzione.class));
                    finish();
                } catch (IOException e) {
                    Toast.makeText(context,"Inserire i parametri manualmente",Toast.LENGTH_SHORT).show();
                }

            }
        });
        AlertDialog finalAlert = alert.create();
        // The import dialog is shown only when TEST.TXT is present.
        if (new File(SdkTarget30.getMoneyDroFolder(),"TEST.TXT").exists())
            finalAlert.show();
    }

    /**
     * The progress dialog is closed first in both outcomes. On success, createNewFile does nothing
     * if the file already exists, and FileWriter replaces its contents. If writing fails, the
     * stack trace is printed and the screen stays open, and DefGateway is not changed because that
     * assignment comes after the write.
     */
    public void OnThreadResult(final boolean Esito,final String ThreadString ){
        //questo metodo viene invocato dal downloader dell'aso per comunicare il risultato del download
        progressDialog.dismiss();
        file = SdkTarget30.getFile(SdkTarget30.ASO_FILE); //individuo il file dell'aso
        if(Esito){
            try{
                file.createNewFile();
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(ThreadString);
                writer.close();
                Costanti.DefGateway = Costanti.TempGateway;
                startActivity(intent);
                finish();
            }catch (IOException e){
                e.printStackTrace();
            }
        }else{
            // The failure alert is posted to mHandler, so it appears on the main thread, and Save
            // is enabled again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    utility.GetAlert(context,"Attenzione",ThreadString);
                    SaveButton.setEnabled(true);
                }
            });

        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to "DOM" through "SAB", starting from Sunday.
     */
    private String GetDay(){
        String dd = "";
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day){
            case Calendar.SUNDAY:
                dd = "DOM";
                break;
            case Calendar.MONDAY:
                dd = "LUN";
                break;
            case Calendar.TUESDAY:
                dd = "MAR";
                break;
            case Calendar.WEDNESDAY:
                dd = "MER";
                break;
            case Calendar.THURSDAY:
                dd = "GIO";
                break;
            case Calendar.FRIDAY:
                dd = "VEN";
                break;
            case Calendar.SATURDAY:
                dd = "SAB";
                break;
        }
        return dd;
    }

    /**
     * doInBackground sends the OTP off the main thread and returns null. The reply is kept in
     * downloadWs and read in onPostExecute on the main thread.
     */
    private class MyOtpAsyncTask extends AsyncTask<String, Void, String> {

        DownloadWs downloadWs = null;

        @Override
        protected String doInBackground(String... strings) {
            downloadWs = new DownloadWs(strings[0]);
            downloadWs.postDataNew();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons stay disabled while the request runs, and onPostExecute enables them
            // again in every outcome.
            OTPButton.setEnabled(false);
            SaveButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String s) {

            String otpXml = downloadWs.getResult();
            XmlValidate xmlValidator = new XmlValidate();
            // An invalid reply, an empty decrypted URL and a failed parse all show the same "Otp
            // non valido" toast.
            if (xmlValidator.validateXmlWs(otpXml) ) {

                RC4 rc4 = new RC4();
                // The decrypted bytes are turned into a String with the platform default charset.
                String urlTemp = new String(rc4.decrypt(xmlValidator.getWsUrl(otpXml)));
                if (!urlTemp.isEmpty()){

                    OtpGateway = xmlValidator.getWebService(urlTemp);
                    if (OtpGateway != null){

                        Indirizzo.setText(OtpGateway.getmURL());
                        SiteKey.setText(OtpGateway.getmSiteKey());
                        UserName.setText(OtpGateway.getmSeriale());
                        PinCode.setText(OtpGateway.getmPin());

                    }
                    else
                        Toast.makeText(context,"Otp non valido",Toast.LENGTH_SHORT).show();

                }
                else
                    Toast.makeText(context,"Otp non valido",Toast.LENGTH_SHORT).show();


            }
            else
                Toast.makeText(context,"Otp non valido",Toast.LENGTH_SHORT).show();

            SaveButton.setEnabled(true);
            OTPButton.setEnabled(true);
            super.onPostExecute(s);
        }
    }
}
