/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (obfuscated names): the envelope of one SOAP
 * call, with its request object and its response.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope extends org.ksoap2.SoapEnvelope {
    /** version: the SOAP version (110 is SOAP 1.1, 120 is 1.2); the stand-in writes one envelope form for both. */
    public SoapSerializationEnvelope(int version) {
    }

    /**
     * Sets the request object (setOutputSoapObject).
     */
    public void a(Object soapObject) {
        b = soapObject;
    }

    /**
     * The result (getResponse): the response element's single value, or all of it when it holds
     * several; null when there is none.
     */
    public Object a() {
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.l_() == 0) {
            return null;
        }
        return response.l_() == 1 ? response.a_(0) : response;
    }
}
