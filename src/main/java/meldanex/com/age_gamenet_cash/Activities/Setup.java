/*
 * Lists device settings as section headers and entries, and lets the user change them with a tap.
 * carica rebuilds the whole list from ClsLocalSetting and the MyPref preferences each time, so the
 * screen always shows stored values. onItemClick toggles boolean entries at once, opens a choice
 * or confirm dialog for the printer and the km restart, and sends numeric entries to chiediValore.
 * The printer model and the debug flag are written both to preferences and to Costanti, so the
 * running app sees them at once.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.SetupAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Device settings: the ClsLocalSetting values and the MyPref printer model and debug flag.
 */
public class Setup extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The index picked in the printer dialog maps straight into this array, and the chosen text is
     * what gets stored as PrinterName.
     */
    private static final String[] STAMPANTI = {"ALTRO", "MPP", "REGO", "AP 1300", "ZEBRA", "CUSTOM"};
    private ListView lista;
    private ArrayList<Item> items;
    private ClsLocalSetting setting;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        setTitle("Setup");
        setting = new ClsLocalSetting();
        prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        lista = (ListView) findViewById(R.id.listaSetup);
        lista.setOnItemClickListener(this);
        carica();
    }

    private void carica() {
        // A new list replaces the old one, so positions in onItemClick match the adapter set
        // below.
        items = new ArrayList<Item>();
        items.add(new SectionItem("Generale"));
        // Keys here must match the case labels in onItemClick and chiediValore; a key with no
        // label of its own falls to the numeric prompt.
        items.add(new EntryItem("PROGRESSIVO", "Ultimo progressivo", true, "" + setting.GetLastProgressivoAWP(this)));
        items.add(new EntryItem("ACCESSORI", "Accessori negli incassi", true, siNo(setting.accessoriIncassi(this))));
        items.add(new EntryItem("ALERT", "Avviso apertura locale", true, siNo(setting.alertLocale(this))));
        items.add(new EntryItem("MSGAPP", "Avviso apparecchi da incassare", true, siNo(setting.msgApparecchi(this))));
        items.add(new EntryItem("MAXBACKUP", "Numero massimo backup", true, "" + setting.getMaxBackup(this)));
        items.add(new EntryItem("MAXLOC", "Numero massimo locali", true, "" + setting.getMaxLoc(this)));
        items.add(new EntryItem("FILE", "File lavorato", true, siNo(setting.getFileStatus(this))));
        items.add(new SectionItem("Chilometri"));
        items.add(new EntryItem("KMSTART", "Km iniziali", true, setting.GetKm(this, "START")));
        items.add(new EntryItem("KMEND", "Km finali", true, setting.GetKm(this, "END")));
        // This entry is an action rather than a value, so it shows nothing and is handled by a
        // confirm dialog.
        items.add(new EntryItem("RESTARTKM", "Riparti dai km finali", true, ""));
        items.add(new SectionItem("Stampante"));
        items.add(new EntryItem("PRINTER", "Modello stampante", true, prefs.getString("PrinterName", "ALTRO")));
        items.add(new SectionItem("Debug"));
        // Debug reads as on when the preference was never written, and the DEBUG toggle uses the
        // same default.
        items.add(new EntryItem("DEBUG", "Log su palmare", true, siNo(prefs.getBoolean("IsDebug", true))));
        lista.setAdapter(new SetupAdapter(this, items));
    }

    private String siNo(boolean val) {
        return val ? "SI" : "NO";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a section header does nothing.
        if (items.get(position).isSection()) return;
        EntryItem ei = (EntryItem) items.get(position);
        switch (ei.key) {
            case "ACCESSORI":
                setting.setAccessoriIncassi(this, !setting.accessoriIncassi(this));
                break;
            case "ALERT":
                setting.setAlertLocale(this, !setting.alertLocale(this));
                break;
            case "MSGAPP":
                setting.setMsgApparecchi(this, !setting.msgApparecchi(this));
                break;
            case "FILE":
                // The file status flips between its two states through two separate setters, not a
                // single boolean setter.
                if (setting.getFileStatus(this)) setting.setInitFile(this);
                else setting.setWorkedFile(this);
                break;
            case "DEBUG":
                // The new value negates the stored preference rather than Costanti.IsDebug, and
                // both are set to it, so they agree after every tap.
                Costanti.IsDebug = !prefs.getBoolean("IsDebug", true);
                // commit writes synchronously, so the value is stored before carica reads it back.
                prefs.edit().putBoolean("IsDebug", Costanti.IsDebug).commit();
                break;
            case "RESTARTKM":
                new AlertDialog.Builder(this).setTitle("Chilometri")
                        .setMessage("Impostare i km iniziali uguali ai km finali?")
                        .setPositiveButton("SI", (d, w) -> { setting.RestartKm(this); carica(); })
                        .setNegativeButton("NO", null).show();
                // Return rather than break: the list is reloaded in the dialog callback only when
                // the user confirms, and NO leaves it as it is.
                return;
            case "PRINTER":
                new AlertDialog.Builder(this).setTitle(ei.title).setItems(STAMPANTI, (d, w) -> {
                    Costanti.PrinterName = STAMPANTI[w];
                    prefs.edit().putString("PrinterName", STAMPANTI[w]).commit();
                    carica();
                }).show();
                return;
            default:
                // Reached by PROGRESSIVO, MAXBACKUP, MAXLOC, KMSTART and KMEND, which all take a
                // typed number.
                chiediValore(ei);
                return;
        }
        carica();
    }

    private void chiediValore(final EntryItem ei) {
        final EditText input = new EditText(this);
        // Number input accepts digits only, so the parseInt calls below get no sign or decimal
        // point.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(ei.Value);
        new AlertDialog.Builder(this).setTitle(ei.title).setView(input)
                .setPositiveButton("OK", (d, w) -> {
                    String val = input.getText().toString();
                    // An empty entry closes the dialog without saving or reloading.
                    if (val.isEmpty()) return;
                    switch (ei.key) {
                        case "PROGRESSIVO":
                            setting.setProgressivo(this, Integer.parseInt(val));
                            break;
                        case "MAXBACKUP":
                            setting.setMaxBackup(this, Integer.parseInt(val));
                            break;
                        case "MAXLOC":
                            setting.setMaxLoc(this, Integer.parseInt(val));
                            break;
                        case "KMSTART":
                            // Km values are stored as the typed text, while the counts above are
                            // parsed to int first.
                            setting.SetKm(this, "START", val);
                            break;
                        case "KMEND":
                            setting.SetKm(this, "END", val);
                            break;
                    }
                    carica();
                })
                .setNegativeButton("Annulla", null).show();
    }
}
