package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterApparecchi;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SchedaListaApparecchi extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    //oggetti dell'interfaccia
    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    private ListView ListaApparecchi;
    private EditText editRicerca;

    //lista da mostrare all'interno della listView
    private ArrayList<DoubleListItems> item = new ArrayList<DoubleListItems>();

    //oggetto da inserire nell'adapter per la formattazione dell'elenco
    private AdapterApparecchi adapter;

    //vista corrente
    private View v;

    //contesto
    private Context context;

    private OnFragmentInteractionListener mListener;

    public SchedaListaApparecchi() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_scheda_locale, container, false);

        //inizializzo gli elementi dell'interfaccia
        NomeLocale = (TextView) v.findViewById(R.id.txtNomeLocale);
        IndirizzoLocale = (TextView) v.findViewById(R.id.txtIndirizzoLocale);
        ListaApparecchi = (ListView) v.findViewById(R.id.listaInformazioni);
        editRicerca = (EditText) v.findViewById(R.id.editRicerca);

        //rendo il campo di ricerca visibile
        editRicerca.setVisibility(View.VISIBLE);

        //popolo con le informazioni del locale selezionato
        NomeLocale.setText(Costanti.curLocale.Nome);
        IndirizzoLocale.setText(Costanti.curLocale.Indirizzo);

        //formatto gli elementi della ListView
        item = GetLists.GetAppListDTL(Costanti.curLocale,"");

        //passo il contesto anche all'oggetto a livello globale per l'onTextChanged
        context = v.getContext();

        adapter = new AdapterApparecchi(v.getContext(), item);
        ListaApparecchi.setAdapter(adapter);

        //creo l'handler dell'evento onClick per un elemento della ListView
        ListaApparecchi.setOnItemClickListener(this);

        //creo l'evento per la ricerca all'interno della ListView
        editRicerca.addTextChangedListener(this);

        //setto a falso la verifica per l'apparecchio già modificato
        Costanti.appAlreadyLog = false;

        return v;
    }

    //ritorno alla scheda con le giuste informazioni
    @Override public void onResume(){
        // Returning to this tab clears the search and rebuilds the unfiltered list, so changes
        // made in the detail screen appear. Setting the text also fires onTextChanged with an
        // empty filter.
        super.onResume();

        //resetto la ricerca
        editRicerca.setText("");

        //formatto gli elementi della ListView
        item = GetLists.GetAppListDTL(Costanti.curLocale,"");

        context = v.getContext();

        adapter = new AdapterApparecchi(v.getContext(), item);
        ListaApparecchi.setAdapter(adapter);

        //creo l'handler dell'evento onClick per un elemento della ListView
        ListaApparecchi.setOnItemClickListener(this);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //metodo per il filtro della ListView al cambio del testo di ricerca
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change rebuilds the list from curLocale, using the text as the filter. It
        // uses the context stored in onCreateView.
        item = GetLists.GetAppListDTL(Costanti.curLocale,s.toString());
        adapter = new AdapterApparecchi(context, item);
        ListaApparecchi.setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //apro la scheda di incasso dell'apparecchio selezionato
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
        // Position indexes item, which onTextChanged replaces together with the adapter, so the
        // clicked row matches the filtered list on screen.
        String k = item.get(position).getKey();

        //rendo disponibile anche sulle altre schede
        Costanti.curAppCode = k;

        Intent detail = new Intent(context, SchedaIncassoApparecchio.class);

        // Category CHA, in any letter case, opens SchedaIncassoChange; every other category opens
        // SchedaIncassoApparecchio. The first Intent above is always replaced.
        if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Categoria.equalsIgnoreCase("CHA")){
            detail = new Intent(context, SchedaIncassoChange.class);
        }
        else{
            detail = new Intent(context, SchedaIncassoApparecchio.class);
        }

        startActivity(detail);
    }

    /**
     * Side effect: every call records tab index 2 in Costanti.schedaSelected.
     */
    @Override
    public boolean getUserVisibleHint() {
        //memorizzo la scheda selezionata
        Costanti.schedaSelected = Costanti.SCHEDAAPPARECCHIO;

        return super.getUserVisibleHint();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
