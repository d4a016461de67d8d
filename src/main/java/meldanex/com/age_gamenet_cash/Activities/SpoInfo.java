/*
 * Builds a read-only summary of the pending equipment move for the current venue and shows it in a
 * sectioned list. onCreateView reads shared state held in Costanti. DirSelection picks the move
 * type, curLocale, curLocaleDaLavorare and moveApparecchi supply names and equipment, and
 * SpoAppSelected holds the chosen equipment key. IsAppSelected decides whether equipment counts as
 * chosen and, for an existing move, may write SpoAppSelected from Costanti.curSpostamento, so
 * later reads of that key in the same pass see the filled value. The resulting strings become
 * SectionItem and EntryItem rows rendered by EntryAdapter.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SpoInfo extends Fragment implements View.OnClickListener{

    private View v;
    private TextView NomeLocale;
    private ListView ListaDati;
    private Button SaveButton;
    private Button ButtonAnnulla;
    private ArrayList<Item> items;
    /**
     * Row values start as empty strings; a DirSelection other than -1, 0, 1 or 2 reaches the
     * default branch and leaves these first four unchanged while Stato is still set.
     */
    private String Tipo = "";
    private String Provenienza = "";
    private String Destinazione = "";
    private String Apparecchio = "";
    private String Stato = "";
    private ClsSpostamento curSpostamento;
    boolean userVisible = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.spo_dati, container, false);

        // Everything below runs only when the fragment is reported visible to the user; otherwise
        // the inflated layout is returned unpopulated and items, ListaDati and the buttons stay
        // null.
        if (getUserVisibleHint()) {
            items = new ArrayList<Item>();

            NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
            NomeLocale.setText(Costanti.curLocale.Nome);
            ListaDati = (ListView) v.findViewById(R.id.ListaSpostamentiDati);


            SaveButton = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
            ButtonAnnulla = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);

            // Both buttons are hidden, so the screen acts as a summary only, although SaveButton
            // still receives a listener further down.
            SaveButton.setVisibility(View.GONE);
            ButtonAnnulla.setVisibility(View.GONE);

            // -1 means no move type has been chosen; that branch fills every row with "(Nessuno)"
            // and asks the user to select a type.
            if (Costanti.DirSelection != -1) {
                switch (Costanti.DirSelection) {
                    case 0: //Disinstalla
                        Tipo = "Disinstallazione";
                        Provenienza = Costanti.curLocale.Nome;
                        Destinazione = "Magazzino";
                        // Uninstall goes from the current venue to the warehouse, and the
                        // identifier is found by looking up SpoAppSelected in the current venue's
                        // own equipment collection.
                        if (IsAppSelected()) {
                            Apparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected).Identificativo;
                        } else {
                            Apparecchio = "(Nessuno)";
                        }
                        break;
                    case 1: //Installa (Magazzino)
                        Tipo = "Installazione (M)";
                        Provenienza = "Magazzino";
                        Destinazione = Costanti.curLocale.Nome;
                        if (IsAppSelected()) {
                            // For a warehouse install the key indexes moveApparecchi, and that
                            // entry is converted to a ClsApparecchio before its identifier is
                            // read.
                            Apparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected)).Identificativo;
                        } else {
                            Apparecchio = "(Nessuno)";
                        }
                        break;
                    case 2: //Installa (Altro Locale)
                        Tipo = "Installazione (L)";
                        // For an install from another venue the source is curLocaleDaLavorare, and
                        // the equipment is looked up in that venue's collection rather than the
                        // current one.
                        Provenienza = Costanti.curLocaleDaLavorare.Nome;
                        Destinazione = Costanti.curLocale.Nome;
                        if (IsAppSelected()) {
                            Apparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected).Identificativo;
                        } else {
                            Apparecchio = "(Nessuno)";
                        }
                        break;
                    default:
                        break;
                }
                // IsAppSelected is called a second time here; if the first call filled
                // SpoAppSelected, this call returns true through the non-empty branch.
                if (IsAppSelected()) {
                    Stato = "OK";
                } else {
                    Stato = "Manca Apparecchio";
                }

            } else {
                Tipo = "(Nessuno)";
                Provenienza = "(Nessuno)";
                Destinazione = "(Nessuno)";
                Apparecchio = "(Nessuno)";
                Stato = "Selezionare Tipo Spostamento";
            }

            //******************INIZIO LISTA DATI GENERALI*******************//

            items.add(new SectionItem("Spostamento"));
            // Each of these EntryItems joins label and value into the first argument, for example
            // "Tipo Disinstallazione"; only the Stato row passes its value as the third argument.
            items.add(new EntryItem("Tipo " + Tipo, false, ""));
            items.add(new EntryItem("Provenienza " + Provenienza, false, ""));
            items.add(new EntryItem("Destinazione " + Destinazione, false, ""));
            items.add(new EntryItem("Apparecchio " + Apparecchio, false, ""));

            //******************INIZIO LISTA VERIFICA SPOSTAMENTO*******************//

            items.add(new SectionItem("Verifica Spostamento"));
            items.add(new EntryItem("Stato", false, Stato));


            //******************ADAPTER PER LISTA*******************//
            EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
            ListaDati.setAdapter(adapter);

            //*****************LISTENER BOTTONI*********************//
            SaveButton.setOnClickListener(this);
        }

        return v;
    }

    /**
     * Returns true when SpoAppSelected holds a non-empty key. When the key is null or empty, an
     * existing move (IsOldSpo) with SpoDati.NoApp false and a non-null curSpostamento still counts
     * as selected. In that case, if the move's IdApparecchio is nonzero, its key is fetched from
     * curLocale's equipment and written back to SpoAppSelected, changing shared state. Every other
     * case returns false.
     */
    private boolean IsAppSelected() {
        if (Costanti.SpoAppSelected == null || Costanti.SpoAppSelected.equals("")) {
            if (Costanti.IsOldSpo && !SpoDati.NoApp && Costanti.curSpostamento != null) {
                if (Costanti.curSpostamento.IdApparecchio != 0) {
                    Costanti.SpoAppSelected = Costanti.curLocale.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
                }
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
