/*
 * Loads one venue (locale) by its database id from the venues XML file, returning a fully
 * populated ClsLocale or null. LoadById parses the whole file, scans the L elements in document
 * order and, at the first one whose ID matches, copies its scalar fields, then its LS, SOSPI and
 * ACCI children and finally each A element (device) with its counters and advances. GetStringXml,
 * GetDoubleXml and GetLongXml turn a possibly missing node into "", a parsed double or 0. Several
 * working objects are reused across loop passes and replaced with fresh ones after each Add, so
 * entries already stored are not overwritten.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColAcconti;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.locali.ClsLeggeStabilita;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColSospesi;

import java.io.File;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadLocaleById {

    /**
     * Returns on the first L element whose ID equals idLocale, so later duplicates are never read;
     * returns null both when no element matches and when any step throws, because the catch only
     * logs. The ClsSospeso, ClsAcconto, ClsApparecchio and ClsContatore objects created below are
     * reused as scratch and must be replaced after each Add.
     */
    public static ClsLocale LoadById(long idLocale) {
        try {
            // The logger category is MainMenu, so these messages appear under that class rather
            // than this one.
            Logger logger = LoggerFactory.getLogger(MainMenu.class);
            logger.info("Inizio caricamento locale id: " + idLocale);

            String filename;
            ClsContatore contatore = new ClsContatore();
            ClsLocale locale = new ClsLocale();

            ClsSospeso sospeso = new ClsSospeso();
            ClsAcconto acconto = new ClsAcconto();
            ColApparecchi apparecchi = new ColApparecchi();
            ColSospesi sospesi = new ColSospesi();
            ColAcconti acconti = new ColAcconti();

            ClsApparecchio server = new ClsApparecchio();
            // Left unassigned here; a fresh ColContatori is created for each device inside the
            // device loop.
            ColContatori contatori;
            filename = SdkTarget30.LOCALI_FILE;
            File file = SdkTarget30.getFile(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Rifiuta DOCTYPE per evitare entità esterne, se il parser lo supporta
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            // If setFeature threw because the parser does not know the feature, the empty catch
            // lets building and parsing go on without that setting.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(file);

            // Merges adjacent text nodes so each tag's text is a single node before values are
            // read.
            doc.getDocumentElement().normalize();
            // getElementsByTagName searches all descendants, so every L element in the file is
            // scanned in document order, whatever its depth.
            NodeList nList = doc.getElementsByTagName("L");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // item(0) is the first ID anywhere under this L, including those inside LS,
                    // ACCI and A children, so the venue's own ID must come before them in the
                    // file. A missing ID reads as 0; a non-numeric one makes Long.parseLong throw
                    // and the whole call return null.
                    long id = GetLongXml(eElement.getElementsByTagName("ID").item(0));
                    if (id == idLocale) {
                        locale.IdDb = id;
                        // Same first-descendant rule as for ID: NOME and IDSOC also occur inside A
                        // elements, so the venue's own tags must precede its devices for these
                        // reads to pick them up.
                        locale.Nome = GetStringXml(eElement.getElementsByTagName("NOME").item(0));
                        locale.Vese = GetStringXml(eElement.getElementsByTagName("VESE").item(0));
                        locale.IdSocieta = GetLongXml(eElement.getElementsByTagName("IDSOC").item(0));
                        locale.Denominazione = GetStringXml(eElement.getElementsByTagName("RAGSOC").item(0));
                        locale.Indirizzo = GetStringXml(eElement.getElementsByTagName("IND").item(0));
                        locale.CAP = GetStringXml(eElement.getElementsByTagName("CAP").item(0));
                        locale.Provincia = GetStringXml(eElement.getElementsByTagName("PROV").item(0));
                        locale.PI = GetStringXml(eElement.getElementsByTagName("PI").item(0));

                        locale.IndirizzoFiscale = GetStringXml(eElement.getElementsByTagName("INDL").item(0));
                        locale.LocalitaFiscale = GetStringXml(eElement.getElementsByTagName("LOCALITAL").item(0));
                        locale.Localita = GetStringXml(eElement.getElementsByTagName("LOCALIITA").item(0));

                        locale.IBAN = GetStringXml(eElement.getElementsByTagName("IBAN").item(0));
                        locale.Zona = GetStringXml(eElement.getElementsByTagName("ZONA").item(0));


                        locale.BarCode = GetStringXml(eElement.getElementsByTagName("BARCODE").item(0));


                        locale.Telefono = GetStringXml(eElement.getElementsByTagName("TEL").item(0));
                        locale.SMSNumber = GetStringXml(eElement.getElementsByTagName("CELL").item(0));
                        locale.Email = GetStringXml(eElement.getElementsByTagName("EMAIL").item(0));
                        locale.Chiusura = GetStringXml(eElement.getElementsByTagName("CHIUSURA").item(0));
                        locale.DataIncassoPrecedente = GetStringXml(eElement.getElementsByTagName("DATAINCPREC").item(0));
                        // GetLongXml returns a long; the cast to int keeps only the low 32 bits
                        // for values outside the int range.
                        locale.bIncassaTuttoComma7 = (int) GetLongXml(eElement.getElementsByTagName("INCTUTTO7").item(0));
                        locale.PercentualeSulNetto = GetDoubleXml(eElement.getElementsByTagName("PERNETTO").item(0));

                        locale.bPrelevaTutto = locale.BoolFromString(GetStringXml(eElement.getElementsByTagName("PRELEVATUTTO").item(0)));

                        //Percentuali Composizione
                        locale.PercentualeAltri = GetDoubleXml(eElement.getElementsByTagName("PERCALTRI").item(0));
                        locale.PercentualeC6 = GetDoubleXml(eElement.getElementsByTagName("PERCC6").item(0));
                        locale.PercentualeRete = GetDoubleXml(eElement.getElementsByTagName("PERCRETE").item(0));
                        locale.PercentualeHopper = GetDoubleXml(eElement.getElementsByTagName("PERCHOPPER").item(0));

                        locale.IdProfilo = GetLongXml(eElement.getElementsByTagName("IDPROFILO").item(0));
                        locale.Note = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));

                        // Only assigned when LAT exists, so a missing tag keeps whatever default
                        // ClsLocale holds instead of the "" that GetStringXml would give.
                        if (eElement.getElementsByTagName("LAT").item(0) != null) {
                            locale.Latitudine = GetStringXml(eElement.getElementsByTagName("LAT").item(0));
                        }

                        if (eElement.getElementsByTagName("LONG").item(0) != null) {
                            locale.longitudine = GetStringXml(eElement.getElementsByTagName("LONG").item(0));
                        }

                        // Missing blocking limits read as 0 through the helpers; the three below
                        // are optional and are assigned only when their tag exists.
                        locale.bloccoOn = (int) GetLongXml(eElement.getElementsByTagName("BLON").item(0));
                        locale.limiteBloccoSos = GetDoubleXml(eElement.getElementsByTagName("BLSOS").item(0));
                        locale.limiteBloccoBon = GetDoubleXml(eElement.getElementsByTagName("BLBON").item(0));
                        locale.limiteBloccoSca = GetDoubleXml(eElement.getElementsByTagName("BLSCA").item(0));
                        locale.limiteBloccoSco = GetDoubleXml(eElement.getElementsByTagName("BLSCO").item(0));
                        locale.limiteBloccoAcc = GetDoubleXml(eElement.getElementsByTagName("BLACC").item(0));

                        if (eElement.getElementsByTagName("BLBNF").getLength() > 0)
                            locale.limiteBloccoBnf = GetDoubleXml(eElement.getElementsByTagName("BLBNF").item(0));

                        if (eElement.getElementsByTagName("BLCNT").getLength() > 0)
                            locale.limiteBloccoCnt = GetDoubleXml(eElement.getElementsByTagName("BLCNT").item(0));

                        if (eElement.getElementsByTagName("FONDOCLI").getLength() > 0)
                            locale.fondoPressoCliente = GetDoubleXml(eElement.getElementsByTagName("FONDOCLI").item(0));

                        // The mere presence of a MONLOG element turns the worn-coin feature on;
                        // only the first match is examined.
                        NodeList nMonetaLogora = eElement.getElementsByTagName("MONLOG");
                        if (nMonetaLogora.getLength() > 0) {
                            locale.monetaLogoraAttivo = true;

                            Node nMoneta = nMonetaLogora.item(0);
                            if (nMoneta.getNodeType() == Node.ELEMENT_NODE) {
                                Element eMoneta = (Element) nMoneta;
                                // DENFAL and DENLOG are looked up under the whole venue element,
                                // taking the first match of each anywhere beneath it.
                                locale.denaroFalso = GetDoubleXml(eElement.getElementsByTagName("DENFAL").item(0));
                                locale.denaroLogoro = GetDoubleXml(eElement.getElementsByTagName("DENLOG").item(0));
                            }
                        }

                        // A missing BNTPR gives "", which skips the whole bonus block and leaves
                        // every bonus field at its ClsLocale default.
                        String bonusSetup = GetStringXml(eElement.getElementsByTagName("BNTPR").item(0));
                        if (!bonusSetup.isEmpty()) {
                            // Java's split drops trailing empty strings. "FIX|50|A" gives tipo
                            // FIX, ripartizione 50, copertura A. "FIX|" yields a single element
                            // and, like "FIX||A", an empty ripartizione. Without any "|" only the
                            // numeric bonus fields are read.
                            if (bonusSetup.contains("|")) {
                                String[] split = bonusSetup.split("\\|");
                                // split[0] always exists here because the string contains "|" and
                                // is non-empty; "|50" gives an empty bonusTipo and ripartizione
                                // 50.
                                locale.bonusTipo = split[0];
                                locale.bonusRipartizione = split.length > 1 ? split[1] : "";
                                // The fourth part, if present, is the status: "FIX|50|A|ON" gives
                                // tipo FIX, ripartizione 50, copertura A and status ON.
                                if (split.length > 2 && split[2] != null)
                                    locale.bonusCopertura = split[2];

                                if (split.length > 3 && split[3] != null)
                                    locale.bonusStatus = split[3];

                            }
                            // These numeric bonus fields are read whenever BNTPR is non-empty,
                            // whether or not it held a "|".
                            locale.bonusProfile = (int) GetLongXml(eElement.getElementsByTagName("BNPRO").item(0));
                            locale.bonusErogato = GetDoubleXml(eElement.getElementsByTagName("BNER").item(0));
                            locale.bonusVolte = (int) GetLongXml(eElement.getElementsByTagName("BNVL").item(0));
                            locale.bonusMaxVolte = GetDoubleXml(eElement.getElementsByTagName("BNMXV").item(0));
                            locale.bonusMaxImporto = GetDoubleXml(eElement.getElementsByTagName("BNMXI").item(0));
                            locale.bonusMaxSingle = GetDoubleXml(eElement.getElementsByTagName("BNMXS").item(0));
                            locale.bonusPercentualIN = GetDoubleXml(eElement.getElementsByTagName("BNMXP").item(0));
                        }

                        // One instance is filled per LS element, appended, then replaced so the
                        // next pass does not change the object already in the list.
                        ClsLeggeStabilita leggeStabilita = new ClsLeggeStabilita();
                        NodeList nListLS = eElement.getElementsByTagName("LS");
                        // Each LS element adds one entry; none present leaves
                        // locale.leggeStabilita as it was.
                        for (int j = 0; j < nListLS.getLength(); j++) {
                            Node nodeLS = nListLS.item(j);

                            if (nodeLS.getNodeType() == Node.ELEMENT_NODE) {
                                Element ls = (Element) nodeLS;

                                // Within an LS element the ID, FK and other tags are again the
                                // first matching descendant of that element.
                                leggeStabilita.id = GetLongXml(ls.getElementsByTagName("ID").item(0));
                                leggeStabilita.fkStabilita = GetLongXml(ls.getElementsByTagName("FK").item(0));
                                leggeStabilita.debito = GetDoubleXml(ls.getElementsByTagName("DEB").item(0));
                                leggeStabilita.versato = GetDoubleXml(ls.getElementsByTagName("VER").item(0));
                                leggeStabilita.limitaAccumulo = (int) GetLongXml(ls.getElementsByTagName("STOP").item(0));
                                leggeStabilita.tipoRecupero = (int) GetLongXml(ls.getElementsByTagName("TPRC").item(0));
                                leggeStabilita.tipoCalcolo = (int) GetLongXml(ls.getElementsByTagName("TPCL").item(0));
                                leggeStabilita.valoreCalcolo = GetDoubleXml(ls.getElementsByTagName("VACL").item(0));
                                leggeStabilita.concessionarioCode = GetStringXml(ls.getElementsByTagName("CONC").item(0));

                                locale.leggeStabilita.add(leggeStabilita);
                                leggeStabilita = new ClsLeggeStabilita();
                            }
                        }








                        //PARAMETRI SOSPESI DI INCASSO
                        NodeList nodeListSospesi = eElement.getElementsByTagName("SOSPI");
                        // SOSPI is searched among all descendants of the venue, so SOSPI elements
                        // placed inside devices would be gathered here as well.
                        for (int j = 0; j < nodeListSospesi.getLength(); j++) {
                            Node nodeSospeso = nodeListSospesi.item(j);
                            if (nodeSospeso.getNodeType() == Node.ELEMENT_NODE) {
                                Element sospeso_inc = (Element) nodeSospeso;
                                sospeso.Categoria = GetLongXml(sospeso_inc.getElementsByTagName("IDPAR").item(0));
                                sospeso.Tipo = GetStringXml(sospeso_inc.getElementsByTagName("TP").item(0));
                                sospeso.Importo = GetDoubleXml(sospeso_inc.getElementsByTagName("IMP").item(0));
                                sospeso.Macro = GetLongXml(sospeso_inc.getElementsByTagName("MACRO").item(0));
                                // CreateKey is called only after Categoria, Tipo, Importo and
                                // Macro are set, and before the object goes into the collection.
                                sospeso.CreateKey();
                                sospesi.Add(sospeso);
                                // A new object replaces the one just added so the next SOSPI fills
                                // a separate instance.
                                sospeso = new ClsSospeso();
                            }
                        }
                        locale.Sospesi = sospesi;

                        //ACCONTI DI INCASSO
                        acconto = new ClsAcconto();
                        // Searches all descendants, so this also returns the ACCI elements nested
                        // in each A device, which the apparecchi loop reads again later.
                        NodeList nodeListAcconti = eElement.getElementsByTagName("ACCI");
                        for (int j = 0; j < nodeListAcconti.getLength(); j++) {
                            Node nodeAcconto = nodeListAcconti.item(j);
                            if (nodeAcconto.getNodeType() == Node.ELEMENT_NODE) {
                                Element acconto_inc = (Element) nodeAcconto;
                                acconto = new ClsAcconto();
                                acconto.Tipo = GetStringXml(acconto_inc.getElementsByTagName("TP").item(0));
                                acconto.Importo = GetDoubleXml(acconto_inc.getElementsByTagName("IMP").item(0));

                                // DATA and ID are optional; when missing, the fields keep their
                                // ClsAcconto defaults.
                                if (acconto_inc.getElementsByTagName("DATA").item(0) != null)
                                    acconto.Data = GetStringXml(acconto_inc.getElementsByTagName("DATA").item(0));

                                if (acconto_inc.getElementsByTagName("ID").item(0) != null)
                                    acconto.ID = GetLongXml(acconto_inc.getElementsByTagName("ID").item(0));


                                // bIsLoc is true when the ACCI has no ISLOC child. Only ACCI
                                // elements that do contain ISLOC get a key and are added to the
                                // venue, so device advances without ISLOC are left out of this
                                // list.
                                boolean bIsLoc = acconto_inc.getElementsByTagName("ISLOC").item(0) == null;

                                if (!bIsLoc) {
                                    acconto.CreateKey();
                                    acconti.Add(acconto);
                                }
                            }
                        }
                        locale.Acconti = acconti;

                        // Only the first ONLOC element is used; with none, the venue's charge type
                        // and value are not set.
                        NodeList nodeOneriLocale = eElement.getElementsByTagName("ONLOC");
                        if (nodeOneriLocale.getLength() > 0) {
                            Node nodeOneri = nodeOneriLocale.item(0);
                            if (nodeOneri.getNodeType() == Node.ELEMENT_NODE) {
                                Element oneri = (Element) nodeOneri;
                                locale.setTipoOnere((int) GetLongXml(oneri.getElementsByTagName("TIPO").item(0)));
                                // An empty VALORE makes the BigDecimal constructor throw.
                                // setScale(2) with no rounding mode pads "12.5" to 12.50 but
                                // throws ArithmeticException on "12.345". Either exception ends
                                // the load with null.
                                locale.setValoreOnere(new BigDecimal(GetStringXml(oneri.getElementsByTagName("VALORE").item(0))).setScale(2));
                            }
                        }


                        //APPARECCHI
                        NodeList nodeListApparecchi = eElement.getElementsByTagName("A");
                        // Each A element becomes one ClsApparecchio, appended to apparecchi in
                        // document order with its own counter collections.
                        for (int j = 0; j < nodeListApparecchi.getLength(); j++) {
                            contatori = new ColContatori();
                            ColContatori contatoriHopper = new ColContatori();
                            Node nodeApparecchio = nodeListApparecchi.item(j);
                            if (nodeApparecchio.getNodeType() == Node.ELEMENT_NODE) {
                                Element apparecchio = (Element) nodeApparecchio;
                                // idApparecchio is a copy of IdDb, so both fields hold the same
                                // device id.
                                server.IdDb = GetLongXml(apparecchio.getElementsByTagName("ID").item(0));
                                server.idApparecchio = server.IdDb;
                                server.Nome = GetStringXml(apparecchio.getElementsByTagName("NOME").item(0));
                                server.Codice = GetStringXml(apparecchio.getElementsByTagName("CODE").item(0));
                                server.Categoria = GetStringXml(apparecchio.getElementsByTagName("CAT").item(0));
                                server.Identificativo = GetStringXml(apparecchio.getElementsByTagName("IDENT").item(0));
                                server.IdIncassoSospeso = (int) GetLongXml(apparecchio.getElementsByTagName("IDINSO").item(0));
                                server.NullaOsta = GetStringXml(apparecchio.getElementsByTagName("NO").item(0));
                                server.HopperId = GetStringXml(apparecchio.getElementsByTagName("HID").item(0));

                                // The numeric COMMA, TP, PERCNETTO and RETETIPO codes are turned
                                // into the device's typed values by the utility helpers; a missing
                                // tag passes 0 to them.
                                server.Comma = utility.CommaEnumFromInt((int) GetLongXml(apparecchio.getElementsByTagName("COMMA").item(0)));
                                server.Tipo = utility.TipoEnumFromInt((int) GetLongXml(apparecchio.getElementsByTagName("TP").item(0)));
                                server.DataUltimoIncasso = GetStringXml(apparecchio.getElementsByTagName("DTUINC").item(0));
                                server.DataInstallazione = GetStringXml(apparecchio.getElementsByTagName("DTINST").item(0));
                                server.DataLetturaConcessionario = GetStringXml(apparecchio.getElementsByTagName("DTLETT").item(0));
                                server.TipoIncasso = (int) GetLongXml(apparecchio.getElementsByTagName("TPINC").item(0));
                                server.IdSocieta = GetLongXml(apparecchio.getElementsByTagName("IDSOC").item(0));


                                server.idAssociato = GetLongXml(apparecchio.getElementsByTagName("IDASS").item(0));

                                server.PercRete = GetDoubleXml(apparecchio.getElementsByTagName("PERRETE").item(0));
                                server.IdConcessionario = GetLongXml(apparecchio.getElementsByTagName("IDCON").item(0));
                                server.PercLocaleSuNetto = utility.PercentualeNettoFromInt((int) GetLongXml(apparecchio.getElementsByTagName("PERCNETTO").item(0)));
                                server.PercTassePreu = GetDoubleXml(apparecchio.getElementsByTagName("PREU").item(0));
                                server.PerTasseAAMS = GetDoubleXml(apparecchio.getElementsByTagName("AAMS").item(0));
                                server.PercDivisione = GetDoubleXml(apparecchio.getElementsByTagName("PERDIV").item(0));
                                server.ReteImportoFisso = GetDoubleXml(apparecchio.getElementsByTagName("RETEFISSO").item(0));
                                server.ReteTipo = utility.TipoReteFromInt((int) GetLongXml(apparecchio.getElementsByTagName("RETETIPO").item(0)));
                                server.HopperSaldoSoc = GetDoubleXml(apparecchio.getElementsByTagName("HSS").item(0));
                                server.HopperSaldoLoc = GetDoubleXml(apparecchio.getElementsByTagName("HSL").item(0));
                                server.HopperSaldoRefillSoc = GetDoubleXml(apparecchio.getElementsByTagName("HRS").item(0));
                                server.HopperSaldoRefillLoc = GetDoubleXml(apparecchio.getElementsByTagName("HRL").item(0));


                                // BONUS is assigned only when present, so a missing tag keeps the
                                // ClsApparecchio default instead of 0.
                                if (apparecchio.getElementsByTagName("BONUS").item(0) != null) {
                                    server.Bonus = GetDoubleXml(apparecchio.getElementsByTagName("BONUS").item(0));
                                }

                                server.changeVerificato = (int) GetLongXml(apparecchio.getElementsByTagName("CHKCH").item(0));
                                server.dataVerificato = GetStringXml(apparecchio.getElementsByTagName("CHKCHDT").item(0));

                                // Only the first ONSPE element under the device counts; without
                                // one, the device's expense type and value are not set.
                                NodeList nodeSpesa = apparecchio.getElementsByTagName("ONSPE");
                                if (nodeSpesa.getLength() > 0) {
                                    Node nodeSPE = nodeSpesa.item(0);
                                    if (nodeSPE.getNodeType() == Node.ELEMENT_NODE) {
                                        Element spese = (Element) nodeSPE;
                                        // TIPO and VALORE are looked up under the whole device
                                        // element, so the first such tags beneath the device are
                                        // used. VALORE follows the same BigDecimal and setScale(2)
                                        // rules as the venue charge.
                                        server.setTipoSpesa((int) GetLongXml(apparecchio.getElementsByTagName("TIPO").item(0)));
                                        server.setValoreSpesa(new BigDecimal(GetStringXml(apparecchio.getElementsByTagName("VALORE").item(0))).setScale(2));
                                    }
                                }


                                NodeList nodeListContatori = apparecchio.getElementsByTagName("CNTI");
                                for (int k = 0; k < nodeListContatori.getLength(); k++) {
                                    Node nodeContatore = nodeListContatori.item(k);
                                    if (nodeContatore.getNodeType() == Node.ELEMENT_NODE) {
                                        Element contatore_apparecchio = (Element) nodeContatore;
                                        // The first character of TP picks the collection: "HIN"
                                        // goes to the hopper counters, "IN" to the normal ones. An
                                        // empty or missing TP makes substring throw, so the whole
                                        // load returns null.
                                        if (GetStringXml(contatore_apparecchio.getElementsByTagName("TP").item(0)).substring(0, 1).equals("H")) {
                                            // Hopper counters keep only the old reading and price;
                                            // no NEW value is read for them.
                                            ClsContatore contatore_hopper = new ClsContatore();
                                            contatore_hopper.Tipo = GetStringXml(contatore_apparecchio.getElementsByTagName("TP").item(0));
                                            contatore_hopper.cnOld = GetDoubleXml(contatore_apparecchio.getElementsByTagName("OLD").item(0));
                                            contatore_hopper.Prezzo = GetDoubleXml(contatore_apparecchio.getElementsByTagName("PZ").item(0));
                                            contatoriHopper.Add(contatore_hopper);
                                            // Replacing the shared contatore here as well keeps
                                            // the next normal counter off any object already
                                            // stored.
                                            contatore = new ClsContatore();
                                        } else {
                                            // Normal counters reuse the method-level contatore,
                                            // filled and then added; the replacement on the next
                                            // line is what keeps each stored counter separate.
                                            contatore.Tipo = GetStringXml(contatore_apparecchio.getElementsByTagName("TP").item(0));
                                            contatore.cnOld = GetDoubleXml(contatore_apparecchio.getElementsByTagName("OLD").item(0));
                                            contatore.Prezzo = GetDoubleXml(contatore_apparecchio.getElementsByTagName("PZ").item(0));
                                            contatore.cnNew = GetDoubleXml(contatore_apparecchio.getElementsByTagName("NEW").item(0));
                                            contatori.Add(contatore);
                                            contatore = new ClsContatore();
                                        }
                                    }
                                }

                                // Both collections are new for each device, so counters never
                                // carry over from one device to the next.
                                server.ContatoriHopper = contatoriHopper;
                                server.Contatori = contatori;

                                //ACCONTI DI INCASSO
                                ColAcconti colAcconti = new ColAcconti();
                                // Device advances are read from this device's ACCI children only,
                                // with just type and amount; ISLOC is not checked here.
                                NodeList nodeListAcconti2 = apparecchio.getElementsByTagName("ACCI");
                                for (int k = 0; k < nodeListAcconti2.getLength(); k++) {
                                    Node nodeAcconto2 = nodeListAcconti2.item(k);
                                    if (nodeAcconto2.getNodeType() == Node.ELEMENT_NODE) {
                                        Element acconto_inc = (Element) nodeAcconto2;
                                        acconto = new ClsAcconto();
                                        acconto.Tipo = GetStringXml(acconto_inc.getElementsByTagName("TP").item(0));
                                        acconto.Importo = GetDoubleXml(acconto_inc.getElementsByTagName("IMP").item(0));
                                        // An advance is skipped when the collection already has an
                                        // entry under its Key; the Key is read without a CreateKey
                                        // call beforehand.
                                        if (!colAcconti.KeyExist(acconto.Key))
                                            colAcconti.Add(acconto);
                                        // Resetting acconto leaves the shared variable holding a
                                        // fresh instance after the loop.
                                        acconto = new ClsAcconto();
                                    }
                                }
                                server.Acconti = colAcconti;
                            }

                            // The filled server is added before a new instance replaces it, so
                            // each device in the list is a separate object.
                            apparecchi.Add(server);
                            server = new ClsApparecchio();
                        }
                        // The device list is assigned before the two calls below, so they run
                        // against the complete set of devices.
                        locale.Apparecchi = apparecchi;
                        locale.setApparecchiNoAcc();

                        locale.VerificaSocietaConcessionari();
                        logger.info("Caricamento locale completato");
                        return locale;
                    }

                }
            }
        } catch (Exception e) {
            // Any parse, I/O or number-format failure above ends here. It is logged with its stack
            // trace and the method falls through to return null, the same result as a missing id.
            LoggerFactory.getLogger(MainMenu.class).error("errore", e);
        }
        return null;
    }

    /**
     * Returns "" for a missing node or null text, so callers can check isEmpty without a null
     * test. Text is returned untrimmed.
     */
    private static String GetStringXml(Node value) {
        if (value != null && value.getTextContent() != null) {
            return value.getTextContent();
        } else
            return "";
    }

    /**
     * Goes through GetStringXml, so a missing node reaches utility.getDouble as "".
     */
    private static double GetDoubleXml(Node value) {
        return utility.getDouble(GetStringXml(value));
    }


    /**
     * "" gives 0 and "42" gives 42. Surrounding spaces or a decimal such as "4.5" make
     * Long.parseLong throw NumberFormatException, which reaches the catch in LoadById.
     */
    private static long GetLongXml(Node value) {
        if (!GetStringXml(value).equals(""))
            return Long.parseLong(GetStringXml(value));
        else
            return 0;
    }
}
