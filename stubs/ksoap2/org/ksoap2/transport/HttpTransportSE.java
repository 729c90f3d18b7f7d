// Stand-in for ksoap2-android (not on Maven Central): posts the envelope over HTTP with its SOAPAction
// and reads the first element of the reply's Body back into bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject out = (SoapObject) envelope.bodyOut;
        // This stub always writes the SOAP 1.1 namespace and never reads envelope.version, whereas
        // ksoap2 picks the namespace from the version.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Body><n0:").append(out.name)
                .append(" xmlns:n0=\"").append(escape(out.namespace)).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            xml.append("<n0:").append(out.getPropertyName(i)).append('>')
                    .append(escape(String.valueOf(out.getProperty(i))))
                    .append("</n0:").append(out.getPropertyName(i)).append('>');
        }
        xml.append("</n0:").append(out.name).append("></v:Body></v:Envelope>");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        OutputStream os = connection.getOutputStream();
        os.write(xml.toString().getBytes("UTF-8"));
        os.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream is = connection.getInputStream();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList bodies = factory.newDocumentBuilder().parse(is).getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
        is.close();
        Element reply = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
        if (reply == null) {
            throw new IOException("no SOAP body");
        }
        // Each child element becomes a string property with only its text, so nested elements are
        // flattened and a Fault reads like any reply; ksoap2 builds nested values and a SoapFault.
        SoapObject in = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
        for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.addProperty(n.getLocalName(), n.getTextContent());
            }
        }
        envelope.bodyIn = in;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
