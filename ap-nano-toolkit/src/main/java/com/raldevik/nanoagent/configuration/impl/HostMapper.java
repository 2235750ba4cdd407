/*
 * Holds one host-mapping configuration entry with six optional properties and connects it to the
 * shared XML and Fast Infoset serialization, deserialization, namespace collection and copy
 * utilities. A static descriptor table gives each property's element name, type and index. Every
 * generic operation passes that table, the amf namespace URI and the HostMapperVersion tag to
 * Utilities or DeserializationUtilities. Instance methods forward to static twins that accept any
 * IHostMapper, so other implementations can reuse the same logic. Cloning creates an instance,
 * copies fields into it and then runs the deserializationComplete hook.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.AlgorithmType;
import com.raldevik.nanoagent.configuration.IHostMapper;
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
 * Each dispatch method compares the requested class by identity. Only calls made for
 * IHostMapper.class are answered here, and any other class is passed to the superclass.
 */
public class HostMapper extends DataClassBase implements IHostMapper
{
    private AlgorithmType _algorithm; 

    public AlgorithmType getAlgorithm() { return _algorithm; } 
    
    public void setAlgorithm(AlgorithmType theAlgorithm) { _algorithm = theAlgorithm; } 

    private String _alternate; 

    public String getAlternate() { return _alternate; } 
    
    public void setAlternate(String theAlternate) { _alternate = theAlternate; } 

    private String _alternatePort; 

    public String getAlternatePort() { return _alternatePort; } 
    
    public void setAlternatePort(String theAlternatePort) { _alternatePort = theAlternatePort; } 

    private String _alternateProtocol; 

    public String getAlternateProtocol() { return _alternateProtocol; } 
    
    public void setAlternateProtocol(String theAlternateProtocol) { _alternateProtocol = theAlternateProtocol; } 

    /**
     * Nests a further mapper of the same interface. Unlike the plain string fields, its descriptor
     * names it in the amf namespace and gives IHostMapper as its type.
     */
    private IHostMapper _hostMapper; 

    public IHostMapper getHostMapper() { return _hostMapper; } 
    
    public void setHostMapper(IHostMapper theHostMapper) { _hostMapper = theHostMapper; } 

    private String _urlProperty; 

    public String getUrlProperty() { return _urlProperty; } 
    
    public void setUrlProperty(String theUrlProperty) { _urlProperty = theUrlProperty; } 

    /**
     * Accepts the framework's values map but sets no field, so all six properties start as null
     * until set.
     */
    public HostMapper(
    Map valuesMap)
    { 
    }
    /**
     * Delegates with the empty map from Utilities, giving the same all-null starting state.
     */
    public HostMapper()
    {
        this(Utilities.emptyMap());

    }

    /**
     * One descriptor per property; the fifth constructor argument is the index the switches below
     * use. For example, alternateProtocol carries 3 and is case 3 in getSOAProperty. Array order
     * differs from index order, with hostMapper first and algorithm last. Adding a property
     * therefore means a new descriptor here plus matching cases in both getSOAProperty and
     * setSOAProperty.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "hostMapper"), "hostMapper", IHostMapper.class, 20, 4, 1, "hostMapper", "http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName(null, "alternateProtocol"), "alternateProtocol", null, 8, 3, 9, "alternateProtocol", null),
        new SOAPropertyDescriptor(new QName(null, "alternate"), "alternate", null, 8, 1, 9, "alternate", null),
        new SOAPropertyDescriptor(new QName(null, "alternatePort"), "alternatePort", null, 8, 2, 9, "alternatePort", null),
        new SOAPropertyDescriptor(new QName(null, "urlProperty"), "urlProperty", null, 8, 5, 9, "urlProperty", null),
        new SOAPropertyDescriptor(new QName(null, "algorithm"), "algorithm", AlgorithmType.class, 9, 0, 9, "algorithm", null)
    };


    
    /**
     * Returns the field selected by index: index 4 yields the nested mapper and index 0 the
     * algorithm. Any index outside 0 to 5 goes to Utilities.unknownProperty, and null is returned
     * if that call comes back normally.
     */
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder,
        boolean forSDI)
    { 
        if(clazz != IHostMapper.class)
        { 
            return super.getSOAProperty(index, clazz, holder, forSDI);
        } 
        switch(index)
        { 
        case(0): 
            return getAlgorithm(); 
        case(1): 
            return getAlternate(); 
        case(2): 
            return getAlternatePort(); 
        case(3): 
            return getAlternateProtocol(); 
        case(4): 
            return getHostMapper(); 
        case(5): 
            return getUrlProperty(); 
        } 
        Utilities.unknownProperty(index, clazz);
        return null;
    } 


    
    /**
     * Casts value to the selected field's type before storing it, so a value of the wrong class
     * fails with ClassCastException instead of being stored.
     */
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder,
        Object value, boolean forSDI)
    { 
        if(clazz != IHostMapper.class)
        { 
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        } 
        switch(index)
        { 
        // Index -1 sets no field. It converts a string to an AlgorithmType through getInstance and
        // leaves the result in holder.objectValue for the caller to collect.
        case(-1): 
            holder.objectValue = AlgorithmType.getInstance((String)value);
            break;
        case(0): 
            setAlgorithm((AlgorithmType)value); 
            break; 
        case(1): 
            setAlternate((String)value); 
            break; 
        case(2): 
            setAlternatePort((String)value); 
            break; 
        case(3): 
            setAlternateProtocol((String)value); 
            break; 
        case(4): 
            setHostMapper((IHostMapper)value); 
            break; 
        case(5): 
            setUrlProperty((String)value); 
            break; 
        default: 
            Utilities.unknownProperty(index, clazz);
            break; 
        } 
    } 


    
    /**
     * No property of IHostMapper is served on the data-class path, so every index is reported as
     * unknown, including the nested mapper at 4. getSOAProperty is the path that returns that
     * mapper.
     */
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder,
        boolean forSDI)
throws TypeNotFoundException
    
    { 
        if(clazz != IHostMapper.class)
        { 
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        } 
        Utilities.unknownProperty(index, clazz);
        return null;
    } 


    
    /**
     * Writes on the data-class path likewise accept no index for IHostMapper.
     */
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder,
        Object value, boolean forSDI)
    { 
        if(clazz != IHostMapper.class)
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
     * A null tagLocal is reported against the schema type before delegation, because without it
     * there is no element name to write.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri,
        String tagLocal)
    throws SerializationException
    
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IHostMapper.s_schemaType);
        } 
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    } 


    
    public void serializeContents(Element element, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        serializeContents(this, element, namespaces);
    } 


    
    /**
     * Static so any IHostMapper implementation can be written with this class's descriptors. The
     * shared writer receives the amf namespace and the HostMapperVersion tag alongside them.
     */
    public static void serializeContents(IHostMapper object, Element element, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", IHostMapper.class);
    } 



    
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
        String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException
    
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IHostMapper.s_schemaType);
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
     * Attribute and content output share one Utilities call that differs only in its leading flag:
     * true here, false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IHostMapper object, XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", IHostMapper.class);
    } 


    
    public static void serializeContentsToString(IHostMapper object, XMLCreator creator, NamespaceGenerator namespaces)
throws SerializationException
    
    { 
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", IHostMapper.class);
    } 




    /**
     * Applies the same null-name check as the DOM and string paths, then the Fast Infoset writer
     * emits the element; IOException from the stream passes through.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces, String tagUri, 
        String tagLocal, String runtimeTypeTag)
    throws SerializationException, IOException
    { 
        if(tagLocal == null)
        { 
            Utilities.noGlobalElementForType(IHostMapper.s_schemaType);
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
     * Flag true selects attributes, matching the string path; serializeContentsToFI passes false.
     */
    public static void serializeAttributesToFI(IHostMapper object, FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", IHostMapper.class);
    } 


    
    public static void serializeContentsToFI(IHostMapper object, FastInfosetSerializer fiss, 
        NamespaceGenerator namespaces)
    throws SerializationException, IOException
    { 
        Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", IHostMapper.class);
    } 





    
    public void collectNamespaces(NamespaceGenerator namespaces)
    
    { 
        collectNamespaces(this, namespaces);
    } 




    
    /**
     * Hands the descriptors and the amf namespace to Utilities so the namespaces this object's
     * properties use are registered with the generator.
     */
    public static void collectNamespaces(IHostMapper object, NamespaceGenerator namespaces)
    { 
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IHostMapper.class);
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
     * A null valuesMap becomes the empty map so the shared reader always receives one. The reader
     * is given the same descriptors and version tag as the writers.
     */
    public static void deserializeContents(IHostMapper object, Deserializer deser, 
        ChildIterator children, 
        Map valuesMap, 
        DeserializationContext dctx)
throws DeserializationException
    { 
        if(valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "HostMapperVersion", null, IHostMapper.class);
    } 

    
    /**
     * Does no work here; clone calls it only after copyFrom has filled the fields.
     */
    public void deserializationComplete()
    throws 
    DeserializationException
    { 
    } 

    /**
     * Uses persistence state 1 when the caller gives none.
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
     * With no deserializer, the copy comes from Utilities.newInstance on the source object;
     * otherwise deser chooses the IHostMapper implementation. Fields are copied before
     * deserializationComplete runs, so the hook sees a filled object.
     */
    public static IHostMapper clone(IHostMapper object, Deserializer deser, Map valuesMap, int clonePersistenceState)
throws SerializationException
    {
        IHostMapper newObj = (IHostMapper)
        (deser == null
            ? Utilities.newInstance(object, valuesMap)
            : deser.newInstance(IHostMapper.class, valuesMap)); 
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete(); 
        return newObj; 
    } 


    public void copyFrom(Deserializer deser, Map valuesMap, IHostMapper src, int clonePersistenceState)
throws SerializationException
    { 
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    } 


    /**
     * Parameter order flips here. This method takes the target first and src later, while
     * Utilities.copyFrom takes src first and the target second.
     */
    public static void copyFrom(IHostMapper object, Deserializer deser, Map valuesMap, IHostMapper src, int clonePersistenceState)
throws SerializationException
    { 
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IHostMapper.class);
    } 


    /**
     * Returns the same schema type the serialize methods report when tagLocal is null.
     */
    public QName getSchemaType()
    { 
        return IHostMapper.s_schemaType; 
    } 


}
