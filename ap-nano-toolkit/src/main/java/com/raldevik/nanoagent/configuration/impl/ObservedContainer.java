/*
 * Holds one container record (base address, case-insensitivity flag, last-updated value, managed
 * endpoint list and uuid) and exposes it to the data-class framework for DOM, string and Fast
 * Infoset XML output, deserialization, namespace collection, cloning and copying. Each instance
 * operation forwards `this` to a static twin typed on the IObservedContainer interface. Each
 * static twin hands the shared propDescs table, the amf namespace URI, the version name and the
 * interface class to Utilities or DeserializationUtilities. Generic access by number goes through
 * getSOAProperty and setSOAProperty, whose case labels must stay in step with the indexes written
 * in propDescs. Cloning creates an instance, copies into it and then calls
 * deserializationComplete, in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IManagedEndpointList;
import com.raldevik.nanoagent.configuration.IObservedContainer;
import com.raldevik.util.TypedList;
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

public class ObservedContainer
    extends DataClassBase
    implements IObservedContainer
{
  /**
   * Writes the defaults through the setters: caseInsensitive becomes false and lastUpdated becomes
   * 0. The three reference fields stay null until they are set or deserialized.
   */
  private void set__default__values() {
    setCaseInsensitive(false);
    setLastUpdated(0L);
  }

  /**
   * Every construction path runs set__default__values, including the no-argument constructor,
   * which chains here with an empty map.
   */
  public ObservedContainer(Map valuesMap) {
    super();
    set__default__values();
  }

  public ObservedContainer() {
    this(Utilities.emptyMap());
  }

  private String _baseAddress;

  public String getBaseAddress() {
    return _baseAddress;
  }

  public void setBaseAddress(String theBaseAddress) {
    _baseAddress = theBaseAddress;
  }

  private boolean _caseInsensitive;

  public boolean getCaseInsensitive() {
    return _caseInsensitive;
  }

  public void setCaseInsensitive(boolean theCaseInsensitive) {
    _caseInsensitive = theCaseInsensitive;
  }

  private long _lastUpdated;

  public long getLastUpdated() {
    return _lastUpdated;
  }

  public void setLastUpdated(long theLastUpdated) {
    _lastUpdated = theLastUpdated;
  }

  /**
   * The endpoint list is held as a TypedList. setSOAProperty casts the incoming value to
   * TypedList, so a non-null value of another type fails there with ClassCastException.
   */
  private TypedList _managedEndpoints;

  /**
   * Returns the stored list reference itself, so a caller that changes the list changes this
   * object's state.
   */
  public TypedList getManagedEndpoints() {
    return _managedEndpoints;
  }

  public void setManagedEndpoints(TypedList theManagedEndpoints) {
    _managedEndpoints = theManagedEndpoints;
  }

  private String _uuid;

  public String getUuid() {
    return _uuid;
  }

  public void setUuid(String theUuid) {
    _uuid = theUuid;
  }

  /**
   * Shared descriptor table for every instance. The entries are not in index order: baseAddress,
   * which is index 0, comes last. The second integer of each entry is the property index used by
   * the switch statements. For example, lastUpdated carries 2, which selects case 2 and the
   * holder.longValue slot. Only managedEndpoints has a namespaced QName and an element class,
   * IManagedEndpointList; the other four use a null namespace.
   */
  private static SOAPropertyDescriptor [] propDescs = new SOAPropertyDescriptor[] {
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","managedEndpoints"),
                              "managedEndpoints", IManagedEndpointList.class,
                              20, 3, 4,
                              "managedEndpoints", "http://namespace.raldevik.com/amf"),
    new SOAPropertyDescriptor(new QName(null,"lastUpdated"), "lastUpdated", null,
                              4, 2, 9, "lastUpdated", null),
    new SOAPropertyDescriptor(new QName(null,"caseInsensitive"), "caseInsensitive", null,
                              7, 1, 9, "caseInsensitive",
                              null),
    new SOAPropertyDescriptor(new QName(null,"uuid"), "uuid", null,
                              8, 4, 9, "uuid", null),
    new SOAPropertyDescriptor(new QName(null,"baseAddress"), "baseAddress", null,
                              8, 0, 9, "baseAddress", null)
  };

  /**
   * Handles only the exact class IObservedContainer, compared by identity; any other class object
   * goes to the superclass. Object-valued properties are returned directly. The boolean and long
   * properties are instead written into holder and the method returns null, so callers must read
   * holder for indexes 1 and 2.
   */
  public Object getSOAProperty(int index, Class clazz,
                               PropertyDataHolder holder, boolean forSDI) {
    if (clazz == IObservedContainer.class) {
      switch(index) {
        case 0 /*baseAddress*/:
          return getBaseAddress();
        case 1 /*caseInsensitive*/:
          holder.booleanValue = getCaseInsensitive();
          break;
        case 2 /*lastUpdated*/:
          holder.longValue = getLastUpdated();
          break;
        case 3 /*managedEndpoints*/:
          return getManagedEndpoints();
        case 4 /*uuid*/:
          return getUuid();
        default:
          // For an index outside 0 to 4, unknownProperty is called; if it returns, control falls
          // through to the final return null.
          Utilities.unknownProperty(index, clazz);
      }
    } else
      return super.getSOAProperty(index, clazz, holder, forSDI);
    return null;
  }

  /**
   * Mirrors getSOAProperty. Indexes 1 and 2 take their value from holder and ignore value. Indexes
   * 0, 3 and 4 cast value to String or TypedList, so null clears those fields.
   */
  public void setSOAProperty(int index, Class clazz,
                             PropertyDataHolder holder, Object value, boolean forSDI) {
    if (clazz == IObservedContainer.class) {
      switch(index) {
        case 0 /*baseAddress*/:
          setBaseAddress((String)value);
          break;
        case 1 /*caseInsensitive*/:
          setCaseInsensitive(holder.booleanValue);
          break;
        case 2 /*lastUpdated*/:
          setLastUpdated(holder.longValue);
          break;
        case 3 /*managedEndpoints*/:
          setManagedEndpoints((TypedList)value);
          break;
        case 4 /*uuid*/:
          setUuid((String)value);
          break;
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      super.setSOAProperty(index, clazz, holder, value, forSDI);
  }

  /**
   * The switch has only a default branch, so any index for IObservedContainer goes to
   * unknownProperty; only other classes reach the superclass.
   */
  public Object getSOAPropertyAsDataClass(int index, Class clazz,
                                          PropertyDataHolder holder, boolean forSDI)
      throws TypeNotFoundException {
    if (clazz == IObservedContainer.class) {
      switch(index) {
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
    return null;
  }

  public void setSOAPropertyAsDataClass(int index, Class clazz,
                                        PropertyDataHolder holder, Object value, boolean forSDI) {
    if (clazz == IObservedContainer.class) {
      switch(index) {
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
  }

  /**
   * When tagLocal is null, noGlobalElementForType is called with this type's schema name before
   * the fragment is written through Utilities.serializeFragment.
   */
  public Element serializeFragment(Node parent, NamespaceGenerator namespaces,
                                   String tagUri, String tagLocal) 
      throws SerializationException {
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
  }

  public void serializeContents(Element element, NamespaceGenerator namespaces)
      throws SerializationException {
    serializeContents(this, element, namespaces);
  }

  /**
   * This static form works for any IObservedContainer implementation; the instance method only
   * passes `this`. It and the string and Fast Infoset variants all pass the same propDescs,
   * namespace URI and version name ObservedContainerVersion. Keep these arguments identical across
   * the variants when changing any of them.
   */
  public static void serializeContents(IObservedContainer object, Element element,
                                       NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContents(object, element, namespaces, propDescs,
                                "http://namespace.raldevik.com/amf",
                                "ObservedContainerVersion", IObservedContainer.class);
  }

  public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
                                        String tagUri, String tagLocal, String runtimeTypeTag) 
      throws SerializationException {
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
  }

  public void serializeContentsToString(com.raldevik.util.xml.XMLCreator creator,
                                        NamespaceGenerator namespaces)
      throws SerializationException {
    serializeContentsToString(this, creator, namespaces);
  }

  public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator creator,
                                          NamespaceGenerator namespaces)
      throws SerializationException {
    serializeAttributesToString(this, creator, namespaces);
  }

  /**
   * Makes the same call as serializeContentsToString below except that the leading flag is true
   * instead of false. That flag alone separates the attribute pass from the contents pass.
   */
  public static void serializeAttributesToString(IObservedContainer object,
                                                 com.raldevik.util.xml.XMLCreator creator,
                                                 NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs,
                                        "http://namespace.raldevik.com/amf",
                                        "ObservedContainerVersion", IObservedContainer.class);
  }

  public static void serializeContentsToString(IObservedContainer object,
                                               com.raldevik.util.xml.XMLCreator creator,
                                               NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs,
                                        "http://namespace.raldevik.com/amf",
                                        "ObservedContainerVersion", IObservedContainer.class);
  }

  public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                    NamespaceGenerator namespaces, String tagUri,
                                    String tagLocal, String runtimeTypeTag) 
      throws SerializationException, java.io.IOException {
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
  }

  public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                    NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    serializeContentsToFI(this, fiss, namespaces);
  }

  public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                      NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    serializeAttributesToFI(this, fiss, namespaces);
  }

  /**
   * The Fast Infoset pair follows the same true/false split as the string pair and also declares
   * IOException.
   */
  public static void serializeAttributesToFI(IObservedContainer object,
                                             com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
                                    "http://namespace.raldevik.com/amf",
                                    "ObservedContainerVersion", IObservedContainer.class);
  }

  public static void serializeContentsToFI(IObservedContainer object,
                                           com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                           NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
                                    "http://namespace.raldevik.com/amf",
                                    "ObservedContainerVersion", IObservedContainer.class);
  }

  public void collectNamespaces(NamespaceGenerator namespaces) {
    collectNamespaces(this, namespaces);
  }

  /**
   * Collects namespaces from the same descriptor table and namespace URI; unlike the serializers,
   * it passes no version name.
   */
  public static void collectNamespaces(IObservedContainer object, NamespaceGenerator namespaces) {
    Utilities.collectNamespaces(object, namespaces, propDescs,
                                "http://namespace.raldevik.com/amf",
                                IObservedContainer.class);
  }

  public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
                                  DeserializationContext dctx)
      throws DeserializationException {
    deserializeContents(this, deser, children, valuesMap, dctx);
  }

  /**
   * A null valuesMap is replaced with an empty map before delegating, so callers may pass null
   * here.
   */
  public static void deserializeContents(IObservedContainer object, Deserializer deser, 
                                         ChildIterator children, Map valuesMap,
                                         DeserializationContext dctx)
      throws DeserializationException {
    if (valuesMap == null)
      valuesMap = Utilities.emptyMap();
    DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs,
                                                "http://namespace.raldevik.com/amf",
                                                "ObservedContainerVersion",
                                                null, IObservedContainer.class);
  }

  /**
   * Does nothing for this type. clone still calls it on each new copy after copyFrom, so any
   * post-load step added here will also run for clones.
   */
  public void deserializationComplete() throws DeserializationException {
  }

  /**
   * Uses a fixed clone persistence state of 1; the three-argument overload lets the caller choose
   * the state.
   */
  public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
    return clone(this, deser, valuesMap, 1);
  }

  public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
      throws SerializationException {
    return clone(this, deser, valuesMap, clonePersistenceState);
  }

  /**
   * The order is create, copy, then complete, so deserializationComplete runs only after every
   * property has been copied into the new object.
   */
  public static IObservedContainer clone(IObservedContainer object, Deserializer deser, 
                                         Map valuesMap, int clonePersistenceState)
      throws SerializationException {
    // With no Deserializer, Utilities.newInstance builds the instance from object and valuesMap.
    // With one, deser.newInstance is asked for the IObservedContainer interface rather than for
    // the source's class.
    IObservedContainer newObj = (IObservedContainer)((deser == null) ? Utilities.newInstance(object, valuesMap) :
                                                    deser.newInstance(IObservedContainer.class, valuesMap));
    // copyFrom is invoked on the new object, so values flow from object into newObj.
    newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
    newObj.deserializationComplete();
    return newObj;
  }

  public void copyFrom(Deserializer deser, Map valuesMap, IObservedContainer src,
                       int clonePersistenceState)
      throws SerializationException {
    copyFrom(this, deser, valuesMap, src, clonePersistenceState);
  }

  /**
   * Utilities.copyFrom receives src first and the target object second, the reverse of this
   * method's parameter order.
   */
  public static void copyFrom(IObservedContainer object, com.raldevik.util.soa.utils.Deserializer deser, 
                              Map valuesMap, IObservedContainer src,
                              int clonePersistenceState)
      throws SerializationException {
    Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null,
                       IObservedContainer.class);
  }

  /**
   * Returns the interface's s_schemaType constant.
   */
  public QName getSchemaType() {
    return IObservedContainer.s_schemaType;
  }
}
