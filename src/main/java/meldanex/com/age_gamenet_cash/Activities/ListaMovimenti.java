/*
 * Lists the cash movements of one type and their total, and opens InsertMovimentazione to add one
 * of that type. The type comes from the TIPOMOV extra and is "V", "P" or "S". onCreate reads the
 * type and wires the views. onResume calls aggiornaLista, which reloads the rows from
 * GetLists.GetMovByType and the total from the shared Costanti.movimentazioni. Tapping a row arms
 * its delete button. Confirming the delete removes the movement from Costanti.movimentazioni,
 * saves the collection and rebuilds the list.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterMovimentazioni;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithIdMov;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaMovimenti extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView titolo;
    private ListView listaMovimenti;
    private Button Nuovo;
    private String TipoMovimento;
    /**
     * aggiornaLista replaces this list on every refresh. The delete callback indexes it by row
     * position, so it must match what the adapter currently shows.
     */
    private ArrayList<ItemWithIdMov> item = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> data;
    private TextView importo;
    private SimpleAdapter adapter;
    private String[] from = {"Data", "Importo", "image", "LocName"};
    private int[] to = {R.id.DataMov, R.id.ImportoMov, R.id.imageMov, R.id.localeMov};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_movimenti);
        this.titolo = (TextView) findViewById(R.id.TitoloListaMovimentazioni);
        this.listaMovimenti = (ListView) findViewById(R.id.ListaMovimentazioni);
        // Starts as an empty string so the equals checks below work when no extras arrive. With an
        // empty or unknown type, no title is set and the insert button starts nothing.
        this.TipoMovimento = "";
        getSupportActionBar().hide();
        if(getIntent().getExtras() != null)
        {
            this.TipoMovimento = getIntent().getExtras().getString(this.getPackageName() + ".TIPOMOV");
        }
        if(this.TipoMovimento.equals("V"))
        {
            this.titolo.setText("Clicca per inserire un versamento");
        }
        if(this.TipoMovimento.equals("P"))
        {
            this.titolo.setText("Clicca per inserire un fondo cassa");
        }
        if(this.TipoMovimento.equals("S"))
        {
            this.titolo.setText("Clicca per inserire una spesa");
        }
        this.listaMovimenti.setOnItemClickListener(this);

        this.importo = (TextView) findViewById(R.id.ImportoTotaleMov);
        this.Nuovo = (Button) findViewById(R.id.ButtonInsertMov);
        this.Nuovo.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        // The total and the list are rebuilt on every resume, so entries added in
        // InsertMovimentazione show up on return; a delete rebuilds them the same way.
        super.onResume();
        aggiornaLista();
    }

    private void aggiornaLista()
    {
        // The total is recomputed from the shared collection before the rows are reloaded. A
        // delete therefore updates both the total and the rows in a single call.
        this.importo.setText(this.getTotale());
        this.item = GetLists.GetMovByType(this.TipoMovimento);

        AdapterMovimentazioni adapter = new AdapterMovimentazioni(this, item, this.TipoMovimento);
        listaMovimenti.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private String getTotale()
    {
        // This stays 0.0 when Costanti.movimentazioni has not been loaded.
        double ret = 0.0;
        if(Costanti.movimentazioni != null)
        {
            ret = Costanti.movimentazioni.Totale(this.TipoMovimento);
            // For the "P" type, the "U" total is subtracted. For example, P totalling 500.0 and U
            // totalling 120.0 gives 380.0, which utility.ConvertDouble then formats.
            if(this.TipoMovimento.equals("P"))
            {
                ret -= Costanti.movimentazioni.Totale("U");
            }
        }

        return utility.ConvertDouble(ret);
    }

    @Override
    public void onClick(View v)
    {
        String PACKAGE_NAME = this.getPackageName();
        // The intent is built first but started only for a known type. It passes that same type on
        // under the package-prefixed TIPOMOV key that onCreate reads.
        Intent intent = new Intent(this, InsertMovimentazione.class);
        if(v.getId() == R.id.ButtonInsertMov)
        {
            if(this.TipoMovimento.equals("V"))
            {
                intent.putExtra(PACKAGE_NAME + ".TIPOMOV", "V");
                startActivity(intent);
            }
            if(this.TipoMovimento.equals("P"))
            {
                intent.putExtra(PACKAGE_NAME + ".TIPOMOV", "P");
                startActivity(intent);
            }
            if(this.TipoMovimento.equals("S"))
            {
                intent.putExtra(PACKAGE_NAME + ".TIPOMOV", "S");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // The confirm dialog's callback runs later and reads this row's own position to find the
        // movement ID.
        View v = view;
        /* prendo i pulsanti*/
        Button deleteMov = (Button) v.findViewById(R.id.ButtonDeleteMov);
        Button setMov = (Button) v.findViewById(R.id.ButtonSetMov);
        // The listener is attached when the row is tapped, so a row's delete button reacts only
        // after that row has been tapped once.
        deleteMov.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                Intent returnIntent = new Intent(v.getContext(), ListaMovimenti.class);
                adb.setTitle("Attenzione");
                adb.setMessage("Si sta eliminando una movimentazione. Confermare?");
                adb.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // position is the one captured from the row tap and is read when SI is
                        // pressed. item is whatever aggiornaLista last loaded.
                        String ID = item.get(position).getID();
                        Costanti.movimentazioni.RemoveMovimentazione(ID);
                        // The collection is saved before the screen is rebuilt, so the list and
                        // total reflect the stored state.
                        SaveFiles.SaveColMovimentazione();
                        aggiornaLista();
                    }
                });

                adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = adb.create();
                alert.show();
            }
        });
    }
}
