/*
 * Renders DoubleListItems as venue rows from list_item_locali, with an icon, a name, an address
 * line, six coloured operation badges and a not-collected label. Child views are looked up once
 * per inflated row and cached in a ViewHolder attached as the view's tag. On each bind, getView
 * colours every badge by whether the item reports that operation code as active for a venue. It
 * then uses the item's third line value and description to decide whether the badge row or the
 * not-collected label is visible.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterLocali extends ArrayAdapter<DoubleListItems>
{
    private Context context;
    private ArrayList<DoubleListItems> items;
    private LayoutInflater vi;
    private String Tag;

    public AdapterLocali(Context context, ArrayList<DoubleListItems> items, String tag)
    {

        super(context, 0, items);
        Tag = tag;
        this.context = context;
        this.items = items;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder
    {
        protected DoubleListItems item;
        protected ImageView Icon;
        protected TextView Title;
        protected TextView SecondLineDesc;
        protected LinearLayout rigaAzioni;
        protected TextView AzioneAcconto;
        protected TextView AzioneIncasso;
        protected TextView AzioneRefill;
        protected TextView AzioneGuasto;
        protected TextView AzioneSpostamento;
        protected TextView AzioneSospeso;
        protected TextView ThirdLineDesc;

        protected TextView NonIncassato;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final DoubleListItems item = items.get(position);

        ViewHolder holder;

        // New rows are inflated with the parent's layout parameters but not attached. Existing
        // rows reuse the holder stored in their tag.
        if (v == null)
        {
            v = vi.inflate(R.layout.list_item_locali, parent, false);

            holder = new ViewHolder();
            holder.item = item;

            holder.Icon = (ImageView) v.findViewById(R.id.imgIconaLocale);
            holder.Title = (TextView) v.findViewById(R.id.txtNomeLocale);
            holder.SecondLineDesc = (TextView) v.findViewById(R.id.txtIndirizzoLocale);

            holder.rigaAzioni = (LinearLayout) v.findViewById(R.id.riga_azioni);
            holder.AzioneAcconto = (TextView) v.findViewById(R.id.txtAzioneAcconto);
            holder.AzioneGuasto = (TextView) v.findViewById(R.id.txtAzioneGuasto);
            holder.AzioneIncasso = (TextView) v.findViewById(R.id.txtAzioneIncasso);
            holder.AzioneRefill = (TextView) v.findViewById(R.id.txtAzioneRefill);
            holder.AzioneSospeso = (TextView) v.findViewById(R.id.txtAzioneSospeso);
            holder.AzioneSpostamento = (TextView) v.findViewById(R.id.txtAzioneSpostamento);
            holder.NonIncassato = (TextView) v.findViewById(R.id.txtNonIncassato);

            v.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        // Reset to hidden before binding so a recycled row never keeps the label from a previous
        // venue. It is made visible again only in the INC7GG description branch below.
        holder.NonIncassato.setVisibility(View.GONE);

        if (item != null)
        {
            holder.Icon.setImageResource(item.getIcon());
            holder.Title.setText(item.getTitle());
            holder.SecondLineDesc.setText(item.getSecondLineDesc());

            // Code to colour mapping: ACC yellow, GUA violet, INC green, REF blue, SOS red, SPO
            // light blue. Any inactive code gets the grey background.
            setColoreOperazione(holder.AzioneAcconto,       R.drawable.operazione_gialla,   item.isOperazioneAttivaLocale("ACC"));
            setColoreOperazione(holder.AzioneGuasto,         R.drawable.operazione_viola,    item.isOperazioneAttivaLocale("GUA"));
            setColoreOperazione(holder.AzioneIncasso,       R.drawable.operazione_verde,    item.isOperazioneAttivaLocale("INC"));
            setColoreOperazione(holder.AzioneRefill,        R.drawable.operazione_blu,      item.isOperazioneAttivaLocale("REF"));
            setColoreOperazione(holder.AzioneSospeso,       R.drawable.operazione_rossa,    item.isOperazioneAttivaLocale("SOS"));
            setColoreOperazione(holder.AzioneSpostamento,   R.drawable.operazione_azzurra,  item.isOperazioneAttivaLocale("SPO"));

            // Without a real value the action row is hidden; the "not collected" label depends on the description
            if (item.getThirdLineValue().equals("") || item.getThirdLineValue().equals("INC7GG"))
            {
                holder.rigaAzioni.setVisibility(View.GONE);
                // Example: a value of "" with the description "INC7GG" hides the badge row and
                // shows the label. A value of "INC7GG" with any other description hides both.
                if (item.getThirdLineDesc().equals("INC7GG")){
                    holder.NonIncassato.setVisibility(View.VISIBLE);
                }
                else{
                    holder.NonIncassato.setVisibility(View.GONE);
                }

            }
            else
            {
                // Any other value, such as a formatted amount, shows the badges. The label stays
                // hidden because of the reset above.
                holder.rigaAzioni.setVisibility(View.VISIBLE);
            }

        }
        return v;
    }

    /**
     * Active operations get the supplied drawable and inactive ones the grey drawable, so each
     * bind replaces the badge colour left by a recycled row.
     */
    private void setColoreOperazione(TextView textView, int colore, boolean isAttiva){
        if (isAttiva){
            textView.setBackground(context.getResources().getDrawable(colore));
        } else {
            textView.setBackground(context.getResources().getDrawable(R.drawable.operazione_grigia));
        }
    }

}
