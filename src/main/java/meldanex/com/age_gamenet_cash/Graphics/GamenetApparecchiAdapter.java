/*
 * A BaseAdapter that lists the machines in a ColApparecchi, mapping list position p to the
 * collection key "A" followed by p+1. Each row shows name, code, concessionaire text and the
 * amount of the "N" acconto. The action row appears only when that amount is positive. A check
 * image is shown when setOkShown(true) has been called and the machine's IdDb is in the optional
 * id list. isOkShown is read at bind time, so a change affects rows drawn afterwards.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GamenetApparecchiAdapter extends BaseAdapter 
{
	private ColApparecchi apparecchi;
	/**
	 * Ids of machines that get the check image; may be null, in which case no row shows it.
	 */
	private ArrayList<Long> apparecchiOkIds;
	/**
	 * False by default, so no check image appears until setOkShown(true).
	 */
	private boolean isOkShown;
	private Context context;
	/**
	 * Position stored for callers; -1 means none, and getView does not read it.
	 */
	private int selection = -1;
	
	public GamenetApparecchiAdapter(Context context, ColApparecchi apparecchi) 
	{
		// Delegates with a null id list.
		this(context, apparecchi, null);
	}
	
	public GamenetApparecchiAdapter(Context context, ColApparecchi apparecchi, ArrayList<Long> apparecchiOkIds) 
	{
		this.apparecchi = apparecchi;
		this.apparecchiOkIds  = apparecchiOkIds;
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return apparecchi.Count();
	}

	@Override
	public Object getItem(int position) 
	{
		// Position 0 looks up "A1" and position 4 looks up "A5", so the collection's keys must run
		// from A1 up to A followed by Count().
		return apparecchi.Item("A"+(position+1));
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is the machine's database id, not the position.
		return ((ClsApparecchio)getItem(position)).IdDb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolder holder;
		
		if (view == null) 
		{
			// Inflated without a parent, so layout parameters on the row's root in XML are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.list_item_apparecchi, null);
			
			holder              = new ViewHolder();
			holder.layout       = (LinearLayout) view.findViewById(R.id.layout);
			holder.imgOk        = (ImageView) view.findViewById(R.id.imgOk);
			holder.rigaAzioni   = (LinearLayout) view.findViewById(R.id.riga_azioni);
			holder.txtAzioneAcconto   = (TextView) view.findViewById(R.id.txtAzioneAcconto);
			holder.txtAzioneIncasso   = (TextView) view.findViewById(R.id.txtAzioneIncasso);
			holder.txtAzioneRefill   = (TextView) view.findViewById(R.id.txtAzioneRefill);
			holder.txtCodiceApparecchio   = (TextView) view.findViewById(R.id.txtCodiceApparecchio);
			holder.txtConcessionarioApparecchio   = (TextView) view.findViewById(R.id.txtConcessionarioApparecchio);
			holder.txtImportoApparecchio   = (TextView) view.findViewById(R.id.txtImportoApparecchio);
			holder.txtLettoDaPortale   = (TextView) view.findViewById(R.id.txtLettoDaPortale);
			holder.txtNomeApparecchio   = (TextView) view.findViewById(R.id.txtNomeApparecchio);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		ClsApparecchio app = (ClsApparecchio) getItem(position);
		
		holder.txtNomeApparecchio.setText(app.Nome);
		holder.txtCodiceApparecchio.setText(app.Codice);
		holder.txtConcessionarioApparecchio.setText(app.ConcessionarioText());
		
		// Example: an amount of 0 hides the action row, while 12.5 shows it; the amount text is
		// shown in both cases.
		double accontoMachine      = app.Acconti.Item("N").Importo;
		holder.rigaAzioni.setVisibility(accontoMachine > 0 ? View.VISIBLE : View.GONE);
		holder.txtImportoApparecchio.setVisibility(View.VISIBLE);
		holder.txtImportoApparecchio.setText(utility.ConvertDoubleGraph(accontoMachine));

		// Every action label and the check image are reset to GONE on each bind, so a recycled row
		// never keeps them from an earlier machine.
		holder.txtAzioneAcconto.setVisibility(View.GONE);
		holder.txtAzioneIncasso.setVisibility(View.GONE);
		holder.txtAzioneRefill.setVisibility(View.GONE);
		holder.txtLettoDaPortale.setVisibility(View.GONE);
		holder.imgOk.setVisibility(View.GONE);
		
		if(isOkShown && apparecchiOkIds != null) 
		{
			// Linear scan that stops at the first match; an element that is null would throw when
			// longValue is called.
			for(Long id : apparecchiOkIds) 
			{
				if(id.longValue() == app.IdDb) 
				{
					holder.imgOk.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
		return view;
	}

	public int getSelection() 
	{
		return selection;
	}
	
	/**
	 * Affects only rows bound after the call.
	 */
	public void setOkShown(boolean okShown) 
	{
		this.isOkShown = okShown;
	}

	public void setSelection(int selection) 
	{
		this.selection = selection;
	}

	private class ViewHolder
	{
		public LinearLayout layout; 
		public LinearLayout rigaAzioni;
		public ImageView imgOk;
		public TextView txtAzioneAcconto;
		public TextView txtAzioneIncasso;
		public TextView txtAzioneRefill;
		public TextView txtCodiceApparecchio;
		public TextView txtConcessionarioApparecchio;
		public TextView txtImportoApparecchio;
		public TextView txtLettoDaPortale;
		public TextView txtNomeApparecchio;
	}
}
