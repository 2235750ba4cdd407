/*
 * An input stream that never yields data: each read rethrows the stored throwable, as is when it
 * is an IOException, otherwise wrapped in a RuntimeException.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import java.io.IOException;
import java.io.InputStream;

public class JaxrsFaultStream extends InputStream {

    private Throwable exception;

    public JaxrsFaultStream (Throwable e) {
        exception = e;
    }

    @Override
    public int read() throws IOException {
        if (exception instanceof IOException) throw (IOException)exception;
        throw new RuntimeException(exception);
    }

}
