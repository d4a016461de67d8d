/*
 * An AsyncTask that calls one of two SOAP 1.2 operations, CodeRead or CodeAsk, depending on
 * whether the fifth parameter is null. Each operation builds its request from string arguments and
 * uses SetEnvelope to wrap it and create a 60-second transport to url. It then stores the raw
 * response dump in the static Result and returns it, so onPostExecute and any other reader get the
 * same text. Failures are not thrown: they become a small ERRORE XML fragment. Because Result is
 * static, all instances share it and the last call to finish overwrites it.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GestioneAutorizzazioni extends AsyncTask<String, Void, String> {

    String SOAP_ACTION;
    HttpTransportSE androidHttpTransport;
    private String namespace = "http://cash20.service.example/";
    SoapSerializationEnvelope envelope;
    public String url = "";
    private boolean mixedContent = false;
    SoapObject request = null;
    SoapObject objMessages = null;
    /**
     * Shared by every instance and written by both operations, so it holds the result of whichever
     * call finished last.
     */
    public static String Result = "";

    @Override
    protected String doInBackground(String... params) {
        // params needs at least five entries, in the order user name, PIN, site key, request code
        // and code id.
        String userName = params[0];
        String pin = params[1];
        String siteKey = params[2];
        String codiceRichiesta = params[3];
        String codeId = params[4];
        String resultSoap = null;
        // For example execute(u, p, k, c, null) runs CodeRead, while any non-null codeId, even an
        // empty one, runs CodeAsk with c as the code value.
        if (codeId == null) {
            resultSoap = codeRead(userName, pin, siteKey, codiceRichiesta);
        } else
            resultSoap = codeAsk(userName, pin, siteKey, codiceRichiesta, codeId);
        return resultSoap;
    }

    /** Set Envelope for SOAP Request */
    protected void SetEnvelope() throws XmlPullParserException {
        try {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Uses url as it stands now, so url must be assigned before execute.
            androidHttpTransport = new HttpTransportSE(url, 60 * 1000);
            androidHttpTransport.debug = true;

        } catch (Exception e) {

            System.out.println("Soap Exception---->>>" + e.toString());

        }

    }

    /** Call CodeRead method of web service */
    public String codeRead(String UsrName, String Pin, String SiteKey, String CodiceRichiesta) {
        SOAP_ACTION = namespace + "CodeRead";
        request = new SoapObject(namespace, "CodeRead");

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

        PropertyInfo codiceRichiestaProperty = new PropertyInfo();
        codiceRichiestaProperty.setName("CodiceRichiesta");
        codiceRichiestaProperty.setValue(CodiceRichiesta);
        codiceRichiestaProperty.setType(String.class);
        request.addProperty(codiceRichiestaProperty);

        try {
            // Called after the request properties are added, because the envelope captures the
            // request object.
            SetEnvelope();
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Result = androidHttpTransport.responseDump;
        } catch (XmlPullParserException e) {
            // Errors are returned as ERRORE fragments, in the same form as a service error,
            // instead of propagating out of doInBackground.
            Result = "<ERRORE>XmlPullParserException</ERRORE>";
        } catch (Exception e) {
            Result = "<ERRORE>Errore generico</ERRORE>";
        }
        return Result;
    }

    /** Call CodeAsk method of web service */
    public String codeAsk(String UsrName, String Pin, String SiteKey, String CodeCode, String CodeId) {
        SOAP_ACTION = namespace + "CodeAsk";
        request = new SoapObject(namespace, "CodeAsk");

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

        // CodeAsk does not send the code and code id as separate properties; they travel inside
        // the XML string sent as CodeData.
        String xml_data = getXmlData(CodeCode, CodeId);

        PropertyInfo codeDataProperty = new PropertyInfo();
        codeDataProperty.setName("CodeData");
        codeDataProperty.setValue(xml_data);
        codeDataProperty.setType(String.class);
        request.addProperty(codeDataProperty);

        try {
            SetEnvelope();
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Result = androidHttpTransport.responseDump;
        } catch (XmlPullParserException e) {
            Result = "<ERRORE>XmlPullParserException</ERRORE>";
        } catch (Exception e) {
            Result = "<ERRORE>Errore generico</ERRORE>";
        }

        return Result;
    }

    private static String getXmlData(String CodeCode, String CodeId) {
        String version = "";
        // The version stays empty when there is no application context or the package lookup
        // fails.
        if (Costanti.applicationContext != null) {
            PackageManager pm = Costanti.applicationContext.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(Costanti.applicationContext.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // version stays empty
            }
        }

        // For example CodeCode "A1", CodeId "7" and version "2.0" give
        // <AUTHCODE><C>A1</C><I>7</I><D>Android</D><V>2.0</V></AUTHCODE>, with the values inserted
        // as they are.
        String data = "<AUTHCODE><C>" + CodeCode + "</C><I>" + CodeId + "</I><D>Android</D><V>" + version + "</V></AUTHCODE>";
        return data;
    }
}
