// Stand-in for ksoap2-android (not on Maven Central): an envelope whose body is a SoapObject.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the reply body, or null when there is none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.values.isEmpty() ? null : body.getProperty(0);
    }
}
