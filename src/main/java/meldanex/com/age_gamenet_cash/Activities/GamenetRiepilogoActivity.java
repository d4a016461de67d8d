/*
 * Builds a read-only text summary of the current venue. The text starts with the venue's name and
 * address, followed by one block for each "NSL" machine that has at least one coin count. Each
 * block lists the count and the euro total for the 0,50, 1,00 and 2,00 € coins, then the drawer
 * total, using the counters stored by GamenetConteggioActivity.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GamenetRiepilogoActivity extends AppCompatActivity {

    public GamenetRiepilogoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamenet_riepilogo);
        scriviTesto();

    }

    /**
     * Multiplies each count by its face value and keeps a running sum. For example, 7 coins of
     * 0,50 give "Monete da 0,50 €: 7" and "Totale: 3,5". Decimal points are only swapped for
     * commas and nothing is rounded. All three keys are read here, even though the caller checks
     * that only one of them exists.
     */
    private String getTestoApparecchio(ClsApparecchio app) {

        StringBuilder testo = new StringBuilder();
        ClsContatore cnt;
        double totale = 0;

        testo.append(app.Nome);
        testo.append("\n");
        testo.append(app.Identificativo);
        testo.append("\n");
        testo.append("Monete da 0,50 €: ");
        cnt = app.Contatori.Item("C0CON");
        // The cast to long shows the count without a decimal part.
        testo.append(String.valueOf((long) cnt.cnNew));
        testo.append("\n");
        testo.append("Totale: ");
        testo.append(String.valueOf(cnt.cnNew * 0.5).replace(".", ","));
        totale += cnt.cnNew * 0.5;
        testo.append(" €\nMonete da 1,00 €: ");
        cnt = app.Contatori.Item("C1CON");
        testo.append(String.valueOf((long) cnt.cnNew));
        testo.append("\n");
        testo.append("Totale: ");
        testo.append(String.valueOf(cnt.cnNew).replace(".", ","));
        totale += cnt.cnNew;
        testo.append(" €\nMonete da 2,00 €: ");
        cnt = app.Contatori.Item("C2CON");
        testo.append(String.valueOf((long) cnt.cnNew));
        testo.append("\n");
        testo.append("Totale: ");
        testo.append(String.valueOf(cnt.cnNew * 2.0).replace(".", ","));
        totale += cnt.cnNew * 2.0;
        testo.append(" €\nTotale cassetto: ");
        testo.append(String.valueOf(totale).replace(".", ","));

        return testo.toString();

    }

    private String getTestoLocale(ClsLocale loc) {

        StringBuilder testo = new StringBuilder();

        testo.append(loc.Nome);
        testo.append("\n");
        testo.append(loc.Indirizzo);

        return testo.toString();

    }

    /**
     * Writes the venue header, then appends each machine block after a blank line.
     */
    private void scriviTesto() {

        StringBuilder testo = new StringBuilder();

        TextView tv = (TextView) findViewById(R.id.testo);
        testo.append(getTestoLocale(Costanti.curLocale));

        ColApparecchi appList = GetLists.GetAppListCol(Costanti.curLocale, "NSL");
        for (int i = 1; i <= appList.Count(); i++) {

            ClsApparecchio app = appList.Item("A" + i);
            // Machines with none of the three count keys are left out of the summary.
            if (app.Contatori.KeyExist("C0CON") || app.Contatori.KeyExist("C1CON") || app.Contatori.KeyExist("C2CON")) {

                testo.append("\n\n");
                testo.append(getTestoApparecchio(app));

            }

        }

        tv.setText(testo.toString());

    }

}
