/*
 * Form that adds or edits an advance (acconto) of the current venue, with type Nuovo/Utilizzato
 * stored as "N"/"U", a company from Costanti.societa and an amount. A non-null Costanti.curAcconto
 * means edit mode: salvaAcconto updates that entry in curLocale.Acconti, and in add mode it
 * appends a new ClsAcconto. An add whose key already exists is refused and the form is switched to
 * edit the existing entry. An edited "N" amount refused by freeFunction(8) goes through
 * ActivityCodiceAutorizzazione, and onResume calls salvaAcconto again when resumedByAuth is set.
 * When the CHKACC setting is positive, a "U" amount may not exceed the amount of entry "P".
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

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
import android.widget.Toast;

import java.util.ArrayList;

public class SchedaInserimentoAcconto extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener{

	/**
	 * Captured when the activity is constructed, from the venue current at that moment.
	 */
	private ClsLocale curLoc = Costanti.curLocale;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;

	private Spinner spinnerTipo;
	private Spinner spinnerSocieta;

	private EditText Importo;
	private Button BottoneSalva;
	private Button BottoneAnnulla;
	/**
	 * Set only in edit mode; a changed "N" amount is what triggers authorisation.
	 */
	private double importoOld;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterSoc;
	/**
	 * Id of the chosen company, written by the company spinner's listener and copied into the
	 * saved entry.
	 */
	private long idSocieta;
	/**
	 * "N" or "U", set by the type spinner callbacks.
	 */
	String tipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_insermento_acconto);
		
		idSocieta=0;

	NomeLocale = (TextView)findViewById(R.id.TestoNomeLocale);
	IndirizzoLocale = (TextView)findViewById(R.id.TestoIndirizzoLocale);
	NomeLocale.setText(curLoc.Nome);
		tipo="";

	IndirizzoLocale.setText(curLoc.Indirizzo);

	spinnerTipo = (Spinner) findViewById(R.id.SpinnerTipoAcconto);
	spinnerSocieta = (Spinner) findViewById(R.id.SpinnerSceltaSocieta);

	Importo = (EditText) findViewById(R.id.EditImportoAccontoSocieta);
	BottoneSalva = (Button) findViewById(R.id.ButtonSalvaAccontoSoc);
	BottoneAnnulla  = (Button) findViewById(R.id.ButtonAnnullaAccontoSoc);

	adapter =new ArrayAdapter<>(this,R.layout.spinneritem, R.id.spinnerText, new String[] { "Nuovo", "Utilizzato" });
	ArrayList<String> listaTemp= new ArrayList<>();
	String alias="";
	
	// Aliases S1 to Sn are tried, where n is the size of mSocieta; only aliases that exist add a
	// name.
	for (int i=1;i<=Costanti.societa.mSocieta.size();i++)
	{
		alias = "S" + i;
				
		if (Costanti.societa.Exist(alias))
		{
			listaTemp.add(Costanti.societa.Item(alias).nome);
		}
	}
	
	adapterSoc =new ArrayAdapter<>(this,R.layout.spinneritem, R.id.spinnerText, listaTemp);

	spinnerSocieta.setAdapter(adapterSoc);
	
    spinnerSocieta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> a, View v, int position, long id) 
		{
			 // Position p is read as alias "S"+(p+1), e.g. position 0 gives "S1", and that
			 // company's id is parsed as a long.
			 idSocieta = Long.parseLong(Costanti.societa.Item("S" + (position+1)).id);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			if (Costanti.curAcconto!=null)
			{idSocieta=Costanti.curAcconto.IdSocieta;}
			else
			{
				idSocieta=Long.parseLong(Costanti.societa.Item("S1").id);
			}
		}


	});

	
	
	spinnerTipo.setAdapter(adapter);
	spinnerTipo.setOnItemSelectedListener(this);


	
		// Se sono in modifica, setta i campi con i valori corretti
	if (Costanti.curAcconto != null) {
		
		importoOld =Costanti.curAcconto.Importo;
		
		Importo.setText(utility.ConvertDouble(Costanti.curAcconto.Importo));
		
		// The index is used as 1-based: a value of 2 selects spinner position 1.
		int par=Costanti.societa.GetSocIndex(String.valueOf(Costanti.curAcconto.IdSocieta));
		spinnerSocieta.setSelection(par - 1);
		
		// Only "U" moves the spinner to "Utilizzato"; anything else leaves the default "Nuovo".
		if (Costanti.curAcconto.Tipo.equalsIgnoreCase("U"))
			spinnerTipo.setSelection(1);
		//Al click sul campo Importo lo svuota
		Importo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Importo.setText("");
				
			}
		});
		}
		Importo.requestFocus();
		BottoneSalva.setOnClickListener(this);
		BottoneAnnulla.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the label to the stored code: "Utilizzato" gives "U", every other choice gives "N".
		tipo = spinnerTipo.getSelectedItem().toString(); 
		if (tipo.equals("Utilizzato")) 	tipo="U";
		else tipo="N";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		tipo = "N";
	}

	@Override
	public void onClick(View v) {


		switch (v.getId())	{
		case R.id.ButtonAnnullaAccontoSoc:
			finish();
			return;	
			case R.id.ButtonSalvaAccontoSoc:
			salvaAcconto();
			return;	
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the save on return from authorisation; a pending canSaveAuth grant lets the
		// edit-mode check pass.
		if (Costanti.resumedByAuth) {
			salvaAcconto();
			Costanti.resumedByAuth = false;
		}
	}

	private void salvaAcconto() {
		ClsAcconto newAcc =new ClsAcconto();
		double dimportoInput = utility.getDouble(Importo.getText().toString());
		newAcc.IdSocieta=idSocieta;
		newAcc.Tipo=tipo;

		if (Costanti.curAcconto != null) {
			// Only edits are checked here: type "N", freeFunction(8) refusing the amount, no
			// pending grant and an amount different from the opening one.
			if (newAcc.Tipo.equals("N")
					&& !Costanti.curLocale.freeFunction(8, dimportoInput)
					&& !Costanti.canSaveAuth
					&& importoOld != dimportoInput) {
				Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
				intent.putExtra("AUTH_VALUES_FUNZIONE", 8);
				intent.putExtra("AUTH_VALUES_IMPORTO", dimportoInput);
				startActivity(intent);
			}
			else {
				//checkacconto
				if (utility.MAIN_GetSetting("CHKACC")>0 && newAcc.Tipo.equals("U"))	{
					if (curLoc.Acconti.Item("P").Importo < dimportoInput){
						Toast.makeText(this, R.string.message_acconto_utilizzato_incoerente, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Updates the existing entry by key, gives it a Progressivo only if it has none,
				// and clears curAcconto so the next opening starts in add mode.
				String keyModi =Costanti.curAcconto.Key;
				Costanti.curLocale.Acconti.Item(keyModi).Importo= dimportoInput;
				Costanti.curLocale.Acconti.Item(keyModi).Tipo=tipo;
				Costanti.curLocale.Acconti.Item(keyModi).IdSocieta=idSocieta;
				if (Costanti.curLocale.Acconti.Item(keyModi).Progressivo==0)
					Costanti.curLocale.Acconti.Item(keyModi).Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
				Costanti.IsModi = true;
				Costanti.canSaveAuth = false;
				Costanti.curAcconto=null;
				finish();
			}
		} else {
			
			// A duplicate key is not added; OK loads the existing entry into the form and sets
			// curAcconto, so the next Salva takes the edit path.
			if (curLoc.Acconti.KeyExist(newAcc.GetKey())) {
				
				final String CurKey = newAcc.GetKey();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Acconto gia' presente. Modificare quello esistente");
				builder.setCancelable(false);
				
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Costanti.curAcconto= new ClsAcconto();
								Costanti.curAcconto= Costanti.curLocale.Acconti.Item(CurKey);

								Importo.setText(utility.ConvertDouble(Costanti.curAcconto.Importo));
								int par=Costanti.societa.GetSocIndex(String.valueOf(Costanti.curAcconto.IdSocieta));
								spinnerSocieta.setSelection(par - 1);
								

								if (Costanti.curAcconto.Tipo.equalsIgnoreCase("U"))
									spinnerTipo.setSelection(1);
								//Al click sul campo Importo lo svuota
								Importo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Importo.setText("");
										
									}
								});
								return;
							}
						});

				builder.create().show();
				return;
			}

		//checkacconto
			if (utility.MAIN_GetSetting("CHKACC")>0 && newAcc.Tipo.equals("U"))	{
				if (curLoc.Acconti.Item("P").Importo < dimportoInput){
					Toast.makeText(this, R.string.message_acconto_utilizzato_incoerente, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			
		// A new entry gets today's date and a Progressivo before CreateKey runs, and its amount is
		// set afterwards.
		newAcc.Data= utility.GetCurrentDate();
        if (newAcc.Progressivo==0)
        	newAcc.Progressivo= Costanti.LocalSetting.GetNextProgressivo(this);
        	
		newAcc.CreateKey();
		newAcc.Importo =dimportoInput;
		
		curLoc.Acconti.Add(newAcc);
		
		Costanti.IsModi=true;
		finish();
		}
	}
}
