/*
 * Holds one appender's settings (a nested appender configuration, an async configuration, and name
 * and type strings) and lets a generic data-class framework read, write, serialize, deserialize
 * and copy them by property index. The static propDescs table describes the four properties. Its
 * index argument, 0 to 3, is the same number the getSOAProperty and setSOAProperty switches use,
 * so adding or reordering a property means changing the table, the fields and both switches
 * together. Each serialization, namespace, deserialization and copy method is a thin instance
 * wrapper over a static overload, which hands propDescs, the shared namespace string, the
 * AppenderVersion name and IAppender.class to Utilities or DeserializationUtilities. Cloning
 * creates a new instance, copies properties into it through copyFrom and only then calls
 * deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

public class Appender
    extends com.raldevik.util.soa.utils.DataClassBase
    implements com.raldevik.nanoagent.configuration.IAppender
{
    /**
     * The body sets nothing, so all four fields start as null until a setter, setSOAProperty,
     * deserialization or copyFrom fills them.
     */
    public Appender(java.util.Map mapData)
    {
}

    /**
     * Delegates with the framework's empty map rather than null, so the map-taking constructor
     * never receives null from this path.
     */
    public Appender()
    {
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }

    /**
     * Property index 0. It is a plain reference with no copy or null check, and the setter stores
     * null as readily as a value.
     */
    private com.raldevik.nanoagent.configuration.IAppenderConfiguration _appenderConfiguration;
    public com.raldevik.nanoagent.configuration.IAppenderConfiguration getAppenderConfiguration()
    {
        return _appenderConfiguration;
    }
    public void setAppenderConfiguration(com.raldevik.nanoagent.configuration.IAppenderConfiguration theAppenderConfiguration)
    {
        _appenderConfiguration = theAppenderConfiguration;
    }

    /**
     * Property index 1, stored and returned by reference like the other fields.
     */
    private com.raldevik.nanoagent.configuration.IAsyncConfiguration _asyncConfiguration;
    public com.raldevik.nanoagent.configuration.IAsyncConfiguration getAsyncConfiguration()
    {
        return _asyncConfiguration;
    }
    public void setAsyncConfiguration(com.raldevik.nanoagent.configuration.IAsyncConfiguration theAsyncConfiguration)
    {
        _asyncConfiguration = theAsyncConfiguration;
    }

    /**
     * Property index 2, one of the two string-valued properties whose descriptors give no value
     * class and no namespace.
     */
    private java.lang.String _name;
    public java.lang.String getName()
    {
        return _name;
    }
    public void setName(java.lang.String theName)
    {
        _name = theName;
    }

    /**
     * Property index 3. No check is made on the string's content here.
     */
    private java.lang.String _type;
    public java.lang.String getType()
    {
        return _type;
    }
    public void setType(java.lang.String theType)
    {
        _type = theType;
    }

    /**
     * Per-property metadata shared by all instances: element QName, property name, value class,
     * then numeric arguments that include the index matching the accessor switches, then the name
     * and namespace again. The two object-typed entries use the shared namespace and their
     * interface class, while the two string entries pass null for both. Every serialization,
     * deserialization, namespace and copy call below receives this table.
     */
    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[] {
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "appenderConfiguration"), "appenderConfiguration", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class, 20, 0, 1, "appenderConfiguration", "http://namespace.raldevik.com/amf"),
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "asyncConfiguration"), "asyncConfiguration", com.raldevik.nanoagent.configuration.IAsyncConfiguration.class, 20, 1, 1, "asyncConfiguration", "http://namespace.raldevik.com/amf"),
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "name"), "name", null, 8, 2, 9, "name", null),
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "type"), "type", null, 8, 3, 9, "type", null)
        };

    //
    // Property accessors.
    //

    public Object getSOAProperty(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean forSerialization)
    {
        Object prop;
        // Calls for any facet marker other than IAppender.class go to DataClassBase, so the switch
        // below only answers for this interface's own property numbers.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppender.class)
            return super.getSOAProperty(propNum, theFacetMarker, propDataHolder, forSerialization);
        // Example: propNum 2 with the IAppender facet returns getName(), while propNum 4 falls to
        // the default branch.
        switch (propNum)
        {
            case 0: prop = getAppenderConfiguration(); break;
            case 1: prop = getAsyncConfiguration(); break;
            case 2: prop = getName(); break;
            case 3: prop = getType(); break;
            // Unknown indexes are reported through unknownProperty, and if that call returns, the
            // result is null.
            default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker); prop = null; break;
        }
        return prop;
    }
    public void setSOAProperty(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, Object value, boolean forSerialization)
    {
        // Uses the same facet routing as the getter. The value is cast to the property's type, so
        // passing a value of the wrong type for its index throws ClassCastException.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppender.class)
            super.setSOAProperty(propNum, theFacetMarker, propDataHolder, value, forSerialization);
        else
            switch (propNum)
            {
                case 0: setAppenderConfiguration((com.raldevik.nanoagent.configuration.IAppenderConfiguration) value); break;
                case 1: setAsyncConfiguration((com.raldevik.nanoagent.configuration.IAsyncConfiguration) value); break;
                // Example: propNum 2 casts the value to String and hands it to setName, and a null
                // value is stored as null.
                case 2: setName((java.lang.String) value); break;
                case 3: setType((java.lang.String) value); break;
                default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker); break;
        }
    }
    public Object getSOAPropertyAsDataClass(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean forSerialization)
        throws com.raldevik.util.soa.utils.TypeNotFoundException
    {
        // No property of this class is exposed through this data-class path: for the IAppender
        // facet every index, 0 to 3 included, reaches the default branch.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppender.class)
            return super.getSOAPropertyAsDataClass(propNum, theFacetMarker, propDataHolder, forSerialization);
        switch (propNum)
        {
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker);
                return null;
        }
    }
    public void setSOAPropertyAsDataClass(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, Object primitiveValue, boolean forSerialization)
    {
        // Mirrors getSOAPropertyAsDataClass. For the IAppender facet the value is never stored and
        // every index is reported as unknown.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppender.class)
            super.setSOAPropertyAsDataClass(propNum, theFacetMarker, propDataHolder, primitiveValue, forSerialization);
        else
            switch (propNum)
            {
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker);
                break;
        }
    }


    //
    // Serialization/Deserialization
    //

    //
    // XML serialization
    //

    public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node domParent, com.raldevik.util.soa.utils.NamespaceGenerator nsGen, String uri, String localName)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // A null localName is reported through noGlobalElementForType, using the schema type
        // inherited from IAppender, before the fragment is built.
        if (localName == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, domParent, nsGen, uri, localName);
    }

    public void serializeContents(org.w3c.dom.Element domElem, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Routes through the static overload, which can serialize any IAppender implementation,
        // not only this class.
        serializeContents(this, domElem, nsGen);
    }

    public static void serializeContents(com.raldevik.nanoagent.configuration.IAppender obj, org.w3c.dom.Element domElem, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Writes the propDescs properties as DOM content under the shared namespace, tagged with
        // the AppenderVersion name and the IAppender facet.
        com.raldevik.util.soa.utils.Utilities.serializeContents(obj, domElem, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", com.raldevik.nanoagent.configuration.IAppender.class);
    }

    public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator xmlStr, com.raldevik.util.soa.utils.NamespaceGenerator nsGen, String uri, String localName, String suffix)
    throws com.raldevik.util.soa.utils.SerializationException
{
// Applies the same null-localName check as serializeFragment before any string output is produced.
if (localName == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, xmlStr, nsGen, uri, localName, suffix);
}

public void serializeContentsToString(com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
    serializeContentsToString(this, docBuffer, nsGen);
}

public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
    serializeAttributesToString(this, docBuffer, nsGen);
}

public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
// Attribute and content string output call one Utilities method and differ only in the leading
// flag: true here, false in serializeContentsToString.
com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, obj, docBuffer, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", com.raldevik.nanoagent.configuration.IAppender.class);
}

public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
// The false flag selects the content pass. All other arguments match serializeAttributesToString
// exactly.
com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, obj, docBuffer, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", com.raldevik.nanoagent.configuration.IAppender.class);
}

//
// FastInfoSet serialization
//

public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen, String uri, String localName, String suffix)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
// FastInfoset version of the null-localName check used by the DOM and string fragment methods.
if (localName == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, fis, nsGen, uri, localName, suffix);
}

public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
    serializeContentsToFI(this, fis, nsGen);
}

public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
    serializeAttributesToFI(this, fis, nsGen);
}

public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
// FastInfoset counterpart of the string pair: the flag is true here and false in
// serializeContentsToFI, with identical other arguments.
com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, obj, fis, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", com.raldevik.nanoagent.configuration.IAppender.class);
}

public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, obj, fis, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", com.raldevik.nanoagent.configuration.IAppender.class);
}

//
    // Namespace processing
    //

    public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    {
        collectNamespaces(this, nsGen);
    }

    public static void collectNamespaces(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    {
        // Gives the namespace generator this type's namespace and propDescs for obj. Unlike the
        // serialization calls, it passes no version name.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(obj, nsGen, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IAppender.class);
    }

    public void deserializeContents(com.raldevik.util.soa.utils.Deserializer ds, com.raldevik.util.soa.utils.ChildIterator iter, java.util.Map mapData, com.raldevik.util.soa.utils.DeserializationContext dctx)
        throws com.raldevik.util.soa.utils.DeserializationException
    {
        deserializeContents(this, ds, iter, mapData, dctx);
    }

    public static void deserializeContents(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.soa.utils.Deserializer ds, com.raldevik.util.soa.utils.ChildIterator iter, java.util.Map mapData, com.raldevik.util.soa.utils.DeserializationContext dctx)
        throws com.raldevik.util.soa.utils.DeserializationException
    {
        // Replaces a null mapData with the framework's empty map, so DeserializationUtilities
        // never receives null for it.
        if (mapData == null) mapData = com.raldevik.util.soa.utils.Utilities.emptyMap();
        // Fills obj from the child iterator by matching nodes against propDescs, using the same
        // namespace and version name that the serialization methods write.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(obj, ds, iter, mapData, dctx, propDescs, "http://namespace.raldevik.com/amf", "AppenderVersion", null, com.raldevik.nanoagent.configuration.IAppender.class);
    }

    //
    // Deserialization complete processing
    //

    public void deserializationComplete()
        throws com.raldevik.util.soa.utils.DeserializationException
    {
    }

    //
    // Cloning
    //

    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // The two-argument clone fixes persistenceInclusionFlags at 1. Use the three-argument form
        // to pass any other value.
        return clone(this, theDeserializer, mapData, 1);
    }

    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        return clone(this, theDeserializer, mapData, persistenceInclusionFlags);
    }

    public static com.raldevik.nanoagent.configuration.IAppender clone(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Without a deserializer, the new instance comes from Utilities.newInstance based on obj.
        // With one, the deserializer creates an IAppender from mapData, so the copy can be a
        // different implementation class than obj.
        com.raldevik.nanoagent.configuration.IAppender cloned = (com.raldevik.nanoagent.configuration.IAppender) (theDeserializer == null ? com.raldevik.util.soa.utils.Utilities.newInstance(obj, mapData) : theDeserializer.newInstance(com.raldevik.nanoagent.configuration.IAppender.class, mapData));
        // Copies obj's properties into the fresh instance. This must come before
        // deserializationComplete so that hook runs on a filled object.
        cloned.copyFrom(theDeserializer, mapData, obj, persistenceInclusionFlags);
        // Runs the post-load hook on the filled copy. This class's hook is empty, but the created
        // instance may be another IAppender implementation.
        cloned.deserializationComplete();
        return cloned;
    }

    public void copyFrom(com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, com.raldevik.nanoagent.configuration.IAppender src, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        copyFrom(this, theDeserializer, mapData, src, persistenceInclusionFlags);
    }

    public static void copyFrom(com.raldevik.nanoagent.configuration.IAppender obj, com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, com.raldevik.nanoagent.configuration.IAppender src, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Note the argument order: Utilities.copyFrom takes the source first and the destination
        // obj second, and persistenceInclusionFlags is passed through unchanged.
        com.raldevik.util.soa.utils.Utilities.copyFrom(src, obj, theDeserializer, propDescs, mapData, persistenceInclusionFlags, null, com.raldevik.nanoagent.configuration.IAppender.class);
    }

    public com.raldevik.util.xml.QName getSchemaType()
    {
        // Returns the interface constant, the same value the fragment methods report when
        // localName is null.
        return com.raldevik.nanoagent.configuration.IAppender.s_schemaType;
    }
}
