/*
 * Reads the app's XML exchange documents with a SAX parser and turns each record into model
 * objects kept in this object's public collections. xmlParse or xmlParseFromStrig registers this
 * instance as the content handler. From then on startElement clears the text buffer and raises a
 * section flag, characters fills the buffer, and endElement copies the buffer into the current
 * record picked by the flags. On an item's closing tag, endElement appends that record to its
 * collection and starts a fresh one. A few values also go into static fields of Costanti, and the
 * collections are never cleared, so a second parse on the same instance adds to what the first one
 * read.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsMoveApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColMoveApparecchi;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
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

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The state lives in fields rather than in local variables because SAX delivers one document
 * through many separate callbacks. The boolean flags tell endElement which section it is in, and
 * the cur* objects hold the record that section is building.
 */
public class LeggiFile extends DefaultHandler implements Serializable {
	/**
	 * These are static, so every instance, and any other code that writes them, sees the same
	 * values; getHost and getPort return them.
	 */
	public static  String host="";
	public static  String port="";
	public static  String description="";


	/**
	 * This is the text of the element being read. startElement empties it and characters appends
	 * to it, so when endElement runs it holds only the characters seen since the most recently
	 * opened element.
	 */
	private String text = "";
	int id= 0;
	/**
	 * Each cur* object is the record being filled for one section. After it is added to its
	 * collection it is replaced with a new instance, so each collection entry is a separate object
	 * and later fields do not overwrite records already stored.
	 */
	public ClsMoveApparecchio curMovApp = new ClsMoveApparecchio();
	public ClsMovimentazione curMovimentazione = new ClsMovimentazione();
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
	public ClsAcconto curAcconto = new ClsAcconto();



	/**
	 * Each collection gathers the finished records of one section in document order. They are
	 * created once per instance and are not reset by the parse methods.
	 */
	public ColLocaliList localiList=new ColLocaliList();
	public ColMessaggi messaggi=new ColMessaggi();
	public ColGateway gateway=new ColGateway();
	public ColSocieta societa=new ColSocieta();
	public ColCausali causali=new ColCausali();
	public ColAgenti agenti=new ColAgenti();
	public ColAssociati associati=new ColAssociati();
	public ColAutomezzi automezzi=new ColAutomezzi();
	public ColConessionari concessionari=new ColConessionari();
	public ColUtenti utenti=new ColUtenti();
	public ColProfiliLocale profili=new ColProfiliLocale();
	public ColGiri giri=new ColGiri();
	public ColGuasti guasti = new ColGuasti();
	public ColSpostamenti spostamenti = new ColSpostamenti();
	public ColLocali locali = new ColLocali();
	public ColApparecchi apparecchi = new ColApparecchi();
	public ColMovimentazioni movimentazioni = new ColMovimentazioni();
	public ColMoveApparecchi moveApparecchi = new ColMoveApparecchi();
	/**
	 * This holds the machines read since the last APP closed. At the APP closing tag it is handed
	 * to curLocale and replaced, so each locale gets only its own machines.
	 */
	private ColApparecchi apparecchiLocale = new ColApparecchi();

	/**
	 * Each flag is raised by one or more opening tags in startElement and lowered by the matching
	 * closing tag in endElement. It routes field tags such as ID or TEXT, which several sections
	 * share, to the right record.
	 */
	private boolean isMovi=false;
	private boolean isLocale=false;
	private boolean isMsg=false;
	private boolean isProfilo=false;
	private boolean isUtente=false;
	private boolean isGateway=false;
	private boolean isSocieta=false;
	private boolean isCausali=false;
	private boolean isAgenti=false;
	private boolean isAssociati=false;
	private boolean isAutomezzi=false;
	private boolean isConcessionari=false;
	private boolean isGiro=false;
	private boolean isGuasto=false;
	private boolean isSpostamento=false;

	private boolean isApp=false;
	private boolean isCont=false;
	private boolean isSospeso=false;
	private boolean isAcconto=false;

	//calcolo per spostare le app
	private boolean AppSpo=false;
	/**
	 * This is raised when a CNT or CNTI block opens inside an AM section outside any APP block.
	 * Counter fields then go to curCont, and a TP tag is read as the counter type instead of the
	 * moved machine's type.
	 */
	private boolean CntSpo=false;

	/**
	 * These three flags mark sub-blocks of a locale or of a machine whose TIPO, VALORE and
	 * DENFAL/DENLOG tags are read only while the flag is up.
	 */
	private boolean isOnere=false;
	private boolean isOnereSpesa=false;
	private boolean isMonetaLogora=false;
	public String license="";
	/**
	 * This records whether the last parse started by getLicense or getConfig finished without an
	 * exception, and isConfigOK reads it.
	 */
	private boolean configOK=false;

	/**
	 * Parses the given XML text into this handler and returns the license field as it is after the
	 * parse. Any exception is logged, and configOK is set to false in that case.
	 */
	public String getLicense(String fName){
		boolean xmlParse=false;
		try {
			xmlParse = this.xmlParseFromStrig(fName);
		} catch (Exception e) {
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", e);
		}
		// A failed parse can still have filled some collections, because records are added as
		// their closing tags go by; configOK is the only sign that the parse did not complete.
		this.configOK=xmlParse;
		return license;

	}

	/**
	 * Runs the same string parse as getLicense but returns the success flag, which it also stores
	 * in configOK.
	 */
	public boolean getConfig(String fName){
		boolean xmlParse=false;
		try {
			xmlParse = this.xmlParseFromStrig(fName);
		} catch (Exception e) {
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", e);
		}
		this.configOK=xmlParse;
		return xmlParse;
	}

	/**
	 * Parses XML read from an already opened reader. It returns true only when the whole document
	 * was parsed, and on any exception it logs the error and returns false. The extracted data
	 * stays in this object's fields and collections rather than in the return value.
	 */
	public boolean xmlParse(FileReader file) {
		boolean result = false;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The handler is this object itself, so the parse drives startElement, characters and
			// endElement below and writes into this instance's fields.
			xr.setContentHandler(this);
			// le entità esterne non vengono risolte
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputSource is  = new InputSource(file);
			xr.parse(is);
			// This is reached only if parse returned normally. Exceptions thrown inside the
			// callbacks are mostly caught there, so malformed values usually do not make the whole
			// parse fail.
			result = true;

		} catch (Exception ex) {
			System.out.println("xmlParse() Exception: " + ex.getMessage());
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", ex);
		}
		return result;
	}

	/**
	 * Does the same as xmlParse, but the argument is the XML content itself, not a file name;
	 * getLicense and getConfig pass their argument straight through to it.
	 */
	public boolean xmlParseFromStrig(String file) {
		boolean result = false;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// le entità esterne non vengono risolte
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputSource is  = new InputSource(new StringReader(file));
			xr.parse(is);
			result = true;

		} catch (Exception ex) {
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", ex);
		}
		return result;
	}


	/**
	 * Runs for each opening tag. A tag can raise several flags: for example, CNT raises isCont
	 * inside an APP block, and raises CntSpo outside one during an AM section. Any exception is
	 * caught and logged, so the parse goes on.
	 */
	@Override
	public void startElement(String uri, String localName, String name,Attributes attrs) {
		try {
			// Emptying the buffer at every opening tag means a parent element's closing tag sees
			// only the text after its last child, not the children's text.
			if (!name.equals(""))
				text = new String();

			// Both the list tag and the item tag switch endElement into the moved-machine branch.
			// Only the AM closing tag switches it back, so everything nested in AM, including
			// SESSIONCODE or locale tags, goes to curMovApp.
			if (name.equals("AM"))
				AppSpo = true;

			if (name.equals("AMI"))
				AppSpo = true;

			// MVI raises isMovi for a single item, and its own closing tag lowers it again after
			// the item is stored.
			if (name.equals("MVI"))
				isMovi = true;

			if (name.equals("DATA"))
				System.out.println();

			// Most sections come as a pair: a list tag and an item tag that ends in I, and either
			// one raises the section flag. The item closing tag stores the record and the list
			// closing tag lowers the flag.
			if (name.equals("GW")) isGateway = true;
			if (name.equals("GWI")) isGateway = true;

			if (name.equals("SO")) isSocieta = true;
			if (name.equals("SOI")) isSocieta = true;

			if (name.equals("AG")) isAgenti = true;
			if (name.equals("AGI")) isAgenti = true;

			if (name.equals("AS")) isAssociati = true;
			if (name.equals("ASI")) isAssociati = true;

			if (name.equals("CR")) isConcessionari = true;
			if (name.equals("CRI")) isConcessionari = true;

			if (name.equals("AU")) isAutomezzi = true;
			if (name.equals("AUI")) isAutomezzi = true;

			if (name.equals("US")) isUtente = true;
			if (name.equals("USI")) isUtente = true;

			if (name.equals("CA")) isCausali = true;
			if (name.equals("CAI")) isCausali = true;

			if (name.equals("PR")) isProfilo = true;
			if (name.equals("PRI")) isProfilo = true;

			if (name.equals("GR")) isGiro = true;
			if (name.equals("GRI")) isGiro = true;

			if (name.equals("MSG")) isMsg = true;
			if (name.equals("MS")) isMsg = true;

			// Faults can be opened by any of three tags, but only the GUASTI closing tag lowers
			// the flag.
			if (name.equals("GUASTI")) isGuasto = true;
			if (name.equals("GU")) isGuasto = true;
			if (name.equals("GUI")) isGuasto = true;

			if (name.equals("MOVE")) isSpostamento = true;
			if (name.equals("SP")) isSpostamento = true;
			if (name.equals("SPI")) isSpostamento = true;


			if (name.equals("LOCALI")) isLocale = true;
			if (name.equals("LL")) isLocale = true;

			// Both the machine list and a single machine raise isApp, while endElement lowers it
			// only at the APP closing tag. Between consecutive A items the handler therefore stays
			// in machine mode.
			if (name.equals("APP"))
				isApp = true;

			if (name.equals("A"))
				isApp = true;

			// Counters are treated as machine counters only inside a machine block; the same tag
			// is handled differently outside one, as the next checks show.
			if (name.equals("CNT") && isApp)
				isCont = true;

			if (name.equals("CNTI") && isApp)
				isCont = true;

			// A counter opened outside a machine block but inside an AM section belongs to the
			// moved machine instead.
			if (name.equals("CNT") && !isApp && this.AppSpo)
				CntSpo = true;

			if (name.equals("CNTI") && !isApp && this.AppSpo)
				CntSpo = true;

			// SOSPI raises isSospeso for one item, and its closing tag lowers it again.
			if (name.equals("SOSPI"))
				isSospeso = true;

			if (name.equals("ACC"))
				isAcconto = true;

			if (name.equals("ACCI"))
				isAcconto = true;

			if (name.equals("ONLOC"))
				isOnere = true;

			// Expense charges are recognised only inside a machine block; an ONSPE outside one
			// raises no flag, so its TIPO and VALORE are not read as charges.
			if(name.equals("ONSPE") && isApp)
				isOnereSpesa = true;

			if(name.equals("MONLOG"))
				isMonetaLogora = true;

		} catch (Exception e) {
			// Errors are printed and logged under the MainMenu logger, and the tag is then treated
			// as if it had raised no flag.
			System.out.println(e.getMessage());
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", e);
		}
	}

	/**
	 * Runs for each closing tag and decides where the buffered text goes. The !AppSpo branch
	 * checks every raised section flag in turn and fills the matching cur* record. The else branch
	 * fills the moved-machine record. Any exception, most often a number that fails to parse, is
	 * caught at the end, and the record keeps its previous value for that field.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String name) {
		// This guarantees a non-null buffer for the string comparisons and parse calls below.
		if (text == null)
			text = "";


		try {
			// While an AM section is open, none of the regular sections below are updated, even
			// when their own flags are still up.
			if (!AppSpo) {
				// The session code is written to a static field of Costanti, so it is visible
				// app-wide as soon as this tag closes, before the parse finishes.
				if (name.equals("SESSIONCODE"))
					Costanti.SessionCode = text;

				// The gateway fields KEY, ETI, URL and SKEY are copied as plain text without
				// conversion.
				if (isGateway) {
					if (name.equals("KEY"))
						curGateway.Key = text;

					if (name.equals("ETI"))
						curGateway.etichetta = text;

					if (name.equals("URL"))
						curGateway.url = text;

					if (name.equals("SKEY"))
						curGateway.SK = text;

					// Storing the record and then replacing it keeps the next GWI from changing
					// the gateway already added.
					if (name.equals("GWI")) {
						gateway.add(curGateway);
						curGateway = new ClsGateway();
					}
					if (name.equals("GW"))
						isGateway = false;
				}

				{
					if (isSocieta) {
						if (name.equals("ID"))
							curSocieta.id = text;

						if (name.equals("NOME"))
							curSocieta.nome = text;

						if (name.equals("IND"))
							curSocieta.indirizzo = text;

						if (name.equals("LOC"))
							curSocieta.localita = text;

						if (name.equals("PI"))
							curSocieta.PI = text;

						if (name.equals("SOI")) {
							(societa).add(curSocieta);
							curSocieta = new ClsSocieta();
						}

						if (name.equals("SO"))
							isSocieta = false;
					}

					if (isAgenti) {
						if (name.equals("ID"))
							curAgente.idAgente = text;

						if (name.equals("NOME"))
							curAgente.nomeAgente = text;

						if (name.equals("TEL"))
							curAgente.telefono = text;

						if (name.equals("AGI")) {
							(agenti).add(curAgente);
							curAgente = new ClsAgente();
						}

						if (name.equals("AG"))
							isAgenti = false;
					}


					// Numeric fields here are parsed strictly. Long.parseLong and Integer.parseInt
					// do not trim, so an IDPAR of " 12" throws, and the catch at the end leaves
					// IdCausale unchanged.
					if (isMovi) {
						if (name.equals("DATA"))
							curMovimentazione.Data = text;

						if (name.equals("TEXT"))
							curMovimentazione.Descrizione = text;

						if (name.equals("IDPAR"))
							curMovimentazione.IdCausale = Long.parseLong(text);

						if (name.equals("IDLOC"))
							curMovimentazione.IdLocale = Long.parseLong(text);

						if (name.equals("IMP"))
							curMovimentazione.Importo = utility.getDouble(text);

						if (name.equals("PROG"))
							curMovimentazione.Progressivo = Integer.parseInt(text);

						if (name.equals("RIF"))
							curMovimentazione.Riferimento = text;

						if (name.equals("TP"))
							curMovimentazione.Tipo = text;

						// isMovi is lowered before the record is stored, so tags after this item
						// are not written into the fresh curMovimentazione until another MVI
						// opens.
						if (name.equals("MVI")) {
							isMovi = false;

							this.movimentazioni.Add(curMovimentazione);

							curMovimentazione=new ClsMovimentazione();
						}
					}

					if (isAssociati) {
						if (name.equals("ID"))
							curAssociato.idAssociato = text;

						if (name.equals("NOME"))
							curAssociato.nomeAssociato = text;

						if (name.equals("TEL"))
							curAssociato.telefono = text;

						if (name.equals("ASI")) {
							associati.add(curAssociato);
							curAssociato = new ClsAssociato();
						}

						if (name.equals("AS"))
							isAssociati = false;
					}

					if (isConcessionari) {
						if (name.equals("ID"))
							curConc.idConcessionario = text;

						if (name.equals("NOME"))
							curConc.nomeConcessionario = text;

						if (name.equals("MACRO"))
							curConc.macro = text;

						if (name.equals("IND"))
							curConc.indirizzo = text;

						if (name.equals("PI"))
							curConc.PI = text;

						if (name.equals("CIG"))
							curConc.CIG = text;

						if (name.equals("CRI")) {
							concessionari.add(curConc);
							curConc = new ClsConcessionario();
						}
						if (name.equals("CR"))
							isConcessionari = false;
					}

					if (isAutomezzi) {
						if (name.equals("ID"))
							curAutomezzo.id = text;

						if (name.equals("MOD"))
							curAutomezzo.modello = text;

						if (name.equals("TG"))
							curAutomezzo.targa = text;

						if (name.equals("AUI")) {
							automezzi.add(curAutomezzo);
							curAutomezzo = new ClsAutomezzo();
						}

						if (name.equals("AU"))
							isAutomezzi = false;

					}

					if (isUtente) {
						if (name.equals("ID"))
							curUtente.id = text;

						if (name.equals("NOME"))
							curUtente.nome = text;

						if (name.equals("CODE"))
							curUtente.Code = text;

						if (name.equals("PIN"))
							curUtente.pin = text;

						// getDouble accepts either a comma or a dot as the decimal separator, for
						// example "150,50" becomes 150.5.
						if (name.equals("CASSA"))
							curUtente.fondoCassa = getDouble(text);

						if (name.equals("REMID"))
							curUtente.remoteId = text;

						if (name.equals("REMPWD"))
							curUtente.remotePWD = text;

						if (name.equals("TIPO"))
							curUtente.tipo = text;

						if (name.equals("LIC"))
							curUtente.licenza = text;

						if (name.equals("USI")) {
							utenti.add(curUtente);
							curUtente = new ClsUtente();
						}

						if (name.equals("US"))
							isUtente = false;

					}

					if (isCausali) {
						if (name.equals("ID"))
							curCausale.idCausale = text;

						if (name.equals("TEXT"))
							curCausale.descrizione = text;

						if (name.equals("TIPO"))
							curCausale.tipo = text;

						if (name.equals("CAI")) {
							causali.add(curCausale);
							curCausale = new ClsCausale();
						}
						if (name.equals("CA"))
							isCausali = false;
					}

					if (isProfilo) {
						if (name.equals("ID"))
							curProfilo.id = text;

						if (name.equals("TEXT"))
							curProfilo.text = text;

						if (name.equals("BO_LIMITE"))
							curProfilo.boLimite = text;

						if (name.equals("BO_APPARECCHI"))
							curProfilo.boApparecchi = text;

						if (name.equals("BO_MODOPAGAMENTO"))
							curProfilo.boModoPagamento = text;

						// BO_SPESE is the only profile tag matched without regard to case, so
						// bo_spese or Bo_Spese is also read.
						if (name.equalsIgnoreCase("BO_SPESE"))
							curProfilo.boSpese = getDouble(text);

						if (name.equals("RF_MODO"))
							curProfilo.rsModo = text;

						if (name.equals("RF_MODO2"))
							curProfilo.rsModo2 = text;

						if (name.equals("RF_VALORE"))
							curProfilo.rsValore = getDouble(text);

						if (name.equals("RF_PRIO"))
							curProfilo.rsPriorita = text;

						if (name.equals("RH_MODO"))
							curProfilo.rhModo = text;

						if (name.equals("RH_VALORE"))
							curProfilo.rhValore = getDouble(text);

						if (name.equals("PRI")) {
							profili.add(curProfilo);
							curProfilo = new ClsProfiloLocale();
						}
						// At the PR closing tag the whole profile collection is published to
						// Costanti, so code outside this parser sees the profiles read so far.
						if (name.equals("PR")) {
							if(profili == null)
								profili = new ColProfiliLocale();
							Costanti.profiliLocale = profili;
							isProfilo=false;
						}
					}

					// ID and ESATTORE are parsed as long integers, while IDSLOC is kept as text.
					if (isGiro) {
						if (name.equals("ID"))
							curGiro.ID = Long.parseLong(text);

						if (name.equals("TEXT"))
							curGiro.Text = text;

						if (name.equals("GIORNO"))
							curGiro.Giorno = text;

						if (name.equals("ESATTORE"))
							curGiro.IdEsattore = Long.parseLong(text);

						if (name.equals("IDSLOC"))
							curGiro.IdLocale = text;

						if (name.equals("GRI")) {
							giri.Add(curGiro);
							curGiro = new ClsGiro();
						}

						if (name.equals("GR"))
							isGiro = false;
					}


					if (name.equals("DATA"))
						;

					// Message IDs and locale IDs are parsed as long integers and SENT as an int;
					// the other message fields are stored as text.
					if (isMsg) {
						if (name.equals("SENT"))
							curMessaggio.SENT = Integer.parseInt(text);

						if (name.equals("ID"))
							curMessaggio.idMessaggio = Long.parseLong(text);

						if (name.equals("DIR"))
							curMessaggio.direzione = text;

						if (name.equals("DATA"))
							curMessaggio.dataOra = text;

						if (name.equals("AMBITO"))
							curMessaggio.ambito = text;

						if (name.equals("GEN"))
							curMessaggio.generale = text;

						if (name.equals("TEXT"))
							curMessaggio.testo = text;

						if (name.equals("IDLOC"))
							curMessaggio.idLocale = Long.parseLong(text);

						if (name.equals("LETTO"))
							curMessaggio.letto = text;

						if (name.equals("MIT"))
							curMessaggio.mittente = text;

						if (name.equals("TIPO"))
							curMessaggio.tipo = text;

						if (name.equals("MS")) {
							messaggi.add(curMessaggio);
							curMessaggio = new ClsMessaggio();
						}

						if (name.equals("MSG")) ;
					}

					if (isGuasto) {

						if (name.equals("ID"))
							this.curGuasto.IdGuasto = Long.parseLong(text);

						if (name.equals("IDL"))
							this.curGuasto.IdLocale = Long.parseLong(text);

						if (name.equals("DATAA"))
							this.curGuasto.DataApertura = text;

						if (name.equals("STATOG"))
							this.curGuasto.StatoGuasto = text;

						if (name.equals("STATON"))
							this.curGuasto.StatoMacchina = text;

						if (name.equals("DESCR"))
							this.curGuasto.Descrizione = text;

						if (name.equals("APPID"))
							this.curGuasto.IdApparecchio = Long.parseLong(text);

						if (name.equals("APPTP"))
							this.curGuasto.TipoApparecchio = text;

						if (name.equals("RIF"))
							this.curGuasto.RifTicket = text;

						if (name.equals("LIVU"))
							this.curGuasto.LivelloUrgenza = text;

						if (name.equals("PARGUASTO")) ;

						// A fault is stored only if its IdGuasto is non-zero, for example when its
						// ID tag was missing or failed to parse. A fresh object is created either
						// way, so the next GUI starts empty.
						if (name.equals("GUI")) {
							if(curGuasto != null && curGuasto.IdGuasto != 0){
								guasti.Add(curGuasto);

							}
							curGuasto = new ClsGuasto();
						}

						if (name.equals("GU"));
						if (name.equals("GUASTI"))
							isGuasto = false;
					}

					if (isSpostamento) {

						if (name.equals("ID"))
							this.curSpostamento.IdPianificazione = Long.parseLong(text);

						if (name.equals("APPID"))
							this.curSpostamento.IdApparecchio = Long.parseLong(text);

						// APPTP goes through getInt, so an empty value becomes 0 instead of
						// throwing before it reaches utility.TipoEnumFromInt.
						if (name.equals("APPTP"))
							this.curSpostamento.TipoApparecchio =  utility.TipoEnumFromInt(this.getInt(text));

						if (name.equals("FROMID"))
							this.curSpostamento.IdProvenienza = Long.parseLong(text);

						if (name.equals("FROMTP"))
							this.curSpostamento.TipoProvenienza =text;

						if (name.equals("TOID"))
							this.curSpostamento.IdDestinazione = Long.parseLong(text);

						if (name.equals("TOTP"))
							this.curSpostamento.TipoDestinazione = text;

						if (name.equals("DATAP"))
							this.curSpostamento.DataPianificazione =  text;

						if (name.equals("SPI")){
							spostamenti.Add(curSpostamento);
							curSpostamento = new ClsSpostamento();
						}
						if (name.equals("SP"));
						if (name.equals("MOVE"))
							isSpostamento = false;
					}

					// Inside a locale, isApp splits the tags: outside a machine block they fill
					// the locale and its list entry, and inside one they fill the current machine.
					if (isLocale) {
						if (!isApp) {
							// Several tags fill both the full locale and its list entry. For an LL
							// with ID 15, both IdDb fields become 15 from the same text.
							if (name.equals("ID")) {
								curLocaliList.IdDb = Long.parseLong(text);
								curLocale.IdDb = Long.parseLong(text);
							}

							if (name.equals("NAPPARECCHI"))
								curLocaliList.Apparecchi = Integer.parseInt(text);

							if (name.equals("NOME")) {
								curLocaliList.Nome = text;
								curLocale.Nome = text;
							}

							if (name.equals("VESE"))
								curLocale.Vese = text;

							if (name.equals("RAGSOC"))
								curLocale.Denominazione = text;

							if (name.equals("IND")) {
								curLocaliList.Indirizzo = text;
								curLocale.Indirizzo = text;
							}

							if (name.equals("CAP")) {
								curLocale.CAP = text;
							}

							if (name.equals("LOCALIITA")) {
								curLocaliList.Localita = text;
								curLocale.Localita = text;
							}

							if (name.equals("PROV"))
								curLocale.Provincia = text;

							if (name.equals("PI"))
								curLocale.PI = text;

							if (name.equals("INDL"))
								;

							if (name.equals("LOCALITAL"))
								curLocale.LocalitaFiscale = text;

							if (name.equals("IBAN"))
								curLocale.IBAN = text;

							if (name.equals("ZONA"))
								curLocale.Zona = text;

							if (name.equals("BARCODE"))
								curLocale.BarCode = text;

							if (name.equals("TEL"))
								curLocale.Telefono = text;

							if (name.equals("CELL"))
								curLocale.SMSNumber = text;

							if (name.equals("EMAIL"))
								curLocale.Email = text;

							if (name.equals("CHIUSURA"))
								curLocale.Chiusura = text;

							if (name.equals("DATAINCPREC")) {
								curLocale.DataIncassoPrecedente = text;
								curLocaliList.dataIncassoPrecedente = text;
							}

							if (name.equals("INCTUTTO7")) ;

							if (name.equals("PERNETTO"))
								curLocale.PercentualeSulNetto = getDouble(text);

							if (name.equals("PRELEVATUTTO")) ;

							if (name.equals("PERCALTRI"))
								curLocale.PercentualeAltri = getDouble(text);

							if (name.equals("PERCC6"))
								curLocale.PercentualeC6 = getDouble(text);

							if (name.equals("PERCRETE"))
								curLocale.PercentualeRete = getDouble(text);

							if (name.equals("PERCHOPPER"))
								curLocale.PercentualeHopper = getDouble(text);

							if (name.equals("IDPROFILO"))
								curLocale.IdProfilo = Long.parseLong(text);

							if (name.equals("NOTE"))
								curLocale.Note = text;

							if (name.equals("LAT"))
								curLocale.Latitudine = text;

							if (name.equals("LONG"))
								curLocale.longitudine = text;

							// Suspended amounts are attached to the locale, not the machine; TP
							// and IMP are read only while SOSPI is open.
							if (isSospeso) {
								if (name.equals("TP"))
									curSospeso.Tipo = text;

								if (name.equals("IMP"))
									curSospeso.Importo = getDouble(text);

								// isSospeso is lowered per item, unlike the acconto block, which
								// stays open until its ACC list tag closes.
								if (name.equals("SOSPI")) {
									curLocale.Sospesi.Add(curSospeso);
									curSospeso = new ClsSospeso();
									isSospeso = false;
								}
							}

							// Deposits outside a machine block go to the locale's Acconti, and ACC
							// inside a machine goes to the machine's instead.
							if (isAcconto) {
								if (name.equals("TP"))
									curAcconto.Tipo = text;

								if (name.equals("IMP"))
									curAcconto.Importo = getDouble(text);

								if (name.equals("ACCI")) {
									curLocale.Acconti.Add(curAcconto);
									curAcconto = new ClsAcconto();
								}

								if (name.equals("ACC"))
									isAcconto = false;
							}

							if (isOnere) {
								if (name.equals("TIPO"))
									curLocale.setTipoOnere(getInt(text));

								// setScale(2) without a rounding mode adds zeros, so "12.5"
								// becomes 12.50. A value such as "12.345" would need rounding, so
								// it throws ArithmeticException; the catch logs it, and the charge
								// value is not set.
								if (name.equals("VALORE"))
									curLocale.setValoreOnere(new BigDecimal(text).setScale(2));

								if (name.equals("ONLOC"))
									isOnere = false;
							}

							if (name.equals("FONDOCLI"))
								curLocale.fondoPressoCliente = getDouble(text);

							if(isMonetaLogora){
								if(name.equals("DENFAL"))
									curLocale.denaroFalso = getDouble(text);
								if(name.equals("DENLOG"))
									curLocale.denaroLogoro = getDouble(text);
								if(name.equals("MONLOG"))
									isMonetaLogora = false;
							}

						} else {
							//Setto le variabili dell'app
							if (isApp) {

								// Machine fields are written into curApp, which is shared by every
								// A item until the A closing tag replaces it.
								if (name.equals("ID"))
									curApp.IdDb = Long.parseLong(text);


								if (name.equals("NOME"))
									curApp.Nome = text;


								if (name.equals("CODE"))
									curApp.Codice = text;


								if (name.equals("IDENT"))
									curApp.Identificativo = text;


								if (name.equals("NO"))
									curApp.NullaOsta = text;

								if (name.equals("COMMA"));


								if (name.equals("TP"));

								if (name.equals("DTUINC"))
									curApp.DataUltimoIncasso = text;

								if (name.equals("DTINST"))
									curApp.DataInstallazione = text;

								if (name.equals("DTLETT"))
									curApp.DataLetturaConcessionario = text;

								if (name.equals("TPINC"))
									curApp.TipoIncasso = Integer.parseInt(text);


								if (name.equals("IDSOC"))
									curApp.IdSocieta = Long.parseLong(text);


								if (name.equals("IDASS"))
									curApp.idAssociato = Long.parseLong(text);


								if (name.equals("IDCON"))
									curApp.IdConcessionario = Long.parseLong(text);


								if (name.equals("PERCNETTO"));


								if (name.equals("PREU"))
									curApp.PercTassePreu = getDouble(text);


								if (name.equals("AAMS"))
									curApp.PerTasseAAMS = getDouble(text);


								if (name.equals("PERDIV"))
									curApp.PercDivisione = getDouble(text);


								if (name.equals("RETEFISSO"))
									curApp.ReteImportoFisso = getDouble(text);


								if (name.equals("RETETIPO"));

								if (name.equals("HId"))
									curApp.HopperId = text;

								if (name.equals("HSS"))
									curApp.HopperSaldoSoc = getDouble(text);

								if (name.equals("HSL"))
									curApp.HopperSaldoLoc = getDouble(text);

								if (name.equals("HRS"))
									curApp.HopperSaldoRefillSoc = getDouble(text);

								if (name.equals("HRL"))
									curApp.HopperSaldoRefillLoc = getDouble(text);

								if (name.equals("CHKCH"))
									curApp.changeVerificato = getInt(text);

								if (name.equals("CHKCHDT"))
									curApp.dataVerificato = text;

								// Counter tags TP, OLD and PZ go to curCont, and each CNTI adds
								// one counter to the current machine.
								if (isCont) {
									if (name.equals("TP"))
										curCont.Tipo = text;


									if (name.equals("OLD"))
										curCont.cnOld = getDouble(text);


									if (name.equals("PZ"))
										curCont.Prezzo = getDouble(text);


									// The counter is added to curApp before the machine closes, so
									// it belongs to whichever A item is still open.
									if (name.equals("CNTI")) {
										curApp.Contatori.Add(curCont);
										curCont = new ClsContatore();
									}


									if (name.equals("CNT"))
										isCont = false;
								}

								// The !isCont check keeps a counter's TP tag from being taken as a
								// deposit type when a deposit block is also open.
								if (isAcconto && !isCont) {
									if (name.equals("TP"))
										curAcconto.Tipo = text;


									if (name.equals("IMP"))
										curAcconto.Importo = getDouble(text);


									if (name.equals("ACCI")) {
										curApp.Acconti.Add(curAcconto);
										curAcconto = new ClsAcconto();
									}


									if (name.equals("ACC"))
										isAcconto = false;
								}

								// Each finished machine goes into both the handler-wide list and
								// the current locale's list. For example, an APP holding two A
								// items leaves both machines in apparecchi and both in the
								// collection handed over at APP.
								if (name.equals("A")) {
									apparecchi.Add(curApp);
									apparecchiLocale.Add(curApp);
									curApp = new ClsApparecchio();
								}


								// The locale receives its own collection with the machines read
								// since the previous APP. The handler-level apparecchi collection
								// keeps every machine.
								if (name.equals("APP")) {
									isApp = false;
									curLocale.Apparecchi = apparecchiLocale;
									apparecchiLocale = new ColApparecchi();
								}

								// Expense charges are written to curApp and need an ONSPE opened
								// inside the same machine block.
								if(isOnereSpesa){
									if (name.equals("TIPO"))
										curApp.setTipoSpesa(getInt(text));

									if (name.equals("VALORE"))
										curApp.setValoreSpesa(new BigDecimal(text).setScale(2));

									if (name.equals("ONSPE"))
										isOnereSpesa = false;
								}
							}
						}

						// This runs whether or not a machine block is open. It stores the list
						// entry, marked with Utilizzato 0 and a fixed TipoUtilizzo, together with
						// the full locale, and then starts fresh objects for the next LL.
						if (name.equals("LL")) {
							curLocaliList.Utilizzato = 0;
							curLocaliList.TipoUtilizzo = "DA decidere";
							localiList.Add(curLocaliList);
							curLocaliList = new ClsLocaliListItem();
							locali.Add(curLocale);
							curLocale = new ClsLocale();
						}

						// Only the LOCALI closing tag leaves locale mode; LL closes one locale but
						// keeps isLocale up for the next.
						if (name.equals("LOCALI"))
							isLocale = false;
					}

				}
			}else{ // App spostata (AppSpo = true)
				// Here the same tag names as a regular machine fill curMovApp. Coded fields are
				// converted through the current curApp's *FromFile methods, and only those
				// conversion methods of curApp are used here.
				if (name.equals("ID"))
					curMovApp.idDb = Long.parseLong(text);
				if (name.equals("NOME"))
					curMovApp.Nome = text;
				if (name.equals("CODE"))
					curMovApp.Codice = text;
				if (name.equals("CAT"))
					curMovApp.Categoria = text;
				if (name.equals("IDENT"))
					curMovApp.Identificativo = text;
				if (name.equals("NO"))
					curMovApp.NullaOsta = text;
				// COMMA must be an integer code, because it goes through Integer.parseInt before
				// it is converted.
				if (name.equals("COMMA"))
					curMovApp.Comma = this.curApp.CommaFromFile(Integer.parseInt(text));
				if (name.equals("TP"))
					if (!CntSpo)//dentro il contatore TP è il tipo del contatore
						curMovApp.Tipo = this.curApp.TipoFromFile(Integer.parseInt(text));
				if (name.equals("TPINC"))
					curMovApp.TipoIncasso = Integer.parseInt(text);
				if (name.equals("IDSOC"))
					curMovApp.IdSocieta = Long.parseLong(text);
				if (name.equals("IDASS"))
					curMovApp.IdAssociato = Long.parseLong(text);
				if (name.equals("IDCON"))
					curMovApp.IdConcessionario = Long.parseLong(text);
				if (name.equals("PERCNETTO"))//percentuale netto
					curMovApp.PercLocaleSuNetto = this.curApp.PercNettoFromFile(Integer.parseInt(text));
				if (name.equals("PREU"))
					curMovApp.PercTassePreu = utility.getDouble(text);
				if (name.equals("AAMS"))
					curMovApp.AAMS = utility.getDouble(text);
				if (name.equals("PERDIV"))
					curMovApp.PercDivisione = utility.getDouble(text);
				if (name.equals("PERRETE"))
					curMovApp.PercRete = utility.getDouble(text);
				if (name.equals("RETEFISSO"))
						curMovApp.ReteImportoFisso = utility.getDouble(text);
				if (name.equals("RETETIPO"))
					curMovApp.ReteTipo = this.curApp.ReteFromFile(Integer.parseInt(text));
				// curCont is shared with the machine counter path, which is why each CNTI replaces
				// it after adding it.
				if (CntSpo) {
					if (name.equals("TP"))
						curCont.Tipo = text;
					if (name.equals("OLD"))
						curCont.cnOld = utility.getDouble(text);
					if (name.equals("PZ"))
						curCont.Prezzo = utility.getDouble(text);
					if (name.equals("CNTI")) {
						curMovApp.Contatori.Add(curCont);
						curCont = new ClsContatore();
					}
					if (name.equals("CNT"))
						CntSpo = false;
				}
				// Each AMI adds one moved machine and resets curMovApp for the next.
				if (name.equals("AMI")) {
					moveApparecchi.Add(curMovApp);
					curMovApp = new ClsMoveApparecchio();
				}
				// Only the AM closing tag returns endElement to the regular sections.
				if (name.equals("AM"))
					AppSpo = false;

			}
		} catch (Exception ee) {
			// The failing tag name and its text are also written to the Android log, which points
			// to the exact value that did not parse.
			Logger log = LoggerFactory.getLogger(MainMenu.class);
			log.error("errore", ee);
			Log.e("ATTENZIONE", name);
			Log.e("ATTENZIONE", text);
		}
	}

	/**
	 * A SAX parser may split one element's text over several calls, so each chunk is appended
	 * instead of replacing the buffer.
	 */
	@Override
	public void characters(char[] buf, int offset, int len) {
		if (text != null) {
			String strBuf = new String(buf, offset, len);
			text = text + strBuf;
		}
	}

	/**
	 * This reports the result of the last getLicense or getConfig call, and is false before either
	 * has run.
	 */
	private boolean isConfigOK(){
		return configOK;
	}

	/**
	 * These return the static fields, so every instance returns the same host and port.
	 */
	public String getPort(){return port;}
	public String getHost(){return host;}


	/**
	 * Reads a whole file into one string. It keeps no line separators, so "<A>" and "<B/>" on two
	 * lines become "<A><B/>", and the result can be passed to xmlParseFromStrig. Read errors are
	 * passed on to the caller as IOException.
	 */
	public String xmlToString(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine removes each line ending, and nothing is appended in its place.
		while((line = in.readLine()) != null)
			sb.append(line);

		String content = sb.toString();

		in.close();

		return content;
	}

	/**
	 * Parses a decimal that may use a comma separator. "3,75" is split into "3" and "75" and
	 * rebuilt as "3.75", which gives 3.75, while "3.75" or "7" go straight to Double.parseDouble.
	 * A null score throws, and endElement's catch handles the exception.
	 */
	public double getDouble(String score){
		double punteggio=0;

		if (score.contains(",")){
			String[] num = score.split(",");
			punteggio = Double.parseDouble(num[0]+"."+num[1]);
		}else{
			punteggio = Double.parseDouble(score);
		}
		return punteggio;
	}
	/**
	 * A null or empty string gives 0, and anything else must be a plain integer. For example, "42"
	 * gives 42, while "4.2" throws NumberFormatException.
	 */
	private int getInt(String punteggio){
		int n=0;
		if(!(punteggio == null || punteggio.equals("")))
			n = Integer.parseInt(punteggio);
		return n;
	}

	/**
	 * Returns true whatever string it is given.
	 */
	boolean ASOdividiFile(String xml) {

		return true;
	}
}
