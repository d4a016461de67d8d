/*
 * Edits the two year-end counters of the device that Costanti.curAppCode selects in the current
 * locale, reusing the single-counter layout. onCreate prepares the counters, wires the partial
 * recomputation and shows FA1 first. mostraContatore switches which counter the fields, ContCode
 * and curCont refer to. Every navigation saves the shown counter before switching, so a typed
 * value is never carried over to the other counter. Cancel is the only path that closes without
 * writing.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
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
 * Year-end counters of the current device: FA1 (IN) and FA2 (OUT). Back and Forward save the
 * shown counter and switch to the other one.
 */
public class SchedaContatoriFinali extends AppCompatActivity implements View.OnClickListener {

    private ClsApparecchio curApp;
    private EditText precedente;
    private EditText parziale;
    private EditText attuale;
    private EditText prezzo;
    private TextView title;
    private String ContCode;
    private ClsContatore curCont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);
        getSupportActionBar().hide();

        title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText) findViewById(R.id.EditContatoreAttuale);
        prezzo = (EditText) findViewById(R.id.EditStaticoContPrezzo);
        findViewById(R.id.ButtonSalvaIncasso).setOnClickListener(this);
        findViewById(R.id.ButtonAnnullaIncasso).setOnClickListener(this);
        findViewById(R.id.ButtonBack).setOnClickListener(this);
        findViewById(R.id.ButtonForward).setOnClickListener(this);

        curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
        // Runs on every opening of the screen, before the first counter is shown.
        curApp.addContatoriFineAnno();

        // The watcher reads curCont at each change, so it always follows whichever counter
        // mostraContatore set last.
        attuale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String att = attuale.getText().toString();
                if (!att.isEmpty()) {
                    parziale.setText(utility.ConvertDouble(utility.getDouble(att) - curCont.cnOld));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mostraContatore("FA1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonAnnullaIncasso:
                finish();
                break;
            case R.id.ButtonBack:
                // Back saves and shows FA1 even when FA1 is already on screen, which just
                // redisplays the value just saved.
                SAVE_CONTATORE();
                mostraContatore("FA1");
                break;
            case R.id.ButtonForward:
                SAVE_CONTATORE();
                mostraContatore("FA2");
                break;
            case R.id.ButtonSalvaIncasso:
                SAVE_CONTATORE();
                finish();
                break;
        }
    }

    private void mostraContatore(String code) {
        ContCode = code;
        // curCont is set before attuale.setText below, which fires the watcher. The reverse order
        // would compute the partial against the previous counter.
        curCont = curApp.Contatori.Item(code);
        title.setText(curApp.Nome + "   " + (code.equals("FA1") ? "Contatore IN (FA)" : "Contatore OUT (FA)"));
        precedente.setText(utility.ConvertDouble(curCont.cnOld));
        parziale.setText(utility.ConvertDouble(curCont.Parziale()));
        prezzo.setText(utility.ConvertDouble(curCont.Prezzo));
        // A cnNew of zero or less shows as an empty field.
        attuale.setText(curCont.cnNew > 0 ? utility.ConvertDouble(curCont.cnNew) : "");
        attuale.requestFocus();
    }

    /**
     * Writes the typed reading into the shown year-end counter, logs old and new values, and
     * marks the data as modified so SchedaIncassoApparecchio saves on resume.
     */
    public void SAVE_CONTATORE() {
        if (curApp.Contatori.KeyExist(ContCode)) {
            Double val = utility.getDouble(attuale.getText().toString());
            // The old value for the log is captured before cnNew is overwritten, and an unset
            // reading is logged as 0.
            String strValOld = curCont.cnNew > 0 ? utility.ConvertDouble(curCont.cnNew) : "0";
            curCont.cnNew = val;
            new ClsLogItem(curApp.Etichetta() + " " + curCont.Tipo, "Inserimento o modifica contatore fine anno", "I", 0L, utility.ConvertDouble(val), strValOld);
            Costanti.curLocale.SENT = 0;
            Costanti.IsModi = true;
        }
        // A Cancel pressed after any Back or Forward still returns RESULT_OK, because the earlier
        // save has already set it.
        setResult(RESULT_OK);
    }
}
