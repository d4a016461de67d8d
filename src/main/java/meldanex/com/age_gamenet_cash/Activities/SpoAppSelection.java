/*
 * Fragment screen for choosing the apparecchio of one spostamento (a ClsSpostamento) and then
 * saving or deleting that spostamento. onCreateView takes the working record from
 * Costanti.curSpostamentoWork, fills the header from Costanti.curLocale, and loads candidate rows
 * through GetLists according to the record's direction. Typing in the search box reloads the rows
 * with that text as a filter. Tapping a row copies its id and type into the record. The buttons
 * then change the shared Costanti.spostamenti collection, write it with SaveFiles and close the
 * host activity on success.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterSpostamenti;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.HashMap;

public class SpoAppSelection extends Fragment implements android.widget.AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    private View rootView;
    private Context context;

    /**
     * Rows behind the current adapter; onItemClick indexes this list by position, so it is always
     * replaced together with the adapter, and when it is empty the ListView is hidden so no click
     * can reach it.
     */
    private ArrayList<ItemWithId> item;
    private ArrayList<HashMap<String, Object>> data;

    private ListView lista;
    private Button ButtonAnnullaSpostamento;
    private Button ButtonSalvaSpostamento;
    private Button ButtonCancellaSpostamento;

    private TextView titolo;
    private TextView nomeLocale;
    private TextView indirizzoLocale;
    private TextView apparecchioSelezionato;
    private EditText ricerca;

    private ClsSpostamento objSpo;

    /**
     * Stays null until a non-empty row list has been loaded.
     */
    AdapterSpostamenti adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.spo_app_selection, container, false);

        context = rootView.getContext();

        lista = rootView.findViewById(R.id.ListaApparecchioSPO);
        titolo = rootView.findViewById(R.id.TitoloStaticoAppSPO);
        nomeLocale = rootView.findViewById(R.id.TestoNomeLocale);
        indirizzoLocale = rootView.findViewById(R.id.TestoIndirizzoLocale);
        apparecchioSelezionato = rootView.findViewById(R.id.TestoNomeApparecchio);
        ButtonSalvaSpostamento = rootView.findViewById(R.id.ButtonSalvaSpostamento);
        ButtonAnnullaSpostamento = rootView.findViewById(R.id.ButtonAnnullaSpostamento);
        ButtonCancellaSpostamento = rootView.findViewById(R.id.ButtonCancellaSpostamento);
        ricerca = rootView.findViewById(R.id.editRicerca);

        // When a working record is set, objSpo is that same object, so edits made here show
        // through Costanti.curSpostamentoWork; a fallback new ClsSpostamento is not stored back
        // there.
        objSpo = Costanti.curSpostamentoWork;
        if (objSpo == null) {
            objSpo = new ClsSpostamento();
        }

        // The delete button is hidden for a record flagged isNew; existing records keep it.
        if(objSpo.isNew) {
            ButtonCancellaSpostamento.setVisibility(View.GONE);
        }

        // Costanti.curLocale must already be set, since its fields are read directly.
        nomeLocale.setText(Costanti.curLocale.Nome);
        indirizzoLocale.setText(Costanti.curLocale.Indirizzo);
        apparecchioSelezionato.setText(objSpo.apparecchioNome);

        ricerca.addTextChangedListener(this);

        ButtonAnnullaSpostamento.setOnClickListener(this);
        ButtonSalvaSpostamento.setOnClickListener(this);
        ButtonCancellaSpostamento.setOnClickListener(this);

        item = new ArrayList<ItemWithId>();

        // The direction picks the row source: 0 reads the current locale, 1 the warehouse, 2 the
        // origin locale; any other value leaves item empty, so the "no items" text is shown. The
        // empty string means no search filter yet.
        switch (objSpo.GetDirection()) {
            case 0: // Stessa sala da stessa
                item = GetLists.GetAppList(Costanti.curLocale, objSpo.IdApparecchio, "");
                break;
            case 1: // Nel caso di spostamento da magazzino a un locale
                // A non-empty tipoApparecchioSel limits the warehouse rows to that type; otherwise
                // the overload without a type is used.
                if(!objSpo.tipoApparecchioSel.equals("")){
                    item = GetLists.GetAppListFromMag(objSpo.tipoApparecchioSel, objSpo.IdApparecchio);
                }
                else {
                    item = GetLists.GetAppListFromMag(objSpo.IdApparecchio);
                }
                break;
            case 2: // Stessa sala da altra sala
                item = GetLists.GetAppList(objSpo.LocaleProvenienza(), objSpo.IdApparecchio, "");
                break;
        }

        // With no rows the static title is replaced by a message and the list is hidden instead of
        // showing an empty adapter.
        if(item.size() != 0) {
            adapter = new AdapterSpostamenti(context, item, objSpo.IdApparecchio);
            lista.setVisibility(View.VISIBLE);
            lista.setAdapter(adapter);
        }
        else {
            titolo.setText("Non ci sono apparecchi selezionabili in base al filtro impostato");
            lista.setVisibility(View.GONE);
        }


        lista.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows with an empty apparecchio id are ignored, so tapping them changes neither the
        // selection nor the record.
        if (!item.get(position).getIdApparecchio().equals("")) {
            boolean ApparecchioCambiato = false;

            // Clearing every flag before setting the tapped one keeps a single row selected;
            // notifyDataSetInvalidated makes the ListView redraw all rows.
            for (int i = 0; i < item.size(); i++) {
                item.get(i).setIsSelected(false);
            }

            item.get(position).setIsSelected(true);
            adapter.notifyDataSetInvalidated();

            // The previous id is kept so updateContatori receives true only for a different
            // choice, e.g. old 12 and new 15 gives true, tapping 12 again gives false.
            long IdApparecchioOld = objSpo.IdApparecchio;
            objSpo.IdApparecchio = utility.getLong(item.get(position).getIdDbApparecchio());
            objSpo.TipoApparecchio = (ndEnumCls.nolTipoEnum) item.get(position).getExtra2();
            // apparecchioNome is displayed only after updateLocalVars and updateContatori have run
            // on the new id and type.
            objSpo.updateLocalVars();

            objSpo.updateContatori(IdApparecchioOld != objSpo.IdApparecchio);
            apparecchioSelezionato.setText(objSpo.apparecchioNome);

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String filter = s.toString();

        if(filter == null){
            filter = "";
        }

        // Each text change builds a new row list and adapter, so selection flags set in
        // onItemClick on the previous list are dropped; the new adapter gets the current
        // objSpo.IdApparecchio instead.
        item = new ArrayList<ItemWithId>();

        switch (objSpo.GetDirection()) {
            case 0:
                item = GetLists.GetAppList(Costanti.curLocale, objSpo.IdApparecchio, filter);
                break;
            case 1: // Nel caso di spostamento da magazzino a un locale
                // Unlike onCreateView, direction 1 here always uses the type-filtered overload,
                // even when tipoApparecchioSel is empty.
                item = GetLists.GetAppListFromMag(objSpo.tipoApparecchioSel, objSpo.IdApparecchio, filter);
                break;
            case 2:
                item = GetLists.GetAppList(objSpo.LocaleProvenienza(), objSpo.IdApparecchio, filter);
                break;
        }

        if(item.size() != 0) {
            adapter = new AdapterSpostamenti(context, item, objSpo.IdApparecchio);
            lista.setVisibility(View.VISIBLE);
            lista.setAdapter(adapter);
        }
        else {
            titolo.setText("Non ci sono apparecchi nella lista in base al tipo scelto e al filtro inserito");
            lista.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; only onTextChanged is needed, but TextWatcher requires all three methods.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.ButtonSalvaSpostamento:
                saveSpostamento();
                break;
            case R.id.ButtonAnnullaSpostamento:
               // Closes the activity without writing anything to storage.
               getActivity().finish();
               break;
            case R.id.ButtonCancellaSpostamento:
                deleteSpostamento();
                break;
        }
    }

    private void saveSpostamento() {
        // checkForSave gates the save; on failure its lastError is shown and nothing changes.
        if(objSpo.checkForSave()) {
            // The identity test (!=) adds a new record only if this exact instance is not yet
            // stored under its Key; saving a new record a second time finds itself there and takes
            // the replace branch, which removes the entry under Key, re-adds objSpo and makes it
            // Costanti.curSpostamento.
            if(objSpo.isNew && Costanti.spostamenti.mCol.get(objSpo.Key) != objSpo) {
                objSpo.SetOn(getContext());
                Costanti.spostamenti.Add(objSpo);
            }
            else {
                Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                Costanti.spostamenti.Add(objSpo);
                Costanti.curSpostamento = objSpo;
            }
            // The locale is saved only after the collection is written, and the activity closes
            // only then; a failed collection write keeps the screen open with an error.
            if(SaveFiles.SaveColSpostamento()) {
                SaveFiles.SaveLocale(Costanti.curLocale);
                getActivity().finish();
            }
            else {
                ShowMessage("Errore salvataggio");
            }
        }
        else {
            ShowMessage(objSpo.lastError);
        }
    }

    private void deleteSpostamento() {
        // Deletion asks for confirmation first; only the "SI" button removes the record.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Cancellazione spostamento");
        builder.setMessage("Vuoi cancellare lo spostamento?");
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The record leaves the in-memory collection before the write; if
                    // SaveColSpostamento returns false the screen stays open with no message, and
                    // exceptions are only printed to standard output.
                    Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                    if(SaveFiles.SaveColSpostamento()){
                        SaveFiles.SaveLocale(Costanti.curLocale);
                        getActivity().finish();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("Errore cancellazione spostamento" + e.getMessage());
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Titled "Attenzione", built with the context captured in onCreateView and shown with no
     * buttons.
     */
    private void ShowMessage(String Message){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Attenzione");
        alertDialog.setMessage(Message);
        alertDialog.show();
    }

}
