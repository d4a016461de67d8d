/*
 * Shows the accounting sheet of the venue held in Costanti.curLocale as one scrollable list of
 * sections (warnings, totals, advances, suspended amounts, roundings, cash fund, deposits, refill,
 * details) and turns taps on that list or on a floating reveal menu into edits of that venue.
 * State is shared through static Costanti fields rather than arguments: curLocale is the data
 * source, curAcconto, curSospeso, curSconto, movTemporanea and IdMovimentazione hand a selection
 * to the editing screen being started, and IsModi marks unsaved changes. Actions that change data
 * in place run the locale's own operations, persist with SaveFiles.SaveLocale and rebuild the rows
 * through GetList. Actions that need input start another activity, and onResume saves any pending
 * change, clears the hand-off fields and rebuilds the list when control comes back. Most actions
 * first pass utility.checkBloccoStampa and utility.checkBloccoGiroSostituzione and do nothing when
 * either reports a block.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EmptyItem;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColSospesi;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.ItemWithIdMov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class SchedaLocale extends Fragment implements AdapterView.OnItemClickListener, OnFABMenuSelectedListener {

    private OnFragmentInteractionListener mListener;
    private View rootView;
    private TextView NomeLocale;
    private TextView IndirizzoLocale;
    /**
     * List whose adapter is replaced in caricaLista and updated in place by the actions that call
     * SetItems on the existing adapter.
     */
    private ListView lista;
    /**
     * Set by GetList to the same object as Costanti.curLocale, so onItemClick may read it only
     * after the list has been built at least once.
     */
    private ClsLocale curLocale;
    private Context context;
    /**
     * Rows currently shown, rebuilt by GetList; onItemClick indexes it by adapter position, so it
     * must stay aligned with what the adapter displays.
     */
    private ArrayList<Item> items;
    private ArrayList<FABMenuItem> fabItems;
    FABRevealMenu fabMenu;


    /**
     * Each POS_ value is the index of the matching entry added in initItems, and FABRevealMenu
     * reports that index to onMenuItemSelected; adding, removing or reordering a menu entry means
     * shifting these values to match.
     */
    private final int POS_NUOVO_ACCONTO=0;
    private final int POS_UTI_ACCONTO=1;
    private final int POS_AZZERA_ACCONTO=2;
    private final int POS_NUOVO_SOSPESO=3;
    private final int POS_NUOVO_ARROTONDAMENTO=4;
    private final int POS_FONDOCASSA=5;
    private final int POS_VERSAMENTO=6;
    private final int POS_GOOGLE_MAP=7;
    private final int POS_LETTURA=8;
    /**
     * The last two positions exist in the menu only when initItems finds incSospTotali() above
     * zero; otherwise the menu stops at index 8.
     */
    private final int POS_INC_SOS=9;
    private final int POS_RESET_INC_SOS=10;



    public SchedaLocale() {
        // Required empty public constructor
    }

    @Override
    public void onMenuItemSelected(View view, int i) {
        switch (i) {
            case POS_NUOVO_ACCONTO:
                if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
                startActivity(new Intent(view.getContext(), SchedaInserimentoAcconto.class));
                break;
            case POS_UTI_ACCONTO:
                utilizzaAccont();
                break;
            case POS_AZZERA_ACCONTO:
                azzeraAcconto();
                break;
            case POS_NUOVO_SOSPESO:
                if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
                startActivity(new Intent(view.getContext(), SchedaInserimentoSosp.class));
                break;
            case POS_NUOVO_ARROTONDAMENTO:
                if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
                startActivity(new Intent(view.getContext(), SchedaArrotondamento.class));
                break;
            case POS_FONDOCASSA:
                utilizzaFondoCassa();
                break;
            case POS_VERSAMENTO:
                versamentoBanca();
                break;
            case POS_GOOGLE_MAP:
                // Builds a geo URI query from the venue's street, postal code and town. Only the
                // street is URL-encoded; postal code and town are appended as they are, each
                // prefixed by ", " and left out when blank. For example street "Via Roma 1", code
                // "00100" and town "Roma" give "geo:0,0?q=Via+Roma+1, 00100, Roma".
                String address=Costanti.curLocale.Indirizzo;
                String cap=Costanti.curLocale.CAP.trim().isEmpty() ? "" : ", "+Costanti.curLocale.CAP.trim();
                String Localita=Costanti.curLocale.Localita.trim().isEmpty() ? "" : ", "+Costanti.curLocale.Localita.trim();
                String urlApi="geo:0,0?q=";
                try {
                    address = URLEncoder.encode(address,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                String searchPar=address+cap+Localita;
                String location=urlApi+searchPar;
                Uri gmmIntentUri = Uri.parse(location);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Asking the package manager first means that, when no installed app handles the
                // geo URI, a toast is shown instead of startActivity throwing
                // ActivityNotFoundException.
                boolean isAvailable=getContext().getPackageManager().queryIntentActivities(mapIntent,PackageManager.MATCH_DEFAULT_ONLY).size()>0;
                if (!isAvailable) {
                    Toast.makeText(getContext(),R.string.message_map_assente, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(mapIntent);
                break;
            case POS_LETTURA:
                if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
                startActivity(new Intent(getContext(), SchedaInserimentolettura.class));
                break;
            case POS_INC_SOS:
                calcolaIncassoSospeso();
                break;
            case POS_RESET_INC_SOS:
                resetIncassoSospeso();
                break;
        }
    }


    /**
     * Builds the menu entries before binding them to the button, because setMenuItems needs the
     * finished fabItems list; any exception raised by the menu library is printed and leaves the
     * button without a menu.
     */
    private void inizializzaFab() {
        initItems();
        FloatingActionButton fab=(FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fabMenu=(FABRevealMenu) rootView.findViewById(R.id.fabMenu);
        if (fab!=null && fabMenu!=null) {
            try {
                fabMenu.setMenuItems(fabItems);
                fabMenu.bindAnchorView(fab);
                fabMenu.setOnFABMenuSelectedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The order of the additions fixes the indices the POS_ constants refer to. The two incasso
     * sospeso entries are added only when the venue has incasso sospeso records, which keeps the
     * fixed indices 9 and 10 valid only in that case.
     */
    private void initItems() {
        fabItems=new ArrayList<>();
        fabItems.add(new FABMenuItem("Nuovo acconto", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Utilizza acconti", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Azzera acconto precedente", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Nuovo sospeso", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Nuovo arrotondamento", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Utilizza fondo cassa", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Nuovo versamento in banca", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Apri in Google Map", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Lettura seriale", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        if (Costanti.curLocale.incSospTotali()>0) {
            fabItems.add(new FABMenuItem("Calcola incasso sospeso", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
            fabItems.add(new FABMenuItem("Reset incasso sopeso", AppCompatResources.getDrawable(rootView.getContext(), R.drawable.fab_dot)));
        }
    }

    /**
     * Besides reporting visibility, every call records this sheet as the selected tab in
     * Costanti.schedaSelected as a side effect.
     */
    @Override
    public boolean getUserVisibleHint() {
        Costanti.schedaSelected=Costanti.SCHEDALOCALE;

        return super.getUserVisibleHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated before the menu is set up, because initItems and inizializzaFab
        // look up drawables and views through rootView.
        rootView = inflater.inflate(R.layout.fragment_scheda_locale, container, false);
        inizializzaFab();
        // Clears any advance, suspended amount or rounding left selected in the shared fields, so
        // an editing screen opened from here starts without a stale selection.
        Costanti.curSospeso=null;
        Costanti.curAcconto=null;
        Costanti.curSconto=null;
        context= rootView.getContext();
        // Both locale refresh calls run before any row is built; GetList reads the same locale
        // later and depends on its state at that point.
        Costanti.curLocale.VerificaSocietaConcessionari();
        Costanti.curLocale.updateCaptionPrelievoLDS();
        Log.e("ID SOCIETA", String.valueOf(Costanti.curLocale.IdSocieta));
        NomeLocale=(TextView) rootView.findViewById(R.id.txtNomeLocale);
        IndirizzoLocale=(TextView) rootView.findViewById(R.id.txtIndirizzoLocale);
        lista=(ListView) rootView.findViewById(R.id.listaInformazioni);
        ClsLocale loc = Costanti.curLocale;
        if (loc!=null) {
            items=new ArrayList<>();
            String nome = loc.Nome;
            // The operator name is appended to the venue name only when exactly one real
            // concessionaire exists; with none or several the title is the bare name.
            if (loc.getConcessionariReal().size() == 1)
                nome += " - " + ((ClsConcessionario) loc.getConcessionariReal().get(0)).nomeConcessionario;
            NomeLocale.setText(nome);
            IndirizzoLocale.setText(loc.Indirizzo);
            // Builds a log entry recording that this venue's sheet was opened, and resets
            // locAlreadyLog.
            new ClsLogItem("Scheda Locale", "Aperta la scheda di " + loc.Nome, "G");
            Costanti.locAlreadyLog=false;
            Costanti.curAcconto=null;
            Costanti.curSospeso=null;
            Costanti.curSconto=null;
        }
        Log.d("SCHEDA LOCALE","Created");
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        Log.d("SCHEDA LOCALE","Detached");
        super.onDetach();
        mListener = null;
    }

    /**
     * Re-enables the warning popup: GetList sets showMessage to false after showing it, so the
     * next time a sheet for this venue is created it can show again.
     */
    @Override
    public void onDestroy() {
        Log.d("SCHEDA LOCALE","Destroyed");
        super.onDestroy();
        Costanti.curLocale.showMessage=true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!items.get(position).isSection() && !items.get(position).isEmpy() && !items.get(position).isSection() && Costanti.curLocale.canWork()) {
            Intent intent = new Intent(view.getContext(), InsertMovimentazione.class);
            Intent intentDtl = new Intent(view.getContext(), DtlMovimentazione.class);
            ClsMovimentazione mov = new ClsMovimentazione();
            String packageName = getActivity().getPackageName();
            String key = "";
            EntryItem cur = (EntryItem) items.get(position);
            key = cur.key;
            String Idm = "";
            String choice = packageName + ".CHOICE";
            // Rows flagged as editable are also blocked while checkBloccoGiroSostituzione reports
            // a block, before any key is examined.
            if (cur.IsModi && utility.checkBloccoGiroSostituzione(context)) return;
            if (key.equals("UTI")) {
                utilizzaFondoCassa();
            }
            // Applies the bonus, runs the withdrawal calculation again on the changed figures,
            // saves, and clears IsModi because the save has already happened.
            if (key.equals("EXECUTE_BONUS")) {
                Costanti.curLocale.erogaBonus();
                Costanti.curLocale.ExecutePrelievoIncasso(context);
                SaveFiles.SaveLocale(Costanti.curLocale);
                Costanti.IsModi = false;
                caricaLista();
            }
            if (key.equals("EXECUTE_INC_SOS")) {
                calcolaIncassoSospeso();
            }
            if (key.equals("RESET_INC_SOS")) resetIncassoSospeso();
            // Turns a negative effective venue income into a suspended amount of type S for the
            // positive value, e.g. an effective income of -150.00 gives Importo 150.00. When the
            // collection already holds a key for it, only the amount of the stored item is
            // overwritten, so repeated taps update one entry instead of adding duplicates.
            if (key.equals("LDS_SOSP")) {
                if (curLocale.IncassoLocaleEffettivo(0,0) < 0) {
                    ClsSospeso nuovo = new ClsSospeso();
                    nuovo.Importo = curLocale.IncassoLocaleEffettivo(0,0) * -1;
                    nuovo.Data = utility.GetCurrentDate();
                    nuovo.Tipo = "S";
                    String ky = Costanti.curLocale.Sospesi.getKey(nuovo);
                    if (!Costanti.curLocale.Sospesi.KeyExist(ky)) {
                        Costanti.curLocale.Sospesi.Add(nuovo);
                    } else {
                        Costanti.curLocale.Sospesi.mCol.get(ky).Importo = nuovo.Importo;
                    }
                    // IsModi stays true when the save fails, so onResume tries to save again.
                    Costanti.IsModi = true;
                    Costanti.curLocale.SENT = 0;
                    if (SaveFiles.SaveLocale(Costanti.curLocale)) Costanti.IsModi = false;
                    ((EntryAdapter) lista.getAdapter()).SetItems(GetList());
                    ((EntryAdapter) lista.getAdapter()).notifyDataSetChanged();
                }
            }
            if (key.equals("EXECUTEQRCODE")) {
                if (Costanti.QrCode != null) Costanti.QrCode.useQrCode(Costanti.curLocale, context);
            }
            // Runs the serial readings, then the LDS withdrawal, the income withdrawal and the
            // forced return in that order, each on the results of the previous step, and saves
            // once at the end before rebuilding the list.
            if (key.equals("EXECUTESERIALE")) {
                Costanti.curLocale.Apparecchi.executeLettureSeriali();
                Costanti.curLocale.executePrelievoLDS();
                Costanti.curLocale.ExecutePrelievoIncasso(context);
                Costanti.curLocale.ExecuteRientroForzato(Costanti.mainContext);
                SaveFiles.SaveLocale(Costanti.curLocale);
                Costanti.IsModi = false;
                caricaLista();
            }
            if (key.equals("VER")) {
                versamentoBanca();
            }
            if (key.equals("PRTCONT")) {
                startActivity(new Intent(context, CheckContatori.class));
            }

            // Fund-use and deposit rows carry the movimentazione id in Code, set by GetList; it
            // goes into the shared IdMovimentazione before the detail screen starts.
            if (key.equals("UTII") || key.equals("VERI")) {
                Costanti.IdMovimentazione = cur.Code;
                startActivity(intentDtl);
            }
            if (key.equals("EXACC_COMPLETO")) {
                azzeraAcconto();
            }
            if (key.equals("EXACC")) {
                utilizzaAccont();
            }

            // The freshly created ClsSconto is replaced at once by the stored item looked up by
            // the row's Code, which holds the rounding's key; the shared field is how the
            // selection is passed to the editing screen.
            if (key.equals("ARRI")) {
                Idm = cur.Code;
                Costanti.curSconto = new ClsSconto();
                Costanti.curSconto = Costanti.curLocale.Sconti.Item(Idm);
                startActivity(new Intent(view.getContext(), SchedaArrotondamento.class));
            }
            if (key.equals("TELEPHONE")) {
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:" + Costanti.curLocale.Telefono));
                startActivity(Intent.createChooser(dial, "Quale applicazione vuoi utilizzare?"));
            }
            if (key.equals("ARR")) {
                startActivity(new Intent(view.getContext(), SchedaArrotondamento.class));
            }
            // With the advanced advance setting GEACADV above zero, existing advances are not
            // edited here and an alert points the user to the other entry; otherwise the selected
            // advance is looked up by key and handed over through Costanti.curAcconto.
            if (key.equals("ACC")) {
                if (utility.MAIN_GetSetting("GEACADV") > 0) {
                    utility.showAlert(getContext(), R.string.title_acconto_avanzato_abilitato, R.string.message_utilizzare_inserisci_acconto);
                } else {
                    Idm = cur.Code;
                    Costanti.curAcconto = new ClsAcconto();
                    Costanti.curAcconto = Costanti.curLocale.Acconti.Item(Idm);
                    startActivity(new Intent(view.getContext(), SchedaInserimentoAcconto.class));
                }
            }
            if (key.equals("SOSPI")) {
                Idm = cur.Code;
                Costanti.curSospeso = new ClsSospeso();
                Costanti.curSospeso = Costanti.curLocale.Sospesi.Item(Idm);
                startActivity(new Intent(view.getContext(), SchedaInserimentoSosp.class));
            }
            // The same editing screen is reused for LDS recoveries and manual bank transfers,
            // chosen by the IS_LDS and IS_BON boolean extras.
            if (key.equals("LDS_NEW")) {
                Intent intentLDS = new Intent(view.getContext(), SchedaInserimentoSosp.class);
                intentLDS.putExtra("IS_LDS", true);
                startActivity(intentLDS);
            }
            if (key.equals("BONIFICO_MANUALE")) {
                Intent intentBon = new Intent(view.getContext(), SchedaInserimentoSosp.class);
                intentBon.putExtra("IS_BON", true);
                startActivity(intentBon);
            }
            if (key.equals("SOSP")) {
                startActivity(new Intent(view.getContext(), SchedaInserimentoSosp.class));
            }
            // The new-advance row opens the advanced advances screen when GEACADV is above zero
            // and the plain insert screen otherwise, matching the caption GetList gave that row.
            if (key.equals("AC")) {
                if (utility.MAIN_GetSetting("GEACADV") > 0)
                    startActivity(new Intent(view.getContext(), GamenetAccontiActivity.class));
                else {
                    startActivity(new Intent(view.getContext(), SchedaInserimentoAcconto.class));
                }
            }
            // Both rows open the generic income screen, passing the row key under the extra name
            // formed from the package name plus ".CHOICE".
            if (key.equals("DENFAL")) {
                Intent intentInc = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                intentInc.putExtra(choice, "DENFAL");
                startActivity(intentInc);
            }
            if (key.equals("DENLOG")) {
                Intent intentInc = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                intentInc.putExtra(choice, "DENLOG");
                startActivity(intentInc);
            }
        }
    }


    /**
     * Collects up to three macro suspended amounts stored under the keys "P_M:1" to "P_M:3",
     * skipping keys that are missing and items whose amount is zero. Each call builds a new list
     * from the collection.
     */
    public ArrayList<ClsSospeso> caricaMacroSospesi(){
        ArrayList<ClsSospeso> list=new ArrayList<>();
        ColSospesi collection=Costanti.curLocale.Sospesi;
        for(int i=1; i<=3; i++){
            ClsSospeso item=collection.Item("P_M:"+i);
            if (item!=null && item.Importo!=0) list.add(item);
        }
        return list;
    }


    /**
     * Returns the formatted amount of the first suspended item of the given type found in the
     * collection's key order, or "0.00" when none has that type; further items of the same type
     * are ignored.
     */
    public String CaricaSospeso(String TipoSospeso) {
        String contenuto = "0.00";
        for (String key : Costanti.curLocale.Sospesi.mCol.keySet()) {
            ClsSospeso cur = new ClsSospeso();
            cur = Costanti.curLocale.Sospesi.Item(key);
            if (cur.Tipo.equals(TipoSospeso)) {
                contenuto = utility.ConvertDouble(cur.Importo);
                break;
            }
        }
        return contenuto;
    }


    /**
     * Rebuilds the full row list from the current locale and also stores it in items, so the
     * positions seen by onItemClick follow the returned list. Sections always appear in the same
     * order; some rows appear only under conditions checked below. It can change data too: it may
     * switch devices on and save, and may show the warning dialog.
     */
    private ArrayList<Item> GetList() {
        ClsApparecchio curApp;
        curLocale = new ClsLocale();
        curLocale = Costanti.curLocale;
        items = new ArrayList<>();
        if (curLocale.Apparecchi != null) {
            // Devices are keyed "A1" up to "A" plus Count(); each is refreshed before its figures
            // are read, and a CHA device with a negative company refill and progressivo 0 is
            // switched on and the locale saved straight away.
            for (int i = 1; i <= curLocale.Apparecchi.Count(); i++) {
                curApp = curLocale.Apparecchi.Item("A" + i);
                curApp.Refresh();
                if (curApp.RefillSocieta<0 && curApp.Categoria.equals("CHA") && curApp.progressivo==0){
                    curApp.SetOn(context);
                    SaveFiles.SaveLocale(Costanti.curLocale);
                }
            }
        }
        if (!Costanti.curLocale.canWork()) items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, ""));
        if (!Costanti.curLocale.getBonusListMessage().isEmpty()) items.add(new EntryItem("EXECUTE_BONUS", Costanti.curLocale.getBonusListMessage(), true, ""));
        //Pulsante lettura da portale.
        items.add(new EntryItem("PRTCONT", "LETTURA CONTATORI DAL PORTALE", true, ""));
        items.add(new SectionItem("Avvisi"));
        // The popup decision is read before the rows are built; the warning text itself is read
        // from the locale again further down.
        boolean mostraPopup = Costanti.LocalSetting.alertLocale(context);
        String caption;
        boolean MostraErrore;
        if (!curLocale.Warning().equals("")) {
            caption = curLocale.Warning();
            MostraErrore = true;
        } else {
            caption = "Nessun Avviso";
            MostraErrore = false;
        }
        items.add(new EntryItem(caption, false));
        if (curLocale.refillDaRecuperare())
            items.add(new EntryItem("Refill da recuperare", false, utility.ConvertDouble(curLocale.SaldoRefillRecuperare())));
        if (curLocale.sospesiDaRientrare())
            items.add(new EntryItem("Sospesi da rientrare", false, utility.ConvertDouble(curLocale.Sospesi.Totale("P", 0, "", ""))));
        if (curLocale.fondoPressoCliente > 0)
            items.add(new EntryItem("Fondo presso cliente", false, utility.ConvertDouble(curLocale.fondoPressoCliente)));
        if (curLocale.bonusON()) {
            items.add(new EntryItem("Piano Bonus", curLocale.getBonusText()));
            if (curLocale.bonusObbligatorio())
                items.add(new EntryItem("Recupero bonus", "Automatico"));
        }
        // The warning dialog appears only when there is a warning, no negative-income alert is
        // active, the locale still allows messages and the local setting permits the popup.
        // Afterwards showMessage is set to false, so later rebuilds do not show it again until
        // onDestroy resets it.
        if (MostraErrore && !Costanti.AlertIncassoNegativo && Costanti.curLocale.showMessage) {
            AlertDialog dialog = new AlertDialog.Builder(rootView.getContext()).create();
            if (mostraPopup) {
                dialog.setTitle("ATTENZIONE");
                dialog.setMessage(curLocale.Warning());
                dialog.show();
                Costanti.curLocale.showMessage = false;
            }
        }
        // With records pending, the row offers the calculation; once none is left to process, the
        // same place offers the reset instead.
        if (curLocale.incSospTotali() > 0) {
            items.add(new EntryItem("Num. Inc. Sosp.", false, String.valueOf(curLocale.incSospToWOrk())));
            if (curLocale.incSospToWOrk() > 0) {
                items.add(new EntryItem("EXECUTE_INC_SOS", "Calcola Incasso sospeso", true, ""));
            } else {
                items.add(new EntryItem("RESET_INC_SOS", "Reset Incasso sospeso", true, ""));
            }
        }
        // Net advances are the new minus the used ones, for the venue and for its devices
        // combined. For example venue N 200 and U 50 plus devices N 100 and U 30 give 200 - 50 +
        // 100 - 30 = 220.
        double Totale = curLocale.Acconti.Totale("N", 0) - curLocale.Acconti.Totale("U", 0) + curLocale.Apparecchi.TotaleAcconti("N") - curLocale.Apparecchi.TotaleAcconti("U");
        if (curLocale.leggeStabilita != null && curLocale.leggeStabilita.count() > 0) {
            items.add(new SectionItem("Legge di Stabilita"));
            items.add(new EntryItem("Recupero LDS", false, utility.ConvertDouble(curLocale.leggeStabilita.debitoTotale)));
            items.add(new EntryItem("Mod.Rec.:" + curLocale.leggeStabilita.tipoCalcolo()));
        }
        if(curLocale.monetaLogoraAttivo){
            items.add(new SectionItem("Moneta Logora"));
            items.add(new EntryItem("DENFAL","Denaro Falso",true,utility.ConvertDouble(curLocale.denaroFalso)));
            items.add(new EntryItem("DENLOG","Denaro Logoro",true,utility.ConvertDouble(curLocale.denaroLogoro)));
        }
        items.add(new SectionItem("Totali"));
        items.add(new EntryItem("Esattore", false, utility.ConvertDoubleGraph(curLocale.IncassoEsattore(0,0))));
        items.add(new EntryItem("Incassi", false, utility.ConvertDoubleGraph(curLocale.IncassoLocale(0,0))));
        items.add(new EntryItem("Tasse", false, utility.ConvertDoubleGraph(curLocale.TotaleTasse(0,0))));
        items.add(new EntryItem("Acconti", false, utility.ConvertDoubleGraph(Totale)));
        items.add(new EntryItem("Refill", false, utility.ConvertDoubleGraph(curLocale.TotaleRefillSocieta(0,0))));
        items.add(new EntryItem("Sospesi", false, utility.ConvertDoubleGraph(curLocale.Sospesi.Totale("S", 0, "", "") + curLocale.Sospesi.Totale("N", 0, "", ""))));
        items.add(new EntryItem("Rientri", false, utility.ConvertDoubleGraph(curLocale.Sospesi.Totale("R", 0, "", ""))));
        if (curLocale.IdProfilo==0|| !curLocale.MyProfilo.getItemFromId(curLocale.IdProfilo).boModoPagamento.equals("BONSOC"))
            items.add(new EntryItem("Bonifici da effettuare", false, utility.ConvertDoubleGraph(curLocale.Sospesi.Totale("I",0,"",""))));
        if (curLocale.IdProfilo>0 && curLocale.MyProfilo.getItemFromId(curLocale.IdProfilo).boModoPagamento.equals("BONSOC"))
            items.add(new EntryItem("Bonifici da ricevere", false, utility.ConvertDoubleGraph(curLocale.Sospesi.Totale("IS",0,"",""))));
        items.add(new SectionItem("Totali Incasso"));
        items.add(new EntryItem("Entrate", false, utility.ConvertDouble(curLocale.TotaleEntrate(0,0))));
        items.add(new EntryItem("Uscite", false, utility.ConvertDouble(curLocale.TotaleUscite(0,0))));
        items.add(new EntryItem("Lordo", false, utility.ConvertDouble(curLocale.TotaleLordo(0,0))));
        // The venue share excludes the LDS recoveries of type L from the venue income.
        items.add(new EntryItem("Parte Locale", false, utility.ConvertDouble(curLocale.IncassoLocale(0,0)-curLocale.Sospesi.Totale("L",0,"",""))));
        items.add(new EntryItem("Parte Locale Cash",false, utility.ConvertDouble(curLocale.IncassoLocaleEffettivo(0,0))));
        items.add(new EntryItem("Parte Societa'", false, utility.ConvertDouble(curLocale.IncassoSocieta(0,0))));
        items.add(new SectionItem("Tasse e oneri"));
        items.add(new EntryItem("Rete", false, utility.ConvertDouble(curLocale.TotaleRete(0, 0))));
        items.add(new EntryItem("PREU", false, utility.ConvertDouble(curLocale.TotalePREU(0, 0))));
        items.add(new EntryItem("AAMS", false, utility.ConvertDouble(curLocale.TotaleAAMS(0, 0))));
        if(curLocale.hasOnere()) items.add(new EntryItem("Onere", false, utility.bigDecimal2String(curLocale.totaleOnere())));
        if(curLocale.hasSpesa()) items.add(new EntryItem("Spesa", false, utility.bigDecimal2String(curLocale.totaleSpesa())));
        // FINE PARTE TOTALI

        // Gestione degli acconti
        items.add(new SectionItem("Acconti"));

        // The row key is always AC; only the caption changes with GEACADV, while onItemClick picks
        // the screen from the same setting.
        if (utility.MAIN_GetSetting("GEACADV") > 0)
            items.add(new EntryItem("AC", "Gestisci acconto avanzato", true, "", true));
        else
            items.add(new EntryItem("AC", "Inserisci un nuovo acconto", true, "", true));

        // Advance keys are taken in descending order and walked three times, so types P come
        // first, then D, then N and U, each group in that key order. P and D match
        // case-insensitively, N and U exactly.
        SortedSet<String> keys = new TreeSet<>(curLocale.Acconti.mCol.keySet()).descendingSet();
        ClsAcconto Acc;
        for (String key : keys) {
            Acc = curLocale.Acconti.mCol.get(key);
            if (Acc.Tipo.equalsIgnoreCase("P")) {
                items.add(new EntryItem(Acc.TipoText(), false, utility.ConvertDoubleGraph(Acc.Importo)));
            }
        }
        for (String key : keys) {
            Acc = curLocale.Acconti.mCol.get(key);
            if (Acc.Tipo.equalsIgnoreCase("D")) {
                items.add(new EntryItem(Acc.TipoText(), false, utility.ConvertDoubleGraph(Acc.Importo)));
            }
        }

        for (String key : keys) {
            Acc = curLocale.Acconti.mCol.get(key);
            if (Acc.Tipo.equals("N") || Acc.Tipo.equals("U")) {
                boolean IsModi = true;
                // With advanced advances enabled, new advances are listed as not editable.
                if (Acc.Tipo.equals("N") && utility.MAIN_GetSetting("GEACADV") != 0) // IN NUOVI
                    IsModi = false;
                items.add(new EntryItem("ACC", Acc.Key, Acc.TipoText(), IsModi, utility.ConvertDouble(Acc.Importo)));
            }
        }
        items.add(new EntryItem("EXACC", "Utilizza Acconti", true, ""));
        items.add(new EntryItem("EXACC_COMPLETO", "Azzera acconto precedente", true, ""));

        // Gestione dei sospesi
        items.add(new SectionItem("Sospesi/Rientri"));

        // The shortcut that turns a negative effective income into a suspended amount is offered
        // only when the STANEG setting is above zero.
        if (curLocale.IncassoLocaleEffettivo(0,0) < 0) {
            if (utility.MAIN_GetSetting("STANEG") > 0) {
                items.add(new EntryItem("LDS_SOSP","Crea sospeso per LDS",true,""));
            }
        }
        items.add(new EntryItem("SOSP", "Inserisci un nuovo Sospeso/Rientro", true, "", true));

        if(curLocale.Sospesi != null){
            Double totale = curLocale.Sospesi.Totale("I",0,"","");
            if(totale == 0)
                items.add(new EntryItem("BONIFICO_MANUALE", "Inserisci un nuovo bonifico", true, "",true));
        }
        ClsSospeso Sosp;
        // First pass lists editable suspended amounts of every type except P, G, D, L and R;
        // returns of type R follow in their own pass, and P, D, G and L are shown further down in
        // their own places.
        for (String key : curLocale.Sospesi.mCol.keySet()) {
            Sosp = new ClsSospeso();
            Sosp = curLocale.Sospesi.Item(key);
            if (!Sosp.Tipo.equals("P") && !Sosp.Tipo.equals("G") && !Sosp.Tipo.equals("D") && !Sosp.Tipo.equals("L") && !Sosp.Tipo.equals("R"))
                items.add(new EntryItem("SOSPI", Sosp.Key, Sosp.TipoText(), true, utility.ConvertDouble(Sosp.Importo)));
        }
        for (String key : curLocale.Sospesi.mCol.keySet()) {
            Sosp = new ClsSospeso();
            Sosp = curLocale.Sospesi.Item(key);
            if (Sosp.Tipo.equals("R"))
                items.add(new EntryItem("SOSPI", Sosp.Key, Sosp.TipoText(), true, utility.ConvertDouble(Sosp.Importo)));
        }
        // Macro previous amounts, when any has a non-zero amount, replace the single "Precedente"
        // row that reads type P.
        if (caricaMacroSospesi().size()>0) {
            for(int i=0; i<caricaMacroSospesi().size(); i++){
                Sosp=caricaMacroSospesi().get(i);
                items.add(new EntryItem(Sosp.getMacroName(),  utility.ConvertDouble(Sosp.Importo)));
            }
        }
        else items.add(new EntryItem("Precedente", CaricaSospeso("P")));
        for (String key : curLocale.Sospesi.mCol.keySet()) {
            Sosp = new ClsSospeso();
            Sosp = curLocale.Sospesi.Item(key);
            if (Sosp.Tipo.equals("D"))
                items.add(new EntryItem("", Sosp.TipoText(), false, utility.ConvertDouble(Sosp.Importo)));
        }

        items.add(new EntryItem("Saldo generale", CaricaSospeso("G")));

        // LDS rows are listed only when recovery records exist; editable type L suspended amounts
        // are listed under this section only.
        if (curLocale.leggeStabilita.count() > 0) {
            items.add(new SectionItem("Recuperi LDS"));

            items.add(new EntryItem("LDS_NEW", "Inserisci nuovo Recupero LDS", true, "", true));
            items.add(new EntryItem("Debito Totale", false, utility.ConvertDouble(curLocale.leggeStabilita.debitoTotale)));
            items.add(new EntryItem("Versato precedente", false, utility.ConvertDouble(curLocale.leggeStabilita.versatoTotale)));

            for (String key : curLocale.Sospesi.mCol.keySet()) {
                Sosp = new ClsSospeso();
                Sosp = curLocale.Sospesi.Item(key);
                if (Sosp.Tipo.equals("L"))
                    items.add(new EntryItem("SOSPI", Sosp.Key, Sosp.TipoText(), true, utility.ConvertDouble(Sosp.Importo)));
            }
        }
        items.add(new SectionItem("Arrotondamenti"));
        items.add(new EntryItem("ARR", "Inserisci un nuovo Arrotondamento", true, "", true));
        ClsSconto Sconto;
        for (String key : Costanti.curLocale.Sconti.mCol.keySet()) {
            Sconto = new ClsSconto();
            Sconto = Costanti.curLocale.Sconti.Item(key);
            if (Sconto != null)
                items.add(new EntryItem("ARRI", Sconto.Key, Sconto.TipoText(), true, utility.ConvertDouble(Sconto.Importo)));
        }
        items.add(new SectionItem("Fondo cassa"));
        items.add(new EntryItem("UTI", "Utilizza fondo cassa", true, "", true));
        // Fund uses are movimentazioni of type U for this venue's IdDb; each row stores the id as
        // its Code so onItemClick can open the detail, while the description and amount come from
        // Costanti.movimentazioni.
        ArrayList<ItemWithIdMov> movs = GetLists.getMovimentazioniIdLocale("U", Costanti.curLocale.IdDb);
        ClsMovimentazione mov;
        for (int i = 0; i < movs.size(); i++) {
            mov = Costanti.movimentazioni.Item(movs.get(i).getID());
            items.add(new EntryItem("UTII", movs.get(i).getID(), mov.Descrizione, true, utility.ConvertDouble(mov.Importo)));
        }
        items.add(new SectionItem("Versamenti"));
        items.add(new EntryItem("VER", "Versamenti in banca", true, "", true));
        // Deposits follow the same pattern with type V.
        movs = GetLists.getMovimentazioniIdLocale("V", Costanti.curLocale.IdDb);
        for (int i = 0; i < movs.size(); i++) {
            mov = Costanti.movimentazioni.Item(movs.get(i).getID());
            items.add(new EntryItem("VERI", movs.get(i).getID(), mov.Descrizione, true, utility.ConvertDouble(mov.Importo)));
        }
        items.add(new SectionItem("Hopper / Refill"));
        items.add(new EntryItem("Refill Societa'", false, utility.ConvertDouble(curLocale.TotaleRefillSocieta(0, 0))));
        items.add(new EntryItem("Refill Locale", false, utility.ConvertDouble(curLocale.TotaleRefillLocale(0,0))));
        items.add(new EntryItem("Refill da recuperare", false, utility.ConvertDouble(curLocale.SaldoRefillRecuperare())));
        items.add(new SectionItem("Altre informazioni"));
        items.add(new EntryItem("Metodo di pagamento", curLocale.TipoPagamento()));

        items.add(new EntryItem("Inc. precedente", utility.convertDatafromFile(curLocale.DataIncassoPrecedente, "dd/MM/yyyy")));
        items.add(new EntryItem("Bolletta Numero", false, curLocale.BollettaIncasso));
        items.add(new EntryItem("Codice", false, curLocale.Vese));
        items.add(new EntryItem("Telefono " + curLocale.Telefono, false, ""));

        items.add(new EntryItem("Cellulare " + curLocale.SMSNumber, false, ""));

        // Shows the note, or a placeholder when it is null or empty.
        String noteContent = (curLocale.Note != null && !curLocale.Note.equals("")) ? curLocale.Note : "Nessuna nota inserita";
        items.add(new EntryItem(noteContent, false, ""));

        // A trailing empty row closes the list; onItemClick ignores it.
        items.add(new EmptyItem());
        return items;
    }


    @Override
    public void onResume() {
        Log.d("SCHEDA LOCALE","Resumed");
        super.onResume();
        if (Costanti.IsModi) {
            Costanti.curLocale.SENT = 0;
            if (SaveFiles.SaveLocale(Costanti.curLocale)) Costanti.IsModi = false;
        }
        Costanti.curSospeso=null;
        Costanti.curAcconto=null;
        Costanti.curSconto=null;
        caricaLista();
        lista.setOnItemClickListener(this);
    }

    /**
     * Builds a new adapter over a fresh list. If building fails, items goes back to the previous
     * list so that it stays aligned with the adapter still on screen, and the error is logged.
     */
    private void caricaLista() {
        ArrayList<Item> precedenti = items;
        try {

            EntryAdapter ad = new EntryAdapter(rootView.getContext(), GetList());
            lista.setAdapter(ad);
            ad.notifyDataSetChanged();

        }
        catch (Exception e) {
            items = precedenti;
            Log.e("SCHEDA LOCALE", "caricaLista", e);
        }

    }

    /**
     * Deletes one advance, suspended amount or rounding by key, by row type; a deletion log entry
     * is built from the item's type text and amount before it is removed, since the item cannot be
     * read afterwards.
     */
    private void RemoveElement(String Tipo,String Key){
        if (Tipo.equals("ARRI")) {
            ClsSconto Sconto= Costanti.curLocale.Sconti.Item(Key);
            ClsLogItem charge = new ClsLogItem("Contabilita Locale", "Cancellato Sconto " + Sconto.TipoText(), "D", 0, utility.ConvertDouble(Sconto.Importo), "0");
            Costanti.curLocale.Sconti.Remove(Key);
        }
        if (Tipo.equals("SOSPI")) {
            ClsSospeso Sosp = Costanti.curLocale.Sospesi.Item(Key);
            ClsLogItem charge = new ClsLogItem("Contabilita Locale", "Cancellato Sospeso " + Sosp.TipoText(), "D", 0, utility.ConvertDouble(Sosp.Importo), "0");
            Costanti.curLocale.Sospesi.Remove(Key);
        }
        if (Tipo.equals("ACC")) {
            ClsAcconto Acc = Costanti.curLocale.Acconti.Item(Key);
            ClsLogItem charge = new ClsLogItem("Contabilita Locale", "Cancellato Acconto " + Acc.TipoText(), "D", 0, utility.ConvertDouble(Acc.Importo), "0");
            Costanti.curLocale.Acconti.Remove(Key);
        }
    }

    /**
     * Tells whether a row type can be deleted: ARRI and SOSPI in any letter case, ACC only in
     * upper case.
     */
    private boolean DeleteItem(String key){
        if (key.equalsIgnoreCase("ARRI") || key.equalsIgnoreCase("SOSPI") || key.equals("ACC")) return true;
        else return false;
    }

    /**
     * Applies the advances to the venue, resets SENT, saves, then pushes the rebuilt rows into the
     * current adapter without replacing it.
     */
    private void utilizzaAccont(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Costanti.curLocale.ExecuteUtilizzoAcconti(context);
        Costanti.curLocale.SENT = 0;
        SaveFiles.SaveLocale(Costanti.curLocale);
        GetList();
        ((EntryAdapter) lista.getAdapter()).SetItems(GetList());
        ((EntryAdapter) lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Like utilizzaAccont, but clears the previous advance completely through
     * ExectueUtilizzoAccontiCompleto.
     */
    private void azzeraAcconto(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Costanti.curLocale.ExectueUtilizzoAccontiCompleto(context);
        Costanti.curLocale.SENT = 0;
        SaveFiles.SaveLocale(Costanti.curLocale);
        GetList();
        ((EntryAdapter) lista.getAdapter()).SetItems(GetList());
        ((EntryAdapter) lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Prepares a fund-use movimentazione for this venue, with the company refill total as the
     * amount, places it in Costanti.movTemporanea and opens the insert screen with type U. Nothing
     * is saved here; onResume handles what comes back.
     */
    private void utilizzaFondoCassa(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Intent intent = new Intent(rootView.getContext(), InsertMovimentazione.class);
        ClsMovimentazione mov = new ClsMovimentazione();
        intent.putExtra(getActivity().getPackageName() + ".TIPOMOV", "U");
        mov.IdLocale = Costanti.curLocale.IdDb;
        mov.Descrizione = "Utilizzo fondo per refill";
        mov.Importo = Costanti.curLocale.TotaleRefillSocieta(0,0);
        Costanti.movTemporanea = mov;
        startActivity(intent);
    }

    /**
     * Same as the fund use, but with type V and the total of new advances of type N as the amount.
     */
    private void versamentoBanca(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Intent intent = new Intent(rootView.getContext(), InsertMovimentazione.class);
        ClsMovimentazione mov = new ClsMovimentazione();
        intent.putExtra(getActivity().getPackageName() + ".TIPOMOV", "V");
        mov.IdLocale = Costanti.curLocale.IdDb;
        mov.Descrizione = "Versamento acconto";
        mov.Importo = Costanti.curLocale.Acconti.Totale("N", 0);
        Costanti.movTemporanea = mov;
        startActivity(intent);
    }

    /**
     * Processes the pending incasso sospeso records, runs the income withdrawal again, saves, and
     * refreshes the shown rows.
     */
    private void calcolaIncassoSospeso(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Costanti.curLocale.executeIncassoSospeso();
        Costanti.curLocale.ExecutePrelievoIncasso(context);
        SaveFiles.SaveLocale(Costanti.curLocale);
        ((EntryAdapter) lista.getAdapter()).SetItems(GetList());
        ((EntryAdapter) lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Resets the incasso sospeso records, then runs the withdrawal again, saves and refreshes the
     * same way.
     */
    private void resetIncassoSospeso(){
        if (utility.checkBloccoStampa(context,Costanti.curLocale) || utility.checkBloccoGiroSostituzione(context)) return;
        Costanti.curLocale.resetIncSospeso();
        Costanti.curLocale.ExecutePrelievoIncasso(context);
        SaveFiles.SaveLocale(Costanti.curLocale);
        ((EntryAdapter) lista.getAdapter()).SetItems(GetList());
        ((EntryAdapter) lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Callback the host activity can implement; onButtonPressed forwards a URI to it when a
     * listener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
