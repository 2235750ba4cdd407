package com.raldevik.nanoagent.utils;

/**
 * Class encapsulating some constants for dealing with the selection
 * of a mapper function algorithm.  The only functional member is
 * the function to parse a string [passed as a property] and return
 * the enumerator of the mapping function requested.
 */

public final class MapperAlgorithm {
	/**
	 * The int codes match the code() values of the instances below.
	 */
	public static final int _ALG_AS_SENT		= 0; /* do not map */
	public static final int _ALG_USE_HOSTNAME	= 1; /* the IpName */
	public static final int _ALG_USE_ALTERNATE	= 2; /* the alternate */
	public static final int _ALG_USE_IP			= 3; /* dot-form IP addr */
	public static final int _ALG_USE_FQN		= 4; /* fully-qualified host name */
    
    public static final MapperAlgorithm ALG_AS_SENT	    = new MapperAlgorithm("ASSENT",         _ALG_AS_SENT);
	public static final MapperAlgorithm ALG_USE_HOSTNAME	= new MapperAlgorithm("USEHOSTNAME",    _ALG_USE_HOSTNAME);
	public static final MapperAlgorithm ALG_USE_ALTERNATE	= new MapperAlgorithm("USEALTERNATE",   _ALG_USE_ALTERNATE);
	public static final MapperAlgorithm ALG_USE_IP	        = new MapperAlgorithm("USEIPADDR",      _ALG_USE_IP);
	public static final MapperAlgorithm ALG_USE_FQN	= new MapperAlgorithm("USEFQN",         _ALG_USE_FQN);
    
	public static final MapperAlgorithm ALG_DEFAULT	    = ALG_AS_SENT;

	private final String _name;
	private final int _code;

	private MapperAlgorithm(String algoName, int algoCode) {
		_name = algoName;
		_code = algoCode;
	}

	public final String name() { return _name; }
	public final int code() { return _code; }
    
    
    /**
     * Matching is case-insensitive on prefix, so "useIPaddress" gives ALG_USE_IP, but "USEIP" does
     * not match "USEIPADDR".
     */
    public static MapperAlgorithm parseMapperAlgorithm(String algoStr) {
        // Null, empty and unrecognised input all give ALG_DEFAULT, which is ALG_AS_SENT.
        if (algoStr == null || algoStr.length() == 0)
        {
            return MapperAlgorithm.ALG_DEFAULT;
        }
        else if (algoStr.toUpperCase().startsWith(ALG_AS_SENT._name))
        {
            return ALG_AS_SENT;
        }
        else if (algoStr.toUpperCase().startsWith(ALG_USE_HOSTNAME._name))
        {
            return ALG_USE_HOSTNAME;
        }
        else if (algoStr.toUpperCase().startsWith(ALG_USE_ALTERNATE._name))
        {
            return ALG_USE_ALTERNATE;
        }
        else if (algoStr.toUpperCase().startsWith(ALG_USE_IP._name))
        {
            return ALG_USE_IP;
        }
        else if (algoStr.toUpperCase().startsWith(ALG_USE_FQN._name))
        {
            return ALG_USE_FQN;
        }
        else
        {
            return ALG_DEFAULT;
        }
    }
}
