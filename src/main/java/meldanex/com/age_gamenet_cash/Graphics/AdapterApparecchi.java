/*
 * Renders DoubleListItems as device rows from the list_item_apparecchi layout, showing an icon, a
 * title, a code line, a third description and value, and a row of three operation badges. Child
 * views are looked up once per inflated row and cached in a ViewHolder kept as the view's tag, and
 * getView then rebinds the current position's item onto it. Each badge is coloured by
 * setColoreOperazione according to whether the item reports that operation code as active. The
 * whole badge row is shown only when the item reports having operations.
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

public class AdapterApparecchi extends ArrayAdapter<DoubleListItems>
{
    /**
     * Kept so setColoreOperazione can load badge background drawables from its resources.
     */
    private Context context;
    private ArrayList<DoubleListItems> items;
    private LayoutInflater vi;

    public AdapterApparecchi(Context context, ArrayList<DoubleListItems> items)
    {

        super(context, 0, items);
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
        protected TextView ThirdLineDesc;
        protected TextView FirstLineValue;
        protected TextView ThirdLineValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final DoubleListItems item = items.get(position);

        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // children are cached. Otherwise the holder saved in the tag is reused, which relies on
        // every recycled row coming from this same layout.
        if (v == null)
        {
            v = vi.inflate(R.layout.list_item_apparecchi, parent, false);

            holder = new ViewHolder();
            holder.item = item;

            holder.Icon = (ImageView) v.findViewById(R.id.imgIconaApparecchio);
            holder.Title = (TextView) v.findViewById(R.id.txtNomeApparecchio);
            holder.SecondLineDesc = (TextView) v.findViewById(R.id.txtCodiceApparecchio);

            holder.rigaAzioni = (LinearLayout) v.findViewById(R.id.riga_azioni);
            holder.AzioneAcconto = (TextView) v.findViewById(R.id.txtAzioneAcconto);
            holder.AzioneIncasso = (TextView) v.findViewById(R.id.txtAzioneIncasso);
            holder.AzioneRefill = (TextView) v.findViewById(R.id.txtAzioneRefill);

            holder.ThirdLineDesc = (TextView) v.findViewById(R.id.txtConcessionarioApparecchio);
            holder.FirstLineValue = (TextView) v.findViewById(R.id.txtImportoApparecchio);
            holder.ThirdLineValue = (TextView) v.findViewById(R.id.txtLettoDaPortale);
            v.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        if (item != null)
        {
            holder.Icon.setImageResource(item.getIcon());
            holder.Title.setText(item.getTitle());
            holder.SecondLineDesc.setText(item.getSecondLineDesc());

            // Visibility is set in both branches because a recycled row may still carry the state
            // of a previously shown item.
            if (item.hasOperazioniApparecchio()){
                holder.rigaAzioni.setVisibility(View.VISIBLE);
            } else {
                holder.rigaAzioni.setVisibility(View.GONE);
            }

            // Each badge maps a three-letter operation code to a colour: ACC yellow, INC green,
            // REF blue. An inactive code falls back to grey.
            setColoreOperazione(holder.AzioneAcconto, R.drawable.operazione_gialla, item.isOperazioneAttivaApparecchio("ACC"));
            setColoreOperazione(holder.AzioneIncasso, R.drawable.operazione_verde,  item.isOperazioneAttivaApparecchio("INC"));
            setColoreOperazione(holder.AzioneRefill,  R.drawable.operazione_blu,    item.isOperazioneAttivaApparecchio("REF"));

            holder.ThirdLineDesc.setText(item.getThirdLineDesc());
            holder.FirstLineValue.setText(item.getThirdLineValue());

            if (item.getExtra() != null){
                holder.ThirdLineValue.setText(item.getExtra());
            }
        }

        return v;
    }

    /**
     * Sets the badge background to the given drawable when the operation is active and to the grey
     * drawable otherwise, so every bind overwrites the previous colour.
     */
    private void setColoreOperazione(TextView textView, int colore, boolean isAttiva){
        if (isAttiva){
            textView.setBackground(context.getResources().getDrawable(colore));
        } else {
            textView.setBackground(context.getResources().getDrawable(R.drawable.operazione_grigia));
        }
    }
}
