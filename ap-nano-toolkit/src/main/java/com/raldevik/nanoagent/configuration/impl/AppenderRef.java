/*
 * Holds one string property, ref, and connects it to a descriptor-driven SOA framework that reads,
 * writes, serializes, deserializes and copies it by property index. The static propDescs array
 * describes that property once. Every serialization, namespace, deserialization and copy routine
 * passes that array to the shared Utilities or DeserializationUtilities helpers, along with the
 * type's namespace, the version name AppenderRefVersion and IAppenderRef.class. Each instance
 * method forwards to a static twin that takes an IAppenderRef, so the same logic serves any
 * implementation of that interface. The index-based accessors answer only when the secondary
 * interface is exactly IAppenderRef.class; any other interface goes to DataClassBase.
 */
package com.raldevik.nanoagent.configuration.impl;

import java.io.IOException;
import java.util.Map;

/**
 * Instances start with ref unset and get it from setRef or from setSOAProperty with index 0. The
 * remaining entry points hand the object and propDescs to the shared helpers.
 */
public class AppenderRef extends com.raldevik.util.soa.utils.DataClassBase implements com.raldevik.nanoagent.configuration.IAppenderRef
{
    /**
     * Backing value for property index 0. It is null until something sets it, and nothing here
     * checks what is stored.
     */
    private String _ref;

    // Note: the "Map" parameter is unused.
    public AppenderRef(Map presetsOrValues)
    {
    }
    
    /**
     * Delegates with an empty map, so both constructors leave ref null.
     */
    public AppenderRef()
    {
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }
    
    
    /**
     * Returns the stored value exactly as set, null included.
     */
    public String getRef()
    {
        return _ref;
    }
    /**
     * Accepts any string, empty or null included, and replaces the previous value without
     * validation.
     */
    public void setRef(String theRef)
    {
        _ref = theRef;
    }
    

    /**
     * Describes the only property to the shared helpers; its XML name carries no namespace. Its
     * position in this array is 0, the same index the switches below use for ref. When adding a
     * property, keep descriptor order and switch cases in step.
     */
    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[]
    {
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null,"ref"), "ref", null, 8, 0, 9, "ref", null),
    };

    @Override
    public Object getSOAProperty(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder propHolder, boolean dynamic)
    {
        // The test compares Class objects by identity, so only IAppenderRef.class itself is
        // handled here. Any other interface, including a subinterface, goes to DataClassBase with
        // every argument unchanged.
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenderRef.class)
            return super.getSOAProperty(idx, secondaryInterface, propHolder, dynamic);
        
        Object result;
        switch(idx)
        {
            // Index 0 is ref; propHolder and dynamic play no part in reading it.
            case 0: 		result = getRef();
            
                            break;
            
            // Any other index is reported through unknownProperty; if that call returns, the
            // caller receives null.
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface); result = null;
        
        }//end switch
        
        return result;
    }

    @Override
    public void setSOAProperty(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder secondaryInterfaceDataHolder, Object value, boolean dynamic)
    {
        // Uses the same identity gate as getSOAProperty. The return after delegating keeps control
        // from falling into the switch for other interfaces.
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenderRef.class)
        {
            super.setSOAProperty(idx, secondaryInterface, secondaryInterfaceDataHolder, value, dynamic); return;
        }
        switch(idx)
        {
            // The cast makes a non-String value fail with ClassCastException before the field
            // changes. Null passes the cast and clears ref.
            case 0: 		setRef((String)value); break;
            
            default:
                // An unknown index is reported and the field is left as it was.
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface);
         }
    }
    
    
    @Override
    public Object getSOAPropertyAsDataClass(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder propHolder, boolean dynamic)
            throws com.raldevik.util.soa.utils.TypeNotFoundException
    {
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenderRef.class)
            return super.getSOAPropertyAsDataClass(idx, secondaryInterface, propHolder, dynamic);
        
        Object result;
        // There is no case here, so every index for IAppenderRef, 0 included, goes to
        // unknownProperty. ref is read only through getSOAProperty, never as a data class.
        switch(idx)
        {        
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface); result = null;
        
        }//end switch
        return result;
    }

    @Override
    public void setSOAPropertyAsDataClass(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder secondaryInterfaceDataHolder, Object value, boolean dynamic)
    {
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenderRef.class)
        {
            super.setSOAPropertyAsDataClass(idx, secondaryInterface, secondaryInterfaceDataHolder, value, dynamic); return;
        }
        // Likewise no index can be written as a data class for this interface; each request is
        // reported and nothing is stored.
        switch(idx)
        {
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface);
         }
    }
    
        
    public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String namespace, String localName) throws com.raldevik.util.soa.utils.SerializationException
    {
        // This type has no global element, so an element name must be passed in.
        if (localName == null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        // Produces the element for this object under parent, named by the caller's namespace and
        // localName, and returns it.
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, parent, namespaces, namespace, localName);
    }

    public void serializeContents(org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static overload so this object and any other IAppenderRef run the same
        // code.
        serializeContents(this, parent, namespaces);
    }

    public static void serializeContents(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                         org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Writes child content from propDescs using the type namespace and the version name
        // AppenderRefVersion. IAppenderRef.class is passed so the helper works on that interface's
        // properties.
        com.raldevik.util.soa.utils.Utilities.serializeContents(data, parent, namespaces, propDescs,
                                                                 "http://namespace.raldevik.com/amf", "AppenderRefVersion", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }
    
    
    public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator xw,
                                          com.raldevik.util.soa.utils.NamespaceGenerator namespaces,
                                          String namespace, String localName, String typeName)
                                          throws com.raldevik.util.soa.utils.SerializationException
    {
        // This type has no global element, so an element name must be passed in.
        if (localName == null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        // Text-writer counterpart of serializeFragment: the same name rule applies, output goes to
        // xw, and typeName is passed through unchanged.
        com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, xw, namespaces, namespace, localName, typeName);
    }

    public void serializeContentsToString(com.raldevik.util.xml.XMLCreator xw,
                                          com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                          throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static content pass for the text writer.
        serializeContentsToString(this, xw, namespaces);
    }

    public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator xw,
                                            com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                            throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static attribute pass for the text writer.
        serializeAttributesToString(this, xw, namespaces);
    }

    public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                                   com.raldevik.util.xml.XMLCreator xw,
                                                   com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                                   throws com.raldevik.util.soa.utils.SerializationException
    {
        // The leading true selects the attribute pass. serializeContentsToString below calls the
        // same helper with false, and both use identical descriptors, namespace and version name,
        // so the two passes agree on the property layout.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, data, xw, namespaces, propDescs,
                                                "http://namespace.raldevik.com/amf", "AppenderRefVersion", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }

    public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                                 com.raldevik.util.xml.XMLCreator xw,
                                                 com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                                 throws com.raldevik.util.soa.utils.SerializationException
    {
        // The false flag selects the content pass of the same helper used for attributes.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, data, xw, namespaces, propDescs,
                                                    "http://namespace.raldevik.com/amf", "AppenderRefVersion", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }
    

    public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                      com.raldevik.util.soa.utils.NamespaceGenerator namespaces,
                                      String namespace, String localName, String typeName)
                                      throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        
        // This type has no global element, so an element name must be passed in.
        if (localName == null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        // Fast Infoset counterpart of the fragment writers. Besides SerializationException it can
        // also end with IOException from the serializer.
        com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, fiss, namespaces, namespace, localName, typeName);
    }

    public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                      com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                      throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // Forwards to the static Fast Infoset content pass.
        serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                        com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                        throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // Forwards to the static Fast Infoset attribute pass.
        serializeAttributesToFI(this, fiss, namespaces);
    }

    public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                               com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                               com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                               throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // Uses the same true/false split as the text writer; true here selects attributes.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, data, fiss, namespaces, propDescs,
                                                                     "http://namespace.raldevik.com/amf", "AppenderRefVersion", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }

    public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                             com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                             com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                             throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // The false flag selects child content for the Fast Infoset output.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, data, fiss, namespaces, propDescs,
                                                                     "http://namespace.raldevik.com/amf", "AppenderRefVersion", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }
    

    public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    {
        // Forwards to the static overload for the namespace pass.
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                         com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    {
        // Gives the helper propDescs and the type namespace. Unlike the serialize calls, no
        // version name is passed.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(data, namespaces, propDescs,
                                                                  "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }

    public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser,
                                    com.raldevik.util.soa.utils.ChildIterator iter, Map presets,
                                    com.raldevik.util.soa.utils.DeserializationContext cntxt)
                                    throws com.raldevik.util.soa.utils.DeserializationException
    {
        // Forwards to the static overload, with this object as the target.
        deserializeContents(this, deser, iter, presets, cntxt);
    }

    public static void deserializeContents(com.raldevik.nanoagent.configuration.IAppenderRef data,
                                           com.raldevik.util.soa.utils.Deserializer deser,
                                           com.raldevik.util.soa.utils.ChildIterator iter, Map presets,
                                           com.raldevik.util.soa.utils.DeserializationContext cntxt)
                                           throws com.raldevik.util.soa.utils.DeserializationException
    {
        // A null presets map is replaced by an empty one, so the helper never receives null.
        if (presets == null) presets = com.raldevik.util.soa.utils.Utilities.emptyMap();

        // Reads child nodes from iter into data according to propDescs. It uses the same namespace
        // and version name as the serialize methods.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(data, deser, iter, presets, cntxt, propDescs, "http://namespace.raldevik.com/amf", "AppenderRefVersion", null, com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }

    /**
     * Nothing needs finishing for this type. clone still calls this hook after copying.
     */
    public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
    {
    }
    
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, Map presets) throws com.raldevik.util.soa.utils.SerializationException
    {
       // Passes the fixed persistence state 1 to the four-argument static clone.
       return clone(this,deser,presets,1);
    }
        
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, Map presets, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
       // Forwards the caller's persistence state unchanged.
       return clone(this, deser, presets, clonePersistenceState);
    }
    
    
    public static com.raldevik.nanoagent.configuration.IAppenderRef clone(com.raldevik.nanoagent.configuration.IAppenderRef src,
                                                                com.raldevik.util.soa.utils.Deserializer deser, Map presets, int clonePersistenceState)
                                                               throws com.raldevik.util.soa.utils.SerializationException
    {
        com.raldevik.nanoagent.configuration.IAppenderRef result;
        // Without a deserializer, the new object comes from Utilities.newInstance based on src.
        // With one, the deserializer creates an IAppenderRef, which need not be an AppenderRef.
        if(deser==null)
            result = (com.raldevik.nanoagent.configuration.IAppenderRef) com.raldevik.util.soa.utils.Utilities.newInstance(src,presets);
        else
            result = (com.raldevik.nanoagent.configuration.IAppenderRef) deser.newInstance(com.raldevik.nanoagent.configuration.IAppenderRef.class,presets);
        // Fills the fresh instance from src; presets and the persistence state go to both creation
        // and copy.
        result.copyFrom(deser, presets ,src, clonePersistenceState);


        // Runs after the copy so the new object's completion hook sees its final values. It does
        // nothing for AppenderRef, but another implementation's hook may.
        result.deserializationComplete();

        return result;
    }
    
    public void copyFrom(com.raldevik.util.soa.utils.Deserializer deser, Map presets, com.raldevik.nanoagent.configuration.IAppenderRef src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Mind the argument order: this overload takes src third, the static one takes dst first,
        // and Utilities.copyFrom takes src before dst.
        copyFrom(this, deser, presets, src, clonePersistenceState);
    }
    
    public static void copyFrom(com.raldevik.nanoagent.configuration.IAppenderRef dst, com.raldevik.util.soa.utils.Deserializer deser, Map presets,com.raldevik.nanoagent.configuration.IAppenderRef src,int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Copies the properties described by propDescs from src to dst, viewed through
        // IAppenderRef.class.
        com.raldevik.util.soa.utils.Utilities.copyFrom(src, dst, deser, propDescs,presets, clonePersistenceState, null, com.raldevik.nanoagent.configuration.IAppenderRef.class);
    }

    public com.raldevik.util.xml.QName getSchemaType()
    {
        // Returns the same schema type the fragment methods report when no element name is given.
        return s_schemaType;
    }
}
