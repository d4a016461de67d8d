/*
 * Provides the screen for entering a new "sospeso" entry for the current locale
 * (Costanti.curLocale), or for editing the one held in Costanti.curSospeso. onCreate fills
 * spinners for macro causali (type "SOG"), causali (type "SOS", behind a placeholder), entry type
 * and società; when a record is being edited it preselects them from that record and locks the
 * type. The spinner listeners store the chosen positions and ids in fields, and salvaSospeso reads
 * those fields to build a ClsSospeso. It then either updates the stored entry or adds a new one to
 * curLocale.Sospesi, or it opens ActivityCodiceAutorizzazione first. onResume reruns salvaSospeso
 * when Costanti.resumedByAuth is set, and every completed save sets Costanti.IsModi and finishes.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SchedaInserimentoSosp extends Activity implements View.OnClickListener {

	private Spinner 		spinnerTipo,spinnerSocieta,spinnerCausale;
	private ArrayAdapter<String> adapterTipo, adapterSocieta, adapterCausali,adapterMacro;
	private TextView 		NomeLocale, IndirizzoLocale,testoCausale;
	private EditText 		ImportoSospeso;
	private Button 			ButtonSalva, ButtonAnnulla, ButtonCancella;
	private ClsSospeso 		curSospeso;
	/**
	 * Read from the IS_LDS and IS_BON intent extras; they preselect type index 4 or 2 when the
	 * screen opens.
	 */
	private boolean isManualLDS 			= false;
	private long IdSocieta 					= 0;
	/**
	 * Position in spinnerCausale, counting the placeholder at 0, so the matching itemCausale index
	 * is CausalePosition - 1.
	 */
	private int CausalePosition 			= 0;
	/**
	 * Indexes itemMacro directly, because the macro spinner has no placeholder entry.
	 */
	private int macroPosition 				= 0;
	private ArrayList<ItemList> itemCausale	;
	private ArrayList<ItemList> itemMacro	;
	private Spinner	spinnerMacro;
	private TextView testoMacro;
	private boolean isManualBoni 			= false;
	private boolean noTipo 					= false;

	/**
	 * Amount of the record being edited; salvaSospeso skips the authorization request when the
	 * entered amount equals it.
	 */
	private double importoOld;
	/**
	 * One-letter type code (S, R, I, H or L) derived from spinnerTipo; it stays empty until the
	 * type listener first fires.
	 */
	private String Tipo = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_sosp);

		testoCausale = (TextView) findViewById(R.id.TestoStaticoCausale);
		
		NomeLocale 		= (TextView) findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale = (TextView) findViewById(R.id.TestoIndirizzoLocale);

		spinnerCausale = (Spinner) findViewById(R.id.SpinnerSceltaCausaleS);
		
		spinnerTipo		= (Spinner) findViewById(R.id.SpinnerTipoSospeso);
		spinnerSocieta	= (Spinner) findViewById(R.id.SpinnerSceltaSocietaS);
		ImportoSospeso	= (EditText)findViewById(R.id.EditImportoSospeso);
	    
		ButtonSalva 	= (Button) findViewById(R.id.ButtonSalvaSospesoSoc);
		ButtonAnnulla	= (Button) findViewById(R.id.ButtonAnnullaSospesoSoc);
		ButtonCancella 	= (Button) findViewById(R.id.ButtonCancellaSospesoSoc);

		testoMacro  = (TextView)findViewById(R.id.TestoStaticoMacro);
		
		spinnerMacro = (Spinner)findViewById(R.id.spinnerSceltaMacro);
		
		// Costanti.curLocale must already be set, because its name and address are read without a
		// null check.
		ClsLocale curLocale = Costanti.curLocale;
	 	
		NomeLocale.setText(curLocale.Nome);
		IndirizzoLocale.setText(curLocale.Indirizzo);

		if (getIntent().getExtras() != null) {
			isManualLDS  = getIntent().getExtras().getBoolean("IS_LDS", false);
			isManualBoni = getIntent().getExtras().getBoolean("IS_BON", false);
		}
		// The macro spinner and its label are made visible and given an adapter only when the SOG
		// list is non-empty.
		itemMacro = new ArrayList<>();
		itemMacro = GetLists.getCausaleByTipo("SOG");
		final ArrayList<String> spinnerMacroList = new ArrayList<String>();
		           if (itemMacro != null && itemMacro.size() > 0) {
					for (int i = 0; i < itemMacro.size(); i++) {
						spinnerMacroList.add(itemMacro.get(i).getTitle());
					}
					final int spinnerMacroSize = spinnerMacroList.size();
					adapterMacro = new ArrayAdapter<String>(SchedaInserimentoSosp.this, R.layout.spinneritem, R.id.spinnerText, spinnerMacroList);
					testoMacro.setVisibility(View.VISIBLE);
					spinnerMacro.setVisibility(View.VISIBLE);
					spinnerMacro.setAdapter(adapterMacro);
					spinnerMacro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int Position, long id) {
							macroPosition = Position;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
							// With no selection, falls back to the position of the edited record's
							// Macro, but only when that value is below the spinner size.
							if (Costanti.curSospeso != null) {
								if (spinnerMacroSize > Costanti.curSospeso.Macro) {
									macroPosition = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.Macro), "SOG");
								} else {
									CausalePosition = 0;
								}
							} else {
								CausalePosition = 0;
							}
						}
					});
				}


		itemCausale = new ArrayList<>();
		itemCausale = GetLists.getCausaleByTipo("SOS");
		final ArrayList<String> spinnerCausaliList = new ArrayList<String>();
		// The placeholder shifts every causale down by one, so itemCausale index 2 appears at
		// spinner position 3.
		spinnerCausaliList.add("(Seleziona)");
		for(int i=0;i<itemCausale.size();i++){
			spinnerCausaliList.add(itemCausale.get(i).getTitle());
		}
		final int spinnerSize = spinnerCausaliList.size();
		adapterCausali = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,spinnerCausaliList);
		spinnerCausale.setAdapter(adapterCausali);
		spinnerCausale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int Position, long id) {
				CausalePosition = Position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				if(Costanti.curSospeso!=null) {
					if(spinnerSize> Costanti.curSospeso.IdCausale){
						// The +1 skips the placeholder so the position matches the spinner rather
						// than itemCausale.
						CausalePosition = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale),"SOS")+1;
					}else{
						CausalePosition =0;
					}
				}else{
					CausalePosition =0;
				}
			}
		});

		// The label order fixes the indices used by setSelection(4), setSelection(2) and
		// curSospeso.getTipo(), so reordering these labels changes which type those calls select.
		adapterTipo = new ArrayAdapter<String>(SchedaInserimentoSosp.this, R.layout.spinneritem, R.id.spinnerText, new String[] {"Sospeso","Rientro","Importo prelevato","Rientro Hopper","Rientro Legge Stabilita"});
		final ArrayList<String> spinnerSocietaList = new ArrayList<String>();
		// Walks keys S1 to Sn, where n is the size of mSocieta, and skips any key that does not
		// exist.
		for(int i=1;i<= Costanti.societa.mSocieta.size();i++){
			if(Costanti.societa.Exist("S"+i)){
				spinnerSocietaList.add(Costanti.societa.Item("S"+i).nome);
			}
		}
		adapterSocieta = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,spinnerSocietaList);
		
		spinnerSocieta.setAdapter(adapterSocieta);
		spinnerTipo.setAdapter(adapterTipo);

		// The selection is set before the listener is attached, and the listener still receives it
		// when the spinner is laid out, so Tipo gets its code then.
		if(isManualLDS) {
			spinnerTipo.setSelection(4);
		}else if(isManualBoni){
			spinnerTipo.setSelection(2);
		}

		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int Position, long id) {

				// Maps the visible label to its code, for example "Rientro Hopper" becomes "H";
				// any label that is not matched is kept as it is.
				Tipo = spinnerTipo.getSelectedItem().toString();
				if (Tipo.equals("Sospeso"))
					Tipo = "S";
				if (Tipo.equals("Rientro"))
					Tipo = "R";
				if (Tipo.equals("Importo prelevato"))
					Tipo = "I";
				if (Tipo.equals("Rientro Hopper"))
					Tipo = "H";
				if (Tipo.equals("Rientro Legge Stabilita"))
					Tipo = "L";

				if (Tipo.equals("(Seleziona)")) {
					noTipo = true;
				}

				// Type L hides the causale choice; salvaSospeso likewise does not require a
				// causale for L or I.
				if(Tipo.equals("L")){
					spinnerCausale.setVisibility(View.GONE);
					testoCausale.setVisibility(View.GONE);
				}else{
					spinnerCausale.setVisibility(View.VISIBLE);
					testoCausale.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				Tipo = "S";
			}

		});

		spinnerSocieta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int Position, long id) {

				// Position p is read as key "S"+(p+1), so it matches the list above only when the
				// società keys run from S1 without gaps; the id string must parse as a long.
				IdSocieta = Long.parseLong(Costanti.societa.Item("S"+(Position+1)).id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				if (Costanti.curSospeso == null) {
					IdSocieta = Long.parseLong(Costanti.societa.Item("S1").id);
				}else{
					IdSocieta = Costanti.curSospeso.IdSocieta;
				}
			}
		});
		
		// Delete stays hidden unless an existing record is being edited and that record is not
		// locked.
		ButtonCancella.setVisibility(View.GONE);
		
		
		// Edit mode: the form is filled from Costanti.curSospeso, and this also decides which
		// branch salvaSospeso takes.
		if (Costanti.curSospeso != null) {
			importoOld = Costanti.curSospeso.Importo;
			int PosSocieta = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSospeso.IdSocieta));
			// GetSocIndex is treated as 1-based, so an index of 3 selects spinner position 2.
			PosSocieta--;


			// The causale is preselected only when the record has a Categoria above zero and the
			// position lies within the list.
			int CausalePosition= Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale), "SOS")+1;
			if(itemCausale.size()>= CausalePosition && Costanti.curSospeso.Categoria>0) {
				spinnerCausale.setSelection(CausalePosition);
			}

			int macroPosition= Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.Macro), "SOG");
			if(itemMacro.size()>macroPosition)
				spinnerMacro.setSelection(macroPosition);

			spinnerSocieta.setSelection(PosSocieta);

			spinnerTipo.setSelection(Costanti.curSospeso.getTipo());
			// The type cannot be changed while editing, so an edit always keeps the record's
			// original type.
			spinnerTipo.setEnabled(false);
			ImportoSospeso.setText(utility.ConvertDouble(Costanti.curSospeso.Importo));
			// Tapping the amount field clears it so that a new value can be typed.
			ImportoSospeso.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImportoSospeso.setText("");
				}
			});

			if(!Costanti.curSospeso.Locked())
				ButtonCancella.setVisibility(View.VISIBLE);
		}

		ImportoSospeso.requestFocus();
		ButtonSalva.setOnClickListener(this);
		ButtonAnnulla.setOnClickListener(this);
		ButtonCancella.setOnClickListener(this);

		//no delete of an importo prelevato when a bon block limit is set
		if(Costanti.curSospeso != null && Costanti.curSospeso.Tipo.equals("I") && Costanti.curLocale.limiteBloccoBon != 0.0)
			ButtonCancella.setVisibility(View.GONE);

	}
	
	/**
	 * Asks for confirmation; on "SI" it removes the entry by key, flags the data as modified and
	 * closes the screen. Any exception is only printed, and the screen then stays open.
	 */
	private void deleteSospeso(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Cancellazione guasto");
		builder.setMessage("Vuoi cancellare il sospeso??");
		builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	              try{
	            	  Costanti.curLocale.Sospesi.Remove(Costanti.curSospeso.Key);
					  Costanti.IsModi=true;
	            	  finish(); 
	              } catch (Exception ex){ System.out.println("Errore cancellazione sospeso" + ex.getMessage());}
	         
	     }
	      });
	     builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	     }
	      });
	      AlertDialog  alertDialogbuilder =builder.create();
		 alertDialogbuilder.show();
		}

	@Override
	public void onClick(View v) {
		// Routes the save, cancel and delete buttons, which are all registered with this activity
		// as their listener.
		switch(v.getId()){
		case R.id.ButtonSalvaSospesoSoc:
			salvaSospeso();
		    break;
		case R.id.ButtonAnnullaSospesoSoc:
			finish();
		    break;
		case R.id.ButtonCancellaSospesoSoc:
			deleteSospeso();
		    break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the authorization screen with this flag set repeats the save; the flag is
		// cleared afterwards so the save runs only once.
		if(Costanti.resumedByAuth){
			salvaSospeso();
			Costanti.resumedByAuth=false;
		}
	}

	/**
	 * Builds a ClsSospeso from the form fields, then follows the edit path when
	 * Costanti.curSospeso is set and the insert path otherwise.
	 */
	private void salvaSospeso(){
		boolean noCausale = false;
		curSospeso = new ClsSospeso();
		long causale = 0;
		if (itemCausale.size() > 0) {
			// Maps the spinner position back to itemCausale and uses that item's subtitle as the
			// key into Costanti.causali; for example, position 3 reads itemCausale.get(2). The
			// causale stays 0 when the key is missing or its idCausale is empty.
			if (CausalePosition > 0) {
				if( Costanti.causali.Exist(itemCausale.get(CausalePosition - 1).getSubtitle()) && !Costanti.causali.Item(itemCausale.get(CausalePosition - 1).getSubtitle()).idCausale.equals("")) {
					causale = Long.parseLong(Costanti.causali.Item(itemCausale.get(CausalePosition - 1).getSubtitle()).idCausale);
				}
			} else if (CausalePosition == 0 && itemCausale.size() > 0) {
				if (!Tipo.equals("I") && !Tipo.equals("L")) {
					noCausale = true;
				}
			}
		}

		long macro = 0;
		if (itemMacro.size() > 0) {
			// The macro id is resolved in the same way through the subtitle key, without a
			// placeholder offset, and stays 0 when it cannot be resolved.
			if(Costanti.causali.Exist(itemMacro.get(macroPosition).getSubtitle()) && !Costanti.causali.Item(itemMacro.get(macroPosition).getSubtitle()).idCausale.equals("")){
				macro = Long.parseLong(Costanti.causali.Item(itemMacro.get(macroPosition).getSubtitle()).idCausale);
			}
		}


		
		double importo  = utility.getDouble(ImportoSospeso.getText().toString());
		curSospeso.IdCausale  		= causale;
		// Categoria receives the same value as IdCausale.
		curSospeso.Categoria 		= causale;
		curSospeso.Importo			= importo;
		curSospeso.Tipo 			= Tipo;
		curSospeso.IdSocieta		= IdSocieta;
		curSospeso.Macro			= macro;
		if (Costanti.curSospeso!=null){
			if(noCausale) {
				utility.GetAlert(this,"ATTENZIONE","Selezionare la causale");
			}else {

				// Authorization is requested only for type S (function 1) or type I (function 5),
				// and only when freeFunction refuses the amount, no authorization is pending and
				// the amount has changed. The screen stays open so that onResume can repeat the
				// save afterwards.
				if(curSospeso.Tipo.equals("S") && !Costanti.curLocale.freeFunction(1,importo) && !Costanti.canSaveAuth && importoOld != importo){
					//richiedo codice autorizzazione
					Intent i = new Intent(this, ActivityCodiceAutorizzazione.class);
					i.putExtra("AUTH_VALUES_FUNZIONE", 1);
					i.putExtra("AUTH_VALUES_IMPORTO", importo);
					startActivity(i);

				}else if(curSospeso.Tipo.equals("I") && !Costanti.curLocale.freeFunction(5,importo) && !Costanti.canSaveAuth && importoOld != importo){

					//richiedo codice autorizzazione
					Intent i = new Intent(this, ActivityCodiceAutorizzazione.class);
					i.putExtra("AUTH_VALUES_FUNZIONE", 5);
					i.putExtra("AUTH_VALUES_IMPORTO", importo);
					startActivity(i);

				}else {
					// Consumes the authorization, so the next save that needs one will ask again.
					Costanti.canSaveAuth=false;

					// The stored entry is updated field by field through its key; the new
					// curSospeso object is not stored.
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Importo = importo;
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Tipo = Tipo;
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).IdSocieta = IdSocieta;
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).IdCausale = causale;
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Categoria = causale;
					Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Macro = macro;
					if (Tipo.equals("I") || Tipo.equals("L") || Tipo.equals("S") || Tipo.equals("R")) {
						if (Tipo.equals("L") || Tipo.equals("S") || Tipo.equals("R")) {
							Costanti.curLocale.ExecutePrelievoIncasso(SchedaInserimentoSosp.this);
						}
					} else {
						Costanti.curLocale.executePrelievoLDS();
						if(utility.MAIN_GetSetting("ANTRIE")==1)
				    		Costanti.curLocale.ExecutePrelievoIncasso(SchedaInserimentoSosp.this);
					}

					// A progressive number is assigned only if the entry does not have one yet.
					if(Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Progressivo == 0){
						Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
					}
					Costanti.IsModi = true;
					new ClsLogItem(Costanti.curLocale.Nome,"Modifica Sospeso ","I",0,utility.ConvertDouble(importo),"0");
					finish();
				}
	    	}
		} else {
		 	if (!Costanti.curLocale.Sospesi.KeyExist(curSospeso.GetKey()) && (!curSospeso.Tipo.equals("I") || !Costanti.curLocale.Sospesi.tipoExist("I"))) {
				if(noCausale) {
					utility.GetAlert(this,"ATTENZIONE","Selezionare una causale");
				}else {
					curSospeso.Data = utility.GetCurrentDate();
					// The progressive number is drawn before the authorization check.
					curSospeso.Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
					if(curSospeso.Tipo.equals("S") && !Costanti.curLocale.freeFunction(1,importo) && !Costanti.canSaveAuth){
						//richiedo codice autorizzazione
						Intent i = new Intent(this, ActivityCodiceAutorizzazione.class);
						i.putExtra("AUTH_VALUES_FUNZIONE", 1);
						i.putExtra("AUTH_VALUES_IMPORTO", importo);
						startActivity(i);

					}else {
						Costanti.canSaveAuth=false;
						Costanti.curLocale.Sospesi.addIffNotExist(curSospeso);
						if (!curSospeso.Tipo.equals("L") && !curSospeso.Tipo.equals("I") && !curSospeso.Tipo.equals("S") && !curSospeso.Tipo.equals("R")) {
							Costanti.curLocale.executePrelievoLDS();
						}
						if (!curSospeso.Tipo.equals("I"))
							Costanti.curLocale.ExecutePrelievoIncasso(SchedaInserimentoSosp.this);
						Costanti.IsModi = true;
			    		new ClsLogItem(Costanti.curLocale.Nome,"Inserimento nuovo sospeso","I",0,utility.ConvertDouble(importo),"0");
						finish();
					}
				}
		 	}else{


				// Picks the key of the existing entry, using the bonifico key when the type code
				// is empty.
				final String CurKey = curSospeso.Tipo.equals("") ? Costanti.curLocale.Sospesi.getBonificoKey() : curSospeso.GetKey();

		 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder
								.setMessage("Elemento gia' presente. Modificare quello esistente")
								.setCancelable(false)
								.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {

										// On OK the existing entry becomes Costanti.curSospeso and
										// the form is refilled from it, so the next save follows
										// the edit branch.
										Costanti.curSospeso = new ClsSospeso();
										Costanti.curSospeso = Costanti.curLocale.Sospesi.Item(CurKey);
										int CausalePosition= Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale),"SOS")+1;
										if(itemCausale.size()>=CausalePosition)
											spinnerCausale.setSelection(CausalePosition);

										int PosSocieta= Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSospeso.IdSocieta));

										// Converts the 1-based società index to a spinner
										// position.
										spinnerSocieta.setSelection(PosSocieta - 1);

										spinnerTipo.setSelection(Costanti.curSospeso.getTipo());
										ImportoSospeso.setText(utility.ConvertDouble(Costanti.curSospeso.Importo));
										ImportoSospeso.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												ImportoSospeso.setText("");
											}
										});
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
		    	alertDialog.show();
	
	    }
	}}

}
