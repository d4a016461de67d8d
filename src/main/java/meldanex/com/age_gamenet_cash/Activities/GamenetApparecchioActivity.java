/*
 * Shows one gaming machine of the current venue and lets the operator check its IN/OUT counters,
 * compute a new deposit, save or drop the reading, fetch live counters and print a label. onCreate
 * looks up the machine by the "id" extra in Costanti.curLocale and fills the fields.
 * TextChangeListener keeps each partial equal to actual minus previous. confermaAwp writes the
 * edited values back and saves the venue, while LetturaAWPThread polls a remote service and puts
 * the fetched counters into the fields. Printing goes from sendTextToPrinter to
 * onActivityResult(1) to tryToConnect, and then to mHandler, which writes Global.textToPrint once
 * the link reports state 3.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownloadContatori;
import meldanex.com.age_gamenet_cash.core.filemanager.ReadContatori;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.stampe.ClsStampe;
import meldanex.com.age_gamenet_cash.stampe.VbfStampa;
import meldanex.com.age_gamenet_cash.stampe.md_clsStampe;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BTDevice;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothPrint;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each handler looks the machine up again in Costanti.curLocale.Apparecchi by id instead of
 * holding a reference, so all edits land on the shared venue object that SaveFiles.SaveLocale
 * later writes.
 */
public class GamenetApparecchioActivity extends AppCompatActivity implements android.view.View.OnClickListener{

    private Button eliminaAWP;
    private Button leggiAwp;
    private Button confermaAwp;
    private Button stampa;
    private Button calcolaAcconto;

    /**
     * Key of the machine in Costanti.curLocale.Apparecchi, read from the intent with default 0 and
     * returned in the result intent so the caller knows which machine changed.
     */
    private long id;
    /**
     * Held so onDestroy can set its isInterrupted flag and end the polling loop.
     */
    private LetturaAWPThread letturaAWP;

    private GamenetField accontoAttuale;

    /**
     * Previous comes from counter "C1" cnOld, actual from "C1G" cnNew, and partial is their
     * difference; the out fields do the same with "C2" and "C2G".
     */
    private GamenetField inPrecedente;
    private GamenetField inParziale;
    private GamenetField inAttuale;
    private GamenetField outPrecedente;
    private GamenetField outParziale;
    private GamenetField outAttuale;

    /**
     * saldoEffettivo holds the hopper balance entered from the machine display, saldoAttuale the
     * balance computed by HopperSaldoAggiornato; their difference feeds the deposit formula.
     */
    private GamenetField saldoEffettivo;
    private GamenetField saldoAttuale;
    private GamenetField cassettoDisplay;

    @Override
    public void onBackPressed() {
        // Leaving needs a yes in the dialog, because only confermaAwp stores the edited values;
        // going back drops them.
        utility.showAlert(this,R.string.title_attenzione, R.string.message_back,false,
            R.string.si,
            (dialog, which)->{
                super.onBackPressed();
            },
            R.string.no,
            (dialog,which)->dialog.dismiss());
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing the clicked view with the stored references.
        if (v==calcolaAcconto){
            ClsApparecchio apparecchio=Costanti.curLocale.Apparecchi.Item(id);
            double valIn=inParziale.getNumberValue().doubleValue()*apparecchio.Contatori.Item("C1").Prezzo;
            double valOut=outParziale.getNumberValue().doubleValue()*apparecchio.Contatori.Item("C2").Prezzo;
            double saldoCalcolato=saldoAttuale.getNumberValue().doubleValue();
            double saldoEffettivo=this.saldoEffettivo.getNumberValue().doubleValue();
            double accontoPrecedente=apparecchio.Acconti.Item("P").Importo;
            // Prices come from the base "C1" and "C2" counters. Example: in partial 100 at price
            // 0.5 gives 50, out partial 40 gives 20, effective balance 30 against computed 25
            // subtracts 5, previous deposit 10, so 50-20-5-10 = 15.
            double accontoAttuale=valIn-valOut-(saldoEffettivo-saldoCalcolato)-accontoPrecedente;
            this.accontoAttuale.setFormattedValue(accontoAttuale,0);
        }else if (v==confermaAwp){
            confermaAwp();
        }else if (v==eliminaAWP){
            utility.showAlert(this,R.string.title_attenzione,R.string.message_eliminazione_apparecchio,false,
                R.string.si,
                (dialog,which)->{
                    eliminaAWP();
                },
                R.string.no,
                (dialog,which)->dialog.dismiss());
        }else if (v== leggiAwp){
            // Each tap starts a new polling thread and replaces the reference kept for onDestroy.
            letturaAWP = new LetturaAWPThread(this);
            letturaAWP.start();
        }else if (v== stampa){
            stampaEtichetta();
        }
    }

    /**
     * Watches one field and rewrites fieldResult as field1 minus field2 on every change, e.g.
     * actual 1250 minus previous 1000 shows 250 as partial.
     */
    private class TextChangeListener implements TextWatcher{
        private GamenetField field1;
        private GamenetField field2;
        private GamenetField fieldResult;
        public TextChangeListener(GamenetField field1,GamenetField field2,GamenetField fieldResult){
            this.field1=field1;
            this.field2=field2;
            this.fieldResult=fieldResult;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both values are read fresh on each change; only the actual fields get a listener, so
            // a change to the previous field alone does not update the partial.
            double val1=field1.getNumberValue().doubleValue();
            double val2=field2.getNumberValue().doubleValue();
            double val3=val1-val2;
            fieldResult.setFormattedValue(val3,0);
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i=this.getIntent();
        // A missing extra gives id 0, which is then used as the lookup key unchanged.
        id=i.getLongExtra("id",0);

        setContentView(R.layout.activity_gamenet_apparecchio);

        TextView tvNomeCliente=(TextView) findViewById(R.id.nome_locale);
        tvNomeCliente.setText(Costanti.curLocale.Nome);
        TextView tvIndirizzo=(TextView) findViewById(R.id.indirizzo_locale);
        tvIndirizzo.setText(Costanti.curLocale.Indirizzo);

        ClsApparecchio apparecchio=Costanti.curLocale.Apparecchi.Item(id);

        TextView tvNomeApparecchio=(TextView)findViewById(R.id.nome_apparecchio);
        tvNomeApparecchio.setText(apparecchio.Nome);


        accontoAttuale=(GamenetField) findViewById(R.id.acconto_attuale);
        // The "N" deposit is the one confermaAwp replaces; "P" is the previous deposit, shown here
        // and subtracted in the deposit formula.
        double importPh=apparecchio.Acconti.Item("N").Importo;
        accontoAttuale.setFormattedValue(importPh);
        GamenetField accontoPrecedente=(GamenetField) findViewById(R.id.acconto_precedente);
        double importoAP=apparecchio.Acconti.Item("P").Importo;
        accontoPrecedente.setFormattedValue(importoAP);
        calcolaAcconto=(Button) findViewById(R.id.calcola_acconto);
        calcolaAcconto.setOnClickListener(this);

        // Example: C1 cnOld 1000 and C1G cnNew 1250 show previous 1000, actual 1250 and partial
        // 250.
        ClsContatore contatoriP=apparecchio.Contatori.Item("C1");
        ClsContatore contatoriG=apparecchio.Contatori.Item("C1G");
        inPrecedente=(GamenetField) findViewById(R.id.in_precedente);
        inPrecedente.setFormattedValue(contatoriP.cnOld);
        inParziale=(GamenetField) findViewById(R.id.in_parziale);
        inParziale.setFormattedValue(contatoriG.cnNew-contatoriP.cnOld,0);
        inAttuale=(GamenetField) findViewById(R.id.in_attuale);
        inAttuale.setFormattedValue(contatoriG.cnNew,0);
        // The same two variables are reused for the out counters "C2" and "C2G".
        contatoriP=apparecchio.Contatori.Item("C2");
        contatoriG=apparecchio.Contatori.Item("C2G");
        outPrecedente=(GamenetField) findViewById(R.id.out_precedente);
        outPrecedente.setFormattedValue(contatoriP.cnOld);
        outParziale=(GamenetField) findViewById(R.id.out_parziale);
        outParziale.setFormattedValue(contatoriG.cnNew-contatoriP.cnOld,0);
        outAttuale=(GamenetField) findViewById(R.id.out_attuale);
        outAttuale.setFormattedValue(contatoriG.cnNew,0);

        saldoEffettivo=(GamenetField)findViewById(R.id.saldo_effettivo);
        saldoEffettivo.setFormattedValue(apparecchio.DisplaySaldoHopper,0);
        saldoAttuale=(GamenetField)findViewById(R.id.saldo_attuale);
        saldoAttuale.setFormattedValue(apparecchio.HopperSaldoAggiornato());
        cassettoDisplay=(GamenetField)findViewById(R.id.cassetto_display);
        cassettoDisplay.setFormattedValue(apparecchio.DisplayCassetto,0);

        eliminaAWP=(Button) findViewById(R.id.elimina_apparecchio);
        eliminaAWP.setOnClickListener(this);

        // The delete button is shown only when both "C1G" and "C2G" exist, the two entries
        // eliminaAWP removes.
        boolean gestore=apparecchio.Contatori.KeyExist("C1G") && apparecchio.Contatori.KeyExist("C2G");
        if (gestore){
            eliminaAWP.setVisibility(View.VISIBLE);
        }else{
            eliminaAWP.setVisibility(View.GONE);
        }

        stampa=(Button) findViewById(R.id.stampa);
        stampa.setOnClickListener(this);

        leggiAwp=(Button) findViewById(R.id.leggi_awp);
        leggiAwp.setOnClickListener(this);

        confermaAwp=(Button) findViewById(R.id.conferma_awp);
        confermaAwp.setOnClickListener(this);

        // Listeners are added after the fields are filled, so the initial setFormattedValue calls
        // do not recompute the partials.
        inAttuale.addTextChangeListener(new TextChangeListener(inAttuale,inPrecedente,inParziale));
        outAttuale.addTextChangeListener(new TextChangeListener(outAttuale,outPrecedente,outParziale));
        // Starts with focus on a plain text view rather than on one of the editable fields.
        tvNomeCliente.requestFocus();
    }

    /**
     * Replaces the "N" deposit and the "C1G"/"C2G" counters with the on-screen values, stores the
     * display readings and the next progressivo, saves the whole venue, then returns result 1 with
     * the id.
     */
    private void confermaAwp(){
        ClsApparecchio apparecchio=Costanti.curLocale.Apparecchi.Item(id);
        ClsAcconto acconto=new ClsAcconto();
        acconto.Data=utility.GetCurrentDate();
        acconto.Importo=accontoAttuale.getNumberValue().doubleValue();
        acconto.Tipo="N";

        // Cloning "C1" keeps its other fields, such as price and cnOld, so only the type and the
        // new reading differ in the stored "C1G".
        ClsContatore c1=apparecchio.Contatori.Item("C1").cloneMe();
        c1.Tipo = "C1G";
        c1.cnNew = inAttuale.getNumberValue().doubleValue();

        ClsContatore c2=apparecchio.Contatori.Item("C2").cloneMe();
        c2.Tipo = "C2G";
        c2.cnNew = outAttuale.getNumberValue().doubleValue();

        // Each Remove comes before its Add, so each key holds only the entry just built.
        apparecchio.Acconti.Remove("N");
        apparecchio.Acconti.Add(acconto);
        apparecchio.Contatori.Remove("C1G");
        apparecchio.Contatori.Add(c1);
        apparecchio.Contatori.Remove("C2G");
        apparecchio.Contatori.Add(c2);
        apparecchio.DisplayCassetto=cassettoDisplay.getNumberValue().doubleValue();
        apparecchio.DisplaySaldoHopper=saldoEffettivo.getNumberValue().doubleValue();
        // The progressivo is taken before SaveLocale so it is written together with the rest of
        // the machine.
        apparecchio.progressivo=Costanti.LocalSetting.GetNextProgressivo(this);
        SaveFiles.SaveLocale(Costanti.curLocale);

        Intent intent=new Intent();
        intent.putExtra("id",id);
        // Result code 1 means confirmed, while eliminaAWP returns 2; the caller tells the two
        // outcomes apart by this code.
        this.setResult(1,intent);
        this.finish();
    }

    /**
     * Drops the "C1G"/"C2G" counters, calls Reset on the machine and returns result 2 with the id.
     */
    private void eliminaAWP(){
        ClsApparecchio apparecchio=(ClsApparecchio)Costanti.curLocale.Apparecchi.Item(id);
        apparecchio.Contatori.Remove("C1G");
        apparecchio.Contatori.Remove("C2G");
        apparecchio.Reset();
        Intent intent=new Intent();
        intent.putExtra("id",id);
        this.setResult(2,intent);
        this.finish();
    }

    /**
     * Builds the label text for this machine and sends it to the Bluetooth printer; the printer
     * name from "MyPref", default "ALTRO", sets the column count before VbfStampa fills mdStampe.
     */
    private void stampaEtichetta() {
        ClsApparecchio apparecchio = Costanti.curLocale.Apparecchi.Item(id);

        md_clsStampe mdStampe = new md_clsStampe();
        ClsStampe clsStampe = new ClsStampe();

        SharedPreferences sp = GamenetApparecchioActivity.this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String stampante = sp.getString("PrinterName", "ALTRO");

        mdStampe.SetNumColPrinter(stampante);
        ArrayList<String[]> valClienti = new ArrayList<String[]>();

        VbfStampa vbfStampa = new VbfStampa(mdStampe, 0, 0, false, this, stampante, valClienti);
        vbfStampa.createEtichettaApparecchio2(Costanti.curLocale, apparecchio);

        // ClsStampe formats the text gathered in mdStampe, and ReturnTemp gives the string that is
        // both logged and printed.
        clsStampe.OutPutStream = mdStampe.GetText();
        clsStampe.PrintDocument(stampante);
        System.out.println(clsStampe.ReturnTemp().toString());
        sendTextToPrinter(clsStampe.ReturnTemp().toString());
    }

    /**
     * Keeps its state in static Global fields, so the printer object, selected device and pending
     * text are shared with other screens.
     */
    private void sendTextToPrinter(String txt){
        if (Global.bp==null)
            Global.bp=new BluetoothPrint();

        // With no printer in memory, one is rebuilt from preferences; an empty saved address
        // counts as none, which makes tryToConnect open the device list.
        if (Global.printerSelected==null){
            SharedPreferences preferences= this.getSharedPreferences(this.getResources().getString(R.string.preferences),Context.MODE_PRIVATE);
            Global.printerSelected=new BTDevice();
            Global.printerSelected.setName(preferences.getString(this.getResources().getString(R.string.PrinterName),""));
            Global.printerSelected.setAddress(preferences.getString(this.getResources().getString(R.string.PrinterAddress),""));
            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected=null;
        }
        // The text is parked in Global.textToPrint because the write may happen later, from
        // mHandler, once a connection is up.
        Global.textToPrint=txt;
        Global.bp.setContext(GamenetApparecchioActivity.this);

        if (!Global.bp.activateBluetooth()){
            Toast.makeText(getApplicationContext(),Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
        }else{
            // When Bluetooth is already on, this calls onActivityResult directly with request 1 to
            // reuse the same connect path.
            if (Global.bp.isBluetoothEnabled()){
                onActivityResult(1,RESULT_OK,null);
            }
        }
    }

    /**
     * Intent for the device list, started with request code 100.
     */
    private Intent serverIntent;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK) {

            switch (requestCode) {
                case 1:
                    // Bluetooth enabled
                    if (Global.btService==null)
                        Global.btService = new BluetoothServiceManager(this, mHandler);
                    // The handler is set again even on an existing service, so state messages
                    // reach this activity's mHandler.
                    Global.btService.setHandler(mHandler);

                    tryToConnect();
                    break;

                case 2:
                    // When BluetoothDevicesList result
                    Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK",  Toast.LENGTH_SHORT).show();
                    tryToConnect();
                    break;

                case 100:
                    //When the device list returns, with the selected device address data
                    Bundle extras =data.getExtras();
                    // The chosen address is resolved to a device, saved as name and address for
                    // later sessions, and then connected; the print happens when mHandler sees
                    // state 3.
                    String deviceAddress=extras.getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice device= Global.bp.resolveBTDevice(deviceAddress);

                    SharedPreferences preferences= GamenetApparecchioActivity.this.getSharedPreferences(this.getResources().getString(R.string.preferences),Context.MODE_PRIVATE);
                    SharedPreferences.Editor ana_Editor=preferences.edit();
                    ana_Editor.putString(this.getResources().getString(R.string.PrinterName),device.getName());
                    ana_Editor.putString(this.getResources().getString(R.string.PrinterAddress), device.getAddress());
                    ana_Editor.commit();
                    Global.btService.connect(device);
            }

        }else{
            // Only a refused Bluetooth request gets a message; other cancellations do nothing.
            switch (requestCode) {
                case 1:
                    Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !",  Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * State 3 means connected, so the text is written at once; otherwise it connects to the
     * remembered printer, or opens the device list if none is known.
     */
    public void tryToConnect(){

        int bt_status=Global.btService.getState();

        // 3 = connected
        if (bt_status==3){
            try {
                // Sends UTF-8 bytes and falls back to the platform default encoding if UTF-8 is
                // reported as unsupported.
                Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Global.btService.write(Global.textToPrint.getBytes());
            }
        }else{
            if (Global.printerSelected!=null){
                BluetoothDevice device= Global.bp.resolveBTDevice(Global.printerSelected.getAddress());
                if (device!=null){
                    Global.btService.connect(device);
                }else{
                    Log.i("NOLBT","tryToConnect: cannot resolve device selected !");
                }
            }else{
                //start the device list to select the device
                serverIntent = new Intent(this, ListBTDevices.class);
                startActivityForResult(serverIntent, 100);
            }
        }

    }

    // The Handler that gets information back from the BluetoothService
    private final Handler mHandler = new Handler() {
        // Message codes: 1 is a state change with the state in arg1, 2 is data read, 3 is data
        // written, 4 is connected with the device name, 5 is a toast, and 6 is a failed
        // connection.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i("NOLBT","MESSAGE_STATE_CHANGE: "+msg.arg1);
                    switch (msg.arg1) {
                        // Reaching state 3 writes the pending text, which completes a print
                        // started before the connection existed.
                        case 3:
                            try {
                                Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                Global.btService.write(Global.textToPrint.getBytes());
                            }
                            break;
                    }
                    break;
                case 3:
                    byte[] writeBuf=(byte[]) msg.obj;
                    try {
                        new String(writeBuf,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        new String(writeBuf);
                    }
                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // arg1 holds how many bytes of readBuf were filled.
                    String strIncom =new String(readBuf,0,msg.arg1);
                    Log.i("NOLBT","READ: " +strIncom);
                    break;
                case 4:
                    String connectedDevice=msg.getData().getString("device_name");

                    Toast.makeText(getApplicationContext(), "Connected to "+connectedDevice,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                           Toast.LENGTH_SHORT).show();
                    break;
                case 6:     //unable to connect
                    //if you could not connect to the device, do connect to other device
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();

                    // After a failed connection the device list opens again with request 100, so
                    // another printer can be picked and saved.
                    Intent listIntent = new Intent(GamenetApparecchioActivity.this, ListBTDevices.class);
                    startActivityForResult(listIntent, 100);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The polling loop checks this flag only between iterations, so it ends after its current
        // sleep and request.
        if (letturaAWP != null)
            letturaAWP.isInterrupted = true;
        super.onDestroy();
    }

    /**
     * Polls for counters until isInterrupted is set by a usable reply, a file or service error,
     * cancelling the progress dialog, or onDestroy; DownloadContatori reports each reply through
     * runAfterThread.
     */
    private class LetturaAWPThread extends Thread implements DownloadContatori.ContatoriListener{
        private Context context;
        private ProgressDialog pg;
        private boolean isInterrupted;
        public LetturaAWPThread(Context context) {
            this.context=context;
        }
        public void run(){
            ClsLocalSetting localSetting=new ClsLocalSetting();
            ClsGateway gw=localSetting.GetDefaultGw(context);
            // With no gateway URL configured, an alert is shown and no request is made.
            if (gw.url.equals("")){
                runOnUiThread(()->
                    utility.showAlert(context,R.string.title_moneygate_non_impostato,R.string.message_moneygate_non_impostato));
                return;
            }

            DownloadContatori downloadContatori=new DownloadContatori(this);
            downloadContatori.url=gw.url+"moneygate/cash20.asmx";
            String userId=Costanti.curUtente.remoteId;
            String userPwd=Costanti.curUtente.remotePWD;
            // The progress dialog is cancelable, and cancelling it stops the loop through the
            // flag.
            runOnUiThread(()->pg= utility.showProgress(context,R.string.title_attendere,R.string.message_lettura_contatori,true,(dialog)->isInterrupted=true));

            ClsApparecchio apparecchio=Costanti.curLocale.Apparecchi.Item(id);
            // Example: requests go every 2000 ms; ago reaches 10000 after five of them, which is
            // not above the 10000 limit, so the slow-read message first appears on the sixth and
            // is set again on each later one.
            int intervallo=2000;
            int aggiornaMessaggio=intervallo*5;
            int ago=0;
            while (!isInterrupted){
                try {
                    Thread.sleep(intervallo);
                }catch (InterruptedException ignored){}
                downloadContatori.getContatoriDataGate(userId,userPwd,gw.SK,
                    String.valueOf(Costanti.curLocale.IdDb),"");
                ago+=intervallo;
                if(ago>aggiornaMessaggio){
                    runOnUiThread(()->pg.setMessage(context.getResources().getString(R.string.message_lettura_lenta)));
                }
            }
            runOnUiThread(()->{
                pg.dismiss();
            });
        }

        @Override
        public void runAfterThread(boolean success, String contatori) {
            if (!success)
                return;

            // The reply is written to contatori.xml in the temp dir, creating the dir if needed; a
            // write error stops polling and shows an alert.
            File file=SdkTarget30.getFile(SdkTarget30.TEMP_DIR);
            if (!file.exists())
                file.mkdirs();
            File fo=new File(file+"/contatori.xml");
            try {
                BufferedWriter bufferedWriter=new BufferedWriter(new FileWriter(fo));
                bufferedWriter.write(contatori);
                bufferedWriter.close();
            }catch (IOException ex){
                isInterrupted=true;
                runOnUiThread(()->utility.showAlert(context,R.string.title_errore,R.string.message_errore_file));
                return;
            }
            ReadContatori readContatori=new ReadContatori();
            readContatori.read();
            // "ERRORE" stops polling with an alert, and any other status but "OK" returns so the
            // next request is tried.
            if (readContatori.getWsStatus().equals("ERRORE")){
                isInterrupted=true;
                runOnUiThread(()->{
                    pg.dismiss();
                    utility.showAlert(context,R.string.title_errore,R.string.message_errore_lettura);
                });
                return;
            }else if(!readContatori.getWsStatus().equals("OK")){
                return;
            }
            // apparecchiPortale is filled from the reply and scanned with 1-based indexes up to
            // count() for the entry whose code equals this machine's Identificativo.
            readContatori.valorizzaContatori(Costanti.curLocale.apparecchiPortale);
            ClsApparecchio apparecchio4=Costanti.curLocale.Apparecchi.Item(id);
            for (int i=1;i<=Costanti.curLocale.apparecchiPortale.count();i++){
                final ApparecchioPortale portale=Costanti.curLocale.apparecchiPortale.getApparecchioIndex(i);
                if (portale.getCodice().equals(apparecchio4.Identificativo)) {
                    // Setting the actual fields fires their TextChangeListener, which also updates
                    // both partials.
                    runOnUiThread(() -> {
                        inAttuale.setFormattedValue(portale.getContatoreIN(), 0);
                        outAttuale.setFormattedValue(portale.getContatoreOUT(), 0);
                    });
                    break;
                }
            }

            // Polling stops after an "OK" reply even when no entry matched this machine.
            isInterrupted=true;
        }
    }
}
