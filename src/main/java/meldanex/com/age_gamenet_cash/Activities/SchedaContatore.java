/*
 * Enters the current reading of one meter (C1 to C4) of the device Costanti.curAppCode in
 * Costanti.curLocale. onCreate loads the meter named by the ".CHOICE" extra, and typing a reading
 * recomputes the partial as reading minus previous. The back and forward buttons save the current
 * meter and load its neighbour; SAVE_CONTATORE writes the reading into the shared device data, or
 * opens ActivityCodiceAutorizzazione, and onResume repeats the save when Costanti.resumedByAuth is
 * set. With the "BLOFOTO" setting above zero, edits target a "temp_foto" copy of the meter.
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

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SchedaContatore extends AppCompatActivity implements View.OnClickListener {

    private ClsApparecchio curApp;
    private Button SaveCont, Annulla;
    private Button ButtonBack, ButtonForward;
    private EditText precedente;
    private EditText parziale;
    private EditText attuale;
    private EditText prezzo;
    private TextView title;
    private double importoPrecedente;
    /**
     * Meter code passed by the caller; getExtras is dereferenced directly, so the intent must
     * carry extras.
     */
    private String Choice;
    /**
     * Key of the meter being edited; creaContatoreTemp may append the "temp_foto" suffix.
     */
    private String ContCode;
    /**
     * Meter whose cnOld the text watcher subtracts; navigation reassigns it so the partial follows
     * the shown meter.
     */
    private ClsContatore curCont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);
        getSupportActionBar().hide();

        ContCode = "";

        Choice = getIntent().getExtras().getString(getPackageName() + ".CHOICE");


        title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        //--------------------------------------------------------
// edit  contatori da modificare


        precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText) findViewById(R.id.EditContatoreAttuale);
        prezzo = (EditText) findViewById(R.id.EditStaticoContPrezzo);

        SaveCont = (Button) findViewById(R.id.ButtonSalvaIncasso);

        Annulla = (Button) findViewById(R.id.ButtonAnnullaIncasso);


        ButtonBack = (Button) findViewById(R.id.ButtonBack);
        ButtonForward = (Button) findViewById(R.id.ButtonForward);

        ClsLocale curLocale = Costanti.curLocale;
        String curAppCode = Costanti.curAppCode;
        curApp = curLocale.Apparecchi.Item(curAppCode);

        ColContatori Contatori = new ColContatori();
        Contatori = curApp.Contatori;


        ContCode = Choice;
        title.setText(curApp.Nome + "   " + GetContName(ContCode));
        // When the code is not in the collection, the fields stay empty and no text watcher is
        // attached.
        if (Contatori.KeyExist(ContCode)) {
            curCont = new ClsContatore();
            curCont = Contatori.Item(ContCode);


            precedente.setText(utility.ConvertDouble(curCont.cnOld));
            parziale.setText(utility.ConvertDouble(curCont.Parziale()));

            // A reading of zero or less is shown empty so the user types a fresh value.
            if (curCont.cnNew > 0) {
                attuale.setText(utility.ConvertDouble(curCont.cnNew));
            } else {
                attuale.setText("");
            }
            attuale.requestFocus();
            // Tapping the field clears it for a new entry.
            attuale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attuale.setText("");
                }
            });
            attuale.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String att = attuale.getText().toString();
                    // Empty text is skipped, so clearing the field keeps the last partial; e.g.
                    // previous 1200 and typed 1350 give a partial of 150.
                    if (!att.isEmpty()) {
                        double actValue = utility.getDouble(att);
                        double parz = actValue - curCont.cnOld;
                        parziale.setText(utility.ConvertDouble(parz));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            prezzo.setText(utility.ConvertDouble(curCont.Prezzo));

        }
        // Switches ContCode to the temp copy when BLOFOTO is on, so later saves write to that
        // copy.
        creaContatoreTemp(curApp.Contatori.Item(ContCode));
        ButtonBack.setOnClickListener(this);
        ButtonForward.setOnClickListener(this);
        SaveCont.setOnClickListener(this);
        Annulla.setOnClickListener(this);


        // On a blocked venue with a meter limit (limiteBloccoCnt not -1), navigation is hidden and
        // SAVE_CONTATORE closes the screen after a completed save.
        if (!Costanti.curLocale.canWork() && Costanti.curLocale.limiteBloccoCnt != -1) {
            ButtonBack.setVisibility(View.GONE);
            ButtonForward.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                Costanti.curLocale.ExecuteRientroForzato(Costanti.applicationContext);
                // Closes here only when the venue can work or has no meter limit; in the other
                // case SAVE_CONTATORE has already called finish after a completed save.
                if (Costanti.curLocale.canWork() || (!Costanti.curLocale.canWork() && Costanti.curLocale.limiteBloccoCnt == -1)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Maps C1 to C4 to 1 to 4 and asks the device for that meter's display name; any other code, a
     * suffixed one included, gives an empty string.
     */
    public String GetContName(String Cod) {
        String temp = "";
        int cont = 0;
        if (Cod.equals("C1")) {
            cont = 1;
        } else if (Cod.equals("C2")) {
            cont = 2;
        } else if (Cod.equals("C3")) {
            cont = 3;
        } else if (Cod.equals("C4")) {
            cont = 4;
        }
        if (cont != 0) {
            temp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).TipoIncassoNomeContatore(cont);
        }
        return temp;
    }

    /**
     * Codes other than C1..C4 map to 1; the temp_foto suffix is ignored.
     */
    public int GetContIndex(String Cod) {
        int temp = 1;
        // Stripping the suffix lets navigation work on a temp copy, e.g. "C2temp_foto" gives 2.
        if (Cod.endsWith("temp_foto")) {
            Cod = Cod.substring(0, Cod.length() - "temp_foto".length());
        }
        if (Cod.equals("C1")) {
            temp = 1;
        } else if (Cod.equals("C2")) {
            temp = 2;
        } else if (Cod.equals("C3")) {
            temp = 3;
        } else if (Cod.equals("C4")) {
            temp = 4;
        }

        return temp;
    }


    /**
     * Saves the venue, then, if the meter index is above 1, saves the current meter and loads
     * "C(n-1)", e.g. "C3" loads "C2". At C1 it only saves and shows a message.
     */
    public void GoBack(String kCont) {
        Costanti.curLocale.SENT = 0;
        SaveFiles.SaveLocale(Costanti.curLocale);
        if (GetContIndex(kCont) > 1) {
            ContCode = kCont;
            SAVE_CONTATORE();
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
            int contatore = GetContIndex(kCont) - 1;
            // When the previous meter is missing, the fields and ContCode stay on the current
            // meter.
            if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist("C" + contatore)) {
                ClsContatore valCont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item("C" + contatore);
                curCont = valCont;
                ContCode = "C" + contatore;
                // Runs after ContCode is set, so any suffix is added to the new code.
                creaContatoreTemp(valCont);
                title.setText(curApp.Nome + "  " + GetContName("C" + contatore));
                if (valCont.cnNew == 0) {
                    attuale.setText("");
                } else {
                    attuale.setText(utility.ConvertDouble(valCont.cnNew));
                }
                precedente.setText(utility.ConvertDouble(valCont.cnOld));
                parziale.setText(utility.ConvertDouble(valCont.Parziale()));


                prezzo.setText(utility.ConvertDouble(valCont.Prezzo));
                // A fresh tap-to-clear listener is attached; the text watcher keeps working
                // because it reads curCont, already updated above.
                attuale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attuale.setText("");
                    }
                });
            }

        } else {
            ContCode = kCont;
            SAVE_CONTATORE();
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
        }

    }

    public void GoForward(String kCont) {
        // The upper bound is the device's meter count; e.g. with 3 meters, "C3" takes the last
        // branch.
        int TotCont = curApp.TipoIncassoNumContatori();
        if (GetContIndex(kCont) < TotCont) {
            ContCode = kCont;
            SAVE_CONTATORE();
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
            int contatore = GetContIndex(kCont) + 1;
            if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist("C" + contatore)) {
                ClsContatore valCont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item("C" + contatore);
                curCont = valCont;
                ContCode = "C" + contatore;
                creaContatoreTemp(valCont);
                title.setText(curApp.Nome + "  " + GetContName("C" + contatore));
                if (valCont.cnNew == 0) {
                    attuale.setText("");
                } else {
                    attuale.setText(utility.ConvertDouble(valCont.cnNew));
                }
                precedente.setText(utility.ConvertDouble(valCont.cnOld));
                parziale.setText(utility.ConvertDouble(valCont.Parziale()));


                prezzo.setText(utility.ConvertDouble(valCont.Prezzo));
                attuale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attuale.setText("");
                    }
                });
            }
        } else {
            ContCode = kCont;
            SAVE_CONTATORE();
            // On the last meter the save also switches the device on, runs the LDS and incasso
            // withdrawals on the venue and then writes the venue, in that order.
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecutePrelievoIncasso(this);
            SaveFiles.SaveLocale(Costanti.curLocale);
            Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On a blocked venue, C1 checks function 6 and C2 checks function 7 against the typed amount;
     * when neither freeFunction nor a pending authorization allows it, the authorization screen
     * opens and nothing is saved.
     */
    public void SAVE_CONTATORE() {
        double importo = utility.getDouble(attuale.getText().toString());
        if (!Costanti.curLocale.canWork() && ContCode.equals("C1") && !Costanti.curLocale.freeFunction(6,importo)  && !Costanti.canSaveAuth) {
            Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
            intent.putExtra("AUTH_VALUES_FUNZIONE", 6);
            intent.putExtra("AUTH_VALUES_IMPORTO", importo);
            startActivity(intent);
            return;
        } else if (!Costanti.curLocale.canWork() && ContCode.equals("C2") && !Costanti.curLocale.freeFunction(7,importo)  && !Costanti.canSaveAuth) {
            Intent intent = new Intent(this, ActivityCodiceAutorizzazione.class);
            intent.putExtra("AUTH_VALUES_FUNZIONE", 7);
            intent.putExtra("AUTH_VALUES_IMPORTO", importo);
            startActivity(intent);
            return;
        }

        // One authorization covers a single save.
        Costanti.canSaveAuth = false;

        Costanti.curLocale.SENT = 0;
        // Marks the device reading as manual.
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).LetturaAutomatica = ClsApparecchio.LETTURA_MANUALE;

        if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist(ContCode)) {
            Double val = utility.getDouble(attuale.getText().toString());
            ClsContatore ContOld = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode);
            // The old value is kept as text, or "0" when there was no positive reading, for the
            // log entry.
            String strValOld = ContOld.cnNew > 0 ? utility.ConvertDouble(ContOld.cnNew) : "0";
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode).cnNew = val;

            ClsApparecchio curApparecchio=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
            // Builds a log entry with the device label, meter type, new value and previous value.
            new ClsLogItem(curApparecchio.Etichetta()+" "+ContOld.Tipo,"Inserimento o modifica contatore","I",0L,utility.ConvertDouble(val),strValOld);

            if (curApp.IncassoNegativo()) {
                Costanti.AlertIncassoNegativo = true;
            }
            // With BLOFOTO on the device is reset instead of being switched on.
            if (utility.MAIN_GetSetting("BLOFOTO") > 0) {
                Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Reset(true);
            } else {
                Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
            }


            Costanti.IsModi = true;
        }

        // RESULT_OK is set even when the meter key is absent.
        setResult(RESULT_OK);


        // Saving the real meter drops any temp copy left for it.
        if(!ContCode.endsWith("temp_foto")){
            curApp.Contatori.Remove(ContCode+"temp_foto");
        }

        // A blocked venue with a meter limit closes the screen after every completed save.
        if (!Costanti.curLocale.canWork() && Costanti.curLocale.limiteBloccoCnt != -1) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the save that waited for authorization; the flag is cleared after, so it runs
        // once.
        if (Costanti.resumedByAuth) {
            SAVE_CONTATORE();
            Costanti.resumedByAuth = false;
        }
    }

    /**
     * With BLOFOTO on, clones the meter under key+"temp_foto" (added only if not present) and
     * appends the suffix to ContCode; with it off nothing changes.
     */
    private void creaContatoreTemp(ClsContatore valCont) {
        if (utility.MAIN_GetSetting("BLOFOTO") > 0) {
            if(!valCont.Key.endsWith("temp_foto")) {
                ClsContatore cont_temp = valCont.cloneMe();
                cont_temp.Key = cont_temp.Key + "temp_foto";
                cont_temp.Tipo = cont_temp.Tipo + "temp_foto";
                curApp.Contatori.addIfNotExist(cont_temp);
            }
            ContCode = ContCode + "temp_foto";
        }
    }
}
