package com.raldevik.nanoagent.discovery;

import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.XSLTTransformer;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class DiscoveryUtils {
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    private static final Logger  logger     = Trace.getLogger(Trace.FunctionalArea.DISCOVERY);

    /**
     * Only static methods so no public constructor.
     */
    private DiscoveryUtils() {
    }

    /**
     * Create the WSDLColection for registration discovery message.
     *
     * @param mainwsdlNSUri Namespace of the main wsdl
     * @param mainWSDL The main wsdl in UTF-8 encoding
     * @param defMap Map of wsdl definitions. Key is the namepace URI of definitions element and value is definitions element
     * @param schemaMap Map of schemas. Key is the namespace URI of schema and value is schema
     * @return the WSDL collection document as a string, or null if it could not be created
     */
    public static String createWSDLCollection(String mainwsdlNSUri, String mainWSDL, Map defMap, Map schemaMap) {
      return createWSDLCollection (mainwsdlNSUri, mainWSDL, defMap, schemaMap, true);
    }
        
    /**
     * Create the WSDLColection for registration discovery message.
     *
     * @param mainwsdlNSUri Namespace of the main wsdl
     * @param mainWSDL The main wsdl in UTF-8 encoding
     * @param defMap Map of wsdl definitions. Key is the namepace URI of definitions element and value is definitions element
     * @param schemaMap Map of schemas. Key is the namespace URI of schema and value is schema
     * @param omitXmlDecl Whether omit XML declaration in generated code
     * @return the WSDL collection document as a string, or null if it could not be created
     */
    public static String createWSDLCollection(String mainwsdlNSUri, String mainWSDL, Map defMap, Map schemaMap, boolean omitXmlDecl) {
        Document doc = DocumentInstanceFactory.newDocument(ParserFeatures.AP_COMPLETE);
        // Builds ap:wsdlCollection, which holds one ap:wsdl element for the main WSDL followed by
        // an ap:files element with one ap:file per map entry.
        Element wsdlCollElem = DOM.createElement(doc, "http://namespace.raldevik.com/amf", "ap",
                                                 "wsdlCollection");
        DOM.addNamespaceAttr(wsdlCollElem, "ap", "http://namespace.raldevik.com/amf");
        // appendChild returns the node it attached, which is the element the children are added
        // to.
        wsdlCollElem = (Element)doc.appendChild(wsdlCollElem);
        Element wsdlElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                  "wsdl");
        StringBuffer sb = new StringBuffer("http://aplocal/raldevik/wsdl").append("?"); //$NON-NLS-1$
        wsdlElem.setAttribute("url",
                sb.append(WSDLCollectionHelper.getWSDLCollUriQuery("http://schemas.xmlsoap.org/wsdl/",mainwsdlNSUri)).toString());//$NON-NLS-1$
        // Any null input or parse failure returns null here. In that case no collection is
        // produced.
        String modifiedMainWSDLText = resolveImports(mainWSDL, mainwsdlNSUri, defMap, schemaMap);
        if(null == modifiedMainWSDLText){
            return null;
        }
        DOM.setCDATA(wsdlElem, modifiedMainWSDLText);
        Element importElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                    "files");
        appendMapElems(importElem, mainwsdlNSUri, defMap, schemaMap);
        XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
        xform.setOutputProperty("indent", "on");
        xform.setOutputProperty("encoding", "utf-8");
        if (omitXmlDecl) {
          xform.setOutputProperty("omit-xml-declaration", "yes");
        } else {
          xform.setOutputProperty("omit-xml-declaration", "no");
        }
        DocumentInstance di = DocumentInstanceFactory.create(doc, false);
        String wsdlCollStr = null;
        // A transform failure is logged and null is returned.
        try {
            wsdlCollStr = di.transformToString(xform);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message",e);
        }
        if(logger.isLoggable(Level.FINEST)){
            logger.finest(wsdlCollStr);
        }
        return wsdlCollStr;
    }
    /**
     * @param collItemText In UTF-8 format
     * @param mainWSDLUri
     * @param defMap Key: Namespace URI. Value: definitions element
     * @param schemaMap Key: Namespace URI. Value: schema
     * @return WSDL in UTF-8 format. null is returned if <code>collItemText</code>, <code>mainWSDLUri</code>,
     * <code>defMap</code> or <code>schemaMap</code> is null, or if the item cannot be processed.
     */
    private static String resolveImports(String collItemText, String mainWSDLUri, Map defMap, Map schemaMap){
        // Any null argument gives null, which callers treat as the item not being processable.
        if (null == collItemText || null == mainWSDLUri || null == defMap || null == schemaMap) {
          return null;
        }
        Namespace nsResolvr = new Namespace();
        nsResolvr.add("wsdl","http://schemas.xmlsoap.org/wsdl/");
        nsResolvr.add("xsd","http://www.w3.org/2001/XMLSchema");
        DocumentInstance di = null;
        NodeIterator nodeIter;
        try{
            di = DocumentInstanceFactory.create(collItemText, false);
            nodeIter = null;
        }catch (Exception e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
        try {
            nodeIter = WSDLCollectionHelper.getImportsNodeIterator(di, nsResolvr);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
        Node node = nodeIter.nextNode();
        while (null != node) {
            String tgtNSUri = ((Element)node).getAttribute("namespace");
            // An xsd:include carries no namespace attribute, so the target namespace is taken from
            // the enclosing element's targetNamespace.
            if(StringUtil.isEmpty(tgtNSUri)&& node.getLocalName().equals("include")){
                String parentTarg = ((Element)node.getParentNode()).getAttribute("targetNamespace");
                if(parentTarg != null){
                    tgtNSUri = parentTarg;
                } else {
                    tgtNSUri = getTargetNS(di);
                }
            }
            // References with no usable namespace are left unchanged.
            if(!StringUtil.isEmpty(tgtNSUri)){
                boolean defNode = node.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/");
                // Only WSDL and XSD elements are rewritten. Anything else the iterator returns is
                // skipped.
                if(!( defNode || node.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))){
                    node = nodeIter.nextNode();
                    continue;
                }
                StringBuffer sb = new StringBuffer("http://aplocal/raldevik/wsdl").append("?");//$NON-NLS-1$
                sb.append(WSDLCollectionHelper.getWSDLCollUriQuery(node.getNamespaceURI(), tgtNSUri));
                // The rewritten URL has the same form as the url attribute that appendMapElems
                // gives each ap:file, and that ap:wsdl gets for the main WSDL. This lets the
                // reference be resolved inside the collection. A WSDL import is rewritten only
                // when its namespace is in defMap or is the main WSDL's namespace. A schema
                // reference is rewritten only when its namespace is in schemaMap. Everything else
                // keeps its original location.
                if(defNode && (defMap.containsKey(tgtNSUri)|| mainWSDLUri.equals(tgtNSUri))) {
                    ((Element)node).setAttribute("location", sb.toString());
                } else if(!defNode && schemaMap.containsKey(tgtNSUri)){
                    ((Element)node).setAttribute("schemaLocation", sb.toString());
                }
            }
            node = nodeIter.nextNode();
        }
        XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
        try {
            return di.transformToString(xform);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
    }

    private static String getTargetNS(DocumentInstance di){
        if(null != di && null != di.getDOM() && null != di.getDOM().getDocumentElement() 
                && null != di.getDOM().getDocumentElement().getAttribute("targetNamespace")) {
            return di.getDOM().getDocumentElement().getAttribute("targetNamespace");
        }
        return null;
    }
    /**
     *
     * @param di
     * @param nsResolvr
     * @return XPathExpression
     * @throws TransformerException
     */
    private static XPathExpression getImportsCompiledXPath(DocumentInstance di, Namespace nsResolvr) throws TransformerException{
        // Only top-level import, include and redefine elements are selected, either under
        // wsdl:types/xsd:schema or at the root of a schema document.
        if(null == di ||null == di.getDOM() || null == di.getDOM().getDocumentElement()){
            return null;
        }
        String xpathStr = null;
        if(di.getDOM().getDocumentElement().getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")){
            xpathStr = "/wsdl:definitions/wsdl:import | " +
                    "/wsdl:definitions/wsdl:types/xsd:schema/xsd:import | " +
                    "/wsdl:definitions/wsdl:types/xsd:schema/xsd:include | " +
                    "/wsdl:definitions/wsdl:types/xsd:schema/xsd:redefine";
        }else if(di.getDOM().getDocumentElement().getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
            xpathStr = "/xsd:schema/xsd:import | " +
                    "/xsd:schema/xsd:include | " +
                    "/xsd:schema/xsd:redefine";
        }
        return XPathExpressionFactory.create(xpathStr, nsResolvr);
    }

    /**
     *
     * @param baseElem Should be ap:files element
     * @param mainWSDLNSUri The namespace URI of the main wsdl record.
     * @param defmap Map of wsdl definitions. Key is the namepace URI of definitions element and value is definitions element
     * @param schemaMap Map of schemas. Key is the namespace URI of schema and value is schema
     */
    private static void appendMapElems(Element baseElem, String mainWSDLNSUri, Map defmap, Map schemaMap){
        Element fileElem = null;
        Object[] keys = defmap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            StringBuffer sb = new StringBuffer("http://aplocal/raldevik/wsdl").append("?");//$NON-NLS-1$
            fileElem = DOM.createChildElement(baseElem, "http://namespace.raldevik.com/amf",
                                                                    "ap", "file");
            fileElem.setAttribute("url",
                    sb.append(WSDLCollectionHelper.getWSDLCollUriQuery("http://schemas.xmlsoap.org/wsdl/",(String)keys[i])).toString());//$NON-NLS-1$
            String defStr = (String)defmap.get(keys[i]);
            // Each definition is rewritten against all maps, so references between map entries
            // also point into the collection. The ap:file element is kept even when rewriting
            // fails; only its content is omitted.
            String modifiedDefStr = resolveImports(defStr, mainWSDLNSUri, defmap, schemaMap);
            if(null != modifiedDefStr){
                DOM.setCDATA(fileElem, modifiedDefStr);
            }
        }
        keys = schemaMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            StringBuffer sb = new StringBuffer("http://aplocal/raldevik/wsdl").append("?");//$NON-NLS-1$
            fileElem = DOM.createChildElement(baseElem, "http://namespace.raldevik.com/amf",
            "ap", "file");
            fileElem.setAttribute("url",
                    sb.append(WSDLCollectionHelper.getWSDLCollUriQuery("http://www.w3.org/2001/XMLSchema",(String)keys[i])).toString());//$NON-NLS-1$
            String schemaStr = (String)schemaMap.get(keys[i]);
            String modifiedSchemaStr = resolveImports(schemaStr, mainWSDLNSUri, defmap, schemaMap);
            if(null != modifiedSchemaStr){
                DOM.setCDATA(fileElem, modifiedSchemaStr);
            }
        }
    }

    /**
     *
     * @param probeType
     * @param svcMgmtGenre
     * @param epGenre
     * @param wsdlText
     * @param wsdlLocation
     * @param wsdlContained
     * @param isMgmtRequested
     * @param additionalDiscoveryProps
     * @return DataHolder holding the discovery message properties and content
     */
    public static DataHolder createDiscoveryMessage(ProbeType probeType, ServiceGenre svcMgmtGenre,
            EndpointGenre epGenre, String wsdlText, String wsdlLocation, boolean wsdlContained, boolean isMgmtRequested, 
            Map additionalDiscoveryProps) {
        Map properties = new HashMap();
         if(additionalDiscoveryProps != null){
             properties.putAll(additionalDiscoveryProps);
         }
        if(!wsdlContained){
            properties.put("ap:wsdlUrl", wsdlLocation);
        }
        properties.put("ap:entryType", "ENDPOINT_DISCOVERY");
        properties.put("ap:descriptionType", "wsdl1.1");
        // Booleans are sent as the strings "true" or "false".
        properties.put("ap:wsdlContained", wsdlContained+"");
        //Set probe type.
        properties.put("ap:probeType", probeType.getName());
        //set genre
        properties.put("ap:serviceGenreReally", svcMgmtGenre.getGenreId());
        properties.put("ap:serviceGenre", epGenre.getGenreId());
        //set isManagementRequested
        properties.put("ap:managementRequested", isMgmtRequested+"");
        // The additional properties were copied first, so the fixed keys above override them.
        // ap:containerBaseAddress is filled from the container only when the caller gave no value
        // at all. A caller-supplied empty string is kept as it is.
        String containerBaseAddr = (String)properties.get("ap:containerBaseAddress");
        if(StringUtil.isEmpty(containerBaseAddr)) {
          if (properties.get("ap:containerBaseAddress") == null) {
            try {
              NanoContainerInformation ci = ContainerInformationFactory.getInstance();
              if (ci!=null) {
                // A null base address leaves the property unset.
                String baseAddr = getBaseAddress(ci);
                if (baseAddr != null)
                  properties.put("ap:containerBaseAddress", baseAddr);
              }
            }
            catch (ContainerNotReadyException cnre) {}
          }
        }
        IMessageContent messageContent;
        Utils.dumpStack(logger, epGenre);
        byte[] bytes = null;
        // With a contained WSDL the body is the WSDL text, sent as UTF-8. Otherwise the body is
        // empty and the receiver has only ap:wsdlUrl.
        if(wsdlContained){
            String newWsdl = Utils.insertCopiedFromAttribute(wsdlText, wsdlLocation);
            newWsdl = Utils.resolveJdkBug(newWsdl);
            bytes = ByteUtils.getBytesFromString(newWsdl);
        } else {
            bytes = new byte[]{};
        }
        messageContent = new MessageContentBase(bytes, "UTF-8");
        return new DataHolder(properties, messageContent);
    }

    /**
     *
     * @param probeType
     * @param svcMgmtGenre
     * @param epGenre
     * @param request
     * @param contextStr
     * @param level
     * @return DataHolder holding the error message properties and content
     */
    public static DataHolder createErrorMessage(ProbeType probeType, ServiceGenre svcMgmtGenre,
            EndpointGenre epGenre, IRequestMessage request, String contextStr, Level level) {
        // epGenre is checked up front so the caller gets a clear IllegalArgumentException. The
        // other arguments are dereferenced below without a check.
        if(null == epGenre){
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "epGenre"));
        }
        Map properties = new HashMap();
        properties.put("ap:entryType", "LOGGING_ERROR");
        //Set probe type.
        properties.put("ap:probeType", probeType.getName());
        //set genre
        properties.put("ap:serviceGenreReally", svcMgmtGenre.getGenreId());
        properties.put("ap:serviceGenre", epGenre.getGenreId());
        properties.put("ap:loggingLevel", level.getName());//$NON-NLS-1$
        // The body is a detail element that wraps a readable summary of the request in CDATA.
        byte[] content = getErrorMsgDetail(request, contextStr);
        IMessageContent messageContent = new MessageContentBase(content, "UTF-8");
        return new DataHolder(properties, messageContent);
    }

    /**
     *
     * @param request
     * @param contextStr
     * @return a generated <code>detail</code> element as a byte array
     */
    private static byte[] getErrorMsgDetail(IRequestMessage request, String contextStr) {
        String ipAddress = HostPort.getLocalIPAddress();
        String hostname = UriCanonicalizer.hostToFQN("localhost");
        StringBuffer strbuf = new StringBuffer("<detail><![CDATA[");
        // A null request field is appended as the text "null".
        strbuf.append(contextStr).append(":\n");//$NON-NLS-1$
        strbuf.append("IP Address = ").append(ipAddress).append("\n");//$NON-NLS-1$
        strbuf.append("Host name = ").append(hostname).append("\n");//$NON-NLS-1$
        strbuf.append("Request path = ").append(request.getRequestPath()).append("\n");//$NON-NLS-1$
        strbuf.append("Request uri = ").append(request.getRequestUri()).append("\n");//$NON-NLS-1$
        strbuf.append("Service name = ").append(request.getServiceName()).append("\n");//$NON-NLS-1$
        strbuf.append("Service namespace = ").append(request.getServiceNamespace()).append("\n");//$NON-NLS-1$
        strbuf.append("Operation = ").append(request.getOperation()).append("\n");//$NON-NLS-1$
        strbuf.append("Operation namespace = ").append(request.getOperationNamespace()).append("\n");//$NON-NLS-1$
        strbuf.append("Soap action = ").append(request.getSoapAction()).append("\n");//$NON-NLS-1$
        IMessageContent content;
        // The request body is included only when it can be decoded. An unknown encoding or a
        // MessageException leaves out just this line and keeps the rest of the detail.
        try {
            content = request.getMessageContent();
            String data = new String(content.getBytesContent(), content.getEncoding());
            strbuf.append("Request data = ").append(data).append("\n");//$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
        } catch (MessageException e) {
        }
        strbuf.append("]]></detail>");
        return ByteUtils.getBytesFromString(strbuf.toString());
    }

    /**
     * Create the WSDLColection for registration discovery message, omitting the XML declaration.
     *
     * @param baseLoc
     * @param baseWsdl Main wsdl content
     * @param defMap Map of wsdl definitions. Key is the baseWsdl location and value is definitions element, in UTF-8 format or Document object
     * @param schemaMap Map of schemas. Key is the schema location and value is schema, in UTF-8 format or Document object
     * @return the WSDL collection document as a string, or null if it could not be created
     */
    public static String createWSDLCollectionLocation(String baseLoc, String baseWsdl, Map defMap, Map schemaMap) {
        return createWSDLCollectionLocation(baseLoc, baseWsdl, defMap, schemaMap, true);
    }

    /**
     * Create the WSDLColection for registration discovery message.
     *
     * @param baseLoc
     * @param baseWsdl Main wsdl content
     * @param defMap Map of wsdl definitions. Key is the baseWsdl location and value is definitions element, in UTF-8 format or Document object
     * @param schemaMap Map of schemas. Key is the schema location and value is schema, in UTF-8 format or Document object
     * @param omitXmlDecl Whether omit XML declaration in generated code
     * @return the WSDL collection document as a string, or null if it could not be created
     */
    public static String createWSDLCollectionLocation(String baseLoc, String baseWsdl, Map defMap, Map schemaMap, boolean omitXmlDecl) {
        // This throws IllegalArgumentException before anything is built if baseLoc or a defMap key
        // is not an absolute URI.
        validateAddresses (baseLoc, defMap, schemaMap);
        Document doc = DocumentInstanceFactory.newDocument(ParserFeatures.AP_COMPLETE);
        Element wsdlCollElem = DOM.createElement(doc, "http://namespace.raldevik.com/amf", "ap",
                                                 "wsdlCollection");
        DOM.addNamespaceAttr(wsdlCollElem, "ap", "http://namespace.raldevik.com/amf");
        wsdlCollElem = (Element)doc.appendChild(wsdlCollElem);
        Element wsdlElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                  "wsdl");
        // Unlike createWSDLCollection, the url is the real location and is not derived from a
        // namespace.
        wsdlElem.setAttribute("url", baseLoc);
        // A null result, meaning the main WSDL could not be loaded or rewritten, makes the whole
        // collection null.
        String modifiedMainWSDLText = resolveImportsLocation(baseWsdl, baseLoc, defMap, schemaMap);
        if (null == modifiedMainWSDLText) {
            return null;
        }
        DOM.setCDATA(wsdlElem, modifiedMainWSDLText);
        Element importElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                    "files");
        appendMapElemsLocation(importElem, defMap, schemaMap);
        XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
        xform.setOutputProperty("indent", "on");
        xform.setOutputProperty("encoding", "utf-8");
        if (omitXmlDecl) {
          xform.setOutputProperty("omit-xml-declaration", "yes");
        } else {
          xform.setOutputProperty("omit-xml-declaration", "no");
        }
        DocumentInstance di = DocumentInstanceFactory.create(doc, false);
        String wsdlCollStr = null;
        try {
            wsdlCollStr = di.transformToString(xform);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message",e);
        }
        if(logger.isLoggable(Level.FINEST)){
            logger.finest(wsdlCollStr);
        }
        return wsdlCollStr;
    }
    
    /**
     * Create the WSDLColection for registration discovery message. The main wsdl is placed in the
     * collection as is, without a location.
     *
     * @param baseWsdl Main wsdl content
     * @param defMap Map of wsdl definitions. Key is the baseWsdl location and value is definitions element, in UTF-8 format or Document object
     * @param schemaMap Map of schemas. Key is the schema location and value is schema, in UTF-8 format or Document object
     * @param omitXmlDecl Whether omit XML declaration in generated code
     * @return the WSDL collection document as a string, or null if it could not be transformed
     */
    public static String createWSDLCollectionLocation(String baseWsdl, Map defMap, Map schemaMap, boolean omitXmlDecl){
        Document doc = DocumentInstanceFactory.newDocument (ParserFeatures.AP_COMPLETE);
        Element wsdlCollElem = DOM.createElement(doc, "http://namespace.raldevik.com/amf", "ap",
                                                 "wsdlCollection");
        DOM.addNamespaceAttr(wsdlCollElem, "ap", "http://namespace.raldevik.com/amf");
        wsdlCollElem = (Element) doc.appendChild(wsdlCollElem);
        Element wsdlElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                  "wsdl");
        // The main WSDL is embedded unchanged. There is no url attribute and no import rewriting,
        // and no address validation is done in this overload.
        DOM.setCDATA(wsdlElem, baseWsdl);
        
        Element importElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap",
                                                    "files");
        appendMapElemsLocation(importElem, defMap, schemaMap);
        XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
        xform.setOutputProperty ("indent", "on");
        xform.setOutputProperty ("encoding", "utf-8");
        if (omitXmlDecl) {
          xform.setOutputProperty ("omit-xml-declaration", "yes");
        } else {
          xform.setOutputProperty ("omit-xml-declaration", "no");
        }
        DocumentInstance di = DocumentInstanceFactory.create (doc, false);
        String wsdlCollStr = null;
        try {
            wsdlCollStr = di.transformToString(xform);
        } catch (TransformerException e) {
          if(logger.isLoggable(Level.WARNING)){
              logger.warning(errors.getTextStrict("discovery-message-creation-failed"));
          }
        }
        logger.fine(wsdlCollStr);
        return wsdlCollStr;
    }
    
    /**
     * Verify that the base location and the included WSDL locations
     * are valid absolute URIs.
     * @param baseLoc -- base WSDL endpoint location
     * @param defMap -- map of WSDLs
     * @param schemaMap -- map of Schemas
     * @throws IllegalArgumentException if a location is invalid or not absolute
     */
    private static void validateAddresses (String baseLoc, Map defMap, Map schemaMap) {
      // target and topic follow the value currently being checked, so the exception message names
      // the one that failed. For example, a base of "wsdl/a.wsdl" is rejected as non-absolute.
      // Only baseLoc and the defMap keys are checked.
      String target = baseLoc;
      String topic = "WSDL Base";
      try { 
        URI base = new URI (baseLoc);
        if (!base.isAbsolute()) {
          throw new IllegalArgumentException ("Non-absolute WSDL Base location: " 
              + baseLoc);
        }
        topic = "included WSDL";
        Iterator entIt = defMap.entrySet().iterator();
        while (entIt.hasNext()) { 
          Object ent = entIt.next();
          target = (String) ((Map.Entry) ent).getKey();
          base = new URI (target);
          if (!base.isAbsolute()) {
            throw new IllegalArgumentException 
                ("Non-absolute included WSDL location: " + target);
          }
        }
      } catch (URISyntaxException urise) {
        throw new IllegalArgumentException ("Invalid " + topic 
            + " location: "  + target, urise);
      }
    }
    
    /**
     * Rewrites relative import locations of a collection item to absolute ones, resolved against the item's location.
     *
     * @param collItemText In UTF-8 format; used when the maps hold no Document for <code>collItemLoc</code>
     * @param collItemLoc Location of the collection item
     * @param defMap Key: location. Value: definitions element, as a string or Document
     * @param schemaMap Key: location. Value: schema, as a string or Document
     * @return WSDL in UTF-8 format. null is returned if <code>collItemLoc</code>, <code>defMap</code> or
     * <code>schemaMap</code> is null, or if the item cannot be processed.
     */
    private static String resolveImportsLocation (String collItemText, String collItemLoc, 
                                                  Map defMap, Map schemaMap){          
        if (null == collItemLoc || null == defMap || null == schemaMap) {
          return null;
        }
        Namespace nsResolvr = new Namespace();
        nsResolvr.add("wsdl","http://schemas.xmlsoap.org/wsdl/");
        nsResolvr.add("xsd","http://www.w3.org/2001/XMLSchema");
        DocumentInstance di = null;
        try {
          // A Document stored in the maps under this location takes precedence over collItemText.
          // defMap is consulted before schemaMap, so a location present in both uses the WSDL
          // entry.
          Object itemObj = defMap.get(collItemLoc);
          if (itemObj == null) {
            itemObj = schemaMap.get (collItemLoc);
          }

          if (itemObj != null && itemObj instanceof Document) {
            di = DocumentInstanceFactory.create ((Document)itemObj, false);
          } else {
            if (collItemText == null) {
              // This is thrown inside the try so that the catch below logs it and turns it into a
              // null return like any other load failure.
              throw new RuntimeException ("WSDL/Schema is not found for location "
                                          + "[location=" + collItemLoc + "]");
            }
            di = DocumentInstanceFactory.create(collItemText, false, null);
          }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
        URL baseURI = null;
        try { 
          baseURI = new URL (collItemLoc);
        } catch (MalformedURLException ignore) {}    
        NodeIterator nodeIter = null;
        try {
            nodeIter = WSDLCollectionHelper.getImportsNodeIterator(di, nsResolvr);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
        Node node = nodeIter.nextNode();
        String importLoc;
        while (null != node) { 
            boolean defNode = node.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/");
            if(!( defNode || node.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))){
                node = nodeIter.nextNode();
                continue;
            }
            importLoc = null;
            String locAttr;
            if (defNode) { 
              locAttr = "location";
            } else { 
              locAttr = "schemaLocation";
            }
            importLoc = ((Element)node).getAttribute(locAttr);

            URI importedURI;
            try {
              // An absolute location is kept unchanged. It is only reported when it matches no key
              // of either map. A location that is not a valid URI is not an error here; it falls
              // through and is resolved as a URL against the item's location.
              importedURI = new URI(importLoc);
              if (importedURI.isAbsolute()) {
                if (!defMap.containsKey(importLoc) &&
                    !schemaMap.containsKey(importLoc)) {
                  logger.warning("Location " + importLoc + 
                      " not resolvable within WSDL collection.");
                }
                node = nodeIter.nextNode();
                continue;
              }
            } catch (URISyntaxException ignore) {
            }
              
            // An empty schemaLocation on an XSD import or include is left alone, since the
            // namespace alone identifies it. An empty WSDL import location is not skipped and
            // resolves to the item's own location.
            if (StringUtil.isEmpty(importLoc) && !defNode) { 
              node = nodeIter.nextNode();
              continue;
            }
                
            try { 
              URL resolvedURL;
              resolvedURL = new URL (baseURI, importLoc);
              if (logger.isLoggable (Level.FINER)) {
                logger.finer ("Replacing import location " + locAttr
                              + "='" + resolvedURL.toExternalForm() + 
                              "' (was " + importLoc + ")");
              }
              ((Element)node).setAttribute (locAttr, resolvedURL.toExternalForm());
            } catch (MalformedURLException mue) {
              logger.warning 
                ("Unable to resolve import location: " + importLoc + 
                        " with base: " + collItemLoc);
            }
            node = nodeIter.nextNode();
            
        }
        XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
        try {
            return di.transformToString(xform);
        } catch (TransformerException e) {
            logger.log(Level.WARNING, "Error during creating of a discovery message", e);
            return null;
        }
    }

    /**
     *
     * @param baseElem Should be ap:files element
     * @param defmap Map of wsdl definitions. Key is the location and value is definitions element, as a string or Document
     * @param schemaMap Map of schemas. Key is the location and value is schema, as a string or Document
     */
    private static void appendMapElemsLocation(Element baseElem, Map defmap, Map schemaMap){
        Element fileElem = null;
        Object[] keys = defmap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            fileElem = DOM.createChildElement(baseElem, "http://namespace.raldevik.com/amf",
                                                                    "ap", "file");
            fileElem.setAttribute("url", (String)keys[i]);
            Object defValue = defmap.get(keys[i]);
            // A non-String value is passed as null text. resolveImportsLocation then loads it as a
            // Document from the map under the same key.
            String defStr = defValue instanceof String ? (String)defValue : null;
            // If an item cannot be processed, its ap:file element is still emitted with its url,
            // but it has no content.
            String modifiedDefStr = resolveImportsLocation(defStr, (String)keys[i], defmap, schemaMap);
            if(null != modifiedDefStr){
                DOM.setCDATA(fileElem, modifiedDefStr);
            }
        }
        keys = schemaMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            fileElem = DOM.createChildElement(baseElem, "http://namespace.raldevik.com/amf",
                                              "ap", "file");
            fileElem.setAttribute("url", (String)keys[i]);
            Object schemaValue = schemaMap.get(keys[i]);
            String schemaStr = schemaValue instanceof String ? (String)schemaValue : null;
            String modifiedSchemaStr = resolveImportsLocation(schemaStr, (String)keys[i], defmap, schemaMap);
            if(null != modifiedSchemaStr){
                DOM.setCDATA(fileElem, modifiedSchemaStr);
            }
        }
    }
    
    public static String getBaseAddress (ContainerInformation info) {
      String baseAddr = info.getBaseAddressLocation();
      // When only SSL is enabled, the SSL base address is reported instead of the plain one.
      if (info.isOnlySSLEnabled()){
        baseAddr = info.getSslBaseAddressLocation();
      }
      return baseAddr;
    }

}
