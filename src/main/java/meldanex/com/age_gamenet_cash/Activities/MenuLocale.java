/*
 * Shows the current venue (Costanti.curLocale) as five swipeable tabs and handles its action-bar
 * menu: log out, refresh the venue from the default gateway, open the collector summary, and
 * print. Tabs come from SectionsPagerAdapter, which puts an empty fragment in any tab the user is
 * not authorised for. A refresh starts from the menu and finishes in the static
 * Refresh_RunAfterThread. That method relies on the static refresh, progress, context and mHandler
 * fields, which onCreate and the refresh menu item set beforehand. Printing opens Stampa with a
 * type code in an extra, but only after the venue's canPrint check allows it.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.RefreshLocalInfo;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.KeyValue;
import meldanex.com.age_gamenet_cash.stampe.Stampa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MenuLocale extends AppCompatActivity {


    /**
     * Tab positions, used as ViewPager page indexes by the adapter, its titles and the print menu,
     * so changing a value changes all three together.
     */
    private final int MENU_LOCALE=0;
    private final int MENU_APPARECCHI=1;
    private final int MENU_GUASTI=2;
    private final int MENU_SPOSTAMENTI=3;
    private final int MENU_ATTIVITA=4;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Static so the static Refresh_RunAfterThread can reach them; they hold whatever the latest
     * onCreate or refresh menu selection assigned.
     */
    private static RefreshLocalInfo refresh;
    private static ProgressDialog progress ;
    private static Context context;
    private static Handler mHandler;

    private ArrayList<KeyValue> itemList ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_locale);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With no current venue the title is blanked rather than left at its default.
        if (Costanti.curLocale != null) {
            getSupportActionBar().setTitle(Costanti.curLocale.Nome);
        } else {
            getSupportActionBar().setTitle("");
        }

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from getPageTitle; scrollable mode keeps the five titles from being
        // squeezed.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Assigned here because Refresh_RunAfterThread uses them; the Handler is bound to this
        // thread's looper, so work posted to it runs on the UI thread.
        context = this;
        mHandler = new Handler();

        progress = new ProgressDialog(this);
        progress.setMessage("Aggiornamento in corso");
        // Non-cancelable so the user cannot close it while a refresh runs; in this activity only
        // Refresh_RunAfterThread dismisses it.
        progress.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_locale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch( item.getItemId())
        {
            case R.id.LogOut:
                Intent startMain = new Intent(this, Login.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if Login is already in the task, every activity
                // above it, this one included, is removed.
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                break;
            case R.id.RefreshLocale:
                // Stored in the static field before the request starts, because
                // Refresh_RunAfterThread later calls refresh.refresh on it.
                refresh= new RefreshLocalInfo(this,Costanti.curLocale);
                ClsGateway GW= new ClsLocalSetting().GetDefaultGw(this);
                // An empty gateway URL means no default gateway is configured; the refresh stops
                // before the progress dialog is shown.
                if ( GW.url.equals("")){
                    utility.GetAlert(context,"Attenzione ","Non è stato selezionato il moneygate di default");
                    return super.onOptionsItemSelected(item);
                }

                // The service path is appended as is, so the stored URL must end with a separator;
                // a URL "X/" yields "X/moneygate/service.asmx".
                refresh.url=GW.url+"moneygate/service.asmx";
                String rid=Costanti.curUtente.remoteId;
                String pwd=Costanti.curUtente.remotePWD;
                long lId=Costanti.curLocale.IdDb;
                progress.setCancelable(false);
                progress.show() ;
                // Credentials come from the logged-in user and the venue id is sent as text; the
                // dialog stays up until Refresh_RunAfterThread dismisses it.
                refresh.RefreshCurLocale(rid,pwd,String.valueOf(lId),GW.SK);

                break;
            case R .id.RiepGen:
                Intent RiepGen= new Intent(MenuLocale.this,RiepilogoEsattore.class);
                startActivity(RiepGen);
                break;
            case R.id.Stampe:
                // Pages 2 to 4 (faults, moves, activities) first offer a list of records to
                // reprint; pages 0 and 1 go straight to printing with type "INC".
                if (mViewPager.getCurrentItem()>1){
                    final int selectedItem=mViewPager.getCurrentItem();
                    //si richiede di quale elemento si vuole fare la ristampa
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Scegli cosa stampare");
                    // Replaced by the matching list below; on any other page this empty list
                    // stays, so no dialog is shown.
                    itemList = new ArrayList<KeyValue>();
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.select_dialog_singlechoice);
                    switch (selectedItem) {
                        case MENU_APPARECCHI:
                            //nulla da fare
                            break;
                        case MENU_ATTIVITA:
                            itemList = GetLists.getAttivitaByLocale();
                            break;
                        case MENU_GUASTI:
                            itemList = GetLists.getGuastiByLocale();
                            break;
                        case MENU_SPOSTAMENTI:
                            itemList = GetLists.getSpostamentiByLocale();
                            break;
                        default:
                            //non va bene neanche mostrarlo
                            break;
                    }
                    // Rows are added in list order, so the clicked index which also indexes
                    // itemList to recover the record key.
                    for (int i = 0; i < itemList.size(); i++) {
                        arrayAdapter.add(itemList.get(i).getValue());
                    }

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selTipo="";
                            switch (selectedItem) {
                                case MENU_APPARECCHI:
                                    //nulla da fare
                                    break;
                                case MENU_ATTIVITA:
                                    // The key looks up the record in the shared collection and
                                    // makes it current for Stampa; selTipo carries the matching
                                    // print type.
                                    Costanti.curAttivita=Costanti.attivita.mCol.get(itemList.get(which).getKey());
                                    selTipo="ATT";
                                    break;
                                case MENU_GUASTI:
                                    Costanti.curGuasto=Costanti.guasti.mCol.get(itemList.get(which).getKey());
                                    selTipo="GUA";
                                    break;
                                case MENU_SPOSTAMENTI:
                                    Costanti.curSpostamento=Costanti.spostamenti.mCol.get(itemList.get(which).getKey());
                                    selTipo="SPO";
                                    break;
                                default:
                                    //non va bene neanche mostrarlo
                                    break;
                            }
                            final Intent StampaIntent=new Intent(context,Stampa.class);
                            // Stampa reads the print type from an extra keyed by the package name
                            // plus ".TPSTA".
                            StampaIntent.putExtra(context.getPackageName()+".TPSTA",selTipo);
                            // canPrint decides per type; when it refuses, the alert says every
                            // machine in the venue has to be worked first.
                            if (Costanti.curLocale.canPrint(selTipo)){
                                startActivity(StampaIntent);
                            }else{
                                utility.GetAlert(context, "ATTENZIONE", "Per poter stampare è necessario lavorare tutti gli apparecchi presenti nel locale!");
                            }
                        }
                    });
                    //mostro il diaglog solo se ci sono elementi da mostrare
                    if (itemList.size()>0){
                        builder.show();
                    }else{
                        Toast.makeText(context,"Nessun elemento disponibile",Toast.LENGTH_SHORT).show();
                    }


                }else{
                    final Intent StampaIntent=new Intent(context,Stampa.class);
                    StampaIntent.putExtra(context.getPackageName()+".TPSTA","INC");
                    if (Costanti.curLocale.canPrint("INC")){
                        startActivity(StampaIntent);
                    }else{
                        utility.GetAlert(context, "ATTENZIONE", "Per poter stampare è necessario lavorare tutti gli apparecchi presenti nel locale!");
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

     /**
      * Completion step of a venue refresh: result tells whether the download succeeded and
      * ThrStirng is the text to store, or the message to show on failure. On success the text is
      * written to the local refresh file, the venue is reloaded from it, and this activity is
      * restarted on the new data. A null reload, a write error or a failed download each dismiss
      * the dialog and show an alert through mHandler.
      */
     public static void Refresh_RunAfterThread(boolean result,String ThrStirng){

        if (result){
            try {
                File file = SdkTarget30.getFile(SdkTarget30.LOCAL_REFRESH_FILE);
                // FileWriter overwrites any previous refresh file.
                FileWriter fstream = new FileWriter(file);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(ThrStirng);
                out.close();
                // A null return is reported as a failure to fill in the venue's elements.
                ClsLocale tmpLocale=SaveFiles.LoadById(true);
                if (tmpLocale!=null){
                    refresh.refresh(tmpLocale);
                    progress.dismiss();
                    // Starts a fresh MenuLocale and finishes this one, so the title and tabs are
                    // rebuilt from the refreshed venue.
                    context.startActivity(new Intent(context,MenuLocale.class));
                    ((Activity)context).finish();
                }else{
                    // Posted to mHandler so the dialog and alert are handled on its looper's
                    // thread.
                    mHandler.post(new Runnable(){
                        public void run(){
                            progress.dismiss();
                            utility.GetAlert(context,"Attenzione","Errore nella valorizzazione degli elementi del locale");
                        }});

                }

            } catch (IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        utility.GetAlert(context,"Attenzione","Errore nella generazione del file");
                    }
                });
            }
        }else{
            mHandler.post(new Runnable(){
                public void run(){
                    progress.dismiss();
                    utility.GetAlert(context,"Attenzione",ThrStirng);
                }});
        }

    }


    /**
     * Builds the page fragments. Each position is checked against a permission code: "INC" for the
     * first two, then "GUA", "SPO" and "ATT". When MAIN_GetAutorizzazione denies the code, a
     * SchedaVuota is returned, so the tab still exists but stays empty.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
            case MENU_LOCALE:
                if(utility.MAIN_GetAutorizzazione("INC")){
                    return new SchedaLocale();
                }else{
                    return new SchedaVuota();
                }
            case MENU_APPARECCHI:
                if(utility.MAIN_GetAutorizzazione("INC")){
                    return new SchedaListaApparecchi();
                } else{
                    return new SchedaVuota();
                }
            case MENU_GUASTI:
                if(utility.MAIN_GetAutorizzazione("GUA")){
                    return new SchedaListaGuasti();
                }else{
                    return new SchedaVuota();
                    }
            case MENU_SPOSTAMENTI:
                if(utility.MAIN_GetAutorizzazione("SPO")){
                    return new SchedaListaSpostamenti();
                }else{
                    return new SchedaVuota();
                }
            case MENU_ATTIVITA:
                if(utility.MAIN_GetAutorizzazione("ATT")){
                    return new SchedaListaAttivita();
                }else{
                    return new SchedaVuota();
                }
            // Positions outside 0 to 4 are not requested while getCount returns 5.
            default:
                return null;
            }
        }



        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the constants' values, not the order of these cases, so "Spostamenti"
            // is tab 3 and "Attività" is tab 4.
            switch (position) {
                case MENU_LOCALE:
                    return "Incassi";
                case MENU_APPARECCHI:
                    return "Apparecchi";
                case MENU_GUASTI:
                    return "Guasti";
                case MENU_ATTIVITA:
                    return "Attività";
                case MENU_SPOSTAMENTI:
                    return "Spostamenti";
            }
            return null;
        }
    }



    /**
     * Shows its section number in a label; the number travels in the argument bundle, so it
     * survives re-creation of the fragment.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_menu_locale, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // getArguments holds the section number only when the fragment was made through
            // newInstance.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
