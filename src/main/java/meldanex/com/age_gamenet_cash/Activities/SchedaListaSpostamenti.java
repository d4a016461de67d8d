/*
 * Lists the ClsSpostamento entries whose origin or destination is the locale in
 * Costanti.curLocale, then that locale's details, and opens SchedaSpostamentoOld for a new or
 * existing entry. onCreateView fills the header and clears the shared sospeso, acconto and sconto
 * selections. onResume rebuilds the rows and then registers the click listener. A tap resets the
 * shared spostamento state and fills Costanti.curSpostamentoWork, which is the object the next
 * activity gets through Costanti. Whenever the visible hint is queried, the fragment also marks
 * itself in Costanti.schedaSelected.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SchedaListaSpostamenti extends Fragment implements AdapterView.OnItemClickListener {
    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    private View v;
    private Context context;
    private ListView lista;
    private ClsLocale curLocale;
    /**
     * Filled by GetList on each onResume; onItemClick indexes this same list by adapter position.
     */
    private ArrayList<Item> items;
    private OnFragmentInteractionListener mListener;

    public SchedaListaSpostamenti() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in v so that caricaLista can reach its context after onCreateView
        // returns.
        v = inflater.inflate(R.layout.fragment_scheda_locale, container, false);
        Costanti.curSospeso = null;
        Costanti.curAcconto = null;
        Costanti.curSconto = null;
        context = v.getContext();
        // Both calls run on Costanti.curLocale before the header reads its concessionaires.
        Costanti.curLocale.VerificaSocietaConcessionari();
        Costanti.curLocale.updateCaptionPrelievoLDS();
        Log.e("ID SOCIETA", String.valueOf(Costanti.curLocale.IdSocieta));
        NomeLocale = v.findViewById(R.id.txtNomeLocale);
        IndirizzoLocale = v.findViewById(R.id.txtIndirizzoLocale);
        lista = v.findViewById(R.id.listaInformazioni);
        ClsLocale curLocale = Costanti.curLocale;
        if (curLocale != null) {
            items = new ArrayList<>();
            String nomeLoc = curLocale.Nome;
            // Exactly one concessionaire gives a header of "Nome - nomeConcessionario"; otherwise
            // only the name is shown.
            if (curLocale.getConcessionariReal().size() == 1) {
                nomeLoc = nomeLoc + " - " + ((ClsConcessionario) curLocale.getConcessionariReal().get(0)).nomeConcessionario;
            }
            NomeLocale.setText(nomeLoc);
            IndirizzoLocale.setText(curLocale.Indirizzo);
            new ClsLogItem("Scheda Locale", "Aperta la scheda di " + curLocale.Nome, "G");
            Costanti.locAlreadyLog = false;
            Costanti.curAcconto = null;
            Costanti.curSospeso = null;
            Costanti.curSconto = null;
        }
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int i, long id) {
        // The shared spostamento state is reset on every tap, section rows included, before the
        // row type is checked, so nothing from an earlier selection survives into
        // SchedaSpostamentoOld.
        Costanti.curSpostamento = null;
        Costanti.curSpostamentoWork = null;
        Costanti.Globalboolean = false;
        Costanti.SpoAppSelected = null;
        Costanti.CurSpoAppCode = null;
        Costanti.IsOldSpo = false;
        // Taps are ignored on section headers and while curLocale.canWork() is false; rows flagged
        // IsModi are also blocked when checkBloccoGiroSostituzione returns true.
        if (!items.get(i).isSection() && Costanti.curLocale.canWork()) {
            Intent myIntent = new Intent(context, SchedaSpostamentoOld.class);

            EntryItem entry = (EntryItem) items.get(i);
            String idRic = entry.key;
            if (entry.IsModi && utility.checkBloccoGiroSostituzione(context)) {
                return;
            }
            // The insert row passes a fresh ClsSpostamento with isNew set as the working object.
            // No extras are put on the intent; the data travels through Costanti.
            if (idRic.equals("NEW_SPO")) {
                Costanti.curSpostamentoWork = new ClsSpostamento();
                Costanti.curSpostamentoWork.isNew = true;
                startActivity(myIntent);
            }  else if (idRic.equals("SPO"))   {
                // entry.Code is the key that GetList stored, such as "S2". The stored object is
                // flagged isNew false, and curSpostamentoWork receives the result of its cloneMe,
                // so the working object is a separate reference from curSpostamento.
                Costanti.curSpostamento = Costanti.spostamenti.mCol.get(entry.Code);
                Costanti.curSpostamento.isNew = false;
                Costanti.curSpostamentoWork = Costanti.curSpostamento.cloneMe();
                startActivity(myIntent);
            }
        }
    }

    /**
     * Rows come in a fixed order: the Spostamenti section, the insert row, the matching
     * spostamenti, then the information section.
     */
    private ArrayList<Item> GetList()
    {
        curLocale = new ClsLocale();
        curLocale = Costanti.curLocale;
        items = new ArrayList<>();
        items.add(new SectionItem("Spostamenti"));
        items.add(new EntryItem("NEW_SPO", "Inserisci un nuovo spostamento", true, "", true));
        if (Costanti.spostamenti != null && Costanti.spostamenti.mCol.size() > 0) {
            // Keys are read as S1 through Sn, where n is the map size; a size of 2 reads S1 and
            // S2.
            for (int x = 1; x <= Costanti.spostamenti.mCol.size(); x++) {
                ClsSpostamento tmp = Costanti.spostamenti.mCol.get("S" + String.valueOf(x));
                // updateLocalVars is called before IdProvenienza, IdDestinazione and
                // objApparecchio are read for the filter and the row label.
                tmp.updateLocalVars();
                // An entry appears when the current locale is either its origin or its
                // destination.
                if (tmp.IdProvenienza == Costanti.curLocale.IdDb || tmp.IdDestinazione == Costanti.curLocale.IdDb) {
                    items.add(new EntryItem("SPO", "S" + String.valueOf(x), tmp.objApparecchio.Etichetta(), true, tmp.TipoText()));
                }
            }
        }
        items.add(new SectionItem("Informazioni locale"));
        items.add(new EntryItem("Inc. precedente", utility.convertDatafromFile(curLocale.DataIncassoPrecedente, "dd/MM/yyyy")));
        items.add(new EntryItem("Bolletta Numero", false, curLocale.BollettaIncasso));
        items.add(new EntryItem("Codice", false, curLocale.Vese));
        items.add(new EntryItem("Telefono " + curLocale.Telefono, false, ""));
        items.add(new EntryItem("Cellulare " + curLocale.SMSNumber, false, ""));
        String notaLocale = "Nessuna nota inserita";
        if (curLocale.Note != null && !curLocale.Note.equals(""))
        {
            notaLocale = curLocale.Note;
        }
        items.add(new EntryItem(notaLocale, false, ""));
        return items;
    }
    @Override
    public void onResume() {

        super.onResume();
        // The list is rebuilt before the listener is attached, so onItemClick always sees the
        // items that the current adapter shows.
        caricaLista();
        lista.setOnItemClickListener(this);
    }

    private void caricaLista()
    {
        EntryAdapter adapter = new EntryAdapter(v.getContext(), GetList());
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Querying the hint has a side effect: Costanti.schedaSelected is set to SCHEDASPOSTAMENTI
     * before the framework's value is returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        Costanti.schedaSelected = Costanti.SCHEDASPOSTAMENTI;
        return super.getUserVisibleHint();
    }
}
