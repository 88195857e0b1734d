/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: the envelope of one SOAP
 * call, with its request object and its response.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** version: the SOAP version (110 is SOAP 1.1, 120 is 1.2); the stand-in writes one envelope form for both. */
    public SoapSerializationEnvelope(int version) {
    }

    /**
     * Sets the request object.
     */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The result: the response element's single value, or all of it when it holds
     * several; null when there is none.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        return response.getPropertyCount() == 1 ? response.getProperty(0) : response;
    }
}
