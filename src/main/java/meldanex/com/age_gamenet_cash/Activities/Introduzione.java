/*
 * Startup activity that loads the app's data into the static Costanti fields and then opens Login.
 * It first creates folders, deletes backup and log files older than one month, and reads the debug
 * and printer preferences. If a non-empty ASO file exists, it zips the current data files into the
 * recovery folder, splits the ASO XML on a worker thread with DividiFile, publishes the results on
 * the UI thread, and then deletes the ASO file and the spool folder. Otherwise, if the data file
 * exists, a worker thread calls LoadFile until it returns 100 and then copies the work file to
 * backup; with no data file, manual gateway entry is opened.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.DividiFile;
import meldanex.com.age_gamenet_cash.core.filemanager.LeggiFile;
import meldanex.com.age_gamenet_cash.core.filemanager.ReadWorkFIle;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColRicambi;
import meldanex.com.age_gamenet_cash.data.backup_restore.BackupBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.IBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.LogBackupElement;
import meldanex.com.age_gamenet_cash.data.data.ColAttivita;
import meldanex.com.age_gamenet_cash.data.data.ColLetture;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.parameters.ColMessaggi;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.data.setting.LogCreate;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Introduzione extends AppCompatActivity {


    private  File  ListaLocali;
    private  File  AloIni ;
    private  File Data;
    private  File Msg;
    private  File Guasti ;
    private  File Movimentazione ;
    private  File WorkFile ;
    private  File spoFile ;
    private  File DebugFile ;

    private   LeggiFile lf;

    /**
     * Raw XML text of each data file, filled in onCreate and then parsed stage by stage in
     * LoadFile.
     */
    private  String work="";
    private  String lLoc="";
    private  String alo ="";
    private  String DATA="";
    private  String Mess="";
    private  String Gua="";
    private  String Move="";
    private  String magazzino="";
    /**
     * True only when every read in the loading try block completed; LoadFile checks it before
     * doing any stage.
     */
    public boolean OK ;

    private  Handler progressBarbHandler;
    public  ProgressDialog pb;
    /**
     * Current loading stage, also the dialog percentage: 0, 15, 30, 45, 60 and then 100. The
     * worker thread writes it and posted runnables read it.
     */
    private  int ProgressbarStatus;

    public  boolean LoadComplete;
    private SharedPreferences prefs;
    /**
     * SharedPreferences file and keys for the debug flag and printer name.
     */
    private final String MY_PREFERENCES = "MyPref";
    private final String IS_DEBUG = "IsDebug";
    private final String PRINTER_NAME = "PrinterName";




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduzione);
        getSupportActionBar().hide();
        Costanti.applicationContext = this;
        Costanti.LocaliLavorati =new ColLocali();
        Costanti.LocalSetting = new ClsLocalSetting();



        //PRENDO LA VERSIONE DELL'APPLICATIVO
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(),0);
            String versionName="";
            versionName=pi.versionName;



        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SdkTarget30.createMainFolder();
        // Old backups and logs are pruned before any data is read.
        cancellaFileVecchi();


        prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        // On the very first run the default true is only stored, and Costanti.IsDebug is not
        // assigned; later runs read the stored value. The printer name below follows the same
        // pattern with "ALTRO".
        if (!prefs.contains(IS_DEBUG) ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(IS_DEBUG, true);
            editor.commit();
        } else
            Costanti.IsDebug = prefs.getBoolean(IS_DEBUG, true);


        if (!prefs.contains(PRINTER_NAME) ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PRINTER_NAME, "ALTRO");
            editor.commit();
        }
        else
            Costanti.PrinterName=  prefs.getString(PRINTER_NAME, "ALTRO");

        // Logging is configured only when the debug flag is on.
        if(Costanti.IsDebug)
        {
            LogCreate lc = new LogCreate(this);
            lc.CreateLogConfig();
        }

        // File.mkdir creates only the last path element, unlike mkdirs.
        File folder = SdkTarget30.getFile(SdkTarget30.DATA_DIR);
        if(!folder.exists()){
            folder.mkdir();
        }

        File folderpdf = SdkTarget30.getFile(SdkTarget30.PRINT_DIR);
        if(!folderpdf.exists()){
            folderpdf.mkdir();
        }


        if(Costanti.LocaliLavorati==null)
            Costanti.LocaliLavorati = new ColLocali();

        // A determinate 0–100 dialog that cannot be cancelled, so the user cannot dismiss it while
        // loading; the stage values from LoadFile are its percentages.
        pb= new ProgressDialog(this);
        pb.setCancelable(false);
        pb.setMessage("");
        pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pb.setProgress(0);
        pb.setMax(100);
        ProgressbarStatus = 0;


        DividiFile dividiFile = new DividiFile(this);
        final Intent LoginIntent = new Intent(this, Login.class);

        final File Asofile = SdkTarget30.getFile(SdkTarget30.ASO_FILE);

        // An ASO file that cannot be read, or is empty, is kept for the next start and the
        // existing data files are loaded instead.
        String XmlString = "";
        if (Asofile.exists()) {
            try {
                XmlString = dividiFile.xmlToString(Asofile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        // Only a readable, non-empty ASO file selects the split path; otherwise the existing data
        // files are loaded.
        if(Asofile.exists() && !XmlString.isEmpty()) {

            File ZipFolder = SdkTarget30.getFile(SdkTarget30.RECOVERY_DIR);
            if (!ZipFolder.exists()) {
                ZipFolder.mkdir();
            }

            // The zip name has minute resolution, so two starts within the same minute produce the
            // same file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            String Data = sdf.format(new Date());
            File zipFile =new File(SdkTarget30.getFile(SdkTarget30.RECOVERY_DIR),Data+".zip");

            // The work file is deleted only after the zip reports success, so it is removed only
            // once it has been archived.
            if(UtilityGateway.zipFile(GetArrayForZip(),zipFile.getAbsolutePath())){

                Log.e("ZIP FILE","Zip OK");
                DeleteFile();
            }

            Costanti.LocaliLavorati = new ColLocali();



            pb.show();

            final String xmlConfig = XmlString;
            // Parsing runs off the UI thread, while all Costanti assignments and activity changes
            // are done back on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    dividiFile.getConfig(xmlConfig);
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Costanti.gateway = dividiFile.gateway;
                            Costanti.listaLocali = dividiFile.localiList;
                            Costanti.automezzi = dividiFile.automezzi;
                            Costanti.utenti = dividiFile.utenti;
                            Costanti.associati = dividiFile.associati;
                            Costanti.guasti = dividiFile.guasti;
                            Costanti.giri = dividiFile.giri;
                            Costanti.movimentazioni = dividiFile.movimentazioni;
                            Costanti.moveApparecchi = dividiFile.moveApparecchi;
                            Costanti.messaggi = dividiFile.messaggi;
                            Costanti.causali = dividiFile.causali;
                            Costanti.societa = dividiFile.societa;
                            Costanti.spostamenti = dividiFile.spostamenti;
                            Costanti.Concessionari = dividiFile.concessionari;
                            // This path starts attivita, letture and ricambi as empty collections
                            // instead of taking them from dividiFile.
                            Costanti.attivita = new ColAttivita();
                            Costanti.Letture = new ColLetture();
                            Costanti.Ricambi = new ColRicambi();

                            // The default gateway is the one at position 1 of the gateway
                            // collection, the same choice LoadFile makes on the other path.
                            Costanti.DefGateway = Costanti.gateway.GetGatFromPosition(1);

                            Logger log = LoggerFactory.getLogger(Introduzione.class);
                            log.info("Divisione file ASO avvenuta con successo");

                            startActivity(LoginIntent);
                            File TestFile = SdkTarget30.getFile(SdkTarget30.TEST_FILE);
                            try {
                                FileUtils.writeStringToFile(TestFile, xmlConfig);
                            } catch (IOException e) {
                                System.out.println("OPS");
                            }

                            // After finish the ASO file is deleted, so the next start no longer
                            // takes this branch, and the spool folder is emptied.
                            finish();


                            Asofile.delete();

                            File FolderDir = SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR);
                            utility.DeleteFolderFileUtils(FolderDir);

                             pb.dismiss();


                        }
                    });


                }
            }).start();


        }
        else{


        //PRENDO I FILES
            File xmlFile = SdkTarget30.getFile(SdkTarget30.DATA_FILE);
            // Without the data file there is nothing to load, so the user is sent to enter a
            // gateway manually.
            if(xmlFile.exists()){

                ListaLocali = SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE);
                AloIni = SdkTarget30.getFile(SdkTarget30.ALO_FILE);
                Data =  SdkTarget30.getFile(SdkTarget30.DATA_FILE);
                Msg = SdkTarget30.getFile( SdkTarget30.MSG_IN_FILE);
                Guasti = SdkTarget30.getFile(SdkTarget30.GUASTI_FILE);
                Movimentazione = SdkTarget30.getFile( SdkTarget30.MOVE_FILE);
                WorkFile = SdkTarget30.getFile( SdkTarget30.WORK_FILE);
                spoFile = SdkTarget30.getFile(SdkTarget30.MAGAZZ_FILE);


                // Reset before reading, so a failure mid-way leaves the remaining strings empty
                // and OK false.
                lf = new LeggiFile();
                work="";
                lLoc="";
                alo =  "";
                DATA ="";
                Mess="";
                Gua="";
                Move="";
                magazzino="";
                OK= false;



                // The eight files are read in one try. A missing work, ALO, message, guasti or
                // movimentazione file is read as empty. Any other failure leaves OK false, and
                // LoadFile then returns 100 at once, so startup goes to login without loading.
                try {

                    work= leggiFacoltativo(WorkFile);
                    lLoc= lf.xmlToString(ListaLocali);
                    alo =leggiFacoltativo(AloIni);
                    DATA =lf.xmlToString(Data);
                    Mess=leggiFacoltativo(Msg);
                    Gua=leggiFacoltativo(Guasti);
                    Move=leggiFacoltativo(Movimentazione);
                    magazzino= lf.xmlToString(spoFile);// magazzino

                    OK=true;


                    // The dialog is shown only when all reads succeeded.
                    pb.show();
                }catch (Exception ex){
                    Log.e("XMLTOSTRING",String.valueOf(ex.getMessage()));
                    OK=false;

                }


                // Created on the UI thread, so the runnables posted from the worker run on the
                // main looper and can safely touch the dialog.
                progressBarbHandler = new Handler();

                new Thread(new Runnable() {
                    public void run() {


                        // Each LoadFile call advances one stage, e.g. 0→15→30→45→60→100. A stage
                        // whose parse fails falls through to return 100, so the loop ends at most
                        // a few calls later.
                        while (ProgressbarStatus < 100) {
                            ProgressbarStatus = LoadFile();
                            // Update the progress bar
                            progressBarbHandler.post(new Runnable() {
                                public void run() {
                                    pb.setProgress(ProgressbarStatus);
                                }
                            });

                        }

                        if (ProgressbarStatus >= 100) {
                            pb.dismiss();


                            runOnUiThread(new Runnable() {

                                public void run() {
                                    // The work file is copied to the backup file before login
                                    // opens.
                                    CopyWorkFile();
                                    startActivity(LoginIntent);
                                    finish();
                                }
                            });


                        }
                    }
                }).start();







            }
            else{

                startActivity(new Intent(this, InserimentoManualeGateway.class));
                finish();

            }

        }
    }




    /**
     * Staged loader that is called repeatedly. It uses ProgressbarStatus to pick one step,
     * publishes that step's data into Costanti and returns the next stage. The same LeggiFile
     * object parses every string, and each stage reads its results from lf's fields right after
     * its getConfig call. If OK is false, or a stage's parse fails, it returns 100, which ends
     * loading at that point.
     */
    public  int LoadFile() {

        if (OK) {


            if (ProgressbarStatus == 0) {
                // On success the locali list is published and loading moves to 15; on failure it
                // goes straight to 100.
                if (lf.getConfig(lLoc)) {// LOCALI OK

                    Costanti.listaLocali = lf.localiList;

                    return  15;


                }

            } else if (ProgressbarStatus == 15) {

                // An empty ALO string, which is what an absent ALO file yields, is accepted so
                // loading can continue.
                if (lf.getConfig(alo) || alo.equals("")) {// APP LIST OK
                    return 30;

                }

            } else if (ProgressbarStatus == 30) {

                if (lf.getConfig(DATA)) {// DATA OK
                    Costanti.causali = lf.causali;
                    Costanti.utenti = lf.utenti;
                    Costanti.societa = lf.societa;
                    Costanti.associati = lf.associati;
                    Costanti.Concessionari = lf.concessionari;
                    Costanti.automezzi = lf.automezzi;
                    Costanti.giri = lf.giri;

                    Costanti.moveApparecchi = lf.moveApparecchi;
                    Costanti.gateway = lf.gateway;

                    // The default gateway is set from the just-loaded gateway collection, so this
                    // step must follow that assignment.
                    Costanti.DefGateway = Costanti.gateway.GetGatFromPosition(1);



                    // LEGGE IL FILE DEL MAGAZZINO
                    lf.getConfig(magazzino);
                    // The magazzino XML is parsed with the same reader, and its moveApparecchi
                    // replaces the one set from DATA just above; its own success is not checked.
                    Costanti.moveApparecchi = lf.moveApparecchi;



                    return 45;


                }

            }

            else if(ProgressbarStatus == 45){

                    // Messages always start as an empty collection at this stage.
                    Costanti.messaggi = new ColMessaggi();

                    return 60;
            }

            else if (ProgressbarStatus==60) {
                // If the work file can be read, the worked data is restored and cash balances are
                // recomputed from it; if not, empty collections are used and loading falls through
                // to 100.
                ReadWorkFIle rwf = new ReadWorkFIle();
                if (rwf.ReadFile()) {
                    // Se ho trovato il Workfile carico i Dati presenti
                    // altrimenti comincio con dati vuoti


                    Costanti.guasti = rwf.Guasti;

                    Costanti.movimentazioni = rwf.Movimentazioni;

                    Costanti.spostamenti = rwf.Spostamenti;

                    Costanti.LocaliLavorati = rwf.Locali;
                    Costanti.attivita = rwf.Attivita;

                    Costanti.QrCode = rwf.QrCode;
                    Costanti.Letture = rwf.Letture;
                    Costanti.Ricambi = rwf.Ricambi;

                    // AGGIORNO TUTTI I SALDI DI CASSA
                    utility.AggiornaSaldoCassa();

                    return 100;



                } else {
                    // se non sono riuscito a leggere il work

                    Costanti.guasti = new ColGuasti();

                    Costanti.movimentazioni = new ColMovimentazioni();

                    Costanti.spostamenti = new ColSpostamenti();

                    Costanti.LocaliLavorati = new ColLocali();

                }
            }

        }

        return 100;

    };


    /**
     * Posts a message and progress level to the dialog on the UI thread, so it can be called from
     * the worker thread.
     */
    public void SetProgress(final int livello, final String Messaggio)
    {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                pb.setMessage(Messaggio);
                pb.setProgress(livello);

            }

        });



    }

    /**
     * Reads a file whose absence is tolerated: any exception is logged and an empty string is
     * returned instead of aborting the load.
     */
    private String leggiFacoltativo(File f) {
        try {
            return lf.xmlToString(f);
        } catch (Exception ex) {
            Log.e("XMLTOSTRING", String.valueOf(ex.getMessage()));
            return "";
        }
    }

    // elimina il file di lavoro
    private void DeleteFile() {
        // Resetting LocaliLavorati keeps the in-memory worked locali consistent with the deleted
        // work file.
        File f = SdkTarget30.getFile( SdkTarget30.WORK_FILE);
        if (f.exists()) {
            f.delete();
            Costanti.LocaliLavorati = new ColLocali();

        }

    }


    /**
     * Absolute paths of the nine data files archived into the recovery zip before an ASO split; no
     * existence check is made here.
     */
    public String[] GetArrayForZip() {
        java.lang.String[] files = new  java.lang.String[]{



                SdkTarget30.getFile(SdkTarget30.WORK_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.ALO_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.TODO_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.LOCALI_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.DATA_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.MSG_IN_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.GUASTI_FILE).getAbsolutePath(),
                SdkTarget30.getFile(SdkTarget30.MOVE_FILE).getAbsolutePath(),



        };

        return files;


    }

    /**
     * Copies the work file over the backup file. Any IOException or IllegalArgumentException from
     * the copy is caught and printed, so a missing work file does not stop the move to login.
     */
    public void CopyWorkFile(){

        File WorkFile = SdkTarget30.getFile( SdkTarget30.WORK_FILE);
        File BkFile = SdkTarget30.getFile( SdkTarget30.BACKUP_FILE);

        try {
            FileUtils.copyFile(WorkFile,BkFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * For backup and log files, sorts oldest first and deletes until the first file modified at or
     * after one calendar month ago. Because of the sort, the break skips only newer files: ages of
     * 40, 35 and 10 days delete the first two and stop at the third.
     */
    private void cancellaFileVecchi() {

        IBackupElement [] elements = {
                new BackupBackupElement(),
                new LogBackupElement()
        };

        Calendar dataLimite = Calendar.getInstance();         //prendo la data attuale
        dataLimite.add(Calendar.MONTH, -1);         //tolgo un mese
        long dataInMillis = dataLimite.getTimeInMillis();               // converto la data in millisecondi
        for (int i = 0; i < elements.length; i++) {
            File[] files = elements[i].getFiles();                          //file da controllare
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);         //ordino i file dal più vecchio a quello più giovane
            for (File file : files) {                                                       //scorro l'elenco dei file
                if (file.lastModified() >= dataInMillis)                                    //se il file è più recente della data calcolata esco dal ciclo
                    break;
                boolean res = file.delete();                                                //se il file è più vecchio della data lo cancello
            }
        }
    }

}
