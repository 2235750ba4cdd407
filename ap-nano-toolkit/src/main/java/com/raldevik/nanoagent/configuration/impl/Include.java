/*
 * Holds one include rule with a single string property, pattern, and connects it to the shared XML
 * and Fast Infoset serialization, deserialization, namespace collection and copy utilities. A
 * one-entry descriptor table gives the property's unqualified element name and index 0. Every
 * generic operation hands that table, the amf namespace URI and the IncludeVersion tag to
 * Utilities or DeserializationUtilities. Instance methods forward to static twins that take any
 * IInclude. Cloning creates an instance, copies into it and then runs deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IInclude;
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
 * Dispatch methods compare the requested class by identity, so only calls made for IInclude.class
 * are answered here and all others go to DataClassBase.
 */
public class Include extends DataClassBase implements IInclude
{
    private String _pattern; 

    public String getPattern() { return _pattern; } 
    
    public void setPattern(String thePattern) { _pattern = thePattern; } 

    /**
     * Accepts the values map but sets nothing, so pattern starts as null.
     */
    public Include(
    Map valuesMap)
    { 
    }
    /**
     * Delegates with the empty map, so both constructors give the same state.
     */
    public Include()
    {
        this(Utilities.emptyMap());

    }

    /**
     * Single descriptor whose fifth argument, 0, is the index getSOAProperty and setSOAProperty
     * switch on. A second property would need another descriptor with a new index and matching
     * cases in both switches.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new QName(null, "pattern"), "pattern", null, 8, 0, 9, "pattern", null)
    };


    
    /**
     * Index 0 returns the pattern. Any other index goes to Utilities.unknownProperty, and null is
     * returned if that call comes back.
     */
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder,
        boolean forSDI)
    { 
        if(clazz != IInclude.class)
        { 
            return super.getSOAProperty(index, clazz, holder, forSDI);
        } 
        switch(index)
        { 
        case(0): 
            return getPattern(); 
        } 
        Utilities.unknownProperty(index, clazz);
        return null;
    } 


    
    /**
     * Index 0 casts value to String, so a non-string fails with ClassCastException. There is no
     * index -1 conversion case here, so such a request is reported as unknown like any other
     * index.
     */
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder,
        Object value, boolean forSDI)
    { 
        if(clazz != IInclude.class)
        { 
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        } 
        switch(index)
        { 
        case(0): 
            setPattern((String)value); 
            break; 
        default: 
            Utilities.unknownProperty(index, clazz);
            break; 
        } 
    } 


    
    /**
     * The pattern is never served as a data class: every index for IInclude is reported as
     * unknown.
     */
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder,
        boolean forSDI)
throws TypeNotFoundException
    
    { 
        if(clazz != IInclude.class)
        { 
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        } 
        Utilities.unknownProperty(index, clazz);
        return null;
    } 


    
    /**
     * Writes on the data-class path accept no index for IInclude either.
     */
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder,
        Object value, boolean forSDI)
    { 
        if(clazz != IInclude.class)
        { 
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        } 
        switch(index)
        { 
        default: 
            Utilities.unknownProperty(index, clazz);
            break; 
        } 
    } 



    
    /**
     * A null tagLocal is reported against IInclude's schema type before delegation, since no
     * element name was supplied.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri,
        String tagLocal)
    throws SerializationException
    
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IInclude.s_schemaType);
        } 
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    } 


    
    public void serializeContents(Element element, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        serializeContents(this, element, namespaces);
    } 


    
    /**
     * Static so any IInclude implementation can be written with these descriptors and the
     * IncludeVersion tag.
     */
    public static void serializeContents(IInclude object, Element element, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", IInclude.class);
    } 



    
    /**
     * Applies the same null-name check, and runtimeTypeTag is passed on to the shared string
     * writer unchanged.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
        String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException
    
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IInclude.s_schemaType);
        } 
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    } 


    
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        serializeContentsToString(this, creator, namespaces);
    } 


    
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        serializeAttributesToString(this, creator, namespaces);
    } 


    
    /**
     * Uses the same Utilities call as content output, selected by the leading flag: true for
     * attributes, false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IInclude object, XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", IInclude.class);
    } 


    
    public static void serializeContentsToString(IInclude object, XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", IInclude.class);
    } 




    /**
     * Fast Infoset variant of the fragment writer with the same null-name check; IOException from
     * the stream is passed through.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces, String tagUri, 
        String tagLocal, String runtimeTypeTag)
    throws SerializationException, IOException
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IInclude.s_schemaType);
        } 
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    } 




    
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        serializeContentsToFI(this, fiss, namespaces);
    } 


    
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        serializeAttributesToFI(this, fiss, namespaces);
    } 


    
    /**
     * Flag true selects attribute output; serializeContentsToFI passes false.
     */
    public static void serializeAttributesToFI(IInclude object, FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", IInclude.class);
    } 


    
    public static void serializeContentsToFI(IInclude object, FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", IInclude.class);
    } 





    
    public void collectNamespaces(NamespaceGenerator namespaces)
    
    { 
        collectNamespaces(this, namespaces);
    } 




    
    /**
     * Hands the descriptor and amf namespace to Utilities so the namespaces this object's property
     * uses are registered with the generator.
     */
    public static void collectNamespaces(IInclude object, NamespaceGenerator namespaces)
    { 
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IInclude.class);
    } 




    
    public void deserializeContents(Deserializer deser, 
        ChildIterator children, 
        Map valuesMap, 
        DeserializationContext dctx)
throws DeserializationException
    { 
        deserializeContents(this, deser, children, valuesMap, dctx);
    } 


    
    /**
     * A null valuesMap is swapped for the empty map so the shared reader always receives one. The
     * reader gets the same descriptor and version tag the writers use.
     */
    public static void deserializeContents(IInclude object, Deserializer deser, 
        ChildIterator children, 
        Map valuesMap, 
        DeserializationContext dctx)
throws DeserializationException
    { 
        if(valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "IncludeVersion", null, IInclude.class);
    } 

    
    /**
     * Does no work here; clone calls it only after copyFrom has filled pattern.
     */
    public void deserializationComplete()
    throws 
    DeserializationException
    { 
    } 

    /**
     * Defaults the persistence state to 1.
     */
    public DataClass clone(Deserializer deser, Map valuesMap)
throws SerializationException
    { 
        return clone(this, deser, valuesMap, 1); 
    } 


    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState); 
    }
    /**
     * Without a deserializer, the copy comes from Utilities.newInstance on the source; otherwise
     * deser picks the IInclude implementation. Copying precedes deserializationComplete, so the
     * hook sees the copied pattern.
     */
    public static IInclude clone(IInclude object, Deserializer deser, Map valuesMap, int clonePersistenceState)
throws SerializationException
    {
        IInclude newObj = (IInclude)
        (deser == null
            ? Utilities.newInstance(object, valuesMap)
            : deser.newInstance(IInclude.class, valuesMap)); 
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete(); 
        return newObj; 
    } 


    public void copyFrom(Deserializer deser, Map valuesMap, IInclude src, int clonePersistenceState)
throws SerializationException
    { 
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    } 


    /**
     * This method takes the target first and src later, whereas Utilities.copyFrom takes src first
     * and the target second.
     */
    public static void copyFrom(IInclude object, Deserializer deser, Map valuesMap, IInclude src, int clonePersistenceState)
throws SerializationException
    { 
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IInclude.class);
    } 


    /**
     * Returns the schema type the serialize methods report when tagLocal is null.
     */
    public QName getSchemaType()
    { 
        return IInclude.s_schemaType; 
    } 


}
