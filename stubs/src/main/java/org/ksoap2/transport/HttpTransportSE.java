// Stand-in for ksoap2-android (served by no registry here): only what com.cyvevik.biz.WebService uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP envelope to one URL over java.net.HttpURLConnection. */
public class HttpTransportSE {

    private static final int TIMEOUT_MS = 15000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends {@code envelope.bodyOut} with the given SOAPAction header and parses the reply into
     * {@code envelope.bodyIn}. An HTTP error or a SOAP Fault throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A .NET service reports a SOAP Fault with status 500: parse it for its message.
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    try (InputStream in = err) {
                        envelope.parseResponse(in);
                    } catch (XmlPullParserException | RuntimeException ignored) {
                        // not a SOAP document
                    } finally {
                        envelope.bodyIn = null;
                    }
                }
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                envelope.parseResponse(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
