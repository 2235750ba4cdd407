package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJaxrsEndpointList;
import com.raldevik.nanoagent.configuration.IJaxrsObserver;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class allows access to runtime configuration properties of the Jax-Rs interface for the observed Web Application container.
 */
public class JaxrsObserver extends DataClassBase implements IJaxrsObserver {
  public JaxrsObserver(Map valuesMap) {
  }
  /**
   * Delegates to the map constructor with an empty map, so code that builds an instance directly
   * goes through the same constructor as code that supplies a values map.
   */
  public JaxrsObserver() {
    this(com.raldevik.util.soa.utils.Utilities.emptyMap());
  }

  /**
   * Get the REST endpoints for this observer.
   *
   * @return 
   *  The REST endpoints for this observer.
   */
  public IJaxrsEndpointList getEndpointList() {
    return _endpointList;
  }

  /**
   * Set the REST endpoints for this observer.
   *
   * @param theEndpointList
   *  The REST endpoints for this observer.
   */
  public void setEndpointList(IJaxrsEndpointList theEndpointList) {
    _endpointList = theEndpointList;
  }

  /**
   * Stored by reference. The setter keeps the argument as given and the getter returns that same
   * object, so changes made through either side are shared. It stays null until it is set, copied
   * or deserialized.
   */
  private IJaxrsEndpointList _endpointList;

  /*
   * The list of property descriptors for this class.
   */
  private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","endpointList"), "endpointList", IJaxrsEndpointList.class, 20, 0, 1, "endpointList", "http://namespace.raldevik.com/amf"),
  };

  /*
   * Get a SOA property value.
   */
  public Object getSOAProperty(int index, java.lang.Class clazz, PropertyDataHolder holder, boolean forSDI) {
    // A clazz other than IJaxrsObserver means the index belongs to the property table of another
    // level in the hierarchy. Such calls go to the superclass, which reads the index against its
    // own table, not against propDescs here.
    if (clazz!=IJaxrsObserver.class)
      return super.getSOAProperty(index, clazz, holder, forSDI);

    // The case numbers must match each descriptor's position in propDescs. endpointList is entry
    // 0, and the same 0 appears in its descriptor. Adding or reordering descriptors means
    // renumbering these cases and the ones in setSOAProperty together.
    switch (index) {
      case 0: return getEndpointList();
      default:
        // An index past the last descriptor is reported through unknownProperty. If that call
        // returns, the caller gets null, which looks the same as an unset endpoint list.
        Utilities.unknownProperty(index, clazz);
        return null;
    }
  }

  /*
   * Set a SOA property value.
   */
  public void setSOAProperty(int index, java.lang.Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
    // This uses the same routing as getSOAProperty: only IJaxrsObserver indexes are handled here,
    // and everything else is passed up unchanged, including the value.
    if (clazz!=IJaxrsObserver.class)
      super.setSOAProperty(index, clazz, holder, value, forSDI);
    else {
      switch (index) {
        case 0:
          // A null value passes the cast and clears the list. A value of any other type throws
          // ClassCastException before the field changes.
          setEndpointList((com.raldevik.nanoagent.configuration.IJaxrsEndpointList)value);
          break;
        default:
          Utilities.unknownProperty(index, clazz);
          break;
      }
    }
  }

  /*
   * Get a SOA property value as a DataClass reference.
   */
  public Object getSOAPropertyAsDataClass(int index, java.lang.Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
    // No IJaxrsObserver property is served through the DataClass path. Every index for this
    // interface reaches unknownProperty and yields null, so endpointList must be read through
    // getSOAProperty.
    if (clazz!=IJaxrsObserver.class)
      return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
    else {
      switch (index) {
        default:
          Utilities.unknownProperty(index, clazz);
          return null;
      }
    }
  }

  /*
   * Set a SOA property value to a DataClass reference.
   */
  public void setSOAPropertyAsDataClass(int index, java.lang.Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
    // This mirrors getSOAPropertyAsDataClass. No IJaxrsObserver index can be set as a DataClass
    // reference, so the value is never stored here.
    if (clazz!=IJaxrsObserver.class)
      super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
    else {
      switch (index) {
        default:
          Utilities.unknownProperty(index, clazz);
          break;
      }
    }
  }

  /**
   * Serialize this object as a SOAP-XML fragment.
   *
   * @param parent
   *  SOAP-XML parent element to add this fragment to as a new child element.  
   *  If null, then this is returned as a new unattached element.
   * @param namespaces
   *  Namespace declarations, preserved by argument.  If null, then a new 
   *  object is created if needed (when no parent is provided).  Should always
   *  be provided for multiple fragments to consolidate namespace declarations.
   * @param tagUri
   *  Namespace for the fragment's tag, or null if the schemaType namespace 
   *  should be used.
   * @param tagLocal
   *  Element name for the fragment, or null for the class's global element.  
   *  Must be a valid XML element name.
   *  Not legal for anonymous types.
   * @return 
   *  The new new parent element, or the new unattached fragment element if no 
   *  parent was provided.
   */
  public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException  {
    // A null tagLocal would ask for the class's global element. This type is reported through
    // noGlobalElementForType first, so callers are expected to pass an explicit element name.
    if (tagLocal==null)
      Utilities.noGlobalElementForType(s_schemaType);

    return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
  }

  /**
   * Serialize the contents of this object to a SOAP-XML fragment.
   *
   * @param element
   *  SOAP-XML fragment to add this object's properties as child props to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
    // Forwards to the static form so this class and other IJaxrsObserver implementations serialize
    // through one code path and one descriptor table.
    serializeContents(this, element, namespaces);
  }

  /**
   * Serialize the contents of an IJaxrsObserver to a SOAP-XML fragment.
   *
   * @param object
   *  The IJaxrsObserver object to serialize, of any derivation.
   * @param element
   *  SOAP-XML fragment to add this object's properties as child props to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContents(IJaxrsObserver object, Element element, NamespaceGenerator namespaces) throws SerializationException {
    // The namespace URI and the "JaxrsObserverVersion" tag are repeated in every serialize,
    // deserialize and collect call in this class. They must stay identical, or output written by
    // one path will not match what another path reads.
    Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", IJaxrsObserver.class);
  }

  /**
   * Serialize this object as a SOAP-XML fragment string.
   *
   * @param creator
   *  SOAP-XML-string creator to add this element to.
   * @param namespaces
   *  Namespace declarations, preserved by argument.  If null, then a new 
   *  object is created if needed (when no parent is provided).  Should always
   *  be provided for multiple fragments to consolidate namespace declarations.
   * @param tagUri
   *  Namespace for the fragment's tag, or null if the schemaType namespace 
   *  should be used.
   * @param tagLocal
   *  Element name for the fragment, or null for the class's global element.  
   *  Must be a valid XML element name.
   *  Not legal for anonymous types.
   * @param runtimeTypeTag
   *  Tag identifying the object's runtime type, or null.
   */
  public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException {
    // This is the same element-name rule as serializeFragment: a null tagLocal is routed to
    // noGlobalElementForType before the string is built.
    if (tagLocal==null)
      Utilities.noGlobalElementForType(s_schemaType);

    Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag); 
  }

  /**
   * Serialize the contents (properties) of this object to a SOAP-XML fragment string.
   *
   * @param creator
   *  SOAP-XML-string creator to add this object's props directly to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    serializeContentsToString(this, creator, namespaces);
  }

  /**
   * Serialize the attributes props this object as XML-attribute format.
   *
   * @param creator
   *  SOAP-XML-string creator to do the serialization with.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    serializeAttributesToString(this, creator, namespaces);
  }

  /**
   * Serialize the attributes props this object as XML-attribute format
   * for an IJaxrsObserver-derived object of any kind.
   *
   * @param object
   *  An IJaxrsObserver object to serialize, of any derivation.
   * @param creator
   *  SOAP-XML-string creator to do the serialization with.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeAttributesToString(IJaxrsObserver object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    // The leading true selects the attribute pass over the same propDescs.
    // serializeContentsToString passes false for the element pass, and both are needed for a
    // complete fragment.
    Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", IJaxrsObserver.class);
  }

  /**
   * Serialize the contents (properties) of an IJaxrsObserver-derived object 
   * to a SOAP-XML fragment.
   *
   * @param object
   *  The IJaxrsObserver object to serialize, of any derivation.
   * @param creator
   *  SOAP-XML-string creator to add this object's props directly to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContentsToString(IJaxrsObserver object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    // This is the element (non-attribute) pass. It writes from the same descriptors, namespace and
    // version tag as the attribute pass, so both stay consistent.
    Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", IJaxrsObserver.class);
  }

  /**
   * Serialize this object as a SOAP-XML_FI fragment string.
   *
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  Namespace declarations, preserved by argument.  If null, then a new 
   *  object is created if needed (when no parent is provided).  Should always
   *  be provided for multiple fragments to consolidate namespace declarations.
   * @param tagUri
   *  Namespace for the fragment's tag, or null if the schemaType namespace 
   *  should be used.
   * @param tagLocal
   *  Element name for the fragment, or null for the class's global element.  
   *  Must be a valid XML element name.
   *  Not legal for anonymous types.
   * @param runtimeTypeTag
   *  Tag identifying the object's runtime type, or null.
   */
  public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, java.io.IOException {
    // Fast Infoset output follows the same element-name rule as the DOM and string forms.
    if (tagLocal==null)
      Utilities.noGlobalElementForType(s_schemaType);

    Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag); 
  }

  /**
   * Serialize the contents (properties) of this object to a SOAP-XML_FI fragment string.
   *
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    serializeContentsToFI(this, fiss, namespaces);
  }

  /**
   * Serialize the attributes props this object as XML-attribute format.
   *
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    serializeAttributesToFI(this, fiss, namespaces);
  }

  /**
   * Serialize the attributes props this object as XML-attribute format
   * for an IJaxrsObserver-derived object of any kind.
   *
   * @param object
   *  An IJaxrsObserver object to serialize, of any derivation.
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeAttributesToFI(IJaxrsObserver object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    // The true flag marks the attribute pass, matching serializeAttributesToString, so the FI and
    // text encodings split properties the same way.
    Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", IJaxrsObserver.class);
  }

  /**
   * Serialize the contents (properties) of an IJaxrsObserver-derived object to a SOAP-XML_FI fragment.
   *
   * @param object
   *  The IJaxrsObserver object to serialize, of any derivation.
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContentsToFI(IJaxrsObserver object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    // The false flag marks the element pass. The argument list must stay in step with
    // serializeContentsToString so both encodings carry the same properties.
    Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", IJaxrsObserver.class);
  }

  /**
   * Collect the namespaces needed for this object's SOAP-XML serialization as a
   * SOAP-XML fragment.
   *
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public void collectNamespaces(NamespaceGenerator namespaces) {
    collectNamespaces(this, namespaces);
  }

  /**
   * Collect the namespaces needed for an IJaxrsObserver-derived object's
   * SOAP-XML serialization as a SOAP-XML fragment.
   *
   * @param object
   *  the object, of any derivation
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public static void collectNamespaces(IJaxrsObserver object, NamespaceGenerator namespaces) {
    // This walks the same propDescs and namespace as serialization, so every namespace a fragment
    // will use can be declared up front. No version tag is passed here.
    Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJaxrsObserver.class);
  }

  /**
   * Deserialize this object's contents from a SOAP-XML fragment.
   *
   * @param deser 
   *  Deserializer this object is being created by, or null if none.
   * @param children
   *  ChildIterator over the object's child elements.
   * @param valuesMap
   *   Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param dctx
   *  Information about the current deserialization message.
   * @exception
   *  DeserializationException on errors.
   */
  public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
    deserializeContents(this, deser, children, valuesMap, dctx);
  }

  /**
   * Deserialize an IJaxrsObserver-derived object's contents from a SOAP-XML 
   * fragment.
   *
   * @param object
   *  The object, of any derivation.
   * @param deser 
   *  Deserializer this object is being created by, or null if none.
   * @param children
   *  ChildIterator over the object's child elements.
   * @param valuesMap
   *   Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param dctx
   *  Information about the current deserialization message.
   * @exception
   *  DeserializationException on errors.
   */
  public static void deserializeContents(IJaxrsObserver object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
    // The javadoc allows a null map for standalone instances. It is replaced with an empty map so
    // the utility below always receives a non-null map.
    if (valuesMap==null)
      valuesMap = Utilities.emptyMap();

    DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JaxrsObserverVersion", null, IJaxrsObserver.class);
  }

  /** 
   * Called when deserialization is complete, so this object can initialize
   * itself.  Nothing to do here.
   */ 
  public void deserializationComplete() throws DeserializationException {
  }

  /**
   * Clone the object's properties.
   *
   * @param deser 
   *  Deserializer that is performing the clone, or null if none.
   * @param valuesMap
   *  Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @return
   *  The new object.
   */ 
  public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
    // This overload always clones at persistence state 1. Callers that need another level use the
    // three-argument form.
    return clone(this, deser, valuesMap, 1);
  }

  /**
   * Clone the object's properties at the given persistence level.
   *
   * @param deser 
   *  Deserializer that is performing the clone, or null if none.
   * @param valuesMap
   *  Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param clonePersistenceState
   *  The lowest partially persisted state allowed.
   * @return
   *  The new object.
   */ 
  public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
    return clone(this, deser, valuesMap, clonePersistenceState);
  }

  /**
   * Clone another IJaxrsObserver's properties.
   *
   * @param object
   *  The object, of any derivation.
   * @param deser 
   *  Deserializer that is performing the clone, or null if none.
   * @param valuesMap
   *  Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param clonePersistenceState
   *  The lowest partially persisted state allowed.
   * @return
   *  The new object.
   */ 
  public static IJaxrsObserver clone(IJaxrsObserver object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
    IJaxrsObserver newObj;
    // Without a deserializer, the copy is created from the source object itself. With one, the
    // deserializer chooses the implementation registered for IJaxrsObserver, which may differ from
    // the source's class.
    if (deser==null)
      newObj = (IJaxrsObserver)Utilities.newInstance(object, valuesMap);
    else
      newObj = (IJaxrsObserver)deser.newInstance(IJaxrsObserver.class, valuesMap);

    // Properties are copied before deserializationComplete runs, so the completion hook always
    // sees a fully populated object, as it does after real deserialization.
    newObj.copyFrom(deser, valuesMap, object, clonePersistenceState); 
    // This is called even though this class's hook is empty, so subclasses that override it still
    // initialize after a clone.
    newObj.deserializationComplete();
    return newObj;
  }

  /**
   * Copy this object's contents from a source object from the same class.
   * The argument should not be null.
   *
   * @param deser 
   *  Deserializer performing the copy, or null if none.
   * @param valuesMap
   *  Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param src
   *  Object to copy contents from.
   * @param clonePersistenceState
   *  The lowest partially persisted state allowed.
   */ 
  public void copyFrom(Deserializer deser, Map valuesMap, IJaxrsObserver src, int clonePersistenceState) throws SerializationException {
    copyFrom(this, deser, valuesMap, src, clonePersistenceState);
  }

  /**
   * Copy another IJaxrsObserver-derived object's contents from a source 
   * object.  The argument should not be null.
   *
   * @param object
   *  The object, of any derivation.
   * @param deser 
   *  Deserializer performing the copy, or null if none.
   * @param valuesMap
   *  Map of names and values that will be used to initialize private final or 
   *  final fields.  Can be null for standalone instances.
   * @param src
   *  Object to copy contents from.
   * @param clonePersistenceState
   *  The lowest partially persisted state allowed.
   */ 
  public static void copyFrom(IJaxrsObserver object, Deserializer deser, Map valuesMap, IJaxrsObserver src, int clonePersistenceState) throws SerializationException {
    // The utility takes the source first and the target second, the reverse of this method's own
    // parameters. Swapping them would copy the empty target over the source.
    Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IJaxrsObserver.class); 
  }

  public QName getSchemaType() {
    return s_schemaType;
  }
}
