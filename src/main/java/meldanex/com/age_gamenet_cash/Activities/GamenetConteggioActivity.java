/*
 * Lets the user count coins by denomination for the machines whose ids arrive in the intent,
 * storing each count as a counter on the machine and saving the current venue. onCreate keeps only
 * the "NSL" machines whose IdDb is among those ids, then sets up the machine list, the
 * denomination spinner and the three number fields. Choosing a machine or a denomination calls
 * caricaContatore, which fills iniziale from the static running quantity of that denomination and
 * finale from any stored count. Every edit of iniziale or finale recomputes parziale as finale
 * minus iniziale. Assegna stores parziale as counter "C<position>CON" and moves the running
 * quantity up to finale; Pulisci undoes all of this after a confirmation.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.GamenetApparecchiAdapter;
import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class GamenetConteggioActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * The spinner position is also the counter key suffix: positions 0, 1 and 2 read and write
     * C0CON, C1CON and C2CON, so reordering this array changes which counter each denomination
     * uses. Because qta is static, the running quantities survive as long as the process does and
     * are shared by every instance of this screen.
     */
    private final static Taglio[] TAGLI = {
            new Taglio("0,50 €", 0.5), new Taglio("1,00 €", 1.0), new Taglio("2,00 €", 2.0)
    };
    private Button bAssegna;
    private Button bPulisci;
    private Button bChiudi;
    private Button bRiepilogo;
    /**
     * Holds only the machines picked in onCreate, in the order of the "NSL" list.
     */
    private ColApparecchi colApparecchi = new ColApparecchi();
    @SuppressWarnings("FieldCanBeLocal")
    private ListView listaApparecchi;
    private GamenetApparecchiAdapter apparecchiAdapter;
    private Spinner tagli;
    private GamenetField parziale;
    private GamenetField iniziale;
    private GamenetField finale;
    /**
     * Gets a machine's IdDb on every Assegna press, so pressing twice on the same machine adds the
     * id twice.
     */
    private ArrayList<Long> apparecchiOkIds = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent thisIntent = getIntent();
        // The caller must put an ArrayList<Long> under "apparecchiOkIds"; the loop below iterates
        // it without a null check.
        ArrayList<Long> ids = (ArrayList<Long>) thisIntent.getSerializableExtra("apparecchiOkIds");
        ColApparecchi appList;
        appList = GetLists.GetAppListCol(Costanti.curLocale, "NSL");
        // Items are keyed "A1" to "An", starting at 1. The outer loop keeps the list order, and a
        // machine is added once for each matching id, so a repeated id adds it twice.
        for (int i = 1; i <= appList.Count(); i++) {
            for (long id : ids) {
                if (appList.Item("A" + i).IdDb == id) {
                    colApparecchi.Add(appList.Item("A" + i));
                }
            }
        }
        // The adapter receives the filtered machines together with the full id list from the
        // intent.
        apparecchiAdapter = new GamenetApparecchiAdapter(this, colApparecchi, ids);

        setContentView(R.layout.activity_gamenet_conteggio);
        listaApparecchi = (ListView) findViewById(R.id.lista_apparecchi);
        listaApparecchi.setAdapter(apparecchiAdapter);
        listaApparecchi.setOnItemClickListener(this);

        tagli = (Spinner) findViewById(R.id.tagli);
        ArrayAdapter<Taglio> tagliAdapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_1, TAGLI);
        tagli.setAdapter(tagliAdapter);
        // Position 1 is "1,00 €", so the C1CON counter is the default.
        tagli.setSelection(1);
        tagli.setOnItemSelectedListener(this);

        parziale = (GamenetField) findViewById(R.id.parziale);
        parziale.setValue("0");
        iniziale = (GamenetField) findViewById(R.id.iniziale);
        iniziale.setValue("0");
        finale = (GamenetField) findViewById(R.id.finale);
        finale.setValue("0");

        bAssegna = (Button) findViewById(R.id.assegna);
        bAssegna.setOnClickListener(this);
        bPulisci = (Button) findViewById(R.id.pulisci);
        bPulisci.setOnClickListener(this);
        bChiudi = (Button) findViewById(R.id.chiudi);
        bChiudi.setOnClickListener(this);
        bRiepilogo = (Button) findViewById(R.id.riepilogo);
        bRiepilogo.setOnClickListener(this);

        // The watchers are attached only after the fields are set to "0", so those first writes do
        // not run onTextChanged. parziale is not watched, so writing it from onTextChanged does
        // not call the watcher again.
        iniziale.addTextChangeListener(this);
        finale.addTextChangeListener(this);

        if (apparecchiAdapter.getCount() > 0) {

            // post waits until the list has been laid out before focus and selection are applied.
            // The adapter's own selection is set right away, so Assegna has a machine to act on
            // even before the posted code runs.
            listaApparecchi.post(() -> {

                listaApparecchi.clearFocus();
                apparecchiAdapter.notifyDataSetChanged();
                listaApparecchi.requestFocusFromTouch();
                listaApparecchi.setSelection(0);

            });
            apparecchiAdapter.setSelection(0);

        }

    }

    @Override
    public void onClick(View v) {

        if (v == bAssegna) {

            // -1 means no machine is selected, and the press is ignored.
            if (apparecchiAdapter.getSelection() == -1) return;
            ClsApparecchio appSelezionato = (ClsApparecchio) apparecchiAdapter.getItem(apparecchiAdapter.getSelection());
            // The running quantity of this denomination becomes finale, so the next machine starts
            // from it. For example, with iniziale 0 and finale 120, parziale is 120 and qta
            // becomes 120.
            TAGLI[tagli.getSelectedItemPosition()].qta = finale.getNumberValue().longValue();
            // The old count is removed before the new one is added, so each machine keeps at most
            // one counter per denomination key.
            appSelezionato.Contatori.Remove("C" + tagli.getSelectedItemPosition() + "CON");
            // The machine must already have a "C1" counter. Its clone is used as a template, and
            // Tipo and cnNew are overwritten on the clone.
            ClsContatore cnt = appSelezionato.Contatori.Item("C1").cloneMe();
            cnt.Tipo = "C" + tagli.getSelectedItemPosition() + "CON";
            cnt.cnNew = parziale.getNumberValue().doubleValue();
            appSelezionato.Contatori.Add(cnt);
            apparecchiOkIds.add(appSelezionato.IdDb);
            apparecchiAdapter.notifyDataSetChanged();
            // Reloads the fields from the updated state. In the example above, iniziale becomes
            // 120, and because cnNew is 120, finale becomes 240.
            caricaContatore(appSelezionato.IdDb);
            // Saves the whole current venue to storage, including the counter just replaced.
            SaveFiles.SaveLocale(Costanti.curLocale);

        } else if (v == bChiudi) {

            finish();

        } else if (v == bPulisci) {

            // pulisci runs only when the user answers yes; answering no just closes the dialog.
            utility.showAlert(
                    this, R.string.title_attenzione,
                    R.string.message_pulisci,
                    false,
                    R.string.si,
                    (dialog, which) -> pulisci(),
                    R.string.no,
                    (dialog, which) -> dialog.dismiss()
            );

        } else if (v == bRiepilogo) {

            // The summary screen reads Costanti.curLocale directly, so no extras are passed.
            Intent intent = new Intent(this, GamenetRiepilogoActivity.class);
            startActivity(intent);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's item id is used as the key into Costanti.curLocale.Apparecchi.
        apparecchiAdapter.setSelection(position);
        caricaContatore(apparecchiAdapter.getItemId(position));

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Changing the denomination replays a click on the selected machine, with null views, so
        // the fields show that machine's count for the new denomination.
        if (apparecchiAdapter.getSelection() == -1) return;
        onItemClick(null, null, apparecchiAdapter.getSelection(), 0);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (parziale != null && finale != null && iniziale != null) {

            // longValue drops any fraction. For example, finale 150 and iniziale 120 give "30"; if
            // finale is below iniziale, the result is negative.
            parziale.setValue(String.valueOf(finale.getNumberValue().longValue() - iniziale.getNumberValue().longValue()));

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Removes all three count keys from the listed machines, sets every running quantity back to 0
     * and the spinner back to 1,00 €, then saves. Setting iniziale and finale to "0" also makes
     * the watcher set parziale to 0.
     */
    private void pulisci() {

        for (int i = 1; i <= colApparecchi.Count(); i++) {

            ClsApparecchio appCurr = colApparecchi.Item("A" + i);
            appCurr.Contatori.Remove("C0CON");
            appCurr.Contatori.Remove("C1CON");
            appCurr.Contatori.Remove("C2CON");

        }

        for (int i = 0; i < TAGLI.length; i++) TAGLI[i].qta = 0;

        tagli.setSelection(1);
        iniziale.setValue("0");
        finale.setValue("0");
        SaveFiles.SaveLocale(Costanti.curLocale);

    }

    /**
     * Looks the machine up by id in the current venue rather than in colApparecchi, then reads the
     * count for the selected denomination.
     */
    private void caricaContatore(long id) {

        ClsApparecchio app = Costanti.curLocale.Apparecchi.Item(id);
        iniziale.setValue(String.valueOf(TAGLI[tagli.getSelectedItemPosition()].qta));
        ClsContatore cnt = app.Contatori.Item("C" + tagli.getSelectedItemPosition() + "CON");
        // A count of 0 or less counts as nothing stored: finale copies iniziale, so parziale
        // becomes 0.
        if (cnt.cnNew > 0)
            finale.setValue(String.valueOf(iniziale.getNumberValue().doubleValue() + cnt.cnNew));
        else
            finale.setValue(iniziale.getValue());


    }

    /**
     * Holds one denomination. toString supplies the spinner label, and qta is the running quantity
     * that iniziale is loaded from.
     */
    private static class Taglio {

        public String testo;
        public double valore;
        public double qta;

        public Taglio(String t, double v) {

            testo = t;
            valore = v;

        }

        @Override
        public String toString() {

            return testo;

        }

    }

}
