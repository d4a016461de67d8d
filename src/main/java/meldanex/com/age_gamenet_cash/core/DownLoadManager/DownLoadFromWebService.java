/*
 * Calls operations of a SOAP web service through ksoap2 and hands the results back to one of three
 * screens. Each public method builds a SoapObject with named properties and calls SetEnvelope to
 * wrap it in a SOAP 1.2 envelope with a transport for url. It then starts a new thread that makes
 * the blocking call and inspects the raw response dump. Results go to callbacks on
 * Sincronizzazione, InserimentoManualeGateway or SchedaGuasto on that background thread, or only
 * into the static Result. The request, action, envelope and transport are instance fields that
 * every call overwrites and that the thread reads later, so one instance should run one call at a
 * time.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.Activities.InserimentoManualeGateway;
import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.Activities.SchedaGuasto;
import meldanex.com.age_gamenet_cash.Activities.Sincronizzazione;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each constructor sets only one target screen and leaves the other two null, so build the
 * instance with the screen that the chosen method calls back. Sincronizzazione serves
 * SendWorkFile, GetTimeFromServer and auto-sync GetAsoFile. SchedaGuasto serves
 * GetInterventiApparecchio. InserimentoManualeGateway serves manual GetAsoFile.
 */
public class DownLoadFromWebService {

    /**
     * Static, so every instance and thread shares it. Download threads overwrite it with the
     * latest raw response dump, and GetAsoFile overwrites it with the trimmed ASO fragment.
     * GetInterventiAll leaves its reply only here.
     */
    public static String Result = "";
    /**
     * The namespace followed by the operation name; each method sets it and its thread reads it
     * when the call runs.
     */
    String SOAP_ACTION;
    /**
     * SetEnvelope creates a new one for every call. Because debug is on, it keeps requestDump and
     * responseDump, which every response check and error print in this class reads.
     */
    HttpTransportSE androidHttpTransport;
    /**
     * Holds the current request as its body; it also receives the deserialized reply, which this
     * class never reads because it works only from responseDump.
     */
    SoapSerializationEnvelope envelope;
    /**
     * dichiaro il namespace del webservice
     */
    private String namespace = "http://tempuri.org/";
    /**
     * Endpoint address handed to the transport; the caller must assign it before any method runs,
     * because SetEnvelope reads it when it builds the transport.
     */
    public String url = "";
    /**
     * Body of the current call. SetEnvelope attaches this reference, so every method rebuilds it
     * before calling SetEnvelope.
     */
    SoapObject request = null;
    SoapObject objMessages = null;

    /**
     * Only one of these three is set, by whichever constructor was used; the methods call the
     * others without checking for null.
     */
    private Sincronizzazione Sincro;
    private InserimentoManualeGateway Ins;
    private SchedaGuasto Guasto;

    /**
     * Keeps the synchronization screen, which receives the results of SendWorkFile,
     * GetTimeFromServer and GetAsoFile when IsAutoSyncro is true.
     */
    public DownLoadFromWebService(int i, Sincronizzazione sincronizzazione) {
        Sincro = sincronizzazione;
    }


    /**
     * Keeps the manual entry screen, which receives GetAsoFile results when IsAutoSyncro is false.
     */
    public DownLoadFromWebService(InserimentoManualeGateway inserimentoManualeGateway) {
        Ins = inserimentoManualeGateway;
    }

    /**
     * Keeps the fault sheet screen, which receives GetInterventiApparecchio results.
     */
    public DownLoadFromWebService(SchedaGuasto guasto) {
        Guasto = guasto;
    }

    /**
     * Must run after request is built, because the envelope takes the current request as its body
     * here. VER12 selects SOAP 1.2, and dotNet makes ksoap2 use .NET-style encoding. The transport
     * timeout is 180000 milliseconds, which is three minutes. Any exception is only printed, so
     * the caller goes on with whatever fields were already set.
     */
    protected void SetEnvelope() throws XmlPullParserException {

        try {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(url, 180000);

            // Without debug, responseDump would stay empty and every response check below would
            // miss.
            androidHttpTransport.debug = true;

        } catch (Exception e) {
            System.out.println("Soap Exception---->>>" + e.toString());
        }

    }

    /**
     * Sends session credentials and two payloads to the operation named by Function and reports to
     * Sincro.SendWork_RunAfterThread. Setup failures are reported on the calling thread, and call
     * outcomes on the new thread.
     */
    public void SendWorkFile(String Function, String strUsrName, String strPass, String strSiteKey, String SessionCode, final String SendDtl,
                             final String SendWorkString) {

        try {
            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.info("Invio WorkFile");
            // Function is both the action suffix and the name of the request element, so it must
            // match the service operation exactly.
            SOAP_ACTION = namespace + Function;
            request = new SoapObject(namespace, Function);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(strUsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Pin");
            pi1.setValue(strPass);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("SiteKey");
            pi2.setValue(strSiteKey);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("SessionCode");
            pi3.setValue(SessionCode);
            pi3.setType(String.class);
            request.addProperty(pi3);

            // MyWork carries SendWorkString and MyDtl carries SendDtl, the opposite of their order
            // in the parameter list.
            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("MyWork");
            pi4.setValue(SendWorkString);
            pi4.setType(String.class);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("MyDtl");
            pi5.setValue(SendDtl);
            pi5.setType(String.class);
            request.addProperty(pi5);

            SetEnvelope();

            // The blocking network call runs here so the caller is not held up for as long as the
            // three-minute timeout.
            final Thread tSendWork = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        String strResult = androidHttpTransport.responseDump;

                        // Parses the reply before the success test, so the callback always gets
                        // the OK or ERRORE text, or the default message when neither is found.
                        String strRes = ParseXmlResult(strResult);

                        // Success is judged on the raw dump, not on the parsed text. A reply
                        // holding <OK>done</OK> reports true with "done", while one with only an
                        // ERRORE node reports false with that node's text.
                        if(strResult.contains("<OK"))
                             Sincro.SendWork_RunAfterThread(true, strRes);
                        else
                            Sincro.SendWork_RunAfterThread(false, strRes);

                    } catch (IOException e1) {


                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e1);

                        // Network and XML failures also report false, passing the exception
                        // message, which can be null.
                        Sincro.SendWork_RunAfterThread(false, e1.getMessage());
                        e1.printStackTrace();
                    } catch (XmlPullParserException e2) {

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e2);

                        Sincro.SendWork_RunAfterThread(false, e2.getMessage());
                        e2.printStackTrace();
                    }
                }
            });
            // avvio tSendWork
            tSendWork.start();


        } catch (XmlPullParserException e3) {

            // Reached only when building the request fails before the thread starts; the thread
            // handles its own failures inside run.
            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e3);

            System.out.println("EX-->" + e3.toString());

            System.out.println("REQ-->" + androidHttpTransport.requestDump);

            Sincro.SendWork_RunAfterThread(false, e3.getMessage());

        } catch (Exception e) {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e);

            System.out.println("REQ-->" + androidHttpTransport.requestDump);

            System.out.println("");

            Sincro.SendWork_RunAfterThread(false, e.getMessage());
        }

    }

    /**
     * Has no callback. The reply lands only in the static Result when the thread ends, so the
     * caller must read Result afterwards. On a failure Result keeps its previous value, because
     * errors are only printed.
     */
    public void GetInterventiAll(String strUsrName, String strPass,
                                 String strSiteKey) {

        try {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            // The password is shown as *** in this log line; the user name and site key are
            // written as given.
            log.info("Download Aso. Chiamata metodo: GetInterventiAll " +
                    " Usr: " + strUsrName + " Pwd: ***" + " SK: " +
                    strSiteKey);

            SOAP_ACTION = namespace + "GetInterventiAll";
            request = new SoapObject(namespace, "GetInterventiAll");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(strUsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Pin");
            pi1.setValue(strPass);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("SiteKey");
            pi2.setValue(strSiteKey);
            pi2.setType(String.class);
            request.addProperty(pi2);

            SetEnvelope();

            final Thread tUpdateLog = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        // Set after the call, so it has no effect on this call; SetEnvelope
                        // already turned debug on before it.
                        androidHttpTransport.debug = true;

                        Result = androidHttpTransport.responseDump;

                    } catch (IOException e2) {
                        e2.printStackTrace();

                    } catch (XmlPullParserException e2) {
                        e2.printStackTrace();
                    }
                }
            });
            // avvio tUpdateLog
            tUpdateLog.start();

        } catch (Exception e1) {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e1);

        }

    }


    /**
     * Asks for the interventions of a single object and reports to Guasto.RunAfterDownload;
     * CodiceOggetto is sent as a Long property.
     */
    public void GetInterventiApparecchio(String strUsrName, String strPass,
                                         String strSiteKey, final long CodiceOggetto, String TipoOggettoDesc) {

        try {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.info("Download Aso. Chiamata metodo: " +
                    "GetInterventiApparecchio " +
                    " Usr: " + strUsrName + " Pwd: ***" + " SK: " +
                    strSiteKey + " IdApp: " + CodiceOggetto + " Categoria: " +
                    TipoOggettoDesc);

            SOAP_ACTION = namespace + "GetInterventiApparecchio";
            request = new SoapObject(namespace, "GetInterventiApparecchio");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(strUsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Pin");
            pi1.setValue(strPass);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("SiteKey");
            pi2.setValue(strSiteKey);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("CodiceOggetto");
            pi3.setValue(CodiceOggetto);
            pi3.setType(Long.class);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("TipoOggettoDesc");
            pi4.setValue(TipoOggettoDesc);
            pi4.setType(String.class);
            request.addProperty(pi4);

            SetEnvelope();

            final Thread tUpdateLog = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        androidHttpTransport.debug = true;

                        Result = androidHttpTransport.responseDump;

                        // Any ERRORE tag in the dump reports false with the parsed message. Any
                        // other reply is passed whole with true, SOAP envelope included, for the
                        // screen to parse.
                        if(Result.contains("<ERRORE")){
                            String result = ParseXmlResult(Result);
                            Guasto.RunAfterDownload(result, false);
                        }
                        else{
                            Guasto.RunAfterDownload(Result, true);
                        }


                    } catch (IOException e3) {

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e3);

                        // Every failure path in this method reports the same fixed message instead
                        // of the exception text; the details go only to the log and console.
                        Guasto.RunAfterDownload("Errore non gestiti", false);

                        System.out.println("EX-->" + e3.toString());
                        System.out
                                .println("REQ-->" +
                                        androidHttpTransport.requestDump);
                        System.out
                                .println("RES-->" +
                                        androidHttpTransport.responseDump);

                    } catch (XmlPullParserException e4) {

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e4);

                        Guasto.RunAfterDownload("Errore non gestiti", false);

                        System.out.println("EX-->" + e4.toString());
                        System.out
                                .println("REQ-->" +
                                        androidHttpTransport.requestDump);
                        System.out
                                .println("RES-->" +
                                        androidHttpTransport.responseDump);
                    }
                }
            });
            // avvio tUpdateLog
            tUpdateLog.start();

        } catch (Exception e6) {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e6);

            Guasto.RunAfterDownload("Errore non gestiti", false);

            System.out.println("EX-->" + e6.toString());
            System.out
                    .println("REQ-->" +
                            androidHttpTransport.requestDump);
            System.out
                    .println("RES-->" +
                            androidHttpTransport.responseDump);
        }
    }


    /**
     * Calls WsTime with no parameters and reports to Sincro.ParseServerTime.
     */
    public void GetTimeFromServer() {

        try {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.info("Chiamata metodo WSTime");

            SOAP_ACTION = namespace + "WsTime";

            request = new SoapObject(namespace, "WsTime");

            SetEnvelope();

            final Thread tUpdateLog = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        androidHttpTransport.debug = true;

                        // Written to the shared static field, so a reply from another instance's
                        // thread can replace it before it is printed.
                        Result = androidHttpTransport.responseDump;

                        System.out.println(Result);

                        // There are three outcomes. With no WsTimeResult element, it reports false
                        // with a generic message. If ERRORE is present, it reports false with the
                        // parsed text. Otherwise the full raw dump goes to Sincro with true.
                        if (Result.contains("<WsTimeResult")) {
                            if (Result.contains("<ERRORE")) {
                                String myResult = ParseXmlResult(Result);
                                Sincro.ParseServerTime(myResult, false);
                            } else {
                                Sincro.ParseServerTime(Result, true);
                            }
                        } else
                            Sincro.ParseServerTime("Errore generico", false);

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.info("Fine WsTime");


                    } catch (XmlPullParserException e1) {
                        // una volta recuperata la risposta
                        // la stampo
                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e1);

                        // Unlike the other exceptions, XML pull errors are caught first so the
                        // parser failure is logged on its own; both paths report false with the
                        // exception message.
                        Sincro.ParseServerTime(e1.getMessage(), false);

                        System.out.println("EX-->" + e1.toString());

                        System.out.println("REQ-->" +
                                androidHttpTransport.requestDump);

                        System.out.println("RES-->" +
                                androidHttpTransport.responseDump);
                    } catch (Exception e2) {
                        // una volta recuperata la risposta

                        // la stampo
                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e2);

                        Sincro.ParseServerTime(e2.getMessage(), false);

                        System.out.println("REQ-->" +
                                androidHttpTransport.requestDump);

                        System.out.println("RES-->" +
                                androidHttpTransport.responseDump);

                        System.out.println(Result);

                        System.out.println(e2.toString());
                    }
                }
            });
            // avvio tUpdateLog
            tUpdateLog.start();

        } catch (Exception e1) {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e1);

            Sincro.ParseServerTime(e1.getMessage(), false);

            System.out.println("REQ-->" + androidHttpTransport.requestDump);

            System.out.println("RES-->" + androidHttpTransport.responseDump);

            System.out.println(Result);

            System.out.println(e1.toString());
        }

    }


    /**
     * SOAP_ACTION_PARAM is the operation name itself, and Giorno is sent as a string. IsAutoSyncro
     * picks the receiver: false routes results to Ins.OnThreadResult, and true routes them to
     * Sincro.Inizialize_RunAfterThread.
     */
    public void GetAsoFile(String SOAP_ACTION_PARAM, String strUsrName,
                           String strPass, String strSiteKey, String Giorno, final boolean IsAutoSyncro) {
        try {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.info("Download Aso. Chiamata metodo: " + SOAP_ACTION_PARAM +
                    " Usr: " + strUsrName + " Pwd: ***" + " SK: " +
                    strSiteKey + " Giorno: " + Giorno);

            SOAP_ACTION = namespace + SOAP_ACTION_PARAM;

            request = new SoapObject(namespace, SOAP_ACTION_PARAM);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(strUsrName);
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Pin");
            pi1.setValue(strPass);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("SiteKey");
            pi2.setValue(strSiteKey);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("Giorno");
            pi3.setValue(Giorno);
            pi3.setType(String.class);
            request.addProperty(pi3);

            SetEnvelope();

            final Thread tUpdateLog = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        androidHttpTransport.debug = true;

                        Result = androidHttpTransport.responseDump;

                        // If the dump has no ASO element, no callback is made at all; the dump is
                        // only printed.
                        if (Result.contains("<ASO")) {

                            // Keeps only the ASO element, from its opening tag through its closing
                            // tag; 6 is the length of the closing tag. For a dump ending <ASO
                            // n="1">x</ASO></soap:Body>, Result becomes <ASO n="1">x</ASO>.
                            Result =
                                    Result.substring(Result.indexOf("<ASO"),
                                            Result.indexOf("</ASO>") + 6);

                            // The ERRORE check looks only inside the ASO fragment, so a success
                            // passes just that fragment, without the SOAP envelope.
                            if (Result.contains("<ERRORE")) {
                                String ErrRes = ParseXmlResult(Result);
                                if(!IsAutoSyncro){
                                    Ins.OnThreadResult(false, ErrRes);
                                } else {
                                    Sincro.Inizialize_RunAfterThread(false,
                                            ErrRes);
                                }
                            } else {
                                if(!IsAutoSyncro){
                                    Ins.OnThreadResult(true, Result);
                                } else {
                                    Sincro.Inizialize_RunAfterThread(true,
                                            Result);
                                }

                            }
                        }
                        System.out.println(Result);

                    } catch (XmlPullParserException e2) {
                        // una volta recuperata la risposta
                        // la stampo

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e2);

                        if(!IsAutoSyncro){
                            Ins.OnThreadResult(false, e2.getMessage());
                        } else {
                            Sincro.Inizialize_RunAfterThread(false,
                                    e2.getMessage());
                        }
                        System.out.println("EX-->" + e2.toString());
                        System.out
                                .println("REQ-->" +
                                        androidHttpTransport.requestDump);
                        System.out
                                .println("RES-->" +
                                        androidHttpTransport.responseDump);
                    } catch (Exception e2) {

                        Logger log =
                                LoggerFactory.getLogger(MainMenu.class);
                        log.error("errore", e2);

                        // in caso di timeout sostituiamo il messaggio di errore
                        // con uno gestito apposta

                        String messverr = (e2.getMessage() != null) ? e2.getMessage() : "";
                        // A timeout is replaced by a fixed readable message. Any other exception
                        // keeps its own message, or an empty string when it has none.
                        if (e2 instanceof SocketTimeoutException) {
                            messverr = "Timeout raggiunto: il server ha impiegato troppo tempo a rispondere";
                        }

                        if(!IsAutoSyncro){
                            Ins.OnThreadResult(false, messverr);
                        } else {
                            Sincro.Inizialize_RunAfterThread(false,
                                    messverr);
                        }
                        System.out
                                .println("REQ-->" +
                                        androidHttpTransport.requestDump);

                        System.out
                                .println("RES-->" +
                                        androidHttpTransport.responseDump);

                        System.out.println(Result);

                        System.out.println(e2.toString());
                    }
                }
            });
            // avvio tUpdateLog
            tUpdateLog.start();

        } catch (Exception e1) {

            Logger log =
                    LoggerFactory.getLogger(MainMenu.class);
            log.error("errore", e1);

            if(!IsAutoSyncro){
                Ins.OnThreadResult(true, e1.getMessage());
            } else {
                Sincro.Inizialize_RunAfterThread(false, e1.getMessage());
            }

        } // catch webservice EX


    }

    /**
     * Estrae dalla risposta XML il testo del nodo OK o, in sua assenza, del nodo ERRORE.
     *
     * @param xmlRecords risposta XML del webservice
     * @return il testo estratto, oppure un messaggio predefinito
     */

    public String ParseXmlResult(String xmlRecords) {
        // A local variable that hides the static Result, so parsing never changes the shared
        // field. It is returned as is when neither node exists or parsing fails.
        String Result = "Nessun risultato gestito";

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are left as nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            // The XML goes through a temporary file at a fixed path from SdkTarget30, so
            // concurrent calls share that path. The file is deleted only after a successful parse.
            File f = SdkTarget30.getFile(SdkTarget30.TEMP_RESULT_FILE);
            FileWriter fw = new FileWriter(f);
            fw.write(xmlRecords);
            fw.close();

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(f);
            // Merges adjacent text nodes so getTextContent returns each message as one piece.
            doc.getDocumentElement().normalize();
            f.delete();

            // controllo errori
            if (doc.getElementsByTagName("ERRORE").item(0) != null) {
                Result = doc.getElementsByTagName("ERRORE").item(0).getTextContent();
            }
            // OK is checked after ERRORE, so when both exist the OK text wins; only the first node
            // with each name counts.
            if (doc.getElementsByTagName("OK").item(0) != null) {
                Result = doc.getElementsByTagName("OK").item(0).getTextContent();
            }


        } catch (ParserConfigurationException e) {
            // Configuration, parse and file errors are printed and fall through to the default
            // message, so callers always get a non-null string.
            System.out.println(e.getMessage());
        } catch (SAXException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return Result;
    }

    public String GetSingleLoc(String strUsrName, String strPass,
                               String strSiteKey, String LocTable, long LocId) {
        return "";
    }


}
