package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XSLTFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Holds message content as two facets, raw bytes and a parsed document. Either facet is built
 * lazily from the other, and each setter clears the opposite facet so the two never hold different
 * content.
 */
public class MessageContentBase implements IMessageContent {

    
    // Logger
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.PROCESSING);

    /**
     * static singleton
     */
    public static final IMessageContent EMPTY_CONTENT = new MessageContentBase(new byte[0], "UTF-8");

    /**
     * Content facets; read them through getBytesContent() or
     * getDocumentContent().
     */
    protected byte[] bytes;
    /**
     * Null until getDocumentContent parses the bytes or setDocumentContent supplies a document.
     */
    protected DocumentInstance doc;
    /**
     * Charset of the bytes facet. It is only changed together with the bytes.
     */
    protected String encoding;

    /**
     * Parser features used when building the document from the bytes.
     */
    private ParserFeatures parserFeatures = ParserFeatures.AP_INCREMENTAL;

	/**
     * Constructs an instance of {@link IMessageContent}
     * around an existing byte array.
     *
     * @param content  the content of the message expressed as a a bytes array
     * @param enc      the charset encoding for the bytes
     */
    public MessageContentBase(byte[] content, String enc) {
        // An empty array is accepted, and EMPTY_CONTENT is built from one. Only null is rejected.
        if (null == content) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("byte array content"));
        }
        if (null == enc) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("encoding"));
        }

        // The caller's array is kept, not copied, so later changes to it show in this content.
        bytes = content;
        encoding = enc;
    }

    /**
     * Constructs an instance of {@link MessageContentBase}
     * around an existing {@link String}.
     *
     * @param content  the content of the message expressed as a Java String.
     *                 The will be used as the bytes content and will be
     *                 encoded under the UTF-8 code page.
     */
    public MessageContentBase(String content) {
        if (null == content) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("string content"));
        }
        // The encoding is set first because the string is converted using it.
        encoding = "UTF-8";
        bytes = ByteUtils.getBytesFromString(content, encoding);
    }


    /**
     * Use this to check if there is any content of any time. Works without
     * forcing content to be constructed
     *
     * @return true if has some content
     */
    public boolean hasContent() {
        // Checks the fields directly, so it never triggers a parse or a serialization.
        return (bytes != null || doc != null);
    }

    /**
     * Use this to check if content facet exists ...
     *
     * @param facet the facet
     * @return true if it exists
     */
    public boolean hasFacet(MessageContentFacet facet) {
        // Facets are compared by identity, which works because BYTES and DOC are the only
        // instances. Any other value returns false.
        if (facet == MessageContentFacet.BYTES) {
            return (bytes != null);
        } else if (facet == MessageContentFacet.DOC) {
            return (doc != null);
        } else {
            return false;
        }
    }

    /**
     * The update methods for this work against the live content of this
     * wrapper ..
     * The return of these are also live. Hence changing the returned byte[]
     * will affect the stored bytes directly.
     *
     * @return byte[] the bytes of messages
     * @throws MessageException in case  encoding issues
     */
    public synchronized byte[] getBytesContent() throws MessageException {
        // Bytes are null only after setDocumentContent. In that case they are rebuilt from the
        // document. The stored array itself is returned.
        if (null == bytes) {
            // works because we can get the doc anyway
            setBytesFromDoc();
        }
        return bytes;
    }

    /**
     * Set the bytes content
     *
     * @param content array of bytes
     * @param enc encoding
     * @throws MessageException problem setting bytes, probably due to encoding.
     */
    public synchronized void setBytesContent(byte[] content, String enc)
            throws MessageException {
        if (null == content) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("byte array content"));
        }
        if (null == enc) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("encoding"));
        }

        bytes = content;
        encoding = enc;

        // Make sure the doc is wiped as we seem to rebuilding the bytes from new content ..
        doc = null;
    }


    /**
     * The return is live. It can be updated and returned and is expected to be
     * persistent after that. The update methods for this work against the live
     * content of this wrapper ..
     *
     * @return DocumentInstance the built up DOM ,  may be null
     * @throws MessageException errors for bytes in unknown encoding for example
     */
    public synchronized DocumentInstance getDocumentContent()
            throws MessageException {
        // Parsed once and cached until a setter clears it.
        if (doc == null) {
            setDocFromBytes();
        }
        return doc;
    }

    /**
     * Set the document from bytes ...
     *
     * @throws MessageException bytes were probably bad, either from parse, or
     *                          bytes from unknown encoding
     */
    private synchronized void setDocFromBytes()
            throws MessageException {
        // Reached only if neither facet is present.
        if (bytes == null) {
            throw new IllegalStateException(Utils.getTextNullParameter("byte array content"));
        }
        final String encoding = getEncoding();
        try {
            // Any failure, including runtime ones, is wrapped as a MessageException.
            doc = DocumentInstanceFactory.create(
                    bytes, encoding, false, parserFeatures);
        } catch (Exception ex) {
            throw new MessageException(
                    "XML parse failed to build a document from bytes",
                    ex);
        }
    }


    /**
     * Set the document content
     *
     * @throws MessageException not used at all
     * @param content document to set
     */
    public synchronized void setDocumentContent(DocumentInstance content)
            throws MessageException {
        // A null document is rejected with IllegalStateException, not IllegalArgumentException.
        if (null == content) {
            throw new IllegalStateException(Utils.getTextNullParameter("document content"));
        }
        // The encoding field is left as it was until getBytesContent rebuilds the bytes from this
        // document.
        doc = content;

        // Make sure the bytes are wiped as we seem to rebuilding the doc from new content ..
        bytes = null;
    }


    /**
     * Set the bytes from the doc
     *
     * @throws MessageException bad encoding problems
     */
    private synchronized void setBytesFromDoc() throws MessageException {
        if (doc == null) {
            throw new IllegalStateException(Utils.getTextNullParameter("document content"));
        }

        // Serialization uses the document's own encoding, not the encoding field.
        final String enc = doc.getEncoding();
        if (null == enc) {
            throw new IllegalStateException(Utils.getTextNullParameter("encoding"));
        }

        final Document domTree = doc.getDOM();
        try {
            IdentityTransformer id = XSLTFactory.newIdentityTransformer();
            id.setOutputProperty("encoding", enc);
            bytes = id.transformToBytes(domTree);

            // Updated only after the transform succeeds, so the bytes and the encoding are always
            // replaced together.
            encoding = enc;
        } catch (TransformerException e) {
            // Extra diagnostics are written only at FINE. A failure while pretty-printing is
            // logged and does not replace the transform error.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e);
                logger.log(Level.FINE, "bytes = " + bytes);
                try {
                    String str = "toString() = "
                            + new DocumentPrettyPrinter(doc.getDOM().
                            getDocumentElement()).toString();
                    logger.log(Level.FINE, str);
                } catch (Exception e1) {
                    logger.log(Level.FINE, e1.getMessage(), e1);
                }
            }
            throw new MessageException(
                    "Error in Identity transform", e);
        } catch (RuntimeException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "RuntimeException being printed");
                logger.log(Level.FINE, "Encoding = " + enc);
                logger.log(Level.FINE, e.getMessage(), e);
                try {
                    String str = "toString() = "
                            + (new DocumentPrettyPrinter(
                            doc.getDOM().getDocumentElement()).toString());
                    logger.log(Level.FINE, str);
                } catch (RuntimeException e1) {
                    logger.log(Level.FINE, e1.getMessage(), e1);
                }
                try {
                    byte[] tmp = doc.getSource();
                    logger.log(Level.FINE, "bytes = " + tmp);
                    logger.log(Level.FINE, "bytes = " + new String(tmp));
                } catch (RuntimeException e1) {
                    logger.log(Level.FINE, e1.getMessage(), e1);
                    throw e1;
                }
            }
            throw new MessageException(
                    "Error in Identity transform", e);
        }
    }


    /**
     * Re-encodes the stored bytes. Both fields are assigned only on success, so on IOException the
     * old bytes and encoding remain.
     */
    private synchronized void setBytesFromBytes(String newEncoding) throws MessageException {
        if (null == newEncoding) {
            throw new IllegalStateException(Utils.getTextNullParameter("encoding"));
        }

        if (null == bytes) {
            setBytesFromDoc();
        }
        String oldEncoding = encoding;

        try {
            bytes = ByteUtils.transcode(bytes, oldEncoding, newEncoding);
            encoding = newEncoding;
        } catch (IOException e) {
            throw new MessageException(
                    "Error in transcoding from " + oldEncoding + " to "
                    + newEncoding, e);
        }
    }


    /**
     * After setDocumentContent this still names the previous bytes' charset until getBytesContent
     * rebuilds them.
     */
    public String getEncoding() {
        return encoding;
    }


    /**
     * Transcodes the content to the new charset rather than just relabeling it.
     */
    public void setEncoding(String encoding) throws MessageException {
        setBytesFromBytes(encoding);
    }
}
