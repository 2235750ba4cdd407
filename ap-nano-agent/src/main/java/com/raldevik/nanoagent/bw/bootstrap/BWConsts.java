/*
 * Holds the strings the BW instrumentation uses as context and property keys, plus a few literal
 * values. Nearly every constant's value equals its own name. The exceptions are TIMER_TIME,
 * HTTP_USE_SSL, SOAP_SERVICE, SOAP_CONTEXT, SOAP_MESSAGE, SOAP_VERSION, the two FILETYPE_
 * constants and BW_JMS_PROTOCOL, so code that matches stored keys must use these constants rather
 * than retyping the names.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public class BWConsts {
	/**
	 *  context key about process model
	 */
	public final static String ASPECT_PROCESS_CONTEXT= "ASPECT_PROCESS_CONTEXT";
	public final static String INVOCATION_HANDLER= "INVOCATION_HANDLER";
	public final static String TARGET_PROCESS_NAME = "TARGET_PROCESS_NAME";
	/**
	 * The stored key is TIMER_NOW, not TIMER_TIME, so anything that reads the raw string must use
	 * that spelling.
	 */
	public final static String TIMER_TIME = "TIMER_NOW";
 	public final static String PROCESS_INPUT = "PROCESS_INPUT";
 	
	public final static String FILE_NAME = "FILE_NAME";
 	/**
 	 * The FROM_ keys are kept apart from FILE_NAME and FILE_LAST_MODIFIED, so a source file's name
 	 * and timestamp can sit next to the target's without overwriting them.
 	 */
 	public final static String FROM_FILE_NAME = "FROM_FILE_NAME";
	public final static String FILE_LAST_MODIFIED = "FILE_LAST_MODIFIED";
 	public final static String FROM_FILE_LAST_MODIFIED = "FROM_FILE_LAST_MODIFIED";
	
	public final static String CDI = "CDI";
	public final static String FILE_DIR = "FILE_DIR";
	
	/**
	 * These two hold lower-case type words rather than key names.
	 */
	public final static String FILETYPE_DIRECTORY = "directory";
	public final static String FILETYPE_FILE = "file";
	public final static String FILE_ACTION = "FILE_ACTION";
	public final static String FILE_OPERATION_INFO = "FILE_OPERATION_INFO";
	
	public static String FILE_PATTERN = "FILE_PATTERN";
	
	public static String ACTION_NAME = "ACTION_NAME";
	public final static String HTTP_HOST = "HTTP_HOST";
	public final static String HTTP_PORT = "HTTP_PORT";
	/**
	 * The key string is USE_SSL, without the HTTP_ prefix that the constant's name carries.
	 */
	public final static String HTTP_USE_SSL = "USE_SSL";
	
	public final static String HTTP_REQUEST_URI = "HTTP_REQUEST_URI";
	public final static String HTTP_METHOD = "HTTP_METHOD";
	public final static String HTTP_EVENT_REQUEST_PATH = "HTTP_EVENT_REQUEST_PATH";
	
	public final static String IS_SIGNAL_IN = "IS_SIGNAL_IN";
	public final static String SIGNAL_IN_ACTIVITY_NAME = "SIGNAL_IN_ACTIVITY_NAME";
	
	public final static String TRANSPORT_PROTOCAL = "TRANSPORT_PROTOCAL";

	public final static String JMS_MESSAGE_ID = "JMS_MESSAGE_ID";
	public final static String JMS_MESSAGE_CONTENT = "JMS_MESSAGE_CONTENT";
	public final static String JMS_URL = "JMS_URL";
	public final static String JMS_DESTINAMTION_NAME = "JMS_DESTINAMTION_NAME";
	public final static String JMS_MESSAGE_TYPE = "JMS_MESSAGE_TYPE";
	
	/**
	 * These four use short mixed-case values, not upper-case names, so they must be matched
	 * exactly as written here.
	 */
	public final static String SOAP_SERVICE = "Service";
	public final static String SOAP_CONTEXT = "Context";
	
	public final static String SOAP_MESSAGE = "SoapMessage";
	public final static String SOAP_VERSION = "SoapVersion";
	public final static String JOB_INTROSPECTOR = "JOB_INTROSPECTOR";
	
	public final static String SERVICE_NAME = "SERVICE_NAME";
	public final static String SERVICE_NAMESPACE = "SERVICE_NAMESPACE";
	public final static String PORT_TYPE_NAME = "PORT_TYPE_NAME";
	public final static String OPERATION_NAME = "OPERATION_NAME";
	public final static String OPERATION_NAMESPACE = "OPERATION_NAMESPACE";
	public final static String SOAP_ACTION = "SOAP_ACTION";
	public final static String SERVICE_URL = "SERVICE_URL";
	
	public final static String SOAP_OUTPUT_MESSAGE = "SOAP_OUTPUT_MESSAGE";
	public final static String SOAP_INPUT_MESSAGE = "SOAP_INPUT_MESSAGE";
	public final static String IS_SOAP_OVER_JMS = "IS_SOAP_OVER_JMS";
	public final static String IS_FAULT_MESSAGE = "IS_FAULT_MESSAGE";
	
	/**
	 * Holds a binding namespace URI rather than a lookup key.
	 */
	public final static String BW_JMS_PROTOCOL = "http://www.tibco.com/namespaces/ws/2004/soap/binding/JMS";
}
