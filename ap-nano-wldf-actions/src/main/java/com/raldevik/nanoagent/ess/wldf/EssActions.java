package com.raldevik.nanoagent.ess.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.ess.bootstrap.EssCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.as.scheduler.Cause;
import oracle.as.scheduler.JobType;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestParameters;
import oracle.as.scheduler.async.AsyncStatus;
import oracle.as.scheduler.async.UpdateAction;
import oracle.as.scheduler.metadata.MetadataObjectIdImpl;
import oracle.as.scheduler.rp.EndpointProcessor;
import oracle.as.scheduler.rp.ExecuteResult;
import oracle.as.scheduler.runtime.Request;
import oracle.as.scheduler.runtime.RequestFlag;
import oracle.as.scheduler.runtime.SubmitInfo;
import oracle.as.scheduler.util.ExecutionContextHelper;

public class EssActions implements EssCommonInfo {

    public static class OuterAction extends BTMAroundAction implements EssCommonInfo {
        @Override
        public Logger getLogger() { return LOGGER; }

        public void preProcess(LocalHolder holder, BTMActionState state) {

            InvocationInfo info = null;
            try {
                // initialize invocation info gathering
                info = HANDLER.initOuter();
                if ( info != null ) {
                    String methodName = holder.jp.getMethodName();
                    Object[] params = state.args;

                    // record method name and params from intercepted call
                    info.put("METHOD_NAME", methodName);
                    info.put("PARAMS", params);

                    // handle stuff specific to individual pointcuts
                    if (methodName.equals("finalizeExecute")) {
                        Map<EndpointProcessor.ExecuteParam,String> processParams = (Map<EndpointProcessor.ExecuteParam,String>) getParam(holder, state, 1);
                        if (processParams != null) {
                           String resultMessage = processParams.get(EndpointProcessor.ExecuteParam.RESULT_MESSAGE);
                           String resultCode    = processParams.get(EndpointProcessor.ExecuteParam.RESULT_CODE);
                           // RESULT_CODE is only overwritten when present. resultMessage is stored
                           // even when it is null.
                           if ( resultCode != null ) {
                              info.put("RESULT_CODE", resultCode);
                           }
                           info.put("resultMessage", resultMessage);
                        }
                    } else if ( methodName.equals("executeUpdate")) {
                        UpdateAction update = (UpdateAction)getParam(holder, state, 1);
                        processUpdateAction(update, info);
                    }
                    // pass invocation info gathering to response
                    state.context = info;

                    // for submitRequestInternal, we'll gather all the info we need
                    //  while we have access to the args
                    if (methodName.equals("submitRequestInternal")) {
                       // The SubmitInfo argument is only reachable while the call is in progress.
                       // So all submit details are captured now.
                       handleSubmitRequest((SubmitInfo)holder.args[2],info);
                    }
                }
            }
            // don't throw exceptions
            catch (Throwable t) {
                try {
                    LOGGER.log(Level.WARNING,
                                  "Caught Throwable during preProcess of OuterAction", t);
                    // info may still be null here if initOuter itself threw.
                    HANDLER.cleanupInternalState(info);
                } catch (Throwable t2) {
                }
            }
        }


        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

            // get information gathered in preProcess
            InvocationInfo info = null;
            try {
                info = (InvocationInfo)state.context;
                if ( info == null) {
                    // nothing to do w/ no info
                    return;
                }
                // STOP_PROCESSING may have been set by the inner action for non-Java jobs.
                if ( ( info.get("STOP_PROCESSING") != null ) &&
                     (Boolean)info.get("STOP_PROCESSING")) {
                    // nothing to do w/ no info to process
                    return;
                }

                String methodName = (String)info.get("METHOD_NAME");
                if (methodName.equals("initiateExecute") && !(Boolean)info.get("IS_ASYNC")) {
                        return; // initiateExecute is only handled here for async jobs
                }

                // Only defaults IS_FAULT. A true value set in preProcess by processUpdateAction is
                // kept.
                if (info.get("IS_FAULT") == null) {
                   info.put("IS_FAULT", false);
                }
                if ((holder.ret != null) && (holder.ret instanceof ExecuteResult)) {
                    ExecuteResult result = (ExecuteResult)holder.ret;
                    processExecuteResult(result, info);
                } else if ((holder.ret != null) && (holder.ret instanceof UpdateAction)) {
                    UpdateAction action = (UpdateAction)holder.ret;
                    processUpdateAction(action, info);
                }
                // A thrown Throwable marks a fault even when the returned result looked
                // successful.
                if (t != null) {
                    info.put("IS_FAULT", true);
                    info.put("ESS_THROWABLE", t);
                }
                // if it's a submit call, we don't have enough configuration
                //  information at this point,
                //  see if it was done in inner pointcut get the anyway
                //  in case the inner pointcut never fires in this case ?
                if (info.operationName.equals("submit") &&
                   !info.get("SUBMIT_REQUEST_PROCESSED", Boolean.FALSE)) {

                    //is this a Java job ?
                    boolean isJavaJob = false;
                    // Read under the set's lock, because populateRequestInfo adds to it from other
                    // threads.
                    synchronized(confirmedJavaJobs) {
                        if(confirmedJavaJobs.contains(info.operationNamespace)) {
                            isJavaJob = true;
                        }
                    }
                    // A submit of a job not yet confirmed as Java returns here, before
                    // handleResponse and cleanupInternalState. Thread info is still removed in
                    // finally.
                    if (!isJavaJob) {
                        return;    // don't handle non Java jobs
                    } else {
                        HANDLER.handleRequest(info);
                    }
                }
                // pass thread local info + return object into handler
                //  for response processing
                HANDLER.handleResponse(info, holder.ret);

                // clean up
                HANDLER.cleanupInternalState(info);
            }
            // don't throw exceptions
            catch (Throwable myThrowable) {
                try {
                    LOGGER.log(Level.WARNING,"Caught Throwable during postProcess of OuterAction", myThrowable);
                    HANDLER.cleanupInternalState(info);
                } catch (Throwable t2) {
                }
             } finally {
                 // Thread info is removed on every path, including the early returns above. A
                 // later call on this thread therefore starts without it.
                 HANDLER.removeThreadInfo();
             }
        }

        /**
         * This method is exercised for submitRequestInternal at
         * Outer Pointcut time ...all necessary configuration info is available
         * in the method args. for messages, some info is missing, but it's not applicable just yet ....
         *
         * @param submitInfo
         * @param info
         * @throws Throwable
         */
        private void handleSubmitRequest(SubmitInfo submitInfo, InvocationInfo info)
           throws Throwable {

            if(info != null) {

                MetadataObjectId id = submitInfo.getDefinitionMetaId();
                // This sets operationNamespace, which the confirmedJavaJobs lookup below depends
                // on.
                populateIdentificationInfo(id, info);

                // is this a java job ? if so, we will resolve the
                //   endpoint at this point, consider it a confirmed
                //   Java instrumentable service
                boolean isJavaJob = false;
                synchronized(confirmedJavaJobs) {
                    if(confirmedJavaJobs.contains(info.operationNamespace)) {
                        isJavaJob = true;
                        // resolve the endpoint while we know that its Java ...
                        //  it won't be possible later on
                        HANDLER.populateLogicalEndpointConfig(info);

                    }
                }
                RequestParameters params = submitInfo.getRequestParameters();
                // A confirmed Java job stores the stringified PARAM_MAP now. Otherwise the raw
                // parameters are kept as PARAM_MAP_RAW. The inner pointcut then either consumes
                // them or removes them for non-Java jobs.
                if (isJavaJob) {
                    // get the params while we know that its a Java job
                    //  we won't be able later
                    Map<String,Object> paramMap =  populateParamInfo(params);
                    info.put("PARAM_MAP", paramMap);
                } else {
                    // we may not know yet if it's a Java job
                    //  we will find out in the inner pointcut ...  we will need the params then
                    info.put("PARAM_MAP_RAW", params);
                }
            }

        }

        /**
         * Populate info that's telling us what happened during execution.
         * @param result
         * @param info
         */
        private void processExecuteResult(ExecuteResult result, InvocationInfo info) {
            ExecuteResult.ExecuteAction action = result.getAction();
            String resultCode = action.name();
            info.put("RESULT_CODE", resultCode);
            String message = result.getMessage();
            String infoString = result.getInfo();

            // Only these error actions record the stack trace and message and mark a fault.
            if ((action.equals(ExecuteResult.ExecuteAction.BIZ_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.CANCEL_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.DB_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.DELETABLE_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.MANUAL_RECOVER_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.SYSTEM_ERROR)) ||
                (action.equals(ExecuteResult.ExecuteAction.UNKNOWN_ERROR))
               ) {
                    // the stack trace is carried in the result info
                    info.put("JOB_STACK_TRACE", infoString);
                    // log message
                    info.put("JOB_ERROR_MESSAGE",message);
                    // IS_FAULT param
                    info.put("IS_FAULT", true);
            }
            // A cause is recorded for every action other than SUCCESS and PROCEED, including
            // non-error ones. A NON_TERMINAL cause is skipped.
            if ((!action.equals(ExecuteResult.ExecuteAction.SUCCESS)) &&
                (!action.equals(ExecuteResult.ExecuteAction.PROCEED)))
            {
                Cause cause = result.getCause();
                if (cause != null && !cause.equals(Cause.NON_TERMINAL)) {
                  info.put("CAUSE", cause.name());
                  info.put("CAUSE_DESCRIPTION",cause.getDescription());
                }
            }
        }

        /**
         *  For async this is where we find out result
         * @param action
         * @param info
         */
        private void processUpdateAction(UpdateAction action, InvocationInfo info) {

             // A null action leaves info unchanged.
             if (action == null) return;  // nothing to do here

             // set result code in info
             AsyncStatus status = action.getAsyncStatus();
             String resultCode = null;
             if(status != null) {
                  resultCode = status.toString();
             }
             // With no status, RESULT_CODE is set to null, replacing any earlier value.
             info.put("RESULT_CODE", resultCode);

             // turn some statuses into error log messages
             String message = action.getMessage();
             // Only BIZ_ERROR, ERROR and ERROR_MANUAL_RECOVERY count as faults. Any other status,
             // or none, keeps the message as resultMessage.
             if (status != null &&
                 ((status.equals(AsyncStatus.BIZ_ERROR)) ||
                 (status.equals(AsyncStatus.ERROR)) ||
                 (status.equals(AsyncStatus.ERROR_MANUAL_RECOVERY)))
                 ) {
                     info.put("ESS_THROWABLE", action.getThrowable());
                     info.put("JOB_ERROR_MESSAGE",message);
                     // IS_FAULT param
                     info.put("IS_FAULT", true);
             } else {
                 info.put("resultMessage", message);
             }
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
    }


    public static class InnerAction extends BTMAroundAction implements EssCommonInfo {

        @Override
        public Logger getLogger() { return LOGGER; }

        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

            // get information gathered in outer pointcut
            InvocationInfo info = HANDLER.getThreadInfo();
            try {

                // Calls made inside the natively async wrapper only record a thrown Throwable.
                // They return before any of the checks below.
                if ((holder.jp != null) && ("oracle.as.scheduler.rp.AsyncJavaSysExecWrapper".equals(holder.jp.getClassName()))
                     ){// exec of natively async
                   if (t != null) {
                       info.put("IS_FAULT", true);
                       info.put("ESS_THROWABLE", t);
                   }
                   return;
                }

                if ( info == null) {
                    // nothing to do w/ no info
                    return;
                }
                if ( ( info.get("STOP_PROCESSING") != null ) &&
                     (Boolean)info.get("STOP_PROCESSING")) {
                    // nothing to do w/ no info to process
                    return;
                }
                // The handler runs at most once per gathered info, even if the inner pointcut
                // fires again on the same thread.
                if ( info.get("PROCESSED_INNER_POINTCUT") != null) {
                   // already processed this pointcut
                   return;
                }

                Request request = (Request)holder.ret;
                // Non-Java requests set STOP_PROCESSING. That makes both this action and
                // OuterAction.postProcess return early. The saved raw parameters are dropped here,
                // because nothing reads them afterwards.
                if (!request.getExecType().equals(JobType.ExecutionType.JAVA_TYPE.value())) {
                    // don't do anything (yet) for non Java
                    info.put("STOP_PROCESSING",true);
                    info.remove("PARAM_MAP_RAW");   //clean up
                    return;
                }

                // remember we're at the inner pointcut ..
                //  without methodName the operation name is not there for
                //  2 of our pointcuts going to the same service for init/processed
                String methodName = (String)info.get("METHOD_NAME");

                // gather stuff we can get out of the request
                populateRequestInfo(info, holder);

                // this could have been set in populateRequestInfo
                if ( (info.get("STOP_PROCESSING") != null ) &&
                     (Boolean)info.get("STOP_PROCESSING")) {
                    // nothing to do w/ no info to process
                    return;
                }
                // IS_ASYNC is only known after populateRequestInfo. So this is the same async-only
                // rule as in OuterAction, applied after the request has been read.
                if (methodName.equals("initiateExecute") && !(Boolean)info.get("IS_ASYNC")) {
                        return; // initiateExecute is only handled here for async jobs
                }

                // after populating request info is all done, do our post processing
                HANDLER.handleRequest(info);
                info.put("PROCESSED_INNER_POINTCUT", true);
            }
            // don't throw exceptions
            catch (Throwable myThrowable) {
                try {
                    LOGGER.log(Level.WARNING,"Caught Throwable during postProcess of InnerAction",myThrowable);
                    HANDLER.cleanupInternalState(info);
                } catch (Throwable t2) {}
            }
        }

        private void populateRequestInfo(InvocationInfo info, LocalHolder holder)
            throws Throwable {

            Request request = (Request)holder.ret;

            // What makes the job instances in ESS unique is the execution context
            //  id (ecid). It seems it changes between inbound and outbound
            //  calls, so for the interaction detect/diagnostics integration
            //  this needs to be normalized. ECIDs can have a suffix like
            //  _rms_N, dump that out
            String ecid = ExecutionContextHelper.extractWrappedECID(request.getECID());
            info.put("ECID", ecid);

            // determine if we're handling completeAsync on the way in
            //  if we are, we'll override operationname with completeAsync
            String methodName = (String)info.get("METHOD_NAME");

            // paused state is important if request is unpaused
            String pausedState = request.getPausedState();
            // IS_RESUMED is only recorded when a paused state exists.
            if (pausedState != null) {
               info.put("PAUSED_STATE", pausedState);
               info.put("IS_RESUMED", request.isExecutionResumed());
            }

            String def = request.getDefinition();
            // Rebuilding the id from the definition string gives the same identification fields as
            // the outer pointcut, which built them from SubmitInfo.
            MetadataObjectId id = new MetadataObjectIdImpl(def);
            populateIdentificationInfo(id, info);

            RequestParameters params = null;

            if (!methodName.equals("submitRequestInternal")) {
                // on non-submitrequest calls, we know we have java jobs only
                // and parameters are easy to get from request
                params = request.getRequestParameters();
                HANDLER.populateLogicalEndpointConfig(info);

                //is this an async job ?
                boolean isAsync = request.hasFlag(RequestFlag.Asynchronous);
                info.put("IS_ASYNC",isAsync);

                // operationName has just been set from the method name by
                // populateIdentificationInfo. So this rename must come after it. An async
                // "execute" is reported as "completeAsync".
                if (isAsync && info.operationName.equals("execute")) {
                    info.setOperationName("completeAsync");
                }

            } else {
                // gather stuff we saved off in outer pointcut for submit

                // if this is a Java job, we might not have the param map
                //   which we need to do messages. In theory we can just ask
                //   for them at this point, but in case they fail between
                //   outer and inner pointcuts, that becomes an issue, so we
                //   ask for them in the outer and store them here

                boolean populateEndpoint = false;
                synchronized(confirmedJavaJobs) {
                    if(!confirmedJavaJobs.contains(info.operationNamespace)) {
                        populateEndpoint = true;
                        // The inner pointcut only gets here after the JAVA_TYPE check, so adding
                        // the namespace marks the job as Java. Later submits of the same job then
                        // take the Java path in handleSubmitRequest and in
                        // OuterAction.postProcess. The set is changed only while holding its own
                        // lock.
                        confirmedJavaJobs.add(info.operationNamespace);
                        // we would have already done it for Java jobs
                        HANDLER.populateLogicalEndpointConfig(info);
                    }
                }
                // The raw parameters saved at submit time are taken and removed, so they are used
                // at most once.
                params = (RequestParameters)info.get("PARAM_MAP_RAW");
                info.remove("PARAM_MAP_RAW");
            }

            // Because && binds tighter than ||, this reads as (not a submit and messages are
            // collected for ENDPOINT_ADDRESS) or (a submit and messages are collected for
            // LOGICAL_ENDPOINT_ADDRESS). A submit is matched on the logical address, which is
            // shared by same-named jobs.
            if (!methodName.equals("submitRequestInternal")
                && HANDLER.collectingMessagesFor(info, (String)info.get("ENDPOINT_ADDRESS"))
                 || methodName.equals("submitRequestInternal")
                    && HANDLER.collectingMessagesFor(info, (String)info.get("LOGICAL_ENDPOINT_ADDRESS"))
            ){
               info.put("jobID", Long.toString(request.getRequestId()));

               // the schedule name, or "Ad hoc" when the request has no schedule
               MetadataObjectId metadata = request.getScheduleMetaId();
               if (metadata != null) {
                  info.put("scheduleName", metadata.getNamePart());
               } else {
                  info.put("scheduleName", "Ad hoc");
               }
               if (params != null) {
                   Map<String,Object> paramMap = populateParamInfo(params);
                   info.put("PARAM_MAP", paramMap);
               }
            }

            Calendar cal = request.getReadyTime();
            if (cal != null) {
               // Stored as milliseconds since the epoch. It is absent when the request has no
               // ready time.
               info.put("READY_TIME", cal.getTimeInMillis());
            }
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
    }

    /**
     * Helper method to get a map of stringified (because interceptorbuilder doesn't know what a param really is)
     * into a map for RaldeVik detection/notification
     * @param requestParameters
     * @return map of parameter names to stringified values
     */
    protected static Map<String,Object> populateParamInfo(RequestParameters requestParameters) {

        Map<String,Object> paramMap = new HashMap<>();
        // A null parameter set yields an empty map. A null value stays null in the map, and every
        // other value becomes its toString().
        if (requestParameters != null) {
            Collection<String> paramNames = requestParameters.getNames();
            Iterator<String> paramIter = paramNames.iterator();
            while (paramIter.hasNext()) {
                String pName = paramIter.next();
                Object pValue = requestParameters.getValue(pName);
                // convert values to strings at this point because
                //  InterceptorBuilderImpl can't look up their types
                if( pValue != null) {
                   pValue = pValue.toString();
                }

                paramMap.put(pName, pValue);
            }
         }
         return paramMap;
    }

    /**
     * Derive a namespace for the package of an ESS job, so that it can be
     * used as the serviceNamespace
     * @param id
     * @return the package namespace, or an empty string if there is no package
     */
    protected static String getPackageNamespace(MetadataObjectId id) {

        // Example: "/oracle/apps/ess/" becomes "oracle:apps:ess". Only one leading and one
        // trailing slash are stripped. A null package gives "".
        String packagePart = id.getPackagePart();

        String packageNamespace = null;
        if (packagePart != null) {
            packageNamespace = packagePart;
            if (packageNamespace.startsWith("/")) {
                packageNamespace = packageNamespace.substring(1);
            }
            if (packageNamespace.endsWith("/")) {
                packageNamespace = packageNamespace.substring(0, packageNamespace.length()-1);
            }
            packageNamespace = packageNamespace.replace("/",":");
        } else {
            packageNamespace = "";
        }
        return packageNamespace;
    }


    /**
     * This method is used to populate all the request identification
     * details needed to give events in outer and inner pointcuts a common
     * identification scheme. requires BASE_ADDR to be set for there to
     * be an ENDPOINT_ADDRESS
     *
     * @param id
     * @param info
     * @throws Throwable
     */
    protected static void populateIdentificationInfo(MetadataObjectId id, InvocationInfo info) throws Throwable {

        String jobName = id.getNamePart();
        String packageNamespace = getPackageNamespace(id);
        String fullJobName = id.getPackagePart();
        if (fullJobName != null) {
            // A separator is added only when missing, so "oracle/apps" and "oracle/apps/" both
            // give "oracle/apps/MyJob".
            if (!fullJobName.endsWith("/"))
                    fullJobName += "/";
            fullJobName += id.getNamePart();

        } else {
            fullJobName = id.getNamePart();
        }

        // if the full job name starts w/ a leading '/' remove it for immediate use
        if (fullJobName.startsWith("/"))
           fullJobName = fullJobName.replaceFirst("/","");

        String methodName = (String)info.get("METHOD_NAME");
        // Operation name and detection mode come from lookups keyed by the intercepted method
        // name.
        info.setOperationName(methodToOpName.get(methodName));
        String detectionMode = methodToDetMode.get(methodName);
        info.setDetectionMode(detectionMode);

        // set some identification properties the RaldeVik way
        info.put("ENDPOINT_ADDRESS",
                 info.get("BASE_ADDR") + fullJobName);

        // some users reuse job names in different packages, but ESS would like
        // a single endpoint for accessing the job

        info.put("LOGICAL_ENDPOINT_ADDRESS", "apess://ess-server/" + fullJobName);

        // set ADDRESS for message processing ...
        // the submit() call goes to the current instance in the cluster ever time
        // - TBD : need to understand if other apis do as well ?
        if ((info.operationName.equals("submit")) ||
            (info.operationName.equals("publishEvent")) ||
            (info.operationName.equals("jobExecutionSummary"))
            ) {
            // These operations use the logical address, and the service name gets a suffix, so
            // "MyJob" becomes "MyJobScheduler". All other operations use the package-specific
            // ENDPOINT_ADDRESS and the plain job name.
            info.put("ADDRESS",info.get("LOGICAL_ENDPOINT_ADDRESS"));
            info.serviceName = jobName + "Scheduler";
        } else {
            info.put("ADDRESS",info.get("ENDPOINT_ADDRESS"));
            info.serviceName = jobName;
        }

        //non-transformed job name must always be there
        info.put("JOB_NAME",jobName);

        info.serviceNamespace = packageNamespace;
        // This "package:jobName" value is the key looked up in confirmedJavaJobs. For package
        // "/oracle/apps" and name "MyJob" it is "oracle:apps:MyJob". With no package it is
        // ":MyJob".
        info.operationNamespace = packageNamespace + ":" + jobName;

    }

}
