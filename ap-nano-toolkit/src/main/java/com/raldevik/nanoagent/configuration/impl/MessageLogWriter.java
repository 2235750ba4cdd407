/*
 * Holds the settings of a message log writer: five String properties (logAccess, logLocation,
 * logName, logWriterImplClass, syncEverySoManyEntries) and two nested objects (extension
 * properties and SSL configuration). These are wired into the generic SOAP data-class machinery of
 * DataClassBase and Utilities. The static propDescs table describes every property, and its index
 * numbers match the switch cases in getSOAProperty and setSOAProperty, which is how the generic
 * code reads and writes a field by number. Each serialization, namespace, deserialization and copy
 * method has an instance form that passes this to a static twin, so any IMessageLogWriter can be
 * handled with the same table. clone creates a new instance, copies into it, then calls
 * deserializationComplete, in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IExtensionProps;
import com.raldevik.nanoagent.configuration.IMessageLogWriter;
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

public class MessageLogWriter extends DataClassBase implements
		com.raldevik.nanoagent.configuration.IMessageLogWriter
{

	/**
	 * Nested object property; it and sslConfiguration are the only two entries in propDescs that
	 * carry the amf namespace and a class, and it answers to index 0.
	 */
	private IExtensionProps _extensionProps;
	/**
	 * Like the other String fields, stored exactly as given with no parsing or checks, so null and
	 * empty values pass through the setters unchanged.
	 */
	private String _logAccess;
	private String _logLocation;
	private String _logName;
	private String _logWriterImplClass;
	private ISslConfiguration _sslConfiguration;
	/**
	 * Kept as text, not a number; any conversion happens wherever the value is read, not here.
	 */
	private String _syncEverySoManyEntries;

	public MessageLogWriter( Map valuesMap )
	{
	}

	public MessageLogWriter()
	{
		// Hands an empty map to the other constructor so both constructors share one path.
		this( Utilities.emptyMap() );
	}

	public IExtensionProps getExtensionProps()
	{
		return _extensionProps;
	}

	public void setExtensionProps(
		com.raldevik.nanoagent.configuration.IExtensionProps  theExtensionProps )
	{
		_extensionProps = theExtensionProps;
	}

	public String getLogAccess()
	{
		return _logAccess;
	}

	public void setLogAccess( String  theLogAccess )
	{
		_logAccess = theLogAccess;
	}

	public String getLogLocation()
	{
		return _logLocation;
	}

	public void setLogLocation( String  theLogLocation )
	{
		_logLocation = theLogLocation;
	}

	public String getLogName()
	{
		return _logName;
	}

	public void setLogName( String  theLogName )
	{
		_logName = theLogName;
	}

	public String getLogWriterImplClass()
	{
		return _logWriterImplClass;
	}

	public void setLogWriterImplClass( String  theLogWriterImplClass )
	{
		_logWriterImplClass = theLogWriterImplClass;
	}

	public ISslConfiguration getSslConfiguration()
	{
		return _sslConfiguration;
	}

	public void setSslConfiguration(
		com.raldevik.nanoagent.configuration.ISslConfiguration  theSslConfiguration )
	{
		_sslConfiguration = theSslConfiguration;
	}

	public String getSyncEverySoManyEntries()
	{
		return _syncEverySoManyEntries;
	}

	public void setSyncEverySoManyEntries(
		String  theSyncEverySoManyEntries )
	{
		_syncEverySoManyEntries = theSyncEverySoManyEntries;
	}


	/**
	 * Table read by every serialization, namespace, deserialization and copy helper below. The
	 * fifth constructor argument of each entry is the index used by getSOAProperty and
	 * setSOAProperty; for example, logName carries 3, and case 3 calls getLogName. The array order
	 * differs from that numbering, so adding or renaming a property means keeping the entry, its
	 * index and both switch statements in step.
	 */
	private static SOAPropertyDescriptor[] propDescs = {
		new SOAPropertyDescriptor(
			new QName( "http://namespace.raldevik.com/amf", "extensionProps" ),
			"extensionProps",
			IExtensionProps.class,
			20,
			0,
			1,
			"extensionProps",
			"http://namespace.raldevik.com/amf" ),
		new SOAPropertyDescriptor(
			new QName( "http://namespace.raldevik.com/amf", "sslConfiguration" ),
			"sslConfiguration",
			ISslConfiguration.class,
			20,
			5,
			1,
			"sslConfiguration",
			"http://namespace.raldevik.com/amf" ),
		new SOAPropertyDescriptor(
			new QName( null, "syncEverySoManyEntries" ),
			"syncEverySoManyEntries",
			null,
			8,
			6,
			9,
			"syncEverySoManyEntries",
			null ),
		new SOAPropertyDescriptor(
			new QName( null, "logAccess" ),
			"logAccess",
			null,
			8,
			1,
			9,
			"logAccess",
			null ),
		new SOAPropertyDescriptor(
			new QName( null, "logLocation" ),
			"logLocation",
			null,
			8,
			2,
			9,
			"logLocation",
			null ),
		new SOAPropertyDescriptor(
			new QName( null, "logName" ),
			"logName",
			null,
			8,
			3,
			9,
			"logName",
			null ),
		new SOAPropertyDescriptor(
			new QName( null, "logWriterImplClass" ),
			"logWriterImplClass",
			null,
			8,
			4,
			9,
			"logWriterImplClass",
			null )
	};



		public Object getSOAProperty(int index,Class clazz,PropertyDataHolder holder,boolean forSDI )
		{
		// Dispatches by index only when clazz is exactly IMessageLogWriter.class, an identity
		// test; any other class value, including a subtype's, is handed to DataClassBase instead.
		if(clazz != IMessageLogWriter.class) return super.getSOAProperty(index,clazz,holder,forSDI);
		switch( index )
		{
		case 0:
			return getExtensionProps();
		case 1:
			return getLogAccess();
		case 2:
			return getLogLocation();
		case 3:
			return getLogName();
		case 4:
			return getLogWriterImplClass();
		case 5:
			return getSslConfiguration();
		case 6:
			return getSyncEverySoManyEntries();
		default:
			// An index outside 0 to 6 is reported through Utilities.unknownProperty; if that call
			// returns, control falls out of the switch and the method yields null.
			Utilities.unknownProperty(index,clazz);
		}
		return null;
		}

		public void setSOAProperty(int index,Class clazz,PropertyDataHolder holder,Object newValue,boolean forSDI )
		{
		// Same class test as getSOAProperty. The casts below throw ClassCastException when
		// newValue has the wrong type, while a null value passes the cast and is stored.
		if(clazz != IMessageLogWriter.class) { super.setSOAProperty(index,clazz,holder,newValue,forSDI); return; }
		switch( index )
		{
		case 0:
			setExtensionProps((IExtensionProps)newValue);
			break;
		case 1:
			setLogAccess((String)newValue);
			break;
		case 2:
			setLogLocation((String)newValue);
			break;
		case 3:
			setLogName((String)newValue);
			break;
		case 4:
			setLogWriterImplClass((String)newValue);
			break;
		case 5:
			setSslConfiguration((ISslConfiguration)newValue);
			break;
		case 6:
			setSyncEverySoManyEntries((String)newValue);
			break;
		default:
			Utilities.unknownProperty(index,clazz);
		}
	}

	/**
	 * Internal call for SOAP properties of DataClass type.
	 */
	public Object getSOAPropertyAsDataClass(int index,Class clazz,PropertyDataHolder holder,boolean forSDI ) throws TypeNotFoundException
	{
		// No property of this class is read through this path, so every index that reaches the
		// switch goes to Utilities.unknownProperty, and null is returned if that call returns.
		if(clazz != IMessageLogWriter.class) return super.getSOAPropertyAsDataClass(index,clazz,holder,forSDI);
		switch( index )
		{
		default:
			Utilities.unknownProperty(index,clazz);
		}
		return null;
	}

	public void setSOAPropertyAsDataClass(int index,Class clazz,PropertyDataHolder holder,Object newValue,boolean forSDI )
	{
		// Like the getter above, this level accepts no index at all; only other classes get past
		// the test, through the superclass.
		if(clazz != IMessageLogWriter.class) { super.setSOAPropertyAsDataClass(index,clazz,holder,newValue,forSDI); return; }
		switch( index )
		{
		default:
			Utilities.unknownProperty(index,clazz);
		}
	}

	public Element serializeFragment( Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal ) throws SerializationException
	{
		// Check if it needs to be root element and it is not
		if ( tagLocal == null ) Utilities.noGlobalElementForType( s_schemaType );

		// The actual element building is done by Utilities, which is given this object and the
		// caller's namespace generator and tag.
		return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal );
	}

	public void serializeContents( Element element , NamespaceGenerator namespaces ) throws SerializationException
	{
		serializeContents(  this, element , namespaces );
	}

	public static void serializeContents( IMessageLogWriter object, Element element , NamespaceGenerator namespaces ) throws SerializationException
	{
		// The static form lets any IMessageLogWriter implementation be written with this class's
		// descriptor table, the amf namespace and the MessageLogWriterVersion name.
		Utilities.serializeContents( object, element , namespaces, propDescs, "http://namespace.raldevik.com/amf", "MessageLogWriterVersion", IMessageLogWriter.class);
	}

	public void serializeFragmentToString( XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag ) throws SerializationException
	{
		// Check if it needs to be root element and it is not
		if ( tagLocal == null ) Utilities.noGlobalElementForType( s_schemaType );

		Utilities.serializeFragmentToString( this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag );
	}

	public void serializeContentsToString( XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
	{
		serializeContentsToString( this, creator, namespaces );
	}

	public void serializeAttributesToString( XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
	{
		serializeAttributesToString( this, creator, namespaces );
	}

	public static void serializeAttributesToString( IMessageLogWriter object, XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
	{
		// Shares one Utilities routine with serializeContentsToString; the leading true here,
		// against false there, is the only difference between the attribute and content passes.
		Utilities.serializeContentsToString( true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "MessageLogWriterVersion", IMessageLogWriter.class);
	}

	public static void serializeContentsToString( IMessageLogWriter object, XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
	{
		Utilities.serializeContentsToString( false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "MessageLogWriterVersion", IMessageLogWriter.class);
	}

	public void serializeFragmentToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag ) throws SerializationException, IOException
	{
		// Check if it needs to be root element and it is not
		if ( tagLocal == null ) Utilities.noGlobalElementForType( s_schemaType );

		Utilities.serializeFragmentToFI( this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag );
	}

	public void serializeContentsToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
	{
		serializeContentsToFI( this, fiss, namespaces );
	}

	public void serializeAttributesToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
	{
		serializeAttributesToFI( this, fiss, namespaces );
	}

	public static void serializeAttributesToFI( IMessageLogWriter object, FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
	{
		// Paired with serializeContentsToFI exactly as the string forms are paired: only the first
		// boolean differs.
		Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs,"http://namespace.raldevik.com/amf", "MessageLogWriterVersion", IMessageLogWriter.class);
	}

	public static void serializeContentsToFI( IMessageLogWriter object, FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
	{
		Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "MessageLogWriterVersion", IMessageLogWriter.class);
	}

	public void collectNamespaces( NamespaceGenerator namespaces )
	{
		collectNamespaces( this, namespaces );
	}

	public static void collectNamespaces( IMessageLogWriter object, NamespaceGenerator namespaces )
	{
		// Registers namespaces from propDescs with the generator; unlike the serializers, no
		// version name is passed.
		Utilities.collectNamespaces( object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IMessageLogWriter.class );
	}

	public void deserializeContents(Deserializer deser,ChildIterator children,Map valuesMap,DeserializationContext dctx) throws DeserializationException
	{
		deserializeContents( this, deser, children, valuesMap, dctx );
	}

	public static void deserializeContents( IMessageLogWriter object, Deserializer deser,ChildIterator children,Map valuesMap,DeserializationContext dctx) throws DeserializationException
	{
		// A null map is replaced with an empty one, so the shared deserializer always receives a
		// map.
		if( valuesMap == null ) valuesMap = Utilities.emptyMap();

		DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "MessageLogWriterVersion", null, IMessageLogWriter.class );
	}

	/**
	 * Left empty, yet clone calls it on every new copy after copyFrom, so any work placed here
	 * runs once all fields are set.
	 */
	public void deserializationComplete() throws DeserializationException
	{
	}

	public DataClass clone(Deserializer deser,Map valuesMap) throws SerializationException
	{
		// The two-argument form fixes clonePersistenceState at 1.
		return clone( this, deser, valuesMap, 1 );
	}

	public DataClass clone(Deserializer deser,Map valuesMap,int clonePersistenceState) throws SerializationException
	{
		return clone( this, deser, valuesMap, clonePersistenceState );
	}

	public static IMessageLogWriter clone( IMessageLogWriter object, Deserializer deser,Map valuesMap,int clonePersistenceState) throws SerializationException
	{
		// Without a Deserializer, the copy is made by Utilities.newInstance from the source
		// object; with one, the Deserializer picks the implementation for the IMessageLogWriter
		// interface, so the result need not be a MessageLogWriter.
		IMessageLogWriter newObj = (IMessageLogWriter)( deser == null ? Utilities.newInstance( object, valuesMap ) : deser.newInstance( IMessageLogWriter.class, valuesMap ) );
		// Fields are copied before deserializationComplete runs, so the hook sees a filled object;
		// swapping these two calls would run it on an empty one.
		newObj.copyFrom( deser, valuesMap, object, clonePersistenceState );
		newObj.deserializationComplete();
		return newObj;
	}

	public void copyFrom( Deserializer deser,Map valuesMap,IMessageLogWriter src,int clonePersistenceState) throws SerializationException
	{
		copyFrom( this, deser, valuesMap, src, clonePersistenceState );
	}

	public static void copyFrom( IMessageLogWriter object, Deserializer deser,Map valuesMap,IMessageLogWriter src,int clonePersistenceState) throws SerializationException
	{
		// Utilities.copyFrom takes the source first and the target second, the reverse of this
		// method's own parameter order; mixing them up would copy in the wrong direction.
		Utilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IMessageLogWriter.class);
	}

	public QName getSchemaType()
	{

		// The same s_schemaType that the serializeFragment methods report when asked to write a
		// root element.
		return s_schemaType;
	}

}
