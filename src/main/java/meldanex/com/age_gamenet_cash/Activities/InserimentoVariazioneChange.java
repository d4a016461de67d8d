/*
 * Lets the user set the company refill (Type 1) or the location refill (Type 2) of the device held
 * in Costanti.curApparecchio. The variant comes from the "<package>.TIPOVAR" intent extra.
 * onCreate fills the field with the absolute value of the current refill, and selects "Recuperato"
 * when that refill is negative. On save, onClick turns the spinner choice into a sign of +1 or -1,
 * writes the signed amount back to the shared device, sets Costanti.IsModi and finishes.
 * Costanti.curApparecchio must be set before this screen starts.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InserimentoVariazioneChange extends AppCompatActivity implements View.OnClickListener {

    private TextView Titolo;
    private EditText Importo;
    private Spinner Tipo;
    private Button Salva, Annulla;
    /**
     * Stays empty when Type is neither 1 nor 2, so the amount field then opens blank.
     */
    private String ImportoRefill="";

    /**
     * Position 0 and 1 become TipoOperazione 0 and 1, which onClick maps to a multiplier of +1 and
     * -1.
     */
    private final String[] SpinnerTipoItem =
            {"Effettuato", "Recuperato"};
    /**
     * Type stays 0 when the extra is absent; then neither switch writes a refill, yet saving still
     * sets IsModi and finishes.
     */
    private int Type=0, TipoOperazione = 0;
    /**
     * Recomputed on each save from TipoOperazione, so its starting value is never used for a
     * write.
     */
    private int moltiplicatoreRefill = 1;
    private final String TestoSocieta = "Inserire il valore della variazione " +
            "della societa' e specificare se effettuata o recuperata";
    private final String TestoLocale = "Inserire il valore della variazione " +
            "del locale e specificare se effettuata o recuperata";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.variazione_generale);
        getSupportActionBar().hide();


        Titolo = (TextView)findViewById(R.id.TitoloVariazioneGenerale);
        Importo = (EditText)findViewById(R.id.EditImportoVariazione);
        Tipo = (Spinner)findViewById(R.id.SpinnerTipoVariazione);
        Annulla =(Button)findViewById(R.id.ButtonAnnullaVariazione);
        Salva = (Button)findViewById(R.id.ButtonSalvaVariazione);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText,SpinnerTipoItem);
        Tipo.setAdapter(adapter);
        Tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the selected index so that onClick can pick the sign without querying the
                // spinner.
                TipoOperazione = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                TipoOperazione = 0;
            }
        });

        Bundle arg = getIntent().getExtras();
        if (arg!=null){
            // A missing key makes Bundle.getInt return 0, which leads to the Type 0 behaviour.
            Type = arg.getInt(getPackageName()+".TIPOVAR");
        }
        switch (Type){
            case 1:
                Titolo.setText(TestoSocieta); //da variazione societa
                // Math.abs drops the sign before formatting: a refill of -30 is shown as 30, with
                // its sign carried by the spinner instead.
                ImportoRefill = utility.ConvertDouble(Math.abs(Costanti.curApparecchio.RefillSocieta));
                break;
            case 2:
                Titolo.setText(TestoLocale); //da variazione locale
                ImportoRefill = utility.ConvertDouble(Math.abs(Costanti.curApparecchio.RefillLocale));
                break;
        }
        Importo.setText(ImportoRefill);
        Importo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field clears it so a new amount can be typed without deleting the
                // prefill.
                Importo.setText("");
            }
        });

        // Restores the sign dropped by Math.abs: a negative refill preselects "Recuperato".
        if ((Type == 2 ? Costanti.curApparecchio.RefillLocale : Costanti.curApparecchio.RefillSocieta)<0){
            Tipo.setSelection(1);
        }

        Salva.setOnClickListener(this);
        Annulla.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ButtonAnnullaVariazione:
                finish();
                break;
            case R.id.ButtonSalvaVariazione:
                switch (TipoOperazione){
                    case 0: //effettuato aggiungo l'importo
                        moltiplicatoreRefill = 1;
                        break;
                    case 1: //recuperato, detraggo dal totale attuale
                        moltiplicatoreRefill=-1;
                        break;
                    default:
                        moltiplicatoreRefill=1;
                        break;
                }
                // The text is parsed as typed; unlike the detailed screen, a zero or negative
                // value is not rejected here.
                double VAR_App = utility.getDouble(Importo.getText().toString());
                switch (Type){
                    case 1: //Assegnazione da variazione societa'
                        // Only the company variant mirrors the amount into Costanti.curChange, and
                        // only when one is set.
                        if(Costanti.curChange != null) {
                            Costanti.curChange.Importo = VAR_App;
                        }
                        // The refill is signed: 50 with "Recuperato" is stored as -50.
                        // curChange, when present, keeps the unsigned 50.
                        Costanti.curApparecchio.RefillSocieta = VAR_App * moltiplicatoreRefill;
                        Costanti.curApparecchio.SetOn(this);
                        break;
                    case 2: //Assegnazione da variazione locale
                        // Same signing rule as the company case: 20 with "Recuperato" is stored as
                        // -20.
                        Costanti.curApparecchio.RefillLocale = VAR_App * moltiplicatoreRefill;
                        Costanti.curApparecchio.SetOn(this);
                        break;
                }
                // Set after either branch so the caller sees that shared data changed, even when
                // Type matched neither case.
                Costanti.IsModi = true;
                finish();
        }
    }
}
