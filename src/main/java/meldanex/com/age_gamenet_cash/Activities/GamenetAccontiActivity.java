/*
 * Android screen for the "N"-type advance of the location held in Costanti.curLocale. onCreate
 * puts the location's devices that have both C1G and C2G counters into a local collection, which
 * the adapter shows as a list. onResume adds up each listed device's "N" advance into the
 * theoretical field. Tapping a row, or picking a device on the selection screen, opens the device
 * editor, and its result adds that device to the list or removes it. Confirming replaces the
 * location's "N" advance with a new record and saves, deleting removes every "N" advance and
 * saves, and both then finish.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.GamenetApparecchiAdapter;
import meldanex.com.age_gamenet_cash.Graphics.GamenetField;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GamenetAccontiActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //Keys intent
    public static final  String INTENT_ID = "id";
    /**
     * Key for an ArrayList<Long> of the IdDb values of the listed devices, sent to the selection
     * and counting screens.
     */
    public static final  String INTENT_APPARECCHI_OK_IDS = "apparecchiOkIds";


    /**
     * Result codes returned by the device editor; they are only checked for
     * REQUEST_CONFERMA_APPARECCHIO.
     */
    public static final int RESULT_CONFERMA_APPARECCHIO = 1;
    public static final int RESULT_ELIMINA_APPARECCHIO = 2;

    //Requests for activity result
    public static final int REQUEST_SELEZIONA_APPARECCHIO = 1;
    public static final int REQUEST_CONFERMA_APPARECCHIO = 2;

    /**
     * Shared with apparecchiAdapter, so every change must be followed by notifyDataSetChanged to
     * refresh the list.
     */
    private ColApparecchi colApparecchi = new ColApparecchi();
    private GamenetApparecchiAdapter apparecchiAdapter;
    private GamenetField accontoTeorico;
    private GamenetField accontoLocale;
    private GamenetField awp;
    private Button eliminaAcconto;
    private Button conteggia;
    private Button aggiungiAwp;
    private Button confermaAcconto;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A device chosen on the selection screen goes straight to the editor, and the editor's
        // result then decides whether it joins or leaves the list; other request or result codes
        // are ignored.
        switch (requestCode) {
            case REQUEST_SELEZIONA_APPARECCHIO:
                if (resultCode == Activity.RESULT_OK) {
                    long IdDb = data.getLongExtra(INTENT_ID, 0);
                    modificaApparecchio(IdDb);
                }
                break;
            case REQUEST_CONFERMA_APPARECCHIO:
                if(resultCode == RESULT_CONFERMA_APPARECCHIO) {
                    long IdDb = data.getLongExtra(INTENT_ID, 0);
                    // The Exist check keeps a device from being added twice when an already listed
                    // device is edited again.
                    if (!colApparecchi.Exist(IdDb)) {
                        colApparecchi.Add(Costanti.curLocale.Apparecchi.Item(IdDb));
                        apparecchiAdapter.notifyDataSetChanged();
                    }
                }
                else if(resultCode == RESULT_ELIMINA_APPARECCHIO) {
                    long IdDb = data.getLongExtra(INTENT_ID, 0);

                    // Remove works on collection keys, so the IdDb is first turned into its key
                    // with getMColKey.
                    colApparecchi.Remove(colApparecchi.getMColKey(IdDb));

                    apparecchiAdapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the "si" answer reaches the superclass back handling; "no" just closes the dialog
        // and the screen stays open.
        utility.showAlert(this, R.string.title_attenzione, R.string.message_back, false, R.string.si, (dialogInterface, i) -> {
            super.onBackPressed();
        }, R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        if (v == aggiungiAwp) {
            ArrayList<Long> exist = new ArrayList<>();
            // Collects IdDb values by walking keys A1 through A<Count>, the same key scheme
            // onCreate reads from the location.
            for (int i = 1; i <= colApparecchi.Count(); i++) {
                String keyItem = "A" + i;
                exist.add(colApparecchi.Item(keyItem).IdDb);
            }
            Intent intent = new Intent(this, GamenetSelezionaApparecchioActivity.class);
            intent.putExtra(INTENT_APPARECCHI_OK_IDS, exist);
            // The chosen device comes back in onActivityResult under
            // REQUEST_SELEZIONA_APPARECCHIO.
            startActivityForResult(intent, REQUEST_SELEZIONA_APPARECCHIO);
        }
        else if (v == confermaAcconto) {
            confermaLocale();
        }
        else if (v == conteggia) {
            ArrayList<Long> exist = new ArrayList<>();
            for (int i = 1; i <= colApparecchi.Count(); i++) {
                String keyItem = "A" + i;
                exist.add(colApparecchi.Item(keyItem).IdDb);
            }
            Intent intent = new Intent(this, GamenetConteggioActivity.class);
            intent.putExtra(INTENT_APPARECCHI_OK_IDS, exist);
            // Started without a request code, so the counting screen returns nothing to this
            // screen.
            startActivity(intent);
        }
        else if (v == eliminaAcconto) {
            // The "N" advances are removed only after the user confirms.
            utility.showAlert(this, R.string.title_attenzione, R.string.message_eliminazione_acconto, false, R.string.si, (dialogInterface, i) -> {
                eliminaLocale();
            }, R.string.no, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<ClsApparecchio> inattiviLocali = new ArrayList<>();
        for (int i = 1; i <= Costanti.curLocale.Apparecchi.Count(); i++) {
            ClsApparecchio cls = Costanti.curLocale.Apparecchi.Item("A" + i);
            // A device is listed only if it has both the C1G and C2G counters.
            if (cls.Contatori.KeyExist("C1G") && cls.Contatori.KeyExist("C2G")) {
                colApparecchi.Add(cls);
            }
        }
        apparecchiAdapter = new GamenetApparecchiAdapter (this, colApparecchi, null);

        setContentView(R.layout.activity_gamenet_acconti);

        TextView tNome = (TextView) findViewById(R.id.nome);
        tNome.setText(Costanti.curLocale.Nome);

        TextView tIndirizzo = (TextView) findViewById(R.id.indirizzo);
        tIndirizzo.setText(Costanti.curLocale.Indirizzo);

        accontoTeorico = (GamenetField) findViewById(R.id.acconto_teorico);
        // Initial value from SaldoAcconti; onResume overwrites it with the sum from
        // calcolaAccontoTeorico.
        accontoTeorico.setFormattedValue(Costanti.curLocale.SaldoAcconti(0L, 0L), 0);
        accontoLocale = (GamenetField) findViewById(R.id.acconto_locale);
        // Computed once, from the onCreate theoretical value minus the location's "N" total, e.g.
        // 500 - 200 = 300; it is not recomputed on resume.
        accontoLocale.setFormattedValue(accontoTeorico.getNumberValue().doubleValue() - Costanti.curLocale.Acconti.Totale("N", 0L), 0);
        awp = (GamenetField) findViewById(R.id.awp);

        eliminaAcconto = (Button) findViewById(R.id.elimina_acconto);
        eliminaAcconto.setOnClickListener(this);
        // The delete button appears only when the local advance is positive.
        eliminaAcconto.setVisibility(accontoLocale.getNumberValue().doubleValue() > 0 ? View.VISIBLE : View.GONE);
        conteggia = (Button) findViewById(R.id.conteggia);
        conteggia.setOnClickListener(this);
        aggiungiAwp = (Button) findViewById(R.id.aggiungi_awp);
        aggiungiAwp.setOnClickListener(this);
        confermaAcconto = (Button) findViewById(R.id.conferma_acconto);
        confermaAcconto.setOnClickListener(this);

        ListView lista = (ListView) findViewById(R.id.lista_apparecchi);
        lista.setAdapter(apparecchiAdapter);

        lista.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the sum reflects devices the editor added or
        // removed.
        calcolaAccontoTeorico();
        awp.setValue(String.valueOf(colApparecchi.Count()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's row id is used as the device IdDb.
        modificaApparecchio(l);
    }

    private void calcolaAccontoTeorico() {
        double acconto = 0;
        for (int i = 1; i <= colApparecchi.Count(); i++) {
            String keyItem = "A" + i;
            // Expects every listed device to have an "N" advance entry; amounts of 100 and 250
            // give 350.
            acconto += colApparecchi.Item(keyItem).Acconti.Item("N").Importo;
        }

        accontoTeorico.setFormattedValue(acconto, 0);
    }

    private void modificaApparecchio (long idDb) {
        Intent intent = new Intent(this, GamenetApparecchioActivity.class);
        intent.putExtra(INTENT_ID, idDb);
        startActivityForResult(intent, REQUEST_CONFERMA_APPARECCHIO);
    }

    private void confermaLocale() {
        ClsAcconto cls =  new ClsAcconto();
        cls.Data = utility.GetCurrentDate();
        // The stored amount is theoretical minus local, e.g. 350 - 300 = 50.
        cls.Importo = accontoTeorico.getNumberValue().doubleValue() - accontoLocale.getNumberValue().doubleValue();
        cls.Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
        cls.Tipo = "N";
        // Removing the old "N" entry before adding keeps a single "N" advance per location.
        Costanti.curLocale.Acconti.Remove("N");
        Costanti.curLocale.Acconti.Add(cls);
        SaveFiles.SaveLocale(Costanti.curLocale);
        finish();
    }

    private void eliminaLocale() {

        // Iterates over a copy of the keys, so removing entries does not change the set being
        // looped over.
        Set<String> acconti = new HashSet<>(Costanti.curLocale.Acconti.mCol.keySet());
        for (String key : acconti){
            ClsAcconto a = Costanti.curLocale.Acconti.Item(key);
            if (a.Tipo.equals("N")) {
                Costanti.curLocale.Acconti.Remove(key);
                // The location is saved after each removal, not once at the end.
                SaveFiles.SaveLocale(Costanti.curLocale);
            }
        }
        finish();
    }
}
