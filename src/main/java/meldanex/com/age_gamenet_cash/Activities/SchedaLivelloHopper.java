/*
 * Edits the new readings of the hopper counters (codes H1 to H4) of the device Costanti.curAppCode
 * in Costanti.curLocale, one counter at a time. onCreate opens the counter named by the CHOICE
 * extra and fills the previous, partial, current and price fields. A TextWatcher recomputes the
 * partial value as the current reading is typed. The Back and Forward buttons call SAVE_CONTATORE
 * on the shown counter, persist the locale with SaveFiles.SaveLocale, and then load the
 * neighbouring counter into the same fields. Save stores and closes, Annulla closes without
 * storing. ContCode and curCont together always name the counter on screen, and SAVE_CONTATORE
 * writes to whatever ContCode holds.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SchedaLivelloHopper extends AppCompatActivity implements View.OnClickListener {
    /**
     * Code of the counter on screen, such as "H2"; SAVE_CONTATORE reads it, so it must be set
     * before each save.
     */
    private String ContCode;
    /**
     * Counter shown on screen; GetContName and the TextWatcher both read it, and GoBack and
     * GoForward replace it.
     */
    private ClsContatore curCont;
    private ClsApparecchio curApp;
    private TextView title;
    private EditText precedente;
    private EditText parziale;
    private EditText attuale;
    private EditText prezzo;
    private Button SaveCont;
    private Button ButtonBack;
    private Button ButtonForward;
    private Button Annulla;
    /**
     * Counter code passed in the CHOICE extra, which is also the first counter shown.
     */
    private String Choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);
        getSupportActionBar().hide();
        ContCode = "";
        Bundle getEx = getIntent().getExtras();
        // The extra key is prefixed with the package name, for example "<package>.CHOICE".
        Choice = getEx.getString(getPackageName() + ".CHOICE");
        title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText) findViewById(R.id.EditContatoreAttuale);
        prezzo = (EditText) findViewById(R.id.EditStaticoContPrezzo);
        SaveCont = (Button) findViewById(R.id.ButtonSalvaIncasso);
        Annulla = (Button) findViewById(R.id.ButtonAnnullaIncasso);
        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonForward = (Button) findViewById(R.id.ButtonForward);
        ClsLocale curLoc = Costanti.curLocale;
        String appCode = Costanti.curAppCode;
        // The device comes from the shared locale and app code, not from the intent.
        curApp = curLoc.Apparecchi.Item(appCode);
        ColContatori conts = new ColContatori();
        conts = curApp.ContatoriHopper;
        ContCode = Choice;
        title.setText(curApp.Nome);
        // If the chosen code is absent, the fields stay empty, curCont stays null and no
        // TextWatcher is attached.
        if (conts.KeyExist(ContCode)) {
            curCont = new ClsContatore();
            curCont = conts.Item(ContCode);
            precedente.setText(utility.ConvertDouble(curCont.cnOld));
            parziale.setText(utility.ConvertDouble(curCont.Parziale()));
            // A reading of zero or less shows an empty field rather than "0", so the user types
            // into a blank box.
            if (curCont.cnNew > 0) {
                attuale.setText(utility.ConvertDouble(curCont.cnNew));
            } else {
                attuale.setText("");
            }
            title.setText(curApp.Nome + "\n" + GetContName(ContCode));
            // Tapping the field clears it, and the watcher then skips the empty text, so the
            // partial value keeps its last figure until a digit is typed.
            attuale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attuale.setText("");
                }
            });
            // The watcher is attached only once, here. It reads curCont at each change, so after
            // GoBack or GoForward it uses the newly loaded counter.
            attuale.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String val = attuale.getText().toString();
                    if (!val.isEmpty()) {
                        // Partial = typed reading minus cnOld; with cnOld 120 and "150" typed,
                        // parziale shows 30 as formatted by ConvertDouble.
                        Double TempPar = Double.valueOf(utility.getDouble(val)) - curCont.cnOld;
                        parziale.setText(utility.ConvertDouble(TempPar));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            prezzo.setText(utility.ConvertDouble(curCont.Prezzo));
        }
        ButtonBack.setOnClickListener(this);
        ButtonForward.setOnClickListener(this);
        SaveCont.setOnClickListener(this);
        Annulla.setOnClickListener(this);
        attuale.requestFocus();

    }

    @Override
    public void onClick(View view) {
        // Annulla closes without calling SAVE_CONTATORE. Save writes the counter and then closes.
        // Back and Forward save and stay open.
        switch (view.getId()) {
            case R.id.ButtonAnnullaIncasso:
                finish();
                break;
            case R.id.ButtonBack:
                GoBack(ContCode);
                break;
            case R.id.ButtonForward:
                GoForward(ContCode);
                break;
            case R.id.ButtonSalvaIncasso:
                SAVE_CONTATORE();
                finish();
                break;
        }
    }

    /**
     * Back behaves like Annulla: only values already stored by GoBack or GoForward are kept.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * For H1 to H4 the result comes from curCont.getHopperName(), not from cod, so curCont must
     * already be the counter for cod; any other code gives "".
     */
    public String GetContName(String cod) {
        int choice = 0;
        if (cod.equals("H1")) {
            choice = 1;
        } else {
            if (cod.equals("H2")) {
                choice = 2;
            } else {
                if (cod.equals("H3")) {
                    choice = 3;
                } else {
                    if (cod.equals("H4")) {
                        choice = 4;
                    }
                }
            }
        }
        if (choice != 0) {
            return curCont.getHopperName();
        } else {
            return "";
        }
    }

    /**
     * Maps H1 to H4 onto 1 to 4. Any other code maps to 1, which makes GoBack treat it as the
     * first counter.
     */
    public int GetContIndex(String cod) {
        int ret = 0;
        if (cod.equals("H1")) {
            ret = 1;
        } else {
            if (cod.equals("H2")) {
                ret = 2;
            } else {
                if (cod.equals("H3")) {
                    ret = 3;
                } else if (cod.equals("H4")) {
                    ret = 4;
                } else {
                    ret = 1;
                }
            }
        }
        return ret;
    }

    /**
     * SENT is reset and the locale saved even before the bounds check, so the locale is written on
     * every Back press.
     */
    public void GoBack(String index) {
        Costanti.curLocale.SENT = 0;
        SaveFiles.SaveLocale(Costanti.curLocale);
        // Only index 2 to 4 can step back; H1 or an unknown code takes the else branch, which
        // saves the counter and shows the no-more-counters message.
        if (GetContIndex(index) > 1) {
            // ContCode is set to the shown code before SAVE_CONTATORE, so the typed reading is
            // stored under the counter it belongs to before the switch.
            ContCode = index;
            SAVE_CONTATORE();
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
            // From "H3" the target is "H2". The fields are refilled only if that key exists;
            // otherwise the screen stays on the counter just saved.
            int ModInt = GetContIndex(index) - 1;
            if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.KeyExist("H" + ModInt)) {
                ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.Item("H" + ModInt);
                curCont = cont;
                ContCode = "H" + ModInt;
                title.setText(curApp.Nome + "\n" + GetContName(ContCode));
                if (cont.cnNew == 0) {
                    attuale.setText("");
                } else {
                    attuale.setText(utility.ConvertDouble(cont.cnNew));
                }
                precedente.setText(utility.ConvertDouble(cont.cnOld));
                parziale.setText(utility.ConvertDouble(cont.Parziale()));
                prezzo.setText(utility.ConvertDouble(cont.Prezzo));
                attuale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attuale.setText("");
                    }
                });
            }

        } else {
            // At the first counter the current reading is still stored and the locale saved, but
            // nothing else changes.
            ContCode = index;
            SAVE_CONTATORE();
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
        }
    }

    public void GoForward(String index) {
        // The upper bound is the counter count, so the codes are assumed to run H1 to Hn; with
        // three counters, H2 moves to H3 and H3 stays put.
        int LMax = curApp.ContatoriHopper.Count();
        if (GetContIndex(index) < LMax) {
            ContCode = index;
            SAVE_CONTATORE();
            // SetOn runs again after SAVE_CONTATORE and before the locale is written. GoBack
            // relies only on the call inside SAVE_CONTATORE.
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
            // From "H2" the target is "H3"; as in GoBack, a missing key leaves the screen on the
            // saved counter.
            int ModInt = GetContIndex(index) + 1;
            if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.KeyExist("H" + ModInt)) {
                ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.Item("H" + ModInt);
                curCont = cont;
                ContCode = "H" + ModInt;
                title.setText(curApp.Nome + "\n" + GetContName(ContCode));
                if (cont.cnNew == 0) {
                    attuale.setText("");
                } else {
                    attuale.setText(utility.ConvertDouble(cont.cnNew));
                }
                precedente.setText(utility.ConvertDouble(cont.cnOld));
                parziale.setText(utility.ConvertDouble(cont.Parziale()));
                prezzo.setText(utility.ConvertDouble(cont.Prezzo));
                attuale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attuale.setText("");
                    }
                });
            }

        } else {
            // At the last counter the reading is still saved and the locale written, with the
            // no-more-counters message.
            ContCode = index;
            SAVE_CONTATORE();
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the text in attuale as the new reading of the counter named by ContCode. It also logs
     * the change and runs the device's refill calculation. It does not write the file; callers do
     * that with SaveFiles.SaveLocale.
     */
    public void SAVE_CONTATORE() {
        Costanti.curLocale.SENT = 0;
        // Saving marks the device's reading as manual even when ContCode is not found.
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).LetturaAutomatica = ClsApparecchio.LETTURA_MANUALE;
        if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.KeyExist(ContCode)) {
            Double att = utility.getDouble(attuale.getText().toString());
            ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.Item(ContCode);
            // The old value is captured before cnNew is overwritten, so the log gets the previous
            // reading; a reading of zero or less is logged as "0".
            String OldValue = "0";
            if (cont.cnNew > 0) {
                OldValue = utility.ConvertDouble(cont.cnNew);
            }
            // The counter is fetched again by ContCode, so the write goes to the object stored in
            // the locale's collection.
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ContatoriHopper.Item(ContCode).cnNew = att;
            ClsApparecchio curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
            // The log entry carries the device label with the counter type, then the new value and
            // the old one.
            new ClsLogItem(curApp.Etichetta() + " " + cont.Tipo, "Inserimento o modifica livello hopper", "I", 0L, utility.ConvertDouble(att.doubleValue()), OldValue);
            // CalcolaRefillContatori runs after cnNew is updated, so it sees the new reading;
            // Costanti.IsModi is then set to true.
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).CalcolaRefillContatori();
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
            Costanti.IsModi = true;
        }
    }


}
