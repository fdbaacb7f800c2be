/*
 * Stand-in for the ksoap2 library: writes the request body and holds the reply's result text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read here; write always produces the same layout.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The text of the reply's result element, or null when the reply had none.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    /**
     * The SOAP 1.1 request, as .NET services read it: each property a child of the method
     * element, in the method's namespace.
     */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sb.append("<v:Header /><v:Body>");
        sb.append("<").append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace()))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
            // Every value goes as d:string text, unlike ksoap2's typed mapping.
            sb.append("<").append(p.getKey()).append(" i:type=\"d:string\">")
                    .append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append(">");
        }
        sb.append("</").append(request.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
