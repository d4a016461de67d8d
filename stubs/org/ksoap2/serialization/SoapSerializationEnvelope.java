// Stand-in for the ksoap2-android library (not on any registry): envelope carrying the request SoapObject; always written as SOAP 1.2, .NET style.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Ignored in this stub; ksoap2 reads it when writing the body's namespaces.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }
}
