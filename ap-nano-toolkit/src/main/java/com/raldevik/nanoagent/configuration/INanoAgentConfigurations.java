/*
 * Gathers at one level the appender list, extension properties, logger settings, the servlet and
 * Jaxrs observers, observed containers, policy ID and name, a mode string and a raw list of agent
 * configurations, along with a version number and a last-updated time.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface INanoAgentConfigurations extends DataClass

{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "NanoAgentConfigurations");

	public IAppenderList getAppenderList();

	public void setAppenderList(IAppenderList appenderList);

	public IExtensionProps getExtensionProps();

	public void setExtensionProps(IExtensionProps extensionProps);

	public IJaxrsObserver getJaxrsObserver();

	public void setJaxrsObserver(IJaxrsObserver jaxrsObserver);

	/**
	 * The last-updated time exists both as a primitive long and as a separate string property, and
	 * this interface does not tie one to the other.
	 */
	public long getLastUpdated();

	public void setLastUpdated(long lastUpdated);

	public String getLastUpdatedString();

	public void setLastUpdatedString(String lastUpdatedString);

	public ILogger getLogger();

	public void setLogger(ILogger logger);

	public String getMode();

	public void setMode(String mode);

	public TypedList getNanoAgentConfiguration();

	public void setNanoAgentConfiguration(TypedList nanoAgentConfiguration);

	public IObservedContainerList getObservedContainers();

	public void setObservedContainers(IObservedContainerList observedContainers);

	public String getPolicyID();

	public void setPolicyID(String policyID);

	public String getPolicyName();

	public void setPolicyName(String policyName);

	public IServletObserver getServletObserver();

	public void setServletObserver(IServletObserver servletObserver);

	/**
	 * Boxed Integer, so the version may be null where the primitive lastUpdated cannot.
	 */
	public Integer getVersion();

	public void setVersion(Integer version);

	public void copyFrom(Deserializer deserializer, Map map, INanoAgentConfigurations other, int mode) throws SerializationException;

}
