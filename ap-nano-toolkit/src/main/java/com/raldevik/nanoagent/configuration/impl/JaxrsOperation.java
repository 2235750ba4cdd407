package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJaxrsOperation;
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
 * Runtime configuration properties of a JAX-RS instrumentable operation.
 */
public class JaxrsOperation extends DataClassBase implements IJaxrsOperation {
  public JaxrsOperation(Map valuesMap) {
  }
  /**
   * Delegates to the map constructor with an empty map, so direct construction and construction
   * with a values map share one entry point.
   */
  public JaxrsOperation() {
    this(com.raldevik.util.soa.utils.Utilities.emptyMap());
  }

  /**
   * Get the name of the operation.
   *
   * @return 
   *  The name of the operation.
   */
  public String getName() {
    return _name;
  }

  /**
   * Set the name of the operation.
   *
   * @param theName
   *  The name of the operation.
   */
  public void setName(String theName) {
    _name = theName;
  }

  /**
   * The operation name is stored as given. It is null until set, copied or deserialized, and
   * nothing here checks for empty or duplicate names.
   */
  private String _name;

  /**
   * Gets whether the operation is one-way.
   *
   * @return 
   *  Whether the operation is one-way.
   */
  public Boolean getOneway() {
    return _oneway;
  }

  /**
   * Set whether the operation is one-way.
   *
   * @param theOneway
   *  Whether the operation is one-way.
   */
  public void setOneway(Boolean theOneway) {
    _oneway = theOneway;
  }

  /**
   * This is a Boolean object, not a primitive, so "unset" (null) is different from false. Callers
   * that unbox getOneway must handle null, or they get a NullPointerException.
   */
  private Boolean _oneway;

  /*
   * The list of property descriptors for this class.
   */
  private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
    new SOAPropertyDescriptor(new QName(null,"name"), "name", null, 8, 0, 9, "name", null),
    new SOAPropertyDescriptor(new QName(null,"oneway"), "oneway", null, 7, 1, 25, "oneway", null),
  };

  /*
   * Get a SOA property value.
   */
  public Object getSOAProperty(int index, java.lang.Class clazz, PropertyDataHolder holder, boolean forSDI) {
    // Only indexes addressed to IJaxrsOperation are resolved against propDescs here. Indexes for
    // any other class in the hierarchy go to the superclass unchanged.
    if (clazz!=IJaxrsOperation.class)
      return super.getSOAProperty(index, clazz, holder, forSDI);

    // Case 0 is name and case 1 is oneway. These match the positions in propDescs and the 0 and 1
    // in each descriptor. Keep these numbers, setSOAProperty and the table in step.
    switch (index) {
      case 0: return getName();
      case 1: return getOneway();
      default:
        // Any index other than 0 or 1 is reported through unknownProperty. If that returns, the
        // caller gets null, which cannot be told apart from an unset property.
        Utilities.unknownProperty(index, clazz);
        return null;
    }
  }

  /*
   * Set a SOA property value.
   */
  public void setSOAProperty(int index, java.lang.Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
    // This uses the same routing as getSOAProperty, so the index and the value are passed up
    // together for other classes.
    if (clazz!=IJaxrsOperation.class)
      super.setSOAProperty(index, clazz, holder, value, forSDI);
    else {
      switch (index) {
        case 0:
          // A null value passes the cast and clears the name. A non-String value throws
          // ClassCastException and leaves the field unchanged.
          setName((java.lang.String)value);
          break;
        case 1:
          // A null value clears oneway back to unset. A primitive boolean arrives boxed, but a
          // String such as "true" fails the cast.
          setOneway((java.lang.Boolean)value);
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
    // Neither name nor oneway is exposed as a DataClass reference. Every IJaxrsOperation index
    // here reaches unknownProperty and yields null.
    if (clazz!=IJaxrsOperation.class)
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
    // Likewise, no IJaxrsOperation property can be set through the DataClass path, so nothing is
    // stored for these indexes.
    if (clazz!=IJaxrsOperation.class)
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
    // A null tagLocal asks for a global element, and this type is routed to
    // noGlobalElementForType. Callers are expected to name the element explicitly.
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
    // Forwards to the static form so any IJaxrsOperation implementation serializes with the same
    // property table.
    serializeContents(this, element, namespaces);
  }

  /**
   * Serialize the contents of an IJaxrsOperation to a SOAP-XML fragment.
   *
   * @param object
   *  The IJaxrsOperation object to serialize, of any derivation.
   * @param element
   *  SOAP-XML fragment to add this object's properties as child props to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContents(IJaxrsOperation object, Element element, NamespaceGenerator namespaces) throws SerializationException {
    // The descriptors for name and oneway carry a null namespace URI. Only the type-level URI and
    // the "JaxrsOperationVersion" tag passed here name a namespace. Both literals must match the
    // deserialize and collect calls.
    Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", IJaxrsOperation.class);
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
    // This applies the same element-name rule as serializeFragment before the string form is
    // written.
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
    // Forwards to the static attribute pass over the same descriptors used for the element pass.
    serializeAttributesToString(this, creator, namespaces);
  }

  /**
   * Serialize the attributes props this object as XML-attribute format
   * for an IJaxrsOperation-derived object of any kind.
   *
   * @param object
   *  An IJaxrsOperation object to serialize, of any derivation.
   * @param creator
   *  SOAP-XML-string creator to do the serialization with.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeAttributesToString(IJaxrsOperation object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    // The true flag selects the attribute pass. The false call in serializeContentsToString writes
    // the remaining properties from the same table.
    Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", IJaxrsOperation.class);
  }

  /**
   * Serialize the contents (properties) of an IJaxrsOperation-derived object 
   * to a SOAP-XML fragment.
   *
   * @param object
   *  The IJaxrsOperation object to serialize, of any derivation.
   * @param creator
   *  SOAP-XML-string creator to add this object's props directly to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContentsToString(IJaxrsOperation object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    // This is the element pass. Its namespace and version literals must stay identical to the
    // attribute pass and to deserializeContents.
    Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", IJaxrsOperation.class);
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
    // Fast Infoset output keeps the same element-name rule as the DOM and string forms.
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
   * for an IJaxrsOperation-derived object of any kind.
   *
   * @param object
   *  An IJaxrsOperation object to serialize, of any derivation.
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeAttributesToFI(IJaxrsOperation object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    // The true flag marks the attribute pass, mirroring serializeAttributesToString so both
    // encodings split name and oneway the same way.
    Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", IJaxrsOperation.class);
  }

  /**
   * Serialize the contents (properties) of an IJaxrsOperation-derived object to a SOAP-XML_FI fragment.
   *
   * @param object
   *  The IJaxrsOperation object to serialize, of any derivation.
   * @param fiss
   *  Fast Infoset serializer to use and add this element to.
   * @param namespaces
   *  If given, namespace declarations will be added here so they can be
   *  included in other generated SOAP-XML of a message/packet.
   */
  public static void serializeContentsToFI(IJaxrsOperation object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
    // This is the element pass for Fast Infoset. Keep its arguments aligned with
    // serializeContentsToString.
    Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", IJaxrsOperation.class);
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
   * Collect the namespaces needed for an IJaxrsOperation-derived object's
   * SOAP-XML serialization as a SOAP-XML fragment.
   *
   * @param object
   *  the object, of any derivation
   * @param namespaces
   *  If given, namespace declarations will be added here so they can
   *  be included in other generated SOAP-XML of a message/packet.
   */
  public static void collectNamespaces(IJaxrsOperation object, NamespaceGenerator namespaces) {
    // This walks the same propDescs and type namespace as serialization, so declarations gathered
    // here cover what the fragment writes.
    Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJaxrsOperation.class);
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
   * Deserialize an IJaxrsOperation-derived object's contents from a SOAP-XML 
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
  public static void deserializeContents(IJaxrsOperation object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
    // A null map is allowed by the javadoc and replaced with an empty one, so the utility below
    // never receives null.
    if (valuesMap==null)
      valuesMap = Utilities.emptyMap();

    DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JaxrsOperationVersion", null, IJaxrsOperation.class);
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
    // This overload fixes the persistence state at 1. Use the three-argument form for any other
    // level.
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
   * Clone another IJaxrsOperation's properties.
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
  public static IJaxrsOperation clone(IJaxrsOperation object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
    IJaxrsOperation newObj;
    // With no deserializer, the new object is built from the source instance. Otherwise the
    // deserializer picks the implementation registered for IJaxrsOperation.
    if (deser==null)
      newObj = (IJaxrsOperation)Utilities.newInstance(object, valuesMap);
    else
      newObj = (IJaxrsOperation)deser.newInstance(IJaxrsOperation.class, valuesMap);

    // Name and oneway are copied before the completion hook runs, matching the order seen after
    // deserialization.
    newObj.copyFrom(deser, valuesMap, object, clonePersistenceState); 
    // This is called even though this class's hook does nothing, so overriding subclasses still
    // get their initialization after a clone.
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
  public void copyFrom(Deserializer deser, Map valuesMap, IJaxrsOperation src, int clonePersistenceState) throws SerializationException {
    copyFrom(this, deser, valuesMap, src, clonePersistenceState);
  }

  /**
   * Copy another IJaxrsOperation-derived object's contents from a source 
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
  public static void copyFrom(IJaxrsOperation object, Deserializer deser, Map valuesMap, IJaxrsOperation src, int clonePersistenceState) throws SerializationException {
    // The source is the first argument and the target is the second, which is reversed from this
    // method's parameter order. Swapping them would overwrite src.
    Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IJaxrsOperation.class); 
  }

  public QName getSchemaType() {
    return s_schemaType;
  }
}
