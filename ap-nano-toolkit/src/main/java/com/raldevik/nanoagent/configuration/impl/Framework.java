/*
 * Holds one framework configuration entry with two properties, an include list and a
 * ServletFrameworkType, and connects them to the shared SOA data-class helpers. The propDescs
 * table describes both properties, and every serialize, deserialize, namespace and copy method
 * passes that table to the Utilities or DeserializationUtilities helpers, along with the namespace
 * URI, the version name "FrameworkVersion" and the IFramework interface. getSOAProperty and
 * setSOAProperty give access to the fields by integer index, and any request made for an interface
 * other than IFramework goes up to DataClassBase. Each instance method delegates to a static
 * overload that takes an IFramework, so that logic works for any implementation of the interface.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFramework;
import com.raldevik.nanoagent.configuration.ServletFrameworkType;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Framework extends DataClassBase
    implements IFramework
{

    /**
     * The body is empty, so both properties start as null until a setter or setSOAProperty assigns
     * them.
     */
    public Framework(Map p_valuesMap)
    {
    }

    public Framework()
    {
        // The no-argument form passes the shared empty map rather than null, so the map argument
        // always holds a map.
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }

    public TypedList getInclude()
    {
        return _include;
    }

    public void setInclude(TypedList p_val)
    {
        // The setter stores the caller's list reference directly, so later changes made through
        // that reference show up in this object.
        _include = p_val;
    }

    /**
     * The include list as last set; it is null on a new instance.
     */
    private TypedList _include;
    public ServletFrameworkType getType()
    {
        return _type;
    }

    public void setType(ServletFrameworkType p_val)
    {
        _type = p_val;
    }

    /**
     * The framework type as last set. Case -2 of setSOAProperty only converts a value and does not
     * write this field.
     */
    private ServletFrameworkType _type;
    /**
     * The second integer in each descriptor equals the switch case that setSOAProperty and
     * getSOAProperty use for it: 0 for include and 1 for type. Include is qualified with the amf
     * namespace, while type has a null namespace URI.
     */
    private static SOAPropertyDescriptor propDescs[] = {
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "include"), "include", com.raldevik.nanoagent.configuration.IInclude.class, 20, 0, 4, "include", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName(null, "type"), "type", com.raldevik.nanoagent.configuration.ServletFrameworkType.class, 9, 1, 9, "type", null)
    };

    public Object getSOAProperty(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, boolean p_getForSDI)
    {
        // The interface is compared by identity, so only IFramework itself is handled here. Any
        // other interface, including one this class inherits through DataClassBase, goes to the
        // superclass.
        if(p_intf != com.raldevik.nanoagent.configuration.IFramework.class)
        {
            return super.getSOAProperty(p_propIndex, p_intf, p_dataHolder, p_getForSDI);
        }
        switch(p_propIndex)
        {
        default:
            // An index outside 0 and 1 is reported to unknownProperty. If that call returns, the
            // break leads to the final null.
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;

        case 0:
            return getInclude();

        case 1:
            return getType();
        }
        // This line is reached only from the default branch. Each known index returns inside the
        // switch.
        return null;
    }

    public void setSOAProperty(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, Object p_value, boolean p_setForSDI)
    {
        if(p_intf != com.raldevik.nanoagent.configuration.IFramework.class)
        {
            super.setSOAProperty(p_propIndex, p_intf, p_dataHolder, p_value, p_setForSDI);
            return;
        }
        switch(p_propIndex)
        {
        default:
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;

        // Index -2 turns a raw String into a ServletFrameworkType through getInstance and places
        // it in p_dataHolder.objectValue. For example, a String passed with index -2 leaves _type
        // unchanged and fills only the holder, and a non-String value throws ClassCastException.
        case -2: 
            p_dataHolder.objectValue = com.raldevik.nanoagent.configuration.ServletFrameworkType.getInstance((String)p_value);
            break;

        case 0:
            // The casts are unchecked, so a value of the wrong type fails here with
            // ClassCastException before any field changes.
            setInclude((TypedList)p_value);
            break;

        case 1:
            setType((ServletFrameworkType)p_value);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, boolean p_getForSDI)
        throws TypeNotFoundException
    {
        if(p_intf != com.raldevik.nanoagent.configuration.IFramework.class)
        {
            return super.getSOAPropertyAsDataClass(p_propIndex, p_intf, p_dataHolder, p_getForSDI);
        }
        // The switch holds only a default branch, so every index asked for as IFramework reaches
        // unknownProperty, and the method returns null if that call returns.
        switch(p_propIndex)
        {
        default:
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;
        }
        return null;
    }

    public void setSOAPropertyAsDataClass(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, Object p_value, boolean p_setForSDI)
    {
        if(p_intf != com.raldevik.nanoagent.configuration.IFramework.class)
        {
            super.setSOAPropertyAsDataClass(p_propIndex, p_intf, p_dataHolder, p_value, p_setForSDI);
            return;
        }
        switch(p_propIndex)
        {
        default:
            // As in the getter, no index is accepted as a data class for IFramework.
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;
        }
    }

    public Element serializeFragment(Node p_parent, NamespaceGenerator p_namespaces, String p_uri, String p_localName)
        throws SerializationException
    {
        // A null element name is passed to noGlobalElementForType together with this type's schema
        // QName before the fragment helper is called with the same arguments.
        if(p_localName == null)
        {
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IFramework.s_schemaType);
        }
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, p_parent, p_namespaces, p_uri, p_localName);
    }

    public void serializeContents(Element p_parentElt, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // Passes this object to the static form, which accepts any IFramework.
        serializeContents(this, p_parentElt, p_namespaces);
    }

    public static void serializeContents(IFramework p_this, Element p_parentElt, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // The version name "FrameworkVersion" and the amf namespace URI travel with the descriptor
        // table on every serialize and deserialize path in this class.
        com.raldevik.util.soa.utils.Utilities.serializeContents(p_this, p_parentElt, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public void serializeFragmentToString(XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces, String p_uri, String p_localName, String p_setPrefix)
        throws SerializationException
    {
        // Applies the same null-name check as serializeFragment, here for string output through an
        // XMLCreator.
        if(p_localName == null)
        {
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IFramework.s_schemaType);
        }
        com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, p_xmlCreator, p_namespaces, p_uri, p_localName, p_setPrefix);
    }

    public void serializeContentsToString(XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, p_xmlCreator, p_namespaces);
    }

    public void serializeAttributesToString(XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, p_xmlCreator, p_namespaces);
    }

    public static void serializeAttributesToString(IFramework p_this, XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // The attribute and content string writers call the same helper and differ only in the
        // leading flag: true here and false in serializeContentsToString.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, p_this, p_xmlCreator, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public static void serializeContentsToString(IFramework p_this, XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, p_this, p_xmlCreator, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces, String p_uri, String p_localName, String p_setPrefix)
        throws SerializationException, IOException
    {
        if(p_localName == null)
        {
            // The Fast Infoset output path makes the same null local name check as the DOM and
            // string paths.
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IFramework.s_schemaType);
        }
        com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, p_serializer, p_namespaces, p_uri, p_localName, p_setPrefix);
    }

    public void serializeContentsToFI(FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, p_serializer, p_namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        serializeAttributesToFI(this, p_serializer, p_namespaces);
    }

    public static void serializeAttributesToFI(IFramework p_this, FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        // The leading flag is true here for attributes. serializeContentsToFI passes false to the
        // same helper.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, p_this, p_serializer, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public static void serializeContentsToFI(IFramework p_this, FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, p_this, p_serializer, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public void collectNamespaces(NamespaceGenerator p_namespaces)
    {
        collectNamespaces(this, p_namespaces);
    }

    public static void collectNamespaces(IFramework p_this, NamespaceGenerator p_namespaces)
    {
        // Namespace collection gets the table, the URI and the interface, but no version name.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(p_this, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public void deserializeContents(Deserializer p_deser, ChildIterator p_children, Map p_valuesMap, DeserializationContext p_dctx)
        throws DeserializationException
    {
        deserializeContents(this, p_deser, p_children, p_valuesMap, p_dctx);
    }

    public static void deserializeContents(IFramework p_this, Deserializer p_deser, ChildIterator p_children, Map p_valuesMap, DeserializationContext p_dctx)
        throws DeserializationException
    {
        // A null values map is replaced with the shared empty map, so the helper never receives
        // null for it.
        if(p_valuesMap == null)
        {
            p_valuesMap = com.raldevik.util.soa.utils.Utilities.emptyMap();
        }
        // The argument after the version name is null here, as it is in copyFrom's matching slot.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(p_this, p_deser, p_children, p_valuesMap, p_dctx, propDescs, "http://namespace.raldevik.com/amf", "FrameworkVersion", null, com.raldevik.nanoagent.configuration.IFramework.class);
    }

    /**
     * Empty here, so the call that clone makes has no effect for this class.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }

    public com.raldevik.util.soa.utils.DataClass clone(Deserializer p_deser, Map p_valuesMap)
        throws SerializationException
    {
        // The two-argument clone fixes the persistence state at 1. Use the three-argument form to
        // pass another value.
        return clone(this, p_deser, p_valuesMap, 1);
    }

    public com.raldevik.util.soa.utils.DataClass clone(Deserializer p_deser, Map p_valuesMap, int p_persistenceState)
        throws SerializationException
    {
        return clone(this, p_deser, p_valuesMap, p_persistenceState);
    }

    public static IFramework clone(IFramework p_this, Deserializer p_deser, Map p_valuesMap, int p_persistenceState)
        throws SerializationException
    {
        // With no deserializer, the copy is created from this object through
        // Utilities.newInstance. Otherwise the deserializer creates an instance registered for
        // IFramework, which may be a different implementation.
        IFramework thisCopy = (IFramework)(p_deser == null ? com.raldevik.util.soa.utils.Utilities.newInstance(p_this, p_valuesMap) : p_deser.newInstance(com.raldevik.nanoagent.configuration.IFramework.class, p_valuesMap));
        // The copy is filled from the original before deserializationComplete runs, so that step
        // sees the copied values.
        thisCopy.copyFrom(p_deser, p_valuesMap, p_this, p_persistenceState);
        thisCopy.deserializationComplete();
        return thisCopy;
    }

    public void copyFrom(Deserializer p_deser, Map p_valuesMap, IFramework p_src, int p_persistenceState)
        throws SerializationException
    {
        copyFrom(this, p_deser, p_valuesMap, p_src, p_persistenceState);
    }

    public static void copyFrom(IFramework p_this, Deserializer p_deser, Map p_valuesMap, IFramework p_src, int p_persistenceState)
        throws SerializationException
    {
        // The helper takes the source first and the target second, which is the reverse of this
        // method's own order of p_this and then p_src.
        com.raldevik.util.soa.utils.Utilities.copyFrom(p_src, p_this, p_deser, propDescs, p_valuesMap, p_persistenceState, null, com.raldevik.nanoagent.configuration.IFramework.class);
    }

    public QName getSchemaType()
    {
        // Returns the same schema QName that the null-name checks pass to noGlobalElementForType.
        return com.raldevik.nanoagent.configuration.IFramework.s_schemaType;
    }
}
