/*
 * Feeds a list with a mix of section headers and value entries. getView inflates list_item_section
 * when the item reports isSection and list_item_entry otherwise, marking modifiable entries with
 * an icon and a bold title. Rows titled "IN" and "OUT" also show a "precedente" subtitle with the
 * previous counter reading of the current apparecchio, looked up from Costanti's current locale
 * and code and kept in curApp between calls.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SetupAdapter extends ArrayAdapter<Item> {

    private Context context;  //riferimento al contesto (activity)
    private ArrayList<Item> items;  //lista degli elementi
    private LayoutInflater vi;  //inflat. usato x le viste custom
    /**
     * Refreshed only when an "IN" or "OUT" row is drawn; other rows leave the last value in place.
     */
    private ClsApparecchio curApp; //riferimento all'apparecchio

    public SetupAdapter(Context context, ArrayList<Item> items) {
        // Resource 0 is passed because getView inflates its own layouts for each row.
        super(context,0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        //recupera l'elemento dall'indice corrisp.
        final Item i = items.get(position);
        if (i != null) {
            if(i.isSection()){  //e' un intestazione
                SectionItem si = (SectionItem)i;
                v = vi.inflate(R.layout.list_item_section, null);

                // Header rows get no click or long-click handlers and cannot be long-pressed.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
            }else{      //e' un valore
                EntryItem ei = (EntryItem)i;
                v = vi.inflate(R.layout.list_item_entry, null);

                final ImageView symb = (ImageView)v.findViewById(R.id.list_item_entry_drawable);
                final TextView title = (TextView)v.findViewById(R.id.list_item_entry_title);
                final TextView Value = (TextView)v.findViewById(R.id.list_item_entry_value);

                // Non-modifiable entries keep the icon and plain title from the layout, since a
                // new row view is inflated each time.
                if(ei.IsModi) { //se e' poss modificare lo segnalo
                    symb.setImageResource(R.drawable.valoreinseribilevuoto);
                    title.setTypeface(null, Typeface.BOLD);
                }

                if (title != null) {
                    title.setText(ei.title);
                    // The IN and OUT rows also show the previous counter reading of the current
                    // apparecchio, as EntryAdapter finds it: C1 for IN, C2 for OUT.
                    if (ei.title.equals("IN") || ei.title.equals("OUT"))
                        curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
                    // If the lookup finds no apparecchio, the subtitle and previous-value views
                    // keep their visibility from the layout.
                    if (ei.title.equals("IN") && curApp != null){
                        TextView SubTitle = (TextView)v.findViewById(R.id.list_item_entry_subitle);
                        SubTitle.setVisibility(View.VISIBLE);
                        SubTitle.setText("precedente");
                        TextView ValSub = (TextView)v.findViewById(R.id.list_item_entry_valueS);
                        ValSub.setVisibility(View.VISIBLE);
                        ValSub.setText(curApp.Contatori.getContPre("C1"));
                    }
                    if (ei.title.equals("OUT") && curApp != null){
                        TextView SubTitle = (TextView)v.findViewById(R.id.list_item_entry_subitle);
                        SubTitle.setVisibility(View.VISIBLE);
                        SubTitle.setText("precedente");
                        TextView ValSub = (TextView)v.findViewById(R.id.list_item_entry_valueS);
                        ValSub.setVisibility(View.VISIBLE);
                        ValSub.setText(curApp.Contatori.getContPre("C2"));
                    }
                }
                // The value is set on every entry row, whether or not the title view was found.
                Value.setText(ei.Value);
               }
        }
        return v;
    }
}
