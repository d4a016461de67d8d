/*
 * Fetches locale data from a SOAP web service and hands the outcome back to the screen that asked
 * for it, and merges a freshly downloaded locale into a stored one. Each request method fills the
 * shared request, envelope, transport and SOAP_ACTION fields, calls SetEnvelope, then starts a
 * background thread. That thread makes the call, parses the raw response with one of the two XML
 * helpers and reports either the data or an error message through a callback. Which callback is
 * reachable depends on the constructor: downloadNewLocale needs the LocaliListWs one,
 * getLocaliList the MainMenu one and refresh the MenuLocale one. RefreshCurLocale reports through
 * a static MenuLocale method instead.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.Activities.LocaliListWs;
import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.Activities.MenuLocale;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsAcconto;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLeggeStabilita;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class RefreshLocalInfo {

    private String namespace = "http://tempuri.org/";
    public String url = "";
    public static String Result = "";
    /**
     * Every request method overwrites the envelope, transport, request and SOAP_ACTION fields. The
     * background thread reads them only when it runs, not when it is created, so one instance
     * should carry one request at a time.
     */
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    String SOAP_ACTION;
    SoapObject request = null;
    SoapObject objMessages = null;
    private MainMenu menuTab;
    private MenuLocale SchedaLocale;
    private LocaliListWs localiList;
    /**
     * Stored locale that refresh merges into; only the MenuLocale constructor sets it, so refresh
     * is usable only on instances built that way.
     */
    private ClsLocale localeOld;

    public RefreshLocalInfo(MainMenu menuTab) {
        this.menuTab = menuTab;
    }

    public RefreshLocalInfo(MenuLocale SchedaLocale, ClsLocale localeOld) {
        this.SchedaLocale = SchedaLocale;
        this.localeOld = localeOld;
    }

    public RefreshLocalInfo(LocaliListWs localiList) {
        this.localiList = localiList;
    }

    /**
     * Wraps the current request in a SOAP 1.2 envelope in .NET style and opens a transport to url
     * with a 60 * 1000 ms = 60 s timeout, so request and url must be set before this runs. debug
     * is on so the transport keeps requestDump and responseDump, which the callers read as the raw
     * reply text. Any exception here is only printed and not rethrown.
     */
    protected void SetEnvelope() throws XmlPullParserException {
        try {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(url, 60 * 1000);
            androidHttpTransport.debug = true;
        } catch (Exception e) {
            System.out.println("Soap Exception---->>>" + e.toString());
        }
    }

    /**
     * Asks the GetLocale operation for one locale and returns as soon as the thread starts. The
     * result arrives later through MenuLocale.Refresh_RunAfterThread: true with the full raw
     * response when it contains a LOCALI tag, otherwise false with an error text.
     */
    public void RefreshCurLocale(final String UsrName, final String Pin, final String IdLocale, final String SiteKey) {
        try {
            SOAP_ACTION = namespace + "GetLocale";
            request = new SoapObject(namespace, "GetLocale");

            // Properties are serialized in the order they are added: UsrName, Pin, SiteKey, then
            // IdLocale.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(UsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Pin");
            pi2.setValue(Pin);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("SiteKey");
            pi4.setValue(SiteKey);
            pi4.setType(String.class);
            request.addProperty(pi4);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("IdLocale");
            pi3.setValue(IdLocale);
            pi3.setType(String.class);
            request.addProperty(pi3);

            SetEnvelope();

            Thread trd = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the worker thread and blocks it until the reply or the 60 s
                        // timeout.
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        String result = androidHttpTransport.responseDump;
                        // Parsed before the branch so an error text is ready; on success this
                        // value is ignored and the raw dump is passed on instead.
                        String errore = ParseXmlResult(result);
                        // Plain substring test on the raw dump, so any reply containing <LOCALI
                        // counts as success whether or not ParseXmlResult managed to parse it.
                        if (result.contains("<LOCALI")) {

                            MenuLocale.Refresh_RunAfterThread(true, result);
                        } else {
                            MenuLocale.Refresh_RunAfterThread(false, errore);
                        }
                    } catch (IOException e1) {
                        MenuLocale.Refresh_RunAfterThread(false, e1.getMessage());
                        e1.printStackTrace();
                    } catch (XmlPullParserException e1) {
                        MenuLocale.Refresh_RunAfterThread(false, e1.getMessage());
                        e1.printStackTrace();

                    }
                }
            });

            trd.start();
        } catch (XmlPullParserException e) {
            System.out.println("EX-->" + e.toString());
            System.out.println("REQ-->" + androidHttpTransport.requestDump);
            // Setup failures go through the same callback with false, so the screen handles every
            // error on one path.
            MenuLocale.Refresh_RunAfterThread(false, e.getMessage());
        } catch (Exception e) {
            System.out.println("REQ-->" + androidHttpTransport.requestDump);
            System.out.println(Result);
            MenuLocale.Refresh_RunAfterThread(false, e.getMessage());

        }
    }

    /**
     * Same GetLocale request as RefreshCurLocale, but the outcome goes to
     * localiList.addLocale_RunAfterThread, whose boolean means error rather than success. It is
     * called with false and the raw dump on success, or with true and a message on failure.
     */
    public void downloadNewLocale(final String UsrName, final String Pin, final String IdLocale, final String SiteKey) {
        try {
            SOAP_ACTION = namespace + "GetLocale";
            request = new SoapObject(namespace, "GetLocale");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(UsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Pin");
            pi2.setValue(Pin);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("SiteKey");
            pi4.setValue(SiteKey);
            pi4.setType(String.class);
            request.addProperty(pi4);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("IdLocale");
            pi3.setValue(IdLocale);
            pi3.setType(String.class);
            request.addProperty(pi3);

            SetEnvelope();

            Thread trd = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        String result = androidHttpTransport.responseDump;
                        String errore = ParseXmlResult(result);
                        if (result.contains("<LOCALI")) {
                            localiList.addLocale_RunAfterThread(result, false);
                        } else {
                            localiList.addLocale_RunAfterThread(errore, true);
                        }
                    } catch (IOException e1) {
                        localiList.addLocale_RunAfterThread( e1.getMessage(), true);
                        e1.printStackTrace();
                    } catch (XmlPullParserException e1) {
                        localiList.addLocale_RunAfterThread( e1.getMessage(), true);
                        e1.printStackTrace();

                    }
                }
            });

            trd.start();
        } catch (XmlPullParserException e) {
            System.out.println("EX-->" + e.toString());
            System.out.println("REQ-->" + androidHttpTransport.requestDump);
            localiList.addLocale_RunAfterThread( e.getMessage(), true);
        } catch (Exception e) {
            System.out.println("REQ-->" + androidHttpTransport.requestDump);
            System.out.println(Result);
            localiList.addLocale_RunAfterThread( e.getMessage(), true);

        }
    }

    /**
     * Returns the text of the first LOCALI element, otherwise the text of the first ERRORE
     * element, otherwise the default "Nessun risultato gestito", which also comes back when
     * parsing fails. The reply is written to the temporary result file and parsed from there, and
     * the file is deleted only after a successful parse. ERRORE is read first but returned only
     * when no LOCALI exists, so a reply with both yields the LOCALI text.
     */
    public String ParseXmlResult(String result) {
        String errore = "Nessun risultato gestito";
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        try {
            dbFactory = DocumentBuilderFactory.newInstance();
            // SOAP responses never carry a DTD; refuse one where the parser supports it
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }

            File file = SdkTarget30.getFile(SdkTarget30.TEMP_RESULT_FILE);

            FileWriter writer = new FileWriter(file);
            writer.write(result);
            writer.close();

            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
            // Merges adjacent text nodes before the text contents are read.
            doc.getDocumentElement().normalize();
            file.delete();

            // get ERRORE element
            if (doc.getElementsByTagName("ERRORE").item(0) != null) {
                errore = doc.getElementsByTagName("ERRORE").item(0).getTextContent();
            }

            if (doc.getElementsByTagName("LOCALI").item(0) != null) {
                return doc.getElementsByTagName("LOCALI").item(0).getTextContent();
            } else {
                return errore;
            }

        } catch (ParserConfigurationException e) {
            System.out.println(e.getMessage());
        } catch (SAXException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return errore;
    }

    /**
     * Merges a downloaded locale into localeOld and does nothing when locale is null. localeOld is
     * saved once before any change and again after the merge. Scalar fields are overwritten
     * outright, while the Acconti, Sospesi and Apparecchi collections keep their existing entries
     * and only gain new ones.
     */
    public void refresh(ClsLocale locale) {
        if (locale != null) {

            SaveFiles.SaveLocale(localeOld);
            localeOld.BarCode = locale.BarCode;
            localeOld.bIncassaTuttoComma7 = locale.bIncassaTuttoComma7;
            localeOld.bPrelevaTutto = locale.bPrelevaTutto;
            localeOld.CAP = locale.CAP;
            localeOld.Chiusura = locale.Chiusura;
            localeOld.DataIncassoPrecedente = locale.DataIncassoPrecedente;
            localeOld.Denominazione = locale.Denominazione;
            localeOld.Email = locale.Email;
            localeOld.IBAN = locale.IBAN;
            localeOld.IdAgente = locale.IdAgente;
            localeOld.IdProfilo = locale.IdProfilo;
            localeOld.IdSocieta = locale.IdSocieta;
            localeOld.Indirizzo = locale.Indirizzo;
            localeOld.IndirizzoFiscale = locale.IndirizzoFiscale;
            localeOld.Latitudine = locale.Latitudine;
            localeOld.longitudine = locale.longitudine;
            localeOld.Localita = locale.Localita;
            localeOld.LocalitaFiscale = locale.LocalitaFiscale;
            localeOld.Nome = locale.Nome;
            localeOld.Note = locale.Note;
            localeOld.PercentualeAltri = locale.PercentualeAltri;
            localeOld.PercentualeC6 = locale.PercentualeC6;
            localeOld.PercentualeHopper = locale.PercentualeHopper;
            localeOld.PercentualeRete = locale.PercentualeRete;
            localeOld.PercentualeSulNetto = locale.PercentualeSulNetto;
            localeOld.PI = locale.PI;
            localeOld.Provincia = locale.Provincia;
            localeOld.SMSNumber = locale.SMSNumber;
            localeOld.Telefono = locale.Telefono;
            localeOld.Vese = locale.Vese;
            localeOld.Zona = locale.Zona;
            // ClearUnused runs before the additions below, so it acts only on entries already held
            // in localeOld.
            localeOld.Acconti.ClearUnused();
            localeOld.Sospesi.ClearUnused();
            localeOld.Apparecchi.ClearUnused();
            // Reset first so that a download without leggeStabilita leaves an empty collection
            // rather than the old one; a present one is assigned by reference, not copied.
            localeOld.leggeStabilita = new ColLeggeStabilita();
            if (locale.leggeStabilita != null)
                localeOld.leggeStabilita = locale.leggeStabilita;

            // Adds only downloaded Acconti entries whose key is absent in localeOld; an entry
            // already stored under the same key is kept unchanged.
            for (String key : locale.Acconti.mCol.keySet()) {
                ClsAcconto cls = locale.Acconti.mCol.get(key);
                if (cls != null)
                    if (!localeOld.Acconti.KeyExist(key))
                        localeOld.Acconti.Add(cls);
            }
            for (String key : locale.Sospesi.mCol.keySet()) {
                ClsSospeso cls = locale.Sospesi.Item(key);
                if (cls != null)
                    if (!localeOld.Sospesi.KeyExist(key))
                        localeOld.Sospesi.Add(cls);
            }
            // Walks the downloaded Apparecchi by the keys A1 to A<Count>, so for a Count of 3 it
            // looks up A1, A2 and A3, and a key with no entry gives null and is skipped. Matching
            // against localeOld is by IdDb: an unknown IdDb is added, while a known one only has
            // its HopperId copied onto the stored entry.
            for (int i = 1; i <= locale.Apparecchi.Count(); i++) {
                String key = "A" + i;
                ClsApparecchio cls = locale.Apparecchi.Item(key);
                if (cls != null && !localeOld.Apparecchi.Exist(cls.IdDb))
                    localeOld.Apparecchi.Add(cls);
                else if (cls != null) {
                    // The stored key can differ from the downloaded one, so it is found through
                    // IdDb.
                    key = localeOld.Apparecchi.getMColKey(cls.IdDb);
                    if (localeOld.Apparecchi.Item(key) != null) {
                        localeOld.Apparecchi.mCol.get(key).HopperId = cls.HopperId;
                    }
                }
            }

            SaveFiles.SaveLocale(localeOld);
        }
    }

    /**
     * Asks GetLocaleInfo for the locales matching NomeLocale and reports through
     * menuTab.refresh_RunAfterThread, where true marks an error. dialog and mHandler are passed
     * through untouched, and the method needs the MainMenu constructor.
     */
    public void getLocaliList(final String UsrName, final String Pin, final String SiteKey, final String NomeLocale, final ProgressDialog dialog, final Handler mHandler) {
        try {
            SOAP_ACTION = namespace + "GetLocaleInfo";
            request = new SoapObject(namespace, "GetLocaleInfo");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(UsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Pin");
            pi2.setValue(Pin);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("SiteKey");
            pi3.setValue(SiteKey);
            pi3.setType(String.class);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("NomeLocale");
            pi4.setValue(NomeLocale);
            pi4.setType(String.class);
            request.addProperty(pi4);

            SetEnvelope();

            Thread trd = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        String result = androidHttpTransport.responseDump;
                        String errore = parseXmlLocaliList(result);
                        // The ERRORE test comes before the LOCLST test, so a reply containing both
                        // is treated as an error, with parseXmlLocaliList's return value as the
                        // message. A reply containing neither gives "Errore non gestito".
                        if (result.contains("ERRORE")) {
                            menuTab.refresh_RunAfterThread(errore, true, dialog, mHandler);
                        } else if (result.contains("LOCLST")) {
                            menuTab.refresh_RunAfterThread(result, false, dialog, mHandler);
                        } else {
                            menuTab.refresh_RunAfterThread("Errore non gestito", true, dialog, mHandler);
                        }
                    } catch (IOException e) {
                        menuTab.refresh_RunAfterThread(e.getMessage(), true, dialog, mHandler);
                    } catch (XmlPullParserException e) {
                        menuTab.refresh_RunAfterThread(e.getMessage(), true, dialog, mHandler);
                    }

                }
            });
            trd.start();


        } catch (Exception e) {
            menuTab.refresh_RunAfterThread(e.getMessage(), true, dialog, mHandler);
        }
    }

    /**
     * Works like ParseXmlResult but uses its own file and returns the text of the first LOCLST
     * element instead of LOCALI.
     */
    public String parseXmlLocaliList(String result) {

        String errore = "Nessun risultato gestito";
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        try {
            dbFactory = DocumentBuilderFactory.newInstance();
            // SOAP responses never carry a DTD; refuse one where the parser supports it
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }

            // This file is separate from ParseXmlResult's, so parses for the two operations never
            // write to the same file.
            File file = SdkTarget30.getFile(SdkTarget30.LOCLISTWS2_FILE);

            FileWriter writer = new FileWriter(file);
            writer.write(result);
            writer.close();

            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
            doc.getDocumentElement().normalize();
            file.delete();

            // get ERRORE element
            if (doc.getElementsByTagName("ERRORE").item(0) != null) {
                errore = doc.getElementsByTagName("ERRORE").item(0).getTextContent();
            }

            if (doc.getElementsByTagName("LOCLST").item(0) != null) {
                return doc.getElementsByTagName("LOCLST").item(0).getTextContent();
            } else {
                return errore;
            }

        } catch (ParserConfigurationException e) {
            System.out.println(e.getMessage());
        } catch (SAXException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return errore;
    }
}
