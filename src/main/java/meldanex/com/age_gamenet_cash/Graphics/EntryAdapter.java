/*
 * An ArrayAdapter over a mixed list of section headers, empty placeholders and entries, choosing a
 * layout per row from the item's kind and key. getCount, getItem and getView read the adapter's
 * own items field, which SetItems can replace. Except for a null item, getView inflates a new view
 * on every call rather than reusing convertView. Counter keys IN, OUT, INM and OUTM get the
 * counter layout with value, previous and partial fields. Other entries get the general entry
 * layout, whose icon and title style are picked from the key when the entry is in edit mode.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<Item>
{
	private Context context;
	/**
	 * Read by getCount, getItem and getView; SetItems swaps it without touching the list held by
	 * the superclass.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;
    private ClsApparecchio curApp;
	
	public EntryAdapter(Context context,ArrayList<Item> items) 
	{
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Only the list read by getView, getCount and getItem is replaced. The ArrayAdapter keeps the
	 * constructor's list for its other methods.
	 */
	public void SetItems(ArrayList<Item> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// Follows this adapter's own list, so after SetItems the row count matches the new list.
		return items.size();
	}

	@Override
	public Item getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
        curApp = new ClsApparecchio();
        // Looks up the machine for Costanti.curAppCode in the current locale on each bind, so
        // Costanti.curLocale must be set before the list is drawn.
        curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);

		// When the item is null, convertView is returned exactly as given.
		View v = convertView;
		final Item i = items.get(position);
		
		if (i != null) 
		{
			if(i.isSection()) 
			{
				SectionItem si = (SectionItem)i;
				
				// Inflated with no parent and never recycled, so each header row is a new view.
				v = vi.inflate(R.layout.list_item_section, null);
				
				// Header rows get no click handlers and are made not long-clickable.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				
				final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} 
			else if(i.isEmpy())
			{
				v = vi.inflate(R.layout.list_empty_entry, null);
			}
			else
			{
				EntryItem ei = (EntryItem)i;
				
				// Example: key "INM" takes this counter layout, while key "TELEPHONE" falls to the
				// general entry layout below.
				if(ei.key.equals("IN") || ei.key.equals("OUT") || ei.key.equals("INM") || ei.key.equals("OUTM"))
				{
					v = vi.inflate(R.layout.item_contatore, null);

					ImageView imgicon 		= (ImageView) v.findViewById(R.id.list_item_entry_drawable);
					
					TextView  title 		= (TextView)  v.findViewById(R.id.list_item_cont_title);
					TextView  value 		= (TextView)  v.findViewById(R.id.list_item_cont_value);
					TextView  precedente 	= (TextView)  v.findViewById(R.id.list_item_cont_precedente_value);
					TextView  parziale 		= (TextView)  v.findViewById(R.id.list_item_cont_parziale_value);
					
					// Counter rows always show the same icon.
					imgicon.setImageResource(R.drawable.valoreinseribilevuoto);
					
					title.setText(ei.title);
					
					value.setText(ei.Value);
					value.setTypeface(null, Typeface.BOLD);
					
					// SecondLineValue fills the "precedente" field and ThirdLineValue the
					// "parziale" field.
					precedente.setText(ei.SecondLineValue.toString());
					parziale.setText(ei.ThirdLineValue.toString());
				}
				else
				{
					v = vi.inflate(R.layout.list_item_entry, null);

                    ImageView imgicon   = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
                    TextView title      = (TextView)  v.findViewById(R.id.list_item_entry_title);
                    TextView value      = (TextView)  v.findViewById(R.id.list_item_entry_value);

                    value.setTypeface(null, Typeface.BOLD);

                    // Icon and bold title are set only in edit mode; outside it the layout's
                    // defaults stay.
                    if(ei.IsModi)
                    {
                        // An add-button entry gets the add icon, and its title is not bolded.
                        if(ei.IsAddButton)
                            imgicon.setImageResource(R.drawable.addtest);
                        else
                        {
                            if (ei.key.equals("IN") || ei.key.equals("OUT"))
                                v = vi.inflate(R.layout.item_contatore, null);

                            // Each known key gets its own icon with a bold title; WORK_BLOCKED
                            // also turns the title red, VOID hides the icon while keeping its
                            // space, and any other key gets the default icon.
                            if(ei.key.equals("TELEPHONE"))
                            {
                                imgicon.setImageResource(R.drawable.phone);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("PRTLTM"))
                            {
                                imgicon.setImageResource(R.drawable.portale);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("PRTCONT"))
                            {
                                imgicon.setImageResource(R.drawable.cash_icon_locale_web);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("EXECUTEQRCODE"))
                            {
                                imgicon.setImageResource(R.drawable.logo_qrcode);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("EXECUTESERIALE"))
                            {
                                imgicon.setImageResource(R.drawable.letture);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("INCPOR"))
                            {
                                imgicon.setImageResource(R.drawable.cash_icon_locale_web);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else if(ei.key.equals("WORK_BLOCKED"))
                            {
                                imgicon.setImageResource(R.drawable.ic_warning);
                                title.setTypeface(null, Typeface.BOLD);
                                title.setTextColor(Color.parseColor("#ff0000"));
                            }
                            else if(ei.key.equals("VOID"))
                            {
                                imgicon.setVisibility(View.INVISIBLE);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            else
                            {
                                imgicon.setImageResource(R.drawable.valoreinseribilevuoto);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                        }
                    }

                    // The title and value views come from the freshly inflated general entry
                    // layout used here.
                    if(title!= null)
                    {
                        title.setText(ei.title);

                        // The subtitle is shown only for a non-empty SecondLine; when it is empty
                        // it keeps the layout's default visibility.
                        if(!ei.SecondLine.equals(""))
                        {
                            TextView  ll = (TextView) v.findViewById(R.id.list_item_entry_subitle);
                            ll.setVisibility(View.VISIBLE);
                            ll.setText(ei.SecondLine.toString());
                        }

                        if(!ei.SecondLineValue.equals(""))
                        {
                            TextView  ll = (TextView) v.findViewById(R.id.list_item_entry_valueS);
                            ll.setVisibility(View.VISIBLE);
                            ll.setText(ei.SecondLineValue);

                            if(ei.key.equals("IN") || ei.key.equals("OUT") || ei.key.equals("INM") || ei.key.equals("OUTM"))
                                value.setTypeface(null, Typeface.BOLD);
                        }

                        // This writes the same view as the second-line value, so when both are
                        // non-empty the ThirdLineValue text is the one shown.
                        if(!ei.ThirdLineValue.equals(""))
                        {
                            TextView  ll = (TextView) v.findViewById(R.id.list_item_entry_valueS);
                            ll.setVisibility(View.VISIBLE);
                            ll.setText(ei.ThirdLineValue);

                            if(ei.key.equals("IN") || ei.key.equals("OUT") || ei.key.equals("INM") || ei.key.equals("OUTM"))
                                value.setTypeface(null, Typeface.BOLD);
                        }
                    }

                    // The main value is set after all optional lines, with the bold typeface
                    // applied earlier.
                    value.setText(ei.Value);
				}			
			}
		}

		return v;
	}
}
