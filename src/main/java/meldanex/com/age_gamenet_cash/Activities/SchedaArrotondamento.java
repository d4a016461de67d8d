/*
 * Edits or creates one entry of the current locale's Sconti list, held in Costanti.curLocale,
 * using an amount field and four spinners filled from the shared lists in Costanti. onCreate
 * builds the spinners and, when Costanti.curSconto is set, preloads that entry; the spinner
 * listeners keep the chosen ids and type in fields that saveArrotondamento reads. Saving updates
 * the entry under curSconto.Key, adds a new entry, or, when the computed key already exists, loads
 * that entry into curSconto and asks the user to save again. When freeFunction(2, importo) is
 * false and Costanti.canSaveAuth is unset, saving opens ActivityCodiceAutorizzazione and stops;
 * onResume retries once Costanti.resumedByAuth is set. A completed save sets IsModi, reruns the
 * locale's collection calculations, stamps DataIncasso and closes the screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.data.parameters.ClsSocieta;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SchedaArrotondamento extends Activity implements android.view.View.OnClickListener {
    /**
     * Zero means "not linked to a concessionario", which is spinner position 0.
     */
    private long IdConcessionario;
    private long IdSocieta;
    /**
     * One of "C6", "C7" or "BN", set by the type spinner listener or taken from the entry being
     * edited.
     */
    private String Tipo;

    /**
     * Only read in onCreate; saveArrotondamento works on Costanti.curLocale directly.
     */
    private ClsLocale curLocale;
    private Spinner spinnerConcessionario;
    private Spinner spinnerTipo;
    private Spinner spinnerSocieta;
    private Spinner spinnerCausale;
    private EditText ImportoSconto;
    private TextView TipoText;
    private TextView ConcText;
    private TextView causaleText;

    private TextView NomeLocale;
    private TextView IndirizzoLocale;

    private Button ButtonSalva;
    private Button ButtonAnnulla;
    private Button ButtonElimina;

    private ArrayAdapter<String> adapterTipo;
    private ArrayAdapter<String> adapterConcessionario;
    private ArrayAdapter<String> adapterSocieta;
    private ArrayAdapter<String> adapterCausali;

    /**
     * The "SCO" causali; element i is shown at spinner position i + 1 because position 0 holds
     * "(Seleziona)".
     */
    private ArrayList<ItemList> causaliList;
    /**
     * Causale spinner position, where 0 means nothing chosen; getCausaleId subtracts one to index
     * causaliList.
     */
    private int causalePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_inserimento_sosp);
        //ottengo gli items grafici
        TipoText = (TextView) findViewById(R.id.TestoStaticoTipoSospeso);
        ConcText = (TextView) findViewById(R.id.TestoStaticoCausale);
        NomeLocale = (TextView) findViewById(R.id.TestoNomeLocale);
        IndirizzoLocale = (TextView) findViewById(R.id.TestoIndirizzoLocale);
        spinnerConcessionario = (Spinner) findViewById(R.id.SpinnerSceltaCausaleS);
        spinnerTipo = (Spinner) findViewById(R.id.SpinnerTipoSospeso);
        spinnerCausale = (Spinner) findViewById(R.id.spinnerSceltaQuarto);
        spinnerSocieta = (Spinner) findViewById(R.id.SpinnerSceltaSocietaS);
        ImportoSconto = (EditText) findViewById(R.id.EditImportoSospeso);
        ButtonSalva = (Button) findViewById(R.id.ButtonSalvaSospesoSoc);
        ButtonAnnulla = (Button) findViewById(R.id.ButtonAnnullaSospesoSoc);
        ButtonElimina = (Button) findViewById(R.id.ButtonEliminaElemento);

        // The causale label and spinner are made visible for this screen, as the same layout also
        // serves other entry types.
        causaleText = (TextView) findViewById(R.id.testoStaticoquarto);
        causaleText.setVisibility(View.VISIBLE);
        spinnerCausale.setVisibility(View.VISIBLE);

        curLocale = Costanti.curLocale;

        //imposto la label
        TipoText.setText("Tipo Arrotondamento");
        ConcText.setText("Concessionario");

        // imposto i nomi del locale
        NomeLocale.setText(curLocale.Nome);
        IndirizzoLocale.setText(curLocale.Indirizzo);

        causaliList = new ArrayList<ItemList>();
        // Replaces the empty list created on the line above.
        causaliList = GetLists.getCausaleByTipo("SCO");

        ArrayList<String> simpleCausaliList = new ArrayList<String>();
        // The placeholder shifts each causale by one position, which getCausaleId and the edit
        // preload both account for.
        simpleCausaliList.add("(Seleziona)");
        for (int i = 0; i < causaliList.size(); i++)
            simpleCausaliList.add(causaliList.get(i).getTitle());

        adapterCausali = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, simpleCausaliList);

        //creo l'arraylist per contenere tutte le societa da inserire nello spinner
        ArrayList<String> listaSocieta = new ArrayList<String>();
        //ciclo per tutte le societa
        for (int a = 1; a <= Costanti.societa.mSocieta.size(); a++) {

            //verifico che esiste la societa con id
            boolean exist = Costanti.societa.Exist("S" + a);
            // Keys are probed from "S1" to "S<size>"; the societa listener maps position p back to
            // key "S" + (p + 1), so it relies on this order.
            if (exist)
                //inserisco la societa nell'arraylist
                listaSocieta.add(Costanti.societa.Item("S" + a).nome);
        }

        // creo un adapter passando in input l'arraylist di societa
        adapterSocieta = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, listaSocieta);


        //creo l'arraylist per contenere tutti i concessionari da inserire nello spinner
        ArrayList<String> listaConcessionari = new ArrayList<String>();
        // With this placeholder at position 0, the concessionario stored under key "C" + x lands
        // at position x, which the listener relies on.
        listaConcessionari.add("(Non legato a concessionari)");
        //ciclo per tutti i concessionari
        for (int x = 1; x <= Costanti.Concessionari.mConcessionari.size(); x++) {
            //inserisco il concessionario nell'arraylist
            listaConcessionari.add(Costanti.Concessionari.mConcessionari.get("C" + x).nomeConcessionario);
        }

        // creo l'adapter passandogli l'arraylist dei concessionari
        adapterConcessionario = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, listaConcessionari );
        // Label order must match the switch in the type listener: 0 is "C6", 1 is "C7", 2 is "BN".
        adapterTipo = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, new String[] { "Comma 6", "Altri giochi", "Bonus Generico" });

        spinnerTipo
                .setAdapter(adapterTipo);

        //imposto gli adapter degli spinner
        spinnerSocieta.setAdapter(adapterSocieta);
        spinnerConcessionario.setAdapter(adapterConcessionario);
        spinnerCausale.setAdapter(adapterCausali);
        // Edit mode: an existing entry was handed over through Costanti.curSconto.
        if (Costanti.curSconto != null) {

            // Kept so that, when editing, authorization is asked only if the amount changes.
            importoOld = Costanti.curSconto.Importo;
            //inserisco i dati all'interno degli items grafici
            Tipo = Costanti.curSconto.Tipo;
            ImportoSconto.setText(utility.ConvertDouble(Costanti.curSconto.Importo));
            // Tapping the amount field clears it so a new value can be typed.
            ImportoSconto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { ImportoSconto.setText(""); }
            });

            int Indice = Costanti.curSconto.GetTipoIndex();
            int IndiceConc = Costanti.Concessionari.GetConcIndex(String.valueOf(Costanti.curSconto.IdConcessionario));
            int IndiceSoc = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSconto.IdSocieta));
            // The causale index is shifted up by one to skip "(Seleziona)", and only when the
            // entry has a causale; the societa index is shifted down by one before selecting.
            int indiceCausale = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSconto.IdCausale), "SCO");

            // imposto gli spinner ai valori precedentemente inseriti
            if (Costanti.curSconto.IdCausale > 0)
                spinnerCausale.setSelection(indiceCausale + 1, true);
            spinnerConcessionario.setSelection(IndiceConc, true);
            spinnerSocieta.setSelection(IndiceSoc - 1, true);
            spinnerTipo.setSelection(Indice, true);
        } else {

            //forzo la verifica della presenza della societa e concessionari con gli id inseriti all'interno della lista di scopnti
            curLocale.VerificaSocietaConcessionari();

            //imposto la societa del locale
            int IndiceSoc = Costanti.societa.GetSocIndex(String.valueOf(curLocale.IdSocieta));
            // New entry: preselect the locale's own societa, with the same minus-one shift used in
            // edit mode.
            spinnerSocieta.setSelection(IndiceSoc - 1);
        }

        spinnerCausale
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Only the position is kept; the causale id is resolved at save time by
                        // getCausaleId.
                        causalePosition = position;
                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                        // With no causali loaded the previous position is left unchanged.
                        if (Costanti.curSconto != null) {
                            if (causaliList.size() > 0)
                                causalePosition = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSconto.IdCausale), "SCO") + 1;
                        } else
                            causalePosition = 0;
                    }
                });
        spinnerTipo
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    //lisner tipo selezionato
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Converts the spinner position to the type code stored on the entry;
                        // other positions leave Tipo unchanged.
                        switch (position) {
                            case 0:

                                //comma6
                                Tipo = "C6";
                                break;
                            case 1:

                                //comma7
                                Tipo = "C7";
                                break;

                            case 2:
                                //bonus
                                Tipo = "BN";
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                        if (Costanti.curSconto != null)
                            Tipo = Costanti.curSconto.Tipo;
                        else
                            Tipo = "C6";
                    }
                });
        spinnerSocieta
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    //lisner societa selezionata
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Position p maps to key "S" + (p + 1): position 2 reads "S3".
                        ClsSocieta conc = Costanti.societa.Item("S" + (position + 1));

                        IdSocieta = Long.parseLong(conc.id);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                        if (Costanti.curSconto != null)
                            IdSocieta = Costanti.curSconto.IdSocieta;
                        else {
                            // With nothing selected and no entry being edited, the "S1" societa is
                            // used.
                            IdSocieta = Long.parseLong(Costanti.societa.Item("S1").id);
                        }
                    }
                });

        spinnerConcessionario
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    //lisner concessionario selezionato
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        //esco se e' stato premuto non id legato a concessionari
                        if (position == 0) { IdConcessionario = 0; return; }

                        // Position p maps straight to key "C" + p, as position 0 was handled
                        // above: position 3 reads "C3".
                        ClsConcessionario conc = Costanti.Concessionari.mConcessionari.get("C" + position);

                        IdConcessionario = Long.parseLong(conc.idConcessionario);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                        if (Costanti.curSconto != null)
                            IdConcessionario = Costanti.curSconto.IdConcessionario;
                        else
                            IdConcessionario = 0;
                    }
                });

        // Focus goes to the amount so the user can type it at once.
        ImportoSconto.requestFocus();
        //gestisco i listner per i buttons
        ButtonSalva.setOnClickListener(this);
        ButtonAnnulla.setOnClickListener(this);
    }
    /**
     * Set only in edit mode; for a new entry it stays 0.0 and is not consulted.
     */
    double importoOld;

    @Override
    public void onClick(View v) {
        //in base all'id dell'item cliccato
        switch (v.getId()) {
            case R.id.ButtonAnnullaSospesoSoc:
                //se ho cliccato il button annulla chiudo la schermata
                finish();
                break;
            // Entries with idBonusProfile > 0 cannot be saved from here; a toast is shown instead.
            case R.id.ButtonSalvaSospesoSoc:
                //i bonus non sono modificabili, altrimenti salvo
                if (Costanti.curSconto != null && Costanti.curSconto.idBonusProfile > 0) Toast.makeText(this, "Bonus non modificabile!", Toast.LENGTH_SHORT).show();
                else saveArrotondamento();
                break;
        }
    }

    private void saveArrotondamento() {
        // The typed text is turned into a number by utility.getDouble.
        double importo = utility.getDouble(ImportoSconto.getText().toString());

        ClsSconto newArrotondamento = new ClsSconto();
        newArrotondamento.IdConcessionario = this.IdConcessionario;
        newArrotondamento.IdSocieta = this.IdSocieta;
        newArrotondamento.Tipo = this.Tipo;
        newArrotondamento.Importo = importo;
        // getCausaleId may also copy the spinner's current position into causalePosition.
        newArrotondamento.IdCausale = getCausaleId();

        // Set when SCO causali exist but none was chosen; when the list is empty a causale is
        // optional.
        boolean notificaEmpty = false;
        if (causaliList.size() > 0) {
            if (newArrotondamento.IdCausale == 0) notificaEmpty = true;
        }

        //assegno l'arrotondamento inserito dall'utente alla variabile sconto
        newArrotondamento.Data = utility.GetCurrentDate();
        //imposto la chiave
        String newKey =	Costanti.curLocale.Sconti.GetNewKey(Tipo, IdSocieta, IdConcessionario, getCausaleId());
        //verfico se stiamo modificando o meno
        if (Costanti.curSconto != null) {



            // While editing, a missing causale blocks saving only if the stored entry also had
            // none and is not a bonus.
            if (notificaEmpty && Costanti.curSconto.IdCausale == 0 && Costanti.curSconto.idBonusProfile <= 0) {
                utility.GetAlert(this, "ATTENZIONE", "Selezionare una causale");
                return;
            }

            // Se non esiste un'autorizzazione per l'importo inserito presenta a scheramata per il codice autorizzazione
            if (!Costanti.curLocale.freeFunction(2 , importo) && !Costanti.canSaveAuth && importoOld != importo) {
                // Reached when freeFunction(2, importo) is false, no grant is pending and the
                // amount changed: old 10.0 and new 10.0 skip this step, 10.0 to 12.0 does not; the
                // function code and amount go as extras and onResume retries the save.
                Intent startAuth = new Intent(this, ActivityCodiceAutorizzazione.class);
                startAuth.putExtra("AUTH_VALUES_FUNZIONE"	, 2);
                startAuth.putExtra("AUTH_VALUES_IMPORTO"		, importo);
                startActivity(startAuth);
                return;
            }

            // Leviamo l'autorizzazione
            Costanti.canSaveAuth = false;

            //aggiorno l'elemento esistente tramite la sua chiave
            String mOldKey = Costanti.curSconto.Key;
            // Clearing canSaveAuth just above lets one grant cover one save; the entry is updated
            // in place and keeps its old key even when type, societa, concessionario or causale
            // change.
            Costanti.curLocale.Sconti.Item(mOldKey).IdConcessionario=IdConcessionario;
            Costanti.curLocale.Sconti.Item(mOldKey).IdSocieta=IdSocieta;
            Costanti.curLocale.Sconti.Item(mOldKey).Tipo =Tipo;
            Costanti.curLocale.Sconti.Item(mOldKey).Importo = importo;
            Costanti.curLocale.Sconti.Item(mOldKey).IdCausale = getCausaleId();

            // A progressive number is assigned only when the entry does not yet have a positive
            // one.
            if (Costanti.curLocale.Sconti.Item(mOldKey).Progressivo <= 0) Costanti.curLocale.Sconti.Item(mOldKey).Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);

            //segnalo che l'incasso e' stato modificato
            Costanti.IsModi=true;
            // Clearing the edited entry means a later retry from onResume is treated as a new
            // entry rather than an edit.
            Costanti.curSconto = null;

            //rieseguo la funzione di preleivo lds che prevede l'incasso
            Costanti.curLocale.executePrelievoLDS();
            //preleviamo l'incasso per sconti e controcassa
            Costanti.curLocale.ExecutePrelievoIncasso(this);

            //segnalo che il fonte dati e' stato modificato
            Costanti.curLocale.DataIncasso = utility.GetCurrentDate();

            // The collection figures are recomputed before closing, so the caller sees totals that
            // include the change.
            finish();
            return;
        }
        //se lo sconnto non esiste in quella locale allorra lo inserisco
        if (!Costanti.curLocale.Sconti.KeyExist(newKey)) {

            // A new entry needs a causale whenever any SCO causali exist.
            if (notificaEmpty) {
                utility.GetAlert(this, "ATTENZIONE", "Selezionare una causale");
                return;
            }

            // Se non esiste un'autorizzazione per l'importo inserito presenta a scheramata per il codice autorizzazione
            if (!Costanti.curLocale.freeFunction(2 , importo) && !Costanti.canSaveAuth) {
                // Unlike editing, a new entry asks for authorization regardless of any previous
                // amount.
                Intent startAuth = new Intent(this, ActivityCodiceAutorizzazione.class);
                startAuth.putExtra("AUTH_VALUES_FUNZIONE"	, 2);
                startAuth.putExtra("AUTH_VALUES_IMPORTO"		, importo);
                startActivity(startAuth);
                return;
            }

            // Leviamo l'autorizzazione
            Costanti.canSaveAuth = false;

            // Each new entry takes the next progressive number from the local settings.
            newArrotondamento.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);

            // The new entry is stored under newKey, which the check above showed to be unused.
            Costanti.curLocale.Sconti.Add(newArrotondamento);

            Costanti.IsModi=true;

            //rieseguo la funzione di preleivo lds che prevede l'incasso
            Costanti.curLocale.executePrelievoLDS();
            //preleviamo l'incasso per sconti e controcassa
            Costanti.curLocale.ExecutePrelievoIncasso(this);

            //segnalo che il fonte dati e' stato modificato
            Costanti.curLocale.DataIncasso = utility.GetCurrentDate();
            // Same follow-up as the edit path: recalculate, stamp the date, close.
            finish();
            return;
        } else {
            //li assegno a cur sconto per mostrarli a schermo e far ripremere il salva
            Costanti.curSconto = new ClsSconto();
            // The freshly built object is replaced at once; setting curSconto switches the screen
            // to edit mode, so the next Save updates the existing entry.
            Costanti.curSconto = Costanti.curLocale.Sconti.Item(newKey);
            //se lo sconto esiste gia' nella lista
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // After OK the stored values are loaded into the widgets and the user must press Save
            // again.
            builder.setMessage("Elemento gia' presente. Modificare quello esistente");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //carico i valori presi dalla lista
                    ImportoSconto.setText(utility.ConvertDouble(Costanti.curSconto.Importo));
                    ImportoSconto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { ImportoSconto.setText(""); }
                    });

                    int Indice = Costanti.curSconto.GetTipoIndex();
                    // The causale spinner is not reset here and keeps the user's choice.
                    int IndiceConc = Costanti.Concessionari.GetConcIndex(String.valueOf(Costanti.curSconto.IdConcessionario));
                    int IndiceSoc = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSconto.IdSocieta));


                    spinnerConcessionario.setSelection(IndiceConc, true);

                    // The shift is applied only to a positive index: an index of 0 selects
                    // position 0 instead of -1.
                    if (IndiceSoc > 0) IndiceSoc--;
                    spinnerSocieta.setSelection(IndiceSoc, true);
                    spinnerTipo.setSelection(Indice, true);


                }
            });

            // Creiamo il dialogo e lo mostriamo
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Se ero in attesa del rientro dalla schermata di autorizzazione riprovo a salvare
        if (Costanti.resumedByAuth) {
            // onResume also runs on first start, so the retry happens only when the flag was set;
            // it is cleared after the call.
            saveArrotondamento();
            Costanti.resumedByAuth = false;
        }

    }
    /**
     * Turns causalePosition into the numeric causale id: position 2 reads causaliList.get(1),
     * looks its subtitle up in Costanti.causali and parses its idCausale; it returns 0 when
     * nothing is chosen, the list is empty, the lookup fails or the id is an empty string.
     */
    private long getCausaleId() {

        // Covers the case where the listener has not reported a selection but the spinner already
        // shows one.
        if (causalePosition == 0 && spinnerCausale.getSelectedItemPosition() > 0) causalePosition = spinnerCausale.getSelectedItemPosition();

        //verifico se e' stato selezionato il non  (seleziora)
        if(causalePosition==0) return 0;
        // Each condition guards the next: the list must be non-empty before indexing, the subtitle
        // must exist before Item is read, and the id must be non-empty before parsing.
        if (!(causaliList.size() > 0 && Costanti.causali.Exist(causaliList.get(causalePosition-1).getSubtitle())
                &&
                !Costanti.causali.Item(causaliList.get(causalePosition-1).getSubtitle()).idCausale.equals("")))
            return 0;
        return Long.parseLong(Costanti.causali.Item(causaliList.get(causalePosition-1).getSubtitle()).idCausale);
    }

}
