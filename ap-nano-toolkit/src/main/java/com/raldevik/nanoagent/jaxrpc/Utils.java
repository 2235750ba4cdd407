/*
 * Turns a SOAP message held in a message context into message content that respects a size limit,
 * and fetches WSDL text from local files or over HTTP. For the JAXWS genre, the raw message bytes
 * are used. They are replaced by a truncated envelope, built from the SOAP header and the
 * operation details, when the Content-Length header or the buffered size is over the genre's
 * limit. Every other genre goes through readSourceAsLimitedSizeXmlString, which serializes the
 * SOAP part through a transformer into a bounded writer. createMessageContentFromBytes instead
 * cuts the content of the first prefixed element inside Body using a regular expression. The HTTP
 * fetchers forward the caller's Authorization header, resolve relative imports against the
 * reported target URL, and wrap failures in WSDLFetchException.
 */
package com.raldevik.nanoagent.jaxrpc;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.messages.BasicMessage;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.ContentUtils;
import com.raldevik.nanoagent.utils.LimitedStringWriter;
import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.http.HTTP;
import com.raldevik.protocol.http.client.HTTPRequest;
import com.raldevik.protocol.http.client.HTTPResponse;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.XSLTFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

/*
 *  Common utilities for jaxrpc/jaxws
 */
public final class Utils {
    private static final Logger logger = Trace.getLogger(Utils.class.getName());
    /**
     * Capture groups: 1 is everything before the Body start tag, 2 is that tag, 3 is text before
     * the first child, 4 is "<", 5 is the child's prefixed name, 6 is the rest of its start tag, 7
     * is its matching close tag, and 8 is the remainder. The greedy ".*" between groups 6 and 7
     * makes group 7 the last close tag with that name.
     */
    static final Pattern pattern;
    static final String truncatedNode = "<ap:truncated xmlns:ap=\"http://namespace.raldevik.com/amf\"/>";
    /**
     * Rebuilds the message from groups 1 to 6, then the truncation element, then groups 7 and 8,
     * so the first Body child keeps its tags but loses its content.
     */
    static final String replaceStr = "$1$2$3$4$5$6<ap:truncated xmlns:ap=\"http://namespace.raldevik.com/amf\"/>$7$8";

    /**
     * {0} is filled with the size limit that was exceeded.
     */
    static String TRUNCATED_XML_CONTENT_TEMPLATE = "Content Truncated as exceeded max size limit:{0}";

    /**
     * Returned instead of the template message for the JRF and ORA_SOA_WS genres.
     */
    public static String LARGE_MESSAGE_DETECTED = "LARGE_MESSAGE_DETECTED";

    static {
        pattern = Pattern.compile("(.*)(<[^:]*:Body[^>]*>)([^<]*)(<)([^:]*:[^ >]*)([^>]*>).*(</\\5>)(.*)", Pattern.DOTALL);
    }

    private Utils() {
    }

    // Trunc site
    public static IMessageContent fastMessageContentFromBytes(BasicMessage msg, MTOMessageContext ctx, String charset,
                                                              Map extensionProps) throws IOException, SOAPException,
            TransformerException { // JAXRPC
        // Defaults the genre to EndpointGenre.JAXRPC.
        return fastMessageContentFromBytes(msg, ctx, charset, extensionProps, EndpointGenre.JAXRPC);
    }

    // Trunc site
    public static IMessageContent fastMessageContentFromBytes(BasicMessage msg, MTOMessageContext ctx, String charset,
                                                              Map extensionProps, EndpointGenre genre) throws IOException, SOAPException,
            TransformerException {
        byte[] soapBytes;
        SOAPMessage soapMsg = ctx.getSOAPMessage();
        // Any genre whose short id is not "JAXWS" takes the else branch and returns early, so it
        // never reaches the empty-bytes fallback below.
        if (genre.getShortGenreId().equals("JAXWS")) {
            // A negative limit means no limit, because every check below requires sizeLimit > -1.
            int sizeLimit = com.raldevik.nanoagent.utils.Utils.getSizeLimit(genre, extensionProps);
            String[] cLen = soapMsg.getMimeHeaders().getHeader("Content-Length");
            // check for truncation; if the message payload is,
            // too large, return truncated content only.
            if (null != cLen && cLen.length > 0) {
                String len = cLen[0];
                // A non-numeric header makes parseInt throw NumberFormatException, which
                // propagates to the caller.
                int length = Integer.parseInt(len);
                // Example: with a limit of 65536 and a Content-Length of 100000, the truncated
                // envelope is built without writing out the message body at all.
                if (sizeLimit > -1 && length > sizeLimit) {
                    soapBytes = getTruncatedBytes(msg, ctx);
                } else {
                    soapBytes = readBytes(soapMsg);
                }
            } else { // Buffer the message, may result in truncated content
                // If it is indeed large
                soapBytes = readBytes(soapMsg);
                if (sizeLimit > -1 && soapBytes.length > sizeLimit) {
                    soapBytes = getTruncatedBytes(msg, ctx);
                }
            }
        } else {
            // Serialized without indentation in the caller's charset. Any truncation here comes
            // from the bounded writer, not from getTruncatedBytes.
            String soapEnv = readSourceAsLimitedSizeXmlString(soapMsg
                    .getSOAPPart().getContent(), genre, extensionProps, false,
                    charset);
            return new MessageContentBase(soapEnv);
        }
        // iff the bytes array is empty, generate message using DocumentPrettyPrinter
        if (soapBytes == null || soapBytes.length == 0) {
            try {
                DocumentPrettyPrinter printer = new DocumentPrettyPrinter(soapMsg.getSOAPPart().getDocumentElement());
                printer.setXMLDeclaration(false);
                String soapString = printer.toString();
                soapBytes = soapString.getBytes(charset);
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Cannot generate soap bytes from DocumentPrettyPrinter", e);
            }
        }
        return new MessageContentBase(soapBytes, charset);
    }

    private static byte[] readBytes(SOAPMessage soapMsg) throws IOException,
            SOAPException {
        // 4096 is just the initial buffer capacity; the stream grows to hold the whole written
        // message.
        ByteArrayOutputStream bStream = new ByteArrayOutputStream(4096);
        soapMsg.writeTo(bStream);
        return bStream.toByteArray();
    }

    /**
     * Keeps only the serialized SOAP header plus the operation name and namespace, using "unknown"
     * for whichever is null. The body is left out.
     */
    private static byte[] getTruncatedBytes(BasicMessage msg,
                                            MTOMessageContext ctx) throws SOAPException, TransformerException {
        String op = (null == ctx.getOperationName()) ? "unknown" : ctx
                .getOperationName();
        String opNS = (null == ctx.getOperationNamespace()) ? "unknown" : ctx
                .getOperationNamespace();
        SOAPMessage soapMsg = ctx.getSOAPMessage();
        IdentityTransformer xformer = XSLTFactory.newIdentityTransformer();
        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        String header = xformer.transformToString(soapMsg.getSOAPHeader());
        boolean isResponse = false;
        if (msg instanceof BasicResponseMessage) {
            isResponse = true;
        }
        // Any application protocol other than "SOAP" (case-insensitive) is treated as SOAP 1.2.
        boolean isSoap12 = (!ctx.getApplicationProtocol().equalsIgnoreCase(
                "SOAP")) ? true : false;
        return ByteUtils.getBytesFromString(ContentUtils.getTruncated(header,
                op, opNS, isSoap12, isResponse));
    }

    /**
     * Unlike the fast path, this always applies the JAXRPC genre's limit and truncates with the
     * regex, through getBytesFromStream.
     */
    public static IMessageContent createMessageContentFromBytes(SOAPMessage soapMsg, String charset, Map extensionProps) throws IOException, SOAPException {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        soapMsg.writeTo(bStream);
        byte[] soapBytes = getBytesFromStream(bStream, extensionProps, charset);
        return new MessageContentBase(soapBytes, charset);
    }

    static byte[] getBytesFromStream(ByteArrayOutputStream bStream, Map extensionProps, String charset) throws UnsupportedEncodingException {
        byte[] soapBytes = bStream.toByteArray();
        int sizeLimit = com.raldevik.nanoagent.utils.Utils.getSizeLimit(EndpointGenre.JAXRPC, extensionProps);
        // Example: with a limit of 1000 and a 1500-byte message, the bytes are decoded and
        // matched. If the message has no prefixed Body with a prefixed child, the pattern fails
        // and all 1500 bytes are returned unchanged.
        if (sizeLimit > -1 && soapBytes.length > sizeLimit) {
            // The charset must be one the JVM knows, or UnsupportedEncodingException is thrown.
            String soapStr = new String(soapBytes, charset);
            Matcher m = pattern.matcher(soapStr);
            if (m.matches()) {
                soapStr = m.replaceFirst(replaceStr);
                soapBytes = soapStr.getBytes(charset);
            }
        }
        return soapBytes;
    }

    /*
     * Extract wsdl from file.
     */
    public static String getWsdlFromFile(String wsdlFileName)
            throws IOException {
        // A relative name is resolved against the JVM's working directory.
        File wsdlFile = new File(wsdlFileName);
        return getWsdl(wsdlFile);
    }

    public static String getWsdlFromFile(URI wsdlFileURI) throws IOException {
        // File(URI) needs an absolute, hierarchical file URI and throws IllegalArgumentException
        // otherwise.
        File wsdlFile = new File(wsdlFileURI);
        return getWsdl(wsdlFile);
    }

    private static String getWsdl(File wsdlFile) throws IOException {
        FileInputStream fis = new FileInputStream(wsdlFile);
        try {
            // The whole file is read into memory and decoded as UTF-8, whatever encoding the WSDL
            // declares.
            return new String(fis.readAllBytes(), "UTF-8");
        } finally {
            fis.close();
        }
    }

    /*
     * Extract wsdl from HTTP.
     */
    public static String getWsdlFromHttpClient(String wsdlLocation, HttpServletRequest servletRequest) throws WSDLFetchException {
        String encoding = "UTF-8";
        try {
            HTTPRequest httpReq = new HTTPRequest();
            if (servletRequest != null) {
                // Copying the caller's Authorization header lets a protected WSDL be fetched with
                // the same credentials as the incoming request.
                String authrzn = servletRequest.getHeader("Authorization");
                if (authrzn != null) {
                    //copy the Authorization header from the servlet request
                    httpReq.setHeader(HTTP.Header.AUTHORIZATION, authrzn);
                }
            }
            HTTPResponse response = httpReq.get(wsdlLocation);
            // Any status other than 200 is logged and turned into WSDLFetchException.
            if (response.getStatus() == 200) {
                String wsdlBaseUrl = wsdlLocation;
                // When the client context reports a target resource, that URI replaces the
                // requested location as the base for resolving imports.
                URI redirectedWsdlUrl = httpReq.getClientContext()
                        .getTargetResource();
                if (redirectedWsdlUrl != null) {
                    wsdlBaseUrl = redirectedWsdlUrl.toString();
                }
                String wsdlContent = new String(response.getBytes(), encoding);
                // Relative imports are rewritten only when the base is an absolute location;
                // otherwise the content is returned as fetched.
                if (wsdlBaseUrl != null && com.raldevik.nanoagent.utils.Utils.isAbsoluteLocation(wsdlBaseUrl)) {
                    wsdlContent = com.raldevik.nanoagent.utils.Utils.resolveRelativeImports(wsdlContent, wsdlBaseUrl);
                }
                return wsdlContent;
            }
            String errorStr = "HTTP response is not OK, it is " + response.getStatus() + ": " + response.getStatusText();
            logger.log(Level.WARNING, errorStr);
            // The error body is decoded and logged only when FINER is enabled.
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, new String(response.getBytes(), encoding));
            }
            throw new WSDLFetchException(errorStr);
        } catch (UnsupportedEncodingException e) {
            String errorStr = MessageFormat.format("Encoding in WSDL located at {0} is not {1}", wsdlLocation, encoding);
            logger.log(Level.WARNING, errorStr);
            throw new WSDLFetchException(errorStr, e);
        } catch (URISyntaxException e) {
            String errorStr = "Incorrect path for reading wsdl, error: " + wsdlLocation;
            logger.log(Level.WARNING, errorStr);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, errorStr, e);
            }
            throw new WSDLFetchException(errorStr, e);
        } catch (TransportException e) {
            String errorStr = "Incorrect path for reading wsdl, error: " + wsdlLocation;
            logger.log(Level.WARNING, errorStr);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, errorStr, e);
            }
            throw new WSDLFetchException(errorStr, e);
        }
    }

    /*
     * Get redirected wsdl location from HTTP.
     */
    public static String getRedirectedWsdlFromHttpClient(String wsdlLocation) {
        // Never throws. It returns null on a non-200 status, when no target resource is reported,
        // or on any exception.
        String redirectedWsdlLocation = null;
        try {
            HTTPRequest httpReq = new HTTPRequest();
            HTTPResponse response = httpReq.get(wsdlLocation);
            if (response.getStatus() == 200) {
                URI wsdlUrl = httpReq.getClientContext().getTargetResource();
                if (wsdlUrl != null) {
                    redirectedWsdlLocation = wsdlUrl.toString();
                    logger.log(Level.FINER, "WSDL Location " + wsdlLocation + " is redirected to " + redirectedWsdlLocation);
                }
                // Only the final URL is needed, so the response body is discarded rather than
                // read.
                response.discardBytes();
            } else {
                String errorStr = "HTTP response is not OK, it is " + response.getStatus() + ": " + response.getStatusText();
                logger.log(Level.INFO, errorStr);
            }
        } catch (Exception e) {
            String errorStr = "Incorrect path for reading wsdl, error:" + wsdlLocation;
            logger.log(Level.INFO, errorStr + "." + e.getMessage());
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, errorStr, e);
            }
        }
        return redirectedWsdlLocation;
    }

    // Trunc site
    public static String readSourceAsLimitedSizeXmlString(Source payload, EndpointGenre genre, Map extensionProps) throws TransformerException {
        // Indented output, with no explicit encoding, so the transformer's default encoding
        // applies.
        return readSourceAsLimitedSizeXmlString(payload, genre, extensionProps, true, null);
    }

    // Trunc site
    public static String readSourceAsLimitedSizeXmlString(Source payload, EndpointGenre genre, Map extensionProps, boolean indentXml, String charset)
            throws TransformerException {
        final int sizeLimit = com.raldevik.nanoagent.utils.Utils.getSizeLimit(genre, extensionProps);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer tf = factory.newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        tf.setOutputProperty(OutputKeys.METHOD, "xml");
        tf.setOutputProperty(OutputKeys.INDENT, indentXml ? "yes" : "no");
        if (charset != null) {
            tf.setOutputProperty(OutputKeys.ENCODING, charset);
        }
        // 1024 is the starting capacity and sizeLimit is the cap passed to the writer.
        final LimitedStringWriter writer = new LimitedStringWriter(1024, sizeLimit);
        Result result = new StreamResult(writer);
        try {
            tf.transform(payload, result);
        } catch (StringIndexOutOfBoundsException e) {
            String message = MessageFormat.format(TRUNCATED_XML_CONTENT_TEMPLATE, "" + sizeLimit);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, message + ".Exception Stack Trace:", e);
            }
            if (genre.equals(EndpointGenre.JRF) || genre.equals(EndpointGenre.ORA_SOA_WS)) {
                return LARGE_MESSAGE_DETECTED;
            } else {
                return message;
            }
        } catch (TransformerException e) {
            // The transformer may wrap the overflow; only that cause is handled here, and every
            // other TransformerException is rethrown.
            if (e.getCause() instanceof StringIndexOutOfBoundsException) {
                String message = MessageFormat.format(TRUNCATED_XML_CONTENT_TEMPLATE, "" + sizeLimit);
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, message + ".Exception Stack Trace:", e);
                }
                if (genre.equals(EndpointGenre.JRF) || genre.equals(EndpointGenre.ORA_SOA_WS)) {
                    return LARGE_MESSAGE_DETECTED;
                } else {
                    return message;
                }
            }
            throw e;
        }
        return writer.toString();
    }
}
