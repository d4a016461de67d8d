/*
 * Shows ItemWithId entries by reusing the list_item_apparecchi device layout, with its
 * concessionaire line hidden. Each row displays an icon, a title and a subtitle, and its
 * background is highlighted when the item reports itself as selected. Views are looked up once per
 * inflated row and cached in a ViewHolder stored as the row's tag.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.ItemWithId;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterSpostamenti extends ArrayAdapter<ItemWithId>
{
    private Context context;
    private ArrayList<ItemWithId> items;
    private LayoutInflater vi;
    private long appSelected;

    public AdapterSpostamenti(Context context,
                             ArrayList<ItemWithId> items,
                             long appSelectedId)
    {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.appSelected = appSelectedId;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder
    {
        protected ImageView icon;
        protected TextView title;
        protected TextView subTitle;
        protected long appSelected;
        protected LinearLayout layout;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final ItemWithId item = items.get(position);

        ViewHolder holder;

        if (v == null)
        {
            // The concessionaire line is hidden once, at inflation. Nothing in getView shows it
            // again, so recycled rows keep it hidden.
            v = vi.inflate(R.layout.list_item_apparecchi, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.imgIconaApparecchio);
            holder.title = (TextView) v.findViewById(R.id.txtNomeApparecchio);
            holder.subTitle = (TextView) v.findViewById(R.id.txtCodiceApparecchio);
            TextView fourthLinea = (TextView) v.findViewById(R.id.txtConcessionarioApparecchio);

            fourthLinea.setVisibility(View.GONE);
            v.setTag(holder);

            // Assigned after setTag, which still works because the tag holds this same holder
            // object.
            holder.layout = (LinearLayout) v.findViewById(R.id.layout);

        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        if (item != null)
        {
            holder.icon.setImageResource(item.getIcon());
            holder.title.setText(item.getTitle());
            holder.subTitle.setText(item.getSubtitle());

            // Both branches set the background so a recycled row drops any previous highlight.
            // Selected rows get the oarangesel colour resource and all others are transparent.
            if (item.getIsSelected())
            {
                holder.layout.setBackgroundResource(R.color.oarangesel);
            }
            else{
                holder.layout.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        return v;
    }



}
