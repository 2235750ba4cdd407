/*
 * Rewrites host parts of URLs in a message through a UriMapper. process reads the URL held under
 * the configured property and either only canonicalizes it (client detection mode) or maps it
 * through mapUrl, storing the result back under the same property. When no URL is present but the
 * message is an endpoint-discovery entry carrying WSDL, mapWsdlEndpoint rewrites the addresses
 * inside the WSDL instead: in a plain WSDL, or in the base WSDL and each embedded file of a WSDL
 * collection. mapUrl results are cached per property and URL in mappedUrlMap, which every call on
 * the same instance shares.
 */
package com.raldevik.nanoagent.filters;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.nanoagent.utils.SynchronizedHashMap;
import com.raldevik.nanoagent.utils.UriMapper;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.URLUtilities;
import com.raldevik.util.UriBuilder;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.UriUtil;
import com.raldevik.util.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.XSLTTransformer;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Filter class used to replace host part of the EndpointReference of a message with mapped values.
 */
public final class HostMapperMessageFilter implements IMessageFilter {

    private static final String CLASS_NAME = "com.raldevik.nanoagent.filters.HostMapperMessageFilter";
    private static final Logger logger = APLogManager.getLogger(CLASS_NAME);
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
     * Mutates a UriBuilder in place to apply the host mapping rules; the constructor rejects null,
     * so it is always set.
     */
    private final UriMapper uriMapper;
    private final String urlProperty;
    /**
     * Cache of mapped URLs keyed by urlProperty, a hyphen and the URL; this class only adds
     * entries and never removes them.
     */
    private Map mappedUrlMap = new SynchronizedHashMap();

    /**
     * Selects SOAP 1.1 and SOAP 1.2 port addresses and WS-Addressing EndpointReference addresses;
     * the prefixes are resolved by the namespace resolver passed to XPathExpressionFactory.create.
     */
    private static final String ADDRESS_XPATH =
            "/wsdl:definitions/wsdl:service/wsdl:port/soap12:address | " +
            "/wsdl:definitions/wsdl:service/wsdl:port/wsa10:EndpointReference/wsa10:Address | " +
            "/wsdl:definitions/wsdl:service/wsdl:port/soap:address";

    private static final String LOCATION_ATTRIBUTE = "location";
    private static final String SCHEMA_LOCATION_ATTRIBUTE = "schemaLocation";

    /**
     * Compared case-insensitively against local names, so it matches both the SOAP address
     * elements and the WS-Addressing Address element.
     */
    private static final String ADDRESS_NODE_NAME = "address";
    
    /**
     * Constructor should never be called without a UriMapper instance.
     *
     * @param uriMapper Map to use to rewrite the EPR host field, cannot be null.
     * @param urlProperty The name of the property that holds the url to map, cannot be null.
     */
    public HostMapperMessageFilter(final UriMapper uriMapper,
                                   final String urlProperty) {
        super();
        // urlProperty is checked first, so when both arguments are null the exception names
        // urlProperty.
        if (urlProperty == null) {
            throw new IllegalArgumentException("urlProperty " +
                    "is null");
        }
        if (uriMapper == null) {
            throw new IllegalArgumentException("uriMapper " +
                    "is null");
        }
        this.uriMapper = uriMapper;
        this.urlProperty = urlProperty;
    }

    /**
     * Method that does the actual EPR mapping.
     *
     * @param data The DataHolder for the current message being filtered.
     *
     * @return boolean Should always be true because we never abort the process.
     *
     * @throws FilterException If there is a problem.
     *
     * @see com.raldevik.nanoagent.messaging.core.DataHolder
     */
    public boolean process(final DataHolder data) throws FilterException {

        // The property name is configurable, so one class serves whichever message property holds
        // the URL.
        final String url = (String) data.getPropertyValue(urlProperty);
        String genreString = (String) data.getPropertyValue("ap:serviceGenre");
        // A missing genre property gives a null genre, which is passed on as is to mapUrl and the
        // WSDL mapping.
        EndpointGenre genre  = genreString != null ? EndpointGenre.getInstance(genreString):null;

        // Without a URL only discovery entries that contain WSDL are rewritten; every other
        // message passes through untouched, and this path also returns true.
        if (url == null) {
                String entryType =
                        (String) data.getPropertyValue("ap:entryType");
                String wsdlContained =
                        (String) data.getPropertyValue("ap:wsdlContained");
                if ("ENDPOINT_DISCOVERY".equals(entryType) &&
                        "true".equalsIgnoreCase(wsdlContained)) {
                    mapWsdlEndpoint(data, genre);
                }
                return true;
        }
        
        String detectionMode = (String)data.getPropertyValue("ap:detectionMode");
        // In client detection mode the URL is only canonicalized and never host-mapped; on a
        // syntax error the property keeps its original value.
        if (DetectionMode.CLIENT.toString().equalsIgnoreCase(detectionMode)) {
            try {
                String canonUrl = UriCanonicalizer.canonicalize(url);
                data.addProperty(urlProperty, canonUrl);
            }catch(URISyntaxException x ){
                // leave the url unchanged
            }
            return true;
        }

        String path = mapUrl(url, genre);

        data.addProperty(urlProperty, path);
        return true;
    }

    /**
     * This method is used to remap the given url based on the mapping rules bundled to
     * the HostMapperMessageFilter.
     *
     * @param url of the service to be mapped.
     * @param genre The genre of the endpoint, may be null.
     * @return the value of the mapped url string
     * @throws FilterException If the url cannot be parsed or rebuilt.
     */
    public String mapUrl(String url, EndpointGenre genre) throws FilterException {
        String retval = null;
        // The cache is consulted before the blank check, so a null url still forms a lookup key
        // ending in "null" without failing.
        if ((retval = (String) mappedUrlMap.get(urlProperty + "-" + url)) != null) {
            return retval;
        } else if ((url == null) || (url.trim().length() == 0)) {
            return url;
        }
        url = cleanupUrl(genre, url);
        UriBuilder uriBuilder = null;
        try {
            uriBuilder = new UriBuilder(url);
        } catch (URISyntaxException e1) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, errors.getTextStrict("filter-error-request-path", url),
                        e1);
            }
            throw new FilterException(
                    errors.getTextStrict("filter-error-request-path", url),
                    e1);
        }
        // A URL with no host is returned as cleaned but unmapped, and it is not cached.
        String host = uriBuilder.getHost();
        //check for epr that has missing host
        if (host == null || "".equals(host)) {
            return url;
        }


        // The mapper changes host and possibly port inside uriBuilder; the code below reads the
        // result back from the same builder.
        uriMapper.mapURI(genre, uriBuilder);
        boolean portReplaced = false;
        // file URLs keep their port as is; for other schemes a port below -1 is swapped for
        // Short.MAX_VALUE (32767) so the URI can be built, and the first ":32767" is then removed
        // from the string. The result carries no port.
        if (!"file".equalsIgnoreCase(uriBuilder.getScheme())) {
            int mappedPort = uriBuilder.getPort();
            if (mappedPort < -1) {
                mappedPort = Short.MAX_VALUE;
                portReplaced = true;
            }
            uriBuilder.setPort(mappedPort);
        }

        try {
            // On .NET the builder's own string form is used; otherwise the built URI's
            // toASCIIString, which percent-encodes non-ASCII characters.
            if (ObjectUtil.isDotNet()) {
                retval = uriBuilder.toString();
            } else {
                retval = uriBuilder.getUri().toASCIIString();
            }
            if(portReplaced) retval = retval.replaceFirst(":"+Short.MAX_VALUE, "");
        } catch (URISyntaxException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, errors.getTextStrict("filter-error-request-path", url + " " + uriBuilder.toString()),
                        e);
            }
            throw new FilterException(
                    errors.getTextStrict("filter-error-request-path", url),
                    e);
        }
        // The key uses url as it stands after cleanupUrl, not the value originally passed in.
        mappedUrlMap.put(urlProperty + "-" + url, retval);
        
        logger.finest(" Mapped " + urlProperty + ":" + url + " to " + retval);
        
        return retval;
    }

    public static String cleanupUrl(EndpointGenre genre, String url) {
        if (doNotClean(genre, url)) return url;
        String ret = url;
        try {
            int commaIndex = url.indexOf(",");
            if (commaIndex > 0) {
                int slashIndex = url.indexOf("/", commaIndex);
                if (slashIndex > 0) {
                    String rest = url.substring(slashIndex);
                    ret = url.substring(0, commaIndex).concat(rest);
                }

            }
        } catch (Exception e) {
            logger.fine("Could not process URL " + url + " due to" + Utils.getDetailedErrorMessage(e));
        }
        return ret;
    }

    /**
     * Only null or blank URLs are exempt; the genre is not consulted.
     */
    private static boolean doNotClean(EndpointGenre genre, String url) {
        boolean ret = false;
        if (url == null || url.trim().length() == 0) ret = true;
        return ret;
    }

    /**
     * Content that cannot be read as a document is skipped silently, leaving the message
     * unchanged.
     */
    private void mapWsdlEndpoint(final DataHolder data,
                                 final EndpointGenre genre) throws FilterException {
        DocumentInstance di = null;
        IMessageContent content = data.getContent();
        try {
            di = content.getDocumentContent();
        } catch (MessageException ex) {
            return;
        }

        boolean docChanged = false;

        // Imports are rewritten only for a standalone WSDL; collection documents pass false for
        // both their base WSDL and their files.
        if (!WSDLCollectionHelper.isWSDLCollectionDoc(di)) {
            docChanged = applyFilter(di, genre, true);
        } else {
            // The base WSDL is a separate document instance, so its changes have to be serialized
            // with an identity transform and written back into the collection through
            // updateBaseWsdl.
            DocumentInstance baseWsdl = WSDLCollectionHelper.getBaseDocumentInstance(di);
            docChanged = applyFilter(baseWsdl, genre, false);
            // Need to update the base WSDL
            if (docChanged) {
                baseWsdl.invalidate();
                XSLTTransformer xform = XSLTFactory.newIdentityTransformer();

                String revisedDef = null;
                try {
                    revisedDef = baseWsdl.transformToString(xform);
                } catch (TransformerException e) {
                    throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), e);
                }
                WSDLCollectionHelper.updateBaseWsdl(di, revisedDef);
            }

            // The embedded files are processed whether or not the base WSDL changed, and either
            // change marks the collection as changed.
            docChanged |= processFilesElement(di, genre);
        }

        // The document is invalidated before it is stored back so that cached state reflects the
        // edits; a failure to store is ignored.
        if (docChanged) {
            di.invalidate();
            try {
                content.setDocumentContent(di);
            } catch (MessageException e) {
            }
        }
    }

    private boolean processFilesElement(final DocumentInstance di,
                                        final EndpointGenre genre) throws FilterException {

        WSDLCollectionHelper.getFiles(di);
        Element filesEL = WSDLCollectionHelper.getFiles(di);

        // process file elements
        List fileElList = DOM.getChildElements(filesEL, "http://namespace.raldevik.com/amf",
                "file");
        // Each file element's text is parsed into its own document. If one fails to parse, the
        // whole filter fails, and files already rewritten stay changed in the DOM.
        Iterator iter = fileElList.iterator();
        boolean filesElmChanged = false;
        while (iter.hasNext()) {
            Element fileEl = (Element) iter.next();
            String fileText = DOM.getText(fileEl);
            // parse the file text into a document instance
            DocumentInstance fileDI = WSDLCollectionHelper.createDIFromText(fileText);
            if (null == fileDI) {
                throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), new IllegalArgumentException());
            }
            // Files are filtered without import rewriting, just like the base WSDL of a
            // collection.
            boolean fileTextChanged = applyFilter(fileDI, genre, false);
            filesElmChanged |= fileTextChanged;
            // Need to update the files element
            if (fileTextChanged) {
                fileDI.invalidate();
                XSLTTransformer xform = XSLTFactory.newIdentityTransformer();

                String changedFileText = null;
                try {
                    changedFileText = fileDI.transformToString(xform);
                } catch (TransformerException e) {
                    throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), e);
                }

                // The rewritten file is stored back as CDATA in the same file element, replacing
                // its previous text.
                DOM.setCDATA(fileEl, changedFileText);
            }

        }

        return filesElmChanged;
    }

    /**
     * Applies the rewrites in this order: port addresses, optionally imports, vendor-namespace
     * address elements, then the copiedFrom attribute on the root element. It returns true if any
     * of them touched the document.
     */
    private boolean applyFilter(final DocumentInstance di,
                                final EndpointGenre genre,
                                final boolean includeImports) throws FilterException {

        Element wsdl = di.getDOM().getDocumentElement();
        boolean changed = updateSoap12WSA10Addresses(di,
                com.raldevik.nanoagent.utils.Utils.NAMESPACE_RESOLVER, genre);

        if(includeImports){
            changed |= updateImports(di, com.raldevik.nanoagent.utils.Utils.NAMESPACE_RESOLVER, genre);
        }
        NodeList nl = wsdl.getElementsByTagNameNS("http://namespaces.vendor.example/wsdl/xml/", ADDRESS_NODE_NAME);
        if (nl != null) {
            int sz = nl.getLength();
            for (int i = 0; i < sz; i++) {
                Node addr = nl.item(i);
                if ((addr != null) && (addr.getNodeType() == Node.ELEMENT_NODE)) {
                    String location =
                            ((Element) addr).getAttribute(LOCATION_ATTRIBUTE);
                    // DOM getAttribute returns an empty string rather than null for a missing
                    // attribute, so this branch runs for every element found. mapUrl hands an
                    // empty value back unchanged, yet changed is still set.
                    if (location != null) {
                        ((Element) addr).setAttribute(LOCATION_ATTRIBUTE, mapUrl(location, genre));
                        if(!changed){
                            changed = true;
                        }
                    }
                }
            }
        }

        // handle apWsdlExt:copiedFrom attribute
        String copyFrom = wsdl.getAttributeNS("http://namespace.raldevik.com/wsdlExtensions", "copiedFrom");
        // A blank or missing copiedFrom attribute is left alone. Otherwise it is rewritten under
        // the apWsdlExt prefix in the same namespace.
        if (copyFrom != null && !copyFrom.trim().equals("")) {
            wsdl.setAttributeNS("http://namespace.raldevik.com/wsdlExtensions", "apWsdlExt:copiedFrom",
                    mapUrl(copyFrom, genre));
            if(!changed){
                changed = true;
            }
        }
        return changed;
    }

    private boolean updateImports(final DocumentInstance di,
                                  final Namespace nsResolvr,
                                  final EndpointGenre genre) throws FilterException {
        XPathExpression compiledExpr = null;
        try {
            // Covers top-level WSDL imports and schema import, include and redefine elements at
            // any depth, including schemas inlined in the WSDL.
            compiledExpr = XPathExpressionFactory.create(
                    "/wsdl:definitions/wsdl:import | " +
                    "//xsd:schema/xsd:import | " +
                    "//xsd:schema/xsd:include | " +
                    "//xsd:schema/xsd:redefine", nsResolvr
            );
        } catch (TransformerException e) {
            throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), e);
        }
        
        boolean changed = false;
        if (null != compiledExpr) {
            NodeIterator nodeIter;
            try {
                nodeIter = di.evaluate(compiledExpr, di.getDOM(), nsResolvr).asNodeSet();
            } catch (TransformerException e) {
                throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), e);
            }
            if (null != nodeIter) {
                for (Node node = nodeIter.nextNode(); null != node; node = nodeIter.nextNode()) {
                    String attrName = null;
                    // WSDL imports carry their target in location and schema elements in
                    // schemaLocation; an element in any other namespace is skipped.
                    if ("http://schemas.xmlsoap.org/wsdl/".equalsIgnoreCase(node.getNamespaceURI())) {
                        attrName = LOCATION_ATTRIBUTE;
                    } else if ("http://www.w3.org/2001/XMLSchema".equalsIgnoreCase(node.getNamespaceURI())) {
                        attrName = SCHEMA_LOCATION_ATTRIBUTE;
                    }
                    if (null != attrName) {
                        String location = ((Element) node).getAttribute(attrName);
                        if (location != null && !"".equals(location.trim())) {
                            // A location equal to its own host portion from UriUtil is left as is.
                            if(!location.equalsIgnoreCase(UriUtil.getHostPortion(location))){
                                try {
                                    // Only absolute URLs are considered. A relative location such
                                    // as "types.xsd" has no protocol, so java.net.URL throws
                                    // MalformedURLException and the location is kept.
                                    URL u = new URL(location);
                                    String host = u.getHost();
                                    // Only locations whose host counts as local are mapped, and
                                    // the mapped value is URL-decoded before it is written back.
                                    if(UriCanonicalizer.isLocalHost(host)){
                                        ((Element) node).setAttribute(attrName,
                                                URLUtilities.decode(mapUrl(location, genre)));
                                        changed = true;
                                    }
                            }catch(MalformedURLException u){
                             //ignore
                            }
                          }
                        }
                    }
                }
            }
        }
        return changed;
    }

    private boolean updateSoap12WSA10Addresses(final DocumentInstance di,
                                    final Namespace nsResolvr,
                                    final EndpointGenre genre) throws FilterException {
        XPathExpression compiledExpr = null;
        try {
            compiledExpr = XPathExpressionFactory.create(ADDRESS_XPATH, nsResolvr);
        } catch (TransformerException e) {
            throw new FilterException(errors.getTextStrict("discovery-filter-processing-error"), e);
        }
        boolean changed = false;
        if (null != compiledExpr) {
            NodeIterator nodeIter = null;
            try {
                // If evaluation fails, the stack trace is printed, nodeIter stays null and the
                // method reports no change, so the other rewrites still run.
                nodeIter = di.evaluate(compiledExpr, di.getDOM(), nsResolvr).asNodeSet();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            if (null != nodeIter) {
                for (Node node = nodeIter.nextNode(); null != node; node = nodeIter.nextNode()) {
                    if (ADDRESS_NODE_NAME.equalsIgnoreCase(node.getLocalName())) {
                        // SOAP 1.1 and 1.2 addresses keep the URL in the location attribute; as
                        // with the vendor addresses, an absent attribute reads as empty and is
                        // still counted as a change.
                        if ("http://schemas.xmlsoap.org/wsdl/soap/".equalsIgnoreCase(node.getNamespaceURI()) ||
                            "http://schemas.xmlsoap.org/wsdl/soap12/".equalsIgnoreCase(node.getNamespaceURI())) {
                            String location = ((Element) node).getAttribute(LOCATION_ATTRIBUTE);
                            if (location != null) {
                                ((Element) node).setAttribute(LOCATION_ATTRIBUTE, mapUrl(location, genre));
                                changed = true;
                            }
                        } else if ("http://www.w3.org/2005/08/addressing".equalsIgnoreCase(node.getNamespaceURI())) {
                            // The WS-Addressing Address keeps the URL as element text, read from
                            // the first child node; an empty element has no child and is skipped.
                            Node firstChild = node.getFirstChild();
                            String location = firstChild != null ? firstChild.getNodeValue() : null;
                            if (location != null) {
                                firstChild.setNodeValue(mapUrl(location, genre));
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

}
