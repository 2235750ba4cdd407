/*
 * Generates a WSDL DOM for one operation described by a WsdlOperationSource and tags it with genre
 * metadata. emitWsdl validates its arguments and the location URL, copies the inherited creator
 * settings and the operation source into a fresh SingleOpEmitterExtension, and has it emit in the
 * requested mode. The document is then post-processed: service and port elements get the apWsdlExt
 * genre attribute, and SOAP binding transports are overwritten with the configured protocol.
 * setOperationSource must be called before emitWsdl, which otherwise throws
 * IllegalArgumentException.
 */
package com.raldevik.nanoagent.sdk.wsdl;

import com.raldevik.nanoagent.Package;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.wsdl.BaseWsdlCreator;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.org.apache.axis.encoding.DefaultTypeMappingImpl;
import com.raldevik.org.apache.axis.encoding.TypeMappingDelegate;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.GenreApplicableTo;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OperationSourceWsdlCreator creates a WSDL document for the specified Service Genre
 * and Java class. It creates a WSDL based on definition provided by the implementation
 * of WsdlOperationSource which provides initialization of WSDL elements
 */
public class OperationSourceWsdlCreator extends BaseWsdlCreator {
    private static boolean _apDoNotTranslate;

    /** An OperationSource */
    private WsdlOperationSource _opSource = null;

    /** Transport set on the generated SOAP bindings */
    private String _protocol;
    
    /**
     * Shared class-wide logger; emission failures are logged here at SEVERE and their stack traces
     * at FINEST.
     */
    protected static final Logger logger =Trace.getLogger(OperationSourceWsdlCreator.class.getName());

    /**
     * Emits and decorates the WSDL; convertVoidToOneway is passed on so the emitter can make void
     * operations one-way. Any exception from emission is logged and rethrown as an unchecked
     * RuntimeException that carries the same message.
     */
    public final Document emitWsdl(Class clazz,
                             ServiceGenre serviceGenre,
                             EndpointGenre epGenre,
                             Mode emitMode,
                             boolean convertVoidToOneway) {
        // validate parameters
        _validate(_opSource, serviceGenre, epGenre, emitMode);
        // validate creator properties 
        validateProperties();

        // create an emitter and set all parameters
        SingleOpEmitterExtension emitter = new SingleOpEmitterExtension(convertVoidToOneway);
        // The emitter is created anew on each call, so every setting it needs is copied from this
        // creator's state each time.
        emitter.setCls(clazz);
        emitter.setOperationSource(_opSource);
        emitter.setStyle(style.getStyleStr());
        emitter.setUse(use.getUseStr());
        emitter.setIntfNamespace(targetNamespace);
        emitter.setImplNamespace(implNamespace);
        emitter.setBindingName(bindingName);
        emitter.setServiceElementName(serviceElementName);
        emitter.setServicePortName(servicePortName);
        emitter.setLocationUrl(locationUrl);
        emitter.setPortTypeName(portTypeName);
        emitter.setNamespaceMap(namespaceMap);
        // The type mapping is the shared singleton delegate, not an instance made per call.
        emitter.setTypeMapping(DefaultTypeMappingImpl.getSingletonDelegate());
        emitter.setOperationMapper(operationMapper);
        emitter.setAddSoapAction(addSoapAction);
        
        Document wsdl;
        try {
            // generate WSDL
            wsdl = emitter.emit(emitMode.getMode());
        } catch (Exception e) {
            String msg = Package.errors
                    .getTextStrict("error-emit-wsdl", new Object[] {_opSource.getClass().getName(), e.getMessage()});
            
            logger.log(Level.SEVERE, msg);
            
            // Formatting the stack trace is skipped unless FINEST is enabled, which avoids that
            // work at normal log levels.
            if (logger.isLoggable(Level.FINEST)) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                logger.log(Level.FINEST, Package.errors.getTextStrict("stack-trace", sw.toString()));
            }
            throw new RuntimeException(msg, e);
        }

        // Genre tags and the transport are applied to the emitted DOM, not set through the
        // emitter.
        addGenreAttributes(wsdl,serviceGenre,epGenre);
        return wsdl;
    }
    
    /**
     * Rejects a missing operation source, endpoint genre or mode. The service genre is optional
     * but, when given, must apply to SERVICE, and the endpoint genre must apply to ENDPOINT.
     */
    private void _validate(WsdlOperationSource opSource, ServiceGenre serviceGenre, EndpointGenre epGenre, Mode emitMode) {
        if (null == opSource) {
            throw new IllegalArgumentException(Package.errors.getTextStrict("null-param", "clazz"));
        }
        
        if (null == epGenre) {
            throw new IllegalArgumentException(Package.errors.getTextStrict("null-param", "genre"));
        }

        if (null == emitMode) {
            throw new IllegalArgumentException(Package.errors.getTextStrict("null-param", "emitMode"));
        } 
        
        if (null != serviceGenre && serviceGenre.getAppliesTo() != GenreApplicableTo.SERVICE) {
            throw new IllegalArgumentException("The service genre is not applicable to SERVICE");
        }
        
        if (epGenre.getAppliesTo() != GenreApplicableTo.ENDPOINT) {
            throw new IllegalArgumentException("The endpoint genre is not applicable to ENDPOINT");
        }
    }

    /**
     * Validates additional properties required to generate WSDL 
     */
    private void validateProperties() {
        // The location URL is the only property checked here; the other inherited settings are
        // passed through without validation.
        if (null == locationUrl) {
            throw new IllegalArgumentException(Package.errors.getTextStrict("null-param", "locationUrl"));
        }
    }

    /**
     * Updates generated WSDL with appropriate instrumentation attributes
     */
    private void addGenreAttributes(Document wsdl, ServiceGenre serviceGenre, EndpointGenre epGenre) {
        
        // Only direct children of the root are scanned, so service and binding elements nested
        // deeper are not touched; text, comment and other non-element nodes are skipped.
        Element root = wsdl.getDocumentElement();
        NodeList children = root.getChildNodes();
        int size = (children == null ? 0 : children.getLength()); 
        
        for (int i = 0; i < size; i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            // Elements are matched by local name and WSDL 1.1 namespace, so prefixes do not
            // matter. A service gets the genre attribute only when a service genre was given, but
            // its ports are tagged in every case.
            if (child.getLocalName().equals("service") && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                // add genre attribute to service
                if (serviceGenre != null) {
                    ((Element) child).setAttribute("xmlns:apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions");
                    
                    ((Element) child).setAttribute("apWsdlExt:genre", serviceGenre.getGenreId());
                }
                
                // add genre attribute to ports
                addGenreToPort(child,epGenre);
                
            } else if (child.getLocalName().equals("binding") && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {

                // alter the transport as needed
                alterBindingTransport(child, _protocol);

            }   
                

        }

    }
    
    /**
     * Sets the transport attribute on each SOAP binding child of a WSDL binding, replacing the
     * value the emitter wrote.
     */
    private void alterBindingTransport(Node child, String newTransport) {

        NodeList list = child.getChildNodes();
        int sz = (list == null ? 0 : list.getLength());
        
        for (int j = 0; j < sz; j++) {
            Node n = list.item(j);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            } else if (n.getLocalName().equals("binding")
                    && n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/")) {
                ((Element)  n).setAttribute("transport", newTransport);
            }

            
        }
    }

    /**
     * Tags each WSDL port directly under the service with the endpoint genre id, declaring the
     * apWsdlExt prefix on the port itself so the attribute resolves locally.
     */
    private void addGenreToPort(Node child, EndpointGenre epGenre) {
        
        NodeList list = child.getChildNodes();
        int sz = (list == null ? 0 : list.getLength()); 
        
        for (int j = 0; j < sz; j++) {
            Node n = list.item(j);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            if (n.getLocalName().equals("port") && n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                ((Element) n).setAttribute("xmlns:apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions");
                ((Element) n).setAttribute("apWsdlExt:genre", epGenre.getGenreId());
            }
        }
    }

    /**
     * Sets the operationSource. operationSource is an implementation of interface WsdlOperationSource
     * that is used by SingleOpEmitterExtension to initialize Wsdl Operation
     * @param operationSource specifies the operationSource to set.
     */
    public void setOperationSource(WsdlOperationSource operationSource) {
        // Must be set before emitWsdl, which validates it and passes it to the emitter.
        this._opSource = operationSource;
    }

    /**
     * Sets the protocol.
     * 
     * @param protocol
     *            The protocol to set.
     */
    public void setProtocol(String protocol) {
        // This value is written as-is as the transport of SOAP bindings in WSDLs emitted
        // afterwards.
        this._protocol = protocol;
    }
}
