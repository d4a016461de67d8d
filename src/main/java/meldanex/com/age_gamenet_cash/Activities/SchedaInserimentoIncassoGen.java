/*
 * Android screen that edits one amount for the current device or location, picked by the CHOICE
 * extra: change, bonus, cassette or hopper display readings, company, location or paid refills,
 * used or new deposits, and counterfeit or worn money. onCreate sets the prompt, pre-fills the
 * amount and shows the Effettuato/Recuperato spinner for refill choices. Save parses the amount
 * and writes it into the shared Costanti state, setting IsModi. Bonus and new-deposit saves may
 * open ActivityCodiceAutorizzazione instead. onResume retries the new-deposit save when
 * Costanti.resumedByAuth is set, and Costanti.canSaveAuth lets a save skip its check once.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColChange;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SchedaInserimentoIncassoGen extends Activity implements View.OnClickListener ,AdapterView.OnItemSelectedListener{

	private EditText importo;
	private Button annulla;
	private Button salva;
	private TextView title;
	private TextView tipo;
	private Spinner spinnerTipo;
	private ClsApparecchio curApp;
	/**
	 * Holds "E" or "R" from the spinner; "R" makes the refill choices store the amount as a
	 * negative number.
	 */
	private String TipoSpinner;
	private ArrayList<String> TipoItems = new ArrayList<String>();
	/**
	 * Order matters: index 1 is "Recuperato", which onCreate selects for negative refills.
	 */
	private String[] ArTipo = new String[] { "Effettuato","Recuperato"};
	
	/**
	 * Set only for BONUS; an unchanged bonus can be saved without authorization.
	 */
	private double importoOld;
	private String choice;
	/**
	 * True when a "U" (UTILIZ) or "N" (NUOVO) deposit already exists, so save updates it instead
	 * of adding another.
	 */
	private boolean exist=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_incasso_generico);
		
		//*** recupero elementi ***	
		title = (TextView)this.findViewById(R.id.TitoloSchedaInserimentoIncGen);
		// The extra is keyed by package name plus ".CHOICE" and is dereferenced below without a
		// null check, so callers must always supply it.
		choice = getIntent().getExtras().getString(this.getPackageName()+ ".CHOICE");
		spinnerTipo = (Spinner)findViewById(R.id.SpinnerTipoInserimentoIncGen);
		tipo = (TextView)findViewById(R.id.TestoStaticoTipoInsIncGen);
		importo = (EditText)this.findViewById(R.id.EditImportoSchedaInserimentoIncGen);
		// Tapping the amount field clears it (see onClick).
		importo.setOnClickListener(this);
		salva = (Button)this.findViewById(R.id.ButtonSalvaschedaInserimentoGen);
		annulla = (Button)this.findViewById(R.id.ButtonAnnullaSchedaInserimentoGen);
		
		TipoItems.add("Effettuato");
		TipoItems.add("Recuperato");
		//*** imposta valori sostanziali ***
		curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		// Default "E" matches spinner position 0; onItemSelected keeps it in sync.
		TipoSpinner ="E";
		ArrayAdapter<String> arTipo = new ArrayAdapter<String>( this, R.layout.spinneritem, R.id.spinnerText, ArTipo );
		spinnerTipo.setAdapter(arTipo);
		spinnerTipo.setOnItemSelectedListener(this);
		
		//*** imposta messaggio e eventuale valore (in base alla scelta) ***
		if(choice.equals("CAMBIO")){
			title.setText("Inserire l'importo prelevato in Banconote, il sistema creerà anche un movimento di inserimento di Monete di pari valore");
			
		}
		if(choice.equals("BONUS"))
		{
			importoOld = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus ;
			title.setText("Inserire il valore del Bonus da riconoscere al locale su questo apparecchio");
		}
		if(choice.equals("CASDIS"))
			title.setText("Inserire il valore del cassetto riportato da display dell'apparecchio");
		if(choice.equals("HOPDIS"))
			title.setText("Inserire il valore del Saldo Hopper riportato dal display dell'apparecchio");
		if(choice.equals("REFSOC"))
		{
			title.setText("Inserire il valore del Refill della Societa' e spedificare se effettuato o recuperato");
			tipo.setVisibility(TextView.VISIBLE);
			// Refills are stored signed, negative meaning recovered: -20 shows as 20 with
			// "Recuperato" selected, and saving with "R" turns 20 back into -20.
			importo.setText(String.valueOf(Math.abs(curApp.RefillSocieta)));
			if(curApp.RefillSocieta<0)spinnerTipo.setSelection(1);
			spinnerTipo.setVisibility(Spinner.VISIBLE);
		}
		if(choice.equals("REFLOC"))
		{
			title.setText("Inserire il valore del Refill del Locale e specificare se effettuato o recuperato");
			tipo.setVisibility(TextView.VISIBLE);
			importo.setText(String.valueOf(Math.abs(curApp.RefillLocale)));
			if(curApp.RefillLocale<0)spinnerTipo.setSelection(1);
			spinnerTipo.setVisibility(Spinner.VISIBLE);
		}
		if(choice.equals("REFPAG"))
		{
			title.setText("Inserire il valore del Refill rimborsato all'esercente");
			tipo.setVisibility(TextView.VISIBLE);
			spinnerTipo.setVisibility(Spinner.VISIBLE);
		}
		
		if(choice.equals("UTILIZ"))
		{
			// The prompt shows the existing "P" deposit, or 0.00 when there is none.
			if(curApp.Acconti.KeyExist("P"))
				title.setText("Inserire l'acconto da utilizzare, sulla macchina e' presente un acconto di:  €" + utility.ConvertDouble(curApp.Acconti.Item("P").Importo));
			else
				title.setText("Inserire l'acconto da utilizzare, sulla macchina e' presente un acconto di:  € 0.00" );
			
			// A "U" deposit already present is pre-filled and will be updated on save.
			if(curApp.Acconti.KeyExist("U"))
			{
				ClsAcconto curAcconto = curApp.Acconti.Item("U");
				importo.setText(utility.ConvertDouble(curAcconto.Importo));
				exist=true;
			}
		}
		if(choice.equals("NUOVO"))
		{
			title.setText("Inserire l'acconto prelevato dall'apparecchio");
			// Same pattern for the "N" deposit, which salvaAccontoNuovo later updates or adds.
			if(curApp.Acconti.KeyExist("N"))
			{
				ClsAcconto curAcconto = curApp.Acconti.Item("N");
				importo.setText(utility.ConvertDouble(curAcconto.Importo));
				exist=true;
			}
		}
		if(choice.equals("DENFAL"))
		{
			title.setText("Inserire il valore del denaro considerato falso");
			importo.setText(utility.ConvertDouble(Costanti.curLocale.denaroFalso));
		}
		if(choice.equals("DENLOG"))
		{
			title.setText("Inserire il valore del denaro considerato logoro");
			importo.setText(utility.ConvertDouble(Costanti.curLocale.denaroLogoro));
		}
		importo.requestFocus();
		
		//*** imposta onclick ***
		salva.setOnClickListener(this);
		annulla.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		//*** ONCLICK BUTTON ANNULLA ****
		if(v.getId() == annulla.getId())
			this.finish();
		//*** ONCLICK EDIT IMPORTO ***
		else if(v.getId() == importo.getId()) 
			 importo.setText("");

		//*** ONCLICK BUTTON SALVA ****
		else
		{
			//LOG
			String pVal = utility.ConvertDouble(utility.getDouble(importo.getText().toString()));
			// Records a ClsLogItem holding the amount, formatted after parsing.
			new ClsLogItem("", "Inserimento o modifica valore", "I" , 0, pVal , "");
			
			double NewImporto = utility.getDouble(importo.getText().toString());
			if(choice.equals("CAMBIO"))
			{
				// The change collection is created on first use so createCambio always has a
				// target.
				if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change==null)
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change  = new ColChange();
				
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.createCambio(NewImporto);
				
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi=true;
			}
			
			if(choice.equals("BONUS"))
			{
				int auth_funzione = 4;
				// The bonus is saved directly if freeFunction(4, amount) allows it, the value is
				// unchanged, or authorization was already granted. canSaveAuth is then cleared, so
				// one authorization covers one save.
				if(Costanti.curLocale.freeFunction(auth_funzione,NewImporto) || importoOld == NewImporto ||  Costanti.canSaveAuth)
				{
					Costanti.canSaveAuth=false;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = NewImporto;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
					finish();
				}
			else
			{
				// The authorization screen gets function 4 and the amount. This screen stays open
				// (see the BONUS check before finish) so save can be pressed again.
				Intent newIntent = new Intent(this,ActivityCodiceAutorizzazione.class);
				
				newIntent.putExtra("AUTH_VALUES_FUNZIONE",auth_funzione);
				newIntent.putExtra("AUTH_VALUES_IMPORTO",NewImporto);
				startActivity(newIntent);
			
			}
		}
			
			if(choice.equals("CASDIS"))
			{
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).DisplayCassetto=NewImporto;
				//ESEGUIRE IL CALCOLO DELLA SOCIETA
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).CalcolaRefillDaSaldo();
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi=true;
			}
			if(choice.equals("HOPDIS"))
			{
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).DisplaySaldoHopper=NewImporto;
				//ESEGUIRE IL CALCOLO DELLA SOCIETA'
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).CalcolaRefillDaSaldo();
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi=true;
			}
			if(choice.equals("REFSOC"))
			{
				// Recovered refills are negated before storing, matching how onCreate reads the
				// sign back.
				if(TipoSpinner.equals("R"))NewImporto*=-1;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta=NewImporto;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			}
			if(choice.equals("REFLOC"))
			{
				if(TipoSpinner.equals("R"))NewImporto*=-1;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillLocale=NewImporto;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			}
			if(choice.equals("REFPAG"))
			{
				if(TipoSpinner.equals("R"))NewImporto*=-1;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillPagati=NewImporto;
				curApp.RefillPagati=NewImporto;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi=true;
				
			}
			if(choice.equals("UTILIZ"))
			{			
				// With CHKACC above 0, the used amount may not exceed the "P" deposit: with P at
				// 50, entering 60 shows a toast. The return keeps the screen open and saves
				// nothing.
				if(utility.MAIN_GetSetting("CHKACC")>0 && curApp.Acconti.Item("P").Importo < NewImporto )
				{
					Toast.makeText(this, R.string.message_acconto_utilizzato_incoerente, Toast.LENGTH_SHORT).show();
					return;
				}				
				// Minute precision here; new deposits use seconds.
				String Data = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
				// Updates the existing "U" deposit or adds a new one, so only one "U" entry is
				// created from this screen.
				if(exist)
				{
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("U").Importo=NewImporto;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("U").Data=Data;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
					Costanti.IsModi=true;
				}
				else
				{
					ClsAcconto NewAcconto = new ClsAcconto();
					NewAcconto.Tipo="U";
					NewAcconto.Importo=NewImporto;
					NewAcconto.Data=Data;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Add(NewAcconto);
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
					Costanti.IsModi=true;
				}
			}
			if(choice.equals("NUOVO"))
			{
				// salvaAccontoNuovo itself either finishes or opens authorization, so the shared
				// finish below must be skipped.
				salvaAccontoNuovo();
				return;
			}
			if(choice.equals("DENFAL"))
			{
				Costanti.curLocale.denaroFalso=NewImporto;
				Costanti.IsModi=true;
				
			}
			if(choice.equals("DENLOG"))
			{
				Costanti.curLocale.denaroLogoro=NewImporto;
				Costanti.IsModi=true;
			}
			// Every choice that gets here marks data modified, including the refill and bonus
			// choices.
			Costanti.IsModi=true;
			// BONUS finishes only in its authorized branch; otherwise it waits for a retry.
			if(!choice.equals("BONUS")) finish();

			
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the selected label to "R" or "E"; any label other than "Recuperato" counts as "E".
		if(spinnerTipo.getSelectedItem().toString().equals("Recuperato"))TipoSpinner="R";
		else TipoSpinner="E";
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// After returning from authorization, only NUOVO retries its save. The flag is cleared for
		// all choices so later resumes do not repeat it.
		if(Costanti.resumedByAuth)
		{
			if(choice.equals("NUOVO"))
				salvaAccontoNuovo();
			
			Costanti.resumedByAuth = false;
		}
		
		
		
	}
	
	/**
	 * Saves the "N" deposit, checking an existing one against the expected debt before overwriting
	 * it.
	 */
	private void salvaAccontoNuovo(){

		double NewImporto = utility.getDouble(importo.getText().toString());
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = df.format(new Date());
		
		//Modifica Acconto Esistente
		if(exist)
		{
			
			//CONTROLLO LOGICO AL VALORE IMPORTO
			//Differenza dei contatori temporanei (C1temp - C2temp) meno l'acconto con tipo='P'
			//Se l'importo e' diverso e' un'incoerenza ma da la possibilita di chiedere la password
			
			ClsApparecchio Appa = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
			
			// Expected amount is the C1temp counter delta times its price, minus the C2temp delta
			// times its price, minus the "P" deposit. Example: C1temp 100→140 at 0.5 gives 20,
			// C2temp 10→16 at 0.5 gives 3, P is 5, so debito is 12.
			double debito=0;
			
			debito += Appa.Contatori.KeyExist("C1temp") ?
					(Appa.Contatori.Item("C1temp").cnNew - Appa.Contatori.Item("C1temp").cnOld)*Appa.Contatori.Item("C1temp").Prezzo :
						0;
			
			debito -= Appa.Contatori.KeyExist("C2temp") ?
					(Appa.Contatori.Item("C2temp").cnNew - Appa.Contatori.Item("C2temp").cnOld)*Appa.Contatori.Item("C2temp").Prezzo :
						0;
			
			debito -= Appa.Acconti.Item("P").Importo;
			
			//ACCRESET attivo: chiede l'autorizzazione se l'importo non coincide
			if(utility.MAIN_GetSetting("ACCRESET") > 0 && !Costanti.canSaveAuth && NewImporto!=debito)
			{
				Intent newIntent = new Intent(this,ActivityCodiceAutorizzazione.class);
				newIntent.putExtra("AUTH_VALUES_FUNZIONE",8);
				newIntent.putExtra("AUTH_VALUES_IMPORTO",NewImporto);
				// The device number comes from the code with every "A" removed, e.g. "A12" gives
				// 12; parseInt throws if other non-digits remain.
				Costanti.authAppSelected=Integer.parseInt(Costanti.curAppCode.replaceAll("A", ""));
				startActivity(newIntent);
			}
			else
			{
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("N").Importo = NewImporto;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("N").Data = dateString;
				// Both flags are reset so the next save starts unauthorized and onResume does not
				// treat the deposit as existing.
				exist=false;
				Costanti.canSaveAuth=false;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi=true;
				finish();
			}
		
		}
		//Nuovo Acconto (singolo)
		else
		{
			ClsAcconto NewAcconto = new ClsAcconto();
			NewAcconto.Tipo="N";
			NewAcconto.Importo=NewImporto;
			NewAcconto.Data=dateString;
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Add(NewAcconto);
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			Costanti.IsModi=true;
			finish();			
		}

		

	}

}
