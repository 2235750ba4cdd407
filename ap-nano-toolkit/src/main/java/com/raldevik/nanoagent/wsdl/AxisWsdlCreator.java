/*
 * Builds a WSDL DOM for a Java class by configuring an EmitterExtension from the inherited creator
 * settings, then post-processes the result. emitWsdl checks the arguments and locationUrl first,
 * emits in the requested mode, and logs any emitter failure before rethrowing it as
 * ObserverRuntimeException. Unless the service genre is WEB_SERVICE and there are no user-defined
 * attributes (UDAs), it then walks the top-level wsdl:service and wsdl:binding elements. Services
 * and their ports receive genre attributes and user-defined-attribute blocks, and each SOAP
 * binding gets its transport replaced by the configurable transport value.
 */
package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.org.apache.axis.encoding.DefaultTypeMappingImpl;
import com.raldevik.org.apache.axis.encoding.TypeMappingDelegate;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.GenreApplicableTo;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//========================================
/**
 * Implementation of <code>WsdlCreator</code> capable of creating a WSDL for Java
 * endpoint using Axis.
 *
 */
//========================================
public class AxisWsdlCreator
  extends BaseWsdlCreator
  {
  private static final String CLASS_LOCAL = AxisWsdlCreator.class.getName();
  private static final String CLASS_NAME = CLASS_LOCAL;
  /**
   * Logger named after this class's fully qualified name; emitWsdl samples its SEVERE and FINEST
   * levels once per call to decide how much failure detail to write.
   */
  protected static final Logger logger = APLogManager.getLogger(CLASS_NAME);
  
  /**
   * Constant to indicate that no soap action will be added.
   */
  private static final String NO_SOAP_ACTION_CONSTANT = "NONE";
  
  /**
   * The transport protocol to be used in the WSDL.
   */
  private String transport = "urn:com.raldevik.transport.observer";
  
/**
   * @see WsdlCreator#emitWsdl(Class, ServiceGenre, EndpointGenre, Mode, boolean)
   */
  public Document emitWsdl(Class clazz, ServiceGenre serviceGenre,
                           EndpointGenre epGenre, Mode emitMode, boolean 
                           convertVoidToOneway)    {
    // The levels are read up front so that the catch block renders the stack trace into a string
    // only when FINEST is enabled.
    boolean severe = logger.isLoggable(Level.SEVERE);
    boolean finest = logger.isLoggable(Level.FINEST);
    
    // Validates intial stuff
    _validate(clazz, serviceGenre, epGenre, emitMode);
    
    // Validate all the EndPointer specific properties
    validateProperties();
    
     // Both validations run before the emitter is built, so a null class, mode, endpoint genre or
     // locationUrl, or a genre meant for the other target kind, fails with
     // IllegalArgumentException before any Axis work starts.
     EmitterExtension emitter = new EmitterExtension(convertVoidToOneway);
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
     emitter.setTypeMapping(DefaultTypeMappingImpl.getSingletonDelegate());
     emitter.setOperationMapper(operationMapper);
     emitter.setAddSoapAction(addSoapAction);

    Document wsdl;
    try {
      // The emitter treats 0 as the full WSDL, 1 as the interface part and 2 as the implementation
      // part, so getMode() decides which of these is produced.
      wsdl = emitter.emit(emitMode.getMode());
      }
    catch (Exception e)      {
      // Any checked or runtime failure from the emitter lands here, and it is rethrown unchecked
      // with the original exception as cause, so callers only ever see ObserverRuntimeException.
      String msg = "Error in emitting WSDL for class "+
                   clazz.getName() + " Error :: "+e.getMessage();
      if (severe)
        logger.log(Level.SEVERE, msg);
      if (finest)        {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        logger.log(Level.FINEST, "Stack Trace is " + sw.toString());
        }
      throw new ObserverRuntimeException(msg, e);
      }
    
    // Post-processing is skipped only for a WEB_SERVICE genre that has neither service nor
    // endpoint UDAs, and in that case the SOAP binding also keeps the emitter's own transport. For
    // example, a null serviceGenre with no UDAs still enters addGenreAttributes: the service
    // element stays unmarked, but its ports get the endpoint genre and the binding transports are
    // rewritten.
    if (!(serviceGenre == ServiceGenre.WEB_SERVICE && 
          (null == serviceUDAs && null == endpointUDAs))) 
       addGenreAttributes(wsdl, serviceGenre, epGenre);
       
    return wsdl;
    }

  /**
   * Validates the all the parameters.
   */
  protected void _validate(
                           Class clazz, 
                           ServiceGenre serviceGenre, 
                           EndpointGenre epGenre, 
                           Mode emitMode 
                          )
    {
    if (null == clazz)
      throw new IllegalArgumentException(Utils.getTextNullParameter("clazz"));
    if (null == epGenre)
      throw new IllegalArgumentException(Utils.getTextNullParameter("genre"));
    if (null == emitMode)
      throw new IllegalArgumentException(Utils.getTextNullParameter("emitMode"));
    if (null != serviceGenre && serviceGenre.getAppliesTo() != GenreApplicableTo.SERVICE)
      throw new IllegalArgumentException("The service genre is not applicable "
                                         + "to SERVICE");
    if (epGenre.getAppliesTo() != GenreApplicableTo.ENDPOINT)
      throw new 
        IllegalArgumentException("The endpoint genre is not applicable to ENDPOINT");
    }

  /**
   * Run validations on options used for WSDL creation.
   */
  protected void validateProperties()
    {
    // Validate Location Url
    if (null == locationUrl)
      throw new IllegalArgumentException(Utils.getTextNullParameter("locationUrl"));
    }

  /**
   * Adds the <code>genre</code> attribute to WSDL.
   * @param  wsdl       instance of <code>Document</code>
   * @param  serviceGenre 
   * @param  epGenre 
   */
  private void addGenreAttributes(Document wsdl, ServiceGenre serviceGenre, 
                                  EndpointGenre epGenre)
    {
    // Only direct children of wsdl:definitions are examined. Matching uses the local name plus the
    // WSDL 1.1 namespace, so same-named elements in other namespaces are ignored.
    Element root = wsdl.getDocumentElement();// 'Definitions' elt

    NodeList children = root.getChildNodes();
    int size = children == null? 0 : children.getLength();
    for (int i = 0; i < size; i++)      {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE)        {
        if (child.getLocalName().equals("service") &&
            child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/"))          {
            // The genre attribute uses the apWsdlExt prefix, which is declared as a plain xmlns
            // attribute on the same element so that the prefix is bound wherever the attribute
            // appears.
            if (serviceGenre != null) 
              {
              ((Element)child).setAttribute("xmlns:apWsdlExt",
                                          "http://namespace.raldevik.com/wsdlExtensions");
              ((Element)child).setAttribute("apWsdlExt:genre", serviceGenre.getGenreId());
              }
            if (serviceUDAs != null) {
              addUserPropertyElement((Element)child, serviceUDAs);
            }
            
            // Ports are visited when either the endpoint genre or endpoint UDAs exist, and
            // addGenreToPort adds each of the two independently.
            if (epGenre != null || endpointUDAs != null) 
              addGenreToPort(child, epGenre);
          }
        else  if (child.getLocalName().equals("binding") &&
            child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/"))          {
              // Each wsdl:binding's SOAP binding child gets the current transport value,
              // overwriting what the emitter wrote, so setTransport must be called before emitWsdl
              // for a new value to apply.
              alterBindingTransport(child, transport);
        }
      }
    }
  }
  
  /**
   * changes the value of transport attriute (or adds it if it does not exist).
   */
  private void alterBindingTransport(Node child, String newTransport)  {
    // Only soap:binding elements in the SOAP 1.1 binding namespace are changed, and other children
    // such as operations are skipped. setAttribute adds the attribute if it is absent and replaces
    // it otherwise.
    NodeList list = child.getChildNodes();
    int sz = (null == list) ? 0 : list.getLength();
    for (int j = 0; j < sz; j++) {
      Node n = list.item(j);
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      if (n.getLocalName().equals("binding") &&
        n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/"))          {
          
          ((Element)n).setAttribute("transport", newTransport);
      }
    }
  }
  /**
   * Add user defined properties (UDA).
   */
  protected void addUserPropertyElement(Element parent, Properties userProperties) {
      // Each call declares the ap prefix on the parent and appends a fresh userDefinedAttributes
      // wrapper, so calling it twice on one element yields two wrappers.
      parent.setAttribute("xmlns:ap", "http://namespace.raldevik.com/amf");
      Element userPropElm = DOM.createChildElement(parent, "http://namespace.raldevik.com/amf", 
                                 "ap",  "userDefinedAttributes" );
    
      // keys() enumerates only the table's own entries, not Properties defaults, in hashtable
      // order, so the order of attribute elements is not stable. A non-String key makes the cast
      // throw ClassCastException, and an empty table leaves an empty wrapper.
      Enumeration<Object> keyEnum = userProperties.keys();
      String key, value;
      Element propElm;
      while(keyEnum.hasMoreElements()) {
        key = (String)keyEnum.nextElement();
        value = userProperties.getProperty(key);
        propElm = DOM.createChildElement(userPropElm, "http://namespace.raldevik.com/amf", 
                                          "ap",  "attribute" );
        propElm.setAttribute("name", key);
        propElm.setAttribute("value", value);
      }
  }
    
  /**
   * Adds the <code>genre</code> attribute to WSDL.
   * @param  child      'service' element node.
   * @param  epGenre 
   */
  private void addGenreToPort(Node child, EndpointGenre epGenre) 
    {
    // Every wsdl:port under the service gets the same genre attribute and its own
    // userDefinedAttributes block built from endpointUDAs.
    NodeList list = child.getChildNodes();
    int sz = (null == list) ? 0 : list.getLength();
    for (int j = 0; j < sz; j++) 
      {
      Node n = list.item(j);
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      if (n.getLocalName().equals("port") &&
          n.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/"))
          {
          if (epGenre != null) 
            {
              ((Element)n).setAttribute("xmlns:apWsdlExt",
                                       "http://namespace.raldevik.com/wsdlExtensions");
            ((Element)n).setAttribute("apWsdlExt:genre", epGenre.getGenreId());
            }
          
          if (endpointUDAs != null)
             addUserPropertyElement((Element)n, endpointUDAs);
          }
      }
    }

  /**
   * Sets the transport written into the SOAP bindings.
   */
  public void setTransport(String transport) {
    // The value is read only when emitWsdl post-processes bindings, so a change affects later
    // emissions, not documents already produced.
    this.transport = transport;
  }

  /**
   * Returns the transport written into the SOAP bindings.
   */
  public String getTransport() {
    return transport;
  }

  }
