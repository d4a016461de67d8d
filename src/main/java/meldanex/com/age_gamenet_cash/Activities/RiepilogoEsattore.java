/*
 * Shows the collector's summary for the worked venues as a list with a grand total, and prints
 * summary reports to a Bluetooth printer. For a menu choice, VbfStampa writes the report text into
 * an md_clsStampe and ClsStampe formats it. The result goes to sendTextToPrinter, and a copy is
 * saved as an XML spool file. Printing is asynchronous: sendTextToPrinter stores the text in
 * Global.textToPrint. onActivityResult, tryToConnect and mHandler then write it at once if the
 * service is connected. Otherwise they connect, or ask the user to pick a printer, and write it
 * when the service reports the connected state.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.DtlListAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;
import meldanex.com.age_gamenet_cash.stampe.ClsStampe;
import meldanex.com.age_gamenet_cash.stampe.VbfStampa;
import meldanex.com.age_gamenet_cash.stampe.md_clsStampe;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BTDevice;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothPrint;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RiepilogoEsattore extends AppCompatActivity {
    private TextView TotaleEsattoreText;
    private ListView ListaRiepilogo;
    private ArrayList<DoubleListItems> items;
    private DtlListAdapter Adapter;
    private Context context;
    private TextView Titolo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        getSupportActionBar().setTitle("");
        ListaRiepilogo=(ListView)findViewById(R.id.ListaRiepilogo);
        TotaleEsattoreText=(TextView)findViewById(R.id.ImportTotaleEsattore);
        Titolo=(TextView)findViewById(R.id.Titolo);
        Titolo.setText("Riepilogo Esattore ");
        TotaleEsattoreText.setVisibility(View.VISIBLE);
        items=new ArrayList<>();
        // The returned list replaces the empty one created above.
        items = GetLists.GetRiepilogoList();
        Adapter=new DtlListAdapter(this,items);
        ListaRiepilogo.setAdapter(Adapter);
        context=this;

        double d=Costanti.LocaliLavorati.IncassoEsattoreConMovimentazioni();
        // The total is computed separately from the list rows and formatted by ConvertDoubleGraph.
        TotaleEsattoreText.setText(utility.ConvertDoubleGraph(d));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.riepilogo_esattore, menu);

        // Totals are rebuilt before the TSCARTI (discards) amount is read, so the menu reflects
        // the current figures.
        Costanti.LocaliLavorati.BuildTotali(false);
        double toBePrinted=Costanti.LocaliLavorati.Totali.Item("TSCARTI").Importo;
        // With setting RPSCAUTO equal to 1 and a positive discard amount, item 0 also prints the
        // discard declaration, and its title says so.
        boolean toBeNotified=utility.MAIN_GetSetting("RPSCAUTO")==1 && toBePrinted>0;
        // Ids 0, 1 and 2 are the values switched on in onOptionsItemSelected.
        menu.add(0,0,1,toBeNotified?"STAMPA RIEP. SINTETICO E DICH. SCARTI":"STAMPA RIEPILOGO SINTETICO" );
        menu.add(0,1,2,"STAMPA RIEPILOGO COMPLETO" );
        // The separate declaration item appears only when the discard amount is positive.
        if (toBePrinted>0){
            menu.add(0,2,3,"STAMPA DICHIARAZIONE SCARTI" );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        md_clsStampe prn=new md_clsStampe();
        ClsStampe clsStampe=new ClsStampe();
        SharedPreferences app_preferences = this.getSharedPreferences("MyPref",0);
        // The stored printer name sets the column count and is passed to VbfStampa and
        // PrintDocument; "ALTRO" is used when none is stored.
        String PrinterISGTec=app_preferences.getString("PrinterName", "ALTRO");
        prn.SetNumColPrinter(PrinterISGTec);
        // Built for every selected item, before the switch checks which one it is.
        VbfStampa Stampa=new VbfStampa(prn,0,0,false,this,PrinterISGTec,new ArrayList<>());
        switch(item.getItemId())
        {
            case 0:
                // Same condition that chose the menu title, checked again at click time.
                if (utility.MAIN_GetSetting("RPSCAUTO")==1 && Costanti.LocaliLavorati.Totali.Item("TSCARTI").Importo>0){
                    Stampa.createRiepilogoSintetico();
                    clsStampe.OutPutStream=prn.GetText();
                    // The synthetic summary goes through its own ClsStampe so it is saved as a
                    // spool of its own.
                    ClsStampe clsSintetico=new ClsStampe();
                    clsSintetico.OutPutStream=clsStampe.OutPutStream;
                    clsSintetico.PrintDocument(PrinterISGTec);
                    SaveSpool( clsSintetico.returnForFile.toString(),"RIEPILOGO SINTETICO");
                    //si stampa lo scarto
                    prn=new md_clsStampe();
                    prn.SetNumColPrinter(PrinterISGTec);
                    Stampa=new VbfStampa(prn,0,0,false,this,PrinterISGTec,new ArrayList<>());
                    Stampa.createRipilogoScarti();
                    // The discard text is appended to the synthetic text already in clsStampe, so
                    // this single Bluetooth send carries both reports.
                    clsStampe.OutPutStream+=prn.GetText();
                    clsStampe.PrintDocument(PrinterISGTec);
                    sendTextToPrinter( clsStampe.ReturnTemp().toString());
                    SaveSpool( clsStampe.returnForFile.toString(),"DICHIARAZIONE SCARTI");
                }else{
                    Stampa.createRiepilogoSintetico();
                    clsStampe.OutPutStream=prn.GetText();
                    clsStampe.PrintDocument(PrinterISGTec);
                    sendTextToPrinter( clsStampe.ReturnTemp().toString());
                    SaveSpool(clsStampe.returnForFile.toString(),"RIEPILOGO SINTETICO");
                }
                break;
            case 1:
                Stampa.createRiepilogoCompleto();
                clsStampe.OutPutStream=prn.GetText();
                clsStampe.PrintDocument(PrinterISGTec);
                sendTextToPrinter( clsStampe.ReturnTemp().toString());
                SaveSpool(clsStampe.returnForFile.toString(),"RIEPILOGO COMPLETO");
                break;
            case 2:
                Stampa.createRipilogoScarti();
                clsStampe.OutPutStream=prn.GetText();
                clsStampe.PrintDocument(PrinterISGTec);
                sendTextToPrinter( clsStampe.ReturnTemp().toString());
                SaveSpool(clsStampe.returnForFile.toString(),"DICHIARAZIONE SCARTI");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent serverIntent;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 100 is a printer picked in ListBTDevices, 2 a printer choice and 1 Bluetooth
        // enabled. sendTextToPrinter also calls this method directly with request 1 when Bluetooth
        // is already on.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                //When BluetoothDevice is selected.
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);

                    // The address is resolved through Global.bp, and the name and address are
                    // saved so sendTextToPrinter can restore this printer later.
                    BluetoothDevice btDevice = Global.bp.resolveBTDevice(address);

                    //Save the BluetoothDevice in SharedPreferences
                    SharedPreferences app_prefs = getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = app_prefs.edit();
                    prefEditor.putString(getResources().getString(R.string.PrinterName),btDevice.getName());
                    prefEditor.putString(getResources().getString(R.string.PrinterAddress),btDevice.getAddress());
                    prefEditor.commit();

                    //Connect to Bluetooth Printer
                    Global.btService.connect(btDevice);
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_OK){
                    Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK", Toast.LENGTH_SHORT).show();
                    tryToConnect();
                }
                break;
            case 1:
                // Bluetooth enabled
                if(resultCode == Activity.RESULT_OK){
                    // The service is created once and kept in Global; its handler is reset on each
                    // call so messages reach this activity's mHandler.
                    if (Global.btService == null){
                        Global.btService = new BluetoothServiceManager(this, mHandler);
                    }
                    Global.btService.setHandler(mHandler);
                    tryToConnect();
                }else{
                    Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sends Global.textToPrint when the service is in state 3 (connected). Otherwise it connects
     * to the known printer, and mHandler writes the text once connected. With no known printer it
     * opens the device list with request 100.
     */
    public void tryToConnect(){
        // state 3: connected
        if (Global.btService.getState() == 3) {
            try {
                // UTF-8 is tried first; the fallback uses the platform default charset.
                byte[] send = Global.textToPrint.getBytes("UTF-8");
                Global.btService.write(send);

            } catch (UnsupportedEncodingException e) {
                Global.btService.write(Global.textToPrint.getBytes());
            }
        }else{
            if (Global.printerSelected != null){
                BluetoothDevice btDevice = Global.bp.resolveBTDevice(Global.printerSelected.getAddress());
                if (btDevice != null){
                    Global.btService.connect(btDevice);
                }else{
                    // A saved address that cannot be resolved is only logged, and nothing is
                    // printed.
                    Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");
                }
            }else{
                serverIntent = new Intent(this, ListBTDevices.class);
                startActivityForResult(serverIntent, 100);
            }
        }
    }

    /**
     * Handles BluetoothServiceManager messages by what code: 1 is a state change, 2 data read, 4
     * the device name, and 5 and 6 a toast text. Code 6 also reopens the printer list.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // state change
                    Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // Reaching state 3 is when the text left pending by tryToConnect gets
                        // written.
                        case 3:
                            // connected: send the pending text
                            try {
                                byte[] send = Global.textToPrint.getBytes("UTF-8");
                                Global.btService.write(send);

                            } catch (UnsupportedEncodingException e) {
                                Global.btService.write(Global.textToPrint.getBytes());
                            }
                            break;
                    }
                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // arg1 holds the number of valid bytes in the buffer.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i("NOLBT", "READ: " + readMessage);
                    break;
                case 3:
                    byte[] readWifiBuf = (byte[]) msg.obj;

                    try {
                        String temp = new String(readWifiBuf,"utf-8");

                    } catch (UnsupportedEncodingException e) {

                        String temp = new String(readWifiBuf);
                    }
                    break;
                case 4:
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + mConnectedDeviceName , Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // not connected: let the user choose a printer
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    Intent printerIntent = new Intent(context,ListBTDevices.class);
                    startActivityForResult(printerIntent,100);
                    break;
            }
        }
    };


    public void sendTextToPrinter(String text){
        if (Global.bp == null){
            Global.bp = new BluetoothPrint();
        }

        // With no printer chosen yet, the one last saved in onActivityResult is restored; an empty
        // stored address means none, so tryToConnect will open the device list.
        if (Global.printerSelected == null){
            SharedPreferences app_prefs = getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);

            Global.printerSelected = new BTDevice();
            Global.printerSelected.setName(app_prefs.getString(getResources().getString(R.string.PrinterName),""));
            Global.printerSelected.setAddress(app_prefs.getString(getResources().getString(R.string.PrinterAddress),""));

            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected = null;
        }

        // Set before any connection step, because tryToConnect and mHandler both send whatever
        // this holds.
        Global.textToPrint = text;

        // context is this activity, assigned in onCreate.
        Global.bp.setContext((Activity)context);
        if (!Global.bp.activateBluetooth()) {
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
        }else {
            if (Global.bp.isBluetoothEnabled()){
                // Bluetooth is already on, so the request 1 handler is called directly to set up
                // the service and connect; when it is not enabled yet, this method does nothing
                // more.
                onActivityResult(1,RESULT_OK,null);
            }
        }
    }
    /**
     * Saves a copy of a printed document as an XML spool file whose title is the report name
     * followed by the current venue name.
     */
    private void SaveSpool(String PRN,String title) {

        File file = SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR);

        if (!file.exists()) {
            // mkdir creates only the last directory level.
            file.mkdir();
        }
        String spoolTitle=title+ " " + (Costanti.curLocale!=null?Costanti.curLocale.Nome:"");
        // The file name comes from the next sequence value in the local settings, so a returned
        // value of 7 gives spool_7.spl.
        File fileSpool = new File(SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR), "spool_" + Costanti.LocalSetting.GetNextProgressivo(context)+".spl");
        // Twelve digits: year, then month, day, hour and minute.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmm");
        String oggi=sdf.format(new Date());
        // The title sits in CDATA so characters in the venue name are kept literally; ID is the
        // last receipt number and CS a single space.
        String xmlSpool= "<SPOOL>" +
                "<DATA>"+oggi+"</DATA>"+
                "<ID>"+String.valueOf(Costanti.LocalSetting.GetLastProgressivoScontrino(this))+"</ID>"+
                "<TITLE>"+"<![CDATA["+spoolTitle+"]]>"+"</TITLE>"+
                "<CS>"+" "+"</CS>"+
                "<PRN>"+PRN+"</PRN>"+
                "</SPOOL>";
        String input=xmlSpool;
        //Create filewriter instance to write into file
        try {
            FileWriter fstream=new FileWriter( fileSpool);
            BufferedWriter out=new BufferedWriter(fstream);
            out.write(input);
            out.close();

        } catch(IOException e){
            // A write error is only printed: the spool is skipped and the print already sent is
            // unaffected.
            System.out.println(e.getMessage());
        }
    }
}
