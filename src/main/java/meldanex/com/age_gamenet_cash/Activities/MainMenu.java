/*
 * Shows the current user's list of entries from GetLists.getLocaliListMenu and lets the user
 * narrow it by search text, by a spinner of "giri", or by a work-first ordering toggle that is
 * saved through ClsLocalSetting. Every filter change throws away the row list and its
 * AdapterLocali and builds new ones, so `item` always matches what the ListView shows. Tapping a
 * normal row loads a ClsLocale on a worker thread into Costanti.curLocale and then opens
 * MenuLocale. Tapping a "WS" row queries the default gateway through RefreshLocalInfo, whose
 * result goes to refresh_RunAfterThread: that method writes it to a file, reloads it, and opens
 * LocaliListWs. A FAB reveal menu and the options menu lead to the same screens, and the activity
 * shares its state with other screens through static Costanti fields.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterLocali;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.RefreshLocalInfo;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;
import meldanex.com.age_gamenet_cash.model.ItemList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity registers itself as the listener for list taps, search text changes, spinner
 * selection and FAB menu picks, so all of these callbacks act on the same fields.
 */
public class MainMenu extends AppCompatActivity implements AdapterView.OnItemClickListener, TextWatcher, AdapterView.OnItemSelectedListener, OnFABMenuSelectedListener {

    /**
     * Holds the rows currently shown. onItemClick reads from it by position, so it must be
     * replaced together with the adapter, as every filter path does.
     */
    private ArrayList<DoubleListItems> item = new ArrayList<>();
    private Context context;
    private ListView lista;
    private ImageView btnDelete;
    private ImageView btnWorkFirst;
    private ImageView btnWs;
    private EditText EditRicerca;
    private Handler mHandler;
    private Spinner SceltaGiro;
    private Writer writer;
    private ProgressDialog progressDialog;
    private AdapterLocali adapter;
    private Intent intent;
    private String SCELTA;
    private Long LocSelected; //codice locale selezionato
    private Intent IntentSpo;

    /**
     * Filled from GetLists.getLocaliListIncassati just before a row is loaded. Only its values are
     * checked, through containsValue, to decide whether the entry can come from memory.
     */
    private HashMap<Integer,Long> LocLavCode = new HashMap<>();

    private ArrayList<ItemList> itemGiri;
    private ClsLocalSetting localSettings;
    /**
     * Read from the saved settings on each resume, flipped by btnWorkFirst, and passed as the
     * ordering flag to getLocaliListMenu.
     */
    private boolean workFirst = false;

    private ArrayList<FABMenuItem> fabItems;
    private TextView NumeroLocali;
    private int LocaliCount;

    FABRevealMenu fabMenu;

    /**
     * These indexes must follow the order in which initItems adds the FAB items, because
     * onMenuItemSelected switches on the position. For example, "Supporto Contoria" is the seventh
     * item added, so it is index 6, which is POS_WEBPAGE.
     */
    private final int POS_RIEPILOGO_GENERALE = 0;
    private final int POS_VERSAMENTI = 1;
    private final int POS_NOTA_SPESE = 2;
    private final int POS_FONDO_CASSA = 3;
    private final int POS_SINCRONIZZAZIONE = 4;
    private final int POS_SETUP = 5;
    private final int POS_WEBPAGE = 6;
    private final int POS_LOGOUT = 7;

    /**
     * Must run after `context` is set, because initItems builds the drawables from it. onResume
     * calls it only after assigning context.
     */
    private void inizializzaFab()
    {
        initItems();

        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);

        final FABRevealMenu fabMenu = findViewById(R.id.fabMenu);
        this.fabMenu = fabMenu;

        // If binding throws, the stack trace is printed and execution continues, so the FAB stays
        // visible without a working menu.
        if ((fab != null) && (fabMenu != null)) {
            try {
                fabMenu.setMenuItems(this.fabItems);
                fabMenu.bindAnchorView(fab);
                fabMenu.setOnFABMenuSelectedListener(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the menu labels in a fixed order that the POS_ constants depend on. Every entry uses
     * the same dot icon.
     */
    private void initItems() {
        this.fabItems = new ArrayList<>();

        this.fabItems.add(new FABMenuItem("Riepilogo Generale", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Versamenti", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Nota spese", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Fondi cassa", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Sincronizzazione", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Setup", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Supporto Contoria", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
        this.fabItems.add(new FABMenuItem("Logout", AppCompatResources.getDrawable(context, R.drawable.fab_dot)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the current user's name. It is blank when no user is set, such as when
        // Costanti has been reset.
        if (Costanti.curUtente != null) getSupportActionBar().setTitle(Costanti.curUtente.nome);
        else getSupportActionBar().setTitle("");
    }

    @Override
    protected void onResume() {
        // All views, lists and listeners are rebuilt on every resume, so the screen picks up data
        // changed by other activities.
        super.onResume();
        // A NullPointerException anywhere in this block, for example when Costanti.curUtente is
        // null at the id lookup, sends the user to Introduzione and closes this screen.
        try {
            lista = (ListView) findViewById(R.id.listaLocali);
            EditRicerca = (EditText) findViewById(R.id.editRicercaLocale);
            EditRicerca.setText("");
            SceltaGiro = (Spinner) findViewById(R.id.spinnerGiri);
            NumeroLocali = (TextView) findViewById(R.id.txtNumLoc);
            btnDelete = (ImageView) findViewById(R.id.btnCancella);
            btnWorkFirst = (ImageView) findViewById(R.id.btnMostrPrima);
            btnWs = (ImageView) findViewById(R.id.btnRicercaMG);
            btnWs.setVisibility(View.GONE);

            // Assigned before ClsLocalSetting, the adapters and the FAB items are created, since
            // they all take this context.
            context = this;

            localSettings = new ClsLocalSetting();
            workFirst = localSettings.getOrdinamentoLocale(context);

            if (workFirst) btnWorkFirst.setImageResource(R.drawable.pin_green);
            else btnWorkFirst.setImageResource(R.drawable.pin_dark);

            // Reset on every return to this screen, so the flag never stays set from a previously
            // opened entry.
            Costanti.locAlreadyLog = false;

            item = new ArrayList<>();

            itemGiri = new ArrayList<>();
            // The user id is a string parsed as an int here. Only NullPointerException is caught
            // below, so a non-numeric id is not handled by this block.
            itemGiri = GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));

            ArrayList<String> opzioniGiri = new ArrayList<>();
            for (int i = 0; i < itemGiri.size(); i++) {
                opzioniGiri.add(itemGiri.get(i).getTitle());
            }
            // Added after all the giri, so its spinner position equals itemGiri.size();
            // onItemSelected relies on this. With 3 giri, positions 0 to 2 are giri and 3 is this
            // option.
            opzioniGiri.add("Non incassati da almeno 7 giorni");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, opzioniGiri);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            SceltaGiro.setAdapter(dataAdapter);
            SceltaGiro.setOnItemSelectedListener(this);

            // The first load has no search text, no giro and no seven-day filter, and uses only
            // the saved ordering.
            item = GetLists.getLocaliListMenu(null, workFirst, null, false);
            LocaliCount = GetLists.ArrayListCount(item);

            NumeroLocali.setText(String.valueOf(LocaliCount));
            adapter = new AdapterLocali(context, item, "INC");

            mHandler = new Handler();
            progressDialog = new ProgressDialog(context);

            lista.setAdapter(adapter);
            lista.setOnItemClickListener(this);
            EditRicerca.addTextChangedListener(this);

            inizializzaFab();

            //CANCELLA TUTTA LA RICERCA EFFETTUATA
            btnDelete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    EditRicerca.setText("");
                }
            });

            //IMPOSTA LA PREFERENZA SULLA LISTA
            btnWorkFirst.setOnClickListener(new View.OnClickListener() {

                // Flipping the toggle reloads the unfiltered list, so any current search text or
                // giro choice is not applied to the new rows.
                public void onClick(View v) {
                    if (workFirst) {
                        workFirst = false;
                        btnWorkFirst.setImageResource(R.drawable.pin_dark);
                    } else {
                        workFirst = true;
                        btnWorkFirst.setImageResource(R.drawable.pin_green);
                    }

                    item = new ArrayList<>();
                    item = GetLists.getLocaliListMenu(null, workFirst, null, false);

                    adapter = new AdapterLocali(context, item, "INC");
                    lista.setAdapter(adapter);
                    NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
                    adapter.notifyDataSetChanged();

                    // Saved so the next onResume restores the same ordering and icon.
                    localSettings.setOrdinamentoLocale(context, workFirst);
                }
            });

            //MONEYGATE: pulsante nascosto, nessuna azione
            View.OnClickListener onClickListenerMoneyGate = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            // The button is hidden above and its listener does nothing.
            btnWs.setOnClickListener(onClickListenerMoneyGate);

        } catch (NullPointerException npe) {
            Log.e("ON_RESUME", "NullPointerException");
            startActivity(new Intent(this, Introduzione.class));
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Non utilizzato
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Non utilizzato
    }

    /**
     * Every keystroke rebuilds the list from the typed text. The ordering flag is passed as false
     * and no giro is passed, so the search ignores both.
     */
    @Override   //intercetta la modifica apportata al testo nella editricerca
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String Valore = s.toString();

        // This empty list is replaced immediately by the query result on the next line.
        item = new ArrayList<DoubleListItems>();
        item = GetLists.getLocaliListMenu(Valore, false, null, false);
        adapter = new AdapterLocali(context, item, "INC");	//aggiorna la lista

        lista.setAdapter(adapter);
        NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The spinner position picks one of three cases. Positions 1 to size-1 filter by that giro,
     * position size is the appended seven-day option, and position 0 falls to the else branch and
     * shows the full list. With 3 giri, position 0 gives all entries, positions 1 and 2 give those
     * giri, and position 3 gives the seven-day list.
     */
    @Override   //Seleziona uno dei giri
    public void onItemSelected(AdapterView<?> arg0, View arg1,
                               int position, long id) {

        String valSceltaGiro = null;

        if (position != 0 && position < itemGiri.size()) {
            // The subtitle holds the giro key as text. It must parse as a long, or Long.parseLong
            // throws.
            valSceltaGiro = itemGiri.get(position).getSubtitle();

            // Stored globally in Costanti, so later screens see the giro chosen here.
            Costanti.curGiro = Costanti.giri.GetGiro(Long.parseLong(valSceltaGiro));

            item = new ArrayList<>();
            item = GetLists.getLocaliListMenu(null, workFirst, Costanti.curGiro, false);

            adapter = new AdapterLocali(context, item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(item.size()));

            adapter.notifyDataSetChanged();
        } else if (position == itemGiri.size()) {
            item = new ArrayList<>();
            // The last boolean turns on the seven-day "not collected" filter.
            item = GetLists.getLocaliListMenu(null, workFirst, null, true);

            adapter = new AdapterLocali(context, item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(item.size()));

            adapter.notifyDataSetChanged();
        } else {
            item = new ArrayList<>();
            // Position 0, the first giro, reaches this branch and loads the full list, not that
            // giro alone.
            item = GetLists.getLocaliListMenu(null, workFirst, null, false);

            adapter = new AdapterLocali(context, item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(item.size()));

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        //Non utilizzato
    }

    /**
     * Menu ids lead to the same destinations as the FAB menu. ListaMovimenti gets its mode through
     * an extra whose key is the package name plus ".TIPOMOV", with "V", "S" or "P". Unknown ids
     * still return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String pkgName = getPackageName();  //usata per il passaggio dei parametri
        Intent intLogOut;

        switch (item.getItemId()) {
            case R.id.versamenti:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName + ".TIPOMOV", "V");
                startActivity(intent);
                return true;
            case R.id.spese:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName + ".TIPOMOV", "S");
                startActivity(intent);
                return true;
            case R.id.fondocassa:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName + ".TIPOMOV", "P");
                startActivity(intent);
                return true;
            case R.id.RiepGen:
                Intent intRieEse = new Intent(MainMenu.this, RiepilogoEsattore.class);
                startActivity(intRieEse);
                return true;
            case R.id.Sincro:
                startActivity(new Intent(this, Sincronizzazione.class));
                return true;
            case R.id.LogOut:
                intLogOut = new Intent(MainMenu.this, Login.class);
                // With CLEAR_TOP, if Login is already in the task, the activities above it,
                // including this one, are removed from the back stack.
                intLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intLogOut);
                return true;
            case R.id.Setup:
                Intent i = new Intent(this, Setup.class);
                startActivity(i);
                return true;
            default:
                return true;
        }
    }

    /**
     * Two-argument callback. On success it overwrites the list file with the response, reloads it
     * through SaveFiles.loadLocListWs, dismisses the dialog and closes this activity. Errors are
     * posted through mHandler, which onResume creates on the main thread, so the alert is shown
     * from there; that means onResume must have run first.
     */
    public void refresh_RunAfterThread(String s, boolean isError) {
        if (!isError) {
            try {
                File file = SdkTarget30.getFile(SdkTarget30.LOCLISTWS_FILE);
                // FileWriter without the append flag truncates the file, so each response replaces
                // the previous list.
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(s);
                writer.close();

                SaveFiles.loadLocListWs();
                progressDialog.dismiss();
                finish();
            } catch (IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        utility.GetAlert(context, "ATTENZIONE", "ERRORE NELLA GENERAZIONE DEL FILE");
                    }
                });
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    utility.GetAlert(context, "ATTENZIONE", s);
                }
            });
        }
    }

    /**
     * The row type picks the path. "WS" rows query the gateway, and any other type loads the
     * stored entry by its numeric key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        //Le righe di tipo WS caricano i locali dal webservice
        if (!item.get(position).getType().equals("WS")) {
            // The key must parse as a long. It is copied to a field so the worker thread below can
            // read it.
            LocSelected = Long.parseLong(item.get(position).getKey());
            // Taken on the main thread before the worker starts, so the thread checks a fixed
            // snapshot.
            LocLavCode = GetLists.getLocaliListIncassati();

            intent = new Intent(context, MenuLocale.class);
            final Activity curAct = (Activity) context;
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("Caricamento locale in corso...");

            // Loading runs off the UI thread. Showing and dismissing the dialog and starting the
            // next activity are sent back with runOnUiThread, because views may only be touched
            // there.
            new Thread(new Runnable() {

                public void run() {

                    curAct.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.show();
                        }
                    });

                    // Replaced with an empty instance first, so any reader during the load sees a
                    // blank entry, not the previous one.
                    Costanti.curLocale = new ClsLocale();

                    // An entry found in LocLavCode is read from memory under "L" plus its id; id
                    // 42 is looked up as "L42". Anything else is loaded through LoadLocaleById.
                    if (Costanti.LocaliLavorati != null) { //SE LOCALI IN MEMORIA ALLORA CARICA DA MEMORIA LOCALE
                        if (LocLavCode.containsValue(LocSelected)) //ma solo se è lavorato
                            Costanti.curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(LocSelected));
                        else
                            Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                    } else {
                        Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                    }

                    curAct.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // MenuLocale opens only when loading produced an entry. A null result
                            // just closes the dialog.
                            if (Costanti.curLocale != null) {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }).start();

        } else  //I NUOVI LOCALI VENGONO AGGIUNTI DAL WEB SERVICE
        {
            // This row's key is passed to the gateway as the search value.
            String key = item.get(position).getKey();

            //URL DEL WEB SERVICE DAL MONEYGATE DI DEFAULT
            ClsLocalSetting localSetting = new ClsLocalSetting();
            ClsGateway gateway = localSetting.GetDefaultGw(context);

            // With no default gateway URL, only an alert is shown and no request is made.
            if (gateway.url.equals("")) {
                utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
            } else {
                progressDialog.setMessage("Ricerca locale in corso");
                // Not cancelable, so the user cannot dismiss the dialog while the request runs.
                progressDialog.setCancelable(false);
                progressDialog.show();
                RefreshLocalInfo getSingleLocal = new RefreshLocalInfo(this);
                // The service path is appended directly, so the stored base URL must already end
                // with a path separator.
                getSingleLocal.url = gateway.url+"moneygate/service.asmx";
                // The shared progressDialog and mHandler are handed over, matching the extra
                // parameters of the four-argument refresh_RunAfterThread.
                getSingleLocal.getLocaliList(Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD, gateway.SK, key, progressDialog, mHandler);
            }
        }
    }

    /**
     * Four-argument callback. On success it writes the response to the list file, dismisses the
     * given dialog, reloads the list and opens LocaliListWs, and this activity stays open
     * underneath. On a write error or a reported error, the dismiss and the alert run through the
     * given handler.
     */
    public void refresh_RunAfterThread(String s, boolean isError, ProgressDialog progressDialog, Handler mHandler) {
        if (!isError) {

            try {
                File file = SdkTarget30.getFile(SdkTarget30.LOCLISTWS_FILE);
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(s);
                writer.close();

                progressDialog.dismiss();
                // Reloaded before LocaliListWs starts, so that screen reads the new file contents.
                SaveFiles.loadLocListWs();  //Ricarica la lista in memoria

                Intent intent = new Intent(MainMenu.this, LocaliListWs.class);
                startActivity(intent);
            } catch (IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        utility.GetAlert(context, "ATTENZIONE", "ERRORE DURANTE LA GENERAZIONE DEL FILE");
                    }
                });
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    utility.GetAlert(context, "ATTENZIONE", s);
                }
            });
        }
    }

    /**
     * The index follows the order of initItems. An index with no matching constant does nothing.
     */
    @Override
    public void onMenuItemSelected(View view, int i) {
        Intent intent;
        String pkgName = getPackageName();
        switch (i)
        {
            case POS_RIEPILOGO_GENERALE:
                Intent intRieEse = new Intent(MainMenu.this, RiepilogoEsattore.class);
                startActivity(intRieEse);
                break;
            case POS_VERSAMENTI:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName+".TIPOMOV", "V");
                startActivity(intent);
                break;
            case POS_NOTA_SPESE:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName+".TIPOMOV", "S");
                startActivity(intent);
                break;
            case POS_FONDO_CASSA:
                intent = new Intent(MainMenu.this, ListaMovimenti.class);
                intent.putExtra(pkgName+".TIPOMOV", "P");
                startActivity(intent);
                break;
            case POS_SINCRONIZZAZIONE:
                startActivity(new Intent(this, Sincronizzazione.class));
                break;
            case POS_SETUP:
                Intent intSetup = new Intent(this, Setup.class);
                startActivity(intSetup);
                break;
            case POS_WEBPAGE:
                //REDIRECT AL SITO DI SUPPORTO
                startActivity(new Intent(MainMenu.this, SitoSupporto.class));
                break;
            case POS_LOGOUT:
                // Clears the activities above an existing Login, as in the options menu.
                Intent intLogOut = new Intent(MainMenu.this, Login.class);
                intLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intLogOut);
                break;
        }
    }
}
