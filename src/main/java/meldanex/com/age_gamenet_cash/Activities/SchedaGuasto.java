/*
 * Shows and edits one fault record (ClsGuasto) for a machine at a venue, either new or loaded from
 * Costanti.curGuasto, and stores it in the shared Costanti.guasti collection. onCreate fills
 * spinners for technician, machine, urgency and two causal lists from global Costanti data, and
 * their listeners copy each choice into fields that the save branch of onClick reads later. Saving
 * builds a fresh ClsGuasto and replaces the stored entry by key. It then writes the fault
 * collection and the venue to file, and closes the screen only when both writes succeed. The
 * history button asks the default gateway for the machine's past interventions, and
 * RunAfterDownload writes the reply to a temp file, parses it into Costanti.Interventi and opens
 * ListaInterventi.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.DownLoadFromWebService;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColIntervento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsCausale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ClsUtente;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the four buttons
 * and the two time fields.
 */
public class SchedaGuasto extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Venue id taken from the intent extra; when editing, it is replaced by the venue id stored in
	 * the fault itself.
	 */
	private long IdLocale;
	private EditText LocaleCorrente;
	private ArrayList<ClsUtente> tecnici;
	
	private ClsLocale curLocale;
	/**
	 * The last guasto this screen added to Costanti.guasti. It is kept so that a save repeated
	 * after a failed file write removes that entry instead of leaving a second copy.
	 */
	private ClsGuasto guastoNonSalvato;
	private Context context;
	/**
	 * Row list for whichever SimpleAdapter is being built; onCreate replaces it for each spinner,
	 * so after onCreate it holds the urgency rows.
	 */
	private ArrayList<HashMap<String,Object>> data;
	
	private EditText oraInizioEdit;
	private EditText oraFineEdit;
	
	private ArrayList<ItemWithId> AppItem = new ArrayList<ItemWithId>();
	private ArrayList<ItemWithId> UrgItem = new ArrayList <ItemWithId> ();
	
	private EditText DataEOra;
	private EditText Descrizione;
	private EditText Note;
    private EditText Rif;
	private String urgenza="";
	private String Categoria = "";
	/**
	 * Set by the machine spinner listener; the save branch takes the counters from this machine,
	 * and the history branch looks the machine up by it.
	 */
	private long IdApparecchio = 0;
	private long idGuasto;
	private Button StoricoButton;
	private Button saveButton;
	private Button cancellaButton;
	private Button annullaButton;
	private RadioGroup statoGuasto;
	private RadioGroup statoMacchina;
	private Spinner spinnerApp;
	private Spinner spinnerUrgenza;
	private HashMap<Integer, ClsCausale> ColCausale;
    private HashMap<Integer, ClsCausale> ColCausalelavorazione;
    private ArrayAdapter<String> adapterCausali;
	private Spinner spinnerSegnalatoDa;
    private Spinner spinnerTecnico;
    private Spinner spinnerTipoLavorazione;
	private String CausaleKey ="";
    private String causaleLavorazione ="";
	private static final String PATTERN_DATE = "dd-MM-yyyy HH:mm";
	/**
	 * True for a new fault; false means the fields are seeded from Costanti.curGuasto. It stays
	 * false when the intent carries no extras, so the caller must then have set curGuasto.
	 */
	private boolean NEW = false;
	/**
	 * Keys Nome and Icona of each row map go to the title text and image views of spinner_img; all
	 * three SimpleAdapters share these two arrays.
	 */
	private String[] from =
			{ "Nome","Icona" };

		private int[] to =
			{ R.id.titleSpinner , R.id.imageSpinner };
	private SimpleAdapter adapter;
    /**
     * Last position chosen in the urgency spinner; read only by GetLivelloUrgenzaString in the
     * save branch.
     */
    private int PosizioneLivelloUrgenza;

    private ProgressDialog progress;
    private Handler mHandler;
    /**
     * Technician id written into the saved fault and stored as the next default.
     */
    private long idTecnico;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_guasto);
		getSupportActionBar().hide();
		context = this;
        mHandler = new Handler();
		curLocale =new ClsLocale();
		LocFile = SdkTarget30.getFile(SdkTarget30.LOCALI_FILE);
        IdLocale = 0;
		oraInizioEdit = (EditText) findViewById(R.id.editInizioIntervento);
		oraFineEdit = (EditText) findViewById(R.id.editFineIntervento);
		oraInizioEdit.setOnClickListener(this);
		oraFineEdit.setOnClickListener(this);
        mHandler = new Handler();
        progress = new ProgressDialog(this);



		if (getIntent().getExtras() != null) {
			IdLocale = getIntent().getExtras().getLong(getPackageName() + ".IDLOC");
			NEW = getIntent().getExtras().getBoolean(getPackageName() + ".STATUS");
		}

		// When editing, the venue id from the extras is overridden by the fault's own, so the
		// stored fault decides which venue it belongs to.
		if (!NEW) {
			IdLocale = Costanti.curGuasto.IdLocale;
			idGuasto = Costanti.curGuasto.IdGuasto;
			oraInizioEdit.setText(Costanti.curGuasto.getOraInizioEdit());
			oraFineEdit.setText(Costanti.curGuasto.getOraFineEdit());
		} else {
			idGuasto = 0;
		}
		HashMap<String, Object> firstItem = new HashMap<String, Object>();

		curLocale = Costanti.curLocale;
		statoGuasto = (RadioGroup) findViewById(R.id.RadioGroupStato);
		statoMacchina = (RadioGroup) findViewById(R.id.RadioGroupStatoM);

		DataEOra = (EditText) findViewById(R.id.editDataGuasto);

		tecnici = Costanti.utenti.getUsersByType("T");

		spinnerTecnico = (Spinner) findViewById(R.id.spinnerTecnico);

		data = new ArrayList<HashMap<String, Object>>();
        int i = 0;
		// The placeholder row is added only on the first pass, before the first technician. With
		// no technicians the loop never runs and the spinner has no rows; a null entry gets no
		// row.
		for(i = 0; i<tecnici.size(); i++){
			HashMap<String, Object> map;
			ClsUtente tecnico = tecnici.get(i);
			map = new HashMap<String, Object>();
			if(i==0){
				map.put("Nome", "(Selezionare)");
				map.put("Icona", 0);
				data.add(map);
				map = new HashMap<String, Object>();
			}
			if(tecnico != null) {
				map.put("Nome", tecnico.nome);
				map.put("Icona", 0);
				data.add(map);
			}
		}

		adapter = new SimpleAdapter(
				this.getApplicationContext(),
				data,
				R.layout.spinner_img,
				from,
				to
		);
		spinnerTecnico.setAdapter(adapter);
		//carica tecnico di default
		long defaultTecnico = NEW ? Costanti.LocalSetting.getDefaultTecnico(context) : Costanti.curGuasto.idTecnico;
		spinnerTecnico.setSelection(Costanti.utenti.getTecnicoPosition(defaultTecnico));
		// idTecnico starts as the saved default (the guasto's own when editing), so saving without
		// touching the spinner keeps that technician.
		idTecnico =  defaultTecnico;
		spinnerTecnico.setOnItemSelectedListener
		(new AdapterView.OnItemSelectedListener() {
			 public void
			 onItemSelected(AdapterView<?> parent,
				 View view, int position, long id) {
					// la posizione 0 e' la voce "(Selezionare)"
					if(position > 0) {
						// Subtracting one undoes the placeholder row at position 0, e.g. position
						// 3 reads tecnici.get(2).
						ClsUtente tecnico = tecnici.get(position-1);
						if (tecnico != null) {
							idTecnico = Long.parseLong(tecnico.id);
						}
					}
			 }

			 public void onNothingSelected(AdapterView<?> parent)
			 {
			 }});

        // AppItem keeps the same order as the spinner rows built below, so spinner positions index
        // it directly.
        AppItem = GetLists.GetSimpleAppListForSpinner(curLocale);




		//Aggiunta selezione di default
		statoMacchina.check(R.id.RadioStatoBloccato);
		statoGuasto.check(R.id.RadioStatoAperto);

		spinnerApp = (Spinner) findViewById(R.id.spinnerApparecchi);

		data = new ArrayList<HashMap<String, Object>>();
		for(i = 0; i<AppItem.size();i++){
			HashMap<String, Object> map;
			ItemWithId ap = AppItem.get(i);
			map = new HashMap<String, Object>();
			map.put("Nome", ap.getTitle());
			map.put("Icona", ap.getIcon());
			data.add(map);

		}

		adapter = new SimpleAdapter(
				this.getApplicationContext(),
				data,
				R.layout.spinner_img,
				from,
				to
		);
		spinnerApp.setAdapter(adapter);
		if (!NEW) {
			// getSpinnerIndex falls back to 0, so a machine that is not in the venue's list shows
			// as the first machine.
			int spinnerAppIndex = getSpinnerIndex(Costanti.curGuasto.IdApparecchio);
			spinnerApp.setSelection(spinnerAppIndex);
		}

		spinnerApp.setOnItemSelectedListener
		(new AdapterView.OnItemSelectedListener() {
			 public void
			 onItemSelected(AdapterView<?> parent,
				 View view, int position, long id) {
				 ItemWithId ap = AppItem.get(spinnerApp.getSelectedItemPosition());
				 IdApparecchio = ap.getId();
				 // Categoria comes from the venue's machine collection; the save stores it as the
				 // fault's TipoApparecchio.
				 ClsApparecchio item = curLocale.Apparecchi.Item(IdApparecchio);
				 Categoria = item.Categoria;
			 }

			 public void onNothingSelected(AdapterView<?> parent)
			 {
				 // With nothing selected, a new fault has no machine, and an edited one keeps its
				 // stored machine and type.
				 IdApparecchio = 0;
				 Categoria="";
				 if(!NEW){ 
				    IdApparecchio = Costanti.curGuasto.IdApparecchio;
				    Categoria = Costanti.curGuasto.TipoApparecchio;
				 }

			 }});

        UrgItem = GetLists.GetUrgenzaList();

		spinnerUrgenza = (Spinner) findViewById(R.id.SpinnerUrgenzaGuasto);

		data = new ArrayList<HashMap<String, Object>>();
		for(i = 0; i<UrgItem.size();i++){
			HashMap<String, Object> map;
			ItemWithId ap = UrgItem.get(i);
			map = new HashMap<String, Object>();
			map.put("Nome", ap.getTitle());
			map.put("Icona", ap.getIcon());
			data.add(map);

		}

		adapter = new SimpleAdapter(
				this.getApplicationContext(),
				data,
				R.layout.spinner_img,
				from,
				to
		);

		spinnerUrgenza.setAdapter(adapter);
		spinnerUrgenza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void
			onItemSelected(AdapterView<?> parent,
						   View view, int position, long id) {
               // Only the position is kept here; the save branch reads the spinner's current
               // position again to get the urgency title.
               PosizioneLivelloUrgenza = position;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// With no selection, urgency defaults to Alto for a new fault and to the stored
				// level when editing.
				urgenza="Alto";
				if(!NEW)
				 urgenza = Costanti.curGuasto.LivelloUrgenza;
			}});

        //selezione causali

        spinnerTipoLavorazione = (Spinner) findViewById(R.id.spinnerTipoIntervento);
        ColCausalelavorazione = Costanti.causali.GetCausaleByTipo("INT");
        ArrayList<String> listcausallavorazione = new ArrayList<String>();
        // The map is read with keys 0 to size-1, so GetCausaleByTipo must key its result by list
        // position. The string list then lines up with the map keys, and a spinner position
        // indexes straight into the map.
        for(i=0; i<ColCausalelavorazione.size();i++){
            listcausallavorazione.add(ColCausalelavorazione.get(i).descrizione);
        }
        adapterCausali = new ArrayAdapter<String>(SchedaGuasto.this, R.layout.spinneritem, R.id.spinnerText, listcausallavorazione);
        spinnerTipoLavorazione.setAdapter(adapterCausali);
        spinnerTipoLavorazione.setOnItemSelectedListener
            (new AdapterView.OnItemSelectedListener() {
                public void
                onItemSelected(AdapterView<?> parent,
                               View view, int position, long id) {
                    ClsCausale item= ColCausalelavorazione.get(position);
                    causaleLavorazione =item.idCausale;
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                    // Falls back to the first INT causale when nothing is chosen.
                    causaleLavorazione = ColCausalelavorazione.get(0).idCausale;
                }});



		spinnerSegnalatoDa = (Spinner) findViewById(R.id.spinnerSegnalatoDa);
		// Same scheme as the work-type spinner, using the GUA causali for who reported the fault.
		ColCausale = Costanti.causali.GetCausaleByTipo("GUA");

		ArrayList<String> list = new ArrayList<String>();

		for(i=0; i<ColCausale.size();i++){
			list.add(ColCausale.get(i).descrizione);
		}

		adapterCausali = new ArrayAdapter<String>(SchedaGuasto.this, R.layout.spinneritem, R.id.spinnerText, list);


		spinnerSegnalatoDa.setAdapter(adapterCausali);

		spinnerSegnalatoDa.setOnItemSelectedListener
		(new AdapterView.OnItemSelectedListener() {
			 public void
			 onItemSelected(AdapterView<?> parent,
				 View view, int position, long id) {
				ClsCausale item= ColCausale.get(position);
				 CausaleKey=item.idCausale;
			 }

			 public void onNothingSelected(AdapterView<?> parent)
			 {
				 CausaleKey = ColCausale.get(0).idCausale;
			 }});

		// The opening date field starts at the current time in PATTERN_DATE; when editing, it is
		// overwritten below with the stored DataApertura.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(PATTERN_DATE);
		String formattedDate = df.format(c.getTime());


		DataEOra.setText(formattedDate);
		LocaleCorrente = (EditText) findViewById(R.id.editLocale);
		LocaleCorrente.setText(curLocale.Nome);

		StoricoButton = (Button) findViewById(R.id.ButtonStoricorGuasto);
		StoricoButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.ButtonSalvaGuasto);
		saveButton.setOnClickListener(this);
		
		annullaButton = (Button) findViewById(R.id.ButtonAnnullaGuasto);
		annullaButton.setOnClickListener(this);
		
		cancellaButton = (Button) findViewById(R.id.ButtonCancellaGuasto);
		cancellaButton.setOnClickListener(this);
		
		Descrizione = (EditText) findViewById(R.id.editDescrizioneGuasto);
		Note = (EditText) findViewById(R.id.editNoteGuasto);
		Rif =  (EditText) findViewById(R.id.editRiferimentoGuasto);
		 			  
		// The delete button is hidden by default and can be shown only by the edit branch below.
		cancellaButton.setVisibility(View.GONE);
				
		if (!NEW) {
			Descrizione.setText(Costanti.curGuasto.Descrizione);
			// When editing, the fault state shows the stored one: Chiuso, otherwise Aperto.
			statoGuasto.check(Costanti.curGuasto.StatoGuasto.equalsIgnoreCase("Chiuso") ? R.id.RadioStatoChiuso : R.id.RadioStatoAperto);
			// Only these two exact strings change the selection; any other stored value leaves the
			// Bloccato default set earlier.
			if (Costanti.curGuasto.StatoMacchina.equals("Non Funzionante")) {
                statoMacchina.check(R.id.RadioStatoBloccato);
			}
			if (Costanti.curGuasto.StatoMacchina.equals("Funzionante")) {
                statoMacchina.check(R.id.RadioStatoFunzionante);
            }
            //recupero la data apertura dalla stringa salvata e mostro l'informazione
            String df1 = Costanti.curGuasto.DataApertura;
            // DataApertura is kept in file format. FormattaDataDaFile turns it into the dd-MM-yyyy
            // HH:mm text that the save branch converts back with FormattaDataForFile.
            DataEOra.setText(UtilityGateway.FormattaDataDaFile(df1, "dd-MM-yyyy HH:mm"));

			Note.setText(Costanti.curGuasto.NoteIntervento);
			Rif.setText(Costanti.curGuasto.RifTicket);
		    // Stored causal ids are turned back into spinner positions within their own type: GUA
		    // for the reporter and INT for the work type.
		    int position = Costanti.causali.GetPositionForSpinner(Costanti.curGuasto.SegnalatoDa, "GUA");
            int positionLav =  Costanti.causali.GetPositionForSpinner(Costanti.curGuasto.causaleLav, "INT");
		    spinnerTipoLavorazione.setSelection(positionLav);
		    spinnerSegnalatoDa.setSelection(position);
		    int indexUrgenza = Costanti.curGuasto.getUrgenzaComboIndex();
            spinnerUrgenza.setSelection(indexUrgenza);



            // Deletion is offered only for an edited fault whose IdGuasto is still 0.
            if(Costanti.curGuasto.IdGuasto==0) {
				cancellaButton.setVisibility(View.VISIBLE);
			}
		}

	}

    /**
     * Linear search of AppItem for the machine id. It returns that row's position, or 0 when the
     * id is absent; e.g. an id found at index 3 gives 3.
     */
    public Integer getSpinnerIndex(long ID) {

        for(int i=0 ; i<AppItem.size() ; i++){
            ItemWithId currItem = AppItem.get(i);
            if(currItem.getId() == ID) {
                return i;
            }
        }
        return 0;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the history list each time the screen comes to the front, so the history button
		// always builds a new one.
		Costanti.Interventi = null;
	}
	
	   /**
	    * Asks for confirmation. On SI it removes the current fault by key and writes the fault
	    * collection; the venue is saved and the screen closed only when that write returns true.
	    * An exception is printed, and the screen stays open.
	    */
	   private void deleteGuasto()
	   {
	      AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      builder.setTitle("Cancellazione guasto");
	      builder.setMessage("Vuoi cancellare il guasto??");
	      builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {   
	              public void onClick(DialogInterface dialog, int which) {   
	                try{
	                	Costanti.guasti.RemoveGuasto(Costanti.curGuasto.key);
		                if(SaveFiles.SaveColGuasti()) {

                            SaveFiles.SaveLocale(Costanti.curLocale);
                            finish();
                        }
	                }
	                catch(Exception e)
	                {
	                	System.out.println("Errore cancellazione guasto" + e.getMessage());
	                }
	              }
	            });
	      
	      builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {    
	        public void onClick(DialogInterface dialog, int which) {    
	            dialog.cancel();    
	        }    
	    });   
	      
	      AlertDialog alert = builder.create();
	      
	      alert.show();
	   }

	@Override
	public void onClick(View view) {
		// The current hour and minute seed both time pickers.
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
	    String c1,c2,c3,c4,c5,c6, c8;
	    switch (view.getId()) {
	      case R.id.ButtonSalvaGuasto:
	      {
	    	  ClsGuasto guasto = new ClsGuasto();
	    	  
	    	  c1 = DataEOra.getText().toString();
	    	  // The date text is converted to file format up front; only the edit path uses it,
	    	  // because a new fault takes the current date.
	    	  String df1 = UtilityGateway.FormattaDataForFile(c1,"dd-MM-yyyy HH:mm");

	          c2 = Descrizione.getText().toString();
	          c3 = Note.getText().toString();
              c4 = Rif.getText().toString();
              c5 = GetLivelloUrgenzaString(PosizioneLivelloUrgenza);
              c6 = "";
	          c8 = "";

	          // Getting selected radio button using getCheckedRadioButtonId method
	          int selected = statoMacchina.getCheckedRadioButtonId();
	          int selectedGuasto = statoGuasto.getCheckedRadioButtonId();
	          // c1 is reused from here on to carry the fault state; it stays empty if neither
	          // state button is checked.
	          c1 = "";
	          switch (selectedGuasto){
		          case R.id.RadioStatoChiuso:
		        	  c1 = "Chiuso";
		              break;

		           case R.id.RadioStatoAperto:
		        	   c1 = "Aperto";
		               
		           break;
	          }//fine secondo switch
	          
					  
					if(c1.equalsIgnoreCase("Chiuso"))
					{
			        		// Only a closed fault gets a closing date, stamped with the current
			        		// date at save time.
			        		guasto.DataChiusura = utility.GetCurrentDate();  
					}
					
			              switch(selected){
			                  case R.id.RadioStatoBloccato:
			                      c8 = "Non Funzionante";
			                      break;
			                  case R.id.RadioStatoFunzionante:
			                      c8 = "Funzionante";
			                      break;
			              }
		        	  
	              // The machine id comes from the spinner's current row, while IdApparecchio, set
	              // by its listener, picks the counters below.
	              int selectedIndex = spinnerApp.getSelectedItemPosition();
	              ItemWithId appSelected = AppItem.get(selectedIndex);
	              long spinnerItemId = appSelected.getId();

                c2 = Descrizione.getText().toString();
                c3 = Note.getText().toString();
                //sel prende il valore scelto nella combo dei livelli di urgenza
                int sel =  spinnerUrgenza.getSelectedItemPosition();
                ItemWithId itemSel =  UrgItem.get(sel);
                // Urgency is stored as the title of the chosen UrgItem entry.
                urgenza = itemSel.getTitle();
                c6 = Rif.getText().toString();

	          // Takes the counters of the machine found by IdApparecchio in the venue's
	          // collection.
	          ColContatori curContatori = curLocale.Apparecchi.Item(IdApparecchio).Contatori;
	          
	          
	          guasto.StatoGuasto = c1;
	          guasto.StatoMacchina = c8;
	          guasto.IdGuasto = idGuasto;

	          // A new fault gets the current date as its opening date; an edited one takes the
	          // date in the field, so the user's change to it is kept.
	          if(NEW) {
	        	  guasto.IdApparecchio = spinnerItemId;  
	        	  guasto.IdLocale = IdLocale;
	        	  guasto.DataApertura = utility.GetCurrentDate();  
	          }
	          else
	          {
	        	  guasto.IdApparecchio = spinnerItemId;
	        	  guasto.IdLocale = IdLocale;
	        	  guasto.DataApertura = df1;
	          }
              guasto.causaleLav = causaleLavorazione;
	          guasto.Descrizione = c2;
	          guasto.NoteIntervento = c3; 
	          guasto.LivelloUrgenza = urgenza;
	          guasto.RifTicket = c6;
	          guasto.TipoApparecchio = Categoria;
	          guasto.Contatori = curContatori; 
	          //causale
	          guasto.SegnalatoDa = CausaleKey;
			  //valore tecnico
			  guasto.idTecnico = idTecnico;

			  // The machine name is filled in only when the machine exists in the venue.
			  ClsApparecchio app =  curLocale.Apparecchi.Item(guasto.IdApparecchio);
			  if(app != null){
			    guasto.nomeApparecchio = app.Nome;
			  }

			  String oraI = oraInizioEdit.getText().toString();
			  String oraF = oraFineEdit.getText().toString();

			  if(oraI!=null){
				  guasto.setOraInizioIntervento(oraI);
			  }

			  if(oraF!=null){
				  guasto.setOraFineIntervento(oraF);
			  }

			  // The chosen technician becomes the default that onCreate preselects for the next
			  // new fault.
			  Costanti.LocalSetting.setDefaultTecnico(context, (int )idTecnico);


	          guasto.SetOn(this);
	          guasto.SENT = 0; //indica che non deve ancora essere inviata
	          // The venue is marked unsent too, since it is written again below.
	          curLocale.SENT = 0;
			  Log.e("ID LOCALE", "ID LOC "+ IdLocale);
	          if(NEW) {
		          // On a repeated save of a new fault, the entry added by the previous attempt is
		          // removed first, so the collection holds one copy. The guasto returned by Add
		          // replaces the local one.
		          if (guastoNonSalvato != null) Costanti.guasti.RemoveGuasto(guastoNonSalvato.key);
		          guasto = Costanti.guasti.Add(guasto);
		      }
	          // An edit is stored as remove-by-old-key then add. The removal must come first. A save
	          // tried again after a failed one replaces the guasto that the failed one added.
	          if(!NEW)
	          {
		         Costanti.guasti.RemoveGuasto(guastoNonSalvato != null ? guastoNonSalvato.key : Costanti.curGuasto.key);
		  	 	 Costanti.guasti.Add(guasto); 
	          }
	          // Remembered for the removal steps above on the next save attempt.
	          guastoNonSalvato = guasto;

              // SaveLocale runs only when the fault collection was written. The screen closes only
              // when both writes succeed; otherwise it stays open with its input for another try.
              boolean salvataggio = SaveFiles.SaveColGuasti();
	          if(salvataggio && SaveFiles.SaveLocale(curLocale))
              {
                 finish();
              }

	        break;
	      }
	        
	     case R.id.ButtonAnnullaGuasto:
	    	 finish();
	    	break; 
	        
	     case R.id.ButtonCancellaGuasto:
	    	deleteGuasto();
	    	break;
	    	
	     case R.id.ButtonStoricorGuasto:
	     {
	    	//lo istanzio e lo carico a memoria
             ClsApparecchio app = curLocale.Apparecchi.Item(IdApparecchio);
	    	 // Costanti.Interventi is rebuilt with the selected machine's identity, and
	    	 // RunAfterDownload later fills it from the web reply.
	    	 Costanti.Interventi = new ColIntervento();
	    	 Costanti.Interventi.IdApparecchio = app.IdDb;
	    	 Costanti.Interventi.Categoria = app.Categoria;
	    	 Costanti.Interventi.NomeApparecchio = app.Nome;
	    	 Costanti.Interventi.Matricola = app.Codice;

	    	 DownLoadFromWebService dw = new DownLoadFromWebService(this);
	    	 ClsLocalSetting lSetting = new ClsLocalSetting();
	    	 ClsGateway gw  = lSetting.GetDefaultGw(this);
	    	 // An empty gateway URL stops here with an alert, and no request is made.
	    	 if(gw.url.equals("")){
                 utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
	    	 }
	    	 else {
                 // The service path is appended to the gateway base URL, which therefore needs its
                 // own trailing slash.
                 dw.url = gw.url +"moneygate/service.asmx";
                 String u = Costanti.curUtente.remoteId;
                 String p = Costanti.curUtente.remotePWD;
                 // The non-cancelable progress dialog stays up until RunAfterDownload dismisses
                 // it.
                 progress.setCancelable(false);
                 progress.show();
                 dw.GetInterventiApparecchio(Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD, gw.SK, app.IdDb, app.Categoria);
             }

	    break;
	     }
        case R.id.editInizioIntervento:
            TimePickerDialog mTimePicker= new TimePickerDialog(SchedaGuasto.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                     String hour = String.valueOf(selectedHour);
                     String minutes = String.valueOf(selectedMinute);

                     // Pads single digits with a leading zero, e.g. hour 9 and minute 5 become
                     // 09:05.
                     if (hour.length() < 2) {
                         hour = "0" + selectedHour;
                     }

                     if (minutes.length() < 2) {
                         minutes = "0" + selectedMinute;
                     }
                    oraInizioEdit.setText(hour+":"+minutes);
                }
            }, mHour, mMinute, true);//Yes 24 hour time
            mTimePicker.show();

            break;
        case R.id.editFineIntervento:

            // Same as the start picker, but writes the end time field.
            TimePickerDialog mTimePickerF= new TimePickerDialog(SchedaGuasto.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

                    String hour = String.valueOf(selectedHour);
                    String minutes = String.valueOf(selectedMinute);

                    if(hour.length() < 2){
                        hour = "0"+selectedHour;
                    }

                    if(minutes.length() < 2){
                        minutes = "0"+selectedMinute;
                    }

                    oraFineEdit.setText(hour+":"+minutes);
                }
            }, mHour, mMinute, true);//Yes 24 hour time
            mTimePickerF.show();

            break;
	    }
	}

	private File LocFile;
	private Writer writer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
		finish();
    }

    /**
     * Handles the history reply. When syncronized is false, the content is an error message and is
     * only shown. Otherwise it is written to the temp interventions file and parsed into
     * Costanti.Interventi, and ListaInterventi opens only when at least one intervention was read.
     */
    public void RunAfterDownload(String contenuto, boolean syncronized) {
        progress.dismiss();
         //La stringa ritornata può essere un esito negativo, e va printata, senza salvare nessun file
         //oppure è il risultato dell'operazione di download, quindi va' salvato sul TEMP e poi raggirato


		if (!syncronized)
        {
              //c'è stato un errore quindi printo a video e basta
            Error(contenuto); //sulla stringa
            System.out.println(contenuto);
         }
	    else
	   {

		   Intent castIntent = new Intent(this, ListaInterventi.class);
		   File toWrite = SdkTarget30.getFile(SdkTarget30.TEMP_INTERV_FILE);
           try {
               toWrite.createNewFile();
               //apro e scrivo il file
               writer = new BufferedWriter(new FileWriter(toWrite));
               writer.write(contenuto);
               //chiudo
               writer.close();

               File InterventiXml = toWrite;
               //Legge l'output e restituisce la lista
               NodeList InterventoNode = Costanti.Interventi.GetNodeList(InterventiXml);
               if (InterventoNode != null) {
                   Costanti.Interventi.AddInterventiFromXml(InterventoNode, false);
                   if (Costanti.Interventi.Count() > 0) {

                       startActivity(castIntent);
                   } else {
                       Error("Nessun intervento presente per questo apparecchio");
                   }

               } else {
                   Error("Nessun intervento presente per questo apparecchio");
               }


           }catch(IOException e) {

               // An I/O error while writing ends with a toast and no navigation.
               Error("Errore durante il salvataggio del file");
           }

		}
      }

    /**
     * Posts the toast through mHandler, created on the main thread in onCreate, so callers running
     * off the main thread can use it.
     */
    private void Error(final String StringToPrint)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(SchedaGuasto.this.context, StringToPrint, Toast.LENGTH_SHORT).show();
            }
        });
    }

	/**
	 * Maps an urgency spinner position to a level name: 0 gives Basso, 1 Medio, 2 Alto, and any
	 * other position, e.g. 5, gives Media.
	 */
	public String  GetLivelloUrgenzaString(int position){
        String livello="";
        switch (position){
            case 0 :
                livello = "Basso";
                break;
            case 1 :
                livello = "Medio";
                break;
            case 2 :
                livello = "Alto";
                break;
            default:
                livello = "Media";
                break;
        }
        return livello;
    }

}
