/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
 * It posts a real SOAP 1.1 request over HTTP and reads the result text of the reply.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
