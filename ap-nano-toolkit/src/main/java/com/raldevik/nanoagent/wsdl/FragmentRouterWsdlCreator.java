/*
 * Produces a WSDL DOM for a Java class through the Axis Emitter and then edits that DOM for genres
 * and routing. emitWsdl chooses and configures an emitter from the settings inherited from
 * AxisWsdlCreator and emits the requested Mode; any failure is logged and wrapped in
 * ObserverRuntimeException. Unless the service genre is WEB_SERVICE, it then adds apWsdlExt genre
 * attributes and sets the observer transport. Finally, when router data was given, it finds the
 * first WSDL port and either turns it into the router port or appends a renamed copy beside it.
 * The constructor fixes the router settings, and the operation name and namespace setters take
 * effect on the next emit.
 */
package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.org.apache.axis.encoding.DefaultTypeMappingImpl;
import com.raldevik.org.apache.axis.encoding.TypeMappingDelegate;
import com.raldevik.org.apache.axis.wsdl.fromJava.Emitter;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.GenreApplicableTo;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FragmentRouterWsdlCreator extends AxisWsdlCreator {


    /**
     * Router port name and address; when both are null at construction, noRouter is set and
     * emitWsdl leaves the ports as emitted.
     */
    private String routerEpUrl;
    private String routerEpName;
    /**
     * When true, the emitted port itself becomes the router port; when false, a copy is added and
     * the original is kept as the target.
     */
    private boolean routerOnly;
    private boolean noRouter;
    /**
     * When set, adds isRouter="true" in the apWsdlExt namespace to the router port.
     */
    private boolean markAsRouter;

    /**
     * Passed to the servlet emitter as its one-way setting, so it matters only when operationName
     * is non-null.
     */
    private boolean makeFragmentOneWay;

    private String operationName;
    private String operationNamespace;
    private static boolean _apDoNotTranslate;

    public FragmentRouterWsdlCreator(String routerName, String routerUrl, boolean routerOnly,
                                     boolean markAsRouter, String operationName,
                                     String operationNamespace, boolean makeFragmentOneWay) {
        this.routerEpName = routerName;
        this.routerEpUrl = routerUrl;
        this.routerOnly = routerOnly;
        // noRouter is set only here, and only when both values are null; if just one of them is
        // null, the router port is still built.
        if (routerName == null && routerUrl == null)
            this.noRouter = true;
        this.markAsRouter = markAsRouter;
        this.operationName = operationName;
        this.operationNamespace = operationNamespace;
        this.makeFragmentOneWay = makeFragmentOneWay;

    }
    public final Document emitWsdl(Class clazz,
                                   ServiceGenre serviceGenre,
                                   EndpointGenre epGenre,
                                   Mode emitMode,
                                   boolean convertVoidToOneway) {
        boolean severe = logger.isLoggable(Level.SEVERE);
        boolean finest = logger.isLoggable(Level.FINEST);
        Emitter emitter = null;
        // A non-null operationName selects ServletEmitterExtension, which receives the operation
        // name, namespace, mapper, soapAction flag and one-way flag. Otherwise a plain
        // EmitterExtension is used, which is given only convertVoidToOneway.
        if (operationName != null) {
            emitter = new ServletEmitterExtension(convertVoidToOneway, operationName, operationNamespace);
            ((ServletEmitterExtension)emitter).setOperationName(operationName);
            ((ServletEmitterExtension)emitter).setOperationNamespace(operationNamespace);
            ((ServletEmitterExtension)emitter).setOperationMapper(operationMapper);
            ((ServletEmitterExtension)emitter).setAddSoapAction(addSoapAction);
            ((ServletEmitterExtension)emitter).setAddSoapAction(addSoapAction);
            ((ServletEmitterExtension)emitter).setMakeOneWay(makeFragmentOneWay);
        } else {
            emitter = new EmitterExtension(convertVoidToOneway);
        }
        emitter.setCls(clazz);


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
        // The type mapping is the shared default delegate from DefaultTypeMappingImpl.
        emitter.setTypeMapping(DefaultTypeMappingImpl.getSingletonDelegate());
        Document wsdlDoc = null;
        // Any exception from emit is logged at SEVERE with its message, and at FINEST with its
        // full stack trace when that level is on. It is then rethrown as ObserverRuntimeException
        // with the same message and the original exception as cause.
        try {
            wsdlDoc =  emitter.emit(emitMode.getMode());
        } catch (Exception e) {
            String msg = com.raldevik.nanoagent.Package.errors.getTextStrict("error-emit-wsdl",
                    new Object[] {this.getClass().getName(), e.getMessage()});
            if (severe) logger.log(Level.SEVERE, msg);
            if (finest) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                logger.log(Level.FINEST, com.raldevik.nanoagent.Package.errors.getTextStrict("stack-trace", sw.toString()));
            }
            throw new ObserverRuntimeException(msg, e);
        }

        // Add vendor extension attributes for the genre
        if (serviceGenre != ServiceGenre.WEB_SERVICE)
            addGenreAttributes(wsdlDoc, serviceGenre, epGenre);
        // findTargetPort runs whether or not genres were added. A null result means no port, and
        // the document is then returned without router changes.
        Element targetPort = findTargetPort(wsdlDoc);
        if (targetPort != null && ! noRouter) {
            Element routerPort = null;
            // In router-only mode the router port is the original element, so the renaming and
            // readdressing change it in place. Otherwise a deep clone carries the same binding,
            // genre attributes and address into a second port.
            if (this.routerOnly == true) {
                routerPort = targetPort;
            }  else {
                routerPort = (Element)targetPort.cloneNode(true);
            }
            routerPort.setAttribute("name", routerEpName);
            if (this.markAsRouter) {
                routerPort.setAttributeNS("http://namespace.raldevik.com/wsdlExtensions","isRouter", "true");
            }
            // Only the first soap:address child has its location replaced with the router URL; the
            // loop stops there.
            NodeList children = routerPort.getChildNodes();
            int size = (children == null)? 0: children.getLength();
            for (int i = 0; i < size; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("address")
                        && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/")) {
                    Element addrElt = (Element)child;
                    addrElt.setAttribute("location",routerEpUrl);
                    break;
                }
            }
            // appendChild puts the router port last among the service's children. In router-only
            // mode the element is already a child, so DOM moves it to the end instead of
            // duplicating it.
            targetPort.getParentNode().appendChild(routerPort);
            // The isTarget marker goes only on the original port, and only when a separate router
            // port was added.
            if (! this.routerOnly) {
                targetPort.setAttributeNS("http://namespace.raldevik.com/wsdlExtensions","isTarget", "true");
            }
            return wsdlDoc;

        }
        return wsdlDoc;
    }




    private void _validate(ServiceGenre serviceGenre, EndpointGenre epGenre, Mode emitMode) {
        if (null == epGenre)
            throw new IllegalArgumentException(Utils.getTextNullParameter("genre"));
        if (null == emitMode)
            throw new IllegalArgumentException(Utils.getTextNullParameter("emitMode"));

        if (null != serviceGenre && serviceGenre.getAppliesTo() != GenreApplicableTo.SERVICE)
            throw new IllegalArgumentException("The service genre is not applicable to SERVICE");

        if (epGenre.getAppliesTo() != GenreApplicableTo.ENDPOINT )
            throw new IllegalArgumentException("The endpoint genre is not applicable to ENDPOINT");
    }

    /**
     * Scans the root's direct children in document order for wsdl:service elements and returns the
     * first wsdl:port found directly under one of them. A service without a port is passed over,
     * and null is returned when no service has a port.
     */
    private Element findTargetPort(Document wsdl) {
        Element root = wsdl.getDocumentElement();
        NodeList children = root.getChildNodes();
        int size = (children == null)? 0: children.getLength();
        for (int i = 0; i < size; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName().equals("service")
                    && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                NodeList ports = child.getChildNodes();
                int size2 = (ports == null)? 0: ports.getLength();
                for (int j = 0; j < size2; j++) {
                    Node port = ports.item(j);
                    if (port.getNodeType() == Node.ELEMENT_NODE && port.getLocalName().equals("port")
                            && port.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                        return (Element)port;
                    }
                }

            }

        }
        return null;
    }

    /**
     * Walks the root's direct children. On each wsdl:service it sets the service genre and the
     * service UDAs when a service genre is given, and it always tags the ports with the endpoint
     * genre. On each wsdl:binding it rewrites the SOAP transport to the observer URN. A null
     * serviceGenre therefore still leads to port genres and the transport change.
     */
    private void addGenreAttributes(Document wsdl, ServiceGenre serviceGenre, EndpointGenre epGenre ) {
        Element root = wsdl.getDocumentElement();
        NodeList children = root.getChildNodes();
        int size = (children == null)? 0: children.getLength();
        for (int i = 0; i < size; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getLocalName().equals("service") && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                    if (serviceGenre != null) {
                        ((org.w3c.dom.Element)child).setAttribute("xmlns:apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions");
                        ((org.w3c.dom.Element)child).setAttribute("apWsdlExt:genre",serviceGenre.getGenreId());
                        if (serviceUDAs != null) {
                            // Add User defined attributes
                            addUserPropertyElement((org.w3c.dom.Element)child, serviceUDAs);
                        }

                    }
                    addGenreToPort(child,epGenre);

                } else if (child.getLocalName().equals("binding") && child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                    alterBindingTransport(child, "urn:com.raldevik.transport.observer");
                }
            }
        }
    }

    /**
     * Sets the transport on every soap:binding child of the given wsdl:binding; other children
     * keep their values.
     */
    private void alterBindingTransport(Node child, String newTransport) {
        NodeList list = child.getChildNodes();
        int sz = (list == null)? 0: list.getLength();
        for(int j = 0; j < sz; j++) {
            Node n = list.item(j);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getLocalName().equals("binding") && n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/")) {
                ((org.w3c.dom.Element)n).setAttribute("transport", newTransport);
            }
        }


    }


    /**
     * For each wsdl:port child of the service, declares the apWsdlExt prefix, sets the endpoint
     * genre id and adds the endpoint UDAs when present. epGenre must be non-null, since its id is
     * read for every port.
     */
    private void addGenreToPort(Node child, EndpointGenre epGenre) {
        NodeList list = child.getChildNodes();
        int sz = (list == null)? 0: list.getLength();
        for(int j = 0; j < sz; j++) {
            Node n = list.item(j);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getLocalName().equals("port") && n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/")) {
                ((org.w3c.dom.Element)n).setAttribute("xmlns:apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions");
                ((org.w3c.dom.Element)n).setAttribute("apWsdlExt:genre",epGenre.getGenreId());
                if (endpointUDAs != null) {
                    addUserPropertyElement((org.w3c.dom.Element) n, endpointUDAs);

                }
            }
        }

    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationNamespace() {
        return operationNamespace;
    }

    public void setOperationNamespace(String operationNamespace) {
        this.operationNamespace = operationNamespace;
    }
}
