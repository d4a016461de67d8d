// Stand-in for the ksoap2-android library (not on any registry): POSTs a SOAP 1.2 envelope over HttpURLConnection and keeps the raw texts.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** requestDump and responseDump are filled only when debug is true. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * A SOAP fault (HTTP 500) is returned normally with its body in responseDump; any other HTTP
     * error and any connection failure throw IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        // The envelope is always SOAP 1.2, whatever envelope.version holds, unlike ksoap2, which
        // writes a SOAP 1.1 envelope for the older versions.
        String richiesta = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + ((SoapObject) envelope.bodyOut).toXml()
                + "</soap12:Body></soap12:Envelope>";
        requestDump = debug ? richiesta : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
            byte[] corpo = richiesta.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(corpo.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(corpo);
            }

            int code = connection.getResponseCode();
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream risposta = new ByteArrayOutputStream();
            if (is != null) {
                try (InputStream in = is) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; )
                        risposta.write(buf, 0, n);
                }
            }
            // The response is only kept as text and never parsed into the envelope, unlike
            // ksoap2's call, which reads the reply, faults included, into envelope.bodyIn.
            if (debug)
                responseDump = risposta.toString("UTF-8");
            if (code >= 400 && code != HttpURLConnection.HTTP_INTERNAL_ERROR)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }
}
