/*
 * Loads the XML work file into in-memory collections of movements, activities, spare parts,
 * readings, QR codes, faults, planned moves and locales with their machines, and also sets several
 * global values in Costanti. ReadFile parses the whole document once with DOM and then walks each
 * record tag in a fixed order. It builds one object per element through the GetStringXml,
 * GetLongXml and GetDoubleXml helpers, which turn a missing node into an empty string or zero.
 * Per-locale and per-machine sub-collections live in private scratch fields: each is filled,
 * handed to the owning object and then replaced with a fresh instance before the next element. The
 * public collections are never cleared, so they accumulate the results of every ReadFile call made
 * on the same instance.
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
import meldanex.com.age_gamenet_cash.data.apparecchi.ColChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColRicambi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsQrCode;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColAttivita;
import meldanex.com.age_gamenet_cash.data.data.ColLetture;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColQrCodes;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.locali.ClsLeggeStabilita;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSconto;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.locali.ColSconti;
import meldanex.com.age_gamenet_cash.data.locali.ColSospesi;
import meldanex.com.age_gamenet_cash.model.Costanti;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Usage is to create an instance, call ReadFile once and then read the public collections. The
 * parsed Document is a local of ReadFile, so nothing of the DOM survives the call; only the built
 * objects and the values written into Costanti remain.
 */
public class ReadWorkFIle {


    /**
     * Public result collections, one Add per matching element in document order. ReadFile only
     * appends to them and never empties them, so calling it twice on the same instance yields
     * every record twice.
     */
    public ColMovimentazioni Movimentazioni = new ColMovimentazioni();
    public ColLocali Locali = new ColLocali();
    public ColRicambi Ricambi = new ColRicambi();
    public ColLetture Letture = new ColLetture();
    public ColQrCodes QrCode = new ColQrCodes();
    public ColGuasti Guasti = new ColGuasti();
    public ColSpostamenti Spostamenti = new ColSpostamenti();
    /**
     * Used as per-locale scratch despite being public: each locale receives the current instance
     * and the field is then replaced with a new empty one. After a completed read it therefore
     * holds none of the locales' discounts.
     */
    public ColSconti sconti = new ColSconti();
    public ColAttivita Attivita = new ColAttivita();
    // temporanei
    private ClsMovimentazione curMovi;
    private ClsLocale curLocale;
    private ClsRicambio curRicambio;
    private ClsLettura curLettura;
    private ClsQrCode curQr;
    private ClsGuasto curGuasto;
    private ClsSpostamento curSpostamento;
    private ClsSconto curSconto;
    private ClsAttivita curAttivita;
    /**
     * Scratch sub-collections owned by the locale or machine under construction. Once assigned to
     * the owner they are replaced, not cleared, because clearing would also empty the collection
     * the previous owner now references.
     */
    private ColSospesi sospesi = new ColSospesi();
    private ClsAcconto curAcconto;
    private ColAcconti acconti = new ColAcconti();
    private ColContatori contatori = new ColContatori();
    /**
     * Created up front because the machine loop fills the existing instance in place and only
     * creates the next one after the Add.
     */
    private ClsApparecchio curApp = new ClsApparecchio();
    private ColChange Change = new ColChange();
    private ClsChange curChange;
    private ClsContatore curContatore;
    private ColApparecchi apparecchi = new ColApparecchi();


    /**
     * Returns true once every section has been read, and false after logging when parser
     * configuration, XML syntax or file access fails. Other runtime exceptions are not caught and
     * propagate to the caller. These include NumberFormatException from a non-numeric integer tag
     * or decimal text, ArithmeticException from setScale and NullPointerException when CURESATTORE
     * or CURMEZZO is missing. On any failure the collections and Costanti may already be partly
     * filled.
     */
    public boolean ReadFile() {

        try {
            LoggerFactory.getLogger(MainMenu.class).info("Inizio Caricamento WorkFile");
            // SdkTarget30 resolves where the work file lives. A file that cannot be opened makes
            // builder.parse throw IOException, which ends in the false return below.
            File xmlFile = SdkTarget30.getFile(SdkTarget30.WORK_FILE);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // The tags in this format carry no prefix, and getElementsByTagName matches them by
            // their plain qualified name whether or not namespace awareness is on.
            documentBuilderFactory.setNamespaceAware(true);
            // nessuna entità esterna nel file di lavoro
            try {
                // Both features stop the parser from loading external entities referenced by the
                // file. A parser that does not recognise a feature throws
                // ParserConfigurationException, which is swallowed so that parsing continues with
                // that parser's defaults.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // funzionalità non supportata dal parser
            }
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document cash_report_doc = builder.parse(xmlFile);
            // normalize merges adjacent text nodes, so getTextContent returns each value as a
            // single string instead of fragments.
            cash_report_doc.getDocumentElement().normalize();

            // AUTH is optional and only the first one in the whole document counts. When it is
            // absent, a fixed fallback code is stored instead.
            if (cash_report_doc.getElementsByTagName("AUTH").item(0) != null) {
                Costanti.AuthCode = cash_report_doc.getElementsByTagName("AUTH").item(0).getTextContent();
            } else {
                Costanti.AuthCode = "I:1|M:1|G:1|A:1|S:1|C:1|";
            }


            // Takes the first ST in document order anywhere in the file. The LSI reading entries
            // also have ST children, so whichever ST element appears first is the one used. A
            // missing ST yields an empty string.
            Costanti.ST = this.GetStringXml(cash_report_doc.getElementsByTagName("ST").item(0));

            // Unlike most tags, CURESATTORE and CURMEZZO are required: getTextContent on a missing
            // item throws NullPointerException. The two values are joined with a pipe, so "12" and
            // "4" give "12|4".
            Costanti.EsaAut = cash_report_doc.getElementsByTagName("CURESATTORE").item(0).getTextContent();
            Costanti.EsaAut += "|" + (cash_report_doc.getElementsByTagName("CURMEZZO").item( 0).getTextContent());

            // Recupero le Movimentazioni
            NodeList movs = cash_report_doc.getElementsByTagName("MVI");
            // getElementsByTagName returns only elements in document order, so the ELEMENT_NODE
            // check always passes. Each MVI becomes one ClsMovimentazione, and its child lookups
            // search all of its descendants, taking the first match.
            for (int i = 0; i < movs.getLength(); i++) {

                Node nNode = movs.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;
                    this.curMovi = new ClsMovimentazione();
                    this.curMovi.Data = this.GetStringXml(eElement.getElementsByTagName("DATA").item(0));
                    this.curMovi.Descrizione = this.GetStringXml(eElement.getElementsByTagName("TEXT").item(0));
                    this.curMovi.IdCausale = this.GetLongXml(eElement.getElementsByTagName("IDPAR").item(0));
                    this.curMovi.IdLocale = this.GetLongXml(eElement.getElementsByTagName("IDLOC").item(0));
                    this.curMovi.Importo = this.GetDoubleXml(eElement.getElementsByTagName("IMP").item(0));
                    // The (int) cast keeps only the low 32 bits of the long, so 4294967297 would
                    // become 1. An empty or missing PROG gives 0.
                    this.curMovi.Progressivo = (int) this.GetLongXml(eElement.getElementsByTagName("PROG").item(0));
                    this.curMovi.Riferimento = this.GetStringXml(eElement.getElementsByTagName("RIF").item(0));
                    // DEL is read as text and converted by the movement's own BoolFromInt; a
                    // missing tag passes an empty string to it.
                    this.curMovi.bDeleted = this.curMovi.BoolFromInt(this.GetStringXml(eElement.getElementsByTagName("DEL").item(0)));
                    this.curMovi.Tipo = this.GetStringXml(eElement.getElementsByTagName("TP").item(0));
                    // SENT defaults to 0 when the tag is missing or empty, the same as every other
                    // integer field read through GetLongXml.
                    this.curMovi.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.Movimentazioni.Add(this.curMovi);
                }
            }

            // Recupero le Attività
            NodeList attis = cash_report_doc.getElementsByTagName("ATI");
            for (int i = 0; i < attis.getLength(); i++) {

                Node nNode = attis.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // Same pattern as movements. TIMES is stored as raw text with no parsing, so
                    // its format is whatever the file contains.
                    curAttivita = new ClsAttivita();
                    curAttivita.IdApparecchio = this.GetLongXml(eElement.getElementsByTagName("APPID").item(0));
                    curAttivita.TipoApparecchio = this.GetStringXml(eElement.getElementsByTagName("APPTP").item(0));
                    curAttivita.Data = this.GetStringXml(eElement.getElementsByTagName("DATA").item(0));
                    curAttivita.Descrizione = this.GetStringXml(eElement.getElementsByTagName("TEXT").item(0));
                    curAttivita.IdCausale = this.GetLongXml(eElement.getElementsByTagName("IDPAR").item(0));
                    curAttivita.IdLocale = this.GetLongXml(eElement.getElementsByTagName("IDLOC").item(0));
                    curAttivita.Progressivo = (int) this.GetLongXml(eElement.getElementsByTagName("PROG").item(0));
                    curAttivita.TempoImpiegato = this.GetStringXml(eElement.getElementsByTagName("TIMES").item(0));
                    curAttivita.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.Attivita.Add(curAttivita);

                }
            }

            // Recupero i Ricambi
            NodeList ricams = cash_report_doc.getElementsByTagName("MAI");
            for (int i = 0; i < ricams.getLength(); i++) {

                Node nNode = ricams.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // MAI entries map to spare-part movements. Q goes through GetDoubleXml, so a
                    // missing quantity is handled by utility.getDouble receiving an empty string.
                    this.curRicambio = new ClsRicambio();
                    this.curRicambio.CodiceDestinazione = this.GetStringXml(eElement.getElementsByTagName("CODED").item(0));
                    this.curRicambio.CodiceProvenienza = this.GetStringXml(eElement.getElementsByTagName("CODEP").item(0));
                    this.curRicambio.CodiceRicambio = this.GetStringXml(eElement.getElementsByTagName("CODER").item(0));
                    this.curRicambio.DataOra = this.GetStringXml(eElement.getElementsByTagName("DATA").item(0));
                    this.curRicambio.Quantita = this.GetDoubleXml(eElement.getElementsByTagName("Q").item(0));
                    this.curRicambio.TipoMovimento = this.GetStringXml(eElement.getElementsByTagName("TPMV").item(0));
                    this.curRicambio.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.Ricambi.Add(this.curRicambio);

                }
            }

            // Recupero le Letture
            NodeList ltis = cash_report_doc.getElementsByTagName("LSI");
            for (int i = 0; i < ltis.getLength(); i++) {

                Node nNode = ltis.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    this.curLettura = new ClsLettura();
                    // TP is assigned only when present, so ClsLettura keeps its own default
                    // otherwise. DATA and ST, by contrast, are always assigned and become "" when
                    // missing.
                    if (eElement.getElementsByTagName("TP").item(0) != null)
                        this.curLettura.Tipo = this.GetStringXml(eElement.getElementsByTagName("TP").item(0));
                    this.curLettura.DataLettura = this.GetStringXml(eElement.getElementsByTagName("DATA").item(0));
                    this.curLettura.StringaLetta = this.GetStringXml(eElement.getElementsByTagName("ST").item(0));
                    this.Letture.Add(this.curLettura);
                    // The fresh object is overwritten at the start of the next iteration before
                    // use; the instance already added is not touched again.
                    this.curLettura = new ClsLettura();

                }
            }

            // Recupero le Letture QR
            NodeList qris = cash_report_doc.getElementsByTagName("QRI");
            for (int i = 0; i < qris.getLength(); i++) {

                Node nNode = qris.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // QRI entries hold the scanned code, date, type, extra info and the SENT flag,
                    // each defaulting to "" or 0 when absent.
                    this.curQr = new ClsQrCode();
                    this.curQr.Identificativo = this.GetStringXml(eElement.getElementsByTagName("CODE").item(0));
                    this.curQr.Data = this.GetStringXml(eElement.getElementsByTagName("DATA").item(0));
                    this.curQr.Tipo = this.GetStringXml(eElement.getElementsByTagName("TP").item(0));
                    this.curQr.Info = this.GetStringXml(eElement.getElementsByTagName("INFO").item(0));
                    this.curQr.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.QrCode.Add(this.curQr);

                }
            }

            // Recupero i Guasti
            NodeList gus = cash_report_doc.getElementsByTagName("GUI");
            for (int i = 0; i < gus.getLength(); i++) {

                Node nNode = gus.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // A local variable is used here rather than curGuasto, so that field stays
                    // null throughout. Every missing string tag becomes "" and every missing
                    // numeric tag 0, including IDTEC and IDL.
                    ClsGuasto currentGuasto = new ClsGuasto();
                    currentGuasto.IdGuasto = this.GetLongXml(eElement.getElementsByTagName("ID").item(0));
                    currentGuasto.IdLocale = this.GetLongXml(eElement.getElementsByTagName("IDL").item(0));
                    currentGuasto.DataChiusura = this.GetStringXml(eElement.getElementsByTagName("DATAC").item(0));
                    currentGuasto.DataApertura = this.GetStringXml(eElement.getElementsByTagName("DATAA").item(0));
                    currentGuasto.StatoGuasto = this.GetStringXml(eElement.getElementsByTagName("STATOG").item(0));
                    currentGuasto.StatoMacchina = this.GetStringXml(eElement.getElementsByTagName("STATON").item(0));
                    currentGuasto.Descrizione = this.GetStringXml(eElement.getElementsByTagName("DESCR").item(0));
                    currentGuasto.Progressivo = this.GetLongXml(eElement.getElementsByTagName("PROG").item(0));
                    currentGuasto.IdApparecchio = this.GetLongXml(eElement.getElementsByTagName("APPID").item(0));
                    currentGuasto.TipoApparecchio = this.GetStringXml(eElement.getElementsByTagName("APPTP").item(0));
                    currentGuasto.RifTicket = this.GetStringXml(eElement.getElementsByTagName("RIF").item(0));
                    currentGuasto.LivelloUrgenza = this.GetStringXml(eElement.getElementsByTagName("LIVU").item(0));
                    currentGuasto.Progressivo = this.GetLongXml(eElement.getElementsByTagName("PROG").item(0));
                    currentGuasto.SegnalatoDa = this.GetStringXml(eElement.getElementsByTagName("PARGUASTO").item(0));
                    currentGuasto.idTecnico = this.GetLongXml(eElement.getElementsByTagName("IDTEC").item(0));
                    currentGuasto.causaleLav = this.GetStringXml(eElement.getElementsByTagName("PARINT").item(0));
                    currentGuasto.DataLavorazione = this.GetStringXml(eElement.getElementsByTagName("DATAL").item(0));
                    currentGuasto.oraInizioIntervento = this.GetStringXml(eElement.getElementsByTagName("ORADA").item(0));
                    currentGuasto.oraFineIntervento = this.GetStringXml(eElement.getElementsByTagName("ORAA").item(0));
                    currentGuasto.NoteIntervento = this.GetStringXml(eElement.getElementsByTagName("NOTE").item(0));
                    currentGuasto.nomeApparecchio = this.GetStringXml(eElement.getElementsByTagName("NOME").item(0));
                    currentGuasto.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.Guasti.Add(currentGuasto);
                }
            }

            // Recupero gli spostamenti
            NodeList spis = cash_report_doc.getElementsByTagName("SPI");
            for (int i = 0; i < spis.getLength(); i++) {

                Node nNode = spis.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element spis1 = (Element) nNode;
                    // One ClsSpostamento per SPI element; its CNTI counters are read from the same
                    // element after the scalar fields.
                    this.curSpostamento = new ClsSpostamento();
                    this.curSpostamento.IdPianificazione = this.GetLongXml(spis1.getElementsByTagName("ID").item(0));
                    this.curSpostamento.IdApparecchio = this.GetLongXml(spis1.getElementsByTagName("APPID").item(0));
                    this.curSpostamento.Note = this.GetStringXml(spis1.getElementsByTagName("NOTE").item(0));
                    // APPTP arrives as a number and is mapped by utility.TipoEnumFromInt; a
                    // missing tag passes 0.
                    this.curSpostamento.TipoApparecchio = utility.TipoEnumFromInt((int) this.GetLongXml(spis1.getElementsByTagName("APPTP").item(0)));
                    this.curSpostamento.IdProvenienza = this.GetLongXml(spis1.getElementsByTagName("FROMID").item(0));
                    this.curSpostamento.TipoProvenienza = this.GetStringXml(spis1.getElementsByTagName("FROMTP").item(0));
                    this.curSpostamento.IdDestinazione = this.GetLongXml(spis1.getElementsByTagName("TOID").item(0));
                    this.curSpostamento.TipoDestinazione = this.GetStringXml(spis1.getElementsByTagName("TOTP").item(0));
                    this.curSpostamento.apparecchioNome = this.GetStringXml(spis1.getElementsByTagName("APPNOME").item(0));
                    this.curSpostamento.tipoIncasso = (int) this.GetLongXml(spis1.getElementsByTagName("TPINC").item(0));
                    this.curSpostamento.idConcessionario = this.GetLongXml(spis1.getElementsByTagName("IDCON").item(0));
                    this.curSpostamento.DataMovimento = this.GetStringXml(spis1.getElementsByTagName("DATAM").item(0));
                    this.curSpostamento.DataPianificazione = this.GetStringXml(spis1.getElementsByTagName("DATAP").item(0));
                    // PERCNETTO is mapped by getPerSulNetto below: "-1" gives nolSI, "1" nolSISI,
                    // and "0", an empty tag or any other number nolNO.
                    this.curSpostamento.percLocaleSuNetto = getPerSulNetto((int) this.GetLongXml(spis1.getElementsByTagName("PERCNETTO").item(0)));
                    this.curSpostamento.percTassePreu = this.GetDoubleXml(spis1.getElementsByTagName("PREU").item(0));
                    this.curSpostamento.percTasseAAMS = this.GetDoubleXml(spis1.getElementsByTagName("AAMS").item(0));
                    this.curSpostamento.percDivisione = this.GetDoubleXml(spis1.getElementsByTagName("PERDIV").item(0));
                    this.curSpostamento.percRete = this.GetDoubleXml(spis1.getElementsByTagName("PERRETE").item(0));
                    this.curSpostamento.reteImportoFisso = this.GetDoubleXml(spis1.getElementsByTagName("RETEFISSO").item(0));
                    // Spostamenti read the tag RETETIP and map it with getTipoRete, while machines
                    // read RETETIPO through utility.TipoReteFromInt. The two mappings are separate
                    // and must be kept in step by hand.
                    this.curSpostamento.reteTipo = getTipoRete((int) this.GetLongXml(spis1.getElementsByTagName("RETETIP").item(0)));
                    this.curSpostamento.hopperId = this.GetLongXml(spis1.getElementsByTagName("HID").item(0));
                    this.curSpostamento.durata = this.GetLongXml(spis1.getElementsByTagName("DURATA").item(0));
                    this.curSpostamento.Progressivo = this.GetLongXml(spis1.getElementsByTagName("PROG").item(0));
                    this.curSpostamento.SENT = (int) this.GetLongXml(spis1.getElementsByTagName("SENT").item(0));
                    // Narrowed to byte, so only the low 8 bits survive: 1 stays 1, 256 would
                    // become 0.
                    this.curSpostamento.Effettuato = (byte) this.GetLongXml(spis1.getElementsByTagName("DONE").item(0));

                    this.curSpostamento.DataPianificazione = this.GetStringXml(spis1.getElementsByTagName("DATAP").item(0));

                    // Recupero contatori
                    NodeList elementsByTagName = spis1.getElementsByTagName("CNTI");
                    // The CNTI search covers every descendant of this SPI, and each counter found
                    // goes to exactly one of the two lists, chosen by the first letter of its TP.
                    for (int jj = 0; jj < elementsByTagName.getLength(); jj++) {
                        Node nodoContatore = elementsByTagName.item(jj);
                        if (nodoContatore.getNodeType() == Node.ELEMENT_NODE) {
                            Element elementoContatore = (Element) nodoContatore;
                            ClsContatore currentContatore = new ClsContatore();
                            String tp = elementoContatore.getElementsByTagName("TP").item(0).getTextContent();
                            // A counter with an empty TP is skipped entirely and appears in
                            // neither list.
                            if (!tp.equals("")) {
                                // substring(0, 1) cannot fail here because the text was just
                                // checked to be non-empty; GetStringXml returns the same text read
                                // on the previous line.
                                tp = this.GetStringXml(elementoContatore.getElementsByTagName("TP").item(0)).substring(0, 1);

                                currentContatore.Tipo = this.GetStringXml(elementoContatore.getElementsByTagName("TP").item(0));
                                currentContatore.cnOld = this.GetDoubleXml(elementoContatore.getElementsByTagName("OLD").item(0));
                                currentContatore.cnNew = this.GetDoubleXml(elementoContatore.getElementsByTagName("NEW").item(0));
                                currentContatore.Prezzo = this.GetDoubleXml(elementoContatore.getElementsByTagName("PZ").item(0));
                                // i contatori il cui tipo inizia per H sono dell'hopper
                                if (tp.equalsIgnoreCase("H")) {
                                    this.curSpostamento.ContatoriHopper.Add(currentContatore);
                                } else {
                                    this.curSpostamento.Contatori.Add(currentContatore);
                                }
                            }
                        }

                    }

                    // Added only after its counters, so the stored object is complete when it
                    // enters the collection.
                    this.Spostamenti.Add(this.curSpostamento);
                }
            }

            // Locale
            NodeList gli = cash_report_doc.getElementsByTagName("L");
            // Every L element anywhere in the document is a locale. Its nested sections (LS,
            // SOSPI, ACCI, SCOI, ONLOC, MONLOG and the A machines) are read in turn before the
            // locale is added.
            for (int i = 0; i < gli.getLength(); i++) {

                Node nNode = gli.item(i);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;
                    this.curLocale = new ClsLocale();


                    // Lookups on eElement search all descendants, including nested LS, SOSPI and A
                    // elements, and item(0) takes the first match in document order. A
                    // locale-level tag that also occurs inside a nested element, such as ID, NOME
                    // or NOTE, resolves to whichever appears first.
                    this.curLocale.IdDb = this.GetLongXml(eElement.getElementsByTagName("ID").item(0));
                    this.curLocale.SENT = (int) this.GetLongXml(eElement.getElementsByTagName("SENT").item(0));
                    this.curLocale.printed = (int) this.GetLongXml(eElement.getElementsByTagName("PRINTED").item(0));
                    this.curLocale.progressivoScontrino = this.GetLongXml(eElement.getElementsByTagName("PROGRSTAMPA").item(0));
                    this.curLocale.Nome = this.GetStringXml(eElement.getElementsByTagName("NOME").item(0));
                    this.curLocale.Vese = this.GetStringXml(eElement.getElementsByTagName("VESE").item(0));
                    this.curLocale.Denominazione = this.GetStringXml(eElement.getElementsByTagName("RAGSOC").item(0));
                    this.curLocale.Indirizzo = this.GetStringXml(eElement.getElementsByTagName("IND").item(0));
                    this.curLocale.CAP = this.GetStringXml(eElement.getElementsByTagName("CAP").item(0));
                    this.curLocale.Provincia = this.GetStringXml(eElement.getElementsByTagName("PROV").item(0));
                    this.curLocale.PI = this.GetStringXml(eElement.getElementsByTagName("PIVA").item(0));
                    this.curLocale.IdSocieta = this.GetLongXml(eElement.getElementsByTagName("IDSOC").item(0));
                    this.curLocale.IndirizzoFiscale = this.GetStringXml(eElement.getElementsByTagName("INDL").item(0));
                    this.curLocale.LocalitaFiscale = this.GetStringXml(eElement.getElementsByTagName("LOCALITAL").item(0));
                    this.curLocale.Localita = this.GetStringXml(eElement.getElementsByTagName("LOCALIITA").item(0));
                    this.curLocale.IBAN = this.GetStringXml(eElement.getElementsByTagName("IBAN").item(0));
                    this.curLocale.Zona = this.GetStringXml(eElement.getElementsByTagName("ZONA").item(0));
                    this.curLocale.BarCode = this.GetStringXml(eElement.getElementsByTagName("BARCODE").item(0));
                    this.curLocale.Telefono = this.GetStringXml(eElement.getElementsByTagName("TEL").item(0));
                    this.curLocale.SMSNumber = this.GetStringXml(eElement.getElementsByTagName("CELL").item(0));
                    this.curLocale.Email = this.GetStringXml(eElement.getElementsByTagName("EMAIL").item(0));
                    this.curLocale.Chiusura = this.GetStringXml(eElement.getElementsByTagName("CHIUSURA").item(0));
                    this.curLocale.DataIncasso = this.GetStringXml(eElement.getElementsByTagName("DATAINC").item(0));
                    this.curLocale.DataIncassoPrecedente = this.GetStringXml(eElement.getElementsByTagName("DATAINCPREC").item(0));
                    this.curLocale.bIncassaTuttoComma7 = (int) this.GetLongXml(eElement.getElementsByTagName("INCTUTTO7").item(0));
                    this.curLocale.PercentualeSulNetto = this.GetDoubleXml(eElement.getElementsByTagName("PERNETTO").item(0));
                    // PRELEVATUTTO is text converted by the locale's BoolFromString, unlike the
                    // integer-style flags around it.
                    this.curLocale.bPrelevaTutto = this.curLocale.BoolFromString(this.GetStringXml(eElement.getElementsByTagName("PRELEVATUTTO").item(0)));
                    this.curLocale.PercentualeAltri = this.GetDoubleXml(eElement.getElementsByTagName("PERCALTRI").item(0));
                    this.curLocale.PercentualeC6 = this.GetDoubleXml(eElement.getElementsByTagName("PERCC6").item(0));
                    this.curLocale.PercentualeRete = this.GetDoubleXml(eElement.getElementsByTagName("PERCRETE").item(0));
                    this.curLocale.PercentualeHopper = this.GetDoubleXml(eElement.getElementsByTagName("PERCHOPPER").item(0));
                    this.curLocale.IdProfilo = this.GetLongXml(eElement.getElementsByTagName("IDPROFILO").item(0));
                    this.curLocale.Note = this.GetStringXml(eElement.getElementsByTagName("NOTE").item(0));
                    this.curLocale.Latitudine = this.GetStringXml(eElement.getElementsByTagName("LAT").item(0));
                    this.curLocale.longitudine = this.GetStringXml(eElement.getElementsByTagName("LONG").item(0));

                    this.curLocale.bloccoOn = (int) this.GetLongXml(eElement.getElementsByTagName("BLON").item(0));
                    this.curLocale.limiteBloccoSos = this.GetDoubleXml(eElement.getElementsByTagName("BLSOS").item(0));
                    this.curLocale.limiteBloccoBon = this.GetDoubleXml(eElement.getElementsByTagName("BLBON").item(0));
                    this.curLocale.limiteBloccoSca = this.GetDoubleXml(eElement.getElementsByTagName("BLSCA").item(0));
                    this.curLocale.limiteBloccoSco = this.GetDoubleXml(eElement.getElementsByTagName("BLSCO").item(0));
                    this.curLocale.limiteBloccoAcc = this.GetDoubleXml(eElement.getElementsByTagName("BLACC").item(0));
                    // BLBNF and BLCNT are optional and assigned only when present, so the locale
                    // keeps its own default otherwise. The other BL limits are always assigned and
                    // become 0 when missing.
                    if (eElement.getElementsByTagName("BLBNF").getLength()>0) this.curLocale.limiteBloccoBnf = this.GetDoubleXml(
                            eElement.getElementsByTagName("BLBNF").item(0));
                    if (eElement.getElementsByTagName("BLCNT").getLength() >0 )this.curLocale.limiteBloccoCnt = this.GetDoubleXml(
                            eElement.getElementsByTagName("BLCNT").item(0) );
                    // BNTPR gates the whole bonus block: when it is empty, none of the bonus
                    // fields below are touched and the locale keeps its defaults.
                    String str = this.GetStringXml(eElement.getElementsByTagName("BNTPR").item(0));
                    if (!str.isEmpty()) {
                        if (str.contains("|")) {
                            // The pipe is escaped because split takes a regex. Trailing empty
                            // parts are dropped, so "A|B|C|D" fills all four fields, while "A||"
                            // splits to just ["A"] and leaves bonusRipartizione as "". Text with
                            // no pipe at all sets none of the four fields.
                            String[] str_s = str.split("\\|");
                            // Needed because "|" or "||" alone splits to an empty array, leaving
                            // no part to read.
                            if (str_s.length > 0)
                                this.curLocale.bonusTipo = str_s[0];
                            this.curLocale.bonusRipartizione = str_s.length > 1 ? str_s[1] : "";
                            if (str_s.length > 2) {
                                if (str_s[2] != null)
                                    this.curLocale.bonusCopertura = str_s[2];
                                if (str_s.length > 3 && str_s[3] != null)
                                    this.curLocale.bonusStatus = str_s[3];
                            }
                        }
                        // These numeric bonus values are read only when BNTPR is not empty, even
                        // if BNTPR holds no pipe.
                        this.curLocale.bonusProfile = (int) this.GetLongXml(eElement.getElementsByTagName("BNPRO").item(0));
                        this.curLocale.bonusErogato = this.GetDoubleXml(eElement.getElementsByTagName("BNER").item(0));
                        this.curLocale.bonusVolte = (int) this.GetLongXml(eElement.getElementsByTagName("BNVL").item(0));
                        this.curLocale.bonusMaxVolte = this.GetDoubleXml(eElement.getElementsByTagName("BNMXV").item(0));
                        this.curLocale.bonusMaxImporto = this.GetDoubleXml(eElement.getElementsByTagName("BNMXI").item(0));
                        this.curLocale.bonusMaxSingle = this.GetDoubleXml(eElement.getElementsByTagName("BNMXS").item(0));
                        this.curLocale.bonusPercentualIN = this.GetDoubleXml(eElement.getElementsByTagName("BNMXP").item(0));
                    }

                    // Recupero le regole di incasso dei vari concessionari

                    ClsLeggeStabilita currentLeg = new ClsLeggeStabilita();
                    // Each LS element becomes its own ClsLeggeStabilita. A new instance is created
                    // after every add so that the list entries never share one object.
                    NodeList lgsi = eElement.getElementsByTagName("LS");
                    for (int iLS = 0; iLS < lgsi.getLength(); iLS++) {
                        Node lgsi1 = lgsi.item(iLS);
                        if (lgsi1.getNodeType() == Node.ELEMENT_NODE) {
                            Element elementLgsi1 = (Element) lgsi1;
                            currentLeg.id = this.GetLongXml(elementLgsi1.getElementsByTagName("ID").item(0));
                            currentLeg.fkStabilita = this.GetLongXml(elementLgsi1.getElementsByTagName("FK").item(0));
                            currentLeg.debito = this.GetDoubleXml(elementLgsi1.getElementsByTagName("DEB").item(0));
                            currentLeg.versato = this.GetDoubleXml(elementLgsi1.getElementsByTagName("VER").item(0));
                            currentLeg.limitaAccumulo = (int) this.GetLongXml(elementLgsi1.getElementsByTagName("STOP").item(
                                    0));
                            currentLeg.tipoRecupero = (int) this.GetLongXml(elementLgsi1.getElementsByTagName("TPRC").item(0));
                            currentLeg.tipoCalcolo = (int) this.GetLongXml(elementLgsi1.getElementsByTagName("TPCL").item(0));
                            currentLeg.valoreCalcolo = this.GetDoubleXml(elementLgsi1.getElementsByTagName("VACL").item(0));
                            currentLeg.concessionarioCode = this.GetStringXml(elementLgsi1.getElementsByTagName("CONC").item(0));
                            this.curLocale.leggeStabilita.add(currentLeg);
                            currentLeg = new ClsLeggeStabilita();

                        }
                    }

                    // Recupero i sospesi
                    NodeList sospi = eElement.getElementsByTagName("SOSPI");
                    // A fresh collection per locale; the previous locale keeps the one it was
                    // given.
                    sospesi = new ColSospesi();
                    for (int iSospesi = 0; iSospesi < sospi.getLength(); iSospesi++) {
                        Node sos1 = sospi.item(iSospesi);
                        if (sos1.getNodeType() == Node.ELEMENT_NODE) {
                            Element elementSos1 = (Element) sos1;
                            ClsSospeso currentSos = new ClsSospeso();
                            currentSos.Tipo = this.GetStringXml(elementSos1.getElementsByTagName("TP").item(0));
                            currentSos.Importo = this.GetDoubleXml(elementSos1.getElementsByTagName("IMP").item(0));
                            currentSos.Macro = this.GetLongXml(elementSos1.getElementsByTagName("MACRO").item(0));
                            currentSos.IdSocieta = this.GetLongXml(elementSos1.getElementsByTagName("IDSOC").item(0));
                            currentSos.Progressivo = this.GetLongXml(elementSos1.getElementsByTagName("PROG").item(0));
                            currentSos.Categoria = this.GetLongXml(elementSos1.getElementsByTagName("IDPAR").item(0));
                            // Duplicate handling is left to addIffNotExist, which decides what
                            // counts as an existing entry.
                            sospesi.addIffNotExist(currentSos);
                            currentSos = new ClsSospeso();

                        }
                    }
                    // Ownership moves to the locale here, which is why the field is replaced, not
                    // cleared, at the start of the next locale.
                    this.curLocale.Sospesi = sospesi;

                    // Recupero gli acconti
                    this.curAcconto = new ClsAcconto();
                    // Reset per locale; another reset after the handover keeps the next locale
                    // from starting with these entries.
                    acconti = new ColAcconti();
                    // Because the search covers descendants, this also matches ACCI elements
                    // nested under the locale's A machines. Those pass through the same filter and
                    // may be added to the locale's acconti as well as to the machine's.
                    NodeList accIDs = eElement.getElementsByTagName("ACCI");
                    for (int iaccIDs = 0; iaccIDs < accIDs.getLength(); iaccIDs++) {
                        Node acc1 = accIDs.item(iaccIDs);
                        if (acc1.getNodeType() == Node.ELEMENT_NODE) {
                            this.curAcconto = new ClsAcconto();
                            Element elementAcc = (Element) acc1;
                            this.curAcconto.Tipo = this.GetStringXml(elementAcc.getElementsByTagName("TP").item(0));
                            this.curAcconto.Importo = this.GetDoubleXml(elementAcc.getElementsByTagName("IMP").item(0));
                            if (elementAcc.getElementsByTagName("DATA").item(0) != null)
                                this.curAcconto.Data = this.GetStringXml(elementAcc.getElementsByTagName("DATA").item(0));
                            // isLoc is true when the entry has no ISLOC child. The add below
                            // therefore keeps only entries that do have an ISLOC child and whose
                            // key is not already in the collection.
                            boolean isLoc = (elementAcc.getElementsByTagName("ISLOC").item(0) == null);
                            if (elementAcc.getElementsByTagName("ID").item(0) != null)
                                this.curAcconto.ID = this.GetLongXml(elementAcc.getElementsByTagName("ID").item(0));
                            if (elementAcc.getElementsByTagName("IDSOC").item(0) != null)
                                this.curAcconto.IdSocieta = this.GetLongXml(elementAcc.getElementsByTagName("IDSOC").item(0));
                            if (elementAcc.getElementsByTagName("PROG").item(0) != null)
                                this.curAcconto.Progressivo = this.GetLongXml(elementAcc.getElementsByTagName("PROG").item(0));
                            // CreateKey must run after ID, IdSocieta and the other fields are set
                            // and before the KeyExist check, since that check compares Key values.
                            this.curAcconto.CreateKey();
                            if (!isLoc && !acconti.KeyExist(this.curAcconto.Key)) acconti.Add(this.curAcconto);

                        }
                    }

                    // Recupero gli sconti bonus
                    this.curSconto = new ClsSconto();
                    // Each SCOI becomes one ClsSconto added without any duplicate check, so two
                    // identical SCOI elements give two entries.
                    NodeList sconIDs = eElement.getElementsByTagName("SCOI");
                    for (int iSconIds = 0; iSconIds < sconIDs.getLength(); iSconIds++) {
                        Node sconID = sconIDs.item(iSconIds);
                        if (sconID.getNodeType() == Node.ELEMENT_NODE) {
                            Element elementSconI = (Element) sconID;
                            this.curSconto = new ClsSconto();
                            this.curSconto.IdConcessionario = this.GetLongXml(
                                    elementSconI.getElementsByTagName("IDCON").item(0));
                            this.curSconto.Tipo = this.GetStringXml(elementSconI.getElementsByTagName("TP").item(0));
                            this.curSconto.IdSocieta = this.GetLongXml(elementSconI.getElementsByTagName("IDSOC").item(0));
                            this.curSconto.IdCausale = this.GetLongXml(elementSconI.getElementsByTagName("IDCAU").item(0));
                            this.curSconto.Importo = this.GetDoubleXml(elementSconI.getElementsByTagName("IMP").item(0));
                            this.curSconto.Progressivo = (int) this.GetLongXml(elementSconI.getElementsByTagName("PROG").item(0));
                            this.curSconto.idBonusProfile = (int) this.GetLongXml(elementSconI.getElementsByTagName("IDBP").item(0));
                            this.sconti.Add(this.curSconto);
                            this.curSconto = new ClsSconto();

                        }

                    }

                    // The handover must happen before the fields are replaced: assigning after the
                    // reset would give the locale the new empty collections instead of the ones
                    // just filled.
                    this.curLocale.Sconti = this.sconti;
                    this.curLocale.Acconti = acconti;
                    acconti = new ColAcconti();
                    this.sconti = new ColSconti();

                    // ONERE
                    NodeList lsti = eElement.getElementsByTagName("ONLOC");
                    // Only the first ONLOC is read; any further ones are ignored.
                    if (lsti.getLength() > 0) {

                        Node nNode1 = lsti.item(0);
                        if (nNode1.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement1 = (Element) nNode1;
                            this.curLocale.setTipoOnere((int) this.GetLongXml(eElement1.getElementsByTagName("TIPO").item(0)));
                            // VALORE must be plain decimal text. An empty value throws
                            // NumberFormatException, and setScale(2) without a rounding mode
                            // throws ArithmeticException when more than two decimals would be
                            // lost. For example, "12.5" becomes 12.50 and "3" becomes 3.00.
                            this.curLocale.setValoreOnere(
                                    new BigDecimal(this.GetStringXml(eElement1.getElementsByTagName("VALORE").item(0))).setScale(
                                            2));
                        }
                    }

                    // FONDO CASSA PRESSO CLIENTE
                    this.curLocale.fondoPressoCliente = this.GetDoubleXml(eElement.getElementsByTagName("FONDOCLI").item(0));

                    // DENARO LOGORO
                    NodeList denaroLogoro = eElement.getElementsByTagName("MONLOG");
                    // The mere presence of MONLOG switches monetaLogoraAttivo on, even if DENFAL
                    // and DENLOG are absent.
                    if (denaroLogoro.getLength() > 0) {
                        this.curLocale.monetaLogoraAttivo = true;
                        Node nNode2 = denaroLogoro.item(0);
                        if (nNode2.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement2 = (Element) nNode2;
                            // DENFAL and DENLOG are looked up on the whole locale element, which
                            // also covers MONLOG's children; the first match in document order is
                            // taken.
                            this.curLocale.denaroFalso = this.GetDoubleXml(eElement.getElementsByTagName("DENFAL").item(0));
                            this.curLocale.denaroLogoro = this.GetDoubleXml(eElement.getElementsByTagName("DENLOG").item(0));
                        }
                    }


                    // ===== APPARECCHI ===== //

                    NodeList nodiApparecchi = eElement.getElementsByTagName("A");
                    // One ClsApparecchio per A element. Each machine collects its own spending
                    // rule, prepaid amounts, change and counters before it is added to the
                    // locale's list.
                    for (int index1 = 0; index1 < nodiApparecchi.getLength(); index1++) {
                        // Reset at the top of every iteration so each machine gets its own counter
                        // collection.
                        this.contatori = new ColContatori();
                        Node nNodeB = nodiApparecchi.item(index1);

                        if (nNodeB.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElementB = (Element) nNodeB;
                            // curApp is filled in place; numeric tags that are missing become 0
                            // and string tags "".
                            this.curApp.IdDb = this.GetLongXml(eElementB.getElementsByTagName("ID").item(0));
                            this.curApp.Nome = this.GetStringXml(eElementB.getElementsByTagName("NOME").item(0));
                            this.curApp.NoConteggio = (int) GetLongXml(eElementB.getElementsByTagName("NOCON").item(0));
                            this.curApp.Codice = this.GetStringXml(eElementB.getElementsByTagName("CODE").item(0));
                            this.curApp.Categoria = this.GetStringXml(eElementB.getElementsByTagName("CAT").item(0));
                            this.curApp.Identificativo = this.GetStringXml(eElementB.getElementsByTagName("IDENT").item(0));
                            this.curApp.IdIncassoSospeso = (int) GetLongXml(eElementB.getElementsByTagName("IDINSO").item(0));
                            this.curApp.NullaOsta = GetStringXml(eElementB.getElementsByTagName("NO").item(0));
                            this.curApp.LetturaAutomatica = (byte) GetLongXml(
                                    eElementB.getElementsByTagName("LETAUT").item(0));
                            this.curApp.changeVerificato = (int) GetLongXml(eElementB.getElementsByTagName("CHKCH").item(0));
                            this.curApp.dataVerificato = GetStringXml(eElementB.getElementsByTagName("CHKCHDT").item(0));
                            this.curApp.note = GetStringXml(eElementB.getElementsByTagName("NOTE").item(0));
                            this.curApp.utileLordo = GetDoubleXml(eElementB.getElementsByTagName("UTLLO").item(0));
                            this.curApp.Comma = utility.CommaEnumFromInt(
                                    (int) GetLongXml(eElementB.getElementsByTagName("COMMA").item(0)));
                            this.curApp.Tipo = utility.TipoEnumFromInt((int) GetLongXml(
                                    eElementB.getElementsByTagName("TP").item(0)));
                            this.curApp.DataUltimoIncasso = GetStringXml(
                                    eElementB.getElementsByTagName("DTUINC").item(0));
                            this.curApp.DataIncasso = GetStringXml(eElementB.getElementsByTagName("DTINC").item(0));
                            this.curApp.DataInstallazione = GetStringXml(eElementB.getElementsByTagName("DTINST").item(0));
                            this.curApp.DataLetturaConcessionario = GetStringXml(
                                    eElementB.getElementsByTagName("DTLETT").item(0));
                            this.curApp.TipoIncasso = (int) GetLongXml(eElementB.getElementsByTagName("TPINC").item(0));
                            this.curApp.IdSocieta = GetLongXml(eElementB.getElementsByTagName("IDSOC").item(0));
                            // PROG, DISCAS, DISHOP and BONUS are optional: each is assigned only
                            // when present, so the machine otherwise keeps its own default.
                            if (eElementB.getElementsByTagName("PROG").item(0) != null)
                                this.curApp.progressivo = GetLongXml(eElementB.getElementsByTagName("PROG").item(0));
                            this.curApp.idAssociato = GetLongXml(eElementB.getElementsByTagName("IDASS").item(0));
                            this.curApp.IdConcessionario = GetLongXml(
                                    eElementB.getElementsByTagName("IDCON").item(0));
                            this.curApp.PercRete = GetDoubleXml(eElementB.getElementsByTagName("PERRETE").item(0));
                            // Machines map PERCNETTO through utility.PercentualeNettoFromInt, not
                            // through the getPerSulNetto used for spostamenti.
                            this.curApp.PercLocaleSuNetto = utility.PercentualeNettoFromInt((int) GetLongXml(
                                    eElementB.getElementsByTagName("PERCNETTO").item(0)));
                            this.curApp.PercTassePreu = GetDoubleXml(eElementB.getElementsByTagName("PREU").item(0));
                            this.curApp.PerTasseAAMS = GetDoubleXml(eElementB.getElementsByTagName("AAMS").item(0));
                            this.curApp.PercDivisione = GetDoubleXml(eElementB.getElementsByTagName("PERDIV").item(0));
                            this.curApp.ReteImportoFisso = GetDoubleXml(eElementB.getElementsByTagName("RETEFISSO").item(0));
                            this.curApp.ReteTipo = utility.TipoReteFromInt((int) GetLongXml(
                                    eElementB.getElementsByTagName("RETETIPO").item(0)));
                            if (eElementB.getElementsByTagName("DISCAS").item(0) != null)
                                this.curApp.DisplayCassetto = GetDoubleXml(eElementB.getElementsByTagName("DISCAS").item(0));
                            if (eElementB.getElementsByTagName("DISHOP").item(0) != null)
                                this.curApp.DisplaySaldoHopper = GetDoubleXml(
                                        eElementB.getElementsByTagName("DISHOP").item(0));
                            this.curApp.HopperId = GetStringXml(eElementB.getElementsByTagName("HID").item(0));
                            this.curApp.HopperSaldoSoc = GetDoubleXml(eElementB.getElementsByTagName("HSS").item(0));
                            this.curApp.HopperSaldoLoc = GetDoubleXml(eElementB.getElementsByTagName("HSL").item(0));
                            this.curApp.HopperSaldoRefillSoc = GetDoubleXml(eElementB.getElementsByTagName("HRS").item(0));
                            this.curApp.RefillLocale = GetDoubleXml(eElementB.getElementsByTagName("REFL").item(0));
                            this.curApp.RefillSocieta = GetDoubleXml(eElementB.getElementsByTagName("REFS").item(0));
                            this.curApp.RefillPagati = GetDoubleXml(eElementB.getElementsByTagName("REFPA").item(0));
                            this.curApp.HopperSaldoRefillLoc = GetDoubleXml(eElementB.getElementsByTagName("HRL").item(0));
                            this.curApp.Scarto = GetDoubleXml(eElementB.getElementsByTagName("SCARTO").item(0));
                            this.curApp.IdScarto = GetStringXml(eElementB.getElementsByTagName("IDSCARTO").item(0));
                            if (eElementB.getElementsByTagName("BONUS").item(0) != null)
                                this.curApp.Bonus = GetDoubleXml(eElementB.getElementsByTagName("BONUS").item(0));
                            this.curApp.HopperChiuso = (int) GetLongXml(
                                    eElementB.getElementsByTagName("HCLO").item(0));
                            // Recupero le regole di spesa del concessionario
                            NodeList sts = eElementB.getElementsByTagName("ONSPE");
                            // Only the first ONSPE counts. TIPO and VALORE are looked up on the
                            // whole machine element, taking the first match in document order.
                            // VALORE follows the same decimal and setScale(2) rules as the
                            // locale's ONLOC.
                            if (sts.getLength() > 0) {

                                Node nNode3 = sts.item(0);
                                if (nNode3.getNodeType() == Node.ELEMENT_NODE) {

                                    Element eElement3 = (Element) nNode3;
                                    this.curApp.setTipoSpesa((int) GetLongXml(eElementB.getElementsByTagName("TIPO").item(0)));
                                    this.curApp.setValoreSpesa(new BigDecimal(GetStringXml(eElementB.getElementsByTagName("VALORE").item(0))).setScale(2));
                                }
                            }
                            // RECUPERO I PREPAGATI
                            NodeList prepagati = eElementB.getElementsByTagName("ACCI");
                            // Prepaid entries under a machine carry only TP and IMP. Unlike the
                            // locale-level ACCI filter, they get no key and no duplicate check.
                            for (int iPrepagati = 0; iPrepagati < prepagati.getLength(); iPrepagati++) {
                                Node prep = prepagati.item(iPrepagati);
                                if (prep.getNodeType() == Node.ELEMENT_NODE) {
                                    ClsAcconto currentPre = new ClsAcconto();
                                    Element elementPrep = (Element) prep;
                                    currentPre.Tipo = this.GetStringXml(
                                            elementPrep.getElementsByTagName("TP").item(0));
                                    currentPre.Importo = this.GetDoubleXml(
                                            elementPrep.getElementsByTagName("IMP").item(0));
                                    this.curApp.Acconti.Add(currentPre);
                                    currentPre = new ClsAcconto();


                                }
                            }

                            // Recupero Change
                            NodeList nodiChange = eElementB.getElementsByTagName("CHAI");
                            for (int iChange = 0; iChange < nodiChange.getLength(); iChange++) {
                                Node nodoChange = nodiChange.item(iChange);
                                if (nodoChange.getNodeType() == Node.ELEMENT_NODE) {
                                    Element elementoChange = (Element) nodoChange;
                                    this.curChange = new ClsChange();
                                    this.curChange.Tipo = this.GetStringXml(
                                            elementoChange.getElementsByTagName("TP").item(0));
                                    this.curChange.Taglio = this.GetStringXml(
                                            elementoChange.getElementsByTagName("TAG").item(0));
                                    this.curChange.Importo = this.GetDoubleXml(
                                            elementoChange.getElementsByTagName("IMP").item(0));
                                    // The key is taken only after TP, TAG and IMP are filled, so
                                    // it reflects this entry's values.
                                    this.curChange.Key = this.curChange.GetKey();
                                    this.Change.Add(this.curChange);
                                    this.curChange = new ClsChange();
                                }
                            }
                            // The change list is handed over and then replaced so the next machine
                            // starts empty.
                            this.curApp.Change = this.Change;
                            this.Change = new ColChange();
                            // Kept local per machine, so hopper counters never carry over between
                            // machines.
                            ColContatori hopperCounter = new ColContatori();
                            // Recupero contatori
                            NodeList nodiContatori = eElementB.getElementsByTagName("CNTI");
                            for (int iContatori = 0; iContatori < nodiContatori.getLength(); iContatori++) {
                                Node contatore = nodiContatori.item(iContatori);
                                if (contatore.getNodeType() == Node.ELEMENT_NODE) {
                                    Element elementContatore = (Element) contatore;
                                    this.curContatore = new ClsContatore();
                                    this.curContatore.Tipo = this.GetStringXml(
                                            elementContatore.getElementsByTagName("TP").item(0));
                                    this.curContatore.cnOld = this.GetDoubleXml(
                                            elementContatore.getElementsByTagName("OLD").item(0));
                                    this.curContatore.Prezzo = this.GetDoubleXml(
                                            elementContatore.getElementsByTagName("PZ").item(0));
                                    this.curContatore.cnNew = this.GetDoubleXml(
                                            elementContatore.getElementsByTagName("NEW").item(0));
                                    // forHopper, not the first-letter test used for spostamenti,
                                    // decides which list a machine counter joins; counters with an
                                    // empty TP are still added here.
                                    if (this.curContatore.forHopper()) {
                                        hopperCounter.Add(this.curContatore);
                                    } else {
                                        this.contatori.Add(this.curContatore);
                                    }
                                    this.curContatore = new ClsContatore();
                                }

                            }

                            this.curApp.ContatoriHopper = hopperCounter;
                            this.curApp.Contatori = this.contatori;

                        }
                        // A new instance follows the Add so the next A does not overwrite the
                        // fields of the machine just stored.
                        this.apparecchi.Add(this.curApp);
                        this.curApp = new ClsApparecchio();
                    }
                    // The machine list is attached before setApparecchiNoAcc and
                    // VerificaSocietaConcessionari run, so both see the complete list for this
                    // locale. The field is then replaced for the next locale.
                    this.curLocale.Apparecchi = this.apparecchi;
                    this.curLocale.setApparecchiNoAcc();
                    this.curLocale.VerificaSocietaConcessionari();
                    this.apparecchi = new ColApparecchi();
                    // The locale is added last, after all of its nested data is attached.
                    this.Locali.Add(this.curLocale);
                }
            }


        } catch (ParserConfigurationException e) {
            // Each handled failure is logged under the MainMenu logger, its stack trace is printed
            // and the method returns false; anything read before the failure stays in the
            // collections and in Costanti.
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);
            e.printStackTrace();
            return false;
        }
        // Reached only when every section has been read without an exception.
        LoggerFactory.getLogger(MainMenu.class).info("Caricamento WorkFile completato");
        return true;
    }

    /**
     * Central null guard: a missing node becomes "". The text is not trimmed, and for an element
     * with children it is the concatenated text of all its descendants.
     */
    private String GetStringXml(Node xmlElement) {

        if (xmlElement != null && xmlElement.getTextContent() != null) {
            return xmlElement.getTextContent();
        }
        return "";
    }


    /**
     * Maps "1" to "L"; "0" and any other value give "M". A null argument throws
     * NullPointerException on equals.
     */
    private String getTpDirectionSpo(String nodeValue) {
        if (nodeValue.equals("0")) return "M";
        else if (nodeValue.equals("1")) return "L";
        else return "M";
    }

    /**
     * Parsing and the handling of "" for a missing node are delegated to utility.getDouble.
     */
    private double GetDoubleXml(Node xmlElement) {
        return utility.getDouble(this.GetStringXml(xmlElement));
    }

    /**
     * Empty or missing text gives 0; "42" gives 42. Long.parseLong does not trim, so " 42" or
     * "4.5" throws NumberFormatException, which ReadFile does not catch.
     */
    private long GetLongXml(Node xmlElement) {
        if (!this.GetStringXml(xmlElement).equals("")) {
            return Long.parseLong(this.GetStringXml(xmlElement));
        }
        return 0L;
    }

    /**
     * Only 1 selects the per-day network rate; 0 and any unknown value fall back to the percentage
     * rate.
     */
    private ndEnumCls.nolTipoReteEnum getTipoRete(int reteTip) {
        switch (reteTip) {
            case 0:
                return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
            case 1:
                return ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
            default:
                return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
        }
    }

    /**
     * -1 maps to nolSI and 1 to nolSISI; 0 and any other value map to nolNO, so 5 also gives
     * nolNO.
     */
    private ndEnumCls.nolPercentualeSulNettoEnum getPerSulNetto(int percNetto) {
        switch (percNetto) {
            case -1:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSI;
            case 0:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
            case 1:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
            default:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
        }
    }


}
