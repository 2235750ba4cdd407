package com.raldevik.nanoagent.utils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * Contains byte manipulation functions
 */
public final class ByteUtils {

    /**
     * Message texts for the null-argument errors thrown by transcode are looked up here by key.
     */
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    private static final String CLASS_NAME = "com.raldevik.nanoagent.Utils";
    private static Logger logger = APLogManager.getLogger(CLASS_NAME);

    private ByteUtils() {
    }

    /**
     * Returns the bytes from this String<br>
     *
     * @param content the String to get the bytes from
     * @param encoding the encoding used to convert the bytes, UTF-8 if null
     *
     * @return bytes the bytes as an array of bytes
     * @exception ObserverRuntimeException if the encoding is not supported
     */
    public static byte[] getBytesFromString(String content, String encoding) {
        // A null content throws NullPointerException here; only the encoding falls back to a
        // default.
        byte[] bytes;

        if(encoding == null) {
            encoding = "UTF-8";
        }

        // An unknown charset name is logged and rethrown unchecked, so callers need no throws
        // clause.
        try {
            bytes = content.getBytes(encoding);
        } catch(UnsupportedEncodingException e) {
            String msg = "Failed converting a String into bytes using charset " + encoding;
            logger.warning(msg);
            throw new ObserverRuntimeException(msg, e);
        }
            
        return bytes;
    }

    /**
     * Returns the bytes from this String<br>
     * using UTF-8 encoding
     *
     * @param content the String to get the bytes from
     *
     * @return byte[] the bytes of the String
     */
    public static byte[] getBytesFromString(String content) {
        return getBytesFromString(content, null);
    }
    

    /**
     * Transcodes a array from one encoding to another.
     * @param input the byte array to encode
     * @param oldEncoding the old encoding of byte[] input.
     * @param encoding The new encoding for the byte[] result.
     * @return :a byte[] resultant array
     */
    public static byte[] transcode(byte[] input, String oldEncoding, String encoding)
        throws IOException
    {
        if ((oldEncoding == null) || (encoding == null))
        {
            throw new NullPointerException(errors.getTextStrict("transcode-encoding-null",
                                                                new Object[]{oldEncoding, encoding}));
        }

        if (input == null)
        {
            throw new NullPointerException(errors.getTextStrict("transcode-input-array-null"));
        }

        // Names are compared case-sensitively, so "utf-8" and "UTF-8" still go through a full
        // decode and encode. An equal pair returns the same array object, not a copy.
        if (oldEncoding.equals(encoding))
        {
            return input;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(input);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // An unsupported charset name fails here with UnsupportedEncodingException, an
        // IOException. Characters that cannot be decoded or encoded become replacement characters.
        Reader reader = new InputStreamReader(is, oldEncoding);
        Writer writer = new OutputStreamWriter(os, encoding);

        char[] buf = new char[1024];
        int n = 0;
        while ((n = reader.read(buf)) != -1)
        {
            writer.write(buf, 0, n);
        }
        // OutputStreamWriter holds encoded bytes back, so without this flush toByteArray would
        // lose the tail of the output.
        writer.flush();

        return os.toByteArray();
    }

}
