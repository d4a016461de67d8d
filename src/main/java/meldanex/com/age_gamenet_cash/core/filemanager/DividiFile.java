/*
 * Parses an XML response through SAX and splits it into several local XML files, building
 * in-memory collections of the same records as it goes. getConfig must run first: it rebuilds the
 * print directory, opens one XmlSerializer per output file, writes fixed headers, then parses the
 * string. During the parse, startElement opens output tags and raises section flags, characters
 * fills the shared text buffer, and endElement uses those flags to pick the serializer and the
 * current record for each leaf, closing a file when its section ends. Flags, current records and
 * serializers are instance state that spans the whole parse.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.Introduzione;
import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsMoveApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColMoveApparecchi;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.locali.ColLocaliList;
import meldanex.com.age_gamenet_cash.data.parameters.ClsAgente;
import meldanex.com.age_gamenet_cash.data.parameters.ClsAssociato;
import meldanex.com.age_gamenet_cash.data.parameters.ClsAutomezzo;
import meldanex.com.age_gamenet_cash.data.parameters.ClsCausale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGiro;
import meldanex.com.age_gamenet_cash.data.parameters.ClsMessaggio;
import meldanex.com.age_gamenet_cash.data.parameters.ClsProfiloLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsSocieta;
import meldanex.com.age_gamenet_cash.data.parameters.ClsUtente;
import meldanex.com.age_gamenet_cash.data.parameters.ColAgenti;
import meldanex.com.age_gamenet_cash.data.parameters.ColAssociati;
import meldanex.com.age_gamenet_cash.data.parameters.ColAutomezzi;
import meldanex.com.age_gamenet_cash.data.parameters.ColCausali;
import meldanex.com.age_gamenet_cash.data.parameters.ColConessionari;
import meldanex.com.age_gamenet_cash.data.parameters.ColGateway;
import meldanex.com.age_gamenet_cash.data.parameters.ColGiri;
import meldanex.com.age_gamenet_cash.data.parameters.ColMessaggi;
import meldanex.com.age_gamenet_cash.data.parameters.ColProfiliLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ColSocieta;
import meldanex.com.age_gamenet_cash.data.parameters.ColUtenti;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Passes itself as the content handler in both parse methods, so startElement, characters and
 * endElement below receive every parse event. The serializer and stream fields hold open files
 * between getConfig and the end tags that close them, so the state of one instance covers one
 * parse.
 */
public class DividiFile extends DefaultHandler implements Serializable {

    /**
     * Read when xmlParseFromStrig catches an exception, where its value goes to the Android log;
     * no statement in this class changes it.
     */
    public static int Riga=0;
    public static String description="";
    /**
     * Output files are resolved once, when the instance is built, through SdkTarget30.getFile with
     * one key each. getConfig creates them and opens a FileOutputStream on each without append,
     * which truncates earlier content, so each parse starts from empty files.
     */
    File OutMsg = SdkTarget30.getFile(SdkTarget30.MSG_OUT_FILE);
    File AloFile = SdkTarget30.getFile(SdkTarget30.ALO_FILE);
    File TodoFile = SdkTarget30.getFile(SdkTarget30.TODO_FILE);
    File LocFile = SdkTarget30.getFile(SdkTarget30.LOCALI_FILE);
    File LocListFile = SdkTarget30.getFile(SdkTarget30.LOCLIST_FILE);
    File DataFile = SdkTarget30.getFile(SdkTarget30.DATA_FILE);
    File MsgFile = SdkTarget30.getFile(SdkTarget30.MSG_IN_FILE);
    File GuaFile = SdkTarget30.getFile(SdkTarget30.GUASTI_FILE);
    File SpoFile= SdkTarget30.getFile(SdkTarget30.MOVE_FILE);
    File WorkFile= SdkTarget30.getFile(SdkTarget30.WORK_FILE);
    File MagFile= SdkTarget30.getFile(SdkTarget30.MAGAZZ_FILE);
    File IntervFile= SdkTarget30.getFile(SdkTarget30.INTERV_FILE);

    /**
     * Replaced at every PRN start tag by a stream on a new Template_<Index>.mdp file in the print
     * directory, and finished and closed at the matching PRN end tag, so templates are written one
     * after another.
     */
    private FileOutputStream PrnFos = null;
    private XmlSerializer PrnSer = null;

    /**
     * Interventions file: opened in getConfig, fed by the MAN, MANI and MANUT tags and every leaf
     * between them, and finished and closed when MANUT ends.
     */
    private FileOutputStream IntFos = null;
    private XmlSerializer IntSer = null;

    /**
     * Outgoing-message file: only getConfig writes it, as a MSG element holding one empty MS
     * child, and it is closed before parsing starts, so no response content reaches it.
     */
    private FileOutputStream OutFos = null;
    private XmlSerializer OutSer = null;

    /**
     * Warehouse file: getConfig opens the MAGAZZINO root, AM and AMI blocks add items and
     * counters, and the AM end tag closes MAGAZZINO and the stream. Without an AM block in the
     * response the root stays open and this class does not close the stream.
     */
    private FileOutputStream MagFos = null;
    private XmlSerializer MagSer = null;

    /**
     * Work file: getConfig writes WORK with four zero counters and the device serial; the parse
     * adds AUTH, ST, GU/GUI, SP/SPI, the LOCALI tag and SESSIONCODE, and the LOCALI end tag
     * appends empty MV, AT, QR, LS and MA elements and closes WORK.
     */
    private FileOutputStream WorkFos = null;
    private XmlSerializer WorkSer = null;

    /**
     * getConfig creates this file and closes its stream straight after the document header call;
     * no parse callback writes to it.
     */
    private FileOutputStream AloFos = null;
    private XmlSerializer AloSer = null;

    private FileOutputStream TodoFos = null;
    private XmlSerializer TodoSer = null;

    /**
     * Full locale file: LOCALI root with one L per locale, holding the locale leaves and the
     * nested APP/A, CNT/CNTI, LDS/LS, SOSPI, SCO/SCOI, ACC/ACCI, ONLOC and ONSPE blocks; closed at
     * the LOCALI end tag.
     */
    private FileOutputStream LocFos = null;
    private XmlSerializer LocSer = null;

    /**
     * Locale list file: one LL summary per L, with ID, NOME, IND, LOCALIITA, LOCALITAL and
     * DATAINCPREC copied from the locale plus the NAPPARECCHI, UTILIZZATO and TIPO elements added
     * at the L end tag.
     */
    private FileOutputStream LocListFos = null;
    private XmlSerializer LlistSer = null;

    /**
     * Parameter file: receives the PARAM element with its GW, SO, AG, AS, CR, AU, US, CA, PR and
     * GR sections, and is closed when PARAM ends, after SESSIONCODE has been appended.
     */
    private FileOutputStream DataFos = null;
    private XmlSerializer DataSer = null;

    /**
     * Incoming-message file: fed by the MSG and MS tags and their leaves, and finished and closed
     * when MSG ends.
     */
    private FileOutputStream MsgFos = null;
    private XmlSerializer MsgSer = null;

    /**
     * Opened in getConfig and closed at the GU end tag; the GU and GUI elements and their leaves
     * are written through WorkSer, not through this stream.
     */
    private FileOutputStream GuaFos = null;
    private XmlSerializer GuaSer = null;

    /**
     * Opened in getConfig and closed at the MOVE end tag; the SP and SPI elements and their leaves
     * are written through WorkSer, not through this stream.
     */
    private FileOutputStream SpoFos = null;
    private XmlSerializer SpoSer = null;

    /**
     * Text of the element being parsed. startElement resets it at each named start tag and
     * characters appends to it, so at a leaf end it holds that leaf's text, while at a container
     * end it holds the last child's text plus any characters after that child. Example: for
     * <L><ID>5</ID></L> it is 5 at both end tags.
     */
    private String text = "";
    /**
     * Numbers the print templates; it is incremented after each PRN opens its file, so the first
     * template is Template_0.mdp and the third Template_2.mdp. It starts at zero for each instance
     * and nothing resets it.
     */
    private int Index=0;

    public static String port="";
    public static String host="";


    /**
     * Returns true whatever responseData holds; it reads no field and writes none.
     */
    boolean ASOdividiFile(String responseData) {
        return true;
    }

    /**
     * Records being filled by the open section. endElement copies each leaf into one of them and,
     * at the item end tag (GWI, SOI, AGI, A, L, AMI and so on), adds the record to its collection
     * and replaces it with a new instance, so a field whose tag is missing keeps the value of a
     * freshly built object.
     */
    public ClsMoveApparecchio curMovApp = new ClsMoveApparecchio();
    public ClsLocaliListItem curLocaliList = new ClsLocaliListItem();
    public ClsMessaggio curMessaggio = new ClsMessaggio();
    public ClsProfiloLocale curProfilo = new ClsProfiloLocale();
    public ClsLocalSetting curSetting = new ClsLocalSetting();
    public ClsAgente curAgente = new ClsAgente();
    public ClsAssociato curAssociato = new ClsAssociato();
    public ClsAutomezzo curAutomezzo = new ClsAutomezzo();
    public ClsCausale curCausale = new ClsCausale();
    public ClsConcessionario curConc = new ClsConcessionario();
    public ClsGateway curGateway = new ClsGateway();
    public ClsSocieta curSocieta = new ClsSocieta();
    public ClsUtente curUtente = new ClsUtente();
    public ClsGiro curGiro = new ClsGiro();
    public ClsGuasto curGuasto = new ClsGuasto();
    public ClsSpostamento curSpostamento = new ClsSpostamento();
    public ClsLocale curLocale = new ClsLocale();
    public ClsApparecchio curApp = new ClsApparecchio();
    public ClsContatore curCont = new ClsContatore();
    public ClsSospeso curSospeso = new ClsSospeso();
    public ClsSconto curSconto = new ClsSconto();
    public ClsAcconto curAcconto = new ClsAcconto();

    /**
     * Collections built by the parse and left public so the caller can read them afterwards. None
     * is cleared here, so a second parse with the same instance appends to them; apparecchi is the
     * exception, replaced at each L end tag after being attached to its locale.
     */
    public ColLocaliList localiList = new ColLocaliList();
    public ColMessaggi messaggi = new ColMessaggi();
    public ColGateway gateway = new ColGateway();
    public ColSocieta societa = new ColSocieta();
    public ColCausali causali = new ColCausali();
    public ColAgenti agenti = new ColAgenti();
    public ColAssociati associati = new ColAssociati();
    public ColAutomezzi automezzi = new ColAutomezzi();
    public ColConessionari concessionari = new ColConessionari();
    public ColUtenti utenti = new ColUtenti();
    public ColProfiliLocale profili = new ColProfiliLocale();
    public ColGiri giri = new ColGiri();
    public ColGuasti guasti = new ColGuasti();
    public ColSpostamenti spostamenti = new ColSpostamenti();
    public ColLocali locali = new ColLocali();
    public ColApparecchi apparecchi = new ColApparecchi();
    public ColMovimentazioni movimentazioni = new ColMovimentazioni();

    /**
     * Filled in the warehouse branch of endElement, one ClsMoveApparecchio per AMI item, with that
     * item's CNTI counters attached.
     */
    public ColMoveApparecchi moveApparecchi = new ColMoveApparecchi();

    /**
     * Section flags: startElement sets one when its section or item tag opens and endElement
     * clears it at the section's end tag. Leaf names such as ID, NOME, TP, IMP and TEXT recur in
     * many sections, so these flags decide which record and which file a leaf lands in; when two
     * flags are set at once, the same leaf is handled by both blocks.
     */
    private boolean isLocale;
    private boolean isMsg;
    private boolean isProfilo;
    private boolean isUtente;
    private boolean isGateway;
    private boolean isSocieta;
    private boolean isCausali;
    private boolean isAgenti;
    private boolean isAssociati;
    private boolean isAutomezzi;
    private boolean isConcessionari;
    private boolean isGiro;
    private boolean isGuasto;
    private boolean isSpostamento;
    private boolean workContainSpostamaneto;
    /**
     * While isApp is true, the locale block of endElement fills curApp and its counters instead of
     * curLocale, and startElement uses it to tell counters inside an APP block from warehouse
     * counters.
     */
    private boolean isApp;
    private boolean isCont;
    private boolean isSospeso;
    private boolean AC;
    private boolean isSconto;
    private boolean isAcconto;
    /**
     * AppSpo is true from an AM or AMI start tag until the AM end tag; while it is set, endElement
     * skips every section except AUTH, ST, SESSIONCODE and print handling, and sends leaves to the
     * warehouse file and curMovApp. CntSpo marks CNT or CNTI met inside AM outside any APP block.
     */
    private boolean AppSpo;
    private boolean CntSpo;
    /**
     * IsInter stays true from MAN, MANI or MANUT until MANUT ends; while true, every other end tag
     * is copied as a leaf into the interventions file.
     */
    private boolean IsInter;
    private boolean IsAutCode;
    /**
     * IsPrint covers a PRNT element. DontWrite is cleared at every start tag and set when that tag
     * is BK, BKI, EL or ELI inside PRNT, so at an end tag it tells whether the most recent start
     * tag was one of these four containers.
     */
    private boolean IsPrint;
    private boolean DontWrite;
    /**
     * isLegge makes endElement copy every leaf inside LDS; isOnere and isOnereSpesa make it copy
     * the TIPO and VALORE leaves inside ONLOC and inside ONSPE.
     */
    private boolean isLegge;
    private boolean isOnere;
    private boolean isOnereSpesa;


    public String license="";
    /**
     * Set from the parse result by getLicense and getConfig; isConfigOK is its only reader here.
     */
    private boolean configOK;

    public int progressInt = 0;

    int id = 0;

    private Introduzione i;

    public DividiFile(Introduzione i) {
        this.i = i;
    }

    /**
     * Parses data through this handler and returns the license field whatever the parse outcome;
     * the parse result is kept only in configOK. Unless getConfig ran earlier on this instance, no
     * serializer is open, so each element that the callbacks would write raises a
     * NullPointerException that the callback catches and logs, and parsing goes on with the next
     * event.
     */
    public String getLicense(String data) {
            boolean retVal = false;
            try {
                retVal = xmlParseFromStrig(data);
            } catch (Exception e) {
                LoggerFactory.getLogger(MainMenu.class).error("errore", e);

            }

        configOK =retVal;
        return license;
    }

    /**
     * Prepares every output file and then parses data into them, returning true when the parse
     * reaches the end without an exception. An exception during setup, such as an IOException from
     * createNewFile, is logged, skips the parse and gives false. Exceptions inside the callbacks
     * are logged there and do not change the result, so true does not prove every element was
     * written.
     */
    public boolean getConfig(String data){
        boolean retVal = false;

        try {

            // Deleting the print directory drops the templates of any earlier response; mkdir
            // recreates it because each PRN element writes a template file into it, and
            // File.createNewFile throws an IOException when the parent directory is missing.
            File dir = SdkTarget30.getFile(SdkTarget30.PRINT_DIR);
            if (dir.exists()) {
                utility.DeleteFolderFileUtils(dir);
            }
            dir.mkdir();

            // Each output file follows the same steps: create it if absent, open a truncating
            // stream, attach a UTF-8 serializer, write the XML declaration with standalone set,
            // and turn on indented output. The callbacks write through these serializer fields, so
            // all of them must be set before parsing starts.
            IntervFile.createNewFile();
            IntFos = new FileOutputStream(IntervFile);
            IntSer = Xml.newSerializer();
            IntSer.setOutput(IntFos, "UTF-8");
            IntSer.startDocument(null, Boolean.valueOf(true));
            IntSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            DataFile.createNewFile();
            DataFos = new FileOutputStream(DataFile);
            DataSer = Xml.newSerializer();
            DataSer.setOutput(DataFos, "UTF-8");
            DataSer.startDocument(null, Boolean.valueOf(true));
            DataSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            MsgFile.createNewFile();
            MsgFos = new FileOutputStream(MsgFile);
            MsgSer = Xml.newSerializer();
            MsgSer.setOutput(MsgFos, "UTF-8");
            MsgSer.startDocument(null, Boolean.valueOf(true));
            MsgSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);


            IntervFile.createNewFile();
            IntFos = new FileOutputStream(IntervFile);
            IntSer = Xml.newSerializer();
            IntSer.setOutput(IntFos, "UTF-8");
            IntSer.startDocument(null, Boolean.valueOf(true));
            IntSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);


            GuaFile.createNewFile();
            GuaFos = new FileOutputStream(GuaFile);
            GuaSer = Xml.newSerializer();
            GuaSer.setOutput(GuaFos, "UTF-8");
            GuaSer.startDocument(null, Boolean.valueOf(true));
            GuaSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);


            SpoFile.createNewFile();
            SpoFos = new FileOutputStream(SpoFile);
            SpoSer = Xml.newSerializer();
            SpoSer.setOutput(SpoFos, "UTF-8");
            SpoSer.startDocument(null, Boolean.valueOf(true));
            SpoSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            LocListFile.createNewFile();
            LocListFos = new FileOutputStream(LocListFile);
            LlistSer = Xml.newSerializer();
            LlistSer.setOutput(LocListFos, "UTF-8");
            LlistSer.startDocument(null, Boolean.valueOf(true));
            LlistSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            LocFile.createNewFile();
            LocFos = new FileOutputStream(LocFile);
            LocSer = Xml.newSerializer();
            LocSer.setOutput(LocFos, "UTF-8");
            LocSer.startDocument(null, Boolean.valueOf(true));
            LocSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            TodoFile.createNewFile();
            TodoFos = new FileOutputStream(TodoFile);
            TodoSer = Xml.newSerializer();
            TodoSer.setOutput(TodoFos, "UTF-8");
            TodoSer.startDocument(null, Boolean.valueOf(true));
            TodoSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            AloFile.createNewFile();
            AloFos = new FileOutputStream(AloFile);
            AloSer = Xml.newSerializer();
            AloSer.setOutput(AloFos, "UTF-8");
            AloSer.startDocument(null, Boolean.valueOf(true));
            AloSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            AloFos.close();

            WorkFile.createNewFile();
            WorkFos = new FileOutputStream(WorkFile);
            WorkSer = Xml.newSerializer();
            WorkSer.setOutput(WorkFos, "UTF-8");
            WorkSer.startDocument(null, Boolean.valueOf(true));
            WorkSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // WORK opens with four zero counters and stays open until the LOCALI end tag, so the
            // AUTH, ST, guasti, spostamenti and SESSIONCODE elements written during parsing land
            // inside it. A response without LOCALI leaves WORK open and this stream unclosed.
            WorkSer.startTag(null,"WORK");
            WorkSer.startTag(null,"CURESATTORE");
            WorkSer.text("0");
            WorkSer.endTag(null,"CURESATTORE");
            WorkSer.startTag(null,"CURMEZZO");
            WorkSer.text("0");
            WorkSer.endTag(null,"CURMEZZO");
            WorkSer.startTag(null,"CURMEZZOKMS");
            WorkSer.text("0");
            WorkSer.endTag(null,"CURMEZZOKMS");
            WorkSer.startTag(null,"CURMEZZOKME");
            WorkSer.text("0");
            WorkSer.endTag(null,"CURMEZZOKME");

            String deviceVersion="";
            String deviceSerial="";
            String serial="";

            // The app's own versionName is looked up only when mainContext is set; a
            // NameNotFoundException is ignored and leaves deviceVersion empty.
            if (Costanti.mainContext!=null) {
                try {
                        PackageManager manager = Costanti.mainContext.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(Costanti.mainContext.getPackageName(), 0);
                    deviceVersion= info.versionName;
                }
                catch (PackageManager.NameNotFoundException e) {

                }
            }
            // The value from utility.getUniqueId becomes DEVICESERIAL; concatenating it with an
            // empty string turns a null result into the four letters null instead of throwing.
            serial =utility.getUniqueId(Costanti.applicationContext);

            deviceSerial =""+serial;
            WorkSer.startTag(null,"DEVICESERIAL");
            WorkSer.text(deviceSerial);
            WorkSer.endTag(null,"DEVICESERIAL");

            // the version is read but an empty value is written
            WorkSer.startTag(null,"DEVICEVERS");
            WorkSer.text("");
            WorkSer.endTag(null,"DEVICEVERS");

            // The outgoing-message file is written in full here, a MSG with one empty MS, and
            // closed at once, so it exists even when the response has no message section.
            OutMsg.createNewFile();
            OutFos = new FileOutputStream(OutMsg);
            OutSer = Xml.newSerializer();
            OutSer.setOutput(OutFos, "UTF-8");
            OutSer.startDocument(null, Boolean.valueOf(true));
            OutSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            OutSer.startTag(null,"MSG");

            OutSer.startTag(null,"MS");
            OutSer.endTag(null,"MS");
            OutSer.endTag(null,"MSG");
            OutSer.endDocument();
            OutSer.flush();
            OutFos.close();

            // MAGAZZINO is opened but not closed here; the AM end tag closes it, so warehouse
            // items parsed later nest inside it.
            MagFile.createNewFile();
            MagFos = new FileOutputStream(MagFile);
            MagSer = Xml.newSerializer();
            MagSer.setOutput(MagFos, "UTF-8");
            MagSer.startDocument(null, Boolean.valueOf(true));
            MagSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            MagSer.startTag(null,"MAGAZZINO");

            // The parse runs only after every serializer is ready, since the callbacks write
            // through them; its result becomes both the return value and configOK.
            retVal = xmlParseFromStrig(data);
        } catch (Exception e) {
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);

        }

        configOK =retVal;
        return retVal;
    }

    /**
     * Parses a character stream with this object as handler and validation off. It returns true
     * when the parser reaches the end; a parse error is printed, logged and gives false. The
     * callbacks catch their own exceptions, so a failure inside them still yields true.
     */
    public boolean xmlParse(FileReader source) {
        boolean retVal = false;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // external entities are never loaded
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource iSource = new InputSource(source);
            xr.parse(iSource);
            retVal = true;
        } catch (Exception se) {
            System.out.println("xmlParse() Exception: " + se.getMessage());
            LoggerFactory.getLogger(MainMenu.class).error("errore", se);

        }

        return retVal;
    }

    /**
     * Same steps as xmlParse, but reads the XML from a string through a StringReader. On a parse
     * error it writes the static Riga value to the Android log before logging the exception, and
     * returns false.
     */
    public boolean xmlParseFromStrig(String source) {
        boolean retVal = false;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // external entities are never loaded
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource iSource = new InputSource(new StringReader(source));
            xr.parse(iSource);
            retVal = true;
        } catch (Exception se) {
            Log.e("Riga numero ", String.valueOf(DividiFile.Riga));

            LoggerFactory.getLogger(MainMenu.class).error("errore", se);
        }

        return retVal;
    }

    /**
     * Opens the matching tag in one or more output files and sets the section flag for each known
     * name. The checks are independent ifs, so one name can trigger several blocks: CNT opens in
     * the locale file when isApp is true, and in the warehouse file when isApp is false and AppSpo
     * is true. Names not listed only reset text and DontWrite. An exception, such as a null
     * serializer before getConfig, is logged and the element's tags are not written.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        try {
            DontWrite = false;
            // SAX can report an empty qName when qualified names are not supplied; then text is
            // not reset, keeps growing across elements, and none of the name checks below match.
            if(!qName.equals("")){
                text = new String();
            }
            if(qName.equals("PRNT")){
                IsPrint = true;
            }
            // Each PRN starts a new template file named after Index; the serializer opens the PRN
            // root here, and the PRN end tag in endElement finishes and closes it.
            if(qName.equals("PRN")){
                File prn = new File(SdkTarget30.getFile(SdkTarget30.PRINT_DIR), "Template_"+Index+".mdp");
                prn.createNewFile();
                PrnFos = new FileOutputStream(prn);
                PrnSer = Xml.newSerializer();
                PrnSer.setOutput(PrnFos, "UTF-8");
                PrnSer.startDocument(null, Boolean.valueOf(true));
                PrnSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                PrnSer.startTag(null, qName);
                Index++;
            }
            // BK, BKI, EL and ELI are copied as container tags into the template only inside PRNT.
            // DontWrite stays set until the next start tag, so an enclosing end tag met straight
            // after one of these containers is not also written as a text leaf.
            if(qName.equals("BK") & IsPrint){
                PrnSer.startTag(null, qName);
                DontWrite = true;
            }
            if(qName.equals("BKI") & IsPrint){
                PrnSer.startTag(null, qName);
                DontWrite = true;
            }
            if(qName.equals("EL") & IsPrint){
                PrnSer.startTag(null, qName);
                DontWrite = true;
            }
            if(qName.equals("ELI") & IsPrint){
                PrnSer.startTag(null, qName);
                DontWrite = true;
            }
            // MAN, MANI and MANUT open in the interventions file and set IsInter; the
            // interventions file is finished only by the MANUT end tag.
            if(qName.equals("MAN")){
                IsInter = true;
                IntSer.startTag(null, qName);

            }
            if(qName.equals("MANI")){
                IsInter = true;
                IntSer.startTag(null, qName);
            }
            if(qName.equals("MANUT")){
                IsInter = true;
                IntSer.startTag(null, qName);
            }
            // AM and AMI switch endElement into the warehouse branch through AppSpo; their tags
            // open inside the MAGAZZINO root that getConfig already started.
            if(qName.equals("AM")){
                AppSpo=true;
                MagSer.startTag(null,qName);
            }
            if(qName.equals("AMI")){
                AppSpo=true;
                MagSer.startTag(null,qName);
            }
            // PARAM opens the parameter section; its end tag appends SESSIONCODE and closes the
            // data file.
            if(qName.equals("PARAM")){
                DataSer.startTag(null,qName);
            }
            // Each parameter section has a wrapper and an item tag (GW/GWI, SO/SOI, AG/AGI,
            // AS/ASI, CR/CRI, AU/AUI, US/USI, CA/CAI, PR/PRI, GR/GRI); both open in the data file
            // and both set the same flag, which endElement clears only at the wrapper's end.
            if(qName.equals("GW")){

                DataSer.startTag(null,qName);
                isGateway = true;
            }
            if(qName.equals("GWI")){

                DataSer.startTag(null,qName);
                isGateway = true;
            }
            if(qName.equals("SO")){
                DataSer.startTag(null,qName);
                isSocieta = true;
            }
            if(qName.equals("SOI")){
                DataSer.startTag(null,qName);
                isSocieta= true;
            }
            if(qName.equals("AG")){
                DataSer.startTag(null,qName);
                isAgenti = true;
            }
            if(qName.equals("AGI")){
                DataSer.startTag(null,qName);
                isAgenti = true;
            }
            if(qName.equals("AS")){
                DataSer.startTag(null,qName);
                isAssociati = true;
            }
            if(qName.equals("ASI")){
                DataSer.startTag(null,qName);
                isAssociati = true;
            }
            if(qName.equals("CR")){
                DataSer.startTag(null,qName);
                isConcessionari = true;
            }
            if(qName.equals("CRI")){
                DataSer.startTag(null,qName);
                isConcessionari = true;
            }
            if(qName.equals("AU")){
                DataSer.startTag(null,qName);
                isAutomezzi = true;
            }
            if(qName.equals("AUI")){
                DataSer.startTag(null,qName);
                isAutomezzi = true;
            }
            if(qName.equals("US")){
                DataSer.startTag(null,qName);
                isUtente = true;
            }
            if(qName.equals("USI")){
                DataSer.startTag(null,qName);
                isUtente = true;
            }
            if(qName.equals("CA")){
                DataSer.startTag(null,qName);
                isCausali = true;
            }
            if(qName.equals("CAI")){
                DataSer.startTag(null,qName);
                isCausali = true;
            }
            if(qName.equals("PR")){
                DataSer.startTag(null,qName);
                isProfilo = true;
            }
            if(qName.equals("PRI")){
                DataSer.startTag(null,qName);
                isProfilo = true;
            }
            if(qName.equals("GR")){
                DataSer.startTag(null,qName);
                isGiro = true;
            }
            if(qName.equals("GRI")){
                DataSer.startTag(null,qName);
                isGiro = true;
            }
            // MSG and MS both open in the message file and set isMsg; the MSG end tag finishes and
            // closes the file.
            if (qName.equals("MSG")){
                MsgSer.startTag(null,qName);
                isMsg =true;
            }
            if (qName.equals("MS")){
                MsgSer.startTag(null,qName);
                isMsg =true;
            }
            // GUASTI only sets isGuasto without writing a tag, while GU and GUI open in the work
            // file; the GU end tag clears the flag.
            if (qName.equals("GUASTI")){
                isGuasto =true;
            }
            if (qName.equals("GU")){
                WorkSer.startTag(null,qName);
                isGuasto =true;
            }
            if (qName.equals("GUI")){
                WorkSer.startTag(null,qName);
                isGuasto =true;
            }
            // MOVE only sets isSpostamento; SP and SPI open in the work file, and the flag is
            // cleared only when MOVE ends.
            if (qName.equals("MOVE")){
                isSpostamento =true;
            }
            if (qName.equals("SP")){
                WorkSer.startTag(null,qName);
                isSpostamento =true;
            }
            if (qName.equals("SPI")){
                WorkSer.startTag(null,qName);
                isSpostamento =true;
                workContainSpostamaneto = true;
            }
            // LOCALI opens in three files at once, the work file, the locale list and the full
            // locale file; its end tag closes it in all three.
            if (qName.equals("LOCALI")){
                WorkSer.startTag(null,qName);
                LlistSer.startTag(null,qName);
                LocSer.startTag(null,qName);

                isLocale =true;
            }
            // Each L becomes an LL element in the list file and an L element in the locale file;
            // the L end tag adds the summary fields and stores both records.
            if (qName.equals("L")){
                LlistSer.startTag(null,"LL");
                LocSer.startTag(null,qName);
                isLocale =true;
            }
            // APP and A set isApp, so endElement fills curApp rather than curLocale until the APP
            // end tag clears it.
            if (qName.equals("APP")){
                LocSer.startTag(null,qName);
                isApp =true;
            }
            if (qName.equals("A")){
                LocSer.startTag(null,qName);
                isApp =true;
            }
            // Counters inside an APP block open in the locale file; with isApp false they fall to
            // the warehouse checks below instead.
            if (qName.equals("CNT") & isApp){
                LocSer.startTag(null,qName);
                isCont =true;
            }
            if (qName.equals("CNTI") & isApp){
                LocSer.startTag(null,qName);
                isCont =true;
            }
            // A counter outside any APP block but inside an AM block belongs to the warehouse
            // item, so it sets CntSpo and opens in the warehouse file. A CNT with neither flag set
            // opens in no file.
            if (qName.equals("CNT") & isApp==false & AppSpo==true){
                CntSpo=true;
                MagSer.startTag(null,qName);
            }
            if (qName.equals("CNTI") & isApp==false & AppSpo==true){
                CntSpo=true;
                MagSer.startTag(null,qName);
            }
            // LDS and LS open in the locale file; isLegge makes endElement copy every leaf until
            // LDS ends.
            if (qName.equals("LDS")){
                LocSer.startTag(null,qName);
                isLegge=true;
            }
            if (qName.equals("LS")){
                LocSer.startTag(null,qName);
                isLegge=true;
            }
            // SOSPI has no wrapper tag: it opens in the locale file, and its own end tag stores
            // the sospeso and clears isSospeso.
            if (qName.equals("SOSPI")){
                LocSer.startTag(null,qName);
                isSospeso =true;
            }
            // SCO and SCOI open in the locale file and set isSconto; their end tags are closed
            // after both branches of the locale block in endElement.
            if (qName.equals("SCO")){
                LocSer.startTag(null,qName);
                isSconto =true;
            }
            if (qName.equals("SCOI")){
                LocSer.startTag(null,qName);
                isSconto =true;
            }
            // ACC and ACCI set isAcconto; inside an APP block the acconto leaves are only copied
            // to the file, outside one they also fill curAcconto.
            if (qName.equals("ACC")){
                LocSer.startTag(null,qName);
                isAcconto =true;
            }
            if (qName.equals("ACCI")){
                LocSer.startTag(null,qName);
                isAcconto =true;
            }
            // ONLOC is accepted anywhere, ONSPE only inside an APP block; both open in the locale
            // file, and their flags make endElement copy TIPO and VALORE.
            if (qName.equals("ONLOC")){
                isOnere =true;
                LocSer.startTag(null,qName);
            }
            if (qName.equals("ONSPE") & isApp){
                isOnereSpesa =true;
                LocSer.startTag(null,qName);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);

        }
    }

    /**
     * Routes the finished element's text. AUTH, ST, SESSIONCODE and print tags are handled
     * whatever section is open; everything else depends on AppSpo, with the warehouse branch for
     * AM blocks and the section blocks otherwise. An exception, such as a NumberFormatException
     * from Long.parseLong on empty text, jumps to the catch at the end, so the remaining writes
     * for this end tag are skipped; the tag name and text are logged.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {

        if (text==null) {
            text ="";
        }
        try {
            // AUTH and ST come before the section checks, so they are copied into the work file
            // and stored in Costanti whatever section is open, including inside an AM block.
            if (qName.equals("AUTH")){
                WorkSer.startTag(null,qName);
                WorkSer.text(text);
                WorkSer.endTag(null,qName);
                Costanti.AuthCode=text;
            }
            if (qName.equals("ST")){
                WorkSer.startTag(null,qName);
                WorkSer.text(text);
                WorkSer.endTag(null,qName);
                Costanti.ST=text;
            }
            // Inside PRNT every end tag is mirrored into the current template: PRN finishes and
            // closes the template file, the four container names close their tag, and any other
            // name becomes a text leaf unless DontWrite shows the latest start tag was a
            // container.
            if(IsPrint){
                if(qName.equals("PRN")){
                    PrnSer.endTag(null,qName);
                    PrnSer.endDocument();
                    PrnSer.flush();
                    PrnFos.close();
                }
                else{
                    if(qName.equals("BK") ||qName.equals("BKI")  ||qName.equals("EL")  ||qName.equals("ELI")){
                        PrnSer.endTag(null, qName);
                    }
                    else{
                        if(DontWrite == false) {
                            PrnSer.startTag(null, qName);
                            PrnSer.text(text);
                            PrnSer.endTag(null, qName);
                        }
                    }
                }
                if(qName.equals("PRNT")){
                    IsPrint = false;
                }
            }

            // SESSIONCODE is only stored here; the PARAM end tag writes the stored value to the
            // data and work files, so it is included there only if its element ends before PARAM
            // does.
            if (qName.equals("SESSIONCODE")){
                Costanti.SessionCode=text;
            }
            if (AppSpo==false) {
                // Inside GW, the KEY, ETI, URL and SKEY leaves fill curGateway and are copied to
                // the data file; GWI stores the record and starts a new one, and GW clears the
                // flag.
                if (isGateway == true) {
                    if (qName.equals("KEY")) {
                        curGateway.Key = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("ETI")) {
                        curGateway.etichetta = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("URL")) {
                        curGateway.url = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("SKEY")) {
                        curGateway.SK = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("GWI")) {
                        DataSer.endTag(null,qName);
                        this.gateway.add(curGateway);
                        curGateway = new ClsGateway();
                    }
                    if (qName.equals("GW")) {
                        DataSer.endTag(null,qName);
                        isGateway = false;
                    }
                }

                // Inside the interventions section, each end tag other than MAN, MANI and MANUT is
                // written as a leaf with the current text, so any other container there comes out
                // as a leaf holding its last child's text.
                if (IsInter == true) {
                    if (qName.equals("MANI") || qName.equals("MAN")|| qName.equals("MANUT")) {
                        IntSer.endTag(null, qName);
                        // MANUT closes the interventions document: its end tag is written, then
                        // the document is finished, flushed and the stream closed.
                        if(qName.equals("MANUT")){
                            IsInter = false;
                            IntSer.endDocument();
                            IntSer.flush();
                            IntFos.close();
                        }

                    }
                    else{
                        IntSer.startTag(null,qName);
                        IntSer.text(text);
                        IntSer.endTag(null,qName);
                    }
                }

                // Inside SO, ID, NOME, IND, LOC and PI fill curSocieta; the same names in another
                // section go to that section's record, because only the flag that is set decides.
                if (isSocieta == true) {
                    if (qName.equals("ID")) {
                        curSocieta.id = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curSocieta.nome = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("IND")) {
                        curSocieta.indirizzo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("LOC")) {
                        curSocieta.localita = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("PI")) {
                        curSocieta.PI = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    // SOI stores the filled societa and starts an empty one before closing its
                    // tag, so each item gets its own record.
                    if (qName.equals("SOI")) {
                        this.societa.add(curSocieta);
                        curSocieta = new ClsSocieta();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("SO")) {
                        DataSer.endTag(null,qName);
                        isSocieta = false;
                    }
                }
                // AG follows the same pattern: ID, NOME and TEL fill curAgente, AGI stores it and
                // starts a new one, and AG clears the flag.
                if (isAgenti == true) {
                    if (qName.equals("ID")) {
                        curAgente.idAgente = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curAgente.nomeAgente = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("TEL")) {
                        curAgente.telefono = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("AGI")) {
                        agenti.add(curAgente);
                        curAgente = new ClsAgente();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("AG")) {
                        isAgenti = false;
                        DataSer.endTag(null,qName);
                    }
                }

                // AS follows the same pattern with curAssociato: ID, NOME and TEL fill it, ASI
                // stores it, and AS clears the flag.
                if (isAssociati == true) {
                    if (qName.equals("ID")) {
                        curAssociato.idAssociato = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curAssociato.nomeAssociato = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("TEL")) {
                        curAssociato.telefono = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("ASI")) {
                        associati.add(curAssociato);
                        curAssociato = new ClsAssociato();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("AS")) {
                        DataSer.endTag(null, qName);
                        isAssociati = false;
                    }
                }
                // Inside CR, ID, NOME, MACRO, IND, PI and CIG fill curConc; CRI stores it and CR
                // clears the flag.
                if (isConcessionari == true) {
                    if (qName.equals("ID")) {
                        curConc.idConcessionario = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curConc.nomeConcessionario = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("MACRO")) {
                        curConc.macro = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("IND")) {
                        curConc.indirizzo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("PI")) {
                        curConc.PI = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CIG")) {
                        curConc.CIG = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CRI")) {
                        concessionari.add(curConc);
                        curConc = new ClsConcessionario();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CR")) {
                        isConcessionari = false;
                        DataSer.endTag(null, qName);
                    }
                }
                // Inside AU, ID, MOD and TG fill curAutomezzo; AUI stores it and AU clears the
                // flag.
                if (isAutomezzi == true) {
                    if (qName.equals("ID")) {
                        curAutomezzo.id = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("MOD")) {
                        curAutomezzo.modello = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("TG")) {
                        curAutomezzo.targa = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("AUI")) {
                        automezzi.add(curAutomezzo);
                        curAutomezzo = new ClsAutomezzo();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("AU")) {
                        isAutomezzi = false;
                        DataSer.endTag(null,qName);
                    }
                }
                // Inside US the leaves fill curUtente; CASSA is the one numeric field here, and
                // USI stores the record.
                if (isUtente == true) {
                    if (qName.equals("ID")) {
                        curUtente.id = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CODE")) {
                        curUtente.Code = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curUtente.nome = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("PIN")) {
                        curUtente.pin = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CASSA")) {
                        // getDouble accepts a comma as decimal separator, so 150,75 becomes
                        // 150.75. Empty text throws, and through the catch the CASSA copy to the
                        // data file is skipped as well.
                        curUtente.fondoCassa = getDouble(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }  if (qName.equals("REMID")) {
                        curUtente.remoteId = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("REMPWD")) {
                        curUtente.remotePWD = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("TIPO")) {
                        curUtente.tipo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("LIC")) {
                        curUtente.licenza = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }  if (qName.equals("USI")) {
                        utenti.add(curUtente);
                        curUtente = new ClsUtente();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("US")) {
                        DataSer.endTag(null, qName);
                        isUtente = false;
                    }
                }
                // Inside CA, ID, TEXT and TIPO fill curCausale; CAI stores it and CA clears the
                // flag.
                if (isCausali == true) {
                    if (qName.equals("ID")) {
                        curCausale.idCausale = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("TEXT")) {
                        curCausale.descrizione = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("TIPO")) {
                        curCausale.tipo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CAI")) {
                        causali.add(curCausale);
                        curCausale = new ClsCausale();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("CA")) {
                        DataSer.endTag(null, qName);
                        isCausali = false;
                    }
                }
                // Inside PR the leaves fill curProfilo; BO_SPESE, RF_VALORE and RH_VALORE go
                // through getDouble and the rest are kept as text.
                if (isProfilo == true) {
                    if (qName.equals("ID")) {
                        curProfilo.id = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("TEXT")) {
                        curProfilo.text = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("BO_LIMITE")) {
                        curProfilo.boLimite = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("BO_APPARECCHI")) {
                        curProfilo.boApparecchi = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("BO_MODOPAGAMENTO")) {
                        curProfilo.boModoPagamento = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("BO_SPESE")) {
                        curProfilo.boSpese = getDouble(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("RF_MODO")) {
                        curProfilo.rsModo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("RF_MODO2")) {
                        curProfilo.rsModo2 = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("RF_VALORE")) {
                        curProfilo.rsValore = getDouble(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }  if (qName.equals("RF_PRIO")) {
                        curProfilo.rsPriorita = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("RH_MODO")) {
                        curProfilo.rhModo = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("RH_VALORE")) {
                        curProfilo.rhValore = getDouble(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }

                    if (qName.equals("PRI")) {
                        profili.add(curProfilo);
                        curProfilo = new ClsProfiloLocale();
                        DataSer.endTag(null,qName);
                    }
                    // The PR end tag publishes the profile collection through
                    // Costanti.profiliLocale so other code can reach it without this handler.
                    if (qName.equals("PR")) {
                        if (profili == null) {
                            profili = new ColProfiliLocale();
                        }
                        Costanti.profiliLocale = profili;
                        DataSer.endTag(null, qName);
                        isProfilo = false;
                    }
                }
                // Inside GR, ID and ESATTORE go through Long.parseLong, so empty or non-numeric
                // text throws and, through the catch, that leaf is also missing from the data
                // file.
                if (isGiro == true) {
                    if (qName.equals("ID")) {
                        curGiro.ID = Long.parseLong(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("TEXT")) {
                        curGiro.Text = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("GIORNO")) {
                        curGiro.Giorno = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }                    if (qName.equals("ESATTORE")) {
                        curGiro.IdEsattore = Long.parseLong(text);
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("IDSLOC")) {
                        curGiro.IdLocale = text;
                        DataSer.startTag(null,qName);
                        DataSer.text(text);
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("GRI")) {
                        giri.Add(curGiro);
                        curGiro = new ClsGiro();
                        DataSer.endTag(null,qName);
                    }
                    if (qName.equals("GR")) {
                        DataSer.endTag(null,qName);
                        isGiro = false;
                    }
                }
                // At the PARAM end, the stored session code is written into both the data and the
                // work file before the data document is finished and its stream closed.
                if (qName.equals("PARAM")){
                    DataSer.startTag(null,"SESSIONCODE");
                    DataSer.text(Costanti.SessionCode);
                    DataSer.endTag(null,"SESSIONCODE");

                    WorkSer.startTag(null,"SESSIONCODE");
                    WorkSer.text(Costanti.SessionCode);
                    WorkSer.endTag(null,"SESSIONCODE");

                    DataSer.endTag(null,qName);
                    DataSer.endDocument();
                    DataSer.flush();
                    DataFos.close();
                }
                // Inside MSG every leaf is copied to the message file and stored in the current
                // message. MS adds the message to the collection, and MSG closes the file.
                if (isMsg == true) {
                    if (qName.equals("MS") || qName.equals("MSG")) {
                        MsgSer.endTag(null, qName);
                    } else {
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }
                    // ID, IDLOC and SENT go through getInt, so an empty value becomes 0 instead of
                    // throwing; the other message fields are kept as text.
                    if (qName.equals("ID")) curMessaggio.idMessaggio = getInt(text);
                    if (qName.equals("DIR")) curMessaggio.direzione = text;
                    if (qName.equals("DATA")) curMessaggio.dataOra = text;
                    if (qName.equals("AMBITO")) curMessaggio.ambito = text;
                    if (qName.equals("GEN")) curMessaggio.generale = text;
                    if (qName.equals("TEXT")) curMessaggio.testo = text;
                    if (qName.equals("IDLOC")) curMessaggio.idLocale = getInt(text);
                    if (qName.equals("LETTO")) curMessaggio.letto = text;
                    if (qName.equals("MIT")) curMessaggio.mittente = text;
                    if (qName.equals("TIPO")) curMessaggio.tipo = text;
                    if (qName.equals("SENT")) curMessaggio.SENT = getInt(text);
                    if (qName.equals("MS")) {
                        messaggi.add(curMessaggio);
                        curMessaggio = new ClsMessaggio();
                    }
                    if (qName.equals("MSG")) {
                        MsgSer.endDocument();
                        MsgSer.flush();
                        MsgFos.close();
                        isMsg = false;
                    }
                }
                // Inside GU every guasto leaf is copied to the work file and stored in curGuasto;
                // ID, IDL and APPID go through Long.parseLong and throw on empty text.
                if (isGuasto == true) {
                    if (qName.equals("ID")) {
                        curGuasto.IdGuasto = Long.parseLong(text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("IDL")) {
                        curGuasto.IdLocale = Long.parseLong(text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("DATAC")) {
                        curGuasto.DataChiusura = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("DATAA")) {
                        curGuasto.DataApertura = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("STATOG")) {
                        curGuasto.StatoGuasto = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("STATON")) {
                        curGuasto.StatoMacchina = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("DESCR")) {
                        curGuasto.Descrizione = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("APPID")) {
                        curGuasto.IdApparecchio = Long.parseLong (text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("NOME")) {
                        curGuasto.nomeApparecchio= text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("APPTP")) {
                        curGuasto.TipoApparecchio = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("RIF")) {
                        curGuasto.RifTicket = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("LIVU")) {
                        curGuasto.LivelloUrgenza = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("PARGUASTO")) {
                        curGuasto.SegnalatoDa = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("GUI")) {

                        // A GUI whose IdGuasto is 0 is not added to guasti, though its tags are
                        // already in the work file.
                        if(curGuasto != null && curGuasto.IdGuasto!=0) {
                            guasti.Add(curGuasto);
                        }
                        curGuasto = new ClsGuasto();
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("GU")) {
                        isGuasto = false;
                        WorkSer.endTag(null,qName);
                        GuaFos.close();
                    }
                    if (qName.equals("GUASTI")) {
                    }
                }
                // Inside MOVE the spostamento leaves are copied to the work file and fill
                // curSpostamento; ID, APPID, FROMID and TOID go through Long.parseLong.
                if (isSpostamento == true) {
                    if (qName.equals("ID")) {
                        curSpostamento.IdPianificazione = Long.parseLong(text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("APPID")) {
                        curSpostamento.IdApparecchio = Long.parseLong(text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("APPTP")) {
                        // APPTP is read with getInt, so empty text becomes 0 before
                        // utility.TipoEnumFromInt converts it.
                        curSpostamento.TipoApparecchio = utility.TipoEnumFromInt(getInt(text));
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("FROMID")) {
                        curSpostamento.IdProvenienza  = Long.parseLong (text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("FROMTP")) {
                        curSpostamento.TipoProvenienza = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("TOID")) {
                        curSpostamento.IdDestinazione = Long.parseLong (text);
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }                    if (qName.equals("TOTP")) {
                        curSpostamento.TipoDestinazione = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("DATAP")) {
                        curSpostamento.DataPianificazione = text;
                        WorkSer.startTag(null,qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null,qName);
                    }
                    // SPI stores the spostamento and starts a new one; SP only closes its tag, and
                    // the flag stays set until MOVE ends.
                    if (qName.equals("SPI")) {
                        spostamenti.Add(curSpostamento);
                        curSpostamento = new ClsSpostamento();
                        WorkSer.endTag(null,qName);
                    }
                    if (qName.equals("SP")) {
                        WorkSer.endTag(null,qName);

                    }
                    // MOVE closes the spostamenti stream and clears the flag.
                    if (qName.equals("MOVE")) {
                        SpoFos.close();
                        isSpostamento = false;
                    }
                }

                // Inside LOCALI, isApp decides whether a leaf belongs to the locale or to its
                // current apparecchio; the end tags of SCO, SCOI, L and LOCALI are handled after
                // both branches.
                if (isLocale == true) {
                    if (text.equals("62")){
                        System.out.println("Eccolo");
                    }
                    if (text.equals("LOCALE DI PROVA")){
                        System.out.println("Eccolo");
                    }
                    if(isApp==false) {
                        // ID is the locale's ID only outside acconto and legge blocks, which carry
                        // their own ID leaves; it is stored in both the list item and the full
                        // record and copied to both files.
                        if (qName.equals("ID") & isAcconto == false & isLegge == false) {
                            curLocaliList.IdDb = Long.parseLong(text);
                            curLocale.IdDb = Long.parseLong(text);
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // NOME, IND, LOCALIITA and DATAINCPREC go to both the list item and the
                        // full record, and to both files; most other locale leaves go only to the
                        // full locale file.
                        if (qName.equals("NOME")) {
                            curLocaliList.Nome = text;
                            curLocale.Nome = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("VESE")) {
                            curLocale.Vese = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("RAGSOC")) {
                            curLocale.Denominazione = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("IND")) {
                            curLocaliList.Indirizzo = text;
                            curLocale.Indirizzo = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("CAP")) {
                            curLocale.CAP = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("IDSOC") & isApp == false) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("LOCALIITA")) {
                            curLocaliList.Localita = text;
                            curLocale.Localita = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PROV")) {
                            curLocale.Provincia = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PI")) {
                            curLocale.PI = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // INDL and the BN and BL leaves below are copied into the locale file
                        // without being stored in curLocale.
                        if (qName.equals("INDL")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNPRO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNTPR")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNER")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNVL")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNMXV")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNMXI")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNMXS")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BNMXP")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLON")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLSOS")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLSCO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLSCA")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLBON")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLBNF")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLCNT")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BLACC")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("LOCALITAL")) {
                            curLocale.LocalitaFiscale = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("IBAN")) {
                            curLocale.IBAN = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("ZONA")) {
                            curLocale.Zona = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("BARCODE")) {
                            curLocale.BarCode = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("TEL")) {
                            curLocale.Telefono = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("CELL")) {
                            curLocale.SMSNumber = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("EMAIL")) {
                            curLocale.Email = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("CHIUSURA")) {
                            curLocale.Chiusura = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("DATAINCPREC")) {
                            curLocaliList.dataIncassoPrecedente = text;
                            curLocale.DataIncassoPrecedente = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // INCTUTTO7 and PRELEVATUTTO are likewise copied to the locale file only.
                        if (qName.equals("INCTUTTO7")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // The PERNETTO, PERCALTRI, PERCC6, PERCRETE and PERCHOPPER values go
                        // through getDouble, so 12,5 is stored as 12.5 while the file keeps the
                        // text 12,5.
                        if (qName.equals("PERNETTO")) {
                            curLocale.PercentualeSulNetto = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PRELEVATUTTO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PERCALTRI")) {
                            curLocale.PercentualeAltri = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PERCC6")) {
                            curLocale.PercentualeC6 = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PERCRETE")) {
                            curLocale.PercentualeRete = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("PERCHOPPER")) {
                            curLocale.PercentualeHopper = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // IDPROFILO goes through Long.parseLong, so empty text throws and the leaf
                        // is not written.
                        if (qName.equals("IDPROFILO")) {
                            curLocale.IdProfilo = Long.parseLong(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("NOTE")) {
                            curLocale.Note = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // An empty LAT or LONG is replaced by 0 before it is stored and written,
                        // so both the record and the file hold 0 instead of nothing.
                        if (qName.equals("LAT")) {
                            if (text.equals("")) {
                                text = "0";
                            }
                            curLocale.Latitudine = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (qName.equals("LONG")) {
                            if (text.equals("")) {
                                text = "0";
                            }
                            curLocale.longitudine = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        if (text.equals("151")) {
                            System.out.println("Eccolo");
                        }
                        // Inside LDS every leaf is copied into the locale file; LS closes its own
                        // tag, and LDS closes its tag and clears the flag.
                        if (isLegge == true) {
                            if (qName.equals("LDS")) {
                                LocSer.endTag(null, qName);
                                isLegge = false;
                            } else {
                                if (qName.equals("LS")) {
                                    LocSer.endTag(null, qName);
                                } else {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }


                            }
                        }
                        // Inside SOSPI, TP, IMP, MACRO and IDPAR are copied; TP, IMP and IDPAR
                        // fill curSospeso, and the SOSPI end tag adds it to curLocale.Sospesi.
                        if (isSospeso == true) {
                            if (qName.equals("TP")) {
                                curSospeso.Tipo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IMP")) {
                                curSospeso.Importo = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("MACRO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IDPAR")) {
                                curSospeso.Categoria = getInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("SOSPI")) {
                                curLocale.Sospesi.Add(curSospeso);
                                LocSer.endTag(null, qName);
                                curSospeso = new ClsSospeso();
                                isSospeso = false;
                            }
                        }
                        // Outside an APP block, TP and IMP fill curAcconto, while DATA and ID are
                        // only copied; ACCI stores the record and ACC clears the flag.
                        if (isAcconto == true) {

                            if (qName.equals("TP")) {
                                curAcconto.Tipo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IMP")) {
                                curAcconto.Importo = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("DATA")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("ID")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }                    if (qName.equals("ACCI")) {
                                LocSer.startTag(null, "ISLOC");
                                LocSer.text("");
                                LocSer.endTag(null, "ISLOC");

                                curLocale.Acconti.Add(curAcconto);
                                LocSer.endTag(null, qName);
                                curAcconto = new ClsAcconto();
                            }
                            if (qName.equals("ACC")) {
                                isAcconto = false;
                                LocSer.endTag(null, qName);
                            }
                        }
                        // Each SCOI is a sconto of the current locale. Its IDSOC is written by the
                        // locale's IDSOC above, and SCO/SCOI are closed below.
                        if (isSconto == true) {
                            if (qName.equals("TP") || qName.equals("IDCON") || qName.equals("IMP") || qName.equals("IDCAU")
                                    || qName.equals("CAI") || qName.equals("PROG") || qName.equals("IDBP")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            // The values are stored separately from the copy above; CAI is written
                            // to the file but stored in no field, and the integer fields go
                            // through getInt, so empty text becomes 0.
                            if (qName.equals("TP")) curSconto.Tipo = text;
                            if (qName.equals("IDCON")) curSconto.IdConcessionario = getInt(text);
                            if (qName.equals("IMP")) curSconto.Importo = getDouble(text);
                            if (qName.equals("IDSOC")) curSconto.IdSocieta = getInt(text);
                            if (qName.equals("IDCAU")) curSconto.IdCausale = getInt(text);
                            if (qName.equals("PROG")) curSconto.Progressivo = getInt(text);
                            if (qName.equals("IDBP")) curSconto.idBonusProfile = getInt(text);
                            if (qName.equals("SCOI")) {
                                curLocale.Sconti.Add(curSconto);
                                curSconto = new ClsSconto();
                            }
                            if (qName.equals("SCO")) isSconto = false;
                        }
                        // Inside ONLOC, TIPO and VALORE are copied to the locale file without
                        // being stored, and ONLOC closes its tag and clears the flag.
                        if (isOnere == true) {
                            if (qName.equals("TIPO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("VALORE")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("ONLOC")) {
                                isOnere = false;
                                LocSer.endTag(null, qName);
                            }
                        }
                        // FONDOCLI goes through getDouble, so empty text throws and the leaf is
                        // not written.
                        if (qName.equals("FONDOCLI")) {

                            curLocale.fondoPressoCliente = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // MONLOG switches monetaLogoraAttivo on whatever its text is, so an
                        // element holding 0 still sets it to true.
                        if (qName.equals("MONLOG")) {

                            curLocale.monetaLogoraAttivo = true;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                    }
                    else {


                        // Inside an APP block the leaves fill curApp and are copied to the locale
                        // file; numeric ones go through Long.parseLong, Integer.parseInt or
                        // getDouble and throw on empty text.
                        if (isApp==true) {
                            if (qName.equals("ID")) {
                                curApp.IdDb = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IDINSO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("NOME")) {
                                curApp.Nome = text;

                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("CODE")) {
                                curApp.Codice = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }


                            if (qName.equals("CAT")) {
                                curApp.Categoria = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IDENT")) {
                                curApp.Identificativo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("NO")) {
                                curApp.NullaOsta = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("COMMA")) {
                                // COMMA, TP, PERCNETTO and RETETIPO go through Integer.parseInt
                                // before the curApp converter, so a value such as 2.0 throws and
                                // the leaf is skipped.
                                curApp.Comma = curApp.CommaFromFile(Integer.parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            // TP is the apparecchio type only outside counter and acconto blocks,
                            // which carry their own TP leaves.
                            if (qName.equals("TP") & isCont == false & isAcconto == false) {
                                curApp.Tipo = curApp.TipoFromFile(Integer.parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("DTUINC")) {
                                curApp.DataUltimoIncasso = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("DTINST")) {
                                curApp.DataInstallazione = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("DTLETT")) {
                                curApp.DataLetturaConcessionario = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("TPINC")) {
                                curApp.TipoIncasso = Integer.parseInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDSOC")) {
                                curApp.IdSocieta = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDASS")) {
                                curApp.idAssociato = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDCON")) {
                                curApp.IdConcessionario = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("PERCNETTO")) {
                                curApp.PercLocaleSuNetto = curApp.PercNettoFromFile(Integer.parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            // PERRETE is converted with utility.getDouble rather than this class's
                            // getDouble.
                            if (qName.equals("PERRETE")) {
                                curApp.PercRete = utility.getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }


                            if (qName.equals("PREU")) {
                                curApp.PercTassePreu = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("AAMS")) {
                                curApp.PerTasseAAMS = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("PERDIV")) {
                                curApp.PercDivisione = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("RETEFISSO")) {
                                curApp.ReteImportoFisso = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("RETETIPO")) {
                                curApp.ReteTipo = curApp.ReteFromFile(Integer.parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("HID")) {
                                curApp.HopperId = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("HSS")) {
                                curApp.HopperSaldoSoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("HSL")) {
                                curApp.HopperSaldoLoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("HRS")) {
                                curApp.HopperSaldoRefillSoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("HRL")) {
                                curApp.HopperSaldoRefillLoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("BONUS")) {
                                curApp.Bonus = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("CHKCH")) {
                                curApp.changeVerificato = getInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("CHKCHDT")) {
                                curApp.dataVerificato = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            // Inside CNT, TP, OLD, PZ and NEW fill curCont; CNTI adds it to
                            // curApp.Contatori and starts a new counter, and CNT clears the flag.
                            if (isCont == true & isAcconto==false) {
                                if (qName.equals("TP")) {
                                    curCont.Tipo = text;
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("OLD")) {
                                    curCont.cnOld = getDouble(text);
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("PZ")) {
                                    curCont.Prezzo = getDouble(text);
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("NEW")) {
                                    curCont.cnNew = getDouble(text);
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("CNTI")) {
                                    curApp.Contatori.Add(curCont);
                                    LocSer.endTag(null, qName);

                                    curCont = new ClsContatore();
                                }
                                if (qName.equals("CNT")) {
                                    isCont = false;
                                    LocSer.endTag(null, qName);
                                }
                            }
                            // An acconto inside an APP block is only copied to the file; no
                            // ClsAcconto record is filled for it.
                            if (isAcconto==true & isCont==false) {
                                if (qName.equals("TP")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("IMP")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }

                                if (qName.equals("ACCI")) {
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("ACC")) {
                                    LocSer.endTag(null, qName);
                                    isAcconto = false;
                                }
                            }


                            // The A end tag adds the apparecchio to the locale's collection and
                            // starts a new one.
                            if (qName.equals("A")) {
                                apparecchi.Add(curApp);
                                LocSer.endTag(null, qName);
                                curApp = new ClsApparecchio();
                            }
                            // The APP end tag attaches the collected apparecchi to curLocale; the
                            // collection is replaced at the L end tag, so each locale keeps its
                            // own.
                            if (qName.equals("APP")) {
                                isApp = false;
                                LocSer.endTag(null, qName);
                            curLocale.Apparecchi = apparecchi;
                            }
                            // Inside ONSPE, TIPO and VALORE are copied to the locale file, and
                            // ONSPE closes its tag and clears the flag.
                            if (isOnereSpesa == true) {
                                if (qName.equals("TIPO")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("VALORE")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("ONSPE")) {
                                    isOnereSpesa = false;
                                    LocSer.endTag(null, qName);
                                }
                            }
                        }

                    }
                    // SCO and SCOI close here, after both branches, whether or not an APP block is
                    // open.
                    if (qName.equals("SCO") || qName.equals("SCOI")) {
                        LocSer.endTag(null, qName);
                    }
                    // The L end tag finishes the list item: NAPPARECCHI is the count of the
                    // locale's apparecchi, for example 3 after three A items, UTILIZZATO is 0, and
                    // the TIPO element holds the literal TIPO while the record holds DA decidere.
                    if (qName.equals("L")) {
                        curLocaliList.Apparecchi =  curLocale.Apparecchi.Count();
                        curLocaliList.Utilizzato = 0;
                        curLocaliList.TipoUtilizzo= "DA decidere";

                        LlistSer.startTag(null,"NAPPARECCHI");
                        LlistSer.text(String.valueOf(curLocale.Apparecchi.Count()));
                        LlistSer.endTag(null,"NAPPARECCHI");
                        LlistSer.startTag(null,"UTILIZZATO");
                        LlistSer.text(String.valueOf("0"));
                        LlistSer.endTag(null,"UTILIZZATO");
                        LlistSer.startTag(null,"TIPO");
                        LlistSer.text("TIPO");
                        LlistSer.endTag(null,"TIPO");
                        LlistSer.endTag(null, "LL");
                        LocSer.endTag(null, qName);

                        localiList.Add(curLocaliList);
                        locali.Add(curLocale);
                        curLocale = new ClsLocale();
                        curLocaliList = new ClsLocaliListItem();
                        apparecchi = new ColApparecchi();
                        // Both records are stored, fresh ones replace them and apparecchi starts
                        // empty for the next locale; isMsg is also cleared here.
                        isMsg = false;
                    }
                    // The LOCALI end tag finishes the list and locale documents and closes their
                    // streams, then closes LOCALI in the work file, appends empty MV, AT, QR, LS
                    // and MA elements and finishes WORK.
                    if (qName.equals("LOCALI")) {
                        LlistSer.endTag(null,qName);
                        LlistSer.endDocument();
                        LlistSer.flush();
                        LocListFos.close();

                        LocSer.endTag(null, qName);
                        LocSer.endDocument();
                        LocSer.flush();
                        LocFos.close();

                        WorkSer.endTag(null,qName);
                        WorkSer.startTag(null,"MV");
                        WorkSer.endTag(null,"MV");
                        WorkSer.startTag(null,"AT");
                        WorkSer.endTag(null,"AT");
                        WorkSer.startTag(null,"QR");
                        WorkSer.endTag(null,"QR");
                        WorkSer.startTag(null,"LS");
                        WorkSer.endTag(null,"LS");
                        WorkSer.startTag(null,"MA");
                        WorkSer.endTag(null,"MA");
                        WorkSer.endTag(null,"WORK");
                        WorkSer.endDocument();
                        WorkSer.flush();
                        WorkFos.close();

                        isLocale = false;
                    }

                }

            }
            else{
                // Warehouse branch, taken while AppSpo is true: each leaf is copied to the
                // warehouse file and stored in curMovApp.
                if (qName.equals("ID")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.idDb = Long.parseLong(text);
               }
                if (qName.equals("NOME")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.Nome = text;
                }
                if (qName.equals("CODE")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.Codice = text;
                }
                if (qName.equals("CAT")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.Categoria  = text;
                }
                if (qName.equals("IDENT")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.Identificativo = text;
                }
                if (qName.equals("NO")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    curMovApp.NullaOsta = text;

                }
                if (qName.equals("COMMA")) {


                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                    // COMMA, TP, PERCNETTO and RETETIPO use curApp's converters as helpers, but
                    // the results go to curMovApp.
                    curMovApp.Comma = curApp.CommaFromFile(Integer.parseInt(text));
                }
                if (qName.equals("TP") & CntSpo==false) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                 curMovApp.Tipo = curApp.TipoFromFile(Integer.parseInt(text));

                }
                if (qName.equals("TPINC")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                   curMovApp.TipoIncasso = Integer.parseInt(text);
                }

                // An empty IDSOC, IDASS or IDCON becomes 0 before parsing, so Long.parseLong
                // succeeds and the file holds 0.
                if (qName.equals("IDSOC")) {
                    if(text.equals("")){
                        text="0";
                    }
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                 curMovApp.IdSocieta = Long.parseLong(text);
                }

                if (qName.equals("IDASS")) {
                    if(text.equals("")){
                        text="0";
                    }
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                  curMovApp.IdAssociato = Long.parseLong(text);
                }

                if (qName.equals("IDCON")) {
                    if(text.equals("")){
                        text="0";
                    }
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                 curMovApp.IdConcessionario = Long.parseLong(text);
                }

                if (qName.equals("PERCNETTO")) {
                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                  curMovApp.PercLocaleSuNetto = curApp.PercNettoFromFile(Integer.parseInt(text));
                }
                if (qName.equals("PREU")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);
                  curMovApp.PercTassePreu = utility.getDouble(text);
                }
                if (qName.equals("AAMS")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                 curMovApp.AAMS = utility.getDouble(text);
                }
                if (qName.equals("PERDIV")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);

                curMovApp.PercDivisione = utility.getDouble(text);
                }
                if (qName.equals("PERRETE")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);
                 curMovApp.PercRete = utility.getDouble(text);
                }

                if (qName.equals("RETEFISSO")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);
                 curMovApp.ReteImportoFisso = utility.getDouble(text);
                }
                if (qName.equals("RETETIPO")) {

                    MagSer.startTag(null,qName);
                    MagSer.text(text);
                    MagSer.endTag(null,qName);
                 curMovApp.ReteTipo = curApp.ReteFromFile(Integer.parseInt(text));
                }

                // Inside a warehouse CNT block, TP, OLD and PZ fill curCont; CNTI adds it to
                // curMovApp.Contatori, and CNT clears CntSpo.
                if (CntSpo==true) {
                    if (qName.equals("TP")) {
                        curCont.Tipo = text;
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }
                    if (qName.equals("OLD")) {
                        curCont.cnOld = utility.getDouble(text);
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }
                    if (qName.equals("PZ")) {
                        curCont.Prezzo = utility.getDouble(text);
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }

                    if (qName.equals("CNTI")) {
                        MagSer.endTag(null, qName);
                        this.curMovApp.Contatori.Add(curCont);
                        curCont = new ClsContatore();
                    }
                    if (qName.equals("CNT")) {
                        MagSer.endTag(null, qName);
                        CntSpo=false;
                    }
                }
                // AMI stores the warehouse item and starts a new one.
                if (qName.equals("AMI")) {
                    moveApparecchi.Add(curMovApp);
                    curMovApp = new ClsMoveApparecchio();
                    MagSer.endTag(null,qName);

                }
                // The AM end tag closes AM and the MAGAZZINO root and closes the warehouse stream,
                // so a second AM block would write to a closed serializer.
                if (qName.equals("AM")) {
                    AppSpo=false;
                    MagSer.endTag(null,qName);
                    MagSer.endTag(null,"MAGAZZINO");
                    MagSer.endDocument();
                    MagSer.flush();
                    MagFos.close();

                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(MainMenu.class).error("errore",e);
            Log.e("ATTENZIONE",qName);
            Log.e("ATTENZIONE", text);
        }
    }

    /**
     * SAX can deliver one element's text in several calls, so each chunk is appended; for example
     * AB delivered as A then B leaves text as AB.
     */
    @Override
    public void characters(char ch[], int start, int length) {
        if (text != null) {
            String tmpChar = new String(ch, start, length);
            text += tmpChar;
        }
    }

    /**
     * Reads the file line by line and joins the lines without separators, so lines <a> and </a>
     * become <a></a>. An IOException propagates to the caller.
     */
    public String xmlToString(File data) throws IOException {
        String xml = "";

        BufferedReader in = new BufferedReader(new FileReader(data));
        StringBuilder sb = new StringBuilder();


        while(true) {


            String line = in.readLine();


            if(line == null) {

                break;

            }

            sb.append(line);

        }
        xml = sb.toString();
        in.close();
        return xml;
    }
    /**
     * Treats the first comma as decimal point: 12,5 becomes 12.5, and 1,234,5 becomes 1.234
     * because only the first two pieces are joined. Text ending in a comma, such as 12, splits
     * into one piece and dbl[1] throws; empty text throws NumberFormatException.
     */
    public double getDouble(String data){
        double retval = 0.00;
        if(data.contains(",")){
            String[] dbl = data.split(",");
            String d = dbl[0];
            d+= ".";
            d+=dbl[1];
            retval = Double.parseDouble(d);
        }
        else{
            retval = Double.parseDouble(data);
        }

        return retval;
    }


    private boolean isConfigOK(){
        return configOK;
    }

    /**
     * Returns 0 for null or empty text, otherwise Integer.parseInt, which throws on text such as
     * 1,5 or 2.0.
     */
    private int getInt(String data){
        int retval = 0;
        if(data!=null) {
            if (data.equals("")) {
            } else {
                retval = Integer.parseInt(data);
            }
        }
        return retval;
    }


    /**
     * Returns the static port and host fields; no statement in this class assigns them.
     */
    public String getPort(){
        return port;
    }

    public String getHost(){
        return host;
    }

}
