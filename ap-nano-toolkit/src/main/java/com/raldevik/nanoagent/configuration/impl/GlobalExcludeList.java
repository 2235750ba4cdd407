/*
 * Holds one global exclusion rule made of four optional properties: a context root, an extension,
 * a path pattern and an Integer path length. It connects them to the shared SOA data-class
 * helpers. The propDescs table lists the four properties, and each serialize, deserialize,
 * namespace and copy method passes it to Utilities or DeserializationUtilities, together with the
 * amf namespace URI, "GlobalExcludeListVersion" and the IGlobalExcludeList interface.
 * getSOAProperty and setSOAProperty map the indexes 0 to 3 onto the fields, and requests for any
 * other interface go to DataClassBase. Each instance method forwards to a static overload that
 * accepts any IGlobalExcludeList.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IGlobalExcludeList;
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

public class GlobalExcludeList extends DataClassBase
    implements IGlobalExcludeList
{

    /**
     * The body is empty, so all four properties start as null until a setter or setSOAProperty
     * assigns them.
     */
    public GlobalExcludeList(Map p_valuesMap)
    {
    }

    public GlobalExcludeList()
    {
        // Delegates with the shared empty map, so the map argument always holds a map.
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }

    public String getContextRoot()
    {
        return _contextRoot;
    }

    public void setContextRoot(String p_val)
    {
        _contextRoot = p_val;
    }

    /**
     * Context root string as last set; it is null on a new instance.
     */
    private String _contextRoot;
    public String getExt()
    {
        return _ext;
    }

    public void setExt(String p_val)
    {
        _ext = p_val;
    }

    /**
     * Extension string as last set. Its index is 1, though it is listed last in propDescs.
     */
    private String _ext;
    public Integer getPathLength()
    {
        return _pathLength;
    }

    public void setPathLength(Integer p_val)
    {
        _pathLength = p_val;
    }

    /**
     * Boxed so that an unset path length can be null. Reading it into an int while it is null
     * throws NullPointerException.
     */
    private Integer _pathLength;
    public String getPathPattern()
    {
        return _pathPattern;
    }

    public void setPathPattern(String p_val)
    {
        _pathPattern = p_val;
    }

    /**
     * Path pattern string, stored as given without any check.
     */
    private String _pathPattern;
    /**
     * Position in this array does not match the index. The order runs contextRoot, pathLength,
     * pathPattern, ext, while the second integers are 0, 2, 3 and 1, and those integers are the
     * ones that match the switch cases below. Every entry has a null namespace URI and a null
     * class argument.
     */
    private static SOAPropertyDescriptor propDescs[] = {
        new SOAPropertyDescriptor(new QName(null, "contextRoot"), "contextRoot", null, 8, 0, 9, "contextRoot", null), new SOAPropertyDescriptor(new QName(null, "pathLength"), "pathLength", null, 3, 2, 25, "pathLength", null), new SOAPropertyDescriptor(new QName(null, "pathPattern"), "pathPattern", null, 8, 3, 9, "pathPattern", null), new SOAPropertyDescriptor(new QName(null, "ext"), "ext", null, 8, 1, 9, "ext", null)
    };

    public Object getSOAProperty(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, boolean p_getForSDI)
    {
        // An identity check on the interface: only IGlobalExcludeList is handled locally, and
        // every other interface goes to the superclass.
        if(p_intf != com.raldevik.nanoagent.configuration.IGlobalExcludeList.class)
        {
            return super.getSOAProperty(p_propIndex, p_intf, p_dataHolder, p_getForSDI);
        }
        switch(p_propIndex)
        {
        default:
            // An index outside 0 to 3 is reported to unknownProperty. If that call returns, the
            // method falls through to the final null.
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;

        case 0:
            return getContextRoot();

        // Index 1 is ext, not pathLength. The index order here is 0 contextRoot, 1 ext, 2
        // pathLength, 3 pathPattern, which differs from the array order.
        case 1:
            return getExt();

        case 2:
            return getPathLength();

        case 3:
            return getPathPattern();
        }
        // This line is reached only after the default branch, because each known index returns
        // directly.
        return null;
    }

    public void setSOAProperty(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, Object p_value, boolean p_setForSDI)
    {
        if(p_intf != com.raldevik.nanoagent.configuration.IGlobalExcludeList.class)
        {
            super.setSOAProperty(p_propIndex, p_intf, p_dataHolder, p_value, p_setForSDI);
            return;
        }
        switch(p_propIndex)
        {
        default:
            // An unknown index changes no field. The call to unknownProperty is the only effect.
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;

        case 0:
            setContextRoot((String)p_value);
            break;

        case 1:
            setExt((String)p_value);
            break;

        case 2:
            // The cast is unchecked, so a String or Long passed for index 2 throws
            // ClassCastException. A null value is accepted and clears the length.
            setPathLength((Integer)p_value);
            break;

        case 3:
            setPathPattern((String)p_value);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int p_propIndex, Class p_intf, PropertyDataHolder p_dataHolder, boolean p_getForSDI)
        throws TypeNotFoundException
    {
        if(p_intf != com.raldevik.nanoagent.configuration.IGlobalExcludeList.class)
        {
            return super.getSOAPropertyAsDataClass(p_propIndex, p_intf, p_dataHolder, p_getForSDI);
        }
        // Only a default branch exists, so no index is handled as a data class for this interface,
        // and null is returned if unknownProperty returns.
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
        if(p_intf != com.raldevik.nanoagent.configuration.IGlobalExcludeList.class)
        {
            super.setSOAPropertyAsDataClass(p_propIndex, p_intf, p_dataHolder, p_value, p_setForSDI);
            return;
        }
        // The data-class setter likewise accepts no index for IGlobalExcludeList.
        switch(p_propIndex)
        {
        default:
            com.raldevik.util.soa.utils.Utilities.unknownProperty(p_propIndex, p_intf);
            break;
        }
    }

    public Element serializeFragment(Node p_parent, NamespaceGenerator p_namespaces, String p_uri, String p_localName)
        throws SerializationException
    {
        // A null element name is passed, with the schema QName, to noGlobalElementForType, and
        // then the fragment helper is called with the same arguments.
        if(p_localName == null)
        {
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IGlobalExcludeList.s_schemaType);
        }
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, p_parent, p_namespaces, p_uri, p_localName);
    }

    public void serializeContents(Element p_parentElt, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // Forwards to the static form so that any IGlobalExcludeList can be written with this
        // table.
        serializeContents(this, p_parentElt, p_namespaces);
    }

    public static void serializeContents(IGlobalExcludeList p_this, Element p_parentElt, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // The version name "GlobalExcludeListVersion" and the amf URI accompany the table on every
        // serialize and deserialize path here.
        com.raldevik.util.soa.utils.Utilities.serializeContents(p_this, p_parentElt, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public void serializeFragmentToString(XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces, String p_uri, String p_localName, String p_setPrefix)
        throws SerializationException
    {
        if(p_localName == null)
        {
            // Applies the same null-name check before the string-based fragment is written.
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IGlobalExcludeList.s_schemaType);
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

    public static void serializeAttributesToString(IGlobalExcludeList p_this, XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        // The flag is true here for attributes, while serializeContentsToString passes false.
        // Otherwise the arguments are identical.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, p_this, p_xmlCreator, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public static void serializeContentsToString(IGlobalExcludeList p_this, XMLCreator p_xmlCreator, NamespaceGenerator p_namespaces)
        throws SerializationException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, p_this, p_xmlCreator, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces, String p_uri, String p_localName, String p_setPrefix)
        throws SerializationException, IOException
    {
        // The Fast Infoset fragment path applies the same null-name check as the other fragment
        // writers.
        if(p_localName == null)
        {
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IGlobalExcludeList.s_schemaType);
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

    public static void serializeAttributesToFI(IGlobalExcludeList p_this, FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        // The same helper handles attributes (true) and child contents (false, in
        // serializeContentsToFI) from one descriptor table.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, p_this, p_serializer, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public static void serializeContentsToFI(IGlobalExcludeList p_this, FastInfosetSerializer p_serializer, NamespaceGenerator p_namespaces)
        throws SerializationException, IOException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, p_this, p_serializer, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public void collectNamespaces(NamespaceGenerator p_namespaces)
    {
        collectNamespaces(this, p_namespaces);
    }

    public static void collectNamespaces(IGlobalExcludeList p_this, NamespaceGenerator p_namespaces)
    {
        // Namespace collection passes the URI and the table but no version name.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(p_this, p_namespaces, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public void deserializeContents(Deserializer p_deser, ChildIterator p_children, Map p_valuesMap, DeserializationContext p_dctx)
        throws DeserializationException
    {
        deserializeContents(this, p_deser, p_children, p_valuesMap, p_dctx);
    }

    public static void deserializeContents(IGlobalExcludeList p_this, Deserializer p_deser, ChildIterator p_children, Map p_valuesMap, DeserializationContext p_dctx)
        throws DeserializationException
    {
        // A caller may pass null. It is swapped for the shared empty map before the helper runs.
        if(p_valuesMap == null)
        {
            p_valuesMap = com.raldevik.util.soa.utils.Utilities.emptyMap();
        }
        // The null argument after the version name matches the null in copyFrom's corresponding
        // slot.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(p_this, p_deser, p_children, p_valuesMap, p_dctx, propDescs, "http://namespace.raldevik.com/amf", "GlobalExcludeListVersion", null, com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    /**
     * Empty, so the call made from clone does nothing for this class.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }

    public com.raldevik.util.soa.utils.DataClass clone(Deserializer p_deser, Map p_valuesMap)
        throws SerializationException
    {
        // Uses persistence state 1. Callers that need another state must use the three-argument
        // overload.
        return clone(this, p_deser, p_valuesMap, 1);
    }

    public com.raldevik.util.soa.utils.DataClass clone(Deserializer p_deser, Map p_valuesMap, int p_persistenceState)
        throws SerializationException
    {
        return clone(this, p_deser, p_valuesMap, p_persistenceState);
    }

    public static IGlobalExcludeList clone(IGlobalExcludeList p_this, Deserializer p_deser, Map p_valuesMap, int p_persistenceState)
        throws SerializationException
    {
        // Without a deserializer, the instance is created from this object. With one, the
        // deserializer picks the implementation registered for IGlobalExcludeList.
        IGlobalExcludeList thisCopy = (IGlobalExcludeList)(p_deser == null ? com.raldevik.util.soa.utils.Utilities.newInstance(p_this, p_valuesMap) : p_deser.newInstance(com.raldevik.nanoagent.configuration.IGlobalExcludeList.class, p_valuesMap));
        // The copy is filled before deserializationComplete is called, so that completion step
        // runs on populated values.
        thisCopy.copyFrom(p_deser, p_valuesMap, p_this, p_persistenceState);
        thisCopy.deserializationComplete();
        return thisCopy;
    }

    public void copyFrom(Deserializer p_deser, Map p_valuesMap, IGlobalExcludeList p_src, int p_persistenceState)
        throws SerializationException
    {
        copyFrom(this, p_deser, p_valuesMap, p_src, p_persistenceState);
    }

    public static void copyFrom(IGlobalExcludeList p_this, Deserializer p_deser, Map p_valuesMap, IGlobalExcludeList p_src, int p_persistenceState)
        throws SerializationException
    {
        // The argument order here is source then target, the reverse of this method's p_this then
        // p_src.
        com.raldevik.util.soa.utils.Utilities.copyFrom(p_src, p_this, p_deser, propDescs, p_valuesMap, p_persistenceState, null, com.raldevik.nanoagent.configuration.IGlobalExcludeList.class);
    }

    public QName getSchemaType()
    {
        // Returns the same QName used in the null-name checks of the fragment writers.
        return com.raldevik.nanoagent.configuration.IGlobalExcludeList.s_schemaType;
    }
}
