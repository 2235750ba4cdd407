/*
 * Holds a list of appender references and a combinator string, and exposes both to the
 * descriptor-driven SOA framework by index: 0 for the list, 1 for the combinator. The static
 * propDescs array describes both. Every serialization, namespace, deserialization and copy routine
 * passes it to the shared Utilities or DeserializationUtilities helpers, along with the type's
 * namespace, the version name AppendersVersion and IAppenders.class. Instance methods forward to
 * static twins that take an IAppenders, so any implementation of that interface can use them.
 * Index access answers only when the secondary interface is exactly IAppenders.class; otherwise
 * DataClassBase handles the request.
 */
package com.raldevik.nanoagent.configuration.impl;

import java.io.IOException;
import java.util.Map;

/**
 * Instances start with both properties null and get values through the setters or through
 * setSOAProperty with index 0 or 1. Every other route hands the object and propDescs to the shared
 * helpers.
 */
public class Appenders extends com.raldevik.util.soa.utils.DataClassBase implements com.raldevik.nanoagent.configuration.IAppenders
{
    /**
     * List of appender references at index 0. It is held by reference, so the list set here is the
     * same one getAppender returns, and changes made through either side are shared. It is null
     * until set.
     */
    private com.raldevik.util.TypedList _appender;
    /**
     * Combinator text at index 1. It is stored without checks and is null until set.
     */
    private String _combinator;

    // Note: the "Map" parameter is unused.
    public Appenders(Map presetsOrValues)
    {
    }
    
    /**
     * Delegates with an empty map; neither constructor creates a list, so getAppender returns null
     * until one is set.
     */
    public Appenders()
    {
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }
    
    
    /**
     * May return null when no list has been set, so callers that iterate must check first.
     */
    public com.raldevik.util.TypedList getAppender()
    {
        return _appender;
    }
    /**
     * Stores the caller's list itself, not a copy; null is accepted and clears the property.
     */
    public void setAppender(com.raldevik.util.TypedList theAppender)
    {
        _appender = theAppender;
    }
    
    /**
     * Returns the combinator exactly as stored, null included.
     */
    public String getCombinator()
    {
        return _combinator;
    }
    /**
     * Replaces the combinator with no validation; empty and null strings are both kept as given.
     */
    public void setCombinator(String theCombinator)
    {
        _combinator = theCombinator;
    }
    

    /**
     * The first descriptor names IAppenderRef.class and an element qualified by the type
     * namespace. The second has no class and an unqualified name, like ref in AppenderRef. Array
     * positions 0 and 1 match the switch cases below, so keep them in step when adding a property.
     */
    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[]
    {
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf","appender"), "appender", com.raldevik.nanoagent.configuration.IAppenderRef.class, 20, 0, 4, "appender", "http://namespace.raldevik.com/amf"),
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null,"combinator"), "combinator", null, 8, 1, 9, "combinator", null),
    };

    @Override
    public Object getSOAProperty(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder propHolder, boolean dynamic)
    {
        // The identity comparison means only IAppenders.class itself is served here. Any other
        // Class, subinterfaces included, goes to DataClassBase with the same arguments.
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenders.class)
            return super.getSOAProperty(idx, secondaryInterface, propHolder, dynamic);
        
        Object result;
        switch(idx)
        {
            // Index 0 returns the live list, not a copy, or null if none was set.
            case 0: 		result = getAppender();
            
                            break;
            // Index 1 returns the combinator string.
            case 1: 		result = getCombinator();
            
                            break;
            
            // Any other index, for example 2, is reported through unknownProperty; if that
            // returns, the result is null.
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface); result = null;
        
        }//end switch
        
        return result;
    }

    @Override
    public void setSOAProperty(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder secondaryInterfaceDataHolder, Object value, boolean dynamic)
    {
        // Uses the same identity gate as the getter; the return stops a delegated call from also
        // reaching the switch.
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenders.class)
        {
            super.setSOAProperty(idx, secondaryInterface, secondaryInterfaceDataHolder, value, dynamic); return;
        }
        switch(idx)
        {
            // A value that is not a TypedList fails the cast before the field changes, and null
            // clears the list. The cast does not check the types of the list's elements.
            case 0: 		setAppender((com.raldevik.util.TypedList)value); break;
            // A non-String value fails the cast; null clears the combinator.
            case 1: 		setCombinator((String)value); break;
            
            default:
                // An unknown index is reported and both fields stay as they were.
                com.raldevik.util.soa.utils.Utilities.unknownProperty(idx,secondaryInterface);
         }
    }
    
    
    @Override
    public Object getSOAPropertyAsDataClass(int idx, Class secondaryInterface, com.raldevik.util.soa.utils.PropertyDataHolder propHolder, boolean dynamic)
            throws com.raldevik.util.soa.utils.TypeNotFoundException
    {
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenders.class)
            return super.getSOAPropertyAsDataClass(idx, secondaryInterface, propHolder, dynamic);
        
        Object result;
        // No index is served here, not even 0, whose descriptor names IAppenderRef. Every request
        // for IAppenders goes to unknownProperty and, if that returns, yields null.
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
        if (secondaryInterface != com.raldevik.nanoagent.configuration.IAppenders.class)
        {
            super.setSOAPropertyAsDataClass(idx, secondaryInterface, secondaryInterfaceDataHolder, value, dynamic); return;
        }
        // No index is writable as a data class for IAppenders; each request is reported and
        // nothing is stored.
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
        // Returns the element built under parent, named by the caller's namespace and localName.
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, parent, namespaces, namespace, localName);
    }

    public void serializeContents(org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static overload so any IAppenders is written the same way.
        serializeContents(this, parent, namespaces);
    }

    public static void serializeContents(com.raldevik.nanoagent.configuration.IAppenders data,
                                         org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Writes both properties from propDescs using the type namespace and the version name
        // AppendersVersion.
        com.raldevik.util.soa.utils.Utilities.serializeContents(data, parent, namespaces, propDescs,
                                                                 "http://namespace.raldevik.com/amf", "AppendersVersion", com.raldevik.nanoagent.configuration.IAppenders.class);
    }
    
    
    public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator xw,
                                          com.raldevik.util.soa.utils.NamespaceGenerator namespaces,
                                          String namespace, String localName, String typeName)
                                          throws com.raldevik.util.soa.utils.SerializationException
    {
        // This type has no global element, so an element name must be passed in.
        if (localName == null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        // Text-writer version of serializeFragment: the same name rule applies, and typeName
        // passes through to the helper unchanged.
        com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, xw, namespaces, namespace, localName, typeName);
    }

    public void serializeContentsToString(com.raldevik.util.xml.XMLCreator xw,
                                          com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                          throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static text content pass.
        serializeContentsToString(this, xw, namespaces);
    }

    public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator xw,
                                            com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                            throws com.raldevik.util.soa.utils.SerializationException
    {
        // Forwards to the static text attribute pass.
        serializeAttributesToString(this, xw, namespaces);
    }

    public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IAppenders data,
                                                   com.raldevik.util.xml.XMLCreator xw,
                                                   com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                                   throws com.raldevik.util.soa.utils.SerializationException
    {
        // The true flag selects the attribute pass of the helper that the content pass also uses
        // with false. The descriptors, namespace and version name are identical in both calls.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, data, xw, namespaces, propDescs,
                                                "http://namespace.raldevik.com/amf", "AppendersVersion", com.raldevik.nanoagent.configuration.IAppenders.class);
    }

    public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IAppenders data,
                                                 com.raldevik.util.xml.XMLCreator xw,
                                                 com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                                 throws com.raldevik.util.soa.utils.SerializationException
    {
        // The false flag selects the content pass; it matches the attribute pass in every other
        // argument.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, data, xw, namespaces, propDescs,
                                                    "http://namespace.raldevik.com/amf", "AppendersVersion", com.raldevik.nanoagent.configuration.IAppenders.class);
    }
    

    public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                      com.raldevik.util.soa.utils.NamespaceGenerator namespaces,
                                      String namespace, String localName, String typeName)
                                      throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        
        // This type has no global element, so an element name must be passed in.
        if (localName == null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        // Fast Infoset version of the fragment writer; besides SerializationException it can end
        // with IOException from the serializer.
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

    public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IAppenders data,
                                               com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                               com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                               throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // The true flag selects attributes, as in the text writer.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, data, fiss, namespaces, propDescs,
                                                                     "http://namespace.raldevik.com/amf", "AppendersVersion", com.raldevik.nanoagent.configuration.IAppenders.class);
    }

    public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IAppenders data,
                                             com.raldevik.util.fastinfoset.FastInfosetSerializer fiss,
                                             com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
                                             throws com.raldevik.util.soa.utils.SerializationException, IOException
    {
        // The false flag selects child content, which includes the list described at index 0.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, data, fiss, namespaces, propDescs,
                                                                     "http://namespace.raldevik.com/amf", "AppendersVersion", com.raldevik.nanoagent.configuration.IAppenders.class);
    }
    

    public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    {
        // Forwards to the static overload for the namespace pass.
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(com.raldevik.nanoagent.configuration.IAppenders data,
                                         com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    {
        // Passes propDescs and the type namespace, but no version name, unlike the serialize
        // calls.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(data, namespaces, propDescs,
                                                                  "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IAppenders.class);
    }

    public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser,
                                    com.raldevik.util.soa.utils.ChildIterator iter, Map presets,
                                    com.raldevik.util.soa.utils.DeserializationContext cntxt)
                                    throws com.raldevik.util.soa.utils.DeserializationException
    {
        // Forwards to the static overload, with this object as the target.
        deserializeContents(this, deser, iter, presets, cntxt);
    }

    public static void deserializeContents(com.raldevik.nanoagent.configuration.IAppenders data,
                                           com.raldevik.util.soa.utils.Deserializer deser,
                                           com.raldevik.util.soa.utils.ChildIterator iter, Map presets,
                                           com.raldevik.util.soa.utils.DeserializationContext cntxt)
                                           throws com.raldevik.util.soa.utils.DeserializationException
    {
        // A null presets map is replaced by an empty one before it reaches the helper.
        if (presets == null) presets = com.raldevik.util.soa.utils.Utilities.emptyMap();

        // Reads child nodes from iter into data according to propDescs, with the same namespace
        // and version name that the serialize methods use.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(data, deser, iter, presets, cntxt, propDescs, "http://namespace.raldevik.com/amf", "AppendersVersion", null, com.raldevik.nanoagent.configuration.IAppenders.class);
    }

    /**
     * There is no post-deserialization step for this type; clone calls this hook after copying all
     * the same.
     */
    public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
    {
    }
    
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, Map presets) throws com.raldevik.util.soa.utils.SerializationException
    {
       // Passes the fixed persistence state 1 to the static clone.
       return clone(this,deser,presets,1);
    }
        
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, Map presets, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
       // Forwards the caller's persistence state unchanged.
       return clone(this, deser, presets, clonePersistenceState);
    }
    
    
    public static com.raldevik.nanoagent.configuration.IAppenders clone(com.raldevik.nanoagent.configuration.IAppenders src,
                                                                com.raldevik.util.soa.utils.Deserializer deser, Map presets, int clonePersistenceState)
                                                               throws com.raldevik.util.soa.utils.SerializationException
    {
        com.raldevik.nanoagent.configuration.IAppenders result;
        // With no deserializer, Utilities.newInstance builds the copy from src. Otherwise the
        // deserializer creates an IAppenders, which may be another implementation.
        if(deser==null)
            result = (com.raldevik.nanoagent.configuration.IAppenders) com.raldevik.util.soa.utils.Utilities.newInstance(src,presets);
        else
            result = (com.raldevik.nanoagent.configuration.IAppenders) deser.newInstance(com.raldevik.nanoagent.configuration.IAppenders.class,presets);
        // Fills the new instance from src, passing on the same presets and persistence state.
        result.copyFrom(deser, presets ,src, clonePersistenceState);


        // Runs only after the copy, so an implementation with a real hook sees complete values.
        result.deserializationComplete();

        return result;
    }
    
    public void copyFrom(com.raldevik.util.soa.utils.Deserializer deser, Map presets, com.raldevik.nanoagent.configuration.IAppenders src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
        // The instance overload takes src third, while the static one takes dst first;
        // Utilities.copyFrom then takes src before dst.
        copyFrom(this, deser, presets, src, clonePersistenceState);
    }
    
    public static void copyFrom(com.raldevik.nanoagent.configuration.IAppenders dst, com.raldevik.util.soa.utils.Deserializer deser, Map presets,com.raldevik.nanoagent.configuration.IAppenders src,int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
    {
        // Copies each property described in propDescs from src to dst, viewed through
        // IAppenders.class.
        com.raldevik.util.soa.utils.Utilities.copyFrom(src, dst, deser, propDescs,presets, clonePersistenceState, null, com.raldevik.nanoagent.configuration.IAppenders.class);
    }

    public com.raldevik.util.xml.QName getSchemaType()
    {
        // Returns the schema type that the fragment methods report when they get no element name.
        return s_schemaType;
    }
}
