/*
 * Lets the user pick the direction of a move for the current venue, plus its filters, writing
 * every choice straight into the shared move object from Costanti.curSpostamentoWork. Direction 0
 * is RadioLocMag, 1 is RadioMagLoc and 2 is RadioLocLoc. Changing the direction sets the venue as
 * origin or destination and clears ids that no longer apply. The origin spinner lists worked
 * venues and supplies the origin for direction 2, and the type spinner sets the device type filter
 * code. Save and delete validate, update Costanti.spostamenti, write to storage and finish.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The fragment listens to its own radios, buttons and type spinner; the origin spinner gets an
 * anonymous listener in onCreateView.
 */
public class SpoDirection extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private View v;
    private RadioGroup radioGroup;
    private RadioButton RadioLocMag;
    private RadioButton RadioMagLoc;
    private RadioButton RadioLocLoc;
    private Spinner SpinnerFiltroApparecchi;
    private Spinner SpinnerListaLocaliProvenienza;
    private TextView nomeLocale;
    private TextView indirizzoLocale;
    private TextView apparecchioSelezionato;
    private Button ButtonSalvaSpostamento;
    private Button ButtonAnnullaSpostamento;
    private Button ButtonCancellaSpostamento;
    /**
     * Labels for the type filter spinner. onItemSelected maps each position to a code, so this
     * order and that switch must change together.
     */
    private String[] FiltroTipiApparechio = {"Mostra Tutti", "New Slot", "VLT", "Change", "Gioco C7A", "Gioco C7B", "Gioco C7C", "Accessorio", "Mobile", "Scheda", "Distributore"};

    /**
     * Venue labels for the origin spinner. Position p corresponds to index key "L" + (p + 1) in
     * Costanti.LocaliLavorati.mColIndex.
     */
    private ArrayList<String> LocaliLavorati = new ArrayList<>();

    private ArrayAdapter<String> adapterLocali;
    private ArrayAdapter<String> adapterTipiApparecchio;

    private ClsSpostamento objSpo;
    private Context context;
    /**
     * Database id of the venue chosen in the origin spinner. It stays -1 until the spinner reports
     * a selection, and onCheckedChanged copies it into the move only when it is above -1.
     */
    private long LocaleProvenienzaID = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.spo_direction, container, false);
        context = v.getContext();

        radioGroup = (RadioGroup) v.findViewById(R.id.RadioGroupSelectDirection);
        RadioLocMag = (RadioButton) v.findViewById(R.id.RadioLocMag);
        RadioMagLoc = (RadioButton) v.findViewById(R.id.RadioMagLoc);
        RadioLocLoc = (RadioButton) v.findViewById(R.id.RadioLocLoc);
        SpinnerFiltroApparecchi = (Spinner) v.findViewById(R.id.SpinnerSpoDirection);
        SpinnerListaLocaliProvenienza = (Spinner) v.findViewById(R.id.SpinnerSpoDirectionL);
        nomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
        indirizzoLocale = (TextView) v.findViewById(R.id.TestoIndirizzoLocale);
        apparecchioSelezionato = (TextView) v.findViewById(R.id.TestoNomeApparecchio);
        ButtonSalvaSpostamento = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
        ButtonAnnullaSpostamento = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);
        ButtonCancellaSpostamento = (Button) v.findViewById(R.id.ButtonCancellaSpostamento);

        // The spinner contents come from GetLists and are bound once, here.
        LocaliLavorati = GetLists.LocaliIncassatiListSpinner();

        adapterLocali = new ArrayAdapter<String>(v.getContext(), R.layout.spinneritem, R.id.spinnerText, LocaliLavorati);
        adapterTipiApparecchio = new ArrayAdapter<String>(v.getContext(), R.layout.spinneritem, R.id.spinnerText, FiltroTipiApparechio);

        SpinnerListaLocaliProvenienza.setAdapter(adapterLocali);
        SpinnerFiltroApparecchi.setAdapter(adapterTipiApparecchio);

        RadioLocMag.setOnClickListener(this);
        RadioMagLoc.setOnClickListener(this);
        RadioLocLoc.setOnClickListener(this);
        SpinnerFiltroApparecchi.setOnItemSelectedListener(this);
        ButtonAnnullaSpostamento.setOnClickListener(this);
        ButtonSalvaSpostamento.setOnClickListener(this);
        ButtonCancellaSpostamento.setOnClickListener(this);

        // Shares the work move with the details screen through Costanti.curSpostamentoWork; a new
        // object is used when none is set.
        objSpo = Costanti.curSpostamentoWork;
        if (objSpo == null)
            objSpo = new ClsSpostamento();

        if (objSpo.isNew)
            ButtonCancellaSpostamento.setVisibility(View.GONE);

        nomeLocale.setText(Costanti.curLocale.Nome);
        indirizzoLocale.setText(Costanti.curLocale.Indirizzo);
        apparecchioSelezionato.setText(objSpo.apparecchioNome);

        // A direction other than 0, 1 or 2 leaves every radio unchecked.
        switch (objSpo.GetDirection()) {
            case 0:
                radioGroup.check(R.id.RadioLocMag);
                break;
            case 1:
                radioGroup.check(R.id.RadioMagLoc);
                break;
            case 2:
                radioGroup.check(R.id.RadioLocLoc);
                break;
        }
        // Set after the initial check, so showing the stored direction changes neither end.
        radioGroup.setOnCheckedChangeListener(this);
        // The origin spinner starts on the stored origin, which its initial selection then keeps.
        for (int i = 1; i <= LocaliLavorati.size(); i++)
            if (Costanti.LocaliLavorati.mColIndex.get("L" + i) == objSpo.IdProvenienza) SpinnerListaLocaliProvenienza.setSelection(i - 1);

        SpinnerListaLocaliProvenienza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the spinner position to a venue: position 0 reads index key L1, whose value
                // v gives collection key "L" + v, and that item's IdDb is kept. It is written into
                // the move only while the direction is 2. For other directions the choice is just
                // remembered for a later switch to RadioLocLoc.
                LocaleProvenienzaID = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + (position + 1)))).IdDb;
                if (objSpo.GetDirection() == 2)
                    objSpo.IdProvenienza = LocaleProvenienzaID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the first indexed venue is assumed.
                LocaleProvenienzaID = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L1"))).IdDb;
            }
        });

        return v;
    }

    /**
     * Runs when the checked radio changes, while the move still holds the previous direction. The
     * current venue always becomes the origin for 0 or the destination for 1 and 2. Only when the
     * direction actually changes is the device id reset to 0, and the other end is cleared for 0
     * and 1 or taken from the origin spinner for 2. For example, going from 2 to 0 sets the origin
     * to the current venue and clears the destination and device.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.RadioLocMag:
                objSpo.IdProvenienza = Costanti.curLocale.IdDb;

                if (objSpo.GetDirection() != 0) {
                    objSpo.IdDestinazione = 0;
                    objSpo.IdApparecchio = 0;
                    objSpo.setDirection(0);
                }
                break;
            case R.id.RadioMagLoc:
                objSpo.IdDestinazione = Costanti.curLocale.IdDb;
                if (objSpo.GetDirection() != 1) {
                    objSpo.IdProvenienza = 0;
                    objSpo.IdApparecchio = 0;
                    objSpo.setDirection(1);
                }
                break;
            case R.id.RadioLocLoc:
                objSpo.IdDestinazione = Costanti.curLocale.IdDb;
                if (objSpo.GetDirection() != 2) {
                    objSpo.IdApparecchio = 0;
                    if (LocaleProvenienzaID > -1)
                        objSpo.IdProvenienza = LocaleProvenienzaID;
                    objSpo.setDirection(2);
                }
                break;
        }
    }


    /**
     * The radio cases set the direction again after onCheckedChanged, because CompoundButton
     * toggles its checked state before running click listeners. By then onCheckedChanged has
     * already compared against the previous direction and reset the dependent ids.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonSalvaSpostamento:
                saveSpostamento();
                break;
            case R.id.ButtonCancellaSpostamento:
                deleteSpostamento();
                break;
            case R.id.ButtonAnnullaSpostamento:
                getActivity().finish();
                break;
            case R.id.RadioLocLoc:
                objSpo.setDirection(2);
                break;
            case R.id.RadioMagLoc:
                objSpo.setDirection(1);
                break;
            case R.id.RadioLocMag:
                objSpo.setDirection(0);
                break;
        }
    }

    /**
     * A new move is added as it is; an existing one replaces the entry stored under its key and
     * becomes Costanti.curSpostamento. The venue is saved and the screen closes only after the
     * move collection has been written.
     */
    private void saveSpostamento() {


        // A validation failure shows lastError and stores nothing.
        if (objSpo.checkForSave()) {
            objSpo.SetOn(getContext());

            if (objSpo.isNew) {
                Costanti.spostamenti.Add(objSpo);
            } else {
                Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                Costanti.spostamenti.Add(objSpo);
                Costanti.curSpostamento = objSpo;
            }

            if (SaveFiles.SaveColSpostamento()) {
                SaveFiles.SaveLocale(Costanti.curLocale);
                getActivity().finish();
            } else {
                ShowMessage("Errore salvataggio");
            }
        } else {
            ShowMessage(objSpo.lastError);
        }

    }

    /**
     * Removes the move by key only after SI, then writes the collection and venue and finishes. A
     * false write leaves the screen open without a message, and exceptions are only printed.
     */
    private void deleteSpostamento() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());

        // set title
        alertDialogBuilder.setTitle("Cancellazione spostamento");

        // set dialog message
        alertDialogBuilder
                .setMessage("Vuoi cancellare lo spostamento?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Costanti.spostamenti.RemoveSpostamento(objSpo.Key);
                            if (SaveFiles.SaveColSpostamento()) {
                                SaveFiles.SaveLocale(Costanti.curLocale);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            System.out.println("Errore cancellazione spostamento" + e.getMessage());
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }

    public void onItemClick(AdapterView<?> o, View v, int position, long id) {
    }

    /**
     * Maps the type spinner position to the filter code in tipoApparecchioSel, following
     * FiltroTipiApparechio's order: 0 (Mostra Tutti) gives the empty code, 1 gives NSL, and so on
     * up to 10 for DIS. The spinner's initial selection also reports here, so opening the screen
     * sets the filter from the first shown position.
     */
    public void onItemSelected(AdapterView<?> o, View v, int position, long id) {
        switch (position) {
            case 0:
                objSpo.tipoApparecchioSel = "";
                break;
            case 1:
                objSpo.tipoApparecchioSel = "NSL";
                break;
            case 2:
                objSpo.tipoApparecchioSel = "VLT";
                break;
            case 3:
                objSpo.tipoApparecchioSel = "CHA";
                break;
            case 4:
                objSpo.tipoApparecchioSel = "C7A";
                break;
            case 5:
                objSpo.tipoApparecchioSel = "C7B";
                break;
            case 6:
                objSpo.tipoApparecchioSel = "C7C";
                break;
            case 7:
                objSpo.tipoApparecchioSel = "ACC";
                break;
            case 8:
                objSpo.tipoApparecchioSel = "MOB";
                break;
            case 9:
                objSpo.tipoApparecchioSel = "SCH";
                break;
            case 10:
                objSpo.tipoApparecchioSel = "DIS";
                break;

        }

    }

    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    /**
     * Shows s in a dialog titled Attenzione, with no buttons set.
     */
    private void ShowMessage(String s) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Attenzione");
        alertDialog.setMessage(s);
        alertDialog.show();
    }
}
