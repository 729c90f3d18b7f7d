// Stand-in for ksoap2-android (not on Maven Central): a SOAP envelope with its outgoing and incoming body.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
