/*
 * Edits an existing cash movement chosen through Costanti.IdMovimentazione. onCreate loads the
 * movement from Costanti.movimentazioni and publishes it as movimentazioneToPrint. It fills the
 * cause spinner with causes of the movement's type and the location spinner with all locations,
 * then copies the stored values into the fields. Saving writes back into the same object in the
 * collection, recomputes the cash balance and saves the collection, closing only on success. When
 * the id is null or empty, only the layout is shown and no view is wired.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemList;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DtlMovimentazione extends Activity implements View.OnClickListener {

    private Button Cancella;
    private Button Salva;
    private EditText EditData;
    private EditText EditDerscrizione;
    private EditText EditImporto;
    private EditText EditRif;
    private ClsMovimentazione curMovimentazione;
    private String TipoMovimento;
    private int PosizioneCausale;
    private Spinner spinnerCausali;
    private Spinner spinnerLocali;
    private ArrayAdapter<String> AdapterCausale;
    private ArrayList<ItemList> item;
    /**
     * Location rows in spinner order; the spinner position indexes this list at save time to get
     * IdLocale.
     */
    private ArrayList<ItemWithId> LocItem = new ArrayList<ItemWithId>();
    private ArrayList<HashMap<String, Object>> data;
    private SimpleAdapter adapter;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private long IdCausale;
    private int CausaleSpinnerSel;
    private int PositionLocSelected;
    /**
     * The keys of each row map and the views they fill, matched by position for SimpleAdapter.
     */
    final String[] from = new String[]{"Nome", "Indirizzo", "image"};
    final int[] to = new int[]{R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_movimentazione);


        if (Costanti.IdMovimentazione != null && !Costanti.IdMovimentazione.equals("")) {
            curMovimentazione = new ClsMovimentazione();

            // Replaces the empty instance just created with the live object held in the
            // collection.
            curMovimentazione = Costanti.movimentazioni.Item(Costanti.IdMovimentazione);

            /**
             * utilizzato da print
             */

            Costanti.movimentazioneToPrint = curMovimentazione;

            /*
             * In base al tipo setto Spinner1 e testo statico
             */

            TipoMovimento = curMovimentazione.Tipo;
            TextView text1 = (TextView) findViewById(R.id.TestoStaticoMov3);
            item = new ArrayList<>();
            // Only the label depends on the type: "V" shows "Banca:", "P" shows "Cassa:", "U" and
            // "S" show "Causale:". The cause list is reloaded below for any type.
            if (TipoMovimento.equals("V")) {
                text1.setText("Banca:");
                item = GetLists.getCausaleByTipo("V");
            }
            if (TipoMovimento.equals("P")) {
                text1.setText("Cassa:");
                item = GetLists.getCausaleByTipo("P");

            }
            if (TipoMovimento.equals("U")) {
                text1.setText("Causale:");
                item = GetLists.getCausaleByTipo("U");


            }
            if (TipoMovimento.equals("S")) {
                text1.setText("Causale:");
                item = GetLists.getCausaleByTipo("S");

            }
            spinnerCausali = (Spinner) findViewById(R.id.spinnerSceltaBancamov);
            spinnerLocali = (Spinner) findViewById(R.id.spinnerSceltaLocaleMov);
            EditDerscrizione = (EditText) findViewById(R.id.editDescrizioneMov);
            EditRif = (EditText) findViewById(R.id.editRifMov);
            EditImporto = (EditText) findViewById(R.id.editImportoMov);
            EditData = (EditText) findViewById(R.id.EditDataMov);
            // Starts at the current date; the date picker opens on it until the user picks a date,
            // even though the field shows the stored date.
            myCalendar = Calendar.getInstance();
            date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // DatePicker months are zero-based, the same as Calendar.MONTH, so they are
                    // stored unchanged.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };



			/*
             * carico causali
			 */

            item = new ArrayList<ItemList>();
            // The order of this list sets the spinner positions and the indexes read through
            // CausaleSpinnerSel at save.
            item = GetLists.getCausaleByTipo(TipoMovimento);

            ArrayList<String> arrayCausali = new ArrayList<String>();
            for (int i = 0; i < item.size(); i++) {
                arrayCausali.add(item.get(i).getTitle());

            }


            AdapterCausale = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, arrayCausali);
            spinnerCausali.setAdapter(AdapterCausale);
            PosizioneCausale = 0;
            // Position of the movement's stored cause within the causes of its type, used as the
            // initial selection.
            PosizioneCausale = Costanti.causali.GetPositionForSpinner(String.valueOf(curMovimentazione.IdCausale), TipoMovimento);

            spinnerCausali.setSelection(PosizioneCausale);
            spinnerCausali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                public void onItemSelected(AdapterView<?> av, View v, int i,
                                           long l) {
                    // Index into item read at save time.
                    CausaleSpinnerSel = i;

                }

                public void onNothingSelected(AdapterView<?> av) {
                    CausaleSpinnerSel = PosizioneCausale;
                }
            });


			/*
             * carica Locali
			 */
            LocItem = GetLists.GetLocaliListForSpinnerMov();

            data = new ArrayList<>();

            ItemWithId curItem;
            HashMap<String, Object> temp;

            for (int i = 0; i < LocItem.size(); i++) {
                curItem = LocItem.get(i);
                // The matching location becomes the initial selection; if none matches, the
                // position keeps its default of 0.
                if (curItem.getId() == curMovimentazione.IdLocale) {
                    PositionLocSelected = i;
                }
                temp = new HashMap<String, Object>();
                temp.put("Nome", curItem.getTitle());
                temp.put("Indirizzo", curItem.getSubtitle());
                temp.put("image", curItem.getIcon());
                data.add(temp);

            }


            adapter = new SimpleAdapter(this.getApplicationContext(), data, R.layout.lista_locali_item, from, to);

            spinnerLocali.setAdapter(adapter);
            spinnerLocali.setSelection(PositionLocSelected);


            Cancella = (Button) findViewById(R.id.ButtonAnnullaMov);
            Salva = (Button) findViewById(R.id.ButtonSalvaMov);
            Cancella.setOnClickListener(this);
            Salva.setOnClickListener(this);
            EditData.setOnClickListener(this);


			/*
             * visualizzo dati movimentazione scelta
			 */

            EditDerscrizione.setText(curMovimentazione.Descrizione);
            // Converts stored values for display: the amount through ConvertDouble, and the date
            // from its file format to dd/MM/yyyy.
            EditImporto.setText(utility.ConvertDouble(curMovimentazione.Importo));
            EditRif.setText(curMovimentazione.Riferimento);
            EditData.setText(UtilityGateway.FormattaDataDaFile(curMovimentazione.Data, "dd/MM/yyyy"));


        }
    }

    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        // Same pattern that FormattaDataForFile parses at save, so a picked date round-trips.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY);

        EditData.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonAnnullaMov:
                finish();
                break;
            case R.id.EditDataMov:
                new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.ButtonSalvaMov:
                // Saving requires non-empty date and amount; otherwise an alert is shown and
                // nothing changes.
                if (IsComplete()) {
                    // Stays 0 when the type has no causes, when the selected cause's subtitle is
                    // not found in Costanti.causali, or when its idCausale is empty.
                    IdCausale = 0;
                    if (item.size() > 0) {

                        if (Costanti.causali.Exist(item.get(CausaleSpinnerSel).getSubtitle())) {
                            if (!Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale.equals("")) {
                                // The subtitle of the selected row is the key into
                                // Costanti.causali. A non-numeric idCausale makes parseLong throw
                                // NumberFormatException.
                                IdCausale = Long.parseLong(Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale);
                            }
                        }
                    }

                    // The object from the collection is changed in place, so the collection holds
                    // the new values before it is saved.
                    ClsMovimentazione tmp = Costanti.movimentazioni.Item(Costanti.IdMovimentazione);
                    tmp.IdCausale = IdCausale;
                    // Turns the dd/MM/yyyy text back into the stored file format.
                    tmp.Data = UtilityGateway.FormattaDataForFile(EditData.getText().toString(), "dd/MM/yyyy");
                    tmp.Importo = utility.getDouble(EditImporto.getText().toString());
                    tmp.Riferimento = EditRif.getText().toString();
                    tmp.Descrizione = EditDerscrizione.getText().toString();
                    // The spinner position indexes LocItem, which has the same order as the
                    // spinner rows.
                    tmp.IdLocale = LocItem.get(spinnerLocali.getSelectedItemPosition()).getId();
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione);
                    // The balance is recomputed after the movement changes and before the
                    // collection is written.
                    utility.AggiornaSaldoCassa();
                    if (SaveFiles.SaveColMovimentazione()) {
                        finish();
                    } else {
                        // A duration of 0 is Toast.LENGTH_SHORT; the screen stays open so the user
                        // can retry.
                        Toast.makeText(v.getContext(), "Errore durante il salvataggio", 0).show();
                    }
                } else {
                    utility.GetAlert(this, "ATTENZIONE", "Data o importo mancante");
                }

        }
    }

    /**
     * Checks only for empty text: a value made of spaces passes, and neither the date nor the
     * amount format is validated here.
     */
    public boolean IsComplete() {
        return (!EditData.getText().toString().equals("") && !EditImporto.getText().toString().equals(""));
    }

}
