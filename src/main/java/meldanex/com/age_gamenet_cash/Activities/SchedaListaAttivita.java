package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SchedaListaAttivita extends Fragment implements AdapterView.OnItemClickListener {
    private View v;

    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    private ListView lista;
    private ClsLocale curLocale;

    //lista elementi all'interno della schermata
    private ArrayList<Item> items;

    //contesto della schermata
    private Context context;

    private OnFragmentInteractionListener mListener;

    public SchedaListaAttivita() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //utilizzo lo stesso layout per le schede locali
        v = inflater.inflate(R.layout.fragment_scheda_locale, container, false);

        //resetto le variabili globali dei sospesi,acconti e sconti
        Costanti.curSospeso = null;
        Costanti.curAcconto = null;
        Costanti.curSconto = null;

        context = v.getContext();

        //ver numero società
        Costanti.curLocale.VerificaSocietaConcessionari();
        Costanti.curLocale.updateCaptionPrelievoLDS();

        Log.e("ID SOCIETA", String.valueOf(Costanti.curLocale.IdSocieta));

        //oggetti dell'interfaccia

        NomeLocale = (TextView) v.findViewById(R.id.txtNomeLocale);
        IndirizzoLocale = (TextView) v.findViewById(R.id.txtIndirizzoLocale);
        lista = (ListView) v.findViewById(R.id.listaInformazioni);

        //eseguo il popolamento della scheda con le informazioni del locale in input
        ClsLocale curLocale = Costanti.curLocale;
        if(curLocale!=null){
            items = new ArrayList<Item>();
            String nomeLocale = curLocale.Nome;

            // With exactly one real concessionaire, its name is appended to the place name after "
            // - ".
            if(curLocale.getConcessionariReal().size()==1){
                nomeLocale = nomeLocale + " - " + ((ClsConcessionario) curLocale.getConcessionariReal().get(0)).nomeConcessionario;
            }

            NomeLocale.setText(nomeLocale);
            IndirizzoLocale.setText(curLocale.Indirizzo);

            new ClsLogItem("Scheda Locale","Aperta la scheda di " + curLocale.Nome,"G");
            Costanti.locAlreadyLog = false;

            //resetto lo sconto sul curAcconto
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
    // metodo per il click su un elemento della lista delle attività
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
        // verifica che l'elemento scelta sia un item oppure una categoria
        if(!items.get(position).isSection()){
            //verifico che l'elemento possa lavorare
            if (Costanti.curLocale.canWork()){
                // estraggo la chiave dell'elemento scelto
                EntryItem itemE = (EntryItem)items.get(position);
                String k = itemE.key;

                // Entries flagged IsModi stop here when checkBloccoGiroSostituzione returns true.
                if(itemE.IsModi && utility.checkBloccoGiroSostituzione(context)) return;

                // verifico che l'utente abbia voluto inserire una nuova attivta oppure una di quelle presenti
                if(k.equals("NEW_ATT")){
                    // estraggo l'id del locale corrente
                    long idLoc = Costanti.curLocale.IdDb;

                    // passo ad aprire la scheda di inserimento attivita
                    Intent detail = new Intent(v.getContext(), SchedaAttivita.class);

                    //aggiungo le informazioni del package
                    String packageName = v.getContext().getPackageName();
                    // Extras are keyed with the package-name prefix. STATUSATT true means a new
                    // activity for place IdDb; false, below, means editing Costanti.curAttivita.
                    detail.putExtra(packageName + ".IDLOC",idLoc);

                    //setto a nuovo l'aggiunta dell'attivita
                    detail.putExtra(packageName + ".STATUSATT",true);

                    startActivity(detail);

                } else if(k.equals("ATT")) {
                    String cod = itemE.Code;
                    // l'utente ha scelto di selezionare un'attivita esistente
                    Costanti.curAttivita = Costanti.attivita.mCol.get(cod);
                    if(Costanti.curAttivita!=null){
                        Intent localIntent = new Intent(context,SchedaAttivita.class);
                        localIntent.putExtra(context.getPackageName() + ".STATUSATT",false);
                        context.startActivity(localIntent);
                    }
                    else{
                        Toast.makeText(context,"Errore nel caricamento del locale", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    //lettura attività all'interno del database generale per l'inserimento all'interno dell'array per la ListView delle attività
    private ArrayList<Item> GetList(){

        curLocale = new ClsLocale();
        curLocale = Costanti.curLocale;

        // GetList replaces the items field, and onItemClick indexes positions into it. It must
        // stay the same list that is handed to the adapter.
        items = new ArrayList<Item>();
        items.add(new SectionItem("Attività"));
        items.add(new EntryItem("NEW_ATT", "Inserisci una nuova attività", true, "", true));

        int i;
        String cod;
        ClsAttivita attivita;

        //verifico che l'oggetto attività non sia vuoto
        if(Costanti.attivita!=null){

            //verifico che il numero di attività sia maggiore di zero
            if(Costanti.attivita.mCol.size()>0){

                //scorro tutte le attività disponibili nel gestionale, verificando che l'attività sia sullo stesso id locale del locale corrente
                for (i=1;i<=Costanti.attivita.mCol.size();i++)
                {
                    // Activities are looked up by keys A1 to An, where n is the collection size,
                    // so keys must run consecutively from 1. Only activities whose IdLocale equals
                    // the current place's IdDb are listed.
                    cod  = "A" + i;
                    attivita = Costanti.attivita.mCol.get(cod);
                    if(attivita.IdLocale == curLocale.IdDb){
                        items.add(new EntryItem("ATT",cod,attivita.Descrizione,true,""));
                    }
                }
            }
        }

        //inserisco le informazioni aggiuntive/fisse relative al locale
        items.add(new SectionItem("Informazioni locale"));
        items.add(new EntryItem("Inc. precedente", utility.convertDatafromFile(curLocale.DataIncassoPrecedente,"dd/MM/yyyy")));
        items.add(new EntryItem("Bolletta Numero", false, curLocale.BollettaIncasso));
        items.add(new EntryItem("Codice", false, curLocale.Vese));
        items.add(new EntryItem("Telefono " + curLocale.Telefono, false, ""));
        items.add(new EntryItem("Cellulare " + curLocale.SMSNumber, false, ""));

        String imgView = "";
        // A null or empty note is replaced by placeholder text.
        if(curLocale.Note!=null && !curLocale.Note.equals("")) imgView = curLocale.Note;
        else imgView = "Nessuna nota inserita";
        items.add(new EntryItem(imgView, false, ""));

        return items;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The list is rebuilt on every resume so activities added or edited in SchedaAttivita
        // appear on return. The click listener is set only after items is filled.
        caricaLista();
        lista.setOnItemClickListener(this);
    }

    //funzione per la visualizzazione degli elementi all'interno della ListView
    private void caricaLista(){
        EntryAdapter adapter = new EntryAdapter(v.getContext(), GetList());
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Side effect: every call records tab index 5 in Costanti.schedaSelected.
     */
    @Override
    public boolean getUserVisibleHint() {
        //memorizzo la scheda selezionata
        Costanti.schedaSelected = Costanti.SCHEDAATTIVITA;

        return super.getUserVisibleHint();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
