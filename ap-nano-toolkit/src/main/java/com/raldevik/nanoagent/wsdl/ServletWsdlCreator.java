package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.org.apache.axis.encoding.DefaultTypeMappingImpl;
import com.raldevik.org.apache.axis.encoding.TypeMappingDelegate;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.GenreApplicableTo;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends BaseWsdlCreator to create WSDL document for SERVLET endpoints.
 *
 */
public class ServletWsdlCreator extends BaseWsdlCreator {
  private static boolean _apDoNotTranslate=false;

  private static final String CLASS_LOCAL=
    ServletWsdlCreator.class.getName();

  private static final String CLASS_NAME =
      CLASS_LOCAL;

  protected static final Logger logger= APLogManager.getLogger(CLASS_NAME);

  private static final String NO_SOAP_ACTION_CONSTANT = "NONE";

  /**
   * The message context for this instance
   */
  private MTOMessageContext context = null;

  /**
   * Emit a WSDL for the given class.
   *
   * @param clazz The class to emit a WSDL for
   * @param serviceGenre The genre of the service
   * @param epGenre The genre of the endpoint
   * @param emitMode The emit mode
   * @return WSDL for the given class
   */
  @Override
  public final Document emitWsdl(Class clazz, ServiceGenre serviceGenre,
      EndpointGenre epGenre, Mode emitMode, boolean convertVoidToOneway) {

    // Both levels are read once, so the failure path below builds its message and stack trace text
    // only when the level is enabled.
    final boolean severe = logger.isLoggable (Level.SEVERE);
    final boolean finest = logger.isLoggable (Level.FINEST);

    // Validate
    _validate(context, serviceGenre, epGenre, emitMode);

    // Validate the properties
    validateProperties();

    // Get an extended emitter (all the fun hacks are in here)
    ServletEmitterExtension emitter =
                                 new ServletEmitterExtension(convertVoidToOneway, context.getOperationName (), context.getOperationNamespace());

    // Set properties in the emitter
    emitter.setCls(clazz);

    // Style and use are read straight from inherited state, so both must be set before emitWsdl
    // runs.
    emitter.setStyle(style.getStyleStr());
    emitter.setUse(use.getUseStr());

    emitter.setIntfNamespace(this.targetNamespace);
    emitter.setImplNamespace(this.implNamespace);

    emitter.setBindingName(this.bindingName);
    emitter.setServiceElementName(this.serviceElementName);
    emitter.setServicePortName(this.servicePortName);
    // validateProperties has already checked locationUrl for null. The other names are passed on
    // as they are, null or not.
    emitter.setLocationUrl(this.locationUrl);

    emitter.setPortTypeName(this.portTypeName);
    emitter.setNamespaceMap(this.namespaceMap);
    // Create and set a type mapping
    emitter.setTypeMapping(DefaultTypeMappingImpl.getSingletonDelegate());

    // Copy the OperationMapper
    emitter.setOperationMapper(this.operationMapper);

    // Set who whether or not to include soap action
    emitter.setAddSoapAction(this.addSoapAction);

    // Emit the wsdl
    Document wsdl = null;
    // Any exception from the emitter is logged and rethrown as ObserverRuntimeException with the
    // original as its cause, so callers see a single unchecked type.
    try {
      wsdl = emitter.emit(emitMode.getMode());
    } catch (Exception e) {
      String msg = com.raldevik.nanoagent.Package.errors.getTextStrict(
                   "error-emit-wsdl", new Object[] {(clazz == null ? null : clazz.getName()), e.getMessage()});

      if (severe) logger.log (Level.SEVERE, msg);

      // The stack trace is rendered to a string only at FINEST, because it is logged as text
      // rather than as a Throwable.
      if (finest) {
        StringWriter sw = new StringWriter();
        e.printStackTrace (new PrintWriter(sw));
        logger.log(Level.FINEST,
            com.raldevik.nanoagent.Package.errors.getTextStrict("stack-trace", sw.toString()));
      }

      throw new ObserverRuntimeException(msg, e);
    }

    // Add service and endpoint genre if present and not a web service
    if (serviceGenre != ServiceGenre.WEB_SERVICE)
      addGenreAttributes(wsdl, serviceGenre, epGenre);

    // A null serviceGenre is not WEB_SERVICE, so ports and bindings are still rewritten in that
    // case; only the service-level genre attribute is skipped.
    return wsdl;
  }

  /**
   * Do some validation
   */
  private void _validate(MTOMessageContext context, ServiceGenre serviceGenre, EndpointGenre epGenre,
      Mode emitMode) {
    // Check for null context
    if (null == context)
    //-- Illegal parameter value, Parameter {0} cannot be null
      throw new IllegalArgumentException
        (Utils.getTextNullParameter("clazz"));

    // Check for null genre
    if (null == epGenre)
      //-- Illegal parameter value, Parameter {0} cannot be null
        throw new IllegalArgumentException
          (Utils.getTextNullParameter("genre"));

    // Check for null emit mode
    if (null == emitMode)
      //-- Illegal parameter value, Parameter {0} cannot be null
      throw new IllegalArgumentException
        (Utils.getTextNullParameter("emitMode"));

    // Validate genre is applicable
    if (null != serviceGenre && serviceGenre.getAppliesTo() != GenreApplicableTo.SERVICE) {
      // serviceGenre may be null and is then not checked, but epGenre is required and must apply
      // to ENDPOINT.
      throw new IllegalArgumentException("The service genre is not applicable to SERVICE");
    }

    // Validate genre is applicable
    if (epGenre.getAppliesTo() != GenreApplicableTo.ENDPOINT) {
      throw new IllegalArgumentException("The endpoint genre is not applicable to ENDPOINT");
    }
  }

  /**
   * Validate the set properties
   */
  private void validateProperties() {
    // Only location URL is required
    if (null == locationUrl)
      //-- Illegal parameter value, Parameter {0} cannot be null
        throw new IllegalArgumentException (Utils.getTextNullParameter("locationUrl"));
  }

  /**
   * Add service genre-related attributes to a wsdl:service element.
   *
   * @param wsdl Reference to 'this' WSDL's document node
   * @param serviceGenre The genre of the service
   * @param epGenre The genre of the endpoint
   */
  private void addGenreAttributes(Document wsdl, ServiceGenre serviceGenre, EndpointGenre epGenre) {

    final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    final String WSDL_EXT_NS = "http://namespace.raldevik.com/wsdlExtensions";

    final String TRANSPORT_STR = "urn:com.raldevik.transport.observer";

    final String SERVICE = "service";
    final String BINDING = "binding";

    // Only direct children of the root are scanned. Matching uses local name plus namespace URI,
    // so the emitted DOM must be namespace-aware: getLocalName is null for nodes created without
    // namespaces.
    Element root = wsdl.getDocumentElement();
    Node child;
    NodeList children = root.getChildNodes();
    int sz = (children == null) ? 0 : children.getLength();
    // Only attributes are changed, never children, so the list length stays valid while iterating.
    for (int i = 0; i < sz; i++) {
      child = children.item(i);

      int nodeType = child.getNodeType();
      if (nodeType != Node.ELEMENT_NODE) continue;

      if (child.getLocalName().equals(SERVICE) && child.getNamespaceURI().equals(WSDL_NS)) {
        // The prefix declaration is written on every element that carries the prefixed genre
        // attribute, so each one stays self-contained.
        if (serviceGenre != null) {
          ((Element) child).setAttribute("xmlns:apWsdlExt", WSDL_EXT_NS);
          ((Element) child).setAttribute("apWsdlExt:genre", serviceGenre.getGenreId());
        }
        // Ports get the endpoint genre even when serviceGenre is null; epGenre was validated as
        // non-null.
        addGenreToPort(child, epGenre);
      } else if (child.getLocalName().equals(BINDING) && child.getNamespaceURI().equals(WSDL_NS)) {
        // Every SOAP binding under every wsdl:binding gets its transport replaced by the observer
        // transport URN.
        alterBindingTransport(child, TRANSPORT_STR);
      }
    }
  }

  /**
   * Overwrites transport only on soap:binding children of one wsdl:binding; other children are
   * left untouched.
   */
  private void alterBindingTransport(Node child, final String newTransport) {
    final String SOAP_BINDING_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    final String BINDING = "binding";
    Node n;
    NodeList list = child.getChildNodes();
    int sz = (list == null) ? 0 : list.getLength();
    for (int j = 0; j < sz; ++j) {
      n = list.item(j);
      int type = n.getNodeType ();
      if (type != Node.ELEMENT_NODE)
        continue;

      if (n.getLocalName().equals(BINDING) && n.getNamespaceURI().equals(SOAP_BINDING_NS)) {
        ((Element) n).setAttribute("transport", newTransport);
      }
    }
  }

  /**
   * Tags each wsdl:port directly under the given service element with the endpoint genre id.
   */
  private void addGenreToPort(Node child, EndpointGenre epGenre) {
    final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    final String WSDL_EXT_NS = "http://namespace.raldevik.com/wsdlExtensions";
    final String PORT = "port";
    Node n;
    NodeList list = child.getChildNodes();
    int sz = (list == null) ? 0 : list.getLength();
    for (int j = 0; j < sz; ++j) {
      n = list.item(j);
      int type = n.getNodeType ();
      if (type != Node.ELEMENT_NODE)
        continue;

      if (n.getLocalName().equals(PORT) && n.getNamespaceURI().equals(WSDL_NS)) {
        ((Element) n).setAttribute("xmlns:apWsdlExt", WSDL_EXT_NS);
        ((Element) n).setAttribute("apWsdlExt:genre", epGenre.getGenreId());
      }
    }
  }

  /**
   * Must be called before emitWsdl; a null context makes validation throw
   * IllegalArgumentException.
   */
  public void setContext(MTOMessageContext context) {
    this.context = context;
  }
}
