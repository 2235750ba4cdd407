package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAdfOptions;
import com.raldevik.nanoagent.configuration.IApplication;
import com.raldevik.nanoagent.configuration.IGlobalExcludeList;
import com.raldevik.nanoagent.configuration.IServletObserver;
import com.raldevik.util.TypedList;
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
public class ServletObserver extends DataClassBase implements IServletObserver
{




    /**
     * The map argument is not read here, so all five fields start as null until the setters,
     * deserialization or copyFrom fill them.
     */
    public ServletObserver( Map valuesMap )
    {

    }

    public ServletObserver()
    {
        // Delegates with an empty map so both constructors share one path.
        this( Utilities.emptyMap() );
    }

    /**
     * @return com.raldevik.nanoagent.configuration.IApplication[]
     */
    public TypedList getApplication()
    {
        // Returns the stored list reference itself, so changes a caller makes to it are seen by
        // this object and by any later serialization.
        return _application;
    }

    /**
     * @param theApplication com.raldevik.nanoagent.configuration.IApplication[]
     */
    public void setApplication( TypedList theApplication )
    {
        // Keeps the caller's reference as given. Null is stored without a check, and the element
        // type is not verified.
        _application = theApplication;
    }

    /**
     * @return com.raldevik.nanoagent.configuration.IAdfOptions
     */
    public IAdfOptions getGlobalAdfOptions()
    {
        return _globalAdfOptions;
    }

    /**
     * @param theGlobalAdfOptions com.raldevik.nanoagent.configuration.IAdfOptions
     */
    public void setGlobalAdfOptions( IAdfOptions theGlobalAdfOptions )
    {
        _globalAdfOptions = theGlobalAdfOptions;
    }

    /**
     * @return com.raldevik.nanoagent.configuration.IGlobalExcludeList
     */
    public IGlobalExcludeList getGlobalExcludeList()
    {
        return _globalExcludeList;
    }

    /**
     * @param theGlobalExcludeList com.raldevik.nanoagent.configuration.IGlobalExcludeList
     */
    public void setGlobalExcludeList( IGlobalExcludeList theGlobalExcludeList )
    {
        _globalExcludeList = theGlobalExcludeList;
    }

    /**
     * @return java.lang.Boolean
     */
    public Boolean getRueiMatches()
    {
        // The wrapper type lets this be null when the flag was never set, so callers that unbox it
        // must handle null.
        return _rueiMatches;
    }

    /**
     * @param theRueiMatches java.lang.Boolean
     */
    public void setRueiMatches( Boolean theRueiMatches )
    {
        _rueiMatches = theRueiMatches;
    }

    /**
     * @return java.lang.Boolean
     */
    public Boolean getRueiPresent()
    {
        return _rueiPresent;
    }

    /**
     * @param theRueiPresent java.lang.Boolean
     */
    public void setRueiPresent( Boolean theRueiPresent )
    {
        _rueiPresent = theRueiPresent;
    }

    // -- Generated Code Follows --
    private static SOAPropertyDescriptor[] propDescs =
        {
        new SOAPropertyDescriptor( new QName( "http://namespace.raldevik.com/amf", "globalExcludeList" ), "globalExcludeList", IGlobalExcludeList.class, 20, 2, 1, "globalExcludeList", "http://namespace.raldevik.com/amf" ),
        new SOAPropertyDescriptor( new QName( "http://namespace.raldevik.com/amf", "globalAdfOptions" ), "globalAdfOptions", IAdfOptions.class, 20, 1, 1, "globalAdfOptions", "http://namespace.raldevik.com/amf" ),
        new SOAPropertyDescriptor( new QName( "http://namespace.raldevik.com/amf", "application" ), "application", IApplication.class, 20, 0, 4, "application", "http://namespace.raldevik.com/amf" ),
        new SOAPropertyDescriptor( new QName( null, "rueiPresent" ), "rueiPresent", null, 7, 4, 25, "rueiPresent", null ),
        new SOAPropertyDescriptor( new QName( null, "rueiMatches" ), "rueiMatches", null, 7, 3, 25, "rueiMatches", null ),
        };
    /**
     * Answers by index, where the index is the fifth constructor argument of the matching
     * propDescs entry: application 0, globalAdfOptions 1, globalExcludeList 2, rueiMatches 3,
     * rueiPresent 4. The table lists them in a different order, so that argument, not the array
     * position, ties a descriptor to a case here, and both must change together.
     */
    public Object getSOAProperty( int prop, Class type, PropertyDataHolder holder, boolean getActual )
    {
        // The test compares Class identity, so a request for any other type token, including a
        // subinterface, goes to DataClassBase and only the exact IServletObserver view is answered
        // below.
        if( type != IServletObserver.class ) return super.getSOAProperty( prop, type, holder, getActual );

        switch( prop )
        {
        case 0:
          return getApplication();

        case 1:
          return getGlobalAdfOptions();

        case 2:
          return getGlobalExcludeList();

        case 3:
          return getRueiMatches();

        case 4:
          return getRueiPresent();

        default:
            // An index outside 0 to 4 is reported to Utilities.unknownProperty; if that call
            // returns, control falls through to return null.
            Utilities.unknownProperty( prop, type );
        }
        return null;
    }

    /**
     * Uses the same indexes as getSOAProperty. The value is cast to the property's declared type,
     * so passing, for example, a String for index 3 throws ClassCastException. The holder and
     * bypassPersistence arguments are not used by these cases.
     */
    public void setSOAProperty( int prop, Class type, PropertyDataHolder holder, Object value, boolean bypassPersistence )
    {
        if( type != IServletObserver.class )
        {
            super.setSOAProperty( prop, type, holder, value, bypassPersistence );
            return;
        }

        switch( prop )
        {
        case 0:
          setApplication( (TypedList)value );
          break;

        case 1:
          setGlobalAdfOptions( (IAdfOptions)value );
          break;

        case 2:
          setGlobalExcludeList( (IGlobalExcludeList)value );
          break;

        case 3:
          setRueiMatches( (Boolean)value );
          break;

        case 4:
          setRueiPresent( (Boolean)value );
          break;

        default:
            Utilities.unknownProperty( prop, type );
        }
    }

    /**
     * The switch has only a default branch, so every index asked for under IServletObserver
     * reaches unknownProperty; no property here is handed out through this data-class path.
     */
    public Object getSOAPropertyAsDataClass( int prop, Class type, PropertyDataHolder holder, boolean getActual ) throws TypeNotFoundException
    {
        if( type != IServletObserver.class ) return super.getSOAPropertyAsDataClass( prop, type, holder, getActual );

        switch( prop )
        {
        default:
            Utilities.unknownProperty( prop, type );
        }
        return null;
    }

    /**
     * As with the getter above, any index under IServletObserver goes to unknownProperty and
     * nothing is stored.
     */
    public void setSOAPropertyAsDataClass( int prop, Class type, PropertyDataHolder holder, Object value, boolean bypassPersistence )
    {
        if( type != IServletObserver.class )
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

    /**
     * A null tagName means no element name was supplied, so noGlobalElementForType is called with
     * the schema type; the generic serializer runs only if that call returns.
     */
    public Element serializeFragment( Node parent, NamespaceGenerator generator, String tagURI, String tagName ) throws SerializationException
    {
        if( tagName == null )
            Utilities.noGlobalElementForType( s_schemaType );
        return Utilities.serializeFragment( this, parent, generator, tagURI, tagName );
    }

    public void serializeContents( Element parent, NamespaceGenerator generator ) throws SerializationException
    {
        // Passes this to the static form so every IServletObserver implementation shares one
        // serialization path.
        serializeContents( this, parent, generator );
    }

    public static void serializeContents( IServletObserver thiz, Element parent, NamespaceGenerator generator ) throws SerializationException
    {
        // Utilities walks propDescs within the amf namespace, with the name
        // ServletObserverVersion, and the interface class selects which getSOAProperty branch
        // supplies the values.
        Utilities.serializeContents( thiz, parent, generator, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", IServletObserver.class );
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

    public static void serializeAttributesToString( IServletObserver thiz, XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        // The only difference from serializeContentsToString below is the leading true, which
        // selects the attribute form of the same table-driven pass.
        Utilities.serializeContentsToString( true, thiz, creator, generator, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", IServletObserver.class );
    }

    public static void serializeContentsToString( IServletObserver thiz, XMLCreator creator, NamespaceGenerator generator ) throws SerializationException
    {
        Utilities.serializeContentsToString( false, thiz, creator, generator, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", IServletObserver.class );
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

    public static void serializeAttributesToFI( IServletObserver thiz, FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        // Same pairing as the string variants: true here and false in serializeContentsToFI, with
        // otherwise identical arguments.
        Utilities.serializeContentsToFI( true, thiz, fiSerializer, generator, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", IServletObserver.class );
    }

    public static void serializeContentsToFI( IServletObserver thiz, FastInfosetSerializer fiSerializer, NamespaceGenerator generator ) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI( false, thiz, fiSerializer, generator, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", IServletObserver.class );
    }

    public void collectNamespaces( NamespaceGenerator generator )
    {
        collectNamespaces( this, generator );
    }

    public static void collectNamespaces( IServletObserver thiz, NamespaceGenerator generator )
    {
        // Uses the same propDescs table and namespace as serialization, so the namespaces gathered
        // here match those the serializers write.
        Utilities.collectNamespaces( thiz, generator, propDescs, "http://namespace.raldevik.com/amf", IServletObserver.class );
    }

    public void deserializeContents( Deserializer deser, ChildIterator iter, Map nsURLsToPrefixes, DeserializationContext context ) throws DeserializationException
    {
        deserializeContents( this, deser, iter, nsURLsToPrefixes, context );
    }

    public static void deserializeContents( IServletObserver thiz, Deserializer deser, ChildIterator iter, Map nsURLsToPrefixes, DeserializationContext context ) throws DeserializationException
    {
        // A null map is replaced by an empty one so the deserializer always receives a prefix map.
        if( nsURLsToPrefixes == null )
            nsURLsToPrefixes = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents( thiz, deser, iter, nsURLsToPrefixes, context, propDescs, "http://namespace.raldevik.com/amf", "ServletObserverVersion", null, IServletObserver.class );
    }

    /**
     * Hook that clone calls after copyFrom. It does nothing here, so a clone needs no extra step
     * unless a subclass overrides it.
     */
    public void deserializationComplete() throws DeserializationException
    {
        //default implementation. Override in the concrete class if needed. 
    }

    public DataClass clone( Deserializer deser, Map nsURLsToPrefixes ) throws SerializationException
    {
        // Uses clone persistence state 1 when the caller supplies none.
        return clone( this, deser, nsURLsToPrefixes, 1 );
    }
    public DataClass clone( Deserializer deser, Map nsURLsToPrefixes, int clonePersistenceState ) throws SerializationException
    {
        return clone( this, deser, nsURLsToPrefixes, clonePersistenceState );
    }

    public static IServletObserver clone( IServletObserver prototype, Deserializer deser, Map nsURLsToPrefixes, int clonePersistenceState ) throws SerializationException
    {
        // With a Deserializer, the new object comes from deser.newInstance for the
        // IServletObserver interface; without one, Utilities.newInstance builds it from the
        // prototype.
        IServletObserver newObj = (IServletObserver)((deser == null) ? Utilities.newInstance( prototype, nsURLsToPrefixes ) : deser.newInstance( IServletObserver.class, nsURLsToPrefixes ));
        // Properties are copied before deserializationComplete runs, so an override of that hook
        // sees the copied values.
        newObj.copyFrom( deser, nsURLsToPrefixes, prototype, clonePersistenceState );
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom( Deserializer deser, Map nsURLsToPrefixes, IServletObserver src, int clonePersistenceState ) throws SerializationException
    {
        copyFrom( this, deser, nsURLsToPrefixes, src, clonePersistenceState );
    }

    public static void copyFrom( IServletObserver thiz, Deserializer deser, Map nsURLsToPrefixes, IServletObserver src, int clonePersistenceState ) throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's thiz and src parameters.
        Utilities.copyFrom( src, thiz, deser, propDescs, nsURLsToPrefixes, clonePersistenceState, null, IServletObserver.class );
    }

    public QName getSchemaType()
    {
        return s_schemaType;
    }


    /**
     * These fields back the five property indexes. None has an initializer, so each stays null
     * until set.
     */
    private TypedList _application;
    private IAdfOptions _globalAdfOptions;
    private IGlobalExcludeList _globalExcludeList;
    private Boolean _rueiMatches;
    private Boolean _rueiPresent;
}
