/*
 * Adds, edits or deletes one change entry (ClsChange) of the device found under
 * Costanti.curAppCode in Costanti.curLocale. The two spinners write a type code ("I" or "R") and a
 * denomination code into the working object CurChange. GetTaglioCode and GetTaglioIndex convert
 * between spinner position and code. When Costanti.curChange is set at startup the screen edits
 * that entry; otherwise it adds a new one. Saving rejects amounts not above 0 and keeps one entry
 * per GetKey() value, opening a dialog that switches to the existing entry on a clash.
 * SetEditDynamic persists the locale, resets the form and shows the running totals, and the "save
 * and add" checkbox keeps the screen open for the next entry.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsChange;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class InserimentoVariazioneDettaglio extends AppCompatActivity implements View.OnClickListener {

    /**
     * Positions of SpinnerTaglio match TaglioItems and the 0-9 cases of GetTaglioCode and
     * GetTaglioIndex.
     */
    private Spinner SpinnerTipo, SpinnerTaglio;
    private EditText EditImporto, EditIntrodotto, EditRitirato;
    private Button ButtonSalva, ButtonAnnulla,ButtonElimina, ButtonGoForward, ButtonGoBack;
    private  CheckBox SaveAdd;
    /**
     * Working copy bound to the form; Costanti.curChange is the stored entry being edited, or null
     * while adding.
     */
    private ClsChange CurChange;

    private final String[] TipoItems =
            {"Introdotto", "Ritirato"};
    /**
     * The order here must match GetTaglioCode: for example, index 2 "50 Euro" is code "B50" and
     * index 9 "50 cent" is code "M50".
     */
    private final String[] TaglioItems =
            {"Banconote", "100 Euro", "50 Euro", "20 Euro","10 Euro", "5 Euro","Monete",
            "2 Euro", "1 Euro","50 cent"};

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inserimento_dettagliato_variazioni);
        getSupportActionBar().hide();
        CurChange = new ClsChange();

        EditImporto = (EditText)findViewById(R.id.EditImportoVariazione);
        SpinnerTipo = (Spinner)findViewById(R.id.SpinnerTipoOperazione);
        SpinnerTaglio = (Spinner)findViewById(R.id.SpinnerTaglioVariazione);
        ButtonSalva = (Button)findViewById(R.id.ButtonSalvaVariazione);
        ButtonAnnulla = (Button)findViewById(R.id.ButtonAnnullaVariazione);
        ButtonElimina = (Button)findViewById(R.id.ButtonEliminaElemento);
        EditIntrodotto = (EditText)findViewById(R.id.EditImportoIntrodotto);
        EditRitirato = (EditText)findViewById(R.id.EditImportoRitirato);
        ButtonGoForward = (Button)findViewById(R.id.ButtonForward);
        ButtonGoBack = (Button)findViewById(R.id.ButtonBack);
        // Both navigation buttons are hidden, and onClick has no case for them.
        ButtonGoBack.setVisibility(View.GONE);
        ButtonGoForward.setVisibility(View.GONE);
        SaveAdd = (CheckBox)findViewById(R.id.CheckSaveAndAdd);



        ArrayAdapter<String> Taglio =
                new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText,TaglioItems);
        SpinnerTaglio.setAdapter(Taglio);

        ArrayAdapter<String> TipoOperazione =
                new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText,TipoItems);
        SpinnerTipo.setAdapter(TipoOperazione);

        // Runs before the prefill below. It persists the locale, writes "0" into the amount field
        // and shows the totals, and the edit-mode prefill then overwrites the amount.
        SetEditDynamic(); //Importi nelle textView
        EditImporto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditImporto.setText("");
            }
        });

        SpinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0: //TIPO ("I","R")
                        // These codes are the ones SetEditDynamic passes to Change.Totale to sum
                        // introduced and withdrawn amounts.
                        CurChange.Tipo = "I";
                        break;
                    case 1:
                        CurChange.Tipo = "R";
                        break;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the stored entry's type in edit mode, otherwise to "I", the code
                // of position 0.
                if (Costanti.curChange==null) {
                    CurChange.Tipo = "I";
                }
                else{
                    CurChange.Tipo = Costanti.curChange.Tipo;
                }
            }
        });

        SpinnerTaglio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, position 3 stores "B20".
                CurChange.Taglio = GetTaglioCode(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (Costanti.curChange==null) {
                    CurChange.Taglio = "BG";
                }
                else{
                    CurChange.Taglio = Costanti.curChange.Taglio;
                }
            }
        });

        // Edit mode: the form takes the stored entry's values, and only in this mode is the delete
        // button shown.
        if (Costanti.curChange!=null){
            EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));

            // Only "R" needs a selection change, because SetEditDynamic has already put the type
            // spinner at position 0 ("I").
            if (Costanti.curChange.Tipo.equals("R")){
                SpinnerTipo.setSelection(1);
            }
            // For example, a stored "B20" gives index 3, "20 Euro", and the selection listener
            // then writes "B20" back into CurChange.Taglio.
            SpinnerTaglio.setSelection(GetTaglioIndex(Costanti.curChange.Taglio));
            ButtonElimina.setVisibility(View.VISIBLE);

        }

        ButtonSalva.setOnClickListener(this);
        ButtonAnnulla.setOnClickListener(this);
        ButtonElimina.setOnClickListener(this);
        ButtonGoForward.setOnClickListener(this);
        ButtonGoBack.setOnClickListener(this);
        EditImporto.requestFocus();
    }

    /**
     * Inverse of GetTaglioCode. Any unrecognised code falls through to 0, the same as "BG".
     */
    public int GetTaglioIndex(String code){
        int ret = 0;
        if (code.equals("BG")) //TIPO ("B100","M50","B50"...)
        {
            ret = 0;
        }
        else if (code.equals("B100"))
        {
            ret = 1;
        }
        else if (code.equals("B50"))
        {
            ret = 2;
        }
        else if (code.equals("B20"))
        {
            ret = 3;
        }
        else if (code.equals("B10"))
        {
            ret = 4;
        }
        else if (code.equals("B5"))
        {
            ret = 5;
        }
        else if (code.equals("MG"))
        {
            ret = 6;
        }
        else if (code.equals("M2"))
        {
            ret = 7;
        }
        else if (code.equals("M1"))
        {
            ret = 8;
        }
        else if (code.equals("M50"))
        {
            ret = 9;
        }
        return ret;
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.ButtonAnnullaVariazione: //esco
                finish();
                break;

            // Removes the entry being edited, under its stored key.
            case R.id.ButtonEliminaElemento:
                // Relies on Costanti.curChange being set, which holds because the delete button is
                // made visible only in edit mode.
                Costanti.curLocale.
                        Apparecchi.Item(Costanti.curAppCode).
                        Change.Remove(Costanti.curChange.Key);
                Costanti.IsModi = true;
                finish();
                break;

            case R.id.ButtonSalvaVariazione:

                // The amount is read only on save, while type and denomination were already set by
                // the spinner listeners.
                CurChange.Importo = utility.getDouble(EditImporto.getText().toString());
                // Zero, a negative number or whatever utility.getDouble returns below 1 cent leads
                // to the "invalid amount" alert.
                if (CurChange.Importo>0) {

                    if (Costanti.curChange == null) //aggiungo variazione
                    {
                        // The key check keeps one entry per GetKey() value; a clash opens the
                        // dialog instead of adding a second entry.
                        if (!Costanti.curLocale.
                                Apparecchi.Item(Costanti.curAppCode).
                                Change.KeyExist(CurChange.GetKey())) {

                            // The key is stored on the object before Add so that a later Remove
                            // can find it by Key.
                            CurChange.Key = CurChange.GetKey();

                            ClsApparecchio curApp =
                                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);

                            Costanti.curLocale.
                                    Apparecchi.Item(Costanti.curAppCode).
                                    Change.Add(CurChange);

                            // The insert record carries operation "I" and "0" as the previous
                            // amount.
                            ClsLogItem cls = new ClsLogItem(
                                    curApp.Etichetta() + " " + CurChange.TipoText(),
                                    "Inserimento variazione change",
                                    "I",
                                    0,
                                    utility.ConvertDouble(CurChange.Importo),
                                    "0"
                            );

                            // With the checkbox ticked, SetEditDynamic saves and clears the form
                            // for another entry; otherwise the device is refreshed and the screen
                            // closes.
                            if (SaveAdd.isChecked()) //nuovo
                            {
                                SetEditDynamic();
                                Toast.makeText(this, "Variazione salvata", Toast.LENGTH_SHORT).show();

                            }
                            else {
                                Costanti.curLocale.
                                        Apparecchi.Item(Costanti.curAppCode).Refresh();
                                Costanti.IsModi = true;
                                finish();
                            }
                        }
                        else{

                            //setto sulla variabile globale l'elemento trovato quindi lo modifico
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle("Attenzione..");
                            alert.setMessage("Elemento di questo tipo gia' presente. Modificare quello esistente");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Pointing Costanti.curChange at the existing entry makes the
                                    // next save take the edit branch. Only the amount field is
                                    // refreshed from it.
                                    Costanti.curChange =
                                            Costanti.curLocale.
                                                    Apparecchi.Item(Costanti.curAppCode).Change.
                                            Item(CurChange.GetKey());

                                    EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));
                                }
                            });

                            alert.create().show();

                        }

                    } else {
                        //modifico variazione
                        String LogOldImport = utility.ConvertDouble(Costanti.curChange.Importo);

                        // Removing first keeps the key check from matching the entry itself.
                        // Changing only the amount keeps the same key, finds no clash and passes.
                        Costanti.curLocale.
                                Apparecchi.Item(Costanti.curAppCode).
                                Change.Remove(Costanti.curChange.Key);

                        if (!Costanti.curLocale.
                                Apparecchi.Item(Costanti.curAppCode).
                                Change.KeyExist(CurChange.GetKey())) {

                            // The stored object is updated in place and re-added under its
                            // possibly new key, so references to it stay valid.
                            Costanti.curChange.Importo = CurChange.Importo;
                            Costanti.curChange.Taglio = CurChange.Taglio;
                            Costanti.curChange.Tipo = CurChange.Tipo;
                            Costanti.curChange.Key = CurChange.GetKey();

                            ClsApparecchio curApp =
                                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);

                            Costanti.curLocale.
                                    Apparecchi.Item(Costanti.curAppCode).
                                    Change.Add(Costanti.curChange);

                            Costanti.IsModi = true;

                            ClsLogItem cls = new ClsLogItem(
                                    curApp.Etichetta() + " " + CurChange.TipoText(),
                                    "Modifica variazione change",
                                    "M",
                                    0,
                                    utility.ConvertDouble(CurChange.Importo),
                                    LogOldImport
                                    );

                            if (SaveAdd.isChecked()) {
                                SetEditDynamic();
                                // Clearing curChange returns the screen to add mode, and hiding
                                // the delete button matches that mode.
                                Costanti.curChange = null;
                                ButtonElimina.setVisibility(View.GONE);
                                Toast.makeText(this, "Variazione salvata", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Costanti.curLocale.
                                        Apparecchi.Item(Costanti.curAppCode).Refresh();
                                Costanti.IsModi = true;
                                finish();
                            }
                        }
                        else {
                            // Puts back the entry removed above, unchanged, so a clash leaves the
                            // collection as it was before the dialog.
                            Costanti.curLocale.
                                    Apparecchi.Item(Costanti.curAppCode).
                                    Change.Add(Costanti.curChange);
                            //setto sulla variabile globale l'elemento trovato quindi lo modifico
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle("Attenzione..");
                            alert.setMessage("Elemento di questo tipo gia' presente. Modificare quello esistente");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Costanti.curChange =
                                            Costanti.curLocale.
                                                    Apparecchi.Item(Costanti.curAppCode).Change.
                                                    Item(CurChange.GetKey());

                                    EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));
                                }
                            });
                            alert.create().show();
                        }
                    }
                }
                else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Attenzione...");
                    alert.setMessage("L'importo inserito non è valido");
                    alert.create().show();
                }
                break;
        }
    }

    public void GoForward(int tipo){

        if (tipo<Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).
                Change.Count())
        {
            Toast.makeText(this, "Non sono presenti ulteriori variazioni", Toast.LENGTH_SHORT).show();

        }

    }

    public void GoBack(int tipo){

        // Shows the "no more entries" toast only when tipo is 1.
        if (tipo==1) {
            Toast.makeText(this, "Non sono presenti ulteriori variazione", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called at startup and after each save-and-add. It calls SetOn on the device and persists the
     * locale with SENT reset to 0, then resets the form and shows totals for types "I" and "R".
     */
    public void SetEditDynamic(){

        Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
        // Reset before SaveLocale, so the saved copy carries SENT = 0.
        Costanti.curLocale.SENT = 0;

        SaveFiles.SaveLocale(Costanti.curLocale);

        // The amount field restarts at 0 for the next entry.
        EditImporto.setText("0");
        double appI =  Costanti.curLocale.
                Apparecchi.Item(Costanti.curAppCode).
                Change.Totale("I");

        double appR =  Costanti.curLocale.
                Apparecchi.Item(Costanti.curAppCode).
                Change.Totale("R");

        // Both spinners return to position 0, so the new CurChange below has to match "I" and
        // "BG".
        SpinnerTaglio.setSelection(0);
        SpinnerTipo.setSelection(0);

        EditRitirato.setText(utility.ConvertDoubleGraph(appR));
        EditIntrodotto.setText(utility.ConvertDoubleGraph(appI));
        // A fresh instance for the next entry, rather than reusing the object just passed to
        // Change.Add. It takes the values of the spinners just set to 0, because no selection
        // callback fires when a spinner was already there.
        CurChange = new ClsChange();
        CurChange.Tipo = "I";
        CurChange.Taglio = GetTaglioCode(0);
    }

    /**
     * Positions 1-5 are banknotes and 6-9 are coins, as in TaglioItems. An index outside 0-9
     * returns an empty string.
     */
    public String GetTaglioCode(int i){
        String ret = "";
        switch (i){
            case 0:
                ret = "BG";
                break;

            case 1: //BIGLIETTI
                ret = "B100";
                break;

            case 2:
                ret = "B50";
                break;

            case 3:
                ret = "B20";
                break;

            case 4:
                ret = "B10";
                break;

            case 5:
                ret = "B5";
                break;

            case 6: //MONETE
                ret = "MG"; //monete in generale
                break;
            case 7:
                ret = "M2";
                break;

            case 8:
                ret = "M1";
                break;

            case 9:
                ret = "M50";
                break;
        }
        return ret;
    }
}
