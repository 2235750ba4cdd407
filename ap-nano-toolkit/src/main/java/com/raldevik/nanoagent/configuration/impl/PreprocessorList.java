/*
 * Holds one configuration property, a typed list of IPreprocessor entries, and exposes it in two
 * ways: through a plain getter and setter, and through numbered property access keyed by interface
 * class. Serialization to a DOM element, to XMLCreator text and to Fast Infoset is handed to
 * shared utility methods, and so are namespace collection, deserialization and copying. Each of
 * those calls receives the static propDescs table, the amf namespace URI and the interface class,
 * which makes that table the one place the property is described. Instance methods forward to
 * static overloads that take an IPreprocessorList, so the static forms work on any implementation.
 * Cloning creates an instance, copies properties into it, then calls deserializationComplete, in
 * that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IPreprocessor;
import com.raldevik.nanoagent.configuration.IPreprocessorList;
import com.raldevik.util.TypedList;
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

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers numbered property requests only for IPreprocessorList; requests made under any other
 * interface class are passed up to DataClassBase.
 */
public class PreprocessorList extends DataClassBase implements IPreprocessorList {
  
  /**
   * No field is assigned here, so _preprocessor starts as null whichever constructor is used.
   */
  public PreprocessorList(Map valuesMap) {
    // intentionally empty; valuesMap is not used
  }

  public PreprocessorList() {
     // Delegates to the map constructor so both construction paths run the same body.
     this(Utilities.emptyMap());
  }

                                
  public TypedList getPreprocessor()
  {
    // Returns the stored list reference itself, so changes made through it are seen by this
    // object; the result is null until a list has been set.
    return this._preprocessor;
  }

  public void setPreprocessor(TypedList thePreprocessor)
  {
    // Keeps the caller's reference as given; passing null clears the property.
    this._preprocessor = thePreprocessor;
  
  }
  /**
   * Backing field for the only property this class describes; it is read and written by both the
   * plain accessors and the numbered ones.
   */
  private  TypedList _preprocessor;
  
  /**
   * Describes the one property, named preprocessor, with element type IPreprocessor in the amf
   * namespace. Every serialize, collectNamespaces, deserializeContents and copyFrom call below
   * passes this same array. The switch statements refer to this property as number 0, so a
   * descriptor added here also needs matching cases there.
   */
  private static SOAPropertyDescriptor[] propDescs = {
    
  new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "preprocessor"), 
      "preprocessor", 
      IPreprocessor.class, 
      20, 
      0, 
      4, 
      "preprocessor", 
      "http://namespace.raldevik.com/amf"),
  };
  
    public QName getSchemaType() {
      // Returns the schema type that the fragment writers also pass to noGlobalElementForType when
      // no local tag name is given.
      return s_schemaType;
    }
    

    public Object getSOAProperty(int propertyNumber, Class interfaceName,PropertyDataHolder propertyHolder, boolean checkModelProperty ) {
    
      // This is an identity comparison on the Class object, so only IPreprocessorList.class itself
      // is handled here.
      if (interfaceName != IPreprocessorList.class) {
          return super.getSOAProperty(propertyNumber, interfaceName, propertyHolder, checkModelProperty);
      }
    
    // Property 0 is the preprocessor list. For example, getSOAProperty(0, IPreprocessorList.class,
    // h, false) returns getPreprocessor(), while property number 1 falls through to
    // unknownProperty.
    switch (propertyNumber) {
    case 0: 
      
      return getPreprocessor();
            default: 
      Utilities.unknownProperty(propertyNumber, interfaceName); 
    }
    return null;  // unknownProperty should not return
    
    }

    public void setSOAProperty(int propertyNumber, Class interfaceName,PropertyDataHolder propertyHolder, Object obj, boolean checkModelProperty ) {
    
      if (interfaceName != IPreprocessorList.class) {
          super.setSOAProperty(propertyNumber, interfaceName, propertyHolder, obj, checkModelProperty);
          return;
      }
    
    switch (propertyNumber) {
    
    case 0: 
      
      // The cast throws ClassCastException for a value that is not a TypedList; null passes the
      // cast and clears the list.
      this.setPreprocessor( (TypedList) obj);
      
      return;
            default: 
      Utilities.unknownProperty(propertyNumber, interfaceName); 
    }
    }

    public Object getSOAPropertyAsDataClass(int propertyNumber, Class interfaceName, PropertyDataHolder propertyHolder, boolean asClosure ) 
      throws TypeNotFoundException
    {
      if (interfaceName != IPreprocessorList.class) {
          return super.getSOAPropertyAsDataClass(propertyNumber, interfaceName, propertyHolder, asClosure);
      }
      // No case exists for this interface, so every property number, including 0, goes to
      // unknownProperty instead of yielding the list as a data class.
      switch (propertyNumber) {
      default: 
          Utilities.unknownProperty(propertyNumber, interfaceName);
      }
    return null;  // unknownProperty should not return
    }
    
    public void setSOAPropertyAsDataClass(int propertyNumber, Class interfaceName, PropertyDataHolder propertyHolder, Object obj, boolean asClosure ) {
      if (interfaceName != IPreprocessorList.class) {
          super.setSOAPropertyAsDataClass(propertyNumber, interfaceName, propertyHolder, obj, asClosure);
          return;
      }
      // Likewise nothing can be set as a data class under this interface; obj is never stored.
      switch (propertyNumber) {
      default: 
          Utilities.unknownProperty(propertyNumber, interfaceName);
      }
    }

    
    /** Serialize this struct as a fragment under the specified parent element.
     *  A null tagLocal is reported through Utilities.noGlobalElementForType before serializing.
     * @throws SerializationException
     */  
    public Element serializeFragment(Node parent, NamespaceGenerator ns, String tagUri, String tagLocal) throws SerializationException
    {
      // The null check runs before Utilities.serializeFragment is called, and it reports against
      // this class's schema type.
      if (tagLocal == null) Utilities.noGlobalElementForType(s_schemaType);
      return Utilities.serializeFragment(this, parent, ns, tagUri, tagLocal);
    }
    
    /** Serialize this object into the given element
     * @throws SerializationException */
    public void serializeContents(Element elm, NamespaceGenerator ns) throws SerializationException
    {
      // Passes this to the static overload, so the instance path and the static path share one
      // implementation.
      serializeContents(this, elm, ns);    
    }
    
    public static void serializeContents(final IPreprocessorList ds, final Element elm, final NamespaceGenerator ns) throws SerializationException
    {
      // The namespace URI and the PreprocessorListVersion name are repeated verbatim in the string
      // writers, the Fast Infoset writers and deserializeContents. A change to either value has to
      // be made in all of those places.
      Utilities.serializeContents(ds, elm, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", IPreprocessorList.class);
    }


    public void serializeFragmentToString(final XMLCreator xml, final NamespaceGenerator ns, String tagUri, String tagLocal, String useXSIType) throws SerializationException
    {
      if (tagLocal == null) Utilities.noGlobalElementForType(s_schemaType);
      Utilities.serializeFragmentToString(this, xml, ns, tagUri, tagLocal, useXSIType);
    }


    public void serializeContentsToString(final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    { 
      serializeContentsToString(this, xml, ns);
    }

    public void serializeAttributesToString(final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    { 
      serializeAttributesToString(this, xml, ns);
    }

    public static void serializeAttributesToString(final IPreprocessorList ds, final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    {
      // The leading true selects the attribute pass; serializeContentsToString passes false to the
      // same utility with otherwise identical arguments.
      Utilities.serializeContentsToString(true, ds, xml, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", IPreprocessorList.class);
    }

    public static void serializeContentsToString(final IPreprocessorList ds, final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    {
      Utilities.serializeContentsToString(false, ds, xml, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", IPreprocessorList.class);  
    }


    
    public void serializeFragmentToFI(final FastInfosetSerializer fi, NamespaceGenerator ns, String tagUri, String tagLocal, String useXSIType) throws SerializationException, IOException
   {
      // Same null-tag check as in the DOM and string fragment writers.
      if (tagLocal == null) Utilities.noGlobalElementForType(s_schemaType);
      Utilities.serializeFragmentToFI(this, fi, ns, tagUri, tagLocal, useXSIType);
   }


   public void serializeContentsToFI(final FastInfosetSerializer fi, NamespaceGenerator gen) throws SerializationException, IOException{
      serializeContentsToFI(this, fi, gen);
   }

   public void serializeAttributesToFI(final FastInfosetSerializer fi, NamespaceGenerator gen) throws SerializationException, IOException{
      serializeAttributesToFI(this, fi, gen);
   }

   public static void serializeAttributesToFI(final IPreprocessorList ds, final FastInfosetSerializer fi, NamespaceGenerator ns) throws SerializationException, IOException
   {
      // Here true selects attributes; serializeContentsToFI below differs only by passing false.
      Utilities.serializeContentsToFI(true, ds, fi, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", IPreprocessorList.class);
   }

   public static void serializeContentsToFI(final IPreprocessorList ds, final FastInfosetSerializer fi, NamespaceGenerator ns) throws SerializationException, IOException
   {
      Utilities.serializeContentsToFI(false, ds, fi, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", IPreprocessorList.class);  
   }

    
    /** Collect this object's namespaces into the namespace table */
    public void collectNamespaces(NamespaceGenerator ns)
    {
      // Forwards to the static overload with this as the data source.
      collectNamespaces(this, ns);
    }

    /** Collect the object's namespaces into the namespace table */
    public static void collectNamespaces(final IPreprocessorList ds, NamespaceGenerator ns)
    {
      // Unlike the serializers, this call passes no version name; only the descriptors, the
      // namespace URI and the interface class are given.
      Utilities.collectNamespaces(ds, ns, propDescs, "http://namespace.raldevik.com/amf", IPreprocessorList.class);
    }

    /** Populate the contents of this struct from the given children 
     * @throws DeserializationException */
    public void deserializeContents(Deserializer deser, ChildIterator it, Map refs, DeserializationContext context) throws DeserializationException
    {
      deserializeContents(this, deser, it, refs, context);
    }
    
        /** Populate the contents of the struct from the given children 
         * @throws DeserializationException */
        public static void deserializeContents(IPreprocessorList ds, Deserializer deser, ChildIterator it, Map refs, DeserializationContext context) throws DeserializationException
        {
          // Replacing null here means the utility always receives a non-null refs map; the
          // caller's own variable is unaffected.
          if (refs == null) refs = Utilities.emptyMap();  // default to empty map
          DeserializationUtilities.deserializeContents(ds, deser, it, refs, context, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorListVersion", null, IPreprocessorList.class);
        }
    
    /** Called once deserialization has finished; nothing to do here. 
     * @throws DeserializationException */
    public void deserializationComplete() throws DeserializationException
    {
    }
    

    /**Clones this object with persistence state 1.*/
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
    {      
      // Fixes the persistence state at 1; the three-argument form lets the caller choose another
      // state.
      return clone(this, deser, valuesMap, 1);
    }  

    /**Clones the object with the desired persistence state.*/
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {      
      return clone(this, deser, valuesMap, clonePersistenceState);
    }  
    
    
    /** Create a copy of src, instantiated through deser when one is given.
     * @throws SerializationException */
    public static IPreprocessorList clone(IPreprocessorList src, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
      // Without a deserializer, the new object comes from Utilities.newInstance based on src;
      // otherwise deser creates it by interface class. Either result is cast to IPreprocessorList,
      // so a factory returning another type fails here with ClassCastException.
      IPreprocessorList obj = (IPreprocessorList) (deser == null ? Utilities.newInstance(src, valuesMap) : deser.newInstance(IPreprocessorList.class,valuesMap));
      // Properties are copied first, so deserializationComplete, called next, runs on an object
      // that is already populated.
      obj.copyFrom(deser, valuesMap, src, clonePersistenceState);
      obj.deserializationComplete();
      return obj;
    }
    
    /** Populate the contents of this object from the provided one
     * @throws SerializationException */
    public void copyFrom(Deserializer deser, Map valuesMap, IPreprocessorList src, int clonePersistenceState) throws SerializationException
    {
      copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    
    /** Copy the properties of src into dest
     * @throws SerializationException */
    public static void copyFrom(IPreprocessorList dest, Deserializer deser, Map valuesMap, IPreprocessorList src, int clonePersistenceState) throws SerializationException
    {
      // Utilities.copyFrom takes src before dest, which is the reverse of this method's own
      // parameter order.
      Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState, null, IPreprocessorList.class);
    }
}
