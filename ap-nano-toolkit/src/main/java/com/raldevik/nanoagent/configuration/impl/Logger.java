/*
 * Holds a logger configuration of four string properties (level, log file, log file count and log
 * file size) and connects them to the generic SOA data-class machinery. Each property has a
 * descriptor in propDescs whose id matches the index used by the get/set dispatch switches, so
 * Utilities and DeserializationUtilities can read and write fields by number. Every serialize,
 * namespace, deserialize and copy entry point is an instance method that forwards this to a static
 * overload taking any ILogger. That overload hands propDescs, the amf namespace and the
 * "LoggerVersion" name to the shared utilities. Cloning creates a fresh ILogger, copies the
 * properties into it, then calls its deserializationComplete hook.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.ILogger;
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

public class Logger extends DataClassBase implements ILogger {
    /**
     * Backs descriptor id 0, the only descriptor with a null namespace and flags 9.
     */
    private String _level;
    /**
     * This field and the next two back descriptor ids 1 to 3, each qualified by the amf namespace.
     */
    private String _logFile;
    private String _logFileCount;
    private String _logFileSize;

    /**
     * Neither constructor assigns a field, so a new Logger has all four properties null until
     * setters, deserialization or copyFrom fill them; valuesMap is not read in this body.
     */
    public Logger(Map valuesMap) { }
    /**
     * Delegates with Utilities.emptyMap() so both constructors take the same path.
     */
    public Logger() { this( Utilities.emptyMap() ) ; }

    
                
            
        public String getLevel() { return _level; }
    
        
        /**
         * Setters store the value exactly as given with no checks, so null and any text are kept;
         * count and size are held as strings and never parsed into numbers here.
         */
        public void setLevel(String theLevel) { _level = theLevel; }
        
    
                
            
        public String getLogFile() { return _logFile; }
    
        
        public void setLogFile(String theLogFile) { _logFile = theLogFile; }
        
    
                
            
        public String getLogFileCount() { return _logFileCount; }
    
        
        public void setLogFileCount(String theLogFileCount) { _logFileCount = theLogFileCount; }
        
    
                
            
        public String getLogFileSize() { return _logFileSize; }
    
        
        public void setLogFileSize(String theLogFileSize) { _logFileSize = theLogFileSize; }
        
    

    
    /**
     * Shared by every serialize, collect, deserialize and copy call below. The id argument is the
     * index the utilities pass to getSOAProperty and setSOAProperty, so changing an id also needs
     * the matching switch case changed.
     */
    private static SOAPropertyDescriptor[] propDescs =
    {
        // _logFile
            new  SOAPropertyDescriptor( new  QName( "http://namespace.raldevik.com/amf", "logFile" ), "logFile", null,                                                                                                                     /*index*/ 8, /*id*/ 1, /*flags*/ 0, /*fieldName*/ "logFile", /*targetNamespace*/ "http://namespace.raldevik.com/amf" ),
        // _logFileCount
            new  SOAPropertyDescriptor( new  QName( "http://namespace.raldevik.com/amf", "logFileCount" ), "logFileCount", null,                                                                                                                     /*index*/ 8, /*id*/ 2, /*flags*/ 0, /*fieldName*/ "logFileCount", /*targetNamespace*/ "http://namespace.raldevik.com/amf" ),
        // _logFileSize
            new  SOAPropertyDescriptor( new  QName( "http://namespace.raldevik.com/amf", "logFileSize" ), "logFileSize", null,                                                                                                                     /*index*/ 8, /*id*/ 3, /*flags*/ 0, /*fieldName*/ "logFileSize", /*targetNamespace*/ "http://namespace.raldevik.com/amf" ),
            
        // level is written as an XML attribute
        new  SOAPropertyDescriptor( new  QName( null, "level" ), "level", null, /*index*/ 8, /*id*/ 0, /*flags*/ 9, /*fieldName*/ "level", /*targetNamespace*/ null )
    };

    /**
     * Returns a property value by descriptor id when the request is made in terms of ILogger, for
     * example index 2 with ILogger.class returns getLogFileCount(); any other class goes to
     * DataClassBase so superclass properties still resolve.
     */
    public @Override Object                 getSOAProperty( int index, Class clazz, PropertyDataHolder holder, boolean forSDI )
    {
        // Class objects are compared by identity, so only ILogger.class itself takes the local
        // switch.
        if( clazz != ILogger.class ) return super.getSOAProperty( index, clazz, holder, forSDI );
        switch( index )
        {
                            case 0:
                return getLevel();
            
            case 1:
                return getLogFile();
            
            case 2:
                return getLogFileCount();
            
            case 3:
                return getLogFileSize();
            
        	// Ids outside 0 to 3 are reported through Utilities.unknownProperty, and null is
        	// returned.
        	default:
        		Utilities.unknownProperty( index, clazz );
        		return null;
        }
    }

    /**
     * Mirror of getSOAProperty for writes, using the same id-to-field mapping.
     */
    public @Override void                  setSOAProperty( int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI )
    {
        if( clazz != ILogger.class ) { super.setSOAProperty( index, clazz, holder, value, forSDI ); return; }
        switch( index )
        {
                            case 0:
                // The value is cast to String, so a non-String value for any of the four ids
                // raises ClassCastException.
                setLevel( (String)value );
                break;
            
            case 1:
                setLogFile( (String)value );
                break;
            
            case 2:
                setLogFileCount( (String)value );
                break;
            
            case 3:
                setLogFileSize( (String)value );
                break;
            
        	// Ids outside 0 to 3 are reported through Utilities.unknownProperty and nothing is
        	// stored.
        	default:
        		Utilities.unknownProperty( index, clazz );
        }
    }

    /**
     * No Logger property is a data class, so for ILogger every index is reported as unknown and
     * null is returned; other classes still reach the superclass.
     */
    public @Override Object                 getSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, boolean forSDI ) throws TypeNotFoundException
    {
        if( clazz != ILogger.class ) return super.getSOAPropertyAsDataClass( index, clazz, holder, forSDI );
        switch( index )
        {
            
	        default:
		        Utilities.unknownProperty( index, clazz );
		        return null;
        }
    }

    /**
     * As with the getter above, no ILogger index is a data-class property, so every one is
     * reported as unknown.
     */
    public @Override void                  setSOAPropertyAsDataClass( int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI )
    {
        if( clazz != ILogger.class ) { super.setSOAPropertyAsDataClass( index, clazz, holder, value, forSDI ); return; }
        switch( index )
        {
            
	        default:
		        Utilities.unknownProperty( index, clazz );
        }
    }

    /**
     * Builds the element for this object under parent, named by tagUri and tagLocal. A null
     * tagLocal is first passed to Utilities.noGlobalElementForType with this type's schema name.
     */
    public @Override Element                serializeFragment( Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal ) throws SerializationException
    {
        if( tagLocal == null ) Utilities.noGlobalElementForType( ILogger.s_schemaType );
        return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal );
    }

    public @Override void                  serializeContents( Element element, NamespaceGenerator namespaces ) throws SerializationException { serializeContents( this, element, namespaces ); }
    /**
     * Takes any ILogger rather than this class, so another implementation can be written with this
     * descriptor table.
     */
    public static      void                  serializeContents( ILogger object, Element element, NamespaceGenerator namespaces ) throws SerializationException
    {
        Utilities.serializeContents( object, element, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", ILogger.class );
    }

    public @Override void                  serializeFragmentToString( XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag ) throws SerializationException
    {
        // Same null tagLocal check as serializeFragment, applied before the string writer runs.
        if( tagLocal == null ) Utilities.noGlobalElementForType( ILogger.s_schemaType );
        Utilities.serializeFragmentToString( this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag );
    }

    public @Override void                  serializeContentsToString( XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException { serializeContentsToString( this, creator, namespaces ); }
    
	public @Override void					serializeAttributesToString( XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException { serializeAttributesToString( this, creator, namespaces ); }
	/**
	 * Differs from the static serializeContentsToString below only by passing true, not false, as
	 * the first argument to Utilities.serializeContentsToString.
	 */
	public static      void					serializeAttributesToString( ILogger object, XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
    {
        Utilities.serializeContentsToString( true, object, creator, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", ILogger.class );
    }

	public static      void                  serializeContentsToString( ILogger object, XMLCreator creator, NamespaceGenerator namespaces ) throws SerializationException
    {
        Utilities.serializeContentsToString( false, object, creator, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", ILogger.class );
    }

	/**
	 * Fast Infoset counterpart of serializeFragmentToString, with the same null tagLocal check
	 * first.
	 */
	public void                  serializeFragmentToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag ) throws SerializationException, IOException
    {
        if( tagLocal == null ) Utilities.noGlobalElementForType( ILogger.s_schemaType );
        Utilities.serializeFragmentToFI( this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag );
    }

    public void                  serializeContentsToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
    {
    	serializeContentsToFI(  this, fiss, namespaces );
    }

    public void                  serializeAttributesToFI( FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
    {
    	serializeAttributesToFI( this, fiss, namespaces );
    }
    
	/**
	 * Like the string pair, attributes and contents differ only in the leading true or false
	 * handed to Utilities.serializeContentsToFI.
	 */
	public static void                  serializeAttributesToFI( ILogger object, FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI( true, object, fiss, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", ILogger.class );
    }
    public static void                  serializeContentsToFI( ILogger object, FastInfosetSerializer fiss, NamespaceGenerator namespaces ) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI( false, object, fiss, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", ILogger.class );
    }

    public @Override void                  collectNamespaces( NamespaceGenerator namespaces )
    {
        collectNamespaces( this, namespaces );
    }
    /**
     * Passes the descriptor table and amf namespace; unlike the serialize and deserialize calls it
     * passes no "LoggerVersion" name.
     */
    public static      void                  collectNamespaces( ILogger object, NamespaceGenerator namespaces )
    {
        Utilities.collectNamespaces( object, namespaces, Logger.propDescs, "http://namespace.raldevik.com/amf", ILogger.class );
    }

    public @Override void                  deserializeContents( Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx ) throws DeserializationException
    {
        deserializeContents( this, deser, children, valuesMap, dctx );
    }
    /**
     * A null valuesMap is replaced by an empty map, so the shared deserializer never receives null
     * for it.
     */
    public static      void                  deserializeContents( ILogger object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx ) throws DeserializationException
    {
        if( valuesMap == null ) valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, Logger.propDescs, "http://namespace.raldevik.com/amf", "LoggerVersion", null, ILogger.class );
    }

    /**
     * Logger needs no post-processing; clone still calls this hook on the new object.
     */
    public @Override void        deserializationComplete() throws DeserializationException { }

    /**
     * The two-argument form fixes clonePersistenceState at 1.
     */
    public @Override DataClass   clone( Deserializer deser, Map valuesMap ) throws SerializationException { return Logger.clone( this, deser, valuesMap, 1 ); }
    public @Override DataClass   clone( Deserializer deser, Map valuesMap, int clonePersistenceState ) throws SerializationException { return Logger.clone( this, deser, valuesMap, clonePersistenceState ); }
    
    /**
     * With no deserializer, Utilities.newInstance builds the new object from the source; otherwise
     * deser creates an ILogger. copyFrom runs before deserializationComplete so the hook sees the
     * copied values.
     */
    public static      ILogger  clone( ILogger object, Deserializer deser, Map valuesMap, int clonePersistenceState ) throws SerializationException
    {
        ILogger newObj = (ILogger)(( deser == null ) ? Utilities.newInstance( object, valuesMap ) : deser.newInstance( ILogger.class, valuesMap ));
        newObj.copyFrom( deser, valuesMap, object, clonePersistenceState );
        newObj.deserializationComplete();
        return newObj;
    }

    public @Override void        copyFrom( Deserializer deser, Map valuesMap, ILogger src, int clonePersistenceState ) throws SerializationException { copyFrom( this, deser, valuesMap, src, clonePersistenceState ); }
    public static      void        copyFrom( ILogger object, Deserializer deser, Map valuesMap, ILogger src, int clonePersistenceState ) throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's object and src parameters.
        Utilities.copyFrom( src, object, deser, Logger.propDescs, valuesMap, clonePersistenceState, null, ILogger.class );
    }

    /**
     * The same ILogger.s_schemaType is used by the null tagLocal checks in the fragment
     * serializers.
     */
    public @Override QName       getSchemaType() { return ILogger.s_schemaType; }
}
