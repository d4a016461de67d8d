/*
 * Builds or edits a move record for one apparecchio in the shared Costanti.curSpostamento and
 * shows it as a tappable list of duration, notes, counters and hopper levels. onCreateView uses
 * Costanti.DirSelection to pick where the apparecchio comes from (0 local to warehouse, 1
 * warehouse to local, 2 another local to the current one) and, for a new move, copies its counters
 * into the move. onResume then turns the move into list rows with getList. Tapping a row opens the
 * counter, hopper or notes screen or the duration dialog, all of which share the static Costanti
 * state. Save stamps source and destination, numbers the move, stores it in Costanti.spostamenti
 * and persists it through SaveFiles.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is both the row-tap listener for the list and the click listener for the Save and
 * Cancel buttons, which onClick tells apart by view id.
 */
public class SpoDati extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so it outlives the fragment. It is reset to false on each visible onCreateView and
     * set true when no apparecchio code is available; getList reads it to decide whether to show
     * the "no apparecchio" dialog.
     */
    public static boolean NoApp = false;
    private View v;
    private TextView NomeLocale;
    private Context context;
    private Button ButtonSalvaSpostamento;
    private Button ButtonAnnullaSpostamento;
    /**
     * While true, row taps are ignored and Save only shows a dialog. It is set whenever the
     * fragment had to fall back to an empty ClsApparecchio.
     */
    private boolean alertShow = false;
    private ListView ListaOperazioni;
    private ArrayList<Item> items;
    private EntryAdapter adapter;
    private ClsContatore curContatore;
    private ClsApparecchio curApparecchio;
    private double hs2;
    private double hl2;
    /**
     * Set when the move in progress belonged to a different apparecchio. Save then removes the
     * stored move under KeyDaEliminare before adding the rebuilt one, so the collection does not
     * keep both.
     */
    private boolean SpostamentoDaEliminare = false;
    private String KeyDaEliminare = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.spo_dati, container, false);
        // All setup runs only when the visible hint is true. Otherwise the inflated view is
        // returned with no listeners or data, and onResume skips its work under the same check.
        if (this.getUserVisibleHint()) {
            context = v.getContext();
            NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
            ButtonSalvaSpostamento = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
            ButtonAnnullaSpostamento = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);
            alertShow = false;
            ListaOperazioni = (ListView) v.findViewById(R.id.ListaSpostamentiDati);
            items = new ArrayList<Item>();

            ButtonAnnullaSpostamento.setOnClickListener(this);
            ButtonSalvaSpostamento.setOnClickListener(this);

            NoApp = false;
            // A move can exist with no selection, for example when an existing move is reopened.
            // The selection is then recovered from the move's IdApparecchio through GetAppCode,
            // and the same key is used as the current code so the comparison below sees no change.
            if (Costanti.SpoAppSelected == null && Costanti.curSpostamento != null) {
                Costanti.SpoAppSelected = GetAppCode();
                Costanti.CurSpoAppCode = GetAppCode();
            }

            if (Costanti.curSpostamento != null) {
                // A different apparecchio was selected, so the move in progress is dropped and a
                // new one is built below. Its key is kept so that Save removes it.
                if (!Costanti.CurSpoAppCode.equals(Costanti.SpoAppSelected)) {
                    KeyDaEliminare = Costanti.curSpostamento.Key;
                    Costanti.curSpostamento = null;
                    SpostamentoDaEliminare = true;   // Se Costanti.curSpostamento è != null e il selezionato è differente
                } else {                              // Costanti.curSpostamento deve essere ELIMINATO
                    alertShow = false;
                }

            }

            // From here on, the move is either rebuilt from the apparecchio's counters or, in the
            // else branch, only the apparecchio is looked up again and the stored values are kept.
            if (Costanti.curSpostamento == null) { // sono in creazione di un nuovo spostamento

                Costanti.curSpostamento = new ClsSpostamento();
                // If either code is missing there is nothing to load. Both codes become empty and
                // NoApp marks the case, so each direction below uses a blank ClsApparecchio and
                // sets alertShow.
                if (Costanti.SpoAppSelected == null || Costanti.CurSpoAppCode == null) {
                    Costanti.SpoAppSelected = "";
                    Costanti.CurSpoAppCode = "";
                    NoApp = true;
                }

                // Records which apparecchio this new move belongs to. The equality check above
                // compares against it the next time the view is built.
                Costanti.CurSpoAppCode = Costanti.SpoAppSelected;

                switch (Costanti.DirSelection) {

                    case 0: // APPARECCHIO IN LOCALE SELEZIONATO-->MOVIMENTO USCITA APPARECCHIO
                        if (NoApp) {
                            curApparecchio = new ClsApparecchio();
                            alertShow = true;
                        } else {
                            curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
                            NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + curApparecchio.codiceApparecchio() + " - " + curApparecchio.Nome);
                        }

                        items.add(new SectionItem("Contatori installazione"));
                        // Leaving a local reads counters C1 up to the number
                        // TipoIncassoNumContatori reports, and keeps their cnNew as it is. The
                        // other directions loop over Contatori.Count() instead.
                        for (int i = 1; i <= curApparecchio.TipoIncassoNumContatori(); i++) {
                            curContatore = curApparecchio.Contatori.Item("C" + i);
                            Costanti.curSpostamento.Contatori.Add(curContatore);
                        }

                        // Hopper counters are reached by position. mcheck maps "CH1", "CH2" and so
                        // on to the real key that Item expects.
                        for (int i = 1; i <= curApparecchio.ContatoriHopper.Count(); i++) {
                            String key = curApparecchio.ContatoriHopper.mcheck.get("CH" + i);
                            curContatore = curApparecchio.ContatoriHopper.Item(key);
                            Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
                        }

                        // When the apparecchio has no hopper counters, HS1 and HL1 are created so
                        // that getList, which reads exactly these two keys for direction 0, finds
                        // them. They are seeded with the updated company and local hopper
                        // balances.
                        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0) {
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", "H1", 0.00, curApparecchio.HopperSaldoAggiornatoSoc(), 1.0));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", "H2", 0.00, curApparecchio.HopperSaldoAggiornatoLoc(), 1.0));
                        }

                        break;

                    case 1: // APPARECCHIO IN MAGAZZINO SELEZIONATO-->MOVIMENTO INGRESSO APPARECCHIO
                        if (NoApp) {
                            curApparecchio = new ClsApparecchio();
                            alertShow = true;
                        } else {
                            curApparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected));
                            NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + curApparecchio.codiceApparecchio() + " - " + curApparecchio.Nome);
                        }

                        items.add(new SectionItem("Contatori installazione"));
                        for (int i = 1; i <= curApparecchio.Contatori.Count(); i++) {
                            curContatore = curApparecchio.Contatori.Item("C" + i);
                            // Entering from the warehouse always starts each counter's new reading
                            // at its old one. For example, cnOld 1520 gives cnNew 1520 until the
                            // counter screen changes it.
                            curContatore.cnNew = curContatore.cnOld;
                            Costanti.curSpostamento.Contatori.Add(curContatore);
                        }
                        for (int i = 1; i <= curApparecchio.ContatoriHopper.Count(); i++) {
                            String key = curApparecchio.ContatoriHopper.mcheck.get("CH" + i);
                            curContatore = curApparecchio.ContatoriHopper.Item(key);
                            Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
                        }

                        // Without stored hopper counters, the four keys that getList reads for
                        // directions 1 and 2 (HS1, HS2, HL1, HL2) are created with zero values.
                        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0) {
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", "H1", 0.00, 0.00, 1.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS2", "H2", 0.00, 0.00, 2.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", "H3", 0.00, 0.00, 1.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL2", "H4", 0.00, 0.00, 2.00));
                        }
                        break;

                    case 2: // STA SPOSTANDO L'APPARECCHIO IN ALTRO LOCALE
                        if (NoApp) {
                            curApparecchio = new ClsApparecchio();
                            alertShow = true;
                        } else {
                            curApparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected);
                            NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + curApparecchio.codiceApparecchio() + " - " + curApparecchio.Nome);
                        }
                        items.add(new SectionItem("Contatori installazione"));
                        for (int i = 1; i <= curApparecchio.Contatori.Count(); i++) {
                            curContatore = curApparecchio.Contatori.Item("C" + i);
                            // Unlike direction 1, a new reading that was already entered is kept.
                            // Only a zero cnNew is replaced with cnOld.
                            if (curContatore.cnNew == 0.00) {
                                curContatore.cnNew = curContatore.cnOld;
                            }
                            Costanti.curSpostamento.Contatori.Add(curContatore);
                        }

                        for (int i = 1; i <= curApparecchio.ContatoriHopper.Count(); i++) {
                            String key = curApparecchio.ContatoriHopper.mcheck.get("CH" + i);
                            curContatore = curApparecchio.ContatoriHopper.Item(key);
                            Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
                        }
                        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0) {
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", "H1", 0.00, 0.00, 1.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS2", "H2", 0.00, 0.00, 2.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", "H3", 0.00, 0.00, 1.00));
                            Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL2", "H4", 0.00, 0.00, 2.00));
                        }
                        break;
                }
            } else {

                // An existing move for the same apparecchio keeps its counters. Only
                // curApparecchio is looked up again from the collection that matches the
                // direction.
                switch (Costanti.DirSelection) {
                    case 0:
                        curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
                        break;

                    case 1:
                        curApparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected));
                        break;

                    case 2:
                        curApparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected);
                        break;
                }
            }

            // A lookup can return null, for example when the selected code is missing from the
            // collection. A blank apparecchio keeps the code below running, and alertShow blocks
            // taps and Save.
            if (curApparecchio == null) {
                curApparecchio = new ClsApparecchio();
                alertShow = true;
            }

            NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + curApparecchio.codiceApparecchio() + " - " + curApparecchio.Nome);

            // The move is timestamped as a 12-digit year, month, day, hour and minute string. This
            // happens on every visible view creation, so reopening an existing move also updates
            // its time.
            String DataSpostamento = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            Costanti.curSpostamento.DataMovimento = DataSpostamento;
            Costanti.curSpostamento.setContatori();
            ListaOperazioni.setOnItemClickListener(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            // The adapter is rebuilt from getList on every resume, so the list shows the current
            // state of Costanti.curSpostamento after another screen that was opened from a row
            // returns.
            adapter = new EntryAdapter(v.getContext(), getList());
            ListaOperazioni.setAdapter(adapter);
            ListaOperazioni.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // While alertShow is set, no apparecchio is loaded, so taps are ignored rather than
        // opening editors on a blank record.
        if (!alertShow) {
            Intent intent = new Intent(v.getContext(), SpoSchedaContatore.class);
            Intent intent2 = new Intent(v.getContext(), SpoSchedaInserimentoHopper.class);
            String PACKAGE_NAME = v.getContext().getPackageName();
            // The position indexes items, which getList replaces every time it builds the
            // adapter's list, so the two stay in step.
            Item item = items.get(position);
            if (!item.isSection()) {
                EntryItem ei = (EntryItem) item;
                boolean resp = false;
                String key = ei.key;
                // Counter rows carry the code "CONT" and hand their key (C1, C2) to the counter
                // screen. Hopper rows are recognised by key below, whatever code they carry,
                // because direction 0 builds its hopper rows without one.
                boolean isCounter = ei.Code.equals("CONT");
                String codice;
                if (isCounter) {
                    codice = key;
                } else codice = "";
                if (key.equals("HS1")) {
                    resp = true;
                    codice = key;
                }
                if (key.equals("HS2")) {
                    resp = true;
                    codice = key;
                }
                if (key.equals("HL1")) {
                    resp = true;
                    codice = key;
                }
                if (key.equals("HL2")) {
                    resp = true;
                    codice = key;
                }
                if (key.equals("DRT")) {
                    resp = false;
                    showTextAlert();
                }
                if (key.equals("NOTE")) {
                    startActivity(new Intent(context, SpoInsNote.class));
                }
                // Hopper rows go to the hopper entry screen with the key under "<package>.VALUE".
                // Counter rows go to the counter screen with the key under "<package>.CHOICE".
                // Both first publish curApparecchio in Costanti.curApparecchio.
                if (resp) {
                    Costanti.curApparecchio = curApparecchio;
                    intent2.putExtra(PACKAGE_NAME + ".VALUE", codice);
                    startActivity(intent2);
                } else if (isCounter) {
                    Costanti.curApparecchio = curApparecchio;
                    intent.putExtra(PACKAGE_NAME + ".CHOICE", codice);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ButtonAnnullaSpostamento) {
            getActivity().finish();
        } else {
            // Save is refused with a dialog while no apparecchio is loaded.
            if (!alertShow) {
                // Globalboolean false means a new move, as does a move rebuilt for another
                // apparecchio, which first removes the one it replaces. Source and destination
                // are filled from the direction, with "L" for a local and "M" for the warehouse.
                // The warehouse always has id 0.
                if (!Costanti.Globalboolean || SpostamentoDaEliminare) {
                    if (SpostamentoDaEliminare) {
                        Costanti.spostamenti.RemoveSpostamento(KeyDaEliminare);
                        SpostamentoDaEliminare = false;
                    }
                    // Before the switch, IdApparecchio and Costanti.curAppSpo are set from the
                    // apparecchio being moved.
                    Costanti.curSpostamento.IdApparecchio = curApparecchio.IdDb;
                    Costanti.curAppSpo = curApparecchio;

                    switch (Costanti.DirSelection) {

                        case 0:
                            Costanti.curSpostamento.IdProvenienza = Costanti.curLocale.IdDb;
                            Costanti.curSpostamento.TipoProvenienza = "L";
                            Costanti.curSpostamento.IdDestinazione = 0;
                            Costanti.curSpostamento.TipoDestinazione = "M";
                            Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
                            break;

                        case 1:
                            Costanti.curSpostamento.IdProvenienza = 0;
                            Costanti.curSpostamento.TipoProvenienza = "M";
                            Costanti.curSpostamento.IdDestinazione = Costanti.curLocale.IdDb;
                            Costanti.curSpostamento.TipoDestinazione = "L";
                            break;

                        case 2:
                            Costanti.curSpostamento.IdProvenienza = Costanti.curLocaleDaLavorare.IdDb;
                            Costanti.curSpostamento.TipoProvenienza = "L";
                            Costanti.curSpostamento.IdDestinazione = Costanti.curLocale.IdDb;
                            Costanti.curSpostamento.TipoDestinazione = "L";
                            break;
                    }

                    Costanti.curSpostamento.updateLocalVars();
                    Costanti.curSpostamento.TipoApparecchio = curApparecchio.Tipo;
                    Costanti.curSpostamento.Effettuato = 1;
                    ClsLocalSetting ls = new ClsLocalSetting();
                    // A Progressivo of 0 means the move has not been numbered yet, so it draws the
                    // next number from ClsLocalSetting. A move that already has one keeps it.
                    if (Costanti.curSpostamento.Progressivo == 0) {
                        Costanti.curSpostamento.Progressivo = ls.GetNextProgressivo(context);
                    }
                    Costanti.curSpostamento.IdApparecchio = curApparecchio.IdDb;
                    // The instance that Add returns replaces curSpostamento, so later edits act on
                    // the object held in the collection.
                    Costanti.curSpostamento = Costanti.spostamenti.Add(Costanti.curSpostamento);

                } else {

                    // Editing an existing move removes it by its key and adds it back after
                    // setContatori, so the collection holds one entry for it with recalculated
                    // counters.
                    Costanti.spostamenti.RemoveSpostamento(Costanti.curSpostamento.Key);
                    ClsLocalSetting ls = new ClsLocalSetting();

                    if (Costanti.curSpostamento.Progressivo == 0) {
                        Costanti.curSpostamento.Progressivo = ls.GetNextProgressivo(context);
                    }
                    Costanti.curSpostamento.setContatori();
                    Costanti.spostamenti.Add(Costanti.curSpostamento);

                }

                // The locale is saved and the activity closed only if saving the move collection
                // reports success. On failure the screen stays open, and the move is already in
                // Costanti.spostamenti.
                if (SaveFiles.SaveColSpostamento()) {
                    SaveFiles.SaveLocale(Costanti.curLocale);
                    ((Activity) context).finish();
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
                dialog.setMessage("Non hai selezionato nessun apparecchio");
                dialog.show();
            }
        }
    }

    /**
     * Turns the move's IdApparecchio back into the key of the collection that matches the
     * direction: the current local, the warehouse list or the source local. Any other direction
     * gives "".
     */
    public String GetAppCode() {
        switch (Costanti.DirSelection) {
            case 0:
                return Costanti.curLocale.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
            case 1:
                return Costanti.moveApparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
            case 2:
                return Costanti.curLocaleDaLavorare.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
            default:
                return "";
        }
    }

    /**
     * Parses the duration typed in the dialog. Null or empty input gives the default 20. Otherwise
     * the value from utility.getDouble is truncated by the int cast, so 45.9 becomes 45.
     */
    private int getInteger(String value) {
        int r = 20;
        if (value != null && !value.equals(""))
            r = (int) utility.getDouble(value);
        return r;
    }

    /**
     * Asks for the move's duration in minutes with a numeric EditText. Cancel closes the dialog
     * without touching the move.
     */
    private void showTextAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Durata spostamento");

        alert.setMessage("Inserisci la durata dello spostamento (in minuti)");

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getEditableText().toString();
                int v = getInteger(value);
                // The duration is stored in the move and the adapter is refilled from a fresh
                // getList, so the "Durata" row shows the new value at once.
                Costanti.curSpostamento.durata = v;
                adapter.clear();
                adapter.addAll(getList());
                adapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Rebuilds the rows from Costanti.curSpostamento and replaces the items field that onItemClick
     * reads. Every direction starts with duration and notes and ends with the network details. The
     * counter and hopper section depends on DirSelection.
     */
    private ArrayList<Item> getList() {

        double cn1, h1, h2, h3;
        items = new ArrayList<Item>();
        items.add(new SectionItem("Informazioni generali"));
        items.add(new EntryItem("DRT", "Durata", true, String.valueOf(Costanti.curSpostamento.durata)));
        items.add(new EntryItem("NOTE", "Note", true, Costanti.curSpostamento.Note));
        switch (Costanti.DirSelection) {

            case 0:
                // The apparecchio is reloaded from the current local when it is found there, so
                // the hopper balances below come from its current data.
                if (Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected) != null)
                    curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);

                items.add(new SectionItem("Contatori installazione"));
                for (int i = 1; i <= Costanti.curSpostamento.Contatori.Count(); i++) {

                    curContatore = Costanti.curSpostamento.Contatori.Item("C" + i);
                    // Only counters C1 and C2 get rows, labelled IN and OUT. Any further counters
                    // in the move are kept but not shown.
                    if (i == 1)
                        items.add(new EntryItem("C" + i, "CONT", "Contatore IN", true, utility.ConvertDouble(curContatore.getSpostamentoValue())));
                    if (i == 2)
                        items.add(new EntryItem("C" + i, "CONT", "Contatore OUT", true, utility.ConvertDouble(curContatore.getSpostamentoValue())));
                }
                // hs holds the local balance and hl the company balance, so each "Carica" row
                // below shows the balance that matches its label.
                double hs, hl;
                hs = curApparecchio.HopperSaldoAggiornatoLoc();
                hl = curApparecchio.HopperSaldoAggiornatoSoc();

                h1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
                h2 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;

                items.add(new SectionItem("Livelli hopper finali"));
                items.add(new SectionItem("Quote hopper Societa'"));
                items.add(new EntryItem("Carica hopper societa'", utility.ConvertDouble(hl)));
                items.add(new EntryItem("HS1", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(h1)));
                items.add(new SectionItem("Quote hopper Locale"));
                items.add(new EntryItem("Carica hopper locale", utility.ConvertDouble(hs)));
                items.add(new EntryItem("HL1", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(h2)));
                break;

            case 1:
                items.add(new SectionItem("Contatori installazione"));
                for (int i = 1; i <= Costanti.curSpostamento.Contatori.Count(); i++) {

                    curContatore = Costanti.curSpostamento.Contatori.Item("C" + i);
                    // A new reading above zero is shown. Otherwise the old reading is used, so
                    // cnNew 0 with cnOld 1520 shows 1520.
                    if (curContatore.cnNew > 0)
                        cn1 = curContatore.cnNew;
                    else cn1 = curContatore.cnOld;

                    if (i == 1) {
                        items.add(new EntryItem("C" + i, "CONT", "Contatore IN", true, utility.ConvertDouble(cn1)));
                    }
                    if (i == 2) {
                        items.add(new EntryItem("C" + i, "CONT", "Contatore OUT", true, utility.ConvertDouble(cn1)));
                    }
                }
                // These four keys must exist in the move's hopper counters. For a new move,
                // onCreateView creates them when the apparecchio supplies none.
                h1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
                hs2 = Costanti.curSpostamento.ContatoriHopper.Item("HS2").cnNew;
                h3 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;
                hl2 = Costanti.curSpostamento.ContatoriHopper.Item("HL2").cnNew;

                items.add(new SectionItem("Livelli hopper iniziali"));
                items.add(new SectionItem("Quote Hopper Societa'"));
                items.add(new EntryItem("HS1", "HOP", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(h1)));
                items.add(new EntryItem("HS2", "HOP", "Hopper Soc 2 (2 E.)", true, utility.ConvertDouble(hs2)));
                items.add(new SectionItem("Quote Hopper Locale"));
                items.add(new EntryItem("HL1", "HOP", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(h3)));
                items.add(new EntryItem("HL2", "HOP", "Hopper Loc 2 (2 E.)", true, utility.ConvertDouble(hl2)));
                break;

            case 2:
                items.add(new SectionItem("Contatori installazione"));
                for (int i = 1; i <= Costanti.curSpostamento.Contatori.Count(); i++) {

                    curContatore = Costanti.curSpostamento.Contatori.Item("C" + i);
                    // Same rule as direction 1: cnNew above zero is shown, otherwise cnOld.
                    if (curContatore.cnNew > 0)
                        cn1 = curContatore.cnNew;
                    else cn1 = curContatore.cnOld;

                    if (i == 1) {
                        items.add(new EntryItem("C" + i, "CONT", "Contatore IN", true, utility.ConvertDouble(cn1)));
                    }
                    if (i == 2) {
                        items.add(new EntryItem("C" + i, "CONT", "Contatore OUT", true, utility.ConvertDouble(cn1)));
                    }
                }
                h1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
                hs2 = Costanti.curSpostamento.ContatoriHopper.Item("HS2").cnNew;
                h3 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;
                hl2 = Costanti.curSpostamento.ContatoriHopper.Item("HL2").cnNew;

                items.add(new SectionItem("Livelli hopper iniziali"));
                items.add(new SectionItem("Quote Hopper Societa'"));
                items.add(new EntryItem("HS1", "HOP", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(h1)));
                items.add(new EntryItem("HS2", "HOP", "Hopper Soc 2 (2 E.)", true, utility.ConvertDouble(hs2)));
                items.add(new SectionItem("Quote Hopper Locale"));
                items.add(new EntryItem("HL1", "HOP", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(h3)));
                items.add(new EntryItem("HL2", "HOP", "Hopper Loc 2 (2 E.)", true, utility.ConvertDouble(hl2)));
                break;
        }

        items.add(new SectionItem("Dettaglio rete"));
        items.add(new EntryItem("Concessionario " + curApparecchio.ConcessionarioText(), ""));
        items.add(new EntryItem("Rete ", utility.ConvertDouble(curApparecchio.rete)));
        // The warning is shown each time the list is built, which means on every resume and after
        // each duration change, as long as no apparecchio is loaded.
        if (alertShow || NoApp) {
            AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
            dialog.setMessage("Non hai selezionato nessun apparecchio");
            dialog.show();
        }
        return items;
    }

}
