/*
 * A form activity that records one cash movement of the type passed in the TIPOMOV intent extra.
 * Locali from GetLists fill one spinner, and the causali of that type fill the other. A pending
 * Costanti.movTemporanea, if set, pre-fills the description, amount and locale. On save it builds
 * a ClsMovimentazione, adds it to the shared Costanti.movimentazioni collection, recomputes cash
 * balances and writes the collection to file. The date field opens a picker, and cancel closes the
 * form without saving.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InsertMovimentazione extends Activity implements View.OnClickListener {

    private EditText EditData;
    private EditText EditDerscrizione;
    private EditText EditImporto;
    private EditText EditRif;
    private Spinner spinnerLocali;
    private Spinner spinnerCausali;
    private Button Salva;
    private Button Cancella;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private ArrayList<ItemList> item;
    private ArrayAdapter<String> SpinnerCausaliAdapter;
    private ArrayList<String> TestoCausali;
    private ArrayList<ItemWithId> LocItem = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> data;
    private SimpleAdapter adapter;
    /**
     * Keys of each locale map and the row views they fill in lista_locali_item, paired by index:
     * "Nome" goes to titleLoc, "Indirizzo" to subtitleLoc and "image" to imageLoc, so both arrays
     * must keep the same length and order.
     */
    final String[] from = new String[] {"Nome", "Indirizzo", "image"};
    final int[] to = new int[] { R.id.titleLoc, R.id.subtitleLoc,R.id.imageLoc };
    /**
     * Index into LocItem for the initial locale selection; it stays 0 unless the pre-fill finds a
     * locale whose id matches.
     */
    private int posizioneLocale;
    /**
     * Index into item and TestoCausali, kept current by the causale spinner listener and read at
     * save time to look up the causale id.
     */
    private int PosizioneCausale;
    /**
     * Expected to be "V", "P", "U" or "S"; any other value matches none of the branches below,
     * leaving the causale list empty.
     */
    private String TipoMovimento;
    /**
     * Null until the first save attempt adds a movement to Costanti.movimentazioni; afterwards it
     * points at that same object.
     */
    private ClsMovimentazione MovimentazioneNonSalvata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_movimentazione);

        // Starting from the empty string keeps the equals() checks below working when the intent
        // has no extras; in that case no causali are loaded.
        TipoMovimento = "";
        if(getIntent().getExtras()!=null)
            TipoMovimento = getIntent().getExtras().getString(getPackageName() + ".TIPOMOV");

        myCalendar = Calendar.getInstance();
        // The picked date is copied into myCalendar, so the picker reopens on the last chosen day,
        // and updateLabel then writes it into the date field.
        date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        LocItem = GetLists.GetLocaliListForSpinnerMov();

        data = new ArrayList<>();

        // One map per locale in LocItem order, so spinner position i always corresponds to
        // LocItem.get(i) when the locale id is read at save.
        for (int i = 0; i < LocItem.size(); i++) {
            ItemWithId it = LocItem.get(i);
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("Nome", it.getTitle());
            hm.put("Indirizzo", it.getSubtitle());
            hm.put("image", it.getIcon());
            data.add(hm);
        }

        adapter = new SimpleAdapter(getApplicationContext(), data,R.layout.lista_locali_item, from,to);

        spinnerLocali =  findViewById(R.id.spinnerSceltaLocaleMov);
        EditDerscrizione =  findViewById(R.id.editDescrizioneMov);
        TextView TestoStatico = findViewById(R.id.TestoStaticoMov3);
        spinnerCausali = findViewById(R.id.spinnerSceltaBancamov);

        item= new ArrayList<>();

        // V uses the label "Banca:", P uses "Cassa:", and U and S use "Causale:"; each loads the
        // causali filtered by the same letter.
        if(TipoMovimento.equals("V")){
            TestoStatico.setText("Banca:");
            item= GetLists.getCausaleByTipo("V");
        }
        if(TipoMovimento.equals("P")){
            TestoStatico.setText("Cassa:");
            item= GetLists.getCausaleByTipo("P");
        }
        if(TipoMovimento.equals("U")){
            TestoStatico.setText("Causale:");
            item= GetLists.getCausaleByTipo("U");
        }
        if(TipoMovimento.equals("S")){
            TestoStatico.setText("Causale:");
            item= GetLists.getCausaleByTipo("S");
        }

        TestoCausali =new ArrayList<>();

        // TestoCausali mirrors item index by index, so the spinner position chosen by the user can
        // be used directly on item.
        for (int i=0; i < item.size();i++){
            TestoCausali.add(item.get(i).getTitle());

        }

        ArrayAdapter<String> spnTipoStampaAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, TestoCausali);
        spnTipoStampaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerCausali.setAdapter(spnTipoStampaAdapter);

        spinnerCausali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                PosizioneCausale= position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // With nothing selected the first causale is assumed; the save code guards only
                // against an empty list.
                PosizioneCausale=0;
            }

        });


        EditImporto =  findViewById(R.id.editImportoMov);
        EditRif =  findViewById(R.id.editRifMov);

        EditData =  findViewById(R.id.EditDataMov);



        // A pending movement is used once: description and amount are copied, the locale position
        // is found by matching IdLocale (0 if no locale matches), and the shared field is cleared
        // so the next opening starts blank. The causale is not pre-filled.
        if(Costanti.movTemporanea!=null){
            EditDerscrizione.setText(Costanti.movTemporanea.Descrizione);
            EditImporto.setText(utility.ConvertDouble(Costanti.movTemporanea.Importo));

            posizioneLocale =0;
            for (int i=0;i<LocItem.size();i++){
                if(LocItem.get(i).getId()==Costanti.movTemporanea.IdLocale){
                    posizioneLocale=i;
                    break;
                }
            }
            Costanti.movTemporanea =null;
        }



        Salva = findViewById(R.id.ButtonSalvaMov);
        Cancella = findViewById(R.id.ButtonAnnullaMov);

        spinnerLocali.setAdapter(adapter );



        // The selections are applied after the adapters are set, because setSelection works on the
        // adapter's current items.
        spinnerLocali.setSelection(posizioneLocale);
        spinnerCausali.setSelection(PosizioneCausale);

        // The date field starts at today in dd/MM/yyyy, the same pattern updateLabel writes and
        // ConvertDataForFile is told to parse at save.
        SimpleDateFormat Format = new SimpleDateFormat("dd/MM/yyyy");
        EditData.setText(Format.format(new Date()));

       Salva.setOnClickListener(this);
       Cancella.setOnClickListener(this);
       EditData.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {

        // Dispatches the three views registered as click targets at the end of onCreate.
        switch(v.getId())
        {


                case R.id.ButtonAnnullaMov:
                    finish();
                  break;

                case R.id.EditDataMov:
                    new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                  break;

                case R.id.ButtonSalvaMov:

                 // Only emptiness of date and amount is checked; on failure an alert is shown and
                 // the form stays open with nothing changed.
                 if(!IsComplete()){
                     utility.GetAlert(this,"ATTENZIONE","Data o importo mancante");
                     break;
                 }

                    // Reusing the movement added by an earlier failed attempt keeps a retry from
                    // creating a second entry.
                    ClsMovimentazione Movimentazione = MovimentazioneNonSalvata != null ? MovimentazioneNonSalvata : new ClsMovimentazione();

                    // The id stays 0 when there are no causali, when the selected causale's
                    // subtitle is not a key in Costanti.causali, or when its idCausale is empty;
                    // otherwise it is parsed, so an idCausale of "12" gives 12.
                    long idcausale=0;
                    if(item.size()>0) {
                        if( Costanti.causali.Exist(item.get(PosizioneCausale).getSubtitle()) && !Costanti.causali.Item(item.get(PosizioneCausale).getSubtitle()).idCausale.equals(""))
                            idcausale  = Long.parseLong(Costanti.causali.Item(item.get(PosizioneCausale).getSubtitle()).idCausale);
                        }

                    String dataFile = utility.ConvertDataForFile(EditData.getText().toString(), "dd/MM/yyyy");
                    String descrizione = EditDerscrizione.getText().toString();
                    // Valid because data was built in LocItem order, so the spinner position
                    // indexes LocItem directly.
                    long idlocale = LocItem.get(spinnerLocali.getSelectedItemPosition()).getId();

                    Double importo = utility.getDouble(EditImporto.getText().toString());
                    String riferimento = EditRif.getText().toString();

                    Movimentazione.IdCausale = idcausale;
                    // Data is the date typed in the form (dd/MM/yyyy), in file format.
                    Movimentazione.Data = dataFile;
                    Movimentazione.Descrizione=descrizione;
                    Movimentazione.IdLocale = idlocale;
                    Movimentazione.Importo = importo;
                    // The progressive number is drawn only for a new movement, so a retry keeps
                    // the number already assigned and does not consume another.
                    if(MovimentazioneNonSalvata == null)
                        Movimentazione.Progressivo= Costanti.LocalSetting.GetNextProgressivo(this);
                    Movimentazione.Riferimento = riferimento;
                    Movimentazione.Tipo = TipoMovimento;
                    Movimentazione.bDeleted = false;


                    // Order matters: add, recompute cash balances, then save. The activity closes
                    // only if the save succeeds. If it fails, the movement is already in memory
                    // and the form stays open; saving again updates that movement instead of adding it again.
                    if(MovimentazioneNonSalvata == null) {
                        Costanti.movimentazioni.Add(Movimentazione);
                        MovimentazioneNonSalvata = Movimentazione;
                    }

                    //AGGIORNO LA MOVIMENTAZIONE DEL LOCALE DI APPOGGIO
                    utility.AggiornaSaldoCassa();


                    // The form closes only when writing the collection reports success; otherwise
                    // the user can press save again.
                    if(SaveFiles.SaveColMovimentazione())
                        finish();

                  break;


        }

    }

    /**
     * Formats the picked date with the same dd/MM/yyyy pattern used for the initial value and for
     * parsing at save.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY);

        EditData.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Returns true only when both the date and the amount fields contain some text; a value made
     * only of spaces still counts as present.
     */
    public  boolean IsComplete()
    {
        return   (!EditData.getText().toString().equals("") && !EditImporto.getText().toString().equals(""));
    }

}
