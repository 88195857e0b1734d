/*
 * Stand-in for ksoap2's ServiceConnection (obfuscated names): the HTTP connection a transport
 * sends its request over.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
    /** Disconnects. */
    void a() throws IOException;

    /** Sets the request method. */
    void a(String requestMethod) throws IOException;

    /** Sets a request header. */
    void a(String key, String value) throws IOException;

    /** The error body after a failed response. */
    InputStream b();

    /** The response headers. */
    List c() throws IOException;

    /** The response body. */
    InputStream d() throws IOException;

    /** The request body. */
    OutputStream e() throws IOException;
}
