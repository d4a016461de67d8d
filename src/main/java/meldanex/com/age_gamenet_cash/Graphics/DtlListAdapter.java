/*
 * An ArrayAdapter that builds rows from the double_list_item layout for a list of DoubleListItems.
 * getView reuses recycled rows through a holder kept in the view's tag. It fills icon, title, a
 * second line whose description colour depends on the item's type, and a third line that is shown
 * only when its description is non-empty. The Set and Delete buttons are hidden on every bound
 * row.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DtlListAdapter extends ArrayAdapter<DoubleListItems>
{
	private Context context;

	/**
	 * The same list handed to the superclass, so count and items seen by ArrayAdapter match what
	 * getView reads.
	 */
	private ArrayList<DoubleListItems> items;
	private LayoutInflater vi;

	public DtlListAdapter(Context context,ArrayList<DoubleListItems> items) 
	{
		super(context, 0, items);
		this.context = context;
		this.items = items;
		// The inflater is fetched once and reused for every new row.
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		DoubleListItems	i        = items.get(position);

		ViewHolder holder;

		if(convertView == null)
		{
			// Passing the parent with attachToRoot false lets the row's layout parameters come
			// from the list without adding it to the list here.
			convertView	= vi.inflate(R.layout.double_list_item, parent,false);
			holder 		= new ViewHolder();

			holder.item               = i;
            holder.Icon               = (ImageView)convertView.findViewById(R.id.IconaDoubleList);
            holder.Title              = (TextView)convertView.findViewById(R.id.TitoloDoubleList);
            holder.SecondLineDesc     = (TextView)convertView.findViewById(R.id.SecondaLineaDesc);
            holder.SecondLineValue    = (TextView)convertView.findViewById(R.id.SecondaLineaValue);
            holder.ThirdLineDesc      = (TextView)convertView.findViewById(R.id.TerzaLineaDesc);
            holder.ThirdLineValue     = (TextView)convertView.findViewById(R.id.TerzaLineaValue);
			holder.Delete	          = (Button)convertView.findViewById(R.id.ButtonDeleteItem);
			holder.Set	              = (Button)convertView.findViewById(R.id.ButtonSetiItem);

            // Each button carries the holder as its tag, so a click handler can reach the row's
            // other views from the button.
            holder.Delete.setTag(holder);
            holder.Set.setTag(holder);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves the recycled row showing whatever it showed before.
		if(i != null)
		{
			// Buttons are hidden on every bind, so a recycled row never keeps them visible.
			holder.Set.setVisibility(View.GONE);
			holder.Delete.setVisibility(View.GONE);

			holder.Icon.setImageResource(i.getIcon());
			holder.Title.setText(i.getTitle());
			holder.SecondLineDesc.setText(i.getSecondLineDesc());

			// Type "N" gets the grey colour and any other value gets orange; equals is called on
			// getType, so a null type throws.
			if(i.getType().equals("N"))
				holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.grigio));
			else
				holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.orange));

			holder.SecondLineValue.setVisibility(View.VISIBLE);

            holder.Icon.setImageResource(i.getIcon());
            holder.Title.setText(i.getTitle());
            holder.SecondLineDesc.setText(i.getSecondLineDesc());
            holder.SecondLineValue.setText(i.getSecondLineValue());

            // Visibility is set in both branches because a recycled row may still show the third
            // line from an earlier item.
            if(!i.getThirdLineDesc().equals(""))
            {
                holder.ThirdLineDesc.setVisibility(View.VISIBLE);
                holder.ThirdLineValue.setVisibility(View.VISIBLE);

                holder.ThirdLineDesc.setText(i.getThirdLineDesc());
                holder.ThirdLineValue.setText(i.getThirdLineValue());
            }
            else
            {
                holder.ThirdLineDesc.setVisibility(View.GONE);
                holder.ThirdLineValue.setVisibility(View.GONE);
            }
		}

		return convertView;
	}
	
	private class ViewHolder
	{
        protected DoubleListItems item;

		protected ImageView Icon;
		protected TextView Title;
        protected TextView SecondLineDesc;
        protected TextView SecondLineValue;
        protected TextView ThirdLineDesc;
        protected TextView ThirdLineValue;
		protected Button  Set;
		protected Button  Delete;
	}
}
