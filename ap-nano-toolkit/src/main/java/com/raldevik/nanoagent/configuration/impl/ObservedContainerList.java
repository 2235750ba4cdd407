/*
 * Wraps a single list of observed-container entries as a data class, so the list can be serialized
 * to DOM, string or Fast Infoset XML, deserialized, scanned for namespaces, cloned and copied. The
 * one property, observedContainer, is described by a one-entry propDescs table with element class
 * IObservedContainer and index 0, and getSOAProperty and setSOAProperty reach it by that index.
 * Instance methods pass `this` to static versions typed on IObservedContainerList. Those static
 * versions forward the table, the amf namespace and the version name ObservedContainerListVersion
 * to the utility classes. Clone builds a new instance, copies into it and finishes with
 * deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IObservedContainer;
import com.raldevik.nanoagent.configuration.IObservedContainerList;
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

public class ObservedContainerList
    extends DataClassBase
    implements IObservedContainerList
{
  /**
   * There are no defaults to apply here, so the list field starts null; the no-argument
   * constructor chains here with an empty map.
   */
  public ObservedContainerList(Map valuesMap) {
    super();
  }

  public ObservedContainerList() {
    this(Utilities.emptyMap());
  }

  /**
   * Null until it is set or deserialized. The getter hands out this reference itself, so changes
   * made by callers land in this object.
   */
  private TypedList _observedContainer;

  public TypedList getObservedContainer() {
    return _observedContainer;
  }

  public void setObservedContainer(TypedList theObservedContainer) {
    _observedContainer = theObservedContainer;
  }

  /**
   * A single descriptor: the namespaced element observedContainer, element class
   * IObservedContainer, and property index 0, which is the only case in the switch statements.
   * Adding a property needs a new descriptor with a fresh index plus matching cases in both
   * getSOAProperty and setSOAProperty.
   */
  private static SOAPropertyDescriptor [] propDescs = new SOAPropertyDescriptor[] {
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","observedContainer"),
                              "observedContainer", IObservedContainer.class,
                              20, 0, 4,
                              "observedContainer", "http://namespace.raldevik.com/amf")
  };

  /**
   * Matches clazz by identity against IObservedContainerList; every other class goes to the
   * superclass. Index 0 returns the list. Any other index reaches unknownProperty and, if that
   * returns, the method returns null.
   */
  public Object getSOAProperty(int index, Class clazz,
                               PropertyDataHolder holder, boolean forSDI) {
    if (clazz == IObservedContainerList.class) {
      switch(index) {
        case 0 /*observedContainer*/:
          return getObservedContainer();
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      return super.getSOAProperty(index, clazz, holder, forSDI);
    return null;
  }

  /**
   * Index 0 casts value to TypedList, so null clears the field and a non-list value throws
   * ClassCastException; holder is not read.
   */
  public void setSOAProperty(int index, Class clazz,
                             PropertyDataHolder holder, Object value, boolean forSDI) {
    if (clazz == IObservedContainerList.class) {
      switch(index) {
        case 0 /*observedContainer*/:
          setObservedContainer((TypedList)value);
          break;
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      super.setSOAProperty(index, clazz, holder, value, forSDI);
  }

  /**
   * No data-class-typed property is handled here: the switch holds only a default, so every index
   * for this interface goes to unknownProperty.
   */
  public Object getSOAPropertyAsDataClass(int index, Class clazz,
                                          PropertyDataHolder holder, boolean forSDI)
      throws TypeNotFoundException {
    if (clazz == IObservedContainerList.class) {
      switch(index) {
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
    return null;
  }

  /**
   * Same shape as the getter above: any index for IObservedContainerList reaches unknownProperty,
   * and only other classes go to the superclass.
   */
  public void setSOAPropertyAsDataClass(int index, Class clazz,
                                        PropertyDataHolder holder, Object value, boolean forSDI) {
    if (clazz == IObservedContainerList.class) {
      switch(index) {
        default:
          Utilities.unknownProperty(index, clazz);
      }
    } else
      super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
  }

  /**
   * A null tagLocal triggers noGlobalElementForType with the schema type before
   * Utilities.serializeFragment runs.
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
   * Shared by the instance method and by any other IObservedContainerList implementation. The
   * namespace URI and version name here must stay the same as in the string and Fast Infoset
   * variants.
   */
  public static void serializeContents(IObservedContainerList object, Element element,
                                       NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContents(object, element, namespaces, propDescs,
                                "http://namespace.raldevik.com/amf",
                                "ObservedContainerListVersion", IObservedContainerList.class);
  }

  /**
   * Applies the same null-tagLocal check as serializeFragment, then hands the runtime type tag
   * through to Utilities.
   */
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
   * The leading true selects the attribute pass; serializeContentsToString makes the same call
   * with false.
   */
  public static void serializeAttributesToString(IObservedContainerList object,
                                                 com.raldevik.util.xml.XMLCreator creator,
                                                 NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs,
                                        "http://namespace.raldevik.com/amf",
                                        "ObservedContainerListVersion", IObservedContainerList.class);
  }

  public static void serializeContentsToString(IObservedContainerList object,
                                               com.raldevik.util.xml.XMLCreator creator,
                                               NamespaceGenerator namespaces)
      throws SerializationException {
    Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs,
                                        "http://namespace.raldevik.com/amf",
                                        "ObservedContainerListVersion", IObservedContainerList.class);
  }

  /**
   * Fast Infoset counterpart of serializeFragmentToString, with the same null-tagLocal check; it
   * also declares IOException.
   */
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
   * Uses the same true/false split as the string variants: true here for attributes, false in
   * serializeContentsToFI below.
   */
  public static void serializeAttributesToFI(IObservedContainerList object,
                                             com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
                                    "http://namespace.raldevik.com/amf",
                                    "ObservedContainerListVersion", IObservedContainerList.class);
  }

  public static void serializeContentsToFI(IObservedContainerList object,
                                           com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                           NamespaceGenerator namespaces)
      throws SerializationException, java.io.IOException {
    Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
                                    "http://namespace.raldevik.com/amf",
                                    "ObservedContainerListVersion", IObservedContainerList.class);
  }

  public void collectNamespaces(NamespaceGenerator namespaces) {
    collectNamespaces(this, namespaces);
  }

  /**
   * Scans the same descriptor table and namespace URI, but passes no version name.
   */
  public static void collectNamespaces(IObservedContainerList object, NamespaceGenerator namespaces) {
    Utilities.collectNamespaces(object, namespaces, propDescs,
                                "http://namespace.raldevik.com/amf",
                                IObservedContainerList.class);
  }

  public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
                                  DeserializationContext dctx)
      throws DeserializationException {
    deserializeContents(this, deser, children, valuesMap, dctx);
  }

  /**
   * A null valuesMap becomes an empty map before delegating, so the utility never receives null
   * for it.
   */
  public static void deserializeContents(IObservedContainerList object, Deserializer deser, 
                                         ChildIterator children, Map valuesMap,
                                         DeserializationContext dctx)
      throws DeserializationException {
    if (valuesMap == null)
      valuesMap = Utilities.emptyMap();
    DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs,
                                                "http://namespace.raldevik.com/amf",
                                                "ObservedContainerListVersion",
                                                null, IObservedContainerList.class);
  }

  /**
   * Empty for this type, but clone runs it on every new copy after copyFrom.
   */
  public void deserializationComplete() throws DeserializationException {
  }

  /**
   * Uses a fixed clone persistence state of 1; the other overload takes the state from the caller.
   */
  public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
    return clone(this, deser, valuesMap, 1);
  }

  public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
      throws SerializationException {
    return clone(this, deser, valuesMap, clonePersistenceState);
  }

  /**
   * Create, copy, complete. The new instance comes from Utilities.newInstance when deser is null,
   * otherwise from deser.newInstance keyed by the interface. copyFrom on newObj then pulls values
   * from object.
   */
  public static IObservedContainerList clone(IObservedContainerList object, Deserializer deser, 
                                         Map valuesMap, int clonePersistenceState)
      throws SerializationException {
    IObservedContainerList newObj = (IObservedContainerList)((deser == null) ? Utilities.newInstance(object, valuesMap) :
                                                    deser.newInstance(IObservedContainerList.class, valuesMap));
    newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
    newObj.deserializationComplete();
    return newObj;
  }

  public void copyFrom(Deserializer deser, Map valuesMap, IObservedContainerList src,
                       int clonePersistenceState)
      throws SerializationException {
    copyFrom(this, deser, valuesMap, src, clonePersistenceState);
  }

  /**
   * Utilities.copyFrom takes src before the target, the opposite of this method's own parameter
   * order.
   */
  public static void copyFrom(IObservedContainerList object, Deserializer deser, 
                              Map valuesMap, IObservedContainerList src,
                              int clonePersistenceState)
      throws SerializationException {
    Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null,
                       IObservedContainerList.class);
  }

  /**
   * Returns the interface's schema-type constant.
   */
  public QName getSchemaType() {
    return IObservedContainerList.s_schemaType;
  }
}
