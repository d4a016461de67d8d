/*
 * Edits the new reading of one meter that belongs to the move being worked on, held in
 * Costanti.curSpostamentoWork.Contatori. The meter key arrives as the CHOICE intent extra.
 * onCreate shows the old reading, the partial and the price, and a text watcher recomputes the
 * partial as the user types. Save writes the typed value into the meter's cnNew; cancel or back
 * closes without writing.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SpoSchedaContatore extends Activity implements View.OnClickListener{

    private EditText precedente;
    private EditText parziale;
    private EditText attuale;
    private EditText prezzo;
    private Button SaveCont;
    private Button Annulla;
    private TextView title;
    private Button back;
    private Button forward;

    private ClsContatore curCont;
    /**
     * Key of the edited meter within curSpostamentoWork.Contatori, read from the extra named by
     * the package name plus ".CHOICE".
     */
    private String Choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, and the caller must build the same
        // package-prefixed name for the key.
        Choice = extras.getString(getPackageName() + ".CHOICE");

        title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText) findViewById(R.id.EditContatoreAttuale);
        prezzo = (EditText) findViewById(R.id.EditStaticoContPrezzo);
        SaveCont = (Button) findViewById(R.id.ButtonSalvaIncasso);
        Annulla = (Button) findViewById(R.id.ButtonAnnullaIncasso);
        back = (Button) findViewById(R.id.ButtonBack);
        forward = (Button) findViewById(R.id.ButtonForward);

        // Back and forward navigation is hidden, so each launch edits exactly one meter.
        back.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);

        curCont = new ClsContatore();

        curCont = Costanti.curSpostamentoWork.Contatori.Item(Choice);

        precedente.setText(utility.ConvertDouble(curCont.cnOld));
        parziale.setText(utility.ConvertDouble(curCont.Parziale()));
        // The stored new reading appears only as a hint and the field starts empty. Saving without
        // typing keeps the stored reading.
        attuale.setHint(utility.ConvertDouble(curCont.cnNew));

        attuale.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The partial is the typed value minus the old reading: with old 1200.0 and typed
                // 1350.0 it shows 150.0. It is recomputed from the whole field text on every
                // change.
                double totale = utility.getDouble(attuale.getText().toString());
                parziale.setText(utility.ConvertDouble(Double.valueOf(totale) - curCont.cnOld));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        prezzo.setText(utility.ConvertDouble(curCont.Prezzo));

        SaveCont.setOnClickListener(this);
        Annulla.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ButtonSalvaIncasso:
                // The text is parsed before the emptiness check but stored only when the field has
                // text, so an empty field leaves cnNew as it was. The meter is fetched again by
                // key, so the write goes to the entry held in the shared move.
                double NewValue = utility.getDouble(attuale.getText().toString());
                if (!attuale.getText().toString().isEmpty())
                    Costanti.curSpostamentoWork.Contatori.Item(Choice).cnNew = NewValue;
                finish();
                break;
            case R.id.ButtonAnnullaIncasso:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
