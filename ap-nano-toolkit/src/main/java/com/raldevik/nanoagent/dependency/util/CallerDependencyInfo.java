/*
 * Holds one caller's identity (endpoint, service, operation, protocols and interaction) plus
 * tracking data such as start time, message and request ids, user, session, a config object and a
 * property bag, and converts it to and from pipe-delimited strings. There are three string pairs.
 * dehydrate and rehydrate carry 12 positional fields, including a filler dash and
 * waveTopModeCount. dehydrateEx and rehydrateEx carry 16 fields, with null written as the text
 * null. deflate and inflate carry 17 fields followed by name=value;; attributes. Each reader must
 * take tokens in exactly the order its writer appends them, and equality and hashing use only six
 * routing fields.
 */
package com.raldevik.nanoagent.dependency.util;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The CallerDependencyInfo class represents the caller in
 * in a dependency.
 *
 */
public class CallerDependencyInfo implements Serializable
{
	// UNIQUE and final to INTERACTION
	private final String interactionId;
	private final String operationName;
	private final String operationNamespace;
	private final String serviceName;
	private final String serviceNamespace;
	/**
	 * endpointLocation, transportProtocol and applicationProtocol are not final like the identity
	 * fields above, but only endpointLocation has a setter.
	 */
	private String endpointLocation;
	private String transportProtocol;
	private String applicationProtocol;

	// internal Libra properties
    private String genreId;

    /**
     * Held weakly so that a caller left on a stack does not keep the pushing thread from being
     * garbage collected; DependencyStack.addCaller fills it.
     */
    private WeakReference pushedThread;
    /**
     * Set only through the protected setPushedThreadId; DependencyStack.addCaller records the
     * thread reference but not this id.
     */
    private long pushedThreadId;

    /**
     * Every string form carries this: as a decimal string in dehydrate and deflate, and as an
     * appended long in dehydrateEx.
     */
    private long startTime;

    private String msgId;
    private String endpointGenre;
    private String ecid;
    private String rid;
    private String userId = null;
    private String sessionId = null;

    // property bag
	private Map attributes;

	//
	// The waveTopModeCount variable is carried through dehydrate/deflate
	// and their inverses, and copied into new instances.
	//
	private int waveTopModeCount = 0;

	/*
	 * CallerDependencyInfo Dehydrate String Format
	 *
	 * The following fields are delimited using a pipe character (|)
	 *
	 * endpointLocation:
	 * serviceName:
	 * serviceNamespace:
	 * operationNamespace:
	 * -
	 * operationName:
	 * applicationProtocol:
	 * transportProtocol:
	 * interactionId:
	 * genreId:
	 * startTime:
	 * waveTopModeCount:
	 */
    private static final String fmt = "{0}|{1}|{2}|{3}|{4}|{5}|{6}|{7}";
    /**
     * Twelve placeholders in the order the rehydrating constructor reads them; slot {4} always
     * receives the filler dash.
     */
    private static final String hydrateFormat = "{0}|{1}|{2}|{3}|{4}|{5}|{6}|{7}|{8}|{9}|{10}|{11}";

    // constructor when initially populating the CallerDependencyInfo
	public CallerDependencyInfo(
			String interactionId,
			String operationName,
			String operationNamespace,
			String serviceName,
			String serviceNamespace,
			String location,
			String transportProtocol,
			String applicationProtocol,
			long startTime,
			String msgUUID,
			String endpointGenre,
			String ecid,
			String rid,
			String userId,
			String sessionId,
			Object config
	) {
		this.interactionId = interactionId;
		this.operationName = operationName;
		// A null or empty operation namespace falls back to the service namespace, e.g.
		// operationNamespace "" with serviceNamespace "urn:svc" stores "urn:svc".
		if ((operationNamespace == null) || (operationNamespace.length()<1) ) {
			this.operationNamespace = serviceNamespace;
		} else {
			this.operationNamespace = operationNamespace;
		}
		this.serviceName = serviceName;
		this.serviceNamespace = serviceNamespace;
		this.endpointLocation = location;
		this.transportProtocol = transportProtocol;
		this.applicationProtocol = applicationProtocol;
		this.startTime = startTime;
		this.msgId = msgUUID;
		this.endpointGenre = endpointGenre;
		this.ecid = ecid;
		this.rid = rid;
		this.userId = userId;
		this.sessionId = sessionId;
		this.config = config;
	}

	// constructor needed when rehydrating a CallerDependencyInfo
	protected CallerDependencyInfo(String dehydratedCDI, Object config)
	{
		// Each of the 12 tokens is read without a hasMoreTokens check, so a shorter string makes
		// nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(dehydratedCDI,"|");
		this.endpointLocation = StringUtil.assignNull(st.nextToken());
		this.serviceName = StringUtil.assignNull(st.nextToken());
		this.serviceNamespace = StringUtil.assignNull(st.nextToken());
		this.operationNamespace = StringUtil.assignNull(st.nextToken());
		// Skips the constant dash that dehydrate writes in the fifth position.
		st.nextToken(); //filler
		this.operationName = StringUtil.assignNull(st.nextToken());
		this.applicationProtocol = StringUtil.assignNull(st.nextToken());
		this.transportProtocol = StringUtil.assignNull(st.nextToken());
		this.interactionId = StringUtil.assignNull(st.nextToken());
		// This is the genreId that was passed to dehydrate, not necessarily the source instance's
		// field.
		this.genreId = StringUtil.assignNull(st.nextToken());
		this.config = config;

		// The token must parse as a long; anything else throws NumberFormatException.
		this.startTime = Long.parseLong(StringUtil.assignNull(st.nextToken()));

		// When this is null, waveTopModeCount keeps its default of 0.
		String strWaveTopModeCount = StringUtil.assignNull(st.nextToken());
		if (strWaveTopModeCount != null)
			this.waveTopModeCount = Integer.parseInt(strWaveTopModeCount);
	}

	/**
	 * Constructs a CallerDependencyInfo from another CallerDependencyInfo
	 */
	public CallerDependencyInfo(CallerDependencyInfo srcCDInfo)
	{
		// Copies identity, protocols, config, start time and waveTopModeCount only; msgId,
		// endpointGenre, ecid, rid, userId, sessionId, genreId, attributes and the pushed thread
		// stay at their defaults in the copy.
		this.interactionId = srcCDInfo.interactionId;
		this.operationName = srcCDInfo.operationName;
		this.operationNamespace = srcCDInfo.operationNamespace;
		this.serviceName = srcCDInfo.serviceName;
		this.serviceNamespace = srcCDInfo.serviceNamespace;
		this.endpointLocation = srcCDInfo.endpointLocation;
		this.transportProtocol = srcCDInfo.transportProtocol;
		this.applicationProtocol = srcCDInfo.applicationProtocol;
		this.config = srcCDInfo.config;
		this.startTime = srcCDInfo.getStartTime();
		this.waveTopModeCount = srcCDInfo.waveTopModeCount;
	}

	/**
	 * Returns the interactionId.
	 */
	public String getInteractionId()
	{
		return this.interactionId;
	}


	public String getGenreId()
	{
		return this.genreId;
	}

	public void setGenreId(String genreId)
	{
		this.genreId = genreId;
	}

	/**
	 * Returns the operationName.
	 */
	public String getOperationName()
	{
		return this.operationName;
	}

	/**
	 * Returns the operationNamespace.
	 */
	public String getOperationNamespace()
	{
		return this.operationNamespace;
	}

	/**
	 * Returns the serviceName.
	 */
	public String getServiceName()
	{
		return this.serviceName;
	}

	/**
	 * Returns the serviceNamespace.
	 */
	public String getServiceNamespace()
	{
		return this.serviceNamespace;
	}

	/**
	 * Returns the endpointLocation.
	 */
	public String getEndpointLocation()
	{
		return this.endpointLocation;
	}

	/**
	 * Sets the endpointLocation.
	 */
	public void setEndpointLocation(String endpointLocation)
	{
		this.endpointLocation = endpointLocation;
	}

	/**
	 * Returns the transport protocol.
	 */
	public String getTransportProtocol()
	{
		return this.transportProtocol;
	}

	/**
	 * Returns the application protocol.
	 */
	public String getApplicationProtocol()
	{
		return this.applicationProtocol;
	}

    // caller configuration object
    private Object config;

	/**
	 * Returns the caller configuration object.
	 */
	public Object getConfig()
	{
		return this.config;
	}

    /**
     * Sets the caller configuration object.
     */
	public void setConfig(Object config)
	{
		this.config = config;
	}

	/**
	 * The thread id of the thread which set the caller on
	 * the top of the caller stack.
	 */
	public long getPushedThreadId()
	{
		return pushedThreadId;
	}

	/**
	 * The thread id of the thread which set the caller on
	 * the top of the caller stack.
	 */
	protected void setPushedThreadId(long pushedThreadId)
	{
		this.pushedThreadId = pushedThreadId;
	}

	/**
	 * The weak reference contains the thread which pushed
	 * the CallerDependencyInfo on to the stack.
	 */
	public WeakReference getPushedThread()
	{
		return this.pushedThread;
	}

	/**
	 * The weak reference contains the thread which pushed
	 * the CallerDependencyInfo on to the stack.
	 */
	public void setPushedThread(WeakReference pushedThread)
	{
		this.pushedThread = pushedThread;
	}


    /**
     * A long representing when the call was initiated.
     */
	public long getStartTime()
	{
		return startTime;
	}

    /**
     * Sets the startTime of the interaction.
     */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * endpoint genre
	 */
	public String getEndpointGenre() {
		return endpointGenre;
	}

	/**
	 * get ECID
	 */
	public String getECID() {
		return ecid;
	}

	/**
	 * get RID
	 */
	public String getRID() {
		return rid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Returns a string representation of the object.
	 */
	public String toString()
	{
		// Lays out eight fields like the start of dehydrate, but a dash replaces
		// operationNamespace as well as the filler; null fields print as null.
		return endpointLocation + "|" +
			   serviceName + "|" +
			   serviceNamespace + "|" +
			   "-" + "|" +
			   "-" + "|" +
			   operationName + "|" +
			   applicationProtocol + "|" +
			   transportProtocol;
	}

	/**
	 * Returns a hash code value for this object.
	 */
	public int hashCode()
	{
		// Starts from seed 0 and folds in the same six fields that equals compares, in a fixed
		// order, so equal objects get equal hashes.
		int rval = ObjectUtil.hashCode(endpointLocation, 0);
		rval = ObjectUtil.hashCode(serviceName, rval);
		rval = ObjectUtil.hashCode(serviceNamespace, rval);
		rval = ObjectUtil.hashCode(operationName, rval);
		rval = ObjectUtil.hashCode(applicationProtocol, rval);
		rval = ObjectUtil.hashCode(transportProtocol, rval);

		return rval;
	}

	/**
	 * Compares the two <code>CallerDependencyInfo</code> objects for equality.
	 * @param obj the object to be compared against this object
	 * @return true if the <code>obj</code> is equal to the this object, false otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CallerDependencyInfo))
			return false;

		CallerDependencyInfo other = (CallerDependencyInfo) obj;
		// Only endpoint, service name and namespace, operation name and the two protocols decide
		// equality; callers with different interactionIds or start times are equal when these
		// match.
		return  StringUtil.compareStrings(this.endpointLocation, other.endpointLocation) &&
				StringUtil.compareStrings(this.serviceName, other.serviceName) &&
				StringUtil.compareStrings(this.serviceNamespace, other.serviceNamespace) &&
				StringUtil.compareStrings(this.operationName, other.operationName) &&
				StringUtil.compareStrings(this.applicationProtocol, other.applicationProtocol) &&
				StringUtil.compareStrings(this.transportProtocol, other.transportProtocol);
 	}

	/**
	 * Dehydrates the CallerDependencyInfo, returning
	 * a string.
	 */
	public String dehydrate(String genreId)
	{
		// startTime and waveTopModeCount are passed as strings so that MessageFormat applies no
		// locale number formatting: 1234567 stays 1234567 rather than 1,234,567, which
		// Long.parseLong could not read back. Slot {9} takes the genreId argument, not the field.
		return MessageFormat.format(
			hydrateFormat,
			new Object[]{
			endpointLocation,
			serviceName,
			serviceNamespace,
			operationNamespace,
			"-",
			operationName,
			applicationProtocol,
			transportProtocol,

			interactionId,
			genreId,
			Long.toString(startTime),
			Integer.toString(waveTopModeCount)
		});
	}

	/**
	 * Rehydrates a CallerDependencyInfo created using dehydrate
	 */
	public static CallerDependencyInfo rehydrate(String dehydratedCDI, Object config)
	{
		// A null input yields null instead of an exception; any other string goes through the
		// tokenizing constructor.
		if (dehydratedCDI != null)
		{
			return new CallerDependencyInfo(dehydratedCDI, config);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Writes 16 fields in constructor-argument order, with genreId between endpointGenre and ecid;
	 * null getters become the text null so that every position yields a token. waveTopModeCount
	 * and attributes are not written.
	 */
	public String dehydrateEx() {

		StringBuilder sb = new StringBuilder();

		sb.append( (getInteractionId() 	== null) ? "null" : getInteractionId() 	).append("|");
		sb.append( (getOperationName() 	== null) ? "null" : getOperationName() 	).append("|");
		sb.append( (getOperationNamespace() == null) ? "null" : getOperationNamespace()).append("|");
		sb.append( (getServiceName() 	== null) ? "null" : getServiceName() 	).append("|");
		sb.append( (getServiceNamespace() == null) ? "null" : getServiceNamespace()	).append("|");
		sb.append( (getEndpointLocation() == null) ? "null" : getEndpointLocation()	).append("|");
		sb.append( (getTransportProtocol() == null) ? "null" : getTransportProtocol()).append("|");
		sb.append( (getApplicationProtocol() == null) ? "null" : getApplicationProtocol()).append("|");
		sb.append( getStartTime() 	).append("|");
		sb.append( (getMsgId()	== null) ? "null" : getMsgId() 	).append("|");
		sb.append( (getEndpointGenre()	== null) ? "null" : getEndpointGenre() 	).append("|");
		sb.append( (getGenreId()		== null) ? "null" : getGenreId()		).append("|");
		sb.append( (getECID() 	== null) ? "null" : getECID() 	).append("|");
		sb.append( (getRID() 	== null) ? "null" : getRID() 	).append("|");
		sb.append( (getUserId() 	== null) ? "null" : getUserId() 	).append("|");
		sb.append( (getSessionId() 	== null) ? "null" : getSessionId() 	);

		return sb.toString();

	}

	public static CallerDependencyInfo rehydrateEx(String dehydratedCDI, Object config)
		{
			if (dehydratedCDI != null)
			{
				// Reads the 16 tokens in dehydrateEx order. genreId is not a constructor argument,
				// so setGenreId applies it afterwards, and waveTopModeCount stays 0.
				StringTokenizer st = new StringTokenizer(dehydratedCDI,"|");

				String interactionId = StringUtil.assignNull(st.nextToken());
				String operationName = StringUtil.assignNull(st.nextToken());
				String operationNamespace = StringUtil.assignNull(st.nextToken());
				String serviceName = StringUtil.assignNull(st.nextToken());
				String serviceNamespace = StringUtil.assignNull(st.nextToken());
				String location = StringUtil.assignNull(st.nextToken());
				String transportProtocol = StringUtil.assignNull(st.nextToken());
				String applicationProtocol = StringUtil.assignNull(st.nextToken());
				long startTime =  Long.parseLong(StringUtil.assignNull(st.nextToken())) ;
				String msgUUID = StringUtil.assignNull(st.nextToken());
				String endpointGenre = StringUtil.assignNull(st.nextToken());
				String genreId = StringUtil.assignNull(st.nextToken());
				String ecid = StringUtil.assignNull(st.nextToken());
				String rid = StringUtil.assignNull(st.nextToken());
				String userId = StringUtil.assignNull(st.nextToken());
				String sessionId = StringUtil.assignNull(st.nextToken());

				CallerDependencyInfo cdi = new CallerDependencyInfo(
							interactionId, operationName, operationNamespace, serviceName,
							serviceNamespace, location, transportProtocol, applicationProtocol,
							startTime,msgUUID,endpointGenre,ecid,rid,userId, sessionId, config
					);
				cdi.setGenreId(genreId);
				return cdi;

			}
			else
			{
				return null;
			}
		}


	// Example usage: this.getCaller().setAttribute(name, "...")
	public void setAttribute(String propName, Object propValue) {

		// The map is created lazily on the first set, so instances that never get attributes carry
		// none; a later set with the same name replaces the earlier value.
		if (this.attributes == null) {
			this.attributes = new HashMap();
		}

		this.attributes.put(propName, propValue);
	}

	// Usage: Object propValue = this.getCaller().getAttribute(propName)
	public Object getAttribute(String propName) {

		// Returns null both when no attribute was ever set and when the name is absent.
		if (this.attributes == null) {
			return null;
		}
		return this.attributes.get(propName);
	}


	// like dehydrate but with more fields and the attributes appended
	public String deflate() {

		// StringBuilder.append writes null fields as the text null, so all 17 positions always
		// produce a token. The order differs from dehydrate: operationName comes before
		// operationNamespace, and genreId and endpointGenre follow them.
		StringBuilder sb = new StringBuilder(500);

		// dehydrate info
		sb.append( endpointLocation 	).append('|');
		sb.append( serviceName 			).append('|');
		sb.append( serviceNamespace 	).append('|');
		sb.append( operationName 		).append('|');
		sb.append( operationNamespace 	).append('|');
		sb.append( genreId 				).append('|');
		sb.append( this.endpointGenre 	).append('|');
		sb.append( this.transportProtocol 	).append('|');
		sb.append( this.applicationProtocol).append('|');
		sb.append( interactionId 		).append('|');
		sb.append( String.valueOf(startTime) ).append('|');
		sb.append( ecid 				).append('|');
		sb.append( rid 					).append('|');
		sb.append( msgId 				).append('|');
		sb.append( userId 				).append('|');
		sb.append( sessionId 			).append('|');
		sb.append( waveTopModeCount	).append('|');

		// attributes
		if (this.attributes != null)
		{
			// format is name1=value1;;name2=value2;;..nameN=valueN;;
			for (Iterator it = this.attributes.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry attEnt = (Map.Entry) it.next();
				// Values are written with their toString form, so inflate restores them as strings
				// rather than their original types; entries come out in HashMap iteration order.
				sb.append(attEnt.getKey()).append('=').append(attEnt.getValue()).append(";;");
			}
		}

		return sb.toString();
	}


	public static CallerDependencyInfo inflate(String deflatedCDI, Object config)
	{
		// Reads the 17 fixed fields in deflate's order; unlike the others, startTime is parsed
		// straight from its token.
		StringTokenizer st = new StringTokenizer(deflatedCDI,"|");
		 String endpointLocation = StringUtil.assignNull(st.nextToken());
		 String serviceName = StringUtil.assignNull(st.nextToken());
		 String serviceNamespace = StringUtil.assignNull(st.nextToken());

		 String operationName = StringUtil.assignNull(st.nextToken());
		 String operationNamespace = StringUtil.assignNull(st.nextToken());

		 String genreId = StringUtil.assignNull(st.nextToken());
		 String endpointGenre = StringUtil.assignNull(st.nextToken());
		 String transportProtocol = StringUtil.assignNull(st.nextToken());
		 String applicationProtocol = StringUtil.assignNull(st.nextToken());
		 String interactionId = StringUtil.assignNull(st.nextToken());
		 long startTime =  Long.parseLong(st.nextToken());
		 String ecid = StringUtil.assignNull(st.nextToken());
		 String rid = StringUtil.assignNull(st.nextToken());
		 String msgId = StringUtil.assignNull(st.nextToken());
		 String userId = StringUtil.assignNull(st.nextToken());
		 String sessionId = StringUtil.assignNull(st.nextToken());

		 String strWaveTopModeCount = StringUtil.assignNull(st.nextToken());
		 int localWaveTopModeCount = 0;
		 if (strWaveTopModeCount != null)
		     localWaveTopModeCount = Integer.parseInt(strWaveTopModeCount);

		 // Because of deflate's trailing '|', the attribute block is the one token left when
		 // attributes exist; otherwise hasMoreTokens is false and attributes stay null.
		 String attributes = (st.hasMoreTokens() == true)?  StringUtil.assignNull(st.nextToken()) :null ;

		CallerDependencyInfo cdi = new CallerDependencyInfo(
					interactionId, operationName, operationNamespace, serviceName,
					serviceNamespace, endpointLocation, transportProtocol, applicationProtocol,
					startTime,msgId,endpointGenre,ecid,rid,userId, sessionId, config
			);

		// genreId and waveTopModeCount are not constructor arguments, so they are written directly
		// into the new instance.
		cdi.genreId = genreId;
		cdi.waveTopModeCount = localWaveTopModeCount;

		if (attributes != null)
		{
			// StringTokenizer treats each ';' as a delimiter and skips the empty token between the
			// two, so "a=1;;b=x=y;;" yields a=1 and b=x=y, since split with limit 2 keeps later
			// '=' signs in the value. Every entry must contain '=' because index 1 is read.
			StringTokenizer attST =	new StringTokenizer(attributes,";;");
			while (attST.hasMoreTokens() == true) {
				String [] keyValuePair = attST.nextToken().split("=",2);
				cdi.setAttribute(keyValuePair[0] ,  StringUtil.assignNull(keyValuePair[1]));
			}
		}

				return cdi;
	}

	//
	// The following methods maintain the waveTopModeCount.
	//
	public int getWaveTopModeCount() {
		return waveTopModeCount;
	}

	public void increaseWaveTopModeCount()
	{
		waveTopModeCount++;
	}

	public void decreaseWaveTopModeCount()
	{
		// Clamped at zero: extra decrements leave the count at 0 rather than going negative.
		if (waveTopModeCount > 0)
			waveTopModeCount--;
	}
}
