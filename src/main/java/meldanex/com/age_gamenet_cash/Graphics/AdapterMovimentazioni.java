/*
 * Lists ItemWithIdMov movements in rows from item_movimentazioni, showing an icon, date, amount
 * and venue name, with an open button and a delete button. Views are cached in a ViewHolder
 * attached as the row's tag when a row is first inflated. On every bind, both buttons get fresh
 * listeners that capture the current item. The open button stores the item's id in
 * Costanti.IdMovimentazione and may start SchedaMovimentazione. The delete button asks for
 * confirmation in a dialog, removes the entry from Costanti.movimentazioni, saves the collection
 * and restarts ListaMovimenti with the stored type.
 */
package meldanex.com.age_gamenet_cash.Graphics;

import meldanex.com.age_gamenet_cash.Activities.ListaMovimenti;
import meldanex.com.age_gamenet_cash.Activities.SchedaMovimentazione;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithIdMov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMovimentazioni extends ArrayAdapter<ItemWithIdMov>
{
    private Context context;
    private ArrayList<ItemWithIdMov> items;
    private LayoutInflater vi;
    /**
     * The movement type passed to the constructor, sent back as the TIPOMOV extra when the list is
     * reopened after a delete.
     */
    private String Tag;

    public AdapterMovimentazioni(Context context, ArrayList<ItemWithIdMov> items, String tipo)
    {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        Tag = tipo;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder
    {
        protected ImageView icon;
        protected TextView data;
        protected TextView importo;
        protected TextView locale;
        protected Button set;
        protected Button delete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View v = convertView;

        final ItemWithIdMov item = items.get(position);

        ViewHolder holder;
        if (v == null)
        {
            v = vi.inflate(R.layout.item_movimentazioni, null);

            holder = new ViewHolder();

            holder.icon = (ImageView) v.findViewById(R.id.imageMov);
            holder.data = (TextView) v.findViewById(R.id.DataMov);
            holder.importo = (TextView) v.findViewById(R.id.ImportoMov);
            holder.locale = (TextView) v.findViewById(R.id.localeMov);
            holder.delete = (Button) v.findViewById(R.id.ButtonDeleteMov);
            holder.set = (Button) v.findViewById(R.id.ButtonSetMov);
            holder.delete.setTag(holder);
            holder.set.setTag(holder);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        // Listeners are replaced on each call because otherwise a recycled row's buttons would act
        // on the item that was shown there before.
        holder.set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Costanti.IdMovimentazione = item.getID();

                // The detail screen opens only for a movement whose Progressivo is above zero.
                // With zero or less, the id is still stored but nothing is started.
                if (Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Progressivo > 0){
                        Intent openScheda = new Intent(context, SchedaMovimentazione.class);
                        context.startActivity(openScheda);
                }

            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener()
        {
            // One builder belongs to each listener, created along with it, and it is reconfigured
            // on every click before being shown.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            @Override
            public void onClick(final View v)
            {
                builder.setTitle("Attenzione");
                builder.setMessage("Vuoi cancellarel'elemento selezionato?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String id = item.getID();
                        Costanti.movimentazioni.RemoveMovimentazione(id);
                        // The list is relaunched only when saving succeeds. If saving fails,
                        // nothing further happens after the removal call and the dialog simply
                        // closes.
                        boolean flagSaved = SaveFiles.SaveColMovimentazione();
                        if (flagSaved){
                            Intent ListaMov = new Intent(context, ListaMovimenti.class);
                            // The extra key is the app's package name followed by .TIPOMOV.
                            ListaMov.putExtra(context.getPackageName()+".TIPOMOV",Tag);
                            v.getContext().startActivity(ListaMov);
                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        if (item != null)
        {
            holder.icon.setImageResource(item.getIcon());
            holder.data.setText(item.getData());
            holder.importo.setText(item.getImporto());
            holder.locale.setText(item.getLocName());

        }
        return v;
    }
}
