package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJavaTrustStoreType;
import com.raldevik.nanoagent.configuration.ISslConfiguration;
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
 * @namespace http://namespace.raldevik.com/amf
 */
public class SslConfiguration extends DataClassBase implements ISslConfiguration
{




    /**
     * The map argument is not read here, so both fields start as null until a setter,
     * deserialization or copyFrom fills them.
     */
    public SslConfiguration( Map valuesMap )
    {

    }

    public SslConfiguration()
    {
        // Delegates with an empty map so both constructors share one path.
        this( Utilities.emptyMap() );
    }

    /**
     * @return com.raldevik.nanoagent.configuration.IJavaTrustStoreType
     */
    public IJavaTrustStoreType getJavaTrustManagerConfiguration()
    {
        // Returns the stored reference, so a caller's changes to that object are seen here and in
        // later serialization.
        return _javaTrustManagerConfiguration;
    }

    /**
     * @param theJavaTrustManagerConfiguration com.raldevik.nanoagent.configuration.IJavaTrustStoreType
     */
    public void setJavaTrustManagerConfiguration( IJavaTrustStoreType theJavaTrustManagerConfiguration )
    {
        // Stores the reference as given; null is accepted without a check.
        _javaTrustManagerConfiguration = theJavaTrustManagerConfiguration;
    }

    /**
     * @return java.lang.String
     */
    public String getProtocol()
    {
        // May return null when no protocol was set or read.
        return _protocol;
    }

    /**
     * @param theProtocol java.lang.String
     */
    public void setProtocol( String theProtocol )
    {
        _protocol = theProtocol;
    }

    // -- Generated Code Follows --
    private static SOAPropertyDescriptor[] propDescs =
        {
        new SOAPropertyDescriptor( new QName( "http://namespace.raldevik.com/amf", "JavaTrustManagerConfiguration" ), "javaTrustManagerConfiguration", IJavaTrustStoreType.class, 20, 0, 1, "JavaTrustManagerConfiguration", "http://namespace.raldevik.com/amf" ),
        new SOAPropertyDescriptor( new QName( null, "protocol" ), "protocol", null, 8, 1, 9, "protocol", null ),
        };
    /**
     * Index 0 is javaTrustManagerConfiguration and index 1 is protocol, matching the fifth
     * constructor argument of each propDescs entry. That descriptor writes the element name as
     * JavaTrustManagerConfiguration with a capital J while the property name starts lowercase, and
     * protocol uses a QName with no namespace.
     */
    public Object getSOAProperty( int prop, Class type, PropertyDataHolder holder, boolean getActual )
    {
        // Class identity is compared, so any other type token, including a subinterface, is handed
        // to DataClassBase.
        if( type != ISslConfiguration.class ) return super.getSOAProperty( prop, type, holder, getActual );

        switch( prop )
        {
        case 0:
          return getJavaTrustManagerConfiguration();

        case 1:
          return getProtocol();

        default:
            // Any index other than 0 or 1 is reported to Utilities.unknownProperty; if that
            // returns, the method returns null.
            Utilities.unknownProperty( prop, type );
        }
        return null;
    }

    /**
     * Uses the same indexes as getSOAProperty. The value is cast to the property's type, so a
     * non-String at index 1 throws ClassCastException. The holder and bypassPersistence arguments
     * are not used by these cases.
     */
    public void setSOAProperty( int prop, Class type, PropertyDataHolder holder, Object value, boolean bypassPersistence )
    {
        if( type != ISslConfiguration.class )
        {
            super.setSOAProperty( prop, type, holder, value, bypassPersistence );
            return;
        }

        switch( prop )
        {
        case 0:
          setJavaTrustManagerConfiguration( (IJavaTrustStoreType)value );
          break;

        case 1:
          setProtocol( (String)value );
          break;

        default:
            Utilities.unknownProperty( prop, type );
        }
    }

    /**
     * Only a default branch exists, so every index under ISslConfiguration goes to
     * unknownProperty.
     */
    public Object getSOAPropertyAsDataClass( int prop, Class type, PropertyDataHolder holder, boolean getActual ) throws TypeNotFoundException
    {
        if( type != ISslConfiguration.class ) return super.getSOAPropertyAsDataClass( prop, type, holder, getActual );

        switch( prop )
        {
        default:
            Utilities.unknownProperty( prop, type );
        }
        return null;
    }

    /**
     * As with the getter above, any index under ISslConfiguration reaches unknownProperty and
     * nothing is stored.
     */
    public void setSOAPropertyAsDataClass( int prop, Class type, PropertyDataHolder holder, Object value, boolean bypassPersistence )
    {
        if( type != ISslConfiguration.class )
        {
            super.setSOAPropertyAsDataClass( prop, type, holder, value, bypassPersistence );
            return;
        }

        switch( prop )
        {
        default:
            Utilities.unknownProperty( prop, type );
        }
    }

    public Element serializeFragment( Node parent, NamespaceGenerator generator, String tagURI, String tagName ) throws SerializationException
    {
        // A null tagName leads to noGlobalElementForType with this type's schema name before the
        // generic serializer is reached.
        if( tagName == null )
            Utilities.noGlobalElementForType( s_schemaType );
        return Utilities.serializeFragment( this, parent, generator, tagURI, tagName );
    }

    public void serializeContents( Element parent, NamespaceGenerator generator ) throws SerializationException
    {
        serializeContents( this, parent, generator );
    }

    public static void serializeContents( ISslConfiguration thiz, Element parent, NamespaceGenerator generator ) throws SerializationException
    {
        // Utilities walks propDescs in the amf namespace, with the name SslConfigurationVersion,
        // reading values through the ISslConfiguration branch of getSOAProperty.
        Utilities.serializeContents( thiz, parent, generator, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", ISslConfiguration.class );
    }

    public void serializeFragmentToString( XMLCreator creator, NamespaceGenerator generator, String tagURI, String tagName, String noTagName ) throws SerializationException
    {
        if( tagName == null )
            Utilities.noGlobalElementForType( s_schemaType );
        Utilities.serializeFragmentToString( this, creator, generator, tagURI, tagName, noTagName );
    }

    public void serializeContentsToString( XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        serializeContentsToString( this, creator, generator );
    }

    public void serializeAttributesToString( XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        serializeAttributesToString( this, creator, generator );
    }

    public static void serializeAttributesToString( ISslConfiguration thiz, XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        // Differs from the contents variant below only by the leading true, which selects the
        // attribute form of the same pass.
        Utilities.serializeContentsToString( true, thiz, creator, generator, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", ISslConfiguration.class );
    }

    public static void serializeContentsToString( ISslConfiguration thiz, XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        Utilities.serializeContentsToString( false, thiz, creator, generator, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", ISslConfiguration.class );
    }

    public void serializeFragmentToFI( FastInfosetSerializer fiSerializer, NamespaceGenerator generator, String tagURI, String tagName, String noTagName ) throws SerializationException, IOException
    {
        if( tagName == null )
            Utilities.noGlobalElementForType( s_schemaType );
        Utilities.serializeFragmentToFI( this, fiSerializer, generator, tagURI, tagName, noTagName );
    }

    public void serializeContentsToFI( FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        serializeContentsToFI( this, fiSerializer, generator );
    }

    public void serializeAttributesToFI( FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        serializeAttributesToFI( this, fiSerializer, generator );
    }

    public static void serializeAttributesToFI( ISslConfiguration thiz, FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        // Same true and false pairing as the string variants, here for Fast Infoset output.
        Utilities.serializeContentsToFI( true, thiz, fiSerializer, generator, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", ISslConfiguration.class );
    }

    public static void serializeContentsToFI( ISslConfiguration thiz, FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI( false, thiz, fiSerializer, generator, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", ISslConfiguration.class );
    }

    public void collectNamespaces( NamespaceGenerator generator )
    {
        collectNamespaces( this, generator );
    }

    public static void collectNamespaces( ISslConfiguration thiz, NamespaceGenerator generator )
    {
        // Uses the same table and namespace as serialization, so the namespaces collected match
        // those that get written.
        Utilities.collectNamespaces( thiz, generator, propDescs, "http://namespace.raldevik.com/amf", ISslConfiguration.class );
    }

    public void deserializeContents( Deserializer deser, ChildIterator iter, Map nsURLsToPrefixes, DeserializationContext context ) throws DeserializationException
    {
        deserializeContents( this, deser, iter, nsURLsToPrefixes, context );
    }

    public static void deserializeContents( ISslConfiguration thiz, Deserializer deser, ChildIterator iter, Map nsURLsToPrefixes, DeserializationContext context ) throws DeserializationException
    {
        // A null map becomes an empty one so the deserializer always receives a prefix map.
        if( nsURLsToPrefixes == null )
            nsURLsToPrefixes = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents( thiz, deser, iter, nsURLsToPrefixes, context, propDescs, "http://namespace.raldevik.com/amf", "SslConfigurationVersion", null, ISslConfiguration.class );
    }

    /**
     * Hook that clone calls after copyFrom; empty here, so a clone needs no extra step unless a
     * subclass overrides it.
     */
    public void deserializationComplete() throws DeserializationException
    {
        //default implementation. Override in the concrete class if needed. 
    }

    public DataClass clone( Deserializer deser, Map nsURLsToPrefixes ) throws SerializationException
    {
        // Uses clone persistence state 1 when the caller gives none.
        return clone( this, deser, nsURLsToPrefixes, 1 );
    }
    public DataClass clone( Deserializer deser, Map nsURLsToPrefixes, int clonePersistenceState ) throws SerializationException
    {
        return clone( this, deser, nsURLsToPrefixes, clonePersistenceState );
    }

    public static ISslConfiguration clone( ISslConfiguration prototype, Deserializer deser, Map nsURLsToPrefixes, int clonePersistenceState ) throws SerializationException
    {
        // With a Deserializer the new object comes from deser.newInstance for ISslConfiguration;
        // without one, Utilities.newInstance builds it from the prototype.
        ISslConfiguration newObj = (ISslConfiguration)((deser == null) ? Utilities.newInstance( prototype, nsURLsToPrefixes ) : deser.newInstance( ISslConfiguration.class, nsURLsToPrefixes ));
        // Copying happens before deserializationComplete, so an override of that hook sees the
        // copied values.
        newObj.copyFrom( deser, nsURLsToPrefixes, prototype, clonePersistenceState );
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom( Deserializer deser, Map nsURLsToPrefixes, ISslConfiguration src, int clonePersistenceState ) throws SerializationException
    {
        copyFrom( this, deser, nsURLsToPrefixes, src, clonePersistenceState );
    }

    public static void copyFrom( ISslConfiguration thiz, Deserializer deser, Map nsURLsToPrefixes, ISslConfiguration src, int clonePersistenceState ) throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's thiz and src order.
        Utilities.copyFrom( src, thiz, deser, propDescs, nsURLsToPrefixes, clonePersistenceState, null, ISslConfiguration.class );
    }

    public QName getSchemaType()
    {
        return s_schemaType;
    }


    /**
     * Backs property index 0; null until set.
     */
    private IJavaTrustStoreType _javaTrustManagerConfiguration;
    /**
     * Backs property index 1; null until set.
     */
    private String _protocol;
}
