/*
 * Lists every "NSL" machine of the current venue, with the ids from the intent passed to the
 * adapter so it can mark machines as done. Tapping a row returns that row's id to the calling
 * activity under "id" with RESULT_OK and closes this screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.GamenetApparecchiAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class GamenetSelezionaApparecchioActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayList<Long> apparecchiOkIds;

    GamenetApparecchiAdapter apparecchiAdapter;

    public GamenetSelezionaApparecchioActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent thisIntent = getIntent();
        // The caller must supply this list; onItemClick iterates it without a null check.
        apparecchiOkIds = (ArrayList<Long>) thisIntent.getSerializableExtra("apparecchiOkIds");

        apparecchiAdapter = new GamenetApparecchiAdapter(this, GetLists.GetAppListCol(Costanti.curLocale, "NSL"), apparecchiOkIds);
        // Turns on the adapter's marking of machines whose ids are in apparecchiOkIds.
        apparecchiAdapter.setOkShown(true);

        setContentView(R.layout.activity_gamenet_seleziona_apparecchio);

        ((TextView) findViewById(R.id.nome)).setText(Costanti.curLocale.Nome);
        ((TextView) findViewById(R.id.indirizzo)).setText(Costanti.curLocale.Indirizzo);

        ListView listaApparecchi = (ListView) findViewById(R.id.lista_apparecchi);
        listaApparecchi.setAdapter(apparecchiAdapter);
        listaApparecchi.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The Long is unboxed before ==, so the ids are compared by value. Whether the id is found
        // or not, the tapped id is returned.
        for (Long okId : apparecchiOkIds) {

            if (okId == id) {

                vaiConLaModifica(id);
                return;

            }

        }

        vaiConLaModifica(id);

    }

    /**
     * The caller receives the chosen id as a long extra under "id".
     */
    private void vaiConLaModifica(long idApp) {

        Intent result = new Intent();
        result.putExtra("id", idApp);
        setResult(RESULT_OK, result);
        finish();

    }

}
