/*
 * Shows a read-only history of service interventions for one machine. onCreate reuses the shared
 * simple_list layout, hides its total text and footer, sets a fixed title and a subtitle taken
 * from the static Costanti.Interventi, then binds the list from GetLists.GetListaInterventi to an
 * AdapterInterventi. Costanti.Interventi must already hold the chosen machine before this activity
 * starts.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterInterventi;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.InterventiItem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListaInterventi extends Activity
{
    private RelativeLayout Footer;
    private TextView Descrizione;
    private TextView Titolo;
    private ListView ListaInterventi;
    private ArrayList<InterventiItem> item;
    private AdapterInterventi adapter;
    private TextView Testo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        this.Testo = findViewById(R.id.ImportTotaleEsattore);
        // The shared layout carries a total text and a footer, and this screen has nothing to show
        // in either.
        this.Testo.setVisibility(View.GONE);
        this.Footer = findViewById(R.id.footer);
        this.Footer.setVisibility(View.GONE);
        this.Titolo = findViewById(R.id.Titolo);
        this.Descrizione = findViewById(R.id.Descrizione);
        this.Titolo.setText("Storico interventi:");
        this.Descrizione.setText(this.GetTitle());
        this.ListaInterventi = findViewById(R.id.ListaRiepilogo);
        this.item = GetLists.GetListaInterventi();
        this.adapter = new AdapterInterventi(this, this.item);
        this.ListaInterventi.setAdapter(adapter);
    }

    private String GetTitle()
    {
        // Matricola and NomeApparecchio are joined by two spaces. For example, "A12" and "Slot"
        // give "A12  Slot".
        return Costanti.Interventi.Matricola + "  " + Costanti.Interventi.NomeApparecchio;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added, so the options menu stays empty.
        return true;
    }
}
