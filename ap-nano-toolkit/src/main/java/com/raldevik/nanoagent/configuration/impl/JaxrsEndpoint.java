/*
 * Holds the configuration of one endpoint (a name, a URI, a service name, a service namespace and
 * a typed list of child endpoints) and connects it to a generic serialization framework. The
 * generic utilities get numbered access to the fields through getSOAProperty and setSOAProperty,
 * which answer only when the requested class is exactly IJaxrsEndpoint.class and pass any other
 * class to DataClassBase. Each instance method forwards to a static twin that accepts any
 * IJaxrsEndpoint. Those static forms give Utilities or DeserializationUtilities the shared
 * propDescs table, the amf namespace and, for writing and reading, the JaxrsEndpointVersion
 * string; the utilities then do the DOM, string or Fast Infoset work. Cloning creates an instance,
 * fills it with copyFrom and then calls deserializationComplete, in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJaxrsEndpoint;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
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

public class JaxrsEndpoint extends com.raldevik.util.soa.utils.DataClassBase
    implements com.raldevik.nanoagent.configuration.IJaxrsEndpoint
{
    /**
     * The descriptor for this list is the only one with a namespace-qualified element name and an
     * item class, IJaxrsChildEndpoint. Like the four strings below, it stays null until a setter
     * or setSOAProperty assigns it.
     */
    private TypedList m_childEndpoint;
    private String m_endpointName;
    private String m_endpointUri;
    private String m_serviceName;
    private String m_serviceNamespace;


    /**
     * The body is empty, so every field starts null whatever map is passed.
     */
    public JaxrsEndpoint(Map valuesMap)
    {
    }


    public JaxrsEndpoint()
    {
        this(Utilities.emptyMap());
    }


    public TypedList getChildEndpoint() { return m_childEndpoint; }
    /**
     * Stores the caller's list reference as given, with no copy and no null check, so later
     * changes made through that reference show up in getChildEndpoint.
     */
    public void setChildEndpoint(TypedList theChildEndpoint)
    {
        m_childEndpoint = theChildEndpoint;
    }


    public String getEndpointName() { return m_endpointName; }
    /**
     * This setter and the ones after it accept null and do no validation; a null field is what
     * getSOAProperty hands back for that id.
     */
    public void setEndpointName(String theEndpointName)
    {
        m_endpointName = theEndpointName;
    }


    public String getEndpointUri() { return m_endpointUri; }
    public void setEndpointUri(String theEndpointUri)
    {
        m_endpointUri = theEndpointUri;
    }


    public String getServiceName() { return m_serviceName; }
    public void setServiceName(String theServiceName)
    {
        m_serviceName = theServiceName;
    }


    public String getServiceNamespace() { return m_serviceNamespace; }
    public void setServiceNamespace(String theServiceNamespace)
    {
        m_serviceNamespace = theServiceNamespace;
    }



    // Property descriptors used by the generic (de)serialization utilities
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "childEndpoint"), "childEndpoint", com.raldevik.nanoagent.configuration.IJaxrsChildEndpoint.class, 20, 0, 4, "childEndpoint", "http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "serviceNamespace"), "serviceNamespace", null, 8, 4, 9, "serviceNamespace", null),
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "endpointName"), "endpointName", null, 8, 1, 9, "endpointName", null),
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "serviceName"), "serviceName", null, 8, 3, 9, "serviceName", null),
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "endpointUri"), "endpointUri", null, 8, 2, 9, "endpointUri", null)
    };

    /**
     * Gives the generic utilities numbered read access to the fields. The check compares Class
     * references, so only the exact IJaxrsEndpoint.class reaches the switch. For example, propId 2
     * with IJaxrsEndpoint.class returns getEndpointUri().
     */
    public Object getSOAProperty(int propId, Class clazz, PropertyDataHolder propDataHolder, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpoint.class)
            return super.getSOAProperty(propId, clazz, propDataHolder, forSDI);

        // Each case number equals the second integer of the matching propDescs entry
        // (childEndpoint 0, endpointName 1, endpointUri 2, serviceName 3, serviceNamespace 4),
        // although the array lists the entries in a different order. Keep the two in step when
        // adding a property.
        switch (propId)
        {
           case 0: return getChildEndpoint();
           case 1: return getEndpointName();
           case 2: return getEndpointUri();
           case 3: return getServiceName();
           case 4: return getServiceNamespace();
           default:
                    // Any id outside 0 to 4 is reported through Utilities.unknownProperty; null is
                    // returned only if that call comes back normally.
                    Utilities.unknownProperty(propId, clazz);
                    return null;
        }
    }

    
    /**
     * Write counterpart of getSOAProperty, with the same id mapping. Each case casts the value, so
     * a non-null value of the wrong type throws ClassCastException before the field changes; null
     * passes the cast and clears the field.
     */
    public void setSOAProperty(int propId, Class clazz, PropertyDataHolder propDataHolder, Object value, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpoint.class)
        {
            super.setSOAProperty(propId, clazz, propDataHolder, value, forSDI);
            return;
        }

        switch (propId)
        {
           case 0:
                setChildEndpoint((TypedList) value);
                break;
           case 1:
                setEndpointName((String) value);
                break;
           case 2:
                setEndpointUri((String) value);
                break;
           case 3:
                setServiceName((String) value);
                break;
           case 4:
                setServiceNamespace((String) value);
                break;
           // An unknown id leaves every field as it was and is only reported.
           default:
                    Utilities.unknownProperty(propId, clazz);
        }
    }


    /**
     * For this interface the switch has only a default, so every id goes to
     * Utilities.unknownProperty and no field is exposed through this path.
     */
    public Object getSOAPropertyAsDataClass(int propId, Class clazz, PropertyDataHolder propDataHolder, boolean forSDI)
        throws TypeNotFoundException
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpoint.class)
            return super.getSOAPropertyAsDataClass(propId, clazz, propDataHolder, forSDI);

        switch (propId)
        {
           default:
                    Utilities.unknownProperty(propId, clazz);
                    return null;
        }
    }

    /**
     * Same shape as the getter: for this interface every id is reported as unknown and no field is
     * assigned.
     */
    public void setSOAPropertyAsDataClass(int propId, Class clazz, PropertyDataHolder propDataHolder, Object value, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpoint.class)
        {
            super.setSOAPropertyAsDataClass(propId, clazz, propDataHolder, value, forSDI);
            return;
        }

        switch (propId)
        {
           default:
                    Utilities.unknownProperty(propId, clazz);
        }
    }


    /**
     * Builds a DOM element for this object under parent. A null local tag name is reported through
     * Utilities.noGlobalElementForType with this type's schema QName; if that call returns,
     * Utilities.serializeFragment still runs with the null name.
     */
    public Element serializeFragment(Node parent,
        NamespaceGenerator namespaces,
        String tagNameUri, String tagNameLocal)
        throws SerializationException
    {
        if (tagNameLocal == null)
            Utilities.noGlobalElementForType(s_schemaType);

        return Utilities.serializeFragment(this, parent, namespaces, tagNameUri, tagNameLocal);
    }

    public void serializeContents(Element target, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContents(this, target, namespaces);
    }

    /**
     * The static form writes any IJaxrsEndpoint implementation, not just this class, using this
     * class's descriptor table, the amf namespace and the JaxrsEndpointVersion string.
     */
    public static void serializeContents(IJaxrsEndpoint source, Element target,
            NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContents(source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", IJaxrsEndpoint.class);
    }


    /**
     * String-output twin of serializeFragment with the same null-name check; tagNameQName is
     * passed through unchanged.
     */
    public void serializeFragmentToString(XMLCreator target,
            NamespaceGenerator namespaces,
            String tagNameUri, String tagNameLocal, String tagNameQName)
            throws SerializationException
    {
        if (tagNameLocal == null)
            Utilities.noGlobalElementForType(s_schemaType);

        Utilities.serializeFragmentToString(this, target, namespaces, tagNameUri, tagNameLocal, tagNameQName);
    }

    public void serializeContentsToString(XMLCreator target,
            NamespaceGenerator namespaces)
            throws SerializationException
    {
        serializeContentsToString(this, target, namespaces);
    }

    public void serializeAttributesToString(XMLCreator target,
        NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, target, namespaces);
    }

    /**
     * The attribute and content writers call the same Utilities.serializeContentsToString. The
     * only difference is the leading argument: true here, false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IJaxrsEndpoint source, XMLCreator target,
        NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(true, source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", IJaxrsEndpoint.class);
    }

    public static void serializeContentsToString(IJaxrsEndpoint source, XMLCreator target,
            NamespaceGenerator namespaces)
            throws SerializationException
    {
        Utilities.serializeContentsToString(false, source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", IJaxrsEndpoint.class);
    }


    /**
     * Fast Infoset counterpart of the string fragment writer; besides SerializationException it
     * can also throw IOException from the serializer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer serializer,
            NamespaceGenerator namespaces,
            String tagNameUri, String tagNameLocal, String tagNameQName)
            throws SerializationException, IOException
    {
        if (tagNameLocal == null)
            Utilities.noGlobalElementForType(s_schemaType);

        Utilities.serializeFragmentToFI(this, serializer, namespaces, tagNameUri, tagNameLocal, tagNameQName);
    }

    public void serializeContentsToFI(FastInfosetSerializer serializer,
            NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeContentsToFI(this, serializer, namespaces);
    }


    public void serializeAttributesToFI(FastInfosetSerializer serializer,
            NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeAttributesToFI(this, serializer, namespaces);
    }

    /**
     * As with the string writers, the attribute pass and the content pass differ only in the true
     * or false first argument.
     */
    public static void serializeAttributesToFI(IJaxrsEndpoint source, FastInfosetSerializer serializer,
        NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, source, serializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", IJaxrsEndpoint.class);
    }

    public static void serializeContentsToFI(IJaxrsEndpoint source, FastInfosetSerializer serializer,
            NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, source, serializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", IJaxrsEndpoint.class);
    }


    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    /**
     * Unlike the serialize and deserialize calls, this passes no version string, only the
     * descriptors, the amf namespace and the interface class.
     */
    public static void collectNamespaces(IJaxrsEndpoint source,
        NamespaceGenerator namespaces)
    {
        Utilities.collectNamespaces(source, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJaxrsEndpoint.class);
    }


    public void deserializeContents(Deserializer deserializer,
        ChildIterator source, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        deserializeContents(this, deserializer, source, valuesMap, dctx);
    }

    /**
     * Reads child elements from source into target through DeserializationUtilities, using the
     * same descriptor table as the writers, so one propDescs edit affects reading and writing
     * alike.
     */
    public static void deserializeContents(IJaxrsEndpoint target,
        Deserializer deserializer, ChildIterator source, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        // A null valuesMap is replaced with the empty map here, so the utility never receives null
        // from this path.
        if (valuesMap == null)
        {
            valuesMap = Utilities.emptyMap();
        }

        DeserializationUtilities.deserializeContents(target, deserializer, source, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointVersion", null, IJaxrsEndpoint.class);
    }

    /**
     * Empty hook; clone calls it after copyFrom has filled the new object.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }


    /**
     * Shorthand for clone with 1 as the clonePersState.
     */
    public DataClass clone(Deserializer deserializer, Map valuesMap)
            throws SerializationException
    {
        return clone(this, deserializer, valuesMap, 1);
    }

    public DataClass clone(Deserializer deserializer, Map valuesMap, int clonePersState)
            throws SerializationException
    {
        return clone(this, deserializer, valuesMap, clonePersState);
    }

    /**
     * With a null deserializer the instance comes from Utilities.newInstance(source, valuesMap);
     * otherwise the deserializer creates one for IJaxrsEndpoint.class. The result is cast to
     * IJaxrsEndpoint, so a factory returning another type throws ClassCastException. copyFrom must
     * run before deserializationComplete so the hook is called on the filled copy.
     */
    public static IJaxrsEndpoint clone(IJaxrsEndpoint source, Deserializer deserializer, Map valuesMap, int clonePersState)
        throws SerializationException
    {
        IJaxrsEndpoint newObj = (IJaxrsEndpoint) (deserializer==null?
                                                           Utilities.newInstance(source, valuesMap):
                                                           deserializer.newInstance(IJaxrsEndpoint.class, valuesMap));

        newObj.copyFrom(deserializer, valuesMap, source, clonePersState);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(Deserializer deserializer, Map valuesMap, IJaxrsEndpoint srcObj, int clonePersState)
            throws SerializationException
    {
        copyFrom(this, deserializer, valuesMap, srcObj, clonePersState);
    }

    /**
     * This method takes target before source, but Utilities.copyFrom takes source first; swapping
     * them while editing would copy in the wrong direction.
     */
    public static void copyFrom(IJaxrsEndpoint target, Deserializer deserializer,
                                Map valuesMap, IJaxrsEndpoint source, int clonePersState)
            throws SerializationException
    {
        Utilities.copyFrom(source, target, deserializer, propDescs, valuesMap, clonePersState, null, IJaxrsEndpoint.class);
    }


    /**
     * Returns the interface's shared s_schemaType constant, the same QName the fragment writers
     * pass to noGlobalElementForType.
     */
    public QName getSchemaType()
    {
        return IJaxrsEndpoint.s_schemaType;
    }

}
