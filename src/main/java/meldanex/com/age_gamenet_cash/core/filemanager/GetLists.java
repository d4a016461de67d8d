/*
 * Builds the rows that the app's screens, spinners and print routines display, reading the shared
 * static collections in Costanti and turning each entry into a DoubleListItems, ItemWithId,
 * ItemWithIdMov, KeyValue or similar row. Many collections are read by building a string key from
 * a prefix and a 1-based position ("S"+i, "G"+i, "A"+i, "I"+i), so they expect keys that run from
 * 1 up to the collection's size. Screen lists usually follow one layout: record rows marked "O"
 * come first, then a placeholder marked "X" when there are none, then the selectable locali marked
 * "N" and keyed by IdDb. Filtered variants can end with a "WS" row that carries the search text.
 * Some builders also change shared state: they call Refresh on apparecchi, run
 * executePrelievoOnere on the worked locali, or briefly repoint Costanti.curLocale.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.Item.PrintItem;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsMoveApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsRicambio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColMoveApparecchi;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsQrCode;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ClsIntervento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
import meldanex.com.age_gamenet_cash.data.parameters.ClsCausale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGiro;
import meldanex.com.age_gamenet_cash.data.parameters.ClsMessaggio;
import meldanex.com.age_gamenet_cash.data.parameters.ClsSocieta;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;
import meldanex.com.age_gamenet_cash.model.InterventiItem;
import meldanex.com.age_gamenet_cash.model.ItemList;
import meldanex.com.age_gamenet_cash.model.ItemWithId;
import meldanex.com.age_gamenet_cash.model.ItemWithIdMov;
import meldanex.com.age_gamenet_cash.model.KeyValue;
import meldanex.com.age_gamenet_cash.stampe.md_clsStampe;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Contains only static builders and keeps no state of its own. Everything it reads, and the few
 * things it changes, live in the public fields of Costanti.
 */
public class GetLists {

    /**
     * Returns the names of the given Bluetooth devices in the set's iteration order and skips null
     * entries. An empty set gives an empty list.
     */
    public static ArrayList<String> getBtDevicesList(Set<BluetoothDevice> list){

        ArrayList<String> dispositiviBt = new ArrayList<>();

        for( BluetoothDevice bt : list){
                if(bt != null) {
                    dispositiviBt.add(bt.getName());
                }

        }
        return dispositiviBt;

    }

    /**
     * Builds the spinner entries for all known societa. When any exist, position 0 is "Default",
     * followed by the names stored under keys "S1" to "Sn", where n is the map size. A missing key
     * is skipped rather than leaving a gap, so spinner positions after 0 match the key number only
     * when the keys are contiguous. With no societa the list holds only the message row.
     */
    public static ArrayList<String> GetSocietaList(){
        ArrayList<String> SocietaSpinner = new ArrayList<String>();

        if ((Costanti.societa != null) &&(Costanti.societa.mSocieta.size() > 0) ) {

            SocietaSpinner.add("Default");

            for (int i = 1; i <= Costanti.societa.mSocieta.size(); i++ ){
                ClsSocieta soc = Costanti.societa.mSocieta.get("S" + i);
                if (soc != null) {
                    SocietaSpinner.add(soc.nome);
                }
            }
        }else {
            SocietaSpinner.add("Nessuna societa disponibile");
        }
        return  SocietaSpinner;
    }

    /**
     * Same layout as the parameterless form, but lists only the locale's own societa from
     * getSocietaReal, in that list's order. The global societa map and the locale's list must both
     * be non-empty, otherwise only the message row is returned. With getNessunaSocieta true,
     * "Nessuna" is appended last, so two societa give Default, first, second, Nessuna.
     */
    public static ArrayList<String> GetSocietaList(ClsLocale locale, boolean getNessunaSocieta){
        ArrayList<String> SocietaSpinner = new ArrayList<String>();
        ArrayList<ClsSocieta> list = new ArrayList<ClsSocieta>();

        list = locale.getSocietaReal();
        if ((Costanti.societa != null) &&(Costanti.societa.mSocieta.size() >  0) && (locale.getSocietaReal() != null) && (locale.getSocietaReal().size() > 0)) {

            SocietaSpinner.add("Default");

            for (int i = 0; i < list.size(); i++ ){
                ClsSocieta soc = list.get(i);
                if (soc != null) {
                    SocietaSpinner.add(soc.nome);
                }
            }
            if (getNessunaSocieta) SocietaSpinner.add("Nessuna");

        }else {
            SocietaSpinner.add("Nessuna societa disponibile");
        }


        return  SocietaSpinner;
    }

    /**
     * Shorthand for the two-argument form, without the trailing "Nessuna" entry.
     */
    public static ArrayList<String> GetSocietaList(ClsLocale locale){
        return GetSocietaList(locale, false);

    }

    /**
     * Lists the locale's concessionari after a leading "Tutti" entry and skips null entries. Only
     * the message row is returned when the global concessionari map is null or empty, or when the
     * locale's list is.
     */
    public static ArrayList<String> GetConcessionariList(ClsLocale locale) {
        ArrayList<String> SocietaSpinner = new ArrayList<String>();
        ArrayList<ClsConcessionario> list   = new ArrayList<ClsConcessionario>();

        list = locale.getConcessionariReal();
        if ( (Costanti.Concessionari != null) && (Costanti.Concessionari.mConcessionari.size() > 0) && (locale.getConcessionariReal() != null) && (locale.getConcessionariReal().size() > 0)) {

            SocietaSpinner.add("Tutti");

            for (int i = 0; i < list.size(); i++ ){
                ClsConcessionario soc = list.get(i);
                if (soc != null) {
                    SocietaSpinner.add(soc.nomeConcessionario);
                }
            }
        }else {
            SocietaSpinner.add("Nessun concessionario disponibile");
        }
        return  SocietaSpinner;
    }

    /**
     * Lists every concessionario in the global map after "Tutti". Keys "C1" to "Cn" are looked up
     * by position, and any absent key is skipped.
     */
    public static ArrayList<String> GetConcessionariList(){
        ArrayList<String> SocietaSpinner = new ArrayList<String>();

        if ( (Costanti.Concessionari != null) && (Costanti.Concessionari.mConcessionari.size() > 0) ) {

            SocietaSpinner.add("Tutti");

            for (int i = 1; i <= Costanti.Concessionari.mConcessionari.size(); i++ ){
                ClsConcessionario soc = Costanti.Concessionari.mConcessionari.get("C" + i);
                if (soc != null) {
                    SocietaSpinner.add(soc.nomeConcessionario);
                }
            }
        }else {
            SocietaSpinner.add("Nessun concessionario disponibile");
        }
        return  SocietaSpinner;
    }

    public static int ArrayListCount(ArrayList<DoubleListItems> list){
        return list.size();
    }

    /**
     * Converts the causali of the given tipo into ItemList rows, with the descrizione as text and
     * the Key as value. The returned map is read with integer keys 0 to size-1, so it must be
     * keyed by consecutive positions starting at 0. A null or empty map gives an empty list.
     */
    public static  ArrayList<ItemList> getCausaleByTipo(String tipo){

        HashMap<Integer, ClsCausale> map = new HashMap<Integer, ClsCausale>();
        map = Costanti.causali.GetCausaleByTipo(tipo);

        ArrayList<ItemList> lista = new ArrayList<ItemList>();

        if (map == null) return lista;

        if (map.size() <= 0) return lista;

        for (int i = 0; i <  map.size(); i++){
            ClsCausale value  = map.get(i);
            ItemList item = new ItemList(value.descrizione, value.Key, 0);
            lista.add(item);
        }

        return lista;


    }

    /**
     * Maps each worked locale's 1-based position to its IdDb. The id for position i comes from
     * mColIndex under "L"+i and is then used to build the "L"+id key of the locale itself. For
     * example, with mColIndex holding "L1"→17 and "L2"→42, the locali under "L17" and "L42" land
     * at keys 1 and 2. Positions whose locale is not found are left out, and a null collection
     * gives an empty map.
     */
    public static HashMap<Integer, Long> getLocaliListIncassati () {

        HashMap<Integer, Long> idLocaliIncassati = new HashMap<Integer, Long>();
        ClsLocale tmpLoc;

        if (Costanti.LocaliLavorati != null){
            for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++){
                tmpLoc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i)));
                if (tmpLoc != null) {
                    idLocaliIncassati.put(i, tmpLoc.IdDb);
                }
            }
        }


        return idLocaliIncassati;
    }


    //--------------------- Stampe ------------------------------//

    public static  ArrayList<PrintItem> GetListaTemplate(String area){

        // Collects the print templates for one area. Every ".mdp" file in the print directory is
        // loaded into a md_clsStampe, and only those whose Area equals the requested area,
        // ignoring case, become PrintItem rows with title, description, absolute path and the
        // CanFilter flag. Each file is loaded in full even when its area does not match. A null or
        // empty file list gives an empty list.
        ArrayList<PrintItem> list = new ArrayList<PrintItem>();



        File file = SdkTarget30.getFile(SdkTarget30.PRINT_DIR);

        String ext = ".mdp";
        ArrayList<String> ls = utility.getFileByExtension(file, ext);

        if (ls != null) {
            if (ls.size() > 0) {
                for (int i = 0; i < ls.size(); i++){
                    File lf = new File(SdkTarget30.getFile(SdkTarget30.PRINT_DIR), ls.get(i));
                    md_clsStampe stampaValue = new md_clsStampe();
                    stampaValue.LoadFile(lf);
                    if (stampaValue.Area.equalsIgnoreCase(area)){
                        PrintItem item = new PrintItem((stampaValue.Title), stampaValue.Description, lf.getAbsolutePath(), stampaValue.CanFilter);
                        list.add(item);
                    }
                }
            }
        }

        return list;


    }


	/**
	 * Builds the giro selector for one esattore. Position 0 is always the "(Tutti i giri
	 * caricati)" row with value "0", and the esattore's giri follow, read with integer keys 0 to
	 * size-1 of the returned map. For example, giro 5 with Giorno "Lunedi" and Text "Nord" reads
	 * "Giro del Lunedi - Nord 5" and carries the value "5".
	 */
	public static  ArrayList<ItemList> GetListaGiri(int idEsattore){

        HashMap<Integer, ClsGiro> listaGiri;
        ArrayList<ItemList> lista = new ArrayList<ItemList>();
        listaGiri = Costanti.giri.GetEsattoreGiri(idEsattore);


        ItemList tutti = new ItemList("(Tutti i giri caricati)", "0", 0);


        lista.add(tutti);


        for (int i =0; i < listaGiri.size(); i++ ){
            ClsGiro giroValue = listaGiri.get(i);
            String Text = "Giro del " + giroValue.Giorno + " - " + giroValue.Text + " " + giroValue.ID;
            ItemList item = new ItemList(Text, String.valueOf(giroValue.ID), 0);
            lista.add(item);
        }

        return lista;
    }


    //----------------- Caricamento dati x Spinner principale -----------------------//
    public static  ArrayList<String> LocaliIncassatiListSpinner() {
        // Returns the names of the worked locali in the order of their 1-based positions. It uses
        // the same two-step key lookup as getLocaliListIncassati, and a null collection gives an
        // empty list.
        ArrayList<String> lista = new ArrayList<String>();

        if (Costanti.LocaliLavorati != null){
            for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++){
                ClsLocale tmpLoc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i)));
                lista.add(tmpLoc.Nome);
            }
        }

        return lista;
    }


    /**
     * Lists every locale of listaLocali in index order ("I1", "I2", ...). Each row is keyed by
     * IdDb and shows the name and address.
     */
    public static ArrayList<ItemWithId> GetSimpleLocaliList(){
        ClsLocaliListItem item;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            list.add(new ItemWithId(item.IdDb, item.Nome, item.Indirizzo, android.R.drawable.ic_dialog_email, String.valueOf(item.IdDb)));
        }

        return list;
    }

    /**
     * Returns the week days as rows with ids from 0 for Lunedi' to 6 for Domenica, so each id
     * equals the row's position in the list.
     */
    public static  ArrayList<ItemWithId> getDayList() {

        ArrayList<ItemWithId> tmpList = new ArrayList<ItemWithId>();

        tmpList.add(new ItemWithId(0L, "Lunedi'"));
        tmpList.add(new ItemWithId(1L, "Martedi'"));
        tmpList.add(new ItemWithId(2L, "Mercoledi'"));
        tmpList.add(new ItemWithId(3L, "Giovedi'"));
        tmpList.add(new ItemWithId(4L, "Venerdi'"));
        tmpList.add(new ItemWithId(5L, "Sabato"));
        tmpList.add(new ItemWithId(6L, "Domenica"));

        return tmpList;
    }


    //------------------------ caricamento lista spostamenti------------------------//

    public static ArrayList<String> GetSpostamentiPrint(){
        // Returns one locale name per spostamento for printing. When TipoProvenienza is "M"
        // (ignoring case) the destination locale is named, otherwise the source locale. A
        // spostamento missing at "S"+i, or an end not found in listaLocali, adds nothing, so the
        // result can be shorter than the collection.
        ArrayList<String> list = new ArrayList<String>();
        ClsLocaliListItem item;

        for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i ++){
            ClsSpostamento spostamento;
            spostamento = Costanti.spostamenti.mCol.get("S" + i);
            if (spostamento != null) {

                if (spostamento.TipoProvenienza.equalsIgnoreCase("M")) {
                    item = Costanti.listaLocali.mCol.get(spostamento.IdDestinazione);
                }else{
                    item = Costanti.listaLocali.mCol.get(spostamento.IdProvenienza);
                }

                if (item != null) {
                    list.add(item.Nome);
                }

            }
        }

        return list;

    }

    /**
     * Builds the spostamenti screen. Each spostamento becomes an "O" row keyed "S"+i showing its
     * date, the apparecchio when one is resolved, and the DA/A ends; every locale then follows as
     * an "N" row keyed by IdDb. An end of type "M" shows "MAGAZZINO". Any other end must be found
     * in listaLocali, or the whole spostamento row is dropped. A single "X" placeholder replaces
     * the spostamenti only when the collection is null or empty.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(){
        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (Costanti.spostamenti != null){
            if (Costanti.spostamenti.mCol.size() > 0) {

                for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i ++){
                    boolean isOk = true;

                    ClsSpostamento spostamento;
                    spostamento = Costanti.spostamenti.mCol.get("S" + i);
                    item = Costanti.listaLocali.mCol.get(spostamento.IdProvenienza);
                    String provenienza = "";
                    String destinazione = "";

                    if (spostamento.TipoProvenienza.equals("M")) {
                        provenienza = "MAGAZZINO";
                    }else{
                        if (item != null){
                            provenienza = item.Nome + " (" + item.Localita + ")";
                        }else {
                            // locale non presente nella lista: lo spostamento non viene mostrato
                            isOk = false;
                            provenienza = "";
                        }

                    }

                    // The same item variable is reused for the destination lookup. Its result only
                    // matters when the destination type is not "M".
                    item = Costanti.listaLocali.mCol.get(spostamento.IdDestinazione);

                    if (spostamento.TipoDestinazione.equals("M")){
                        destinazione = "MAGAZZINO";
                    }else{
                        if (item != null){
                            destinazione = item.Nome;
                        }else{
                            isOk = false;
                            destinazione = "";
                        }
                    }

                    if (isOk) {
                        // The date is passed to FormattaDataDaFile with the pattern dd/MM/yyyy.
                        // When getApparecchioFromSpostamento returns a value, it is appended after
                        // " - ", giving text such as "<date> - <apparecchio>".
                        String testo = UtilityGateway.FormattaDataDaFile(spostamento.DataMovimento, "dd/MM/yyyy");
                        if (utility.getApparecchioFromSpostamento(spostamento) != null){
                            testo = testo + " - " + utility.getApparecchioFromSpostamento(spostamento);
                        }
                        list.add(new DoubleListItems(spostamento.getIcona(), "O", "S" + i, testo, "DA: ", provenienza , "A: " , destinazione));
                    }
                }
            }else{
                list.add(new DoubleListItems(0 ,"X","0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));
            }
        }else{
            list.add(new DoubleListItems(0 ,"X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento" ));
        }


        // All locali are appended after the spostamenti, in index order, with the getLocalita
        // prefix placed before the address.
        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item =  Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            String localita = getLocalita(item);
            list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, localita + item.Indirizzo));
        }

        return list;
    }

    /**
     * Variant for a search text. Spostamenti are listed unfiltered with the fixed spostamenti
     * icon, and an unknown non-"M" end shows as empty text instead of dropping the row. Only
     * locali whose Nome contains the upper-cased filter are appended. Nome itself is not
     * upper-cased, so this match is case-sensitive against the upper-cased filter.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(String tmpFiltro, Context context){

        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        String filtro = tmpFiltro;
        filtro = filtro.toUpperCase();

        int countLoc = 0;
        if (Costanti.spostamenti != null){

            if (Costanti.spostamenti.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i ++){

                    ClsSpostamento spostamento;
                    spostamento = Costanti.spostamenti.mCol.get("S" + i);
                    item = new ClsLocaliListItem();
                    item = Costanti.listaLocali.mCol.get(spostamento.IdProvenienza);
                    String provenienza = "";
                    String destinazione = "";

                    if (spostamento.TipoProvenienza.equals("M")) {
                        provenienza = "MAGAZZINO";
                    }else{
                        if (item != null){
                            provenienza = item.Nome + " (" + item.Localita + ")";
                        }
                    }

                    item = Costanti.listaLocali.mCol.get(spostamento.IdDestinazione);

                    if (spostamento.TipoDestinazione.equals("M")){
                        destinazione = "MAGAZZINO";
                    }else{
                        if (item != null){
                            destinazione = item.Nome;
                        }
                    }

                    String testo = UtilityGateway.FormattaDataDaFile(spostamento.DataMovimento, "dd/MM/yyyy");
                    if (utility.getApparecchioFromSpostamento(spostamento) != null){
                        testo = testo + " - " + utility.getApparecchioFromSpostamento(spostamento);
                    }
                    list.add(new DoubleListItems(R.drawable.spostamenti, "O", "S" + i, testo, "DA: ", provenienza , "A: " , destinazione));


                }
            }else{
                list.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento" ));
            }


        }else{
            list.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));
        }
        if (list.size() == 0){
            list.add(new DoubleListItems(0, "X", "0", "Nessuno Spostamento Disponibile", "Scegliere un locale per inserire un nuovo Spostamento" ));
        }



        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if (item.Nome.contains(filtro)) {
                countLoc = countLoc + 1;
                list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
            }
        }


        // A "WS" row keyed by the filter as typed (not upper-cased) is added when fewer locali
        // matched than LocalSetting.getMaxLoc allows. For example, with a limit of 10, three
        // matches add the row and ten do not.
        if (countLoc < Costanti.LocalSetting.getMaxLoc(context)) {

            list.add(new DoubleListItems(R.drawable.sincronizzazione, "WS", tmpFiltro, "Ricerca nel Moneygate", ""));


        }

        return list;
    }

    /**
     * Giro variant. The spostamenti rows show only the kind of each end, "Magazzino" when its type
     * is "0" and "Locale" otherwise, without looking up names. The locali come from the giro's own
     * id list in that order, and ids not present in listaLocali are skipped.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(ClsGiro tmpGiro){
        ClsLocaliListItem tmpLocale;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        ArrayList<Long> listLoc = tmpGiro.GetLocaliList();

        if (Costanti.spostamenti != null){
            if (Costanti.spostamenti.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i ++){
                    ClsSpostamento spostamento;
                    spostamento = Costanti.spostamenti.mCol.get("S" + i);
                    String provenienza = spostamento.TipoProvenienza.equals("0") ? "Magazzino" : "Locale";
                    String destinazione = spostamento.TipoDestinazione.equals("0") ? "Magazzino" : "Locale " ;

                    String testo = UtilityGateway.FormattaDataDaFile(spostamento.DataMovimento, "dd/MM/yyyy");
                    if (utility.getApparecchioFromSpostamento(spostamento) != null){
                        testo = testo + " - " + utility.getApparecchioFromSpostamento(spostamento);
                    }

                    list.add(new DoubleListItems(R.drawable.spostamenti, "O", "S" + i, testo, "DA: ", provenienza , "A: " , destinazione));
                }
            }else{
                list.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento" ));
            }
        }else{
            list.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));
        }
        if (list.size() == 0){
            list.add(new DoubleListItems(0, "X", "0", "Nessuno Spostamento Disponibile", "Scegliere un locale per inserire un nuovo Spostamento"));
        }

        for (int i= 0; i < listLoc.size(); i++){
            tmpLocale = Costanti.listaLocali.mCol.get(listLoc.get(i));
            if (tmpLocale!= null) {
                list.add(new DoubleListItems(tmpLocale.LocaleIcon(), "N", String.valueOf(tmpLocale.IdDb), tmpLocale.Nome, getLocalita(tmpLocale) + tmpLocale.Indirizzo));
            }
        }

        return list;
    }




    //----------------------- Gestione gateways -----------------------------------//
    public static ArrayList<ItemWithId> GetGatewayList(){

        // Lists the configured gateways by position. mCheck maps each 1-based position to the
        // gateway's key in mGateway, and each row carries the etichetta and the gateway Key. With
        // no gateways, or a null collection, a single "Nessun Gateway" row with key "0" is
        // returned.
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (Costanti.gateway != null){
            if (Costanti.gateway.mGateway.size() > 0){
                for (int i = 1; i <= Costanti.gateway.mGateway.size(); i++){
                    ClsGateway gtmp = Costanti.gateway.mGateway.get(Costanti.gateway.mCheck.get(i));
                    ItemWithId item = new ItemWithId(gtmp.etichetta, gtmp.Key);
                    list.add(item);
                }
            }else{
                ItemWithId item = new ItemWithId("Nessun Gateway", "0");
                list.add(item);
            }
        }else{
            ItemWithId item = new ItemWithId("Nessun Gateway", "0");
            list.add(item);
        }


        return list;
    }








    //---------------------------------------------------------------------//
    //----------------------------- LISTE TO DO ---------------------------//
    //--------------------------------------------------------------------//
    public static ArrayList<DoubleListItems> GetLocaliListTodo(){
        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        list.add(new DoubleListItems(0, "X","0", "Nessun Elemento disponbile", "Scegliere un Locale per inserire una nuova todo" ));

        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
        }

        return list;
    }

    public static ArrayList<DoubleListItems> GetLocaliListTodo(String tmpFiltro){
        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        String filtro = tmpFiltro;

        list.add(new DoubleListItems(0, "X", "0", "Nessun Elemento disponbile", "Scegliere un Locale per inserire una nuova todo" ));

        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if ( (item.Nome.contains(filtro)) || (item.Indirizzo.contains(filtro)) ) {
                list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
            }
        }
        return list;
    }




    /**
     * Returns the locale name of each guasto from "G1" to "Gn", in order, for printing. IdLocale
     * is boxed to Long to match the keys of listaLocali.
     */
    public static ArrayList<String> GetGuastiPrint(){
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 1; i <= Costanti.guasti.mCol.size(); i++){
            ClsGuasto gtmp;
            gtmp = Costanti.guasti.mCol.get("G" +  i);

            ClsLocaliListItem item = Costanti.listaLocali.mCol.get(Long.valueOf(gtmp.IdLocale));

            list.add(item.Nome);
        }

        return list;

    }

    /**
     * Builds the guasti screen. Each guasto whose locale is known becomes an "O" row keyed "G"+i,
     * showing the guasto state, the machine state and the apparecchio name; every locale then
     * follows as an "N" row. A machine state of exactly "Bloccato" picks the KO icon and the " -
     * KO" suffix, and any other value counts as OK. The placeholder appears only when the
     * collection is null or empty, not when every guasto was skipped.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti(){
        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (Costanti.guasti != null) {
            if (Costanti.guasti.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.guasti.mCol.size(); i++){
                    ClsGuasto gtmp;
                    gtmp = Costanti.guasti.mCol.get("G" +  i);
                    item = Costanti.listaLocali.mCol.get(gtmp.IdLocale);

                    if (item != null) {
                        String localita = " (" + item.Localita + ")";
                        if ( gtmp.StatoMacchina.equals("Bloccato")){
                            String stato = gtmp.StatoMacchina + " - KO";
                            list.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + i, item.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato , "App:", gtmp.getNomeApparecchio()));
                        }else{
                            String stato = gtmp.StatoMacchina + " - OK";
                            list.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + i, item.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato , "App:", gtmp.getNomeApparecchio()));
                        }
                    }

                }
            }else{
                list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
            }
        }else{
            // The null case uses a platform alert icon, while the empty case above uses icon 0.
            list.add(new DoubleListItems(android.R.drawable.alert_dark_frame, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
        }



        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
        }

        return list;
    }



    /**
     * Filtered guasti screen. A guasto row is kept only when its locale is known and the locale
     * Nome contains the upper-cased filter. If no row remains, a placeholder is added, so the list
     * never starts with locali alone. The trailing locali and the "WS" row follow the filtered
     * spostamenti rules, and the count covers only matching locali.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti(String tmpFiltro, Context context){

        String filtro = tmpFiltro;
        filtro = filtro.toUpperCase();

        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (Costanti.guasti != null) {
            if (Costanti.guasti.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.guasti.mCol.size(); i++){
                    ClsGuasto gtmp;
                    gtmp = Costanti.guasti.mCol.get("G" +  i);
                    item = Costanti.listaLocali.mCol.get(gtmp.IdLocale);

                    if ((item != null) && (item.Nome.contains(filtro))) {
                        String localita = " (" + item.Localita +  ")";
                        if ( gtmp.StatoMacchina.equals("Bloccato")){
                            String stato = gtmp.StatoMacchina + " - KO";
                            list.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + i, item.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato , "App:", gtmp.getNomeApparecchio()));
                        }else{
                            String stato = gtmp.StatoMacchina + " - OK";
                            list.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + i, item.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato , "App:", gtmp.getNomeApparecchio()));
                        }
                    }

                }
            }else{
                list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
            }


            if (list.size() == 0){
                list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponibile", "Scegliere un locale per inserire un nuovo guasto"));
            }

        }else{
            list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
        }

        int count = 0;

        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if (item.Nome.contains(filtro)) {
                count = count + 1;
                list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
            }
        }

        if (count < Costanti.LocalSetting.getMaxLoc(context)) {
            list.add(new DoubleListItems(R.drawable.sincronizzazione, "WS", tmpFiltro, "Ricerca nel Moneygate", ""));
        }

        return list;
    }

    /**
     * Giro variant. It keeps guasti whose locale IdDb is among the giro's locali and builds the
     * shorter eight-value row without the apparecchio column. The giro's locali are then appended
     * in the giro's order, skipping ids not found in listaLocali.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti(ClsGiro tmpGiro){
        ClsLocaliListItem tmpLocale;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        ArrayList<Long> listLoc = tmpGiro.GetLocaliList();
        if (Costanti.guasti != null) {
            if (Costanti.guasti.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.guasti.mCol.size(); i++){
                    ClsGuasto gtmp;
                    gtmp = Costanti.guasti.mCol.get("G" +  i);
                    tmpLocale = Costanti.listaLocali.mCol.get(gtmp.IdLocale);

                    if ((tmpLocale != null) && (listLoc.contains(tmpLocale.IdDb))) {
                        String localita = " (" + tmpLocale.Localita + ")";
                        if ( gtmp.StatoMacchina.equals("Bloccato")){
                            String stato = gtmp.StatoMacchina + " - KO";
                            list.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + i, tmpLocale.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato ));
                        }else{
                            String stato = gtmp.StatoMacchina + " - OK";
                            list.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + i, tmpLocale.Nome + localita, "STATO GUASTO:" , gtmp.StatoGuasto , "STATO MACCHINA", stato ));
                        }
                    }

                }
            }else{
                list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
            }


            if (list.size() == 0){
                list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponibile", "Scegliere un locale per inserire un nuovo guasto" ));
            }

        }else{
            list.add(new DoubleListItems(0, "X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto" ));
        }


        for (int i =0; i < listLoc.size(); i++){
            tmpLocale = Costanti.listaLocali.mCol.get(listLoc.get(i));
            if (tmpLocale != null){
                list.add(new DoubleListItems(tmpLocale.LocaleIcon(), "N", String.valueOf(tmpLocale.IdDb), tmpLocale.Nome, getLocalita(tmpLocale) + tmpLocale.Indirizzo));
            }
        }
        return list;

    }



    /**
     * Turns the interventi at positions 1 to Count() into rows showing the opening date converted
     * from file format, the code, the description and the intervention text. Null entries are
     * skipped. A null or empty collection yields one row with the "Nessun intervento presente"
     * text.
     */
    public static ArrayList<InterventiItem> GetListaInterventi(){

        InterventiItem item;
        ArrayList<InterventiItem> list = new ArrayList<InterventiItem>();

        if (Costanti.Interventi != null && Costanti.Interventi.Count() > 0 ){

            for (int i = 1; i <= Costanti.Interventi.Count(); i ++){
                ClsIntervento intervento = Costanti.Interventi.Item(i);
                if (intervento != null ){
                    item = new InterventiItem(R.drawable.guasto, utility.ConvertDataFromFile(intervento.DataApertura), intervento.Codice, intervento.Descrizione, intervento.Intervento);
                    list.add(item);
                }
            }
        }else{
            list.add( new InterventiItem(R.drawable.guasto, "" , "", "Nessun intervento presente", ""));
        }
        return list;
    }


    /**
     * Appends three summary rows for spostamenti: cash inserted, cash withdrawn and the resulting
     * cash total. The total is the esattore incasso over all worked locali, plus the total of all
     * movimentazioni (Totale with an empty type), minus cash inserted, plus cash withdrawn. For
     * example, 1000 + 200 - 150 + 50 gives 1100. Nothing is added when spostamenti is null.
     */
    private static void caricaMovimentazioneDenaroSpostamento(ArrayList<DoubleListItems> list){

        if (Costanti.spostamenti != null) {
            double totCassa = 0;
            totCassa = (Costanti.LocaliLavorati.IncassoEsattoreTotale()  + Costanti.movimentazioni.Totale("") - Costanti.spostamenti.totaleCassaInserita() + Costanti.spostamenti.totaleCassaPrelevata() );
            list.add(new DoubleListItems(R.drawable.nulla, "X", "0", "SPOSTAMENTI", "TOTALE INTRODOTTO" , utility.ConvertDoubleGraph(Costanti.spostamenti.totaleCassaInserita()), "", ""));
            list.add(new DoubleListItems(R.drawable.nulla, "X", "0", "SPOSTAMENTI", "TOTALE PRELEVATO" , utility.ConvertDoubleGraph(Costanti.spostamenti.totaleCassaPrelevata()), "", ""));
            list.add(new DoubleListItems(R.drawable.nulla, "X", "0", "SPOSTAMENTI", "TOTALE CASSA (H)" , utility.ConvertDoubleGraph(totCassa), "", ""));
        }


    }


    /**
     * Appends one total row each for the movimentazioni of type "P", "S" and "V", in that order,
     * with amounts formatted by ConvertDoubleGraph.
     */
    private static void caricaMovimentazioniDenaro(ArrayList<DoubleListItems> list ){
        ColMovimentazioni mov = Costanti.movimentazioni;

        list.add(new DoubleListItems(R.drawable.fondi_cassa, "X", "0", "FONDO CASSA", "TOTALE" , utility.ConvertDoubleGraph(mov.Totale("P")), "", ""));
        list.add(new DoubleListItems(R.drawable.notaspese, "X", "0", "SPESE", "TOTALE" , utility.ConvertDoubleGraph(mov.Totale("S")), "", ""));
        list.add(new DoubleListItems(R.drawable.versamenti, "X", "0", "VERSAMENTI", "TOTALE" , utility.ConvertDoubleGraph(mov.Totale("V")), "", ""));

    }

    /**
     * Builds the summary screen. It shows one row per worked locale with its activity state and
     * esattore total, or a single placeholder when none are worked. The money rows from
     * caricaMovimentazioniDenaro and then caricaMovimentazioneDenaroSpostamento follow. Each
     * worked id is looked up first in listaLocali and then in LocaliLavorati under "L"+IdDb, so a
     * worked locale must be present in both.
     */
    public static ArrayList<DoubleListItems> GetRiepilogoList() {
        ClsLocaliListItem locListItem;
        ClsLocale locale;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();

        // aggiungo i locali incassati se presenti altrimenti un messaggio a video
        ArrayList<Long> valori = new ArrayList<Long>();
        ClsLocale curLoc = Costanti.curLocale;


        if ( mapLocali.size() > 0 ){

            for (int i = 1; i <= mapLocali.size(); i++){

                locListItem = Costanti.listaLocali.mCol.get(mapLocali.get(i));

                locale  = Costanti.LocaliLavorati.Item("L" + locListItem.IdDb);

                // valori holds the ids already shown, so a locale that appears at two positions
                // gets only one row.
                if (!valori.contains(locale.IdDb)) {
                    valori.add(locale.IdDb);
                    // Costanti.curLocale points at this locale while its apparecchi are refreshed
                    // and its state and totals are read. It is then set back to the value saved
                    // before the loop, so the caller's current locale is the same on return.
                    Costanti.curLocale = locale;

                    // Refresh is called on each apparecchio from "A1" to "An" before the locale's
                    // state and esattore total are read for the row.
                    for (int j = 1; j <= locale.Apparecchi.Count(); j++){
                        locale.Apparecchi.Item("A" + j ).Refresh();
                    }
                    String localita = " (" + locale.Localita + ")" ;
                    list.add(new DoubleListItems(locale.getIcona(), "X", "0", locale.Nome + localita, "Azioni",locale.StatoAttivita() , "TOT ESATTORE", utility.ConvertDoubleGraph(locale.IncassoEsattore(0L,0L))) );
                    Costanti.curLocale = curLoc;
                }


            }
        }else{
            list.add(new DoubleListItems(0,"X","0", "Nessun locale lavorato", "" ));
        }
        caricaMovimentazioniDenaro(list);
        caricaMovimentazioneDenaroSpostamento(list);


        return list;
    }

    /**
     * Lists the locali held in localiListWs, in index order, as "N" rows with the web icon. The
     * località is added in brackets after the name only when it is non-empty. A null or empty
     * collection gives a single "NESSUN LOCALE TROVATO" row.
     */
    public static ArrayList<DoubleListItems> getLocaliListWs(){
        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        if (Costanti.localiListWs != null && Costanti.localiListWs.Count() > 0){
            for( int i = 1; i <= Costanti.localiListWs.Count(); i++){
                item = Costanti.localiListWs.mCol.get(Costanti.localiListWs.mIndex.get("I" + i));

                String nomeLocale = "";
                if ((item.Localita != null) && (!item.Localita.equals(""))) {
                    nomeLocale = item.Nome + " (" + item.Localita + ") ";
                }else{
                    nomeLocale = item.Nome ;
                }

                list.add(new DoubleListItems(R.drawable.cash_icon_locale_web, "N", String.valueOf(item.IdDb), nomeLocale, item.Indirizzo));
            }
        }else{
            list.add(new DoubleListItems(0 ,"X","0", "NESSUN LOCALE TROVATO", "" ));
        }
        return  list;
    }



    /**
     * Lists the locali not yet worked whose last incasso is at least 7 days old, tagged "INC7GG",
     * after a placeholder row that is always first. A locale is excluded when its IdDb is among
     * the values of getLocaliListIncassati.
     */
    public  static ArrayList<DoubleListItems> GetLocaliListIncassi7Giorni (){

        ClsLocaliListItem item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();

        list.add(new DoubleListItems (0,"X","0", "NESSUN LOCALE INSERITO", "SCEGLIERE UN LOCALE"));

        for (int i =1; i <=  Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if (!mapLocali.containsValue(item.IdDb)){
                if (item.getDayFromLastIncasso() >= 7){
                    list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo, "  ", "INC7GG", "" ));
                }
            }
        }

        return list;
    }


    // PER GLI INCASSI
    public static ArrayList<DoubleListItems> GetLocaliListIncassi(){
        // Builds the incassi screen. Worked locali come first as "O" rows keyed by IdDb, each
        // after all its apparecchi are refreshed; every other locale then follows as an "N" row. A
        // non-worked locale with 7 or more days since its last incasso carries the "INC7GG" tag: 6
        // days gives a plain row, 7 days a tagged one. No placeholder row is added here.
        ClsLocaliListItem item;
        ClsLocale locale;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();

        // aggiungo i locali incassati se presenti
        if ( mapLocali.size() > 0 ){

            for (int i =1; i <= mapLocali.size(); i++){

                item = Costanti.listaLocali.mCol.get(mapLocali.get(i));
                locale  = Costanti.LocaliLavorati.Item("L" + item.IdDb);

                for (int j = 1; j <= locale.Apparecchi.Count(); j++){
                    locale.Apparecchi.Item("A" + j ).Refresh();
                }

                String localita = " (" + locale.Localita + ")";
                list.add(new DoubleListItems(locale.getIcona(), "O", String.valueOf(item.IdDb), locale.Nome + localita, ""));
            }
        }


        // recupero i locali non incassati
        for (int i =1; i <=  Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));

            if (!mapLocali.containsValue(item.IdDb)){
                if (item.getDayFromLastIncasso() >= 7){
                    list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo, "  ","INC7GG" ,""));
                } else {
                    list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo));
                }

            }
        }

        return list;
    }


    /**
     * Filters the general list from getLocaliList by up to three criteria. The text filter
     * matches, ignoring case, the title, the second-line description or the second-line value. A
     * giro keeps only rows whose key, parsed as a long, is in the giro's locali. inc7giorni keeps
     * only rows whose third-line description is "INC7GG". A null or empty filter, or a null giro,
     * switches off that check.
     */
    public static ArrayList<DoubleListItems> getLocaliListMenu(String tmpFiltro, boolean modoLavorati, ClsGiro giro, boolean inc7giorni) {
        ArrayList<DoubleListItems> tmpList;
        ArrayList<DoubleListItems> retList = new ArrayList<DoubleListItems>();

        String filtro = tmpFiltro;

        boolean isOk = true;


        // lista generica dei locali senza filtro
        tmpList = getLocaliList(modoLavorati);

        // un locale resta solo se soddisfa ogni criterio attivo
        for (int i = 0; i < tmpList.size(); i++){
            DoubleListItems item = tmpList.get(i);
            isOk = true;

            if ((filtro != null) && (!filtro.isEmpty())){
                isOk = item.getTitle().toUpperCase().contains(filtro.toUpperCase()) || item.getSecondLineDesc().toUpperCase().contains(filtro.toUpperCase())  || item.getSecondLineValue().toUpperCase().contains(filtro.toUpperCase());
            }

            if (giro != null){
                // Every row that getLocaliList builds is keyed by String.valueOf(IdDb), so
                // parseLong succeeds on these keys. The giro's id list is requested again for each
                // row.
                isOk = isOk && giro.GetLocaliList().contains(Long.parseLong(item.getKey()));
            }


            if (inc7giorni){
                isOk = isOk && item.getThirdLineDesc().equals("INC7GG");
            }

            if (isOk){
                retList.add(item);
            }


        }

        // When fewer than 3 rows survive and a filter was typed, a "WS" row carrying the filter is
        // appended. For example, 2 matches give 3 rows in total, while 3 matches add nothing.
        if (retList.size() < 3){
            if ((filtro != null) && (!filtro.isEmpty())) {

                retList.add(new DoubleListItems(R.drawable.cash_icon_locale_web, "WS", filtro, "Ricerca nel Moneygate", ""));

            }
        }




        return retList;
    }



    /**
     * Builds the unfiltered locali list used by getLocaliListMenu. Before anything is listed,
     * executePrelievoOnere runs on every worked locale, so every call has that side effect. With
     * modoLavorati false, listaLocali order is kept and worked locali appear in place with the
     * worked icon and their activity state. With it true, worked locali come first in their own
     * order and the rest follow. In both modes a non-worked locale at 7 or more days is tagged
     * "INC7GG".
     */
    private static ArrayList<DoubleListItems> getLocaliList(boolean modoLavorati){

        //Prima di visualizzare i locali devo effettuare il prelievo Onere
        for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++){
            ClsLocale item = Costanti.LocaliLavorati.mCol.get("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i)));
            item.executePrelievoOnere();
        }

        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (!modoLavorati){
            ClsLocaliListItem item;
            for (int i =1; i <= Costanti.listaLocali.Count(); i++){

                item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));

                if (Costanti.LocaliLavorati.KeyExist("L" + item.IdDb)){
                    ClsLocale tmpLoc;
                    tmpLoc = Costanti.LocaliLavorati.Item("L" + item.IdDb);

                    String localita = " (" + tmpLoc.Localita +  ")";

                    list.add(new DoubleListItems(R.drawable.cash_icon_locale_lavorato, "O", String.valueOf(tmpLoc.IdDb), tmpLoc.Nome + localita, tmpLoc.Indirizzo, "  ","" ,tmpLoc.StatoAttivita() ));
                }else{
                    if(item.getDayFromLastIncasso() >=7){
                        list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo, "  ", "INC7GG", "" ));
                    } else {
                        list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo ));
                    }
                }
            }

        }else{

            // symTmp records the ids of the worked locali already added, so the second pass skips
            // them.
            ArrayList<Long> symTmp = new ArrayList<Long>();

            for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++){

                ClsLocale item = Costanti.LocaliLavorati.mCol.get("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i)));

                String localita = " (" + item.Localita +  ")";

                list.add(new DoubleListItems(R.drawable.cash_icon_locale_lavorato, "O", String.valueOf(item.IdDb), item.Nome + localita, item.Indirizzo, "  ","" ,item.StatoAttivita()));

                symTmp.add(item.IdDb);
            }


            // visualizzo anche i locali NON lavorati
            ClsLocaliListItem tmpLoc;
            for (int i =1; i <=  Costanti.listaLocali.Count(); i++){
                tmpLoc = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
                if (!symTmp.contains(tmpLoc.IdDb)){
                    if(tmpLoc.getDayFromLastIncasso() >=7){
                        list.add(new DoubleListItems(tmpLoc.LocaleIcon(), "N", String.valueOf(tmpLoc.IdDb), tmpLoc.Nome, getLocalita(tmpLoc) + tmpLoc.Indirizzo, "  ","INC7GG" ,""));
                    } else {
                        list.add(new DoubleListItems(tmpLoc.LocaleIcon(), "N", String.valueOf(tmpLoc.IdDb), tmpLoc.Nome, getLocalita(tmpLoc) + tmpLoc.Indirizzo ));
                    }
                }
            }



        }

        return list;
    }


    /**
     * Filtered incassi screen. Each worked locale's apparecchi are refreshed, even when the filter
     * later drops that locale; those whose Nome contains the upper-cased filter become "O" rows
     * with the locale share and the esattore total. A placeholder follows when no worked locale is
     * shown. Matching non-worked locali come next, tagged "INC7GG" at 7 or more days. A "WS" row
     * with the raw filter is added when fewer of them matched than getMaxLoc allows.
     */
    public static ArrayList<DoubleListItems> GetLocaliListIncassi(String tmpFiltro, Context context){
        ClsLocaliListItem item;
        ClsLocale locale;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();
        String filtro = tmpFiltro;
        filtro = filtro.toUpperCase();

        // aggiungo i locali incassati se presenti altrimenti un messaggio a video
        if ( mapLocali.size() > 0 ){

            for (int i =1; i <= mapLocali.size(); i++){

                item = Costanti.listaLocali.mCol.get(mapLocali.get(i));
                locale  = Costanti.LocaliLavorati.Item("L" + item.IdDb);

                for (int j = 1; j <= locale.Apparecchi.Count(); j++){
                    locale.Apparecchi.Item("A" + j ).Refresh();
                }

                if (locale.Nome.contains(filtro)) {
                    String localita = " (" + locale.Localita + ")";
                    list.add(new DoubleListItems(locale.getIcona(), "O", String.valueOf(item.IdDb), locale.Nome + localita, "QUOTA LOCALE: " , utility.ConvertDoubleGraph(locale.IncassoLocale(0l, 0l)), "TOTALE ESATTORE:  " , utility.ConvertDoubleGraph(locale.IncassoEsattore(0l, 0l))));
                }


            }
        }else{
            list.add(new DoubleListItems (0,"X","0", "NESSUN LOCALE INSERITO", "SCEGLIERE UN LOCALE" ));

        }

        if (list.size() == 0 ){
            list.add(new DoubleListItems (0,"X","0", "NESSUN LOCALE INSERITO", "SCEGLIERE UN LOCALE" ));
        }

        int countLoc = 0;

        for (int i =1; i <=  Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if (!mapLocali.containsValue(item.IdDb)){
                if (item.Nome.contains(filtro)) {
                    countLoc = countLoc + 1;

                    if (item.getDayFromLastIncasso() >=7){
                        list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo, "  ","INC7GG" ,""));
                    } else {
                        list.add(new DoubleListItems(item.LocaleIcon(), "N", String.valueOf(item.IdDb), item.Nome, getLocalita(item) + item.Indirizzo ));
                    }
                }
            }
        }


        if (countLoc < Costanti.LocalSetting.getMaxLoc(context)) {
            list.add(new DoubleListItems(R.drawable.sincronizzazione, "WS", tmpFiltro, "Ricerca nel Moneygate", ""));
        }


        return list;
    }


    /**
     * Giro variant of the incassi screen. Every worked locale is refreshed, but it is shown only
     * when its IdDb is in the giro's list. The giro's non-worked locali then follow in the giro's
     * order, tagged "INC7GG" at 7 or more days, and ids missing from listaLocali are skipped.
     */
    public  static ArrayList<DoubleListItems> GetLocaliListIncassi (ClsGiro tmpGiro){

        ClsLocaliListItem tmpLocaleItem;
        ClsLocale tmpLocale;

        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();

        ArrayList<Long> listLoc = tmpGiro.GetLocaliList();
        // aggiungo i locali incassati se presenti altrimenti un messaggio a video
        if ( mapLocali.size() > 0 ){

            for (int i =1; i <= mapLocali.size(); i++){

                tmpLocaleItem = Costanti.listaLocali.mCol.get(mapLocali.get(i));
                tmpLocale  = Costanti.LocaliLavorati.Item("L" + tmpLocaleItem.IdDb);

                for (int j = 1; j <= tmpLocale.Apparecchi.Count(); j++){
                    tmpLocale.Apparecchi.Item("A" + j ).Refresh();
                }

                if (listLoc.contains(tmpLocale.IdDb)) {
                    String localita = " (" + tmpLocale.Localita + ")";
                    list.add(new DoubleListItems(tmpLocale.getIcona(), "O", String.valueOf(tmpLocaleItem.IdDb), tmpLocale.Nome + localita, "QUOTA LOCALE: " , utility.ConvertDoubleGraph(tmpLocale.IncassoLocale(0l, 0l)), "TOTALE ESATTORE:  " , utility.ConvertDoubleGraph(tmpLocale.IncassoEsattore(0l, 0l)) ));
                }


            }
        }else{
            list.add(new DoubleListItems(0,"X","0", "NESSUN LOCALE INSERITO", "SCEGLIERE UN LOCALE" ));
        }

        if (list.size() == 0 ){
            list.add(new DoubleListItems(0,"X","0", "NESSUN LOCALE INSERITO", "SCEGLIERE UN LOCALE"));
        }


        for( int i = 0; i < listLoc.size(); i++){
            tmpLocaleItem = Costanti.listaLocali.mCol.get(listLoc.get(i));

            if (tmpLocaleItem!= null) {
                if (!mapLocali.containsValue(tmpLocaleItem.IdDb)){
                    if (tmpLocaleItem.getDayFromLastIncasso() >= 7){
                        list.add(new DoubleListItems(tmpLocaleItem.LocaleIcon(), "N", String.valueOf(tmpLocaleItem.IdDb), tmpLocaleItem.Nome,  getLocalita(tmpLocaleItem) + tmpLocaleItem.Indirizzo, "  ","INC7GG" ,""));
                    } else {
                        list.add(new DoubleListItems(tmpLocaleItem.LocaleIcon(), "N", String.valueOf(tmpLocaleItem.IdDb), tmpLocaleItem.Nome, getLocalita(tmpLocaleItem) + tmpLocaleItem.Indirizzo ));
                    }
                }
            }
        }


        return list;
    }



    /**
     * When alreadyIncasso is true, locali already worked (the values of getLocaliListIncassati)
     * are left out; when false, every locale is listed. Rows carry the id, name, località-prefixed
     * address, locale icon and the id as text.
     */
    public static ArrayList<ItemWithId> GetSimpleLocaliList(boolean alreadyIncasso){

        ClsLocaliListItem item;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();
        // elimino i locali che sono gia incassati
        HashMap<Integer, Long> mapLocali  =  getLocaliListIncassati();

        if (alreadyIncasso){
            for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
                item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
                if (!mapLocali.containsValue(item.IdDb)) {
                    list.add(new ItemWithId(item.IdDb, item.Nome, getLocalita(item) + item.Indirizzo, item.LocaleIcon(), String.valueOf(item.IdDb)));
                }
            }
        }else{
            for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
                item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
                list.add(new ItemWithId(item.IdDb, item.Nome, getLocalita(item) + item.Indirizzo, item.LocaleIcon(), String.valueOf(item.IdDb)));
            }
        }


        return list;
    }


    //------------ caricamento per spinner -----------------//
    public static ArrayList<ItemWithId> GetLocaliListForSpinnerMov(){
        // Spinner for movimentazioni. Position 0 is a "(Nessun locale)" row with id 0, so the
        // locale under "Ik" sits at spinner position k.
        ClsLocaliListItem localeValue;

        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        list.add(new ItemWithId(0L, "(Nessun locale)", "", 0));


        for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
            localeValue = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));

            ItemWithId ls =  new ItemWithId(localeValue.IdDb, localeValue.Nome, localeValue.Indirizzo, R.drawable.locale);
            list.add(ls);
        }



        return list;
    }



    /**
     * Spinner of all locali in index order with no leading row, so the locale under "Ik" sits at
     * position k-1.
     */
    public static ArrayList<ItemWithId> GetLocaliListForSpinner (){

        ClsLocaliListItem item;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        // scorro la lista dei locali
        for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
            item = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            ItemWithId ls =  new ItemWithId(item.IdDb, item.Nome, item.Indirizzo, R.drawable.locale);
            list.add(ls);
        }

        return list;
    }

    /**
     * Same layout as the movimentazioni spinner, but with an empty leading row of id 0 and the
     * generic locale icon.
     */
    public static ArrayList<ItemWithId> GetLocaliListForSpinnerRicambi(){
        ClsLocaliListItem tmpLoc;
        ArrayList<ItemWithId> retList = new ArrayList<ItemWithId>();

        retList.add(new ItemWithId(0L, "", "", 0));

        for (int i = 1; i <= Costanti.listaLocali.Count(); i++){
            tmpLoc = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));

            retList.add(new ItemWithId(tmpLoc.IdDb, tmpLoc.Nome, tmpLoc.Indirizzo, R.drawable.cash_icon_locale));
        }

        return retList;
    }


    //--------------------------------- Gestione spostamenti_______________//

    public static ArrayList<ItemWithId> GetAppListFromMag(String categoria, long idSpostamento, String text){

        // Lists the apparecchi in Costanti.moveApparecchi for a category and a search text. An
        // empty categoria accepts any category; otherwise the category must match ignoring case.
        // The text must appear, ignoring case, in the name, Identificativo or Codice; an empty
        // text matches everything, because every string contains the empty string. The apparecchio
        // whose idDb equals idSpostamento is marked checked.
        ClsMoveApparecchio apparecchioTmp;
        ColMoveApparecchi colMove = new ColMoveApparecchi();
        colMove = Costanti.moveApparecchi;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (colMove.mCol.size() > 0){
            for (int i = 1; i <= colMove.mCol.size();  i++) {
                apparecchioTmp = colMove.mCol.get("MA" + i);
                if ((apparecchioTmp.Categoria.equalsIgnoreCase(categoria)) || (categoria.equals("")) ) {
                    boolean checked = (idSpostamento == apparecchioTmp.idDb) ? true : false;

                    if (containsValue(apparecchioTmp, text)) {
                        list.add(new ItemWithId("MA" + i, apparecchioTmp.Nome, apparecchioTmp.codiceApparecchio(), apparecchioTmp.Icon() ,String.valueOf(apparecchioTmp.idDb), false, checked,apparecchioTmp.Tipo));
                    }

                }
            }
        }else{
            list.add(new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame  ,"" , false ));
        }

        return list;
    }

    /**
     * Case-insensitive substring test of value against the name, then the Identificativo, then the
     * Codice, returning at the first match. With value "ab", a Codice of "XAB1" is enough.
     */
    private static boolean containsValue(ClsMoveApparecchio app, String value){

        String nome = app.Nome.toUpperCase();
        String identificativo = app.Identificativo.toUpperCase();
        String codice = app.Codice.toUpperCase();
        String tmpValue = value.toUpperCase();

        if (nome.contains(tmpValue)) return true;
        if (identificativo.contains(tmpValue)) return true;
        if (codice.contains(tmpValue)) return true;

        return false;
    }

    /**
     * Category-only variant. The categoria must match ignoring case, so an empty categoria matches
     * only apparecchi whose own category is empty.
     */
    public static ArrayList<ItemWithId> GetAppListFromMag(String categoria, long idSpostamento){
        ClsMoveApparecchio apparecchioTmp;
        ColMoveApparecchi colMove = new ColMoveApparecchi();
        colMove = Costanti.moveApparecchi;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (colMove.mCol.size() > 0){
            for (int i = 1; i <= colMove.mCol.size();  i++) {
                apparecchioTmp = colMove.mCol.get("MA" + i);
                if (apparecchioTmp.Categoria.equalsIgnoreCase(categoria)) {

                    boolean checked = (idSpostamento == apparecchioTmp.idDb) ? true : false;

                    list.add(new ItemWithId("MA" + i, apparecchioTmp.Nome, apparecchioTmp.codiceApparecchio(), apparecchioTmp.Icon() ,String.valueOf(apparecchioTmp.idDb), false, checked,apparecchioTmp.Tipo));
                }
            }
        }else{
            list.add(new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame  ,"" , false ));
        }

        return list;
    }


    /**
     * Lists every apparecchio in the shared move collection and marks as checked the one whose
     * idDb equals idSpostamento. The placeholder row is returned only when the collection is
     * empty.
     */
    public static ArrayList<ItemWithId> GetAppListFromMag(long idSpostamento){
        ClsMoveApparecchio apparecchioTmp;
        ColMoveApparecchi colMove = new ColMoveApparecchi();
        colMove = Costanti.moveApparecchi;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (colMove.mCol.size() > 0){
            for (int i = 1; i <= colMove.mCol.size();  i++) {
                apparecchioTmp = colMove.mCol.get("MA" + i);

                boolean checked = (idSpostamento == apparecchioTmp.idDb) ? true : false;

                list.add(new ItemWithId("MA" + i, apparecchioTmp.Nome, apparecchioTmp.codiceApparecchio(), apparecchioTmp.Icon() ,String.valueOf(apparecchioTmp.idDb), false, checked,apparecchioTmp.Tipo));
            }
        }else{
            list.add(new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame  ,"" , false ));
        }

        return list;
    }




    //._____________________ DTL __________________//

    public  static ArrayList<DoubleListItems> GetAppListDTL(ClsLocale tmpLocale, String tmpFiltro){
        // Builds the apparecchi rows of one locale, keyed "A"+i. A non-empty filter keeps only
        // apparecchi that checkFiltro accepts. Each kept apparecchio is refreshed before its
        // values are read, and the amount shown is QuotaEsattore plus ParteLocale, so 80 and 20
        // display as the formatted 100. Apparecchi flagged incassatoDaPortale get the "Incassato
        // da portale" extra.
        String filtro = tmpFiltro;
        ClsApparecchio tmpApparecchio;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (tmpLocale.Apparecchi.Count() > 0) {
            for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
                tmpApparecchio = tmpLocale.Apparecchi.Item("A" + i);

                boolean isOk = true;
                if ( (filtro != null) && (!filtro.isEmpty())){
                    if (!tmpApparecchio.checkFiltro(filtro)){
                        isOk = false;
                    }
                }

                if (isOk){
                    tmpApparecchio.Refresh();
                    String testoPrincipale = addAzioniApparecchio(tmpApparecchio);

                    // Both branches build the same row. The accessoriIncassi setting only decides
                    // whether apparecchi of category "ACC" (ignoring case) are included.
                    if ( Costanti.LocalSetting.accessoriIncassi(Costanti.mainContext) ){
                        DoubleListItems item = new DoubleListItems(tmpApparecchio.Icon(), "", "A" + i, testoPrincipale,  tmpApparecchio.codiceApparecchio(),  tmpApparecchio.StatoAttivitaApp(), tmpApparecchio.ConcessionarioText(), utility.ConvertDoubleGraph(tmpApparecchio.QuotaEsattore() + tmpApparecchio.ParteLocale()));
                        if (tmpApparecchio.incassatoDaPortale()){
                            item.setExtra("Incassato da portale");
                        }
                        list.add(item);
                    }else{
                        if (!tmpApparecchio.Categoria.equalsIgnoreCase("ACC")) {
                            DoubleListItems item = new DoubleListItems(tmpApparecchio.Icon(), "", "A" + i, testoPrincipale, tmpApparecchio.codiceApparecchio(), tmpApparecchio.StatoAttivitaApp(), tmpApparecchio.ConcessionarioText(), utility.ConvertDoubleGraph(tmpApparecchio.QuotaEsattore() + tmpApparecchio.ParteLocale()));
                            if (tmpApparecchio.incassatoDaPortale()){
                                item.setExtra("Incassato da portale");
                            }
                            list.add(item);
                        }
                    }
                }


            }
        }


        return list;
    }


    /**
     * Prefixes the apparecchio name with letters for its pending actions. "A" is added when
     * acconti of type "P" total more than zero, "R" when HopperSaldoRefillSoc is positive, and "S"
     * when IdIncassoSospeso is positive. The letters appear in that order inside brackets, so
     * acconti plus a suspended incasso give "(AS)" before the name. With no actions, the name is
     * returned unchanged.
     */
    private static  String addAzioniApparecchio(ClsApparecchio app){

        String azioni = "";
        if (app.Acconti.Totale("P", 0L) > 0){
            azioni = azioni + "A";
        }
        if (app.HopperSaldoRefillSoc > 0){
            azioni = azioni + "R";
        }
        if (app.IdIncassoSospeso > 0){
            azioni = azioni + "S";
        }
        if (!azioni.equals("")){
            azioni = "(" + azioni + ")";
        }

        azioni = azioni + app.Nome;

        return azioni;
    }

    /**
     * Lists the locale's apparecchi keyed "A"+i with name, code, icon and IdDb, or returns a
     * single placeholder row when there are none.
     */
    public  static ArrayList<ItemWithId> GetAppList(ClsLocale tmpLocale){
        ClsApparecchio apparecchioTmp;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (tmpLocale.Apparecchi.Count() > 0) {
            for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
                apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
                list.add(new ItemWithId("A" + i, apparecchioTmp.Nome, apparecchioTmp.codiceApparecchio(), apparecchioTmp.Icon() ,String.valueOf(apparecchioTmp.IdDb), false, apparecchioTmp.Tipo));
            }
        }else{
            list.add(new ItemWithId("", "Nessun apparecchio presente","",android.R.drawable.btn_default,"", false ));
        }

        return list;
    }

    /**
     * Shorthand returning a new ColApparecchi with every apparecchio of the locale.
     */
    public static ColApparecchi GetAppListCol(ClsLocale tmpLocale){
        return GetAppListCol(tmpLocale, null);
    }

    /**
     * Fills a new ColApparecchi from the locale's apparecchi "A1" to "An". It takes all of them
     * when categoria is null, otherwise only those whose Categoria matches ignoring case.
     */
    public static ColApparecchi GetAppListCol(ClsLocale tmpLocale, String categoria){
        ColApparecchi colApp = new ColApparecchi();
        ClsApparecchio apparecchioTmp;

        for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
            apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
            if (categoria == null) {
                colApp.Add(apparecchioTmp);
            }else{
                if (apparecchioTmp.Categoria.equalsIgnoreCase(categoria)){
                    colApp.Add(apparecchioTmp);
                }
            }

        }


        return colApp;
    }






    /**
     * Search variant. Rows are kept when contaninsText accepts the text, and the apparecchio whose
     * IdDb equals id is marked checked. The placeholder appears only when the locale has no
     * apparecchi, not when the text matches none of them.
     */
    public  static ArrayList<ItemWithId> GetAppList(ClsLocale tmpLocale, long id, String text){
        ClsApparecchio apparecchioTmp;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (tmpLocale.Apparecchi.Count() > 0) {
            for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){

                apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
                boolean checked = (id == apparecchioTmp.IdDb) ? true : false;

                if (contaninsText(apparecchioTmp, text)) {
                    list.add(new ItemWithId("A" + i, apparecchioTmp.Nome, apparecchioTmp.codiceApparecchio(), apparecchioTmp.Icon(), String.valueOf(apparecchioTmp.IdDb), false, checked, apparecchioTmp.Tipo));
                }
            }
        }else{
            list.add(new ItemWithId("", "Nessun apparecchio presente","",android.R.drawable.btn_default,"", false ));
        }

        return list;
    }

    /**
     * Same test as containsValue, but for a locale's apparecchi. An empty text returns true before
     * any field is examined.
     */
    private static  boolean contaninsText(ClsApparecchio app, String value){
        String nome = app.Nome.toUpperCase();
        String identificativo = app.Identificativo.toUpperCase();
        String codice = app.Codice.toUpperCase();
        String tmpValue = value.toUpperCase();

        if (tmpValue.equals("")) return true;

        if (nome.contains(tmpValue)) return true;
        if (identificativo.contains(tmpValue)) return true;
        if (codice.contains(tmpValue)) return true;

        return false;
    }



    /**
     * Builds the attivita screen. Each attivita from "A1" to "An" becomes an "O" row titled with
     * its locale's name, showing the date formatted by FormattaDataDaFile with the pattern
     * yyyy-MM-dd HH:mm and the description; every locale then follows as an "N" row. Each IdLocale
     * is expected to exist in listaLocali, since its Nome is read directly.
     */
    public  static ArrayList<DoubleListItems> GetAttivitaList(){

        ClsAttivita item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (Costanti.attivita != null){
            if (Costanti.attivita.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.attivita.mCol.size(); i ++){
                    item = Costanti.attivita.mCol.get("A" + i);

                    String nomeLocale = Costanti.listaLocali.mCol.get(item.IdLocale).Nome;

                    list.add(new DoubleListItems(R.drawable.attivita, "O", "A" + i, nomeLocale, "DATA: ", UtilityGateway.FormattaDataDaFile(item.Data,"yyyy-MM-dd HH:mm") , "DESCRIZIONE: " , item.Descrizione));
                }
            }else{
                list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
            }
        }else{
            list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
        }

        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            ClsLocaliListItem locItem = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            list.add(new DoubleListItems(locItem.LocaleIcon(), "N", String.valueOf(locItem.IdDb), locItem.Nome, getLocalita(locItem) + locItem.Indirizzo));
        }

        return list;
    }



    /**
     * Filtered variant. Attivita rows are kept when their locale's Nome contains the upper-cased
     * filter, and the description moves to the third column. A placeholder is added if no row
     * remains, and only locali whose Nome contains the filter are appended.
     */
    public static ArrayList<DoubleListItems> GetAttivitaList(String tmpFiltro){

        String filtro = tmpFiltro;
        filtro = filtro.toUpperCase();

        ClsAttivita item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();

        if (Costanti.attivita != null){
            if (Costanti.attivita.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.attivita.mCol.size(); i ++){
                    item = Costanti.attivita.mCol.get("A" + i);

                    String nomeLocale = Costanti.listaLocali.mCol.get(item.IdLocale).Nome;

                    if (nomeLocale.contains(filtro)){
                        list.add(new DoubleListItems(R.drawable.attivita, "O", "A" + i, nomeLocale, "DATA: ", UtilityGateway.FormattaDataDaFile(item.Data,"yyyy-MM-dd HH:mm" ), item.Descrizione , ""));
                    }

                }
            }else{
                list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
            }
        }else{
            list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
        }

        if (list.size() == 0){
            list.add(new DoubleListItems(0, "X", "0", "Nessun Attivita' Disponibile", "Scegliere un locale per inserire una nuova attivita'" ));
        }

        for (int i =1; i <= Costanti.listaLocali.Count(); i++){
            ClsLocaliListItem locItem = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + i));
            if (locItem.Nome.contains(filtro)) {
                list.add(new DoubleListItems(locItem.LocaleIcon(), "N", String.valueOf(locItem.IdDb), locItem.Nome, getLocalita(locItem) + locItem.Indirizzo));
            }
        }


        return list;
    }


    /**
     * Giro variant. It keeps attivita whose IdLocale is in the giro's locali list, then appends,
     * in the giro's order, the giro's locali that exist in listaLocali.
     */
    public static ArrayList<DoubleListItems> GetAttivitaList(ClsGiro tmpGiro){
        ClsAttivita item;
        ArrayList<DoubleListItems> list = new ArrayList<DoubleListItems>();
        ArrayList<Long> listLoc = tmpGiro.GetLocaliList();

        if (Costanti.attivita != null){
            if (Costanti.attivita.mCol.size() > 0) {
                for (int i = 1; i <= Costanti.attivita.mCol.size(); i ++){
                    item = Costanti.attivita.mCol.get("A" + i);

                    String nomeLocale = Costanti.listaLocali.mCol.get(item.IdLocale).Nome;

                    if (listLoc.contains(item.IdLocale)){
                        list.add(new DoubleListItems(R.drawable.attivita, "O", "A" + i, nomeLocale, "DATA: ", UtilityGateway.FormattaDataDaFile(item.Data,"yyyy-MM-dd HH:mm" ), item.Descrizione , ""));
                    }

                }
            }else{
                list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
            }
        }else{
            list.add(new DoubleListItems(0, "X", "0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova") );
        }

        if (list.size() == 0){
            list.add(new DoubleListItems(0, "X", "0", "Nessun Attivita' Disponibile", "Scegliere un locale per inserire una nuova attivita'" ));
        }


        for( int i = 0; i < listLoc.size(); i++){
            ClsLocaliListItem locItem = Costanti.listaLocali.mCol.get(listLoc.get(i));
            if (locItem != null) {
                list.add(new DoubleListItems(locItem.LocaleIcon(), "N", String.valueOf(locItem.IdDb), locItem.Nome, getLocalita(locItem) + locItem.Indirizzo));
            }
        }


        return list;
    }




    /**
     * Spinner of a locale's apparecchi for attivita. When any exist, position 0 is "(Nessuno)"
     * with id 0, so apparecchio "Ak" sits at position k, with its Categoria as the second text.
     * With no apparecchi, only the "Nessun macchinario presente" row with id 0 is returned.
     */
    public static ArrayList<ItemWithId> GetSimpleAppListForSpinnerAtt(ClsLocale tmpLocale){

        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();
        ClsApparecchio apparecchioTmp;

        if (tmpLocale.Apparecchi.Count() > 0) {



            list.add(new ItemWithId(0L, "(Nessuno)", "", android.R.drawable.ic_lock_power_off));

            for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
                apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
                ItemWithId item = new ItemWithId(apparecchioTmp.IdDb, apparecchioTmp.Nome,apparecchioTmp.Categoria, apparecchioTmp.Icon());
                list.add(item);
            }



        }else{
            list.add(new ItemWithId(0L, "Nessun macchinario presente", "", android.R.drawable.btn_default));
        }

        return list;

    }



    /**
     * Plain spinner of the locale's apparecchi by IdDb and name, with "Ak" at position k-1. When
     * there are none, it holds one placeholder row with id 0.
     */
    public  static ArrayList<ItemWithId> GetSimpleAppListForSpinner(ClsLocale tmpLocale){
        ClsApparecchio apparecchioTmp;
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        if (tmpLocale.Apparecchi.Count() > 0) {
            for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
                apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
                list.add(new ItemWithId(apparecchioTmp.IdDb, apparecchioTmp.Nome, apparecchioTmp.Icon()));
            }
        }else{
            list.add(new ItemWithId(0L, "Nessun macchinario presente", android.R.drawable.alert_dark_frame));
        }

        return list;
    }


    /**
     * Urgency choices with ids 0 for Alto, 1 for Medio and 2 for Basso, so each id equals the
     * row's position.
     */
    public  static ArrayList<ItemWithId> GetUrgenzaList(){
        ArrayList<ItemWithId> list = new ArrayList<ItemWithId>();

        list.add(new ItemWithId(0L, "Alto", android.R.drawable.alert_dark_frame));
        list.add(new ItemWithId(1L, "Medio", android.R.drawable.alert_dark_frame));
        list.add(new ItemWithId(2L, "Basso", android.R.drawable.alert_dark_frame));


        return list;
    }

    /**
     * Turns each lettura from "L1" to "Ln" into a row by splitting StringaLetta on "~" and showing
     * fields at indexes 2 and 3 alongside its Tipo. Every stored string must therefore hold at
     * least four fields. Each lettura is also written to the error log under "LETTURA " plus its
     * position.
     */
    public static ArrayList<ItemWithIdMov> GetLettureList (){

        ArrayList<ItemWithIdMov> result = new ArrayList<ItemWithIdMov>();

        ClsLettura tmpValue = new ClsLettura();

        if (Costanti.Letture != null){
            for (int i = 1; i <= Costanti.Letture.mCol.size(); i++){
                tmpValue = Costanti.Letture.mCol.get("L" + i);
                String[] strTmp = tmpValue.StringaLetta.split("\\~");
                ItemWithIdMov item = new ItemWithIdMov("L" + i, strTmp[2], tmpValue.Tipo, strTmp[3], R.drawable.letture_ok_seriale);
                result.add(item);
                Log.e("LETTURA " + i, tmpValue.StringaLetta);
            }
        }
        return result;
    }

    /**
     * Lists the ricambi movements from "R1" to "Rn". A TipoMovimento of exactly "Carico" gets the
     * ricambi_istallo icon, and any other value gets ricambi_prelevo.
     */
    public static ArrayList<ItemWithIdMov> GetRicambiList (){

        ArrayList<ItemWithIdMov>  result = new ArrayList<ItemWithIdMov>();
        ClsRicambio tmpValue;

        if (Costanti.Ricambi != null){
            for (int i = 1; i <= Costanti.Ricambi.mCol.size(); i++){
                tmpValue = Costanti.Ricambi.mCol.get("R" + i);
                if (tmpValue.TipoMovimento.equals("Carico")){
                    result.add(new ItemWithIdMov("R" + i, tmpValue.DataOra, tmpValue.TipoMovimento, tmpValue.CodiceRicambio, R.drawable.ricambi_istallo));
                }else{
                    result.add(new ItemWithIdMov("R" + i, tmpValue.DataOra, tmpValue.TipoMovimento, tmpValue.CodiceRicambio, R.drawable.ricambi_prelevo));
                }


            }
        }

        return result;
    }


    /**
     * Lists the messaggi from "M1" to "Mn" with date, sender and a shortened text. A text longer
     * than 20 characters keeps its first 19 and gains "...", so a 25-character text shows as 22; a
     * text of exactly 20 is shown whole. Direction "OUT" picks the outgoing icon, and any other
     * value picks the incoming one.
     */
    public static ArrayList<ItemWithIdMov> GetMessList (){

        ArrayList<ItemWithIdMov>  result = new ArrayList<ItemWithIdMov>();
        ClsMessaggio tmpValue;

        if (Costanti.messaggi != null){
            for (int i = 1; i <= Costanti.messaggi.mMess.size(); i++){
                tmpValue = Costanti.messaggi.mMess.get("M" + i);
                String messtmp = tmpValue.testo.length() > 20 ? (tmpValue.testo.substring(0, 19) + "...") : tmpValue.testo;
                int icona = tmpValue.direzione.equals("OUT") ? R.drawable.messaggi_out : R.drawable.messaggi_into;
                result.add(new ItemWithIdMov("M" + i, tmpValue.dataOra, tmpValue.mittente, messtmp, icona));
            }
        }

        return result;
    }

    /**
     * Lists the QR codes from "Q1" to "Qn", with the date converted using the pattern dd/MM/yyyy,
     * the type and the identificativo.
     */
    public  static ArrayList<ItemWithIdMov> GetQrCodeList (){

        ArrayList<ItemWithIdMov>  result = new ArrayList<ItemWithIdMov>();
        ClsQrCode tmpValue = new ClsQrCode();

        if (Costanti.QrCode != null){

            for (int i = 1 ; i <= Costanti.QrCode.mCol.size(); i++){

                tmpValue = Costanti.QrCode.Item("Q" + i);
                String dataTmp = utility.convertDatafromFile(tmpValue.Data, "dd/MM/yyyy");
                result.add(new ItemWithIdMov("Q" + i, dataTmp, tmpValue.Tipo, tmpValue.Identificativo, R.drawable.barcode));

            }
        }
        return result;

    }

    /**
     * Narrows GetMovByType to one locale. Each row's ID (its "M"+i key) is looked up again in
     * movimentazioni, and the row is kept only when that record's IdLocale equals idLocale. Rows
     * whose record is not found are dropped.
     */
    public static ArrayList<ItemWithIdMov> getMovimentazioniIdLocale(String tipoMovimentazione, long idLocale) {

        ArrayList<ItemWithIdMov> listMovOrig = GetMovByType(tipoMovimentazione);
        ArrayList<ItemWithIdMov> listMovDest = new ArrayList<ItemWithIdMov>();

        for (int i = 0; i < listMovOrig.size(); i++){
            ClsMovimentazione tmpValue;
            tmpValue = Costanti.movimentazioni.Item( listMovOrig.get(i).getID());
            if (tmpValue != null) {
                if (tmpValue.IdLocale == idLocale) {
                    listMovDest.add(listMovOrig.get(i));
                }
            }
        }


        return listMovDest;
    }




    /**
     * Lists movimentazioni of one type that are not marked deleted. Asking for "P" also brings in
     * every record of type "U", and those are taken even when bDeleted is set. Each row is keyed
     * "M"+i and shows the converted date (empty when the stored date is empty), the locale name or
     * "Nessun locale selezionato" when IdLocale is 0, and the formatted amount.
     */
    public static ArrayList<ItemWithIdMov> GetMovByType(String tipo) {

        ArrayList<ItemWithIdMov> listMov = new ArrayList<ItemWithIdMov>();
        ClsMovimentazione tmpMov = new ClsMovimentazione();
        String strTmp = "";
        String dateTmp = "";
        int iconId = 0;
        ClsLocaliListItem tmpLocale;
        ItemWithIdMov item = null;
        boolean allMov = tipo.equals("P") ? true : false;
        boolean continua;

        for (int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++){
            tmpMov = Costanti.movimentazioni.mCol.get("M" + i );

            continua = false;

            if ((tmpMov.Tipo.equals(tipo)) && (tmpMov.bDeleted == false)){
                continua = true;
            }else if ((allMov) && (tmpMov.Tipo.equals("U"))){
                continua = true;
            }

            if (continua) {
                strTmp = "Nessun locale selezionato";
                if (tmpMov.IdLocale != 0) {
                    strTmp = Costanti.listaLocali.mCol.get(tmpMov.IdLocale).Nome;
                    tmpLocale =  Costanti.listaLocali.mCol.get(tmpMov.IdLocale);
                }
                dateTmp = "";
                if (!tmpMov.Data.equals("")) {
                    dateTmp = utility.convertDatafromFile(tmpMov.Data, "dd/MM/yyyy");
                }

                // The icon is chosen by type. "V", "P" and "S" each have their own icon, and any
                // other type, such as "U", keeps 0.
                iconId = 0;
                iconId = tmpMov.Tipo.equals("V") ? R.drawable.versamenti_ok : iconId;
                iconId = tmpMov.Tipo.equals("P") ? R.drawable.fondi_cassa : iconId;
                iconId = tmpMov.Tipo.equals("S") ? R.drawable.notaspese_ok : iconId;

                item = new ItemWithIdMov("M" + i, dateTmp, strTmp, utility.ConvertDoubleGraph(tmpMov.Importo), iconId);

                listMov.add(item);
            }
        }



        return listMov;
    }


    //------------------------------------------------------------------------------//
    //_______________________ Tools ________________________//
    //-----------------------------------------------------------------------------//
    public static String GetSubString(String text){
        // Shortens a description for display. A text of 25 or more characters becomes its first 22
        // plus "...", so both a 25- and a 40-character text end up 25 characters long. Shorter
        // texts are returned whole, and an empty text becomes "Nessuna descrizione".
        String retValue = "";
        if (text.length() > 0){
            if (text.length() >= 25){
                retValue = text.substring(0, 22) + "...";
            }else{
                retValue = text;
            }
        }else{
            retValue = "Nessuna descrizione";
        }

        return retValue;
    }

    /**
     * Returns the località followed by "-", or an empty string when it is null or empty. Callers
     * prepend it to the address with no space, so a località "Centro" yields "Centro-" followed
     * directly by the address.
     */
    private static String getLocalita(ClsLocaliListItem locale){
        String ret = "";
        if ((locale.Localita != null) && (!locale.Localita.equals(""))) {
            ret = locale.Localita + "-";
        }
        return ret;
    }

    /**
     * Returns the guasti of the current locale as pairs of "G"+i and apparecchio name. A guasto
     * belongs to it when its locale, looked up in listaLocali, has the same IdDb as
     * Costanti.curLocale, so curLocale must be set before calling.
     */
    public static ArrayList<KeyValue> getGuastiByLocale() {

        ClsGuasto guasto;
        ArrayList<KeyValue> listKeyValue = new ArrayList<KeyValue>();

        if ((Costanti.guasti != null) && (Costanti.guasti.mCol.size() > 0)){
            for (int i = 1; i <= Costanti.guasti.mCol.size(); i++){
                guasto =  Costanti.guasti.mCol.get("G" + i );
                if (Costanti.listaLocali.mCol.get(Long.valueOf(guasto.IdLocale)).IdDb == Costanti.curLocale.IdDb) {
                    listKeyValue.add(new KeyValue("G" + i , guasto.getNomeApparecchio()));
                }
            }
        }


        return listKeyValue;
    }

    /**
     * Returns the spostamenti that start or end at Costanti.curLocale, as pairs of "S"+i and the
     * text from getApparecchioFromSpostamento. curLocale must be set before calling.
     */
    public static ArrayList<KeyValue> getSpostamentiByLocale() {
        ClsSpostamento spostamento;
        ArrayList<KeyValue> listKeyValue = new ArrayList<KeyValue>();

        if ((Costanti.spostamenti != null) && (Costanti.spostamenti.mCol.size() > 0)){
            for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i++){
                spostamento =  Costanti.spostamenti.mCol.get("S" + i );
                if ((spostamento.IdDestinazione == Costanti.curLocale.IdDb) || (spostamento.IdProvenienza == Costanti.curLocale.IdDb)) {
                    boolean ok = spostamento.IdDestinazione == Costanti.curLocale.IdDb ? true : false;
                    listKeyValue.add(new KeyValue("S" + i , utility.getApparecchioFromSpostamento(spostamento) ));
                }
            }
        }

        return listKeyValue;
    }

    /**
     * Returns the attivita whose IdLocale equals the IdDb of Costanti.curLocale, as pairs of "A"+i
     * and description. curLocale must be set before calling.
     */
    public static ArrayList<KeyValue> getAttivitaByLocale() {
        ClsAttivita attivita;
        ArrayList<KeyValue> listKeyValue = new ArrayList<KeyValue>();

        if ((Costanti.attivita != null) && (Costanti.attivita.mCol.size() > 0)){
            for (int i = 1; i <= Costanti.attivita.mCol.size(); i++){
                attivita =  Costanti.attivita.mCol.get("A" + i );
                if (attivita.IdLocale == Costanti.curLocale.IdDb) {
                    listKeyValue.add(new KeyValue("A" + i , attivita.Descrizione));
                }
            }
        }

        return listKeyValue;
    }





    /**
     * Shorthand that filters by categoria only, keeping apparecchi in any state.
     */
    public static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale tmpLocale, String categoria){
        return GetAppListArray(tmpLocale, categoria, false);
    }

    /**
     * Shorthand that takes every category and applies only the soloIncassati filter.
     */
    public  static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale tmpLocale, boolean soloIncassati){
        return GetAppListArray(tmpLocale, null, soloIncassati);
    }

    /**
     * Collects the locale's apparecchi in "A1" to "An" order. When categoria is not null, only
     * those of that categoria (ignoring case) are kept; when soloIncassati is true, only those
     * whose StatoAttivita contains "INC". Both filters can apply together, and with null and false
     * every apparecchio is returned.
     */
    public  static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale tmpLocale, String categoria, boolean soloIncassati){
        ArrayList<ClsApparecchio> colApp = new ArrayList<ClsApparecchio>();
        ClsApparecchio apparecchioTmp;

        for ( int i = 1; i <= tmpLocale.Apparecchi.Count(); i++){
            apparecchioTmp = tmpLocale.Apparecchi.Item("A" + i);
            if (categoria == null) {

                if (soloIncassati){
                    if (apparecchioTmp.StatoAttivita().contains("INC")){
                        colApp.add(apparecchioTmp);
                    }
                }else{
                    colApp.add(apparecchioTmp);
                }
            }else{
                if (apparecchioTmp.Categoria.equalsIgnoreCase(categoria)){
                    if (soloIncassati){
                        if (apparecchioTmp.StatoAttivita().contains("INC")){
                            colApp.add(apparecchioTmp);
                        }
                    }else{
                        colApp.add(apparecchioTmp);
                    }
                }
            }

        }


        return colApp;
    }


}
