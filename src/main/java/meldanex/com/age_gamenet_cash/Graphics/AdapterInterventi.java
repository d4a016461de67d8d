/*
 * Shows InterventiItem entries in rows inflated from interventi_item, each with an icon plus date,
 * id, text and intervention fields. Views are found once per new row and cached in a ViewHolder
 * held in the row's tag. getView then copies the item at the requested position into them.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.InterventiItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterInterventi extends ArrayAdapter<InterventiItem>
{
    private Context context;
    private ArrayList<InterventiItem> items;
    private LayoutInflater vi;

    public AdapterInterventi(Context context, ArrayList<InterventiItem> items)
    {
        super(context, 0, items);
        this.context = context;

        this.items = items;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    private class ViewHolder
    {
        protected InterventiItem item;
        protected TextView Data;
        protected TextView Id;
        protected TextView Testo;
        protected TextView intervento;
        protected ImageView Icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Read before the recycle check so the same item is bound whether the row is new or
        // reused.
        final InterventiItem item = items.get(position);

        ViewHolder holder;

        // Only a freshly inflated row gets findViewById calls. Reused rows fetch their cached
        // holder, which assumes they were built from this same layout.
        if (v == null)
        {
            v = vi.inflate(R.layout.interventi_item, parent, false);

            holder = new ViewHolder();
            holder.item = item;

            holder.Icon = (ImageView) v.findViewById(R.id.Icona);
            holder.Data = (TextView) v.findViewById(R.id.Data);
            holder.Id = (TextView) v.findViewById(R.id.id);
            holder.Testo = (TextView) v.findViewById(R.id.Testo);
            holder.intervento = (TextView) v.findViewById(R.id.intervento);

            v.setTag(holder);

        } else
        {
            holder = (ViewHolder) v.getTag();
        }

        // A null entry in the list leaves the row's views as they were.
        if (item != null)
        {
            holder.Icon.setImageResource(item.getIcona());
            holder.Data.setText(item.getData());
            holder.Id.setText(item.getId());
            holder.Testo.setText(item.getTesto());
            holder.intervento.setText(item.getIntervento());
        }
        return v;
    }

}
