// Stand-in for ksoap2-android (served by no registry here): only what com.cyvevik.biz.WebService uses.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/** A SOAP envelope: the outgoing body, the parsed incoming body and the SOAP version. */
public abstract class SoapEnvelope {

    /** SOAP 1.0, written with the SOAP 1.1 envelope namespace {@link #ENV}. */
    public static final int VER10 = 100;
    /** Envelope namespace of SOAP 1.1. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    /**
     * Only the version is stored; the library also sets its namespace fields from it.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document for {@link #bodyOut}. */
    public abstract String createRequest();

    /** Reads a reply document into {@link #bodyIn}; a SOAP Fault becomes an IOException. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
