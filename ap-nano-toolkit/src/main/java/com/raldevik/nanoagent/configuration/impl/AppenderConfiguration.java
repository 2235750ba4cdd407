/*
 * Groups the two parts of an appender's configuration (its appender properties and its message log
 * writer) as a data class the framework addresses by property index. propDescs gives these
 * properties indexes 0 and 1, and the getSOAProperty and setSOAProperty switches use those same
 * numbers, so the table, fields and switches must change together. DOM, string and FastInfoset
 * output, namespace collection, deserialization and copying each funnel from an instance method
 * into a static overload. That overload passes propDescs, the shared namespace, the
 * AppenderConfigurationVersion name and the IAppenderConfiguration.class facet to the framework
 * utilities. A clone is created, filled through copyFrom and then finished with
 * deserializationComplete, in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

public class AppenderConfiguration
    extends com.raldevik.util.soa.utils.DataClassBase
    implements com.raldevik.nanoagent.configuration.IAppenderConfiguration
{
    /**
     * Nothing is assigned here, so both fields are null until set directly, through
     * setSOAProperty, by deserialization or by copyFrom.
     */
    public AppenderConfiguration(java.util.Map mapData)
    {
}

    /**
     * Passes the framework's empty map instead of null to the map-taking constructor.
     */
    public AppenderConfiguration()
    {
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }

    /**
     * Property index 0. The reference is kept as given, null included, with no defensive copy.
     */
    private com.raldevik.nanoagent.configuration.IAppenderProperties _appenderProperties;
    public com.raldevik.nanoagent.configuration.IAppenderProperties getAppenderProperties()
    {
        return _appenderProperties;
    }
    public void setAppenderProperties(com.raldevik.nanoagent.configuration.IAppenderProperties theAppenderProperties)
    {
        _appenderProperties = theAppenderProperties;
    }

    /**
     * Property index 1, held by reference the same way as _appenderProperties.
     */
    private com.raldevik.nanoagent.configuration.IMessageLogWriter _messageLogWriter;
    public com.raldevik.nanoagent.configuration.IMessageLogWriter getMessageLogWriter()
    {
        return _messageLogWriter;
    }
    public void setMessageLogWriter(com.raldevik.nanoagent.configuration.IMessageLogWriter theMessageLogWriter)
    {
        _messageLogWriter = theMessageLogWriter;
    }

    /**
     * Framework metadata for both properties: element QName in the shared namespace, property
     * name, interface class, numeric arguments that include the index used by the accessor
     * switches, then name and namespace again. The table is static and shared, and every
     * serialization, deserialization, namespace and copy call in this class passes it on.
     */
    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[] {
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "appenderProperties"), "appenderProperties", com.raldevik.nanoagent.configuration.IAppenderProperties.class, 20, 0, 1, "appenderProperties", "http://namespace.raldevik.com/amf"),
            new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf", "messageLogWriter"), "messageLogWriter", com.raldevik.nanoagent.configuration.IMessageLogWriter.class, 20, 1, 0, "messageLogWriter", "http://namespace.raldevik.com/amf")
        };

    //
    // Property accessors.
    //

    public Object getSOAProperty(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean forSerialization)
    {
        Object prop;
        // Any facet marker other than IAppenderConfiguration.class is answered by DataClassBase.
        // Only this interface's indexes 0 and 1 are handled below.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppenderConfiguration.class)
            return super.getSOAProperty(propNum, theFacetMarker, propDataHolder, forSerialization);
        // Example: propNum 1 with this facet returns getMessageLogWriter(), while propNum 2 has no
        // case and goes to default.
        switch (propNum)
        {
            case 0: prop = getAppenderProperties(); break;
            case 1: prop = getMessageLogWriter(); break;
            // An unknown index is passed to unknownProperty, and if that call returns, null is the
            // result.
            default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker); prop = null; break;
        }
        return prop;
    }
    public void setSOAProperty(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, Object value, boolean forSerialization)
    {
        // Routing matches getSOAProperty. Each case casts the incoming value, so a value of the
        // wrong type for its index fails with ClassCastException.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppenderConfiguration.class)
            super.setSOAProperty(propNum, theFacetMarker, propDataHolder, value, forSerialization);
        else
            switch (propNum)
            {
                case 0: setAppenderProperties((com.raldevik.nanoagent.configuration.IAppenderProperties) value); break;
                // Example: propNum 1 casts the value to IMessageLogWriter and stores it, and a
                // null value clears the field.
                case 1: setMessageLogWriter((com.raldevik.nanoagent.configuration.IMessageLogWriter) value); break;
                default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propNum, theFacetMarker); break;
        }
    }
    public Object getSOAPropertyAsDataClass(int propNum, Class theFacetMarker, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean forSerialization)
        throws com.raldevik.util.soa.utils.TypeNotFoundException
    {
        // Neither property is reachable through this data-class path: for this facet every index,
        // 0 and 1 included, is reported as unknown.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppenderConfiguration.class)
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
        // Counterpart of getSOAPropertyAsDataClass. For this facet nothing is stored and each
        // index goes to unknownProperty.
        if (theFacetMarker != com.raldevik.nanoagent.configuration.IAppenderConfiguration.class)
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
        // When localName is null, noGlobalElementForType is called with the schema type inherited
        // from IAppenderConfiguration before the fragment is serialized.
        if (localName == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(s_schemaType);
        return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, domParent, nsGen, uri, localName);
    }

    public void serializeContents(org.w3c.dom.Element domElem, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Delegates to the static form, which accepts any IAppenderConfiguration implementation.
        serializeContents(this, domElem, nsGen);
    }

    public static void serializeContents(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, org.w3c.dom.Element domElem, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Emits both properties as DOM content in the shared namespace, labelled with the
        // AppenderConfigurationVersion name and this facet.
        com.raldevik.util.soa.utils.Utilities.serializeContents(obj, domElem, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
    }

    public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator xmlStr, com.raldevik.util.soa.utils.NamespaceGenerator nsGen, String uri, String localName, String suffix)
    throws com.raldevik.util.soa.utils.SerializationException
{
// Repeats the null-localName check of serializeFragment for string output.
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

public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
// Shares one Utilities call with serializeContentsToString. Only the first flag differs: true for
// the attribute pass here, false for the content pass.
com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, obj, docBuffer, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
}

public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.xml.XMLCreator docBuffer, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException
{
// Uses the false flag. The rest of the arguments are identical to the attribute variant.
com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, obj, docBuffer, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
}

//
// FastInfoSet serialization
//

public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen, String uri, String localName, String suffix)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
// Same null-localName guard, applied to FastInfoset output.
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

public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
// The flag is true here and false in serializeContentsToFI, the same split used by the string
// methods.
com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, obj, fis, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
}

public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.fastinfoset.FastInfosetSerializer fis, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
{
com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, obj, fis, nsGen, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
}

//
    // Namespace processing
    //

    public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    {
        collectNamespaces(this, nsGen);
    }

    public static void collectNamespaces(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.soa.utils.NamespaceGenerator nsGen)
    {
        // Registers this type's namespace and property table with the generator. No version name
        // is involved here, unlike the serialization calls.
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(obj, nsGen, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
    }

    public void deserializeContents(com.raldevik.util.soa.utils.Deserializer ds, com.raldevik.util.soa.utils.ChildIterator iter, java.util.Map mapData, com.raldevik.util.soa.utils.DeserializationContext dctx)
        throws com.raldevik.util.soa.utils.DeserializationException
    {
        deserializeContents(this, ds, iter, mapData, dctx);
    }

    public static void deserializeContents(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.soa.utils.Deserializer ds, com.raldevik.util.soa.utils.ChildIterator iter, java.util.Map mapData, com.raldevik.util.soa.utils.DeserializationContext dctx)
        throws com.raldevik.util.soa.utils.DeserializationException
    {
        // A null mapData is swapped for the framework's empty map, so the utility always receives
        // a map.
        if (mapData == null) mapData = com.raldevik.util.soa.utils.Utilities.emptyMap();
        // Populates obj from the child iterator using propDescs, with the same namespace and
        // version name that serialization writes.
        com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(obj, ds, iter, mapData, dctx, propDescs, "http://namespace.raldevik.com/amf", "AppenderConfigurationVersion", null, com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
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
        // Uses persistenceInclusionFlags 1. Call the three-argument overload to choose other
        // flags.
        return clone(this, theDeserializer, mapData, 1);
    }

    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        return clone(this, theDeserializer, mapData, persistenceInclusionFlags);
    }

    public static com.raldevik.nanoagent.configuration.IAppenderConfiguration clone(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // With no deserializer, the instance is created by Utilities.newInstance from obj.
        // Otherwise the deserializer builds an IAppenderConfiguration from mapData, which need not
        // be this class.
        com.raldevik.nanoagent.configuration.IAppenderConfiguration cloned = (com.raldevik.nanoagent.configuration.IAppenderConfiguration) (theDeserializer == null ? com.raldevik.util.soa.utils.Utilities.newInstance(obj, mapData) : theDeserializer.newInstance(com.raldevik.nanoagent.configuration.IAppenderConfiguration.class, mapData));
        // Fills the new instance from obj. It has to happen before deserializationComplete so the
        // hook sees the copied properties.
        cloned.copyFrom(theDeserializer, mapData, obj, persistenceInclusionFlags);
        // The hook is empty in this class but is still invoked, since the created object may be
        // another implementation.
        cloned.deserializationComplete();
        return cloned;
    }

    public void copyFrom(com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, com.raldevik.nanoagent.configuration.IAppenderConfiguration src, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        copyFrom(this, theDeserializer, mapData, src, persistenceInclusionFlags);
    }

    public static void copyFrom(com.raldevik.nanoagent.configuration.IAppenderConfiguration obj, com.raldevik.util.soa.utils.Deserializer theDeserializer, java.util.Map mapData, com.raldevik.nanoagent.configuration.IAppenderConfiguration src, int persistenceInclusionFlags)
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Utilities.copyFrom takes the source src before the destination obj, and
        // persistenceInclusionFlags is forwarded without change.
        com.raldevik.util.soa.utils.Utilities.copyFrom(src, obj, theDeserializer, propDescs, mapData, persistenceInclusionFlags, null, com.raldevik.nanoagent.configuration.IAppenderConfiguration.class);
    }

    public com.raldevik.util.xml.QName getSchemaType()
    {
        // Gives the interface's schema type, the value used by the fragment methods when localName
        // is null.
        return com.raldevik.nanoagent.configuration.IAppenderConfiguration.s_schemaType;
    }
}
