/*
 * Activity with its action bar hidden that hosts three fragment tabs, in this order: direction,
 * device selection and summary. Optional intent extras, keyed by the package name plus a suffix,
 * supply a locale id and the index of the tab to open first.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

public class SchedaSpostamentoOld extends AppCompatActivity {

    private FragmentTabHost mTabHost;
    private int DirectTab;
    private long IdLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spostamenti_tab);

        getSupportActionBar().hide();

        DirectTab=0;
        IdLocale=0;

        if(getIntent().getExtras()!=null){
            // Bundle getters return 0 for a missing key, so a bundle without these extras opens
            // the first tab.
            IdLocale =getIntent().getExtras().getLong(getPackageName()+".LOCSEL");
            DirectTab = getIntent().getExtras().getInt(getPackageName()+".TABCHOICE");
        }

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("Direzione").setIndicator("Direzione", getResources()
                        .getDrawable(R.drawable.spostamentitab))
                , SpoDirection.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Apparecchio").setIndicator("Apparecch.", getResources()
                        .getDrawable(R.drawable.apparecchitab))
                , SpoAppSelection.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Dati").setIndicator("Riepilogo", getResources()
                        .getDrawable(R.drawable.datispostamentotab)),
                SpoDatiCompleti.class, null);

        // DirectTab follows the order the tabs were added: 0 is Direzione, 1 is Apparecchio and 2
        // is Dati.
        mTabHost.setCurrentTab(DirectTab);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the menu has no items.
        return true;
    }

}
