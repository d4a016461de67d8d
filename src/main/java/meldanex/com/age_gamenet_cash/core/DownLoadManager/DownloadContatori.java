/*
 * Calls the GetContatoriDataGate SOAP 1.2 operation at the endpoint in url and reports the outcome
 * through a ContatoriListener callback. getContatoriDataGate builds the request from five string
 * parameters, and SetEnvelope wraps that request and opens a transport. The raw response is then
 * passed to ParseXmlResult, which turns it into the text the listener receives. The request,
 * envelope and transport are instance fields that every call replaces, so url must be set first
 * and one instance serves one call at a time.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.Activities.Introduzione;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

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
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadContatori {

	private static final String METHOD = "GetContatoriDataGate";
	private String SOAP_ACTION;
	HttpTransportSE androidHttpTransport;
	private final String namespace = "http://cash20.service.example/";
	SoapSerializationEnvelope envelope;
	/**
	 * Read by SetEnvelope at call time, so it must be assigned before getContatoriDataGate runs.
	 */
	public String url = "";
	public String result = "";
	SoapObject request = null;
	SoapObject objMessages = null;
	/**
	 * Receives every outcome synchronously, on the thread that called getContatoriDataGate, as a
	 * success flag plus text.
	 */
	private ContatoriListener checkContatori;

	public interface ContatoriListener {
		public void runAfterThread(boolean checkSuccefull, String result);
	}

	public DownloadContatori(ContatoriListener checkContatori) {
		super();
		this.checkContatori = checkContatori;
	}

	/** Set Envelope for SOAP Request */
	protected void SetEnvelope() throws XmlPullParserException {
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Timeout of 60 * 1000 = 60000 ms.
			androidHttpTransport = new HttpTransportSE(url, 60 * 1000);
			// Debug mode makes the transport keep requestDump and responseDump, and the code below
			// reads responseDump as the raw reply.
			androidHttpTransport.debug = true;
		} catch (Exception e) {
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}

	public void getContatoriDataGate(String UsrName, String Pin, String SiteKey, String IdLocale) {
		// Sends CodeId as an empty string rather than leaving it out, so the service always
		// receives all five parameters.
		getContatoriDataGate(UsrName, Pin, SiteKey, IdLocale, "");
	}

	/** Call getContatoriDataGate method of web service */
	public void getContatoriDataGate(String UsrName, String Pin, String SiteKey, String IdLocale, String CodeId) {
		String res = "";
		try {
			SOAP_ACTION = namespace + METHOD;
			request = new SoapObject(namespace, METHOD);

			PropertyInfo userNameProperty = new PropertyInfo();
			userNameProperty.setName("UsrName");
			userNameProperty.setValue(UsrName);
			userNameProperty.setType(String.class);
			request.addProperty(userNameProperty);

			PropertyInfo pinProperty = new PropertyInfo();
			pinProperty.setName("Pin");
			pinProperty.setValue(Pin);
			pinProperty.setType(String.class);
			request.addProperty(pinProperty);

			PropertyInfo siteKeyProperty = new PropertyInfo();
			siteKeyProperty.setName("SiteKey");
			siteKeyProperty.setValue(SiteKey);
			siteKeyProperty.setType(String.class);
			request.addProperty(siteKeyProperty);

			PropertyInfo idLocaleProperty = new PropertyInfo();
			idLocaleProperty.setName("IdLocale");
			idLocaleProperty.setValue(IdLocale);
			idLocaleProperty.setType(String.class);
			request.addProperty(idLocaleProperty);

			PropertyInfo codeIdProperty = new PropertyInfo();
			codeIdProperty.setName("CodeId");
			codeIdProperty.setValue(CodeId);
			codeIdProperty.setType(String.class);
			request.addProperty(codeIdProperty);

			// Must run after the request is built, because the envelope captures the request
			// object at this point.
			SetEnvelope();

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				res = androidHttpTransport.responseDump;
				// xml_res is the whole response when it holds the response element; otherwise it
				// is the first ERRORE text or the default message.
				String xml_res = ParseXmlResult(res);
				// Success is decided by a substring test on the raw dump, not by the parsed
				// result.
				if (res.contains("GetContatoriDataGateResponse")) {
					checkContatori.runAfterThread(true, xml_res);
				} else
					checkContatori.runAfterThread(false, xml_res);
			} catch (IOException e) {
				// The exception message may be null, so listeners can receive a null result.
				checkContatori.runAfterThread(false, e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				checkContatori.runAfterThread(false, e.getMessage());
				e.printStackTrace();
			}
		} catch (XmlPullParserException e) {
			LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("EX-->" + e.toString());
			System.out.println("REQ-->" + androidHttpTransport.requestDump);

			checkContatori.runAfterThread(false, e.getMessage());
		} catch (Exception e) {
			LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("REQ-->" + androidHttpTransport.requestDump);
			System.out.println(res);
			checkContatori.runAfterThread(true, e.getMessage());
		}
	}

	public String ParseXmlResult(String xmlResult) {
		// Returned unchanged when the reply has neither element or when parsing fails, because
		// each catch only prints.
		String defaultResult = "Nessun risultato gestito";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the response comes from the network: refuse DOCTYPE / entity expansion
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Fallback for parsers that reject the feature, so that at least entity references
				// are not expanded.
				dbf.setExpandEntityReferences(false);
			}
			// The reply is written to a temporary file and parsed from that file, and the file is
			// deleted only after a successful parse.
			File target = SdkTarget30.getFile(SdkTarget30.TEMP_RESULT_FILE);
			FileWriter fw = new FileWriter(target);
			fw.write(xmlResult);
			fw.close();

			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(target);
			doc.getDocumentElement().normalize();
			target.delete();

			if (doc.getElementsByTagName("ERRORE").item(0) != null) {
				defaultResult = doc.getElementsByTagName("ERRORE").item(0).getTextContent();
			}

			// Checked after ERRORE, so when both elements are present the whole response wins over
			// the error text.
			if (doc.getElementsByTagName("GetContatoriDataGateResponse").item(0) != null) {
				defaultResult = xmlResult;
			}
		} catch (ParserConfigurationException e) {
			System.out.println(e.getMessage());
		} catch (SAXException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return defaultResult;
	}
}
