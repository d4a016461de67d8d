package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.EntryAdapter;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.Item.EmptyItem;
import meldanex.com.age_gamenet_cash.core.Item.EntryItem;
import meldanex.com.age_gamenet_cash.core.Item.Item;
import meldanex.com.age_gamenet_cash.core.Item.SectionItem;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.stampe.ClsStampe;
import meldanex.com.age_gamenet_cash.stampe.VbfStampa;
import meldanex.com.age_gamenet_cash.stampe.md_clsStampe;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BTDevice;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothPrint;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for both the information list and the FAB reveal menu, so every user
 * action on the sheet enters through onItemClick or onMenuItemSelected.
 */
public class SchedaIncassoApparecchio extends AppCompatActivity implements AdapterView.OnItemClickListener, OnFABMenuSelectedListener {
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * NomeLocale receives the machine name and code, and IndirizzoLocale receives the venue name,
     * as set in onCreate.
     */
    private TextView NomeLocale, IndirizzoLocale;
    /**
     * Rows currently bound to the list. onItemClick indexes this list by click position, so it
     * must be the list given to the newest EntryAdapter; that is why each refresh calls LoadElenco
     * and builds a new adapter at the same time.
     */
    private ArrayList<Item> items;
    private ClsLocale curLocale;
    /**
     * Machine on display, fetched from Costanti.curLocale.Apparecchi by Costanti.curAppCode in
     * onCreate and fetched again after the BTN_URA action; the rows, dialogs and reset code read
     * and write it directly.
     */
    private ClsApparecchio curApparecchio;
    /**
     * Counter collection of curApparecchio, captured once in onCreate; LoadElenco reads C1 to C4
     * from it for the counter rows.
     */
    private ColContatori contatori;
    private ListView lista;
    /**
     * Last value picked in either yes/no dialog ("SI" or "NO"). It is a field because the click
     * listeners of LoadDialog and LoadDialogHopperVerificato assign it.
     */
    private String YesNo;
    private Context context;
    private Intent serverIntent;
    /**
     * URI of the file the camera was asked to write. scattaFoto sets it and onActivityResult reads
     * it to broadcast a media scan.
     */
    private Uri photoURI;
    FABRevealMenu fabMenu;
    private ArrayList<FABMenuItem> fabItems;
    /**
     * Request codes for the counter editor and the camera. They differ from the Bluetooth codes 1,
     * 2 and 100 that onActivityResult also handles, so its switch and its BLOFOTO block can tell
     * the results apart.
     */
    public static final int REQUEST_CONTATORE=1000;
    public static final int  REQUEST_FOTO=1001;

    //COSTANTI
    private final int POS_ETICHETTA=0;
    private final int POS_FOTOGRAFIA=1;
    private final int POS_CONTATORI_FA=2;
    private final int POS_RESET=3;
    private final int POS_CHIUDI_HOPPER=4;
    private final int POS_UTILIZZA_CONTATORI_HOPPER=5;
    private final int POS_UTILIZZA_SERIALE=6;


    /**
     * pos is the index of the chosen entry in fabItems. Each POS_ value must equal the position at
     * which initItems adds its entry, so adding, removing or reordering entries there means
     * updating these constants. Without "Chiudi Hopper" (HOPNOCH set) the later entries move up
     * one place, so pos is moved back onto their constants.
     */
    @Override
    public void onMenuItemSelected(View view, int pos) {
       // Example: with HOPNOCH set the menu has six entries, so tapping "Utilizza Contatori
       // Hopper" gives pos 4, which becomes 5 and reaches POS_UTILIZZA_CONTATORI_HOPPER; positions
       // 0 to 3 are not moved.
       if (pos >= POS_CHIUDI_HOPPER && utility.MAIN_GetSetting("HOPNOCH") != 0) pos++;
       switch (pos){
           case POS_ETICHETTA:
               stampaEtichetta();
               break;
           case POS_FOTOGRAFIA:
               scattaFoto();
               break;
           case POS_CONTATORI_FA:
               contatoriFineAnno();
               break;
           case POS_RESET:
               resetIncasso();
               break;
           case POS_CHIUDI_HOPPER:
               chiudiHopper();
               break;
           case POS_UTILIZZA_CONTATORI_HOPPER:
               // If either check returns true the action is abandoned before any value changes.
               if(utility.checkBloccoStampa(context,Costanti.curLocale)) break;
               if(utility.checkBloccoGiroSostituzione(context)) break;
               // Replaces the company refill with the balance of the hopper level counters, then
               // recalculates, saves and rebuilds the list so the new value shows.
               Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta=curApparecchio.ContatoriHopper.SaldoLivelli("");
               Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(context);
               Costanti.IsModi=true;
               Costanti.curLocale.SENT=0;
               if (SaveFiles.SaveLocale(Costanti.curLocale)) {
                   Costanti.IsModi=false;
               }
               EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
               lista.setAdapter(adapter);
               break;
           case POS_UTILIZZA_SERIALE:
               if(utility.checkBloccoStampa(context,Costanti.curLocale)) break;
               if(utility.checkBloccoGiroSostituzione(context)) break;
               // Applies the serial readings to the venue's machines, then runs
               // executePrelievoLDS, ExecutePrelievoIncasso and ExecuteRientroForzato before
               // saving; on this path IsModi is cleared whether or not the save succeeds.
               Costanti.curLocale.Apparecchi.executeLettureSeriali();
               Costanti.curLocale.executePrelievoLDS();
               Costanti.curLocale.ExecutePrelievoIncasso(context);
               Costanti.curLocale.ExecuteRientroForzato(Costanti.mainContext);
               SaveFiles.SaveLocale(Costanti.curLocale);
               Costanti.IsModi=false;
               EntryAdapter adapter2=new EntryAdapter(context, LoadElenco());
               lista.setAdapter(adapter2);

       }
    }

    private void inizializzaFab(){

        // initItems must fill fabItems before setMenuItems receives it. If either view is missing
        // the menu stays unbound, and any exception from the menu library is only printed.
        initItems();
       final FloatingActionButton actionButtonFab = (FloatingActionButton) findViewById(R.id.fab);
        fabMenu = (FABRevealMenu) findViewById(R.id.fabMenu);
        if (actionButtonFab != null && fabMenu != null) {
            try {
                fabMenu.setMenuItems(fabItems);
                fabMenu.bindAnchorView(actionButtonFab);
                fabMenu.setOnFABMenuSelectedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * The order of these add calls decides the pos values that onMenuItemSelected receives, and it
    * must match the POS_ constants.
    */
   private void initItems(){
        fabItems=new ArrayList<>();
        fabItems.add(new FABMenuItem("Stampa Etichetta", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Scatta una Fotografia", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Contatori fine anno", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Resetta Incasso", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        // A non-zero HOPNOCH leaves out "Chiudi Hopper", which is why onMenuItemSelected shifts
        // positions from POS_CHIUDI_HOPPER onwards.
        if(utility.MAIN_GetSetting("HOPNOCH")==0) {
            fabItems.add(new FABMenuItem("Chiudi Hopper",AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        }
        fabItems.add(new FABMenuItem("Utilizza Contatori Hopper", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));
        fabItems.add(new FABMenuItem("Utilizza Lettura Seriale", AppCompatResources.getDrawable(this, R.drawable.fab_dot)));

   }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_actionbar_fragment_scheda_locale);
        getSupportActionBar().hide();
        inizializzaFab();
        NomeLocale = (TextView) findViewById(R.id.txtNomeLocale);
        IndirizzoLocale=(TextView) findViewById(R.id.txtIndirizzoLocale);
        lista = (ListView) findViewById(R.id.listaInformazioni);

        YesNo= "";

        context=this;

        // A modification still pending from another screen is settled before the rows are read:
        // SetOn recalculates the machine, the venue runs executePrelievoLDS and
        // ExecutePrelievoIncasso, and the venue is saved. IsModi is cleared only when SaveLocale
        // succeeds, so a failed save is tried again in onResume.
        if(Costanti.IsModi) {
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecutePrelievoIncasso(context);
            Costanti.curLocale.SENT = 0;
            if (SaveFiles.SaveLocale(Costanti.curLocale)) {
                Costanti.IsModi = false;
            }
        }
        // These are read from Costanti only after the pending save, so they reflect the
        // recalculated state.
        curLocale=Costanti.curLocale;
        curApparecchio=curLocale.Apparecchi.Item(Costanti.curAppCode);
        // appAlreadyLog limits the "sheet opened" log entry to one per period in which the flag
        // stays set.
        if(!Costanti.appAlreadyLog) {
            new ClsLogItem("Scheda Apparecchio","aperta la scheda di  " + curApparecchio.Etichetta(),"G");
            Costanti.appAlreadyLog=true;
        }

        NomeLocale.setText(curApparecchio.Nome + " " + curApparecchio.codiceApparecchio());
        IndirizzoLocale.setText(Costanti.curLocale.Nome);
        contatori=curApparecchio.Contatori;
        // The item click listener is registered once, after the first adapter; later refreshes
        // only replace the adapter, so the listener stays in place.
        EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative-collection alert requested while another screen was open is shown once here,
        // and the flag is cleared so the alert does not return on the next resume.
        if(Costanti.AlertIncassoNegativo){
            CreateAlertInc(curApparecchio.ControllaIncasso());
            Costanti.AlertIncassoNegativo=false;
        }
        // Runs a longer chain than onCreate. ExecuteRientro, ExecuteRientroForzato and
        // executeUtilizzoAccontiAuto run in this order around ExecutePrelievoIncasso, before the
        // save. IsModi again stays set if the save fails.
        if(Costanti.IsModi) {
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecuteRientro();
            Costanti.curLocale.ExecuteRientroForzato(context);
            Costanti.curLocale.ExecutePrelievoIncasso(context);
            Costanti.curLocale.executeUtilizzoAccontiAuto();
            Costanti.curLocale.SENT = 0;
            if (SaveFiles.SaveLocale(Costanti.curLocale)) {
                Costanti.IsModi = false;
            }
        }
        // The list is rebuilt on every resume, even with nothing pending, because the editor
        // screens opened from this sheet receive the field codes they change.
        EntryAdapter adapter=new EntryAdapter(context, LoadElenco());
        lista.setAdapter(adapter);


    }

    /**
     * Yes/no dialog behind the "Importi non contati" row. Its button writes NoConteggio, sets SENT
     * to 0, saves the venue and rebuilds the list; dismissing the dialog without the button writes
     * nothing.
     */
    public void LoadDialog(){
        final Dialog dialog =new Dialog(context);
        dialog.setContentView(R.layout.dialog_si_no_layout);
        dialog.setTitle("Scegli...");
        final Spinner DialogSpinner=(Spinner) dialog.findViewById(R.id.spinnerDialog);
        final Button buttonSalva = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);

        String[] si_no = new String[]{"SI", "NO"};
        ArrayAdapter adapterSpinri =new ArrayAdapter(context,android.R.layout.simple_spinner_item,si_no);
        DialogSpinner.setAdapter(adapterSpinri);

        buttonSalva.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                YesNo =DialogSpinner.getSelectedItem().toString();

                // "SI" maps to NoConteggio 1 and anything else to 0; LoadElenco shows "NO" only
                // when the value is 0.
                if(YesNo.equals("SI")) {
                    curApparecchio.NoConteggio = 1;
                } else {
                    curApparecchio.NoConteggio = 0;
                }

                Costanti.curLocale.SENT=0;
                SaveFiles.SaveLocale(Costanti.curLocale);
                //refresho la view
                EntryAdapter adapter=new EntryAdapter(context, LoadElenco());
                lista.setAdapter(adapter);
                Costanti.view=null;
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Builds the rows of the sheet, stores them in items and returns them. Accessories
     * (nolAccessorio) get only the installation date, the code and, for comma 6, the network
     * details. Other machines also get warnings, counters, collection figures, deposits,
     * differences, display values, hopper data and, optionally, hopper levels. Keys such as "IN",
     * "RFSOC" or "BTN_URA" are what onItemClick matches.
     */
    private ArrayList<Item> LoadElenco(){

        String verificato;
        // Any non-zero changeVerificato shows as "SI".
        verificato = curApparecchio.changeVerificato != 0 ? "SI" : "NO";

        items=new ArrayList<>();

        // Starts as "SI" and becomes "NO" only when the machine's HopperChiuso is 0.
        String HopperChiuso = "SI";
        if (curApparecchio.Tipo != ndEnumCls.nolTipoEnum.nolAccessorio) {

            // A non-empty serial identifier combined with BLOSER, or presence on the portal
            // combined with BLOPOR, produces the locked-counters warning below; onItemClick
            // applies the same test before IN and OUT can be edited.
            String idSerAttuale=Costanti.Letture.identificativoExist(curApparecchio.Identificativo);
            boolean apparecchioCollegatoPortale= Costanti.curLocale.apparecchiPortale.apparecchioExist(curApparecchio.Identificativo);

            // Both WORK_BLOCKED rows can appear together. When the venue cannot work and
            // limiteBloccoCnt is not -1, the second row says that counters can still be changed
            // with authorisation, which matches the second branch of onItemClick.
            if (!Costanti.curLocale.canWork()){
                items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, ""));
            }

            if (!Costanti.curLocale.canWork() && Costanti.curLocale.limiteBloccoCnt!=-1){
                items.add(new EntryItem("WORK_BLOCKED", "Contatori modificabili tramite autorizzazione", true, ""));
            }

            if((utility.MAIN_GetSetting("BLOSER")>0 && !idSerAttuale.equals(""))
                 ||(utility.MAIN_GetSetting("BLOPOR")>0 && apparecchioCollegatoPortale)) {
                items.add(new EntryItem("WORK_BLOCKED", "Contatori non più modificabili", true, ""));
            }

            // With ACCRESET set, any non-zero mVarIncasso adds this warning, while the IN and OUT
            // click handlers block only a positive value.
            if((utility.MAIN_GetSetting("ACCRESET")>0
                    &&!(curApparecchio.mVarIncasso == 0))) {
                items.add(new EntryItem("WORK_BLOCKED", "Contatori modificabili solo dopo reset", true, ""));
            }

            if (curApparecchio.IdIncassoSospeso > 0) {
                items.add(new EntryItem("INCSOS", "Calcola Incasso sospeso", true, ""));
            }

            // The portal section appears only when the venue has portal machines and this
            // machine's Identificativo is among them; in onItemClick, its row copies the portal IN
            // and OUT counters.
            if(Costanti.curLocale.apparecchiPortale!=null
                    && Costanti.curLocale.apparecchiPortale.count()>0
                    && Costanti.curLocale.apparecchiPortale.apparecchioExist(curApparecchio.Identificativo)){
                items.add(new SectionItem("Portale"));
                items.add(new EntryItem("INCPOR", "Usa incasso da portale", true,""));

            }


            items.add(new SectionItem("Contatori"));

            // TipoIncassoNumContatori sets how many counter rows appear: 2 gives IN (C1) and OUT
            // (C2), and 4 adds INM (C3) and OUTM (C4); counts above 4 add no more rows. Each row
            // shows the new reading, the previous one and their Parziale.
            for (int Idx = 1; Idx <= curApparecchio.TipoIncassoNumContatori(); Idx += 1) {
                if (Idx == 1) {
                    items.add(new EntryItem("IN", curApparecchio.TipoIncassoNomeContatore(Idx), true, utility.ConvertDouble(contatori.Item("C1").cnNew) ,
                            "Precedente", utility.ConvertDouble(contatori.Item("C1").cnOld),
                            "Parziale", utility.ConvertDouble(contatori.Item("C1").Parziale())));
                }

                if (Idx == 2) {

                    items.add(new EntryItem("OUT", curApparecchio.TipoIncassoNomeContatore(Idx), true, utility.ConvertDouble(contatori.Item("C2").cnNew) ,
                            "Precedente", utility.ConvertDouble(contatori.Item("C2").cnOld),
                            "Parziale", utility.ConvertDouble(contatori.Item("C2").Parziale())));
                }

                if (Idx == 3) {
                        items.add(new EntryItem("INM", curApparecchio.TipoIncassoNomeContatore(Idx), true, utility.ConvertDouble(contatori.Item("C3").cnNew) ,
                                "Precedente", utility.ConvertDouble(contatori.Item("C3").cnOld),
                                "Parziale", utility.ConvertDouble(contatori.Item("C3").Parziale())));


                }

                if (Idx == 4) {
                        items.add(new EntryItem("OUTM", curApparecchio.TipoIncassoNomeContatore(Idx), true, utility.ConvertDouble(contatori.Item("C4").cnNew) ,
                                "Precedente", utility.ConvertDouble(contatori.Item("C4").cnOld),
                                "Parziale", utility.ConvertDouble(contatori.Item("C4").Parziale())));

                }
            }
            // The reminder is added only when the total of "P" deposits is positive.
            if(curApparecchio.Acconti.Totale("P",0)>0) {
                items.add(new SectionItem("Avvisi"));
                items.add(new EntryItem("Ci sono acconti da recuperare",false));

            }
            items.add(new SectionItem("Dati Incasso"));




            items.add(new EntryItem("Incasso", false, utility.ConvertDouble(curApparecchio.Incasso())));
            // Effective collection is IncassoConScarto minus Scarto; for example, 150 with a
            // Scarto of 20 shows 130.
            items.add(new EntryItem("INCEFF", "Incasso Effettivo", true, utility.ConvertDouble(curApparecchio.IncassoConScarto - curApparecchio.Scarto)));
            items.add(new EntryItem("Utile", false, utility.ConvertDouble(curApparecchio.Utile)));
            items.add(new EntryItem("Cassetto", false, utility.ConvertDouble(curApparecchio.Cassetto)));


            // For comma 7a, 7b and 7c the rete value is labelled "Isi". For comma 6 the same value
            // is labelled "Rete", and the PREU and AAMS rows follow with their percentages inside
            // the label.
            if((curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7a) || (curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7b) ||
            		(curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7c)){
            	 items.add(new EntryItem("Isi ", false , utility.ConvertDouble(curApparecchio.rete)));
            }

            if(curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma6){
            	items.add(new EntryItem("Rete " , false,  utility.ConvertDouble(curApparecchio.rete)));
            	items.add(new EntryItem("PREU" + " (" + utility.ConvertDouble(curApparecchio.PercTassePreu) + "%)",false , utility.ConvertDouble(curApparecchio.Tasse)));
            	items.add(new EntryItem("AAMS" + " (" + utility.ConvertDouble(curApparecchio.PerTasseAAMS) + "%)",false , utility.ConvertDouble(curApparecchio.AAMS)));

            }

            items.add(new EntryItem("Parte Locale", false, utility.ConvertDouble(curApparecchio.ParteLocale())));
            items.add(new EntryItem("Parte Societa'", false, utility.ConvertDouble(curApparecchio.ParteSocieta())));
            items.add(new EntryItem("Totale esattore", false, utility.ConvertDouble(curApparecchio.QuotaEsattore())));
            // The grand total adds the collector's quota to the venue part; for example,
            // QuotaEsattore 300 and ParteLocale 200 show 500.
            items.add(new EntryItem("Totale generale", false, utility.ConvertDouble(curApparecchio.QuotaEsattore()+curApparecchio.ParteLocale())));

            String noConteggioText = curApparecchio.NoConteggio == 0 ? "NO" : "SI";

            items.add(new EntryItem("IMPNCONT","Importi non contati", true, noConteggioText));

            items.add(new SectionItem("Acconti"));
            items.add(new EntryItem("Precedente", false, utility.ConvertDouble(curApparecchio.Acconti.Item("P").Importo)));
            items.add(new EntryItem("UTILIZZA_ACCONTO","Utilizzato", true ,utility.ConvertDouble(curApparecchio.Acconti.Item("U").Importo)));
            // With GEACADV set, the "Nuovo" row is built as not editable; onItemClick still
            // handles its key and answers with the venue-deposit message.
            boolean accontoDisabled = utility.MAIN_GetSetting("GEACADV") != 0;
            items.add(new EntryItem("NUOVO_ACCONTO","Nuovo", !accontoDisabled,utility.ConvertDouble(curApparecchio.Acconti.Item("N").Importo)));

            // "Usa per refill" appears only when a new deposit exists, no company refill is set
            // and the hopper can be worked. It is the reverse of "Preleva acconto" further down,
            // which needs a positive refill and no new deposit.
            if(curApparecchio.Acconti.Item("N").Importo > 0
                    && curApparecchio.RefillSocieta==0
                    && curApparecchio.hopperLavorabile()){
                items.add(new EntryItem("BTN_UAC","Usa per refill", true,""));
            }

            items.add(new SectionItem("Scostamenti"));

            items.add(new EntryItem("BONUS","Bonus",true, utility.ConvertDouble(curApparecchio.Bonus)));
            items.add(new EntryItem("Scarto", false, utility.ConvertDouble(curApparecchio.Scarto)));

            if(curApparecchio.hasOnere()){
                items.add(new EntryItem("Onere", false, utility.bigDecimal2String(curApparecchio.getOnere())));
            }

            if(curApparecchio.hasSpesa()){
                items.add(new EntryItem("Spesa", false, utility.bigDecimal2String(curApparecchio.getSpesa())));
            }

            items.add(new SectionItem("Display Macchina"));
            items.add(new EntryItem("Cassetto Teorico", false,utility.ConvertDouble(curApparecchio.CassettoTeorico())));
            items.add(new EntryItem("CASSDI","Cassetto Display",true, utility.ConvertDouble(curApparecchio.DisplayCassetto)));
            items.add(new EntryItem("HOPDIS","Hopper Display",true, utility.ConvertDouble(curApparecchio.DisplaySaldoHopper)));

            // hopperLavorabile decides whether the refill and verification rows are editable, and
            // onItemClick checks it again before opening their editors.
            boolean hopperLavorabile=curApparecchio.hopperLavorabile();

            items.add(new SectionItem("Variazioni Hopper"));
            items.add(new EntryItem("RFSOC","Refill Societa'", hopperLavorabile, utility.ConvertDouble(curApparecchio.RefillSocieta)));


            // A non-zero HOPNLO hides the local refill row.
            if(utility.MAIN_GetSetting("HOPNLO")==0) {
                items.add(new EntryItem("RFLOC", "Refill Locale", hopperLavorabile, utility.ConvertDouble(curApparecchio.RefillLocale)));

            }
            items.add(new EntryItem("RFPAG","Refill Pagato", hopperLavorabile, utility.ConvertDouble(curApparecchio.RefillPagati)));
            items.add(new EntryItem("HOPRI","Hopper Verificato", hopperLavorabile, verificato));
            items.add(new EntryItem("HOPRIDT","Data Verificato",  false, UtilityGateway.FormattaDataOrEmpty(curApparecchio.dataVerificato, "dd/MM/yyyy")));

            if(curApparecchio.HopperChiuso==0) {
                HopperChiuso = "NO";
            }

            if(curApparecchio.RefillSocieta>0 && curApparecchio.Acconti.Totale("N",0)==0){
                    items.add(new EntryItem("BTN_URA","Preleva acconto", true,""));
            }


            items.add(new EntryItem("Hopper Chiuso", false,HopperChiuso));
            items.add(new SectionItem("Stato Cariche hopper"));
            items.add(new EntryItem("Carica Iniziale",false,utility.ConvertDouble(curApparecchio.HopperCaricaIniziale())));
            items.add(new EntryItem("Saldo Precedente",false,utility.ConvertDouble(curApparecchio.HopperSaldoCorrente())));
            items.add(new EntryItem("Saldo Aggiornato",false, utility.ConvertDouble(curApparecchio.HopperSaldoAggiornato())));
            items.add(new EntryItem("Saldo Refill",false,utility.ConvertDouble(curApparecchio.HopperSaldoRefill())));
            items.add(new EntryItem("Saldo Refill aggiornato",false, utility.ConvertDouble(curApparecchio.hopperSaldoRefillAggiornato())));
            items.add(new EntryItem("Refill da recuperare",false,utility.ConvertDouble(curApparecchio.HopperSaldoRefillSoc)));

            // With HOPDTL set, each hopper counter whose forHopper() is true gets a row keyed
            // "LH-" plus its Key, and the previous value is shown with its Parziale in brackets.
            // The loop runs from 1 to Count() inclusive.
            if (utility.MAIN_GetSetting("HOPDTL")>0){
                items.add(new SectionItem("Livelli Hopper"));
               for(int i=1;i<=curApparecchio.ContatoriHopper.Count();i++) {
                   ClsContatore item=curApparecchio.ContatoriHopper.ItemByIndex(i);
                   if(!item.forHopper()) continue;
                   items.add(new EntryItem("LH-"+item.Key, item.getHopperName(), true,
                           utility.ConvertDouble(item.cnNew), "Precedente", utility.ConvertDouble(item.cnOld)+"("+ utility.ConvertDouble(item.Parziale())+")"));

               }
            }
        }

        items.add(new SectionItem("Informazioni sulle date"));
        items.add(new EntryItem("Installazione", false, UtilityGateway.FormattaDataDaFile(curApparecchio.DataInstallazione, "dd/MM/yyyy")));
        // Accessories show only the installation date in this section.
        if (curApparecchio.Tipo != ndEnumCls.nolTipoEnum.nolAccessorio){
            items.add(new EntryItem("Incasso Precedente", false, UtilityGateway.FormattaDataDaFile(curApparecchio.DataUltimoIncasso, "dd/MM/yyyy")));
            items.add(new EntryItem("Ultima Lettura", false, UtilityGateway.FormattaDataDaFile(curApparecchio.DataLetturaConcessionario, "dd/MM/yyyy")));
        }

        items.add(new SectionItem("Generali"));
        items.add(new EntryItem("Codice", false, curApparecchio.Codice));

        if (curApparecchio.Tipo != ndEnumCls.nolTipoEnum.nolAccessorio){
            items.add(new EntryItem("Tipo Incasso",false, curApparecchio.TipoIncassoText()));
            items.add(new EntryItem("Comma",false, curApparecchio.CommaText()));
            items.add(new EntryItem("percentuale",false, curApparecchio.PercDivisioneText()));

        }

        // Comma 6 machines get the network details. The year-end rows FA1 and FA2 appear only when
        // the collection holds at least one counter of type "FA".
        if(curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma6){
            items.add(new SectionItem("Dettagli rete"));
            items.add(new EntryItem("Concessionario " + curApparecchio.ConcessionarioText(),false, ""));
            items.add(new EntryItem("Rete",false, curApparecchio.TipoReteText()));
            if(curApparecchio.Contatori.countTipo("FA")>0){
                items.add(new SectionItem("Contatori Fine Anno"));
                ClsContatore contIn=curApparecchio.Contatori.Item("FA1");
                items.add(new EntryItem("FA1", "Contatore IN (FA)",false, utility.ConvertDouble(contIn.cnNew)));
                ClsContatore contOut=curApparecchio.Contatori.Item("FA2");
                items.add(new EntryItem("FA2", "Contatore OUT (FA)",false,  utility.ConvertDouble(contOut.cnNew)));

            }

        }


        // Non-accessory lists end with an EmptyItem, which onItemClick ignores like a section
        // header.
        if (curApparecchio.Tipo != ndEnumCls.nolTipoEnum.nolAccessorio) {
            items.add(new EmptyItem());
        }
       return items;
    }

        /**
         * Non-cancelable question shown when AlertIncassoNegativo was set, with text from
         * ControllaIncasso. "NO" keeps the values and, under BLOFOTO, asks for a photo. "SI"
         * resets the machine's collection but keeps its IN and OUT readings as C1temp and C2temp.
         */
        public void CreateAlertInc(String testo){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Attenzione..." );
            builder.setMessage(testo);
            builder.setCancelable(false);
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    //scatto la foto
                    if(utility.MAIN_GetSetting("BLOFOTO")>0) {
                        scattaFoto();
                    }

                }
            });
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //resetto tutti i contatori e passo al curLocale

                    ClsContatore contatore1=null;

                    ClsContatore contatore2=null;

                    // Readings are kept only with INCTEMP or ACCRESET. When both C1temp_foto and
                    // C2temp_foto exist they are the source; otherwise C1 and C2 are. A counter is
                    // cloned only when its cnNew is positive, and the clone is renamed to the temp
                    // key.
                    if(utility.MAIN_GetSetting("INCTEMP")>0 || utility.MAIN_GetSetting("ACCRESET")>0) {
                        if(curApparecchio.Contatori.KeyExist("C1temp_foto") && curApparecchio.Contatori.KeyExist("C2temp_foto")) {
                            if(curApparecchio.Contatori.KeyExist("C1temp_foto") && curApparecchio.Contatori.Item("C1temp_foto").cnNew > 0){
                                contatore1 = curApparecchio.Contatori.Item("C1temp_foto").cloneMe();
                                contatore1.Key = "C1temp";
                                contatore1.Tipo = "C1temp";


                            }if(curApparecchio.Contatori.KeyExist("C2temp_foto") && curApparecchio.Contatori.Item("C2temp_foto").cnNew > 0){
                                contatore2 = curApparecchio.Contatori.Item("C2temp_foto").cloneMe();
                                contatore2.Key = "C2temp";
                                contatore2.Tipo = "C2temp";

                            }
                        } else {
                            if(curApparecchio.Contatori.KeyExist("C1") && curApparecchio.Contatori.Item("C1").cnNew > 0){
                                contatore1 = curApparecchio.Contatori.Item("C1").cloneMe();
                                contatore1.Key = "C1temp";
                                contatore1.Tipo = "C1temp";

                            } if(curApparecchio.Contatori.KeyExist("C2") && curApparecchio.Contatori.Item("C2").cnNew > 0) {
                                contatore2 = curApparecchio.Contatori.Item("C2").cloneMe();
                                contatore2.Key = "C2temp";
                                contatore2.Tipo = "C2temp";
                            }

                        }
                    }

                    // Under BLOFOTO the temp_foto counters are dropped after Reset, so
                    // onActivityResult has nothing left to copy back from before the reset.
                    curApparecchio.Reset();
                    if(utility.MAIN_GetSetting("BLOFOTO")>0) {
                        curApparecchio.Contatori.Remove("C1temp_foto");
                        curApparecchio.Contatori.Remove("C2temp_foto");
                        curApparecchio.Contatori.Remove("C3temp_foto");
                        curApparecchio.Contatori.Remove("C4temp_foto");
                    }
                    // IsModi is set but nothing is saved here, so the save falls to the IsModi
                    // branch of onResume. The venue chain runs in the same order as in
                    // resetIncasso.
                    Costanti.IsModi=true;
                    Costanti.curLocale.executePrelievoLDS();
                    Costanti.curLocale.ExecuteRientro();
                    Costanti.curLocale.ExecuteRientroForzato(context);
                    Costanti.curLocale.executeUtilizzoAccontiAuto();
                    Costanti.curLocale.ExecutePrelievoIncasso(context);

                    // The clones are added back only after Reset and the venue chain, so the
                    // preserved readings survive the reset. Any existing temp counter is removed
                    // before its clone is added, and SetOn then recalculates the machine with
                    // them.
                    if(utility.MAIN_GetSetting("INCTEMP")>0 || utility.MAIN_GetSetting("ACCRESET")>0) {
                        if (contatore1 != null ) {
                            curApparecchio.Contatori.Remove("C1temp");
                            curApparecchio.Contatori.Add(contatore1);
                        } if (contatore2 != null) {
                            curApparecchio.Contatori.Remove("C2temp");
                            curApparecchio.Contatori.Add(contatore2);
                        }
                        if (contatore1 != null || contatore2 != null) {
                            curApparecchio.SetOn(SchedaIncassoApparecchio.this);
                            Costanti.IsModi = true;

                        }
                    }

                    // The list is rebuilt before the optional photo, so the reset values are
                    // already on screen when the camera returns.
                    EntryAdapter adapter=new EntryAdapter(SchedaIncassoApparecchio.this, LoadElenco());
                    lista.setAdapter(adapter);
                    dialog.dismiss();

                    if(utility.MAIN_GetSetting("BLOFOTO")>0) {
                        //scatto la foto
                        scattaFoto();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();


    }

    /**
     * Dispatches a tap by row key and ignores section headers and the empty trailer. When the
     * venue can work, each key opens its editor or dialog, or runs an in-place action. When it
     * cannot but limiteBloccoCnt is not -1, only IN and OUT open the counter editor; otherwise the
     * tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items.get(position).isSection() ||  items.get(position).isEmpy())
        {
            return ;
        }
        // Extra name under which the child screens receive the chosen counter or field code: the
        // package name followed by ".CHOICE".
        final String EXTRAKEY=view.getContext().getPackageName() + ".CHOICE";

        Item item = items.get(position);
        if (!item.isSection() && item instanceof EntryItem) {
            EntryItem ei = (EntryItem) item;
            String cdp = ei.key;

            boolean lavorabile=curApparecchio.hopperLavorabile();

            if(Costanti.curLocale.canWork()) {

                // Editable rows other than the four counters and the new deposit must first pass
                // checkBloccoGiroSostituzione; those five keys are exempt here.
                if (ei.IsModi && ( !cdp.equals("IN") && !cdp.equals("OUT") && !cdp.equals("INM") && !cdp.equals("OUTM") && !cdp.equals("NUOVO_ACCONTO"))) {
                    if (utility.checkBloccoGiroSostituzione(context)) return;
                }


                if (cdp.equals("PRN_ETI")) {
                    stampaEtichetta();
                }

                // Copies the portal IN and OUT counters into C1 and C2 and marks the reading as
                // LETTURA_DATAGATE. It then recalculates with the full venue chain and saves
                // without touching IsModi or SENT.
                if (cdp.equals("INCPOR")) {
                    ClsApparecchio apparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
                    ApparecchioPortale appInfo = Costanti.curLocale.apparecchiPortale.getApparecchio(apparecchio.Identificativo);
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.saveContatore("C1", appInfo.getContatoreIN());
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.saveContatore("C2", appInfo.getContatoreOUT());
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).LetturaAutomatica=ClsApparecchio.LETTURA_DATAGATE;
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(context);
                    Costanti.curLocale.executePrelievoLDS();
                    Costanti.curLocale.ExecuteRientro();
                    Costanti.curLocale.ExecuteRientroForzato(context);
                    Costanti.curLocale.ExecutePrelievoIncasso(context);
                    Costanti.curLocale.executeUtilizzoAccontiAuto();
                    SaveFiles.SaveLocale(Costanti.curLocale);
                    EntryAdapter adapter=new EntryAdapter(context, LoadElenco());
                    lista.setAdapter(adapter);
                }

                // INM and OUTM open the counter editor without requesting a result, so no photo
                // follows them, and the serial, portal and ACCRESET gates of IN and OUT do not
                // apply.
                if (cdp.equals("INM")) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C3");
                    startActivity(intent);
                }else if (cdp.equals("OUTM")) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C4");
                    startActivity(intent);
                } else if (cdp.equals("IN")) {

                    // IN and OUT pass three gates in order: missing year-end counters, counters
                    // already read from serial or portal, and a positive mVarIncasso under
                    // ACCRESET. Only then does the editor open for a result, so that the BLOFOTO
                    // photo can follow it.
                    if(this.checkObbligoContatoriFineAnno()){
                        return;
                    }

                    String idSerAttuale=Costanti.Letture.identificativoExist(curApparecchio.Identificativo);
                    boolean apparecchioCollegatoPortale= Costanti.curLocale.apparecchiPortale.apparecchioExist(curApparecchio.Identificativo);

                    if((utility.MAIN_GetSetting("BLOSER")>0 && !idSerAttuale.equals(""))
                            ||(utility.MAIN_GetSetting("BLOPOR")>0 && apparecchioCollegatoPortale)){

                        utility.GetAlert(this,"Attenzione!", "Non è possibile modificare i contatori dopo averli letti da seriale o portale");
                        return;
                    }

                    if(utility.MAIN_GetSetting("ACCRESET")>0
                            && curApparecchio.mVarIncasso > 0){
                        utility.GetAlert(this,"Attenzione!", "Non è possibile modificare i contatori. Resettare l’incasso per correggere i contatori o generare l’acconto.");
                        return;

                    }

                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C1");
                    startActivityForResult(intent,REQUEST_CONTATORE);
                } else if (cdp.equals("OUT")) {

                    if(this.checkObbligoContatoriFineAnno()){
                        return;
                    }

                    String idSerAttuale=Costanti.Letture.identificativoExist(curApparecchio.Identificativo);
                    boolean apparecchioCollegatoPortale= Costanti.curLocale.apparecchiPortale.apparecchioExist(curApparecchio.Identificativo);

                    if((utility.MAIN_GetSetting("BLOSER")>0 && !idSerAttuale.equals(""))
                            ||(utility.MAIN_GetSetting("BLOPOR")>0 && apparecchioCollegatoPortale)){

                        utility.GetAlert(this,"Attenzione!", "Non è possibile modificare i contatori dopo averli letti da seriale o portale");
                        return;

                    }

                    if(utility.MAIN_GetSetting("ACCRESET")>0
                            && curApparecchio.mVarIncasso > 0){
                        utility.GetAlert(this,"Attenzione!", "Non è possibile modificare i contatori. Resettare l’incasso per correggere i contatori o generare l’acconto.");
                        return;

                    }

                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C2");
                    startActivityForResult(intent,REQUEST_CONTATORE);
                } else if (cdp.startsWith( "LH" )) {
                    Intent intent = new Intent(view.getContext(), SchedaLivelloHopper.class);
                    intent.putExtra(EXTRAKEY, cdp.substring(3));
                    startActivity(intent);
                } else if (cdp.equals("INCEFF")) {
                    Intent intent = new Intent(view.getContext(), SchedaIncassoEffettivo.class);
                    startActivity(intent);
                } else if (cdp.equals("IMPNCONT")) {
                    LoadDialog();
                }
                else if (cdp.equals("BONUS")) {
                    // The numeric machine index comes from removing every "A" from curAppCode; for
                    // example, "A12" becomes 12.
                    Costanti.authAppSelected=Integer.parseInt(Costanti.curAppCode.replaceAll("A",""));
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "BONUS");
                    startActivity(intent);
                }else if (cdp.equals("CASSDI")) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "CASDIS");
                    startActivity(intent);
                }
                else if (cdp.equals("HOPDIS")) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "HOPDIS");
                    startActivity(intent);
                }else if (cdp.equals("INCSOS")) {
                    EntryAdapter adapter;
                    // Recalculates the suspended collection and saves it; SetOn receives the
                    // application context here rather than the activity.
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(Costanti.applicationContext);
                    Costanti.curLocale.ExecutePrelievoIncasso(context);
                    SaveFiles.SaveLocale(Costanti.curLocale);
                    adapter=new EntryAdapter(context, LoadElenco());
                    lista.setAdapter(adapter);
                }
                else if (cdp.equals("RFSOC") && lavorabile) {
                    // The refill editors open only while the hopper can be worked; otherwise a tap
                    // on these rows does nothing.
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "REFSOC");
                    startActivity(intent);
                }

                else if (cdp.equals("BTN_URA") && lavorabile) {

                    // Turns the company refill into a new deposit of the same amount dated today;
                    // for example, a RefillSocieta of 80 yields an "N" deposit of 80. The row is
                    // offered only when the "N" total is 0.
                    ClsAcconto nuovo=new ClsAcconto();
                    nuovo.Data=utility.GetCurrentDate();
                    nuovo.Tipo="N";
                    nuovo.Key="N";
                    nuovo.Importo=curApparecchio.RefillSocieta;
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.AddIfNotExist(nuovo);
                    if (SaveFiles.SaveLocale(Costanti.curLocale)) {
                        Costanti.IsModi = false;
                    }
                    // curApparecchio is fetched again from the venue before the rebuild so that
                    // the rows show the saved machine.
                    curApparecchio= Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
                    EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
                    lista.setAdapter(adapter);

                }
                else if (cdp.equals("RFLOC") && lavorabile) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "REFLOC");
                    startActivity(intent);
                }
                else if (cdp.equals("RFPAG") && lavorabile) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "REFPAG");
                    startActivity(intent);
                }
                else if (cdp.equals("DLTHOP") && lavorabile) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "DELHOP");
                    startActivity(intent);
                }
                else if (cdp.equals("HOPRI") && lavorabile) {
                        LoadDialogHopperVerificato();
                    }
                else if (cdp.equals("EXACC")) {
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ExecuteUtlizzoAcconti(context);
                    Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
                    Costanti.curLocale.SENT=0;
                    if (SaveFiles.SaveLocale(Costanti.curLocale)) {
                        Costanti.IsModi=false ;
                        EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
                        lista.setAdapter(adapter);
                    }
                }
                else if (cdp.equals("BTN_UAC")) {
                    // Sets the company refill to the new deposit's amount; the list is rebuilt
                    // only when the save succeeds.
                    Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).RefillSocieta=curApparecchio.Acconti.Item("N").Importo;
                    if(SaveFiles.SaveLocale(Costanti.curLocale)) {
                        Costanti.IsModi=false ;
                        EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
                        lista.setAdapter(adapter);
                    }


                }
                else if (cdp.equals("NUOVO_ACCONTO")) {

                    // Bit test: the reading counts as automatic when every bit of LETTURA_NEGATIVA
                    // is set in LetturaAutomatica.
                    boolean accontoAutomatico = ((curApparecchio.LetturaAutomatica&ClsApparecchio.LETTURA_NEGATIVA)==ClsApparecchio.LETTURA_NEGATIVA);

                    // With ACCRESET non-zero, a manual deposit is refused when there is no
                    // automatic reading, no existing new deposit and no replacement-round block.
                    // The alert appears only for a positive ACCRESET, so a negative value refuses
                    // without a message. Otherwise a positive GEACADV points the user to the venue
                    // deposit, and only when neither applies does the deposit editor open.
                    if(utility.MAIN_GetSetting("ACCRESET")!=0
                            && !accontoAutomatico
                            && !(curApparecchio.Acconti.Totale("N",0)>0)
                            && !utility.checkBloccoGiroSostituzione(null)) {
                        if(utility.MAIN_GetSetting("ACCRESET")>0)
                        {
                            utility.showAlert(context,
                                    R.string.title_attenzione,
                                    R.string.message_funzione_disabilitata_awp_negativa_reset);
                        }
                    } else if(utility.MAIN_GetSetting("GEACADV")>0){
                        //Utilizza acconto dello locale
                        utility.showAlert(this,R.string.title_acconto_avanzato_abilitato,R.string.message_utilizzare_acconto_locale);
                    } else {
                        Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                        intent.putExtra(EXTRAKEY, "NUOVO");
                        startActivity(intent);
                    }
                }
                else if (cdp.equals("UTILIZZA_ACCONTO")) {

                    // A zero total of earlier "P" deposits stops here with a message.
                    if(curApparecchio.Acconti.Totale("P",0)==0){
                        utility.showAlert(this, R.string.title_attenzione,"Non esistono acconti precedenti da poter utilizzare.");
                        return;
                    }

                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(EXTRAKEY, "UTILIZ");
                    startActivity(intent);
                } else if(cdp.equals("RESINC")){
                    resetIncasso();
                } else if(cdp.equals("BTN_FA")){
                    contatoriFineAnno();
                }

                if (cdp.equals("CAMERA")){
                    scattaFoto();
                }else if (cdp.equals("CHHOP")) {
                    chiudiHopper();
                }
            } else if (!Costanti.curLocale.canWork() && Costanti.curLocale.limiteBloccoCnt != -1){
             //abilito alla modifica dei contatori tramite autorizzazione

                Costanti.authAppSelected=Integer.parseInt(Costanti.curAppCode.replaceAll("A",""));

                // Authorisation path: IN and OUT open the counter editor without the year-end,
                // serial, portal or ACCRESET gates and without requesting a result.
                if (cdp.equals("IN")) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C1");
                    startActivity(intent);
                } else if (cdp.equals("OUT")) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(EXTRAKEY, "C2");
                    startActivity(intent);
                }
            }

        }

    }

    /**
     * Returns an empty string when year-end counters may be entered now, otherwise the message to
     * show; contatoriFineAnno tests for the empty string.
     */
    private String contatoriFineAnnoMSG(){

        if(!curApparecchio.periodoContatoriFinali()){
            return "Non puoi inserire i contatori finali in questo periodo!";
        }

        return "";
    }

  /**
   * Handles the Bluetooth codes first, 1 for enabling, 2 (REQUEST_CHOOSE_PRINTER) and 100 for the
   * device list, then, under BLOFOTO, counter edits and photos. The BLOFOTO part runs after the
   * switch for every request code, including the direct call made by sendTextToPrinter.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      String address;

      // Only a failure of request 1 is reported; other failed requests go straight on to the
      // BLOFOTO part.
      if (resultCode != RESULT_OK) {
          if(requestCode == 1) {
              Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !", Toast.LENGTH_SHORT).show();

          }
      }else {
          switch (requestCode) {
              case 1:
                  // The service is created on first use, and its handler is set again on every
                  // call so that state messages reach this activity's mHandler.
                  if (Global.btService == null) {
                      Global.btService = new BluetoothServiceManager(this, mHandler);
                  }
                  Global.btService.setHandler(mHandler);
                  tryToConnect();
                  break;
              case 2:
                  Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK", Toast.LENGTH_SHORT).show();
                  tryToConnect();
                  break;
              case 100:
                  // When the device list activity returns
                   address = data.getExtras().getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);
                   BluetoothDevice currentPrinter = Global.bp.resolveBTDevice(address);

                  // save last connected printer
                  SharedPreferences settings = getSharedPreferences(
                          getResources().getString(R.string.preferences), Activity.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
                  editor.putString(getResources().getString(R.string.PrinterName), currentPrinter.getName());
                  editor.putString(getResources().getString(R.string.PrinterAddress), currentPrinter.getAddress());
                  editor.commit();
                  Global.btService.connect(currentPrinter);
                  break;
          }
      }

      // A pending negative-collection alert takes precedence: it is shown and the method returns,
      // so no photo starts for this result.
      if(utility.MAIN_GetSetting("BLOFOTO")>0) {
          if (Costanti.AlertIncassoNegativo) {
              CreateAlertInc(curApparecchio.ControllaIncasso());
              Costanti.AlertIncassoNegativo = false;
              return;
          }
          // A counter edit that returns RESULT_OK is followed by a photo.
          if (requestCode == REQUEST_CONTATORE) {
              if (resultCode == RESULT_OK) {
                  scattaFoto();
              }
          } else if (requestCode == REQUEST_FOTO) {
              // A result code of 0 (RESULT_CANCELED) opens the camera again.
              if (resultCode == 0) {
                  scattaFoto();
              } else {

                  // Any other result commits the held readings. For each of C1 to C4, when both
                  // keys exist, the temp_foto counter's cnNew is copied into the real counter and
                  // the temp counter is removed.
                  if (curApparecchio.Contatori.KeyExist("C1") && curApparecchio.Contatori.KeyExist("C1temp_foto")) {

                      curApparecchio.Contatori.Item("C1").cnNew = curApparecchio.Contatori.Item("C1temp_foto").cnNew;
                      curApparecchio.Contatori.Remove("C1temp_foto");
                      Costanti.IsModi = true;
                  }

                  if (curApparecchio.Contatori.KeyExist("C2") && curApparecchio.Contatori.KeyExist("C2temp_foto")) {
                      curApparecchio.Contatori.Item("C2").cnNew = curApparecchio.Contatori.Item("C2temp_foto").cnNew;
                      curApparecchio.Contatori.Remove("C2temp_foto");
                      Costanti.IsModi = true;
                  }

                  if (curApparecchio.Contatori.KeyExist("C3") && curApparecchio.Contatori.KeyExist("C3temp_foto")) {
                      curApparecchio.Contatori.Item("C3").cnNew = curApparecchio.Contatori.Item("C3temp_foto").cnNew;
                      curApparecchio.Contatori.Remove("C3temp_foto");
                      Costanti.IsModi = true;
                  }

                  if (curApparecchio.Contatori.KeyExist("C4") && curApparecchio.Contatori.KeyExist("C4temp_foto")) {
                      curApparecchio.Contatori.Item("C4").cnNew = curApparecchio.Contatori.Item("C4temp_foto").cnNew;
                      curApparecchio.Contatori.Remove("C4temp_foto");
                      Costanti.IsModi = true;
                  }

                  // Refresh runs when a copy happened, or when IsModi was already set before this
                  // result.
                  if (Costanti.IsModi) {
                      curApparecchio.Refresh();
                  }
              }
              // The media scan is sent for every photo result, cancelled ones included, using the
              // URI that scattaFoto saved.
              Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
              mediaScanIntent.setData(photoURI);
              this.sendBroadcast(mediaScanIntent);
          }
      }
  }

    /**
     * check if connection is there then print otherwise establish connection
     */
    public void tryToConnect() {
        // Now check the bluetooth adapter state and launch intents
        // appropriately.
        int nextState = Global.btService.getState();
        // State 3 is treated as ready, so the pending text is written at once as UTF-8, or in the
        // default charset if UTF-8 is unsupported. Otherwise a known printer is connected, and
        // mHandler writes the text once the state changes to 3.
        if (nextState == 3) {

            try {
                Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Global.btService.write(Global.textToPrint.getBytes());
            }
        } else {
          if (Global.printerSelected != null) {
              BluetoothDevice targetDevice = Global.bp.resolveBTDevice(Global.printerSelected
                      .getAddress());
              if (targetDevice != null) {
                  Global.btService.connect(targetDevice);
              } else {
                  Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");
              }
          } else {
              // With no known printer, the device list opens, and its result (100) connects to the
              // chosen device.
              serverIntent = new Intent(this, ListBTDevices.class);
              startActivityForResult(serverIntent,
                      100);
          }
        }
    }


    /**
     * @param textToPrint text to send to the printer
     */
    public void sendTextToPrinter(String textToPrint) {
        // The shared Bluetooth helper is created on first use; the text goes into
        // Global.textToPrint, where tryToConnect and mHandler read it.
        if (Global.bp == null) {
            Global.bp = new BluetoothPrint();
        }
        // if no printer is selected, load the last one used
        if (null == Global.printerSelected) {
            // get the last printer connected data
            SharedPreferences settings = getSharedPreferences(
                    getResources().getString(R.string.preferences),
                    getApplicationContext().MODE_PRIVATE);
            Global.printerSelected = new BTDevice();
            Global.printerSelected.setName(settings.getString(
                    getResources().getString(R.string.PrinterName), ""));
            Global.printerSelected.setAddress(settings.getString(
                    getResources().getString(R.string.PrinterAddress), ""));
            // An empty stored address means no printer was saved, so printerSelected is cleared
            // and tryToConnect will open the device list.
            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected = null;
        }

        Global.textToPrint = textToPrint;
        Global.bp.setContext(this);
        if(!Global.bp.activateBluetooth())
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
        else  {
            if (Global.bp.isBluetoothEnabled()) {
                // When Bluetooth is already on, onActivityResult is called directly as if request
                // 1 had succeeded; when it is not on, printing continues only when a real result
                // for request 1 arrives.
                onActivityResult(1, Activity.RESULT_OK, null);
            }
        }
    }
    /**
     * Receives Bluetooth service messages by what code. Code 1 logs a state change and writes the
     * pending text once arg1 reaches 3; 2 logs the arg1 bytes read; 4 shows the connected device
     * name; 5 shows a toast; 6 shows a toast and reopens the device list.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case 3:
                            try {
                                Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                Global.btService.write(Global.textToPrint.getBytes());
                            }

                            break;
                    }
                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i("NOLBT", "READ: " + readMessage);

                    break;
                case 4:
                    // toast the connected device's name
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                // After the toast the device list opens so another printer can be chosen; its
                // result arrives as request 100.
                case 6:
                    // Start ListDevices Activity to let user select new device
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(context, ListBTDevices.class);
                    startActivityForResult(intent,
                            100);
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 3:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    try {
                        String writeMessage = new String(writeBuf, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        String writeMessage = new String(writeBuf);
                    }
                    break;

            }
        }
    };

      /**
       * Resets the machine's collection unless a printing, serial or portal block applies. Like
       * the "SI" branch of CreateAlertInc, it keeps positive C1 and C2 readings as C1temp and
       * C2temp under INCTEMP or ACCRESET, but it clones only from C1 and C2 and takes no photo.
       * Nothing is saved; IsModi is left set for onResume.
       */
      private void  resetIncasso(){
          if(utility.checkBloccoStampa(context,Costanti.curLocale)) return ;
          if (utility.checkBloccoSeriale(context,curApparecchio)) return;
          if (utility.checkBloccoPortale(context,curApparecchio)) return;


          ClsContatore contatore1=null;
          ClsContatore contatore2=null;

          if(utility.MAIN_GetSetting("INCTEMP")>0 || utility.MAIN_GetSetting("ACCRESET")>0) {
              if(curApparecchio.Contatori.KeyExist("C1") && curApparecchio.Contatori.Item("C1").cnNew > 0){
                  contatore1 = curApparecchio.Contatori.Item("C1").cloneMe();
                  contatore1.Key = "C1temp";
                  contatore1.Tipo = "C1temp";


              }if(curApparecchio.Contatori.KeyExist("C2") && curApparecchio.Contatori.Item("C2").cnNew > 0){
                  contatore2 = curApparecchio.Contatori.Item("C2").cloneMe();
                  contatore2.Key = "C2temp";
                  contatore2.Tipo = "C2temp";
              }
          }

          // The clones are taken before Reset and added back after the venue chain, so the
          // recalculation first sees the reset machine.
          curApparecchio.Reset();
          Costanti.IsModi=true;
          Costanti.curLocale.executePrelievoLDS();
          Costanti.curLocale.ExecuteRientro();
          Costanti.curLocale.ExecuteRientroForzato(context);
          Costanti.curLocale.executeUtilizzoAccontiAuto();
          Costanti.curLocale.ExecutePrelievoIncasso(context);

          if(utility.MAIN_GetSetting("INCTEMP")>0 || utility.MAIN_GetSetting("ACCRESET")>0) {
              if (contatore1 != null ) {
                  curApparecchio.Contatori.Remove("C1temp");
                  curApparecchio.Contatori.Add(contatore1);
              } if (contatore2 != null) {
                  curApparecchio.Contatori.Remove("C2temp");
                  curApparecchio.Contatori.Add(contatore2);
              }
              if (contatore1 != null || contatore2 != null) {
                  curApparecchio.SetOn(this);
                  Costanti.IsModi = true;

              }
          }

          EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
          lista.setAdapter(adapter);
    }

    /**
     * Asks a camera app, through a chooser, to write a new JPEG, with the result arriving as
     * REQUEST_FOTO. The file name joins the venue Nome, the machine Identificativo and a
     * yyyy-MM-dd-HH-mm-ss timestamp with underscores.
     */
    private void scattaFoto(){
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

        boolean isSettingGallery=(utility.MAIN_GetSetting("BLOFOTO")>0);

        String imageFileName =
                Costanti.curLocale.Nome+"_"+Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Identificativo+"_"+
                    timeStamp +".jpg";
        File storageDir;
        File image;

        // Under BLOFOTO photos go to a "Cash" folder in the public DCIM directory; otherwise they
        // go to the folder SdkTarget30 returns for FOTO_DIR.
        if(isSettingGallery){
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "Cash");
        } else {
            storageDir=SdkTarget30.getFile(SdkTarget30.FOTO_DIR);
        }
        // se non esiste storageDir la creo
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        image = new File(storageDir, imageFileName);

        // A new URI is built on every call, so each shot uses its own timestamped file name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoURI = Uri.fromFile(image);
        } else {
            // converto il percorso in content://
            photoURI = FileProvider.getUriForFile(this,  "meldanex.com.age_gamenet_cash", image);
        }

        Intent intentFotoCamera = new Intent();
        intentFotoCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFotoCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(Intent.createChooser(intentFotoCamera, "Seleziona l'applicazione da usare!"), REQUEST_FOTO);
    }


    /**
     * Closes the hopper: the company refill becomes the negated closing recovery, and SetOn
     * recalculates; for example, a HopperRecuperoDaChiusura of 50 sets RefillSocieta to -50.
     * IsModi is set and the save is left to onResume.
     */
    private void chiudiHopper(){

        if(utility.checkBloccoStampa(context,Costanti.curLocale)) return ;
        if(utility.checkBloccoGiroSostituzione(context)) return ;

        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).HopperChiuso=1;
        ClsApparecchio apparecchio=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta = apparecchio.HopperRecuperoDaChiusura() * -1;
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(context);
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).HopperChiuso = 1;
        Costanti.IsModi=true ;
        EntryAdapter adapter=new EntryAdapter(SchedaIncassoApparecchio.this, LoadElenco());
        lista.setAdapter(adapter);
    }

    /**
     * Builds the label text for the current machine, passes it to ClsStampe and then sends it over
     * Bluetooth with sendTextToPrinter. The printer name stored under "PrinterName" in "MyPref",
     * or "ALTRO" when none is stored, sets the column count.
     */
    private void stampaEtichetta(){
        md_clsStampe		OBJStampe=new md_clsStampe();
        ClsStampe ClsStampe = new ClsStampe();

        SharedPreferences settings = getSharedPreferences(
                "MyPref", getApplicationContext().MODE_PRIVATE);
        String stampante = settings.getString("PrinterName", "ALTRO");

        OBJStampe.SetNumColPrinter(stampante);
        VbfStampa VbfStampa=new VbfStampa(OBJStampe,0,0, false, this,stampante,new ArrayList<>());

        VbfStampa.createEtichettaApparecchio(Costanti.curLocale, Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode));
        ClsStampe.OutPutStream=OBJStampe.GetText();

        ClsStampe.PrintDocument(stampante); //Stampo

        System.out.println(ClsStampe.ReturnTemp().toString()); //Lo stampo sul LogCat
        sendTextToPrinter(ClsStampe.ReturnTemp().toString());

    }
    /**
     * Opens the year-end counters screen only when no replacement-round block applies and the
     * period allows it; otherwise it shows the period message.
     */
    private void contatoriFineAnno(){
        if(utility.checkBloccoGiroSostituzione(context)) return ;

        if(contatoriFineAnnoMSG().equals("")){
            startActivity(new Intent(context, SchedaContatoriFinali.class));
        } else {
            utility.GetAlert(context, "ATTENZIONE", contatoriFineAnnoMSG());
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open FAB menu instead of leaving the sheet.
        if(fabMenu.isShowing()){
            fabMenu.closeMenu();

        }else{
            super.onBackPressed();
        }
    }

    private void saveAndRefresh(ClsApparecchio apparecchio){
        saveAndRefresh(apparecchio,true);
    }

    /**
     * Recalculates through SetOn, saves the venue and rebuilds the list. The toast appears only
     * when the save succeeds and showToast is true; the one-argument overload passes true.
     */
    private void saveAndRefresh(ClsApparecchio apparecchio, boolean showToast){
        apparecchio.SetOn(this);
        Costanti.curLocale.SENT=0;
        if (SaveFiles.SaveLocale(Costanti.curLocale)) {
            if(showToast)
                Toast.makeText(this, "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
        }
        EntryAdapter adapter=new EntryAdapter(this, LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

    }

    /**
     * Same yes/no dialog as LoadDialog, here for "Hopper Verificato": "NO" sets changeVerificato
     * to 0 and anything else sets it to 1, then saveAndRefresh runs without a toast.
     */
    public void LoadDialogHopperVerificato(){
        final Dialog dialog =new Dialog(context);
        dialog.setContentView(R.layout.dialog_si_no_layout);
        dialog.setTitle("Scegli...");
        final Spinner DialogSpinner=(Spinner) dialog.findViewById(R.id.spinnerDialog);
        final Button buttonSalva = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);

        String[] si_no = new String[]{"SI", "NO"};
        ArrayAdapter adapterSpinri =new ArrayAdapter(context,android.R.layout.simple_spinner_item,si_no);
        DialogSpinner.setAdapter(adapterSpinri);

        buttonSalva.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                YesNo =DialogSpinner.getSelectedItem().toString();

                if(YesNo.equals("NO"))
                    curApparecchio.changeVerificato=0;
                else
                    curApparecchio.changeVerificato=1;

                //salvo e refresho la view
                saveAndRefresh(curApparecchio,false);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false only when DataUltimoIncasso starts with a four-digit year earlier than the
     * current year. A null, empty, shorter or non-numeric value returns true, so it never sets off
     * the year-end obligation.
     */
    private boolean hasIncassoAnnoAttuale(){
        Calendar cal=Calendar.getInstance();
        int currentYear=cal.get(Calendar.YEAR);

        int lastIncassoYear=0;

        try {
           if(curApparecchio.DataUltimoIncasso!=null && !curApparecchio.DataUltimoIncasso.equals("")
                   && curApparecchio.DataUltimoIncasso.length()>=4) {
               lastIncassoYear=Integer.parseInt(curApparecchio.DataUltimoIncasso.substring(0,4));
           } else {
               return true;
           }
        } catch (NumberFormatException e){
            return true;
        }

        if (lastIncassoYear<currentYear){
            return false;
        }

        return true;
    }

    // Controllo se c'è l'obbligo di inserimento contatori e se è applicabile
    private boolean checkObbligoContatoriFineAnno(){

        //se non è attiva l'impostazione esco subito.
        if(utility.MAIN_GetSetting("OBBFIN")==0){
            return false;
        } else {
            // The obligation applies only with OBBFIN non-zero, inside the year-end period, and
            // when the last collection is from an earlier year; it is met once both FA1 and FA2
            // exist. Returning true shows the alert and stops the IN or OUT edit.
            if(!curApparecchio.periodoContatoriFinali()){
                return false;
            } else if (hasIncassoAnnoAttuale()){
                return false;
            }
        }

        if((curApparecchio.Contatori.KeyExist("FA1") && curApparecchio.Contatori.KeyExist("FA2"))){
            return false;
        }

        utility.GetAlert(context,
                getResources().getString(R.string.title_attenzione),
                getResources().getString(R.string.message_contatori_fine_anno_assenti));

        return true;
    }

}
