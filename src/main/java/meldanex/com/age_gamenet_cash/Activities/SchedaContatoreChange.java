/*
 * Edits the new reading of one counter of the device held in Costanti.curApparecchio, picked by
 * the code passed in the CHOICE extra. onCreate fills the layout from the counter's old reading,
 * partial and price, and keeps the partial field in step as the user types. Save copies the typed
 * value into cnNew, logs it and flags shared state in Costanti. Cancel only closes, so the counter
 * is left untouched.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry of the new reading of one level counter (K1..K4) of the current change, chosen by the
 * CHOICE extra.
 */
public class SchedaContatoreChange extends AppCompatActivity implements View.OnClickListener {

    private EditText parziale;
    private EditText attuale;
    private String ContCode;
    private ClsContatore curCont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);
        getSupportActionBar().hide();

        // The caller must pass the CHOICE extra; when the intent has no extras at all, getExtras()
        // returns null and onCreate cannot continue.
        ContCode = getIntent().getExtras().getString(getPackageName() + ".CHOICE");
        // The counter is looked up once here, and SAVE_CONTATORE later writes into this same
        // object.
        curCont = Costanti.curApparecchio.Contatori.Item(ContCode);

        TextView title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        EditText precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        EditText prezzo = (EditText) findViewById(R.id.EditStaticoContPrezzo);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText) findViewById(R.id.EditContatoreAttuale);
        findViewById(R.id.ButtonSalvaIncasso).setOnClickListener(this);
        findViewById(R.id.ButtonAnnullaIncasso).setOnClickListener(this);
        // Only one counter is edited here.
        findViewById(R.id.ButtonBack).setVisibility(View.GONE);
        findViewById(R.id.ButtonForward).setVisibility(View.GONE);

        title.setText(Costanti.curApparecchio.Nome + "   " + curCont.getChangeName());
        precedente.setText(utility.ConvertDouble(curCont.cnOld));
        parziale.setText(utility.ConvertDouble(curCont.Parziale()));
        prezzo.setText(utility.ConvertDouble(curCont.Prezzo));
        // A cnNew of zero or less shows as an empty field, so the user types from blank rather
        // than over a 0.
        attuale.setText(curCont.cnNew > 0 ? utility.ConvertDouble(curCont.cnNew) : "");
        attuale.requestFocus();
        attuale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String att = attuale.getText().toString();
                // Clearing the field leaves the partial at its last value. Example: an old reading
                // of 1000 and a typed 1250 show a partial of 250.
                if (!att.isEmpty()) {
                    parziale.setText(utility.ConvertDouble(utility.getDouble(att) - curCont.cnOld));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonSalvaIncasso) {
            SAVE_CONTATORE();
        }
        // Both buttons close the screen, but only Save writes and calls setResult, so a cancel
        // returns the default RESULT_CANCELED.
        finish();
    }

    /**
     * Writes the typed reading into the counter, logs old and new values, and marks the data as
     * modified so SchedaIncassoChange saves on resume.
     */
    public void SAVE_CONTATORE() {
        // Nothing is written when the code is not in the collection, but setResult below still
        // runs.
        if (Costanti.curApparecchio.Contatori.KeyExist(ContCode)) {
            Double val = utility.getDouble(attuale.getText().toString());
            // The old value for the log is taken before cnNew is overwritten, and an unset reading
            // is logged as 0.
            String strValOld = curCont.cnNew > 0 ? utility.ConvertDouble(curCont.cnNew) : "0";
            curCont.cnNew = val;
            new ClsLogItem(Costanti.curApparecchio.Etichetta() + " " + curCont.Tipo, "Inserimento o modifica contatore change", "I", 0L, utility.ConvertDouble(val), strValOld);
            Costanti.curApparecchio.SetOn(this);
            Costanti.curLocale.SENT = 0;
            Costanti.IsModi = true;
        }
        setResult(RESULT_OK);
    }
}
