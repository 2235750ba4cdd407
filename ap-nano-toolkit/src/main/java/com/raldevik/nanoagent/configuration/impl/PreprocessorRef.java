/*
 * Holds a single string property, ref, and exposes it through a getter and setter and through
 * numbered property access keyed by interface class, where property 0 of IPreprocessorRef is ref.
 * Serialization to DOM, XMLCreator text and Fast Infoset is delegated to shared utilities, as are
 * namespace collection, deserialization and copying. Each call passes the static propDescs table,
 * the amf namespace URI, the PreprocessorRefVersion name where the utility takes one, and the
 * interface class. Instance methods forward to static overloads, so the static forms accept any
 * IPreprocessorRef. Cloning builds an instance, copies properties into it, then calls
 * deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IPreprocessorRef;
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
 * Numbered property requests are answered here only when the interface class is IPreprocessorRef;
 * DataClassBase receives all others.
 */
public class PreprocessorRef extends DataClassBase implements IPreprocessorRef {
  
  /**
   * Assigns no field, so _ref stays null until it is set by one of the setters.
   */
  public PreprocessorRef(Map valuesMap) {
    // intentionally empty; valuesMap is not used
  }

  public PreprocessorRef() {
     // Routes the no-argument form through the map constructor so both share one body.
     this(Utilities.emptyMap());
  }

                
  public String getRef()
  {
    // Returns null until a value has been set; no default string is supplied.
    return _ref;
  }
  public void setRef(String pref)
  {
    // Accepts any string, including null and the empty string, without checking it.
    _ref=pref;
  }
  /**
   * Backing field shared by getRef/setRef and by property number 0 of the numbered accessors.
   */
  private String _ref;
  
  /**
   * Describes the single ref property. Its QName and its element namespace are both null, and it
   * gives no type class, whereas the list descriptor in PreprocessorList names IPreprocessor.class
   * and the amf namespace. All serialization, namespace, deserialization and copy calls below
   * receive this array.
   */
  private static SOAPropertyDescriptor[] propDescs = {
            
  new SOAPropertyDescriptor(new QName(null, "ref"), 
      "ref", 
      null, 
      8, 
      0, 
      9, 
      "ref", 
      null),
  };
  
    public QName getSchemaType() {
      // Returns the schema type that the fragment writers report through noGlobalElementForType
      // when tagLocal is null.
      return s_schemaType;
    }
    


    public Object getSOAProperty(int propertyNumber, Class interfaceName,PropertyDataHolder propertyHolder, boolean checkModelProperty ) {
    
      // This is a reference comparison of Class objects, so a request made under any other
      // interface, even one this class implements through its base, is sent to super.
      if (interfaceName != IPreprocessorRef.class) {
          return super.getSOAProperty(propertyNumber, interfaceName, propertyHolder, checkModelProperty);
      }
    
    // Only property 0 exists: getSOAProperty(0, IPreprocessorRef.class, h, false) returns
    // getRef(), and number 1 or higher reaches unknownProperty.
    switch (propertyNumber) {
    case 0: 
      
      return getRef();
      
            default: 
      Utilities.unknownProperty(propertyNumber, interfaceName); 
    }
    return null;  // unknownProperty should not return
    
    }

    public void setSOAProperty(int propertyNumber, Class interfaceName,PropertyDataHolder propertyHolder, Object obj, boolean checkModelProperty ) {
    
      // Other interfaces are handed to DataClassBase, and the early return keeps them out of the
      // switch below.
      if (interfaceName != IPreprocessorRef.class) {
          super.setSOAProperty(propertyNumber, interfaceName, propertyHolder, obj, checkModelProperty);
          return;
      }
    
    switch (propertyNumber) {
    
    case 0: 
      
      // For example, obj "abc" is stored as the ref, while an Integer throws ClassCastException at
      // the cast; null is accepted and clears the field.
      this.setRef((String) obj);
      
      return;
            default: 
      Utilities.unknownProperty(propertyNumber, interfaceName); 
    }
    }

    public Object getSOAPropertyAsDataClass(int propertyNumber, Class interfaceName, PropertyDataHolder propertyHolder, boolean asClosure ) 
      throws TypeNotFoundException
    {
      if (interfaceName != IPreprocessorRef.class) {
          return super.getSOAPropertyAsDataClass(propertyNumber, interfaceName, propertyHolder, asClosure);
      }
      // Without any case, every property number for IPreprocessorRef, including 0 for ref, is sent
      // to unknownProperty.
      switch (propertyNumber) {
      default: 
          Utilities.unknownProperty(propertyNumber, interfaceName);
      }
    return null;  // unknownProperty should not return
    }
    
    public void setSOAPropertyAsDataClass(int propertyNumber, Class interfaceName, PropertyDataHolder propertyHolder, Object obj, boolean asClosure ) {
      if (interfaceName != IPreprocessorRef.class) {
          super.setSOAPropertyAsDataClass(propertyNumber, interfaceName, propertyHolder, obj, asClosure);
          return;
      }
      // No data-class setter exists for ref either, so obj is never stored on this path.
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
      // The tag check precedes the call to Utilities.serializeFragment, and it names this class's
      // schema type in the report.
      if (tagLocal == null) Utilities.noGlobalElementForType(s_schemaType);
      return Utilities.serializeFragment(this, parent, ns, tagUri, tagLocal);
    }
    
    /** Serialize this object into the given element
     * @throws SerializationException */
    public void serializeContents(Element elm, NamespaceGenerator ns) throws SerializationException
    {
      // Hands this to the static overload, which accepts any IPreprocessorRef implementation.
      serializeContents(this, elm, ns);    
    }
    
    public static void serializeContents(final IPreprocessorRef ds, final Element elm, final NamespaceGenerator ns) throws SerializationException
    {
      // The amf namespace URI and the PreprocessorRefVersion name must match those used by the
      // string writers, the Fast Infoset writers and deserializeContents.
      Utilities.serializeContents(ds, elm, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", IPreprocessorRef.class);
    }


    public void serializeFragmentToString(final XMLCreator xml, final NamespaceGenerator ns, String tagUri, String tagLocal, String useXSIType) throws SerializationException
    {
      // Same null-tag check that guards the DOM and Fast Infoset fragment writers.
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

    public static void serializeAttributesToString(final IPreprocessorRef ds, final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    {
      // Passing true asks the shared writer for the attribute pass; the contents variant below
      // differs only by passing false.
      Utilities.serializeContentsToString(true, ds, xml, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", IPreprocessorRef.class);
    }

    public static void serializeContentsToString(final IPreprocessorRef ds, final XMLCreator xml, NamespaceGenerator ns) throws SerializationException
    {
      Utilities.serializeContentsToString(false, ds, xml, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", IPreprocessorRef.class);  
    }


    
    public void serializeFragmentToFI(final FastInfosetSerializer fi, NamespaceGenerator ns, String tagUri, String tagLocal, String useXSIType) throws SerializationException, IOException
   {
      // Repeats the null tag-name check used by the other two fragment writers.
      if (tagLocal == null) Utilities.noGlobalElementForType(s_schemaType);
      Utilities.serializeFragmentToFI(this, fi, ns, tagUri, tagLocal, useXSIType);
   }


   public void serializeContentsToFI(final FastInfosetSerializer fi, NamespaceGenerator gen) throws SerializationException, IOException{
      serializeContentsToFI(this, fi, gen);
   }

   public void serializeAttributesToFI(final FastInfosetSerializer fi, NamespaceGenerator gen) throws SerializationException, IOException{
      serializeAttributesToFI(this, fi, gen);
   }

   public static void serializeAttributesToFI(final IPreprocessorRef ds, final FastInfosetSerializer fi, NamespaceGenerator ns) throws SerializationException, IOException
   {
      // Here true selects attributes for Fast Infoset, mirroring the boolean used by the string
      // writers.
      Utilities.serializeContentsToFI(true, ds, fi, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", IPreprocessorRef.class);
   }

   public static void serializeContentsToFI(final IPreprocessorRef ds, final FastInfosetSerializer fi, NamespaceGenerator ns) throws SerializationException, IOException
   {
      Utilities.serializeContentsToFI(false, ds, fi, ns, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", IPreprocessorRef.class);  
   }

    
    /** Collect this object's namespaces into the namespace table */
    public void collectNamespaces(NamespaceGenerator ns)
    {
      collectNamespaces(this, ns);
    }

    /** Collect the object's namespaces into the namespace table */
    public static void collectNamespaces(final IPreprocessorRef ds, NamespaceGenerator ns)
    {
      // Namespace collection needs no version name, only the descriptors, the namespace URI and
      // the interface class.
      Utilities.collectNamespaces(ds, ns, propDescs, "http://namespace.raldevik.com/amf", IPreprocessorRef.class);
    }

    /** Populate the contents of this struct from the given children 
     * @throws DeserializationException */
    public void deserializeContents(Deserializer deser, ChildIterator it, Map refs, DeserializationContext context) throws DeserializationException
    {
      deserializeContents(this, deser, it, refs, context);
    }
    
        /** Populate the contents of the struct from the given children 
         * @throws DeserializationException */
        public static void deserializeContents(IPreprocessorRef ds, Deserializer deser, ChildIterator it, Map refs, DeserializationContext context) throws DeserializationException
        {
          // The utility is never given a null refs map; reassigning the parameter leaves the
          // caller's variable as it was.
          if (refs == null) refs = Utilities.emptyMap();  // default to empty map
          // The same namespace URI and version name as the serializers are passed here, so data
          // written by this class is read back against identical names.
          DeserializationUtilities.deserializeContents(ds, deser, it, refs, context, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorRefVersion", null, IPreprocessorRef.class);
        }
    
    /** Called once deserialization has finished; nothing to do here. 
     * @throws DeserializationException */
    public void deserializationComplete() throws DeserializationException
    {
    }
    

    /**Clones this object with persistence state 1.*/
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
    {      
      // Always uses persistence state 1; the three-argument overload exists for choosing another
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
    public static IPreprocessorRef clone(IPreprocessorRef src, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
      // A null deser makes Utilities.newInstance build the copy from src; otherwise deser builds
      // it from the interface class. A factory that returns something other than an
      // IPreprocessorRef fails at the cast.
      IPreprocessorRef obj = (IPreprocessorRef) (deser == null ? Utilities.newInstance(src, valuesMap) : deser.newInstance(IPreprocessorRef.class,valuesMap));
      // Properties are copied before deserializationComplete, so the hook always runs on a
      // filled-in object, even though it is empty in this class.
      obj.copyFrom(deser, valuesMap, src, clonePersistenceState);
      obj.deserializationComplete();
      return obj;
    }
    
    /** Populate the contents of this object from the provided one
     * @throws SerializationException */
    public void copyFrom(Deserializer deser, Map valuesMap, IPreprocessorRef src, int clonePersistenceState) throws SerializationException
    {
      // Forwards to the static form with this as the destination.
      copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    
    /** Copy the properties of src into dest
     * @throws SerializationException */
    public static void copyFrom(IPreprocessorRef dest, Deserializer deser, Map valuesMap, IPreprocessorRef src, int clonePersistenceState) throws SerializationException
    {
      // The utility receives src first and dest second, the opposite of the order in this method's
      // signature.
      Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState, null, IPreprocessorRef.class);
    }
}
