/*
 * Describes a managed endpoint as a data object that IManagedEndpointList adds, finds and removes
 * by its location string, with on/off switches for dependency and message modes, a measurement
 * mode, a plain mode string and a list of operations.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IManagedEndpoint extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ManagedEndpoint");

	/**
	 * OnOff and MeasurementMode are typed values, whereas getMode returns a String, so the two
	 * kinds of mode cannot be swapped.
	 */
	public OnOff getDependencyMode();

	public void setDependencyMode(OnOff dependencyMode);

	public String getLocation();

	public void setLocation(String location);

	public MeasurementMode getMeasurementMode();

	public void setMeasurementMode(MeasurementMode measurementMode);

	public OnOff getMessageMode();

	public void setMessageMode(OnOff messageMode);

	public String getMode();

	public void setMode(String mode);

	public TypedList getOperation();

	public void setOperation(TypedList operation);

	public void copyFrom(Deserializer deserializer, Map map, IManagedEndpoint other, int mode) throws SerializationException;

}
