// Stand-in for ksoap2-android (served by no registry here): only what com.cyvevik.biz.WebService uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Writes a SoapObject as a SOAP 1.1 request and reads the reply body back into SoapObjects. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** True: parameters are written in the method's namespace (as .NET services expect). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Property 0 of the reply element, or null when the reply holds no result. */
    public Object getResponse() {
        // Only property 0 is returned. ksoap would also throw a SoapFault held in bodyIn here, but
        // this stub never stores one, because parseResponse throws instead.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    @Override
    public String createRequest() {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? rpc.getName() : "n0:" + rpc.getName();
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(rpc.getNamespace())).append("\">");
        for (int i = 0; i < rpc.getPropertyCount(); i++) {
            String name = rpc.getPropertyName(i);
            Object value = rpc.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\" />");
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (!(p.nextTag() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace())
                && "Body".equals(p.getName()))) {
            skip(p); // e.g. a soap:Header
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            throw new IOException("empty SOAP body");
        }
        String ns = p.getNamespace();
        String name = p.getName();
        Object body = readElement(p);
        if (ENV.equals(ns) && "Fault".equals(name)) {
            String text = body.toString();
            if (body instanceof SoapObject) {
                SoapObject fault = (SoapObject) body;
                for (int i = 0; i < fault.getPropertyCount(); i++) {
                    if ("faultstring".equals(fault.getPropertyName(i))) {
                        text = String.valueOf(fault.getProperty(i));
                    }
                }
            }
            // Throws a plain IOException carrying the faultstring, where ksoap throws SoapFault, a
            // subclass of IOException.
            throw new IOException("SOAP Fault: " + text);
        }
        if (body instanceof SoapObject) {
            bodyIn = body;
        } else { // a reply element holding bare text: keep it as its single property
            bodyIn = new SoapObject(ns, name).addProperty(name, body);
        }
    }

    /** Reads the element at the parser's START_TAG, up to and including its END_TAG. */
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        // Attributes are ignored, xsi:type included, while ksoap uses xsi:type to choose the class
        // of the value.
        SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        int event;
        while ((event = p.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                children = true;
                String child = p.getName();
                obj.addProperty(child, readElement(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return children || text.length() == 0 ? obj : text.toString();
    }

    private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        if (p.getEventType() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("no SOAP Body");
        }
        readElement(p);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
