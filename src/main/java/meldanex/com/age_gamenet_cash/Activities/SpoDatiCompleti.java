/*
 * Shows and edits the full details of one equipment move for the current venue, working on the
 * shared move object from Costanti.curSpostamentoWork. onCreateView binds the header and buttons
 * and prepares the move, and onResume rebuilds the row list from it. Tapping a row either edits
 * the duration in a dialog or opens the notes, counter or hopper screen, after publishing the
 * move's device in Costanti.curApparecchio. Saving validates the move, puts it into
 * Costanti.spostamenti, writes the move collection and the venue, and closes the activity.
 * Deleting does the same removal after a confirmation dialog.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The fragment is its own row-click and button-click listener. objSpo, adapter, items and context
 * are filled in onCreateView or onResume and read later by the click and dialog callbacks, so
 * those callbacks assume the view already exists.
 */
public class SpoDatiCompleti extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View v;
    private TextView nomeLocale;
    private TextView indirizzoLocale;
    private TextView apparecchioSelezionato;
    private Button ButtonSalvaSpostamento;
    private Button ButtonAnnullaSpostamento;
    private Button ButtonCancellaSpostamento;

    private ListView ListaOperazioni;
    /**
     * Rows currently shown, replaced on every getList call. onItemClick indexes this list with the
     * clicked position, so it must be the same list last given to the adapter.
     */
    private ArrayList<Item> items;
    private EntryAdapter adapter;
    private Context context;
    private ClsContatore curContatore;
    private ClsSpostamento objSpo;


    /**
     * Row clicks are handled only while this is false.
     */
    private boolean alertShow = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.spo_dati, container, false);
        context = v.getContext();
        nomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
        indirizzoLocale = (TextView) v.findViewById(R.id.TestoIndirizzoLocale);
        apparecchioSelezionato = (TextView) v.findViewById(R.id.TestoNomeApparecchio);
        ButtonSalvaSpostamento = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
        ButtonAnnullaSpostamento = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);
        ButtonCancellaSpostamento = (Button) v.findViewById(R.id.ButtonCancellaSpostamento);
        ListaOperazioni = (ListView) v.findViewById(R.id.ListaSpostamentiDati);
        items = new ArrayList<Item>();
        ListaOperazioni.setOnItemClickListener(this);

        ButtonAnnullaSpostamento.setOnClickListener(this);
        ButtonSalvaSpostamento.setOnClickListener(this);
        ButtonCancellaSpostamento.setOnClickListener(this);

        // Edits are made directly on the shared move object, so other screens reading
        // Costanti.curSpostamentoWork see them. When none is set, a fresh ClsSpostamento is used,
        // and it is not stored back into Costanti.
        objSpo = Costanti.curSpostamentoWork;
        if (objSpo == null)
            objSpo = new ClsSpostamento();

        // A move that has not been saved yet has nothing to delete, so its delete button is
        // hidden.
        if (objSpo.isNew)
            ButtonCancellaSpostamento.setVisibility(View.GONE);


        nomeLocale.setText(Costanti.curLocale.Nome);
        indirizzoLocale.setText(Costanti.curLocale.Indirizzo);
        apparecchioSelezionato.setText(objSpo.apparecchioNome);
        // setContatori runs only while DataMovimento is empty, so a move that has a value there
        // keeps its counters. updateLocalVars runs in both cases.
        if (objSpo.DataMovimento.equals(""))
            objSpo.setContatori();
        objSpo.updateLocalVars();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt from getList on each resume. The rows therefore reflect objSpo as
        // it is when the user returns from the counter, hopper or notes screens opened by
        // onItemClick.
        adapter = new EntryAdapter(v.getContext(), getList());
        ListaOperazioni.setAdapter(adapter);
        ListaOperazioni.setOnItemClickListener(this);
    }


    public void onItemClick(AdapterView<?> o, View v, int position, long id) {
        if (!alertShow) {
            Intent i = new Intent(this.v.getContext(), SpoSchedaContatore.class);
            Intent infoHopper = new Intent(this.v.getContext(), SpoSchedaInserimentoHopper.class);
            String packageName = this.v.getContext().getPackageName();
            // The position maps straight into items, which getList filled in the same order as the
            // adapter's rows.
            Item direzione = items.get(position);
            Boolean isContatore = false;
            Boolean isHopper = false;
            String tmpKey = "";

            // Section headers take no action; only entry rows are handled.
            if (!direzione.isSection()) {
                EntryItem ei = (EntryItem) direzione;
                String key = ei.key;
                String code = ei.Code;
                // Code marks counter and hopper rows, as set in getList. Key marks the duration
                // and notes rows, and for counter rows it holds the counter's Key, which is passed
                // to the next screen.
                if (code.equals("CONT")) {
                    tmpKey = key;
                    isContatore = true;
                }
                if (code.equals("HOP")) {
                    tmpKey = key;
                    isHopper = true;
                }
                if (key.equals("DRT")) {
                    showInputDurata();
                }
                if (key.equals("NOTE")) {
                    startActivity(new Intent(context, SpoInsNote.class));
                }
                // Hopper rows always open the hopper entry screen, with the counter key under the
                // package-prefixed VALUE extra. Counter rows open the counter screen, with the key
                // under CHOICE, only when setting BLOCONSPO is 0; this matches the editable flag
                // getList gives them. Both first publish the move's device in
                // Costanti.curApparecchio for the screen being opened.
                if (isHopper) {
                    Costanti.curApparecchio = objSpo.objApparecchio;
                    infoHopper.putExtra(packageName + ".VALUE", tmpKey);
                    startActivity(infoHopper);
                } else if (isContatore && utility.MAIN_GetSetting("BLOCONSPO") == 0) {
                    Costanti.curApparecchio = objSpo.objApparecchio;
                    i.putExtra(packageName + ".CHOICE", tmpKey);
                    startActivity(i);
                }

            }
        }
    }

    /**
     * The three buttons are dispatched by view id. Cancel just finishes the activity, leaving any
     * edits in memory on the shared move object.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonSalvaSpostamento:
                saveSpostamento();
                break;
            case R.id.ButtonCancellaSpostamento:
                deleteSpostamento();
                break;
            case R.id.ButtonAnnullaSpostamento:
                getActivity().finish();
                break;
        }
    }


    private void saveSpostamento() {


        // checkForSave gates the whole save. If it fails, its lastError is shown and nothing is
        // stored or written.
        if (objSpo.checkForSave()) {
            objSpo.SetOn(getContext());
            // A new move not yet stored under its own key is simply added. Otherwise, including a
            // new move already present under that key, the stored entry is removed and re-added,
            // and the move becomes Costanti.curSpostamento.
            if (objSpo.isNew && Costanti.spostamenti.mCol.get(objSpo.Key) != objSpo) {
                Costanti.spostamenti.Add(objSpo);
            } else {
                Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                Costanti.spostamenti.Add(objSpo);
                Costanti.curSpostamento = objSpo;
            }

            // The venue is saved and the activity closes only after the move collection has been
            // written. If that write fails, the message is shown, the screen stays open, and the
            // in-memory collection is already changed.
            if (SaveFiles.SaveColSpostamento()) {
                SaveFiles.SaveLocale(Costanti.curLocale);
                getActivity().finish();
            } else {
                ShowMessage("Errore salvataggio");
            }
        } else {
            ShowMessage(objSpo.lastError);
        }

    }

    /**
     * Asks for confirmation in a dialog whose callbacks run later, after this method has returned.
     */
    private void deleteSpostamento() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());

        // set title
        alertDialogBuilder.setTitle("Cancellazione spostamento");

        // set dialog message
        alertDialogBuilder
                .setMessage("Vuoi cancellare lo spostamento?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Removal and saving happen only on SI. If the collection write
                            // returns false, the screen stays open without a message; exceptions
                            // are only printed to standard output.
                            Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                            if (SaveFiles.SaveColSpostamento()) {
                                SaveFiles.SaveLocale(Costanti.curLocale);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            System.out.println("Errore cancellazione spostamento" + e.getMessage());
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }


    /**
     * Shows s in a dialog titled Attenzione, with no buttons set.
     */
    private void ShowMessage(String s) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Attenzione");
        alertDialog.setMessage(s);
        alertDialog.show();
    }

    /**
     * Edits objSpo.durata in a numeric dialog prefilled with the current value. OK stores the
     * parsed value and refreshes the rows; ANNULLA leaves the value unchanged.
     */
    private void showInputDurata() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Durata spostamento");
        alertDialogBuilder.setMessage("Inserisci il tempo impiegato per lo spostamento (in minuti)");

// Set up the input
        final EditText input = new EditText(context);
// Numeric input only
        input.setText("" + objSpo.durata);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        alertDialogBuilder.setView(input);

// Set up the buttons
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getInteger turns blank input into the default of 20 minutes.
                int durata = getInteger(input.getEditableText().toString());
                objSpo.durata = durata;
                // Refilling the existing adapter from getList also replaces items, so click
                // positions stay aligned with the new rows.
                adapter.clear();
                adapter.addAll(getList());
                adapter.notifyDataSetChanged();
            }
        });
        alertDialogBuilder.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.create().show();
    }


    /**
     * Parses through utility.getDouble and truncates toward zero, so a value read as 12.7 becomes
     * 12. Null or empty input yields 20.
     */
    private int getInteger(String value) {
        if (value != null && !value.equals("")) {
            double tmpValue = utility.getDouble(value);
            return (int) tmpValue;
        }
        return 20;
    }

    /**
     * Builds the rows in display order: general info, counters for the move's verso, hopper
     * levels, current hopper balances for direction 0 only, then network details. Each call
     * assigns a new list to items. Entry rows carrying a key (DRT, NOTE or a counter key) are the
     * ones onItemClick can act on.
     */
    private ArrayList<Item> getList() {
        items = new ArrayList<Item>();
        items.add(new SectionItem("Informazioni generali"));
        items.add(new EntryItem("Tipo", false, objSpo.TipoText()));
        items.add(new EntryItem("Provenienza", false, objSpo.ProvenienzaText()));
        items.add(new EntryItem("Destinazione", false, objSpo.DestinazioneText()));
        items.add(new EntryItem("Apparecchio", false, objSpo.apparecchioNome));
        items.add(new EntryItem("DRT", "Durata spostamento (minuti)", true, String.valueOf(objSpo.durata)));
        items.add(new EntryItem("NOTE", "Note", true, objSpo.Note));


        items.add(new SectionItem("Contatori " + objSpo.VersoText()));
        // Contatori is walked by 1-based index from 1 through Count(), keeping only counters for
        // which forAWP() holds. Their rows are editable only when setting BLOCONSPO is 0.
        // curContatore serves as the loop variable.
        for (int j = 1; j <= objSpo.Contatori.Count(); j++) {
            curContatore = objSpo.Contatori.ItemByIndex(j);
            if (curContatore.forAWP())
                items.add(new EntryItem(curContatore.Key, "CONT", "Contatore " + curContatore.TipoText(), utility.MAIN_GetSetting("BLOCONSPO") == 0, utility.ConvertDouble(curContatore.getSpostamentoValue())));
        }


        items.add(new SectionItem("Livelli Hopper " + objSpo.HopperText()));
        // The same 1-based walk over ContatoriHopper keeps counters for which forHopper() holds;
        // these rows are always marked editable.
        for (int j = 1; j <= objSpo.ContatoriHopper.Count(); j++) {
            curContatore = objSpo.ContatoriHopper.ItemByIndex(j);
            if (curContatore.forHopper())
                items.add(new EntryItem(curContatore.Key, "HOP", "Contatore " + curContatore.TipoText(), true, utility.ConvertDouble(curContatore.getSpostamentoValue())));
        }


        // Direction 0, set by RadioLocMag on the direction screen, also shows the device's updated
        // hopper balances for the company and the venue.
        if (objSpo.GetDirection() == 0) {
            items.add(new SectionItem("Saldi Hopper attuali"));
            double attuale = objSpo.objApparecchio.HopperSaldoAggiornatoLoc();
            double saldoMag = objSpo.objApparecchio.HopperSaldoAggiornatoSoc();
            items.add(new EntryItem("Carica hopper Societa'", utility.ConvertDouble(saldoMag)));
            items.add(new EntryItem("Carica hopper Locale", utility.ConvertDouble(attuale)));


        }


        items.add(new SectionItem("Dettaglio rete"));
        items.add(new EntryItem("Concessionario ", objSpo.objApparecchio.ConcessionarioText()));
        items.add(new EntryItem("Rete ", utility.ConvertDouble(objSpo.objApparecchio.rete)));
        return items;
    }


}
