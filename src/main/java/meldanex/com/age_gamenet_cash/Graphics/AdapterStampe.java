/*
 * Shows PrintItem entries in the generic double_list_item layout, trimmed down to an icon, a title
 * and a description. Child views are found once per inflated row and cached in a ViewHolder set as
 * the row's tag. Each bind hides both buttons and the three extra text lines, sets a fixed print
 * icon, and highlights the row's background when the item is selected.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.PrintItem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterStampe extends ArrayAdapter<PrintItem>
{
    private Context context;
    private ArrayList<PrintItem> items;
    private LayoutInflater vi;

    public AdapterStampe(Context context, ArrayList<PrintItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder
    {
        protected ImageView Icon;
        protected TextView Title;
        protected TextView SubTitle;


        protected boolean IsSelected;
        protected TextView ToDel1;
        protected TextView ToDel2;
        protected TextView ToDel3;
        protected Button Set;
        protected Button Delete;
        protected RelativeLayout layout;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        final PrintItem item = items.get(position);

        ViewHolder holder;
        if (v == null)
        {
            v = vi.inflate(R.layout.double_list_item, parent, false);


            holder = new ViewHolder();

            holder.Icon = (ImageView) v.findViewById(R.id.IconaDoubleList);
            holder.Title = (TextView) v.findViewById(R.id.TitoloDoubleList);
            holder.SubTitle = (TextView) v.findViewById(R.id.SecondaLineaDesc);

            holder.ToDel1 = (TextView) v.findViewById(R.id.SecondaLineaValue);
            holder.ToDel2 = (TextView) v.findViewById(R.id.TerzaLineaDesc);

            holder.ToDel3 = (TextView) v.findViewById(R.id.TerzaLineaValue);

            holder.Set = (Button) v.findViewById(R.id.ButtonDeleteItem);
            holder.Delete = (Button) v.findViewById(R.id.ButtonSetiItem);


            v.setTag(holder);

            // Looked up after setTag. The tag refers to the same holder, so this field is still
            // available when the row is recycled.
            holder.layout = (RelativeLayout) v.findViewById(R.id.Layout);

        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        if (item!= null) {

            // Hiding happens on every bind rather than only at inflation, and only when the item
            // is non-null. This adapter never shows the extra lines or the buttons.
            holder.Set.setVisibility(View.GONE);
            holder.Delete.setVisibility(View.GONE);
            holder.ToDel1.setVisibility(View.GONE);
            holder.ToDel2.setVisibility(View.GONE);
            holder.ToDel3 .setVisibility(View.GONE);

            // The icon is the same for every print entry rather than taken from the item.
            holder.Icon.setImageResource(R.drawable.stampetab);

            holder.Title.setText(item.GetTitle());
            holder.SubTitle.setText(item.GetDescription());
            // Selected rows get the verde colour resource as background and all others are
            // transparent. Setting both cases resets recycled rows.
            if (item.GetIsSelected())
            {
                holder.layout.setBackgroundResource(R.color.verde);
            }
            else
            {
                holder.layout.setBackgroundColor(Color.TRANSPARENT);

            }

        }
        return v;


    }

}
