/*
 * Wraps a single typed list of endpoints, whose descriptor names IJaxrsEndpoint as the item class,
 * and connects it to the same generic serialization framework that the single-endpoint class uses.
 * getSOAProperty and setSOAProperty expose the list as property 0 for IJaxrsEndpointList.class and
 * pass any other class to DataClassBase. Every writer, reader, namespace collector and copier
 * hands one shared propDescs table and the amf namespace to Utilities or DeserializationUtilities;
 * the writers and the reader also pass the JaxrsEndpointListVersion string. Instance methods
 * forward to static forms that accept any IJaxrsEndpointList, and cloning runs instance creation,
 * copyFrom and deserializationComplete in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJaxrsEndpointList;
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

public class JaxrsEndpointList extends com.raldevik.util.soa.utils.DataClassBase
    implements com.raldevik.nanoagent.configuration.IJaxrsEndpointList
{
    /**
     * Reference to the endpoint list, null until setEndpoint or setSOAProperty assigns one; this
     * class stores and returns it as is and never copies it.
     */
    private TypedList m_endpoint;


    /**
     * The body is empty, so m_endpoint starts null regardless of the map passed in.
     */
    public JaxrsEndpointList(Map valuesMap)
    {
    }


    public JaxrsEndpointList()
    {
        this(Utilities.emptyMap());
    }


    public TypedList getEndpoint() { return m_endpoint; }
    public void setEndpoint(TypedList theEndpoint)
    {
        m_endpoint = theEndpoint;
    }



    // Property descriptors used by the generic (de)serialization utilities
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "endpoint"), "endpoint", com.raldevik.nanoagent.configuration.IJaxrsEndpoint.class, 20, 0, 4, "endpoint", "http://namespace.raldevik.com/amf")
    };

    /**
     * Property 0 is the only id this interface answers. For example, getSOAProperty(0,
     * IJaxrsEndpointList.class, holder, false) returns getEndpoint(), while the same call with any
     * other Class goes to DataClassBase.
     */
    public Object getSOAProperty(int propId, Class clazz, PropertyDataHolder propDataHolder, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpointList.class)
            return super.getSOAProperty(propId, clazz, propDataHolder, forSDI);

        // Case 0 matches the second integer of the single propDescs entry. A second property would
        // need a new descriptor plus a new case here and in setSOAProperty.
        switch (propId)
        {
           case 0: return getEndpoint();
           // Any id other than 0 goes to Utilities.unknownProperty; null comes back only if that
           // call returns.
           default:
                    Utilities.unknownProperty(propId, clazz);
                    return null;
        }
    }

    
    /**
     * The cast to TypedList throws ClassCastException for any other non-null value and leaves
     * m_endpoint unchanged; null clears the list reference.
     */
    public void setSOAProperty(int propId, Class clazz, PropertyDataHolder propDataHolder, Object value, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpointList.class)
        {
            super.setSOAProperty(propId, clazz, propDataHolder, value, forSDI);
            return;
        }

        switch (propId)
        {
           case 0:
                setEndpoint((TypedList) value);
                break;
           default:
                    Utilities.unknownProperty(propId, clazz);
        }
    }


    /**
     * The switch holds only a default, so for this interface no property is answered through the
     * data-class path.
     */
    public Object getSOAPropertyAsDataClass(int propId, Class clazz, PropertyDataHolder propDataHolder, boolean forSDI)
        throws TypeNotFoundException
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpointList.class)
            return super.getSOAPropertyAsDataClass(propId, clazz, propDataHolder, forSDI);

        switch (propId)
        {
           default:
                    Utilities.unknownProperty(propId, clazz);
                    return null;
        }
    }

    /**
     * Likewise assigns nothing for this interface; every id is reported as unknown.
     */
    public void setSOAPropertyAsDataClass(int propId, Class clazz, PropertyDataHolder propDataHolder, Object value, boolean forSDI)
    {
        // Properties of other interfaces are handled by the superclass
        if (clazz != com.raldevik.nanoagent.configuration.IJaxrsEndpointList.class)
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
     * A null local name is reported with s_schemaType through noGlobalElementForType before the
     * DOM fragment is built under parent; if that report returns, serializeFragment still runs.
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
     * Static writer behind the instance method; it uses this class's descriptor table even when
     * source is another IJaxrsEndpointList implementation.
     */
    public static void serializeContents(IJaxrsEndpointList source, Element target,
            NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContents(source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", IJaxrsEndpointList.class);
    }


    /**
     * Same null-name check as the DOM version; the string writer then receives all three tag-name
     * forms.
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
     * Passing true selects the attribute pass of Utilities.serializeContentsToString; the contents
     * writer below differs only in passing false.
     */
    public static void serializeAttributesToString(IJaxrsEndpointList source, XMLCreator target,
        NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(true, source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", IJaxrsEndpointList.class);
    }

    public static void serializeContentsToString(IJaxrsEndpointList source, XMLCreator target,
            NamespaceGenerator namespaces)
            throws SerializationException
    {
        Utilities.serializeContentsToString(false, source, target, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", IJaxrsEndpointList.class);
    }


    /**
     * Fast Infoset version of the fragment writer; IOException from the serializer propagates to
     * the caller.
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
     * Attribute and content passes share one utility call and differ only in the true or false
     * first argument.
     */
    public static void serializeAttributesToFI(IJaxrsEndpointList source, FastInfosetSerializer serializer,
        NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, source, serializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", IJaxrsEndpointList.class);
    }

    public static void serializeContentsToFI(IJaxrsEndpointList source, FastInfosetSerializer serializer,
            NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, source, serializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", IJaxrsEndpointList.class);
    }


    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    /**
     * Collects namespaces from the same descriptor table; no version string is passed here.
     */
    public static void collectNamespaces(IJaxrsEndpointList source,
        NamespaceGenerator namespaces)
    {
        Utilities.collectNamespaces(source, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJaxrsEndpointList.class);
    }


    public void deserializeContents(Deserializer deserializer,
        ChildIterator source, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        deserializeContents(this, deserializer, source, valuesMap, dctx);
    }

    /**
     * Turns a null valuesMap into the empty map before handing source, context and descriptors to
     * DeserializationUtilities.
     */
    public static void deserializeContents(IJaxrsEndpointList target,
        Deserializer deserializer, ChildIterator source, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        if (valuesMap == null)
        {
            valuesMap = Utilities.emptyMap();
        }

        DeserializationUtilities.deserializeContents(target, deserializer, source, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JaxrsEndpointListVersion", null, IJaxrsEndpointList.class);
    }

    /**
     * Empty; clone calls it once copyFrom has filled the copy.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }


    /**
     * Uses 1 as the clonePersState.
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
     * otherwise it comes from deserializer.newInstance(IJaxrsEndpointList.class, valuesMap).
     * copyFrom runs before deserializationComplete, so the hook is called on the copied list.
     */
    public static IJaxrsEndpointList clone(IJaxrsEndpointList source, Deserializer deserializer, Map valuesMap, int clonePersState)
        throws SerializationException
    {
        IJaxrsEndpointList newObj = (IJaxrsEndpointList) (deserializer==null?
                                                           Utilities.newInstance(source, valuesMap):
                                                           deserializer.newInstance(IJaxrsEndpointList.class, valuesMap));

        newObj.copyFrom(deserializer, valuesMap, source, clonePersState);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(Deserializer deserializer, Map valuesMap, IJaxrsEndpointList srcObj, int clonePersState)
            throws SerializationException
    {
        copyFrom(this, deserializer, valuesMap, srcObj, clonePersState);
    }

    /**
     * This method takes target first, but Utilities.copyFrom takes source first; keep that swap
     * when editing, or the copy runs in reverse.
     */
    public static void copyFrom(IJaxrsEndpointList target, Deserializer deserializer,
                                Map valuesMap, IJaxrsEndpointList source, int clonePersState)
            throws SerializationException
    {
        Utilities.copyFrom(source, target, deserializer, propDescs, valuesMap, clonePersState, null, IJaxrsEndpointList.class);
    }


    /**
     * Returns the interface-level s_schemaType, the same constant the fragment writers use when
     * reporting a null tag name.
     */
    public QName getSchemaType()
    {
        return IJaxrsEndpointList.s_schemaType;
    }

}
