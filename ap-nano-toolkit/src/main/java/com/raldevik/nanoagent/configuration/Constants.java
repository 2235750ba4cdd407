/*
 * Groups string constants used across the configuration code: mode names built from a component
 * prefix and a suffix such as ALL, FIRST, BUSINESS or NONE, the three configuration scope names,
 * and two configuration key names.
 */
package com.raldevik.nanoagent.configuration;

public final class Constants
{
	/**
	 * Private and empty, so no instance can be made; the class only holds static fields.
	 */
	private Constants()
	{
	}
	
    
    /**
     * Each model value joins the component prefix and the mode with a hyphen; for example, EJB
     * with ALL gives EJB-ALL.
     */
    public static final String  EJB_WAVETOP_MODEL_ALL       = "EJB-ALL";
    public static final String  EJB_WAVETOP_MODEL_FIRST     = "EJB-FIRST";
    public static final String  EJB_WAVETOP_MODEL_BUSINESS  = "EJB-BUSINESS";
    public static final String  EJB_WAVETOP_MODEL_NONE      = "EJB-NONE";
    public static final String  SOA_WAVETOP_MODEL_ALL       = "SOA-ALL";
    public static final String  SOA_WAVETOP_MODEL_FIRST     = "SOA-FIRST";
    public static final String  OSB_WAVETOP_MODEL_ALL       = "OSB-ALL";
    public static final String  OSB_WAVETOP_MODEL_FIRST     = "OSB-FIRST";
    public static final String  JMS_WAVETOP_MODEL_ALL       = "JMS-ALL";
    public static final String  JMS_WAVETOP_MODEL_FIRST     = "JMS-FIRST";
    public static final String  BI_WAVETOP_MODEL_ALL        = "BI-ALL";
    public static final String  BI_WAVETOP_MODEL_FIRST      = "BI-FIRST";
    public static final String  CONFIG_FRIENDLY_NAME   		= "configFriendlyName";
    public static final String  CONFIG_LABEL_NAME_GLOBAL   	= "DEFAULT_CONFIG";
    public static final String	CONFIG_SCOPE_LABEL			= "LABEL";
    public static final String	CONFIG_SCOPE_ADDRESS		= "ADDRESS";
    public static final String	CONFIG_SCOPE_GLOBAL			= "GLOBAL";
    /**
     * These values carry the longer prefix JAXRS-SUB, which sets them apart from the other model
     * strings.
     */
    public static final String  JAXRS_SUB_WAVETOP_MODEL_ALL       = "JAXRS-SUB-ALL";
    public static final String  JAXRS_SUB_WAVETOP_MODE_FIRST      = "JAXRS-SUB-FIRST";
    public static final String  JAXRS_SUB_WAVETOP_MODE_NONE       = "JAXRS-SUB-NONE";
}
