/*
 * Background task that makes one Ping SOAP call to the default gateway. doInBackground takes the
 * gateway url and site key from ClsLocalSetting, the user credentials from Costanti.curUtente and
 * the ping text from its first argument, builds the request, and setEnvelope then wraps it in a
 * SOAP 1.2 envelope and HTTP transport before the call. The task returns null in every case and
 * passes nothing on from the reply.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncSendPing extends AsyncTask<String,Void,Void> {

    /**
     * Used both as the request element name and, appended to NAMESPACE, as the SOAP action.
     */
    private final static String METHDO = "Ping";

    private Context context;

    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;

    private final String NAMESPACE = "http://soap.gateway.example/";
    private String soapAction = "";

    /**
     * request must be built before setEnvelope runs, because the envelope takes it as its output
     * object.
     */
    SoapObject request = null,objMessages=null;

    private String url="";      //url da chiamare.

    // costruttore
    public AsyncSendPing(Context con){
        context = con;
    }

    @Override
    protected Void doInBackground(String... param) {
        ClsLocalSetting CLSsetting = new ClsLocalSetting();

        //se non ho una gateway di default non posso proseguire
        ClsGateway lastGW = CLSsetting.GetDefaultGw(context);
        if(lastGW.url.isEmpty())return null;

        //path e parametri di connessione ------------------------------
        url = lastGW.url+"moneygate/cash20.asmx"; /// url del sito
        String Site_PCode = lastGW.SK; //  site key
        String USR_Code = Costanti.curUtente.remoteId; // utente per ouath
        String USR_PIN = Costanti.curUtente.remotePWD; // pin utente per oauth

        //parametri specifici della query e conn. -------------------------
        try {
            soapAction = NAMESPACE + METHDO;
            request = new SoapObject( NAMESPACE, METHDO);


            PropertyInfo pi = new PropertyInfo();
            pi.setName("UsrName");
            pi.setValue(USR_Code);
            pi.setType(String.class);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Pin");
            pi2.setValue(USR_PIN);
            pi2.setType(String.class);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("SiteKey");
            pi3.setValue(Site_PCode);
            pi3.setType(String.class);

            PropertyInfo pingData = new PropertyInfo();
            pingData.setName("PingData");
            // Needs at least one argument; with none, the index error is caught below and nothing
            // is sent.
            pingData.setValue(param[0]);
            pingData.setType(String.class);

            // Properties go into the request in this order, which is the order they appear in the
            // SOAP body.
            request.addProperty(pi);
            request.addProperty(pi2);
            request.addProperty(pi3);
            request.addProperty(pingData);

            setEnvelope();
            // This blocks until the reply arrives or the 60-second timeout set in setEnvelope
            // expires, which is why it runs in doInBackground.
            androidHttpTransport.call(soapAction, envelope);
            String resultstring = androidHttpTransport.responseDump;
        }catch (Exception e){}

        return null;
    }

    // set envelope e trasporto.
    protected void setEnvelope() throws XmlPullParserException {
        try {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // Switches ksoap2 to its .NET compatibility mode, matching the .asmx service it calls.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(url,60000);
            // With debug on, the transport keeps the raw reply text, which doInBackground reads
            // from responseDump.
            androidHttpTransport.debug = true;
        }catch (Exception e){
        }
    }

}
