/*
 * Property key names, each prefixed btmsdk_, for message data, preprocessing, routing details,
 * need-flags, the caller, results and errors.
 */
package com.raldevik.nanoagent.sdk;

public class ObserverSdkConsts {

	public static final String PROP_MESSAGE = "btmsdk_message";
	public static final String PROP_PREPROCESS = "btmsdk_preprocess";

    public static final String PROP_GENRE = "btmsdk_genre";
    public static final String PROP_INTERACTIONID = "btmsdk_interactionid";
    public static final String PROP_FROM = "btmsdk_from";
    public static final String PROP_TARGET = "btmsdk_target";

    /**
     * These three keys mirror the need-fingerprint, need-message and need-definition flags carried
     * by the result classes.
     */
    public static final String PROP_NEEDFINGERPRINT = "btmsdk_need_fingerprint";
    public static final String PROP_NEEDMESSAGE = "btmsdk_need_message";
    public static final String PROP_NEEDDEFINITION = "btmsdk_need_definition";

    public static final String PROP_RESPONSE_MESSAGEINFO = "btmsdk_response_messageInfo";
    public static final String PROP_CALLER = "btmsdk_caller";

    public static final String PROP_PREPROCESSRESULT = "btmsdk_preprocess_result";
    public static final String PROP_ERROR = "btmsdk_error";
    
    /**
     * The container address key matches the containerAddress field on RequestRecipient by name.
     */
    public static final String PROP_SERVICEGENRE = "btmsdk_service_genre";
    public static final String PROP_CONTAINERADDRESS = "btmsdk_container_address";
}
