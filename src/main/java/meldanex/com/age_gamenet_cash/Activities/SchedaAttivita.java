/*
 * Creates or edits one activity record for the current venue. In onCreate the date, venue, device
 * and activity-type fields are filled either from the shared Costanti.curAttivita (edit) or from
 * defaults (new). The mode comes from the ".STATUSATT" intent extra and stays "new" when the
 * intent has no extras. Saving builds a fresh ClsAttivita, puts it into Costanti.attivita, then
 * writes the activity collection and the venue to file. Deleting asks for confirmation, removes
 * curAttivita's key and writes the same two files. Costanti.curLocale, and Costanti.curAttivita in
 * edit mode, must be set before this screen starts.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsCausale;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SchedaAttivita extends Activity implements View.OnClickListener {

    /**
     * True for a new activity; false means the fields come from Costanti.curAttivita and the
     * device stays the stored one.
     */
    private boolean NEW;
    /**
     * Entry added by the latest save on this screen, kept so that a save tried again after a
     * failed file write replaces it instead of adding a second copy.
     */
    private ClsAttivita attivitaNonSalvata;
    private File LocFile;
    /**
     * Device entries backing spinnerApp in the same order as the adapter rows, so a spinner
     * position indexes this list directly.
     */
    private ArrayList<ItemWithId> AppItem = new ArrayList<ItemWithId>();

    /**
     * Subtitle of the selected device item, stored as TipoApparecchio when a new activity has a
     * device.
     */
    private String CatApp;

    private EditText DataOra;
    private EditText LocaleSelected;
    private EditText Descrizione;
    private EditText TempoImpiegato;

    private Button Salva, Annulla, ButtonCancella;

    private Spinner spinnerApp, spinnerAtt;
    private ArrayList<HashMap<String, Object>> data;
    private SimpleAdapter adapter;
    private String[] from = {"Nome", "Icona"};
    // Array containing layout identifiers of components declared in
    // spinner_img.xml layout
    private int[] to = {R.id.titleSpinner, R.id.imageSpinner};
    private ClsLocale curLocale;
    private long IdLocale;
    private long IdApparecchio;
    /**
     * The "ATT" causali keyed by integer; the spinner fill reads keys 0 to size-1, so spinner
     * position i maps to key i.
     */
    private HashMap<Integer, ClsCausale> causaliAtt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_attivita);

        LocFile = SdkTarget30.getFile(SdkTarget30.LOCALI_FILE);
        CatApp = "";
        NEW = true;
        IdLocale = 0;
        IdApparecchio = 0;
        curLocale = new ClsLocale();

        if (getIntent().getExtras() != null) {
            IdLocale = getIntent().getExtras().getLong(getPackageName() + ".IDLOC");
            NEW = getIntent().getExtras().getBoolean(getPackageName() + ".STATUSATT");
        }
        if (!NEW) {
            // In edit mode the venue id comes from the stored activity and the IDLOC extra is
            // ignored.
            IdLocale = Costanti.curAttivita.IdLocale;
        }


        curLocale = Costanti.curLocale;

        Calendar c = Calendar.getInstance();
        // The default timestamp uses the same pattern that FormattaDataDaFile displays and
        // FormattaDataForFile parses back on save.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());

        DataOra = (EditText) findViewById(R.id.editDataAtt);
        if (!NEW) {
            String data_file = UtilityGateway.FormattaDataDaFile(Costanti.curAttivita.Data, "yyyy-MM-dd HH:mm");
            DataOra.setText(data_file);
        } else {
            DataOra.setText(dateTime);
        }

        LocaleSelected = (EditText) findViewById(R.id.editLocaleAtt);
        LocaleSelected.setText(curLocale.Nome);

        //-------------------------------------
        // spinner per l'apparecchio
        spinnerApp = (Spinner) findViewById(R.id.spinnerApparecchiAtt);


        // In edit mode the spinner offers only the stored device, or a "Nessun apparecchio" entry
        // with id 0, so the device can't change; a new activity gets the venue's full device list.
        if (!NEW) {
            if (Costanti.curAttivita.IdApparecchio != 0) {
                ClsApparecchio curApp = curLocale.Apparecchi.Item(Costanti.curAttivita.IdApparecchio);

                AppItem = new ArrayList<ItemWithId>();
                AppItem.add(new ItemWithId(curApp.IdDb, curApp.Nome, android.R.drawable.btn_default_small));
            } else {
                AppItem.add(new ItemWithId(0, "Nessun apparecchio", android.R.drawable.btn_default_small));
            }
        } else {
            AppItem = GetLists.GetSimpleAppListForSpinnerAtt(curLocale);
        }

//---------------------------------------------------------
        // crea lista per lo spinner

        data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < AppItem.size(); i++) {
            ItemWithId item = AppItem.get(i);
            // Each row uses the keys listed in from, so SimpleAdapter binds the title and the icon
            // to the view ids in to.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Nome", item.getTitle());
            map.put("Icona", item.getIcon());
            data.add(map);
        }
//Instantiating an adapter to store each items
//R.layout.spinner_img defines the layout of each item
        adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.spinner_img, from, to);

        spinnerApp.setAdapter(adapter);


//------------------------------------------------------------

        spinnerAtt = (Spinner) findViewById(R.id.spinnerTipoAttivita);
        // The activity types are the "ATT" causali; an edit shows the stored one.
        causaliAtt = Costanti.causali.GetCausaleByTipo("ATT");
        ArrayList<String> listTipi = new ArrayList<String>();
        for (int i = 0; i < causaliAtt.size(); i++) listTipi.add(causaliAtt.get(i).descrizione);
        spinnerAtt.setAdapter(new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, listTipi));
        // Selects the row of the stored IdCausale, so the shown type matches the one saved.
        if (!NEW) spinnerAtt.setSelection(Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curAttivita.IdCausale), "ATT"));

        Descrizione = (EditText) findViewById(R.id.editDescrizioneAtt);

        TempoImpiegato = (EditText) findViewById(R.id.editMinImpiegatiAtt);

        ButtonCancella = (Button) findViewById(R.id.ButtonCancellaAttivita);
        // Hidden for new activities; only an existing activity can be deleted.
        ButtonCancella.setVisibility(View.GONE);
        if (!NEW) {
            Descrizione.setText(Costanti.curAttivita.Descrizione);

            TempoImpiegato.setText(Costanti.curAttivita.TempoImpiegato);
            ButtonCancella.setVisibility(View.VISIBLE);
        }


        Salva = (Button) findViewById(R.id.ButtonSalvaAttivita);
        Annulla = (Button) findViewById(R.id.ButtonAnnullaAttivita);
        spinnerApp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int position = spinnerApp.getSelectedItemPosition();

                // The id and subtitle are kept in fields because the save path reads them, not the
                // spinner, for new activities.
                IdApparecchio = AppItem.get(position).getId();
                CatApp = AppItem.get(position).getSubtitle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Id 0 means no device, which makes the save store TipoApparecchio as a single
                // space.
                IdApparecchio = 0;
                CatApp = " ";
            }
        });
        Salva.setOnClickListener(this);
        Annulla.setOnClickListener(this);
        ButtonCancella.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonAnnullaAttivita:
                finish();
                break;
            case R.id.ButtonCancellaAttivita:
                deleteAttivita();
                break;
            case R.id.ButtonSalvaAttivita:
                String DataSel = "";
                String DescSel = "";
                String TempoSel = "";
                DataSel = DataOra.getText().toString();
                int position = spinnerApp.getSelectedItemPosition();
                AppItem.get(position).getId();

                DescSel = Descrizione.getText().toString();
                TempoSel = TempoImpiegato.getText().toString();
                ClsAttivita curAtt = new ClsAttivita();
                // The typed date is converted back to file format with the same pattern it was
                // shown in.
                curAtt.Data = UtilityGateway.FormattaDataForFile(DataSel, "yyyy-MM-dd HH:mm");
                curAtt.Descrizione = DescSel;
                // Edit mode keeps the stored device and type whatever the spinner shows.
                if (!NEW) {
                    curAtt.IdApparecchio = Costanti.curAttivita.IdApparecchio;
                    curAtt.TipoApparecchio = Costanti.curAttivita.TipoApparecchio;
                } else {

                    curAtt.IdApparecchio = IdApparecchio;
                    if (curAtt.IdApparecchio == 0) {
                        curAtt.TipoApparecchio = " ";
                    } else {
                        curAtt.TipoApparecchio = CatApp;
                    }
                }
                curAtt.IdLocale = IdLocale;
                curAtt.TempoImpiegato = TempoSel;
                // The spinner position is used as the key into causaliAtt; a null lookup leaves
                // IdCausale at its default.
                ClsCausale tipoAtt = causaliAtt.get(spinnerAtt.getSelectedItemPosition());
                if (tipoAtt != null) curAtt.IdCausale = utility.getLong(tipoAtt.idCausale);
                // Every save, edits and retries included, takes a new progressive number from the
                // local settings.
                curAtt.Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);

                // An edit is stored as remove-then-add under the activity's key, so the old
                // entry never sits beside the new one. A save tried again after a failed one
                // replaces the activity that the failed one added.
                if (attivitaNonSalvata != null) {
                    Costanti.attivita.RemoveAttivita(attivitaNonSalvata.key);
                } else if (!NEW) {
                    Costanti.attivita.RemoveAttivita(Costanti.curAttivita.key);
                }
                // Add returns the stored entry, which is remembered so that a retry can remove it
                // first.
                attivitaNonSalvata = Costanti.attivita.Add(curAtt);

                // The screen closes only when both files are written; otherwise it stays open with
                // the entry already in memory, and pressing save again replaces it.
                if (SaveFiles.SaveColAttivita()) {

                    if (SaveFiles.SaveLocale(curLocale)) {
                        finish();
                    }

                }

                break;
        }

    }

    /**
     * Shows a yes/no dialog; on SI it removes curAttivita's key, writes the activity collection
     * and, only if that write succeeds, writes the venue and closes. An exception is printed and
     * the screen stays open.
     */
    private void deleteAttivita() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancellazione attività");
        builder.setMessage("Vuoi cancellare l'attività??");
        builder.setPositiveButton("SI",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Costanti.attivita.RemoveAttivita(Costanti.curAttivita.key);
                            if (SaveFiles.SaveColAttivita()) {
                                // The venue write result is not checked; once the activity file is
                                // written the screen closes.
                                SaveFiles.SaveLocale(Costanti.curLocale);
                                finish();
                            }
                        } catch (Exception e) {
                            System.out.println("Errore cancellazione attività" + e.getMessage());
                        }
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();

        dialog.show();


    }


}
