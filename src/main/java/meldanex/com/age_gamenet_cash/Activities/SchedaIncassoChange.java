/*
 * Shows the change (hopper) state of the machine selected in the shared Costanti globals, and lets
 * the user edit it or print its label. LoadElenco turns the machine's refills, hopper balances,
 * operations and counters into the keyed rows of the list. onItemClick routes each row key to
 * another activity or a dialog, and the reveal menu runs bulk operations. Edits write into the
 * shared objects, set SENT to 0, save the venue through SaveFiles and rebuild the list; onResume
 * rebuilds it again when child screens return. Printing builds the label text and then sends it
 * over Bluetooth through Global, onActivityResult and mHandler.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.stampe.ClsStampe;
import meldanex.com.age_gamenet_cash.stampe.VbfStampa;
import meldanex.com.age_gamenet_cash.stampe.md_clsStampe;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BTDevice;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothPrint;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SchedaIncassoChange extends AppCompatActivity implements AdapterView.OnItemClickListener, OnFABMenuSelectedListener {

    /**
     * The values follow the order in which initItems adds menu entries, and onMenuItemSelected
     * matches the received ID against them, so reordering the entries requires renumbering these
     * constants.
     */
    private final int POS_INTRODOTTO_DA_ACC_PRELEVATO = 0;
    private final int POS_RICAVA_VARIAZIONE = 1;
    private final int POS_PROCESSA_CONTATORI = 2;
    private final int POS_INSERISCI_CAMBIO = 3;
    private final int POS_STAMPA_ETICHETTA = 4;
    private final int POS_RESET = 5;
    private final int POS_RESET_SCHEDA = 6;
    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    private ListView lista;
    private Context context;
    private EntryAdapter adapter;
    private ClsLocale curLocale;
    private ArrayList<Item> items;

    /**
     * Set in onCreate from the same lookup as Costanti.curApparecchio; the hopper-verified flag
     * and the advance operation are written through this field, the other edits through the
     * global.
     */
    private ClsApparecchio curApparecchio;
    /**
     * Holds the last "SI"/"NO" choice made in the hopper-verified dialog.
     */
    private String YesNo;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onMenuItemSelected(View view, int ID) {
        switch (ID) {
            case POS_PROCESSA_CONTATORI:
                // Overwrites the company refill with the counters' change balance rather than
                // adding to it.
                Costanti.curApparecchio.RefillSocieta = Costanti.curApparecchio.Contatori.SaldoChange("");
                saveAndRefresh();
                break;

            case POS_INSERISCI_CAMBIO:
                // The generic entry screen adds the exchange; its result only appears here when
                // onResume rebuilds the list.
                Intent intent5 = new Intent(this, SchedaInserimentoIncassoGen.class);
                intent5.putExtra(getPackageName() + ".CHOICE", "CAMBIO");
                startActivity(intent5);
                break;

            case POS_RICAVA_VARIAZIONE:
                // Replaces the company refill with the total of the recorded change operations.
                Costanti.curApparecchio.RefillSocieta = Costanti.curApparecchio.Change.Totale("");
                saveAndRefresh();
                break;

            case POS_INTRODOTTO_DA_ACC_PRELEVATO:
                // Adds the "N" advances of the venue's machines to the venue's own "N" advances,
                // e.g. 30 + 20 = 50 gives one operation of type "I", cut "MG", amount 50. Nothing
                // is added when the sum is zero or less, and each tap adds another operation
                // without checking for an earlier one.
                double totAccPrelevato = curLocale.TotaleAccontiApparecchi("N", 0, 0) + curLocale.Acconti.Totale("N", 0);
                if (totAccPrelevato > 0) {
                    ClsChange change = new ClsChange();
                    change.Tipo = "I";
                    change.Taglio = "MG";
                    change.Importo = totAccPrelevato;
                    curApparecchio.Change.Add(change);
                    saveAndRefresh();
                }
                break;

            case POS_STAMPA_ETICHETTA:
                //Lancia la stampa dell'etichetta per Change
                stampaEtichetta();
                break;
            case POS_RESET:
                // Clears the machine's change data, then saves and rebuilds the list so the zeroed
                // values show at once.
                Costanti.curApparecchio.ResetChange();
                saveAndRefresh();
                break;
        }
    }

    FABRevealMenu fabMenu;
    private ArrayList<FABMenuItem> fabItems;

    private void inizializzaFab() {
        // The item list must exist before setMenuItems receives it.
        initItems();

        FloatingActionButton fabInfo = (FloatingActionButton) findViewById(R.id.fab);
        FABRevealMenu fabMenu1 = (FABRevealMenu) findViewById(R.id.fabMenu);
        fabMenu = fabMenu1;
        // If either view is missing from the layout, the menu is simply left unbound and its
        // actions are unreachable.
        if (fabInfo != null && fabMenu1 != null) {
            try {
                fabMenu1.setMenuItems(fabItems);
                fabMenu.bindAnchorView(fabInfo);
                fabMenu.setOnFABMenuSelectedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initItems() {
        fabItems = new ArrayList<>();
        fabItems.add(new FABMenuItem("Introdotto da Acconto Prelevato", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Ricava Variazione", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Utilizza Contatori", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Inserisci Cambio", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Stampa Etichetta", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Resetta Operazione", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_actionbar_fragment_scheda_locale);

        this.getSupportActionBar().hide();

        context = this;
        inizializzaFab();
        NomeLocale = (TextView) findViewById(R.id.txtNomeLocale);
        IndirizzoLocale = (TextView) findViewById(R.id.txtIndirizzoLocale);
        lista = (ListView) findViewById(R.id.listaInformazioni);
        // curChange stays null unless a DETTVAR row is tapped, so the detail screen opened from
        // "Aggiungi operazione" receives no selected operation.
        Costanti.curChange = null;
        curLocale = Costanti.curLocale;

        curApparecchio = curLocale.Apparecchi.Item(Costanti.curAppCode);

        Costanti.curApparecchio = curLocale.Apparecchi.Item(Costanti.curAppCode);

        Log.e("HOPPER ID ", Costanti.curApparecchio.HopperId);
        //Scrive nel file di log solo se è il primo avvio
        if (!Costanti.appAlreadyLog) {
            new ClsLogItem("Scheda Change", "aperta la scheda di  " + Costanti.curApparecchio.Etichetta(), "G");
            Costanti.appAlreadyLog = true;
        }
        NomeLocale.setText(Costanti.curApparecchio.Nome + " " + Costanti.curApparecchio.Codice);
        IndirizzoLocale.setText(Costanti.curLocale.Nome);
        // LoadElenco also refills items, which onItemClick indexes by row position, so the adapter
        // and items must always come from the same call.
        adapter = new EntryAdapter(context, this.LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        String choiceKey = context.getPackageName() + ".CHOICE";
        // Section headers and empty rows ignore taps.
        if (items.get(index).isSection() || items.get(index).isEmpy()) { //Se è un section item non faccio nulla
        } else {
            EntryItem ei = (EntryItem) items.get(index);
            Intent intent = null;
            String what = ei.key;
            // When the venue cannot be worked, every tap does nothing, including the WORK_BLOCKED
            // row.
            if (Costanti.curLocale.canWork()) {
                // A hopper that cannot be worked turns every key into "NONE", so each branch below
                // is skipped and only the alert appears.
                if (!Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).hopperLavorabile())
                    what = "NONE";
                if (what.equals("DETTVAR")) {
                    String code = ei.Code;
                    Costanti.curChange = Costanti.curApparecchio.Change.Item(code);
                    startActivity(new Intent(this, InserimentoVariazioneDettaglio.class));
                }
                if (what.equals("BTN_NOTE")) {
                    showEditTextDialog();
                }
                // The list is saved and rebuilt as soon as the dialog opens, before a choice is
                // made; the dialog's own button saves again.
                if (what.equals("HOPRI")) {
                    LoadDialogHopperVerificato();
                    saveAndRefresh(false);
                }
                if (what.contains("CONT_")) {
                    // For a row key such as "CONT_K1" the counter name passed on is "K1"; a
                    // counter key containing "_" would be cut at that point.
                    String cName = what.split("_")[1];
                    Intent intent5 = new Intent(context, SchedaContatoreChange.class);
                    intent5.putExtra(choiceKey, cName);
                    startActivity(intent5);
                }

                if (what.equals("VES")) {
                    intent = new Intent(this, InserimentoVariazioneChange.class);
                    // TIPOVAR 1 edits company variations; the VEL branch passes 2 for venue
                    // variations.
                    intent.putExtra(getPackageName() + ".TIPOVAR", 1);
                    startActivity(intent);
                }
                if (what.equals("VEL")) {
                    intent = new Intent(this, InserimentoVariazioneChange.class);
                    intent.putExtra(getPackageName() + ".TIPOVAR", 2);
                    startActivity(intent);
                }
                if (what.equals("RESET")) {
                    if (ei.Code.equals("BTN_CHA"))
                        startActivity(new Intent(this, InserimentoVariazioneDettaglio.class));
                }
                if (what.equalsIgnoreCase("NONE")) {
                    utility.GetAlert(context, "ATTENZIONE", "Hopper chiuso e non lavorabile");
                }
            }
        }
    }

    //RICARICO LA PAGINA
    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the list is also built here on first opening; it picks
        // up changes made by the child activities.
        super.onResume();
        Costanti.curApparecchio.Refresh();
        Costanti.curChange = null;

        adapter = new EntryAdapter(context, this.LoadElenco());
        lista.setAdapter(adapter);
        // The venue is saved here only when the shared modified flag is set.
        if (Costanti.IsModi) {
            SaveFiles.SaveLocale(Costanti.curLocale);
        }
    }

    public ArrayList<Item> LoadElenco() {

        // Rows are rebuilt from scratch on each call, replacing the list that onItemClick reads.
        items = new ArrayList<Item>();
        if (!Costanti.curLocale.canWork())
            items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, ""));
        items.add(new SectionItem("Variazioni change"));

        items.add(new EntryItem("VES", "Variazioni Societa'", true, utility.ConvertDouble(Costanti.curApparecchio.RefillSocieta)));
        items.add(new EntryItem("VEL", "Variazioni Locale", true, utility.ConvertDouble(Costanti.curApparecchio.RefillLocale)));

        items.add(new EntryItem("Carica iniziale", false, utility.ConvertDouble(Costanti.curApparecchio.HopperCaricaIniziale())));
        items.add(new EntryItem("Carica Precedente", false, utility.ConvertDouble(Costanti.curApparecchio.HopperSaldoCorrente())));
        items.add(new EntryItem("Carica Aggiornata", false, utility.ConvertDouble(Costanti.curApparecchio.HopperSaldoAggiornato())));

        items.add(new EntryItem("Var. da recuperare", false, utility.ConvertDouble(Costanti.curApparecchio.HopperSaldoRefillSoc)));
        items.add(new SectionItem("Operazioni"));

        items.add(new EntryItem("RESET", "BTN_CHA", "Aggiungi operazione", true, ""));
        // Operations are looked up through index keys "I1" to "In", n being Count(), so the list
        // shows them in index order.
        for (int i = 1; i <= Costanti.curApparecchio.Change.Count(); i++) {
            ClsChange car = Costanti.curApparecchio.Change.Item(Costanti.curApparecchio.Change.mIndex.get("I" + i));
            items.add(new EntryItem("DETTVAR", car.Key, car.TipoText(), true, utility.ConvertDouble(car.Importo)));
        }
        // Any non-zero flag reads "SI".
        String txtVerificato = curApparecchio.changeVerificato != 0 ? "SI" : "NO";
        boolean isActive = curApparecchio.hopperLavorabile();
        // The row can be tapped only while the hopper is workable.
        items.add(new EntryItem("HOPRI", "Hopper Verificato", isActive, txtVerificato));
        items.add(new EntryItem("HOPRIDT", "Data Verificato", false, UtilityGateway.FormattaDataOrEmpty(curApparecchio.dataVerificato, "dd/MM/yyyy")));
        int MAIN_GetSettingR = utility.MAIN_GetSetting("GECHLIV");
        // The counters section and notes row appear only when the GECHLIV setting is above zero.
        if (MAIN_GetSettingR > 0) {
            items.add(new SectionItem("Contatori Livelli"));
            items.add(new EntryItem("BTN_NOTE", "Note", true, "", Costanti.curApparecchio.note, ""));
            for (int i = 1; i <= Costanti.curApparecchio.Contatori.Count(); i++) {
                ClsContatore ca = Costanti.curApparecchio.Contatori.ItemByIndex(i);
                if (ca != null) {
                    String key = ca.Key;
                    // Counters whose key has no "K" are left out of the list.
                    if (!key.contains("K"))
                        continue;
                    // The right column shows the previous reading followed by Parziale() in
                    // parentheses.
                    items.add(new EntryItem("CONT_" + ca.Key, ca.getChangeName(), true, utility.ConvertDouble(ca.cnNew), "Precedente", utility.ConvertDouble(ca.cnOld) + "(" + utility.ConvertDouble(ca.Parziale()) + ")"));
                }
            }
        }
        return items;
    }

    private void saveAndRefresh() {
        saveAndRefresh(true);
    }

    private void saveAndRefresh(boolean showDialog) {
        // SENT is reset so the venue is treated as changed since its last send.
        Costanti.curApparecchio.SetOn(context);
        Costanti.curLocale.SENT = 0;
        // The toast appears only when the save succeeds and showDialog is true; the list is
        // rebuilt either way.
        if (SaveFiles.SaveLocale(Costanti.curLocale)) {
            if (showDialog)
                Toast.makeText(this, "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
        }
        EntryAdapter adapter = new EntryAdapter(this, this.LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    private void showEditTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("NOTA");
        builder.setMessage("Inserire una nota descrittiva");

        final EditText input = new EditText(context);

        builder.setView(input);

        // The note is replaced by the typed text, empty text included; CANCEL leaves the existing
        // note untouched.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = input.getEditableText().toString();
                Costanti.curApparecchio.note = note;
                saveAndRefresh();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    private void stampaEtichetta() {
        md_clsStampe stampe = new md_clsStampe();
        ClsStampe stampeDoc = new ClsStampe();
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The name comes from "MyPref", defaulting to "ALTRO", and sets the column width used to
        // lay out the label.
        String printerName = sp.getString("PrinterName", "ALTRO");
        stampe.SetNumColPrinter(printerName);
        VbfStampa vbfstampa = new VbfStampa(stampe, 0, 0, false, this,printerName,new ArrayList<>());

        // VbfStampa writes the label for the current venue and machine into stampe, whose text is
        // then handed to stampeDoc.
        vbfstampa.createEtichettaApparecchio(Costanti.curLocale,Costanti.curApparecchio);

        stampeDoc.OutPutStream = stampe.GetText();
        stampeDoc.PrintDocument(printerName);
        System.out.println(stampeDoc.ReturnTemp().toString());
        // The formatted temp text, not the raw stampe output, is what gets sent over Bluetooth.
        sendTextToPrinter(stampeDoc.ReturnTemp().toString());
    }

    public void sendTextToPrinter(final String textToPrint) {
        //Manage BLueTooth
        if (Global.bp == null) {
            // One BluetoothPrint is created lazily and kept in Global for later prints.
            Global.bp = new BluetoothPrint();
        }
        // The stored printer is read from a different preferences file than "MyPref"; an empty
        // address leaves no printer selected, so a device chooser opens later.
        if (Global.printerSelected == null)    //LoadPreference
        {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.preferences), MODE_PRIVATE);
            Global.printerSelected = new BTDevice();
            Global.printerSelected.setName(preferences.getString(getResources().getString(R.string.PrinterName), ""));
            Global.printerSelected.setAddress(preferences.getString(getResources().getString(R.string.PrinterAddress), ""));
            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected = null;
        }
        // The text is parked in Global because the write may happen later, in onActivityResult or
        // in mHandler once a connection exists.
        Global.textToPrint = textToPrint;

        Global.bp.setContext((Activity) context);
        // If activation fails, its error message is shown and nothing is sent.
        if (!Global.bp.activateBluetooth()) {
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
        // If Bluetooth is still off, activateBluetooth has asked to turn it on, and the answer
        // reaches onActivityResult with request code 1.
        if (!Global.bp.isBluetoothEnabled()) {
            return;
        } else {
            // With Bluetooth already on, the connect-or-write step runs at once by calling the
            // result handler directly, as if the enable request had returned RESULT_OK.
            onActivityResult(1, RESULT_OK, null); //Forzo l'accettazione
        }
    }

    /**
     * 1: Bluetooth on, so the pending label is written, or the printer connected (the handler
     * writes it on state 3), or chosen from ListBTDevices; 100: the chosen printer is stored and
     * connected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a refused Bluetooth request stops the whole print.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 100) {
            BluetoothDevice device = Global.bp.resolveBTDevice(data.getStringExtra(ListBTDevices.EXTRA_DEVICE_ADDRESS));
            // The chosen printer is saved with commit before the connection attempt starts.
            getSharedPreferences(getResources().getString(R.string.preferences), MODE_PRIVATE).edit()
                    .putString(getResources().getString(R.string.PrinterName), device.getName())
                    .putString(getResources().getString(R.string.PrinterAddress), device.getAddress()).commit();
            Global.btService.connect(device);
        } else if (requestCode == 1) {
            // The service is created once and reused; setHandler rebinds it to this activity's
            // mHandler on each print so its messages reach this screen.
            if (Global.btService == null)
                Global.btService = new BluetoothServiceManager(this, mHandler);
            Global.btService.setHandler(mHandler);
            if (Global.btService.getState() == 3)
                Global.btService.write(Global.textToPrint.getBytes(StandardCharsets.UTF_8));
            else if (Global.printerSelected == null)
                startActivityForResult(new Intent(this, ListBTDevices.class), 100);
            else if (Global.bp.resolveBTDevice(Global.printerSelected.getAddress()) != null)
                Global.btService.connect(Global.bp.resolveBTDevice(Global.printerSelected.getAddress()));
        }
    }

    /**
     * Message 1 with arg1 3 writes the pending label text; message 6 shows its "toast" text and
     * reopens the device chooser so another printer can be picked.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.arg1 == 3)
                Global.btService.write(Global.textToPrint.getBytes(StandardCharsets.UTF_8));
            if (msg.what == 6) {
                Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(context, ListBTDevices.class), 100);
            }
        }
    };

    //Carica il dialogo per indicare se l'hopper e' stato verificato
    public void LoadDialogHopperVerificato() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_si_no_layout);
        dialog.setTitle("Scegli...");

        final Spinner DialogSpinner = (Spinner) dialog.findViewById(R.id.spinnerDialog);
        Button ButtonSave = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);

        // The spinner starts on "SI", so pressing save without changing it marks the hopper as
        // verified.
        ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[]{"SI", "NO"});
        DialogSpinner.setAdapter(sAdapter);

        ButtonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YesNo = DialogSpinner.getSelectedItem().toString();
                // Any choice other than "NO" stores 1.
                if(YesNo.equals("NO"))
                {
                    curApparecchio.changeVerificato=0;
                }
                else
                {
                    curApparecchio.changeVerificato=1;
                }
                // Saves silently, with no toast, then closes the dialog; the rebuilt list shows
                // the new "SI"/"NO" value.
                saveAndRefresh(curApparecchio, false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Same save-and-rebuild as saveAndRefresh, but SetOn runs on the given machine instead of
     * Costanti.curApparecchio.
     */
    private void saveAndRefresh(ClsApparecchio app, boolean showDialog) {

        app.SetOn(context);
        Costanti.curLocale.SENT = 0;
        if (SaveFiles.SaveLocale(Costanti.curLocale)) {
            if (showDialog)
                Toast.makeText(this, "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
        }
        EntryAdapter adapter = new EntryAdapter(this, this.LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }
}
