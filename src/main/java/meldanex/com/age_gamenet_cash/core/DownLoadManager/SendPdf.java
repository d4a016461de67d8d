/*
 * Sends a document and an image to the PrintReceipt SOAP operation for the current locale and
 * returns the raw reply. send builds the request from its arguments plus the id and email of
 * Costanti.curLocale, SetEnvelope wraps it, and the call then runs on the caller's thread. Any
 * failure along the way makes send return null.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.model.Costanti;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SendPdf {

    public static String Result = "";
    private static final String METHOD = "PrintReceipt";
    private final String namespace = "http://service.example/";
    public String url = "";
    SoapObject request = null;
    SoapObject objMessages = null;
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    String SOAP_ACTION;

    protected void SetEnvelope() throws XmlPullParserException {
        try {
            // VER12 selects SOAP 1.2. The timeout below is 60 * 1000 ms = 60 s.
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
     * Blocks the calling thread until the service answers or the 60 s timeout passes, so it
     * belongs off the Android main thread. It returns the raw response dump, or null on any
     * failure, without telling failure kinds apart. Costanti.curLocale must be set first, since
     * LocaleId and email are read from it.
     */
    public String send(String document, String image, String UsrName, String Pin, String SiteKey) {
        String result = null;
        try {
            try {
                // The same text as namespace followed by METHOD; the two must stay in step for the
                // service to match the action.
                SOAP_ACTION = "http://service.example/" + METHOD;
                request = new SoapObject(namespace, METHOD);

                PropertyInfo pi = new PropertyInfo();
                pi.setName("UsrName");
                pi.setValue(UsrName);
                pi.setType(String.class);
                request.addProperty(pi);

                PropertyInfo pi1 = new PropertyInfo();
                pi1.setName("Pin");
                pi1.setValue(Pin);
                pi1.setType(String.class);
                request.addProperty(pi1);

                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("SiteKey");
                pi2.setValue(SiteKey);
                pi2.setType(String.class);
                request.addProperty(pi2);

                PropertyInfo pi3 = new PropertyInfo();
                pi3.setName("LocaleId");
                // IdDb is turned into text with String.valueOf because every property is declared
                // as a String.
                pi3.setValue(String.valueOf(Costanti.curLocale.IdDb));
                pi3.setType(String.class);
                request.addProperty(pi3);

                PropertyInfo pi4 = new PropertyInfo();
                pi4.setName("email");
                pi4.setValue(Costanti.curLocale.Email);
                pi4.setType(String.class);
                request.addProperty(pi4);

                PropertyInfo pi5 = new PropertyInfo();
                pi5.setName("Document");
                pi5.setValue(document);
                pi5.setType(String.class);
                request.addProperty(pi5);

                PropertyInfo pi6 = new PropertyInfo();
                pi6.setName("Image");
                pi6.setValue(image);
                pi6.setType(String.class);
                request.addProperty(pi6);

                SetEnvelope();
            } catch (XmlPullParserException e) {
                System.out.println("EX-->" + e.toString());
                System.out.println("REQ-->" + androidHttpTransport.requestDump);
                return null;
            }

            try {
                // The debug flag set in SetEnvelope is what makes responseDump hold the reply text
                // read next.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                result = androidHttpTransport.responseDump;
                return result;
            } catch (IOException e) {
                return null;

            } catch (XmlPullParserException e) {
                return null;

            }

        } catch (Exception e) {
            System.out.println("REQ-->" + androidHttpTransport.requestDump);
            System.out.println(Result);
            return null;

        }

    }

}
