/*
 * Stand-in for ksoap2's ServiceConnection: the HTTP connection a transport
 * sends its request over.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
    /** Disconnects. */
    void disconnect() throws IOException;

    /** Sets the request method. */
    void setRequestMethod(String requestMethod) throws IOException;

    /** Sets a request header. */
    void setRequestProperty(String key, String value) throws IOException;

    /** The error body after a failed response. */
    InputStream getErrorStream();

    /** The response headers. */
    List getResponseProperties() throws IOException;

    /** The response body. */
    InputStream openInputStream() throws IOException;

    /** The request body. */
    OutputStream openOutputStream() throws IOException;
}
