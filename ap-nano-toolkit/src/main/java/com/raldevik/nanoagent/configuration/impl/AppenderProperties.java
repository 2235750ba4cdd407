/*
 * Implements an appender-properties configuration record that holds four nullable Integer
 * settings: connect increment period, initial and maximum retry interval, and number of retries.
 * getSOAProperty and setSOAProperty map indexes 0 to 3 onto these fields. The propDescs table
 * tells the Utilities and DeserializationUtilities helpers how to serialize, deserialize, collect
 * namespaces for and copy those fields. Instance methods forward to static variants that accept
 * any IAppenderProperties. Cloning builds a new instance, copies the four values, then runs
 * deserializationComplete. No setter checks ranges or relations between the values, so null, zero
 * or negative numbers are stored as given.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAppenderProperties;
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

public class AppenderProperties extends DataClassBase implements IAppenderProperties{

	public AppenderProperties( Map valuesMap )
    {
    }

    /**
     * The no-argument form delegates to the map constructor with Utilities.emptyMap(), so both
     * construction paths share one body.
     */
    public AppenderProperties()
    {
        this( Utilities.emptyMap() );
    }

	/**
	 * The fields are boxed Integers that start as null until set, so an unset value differs from
	 * 0, and callers that unbox a getter result must check for null first.
	 */
	private Integer _connectIncrementPeriod;
    private Integer _connectInitialRetryInterval;
    private Integer _connectMaxRetryInterval;
    private Integer _numberOfRetries;

    public Integer getConnectIncrementPeriod()
    {
	    return _connectIncrementPeriod;
    }

    public void setConnectIncrementPeriod( Integer theConnectIncrementPeriod )
    {
    	_connectIncrementPeriod = theConnectIncrementPeriod;
    }
    
    public Integer getConnectInitialRetryInterval()
    {
	    return _connectInitialRetryInterval;
    }

    public void setConnectInitialRetryInterval( Integer theConnectInitialRetryInterval )
    {
    	_connectInitialRetryInterval = theConnectInitialRetryInterval;
    }
    
    public Integer getConnectMaxRetryInterval()
    {
	    return _connectMaxRetryInterval;
    }

    public void setConnectMaxRetryInterval( Integer theConnectMaxRetryInterval )
    {
    	_connectMaxRetryInterval = theConnectMaxRetryInterval;
    }
    
    public Integer getNumberOfRetries()
    {
    	return _numberOfRetries;
    }

    public void setNumberOfRetries( Integer theNumberOfRetries )
    {
    	_numberOfRetries = theNumberOfRetries;
    }
 
	/**
	 * Each entry's QName has a null namespace URI, while the serializer calls below pass the amf
	 * namespace separately. The fifth argument of each entry equals the case number used for the
	 * same field in getSOAProperty and setSOAProperty, although the entries are not listed in that
	 * order. For example, numberOfRetries is listed second but carries 3, matching case 3, which
	 * returns getNumberOfRetries. Keep the argument and the case in step when editing.
	 */
	private static SOAPropertyDescriptor[] propDescs = { 
		new SOAPropertyDescriptor( new QName( null, "connectInitialRetryInterval" ),
					   "connectInitialRetryInterval", null, 3, 1,
					   25,
					   "connectInitialRetryInterval",
					   null ),
	new SOAPropertyDescriptor( new QName( null, "numberOfRetries" ),
					   "numberOfRetries", null, 3, 3,
					   25,
					   "numberOfRetries",
					   null ),
	new SOAPropertyDescriptor( new QName( null, "connectIncrementPeriod" ),
					   "connectIncrementPeriod", null, 3, 0,
					   25,
					   "connectIncrementPeriod",
					   null ),
	new SOAPropertyDescriptor( new QName( null, "connectMaxRetryInterval" ),
					   "connectMaxRetryInterval", null, 3, 2,
					   25,
					   "connectMaxRetryInterval",
					   null )
	};

   /**
     * Get the given property value.
     *
     * @param index  an integer identifying the property.
     */
    public Object getSOAProperty( int index, Class clazz, PropertyDataHolder holder, boolean forSDI )
    {
	// Calls keyed to any other class are handed to DataClassBase; only IAppenderProperties indexes
	// are resolved in the switch below.
	if ( clazz != IAppenderProperties.class )
	    return super.getSOAProperty( index, clazz, holder, forSDI );

	// Index mapping: 0 increment period, 1 initial retry interval, 2 maximum retry interval, 3
	// number of retries. For example, index 2 returns the maximum retry interval, or null if it
	// was never set.
	switch ( index )
	{
	case 0 :
	    return getConnectIncrementPeriod();

	case 1 :
	    return getConnectInitialRetryInterval();
	
	case 2 :
	    return getConnectMaxRetryInterval();
	
	case 3 :
	    return getNumberOfRetries();

	default :
	    // Indexes outside 0 to 3, such as 4 or -1, go to Utilities.unknownProperty; if that
	    // returns, null is the result.
	    Utilities.unknownProperty( index, clazz );
	    return null;
	}
    }

    /**
     * Set the given property value.
     *
     * @param index  an integer identifying the property.
     */
    public void setSOAProperty( int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI )
    {
	if ( clazz != IAppenderProperties.class )
	{
	    super.setSOAProperty( index, clazz, holder, value, forSDI );
	    return;
	}

	switch ( index )
	{
	case 0 :
	    // Each cast throws ClassCastException when value is not an Integer, for instance a Long. A
	    // null value passes the cast and resets the field to unset.
	    setConnectIncrementPeriod( ( Integer ) value );
	    break;
	case 1 :
	    setConnectInitialRetryInterval( ( Integer ) value );
	    break;
	case 2 :
	    setConnectMaxRetryInterval( ( Integer ) value );
	    break;
	case 3 :
	    setNumberOfRetries( ( Integer ) value );
	    break;
	
	default :
	    // Any index outside 0 to 3 is reported as unknown and changes no field.
	    Utilities.unknownProperty( index, clazz );
	}
    }

    public Object getSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, boolean forSDI ) throws TypeNotFoundException
    {
	if ( clazz != IAppenderProperties.class )
	    return super.getSOAPropertyAsDataClass( index, clazz, holder, forSDI );

	switch ( index )
	{
	// None of the four settings is a data-class property, so every index for this interface is
	// reported as unknown and null is returned.
	default :
	    Utilities.unknownProperty( index, clazz );
	    return null;
	}
    }

    public void setSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI )
    {
	if ( clazz != IAppenderProperties.class )
	{
	    super.setSOAPropertyAsDataClass( index, clazz, holder, value, forSDI );
	    return;
	}

	switch ( index )
	{
	// Likewise, nothing is stored here for any index; only other classes reach the base
	// implementation.
	default :
	    Utilities.unknownProperty( index, clazz );
	}
    }

    public Element serializeFragment( Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal )
	throws SerializationException
    {
	// A null local name means no element tag was given. The schema type is reported to
	// noGlobalElementForType before the shared fragment serializer is called.
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderProperties.s_schemaType );
	return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal );
    }

    public void serializeContents( Element element, NamespaceGenerator namespaces )
	throws SerializationException
    {
	serializeContents( this, element, namespaces );
    }

    public static void serializeContents( IAppenderProperties object, Element element, NamespaceGenerator namespaces )
	throws SerializationException
    {
	// Writes the four values into element using propDescs, passing the amf namespace and the
	// AppenderPropertiesVersion name alongside.
	Utilities.serializeContents( object, element, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", IAppenderProperties.class );
    }

    public void serializeFragmentToString( XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag )
	throws SerializationException
    {
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderProperties.s_schemaType );
	Utilities.serializeFragmentToString( this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag );
    }

    public void serializeContentsToString( XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	serializeContentsToString( this, creator, namespaces );
    }

    public void serializeAttributesToString( XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	serializeAttributesToString( this, creator, namespaces );
    }

    public static void serializeAttributesToString( IAppenderProperties object, XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	// Differs from serializeContentsToString only in the leading flag, true here and false there;
	// the other arguments are identical.
	Utilities.serializeContentsToString( true, object, creator, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", IAppenderProperties.class );
    }
    
    public static void serializeContentsToString( IAppenderProperties object, XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	Utilities.serializeContentsToString( false, object, creator, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", IAppenderProperties.class );
    }
    public void serializeFragmentToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
	throws SerializationException, IOException
    {
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderProperties.s_schemaType );
	Utilities.serializeFragmentToFI( this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    public void serializeContentsToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	serializeContentsToFI( this, fiss, namespaces );
    }

    public void serializeAttributesToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	serializeAttributesToFI( this, fiss, namespaces );
    }

    public static void serializeAttributesToFI( IAppenderProperties object, FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	// The Fast Infoset pair follows the same rule: true for attributes here, false in
	// serializeContentsToFI.
	Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", IAppenderProperties.class );
    }
    
    public static void serializeContentsToFI( IAppenderProperties object, FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", IAppenderProperties.class );
    }

    public void collectNamespaces( NamespaceGenerator namespaces )
    {
	collectNamespaces( this, namespaces );
    }

    public static void collectNamespaces( IAppenderProperties object, NamespaceGenerator namespaces )
    {
	// Namespace collection receives the descriptors and the amf namespace but no version name,
	// unlike the serialize and deserialize calls.
	Utilities.collectNamespaces( object, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", IAppenderProperties.class );
    }

    public void deserializeContents( Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx )
	throws DeserializationException
    {
	deserializeContents( this, deser, children, valuesMap, dctx );
    }

    public static void deserializeContents( IAppenderProperties object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx )
	throws DeserializationException
    {
	// A null map is replaced with an empty one before it reaches DeserializationUtilities.
	if ( valuesMap == null )
	    valuesMap = Utilities.emptyMap();
	DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderPropertiesVersion", null, IAppenderProperties.class );
    }

    /**
     * Does nothing after the fields are filled. clone calls it after copyFrom, so logic added
     * here, such as cross-field checks on the retry settings, would also run on every clone.
     */
    public void deserializationComplete()
	throws DeserializationException
    {
    }

    public DataClass clone( Deserializer deser, Map valuesMap )
        throws SerializationException
    {
	// Defaults the persistence state to 1 when the caller does not supply one.
	return clone( this, deser, valuesMap, 1 );
    }

    public DataClass clone( Deserializer deser, Map valuesMap, int clonePersistenceState )
        throws SerializationException
    {
	return clone( this, deser, valuesMap, clonePersistenceState );
    }

    public static IAppenderProperties clone( IAppenderProperties object, Deserializer deser, Map valuesMap, int clonePersistenceState )
        throws SerializationException
    {
	// With no Deserializer, the copy comes from Utilities.newInstance based on object; otherwise
	// the Deserializer creates the IAppenderProperties instance.
	IAppenderProperties newObj = ( IAppenderProperties ) ( deser == null ?
				       Utilities.newInstance( object, valuesMap ) :
				       deser.newInstance( IAppenderProperties.class, valuesMap ) );
	// Values are copied first and deserializationComplete is called second, so the hook always
	// sees the copied settings.
	newObj.copyFrom( deser, valuesMap, object, clonePersistenceState );
	newObj.deserializationComplete();
	return newObj;
    }

    public void copyFrom( Deserializer deser, Map valuesMap, IAppenderProperties src, int clonePersistenceState )
	throws SerializationException
    {
        copyFrom( this, deser, valuesMap, src, clonePersistenceState );
    }

    public static void copyFrom( IAppenderProperties object, Deserializer deser, Map valuesMap, IAppenderProperties src, int clonePersistenceState )
	throws SerializationException
    {
	// The Utilities call takes the source before the target, the reverse of this method's
	// parameter order.
	Utilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IAppenderProperties.class );
    }

    public QName getSchemaType()
    {
        // Returns the s_schemaType constant of the implemented interface, the same value the
        // serializers pass when no tag is given.
        return s_schemaType;
    }
}
