/*
 * Lets the user edit one existing cash movement, selected through the shared
 * Costanti.IdMovimentazione and read from Costanti.movimentazioni. onCreate fills a form with a
 * causale spinner limited to the movement's type, a locale spinner, and fields for description,
 * reference, amount and date. Tapping the date field opens a DatePickerDialog whose listener
 * writes into myCalendar and refreshes the field. On save, when date and amount are filled, the
 * form values are written back into the shared collection, the cash balance is recomputed and the
 * collection is persisted, and the screen closes only if persisting succeeds.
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

public class SchedaMovimentazione extends Activity implements View.OnClickListener{

    private ClsMovimentazione curMovimentazione;
    private ArrayAdapter<String> AdapterCausale;
    private EditText EditDerscrizione;
    private EditText EditRif;
    private EditText EditData;
    private EditText EditImporto;
    private Button Cancella;
    private Button Salva;
    private long IdCausale;
    private Spinner spinnerCausali;
    private Spinner spinnerLocali;
    private String TipoMovimento;
    private DatePickerDialog.OnDateSetListener date;
    private Calendar myCalendar;
    private int PosizioneCausale,PositionLocSelected;
    private int CausaleSpinnerSel;
    private ArrayList<ItemList> item;
    private ArrayList<ItemWithId> LocItem = new ArrayList<>();
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, Object>> data;
    final String[] from = new String[] {"Nome","Indirizzo","image"};
    final int[] to = new int[] {R.id.titleLoc,R.id.subtitleLoc,R.id.imageLoc};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.insert_movimentazione);

        // With no movement id set, nothing is bound to the layout: no click listeners are
        // registered, so the buttons and date field do nothing.
        if(Costanti.IdMovimentazione!=null && !Costanti.IdMovimentazione.equals("")){

            curMovimentazione = new ClsMovimentazione();
            curMovimentazione = Costanti.movimentazioni.Item(Costanti.IdMovimentazione);

            Costanti.movimentazioneToPrint=curMovimentazione;
            TipoMovimento = curMovimentazione.Tipo;

            TextView testoStatico = (TextView) findViewById(R.id.TestoStaticoMov3);
            item = new ArrayList<>();

            // The type code sets only the label beside the first spinner: V shows "Banca:", P
            // shows "Cassa:", and U and S show "Causale:". Any other code leaves the layout's own
            // label.
            if(TipoMovimento.equals("V")){
                testoStatico.setText("Banca:");
                item = GetLists.getCausaleByTipo("V");
            }
            if(TipoMovimento.equals("P")){
                testoStatico.setText("Cassa:");
                item = GetLists.getCausaleByTipo("P");
            }
            if(TipoMovimento.equals("U")){
                testoStatico.setText("Causale:");
                item = GetLists.getCausaleByTipo("U");
            }
            if(TipoMovimento.equals("S")){
                testoStatico.setText("Causale:");
                item = GetLists.getCausaleByTipo("S");
            }

            spinnerCausali =(Spinner) findViewById(R.id.spinnerSceltaBancamov);
            spinnerLocali = (Spinner) findViewById(R.id.spinnerSceltaLocaleMov);
            EditDerscrizione =(EditText) findViewById(R.id.editDescrizioneMov);
            EditRif =(EditText) findViewById(R.id.editRifMov);
            EditImporto = (EditText) findViewById(R.id.editImportoMov);
            EditData = (EditText) findViewById(R.id.EditDataMov);

            // The calendar starts at the current date, not at the movement's stored date, so the
            // first picker opens on today.
            myCalendar = Calendar.getInstance();

            date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };



            item = new ArrayList<>();
            item=GetLists.getCausaleByTipo(TipoMovimento);

            // Titles are added in the same order as item, so a spinner position can index item
            // directly, as the save branch does.
            ArrayList<String> categories = new ArrayList();
            for(int i = 0;i<item.size();i++){
                categories.add(item.get(i).getTitle());
            }

            AdapterCausale = new ArrayAdapter<>(SchedaMovimentazione.this,R.layout.spinneritem,R.id.spinnerText,categories);
            spinnerCausali.setAdapter(AdapterCausale);
            PosizioneCausale=0;
            // The returned position is used as an index into the adapter built from item.
            PosizioneCausale = Costanti.causali.GetPositionForSpinner(String.valueOf(curMovimentazione.IdCausale),TipoMovimento);
            spinnerCausali.setSelection(PosizioneCausale);

            spinnerCausali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // CausaleSpinnerSel is the only record of the user's choice that save reads.
                    // If the listener never fires, it keeps its default of 0.
                    CausaleSpinnerSel = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    CausaleSpinnerSel=PosizioneCausale;
                }
            });


            LocItem = GetLists.GetLocaliListForSpinnerMov();

            data = new ArrayList<>();

            // Each locale becomes one map whose keys match from. PositionLocSelected takes the
            // index whose id equals the movement's IdLocale. With several matches the last one
            // wins, and with none it stays 0.
            for (int i =0 ; i<LocItem.size();i++){
                ItemWithId item = LocItem.get(i);
                if (item.getId()==curMovimentazione.IdLocale) PositionLocSelected=i;
                HashMap<String, Object> map = new HashMap<>();
                map.put("Nome", item.getTitle());
                map.put("Indirizzo", item.getSubtitle());
                map.put("image", item.getIcon());
                data.add(map);
            }

            // SimpleAdapter binds Nome to titleLoc, Indirizzo to subtitleLoc and image to
            // imageLoc, pairing from and to by index.
            adapter = new SimpleAdapter( getApplicationContext(), data, R.layout.lista_locali_item,from, to);
            spinnerLocali.setAdapter(adapter);
            spinnerLocali.setSelection(PositionLocSelected);


            Cancella =(Button) findViewById(R.id.ButtonAnnullaMov);
            Salva = (Button) findViewById(R.id.ButtonSalvaMov);

            Cancella.setOnClickListener(this);
            Salva.setOnClickListener(this);
            EditData.setOnClickListener(this);


            EditDerscrizione.setText(curMovimentazione.Descrizione);
            EditImporto.setText(utility.ConvertDouble(curMovimentazione.Importo));
            EditRif.setText(curMovimentazione.Riferimento);
            // The stored date is converted from its file format to dd/MM/yyyy. Save applies
            // FormattaDataForFile with the same pattern to convert it back.
            EditData.setText(UtilityGateway.FormattaDataDaFile(curMovimentazione.Data,"dd/MM/yyyy"));
        }

    }

    /**
     * Writes myCalendar into the date field as dd/MM/yyyy, the pattern the save branch parses. The
     * picker's month is zero-based, so index 2 becomes "03".
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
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
                // The picker opens at myCalendar's current values, so after one pick it reopens at
                // that day.
                new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.ButtonSalvaMov:
                if (IsComplete()){

                    // IdCausale stays 0 when item is empty, when the selected item's subtitle is
                    // not a key in Costanti.causali, or when that entry's idCausale is empty.
                    IdCausale=0;
                    if (item.size()>0 && Costanti.causali.Exist(item.get(CausaleSpinnerSel).getSubtitle())){
                        if (!Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale.equals(""))
                            IdCausale = Long.parseLong(Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale);
                    }
                    // Each field is written directly into the shared collection entry, looked up
                    // again by Costanti.IdMovimentazione for every assignment.
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).IdCausale = IdCausale;
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Data = UtilityGateway.FormattaDataForFile(EditData.getText().toString(),"dd/MM/yyyy");
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Importo = utility.getDouble(EditImporto.getText().toString());
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Riferimento = EditRif.getText().toString();
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Descrizione = EditDerscrizione.getText().toString();
                    // The locale id is taken by spinner position from LocItem. This lines up
                    // because data was built from LocItem in the same order.
                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione).IdLocale = LocItem.get(spinnerLocali.getSelectedItemPosition()).getId();

                    Costanti.movimentazioni.Item(Costanti.IdMovimentazione);
                    // The balance is recomputed after the new amount is stored, so it reflects the
                    // edit.
                    utility.AggiornaSaldoCassa();
                    if (SaveFiles.SaveColMovimentazione()){
                        finish();
                    }else{
                        Toast.makeText(v.getContext(),"Errore durante il salvataggio",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    utility.GetAlert(SchedaMovimentazione.this,"ATTENZIONE","Data o importo mancante");
                }
                break;
        }
    }


    /**
     * Checks only that date and amount are non-empty. Text made only of spaces, or text in the
     * wrong format, still passes.
     */
    public boolean IsComplete()
    {
        if(!EditData.getText().toString().equals("")
                && !EditImporto.getText().toString().equals(""))
        {
            return true;
        }else{
            return false;
        }
    }

}
