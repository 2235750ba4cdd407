// Stand-in for the maker's resource lookup: a class-path resource as a stream or as UTF-8 text, or null.
package com.raldevik.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Resources {
    private Resources() {
    }

    /**
     * Looks name up as a path from the root of the class loader of anchor, then relative to the
     * package of anchor, then through the thread's context class loader; null when none has it.
     */
    public static InputStream getResourceAsStream(String name, Class anchor) {
        ClassLoader cl = anchor.getClassLoader() != null ? anchor.getClassLoader() : ClassLoader.getSystemClassLoader();
        InputStream is = cl.getResourceAsStream(name);
        if (is == null)
            is = anchor.getResourceAsStream(name);
        if (is == null && Thread.currentThread().getContextClassLoader() != null)
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        return is;
    }

    public static String getResourceAsString(String name, Class anchor) throws IOException {
        InputStream is = getResourceAsStream(name, anchor);
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0;)
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }
}
