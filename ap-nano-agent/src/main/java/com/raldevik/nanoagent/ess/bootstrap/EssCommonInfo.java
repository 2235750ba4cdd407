package com.raldevik.nanoagent.ess.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface EssCommonInfo {
    /**
     * Both handlers are looked up by class name when this interface is first initialized. The cast
     * means each must implement IEssInvocationHandler, or initialization fails with
     * ClassCastException.
     */
    IEssInvocationHandler HANDLER = (IEssInvocationHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.ess.handlers.EssHandler");
    IEssInvocationHandler LOGICAL_HANDLER = (IEssInvocationHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.ess.handlers.EssLogicalHandler");
    /**
     * Must stay below HANDLER: interface constants initialize in declaration order, so placing
     * this first would call getActionLogger on a null HANDLER.
     */
    java.util.logging.Logger LOGGER = HANDLER.getActionLogger();
    String BASE_ADDR = "BASE_ADDR";
    String PHYSICAL_ENDPOINT_ADDRESS = "ENDPOINT_ADDRESS";
    String LOGICAL_ENDPOINT_ADDRESS = "LOGICAL_ENDPOINT_ADDRESS";
    String START_TIME = "START_TIME";
    String METHOD_NAME = "METHOD_NAME";
    String PARAM_MAP = "PARAM_MAP";
    String ECID = "ECID";
    String IS_ASYNC = "IS_ASYNC";
    String RESULT_CODE = "RESULT_CODE";
    String PARAMS = "PARAMS";
    String ESS_THROWABLE = "ESS_THROWABLE";
    String IS_FAULT = "IS_FAULT";
    String CAUSE = "CAUSE";
    String CAUSE_DESCRIPTION = "CAUSE_DESCRIPTION";
    String JOB_STACK_TRACE = "JOB_STACK_TRACE";
    String JOB_ERROR_MESSAGE = "JOB_ERROR_MESSAGE";
    String PROTOCOL = "PROTOCOL";
    String APPLICATION_PROTOCOL = "APPLICATION_PROTOCOL";
    String ESS_DS = "essDataSource";
    String JOB_ID = "jobID";
    String SCHEDULE_NAME = "scheduleName";
    String RESULT_MESSAGE = "resultMessage";


    String AGENT_CONFIG = "AGENT_CONFIG";
    String DO_DISCOVERY = "DO_DISCOVERY";
    String CALLER_IS_SET = "CALLER_IS_SET";
    String STOP_PROCESSING = "STOP_PROCESSING";

    //Service engines threadmap params
    String RUNTIME_SERVICE_HANDLER = "RUNTIME_SERVICE_HANDLER";
    String ASYNC_STATUS = "ASYNC_STATUS";
    String READY_TIME = "READY_TIME";
    String AD_HOC  = "Ad hoc";
    String PAUSED_STATE = "PAUSED_STATE";
    // ESS is capable to stop process execution and resume later
    // For that it is using serviceInstanceId and when execution will be started again caller can use some value from job info
    // This value would be different from serviceInstanceId which is encapsulated into operation call
    // That is why we should not pass caller param to endToEnd spans but lets is be passed to finalize operation
    String IS_RESUMED = "IS_RESUMED";
    String PARAM_MAP_RAW = "PARAM_MAP_RAW";

    String JOB_NAME = "JOB_NAME";
    String SUBMIT_METHOD_NAME = "submitRequestInternal";
    String SUBMIT_OPERATION_NAME = "submit";
    String INITIATE_METHOD_NAME = "initiateExecute";
    String INITIATE_OPERATION_NAME ="initAsync";
    String FINALIZE_METHOD_NAME = "finalizeExecute";
    String FINALIZE_OPERATION_NAME_SYNC ="execute";
    String FINALIZE_OPERATION_NAME_ASYNC ="completeAsync";
    String UPDATE_OUTBOUND_METHOD_NAME ="requestUpdate";
    String EXECUTE_UPDATE_METHOD_NAME ="executeUpdate";
    String EXECUTE_UPDATE_OPERATION_NAME ="update";
    String PUBLISH_EVENT_OPERATION_NAME = "publishEvent";

    String POST_PROCESS_METHOD_NAME ="postProcessExecute";
    String POST_PROCESS_OPERATION_NAME ="postProcess";

    //Logical value lets use for Java jobs
    String ESS_LOGICAL_HOST = "ess-server";
    String ESS_LOGICAL_SERVER ="apess://ess-server/";
    //Job impl name
    String IMPL_NAME = "JobImpl";
    //Flag is used to distinguish reasons why execute methods are being called
    String SUBMIT_REQUEST_PROCESSED = "SUBMIT_REQUEST_PROCESSED";
    //Operation name used when execute invocation is triggered by "jobExecutionSummary"
    String EXECUTE_ALL_OPERATION_NAME ="jobExecutionSummary";
    String ADDRESS = "ADDRESS";
    String SCHEDULER = "Scheduler";

    //Define params which should aid to separate double processing from ESS producer and ESS server
    String ESS_SERVICE_BASE = "ESS_SERVICE_BASE";

    //Shared flag which is used by ESS server code to distinguish processed pointcuts
    String PROCESSED_INNER_POINTCUT = "PROCESSED_INNER_POINTCUT";

    //Job ID which is ESS's internal ID
    String IID = "IID";

    /**
     * One set shared by every user of this interface; repeated adds of the same name keep a single
     * entry.
     */
    HashSet<String> confirmedJavaJobs = new HashSet<>();


    /**
     * Maps an intercepted method name to the operation name it is reported under. finalizeExecute
     * always maps to the sync name "execute"; "completeAsync" is never produced by this map. An
     * unlisted method gets null.
     */
    Map<String,String> methodToOpName = new HashMap<String,String>()
    {{
        put(SUBMIT_METHOD_NAME,SUBMIT_OPERATION_NAME);
        put(INITIATE_METHOD_NAME,INITIATE_OPERATION_NAME);
        put(FINALIZE_METHOD_NAME,FINALIZE_OPERATION_NAME_SYNC);
        put(UPDATE_OUTBOUND_METHOD_NAME,PUBLISH_EVENT_OPERATION_NAME);
        put(EXECUTE_UPDATE_METHOD_NAME,EXECUTE_UPDATE_OPERATION_NAME);
        put(POST_PROCESS_METHOD_NAME,POST_PROCESS_OPERATION_NAME);
    }};
    /**
     * Every listed method is CLIENT_SERVER except requestUpdate, which is CLIENT. An unlisted
     * method gets null.
     */
    Map<String,String> methodToDetMode = new HashMap<String,String>()
    {{
        put(SUBMIT_METHOD_NAME,"CLIENT_SERVER");
        put(EXECUTE_UPDATE_METHOD_NAME,"CLIENT_SERVER");

        put(INITIATE_METHOD_NAME,"CLIENT_SERVER");
        put(FINALIZE_METHOD_NAME,"CLIENT_SERVER");

        put(UPDATE_OUTBOUND_METHOD_NAME,"CLIENT");

        put(POST_PROCESS_METHOD_NAME,"CLIENT_SERVER");
    }};

    /**
     * Operations accepted in async mode. initAsync, completeAsync and update appear only here, not
     * in syncOperations. Double-brace setup creates an anonymous ArrayList subclass, and the list
     * stays mutable.
     */
    List<String> asyncOperations = new ArrayList<String>(){{  add(SUBMIT_OPERATION_NAME);
                                                          add(INITIATE_OPERATION_NAME);
                                                          add(FINALIZE_OPERATION_NAME_ASYNC);
                                                          add(PUBLISH_EVENT_OPERATION_NAME);
                                                          add(EXECUTE_UPDATE_OPERATION_NAME);
                                                          add(POST_PROCESS_OPERATION_NAME);
                                                          add(EXECUTE_ALL_OPERATION_NAME);}};

    /**
     * Operations accepted in sync mode. "execute" appears only here, because finalizeExecute
     * reports under the async name "completeAsync" instead.
     */
    List<String> syncOperations = new ArrayList<String>(){{  add(SUBMIT_OPERATION_NAME);
                                                         add(FINALIZE_OPERATION_NAME_SYNC);
                                                         add(PUBLISH_EVENT_OPERATION_NAME);
                                                         add(POST_PROCESS_OPERATION_NAME);
                                                         add(EXECUTE_ALL_OPERATION_NAME);
                                                         }};
}
