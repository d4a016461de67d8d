// Stand-in for the ksoap2-android library (not on any registry): envelope base holding the SOAP version and the outgoing body.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;

    public int version;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
