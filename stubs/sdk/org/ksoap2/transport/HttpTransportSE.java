/*
 * Stand-in for the ksoap2 library: posts the envelope to the service and reads its reply.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        // Only a SoapSerializationEnvelope works here; any other SoapEnvelope fails this cast,
        // though ksoap2 takes any SoapEnvelope.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] body = env.write().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("SOAPAction", soapAction);
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            reply.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        env.bodyIn = parse(reply.toByteArray());
    }

    /**
     * The body's first element is the method's response (or a Fault); the text of its only child
     * element is the result.
     */
    private static Object parse(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("not a SOAP reply: " + e.getMessage());
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element response = body == null ? null : firstChild(body, null);
        if (response == null) {
            throw new IOException("SOAP reply without a body");
        }
        if ("Fault".equals(response.getLocalName())) {
            Element reason = firstChild(response, "faultstring");
            return new SoapFault(reason == null ? "SOAP fault" : reason.getTextContent());
        }
        Element result = firstChild(response, null);
        // Gives the result's text as a String, or null, where ksoap2 gives a SoapPrimitive or
        // SoapObject; a complex result's nested fields run together into one string here.
        return result == null ? null : result.getTextContent();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
