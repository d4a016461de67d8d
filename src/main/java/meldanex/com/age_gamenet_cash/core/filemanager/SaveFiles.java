/*
 * Persists the app's in-memory data as XML and reads some of it back. Each writer parses a file
 * resolved through SdkTarget30, mostly WORK_FILE, into a DOM, appends or replaces elements built
 * from its argument or from the static collections in Costanti, and writes the whole document back
 * indented. Most work-file writers first call CopyWorkFile, which trims the backup folder and
 * copies the current work file there under a timestamp name. Replace-style methods delete every
 * element of one tag and rebuild it from a collection keyed X1 to X<size>. LoadById, loadLocListWs
 * and saveLicensesValue turn XML back into objects, and failures become false or null.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsRicambio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColAcconti;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsQrCode;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ClsIntervento;
import meldanex.com.age_gamenet_cash.data.locali.ClsLeggeStabilita;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.locali.ColLocaliList;
import meldanex.com.age_gamenet_cash.data.locali.ColSospesi;
import meldanex.com.age_gamenet_cash.data.parameters.ClsMessaggio;
import meldanex.com.age_gamenet_cash.data.setting.LicensesValue;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The class has no fields, so no state carries over between calls: every method re-reads its file
 * from disk. The XML files and the Costanti statics are the only state the methods share.
 */
public class SaveFiles {

    /**
     * Returns false only when reading or copying throws IOException. When the work file reads as
     * empty or null, nothing is copied and the result is still true. Every caller in this class
     * ignores the result, so a failed backup never stops the save that follows.
     */
    private static boolean CopyWorkFile(){

        Date currentDate = new Date();
        // Pruning runs before the new copy is made, so right after this method the folder can hold
        // one file more than the configured maximum; deletOldFile has a worked count.
        deletOldFile();
        // The fields run from year down to second and are zero-padded, so the names sort
        // alphabetically in time order, which deletOldFile relies on. Two backups taken in the
        // same second get the same name, and FileUtils.copyFile then overwrites the earlier one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        String currentDateTimeString = sdf.format(currentDate);
        File origin = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
        File dest = new File(SdkTarget30.getFile(SdkTarget30.BCK_DIR), currentDateTimeString + ".lst");
        File baseBck = SdkTarget30.getFile(SdkTarget30.BCK_DIR);

        // The folder is created only here, after deletOldFile has already looked at it. On the
        // very first backup, pruning therefore finds no folder and does nothing.
        if (!baseBck.exists()) {
            baseBck.mkdirs();
        }

        try {
            // LeggiFile's reader serves only as an emptiness check here. A work file with no
            // content is not copied, so an empty snapshot never takes a slot in the rotation.
            String f = new LeggiFile().xmlToString(origin);
            if(f != null && !f.isEmpty()){
                FileUtils.copyFile(origin, dest);
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Keeps the backup folder at the limit from LocalSetting.getMaxBackup by deleting the names
     * that sort first, which for CopyWorkFile's timestamp names are the oldest. Example: a maximum
     * of 5 with 7 files gives diff 2, so files[0] and files[1] are deleted and 5 remain;
     * CopyWorkFile then adds one, making 6. Any other file placed in the folder is sorted and
     * counted too.
     */
    private static void deletOldFile(){

        File baseBck = SdkTarget30.getFile(SdkTarget30.BCK_DIR);

        if (baseBck.exists()) {

            File[] files = baseBck.listFiles();

            // With zero or one file there is nothing to order, so the sort is skipped and the
            // array keeps listFiles' order.
            if (files != null && files.length > 1) {
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File file1, File file2) {
                        return file1.getName().compareTo(file2.getName());
                    }
                });
            }

            // With a maximum of 0, diff equals the file count and every existing backup is removed
            // before the new copy is written.
            int max = Costanti.LocalSetting.getMaxBackup(Costanti.applicationContext);
            int lenght = files.length;

            if (lenght > max) {
                int diff = lenght - max;
                for (int i = 0; i < diff; i++) {
                    File fileToDel = files[i];
                    // The boolean returned by delete is not checked. A file that cannot be removed
                    // stays, and the folder then holds more than the limit.
                    fileToDel.delete();
                }

            }
        }
    }

    /**
     * Writes the current operator and vehicle, the start and end km values and the device version
     * into single-value tags of the work file, after a backup. The two km tags and DEVICEVERS are
     * optional and are skipped when absent. CURESATTORE and CURMEZZO must exist: if one is
     * missing, item(0) is null and setTextContent throws NullPointerException. None of the catch
     * blocks handles that exception, so it reaches the caller. Checked XML and IO failures are
     * logged and return false.
     */
    public static boolean SaveEsattoreAndAutomezzo(String esattore, String automezzo, String kmStart, String kmEnd, String versioneDispositivo){

        try{
            //Backup del file di lavoro ed eliminazione dei backup in eccesso
            CopyWorkFile();

            //Logging
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio CURESATTORE  &  CURAUTO");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            // xmlToString reads the file into a String, which is re-encoded as UTF-8 bytes for the
            // parser. The same read, parse, edit and transform sequence repeats in most writers
            // below. Because xmlToString drops line breaks, a value that spanned several lines
            // comes back joined on the next round trip.
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // item(0) returns null when the tag does not occur anywhere in the document, and the
            // null checks just below rely on that.
            Node CURMEZZOKMS = doc.getElementsByTagName("CURMEZZOKMS").item(0);
            Node CURMEZZOKME = doc.getElementsByTagName("CURMEZZOKME").item(0);
            Node DEVICEVERS = doc.getElementsByTagName("DEVICEVERS").item(0);

            if (CURMEZZOKMS != null) {
                CURMEZZOKMS.setTextContent(kmStart);
            }
            if(CURMEZZOKME != null){
                CURMEZZOKME.setTextContent(kmEnd);
            }
            if(DEVICEVERS!= null){
                DEVICEVERS.setTextContent(versioneDispositivo);
            }

            Node CURESATTORE = doc.getElementsByTagName("CURESATTORE").item(0);
            CURESATTORE.setTextContent(esattore);

            Node CURMEZZO = doc.getElementsByTagName("CURMEZZO").item(0);
            CURMEZZO.setTextContent(automezzo);

            // Publishes the pair to shared state as esattore, a pipe and automezzo, e.g. "12" and
            // "7" give "12|7". This happens before the file is written, so the value is already
            // set even if the transform then fails.
            Costanti.EsaAut = esattore + "|" + automezzo;

            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // INDENT makes the transformer add line breaks and indentation. The next xmlToString
            // joins those lines again, so only the indentation spaces remain between tags on the
            // following read.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The transform overwrites WORK_FILE, the same path just read. This works because
            // xmlToString has already read the whole file into memory and closed its reader.
            transformer.transform(source, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio CURESATTORE  &  CURAUTO Completato");
            return true;
        } catch (TransformerConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        } catch (ParserConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Appends one MANI record built from the given intervention to the first MAN element of
     * INTERV_FILE, with no backup beforehand. Every Exception is caught, so any failure, including
     * a missing MAN element, is logged and returns false instead of reaching the caller.
     */
    public static boolean UpdateInterventi(ClsIntervento riepiloghiInt)
    {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.INTERV_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // Only the first MAN is used. Nothing is removed, so records from earlier calls
            // accumulate under it in call order.
            Node xMan = doc.getElementsByTagName("MAN").item(0);

            Element xGui = doc.createElement("MANI");

            Element xId = doc.createElement("ID");
            xId.appendChild(doc.createTextNode(riepiloghiInt.IdGuasto));
            xGui.appendChild(xId);

            Element xNome = doc.createElement("NOME");
            xNome.appendChild(doc.createTextNode(riepiloghiInt.NomeMacchina));
            xGui.appendChild(xNome);

            Element xIdApp = doc.createElement("IDAPP");
            xIdApp.appendChild(doc.createTextNode(String.valueOf(riepiloghiInt.IdApparecchio)));
            xGui.appendChild(xIdApp);

            Element xCat = doc.createElement("CAT");
            xCat.appendChild(doc.createTextNode(riepiloghiInt.Categoria));
            xGui.appendChild(xCat);

            Element xDataa = doc.createElement("DATAA");
            xDataa.appendChild(doc.createTextNode(riepiloghiInt.DataApertura));
            xGui.appendChild(xDataa);

            Element xDatac = doc.createElement("DATAC");
            xDatac.appendChild(doc.createTextNode(riepiloghiInt.DataChiusura));
            xGui.appendChild(xDatac);

            Element xDatal = doc.createElement("DATAI");
            xDatal.appendChild(doc.createTextNode(riepiloghiInt.DataIntervento));
            xGui.appendChild(xDatal);

            Element xCod = doc.createElement("CODGUA");
            xCod.appendChild(doc.createTextNode(riepiloghiInt.Codice));
            xGui.appendChild(xCod);

            Element xText = doc.createElement("TEXT");
            xText.appendChild(doc.createTextNode(riepiloghiInt.Descrizione));
            xGui.appendChild(xText);

            Element xTexti = doc.createElement("TEXTI");
            xTexti.appendChild(doc.createTextNode(riepiloghiInt.Intervento));
            xGui.appendChild(xTexti);

            xMan.appendChild(xGui);

            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(SdkTarget30.getFile(SdkTarget30.INTERV_FILE)));
            return true;
        } catch (Exception e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends one LG entry to the first LOGS element of the file the caller passes, with no
     * backup. It returns false without writing when LOGS is absent, returns false after logging
     * when anything throws, and returns true only after a completed write.
     */
    public static boolean saveLog(ClsLogItem log, File file){

        // Goes to standard output, not to the slf4j logger that the rest of this class uses.
        System.out.println("ENTRATO");

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            String content = xmlToString(file);

            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            Node LOGS = doc.getElementsByTagName("LOGS").item(0);
            if(LOGS != null){

                // Maps each getter of the log item to a short tag: D date-time, A action, R
                // reference, T type, VA current value, VP previous value, PR progressive, LA and
                // LO coordinates, CH the value of checkSum().
                Element xL = doc.createElement("LG");

                Element xD = doc.createElement("D");
                xD.appendChild(doc.createTextNode(log.getDataOra()));
                xL.appendChild(xD);

                Element xA = doc.createElement("A");
                xA.appendChild(doc.createTextNode(log.getAzione()));
                xL.appendChild(xA);

                Element xR = doc.createElement("R");
                xR.appendChild(doc.createTextNode(log.getRiferimento()));
                xL.appendChild(xR);

                Element xT = doc.createElement("T");
                xT.appendChild(doc.createTextNode(log.getTipo()));
                xL.appendChild(xT);

                Element xVA = doc.createElement("VA");
                xVA.appendChild(doc.createTextNode(log.getValoreAttuale()));
                xL.appendChild(xVA);

                Element xVP = doc.createElement("VP");
                xVP.appendChild(doc.createTextNode(log.getValorePrecedente()));
                xL.appendChild(xVP);

                Element xPR = doc.createElement("PR");
                xPR.appendChild(doc.createTextNode(String.valueOf(log.getProgressivo())));
                xL.appendChild(xPR);

                Element xLA = doc.createElement("LA");
                xLA.appendChild(doc.createTextNode(log.getLatitudine()));
                xL.appendChild(xLA);

                Element xLO = doc.createElement("LO");
                xLO.appendChild(doc.createTextNode(log.getLongitudine()));
                xL.appendChild(xLO);

                Element xCH = doc.createElement("CH");
                xCH.appendChild(doc.createTextNode(log.checkSum()));
                xL.appendChild(xCH);

                LOGS.appendChild(xL);

                DOMSource source = new DOMSource(doc);
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // The result goes back to the same file that was read, so the caller's file is
                // updated in place.
                transformer.transform(source, new StreamResult(file));

                return true;

            }else{
                // A missing LOGS is reported as false, just like an exception. The caller cannot
                // tell the two cases apart from the return value.
                return false;
            }

        } catch (Exception e) {

            Logger logger = LoggerFactory.getLogger(MainMenu.class);
            logger.error("errore", e);

            e.printStackTrace();
        }

        // Reached only after the catch block above has logged an exception.
        return false;
    }

    /**
     * Backs up the work file and appends a single ATI for the given activity under the first AT,
     * leaving the existing ATI in place. SaveColAttivita writes the same fields but replaces every
     * ATI from Costanti.attivita. A missing AT makes appendChild throw, and the catch-all turns
     * that into false.
     */
    public static boolean SaveAttivita(ClsAttivita at){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio salvataggio attivitita");
            CopyWorkFile();

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // The first AT in document order receives the new record. If there is none, xAt is
            // null and the append at the end of the block throws.
            Node xAt = doc.getElementsByTagName("AT").item(0);

            Element xAti = doc.createElement("ATI");


            Element xIdApp = doc.createElement("APPID");
            xIdApp.appendChild(doc.createTextNode(String.valueOf(at.IdApparecchio)));
            xAti.appendChild(xIdApp);
            //tipo apparecchio
            Element xTipoA = doc.createElement("APPTP");
            xTipoA.appendChild(doc.createTextNode(at.TipoApparecchio));
            xAti.appendChild(xTipoA);
            Element xData = doc.createElement("DATA");
            xData.appendChild(doc.createTextNode(at.Data));
            xAti.appendChild(xData);
            //Descrizione
            Element xText = doc.createElement("TEXT");
            xText.appendChild(doc.createTextNode(at.Descrizione));
            xAti.appendChild(xText);
            ///Id locale
            Element xIdLoc = doc.createElement("IDLOC");
            xIdLoc.appendChild(doc.createTextNode(String.valueOf(at.IdLocale)));
            xAti.appendChild(xIdLoc);
            // id causale
            Element xIdP = doc.createElement("IDPAR");
            xIdP.appendChild(doc.createTextNode(String.valueOf(at.IdCausale)));
            xAti.appendChild(xIdP);
            // progressivo ed altro
            Element Progr = doc.createElement("PROG");
            Progr.appendChild(doc.createTextNode(String.valueOf(at.Progressivo)));
            xAti.appendChild(Progr);
            //tempo impiegato
            Element xTimes = doc.createElement("TIMES");
            xTimes.appendChild(doc.createTextNode(String.valueOf(at.TempoImpiegato)));
            xAti.appendChild(xTimes);
            //sent
            Element SENT = doc.createElement("SENT");
            SENT.appendChild(doc.createTextNode(String.valueOf(at.SENT)));
            xAti.appendChild(SENT);

            // The ATI is attached only after all its children are built, so a failure part-way
            // leaves the document unchanged. The file is not written in that case either.
            xAt.appendChild(xAti);

            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio attivita completato");

            return true;

        } catch (Exception e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves a locale into the work file in place of any earlier record with the same ID.
     * LocExistInWork removes the matching L elements and rewrites the file, then SalvataggioLocale
     * appends a fresh L. Both branches then add the locale to Costanti.LocaliLavorati unless
     * utility.localePresente already reports its IdDb. The exist flag therefore matters here only
     * for the removal it caused, and the result is whatever SalvataggioLocale returns.
     */
    public static boolean SaveLocale(ClsLocale loc){

        // The session flag is cleared before anything is written, so it stays cleared even if the
        // save then fails.
        Costanti.LocalSetting.setSessioneConclusa(Costanti.applicationContext, false);
        // This backup and the one SalvataggioLocale takes each add a snapshot and each prune, so
        // one SaveLocale call uses two of the backup slots.
        CopyWorkFile();
        boolean exist = LocExistInWork(loc);
        if(exist) {
            if(SalvataggioLocale(loc)) {
                if (!utility.localePresente(loc.IdDb)) {
                    // LocaliLavorati is non-null here, because SalvataggioLocale creates it
                    // whenever it returns true.
                    Costanti.LocaliLavorati.Add(loc, false);
                }
                return true;
            }else{
                return false;
            }
        }else{
           if(SalvataggioLocale(loc)){
               if (!utility.localePresente(loc.IdDb)) {
                   Costanti.LocaliLavorati.Add(loc, false);
               }
               return true;
           }else{
               return false;
           }
        }
    }

    /**
     * Appends one LSI with date, type and read string under an LS of the work file. No backup is
     * taken and earlier entries are kept. SaveColLetture instead replaces every LSI and targets
     * the last LS.
     */
    public static boolean SaveLettura(ClsLettura lett){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Lettura");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // LS is also the tag of the stabilità entries that SalvataggioLocale nests under each
            // L/LDS, so item(0) is whichever LS comes first in document order.
            Node LS = doc.getElementsByTagName("LS").item(0);

            Element LSI = doc.createElement("LSI");

            Element xData = doc.createElement("DATA");
            xData.appendChild(doc.createTextNode(lett.DataLettura));
            LSI.appendChild(xData);

            Element Tp = doc.createElement("TP");
            Tp.appendChild(doc.createTextNode(lett.Tipo));
            LSI.appendChild(Tp);

            Element ST = doc.createElement("ST");
            ST.appendChild(doc.createTextNode(lett.StringaLetta));
            LSI.appendChild(ST);

            LS.appendChild(LSI);

            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio lettura completato");
            return true;
        } catch (Exception e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;

        }
    }

    /**
     * Replaces every QRI in the work file with one QRI per entry of Costanti.QrCode, looked up as
     * Q1 to Q<size>; no backup is taken. Items are fetched by number rather than iterated, so the
     * collection's keys are expected to run from Q1 without gaps. Any exception is logged and
     * gives false.
     */
    public static boolean SaveColQrCode(){
        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio QrCode");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // Rimuovi elementi precedenti "QRI"
            NodeList itemsToRemove = doc.getElementsByTagName("QRI");
            // Removal runs from the last index down because getElementsByTagName returns a live
            // list that shrinks as nodes are removed. Counting up over three items would remove
            // index 0, then index 1, which is by then the old third item, and would leave the old
            // second one in place.
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                // Removing through each node's own parent deletes QRI wherever it sits in the
                // document, not only under QR.
                oldNode.getParentNode().removeChild(oldNode);
            }

            // Recupera il nodo "QR"
            Node QRNode = doc.getElementsByTagName("QR").item(0);

            // Inserisci nuovi elementi "QRI" nel file XML
            for(int i = 1; i <= Costanti.QrCode.mCol.size(); i++){
                ClsQrCode item = new ClsQrCode();
                // The keys are built from the size, so with size 3 the loop reads Q1, Q2 and Q3.
                // The output order follows that numbering, not insertion order.
                item = Costanti.QrCode.Item("Q" + i);

                Element QRI = doc.createElement("QRI");


                Element CODE = doc.createElement("CODE");
                CODE.appendChild(doc.createTextNode(item.Identificativo));
                QRI.appendChild(CODE);

                Element DATA = doc.createElement("DATA");
                DATA.appendChild(doc.createTextNode(item.Data));
                QRI.appendChild(DATA);

                Element TP = doc.createElement("TP");
                TP.appendChild(doc.createTextNode(item.Tipo));
                QRI.appendChild(TP);

                Element INFO = doc.createElement("INFO");
                INFO.appendChild(doc.createTextNode(item.Info));
                QRI.appendChild(INFO);

                Element SENT = doc.createElement("SENT");
                SENT.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                QRI.appendChild(SENT);

                // If the document has no QR element, QRNode is null and this append throws on the
                // first item. The catch then returns false, and the in-memory removals are never
                // written.
                QRNode.appendChild(QRI);
            }

            // Salva file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));

            log.info("Salvataggio QrCode Completato");
            return true;

        }catch(Exception ex) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites all MS records in MSG_IN_FILE from Costanti.messaggi.mMess, reading M1 to M<size>,
     * with no backup. The same MSG_IN_FILE is both read and written. Any exception is logged and
     * gives false.
     */
    public static boolean SaveOutMessage(){
        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio OutMessage");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.MSG_IN_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            //rimuovo quelli già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("MS");
            // Runs from the last index down for the same live-list reason as in SaveColQrCode.
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }
            //punto al nodo esistente con duplicati
            Node BS = doc.getElementsByTagName("MSG").item(0);
            //nuovo
            for(int i = 1; i <= Costanti.messaggi.mMess.size(); i++){

                ClsMessaggio item = new ClsMessaggio();
                // A gap in the M numbering makes get return null, and the field reads below then
                // throw. The whole save fails and nothing is written.
                item = Costanti.messaggi.mMess.get("M" + i);

                Element LS = doc.createElement("MS");

                Element delId = doc.createElement("ID");
                delId.appendChild(doc.createTextNode(String.valueOf(item.idMessaggio)));
                LS.appendChild(delId);
                //del DIR
                Element delDir = doc.createElement("DIR");
                delDir.appendChild(doc.createTextNode(item.direzione));
                LS.appendChild(delDir);
                //del DATA
                Element delData = doc.createElement("DATA");
                delData.appendChild(doc.createTextNode(item.dataOra));
                LS.appendChild(delData);
                //del AMBITO
                Element delAmbito = doc.createElement("AMBITO");
                delAmbito.appendChild(doc.createTextNode(item.ambito));
                LS.appendChild(delAmbito);
                //del GEN
                Element delGen = doc.createElement("GEN");
                delGen.appendChild(doc.createTextNode(item.generale));
                LS.appendChild(delGen);
                Element delText = doc.createElement("TEXT");
                delText.appendChild(doc.createTextNode(item.testo));
                LS.appendChild(delText);
                //del IDLOC
                Element delIdLoc = doc.createElement("IDLOC");
                delIdLoc.appendChild(doc.createTextNode(String.valueOf(item.idLocale)));
                LS.appendChild(delIdLoc);
                //del LETTO
                Element delLetto= doc.createElement("LETTO");
                delLetto.appendChild(doc.createTextNode(item.letto));
                LS.appendChild(delLetto);
                 //del MITTENTE
                Element delMit = doc.createElement("MIT");
                delMit.appendChild(doc.createTextNode(item.mittente));
                LS.appendChild(delMit);
                //TIPO
                Element delTipo = doc.createElement("TIPO");
                delTipo.appendChild(doc.createTextNode(item.tipo));
                LS.appendChild(delTipo);
                //sent
                Element delSent = doc.createElement("SENT");
                delSent.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                LS.appendChild(delSent);
                // MSG must exist. Otherwise BS is null, this append throws, and the catch leaves
                // the file as it was.
                BS.appendChild(LS);
            }

            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.MSG_IN_FILE)));

            log.info("Salvataggio OutMessage Completato");
            return true;

        }catch(Exception ex){
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            ex.printStackTrace();

        }
        return false;
    }

    /**
     * Appends one complete L record for the locale to the first LOCALI of the work file, after a
     * backup. The record holds the header fields, an optional bonus block, the block limits,
     * stabilità entries, sospesi, acconti, sconti, onere, cash fields and every apparecchio with
     * its acconti, change and counters. It does not remove an earlier L with the same ID;
     * SaveLocale does that first through LocExistInWork. Only checked exceptions are caught, so a
     * NullPointerException from a null field or a missing LOCALI reaches the caller.
     */
    public static boolean SalvataggioLocale( ClsLocale loc){
        try {
            CopyWorkFile();
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Locale");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);

            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // Only the first LOCALI is used. If it is missing, LOCALI is null and the append near
            // the end throws NullPointerException, which is outside the caught exception types.
            Node LOCALI = doc.getElementsByTagName("LOCALI").item(0);

                    Element LE = doc.createElement("L");

                    Element LESent = doc.createElement("SENT");
                    LESent.appendChild(doc.createTextNode(String.valueOf(loc.SENT)));
                    LE.appendChild(LESent);
                    // ID is the second child, after SENT and before any LS/ID or A/ID nested
                    // further down. Code that takes the first ID descendant of an L, such as
                    // LocExistInWork, therefore gets the locale ID.
                    Element delId= doc.createElement("ID");
                    delId.appendChild(doc.createTextNode(String.valueOf(loc.IdDb)));
                    LE.appendChild(delId);
                    Element delprinted = doc.createElement("PRINTED");
                    delprinted.appendChild(doc.createTextNode(String.valueOf(loc.printed)));
                    LE.appendChild(delprinted);
                    Element delProgS = doc.createElement("PROGRSTAMPA");
                    delProgS.appendChild(doc.createTextNode(String.valueOf(loc.progressivoScontrino)));
                    LE.appendChild(delProgS);

                    Element delNom = doc.createElement("NOME");
                    delNom.appendChild(doc.createTextNode(loc.Nome));
                    LE.appendChild(delNom);

                    Element delVes = doc.createElement("VESE");
                    delVes.appendChild(doc.createTextNode(loc.Vese));
                    LE.appendChild(delVes);

                    Element delSOC = doc.createElement("RAGSOC");
                    delSOC.appendChild(doc.createTextNode(loc.Denominazione));
                    LE.appendChild(delSOC);

                    Element delIDSOC = doc.createElement("IDSOC");
                    delIDSOC.appendChild(doc.createTextNode(String.valueOf(loc.IdSocieta)));
                    LE.appendChild(delIDSOC);

                    Element delInd = doc.createElement("IND");
                    delInd.appendChild(doc.createTextNode(loc.Indirizzo));
                    LE.appendChild(delInd);

                    Element delCap = doc.createElement("CAP");
                    delCap.appendChild(doc.createTextNode(loc.CAP));
                    LE.appendChild(delCap);

                    Element delProv = doc.createElement("PROV");
                    delProv.appendChild(doc.createTextNode(loc.Provincia));
                    LE.appendChild(delProv);

                    Element delPI = doc.createElement("PIVA");
                    delPI.appendChild(doc.createTextNode(loc.PI));
                    LE.appendChild(delPI);

                    Element delIndiFIS = doc.createElement("INDL");
                    delIndiFIS.appendChild(doc.createTextNode(loc.IndirizzoFiscale));
                    LE.appendChild(delIndiFIS);

                    Element delLocIta = doc.createElement("LOCALIITA");
                    delLocIta.appendChild(doc.createTextNode(loc.Localita));
                    LE.appendChild(delLocIta);

                    Element delLocFis = doc.createElement("LOCALITAL");
                    delLocFis.appendChild(doc.createTextNode(loc.LocalitaFiscale));
                    LE.appendChild(delLocFis);

                    Element delIBAN = doc.createElement("IBAN");
                    delIBAN.appendChild(doc.createTextNode(loc.IBAN));
                    LE.appendChild(delIBAN);

                    Element delZonas = doc.createElement("ZONA");
                    delZonas.appendChild(doc.createTextNode(loc.Zona));
                    LE.appendChild(delZonas);

                    Element delBarks = doc.createElement("BARCODE");
                    delBarks.appendChild(doc.createTextNode(loc.BarCode));
                    LE.appendChild(delBarks);

                    Element delTell = doc.createElement("TEL");
                    delTell.appendChild(doc.createTextNode(loc.Telefono));
                    LE.appendChild(delTell);

                    Element delCell = doc.createElement("CELL");
                    delCell.appendChild(doc.createTextNode(loc.SMSNumber));
                    LE.appendChild(delCell);

                    Element delMail = doc.createElement("EMAIL");
                    delMail.appendChild(doc.createTextNode(loc.Email));
                    LE.appendChild(delMail);

                    Element delChiu = doc.createElement("CHIUSURA");
                    delChiu.appendChild(doc.createTextNode(loc.Chiusura));
                    LE.appendChild(delChiu);

                    Element DataIncS = doc.createElement("DATAINC");
                    DataIncS.appendChild(doc.createTextNode(loc.DataIncasso));
                    LE.appendChild(DataIncS);

                    Element DATAINCPREC = doc.createElement("DATAINCPREC");
                    DATAINCPREC.appendChild(doc.createTextNode(loc.DataIncassoPrecedente));
                    LE.appendChild(DATAINCPREC);

                    Element TUTTO7 = doc.createElement("INCTUTTO7");
                    TUTTO7.appendChild(doc.createTextNode(String.valueOf(loc.bIncassaTuttoComma7)));
                    LE.appendChild(TUTTO7);

                    Element Percnet = doc.createElement("PERNETTO");
                    Percnet.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeSulNetto)));
                    LE.appendChild(Percnet);

                    Element PREL = doc.createElement("PRELEVATUTTO");
                    PREL.appendChild(doc.createTextNode(String.valueOf(loc.bPrelevaTutto)));
                    LE.appendChild(PREL);

                    Element ALTRI = doc.createElement("PERCALTRI");
                    ALTRI.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeAltri)));
                    LE.appendChild(ALTRI);

                    Element PC6 = doc.createElement("PERCC6");
                    PC6.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeC6)));
                    LE.appendChild(PC6);

                    Element PRETE = doc.createElement("PERCRETE");
                    PRETE.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeRete)));
                    LE.appendChild(PRETE);

                    Element PHOP = doc.createElement("PERCHOPPER");
                    PHOP.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeHopper)));
                    LE.appendChild(PHOP);

                    Element IDPROF = doc.createElement("IDPROFILO");
                    IDPROF.appendChild(doc.createTextNode(String.valueOf(loc.IdProfilo)));
                    LE.appendChild(IDPROF);

                    Element NOTE = doc.createElement("NOTE");
                    NOTE.appendChild(doc.createTextNode(String.valueOf(loc.Note)));
                    LE.appendChild(NOTE);

                    // An empty Latitudine or longitudine is replaced by "0" on the caller's own
                    // object, so the change persists after the save. A null value makes equals
                    // throw instead.
                    if(loc.Latitudine.equals(""))
                        loc.Latitudine = "0";

                    if(loc.longitudine.equals(""))
                        loc.longitudine = "0";

                    Element Lat = doc.createElement("LAT");
                    Lat.appendChild(doc.createTextNode(String.valueOf(loc.Latitudine)));
                    LE.appendChild(Lat);

                    Element Long = doc.createElement("LONG");
                    Long.appendChild(doc.createTextNode(String.valueOf(loc.longitudine)));
                    LE.appendChild(Long);


                    // The bonus block is written only when bonusTipo is set. BNTPR packs four
                    // values joined by pipes, e.g. "T", "R", "C" and "S" become "T|R|C|S".
                    // LoadById splits this text back and takes as many parts as are present.
                    if(loc.bonusTipo != null && !loc.bonusTipo.isEmpty()){
                        Element BNPRO = doc.createElement("BNPRO");
                        BNPRO.appendChild(doc.createTextNode(String.valueOf(loc.bonusProfile)));
                        LE.appendChild(BNPRO);
                        Element BNTPR = doc.createElement("BNTPR");
                        BNTPR.appendChild(doc.createTextNode(loc.bonusTipo + "|" + loc.bonusRipartizione + "|" + loc.bonusCopertura + "|" + loc.bonusStatus));
                        LE.appendChild(BNTPR);
                        Element BNER = doc.createElement("BNER");
                        BNER.appendChild(doc.createTextNode(String.valueOf(loc.bonusErogato)));
                        LE.appendChild(BNER);
                        Element BNVL = doc.createElement("BNVL");
                        BNVL.appendChild(doc.createTextNode(String.valueOf(loc.bonusVolte)));
                        LE.appendChild(BNVL);
                        Element BNMXV = doc.createElement("BNMXV");
                        BNMXV.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxVolte)));
                        LE.appendChild(BNMXV);
                        Element BNMXI = doc.createElement("BNMXI");
                        BNMXI.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxImporto)));
                        LE.appendChild(BNMXI);
                        Element BNMXS = doc.createElement("BNMXS");
                        BNMXS.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxSingle)));
                        LE.appendChild(BNMXS);
                        Element BNMXP = doc.createElement("BNMXP");
                        BNMXP.appendChild(doc.createTextNode(String.valueOf(loc.bonusPercentualIN)));
                        LE.appendChild(BNMXP);
                    }
                    //blocchi
                    Element BLON = doc.createElement("BLON");
                    BLON.appendChild(doc.createTextNode(String.valueOf(loc.bloccoOn)));
                    LE.appendChild(BLON);

                    Element BLSOS = doc.createElement("BLSOS");
                    BLSOS.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSos)));
                    LE.appendChild(BLSOS);

                    Element BLSCO = doc.createElement("BLSCO");
                    BLSCO.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSco)));
                    LE.appendChild(BLSCO);

                    Element BLSCA = doc.createElement("BLSCA");
                    BLSCA.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSca)));
                    LE.appendChild(BLSCA);

                    Element BLBON = doc.createElement("BLBON");
                    BLBON.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoBon)));
                    LE.appendChild(BLBON);

                    Element BLBNF = doc.createElement("BLBNF");
                    BLBNF.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoBnf)));
                    LE.appendChild(BLBNF);

                    Element BLCNT = doc.createElement("BLCNT");
                    BLCNT.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoCnt)));
                    LE.appendChild(BLCNT);

                    Element BLACC = doc.createElement("BLACC");
                    BLACC.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoAcc)));
                    LE.appendChild(BLACC);

                    //PARAMETR LEGGE STABILITA
                    Element LDS = doc.createElement("LDS");
                    // Null entries are skipped here. Unlike addLocale, entries with id 0 are still
                    // written.
                    for (int j = 0; j < loc.leggeStabilita.count(); j++)
                    {
                        ClsLeggeStabilita item = loc.leggeStabilita.itemIndex(j);
                        if(item == null) {
                            continue;
                        }
                        Element LS = doc.createElement("LS");

                        Element xId = doc.createElement("ID");
                        xId.appendChild(doc.createTextNode(String.valueOf(item.id)));
                        LS.appendChild(xId);

                        Element xFk = doc.createElement("FK");
                        xFk.appendChild(doc.createTextNode(String.valueOf(item.fkStabilita)));
                        LS.appendChild(xFk);

                        Element xDeb = doc.createElement("DEB");
                        xDeb.appendChild(doc.createTextNode(String.valueOf(item.debito)));
                        LS.appendChild(xDeb);

                        Element xVer = doc.createElement("VER");
                        xVer.appendChild(doc.createTextNode(String.valueOf(item.versato)));
                        LS.appendChild(xVer);

                        Element xStop = doc.createElement("STOP");
                        xStop.appendChild(doc.createTextNode(String.valueOf(item.limitaAccumulo)));
                        LS.appendChild(xStop);

                        Element xTPRC = doc.createElement("TPRC");
                        xTPRC.appendChild(doc.createTextNode(String.valueOf(item.tipoRecupero)));
                        LS.appendChild(xTPRC);

                        Element xTPCL = doc.createElement("TPCL");
                        xTPCL.appendChild(doc.createTextNode(String.valueOf(item.tipoCalcolo)));
                        LS.appendChild(xTPCL);

                        Element xVACL = doc.createElement("VACL");
                        xVACL.appendChild(doc.createTextNode(String.valueOf(item.valoreCalcolo)));
                        LS.appendChild(xVACL);

                        Element xCONC = doc.createElement("CONC");
                        xCONC.appendChild(doc.createTextNode(String.valueOf(item.concessionarioCode)));
                        LS.appendChild(xCONC);

                        LDS.appendChild(LS);
                    }

                    LE.appendChild(LDS);

                    // SCRITTURA SOSPESI
                    ArrayList<String> sospesiWriten = new ArrayList<>();

                    Element SP = doc.createElement("SOSP");
                    // Whatever clearEmpty removes is removed from loc.Sospesi itself, not from a
                    // copy, before the loop reads the collection.
                    loc.Sospesi.clearEmpty();
                    for (String key : loc.Sospesi.mCol.keySet()) {
                        ClsSospeso appoggio = new ClsSospeso();
                        appoggio = loc.Sospesi.Item(key);

                        // Example: two sospesi of a type other than P or D, each with Importo 10
                        // and the same GetKey(), produce one SOSPI. Such a sospeso with Importo 0
                        // produces none, while a P with Importo 0 is still written.
                        boolean correttoDaCaricare = false;

                        // i tipi P e D vengono sempre scritti, gli altri solo se non nulli e non duplicati
                        if(appoggio.Tipo.equals("P") || appoggio.Tipo.equals("D")){
                            correttoDaCaricare=true;
                        }else {
                            if (appoggio.Importo != 0 && !sospesiWriten.contains(appoggio.GetKey())) {
                                sospesiWriten.add(appoggio.GetKey());
                                correttoDaCaricare = true;
                            }
                        }

                        String tipoS = appoggio.Tipo;
                        String cod = String.valueOf(appoggio.IdCausale);
                        String impS = utility.ConvertDouble(appoggio.Importo);

                        if(correttoDaCaricare) {

                            Element SPI = doc.createElement("SOSPI");

                            Element xTP = doc.createElement("TP");
                            xTP.appendChild(doc.createTextNode(tipoS));
                            SPI.appendChild(xTP);

                            Element xImp = doc.createElement("IMP");
                            xImp.appendChild(doc.createTextNode(impS));
                            SPI.appendChild(xImp);

                            String Idpar;
                            // IDPAR holds Categoria when it is non-zero and IdCausale otherwise.
                            // Categoria 3 with IdCausale 17 writes "3"; Categoria 0 with IdCausale
                            // 17 writes "17".
                            if (appoggio.Categoria != 0)
                                Idpar = String.valueOf(appoggio.Categoria);
                            else
                                Idpar = String.valueOf(appoggio.IdCausale);

                            Element xIdCausale = doc.createElement("IDPAR");
                            xIdCausale.appendChild(doc.createTextNode(Idpar));
                            SPI.appendChild(xIdCausale);

                            Element xData = doc.createElement("DATA");
                            xData.appendChild(doc.createTextNode(appoggio.Data));
                            SPI.appendChild(xData);

                            Element xMacro = doc.createElement("MACRO");
                            xMacro.appendChild(doc.createTextNode(String.valueOf(appoggio.Macro)));
                            SPI.appendChild(xMacro);

                            Element xIdSocieta = doc.createElement("IDSOC");
                            xIdSocieta.appendChild(doc.createTextNode(String.valueOf(appoggio.IdSocieta)));
                            SPI.appendChild(xIdSocieta);

                            Element xProg = doc.createElement("PROG");
                            xProg.appendChild(doc.createTextNode(String.valueOf(appoggio.Progressivo)));
                            SPI.appendChild(xProg);

                            SP.appendChild(SPI);
                        }
                    }
                    LE.appendChild(SP);

                    // SCRITTURA ACCONTI
                    ArrayList<String> accontiWriten = new ArrayList<>();


                    Element ACC = doc.createElement("ACC");
                    // Only acconti whose accontoCorretto() returns true are written.
                    for (String key : loc.Acconti.mCol.keySet())
                    {
                        ClsAcconto app = new ClsAcconto();
                        app = loc.Acconti.Item(key);
                        if (!accontiWriten.contains(key) && app.accontoCorretto())
                        {
                            accontiWriten.add(key);

                            String amc = app.Tipo;
                            String imp = utility.ConvertDouble(app.Importo);

                            Element ACCI = doc.createElement("ACCI");

                            Element xId = doc.createElement("ID");
                            xId.appendChild(doc.createTextNode(String.valueOf(app.ID)));
                            ACCI.appendChild(xId);

                            Element xIsLocale = doc.createElement("ISLOC");
                            // ISLOC is an empty marker element. When LoadById runs with isLoc
                            // false, it keeps only the ACCI that carry this marker, which
                            // separates these locale-level acconti from the apparecchio acconti
                            // written later without it.
                            xIsLocale.appendChild(doc.createTextNode(""));
                            ACCI.appendChild(xIsLocale);

                            Element xData = doc.createElement("DATA");
                            xData.appendChild(doc.createTextNode(app.Data));
                            ACCI.appendChild(xData);

                            Element xTP = doc.createElement("TP");
                            xTP.appendChild(doc.createTextNode(amc));
                            ACCI.appendChild(xTP);

                            Element xImp = doc.createElement("IMP");
                            xImp.appendChild(doc.createTextNode(imp));
                            ACCI.appendChild(xImp);

                            Element xIdSoc = doc.createElement("IDSOC");
                            xIdSoc.appendChild(doc.createTextNode(String.valueOf(app.IdSocieta)));
                            ACCI.appendChild(xIdSoc);

                            Element xProg = doc.createElement("PROG");
                            xProg.appendChild(doc.createTextNode(String.valueOf(app.Progressivo)));
                            ACCI.appendChild(xProg);

                            ACC.appendChild(ACCI);
                        }
                    }
                    LE.appendChild(ACC);

                    // SCRITTURA SCONTI
                    ArrayList<String> scontiWriten = new ArrayList<>();


                    Element SCO = doc.createElement("SCO");
                    for (String key : loc.Sconti.mCol.keySet())
                    {
                        if (!accontiWriten.contains(key))
                        {
                            accontiWriten.add(key);
                            ClsSconto item = new ClsSconto();
                            item = loc.Sconti.Item(key);

                            String tipoS = item.Tipo;
                            String codS = String.valueOf(item.IdConcessionario);
                            String idsoc = String.valueOf(item.IdSocieta);
                            String impS = utility.ConvertDouble(item.Importo);
                            String prog = String.valueOf(item.Progressivo);
                            String cod = String.valueOf(item.IdCausale);

                            Element SCOI = doc.createElement("SCOI");

                            Element xTP = doc.createElement("TP");
                            xTP.appendChild(doc.createTextNode(tipoS));
                            SCOI.appendChild(xTP);

                            Element xIDCON = doc.createElement("IDCON");
                            xIDCON.appendChild(doc.createTextNode(codS));
                            SCOI.appendChild(xIDCON);

                            Element xImp = doc.createElement("IMP");
                            xImp.appendChild(doc.createTextNode(impS));
                            SCOI.appendChild(xImp);

                            Element xIdSoc = doc.createElement("IDSOC");
                            xIdSoc.appendChild(doc.createTextNode(idsoc));
                            SCOI.appendChild(xIdSoc);

                            Element xId = doc.createElement("IDCAU");
                            xId.appendChild(doc.createTextNode(cod));
                            SCOI.appendChild(xId);

                            // IdCausale is written twice, under IDCAU and under CAI, with the same
                            // text.
                            Element xCai = doc.createElement("CAI");
                            xCai.appendChild(doc.createTextNode(cod));
                            SCOI.appendChild(xCai);

                            Element xProg = doc.createElement("PROG");
                            xProg.appendChild(doc.createTextNode(prog));
                            SCOI.appendChild(xProg);

                            Element xIdBP = doc.createElement("IDBP");
                            xIdBP.appendChild(doc.createTextNode(String.valueOf(item.idBonusProfile)));
                            SCOI.appendChild(xIdBP);


                            SCO.appendChild(SCOI);
                        }
                    }
                    LE.appendChild(SCO);


                    // SCRITTURA ONERE ADESIONE
                    Element ONLOC = doc.createElement("ONLOC");
                    // The onere is written as a TIPO and VALORE pair inside ONLOC. LoadById reads
                    // ONLOC only when it is present.
                    Element TIPO = doc.createElement("TIPO");
                    Element VALORE = doc.createElement("VALORE");

                    TIPO.appendChild(doc.createTextNode(String.valueOf(loc.getTipoOnere())));
                    // toPlainString avoids exponent notation, e.g. a BigDecimal of 1E+3 is written
                    // as "1000", so the text is an ordinary decimal that new BigDecimal parses
                    // back.
                    VALORE.appendChild(doc.createTextNode(loc.getValoreOnere().toPlainString()));

                    ONLOC.appendChild(TIPO);
                    ONLOC.appendChild(VALORE);

                    LE.appendChild(ONLOC);

                    Element FONDOCLIENTE = doc.createElement("FONDOCLI");
                    FONDOCLIENTE.appendChild(doc.createTextNode(String.valueOf(loc.fondoPressoCliente)));
                    LE.appendChild(FONDOCLIENTE);
                    // MONLOG and its two children are always built, but the element is attached
                    // only when monetaLogoraAttivo is set. For other locales the element is absent
                    // from the file.
                    Element MONLOG = doc.createElement("MONLOG");
                    Element DENFAL = doc.createElement("DENFAL");
                    DENFAL.appendChild(doc.createTextNode(String.valueOf(loc.denaroFalso)));
                    Element DENLOG = doc.createElement("DENLOG");
                    DENLOG.appendChild(doc.createTextNode(String.valueOf(loc.denaroLogoro)));
                    MONLOG.appendChild(DENFAL);
                    MONLOG.appendChild(DENLOG);
                    if (loc.monetaLogoraAttivo)
                        LE.appendChild(MONLOG);


                    // SCRITTURA APPARECCHI
                    Element APP = doc.createElement("APP");
                    // Apparecchi are read as A1 to A<Count()>, so the key numbering, not insertion
                    // order, decides their order in the file.
                    for (int i = 1; i <= loc.Apparecchi.Count(); i++)
                    {
                        String key = "A" + i;
                        ClsApparecchio item = new ClsApparecchio();
                        item = loc.Apparecchi.Item(key);

                        Element A = doc.createElement("A");
                        // IDINSO is written only for a positive IdIncassoSospeso. A reader that
                        // uses GetLongXml, as LoadById does, turns a missing IDINSO into 0, so 0
                        // and negative values both come back as 0.
                        if(item.IdIncassoSospeso > 0){
                            Element IDINSO = doc.createElement("IDINSO");
                            IDINSO.appendChild(doc.createTextNode(String.valueOf(item.IdIncassoSospeso)));
                            A.appendChild(IDINSO);
                        }

                        Element ID = doc.createElement("ID");
                        ID.appendChild(doc.createTextNode(String.valueOf(item.IdDb)));
                        A.appendChild(ID);

                        Element Nome = doc.createElement("NOME");
                        Nome.appendChild(doc.createTextNode(item.Nome));
                        A.appendChild(Nome);

                        Element NOCON = doc.createElement("NOCON");
                        NOCON.appendChild(doc.createTextNode(String.valueOf(item.NoConteggio)));
                        A.appendChild(NOCON);

                        Element LETAUT = doc.createElement("LETAUT");
                        LETAUT.appendChild(doc.createTextNode(String.valueOf(item.LetturaAutomatica)));
                        A.appendChild(LETAUT);

                        Element Code = doc.createElement("CODE");
                        Code.appendChild(doc.createTextNode(item.Codice));
                        A.appendChild(Code);

                        Element IDF = doc.createElement("IDENT");
                        IDF.appendChild(doc.createTextNode(item.Identificativo));
                        A.appendChild(IDF);

                        Element NO = doc.createElement("NO");
                        NO.appendChild(doc.createTextNode(item.NullaOsta));
                        A.appendChild(NO);

                        Element comma = doc.createElement("COMMA");
                        comma.appendChild(doc.createTextNode(item.CommaXml() + ""));
                        A.appendChild(comma);

                        Element CHKCH = doc.createElement("CHKCH");
                        CHKCH.appendChild(doc.createTextNode(String.valueOf(item.changeVerificato)));
                        A.appendChild(CHKCH);

                        Element CHKCHDT = doc.createElement("CHKCHDT");
                        CHKCHDT.appendChild(doc.createTextNode(item.dataVerificato));
                        A.appendChild(CHKCHDT);

                        Element UTLLO = doc.createElement("UTLLO");
                        UTLLO.appendChild(doc.createTextNode(String.valueOf(item.utileLordo)));
                        A.appendChild(UTLLO);

                        Element NOTEA = doc.createElement("NOTE");
                        NOTEA.appendChild(doc.createTextNode(item.note));
                        A.appendChild(NOTEA);

                        Element CAtt = doc.createElement("CAT");
                        CAtt.appendChild(doc.createTextNode(item.Categoria));
                        A.appendChild(CAtt);

                        Element TP = doc.createElement("TP");
                        TP.appendChild(doc.createTextNode(String.valueOf(item.TipoXml())));
                        A.appendChild(TP);

                        Element DTUINC = doc.createElement("DTUINC");
                        DTUINC.appendChild(doc.createTextNode(item.DataUltimoIncasso));
                        A.appendChild(DTUINC);

                        Element DTINC = doc.createElement("DTINC");
                        DTINC.appendChild(doc.createTextNode(item.DataIncasso));
                        A.appendChild(DTINC);

                        Element DTINST = doc.createElement("DTINST");
                        DTINST.appendChild(doc.createTextNode(item.DataInstallazione));
                        A.appendChild(DTINST);

                        Element DTLETT = doc.createElement("DTLETT");
                        DTLETT.appendChild(doc.createTextNode(item.DataLetturaConcessionario));
                        A.appendChild(DTLETT);

                        Element TPINC = doc.createElement("TPINC");
                        TPINC.appendChild(doc.createTextNode(String.valueOf(item.TipoIncasso)));
                        A.appendChild(TPINC);

                        Element IDSOC = doc.createElement("IDSOC");
                        IDSOC.appendChild(doc.createTextNode(String.valueOf(item.IdSocieta)));
                        A.appendChild(IDSOC);

                        Element IDASS = doc.createElement("IDASS");
                        IDASS.appendChild(doc.createTextNode(String.valueOf(item.idAssociato)));
                        A.appendChild(IDASS);

                        Element IDCON = doc.createElement("IDCON");
                        IDCON.appendChild(doc.createTextNode(String.valueOf(item.IdConcessionario)));
                        A.appendChild(IDCON);

                        Element RETE = doc.createElement("PERRETE");
                        RETE.appendChild(doc.createTextNode(utility.ConvertDouble(item.PercRete)));
                        A.appendChild(RETE);

                        Element PERCNET = doc.createElement("PERCNETTO");
                        PERCNET.appendChild(doc.createTextNode(item.PercNettoXml() + ""));
                        A.appendChild(PERCNET);

                        Element PREUA = doc.createElement("PREU");
                        PREUA.appendChild(doc.createTextNode(String.valueOf(item.PercTassePreu)));
                        A.appendChild(PREUA);

                        Element AAMS = doc.createElement("AAMS");
                        AAMS.appendChild(doc.createTextNode(String.valueOf(item.PerTasseAAMS)));
                        A.appendChild(AAMS);

                        Element PROG = doc.createElement("PROG");
                        PROG.appendChild(doc.createTextNode(String.valueOf(item.progressivo)));
                        A.appendChild(PROG);

                        Element PERDIV = doc.createElement("PERDIV");
                        PERDIV.appendChild(doc.createTextNode(String.valueOf(item.PercDivisione)));
                        A.appendChild(PERDIV);

                        Element RETFISSO = doc.createElement("RETEFISSO");
                        RETFISSO.appendChild(doc.createTextNode(String.valueOf(item.ReteImportoFisso)));
                        A.appendChild(RETFISSO);

                        Element RETETP = doc.createElement("RETETIPO");
                        RETETP.appendChild(doc.createTextNode(String.valueOf(item.ReteXml())));
                        A.appendChild(RETETP);

                        Element DISCAS = doc.createElement("DISCAS");
                        DISCAS.appendChild(doc.createTextNode(utility.ConvertDouble(item.DisplayCassetto)));
                        A.appendChild(DISCAS);

                        Element DISHOP = doc.createElement("DISHOP");
                        DISHOP.appendChild(doc.createTextNode(utility.ConvertDouble(item.DisplaySaldoHopper)));
                        A.appendChild(DISHOP);

                        Element HID = doc.createElement("HID");
                        HID.appendChild(doc.createTextNode(item.HopperId));
                        A.appendChild(HID);

                        Element HSS = doc.createElement("HSS");
                        HSS.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoSoc)));
                        A.appendChild(HSS);

                        Element HSL = doc.createElement("HSL");
                        HSL.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoLoc)));
                        A.appendChild(HSL);

                        Element HRS = doc.createElement("HRS");
                        HRS.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoRefillSoc)));
                        A.appendChild(HRS);

                        Element HRL = doc.createElement("HRL");
                        HRL.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoRefillLoc)));
                        A.appendChild(HRL);

                        Element HCON = doc.createElement("HOPCONT");
                        HCON.appendChild(doc.createTextNode(String.valueOf(item.HopperContato)));
                        A.appendChild(HCON);

                        Element REFL = doc.createElement("REFL");
                        REFL.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillLocale)));
                        A.appendChild(REFL);

                        Element REFS = doc.createElement("REFS");
                        REFS.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillSocieta)));
                        A.appendChild(REFS);

                        Element REFPA = doc.createElement("REFPA");
                        REFPA.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillPagati)));
                        A.appendChild(REFPA);

                        Element idScarto = doc.createElement("IDSCARTO");
                        idScarto.appendChild(doc.createTextNode(String.valueOf(item.getIdScarto())));
                        A.appendChild(idScarto);

                        Element SCARTO = doc.createElement("SCARTO");
                        SCARTO.appendChild(doc.createTextNode(utility.ConvertDouble(item.Scarto)));
                        A.appendChild(SCARTO);

                        Element BONUS = doc.createElement("BONUS");
                        BONUS.appendChild(doc.createTextNode(utility.ConvertDouble(item.Bonus)));
                        A.appendChild(BONUS);

                        Element HOPCOLO = doc.createElement("HCLO");
                        HOPCOLO.appendChild(doc.createTextNode(String.valueOf(item.HopperChiuso)));
                        A.appendChild(HOPCOLO);


                        Element APPACC = doc.createElement("ACC");
                        // Apparecchio acconti carry only TP and IMP, with no ISLOC. Because their
                        // ACCI sits under A/ACC, LoadById's locale-level pass skips them by
                        // finding the grandparent named A.
                        for ( String keyacc : item.Acconti.mCol.keySet()){
                            ClsAcconto appacconto = new ClsAcconto();
                            if(item.Acconti.KeyExist(keyacc)){
                                appacconto = item.Acconti.Item(keyacc);
                                Element AI = doc.createElement("ACCI");

                                Element aTipo = doc.createElement("TP");
                                aTipo.appendChild(doc.createTextNode(appacconto.Tipo));
                                AI.appendChild(aTipo);

                                Element aImporto = doc.createElement("IMP");
                                aImporto.appendChild(doc.createTextNode(utility.ConvertDouble(appacconto.Importo)));
                                AI.appendChild(aImporto);

                                APPACC.appendChild(AI);
                            }
                        }
                        A.appendChild(APPACC);


                        Element APPCHA = doc.createElement("CHA");

                        // Change entries are reached in two steps. The positional key I<j> is
                        // translated through mIndex into the real key, and the entry is written
                        // only if KeyExist confirms that key.
                        for(int j = 1; j <= item.Change.Count(); j++){

                            ClsChange change = new ClsChange();
                            String cambio = "I" + j;
                            cambio = item.Change.mIndex.get(cambio);
                            if(item.Change.KeyExist(cambio)){
                                change = item.Change.Item(cambio);
                                Element CHAI = doc.createElement("CHAI");

                                Element cTipo = doc.createElement("TP");
                                cTipo.appendChild(doc.createTextNode(change.Tipo));
                                CHAI.appendChild(cTipo);

                                Element cTaglio = doc.createElement("TAG");
                                cTaglio.appendChild(doc.createTextNode(change.Taglio));
                                CHAI.appendChild(cTaglio);

                                Element aImporto = doc.createElement("IMP");
                                aImporto.appendChild(doc.createTextNode(utility.ConvertDouble(change.Importo)));
                                CHAI.appendChild(aImporto);

                                APPCHA.appendChild(CHAI);

                            }
                        }
                        A.appendChild(APPCHA);

                        Element APPCNT = doc.createElement("CNT");

                        // Counters use the same indirection, from CH<z> through mcheck to the real
                        // key. The loop bound here is mcheck.size(), while the hopper loop below
                        // uses Count().
                        for (int z = 1; z <= item.Contatori.mcheck.size(); z++){
                            ClsContatore ctItem = new ClsContatore();
                            String keyValue = "CH" + z;
                            keyValue = item.Contatori.mcheck.get(keyValue);
                            if(item.Contatori.KeyExist(keyValue)){
                                ctItem = item.Contatori.Item(keyValue);
                                Element CNTI = doc.createElement("CNTI");
                                // Counters with a null or empty Tipo are dropped; the hopper loop
                                // below has no such check. A reader that splits counters by the
                                // first letter of TP would fail on an empty one.
                                if(ctItem.Tipo != null && !ctItem.Tipo.equals("")){
                                    Element ctTipo = doc.createElement("TP");
                                    ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                                    CNTI.appendChild(ctTipo);

                                    Element ctOld = doc.createElement("OLD");
                                    ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                                    CNTI.appendChild(ctOld);

                                    Element ctPrezzo = doc.createElement("PZ");
                                    ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                                    CNTI.appendChild(ctPrezzo);

                                    Element ctnew = doc.createElement("NEW");
                                    ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                                    CNTI.appendChild(ctnew);

                                    APPCNT.appendChild(CNTI);
                                }
                            }
                        }

                        // Hopper counters go into the same CNT with the same CNTI tag. A reader
                        // can tell them apart only by TP; LoadById treats a TP starting with "H"
                        // as a hopper counter.
                        for (int z = 1; z <= item.ContatoriHopper.Count(); z++){
                            ClsContatore ctItem = new ClsContatore();
                            String keyValue = "CH" + z;
                            keyValue = item.ContatoriHopper.mcheck.get(keyValue);
                            if(item.ContatoriHopper.KeyExist(keyValue)){
                                ctItem = item.ContatoriHopper.Item(keyValue);
                                Element CNTH = doc.createElement("CNTI");

                                Element ctTipo = doc.createElement("TP");
                                ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                                CNTH.appendChild(ctTipo);

                                Element ctOld = doc.createElement("OLD");
                                ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                                CNTH.appendChild(ctOld);

                                Element ctPrezzo = doc.createElement("PZ");
                                ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                                CNTH.appendChild(ctPrezzo);

                                Element ctnew = doc.createElement("NEW");
                                ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                                CNTH.appendChild(ctnew);

                                APPCNT.appendChild(CNTH);
                            }
                        }

                        A.appendChild(APPCNT);

                        //ONERE SPESA
                        Element onspe = doc.createElement("ONSPE");
                        Element onspeTipo = doc.createElement("TIPO");
                        onspeTipo.appendChild(doc.createTextNode(String.valueOf(item.getTipoSpesa())));
                        onspe.appendChild(onspeTipo);
                        Element onspeValore = doc.createElement("VALORE");
                        // ONSPE's VALORE uses toPlainString for the same reason as ONLOC, so
                        // LoadById's new BigDecimal(...).setScale(2) can read it back.
                        onspeValore.appendChild(doc.createTextNode(item.getValoreSpesa().toPlainString()));
                        onspe.appendChild(onspeValore);

                        A.appendChild(onspe);


                        APP.appendChild(A);
                    }
                    LE.appendChild(APP);

            // The new L goes after any existing L elements in LOCALI, so an ID that was not
            // removed beforehand ends up in the file twice.
            LOCALI.appendChild(LE);

            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));

            // Creating LocaliLavorati only after a successful write guarantees that SaveLocale can
            // add to it as soon as this method returns true.
            if (Costanti.LocaliLavorati == null)
                Costanti.LocaliLavorati = new ColLocali();




            log.info("Salvataggio Locale Completato");
            return true;

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Backs up the work file and appends one MVI for the movement to the first MV. RIF takes
     * mov.Key here, and DeleteMovimentazione later compares against RIF. SaveColMovimentazione
     * fills RIF from Riferimento instead and also adds SENT, which this method omits. Only checked
     * exceptions are caught.
     */
    public static boolean SaveMovimentazione(ClsMovimentazione mov){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Movimentazione");

            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            Node MV = doc.getElementsByTagName("MV").item(0);

            Element MVI = doc.createElement("MVI");

            Element xData = doc.createElement("DATA");
            xData.appendChild(doc.createTextNode(mov.Data));
            MVI.appendChild(xData);

            Element delDESC = doc.createElement("TEXT");
            delDESC.appendChild(doc.createTextNode(mov.Descrizione));
            MVI.appendChild(delDESC);

            Element delIDPAR = doc.createElement("IDPAR");
            delIDPAR.appendChild(doc.createTextNode(String.valueOf(mov.IdCausale)));
            MVI.appendChild(delIDPAR);

            Element delIDLOC = doc.createElement("IDLOC");
            delIDLOC.appendChild(doc.createTextNode(String.valueOf(mov.IdLocale)));
            MVI.appendChild(delIDLOC);

            Element XImp = doc.createElement("IMP");
            // Importo is written with String.valueOf rather than utility.ConvertDouble, so its
            // text follows Java's own number formatting; a double of ten million, for instance,
            // prints as 1.0E7.
            String Vv = String.valueOf(mov.Importo);
            XImp.appendChild(doc.createTextNode(Vv));
            MVI.appendChild(XImp);

            Element XPR = doc.createElement("PROG");
            XPR.appendChild(doc.createTextNode(String.valueOf(mov.Progressivo)));
            MVI.appendChild(XPR);

            Element XKEY = doc.createElement("RIF");
            // Key is the value DeleteMovimentazione matches. Two movements written with the same
            // Key are both removed by one delete call, if both are found.
            XKEY.appendChild(doc.createTextNode(mov.Key));
            MVI.appendChild(XKEY);

            Element XTIPO = doc.createElement("TP");
            XTIPO.appendChild(doc.createTextNode(mov.Tipo));
            MVI.appendChild(XTIPO);

            Element xDel = doc.createElement("DEL");
            // DEL stores bDeleted as the number utility.BoolToInt returns, not as true or false
            // text.
            xDel.appendChild(doc.createTextNode(String.valueOf(utility.BoolToInt(mov.bDeleted))));
            MVI.appendChild(xDel);

            MV.appendChild(MVI);

            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Movimentazione completato");
            return true;
        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

            return false;
        } catch (ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

            return false;
        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

            return false;
        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Backs up the work file, removes the GUI elements whose first ID descendant equals key, and
     * rewrites the file. True means the write succeeded, not that anything matched. The comparison
     * is on text, so "7" does not match "07". A null key throws NullPointerException at
     * key.equals, which none of these catch blocks handles.
     */
    public static boolean DeleteGuasti(String key){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Eliminazione guasto id: " + key);
            CopyWorkFile();
            // Settaggio documento con riferimento al file XML
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            // Parses straight from the file instead of going through xmlToString, so line breaks
            // inside text values survive this path.
            Document document = documentBuilder.parse(file);

            document.getDocumentElement().normalize();

            //cancellazione guasto
            NodeList chInt = document.getElementsByTagName("GUI");
            for (int z = 0; z < chInt.getLength(); z++) {
                Node interv = chInt.item(z);
                if(interv.getNodeType() == Node.ELEMENT_NODE){
                    Element inter = (Element) interv;
                    // A GUI without any ID makes item(0) null, and getTextContent then throws
                    // NullPointerException, which is outside the caught exception types.
                    String id = inter.getElementsByTagName("ID").item(0).getTextContent();
                    if (key.equals(id)) {
                        // Trovato !!!
                        Node parent = inter.getParentNode();
                        parent.removeChild(inter);
                        document.normalize();
                    }
                }
            }

            DOMSource src = new DOMSource(document);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Eliminazione guasto completata");
            return true;

        } catch (ParserConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (IOException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Backs up the work file, parses and normalizes it, and writes it back indented, returning
     * true once the write completes. Checked failures are logged and return false.
     */
    public static boolean DeleteAttivita(String key) {

        try {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Cancellazione Attivita");
            CopyWorkFile();

            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(file);
            // normalize merges adjacent text nodes, so the document written back has one text node
            // per element value.
            doc.getDocumentElement().normalize();

            NodeList cLI = doc.getElementsByTagName("ATI");
            for (int z = 0; z < cLI.getLength(); z++) {
                Node chatt = cLI.item(0);

                if (chatt.getNodeType() == Node.ELEMENT_NODE){
                    Element xml = (Element) chatt;
                }
            }

            // The file is rewritten whenever parsing succeeds.
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Cancellazione attivita completa");
            return true;

        } catch (ParserConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (IOException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Backs up the work file and removes the MVI elements whose RIF text equals key, then rewrites
     * the file. True reports a completed write, whether or not anything matched.
     */
    public static boolean DeleteMovimentazione(String key){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Cancellazione Movimentazione");
            CopyWorkFile();

            // Settaggio documento con riferimento al file XML
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);

            document.getDocumentElement().normalize();

            //cancellazione movimentazione
            NodeList chInt = document.getElementsByTagName("MVI");
            for (int z = 0; z < chInt.getLength(); z++) {
                Node interv = chInt.item(z);
                if(interv.getNodeType() == Node.ELEMENT_NODE){
                    Element inter = (Element) interv;
                    // RIF is the first RIF descendant of the MVI. One that lacks it makes item(0)
                    // null and getTextContent throw NullPointerException, which is not caught.
                    String id = inter.getElementsByTagName("RIF").item(0).getTextContent();
                    // The comparison is written as id.equals(key), so a null key simply matches
                    // nothing. DeleteGuasti's key.equals(id) would throw on a null key instead.
                    if (id.equals(key)) {
                        // Trovato !!!
                        Node parent = inter.getParentNode();
                        parent.removeChild(inter);
                        document.normalize();
                    }
                }
            }

            DOMSource src = new DOMSource(document);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Cancellazione Movimentazione Completata");
            return true;

        } catch (ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Besides answering whether the locale is present, this removes the L elements whose ID equals
     * loc.IdDb and rewrites the work file. The file is written even when nothing matched. A
     * checked failure only prints a stack trace and returns false, the same answer as not found.
     */
    public static boolean LocExistInWork( ClsLocale loc){
        try{

            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);

            document.getDocumentElement().normalize();

            long id = loc.IdDb;
            boolean find = false;
            //rimozione del locale gia presente
            NodeList chInt = document.getElementsByTagName("L");
            for (int z = 0; z < chInt.getLength(); z++) {
                Node interv = chInt.item(z);
                if(interv.getNodeType() == Node.ELEMENT_NODE){
                    Element loca = (Element) interv;
                    // The first ID descendant of L is the locale ID in SalvataggioLocale's and
                    // addLocale's order, ahead of any ID inside LS or A. Long.parseLong throws
                    // NumberFormatException for empty or non-numeric text; that exception is
                    // unchecked and leaves this method.
                    long it = Long.parseLong(loca.getElementsByTagName("ID").item(0).getTextContent());
                    if (it == id) {
                        // Trovato !!!
                        Node parent = loca.getParentNode();
                        parent.removeChild(loca);
                        document.normalize();
                        find = true;
                    }
                }
            }

            // The write happens even when find is false, so a call that matched nothing still
            // rewrites the file with normalized content.
            DOMSource src = new DOMSource(document);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            // SaveLocale uses this only for its side effect, because its two branches act the same
            // way.
            return find;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces all MAI records with one per Costanti.Ricambi entry, looked up as R1 to R<Count()>,
     * under the first MA; no backup is taken. Any exception is logged and gives false.
     */
    public static boolean SaveColRicambi(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Ricambi");
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // rimuovo quelli già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("MAI");
            // Runs from the last index down for the same live-list reason as in SaveColQrCode.
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            //punto al nodo esistente con duplicati
            Node MA = doc.getElementsByTagName("MA").item(0);

            //nuovo
            for(int i = 1; i <= Costanti.Ricambi.Count(); i++){

                // A gap in the R numbering is handled by whatever Item returns for a missing key.
                // A null result makes the field reads below throw, and the catch-all returns
                // false.
                ClsRicambio ricambio = Costanti.Ricambi.Item("R" + i);

                Element MAI = doc.createElement("MAI");

                Element xDateTime = doc.createElement("DATA");
                xDateTime.appendChild(doc.createTextNode(ricambio.DataOra));
                MAI.appendChild(xDateTime);

                Element xCodD = doc.createElement("CODED");
                xCodD.appendChild(doc.createTextNode(ricambio.CodiceDestinazione));
                MAI.appendChild(xCodD);

                Element xCodP = doc.createElement("CODEP");
                xCodP.appendChild(doc.createTextNode(ricambio.CodiceProvenienza));
                MAI.appendChild(xCodP);

                Element xCodR = doc.createElement("CODER");
                xCodR.appendChild(doc.createTextNode(ricambio.CodiceRicambio));
                MAI.appendChild(xCodR);

                //Quantità
                Element xQta = doc.createElement("Q");
                // The quantity Q is formatted by utility.ConvertDouble, like the other amounts,
                // unlike movement amounts, which use String.valueOf.
                xQta.appendChild(doc.createTextNode(utility.ConvertDouble(ricambio.Quantita)));
                MAI.appendChild(xQta);

                //tipo movimento ricambio
                Element xTipoMovR = doc.createElement("TPMV");
                xTipoMovR.appendChild(doc.createTextNode(ricambio.TipoMovimento));
                MAI.appendChild(xTipoMovR);

                //SENT
                Element xInviato = doc.createElement("SENT");
                xInviato.appendChild(doc.createTextNode(String.valueOf(ricambio.SENT)));
                MAI.appendChild(xInviato);

                MA.appendChild(MAI);
            }



            // Salvo il file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Ricambi Completato");
            return true;

        }catch(Exception ex){

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false at once, without a backup or a write, when Costanti.Letture is null. Otherwise
     * it backs up, drops every LSI and writes one LSI per entry L1 to L<size> under the last LS.
     * Any exception is logged and gives false.
     */
    public static boolean SaveColLetture(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggo Letture");
            ClsLettura item;

            if(Costanti.Letture == null){
                log.info("Letture null");
                return false;
            }

            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // Rimuovo i nodi già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("LSI");
            // Runs from the last index down for the same live-list reason as in SaveColQrCode.
            // Every LSI in the document is removed, wherever it sits.
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            // Recupero ultimo nodo "LS"
            int length = doc.getElementsByTagName("LS").getLength();
            int last = length - 1;
            // LS also names the stabilità entries inside each locale. With such entries in two
            // locales plus the readings container, getLength is 3 and item(2) is used, so the
            // readings LS has to come after all locale data in the file. With no LS at all, last
            // is -1, item(-1) is null, and the first append throws; the catch turns that into
            // false.
            Node LS = doc.getElementsByTagName("LS").item(last);

            // Creo i nodi "LSI"
            for(int i = 1; i <= Costanti.Letture.mCol.size(); i++){

                // A gap in the L numbering makes get return null, and the field reads below throw,
                // so the save fails with nothing written.
                item = Costanti.Letture.mCol.get("L" + i);

                Element LSI = doc.createElement("LSI");

                Element xData = doc.createElement("DATA");
                xData.appendChild(doc.createTextNode(item.DataLettura));
                LSI.appendChild(xData);

                //tp
                Element xTp = doc.createElement("TP");
                xTp.appendChild(doc.createTextNode(item.Tipo));
                LSI.appendChild(xTp);

                //ST
                Element xST = doc.createElement("ST");
                xST.appendChild(doc.createTextNode(item.StringaLetta));
                LSI.appendChild(xST);

                //append del nodo "LSI" alla struttura esistente
                LS.appendChild(LSI);
            }

            //Salvataggio file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Letture Completato");
            return true;

        }catch(Exception ex){

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Backs up the work file, removes every MVI and rewrites them from Costanti.movimentazioni, M1
     * to M<size>, with at most one MVI per Progressivo. Only checked exceptions are caught, so a
     * null entry from a gap in the numbering throws NullPointerException to the caller.
     */
    public static boolean SaveColMovimentazione(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Movimentazione");
            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            //rimuovo quelli già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("MVI");
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            //punto al nodo foglia esistente con duplicati
            Node MV = doc.getElementsByTagName("MV").item(0);
            // Remembers which progressive numbers have already been written during this call; it
            // starts empty each time.
            ArrayList<Long> progressiviST = new ArrayList<>();

            for(int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++){

                ClsMovimentazione item = Costanti.movimentazioni.mCol.get("M" + i);
                long prog = item.Progressivo;

                // Example: M1 and M2 with Progressivo 5 and M3 with 6 produce MVI for M1 and M3;
                // M2 is dropped because 5 is already listed. prog is boxed to Long for contains,
                // which compares by value.
                if(!progressiviST.contains(prog)){
                    progressiviST.add(prog);

                    Element MVI = doc.createElement("MVI");


                    Element xData = doc.createElement("DATA");
                    xData.appendChild(doc.createTextNode(item.Data));
                    MVI.appendChild(xData);

                    Element delDESC = doc.createElement("TEXT");
                    delDESC.appendChild(doc.createTextNode(item.Descrizione));
                    MVI.appendChild(delDESC);

                    Element delIDPAR = doc.createElement("IDPAR");
                    delIDPAR.appendChild(doc.createTextNode(String.valueOf(item.IdCausale)));
                    MVI.appendChild(delIDPAR);

                    Element delIDLOC = doc.createElement("IDLOC");
                    delIDLOC.appendChild(doc.createTextNode(String.valueOf(item.IdLocale)));
                    MVI.appendChild(delIDLOC);

                    Element XImp = doc.createElement("IMP");
                    String Vv = String.valueOf(item.Importo);
                    XImp.appendChild(doc.createTextNode(Vv));
                    MVI.appendChild(XImp);

                    Element XPR = doc.createElement("PROG");
                    XPR.appendChild(doc.createTextNode(String.valueOf(item.Progressivo)));
                    MVI.appendChild(XPR);

                    Element XKEY = doc.createElement("RIF");
                    // RIF takes Riferimento here, while SaveMovimentazione fills it from Key.
                    // DeleteMovimentazione matches whichever text ended up in RIF.
                    XKEY.appendChild(doc.createTextNode(item.Riferimento));
                    MVI.appendChild(XKEY);

                    Element XTIPO = doc.createElement("TP");
                    XTIPO.appendChild(doc.createTextNode(item.Tipo));
                    MVI.appendChild(XTIPO);

                    Element xDel = doc.createElement("DEL");
                    xDel.appendChild(doc.createTextNode(String.valueOf(utility.BoolToInt(item.bDeleted))));
                    MVI.appendChild(xDel);


                    Element SENT = doc.createElement("SENT");
                    // SENT is written only by this collection writer, not by SaveMovimentazione.
                    SENT.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                    MVI.appendChild(SENT);

                    MV.appendChild(MVI);
                }
            }

            // Salvataggio file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Movimentazione Completato");
            return true;
        }catch(ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Backs up the work file and replaces every ATI with one per Costanti.attivita entry, A1 to
     * A<size>, under the first AT. The fields and their order match SaveAttivita's single-record
     * layout. Only checked exceptions are caught.
     */
    public static boolean SaveColAttivita(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio salvataggio Attivita");
            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // rimuovo i nodi già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("ATI");
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            // punto al nodo foglia esistente con duplicati
            Node AT = doc.getElementsByTagName("AT").item(0);

            // nuovi nodi
            for(int i = 1; i <= Costanti.attivita.mCol.size(); i++){

                // A gap in the A numbering makes get return null, and the field reads below throw
                // NullPointerException, which none of the catch blocks handles.
                ClsAttivita item = Costanti.attivita.mCol.get("A" + i);

                Element ATI = doc.createElement("ATI");

                Element xIdApp = doc.createElement("APPID");
                xIdApp.appendChild(doc.createTextNode(String.valueOf(item.IdApparecchio)));
                ATI.appendChild(xIdApp);
                //tipo apparecchio
                Element xTipoA = doc.createElement("APPTP");
                xTipoA.appendChild(doc.createTextNode(item.TipoApparecchio));
                ATI.appendChild(xTipoA);
                Element xData = doc.createElement("DATA");
                xData.appendChild(doc.createTextNode(item.Data));
                ATI.appendChild(xData);
                //Descrizione
                Element xText = doc.createElement("TEXT");
                xText.appendChild(doc.createTextNode(item.Descrizione));
                ATI.appendChild(xText);
                ///Id locale
                Element xIdLoc = doc.createElement("IDLOC");
                xIdLoc.appendChild(doc.createTextNode(String.valueOf(item.IdLocale)));
                ATI.appendChild(xIdLoc);
                // id causale
                Element xIdP = doc.createElement("IDPAR");
                xIdP.appendChild(doc.createTextNode(String.valueOf(item.IdCausale)));
                ATI.appendChild(xIdP);
                // progressivo ed altro
                Element Progr = doc.createElement("PROG");
                Progr.appendChild(doc.createTextNode(String.valueOf(item.Progressivo)));
                ATI.appendChild(Progr);
                //tempo impiegato
                Element xTimes = doc.createElement("TIMES");
                xTimes.appendChild(doc.createTextNode(String.valueOf(item.TempoImpiegato)));
                ATI.appendChild(xTimes);
                //sent
                Element SENT = doc.createElement("SENT");
                SENT.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                ATI.appendChild(SENT);
                AT.appendChild(ATI);

            }

            // Salvo il file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Attivita Completato");
            return true;

        }catch(ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces all GUI under the first GU with Costanti.guasti entries G1 to G<size>, after a
     * backup; GU is created under WORK when missing. DeleteGuasti later matches on the ID written
     * here from IdGuasto.
     */
    public static boolean SaveColGuasti(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Guasti");
            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            // Rimuovo i nodi già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("GUI");
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            //punto al nodo foglia esistente con duplicati
            Node GU = doc.getElementsByTagName("GU").item(0);
            // Creating GU needs WORK to exist. If WORK is missing too, item(0) is null and
            // appendChild throws NullPointerException, which is not among the caught exceptions.
            if (GU == null) GU = doc.getElementsByTagName("WORK").item(0).appendChild(doc.createElement("GU"));

            //nuovo
            for(int i = 1; i <= Costanti.guasti.mCol.size(); i++){

                // A gap in the G numbering makes get return null, and the field reads below then
                // throw NullPointerException to the caller.
                ClsGuasto item = Costanti.guasti.mCol.get("G" + i);

                Element GUI = doc.createElement("GUI");

                Element xProgr = doc.createElement("PROG");
                xProgr.appendChild(doc.createTextNode(String.valueOf(item.Progressivo)));
                GUI.appendChild(xProgr);

                Element xId = doc.createElement("ID");
                xId.appendChild(doc.createTextNode(String.valueOf(item.IdGuasto)));
                GUI.appendChild(xId);

                Element xIdl = doc.createElement("IDL");
                xIdl.appendChild(doc.createTextNode(String.valueOf(item.IdLocale)));
                GUI.appendChild(xIdl);

                //data chiusura
                Element xDataC = doc.createElement("DATAC");
                xDataC.appendChild(doc.createTextNode(item.DataChiusura));
                GUI.appendChild(xDataC);

                ///Data apertura
                Element xDataA = doc.createElement("DATAA");
                xDataA.appendChild(doc.createTextNode(item.DataApertura));
                GUI.appendChild(xDataA);

                Element xDataL = doc.createElement("DATAL");
                xDataL.appendChild(doc.createTextNode(item.DataLavorazione));
                GUI.appendChild(xDataL);

                // codice tecnico
                Element xCodTec = doc.createElement("IDTEC");
                xCodTec.appendChild(doc.createTextNode(String.valueOf(item.idTecnico)));
                GUI.appendChild(xCodTec);

                //causale lavorazione
                Element xStatoINT = doc.createElement("PARINT");
                xStatoINT.appendChild(doc.createTextNode(item.causaleLav));
                GUI.appendChild(xStatoINT);

                //stato guasto
                Element xStato = doc.createElement("STATOG");
                xStato.appendChild(doc.createTextNode(item.StatoGuasto));
                GUI.appendChild(xStato);

                //STATO MACCHINA
                Element xStatoM = doc.createElement("STATON");
                xStatoM.appendChild(doc.createTextNode(item.StatoMacchina));
                GUI.appendChild(xStatoM);

                //descrizione
                Element xDescr = doc.createElement("DESCR");
                xDescr.appendChild(doc.createTextNode(item.Descrizione));
                GUI.appendChild(xDescr);

                //idapp
                Element xIdApp = doc.createElement("APPID");
                xIdApp.appendChild(doc.createTextNode(String.valueOf(item.IdApparecchio)));
                GUI.appendChild(xIdApp);

                //TIPO APPARECCHIO
                Element xTipoA = doc.createElement("APPTP");
                xTipoA.appendChild(doc.createTextNode(String.valueOf(item.TipoApparecchio)));
                GUI.appendChild(xTipoA);

                //RIFTICKET
                Element xRIF = doc.createElement("RIF");
                xRIF.appendChild(doc.createTextNode(item.RifTicket));
                GUI.appendChild(xRIF);

                //LIVELLO URGENZA
                Element xUrgenza = doc.createElement("LIVU");
                xUrgenza.appendChild(doc.createTextNode(item.LivelloUrgenza));
                GUI.appendChild(xUrgenza);

                //parametro guasto tipo
                Element xParGu = doc.createElement("PARGUASTO");
                xParGu.appendChild(doc.createTextNode(item.SegnalatoDa));
                GUI.appendChild(xParGu);

                //segnalato da
                Element xSegnalatoDa = doc.createElement("SEGNALATODA");
                xSegnalatoDa.appendChild(doc.createTextNode(item.SegnalatoDa));
                GUI.appendChild(xSegnalatoDa);

                Element xNoteI=doc.createElement("NOTE");
                xNoteI.appendChild(doc.createTextNode(item.NoteIntervento));
                GUI.appendChild(xNoteI);

                //SENT
                Element xInviato = doc.createElement("SENT");
                xInviato.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                GUI.appendChild(xInviato);

                Element xOradaI=doc.createElement("ORADA");
                xOradaI.appendChild(doc.createTextNode(item.oraInizioIntervento));
                GUI.appendChild(xOradaI);

                Element xOraaI=doc.createElement("ORAA");
                xOraaI.appendChild(doc.createTextNode(item.oraFineIntervento));
                GUI.appendChild(xOraaI);

                //NomeApparecchio
                Element xNomeApp = doc.createElement("NOME");
                xNomeApp.appendChild(doc.createTextNode(item.getNomeApparecchio()));
                GUI.appendChild(xNomeApp);

                GU.appendChild(GUI);
            }

            // Salvo il file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Guasti Completato");
            return true;

        }catch(ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Backs up the work file and replaces every SPI with one per Costanti.spostamenti entry, S1 to
     * S<size>, creating SP under WORK when it is missing. Each SPI also embeds the apparecchio's
     * counters in a CNT block, using the same CH-index lookup as SalvataggioLocale but without the
     * empty-Tipo filter. Any exception is logged and gives false.
     */
    public static boolean SaveColSpostamento(){

        try{
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Spostamento");
            CopyWorkFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            //rimuovo quelli già esistenti
            NodeList itemsToRemove = doc.getElementsByTagName("SPI");
            for(int i = itemsToRemove.getLength() - 1; i >= 0; i--){
                Node oldNode = itemsToRemove.item(i);
                Node parent = oldNode.getParentNode();
                parent.removeChild(oldNode);
            }

            //punto al nodo esistente con duplicati
            Node SP = doc.getElementsByTagName("SP").item(0);
            Node WORK = doc.getElementsByTagName("WORK").item(0);

            //creo il nodo "SP" se manca
            if(SP == null){
                Element eSP = doc.createElement("SP");
                WORK.appendChild(eSP);
                // Looking SP up again returns the element just appended, as none existed before. A
                // missing WORK makes the append above throw first.
                SP = doc.getElementsByTagName("SP").item(0);
            }
            
            for(int i = 1; i <= Costanti.spostamenti.mCol.size(); i++){

                ClsSpostamento item = new ClsSpostamento();
                item = Costanti.spostamenti.mCol.get("S" + i);

                Element SPI = doc.createElement("SPI");


                Element xId = doc.createElement("ID");
                xId.appendChild(doc.createTextNode(String.valueOf(item.IdPianificazione)));
                SPI.appendChild(xId);

                Element xProg = doc.createElement("PROG");
                xProg.appendChild(doc.createTextNode(String.valueOf(item.Progressivo)));
                SPI.appendChild(xProg);

                //ID APPARECCHIO
                Element xIdApp = doc.createElement("APPID");
                xIdApp.appendChild(doc.createTextNode(String.valueOf(item.IdApparecchio)));
                SPI.appendChild(xIdApp);

                //TIPO APPARECCHIO
                Element xTipoA = doc.createElement("APPTP");
                // The apparecchio type is written through TipoAppXml(), so its text is whatever
                // form ClsSpostamento produces for the file.
                xTipoA.appendChild(doc.createTextNode(item.TipoAppXml()));
                SPI.appendChild(xTipoA);

                Element xFROMID = doc.createElement("FROMID");
                xFROMID.appendChild(doc.createTextNode(String.valueOf(item.IdProvenienza)));
                SPI.appendChild(xFROMID);

                Element xFROMTP = doc.createElement("FROMTP");
                xFROMTP.appendChild(doc.createTextNode(item.TipoProvenienza));
                SPI.appendChild(xFROMTP);

                Element xTOID = doc.createElement("TOID");
                xTOID.appendChild(doc.createTextNode(String.valueOf(item.IdDestinazione)));
                SPI.appendChild(xTOID);

                Element xTOTP = doc.createElement("TOTP");
                xTOTP.appendChild(doc.createTextNode(item.TipoDestinazione));
                SPI.appendChild(xTOTP);

                Element xDATAP = doc.createElement("DATAP");
                xDATAP.appendChild(doc.createTextNode(item.DataPianificazione));
                SPI.appendChild(xDATAP);

                Element xDATAM = doc.createElement("DATAM");
                xDATAM.appendChild(doc.createTextNode(item.DataMovimento));
                SPI.appendChild(xDATAM);

                Element xDONE = doc.createElement("DONE");
                xDONE.appendChild(doc.createTextNode(String.valueOf(item.Effettuato)));
                SPI.appendChild(xDONE);

                Element xNOTE = doc.createElement("NOTE");
                xNOTE.appendChild(doc.createTextNode(item.Note));
                SPI.appendChild(xNOTE);

                Element xSaldo = doc.createElement("SALDO");
                xSaldo.appendChild(doc.createTextNode(String.valueOf(item.Saldo)));
                SPI.appendChild(xSaldo);

                //SENT
                Element xInviato = doc.createElement("SENT");
                xInviato.appendChild(doc.createTextNode(String.valueOf(item.SENT)));
                SPI.appendChild(xInviato);

                Element xAppNome = doc.createElement("APPNOME");
                xAppNome.appendChild(doc.createTextNode(item.apparecchioNome));
                SPI.appendChild(xAppNome);
                
                Element xtpincasso = doc.createElement("TPINC");
                xtpincasso.appendChild(doc.createTextNode(String.valueOf(item.tipoIncasso)));
                SPI.appendChild(xtpincasso);
                
                Element xIdcon = doc.createElement("IDCON");
                xIdcon.appendChild(doc.createTextNode(String.valueOf(item.idConcessionario)));
                SPI.appendChild(xIdcon);
                
                Element xPercnetto = doc.createElement("PERCNETTO");
                xPercnetto.appendChild(doc.createTextNode(String.valueOf(item.PercNettoXml())));
                SPI.appendChild(xPercnetto);
                
                Element xpercpreu = doc.createElement("PREU");
                xpercpreu.appendChild(doc.createTextNode(String.valueOf(item.percTassePreu)));
                SPI.appendChild(xpercpreu);

                Element xpercaams = doc.createElement("AAMS");
                xpercaams.appendChild(doc.createTextNode(String.valueOf(item.percTasseAAMS)));
                SPI.appendChild(xpercaams);

                Element xperdiv = doc.createElement("PERDIV");
                xperdiv.appendChild(doc.createTextNode(String.valueOf(item.percDivisione)));
                SPI.appendChild(xperdiv);
                
                Element xperrete = doc.createElement("PERRETE");
                xperrete.appendChild(doc.createTextNode(String.valueOf(item.percRete)));
                SPI.appendChild(xperrete);
                
                Element xImpFisso = doc.createElement("RETEFISSO");
                xImpFisso.appendChild(doc.createTextNode(String.valueOf(item.reteImportoFisso)));
                SPI.appendChild(xImpFisso);

                Element xReteTip = doc.createElement("RETETIP");
                // RETETIP is 1 only for nolRetePerGiorno and 0 for any other reteTipo, including
                // null, since == on a null reference is simply false.
                xReteTip.appendChild(doc.createTextNode(String.valueOf(item.reteTipo == ndEnumCls.nolTipoReteEnum.nolRetePerGiorno ? 1 : 0)));
                SPI.appendChild(xReteTip);

                Element xHID = doc.createElement("HID");
                xHID.appendChild(doc.createTextNode(String.valueOf(item.hopperId)));
                SPI.appendChild(xHID);

                Element xdurata = doc.createElement("DURATA");
                xdurata.appendChild(doc.createTextNode(String.valueOf(item.durata)));
                SPI.appendChild(xdurata);

                Element APPCNT = doc.createElement("CNT");

                // Counters and hopper counters follow the CH<z> to real-key indirection through
                // mcheck, and both go into one CNT as CNTI, as in SalvataggioLocale.
                for (int z = 1; z <= item.Contatori.Count(); z++){
                    ClsContatore ctItem = new ClsContatore();
                    String keyValue = "CH" + z;
                    keyValue = item.Contatori.mcheck.get(keyValue);
                    if(item.Contatori.KeyExist(keyValue)){
                        ctItem = item.Contatori.Item(keyValue);
                        Element CNTI = doc.createElement("CNTI");

                        Element ctTipo = doc.createElement("TP");
                        ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                        CNTI.appendChild(ctTipo);

                        Element ctOld = doc.createElement("OLD");
                        ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                        CNTI.appendChild(ctOld);

                        Element ctPrezzo = doc.createElement("PZ");
                        ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                        CNTI.appendChild(ctPrezzo);

                        Element ctnew = doc.createElement("NEW");
                        ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                        CNTI.appendChild(ctnew);

                        APPCNT.appendChild(CNTI);
                    }
                }

                for (int z = 1; z <= item.ContatoriHopper.Count(); z++){
                    ClsContatore ctItem = new ClsContatore();
                    String keyValue = "CH" + z;
                    keyValue = item.ContatoriHopper.mcheck.get(keyValue);
                    if(item.ContatoriHopper.KeyExist(keyValue)){
                        ctItem = item.ContatoriHopper.Item(keyValue);
                        Element CNTH = doc.createElement("CNTI");

                        Element ctTipo = doc.createElement("TP");
                        ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                        CNTH.appendChild(ctTipo);

                        Element ctOld = doc.createElement("OLD");
                        ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                        CNTH.appendChild(ctOld);

                        Element ctPrezzo = doc.createElement("PZ");
                        ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                        CNTH.appendChild(ctPrezzo);

                        Element ctnew = doc.createElement("NEW");
                        ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                        CNTH.appendChild(ctnew);

                        APPCNT.appendChild(CNTH);
                    }
                }

                SPI.appendChild(APPCNT);


                SP.appendChild(SPI);
            }

            // Salvataggio file
            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.WORK_FILE)));
            log.info("Salvataggio Spostamento Completato");
            return true;

        }catch(Exception ex){

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Rebuilds Costanti.localiListWs from the LL elements of LOCLISTWS_FILE, taking ID, NOME, IND
     * and LOC from each. Checked failures are only printed to standard output. A non-numeric ID
     * throws NumberFormatException, which is not caught here.
     */
    public static void loadLocListWs(){

        ClsLocaliListItem loc = new ClsLocaliListItem();
        // The list is replaced before parsing. After a parse or IO failure it stays empty, and
        // after an unchecked failure midway it holds the items read so far.
        Costanti.localiListWs = new ColLocaliList();
        try {
            File file = SdkTarget30.getFile(SdkTarget30.LOCLISTWS_FILE);
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);

            document.getDocumentElement().normalize();

            NodeList nodiLocaliList = document.getElementsByTagName("LL");

            if (nodiLocaliList != null) {
                for (int s = 0; s < nodiLocaliList.getLength(); s++) {
                    Node node = nodiLocaliList.item(s);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) node;
                        ClsLocaliListItem item = new ClsLocaliListItem();

                        // A missing ID reads as 0 through GetLongXml, and missing text fields
                        // become empty strings.
                        long id = GetLongXml(eElement.getElementsByTagName("ID").item(0));
                        String nome = GetStringXml(eElement.getElementsByTagName("NOME").item(0));
                        String Indirizzo = GetStringXml(eElement.getElementsByTagName("IND").item(0));
                        String Localita = GetStringXml(eElement.getElementsByTagName("LOC").item(0));

                        item.IdDb = id;
                        item.Nome = nome;
                        item.Indirizzo = Indirizzo;
                        item.Localita = Localita;

                        Costanti.localiListWs.Add(item);
                    }
                }
            }


        }  catch (ParserConfigurationException e) {
            System.out.println(e.getMessage());
        } catch (SAXException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Fills LicensesValue from LICENSE_FILE only when the file exists and at least one of the PNR
     * or license code is still empty. Both values are then overwritten with the file's licenseCode
     * and PNR text, and a missing tag gives an empty string. Parse errors are logged and leave the
     * values as they were.
     */
    public static void saveLicensesValue(Context context){
        File file = SdkTarget30.getFile(SdkTarget30.LICENSE_FILE);
        LicensesValue licensesValue = new LicensesValue(context);

        if(file.exists()){

            // When both values are already non-empty, the file is not opened at all.
            if( licensesValue.getPnr().equals("") || licensesValue.getLicenseCode().equals("") ){
                try {
                    DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(file);

                    document.getDocumentElement().normalize();

                    Node licenseCodeNode = document.getElementsByTagName("licenseCode").item(0);
                    Node PNRNode = document.getElementsByTagName("PNR").item(0);

                    // Both setters run, so an existing non-empty value is replaced by the file's
                    // text, even by an empty string when the tag is absent.
                    licensesValue.setLicenseCode(GetStringXml(licenseCodeNode));
                    licensesValue.setPnr(GetStringXml(PNRNode));

                } catch (Exception e) {
                    Logger log = LoggerFactory.getLogger(MainMenu.class);
                    log.error("errore", e);
                }
            }
        }
    }

    /**
     * Same as LoadById(false): among the locale-level acconti, only those carrying ISLOC are
     * loaded.
     */
    public static ClsLocale LoadById(){
        return LoadById(false);
    }

    /**
     * Builds a ClsLocale from the first L element of LOCAL_REFRESH_FILE and returns it at once;
     * later L elements are never read. It returns null when the file has no L element or when
     * anything throws, such as a missing ID, a non-numeric number field or an unreadable onere
     * value. isLoc decides which locale-level acconti are kept.
     */
    public static ClsLocale LoadById(boolean isLoc) {

        try {

            Logger logger = LoggerFactory.getLogger(MainMenu.class);

            // pp, scc and item are reused holders. Each one is filled, added to its collection and
            // then replaced by a new instance, so every added entry is a separate object.
            ClsContatore pp = new ClsContatore();
            ClsLocale loc = new ClsLocale();
            ClsSospeso scc = new ClsSospeso();
            ClsAcconto ac = new ClsAcconto();
            ColApparecchi ColApp = new ColApparecchi();
            ColSospesi ColSac = new ColSospesi();
            ColAcconti acci = new ColAcconti();
            ClsApparecchio item = new ClsApparecchio();
            ColContatori Contatori = new ColContatori();

            File file = SdkTarget30.getFile(SdkTarget30.LOCAL_REFRESH_FILE);
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);

            document.getDocumentElement().normalize();

            NodeList nodiLocali = document.getElementsByTagName("L");

            for (int s = 0; s < nodiLocali.getLength(); s++) {
                Node nod = nodiLocali.item(s);
                if (nod.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nod;
                    //Attributi generali
                    loc.IdDb = Long.parseLong(eElement.getElementsByTagName("ID").item(0).getTextContent());
                    // Each lookup searches all descendants and takes the first match. The L-level
                    // tag therefore has to come before same-named tags inside LS, SOSPI, ACCI or
                    // A; the writers above keep NOME, NOTE, IDSOC and similar tags in that order.
                    loc.Nome = GetStringXml(eElement.getElementsByTagName("NOME").item(0));
                    loc.Vese = GetStringXml(eElement.getElementsByTagName("VESE").item(0));
                    loc.Denominazione = GetStringXml(eElement.getElementsByTagName("RAGSOC").item(0));
                    loc.Indirizzo = GetStringXml(eElement.getElementsByTagName("IND").item(0));
                    loc.CAP = GetStringXml(eElement.getElementsByTagName("CAP").item(0));
                    loc.Provincia = GetStringXml(eElement.getElementsByTagName("PROV").item(0));
                    // This reads PI, the tag addLocale writes. When PI is absent, GetStringXml
                    // yields an empty string.
                    loc.PI = GetStringXml(eElement.getElementsByTagName("PI").item(0));
                    loc.IdSocieta = GetLongXml(eElement.getElementsByTagName("IDSOC").item(0));
                    loc.IndirizzoFiscale = GetStringXml(eElement.getElementsByTagName("INDL").item(0));
                    loc.LocalitaFiscale = GetStringXml(eElement.getElementsByTagName("LOCALITAL").item(0));
                    loc.Localita = GetStringXml(eElement.getElementsByTagName("LOCALIITA").item(0));
                    loc.IBAN = GetStringXml(eElement.getElementsByTagName("IBAN").item(0));
                    loc.Zona = GetStringXml(eElement.getElementsByTagName("ZONA").item(0));
                    loc.BarCode = GetStringXml(eElement.getElementsByTagName("BARCODE").item(0));
                    loc.Telefono = GetStringXml(eElement.getElementsByTagName("TEL").item(0));
                    loc.SMSNumber = GetStringXml(eElement.getElementsByTagName("CELL").item(0));
                    loc.Email = GetStringXml(eElement.getElementsByTagName("EMAIL").item(0));
                    loc.Chiusura = GetStringXml(eElement.getElementsByTagName("CHIUSURA").item(0));
                    loc.DataIncassoPrecedente = GetStringXml(eElement.getElementsByTagName("DATAINCPREC").item(0));
                    loc.bIncassaTuttoComma7 = (int)GetLongXml(eElement.getElementsByTagName("INCTUTTO7").item(0));

                    loc.PercentualeSulNetto = GetDoubleXml(eElement.getElementsByTagName("PERNETTO").item(0));
                    loc.bPrelevaTutto = loc.BoolFromString(GetStringXml(eElement.getElementsByTagName("PRELEVATUTTO").item(0)));
                    loc.PercentualeAltri = GetDoubleXml(eElement.getElementsByTagName("PERCALTRI").item(0));
                    loc.PercentualeC6 = GetDoubleXml(eElement.getElementsByTagName("PERCC6").item(0));
                    loc.PercentualeRete = GetDoubleXml(eElement.getElementsByTagName("PERCRETE").item(0));

                    loc.PercentualeHopper = GetDoubleXml(eElement.getElementsByTagName("PERCHOPPER").item(0));
                    loc.IdProfilo = GetLongXml(eElement.getElementsByTagName("IDPROFILO").item(0));
                    loc.Note = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));

                    // LAT and LONG replace the object's values only when present, unlike the
                    // fields above, which become empty or 0 when missing.
                    if(eElement.getElementsByTagName("LAT").item(0) != null)
                        loc.Latitudine = GetStringXml(eElement.getElementsByTagName("LAT").item(0));

                    if (eElement.getElementsByTagName("LONG").item(0) != null)
                        loc.longitudine = GetStringXml(eElement.getElementsByTagName("LONG").item(0));
                    loc.bloccoOn = (int)GetLongXml(eElement.getElementsByTagName("BLON").item(0));
                    loc.limiteBloccoSos = GetDoubleXml(eElement.getElementsByTagName("BLSOS").item(0));
                    loc.limiteBloccoBon = GetDoubleXml(eElement.getElementsByTagName("BLBON").item(0));
                    loc.limiteBloccoSca = GetDoubleXml(eElement.getElementsByTagName("BLSCA").item(0));
                    loc.limiteBloccoSco = GetDoubleXml(eElement.getElementsByTagName("BLSCO").item(0));
                    loc.limiteBloccoBnf = GetDoubleXml(eElement.getElementsByTagName("BLBNF").item(0));
                    loc.limiteBloccoCnt = GetDoubleXml(eElement.getElementsByTagName("BLCNT").item(0));
                    loc.limiteBloccoAcc = GetDoubleXml(eElement.getElementsByTagName("BLACC").item(0));


                    /** BONUS **/
                    String str = GetStringXml(eElement.getElementsByTagName("BNTPR").item(0));
                    // "T|R" sets tipo T and ripartizione R and leaves copertura and status
                    // unchanged, while "T|R|C|S" sets all four. Text without a pipe sets none of
                    // the four, but the numeric bonus fields below are still read.
                    if (!str.isEmpty()) {
                        if (str.contains("|")) {
                            String[] bntpr = str.split("\\|");
                            loc.bonusTipo = bntpr[0];
                            loc.bonusRipartizione = bntpr.length > 1 ? bntpr[1] : "";
                            if(bntpr.length > 2)
                                loc.bonusCopertura = bntpr[2];
                            if(bntpr.length > 3)
                                loc.bonusStatus = bntpr[3];
                        }
                        // These are read only when BNTPR has text, which matches the writers
                        // putting the whole bonus block in only when bonusTipo is set.
                        loc.bonusProfile = (int)GetLongXml(eElement.getElementsByTagName("BNPRO").item(0));
                        loc.bonusErogato = GetDoubleXml(eElement.getElementsByTagName("BNER").item(0));
                        loc.bonusVolte = (int)GetLongXml(eElement.getElementsByTagName("BNVL").item(0));
                        loc.bonusMaxVolte = GetDoubleXml(eElement.getElementsByTagName("BNMXV").item(0));
                        loc.bonusMaxImporto = GetDoubleXml(eElement.getElementsByTagName("BNMXI").item(0));
                        loc.bonusMaxSingle = GetDoubleXml(eElement.getElementsByTagName("BNMXS").item(0));
                        loc.bonusPercentualIN = GetDoubleXml(eElement.getElementsByTagName("BNMXP").item(0));
                    }

                    /** LEGGE STABILITA **/
                    ClsLeggeStabilita stabilita = new ClsLeggeStabilita();
                    // Finds every LS anywhere under this L. Each becomes its own
                    // ClsLeggeStabilita, and missing child tags read as 0 or empty.
                    NodeList ldsNode = eElement.getElementsByTagName("LS");
                    for (int a = 0; a < ldsNode.getLength(); a++) {
                        Node nodO = ldsNode.item(a);
                        if (nodO.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) nodO;
                            stabilita.id = GetLongXml(elem.getElementsByTagName("ID").item(0));
                            stabilita.fkStabilita = GetLongXml(elem.getElementsByTagName("FK").item(0));
                            stabilita.debito = GetDoubleXml(elem.getElementsByTagName("DEB").item(0));
                            stabilita.versato = GetDoubleXml(elem.getElementsByTagName("VER").item(0));
                            stabilita.limitaAccumulo = (int)GetLongXml(elem.getElementsByTagName("STOP").item(0));
                            stabilita.tipoRecupero = (int)GetLongXml(elem.getElementsByTagName("TPRC").item(0));
                            stabilita.tipoCalcolo = (int)GetLongXml(elem.getElementsByTagName("TPCL").item(0));
                            stabilita.valoreCalcolo = GetDoubleXml(elem.getElementsByTagName("VACL").item(0));
                            stabilita.concessionarioCode = GetStringXml(elem.getElementsByTagName("CONC").item(0));

                            loc.leggeStabilita.add(stabilita);
                            // A new instance after each add keeps earlier entries from being
                            // overwritten by the next LS.
                            stabilita = new ClsLeggeStabilita();
                        }
                    }

                    ///... Sospesi
                    NodeList nList2 = eElement.getElementsByTagName("SOSPI");
                    // Only TP, IMP and MACRO are restored. The date, society, causale and
                    // progressive that the writers store are not read back.
                    for (int temp1 = 0; temp1 < nList2.getLength(); temp1++) {
                        Node nNode2 = nList2.item(temp1);
                        if (nNode2.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement2 = (Element) nNode2;
                            scc.Tipo = GetStringXml(eElement2.getElementsByTagName("TP").item(0));
                            scc.Importo = GetDoubleXml(eElement2.getElementsByTagName("IMP").item(0));
                            scc.Macro = GetLongXml(eElement2.getElementsByTagName("MACRO").item(0));
                            // CreateKey runs after TP, IMP and MACRO are set, so whatever it
                            // builds sees those values.
                            scc.CreateKey();
                            ColSac.Add(scc);
                            scc = new ClsSospeso();
                        }
                    }
                    loc.Sospesi = ColSac;

                    // ac is replaced but not used afterwards; each acconto below is built in its
                    // own apl instance.
                    ac = new ClsAcconto();
                    NodeList nListAcc = eElement.getElementsByTagName("ACCI");
                    for (int z = 0; z < nListAcc.getLength(); z++) {

                        Node nNode2 = nListAcc.item(z);

                        //Saltiamo gli acconti degli apparecchi (hanno A come nonno)
                        boolean saltaAcconti = false;
                        // Locale acconti sit at L/ACC/ACCI and apparecchio acconti at A/ACC/ACCI,
                        // so a grandparent named A marks the latter. Those are loaded per
                        // apparecchio further on.
                        String parent = nNode2.getParentNode().getParentNode().getNodeName();
                        if(parent != null){
                            if(parent.equals("A"))
                                saltaAcconti = true;
                        }

                        if(!saltaAcconti) {
                            if (nNode2.getNodeType() == Node.ELEMENT_NODE) {

                                Element eElement2 = (Element) nNode2;

                                ClsAcconto apl = new ClsAcconto();
                                apl.Tipo = GetStringXml(eElement2.getElementsByTagName("TP").item(0));
                                apl.Importo = GetDoubleXml(eElement2.getElementsByTagName("IMP").item(0));

                                if (eElement2.getElementsByTagName("DATA").item(0) != null)
                                    apl.Data = GetStringXml(eElement2.getElementsByTagName("DATA").item(0));

                                if (eElement2.getElementsByTagName("ID").item(0) != null)
                                    apl.ID = GetLongXml(eElement2.getElementsByTagName("ID").item(0));

                                // With isLoc false, only ACCI carrying an ISLOC element are kept;
                                // the writers add that marker to every locale-level acconto. With
                                // isLoc true, every locale-level ACCI is kept.
                                if(!isLoc) {
                                    if (eElement2.getElementsByTagName("ISLOC").item(0) != null) {
                                        apl.CreateKey();
                                        acci.Add(apl);
                                    }
                                }else{
                                    apl.CreateKey();
                                    acci.Add(apl);
                                }
                            }
                        }
                        
                    }
                    loc.Acconti = acci;

                    //ONERE ADESIONE
                    NodeList nListonere = eElement.getElementsByTagName("ONLOC");
                    // Only the first ONLOC under this L is used. Without one, the locale keeps its
                    // default onere.
                    if(nListonere.getLength() > 0){
                        Node nNodeOnere = nListonere.item(0);
                        if(nNodeOnere.getNodeType() == Node.ELEMENT_NODE){
                            Element onereElement = (Element) nNodeOnere;
                            loc.setTipoOnere((int)GetLongXml(onereElement.getElementsByTagName("TIPO").item(0)));
                            // new BigDecimal on an empty VALORE throws NumberFormatException.
                            // setScale(2) without a rounding mode turns "5" into 5.00 and keeps
                            // 5.10, but throws ArithmeticException for "5.123". Any of these ends
                            // the load with null.
                            loc.setValoreOnere((new BigDecimal(GetStringXml(onereElement.getElementsByTagName("VALORE").item(0))).setScale(2)));
                        }
                    }

                    // APPARECCHI
                    NodeList listaA = eElement.getElementsByTagName("A");
                    // Only elements named exactly A match, so APP and ACC are not included.
                    for (int ga = 0; ga < listaA.getLength(); ga++) {

                        // c1 and c2 are fresh for each apparecchio and receive its normal and
                        // hopper counters.
                        ColContatori c1 = new ColContatori(), c2  = new ColContatori();
                        Node nodec = listaA.item(ga);

                        if (nodec.getNodeType() == Node.ELEMENT_NODE) {

                            Element eEl2 = (Element) nodec;
                            item.IdDb = GetLongXml(eEl2.getElementsByTagName("ID").item(0));
                            item.Nome = GetStringXml(eEl2.getElementsByTagName("NOME").item(0));
                            item.Codice = GetStringXml(eEl2.getElementsByTagName("CODE").item(0));
                            item.Categoria = GetStringXml(eEl2.getElementsByTagName("CAT").item(0));
                            item.Identificativo = GetStringXml(eEl2.getElementsByTagName("IDENT").item(0));
                            // A missing IDINSO, which SalvataggioLocale omits for non-positive
                            // values, reads as 0.
                            item.IdIncassoSospeso =  (int)GetLongXml(eEl2.getElementsByTagName("IDINSO").item(0));
                            item.NullaOsta = GetStringXml(eEl2.getElementsByTagName("NO").item(0));
                            item.Comma = utility.CommaEnumFromInt((int)GetLongXml(eEl2.getElementsByTagName("COMMA").item(0)));
                            // In the writers' order, the apparecchio's own TP comes before the TP
                            // inside its ACCI, CHAI and CNTI, so item(0) is the type code passed
                            // to utility.TipoEnumFromInt.
                            item.Tipo = utility.TipoEnumFromInt((int)GetLongXml(eEl2.getElementsByTagName("TP").item(0)));
                            item.DataUltimoIncasso = GetStringXml(eEl2.getElementsByTagName("DTUINC").item(0));
                            item.DataInstallazione = GetStringXml(eEl2.getElementsByTagName("DTINST").item(0));
                            item.DataLetturaConcessionario = GetStringXml(eEl2.getElementsByTagName("DTLETT").item(0));
                            item.TipoIncasso = (int)GetLongXml(eEl2.getElementsByTagName("TPINC").item(0));
                            item.IdSocieta = GetLongXml(eEl2.getElementsByTagName("IDSOC").item(0));
                            item.idAssociato = GetLongXml(eEl2.getElementsByTagName("IDASS").item(0));
                            item.PercRete = GetDoubleXml(eEl2.getElementsByTagName("PERRETE").item(0));
                            item.IdConcessionario = GetLongXml(eEl2.getElementsByTagName("IDCON").item(0));
                            item.PercLocaleSuNetto = utility.PercentualeNettoFromInt((int)GetLongXml(eEl2.getElementsByTagName("PERCNETTO").item(0)));
                            item.HopperId = GetStringXml(eEl2.getElementsByTagName("HID").item(0));

                            item.PercTassePreu = GetDoubleXml(eEl2.getElementsByTagName("PREU").item(0));
                            item.PerTasseAAMS = GetDoubleXml(eEl2.getElementsByTagName("AAMS").item(0));
                            item.PercDivisione = GetDoubleXml(eEl2.getElementsByTagName("PERDIV").item(0));

                            item.ReteImportoFisso = GetDoubleXml(eEl2.getElementsByTagName("RETEFISSO").item(0));
                            item.ReteTipo = utility.TipoReteFromInt((int)GetLongXml(eEl2.getElementsByTagName("RETETIPO").item(0)));

                            item.HopperSaldoSoc = GetDoubleXml(eEl2.getElementsByTagName("HSS").item(0));
                            item.HopperSaldoLoc = GetDoubleXml(eEl2.getElementsByTagName("HSL").item(0));
                            item.HopperSaldoRefillSoc = GetDoubleXml(eEl2.getElementsByTagName("HRS").item(0));
                            item.HopperSaldoRefillLoc = GetDoubleXml(eEl2.getElementsByTagName("HRL").item(0));

                            // BONUS keeps the object's default when absent, unlike most fields
                            // here, which fall back to 0 or an empty string.
                            if(eEl2.getElementsByTagName("BONUS").item(0) != null)
                                item.Bonus = GetDoubleXml(eEl2.getElementsByTagName("BONUS").item(0));
                            item.changeVerificato = (int)GetLongXml(eEl2.getElementsByTagName("CHKCH").item(0));
                            item.dataVerificato = GetStringXml(eEl2.getElementsByTagName("CHKCHDT").item(0));

                            //ONERE SPESA
                            NodeList nListonspe = eEl2.getElementsByTagName("ONSPE");
                            if (nListonspe.getLength() > 0) {
                                Node nNodeo = nListonspe.item(0);
                                if (nNodeo.getNodeType() == Node.ELEMENT_NODE) {
                                    Element elem = (Element) nNodeo;
                                    item.setTipoSpesa((int) GetLongXml(elem.getElementsByTagName("TIPO").item(0)));
                                    // Same BigDecimal rules as ONLOC: empty text or more than two
                                    // non-zero decimals make the load return null.
                                    item.setValoreSpesa((new BigDecimal(GetStringXml(elem.getElementsByTagName("VALORE").item(0))).setScale(2)));
                                }
                            }

                            /////CONTATORI
                            NodeList CIList = eEl2.getElementsByTagName("CNTI");
                            // CNTI is searched under this A only, so counters of other apparecchi
                            // are not mixed in.
                            for (int dd = 0; dd < CIList.getLength(); dd++) {
                                Node nodedd = CIList.item(dd);
                                if (nodedd.getNodeType() == Node.ELEMENT_NODE) {

                                    Element dde = (Element) nodedd;
                                    String tipo = GetStringXml(dde.getElementsByTagName("TP").item(0));

                                    // A TP starting with "H" makes a hopper counter, and any other
                                    // non-empty TP a normal one. An empty TP makes substring(0,1)
                                    // throw StringIndexOutOfBoundsException, and the load returns
                                    // null. Hopper counters do not read NEW.
                                    if (tipo.substring(0,1).equals("H")){
                                        // tipo hopper
                                        ClsContatore hopp = new ClsContatore();
                                        hopp.Tipo = GetStringXml(dde.getElementsByTagName("TP").item(0));
                                        hopp.cnOld = GetDoubleXml(dde.getElementsByTagName("OLD").item(0));
                                        hopp.Prezzo = GetDoubleXml(dde.getElementsByTagName("PZ").item(0));

                                        c2.Add(hopp);
                                        pp = new ClsContatore();


                                    }else{
                                        // tipo normale

                                        pp.Tipo = GetStringXml(dde.getElementsByTagName("TP").item(0));
                                        pp.cnOld = GetDoubleXml(dde.getElementsByTagName("OLD").item(0));
                                        pp.Prezzo = GetDoubleXml(dde.getElementsByTagName("PZ").item(0));

                                        pp.cnNew = GetDoubleXml(dde.getElementsByTagName("NEW").item(0));

                                        c1.Add(pp);
                                        pp = new ClsContatore();

                                    }




                                }

                            }

                            // Both collections replace whatever the holder had, even when empty,
                            // so an apparecchio without CNTI gets empty counter collections.
                            item.ContatoriHopper = c2;
                            item.Contatori = c1;




                            /// ACCONTI - NEGLI APPARECCHI
                            ColAcconti acciApp = new ColAcconti();

                            // Searching from the A element returns only this apparecchio's own
                            // ACCI.
                            NodeList nList2app = eEl2.getElementsByTagName("ACCI");
                            for (int tempApp = 0; tempApp < nList2app.getLength(); tempApp++) {

                                Node nNode22 = nList2app.item(tempApp);

                                if (nNode22.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement2 = (Element)nNode22;
                                    ClsAcconto ap = new ClsAcconto();
                                    ap.Tipo = GetStringXml(eElement2.getElementsByTagName("TP").item(0));
                                    ap.Importo = GetDoubleXml(eElement2.getElementsByTagName("IMP").item(0));
                                    // An entry whose Key is already in acciApp is skipped. Key is
                                    // whatever ClsAcconto holds after TP and IMP are set, since
                                    // CreateKey is not called here.
                                    if (!acciApp.KeyExist(ap.Key)){
                                        acciApp.Add(ap);
                                    }
                                    ap = new ClsAcconto();
                                }
                            }

                            item.Acconti = acciApp;


                        }

                        ColApp.Add(item);
                        item = new ClsApparecchio();
                    }

                    loc.Apparecchi = ColApp;


                    logger.info("Caricamento locale completato");
                    // Returning inside the loop means only the first L element is ever loaded.
                    return loc;
                }
            }

            // Reached only when the file contains no L element.
            return null;


        } catch (Exception ex) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", ex);
            // Any exception, checked or not, is logged and turned into null, so callers need a
            // null check.
            return null;
        }


    }

    /**
     * Reads a file into one String for the writers' parse step. Line terminators are dropped, so a
     * text value written as two lines comes back as their concatenation.
     */
    private static String xmlToString(File file) throws IOException {
        // FileReader decodes with the platform default charset, which on Android is UTF-8,
        // matching the getBytes("utf-8") that callers apply next.
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // No separator is appended, so the line structure is lost; this matters only for text
            // values, since tags parse the same either way.
            sb.append(line);
        }
        String xml = sb.toString();
        br.close();
        return xml;
    }
    
    /**
     * Treats a missing node and null text the same way, returning an empty string, so callers
     * never receive null.
     */
    private static String GetStringXml(Node n){

        if (n != null && n.getTextContent() != null)
            return n.getTextContent();
        else
            return "";
    }

    /**
     * Leaves number parsing to utility.getDouble, including the empty string produced for a
     * missing node.
     */
    private static double GetDoubleXml(Node n){

        return utility.getDouble(GetStringXml(n));
    }
    
    /**
     * Missing or empty text gives 0, and other text goes to Long.parseLong. "12" gives 12, but
     * "12.0" or " 12" throws NumberFormatException.
     */
    private static long GetLongXml(Node n){

        if(!GetStringXml(n).equals(""))
            return Long.parseLong(GetStringXml(n));
        else
            return  0;
    }

    /**
     * Appends a summary LL row for the locale to LOCLIST_FILE and then adds the matching
     * ClsLocaliListItem to Costanti.listaLocali, so file and memory change together. A null locale
     * does nothing. Checked failures are only printed and are not reported to the caller;
     * unchecked ones propagate.
     */
    public static void addLocaleList(ClsLocale loc){

        if(loc == null)
            return;

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE);
            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));


            Node LOCALI = doc.getElementsByTagName("LOCALI").item(0);

            Element LL = doc.createElement("LL");


            Element delId = doc.createElement("ID");
            delId.appendChild(doc.createTextNode(String.valueOf(loc.IdDb)));
            LL.appendChild(delId);

            Element delNom = doc.createElement("NOME");
            delNom.appendChild(doc.createTextNode(loc.Nome));
            LL.appendChild(delNom);

            Element delInd = doc.createElement("IND");
            delInd.appendChild(doc.createTextNode(loc.Indirizzo));
            LL.appendChild(delInd);

            Element delLocIta = doc.createElement("LOCALIITA");
            delLocIta.appendChild(doc.createTextNode(loc.Localita));
            LL.appendChild(delLocIta);


            Element appCard = doc.createElement("NAPPARECCHI");
            // NAPPARECCHI records the apparecchi count at save time; the in-memory row below
            // copies the same Count().
            appCard.appendChild(doc.createTextNode(String.valueOf(loc.Apparecchi.Count())));
            LL.appendChild(appCard);

            Element uti = doc.createElement("UTILIZZATO");
            // UTILIZZATO is always written as 0, and TIPO below always holds the literal text
            // TIPO.
            uti.appendChild(doc.createTextNode(String.valueOf(0)));
            LL.appendChild(uti);

            Element tipo = doc.createElement("TIPO");
            tipo.appendChild(doc.createTextNode("TIPO"));
            LL.appendChild(tipo);

            LOCALI.appendChild(LL);

            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE)));

            // The in-memory row is added only after the transform has completed, so a failed write
            // leaves listaLocali unchanged.
            ClsLocaliListItem locRow = new ClsLocaliListItem();
            locRow.IdDb = loc.IdDb;
            locRow.Nome = loc.Nome;
            locRow.Apparecchi = loc.Apparecchi.Count();
            locRow.Localita = loc.Localita;
            locRow.Indirizzo = loc.Indirizzo;
            Costanti.listaLocali.Add(locRow);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an L record for the locale to the first LOCALI of LOCALI_FILE, in a layout close to
     * SalvataggioLocale's but not identical. It uses PI instead of PIVA, has no SENT, PRINTED,
     * PROGRSTAMPA or DATAINC, writes a two-part BNTPR, and has no onere, moneta-logora or ONSPE
     * blocks. Existing L records with the same ID are left in place.
     */
    public static boolean addLocale(ClsLocale loc) {
        try {
            // This snapshots WORK_FILE; LOCALI_FILE, the file written here, gets no backup.
            CopyWorkFile();
            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.info("Inizio Salvataggio Locale");



            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            File file = SdkTarget30.getFile(SdkTarget30.LOCALI_FILE);

            String content = xmlToString(file);
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));

            Node LOCALI = doc.getElementsByTagName("LOCALI").item(0);

            Element LE = doc.createElement("L");

            // The null check comes after the backup and the parse, so a null locale writes nothing
            // and returns false.
            if(loc == null)
                return  false;

            Element delId= doc.createElement("ID");
            delId.appendChild(doc.createTextNode(String.valueOf(loc.IdDb)));
            LE.appendChild(delId);
            Element delNom = doc.createElement("NOME");
            delNom.appendChild(doc.createTextNode(loc.Nome));
            LE.appendChild(delNom);

            Element delVes = doc.createElement("VESE");
            delVes.appendChild(doc.createTextNode(loc.Vese));
            LE.appendChild(delVes);

            Element delSOC = doc.createElement("RAGSOC");
            delSOC.appendChild(doc.createTextNode(loc.Denominazione));
            LE.appendChild(delSOC);

            Element delIDSOC = doc.createElement("IDSOC");
            delIDSOC.appendChild(doc.createTextNode(String.valueOf(loc.IdSocieta)));
            LE.appendChild(delIDSOC);

            Element delInd = doc.createElement("IND");
            delInd.appendChild(doc.createTextNode(loc.Indirizzo));
            LE.appendChild(delInd);

            Element delCap = doc.createElement("CAP");
            delCap.appendChild(doc.createTextNode(loc.CAP));
            LE.appendChild(delCap);

            Element delProv = doc.createElement("PROV");
            delProv.appendChild(doc.createTextNode(loc.Provincia));
            LE.appendChild(delProv);

            Element delPI = doc.createElement("PI");
            delPI.appendChild(doc.createTextNode(loc.PI));
            LE.appendChild(delPI);

            Element delIndiFIS = doc.createElement("INDL");
            delIndiFIS.appendChild(doc.createTextNode(loc.IndirizzoFiscale));
            LE.appendChild(delIndiFIS);

            Element delLocFis = doc.createElement("LOCALITAL");
            delLocFis.appendChild(doc.createTextNode(loc.LocalitaFiscale));
            LE.appendChild(delLocFis);

            Element delLocIta = doc.createElement("LOCALIITA");
            delLocIta.appendChild(doc.createTextNode(loc.Localita));
            LE.appendChild(delLocIta);

            Element delIBAN = doc.createElement("IBAN");
            delIBAN.appendChild(doc.createTextNode(loc.IBAN));
            LE.appendChild(delIBAN);

            Element delZonas = doc.createElement("ZONA");
            delZonas.appendChild(doc.createTextNode(loc.Zona));
            LE.appendChild(delZonas);

            Element delBarks = doc.createElement("BARCODE");
            delBarks.appendChild(doc.createTextNode(loc.BarCode));
            LE.appendChild(delBarks);

            Element delTell = doc.createElement("TEL");
            delTell.appendChild(doc.createTextNode(loc.Telefono));
            LE.appendChild(delTell);

            Element delCell = doc.createElement("CELL");
            delCell.appendChild(doc.createTextNode(loc.SMSNumber));
            LE.appendChild(delCell);

            Element delMail = doc.createElement("EMAIL");
            delMail.appendChild(doc.createTextNode(loc.Email));
            LE.appendChild(delMail);

            Element delChiu = doc.createElement("CHIUSURA");
            delChiu.appendChild(doc.createTextNode(loc.Chiusura));
            LE.appendChild(delChiu);

            Element DATAINCPREC = doc.createElement("DATAINCPREC");
            DATAINCPREC.appendChild(doc.createTextNode(loc.DataIncassoPrecedente));
            LE.appendChild(DATAINCPREC);

            Element TUTTO7 = doc.createElement("INCTUTTO7");
            TUTTO7.appendChild(doc.createTextNode(String.valueOf(loc.bIncassaTuttoComma7)));
            LE.appendChild(TUTTO7);

            Element Percnet = doc.createElement("PERNETTO");
            Percnet.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeSulNetto)));
            LE.appendChild(Percnet);

            Element PREL = doc.createElement("PRELEVATUTTO");
            PREL.appendChild(doc.createTextNode(String.valueOf(loc.bPrelevaTutto)));
            LE.appendChild(PREL);

            Element ALTRI = doc.createElement("PERCALTRI");
            ALTRI.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeAltri)));
            LE.appendChild(ALTRI);

            Element PC6 = doc.createElement("PERCC6");
            PC6.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeC6)));
            LE.appendChild(PC6);

            Element PRETE = doc.createElement("PERCRETE");
            PRETE.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeRete)));
            LE.appendChild(PRETE);

            Element PHOP = doc.createElement("PERCHOPPER");
            PHOP.appendChild(doc.createTextNode(String.valueOf(loc.PercentualeHopper)));
            LE.appendChild(PHOP);

            Element IDPROF = doc.createElement("IDPROFILO");
            IDPROF.appendChild(doc.createTextNode(String.valueOf(loc.IdProfilo)));
            LE.appendChild(IDPROF);

            Element NOTE = doc.createElement("NOTE");
            NOTE.appendChild(doc.createTextNode(String.valueOf(loc.Note)));
            LE.appendChild(NOTE);

            // As in SalvataggioLocale, empty coordinates become "0" on the caller's object itself.
            if(loc.Latitudine.equals(""))
                loc.Latitudine = "0";

            if(loc.longitudine.equals(""))
                loc.longitudine = "0";

            Element Lat = doc.createElement("LAT");
            Lat.appendChild(doc.createTextNode(String.valueOf(loc.Latitudine)));
            LE.appendChild(Lat);

            Element Long = doc.createElement("LONG");
            Long.appendChild(doc.createTextNode(String.valueOf(loc.longitudine)));
            LE.appendChild(Long);


            //Scrittura bonus
            if(loc.bonusTipo != null && !loc.bonusTipo.isEmpty()){
                Element bnPro = doc.createElement("BNPRO");
                bnPro.appendChild(doc.createTextNode(String.valueOf(loc.bonusProfile)));
                LE.appendChild(bnPro);
                Element bntpr = doc.createElement("BNTPR");
                // Only tipo and ripartizione are packed, e.g. "T|R". LoadById then leaves
                // copertura and status untouched.
                bntpr.appendChild(doc.createTextNode(loc.bonusTipo + "|" + loc.bonusRipartizione));
                LE.appendChild(bntpr);
                Element bnEr = doc.createElement("BNER");
                bnEr.appendChild(doc.createTextNode(String.valueOf(loc.bonusErogato)));
                LE.appendChild(bnEr);
                Element bnVolte = doc.createElement("BNVL");
                bnVolte.appendChild(doc.createTextNode(String.valueOf(loc.bonusVolte)));
                LE.appendChild(bnVolte);
                Element bnMaxVolte = doc.createElement("BNMXV");
                bnMaxVolte.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxVolte)));
                LE.appendChild(bnMaxVolte);
                Element bnMax = doc.createElement("BNMXI");
                bnMax.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxImporto)));
                LE.appendChild(bnMax);
                Element bnMaxI = doc.createElement("BNMXS");
                bnMaxI.appendChild(doc.createTextNode(String.valueOf(loc.bonusMaxSingle)));
                LE.appendChild(bnMaxI);
                Element bnMaxP = doc.createElement("BNMXP");
                bnMaxP.appendChild(doc.createTextNode(String.valueOf(loc.bonusPercentualIN)));
                LE.appendChild(bnMaxP);
            }
            //blocchi
            Element BLON = doc.createElement("BLON");
            BLON.appendChild(doc.createTextNode(String.valueOf(loc.bloccoOn)));
            LE.appendChild(BLON);

            Element BLSOS = doc.createElement("BLSOS");
            BLSOS.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSos)));
            LE.appendChild(BLSOS);

            Element BLSCO = doc.createElement("BLSCO");
            BLSCO.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSco)));
            LE.appendChild(BLSCO);

            Element BLSCA = doc.createElement("BLSCA");
            BLSCA.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoSca)));
            LE.appendChild(BLSCA);

            Element BLBON = doc.createElement("BLBON");
            BLBON.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoBon)));
            LE.appendChild(BLBON);

            Element BLBNF = doc.createElement("BLBNF");
            BLBNF.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoBnf)));
            LE.appendChild(BLBNF);

            Element BLCNT = doc.createElement("BLCNT");
            BLCNT.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoCnt)));
            LE.appendChild(BLCNT);

            Element BLACC = doc.createElement("BLACC");
            BLACC.appendChild(doc.createTextNode(String.valueOf(loc.limiteBloccoAcc)));
            LE.appendChild(BLACC);

            //PARAMETR LEGGE STABILITA
            Element LDS = doc.createElement("LDS");
            for (int j = 0; j < loc.leggeStabilita.count(); j++)
            {
                ClsLeggeStabilita item = loc.leggeStabilita.itemIndex(j);
                // Entries with id 0 are skipped here, as well as null ones.
                if(item == null || item.id == 0) {
                    continue;
                }
                Element LS = doc.createElement("LS");

                Element xId = doc.createElement("ID");
                xId.appendChild(doc.createTextNode(String.valueOf(item.id)));
                LS.appendChild(xId);

                Element xFk = doc.createElement("FK");
                xFk.appendChild(doc.createTextNode(String.valueOf(item.fkStabilita)));
                LS.appendChild(xFk);

                Element xDeb = doc.createElement("DEB");
                xDeb.appendChild(doc.createTextNode(String.valueOf(item.debito)));
                LS.appendChild(xDeb);

                Element xVer = doc.createElement("VER");
                xVer.appendChild(doc.createTextNode(String.valueOf(item.versato)));
                LS.appendChild(xVer);

                Element xStop = doc.createElement("STOP");
                xStop.appendChild(doc.createTextNode(String.valueOf(item.limitaAccumulo)));
                LS.appendChild(xStop);

                Element xTPRC = doc.createElement("TPRC");
                xTPRC.appendChild(doc.createTextNode(String.valueOf(item.tipoRecupero)));
                LS.appendChild(xTPRC);

                Element xTPCL = doc.createElement("TPCL");
                xTPCL.appendChild(doc.createTextNode(String.valueOf(item.tipoCalcolo)));
                LS.appendChild(xTPCL);

                Element xVACL = doc.createElement("VACL");
                xVACL.appendChild(doc.createTextNode(String.valueOf(item.valoreCalcolo)));
                LS.appendChild(xVACL);

                Element xCONC = doc.createElement("CONC");
                xCONC.appendChild(doc.createTextNode(String.valueOf(item.concessionarioCode)));
                LS.appendChild(xCONC);

                LDS.appendChild(LS);
            }

            LE.appendChild(LDS);

            // SCRITTURA SOSPESI
            Element SP = doc.createElement("SOSP");
            // Every sospeso is written, with no filter on type, amount or duplicates. IDPAR carries
            // IdCausale.
            for (String key : loc.Sospesi.mCol.keySet()) {
                ClsSospeso appoggio = new ClsSospeso();
                appoggio = loc.Sospesi.Item(key);

                String tipoS = appoggio.Tipo;
                String cod = String.valueOf(appoggio.IdCausale);
                String impS = utility.ConvertDouble(appoggio.Importo);

                Element SPI = doc.createElement("SOSPI");

                Element xTP = doc.createElement("TP");
                xTP.appendChild(doc.createTextNode(tipoS));
                SPI.appendChild(xTP);

                Element xImp = doc.createElement("IMP");
                xImp.appendChild(doc.createTextNode(impS));
                SPI.appendChild(xImp);

                Element xData = doc.createElement("DATA");
                xData.appendChild(doc.createTextNode(appoggio.Data));
                SPI.appendChild(xData);

                Element xMacro = doc.createElement("MACRO");
                xMacro.appendChild(doc.createTextNode(String.valueOf(appoggio.Macro)));
                SPI.appendChild(xMacro);

                Element xIdSocieta = doc.createElement("IDSOC");
                xIdSocieta.appendChild(doc.createTextNode(String.valueOf(appoggio.IdSocieta)));
                SPI.appendChild(xIdSocieta);

                Element xId = doc.createElement("IDPAR");
                xId.appendChild(doc.createTextNode(cod));
                SPI.appendChild(xId);

                Element xProg = doc.createElement("PROG");
                xProg.appendChild(doc.createTextNode(String.valueOf(appoggio.Progressivo)));
                SPI.appendChild(xProg);

                SP.appendChild(SPI);
            }
            LE.appendChild(SP);

            // SCRITTURA ACCONTI
            Element ACC = doc.createElement("ACC");
            for (String key : loc.Acconti.mCol.keySet())
            {
                ClsAcconto app = new ClsAcconto();
                app = loc.Acconti.Item(key);


                String amc = app.Tipo;
                String imp = utility.ConvertDouble(app.Importo);

                Element ACCI = doc.createElement("ACCI");

                Element xId = doc.createElement("ID");
                xId.appendChild(doc.createTextNode(String.valueOf(app.ID)));
                ACCI.appendChild(xId);

                Element xIsLocale = doc.createElement("ISLOC");
                // The same empty ISLOC marker as in SalvataggioLocale, which LoadById uses to keep
                // locale-level acconti.
                xIsLocale.appendChild(doc.createTextNode(""));
                ACCI.appendChild(xIsLocale);

                Element xData = doc.createElement("DATA");
                xData.appendChild(doc.createTextNode(app.Data));
                ACCI.appendChild(xData);

                Element xTP = doc.createElement("TP");
                xTP.appendChild(doc.createTextNode(amc));
                ACCI.appendChild(xTP);

                Element xImp = doc.createElement("IMP");
                xImp.appendChild(doc.createTextNode(imp));
                ACCI.appendChild(xImp);

                Element xIdSoc = doc.createElement("IDSOC");
                xIdSoc.appendChild(doc.createTextNode(String.valueOf(app.IdSocieta)));
                ACCI.appendChild(xIdSoc);

                Element xProg = doc.createElement("PROG");
                xProg.appendChild(doc.createTextNode(String.valueOf(app.Progressivo)));
                ACCI.appendChild(xProg);

                ACC.appendChild(ACCI);

            }
            LE.appendChild(ACC);

            // SCRITTURA SCONTI
            ArrayList<String> scontiWriten = new ArrayList<>();

            Element SCO = doc.createElement("SCO");
            for (String key : loc.Sconti.mCol.keySet())
            {
                // Map keys from keySet are already distinct, so each key passes this check once.
                if (!scontiWriten.contains(key))
                {
                    scontiWriten.add(key);

                    ClsSconto item = new ClsSconto();
                    item = loc.Sconti.Item(key);
                    // Only sconti with a positive Importo are written. An Importo of 0 or less
                    // leaves no SCOI, and IDCAU, CAI and IDBP are not written here.
                    if(item.Importo > 0) {

                        String tipoS = item.Tipo;
                        String codS = String.valueOf(item.IdConcessionario);
                        String idsoc = String.valueOf(item.IdSocieta);
                        String impS = utility.ConvertDouble(item.Importo);
                        String prog = String.valueOf(item.Progressivo);

                        Element SCOI = doc.createElement("SCOI");

                        Element xTP = doc.createElement("TP");
                        xTP.appendChild(doc.createTextNode(tipoS));
                        SCOI.appendChild(xTP);

                        Element xIDCON = doc.createElement("IDCON");
                        xIDCON.appendChild(doc.createTextNode(codS));
                        SCOI.appendChild(xIDCON);

                        Element xImp = doc.createElement("IMP");
                        xImp.appendChild(doc.createTextNode(impS));
                        SCOI.appendChild(xImp);

                        Element xProg = doc.createElement("PROG");
                        xProg.appendChild(doc.createTextNode(prog));
                        SCOI.appendChild(xProg);

                        SCO.appendChild(SCOI);
                    }
                }
            }
            LE.appendChild(SCO);


            Element APP = doc.createElement("APP");
            for (int i = 1; i <= loc.Apparecchi.Count(); i++)
            {
                String key = "A" + i;
                ClsApparecchio item = new ClsApparecchio();
                item = loc.Apparecchi.Item(key);

                Element A = doc.createElement("A");

                // An apparecchio with IdDb 0 takes idApparecchio instead. The value is written
                // back into the caller's object, so the change persists.
                if(item.IdDb == 0)
                    item.IdDb = item.idApparecchio;

                Element ID = doc.createElement("ID");
                ID.appendChild(doc.createTextNode(String.valueOf(item.IdDb)));
                A.appendChild(ID);

                Element Nome = doc.createElement("NOME");
                Nome.appendChild(doc.createTextNode(item.Nome));
                A.appendChild(Nome);

                // IDINSO is always written here, 0 included, whereas SalvataggioLocale omits
                // non-positive values.
                Element IDINSO = doc.createElement("IDINSO");
                IDINSO.appendChild(doc.createTextNode(String.valueOf(item.IdIncassoSospeso)));
                A.appendChild(IDINSO);

                Element NOCON = doc.createElement("NOCON");
                NOCON.appendChild(doc.createTextNode(String.valueOf(item.NoConteggio)));
                A.appendChild(NOCON);

                Element Code = doc.createElement("CODE");
                Code.appendChild(doc.createTextNode(item.Codice));
                A.appendChild(Code);

                Element IDF = doc.createElement("IDENT");
                IDF.appendChild(doc.createTextNode(item.Identificativo));
                A.appendChild(IDF);

                Element NO = doc.createElement("NO");
                NO.appendChild(doc.createTextNode(item.NullaOsta));
                A.appendChild(NO);

                Element comma = doc.createElement("COMMA");
                comma.appendChild(doc.createTextNode(item.CommaXml() + ""));
                A.appendChild(comma);

                Element CAtt = doc.createElement("CAT");
                CAtt.appendChild(doc.createTextNode(item.Categoria));
                A.appendChild(CAtt);

                Element TP = doc.createElement("TP");
                TP.appendChild(doc.createTextNode(String.valueOf(item.TipoXml())));
                A.appendChild(TP);

                Element DTUINC = doc.createElement("DTUINC");
                DTUINC.appendChild(doc.createTextNode(item.DataUltimoIncasso));
                A.appendChild(DTUINC);

                Element DTINC = doc.createElement("DTINC");
                DTINC.appendChild(doc.createTextNode(item.DataIncasso));
                A.appendChild(DTINC);

                Element DTINST = doc.createElement("DTINST");
                DTINST.appendChild(doc.createTextNode(item.DataInstallazione));
                A.appendChild(DTINST);

                Element DTLETT = doc.createElement("DTLETT");
                DTLETT.appendChild(doc.createTextNode(item.DataLetturaConcessionario));
                A.appendChild(DTLETT);

                Element TPINC = doc.createElement("TPINC");
                TPINC.appendChild(doc.createTextNode(String.valueOf(item.TipoIncasso)));
                A.appendChild(TPINC);

                Element IDSOC = doc.createElement("IDSOC");
                IDSOC.appendChild(doc.createTextNode(String.valueOf(item.IdSocieta)));
                A.appendChild(IDSOC);

                Element IDASS = doc.createElement("IDASS");
                IDASS.appendChild(doc.createTextNode(String.valueOf(item.idAssociato)));
                A.appendChild(IDASS);

                Element IDCON = doc.createElement("IDCON");
                IDCON.appendChild(doc.createTextNode(String.valueOf(item.IdConcessionario)));
                A.appendChild(IDCON);

                Element RETE = doc.createElement("PERRETE");
                RETE.appendChild(doc.createTextNode(utility.ConvertDouble(item.PercRete)));
                A.appendChild(RETE);

                Element PERCNET = doc.createElement("PERCNETTO");
                PERCNET.appendChild(doc.createTextNode(item.PercNettoXml() + ""));
                A.appendChild(PERCNET);

                Element PREUA = doc.createElement("PREU");
                PREUA.appendChild(doc.createTextNode(String.valueOf(item.PercTassePreu)));
                A.appendChild(PREUA);

                Element AAMS = doc.createElement("AAMS");
                AAMS.appendChild(doc.createTextNode(String.valueOf(item.PerTasseAAMS)));
                A.appendChild(AAMS);

                Element PROG = doc.createElement("PROG");
                PROG.appendChild(doc.createTextNode(String.valueOf(item.progressivo)));
                A.appendChild(PROG);

                Element PERDIV = doc.createElement("PERDIV");
                PERDIV.appendChild(doc.createTextNode(String.valueOf(item.PercDivisione)));
                A.appendChild(PERDIV);

                Element RETFISSO = doc.createElement("RETEFISSO");
                RETFISSO.appendChild(doc.createTextNode(String.valueOf(item.ReteImportoFisso)));
                A.appendChild(RETFISSO);

                Element RETETP = doc.createElement("RETETIPO");
                RETETP.appendChild(doc.createTextNode(String.valueOf(item.ReteXml())));
                A.appendChild(RETETP);

                Element DISCAS = doc.createElement("DISCAS");
                DISCAS.appendChild(doc.createTextNode(utility.ConvertDouble(item.DisplayCassetto)));
                A.appendChild(DISCAS);

                Element DISHOP = doc.createElement("DISHOP");
                DISHOP.appendChild(doc.createTextNode(utility.ConvertDouble(item.DisplaySaldoHopper)));
                A.appendChild(DISHOP);

                Element HID = doc.createElement("HID");
                HID.appendChild(doc.createTextNode(item.HopperId));
                A.appendChild(HID);

                Element HSS = doc.createElement("HSS");
                HSS.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoSoc)));
                A.appendChild(HSS);

                Element HSL = doc.createElement("HSL");
                HSL.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoLoc)));
                A.appendChild(HSL);

                Element HRS = doc.createElement("HRS");
                HRS.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoRefillSoc)));
                A.appendChild(HRS);

                Element HRL = doc.createElement("HRL");
                HRL.appendChild(doc.createTextNode(utility.ConvertDouble(item.HopperSaldoRefillLoc)));
                A.appendChild(HRL);

                Element HCON = doc.createElement("HOPCONT");
                HCON.appendChild(doc.createTextNode(String.valueOf(item.HopperContato)));
                A.appendChild(HCON);

                Element REFL = doc.createElement("REFL");
                REFL.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillLocale)));
                A.appendChild(REFL);

                Element REFS = doc.createElement("REFS");
                REFS.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillSocieta)));
                A.appendChild(REFS);

                Element REFPA = doc.createElement("REFPA");
                REFPA.appendChild(doc.createTextNode(utility.ConvertDouble(item.RefillPagati)));
                A.appendChild(REFPA);

                Element SCARTO = doc.createElement("SCARTO");
                SCARTO.appendChild(doc.createTextNode(utility.ConvertDouble(item.Scarto)));
                A.appendChild(SCARTO);

                Element BONUS = doc.createElement("BONUS");
                BONUS.appendChild(doc.createTextNode(utility.ConvertDouble(item.Bonus)));
                A.appendChild(BONUS);


                //ACCONTI Appparecchio
                Element APPACC = doc.createElement("ACC");
                for ( String keyacc : item.Acconti.mCol.keySet()){
                    ClsAcconto appacconto = new ClsAcconto();
                    if(item.Acconti.KeyExist(keyacc)){
                        appacconto = item.Acconti.Item(keyacc);
                        Element AI = doc.createElement("ACCI");

                        Element aTipo = doc.createElement("TP");
                        aTipo.appendChild(doc.createTextNode(appacconto.Tipo));
                        AI.appendChild(aTipo);

                        Element aImporto = doc.createElement("IMP");
                        aImporto.appendChild(doc.createTextNode(utility.ConvertDouble(appacconto.Importo)));
                        AI.appendChild(aImporto);

                        APPACC.appendChild(AI);
                    }
                }
                A.appendChild(APPACC);

                Element APPKV = doc.createElement("CHKCH");
                APPKV.appendChild(doc.createTextNode(String.valueOf(item.changeVerificato)));
                A.appendChild(APPKV);

                Element APPTKV = doc.createElement("CHKCHDT");
                APPTKV.appendChild(doc.createTextNode(item.dataVerificato));
                A.appendChild(APPTKV);

                Element APPCHA = doc.createElement("CHA");

                for(int j = 1; j <= item.Change.Count(); j++){

                    ClsChange change = new ClsChange();
                    String cambio = "I" + j;
                    cambio = item.Change.mIndex.get(cambio);
                    if(item.Change.KeyExist(cambio)){
                        change = item.Change.Item(cambio);
                        Element CHAI = doc.createElement("CHAI");

                        Element cTipo = doc.createElement("TP");
                        cTipo.appendChild(doc.createTextNode(change.Tipo));
                        CHAI.appendChild(cTipo);

                        Element cTaglio = doc.createElement("TAG");
                        cTaglio.appendChild(doc.createTextNode(change.Taglio));
                        CHAI.appendChild(cTaglio);

                        Element aImporto = doc.createElement("IMP");
                        aImporto.appendChild(doc.createTextNode(utility.ConvertDouble(change.Importo)));
                        CHAI.appendChild(aImporto);

                        APPCHA.appendChild(CHAI);

                    }
                }
                A.appendChild(APPCHA);


                //Contatori
                Element APPCNT = doc.createElement("CNT");

                // Unlike SalvataggioLocale, counters with an empty Tipo are written too.
                for (int z = 1; z <= item.Contatori.mcheck.size(); z++){
                    ClsContatore ctItem = new ClsContatore();
                    String keyValue = "CH" + z;
                    keyValue = item.Contatori.mcheck.get(keyValue);
                    if(item.Contatori.KeyExist(keyValue)){
                        ctItem = item.Contatori.Item(keyValue);
                        Element CNTI = doc.createElement("CNTI");

                        Element ctTipo = doc.createElement("TP");
                        ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                        CNTI.appendChild(ctTipo);

                        Element ctOld = doc.createElement("OLD");
                        ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                        CNTI.appendChild(ctOld);

                        Element ctPrezzo = doc.createElement("PZ");
                        ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                        CNTI.appendChild(ctPrezzo);

                        Element ctnew = doc.createElement("NEW");
                        ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                        CNTI.appendChild(ctnew);

                        APPCNT.appendChild(CNTI);
                    }
                }

                // Hopper counters share the CNTI tag with the normal ones and are told apart only
                // by the first letter of TP.
                for (int z = 1; z <= item.ContatoriHopper.Count(); z++){
                    ClsContatore ctItem = new ClsContatore();
                    String keyValue = "CH" + z;
                    keyValue = item.ContatoriHopper.mcheck.get(keyValue);
                    if(item.ContatoriHopper.KeyExist(keyValue)){
                        ctItem = item.ContatoriHopper.Item(keyValue);
                        Element CNTH = doc.createElement("CNTI");

                        Element ctTipo = doc.createElement("TP");
                        ctTipo.appendChild(doc.createTextNode(ctItem.Tipo));
                        CNTH.appendChild(ctTipo);

                        Element ctOld = doc.createElement("OLD");
                        ctOld.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnOld)));
                        CNTH.appendChild(ctOld);

                        Element ctPrezzo = doc.createElement("PZ");
                        ctPrezzo.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.Prezzo)));
                        CNTH.appendChild(ctPrezzo);

                        Element ctnew = doc.createElement("NEW");
                        ctnew.appendChild(doc.createTextNode(utility.ConvertDouble(ctItem.cnNew)));
                        CNTH.appendChild(ctnew);

                        APPCNT.appendChild(CNTH);
                    }
                }

                A.appendChild(APPCNT);

                APP.appendChild(A);
            }

            LE.appendChild(APP);
            // The new L is appended after the existing ones in LOCALI.
            LOCALI.appendChild(LE);

            DOMSource src = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(src, new StreamResult(SdkTarget30.getFile(SdkTarget30.LOCALI_FILE)));

            // Ensures LocaliLavorati exists once the write has succeeded, as SalvataggioLocale
            // does.
            if (Costanti.LocaliLavorati == null)
                Costanti.LocaliLavorati = new ColLocali();




            log.info("Salvataggio Locale Completato");
            return true;

        } catch (TransformerConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (ParserConfigurationException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (IOException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (SAXException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        } catch (TransformerException e) {

            Logger log = LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Maps "L" to "1" and every other value to "0". A null tipo throws NullPointerException at
     * equals.
     */
    private String getTipoDestinazione(String tipo){
        if(tipo.equals("L")) {
            return "1";
        }else {
            if(tipo.equals("M")){

            }
        }
        return "0";
    }

    /**
     * An instance-level counterpart of GetStringXml for Element: null yields an empty string, and
     * non-null text is returned as is.
     */
    private String getStringXMl(Element element){
        String ritorno = "";
        if(element != null)
            ritorno = element.getTextContent();
        return ritorno;
    }

    /**
     * A null element gives 0; otherwise the text goes to utility.getLong.
     */
    private long getLongXml(Element element){
        long ritorno = 0;
        if(element != null)
            ritorno = utility.getLong(element.getTextContent());
        return ritorno;
    }
}
