/*
 * Lets the user enter the actual cash taken from the current machine (the item at
 * Costanti.curAppCode in Costanti.curLocale) and keeps its Scarto field equal to IncassoConScarto
 * minus the typed amount. It also picks a reason from the "SCA" list and can turn the Scarto into
 * a bonus with Assorbi or Ribalta. When freeFunction refuses a changed value,
 * ActivityCodiceAutorizzazione is started and the chosen step waits in operazioneScelta. onResume
 * then finishes that step if the Costanti.resumedByAuth and Costanti.canSaveAuth flags are set.
 * Annulla and back put back the bonus the machine had when the screen opened.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemList;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class  SchedaIncassoEffettivo extends AppCompatActivity implements View.OnClickListener
{
	private TextView title;
	private EditText Teorico;
	private EditText Effettivo;
	private EditText Scarto;
	private Button Salva;
	private Button Annulla;
	private Button Assorbi;
	private Button Ribalta;
	private Spinner Causale;
	private TextView ScartoTitle;
	/**
	 * Scarto as shown on opening; saving a different value needs authorisation unless
	 * freeFunction(3) allows it.
	 */
	double importOld;
	/**
	 * Bonus at opening, written back by annullaBonus; onClick declares a local of the same name
	 * that holds the current bonus instead.
	 */
	private double bonusOld;
	private ArrayList<ItemList> causaliItems;
	/**
	 * Index into causaliItems, read by saveScarto; spinner positions match because array_spinner
	 * is filled in the same order.
	 */
	private int causaleIdPosition;
	private ArrayAdapter<String> causaliAdapter;
	private int causaliSpinnerSize = 0;
	private boolean isScarto;

	private String idCausale;
	/**
	 * Unrounded, unsigned bonus from the last Assorbi or Ribalta, kept so onResume can apply it
	 * after authorisation.
	 */
	double Bonus;
	private ClsApparecchio curApparecchio;
	/**
	 * Pending step for onResume: 0 saves the Scarto, 1 applies Assorbi, 2 applies Ribalta.
	 */
	int operazioneScelta;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		setContentView(R.layout.scheda_incasso_effettivo);

		title = (TextView)findViewById(R.id.TitoloSchedaIncassoEffettivo);
		title.setText("Incasso Effettivo");

		isScarto =false;
		

		
		Teorico= (EditText) findViewById(R.id.EditStaticoIncTeorico); 
		Effettivo=(EditText) findViewById(R.id.EditIncassoEffettivo);
		Scarto =(EditText) findViewById(R.id.EditIncassoScarto);
		
		Salva =(Button) findViewById(R.id.ButtonSalvaIncasso);
		Annulla =(Button) findViewById(R.id.ButtonAnnullaIncasso);
		Assorbi =(Button) findViewById(R.id.ButtonAssorbi);
		Ribalta =(Button) findViewById(R.id.ButtonRibalta);
		Causale=(Spinner) findViewById(R.id.SpinnerIncassoCausale);
		
		// Titles fill the spinner; saveScarto uses the selected item's subtitle as the key into
		// Costanti.causali.
		causaliItems = GetLists.getCausaleByTipo("SCA");
		
		

		final ArrayList<String> array_spinner = new ArrayList<>();
        for (int i = 0; i < causaliItems.size(); i++)
             array_spinner.add(causaliItems.get(i).getTitle());
		
		causaliAdapter = new ArrayAdapter<>(this,R.layout.spinneritem, R.id.spinnerText,array_spinner);
		causaliSpinnerSize = array_spinner.size();
		
		Causale.setAdapter(causaliAdapter);
		
		ClsApparecchio Apparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		
		if (causaliItems.size()>0) {
		idCausale=Apparecchio.getIdScarto();
		// "0" means no stored reason, so the spinner keeps its first item; a stored reason is
		// preselected only if its position exists in this spinner.
		if (!idCausale.equals("0"))
		{	
       int intPsition=Costanti.causali.GetPositionForSpinner(idCausale,"SCA");
       if (intPsition<causaliSpinnerSize)
    	   Causale.setSelection(intPsition);
		}
        }
    
		Causale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			       causaleIdPosition=0;
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				causaleIdPosition= position;
				
			}
		});
		

		Salva.setOnClickListener(this);
		Annulla.setOnClickListener(this);
		
	   curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
	   bonusOld = curApparecchio.Bonus;
		
		Assorbi.setOnClickListener(this);
		Ribalta.setOnClickListener(this);


	// Teorico shows IncassoConScarto, the total the Scarto is derived from, while the Effettivo
	// hint shows Incasso().
	Teorico.setText(utility.ConvertDouble(curApparecchio.IncassoConScarto));
	// 1^ RIEMPI LE MASCHERE CON I VALORI CORRETTI
	Effettivo.setHint(utility.ConvertDouble(curApparecchio.Incasso()));
	Scarto.setText(utility.ConvertDouble(curApparecchio.Scarto));

	   // Parsed back from the formatted text, so it compares like with like against the value read
	   // from Scarto on Salva.
	   importOld=utility.getDouble(Scarto.getText().toString());
		
		
		
	Effettivo.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, 
                      int count, int after) {}
        public void onTextChanged(CharSequence s, int start, 
                      int before, int count)
        {
			// Each edit recomputes the difference, e.g. IncassoConScarto 150.00 with 120.00 typed
			// gives Scarto 30.00.
			double valLeft = utility.getDouble(s.toString());
			double valRight = curApparecchio.IncassoConScarto - valLeft;
			Scarto.setText(utility.ConvertDouble(valRight));
        }
	});
		
	Teorico.setEnabled(false);
	Effettivo.requestFocus();

	}


	@Override
	public void onClick(View v) {
		// The current bonus is captured on every click for the comparisons below. annullaBonus
		// writes back the bonus saved on open on Annulla or back.
		double bonusOld = curApparecchio.Bonus;
		// Every "A" is stripped before parsing, e.g. "A12" gives 12; any other non-digit left
		// makes parseInt throw.
		Costanti.authAppSelected = Integer.parseInt(Costanti.curAppCode.replaceAll("A", ""));
switch (v.getId())
	{
		case R.id.ButtonSalvaIncasso:
			operazioneScelta = 0;
			
			 double scartotemp = utility.getDouble(Scarto.getText().toString());
			 // Authorisation is asked only if freeFunction(3) refuses the amount, no grant is
			 // pending and the Scarto changed since opening; otherwise it saves at once and clears
			 // any grant.
			 if (!Costanti.curLocale.freeFunction(3, scartotemp) && !Costanti.canSaveAuth && scartotemp != importOld)
			{
				Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
				intent.putExtra("AUTH_VALUES_FUNZIONE", 3);
				intent.putExtra("AUTH_VALUES_IMPORTO", scartotemp);
				startActivity(intent);
			}
			else
			{
				Costanti.canSaveAuth = false;
				saveScarto();
			}
		return;
		case R.id.ButtonAnnullaIncasso: 
		
			annullaBonus();
			finish();
			
		return;
		case R.id.ButtonAssorbi:  // ASSORBI BONUS
			// Assorbi: the bonus is PercDivisione percent of the Scarto, or 0 when
			// PercLocaleSuNetto is nolNO; e.g. Scarto 30 and PercDivisione 40 give 12.00.
			Bonus=0;
			operazioneScelta = 1;
			
			double sc = utility.getDouble(Scarto.getText().toString());
			
			if (curApparecchio.PercLocaleSuNetto != ndEnumCls.nolPercentualeSulNettoEnum.nolNO) 
			{
				Bonus = sc * (curApparecchio.PercDivisione / 100.0);
			}
			
			// Applied at once if freeFunction(4) allows the rounded amount, the unrounded Bonus
			// equals the current bonus, or a grant is pending; the result is written to both the
			// held machine and the collection item.
			if (Costanti.curLocale.freeFunction(4, utility.roundTwoDecimals(Bonus)) || Bonus == bonusOld || Costanti.canSaveAuth)
			{
				Costanti.canSaveAuth = false;
				curApparecchio.Bonus= utility.roundTwoDecimals(Bonus);
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = curApparecchio.Bonus;
				utility.GetAlert(this,"","Applicato Bonus Negativo di  " + utility.ConvertDoubleGraph(curApparecchio.Bonus));
			}
			else
			{
				// The unrounded amount is sent; case 1 of onResume stores it rounded.
				Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
				intent.putExtra("AUTH_VALUES_FUNZIONE", 4);
				intent.putExtra("AUTH_VALUES_IMPORTO", Bonus);
				startActivity(intent);
			}
		return;
		case R.id.ButtonRibalta: // RIBALTA BONUS
			Bonus=0;
			operazioneScelta = 2;
			double p = utility.getDouble(Scarto.getText().toString());
			
			// Ribalta uses the complementary share and stores it negated: Scarto 30 with
			// PercDivisione 40 gives 18, saved as -18.00; the checks before saving use the
			// positive value.
			if (curApparecchio.PercLocaleSuNetto != ndEnumCls.nolPercentualeSulNettoEnum.nolNO) 
				Bonus = p * (1 - curApparecchio.PercDivisione / 100.0);
			
			if (Costanti.curLocale.freeFunction(4, utility.roundTwoDecimals(Bonus)) || Bonus == bonusOld || Costanti.canSaveAuth)
			{
				Costanti.canSaveAuth = false;
				curApparecchio.Bonus= utility.roundTwoDecimals(Bonus*-1);
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = curApparecchio.Bonus;
				utility.GetAlert(this,"","Applicato bonus Negativo  di  " + utility.ConvertDoubleGraph(curApparecchio.Bonus));
			}
			else
			{
				Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
				intent.putExtra("AUTH_VALUES_FUNZIONE", 4);
				// The amount is sent negated; case 2 of onResume negates the unrounded Bonus again
				// before storing it.
				intent.putExtra("AUTH_VALUES_IMPORTO", Bonus * -1);
				startActivity(intent);
			}
		
		return;
	}
}

	private void saveScarto()
	{
		// Stays "0" when the list is empty; otherwise the selected item's subtitle looks up the
		// idCausale.
		idCausale="0";
 		if (causaliItems.size()>0) {
 			idCausale= Costanti.causali.Item(causaliItems.get(causaleIdPosition).getSubtitle()).idCausale;
 		}
		
		
		double dimporto = utility.getDouble(Scarto.getText().toString());

		ClsApparecchio Apparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);


			// Stores amount and reason, calls SetOn and sets IsModi, then a ClsLogItem records the
			// label and amount as an insert ("I").
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Scarto = dimporto;
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).setIdScarto(idCausale);
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			Costanti.IsModi = true;
			new ClsLogItem(Apparecchio.Etichetta(), "Inserimento o modifica Scarto", "I", 0L, utility.ConvertDouble(dimporto),"");
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like Annulla, undoing any bonus applied on this screen.
		annullaBonus();
		finish();

	}

	private void annullaBonus(){
		Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = bonusOld;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on return from the authorisation screen; both flags are cleared so a later
		// resume does not repeat the step.
		if (Costanti.resumedByAuth)
		{
			if (Costanti.canSaveAuth)
			{
				switch (operazioneScelta) {
					case 0:
						 saveScarto();
						break;
					case 1:
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = utility.roundTwoDecimals(Bonus);
						Toast.makeText(this, "Bonus applicato!", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = utility.roundTwoDecimals(Bonus * -1);
						Toast.makeText(this, "Bonus applicato!", Toast.LENGTH_SHORT).show();
						break;
				}
				Costanti.canSaveAuth = false;
			}
			Costanti.resumedByAuth = false;
		}
	}
}
