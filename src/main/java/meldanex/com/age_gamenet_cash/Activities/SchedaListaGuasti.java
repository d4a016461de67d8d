/*
 * Lists the ClsGuasto entries that belong to the locale in Costanti.curLocale, then that locale's
 * details, and opens SchedaGuasto when a row is tapped. onCreateView fills the header and clears
 * the shared sospeso, acconto and sconto selections. Each onResume rebuilds the rows through
 * caricaLista and GetList, and only then registers this fragment as the list's click listener. The
 * items field is shared by GetList and onItemClick, so a tapped position indexes the same list the
 * adapter was built from.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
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

public class SchedaListaGuasti extends Fragment implements AdapterView.OnItemClickListener {
    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    private View v;
    private Context context;
    private ListView lista;
    private ClsLocale curLocale;
    /**
     * Rows now on screen; GetList replaces this list on each onResume, and onItemClick relies on
     * its indexes matching the adapter positions.
     */
    private ArrayList<Item> items;
    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public SchedaListaGuasti() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in v so that caricaLista and the NEW_GUA branch can reach its context
        // later.
        v = inflater.inflate(R.layout.fragment_scheda_locale, container, false);
        // Clears these shared selections so none stays set while this locale's sheet is shown; the
        // same three are cleared again once the header is filled.
        Costanti.curSospeso = null;
        Costanti.curAcconto = null;
        Costanti.curSconto = null;
        context = v.getContext();
        // Both calls run on Costanti.curLocale before any of its fields are read for the header.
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
            // With exactly one concessionaire the header reads "Nome - nomeConcessionario"; with
            // zero or several it shows only the locale name.
            if (curLocale.getConcessionariReal().size() == 1) {
                nomeLoc = nomeLoc + " - " + ((ClsConcessionario) curLocale.getConcessionariReal().get(0)).nomeConcessionario;
            }
            NomeLocale.setText(nomeLoc);
            IndirizzoLocale.setText(curLocale.Indirizzo);
            // A ClsLogItem tagged "G" is built for this opening; the instance is not kept.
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
        // Section headers are ignored, and so is every tap while curLocale.canWork() is false; a
        // row flagged IsModi is also blocked when checkBloccoGiroSostituzione returns true.
        if (!items.get(i).isSection() && Costanti.curLocale.canWork()) {
            EntryItem entry = (EntryItem) items.get(i);
            String idRic = entry.key;
            if (entry.IsModi && utility.checkBloccoGiroSostituzione(context)) {
                return;
            }
            // The extras are keyed with the package name as a prefix, for example
            // "<package>.IDLOC". STATUS true marks this as the insert case.
            if (idRic.equals("NEW_GUA")) {
                Intent myIntent = new Intent(v.getContext(), SchedaGuasto.class);
                String packet = v.getContext().getPackageName();
                myIntent.putExtra(packet + ".IDLOC", Costanti.curLocale.IdDb);
                myIntent.putExtra(packet + ".STATUS", true);
                startActivity(myIntent);
            }
            else if (idRic.equals("GUA"))
            {
                // entry.Code is the key that GetList stored, such as "G3". Costanti.curGuasto is
                // set before startActivity, and IDLOC is taken from that guasto, not from
                // curLocale.
                String chiaveGuasto = entry.Code;
                Intent myIntent = new Intent(context, SchedaGuasto.class);
                myIntent.putExtra(context.getPackageName() + ".STATUS", false);
                Costanti.curGuasto = null;
                Costanti.curGuasto = Costanti.guasti.mCol.get(chiaveGuasto);
                myIntent.putExtra(context.getPackageName() + ".IDLOC", Costanti.curGuasto.IdLocale);
                context.startActivity(myIntent);
            }
        }
    }

    /**
     * Builds the rows in a fixed order: the Guasti section, the insert row, this locale's guasti,
     * then the information section. Keys are looked up as G1 through Gn, where n is the map size;
     * a size of 3 reads G1, G2 and G3.
     */
    private ArrayList<Item> GetList()
    {
        curLocale = new ClsLocale();
        curLocale = Costanti.curLocale;
        items = new ArrayList<>();
        items.add(new SectionItem("Guasti"));
        items.add(new EntryItem("NEW_GUA", "Inserisci un nuovo guasto", true, "", true));
        if (Costanti.guasti != null && Costanti.guasti.mCol.size() > 0) {
            for (int x = 1; x <= Costanti.guasti.mCol.size(); x++) {
                ClsGuasto tmp = Costanti.guasti.mCol.get("G" + String.valueOf(x));
                // A guasto is listed only when its IdLocale resolves in Costanti.listaLocali to an
                // entry whose IdDb equals the current locale's IdDb.
                ClsLocaliListItem localeOk = Costanti.listaLocali.mCol.get(tmp.IdLocale);
                if (localeOk != null && localeOk.IdDb == Costanti.curLocale.IdDb) {
                    items.add(new EntryItem("GUA", "G" + String.valueOf(x), tmp.getNomeApparecchio(), true,  tmp.StatoGuasto));
                }
            }
        }
        items.add(new SectionItem("Informazioni locale"));
        items.add(new EntryItem("Inc. precedente", utility.convertDatafromFile(curLocale.DataIncassoPrecedente, "dd/MM/yyyy")));
        items.add(new EntryItem("Bolletta Numero", false, curLocale.BollettaIncasso));
        items.add(new EntryItem("Codice", false, curLocale.Vese));
        items.add(new EntryItem("Telefono " + curLocale.Telefono, false, ""));
        items.add(new EntryItem("Cellulare " + curLocale.SMSNumber, false, ""));
        // A null or empty note falls back to the fixed placeholder text.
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
        // Rebuilding on every resume picks up any change made to Costanti.guasti while another
        // screen was on top.
        caricaLista();
        lista.setOnItemClickListener(this);
    }

    private void caricaLista()
    {
        // Each call builds a new EntryAdapter from a fresh list rather than updating the previous
        // adapter.
        EntryAdapter adapter = new EntryAdapter(v.getContext(), GetList());
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
