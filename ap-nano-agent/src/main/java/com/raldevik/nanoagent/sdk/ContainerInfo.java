/*
 * Serializable JAXB bean describing a runtime container: a base address plus optional descriptive
 * strings such as info, vendor, technology, operating system name and version, and administrator
 * and config URLs. Each property is a plain getter/setter pair with no checks, so any value, null
 * included, is stored as given.
 */
package com.raldevik.nanoagent.sdk;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class ContainerInfo implements Serializable {

	/**
	 * Explicit serialization version id that Java serialization compares when reading instances
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private String baseAddress;
	private String info;
	private String vendor;
	private String administratorUrl;
	private String technology;
	private String osName;
	private String osVersion;
	private String configUrl;

	/**
	 * The only property marked required for XML binding; every other getter here allows its
	 * element to be absent.
	 */
	@XmlElement(required=true)
	public String getBaseAddress() {
		return baseAddress;
	}
	public void setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
	}

	@XmlElement(required=false)
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}

	@XmlElement(required=false)
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	@XmlElement(required=false)
	public String getAdministratorUrl() {
		return administratorUrl;
	}
	public void setAdministratorUrl(String administratorUrl) {
		this.administratorUrl = administratorUrl;
	}

	@XmlElement(required=false)
	public String getTechnology() {
		return technology;
	}
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	@XmlElement(required=false)
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}

	@XmlElement(required=false)
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	@XmlElement(required=false)
	public String getConfigUrl() {
		return configUrl;
	}
	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
}
