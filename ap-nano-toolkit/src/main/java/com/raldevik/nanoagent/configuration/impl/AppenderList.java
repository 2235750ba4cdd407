/*
 * Implements an appender-list configuration record with one property, a TypedList of appenders,
 * and connects it to a generic data-class framework. Numbered property access goes through
 * getSOAProperty and setSOAProperty. DOM, string and Fast Infoset output, namespace collection,
 * deserialization and copying each hand the shared propDescs table and the amf namespace to
 * Utilities or DeserializationUtilities. Each instance method forwards to a static twin that takes
 * an IAppenderList, so the same logic serves any implementation of that interface. Cloning creates
 * a fresh instance, copies the properties from the source, then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAppender;
import com.raldevik.nanoagent.configuration.IAppenderList;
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

public class AppenderList extends DataClassBase implements IAppenderList
{
    public AppenderList( Map valuesMap )
    {
    }

    /**
     * The no-argument form delegates to the map constructor with Utilities.emptyMap(), so both
     * construction paths run the same code.
     */
    public AppenderList()
    {
        this( Utilities.emptyMap() );
    }

    /**
     * Backs property index 0. It starts as null and the setter stores the list exactly as passed.
     */
    private TypedList _appender;

    public TypedList getAppender()
    {
        return _appender;
    }

    public void setAppender( TypedList theAppender )
    {
        _appender = theAppender;
    }

	/**
	 * Describes the single serialized property: element appender in the amf namespace, with
	 * element type IAppender. The fifth constructor argument, 0, is the same number that
	 * getSOAProperty and setSOAProperty use for this property. A new property therefore needs both
	 * a matching descriptor entry and a matching switch case.
	 */
	private static SOAPropertyDescriptor[] propDescs = { 
		new SOAPropertyDescriptor( new QName( "http://namespace.raldevik.com/amf", "appender" ),
					   "appender", IAppender.class, 20, 0,
					   4,
					   "appender",
					   "http://namespace.raldevik.com/amf" )
	};

   /**
     * Get the given property value.
     *
     * @param index  an integer identifying the property.
     */
    public Object getSOAProperty( int index, Class clazz, PropertyDataHolder holder, boolean forSDI )
    {
	// Calls keyed to any class other than IAppenderList are handled by DataClassBase; only indexes
	// for this interface are resolved here.
	if ( clazz != IAppenderList.class )
	    return super.getSOAProperty( index, clazz, holder, forSDI );

	switch ( index )
	{
	case 0 :
	    return getAppender();

	default :
	    // Any index other than 0 is reported through Utilities.unknownProperty; if that call
	    // returns, the caller receives null.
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
	if ( clazz != IAppenderList.class )
	{
	    super.setSOAProperty( index, clazz, holder, value, forSDI );
	    return;
	}

	switch ( index )
	{
	case 0 :
	    // The cast throws ClassCastException if value is not a TypedList. A null value passes the
	    // cast and clears the property.
	    setAppender( ( TypedList ) value );
	    break;

	default :
	    Utilities.unknownProperty( index, clazz );
	}
    }

    public Object getSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, boolean forSDI ) throws TypeNotFoundException
    {
	if ( clazz != IAppenderList.class )
	    return super.getSOAPropertyAsDataClass( index, clazz, holder, forSDI );

	switch ( index )
	{
	// No property of this interface is exposed as a data class, so every index reaching this
	// switch, including 0, goes to unknownProperty and yields null.
	default :
	    Utilities.unknownProperty( index, clazz );
	    return null;
	}
    }

    public void setSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI )
    {
	if ( clazz != IAppenderList.class )
	{
	    super.setSOAPropertyAsDataClass( index, clazz, holder, value, forSDI );
	    return;
	}

	switch ( index )
	{
	default :
	    // As in the getter, there are no data-class properties here, so any index is reported as
	    // unknown and value is not stored.
	    Utilities.unknownProperty( index, clazz );
	}
    }

    public Element serializeFragment( Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal )
	throws SerializationException
    {
	// A null local name means no element tag was supplied. The schema type is passed to
	// noGlobalElementForType before the shared fragment serializer runs.
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderList.s_schemaType );
	return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal );
    }

    public void serializeContents( Element element, NamespaceGenerator namespaces )
	throws SerializationException
    {
	serializeContents( this, element, namespaces );
    }

    public static void serializeContents( IAppenderList object, Element element, NamespaceGenerator namespaces )
	throws SerializationException
    {
	// Writes the properties into element from propDescs under the amf namespace, passing the
	// AppenderListVersion name along with them.
	Utilities.serializeContents( object, element, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", IAppenderList.class );
    }

    public void serializeFragmentToString( XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag )
	throws SerializationException
    {
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderList.s_schemaType );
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

    public static void serializeAttributesToString( IAppenderList object, XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	// Identical to the call in serializeContentsToString except for the leading flag, which is
	// true here and false there.
	Utilities.serializeContentsToString( true, object, creator, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", IAppenderList.class );
    }
    
    public static void serializeContentsToString( IAppenderList object, XMLCreator creator, NamespaceGenerator namespaces )
	throws SerializationException
    {
	Utilities.serializeContentsToString( false, object, creator, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", IAppenderList.class );
    }
    public void serializeFragmentToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
	throws SerializationException, IOException
    {
	if ( tagLocal == null )
	    Utilities.noGlobalElementForType( IAppenderList.s_schemaType );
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

    public static void serializeAttributesToFI( IAppenderList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	// Same pairing as the string writer: true for the attribute pass here, false in
	// serializeContentsToFI.
	Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", IAppenderList.class );
    }
    
    public static void serializeContentsToFI( IAppenderList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces )
	throws SerializationException, IOException
    {
	Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", IAppenderList.class );
    }

    public void collectNamespaces( NamespaceGenerator namespaces )
    {
	collectNamespaces( this, namespaces );
    }

    public static void collectNamespaces( IAppenderList object, NamespaceGenerator namespaces )
    {
	// Unlike the serialize calls, no version name is passed; only the descriptors, the amf
	// namespace and the interface class.
	Utilities.collectNamespaces( object, namespaces, propDescs,
	    "http://namespace.raldevik.com/amf", IAppenderList.class );
    }

    public void deserializeContents( Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx )
	throws DeserializationException
    {
	deserializeContents( this, deser, children, valuesMap, dctx );
    }

    public static void deserializeContents( IAppenderList object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx )
	throws DeserializationException
    {
	// A null map is replaced with an empty one, so the framework never receives null here.
	if ( valuesMap == null )
	    valuesMap = Utilities.emptyMap();
	DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs,
	    "http://namespace.raldevik.com/amf", "AppenderListVersion", null, IAppenderList.class );
    }

    /**
     * Has no work to do after deserialization. Because clone calls it after copyFrom, any logic
     * added here also runs on every clone.
     */
    public void deserializationComplete()
	throws DeserializationException
    {
    }

    public DataClass clone( Deserializer deser, Map valuesMap )
        throws SerializationException
    {
	// Uses persistence state 1 when the caller gives none.
	return clone( this, deser, valuesMap, 1 );
    }

    public DataClass clone( Deserializer deser, Map valuesMap, int clonePersistenceState )
        throws SerializationException
    {
	return clone( this, deser, valuesMap, clonePersistenceState );
    }

    public static IAppenderList clone( IAppenderList object, Deserializer deser, Map valuesMap, int clonePersistenceState )
        throws SerializationException
    {
	// Without a Deserializer, the new object comes from Utilities.newInstance based on object.
	// With one, the Deserializer supplies the IAppenderList instance.
	IAppenderList newObj = ( IAppenderList ) ( deser == null ?
				       Utilities.newInstance( object, valuesMap ) :
				       deser.newInstance( IAppenderList.class, valuesMap ) );
	// Properties are copied before deserializationComplete runs, so the hook sees the filled
	// object.
	newObj.copyFrom( deser, valuesMap, object, clonePersistenceState );
	newObj.deserializationComplete();
	return newObj;
    }

    public void copyFrom( Deserializer deser, Map valuesMap, IAppenderList src, int clonePersistenceState )
	throws SerializationException
    {
        copyFrom( this, deser, valuesMap, src, clonePersistenceState );
    }

    public static void copyFrom( IAppenderList object, Deserializer deser, Map valuesMap, IAppenderList src, int clonePersistenceState )
	throws SerializationException
    {
	// Note the argument order: src comes first and the target object second in the Utilities call,
	// the reverse of this method's parameters.
	Utilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IAppenderList.class );
    }

    public QName getSchemaType()
    {
        // Returns the s_schemaType constant of the implemented interface, the same value that the
        // serializers pass to noGlobalElementForType.
        return s_schemaType;
    }
}
