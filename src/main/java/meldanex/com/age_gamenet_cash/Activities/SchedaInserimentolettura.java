package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class SchedaInserimentolettura extends Activity implements View.OnClickListener {

    // Costanti per la comunicazione seriale
    private static final byte FINAL_CHARACTER = '\n';
    /**
     * Standard Serial Port Profile UUID. openBT opens the RFCOMM socket to this service on the
     * remote device.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private static final int LIMITE_TIMEOUT = 10;
    private static final String SERIAL_CMD_START = "113~0008";
    private static final String SERIAL_CMD_END = "150~000c~113";

    /*
    * Definizione dei componenti a video
    * */
    private EditText DataCorrente;
    private EditText Tipo;
    private EditText Identificativo;
    private EditText ContatoreIN;
    private EditText ContatoreOUT;
    private EditText textRisultato;
    private Button Salva;
    private Button Annulla;
    private Button Leggi;
    private SchedaInserimentolettura context;

    private ClsLettura curLettura;

    // Lista mac address dispositivi associati e relativi nomi dispositivi
    private Vector<String> deviceMacs = new Vector<String>();
    private Vector<String> deviceNames = new Vector<String>();

    Intent serverIntent;

    // devices
    private BluetoothAdapter mBluetoothAdapter;
    private Set<BluetoothDevice> pairedDevices;
    private BluetoothDevice mmDevice;
    private BluetoothSocket mmSocket;

    // comunicazione seriale
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;

    // thread listener seriale
    Thread workerThread;
    volatile boolean stopWorker;

    // device parameters
    private String deviceSelectedName;
    private String deviceSelectedMac;
    private String checkResult;

    // progress dialog
    private ProgressDialog progress;
    private Handler handler = new Handler();

    // timer di timeout per la ricezione dei dati seriali
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_inserimentolettura);
        context = this;
        DataCorrente = (EditText) findViewById(R.id.EditDataLettura);
        Tipo = (EditText) findViewById(R.id.EditTipoLettura);
        Identificativo = (EditText) findViewById(R.id.EditIdentificativoLettura);
        ContatoreIN = (EditText) findViewById(R.id.EditContatoreINLettura);
        ContatoreOUT = (EditText) findViewById(R.id.EditContatoreOUTLettura);
        textRisultato = (EditText) findViewById(R.id.EditTemporaneaLettura);

        Salva = (Button) findViewById(R.id.ButtonSalvaLettura);
        Annulla = (Button) findViewById(R.id.ButtonAnnullaLettura);
        Leggi = (Button) findViewById(R.id.ButtonLeggiLettura);
        Salva.setOnClickListener(this);
        Annulla.setOnClickListener(this);
        Leggi.setOnClickListener(this);

        // This is the same type string that valorizzazioneElementi assigns to curLettura.Tipo.
        Tipo.setText("Seriale");
        checkResult = "";
    }

    private void getDeviceList() {
        //List out the already paired devices
        pairedDevices = mBluetoothAdapter.getBondedDevices();

        //If there are paired devices
        if (pairedDevices.size() > 0) {

            //Loop through paired devices and add it to the lists deviceNames and deviceMacs
            for (BluetoothDevice device : pairedDevices) {
                deviceMacs.add(device.getAddress());
                deviceNames.add(device.getName());
            }

            // all'interno delle preferenze dell'APP viene verificato se è stato mai salvato un
            // address di un dispositivo
            final String macAddress = Costanti.LocalSetting.getSerialMacAddress();
            // An empty saved address means the user must pick a device from the list. Otherwise
            // the remembered device is connected directly, without asking.
            if (macAddress.equals("")) {
                // mostro l'alert con la lista dei device associati
                getAlertList();
            } else {
                deviceSelectedMac = macAddress;
                executeBtOperation();
            }
        } else {
            utility.GetAlert(this, "ATTENZIONE", "Nessun dispositivo associato!");
        }
    }

    private boolean isBtAvailable() {
        // in questo blocco if vado a controllare il dispositivo sia comaptibili con il bluetooth
        // la variabile mBluetoothAdapter diventa un riferimento globale persistente durante l'attività
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // se il dispositivo non è compatibile ritorno un errore
        if (mBluetoothAdapter == null) {
            checkResult = "Servizio Bluetooth non disponibile";
            return false;
        }
        // verifico se il bluetooth è attivo, se non lo è lo segnalo all'utilizzatore
        else if (!mBluetoothAdapter.isEnabled()) {
            checkResult = "Attivare il bluetooth!";
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scheda_inserimentolettura, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonLeggiLettura:

                // gestisco la visibilita del dialog
                progress = ProgressDialog.show(this, "", "Lettura seriale in corso...");
                progress.setCancelable(false);

                // timer di timeout: se non arrivano dati entro il limite chiudo la comunicazione
                countDownTimer = new CountDownTimer(10000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    // allo scadere del tempo chiudo il canale e avviso l'utilizzatore
                    public void onFinish() {
                        // Closing with false also clears the stored address, so the next reading
                        // shows the device list instead of reusing a device that did not answer.
                        // Closing the streams and socket also ends the blocking read in the
                        // listener thread.
                        try {
                            //chiudo logicamente il canale seriale
                            closeBT(false);

                            // informo l'utilizzatore
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    utility.GetAlert(context, "ATTENZIONE", "Nessun dato ricevuto entro il limite massimo");
                                }
                            });
                        } catch (IOException e1) {
                        }
                    }
                };

                // verifico la disponibilità del bluetooth e procedo con la lettura
                if (isBtAvailable()) getDeviceList();
                else utility.GetAlert(SchedaInserimentolettura.this, "ATTENZIONE", checkResult);
                break;

            case R.id.ButtonAnnullaLettura:
                // closeBT(true) stores the selected address even when leaving without a reading.
                // Close errors are ignored so that finish always runs.
                try {
                    // chiudiamo servizi bluetooth
                    closeBT(true);
                } catch (IOException e) {
                }
                finish();
                break;
            case R.id.ButtonSalvaLettura:
                // A reading is saved only if one was parsed and its Identificativo is not empty.
                // Otherwise the alert is shown and the activity stays open.
                if (curLettura != null && !curLettura.Identificativo.equals("")) {

                    // agiungo all'array delle letture da inviare al server
                    Costanti.Letture.Add(curLettura);
                    // The reading is appended and the whole collection is persisted. An AUTCONT
                    // setting above zero also triggers automatic serial readings for the same
                    // identifier.
                    SaveFiles.SaveColLetture();

                    // blocco autolettura seriali
                    if (utility.MAIN_GetSetting("AUTCONT") > 0) Costanti.curLocale.Apparecchi.executeLettureSeriali(curLettura.Identificativo);
                    finish();
                } else {
                    utility.GetAlert(this, "ATTENZIONE", "Lettura non salvata");
                }
                break;
        }
    }

    private void getAlertList() {
        //creo il dialog per la selezione del dispositivo
        AlertDialog.Builder dialog = new AlertDialog.Builder(SchedaInserimentolettura.this);
        dialog.setIcon(R.mipmap.icona_cash);
        dialog.setTitle("Seleziona il dispositivo");

        //creo l'adapter del dialog
        final ArrayAdapter<String> m_adapter = new ArrayAdapter(SchedaInserimentolettura.this, android.R.layout.select_dialog_singlechoice);
        for (String macDevice : GetLists.getBtDevicesList(pairedDevices)) {
            m_adapter.add(macDevice);
        }

        //creo l'evento ANNULLA per il dialog dell'elenco dei dispositivi
        dialog.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //creo l'evento di selezione di un dispositivo dell'adapter
        dialog.setAdapter(m_adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // cliccando sull'item dell'elenco mi salvo nome e mac address del dispositivo
                deviceSelectedName = deviceNames.get(i);
                // Position i indexes deviceNames and deviceMacs directly. The entries from
                // getBtDevicesList must come in the same order in which the loop in getDeviceList
                // filled those lists.
                deviceSelectedMac = deviceMacs.get(i);

                // eseguiamo le varie operazioni di connessione sul dispositivo selezionato
                executeBtOperation();
            }
        });
        //mando in esecuzione il dialog
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * The order matters. The listener thread and the timer start before the start command is sent,
     * so no reply is missed and the timeout covers the wait. Any IOException from connecting or
     * sending closes everything and forgets the stored device.
     */
    private void executeBtOperation() {
        new Thread(new Runnable() {
            public void run() {
        try {
            //apriamo canale
            openBT();

            // inizio ascolto + timer
            listenData();

            // invio comando
            sendData(SERIAL_CMD_START);

        } catch (IOException ex) {
            try {
                // chiusura forzata socket
                closeBT(false);
            } catch (IOException e) {
            }
            final String message = ex.getMessage();
            context.runOnUiThread(new Runnable() {
                public void run() {
                    utility.GetAlert(context, "ATTENZIONE", message);
                }
            });
        }
            }
        }).start();
    }

    // connects to the device
    private void openBT() throws IOException {
        Log.e("MAC ADDRESS", deviceSelectedMac);
        mmDevice = mBluetoothAdapter.getRemoteDevice(deviceSelectedMac);

        //Handshake aperture
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
        // connect() blocks until the link is up or throws IOException, which executeBtOperation
        // handles.
        mmSocket.connect();
        mmOutputStream = mmSocket.getOutputStream();
        mmInputStream = mmSocket.getInputStream();

        Log.e("MD_SERIAL", "Apertura seriale effettuata");
    }

    // close the connection to the bluetooth device.
    private void closeBT(boolean isSuccess) throws IOException {
        // fermo timer di soccorso
        stopTimer();

        //chiudo il canale di comunicazione dati
        if (mmOutputStream != null) mmOutputStream.close();

        //chiudo il canale di lettura dati
        if (mmInputStream != null) mmInputStream.close();

        //chiudo la socket
        if (mmSocket != null) mmSocket.close();

        // chiudo il progress dialog
        if (progress != null) progress.dismiss();

        // salvo o cancello l'indirizzo del dispositivo associato
        // a seconda dell'esito della lettura
        if(isSuccess) saveMacAddress();
        else deleteMacAddress();

        // Callers pass true to keep deviceSelectedMac as the remembered device and false to clear
        // it. The timer is stopped first so a pending timeout cannot start a second close.
        Log.e("MD_SERIAL", "Servizi seriali chiusi");
    }

    // method can be used to send data to the device connected via bluetooth
    private void sendData(String command) throws IOException {
        // Exactly the command bytes are written, encoded as UTF-8, with nothing appended.
        mmOutputStream.write(command.getBytes("UTF-8"));
        Log.e("MD_SERIAL", "COMANDO INVIATO");
    }

    // thread listener
    private void listenData() {
        // This handler is bound to the main looper, so results posted to it can update the views.
        final Handler handler = new Handler(Looper.getMainLooper());

        Runnable listenerCode = new Runnable() {
            public void run() {
                byte[] buffer = new byte[1024];
                int dataRead = -1;
                final StringBuilder stringRead = new StringBuilder();
                final boolean[] readFailed = {false};

                try {
                    // start timer
                    countDownTimer.start();

                    // Reading stops at end of stream, on a read error, once at least 80 characters
                    // are collected, or when two consecutive NUL characters appear in the text.
                    while (true) {
                        dataRead = mmInputStream.read(buffer, 0, buffer.length);

                        // the end of stream event
                        if (dataRead == -1) break;

                        // ferma timer di soccorso
                        countDownTimer.cancel();

                        stringRead.append(new String(buffer, 0, dataRead, "UTF-8"));

                        // controllo per fermare il ciclo
                        if (stringRead.length() >= 80 || stringRead.indexOf("\0\0") != -1) break;

                        // reset countdown
                        countDownTimer.start();
                    }
                } catch (IOException ex) {
                    readFailed[0] = true;
                } finally {
                    // stop countdown
                    countDownTimer.cancel();
                }

                // data read messages are handled in the ui thread
                handler.post(new Runnable() {
                    public void run() {
                        if (readFailed[0]) {
                            try {
                                closeBT(false);
                            } catch (IOException e) {
                            }
                            return;
                        }
                        // valorizzo la scheda
                        valorizzazioneElementi(stringRead.toString());
                        // memorizzo il mac address del dispositivo
                        saveMacAddress();
                        // segnalo la fine del worker
                        stopWorker = true;
                        try {
                            // invio comando per terminare la comunicazione con il dispositivo
                            sendData(SERIAL_CMD_END);

                            // chiudo i servizi bluetooth
                            closeBT(true);
                        } catch (IOException e) {
                            // in caso di errore chiudo i servizi senza salvare il dispositivo
                            try {
                                closeBT(false);
                            } catch (IOException ee) {
                            }
                        }
                    }
                });
            }
        };

        // initialize new listener thread
        workerThread = new Thread(listenerCode);
        workerThread.start();
    }

    // funzione per il salvataggio del mac address del dispositivo
    private void saveMacAddress() {
        final String macAddress = deviceSelectedMac;
        Costanti.LocalSetting.setSerialMacAddress(macAddress);
    }

    // funzione per il recupero del mac address del dispositivo associato
    private String getMacAddress() {
        return Costanti.LocalSetting.getSerialMacAddress();
    }

    // funzione per l'eliminazione del mac address del dispositivo
    private void deleteMacAddress(){
        Costanti.LocalSetting.setSerialMacAddress("");
    }

    // funzione di arresto del countdown
    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    // funzione di valorizzazione dell'interfaccia con i dati letti
    private void valorizzazioneElementi(String dataRead) {
        // classe di supporto all'analisi della stringa di lettura
        curLettura = new ClsLettura();
        // ClsLettura parses the raw string in valorizzaElementi, so its fields are read only after
        // that call. The date shown is today's date, not one sent by the device. The NUL end
        // marker is left out: the string is saved in the XML work file, where NUL is not allowed.
        curLettura.StringaLetta = dataRead.replace("\0", "");
        curLettura.Tipo = "Seriale";
        curLettura.valorizzaElementi();

        // elaboro la data corrente
        String dateString = utility.GetCurrentDate("dd/MM/yyyy");
        DataCorrente.setText(dateString);

        // valorizzo l'interfaccia
        Identificativo.setText(curLettura.Identificativo);
        ContatoreIN.setText(utility.ConvertDouble(curLettura.CNTOTIN));
        ContatoreOUT.setText(utility.ConvertDouble(curLettura.CNTOTOUT));
        textRisultato.setText(dataRead);
    }
}
