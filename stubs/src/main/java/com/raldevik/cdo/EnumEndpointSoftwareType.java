// Stand-in for the common data objects' endpoint software types.
package com.raldevik.cdo;

public enum EnumEndpointSoftwareType {
	JAXRPC, JWS, AXISWSDD, JAXWS, JMS, JDBC, EJB, RMI, ASPNET, OSB, OSB_BUSINESS_SERVICE, OSB_PROXY_SERVICE,
	BIZTALK_RECEIVE, BIZTALK_SEND, SOA_SUITEBPEL
}
