/*
 * Binds a list of ApparecchioPortale entries to rows inflated from the apparecchi_portale layout.
 * Each row shows the item's name, code and concessionaire as text, and uses the item's status
 * value as the drawable resource for its result image. Child views are looked up once per inflated
 * row and cached in a ViewHolder stored as the row's tag, so recycled rows only rebind data.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterAppPortale extends ArrayAdapter<ApparecchioPortale>
{

    private Context context;
    private ArrayList<ApparecchioPortale> items;
    /**
     * Taken from the context's layout inflater service once in the constructor and reused for
     * every new row.
     */
    private LayoutInflater vi;

    public AdapterAppPortale(Context context,
                             ArrayList<ApparecchioPortale> items)
    {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private class ViewHolder
    {
        protected TextView nomeApparecchio;
        protected TextView codiceApparecchio;
        protected TextView concessionarioApparecchio;
        protected TextView message;
        protected int result;
        protected ImageView imageResult;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        final ApparecchioPortale item = items.get(position);

        ViewHolder holder;
        if (v == null)
        {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // parameters but leaves adding the row to the list itself.
            v = vi.inflate(R.layout.apparecchi_portale, parent, false);

            holder = new ViewHolder();

            holder.imageResult = (ImageView) v.findViewById(R.id.imageResult);
            holder.nomeApparecchio = (TextView) v.findViewById(R.id.nomeApp);
            holder.codiceApparecchio = (TextView) v.findViewById(R.id.ideApp);
            holder.concessionarioApparecchio = (TextView) v.findViewById(R.id.concessionarioApp);
            v.setTag(holder);

        } else
        {
            holder = (ViewHolder) v.getTag();
        }

        if (item != null)
        {

            holder.nomeApparecchio.setText(item.getNomeApparecchio());
            holder.codiceApparecchio.setText(item.getCodice());
            holder.imageResult.setImageResource(item.getStatus());
            holder.concessionarioApparecchio.setText(item.getConcessionario());

        }
        return v;
    }

}
