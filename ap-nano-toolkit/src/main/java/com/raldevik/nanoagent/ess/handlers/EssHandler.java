package com.raldevik.nanoagent.ess.handlers;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.MeasurementMode;
import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.DependencyInfoFactory;
import com.raldevik.nanoagent.dependency.util.IDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.ess.bootstrap.EssCommonInfo;
import com.raldevik.nanoagent.ess.bootstrap.IEssInvocationHandler;
import com.raldevik.nanoagent.ess.messages.EssRequestMessage;
import com.raldevik.nanoagent.ess.messages.EssResponseMessage;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Properties;
import java.util.logging.Level;

/**
 * The base class to receive and process invocations for Oracle ESS.
 * This invocation handler for ESS does *not* care about interface or
 * operations.  All it cares about is the jobID and ECID, invocation
 * time, and whether fault was thrown.
 */

public class EssHandler extends BaseInvocationHandler implements
	IEssInvocationHandler, EssCommonInfo
{
    /**
     * Constructs an instance.
     */
    public EssHandler()
    {
    	// Every instance is registered as an ESS Java job endpoint of the ESS service genre.
    	super.init (EndpointGenre.ESS_JAVA_JOB, ServiceGenre.ESS);
    }
    
    /**
     * Creates the invocation info, which holds information about this
     * invocation, fills in the base address, message service and agent
     * configuration, and stores it on the current thread.
     */
    public InvocationInfo initOuter () throws Exception
    {
        InvocationInfo info = null;       

        // Every invocation starts as CLIENT_SERVER. handleRequest narrows it to one-way when the
        // detection mode turns out to be client.
        info = new InvocationInfo (null, null, null, null,
        		"CLIENT_SERVER");
	
        // This counts callers pushed by setCDI for this invocation. cleanupInternalState pops that
        // many.
        info.put ("CALLER_IS_SET", 0);
        info.setWsdlInterface (this.getClass());	

        info.put ("START_TIME", ObjectUtil.currentTimeMillis());	
        HostPort hp = Utils.getBaseAddress();
	String baseAddr =  "apess://"
	    + hp.getHostAddress() 
	    + ":" 
	    + hp.getPort() 
	    + "/";
        info.put ("BASE_ADDR", baseAddr);
                            	    
        MessageServiceBase service = 
	    MessageServiceFactory.getService(
		EndpointGenre.ESS_JAVA_JOB);
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        info.put ("ESS_SERVICE_BASE", service);
	// This is stored as a Boolean. doDiscovery reads it and treats it as false when it is absent.
	info.put ("DO_DISCOVERY", Mode.ON.equals(agentConfig.getDiscoveryMode()));	
        info.put ("AGENT_CONFIG", agentConfig);
     
        // The info lives in a static ThreadLocal shared by all instances. removeThreadInfo must be
        // called to clear it on pooled threads.
        setThreadInfo (info);
        return info;
    }

    /**
     * The logic used to handle the request invocation goes here.
     *
     * @param info the info to handle
     */
    public void handleRequest (InvocationInfo info)
    {
        try
        {
	    info.put ("PROTOCOL", 
		"RaldeVikObservedMessage");
	    info.put ("APPLICATION_PROTOCOL", SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME);

            String operationName = info.operationName;


            // The submit request is going to happen at least twice,
            // once on the client side and once more on the server
            // side.  Unlike regular invocation interception, we
            // cannot rely on the corresponding submit-response
            // correlation efforts to guide our work.  So if we are on
            // the server side, we should just skip the submit request
            // processing (thus invoking only request-response
            // techniques).  That can be illustrated with this check
            // as follows.  Note that other then the caller, all the
            // other info should be initialized properly.
            if (operationName.equals ("submit") && getCaller() == null)
            {
                // A 'submit' with no caller returns before anything else runs, so
                // SUBMIT_REQUEST_PROCESSED is never set for it.
                return;
            }

            // This is another trick.  The detection mode is based on
            // whether the caller exists.  Otherwise the detection
            // mode is set to client-server.  As a result it's not
            // guaranteed that it's client-server or server.  We need
            // this.  The nature of this implementation only cares
            // whether it is client or not.  So there is a check as
            // follows.
            if (info.getDetectionMode() != null &&
            	info.getDetectionMode().toLowerCase ().equals ("client"))
            {
                // Only the client side is treated as one-way. Server and client-server detection
                // keep request-response.
                info.isOneWay = true;
            }

            // We need to work on "initAsync" and "execute" methods
	    // for a instant turn-around time.  This can only be
	    // achieved by strategizing a scheduler published event from
	    // the client to the server.
            if (("initAsync".equals(operationName) || 
                "execute".equals(operationName)) && 
            	!info.get ("IS_RESUMED", false)) 
            {
                // If the ready time is made available, it will be
                // used to calculate the end-to-end time.
                Long readyTime = (Long)info.get ("READY_TIME");
                Long operationStartTime = (Long)info.get ("START_TIME");
		Long timeToUse = null;


                if (readyTime == null)
                {
                    if(handlerLogger.isLoggable(Level.FINER))
                    {
                        handlerLogger.log(Level.FINER,                            
                            "Job request ready time required for end-to-end "
                            		+ "time calculation is unavailable for "                        		
                            		+ "service:"
			    	+ info.serviceName                            	    
			    	+ " and operation:" 
			    	+ info.operationName 
			    	+ " with request id:"
			    	+ info.get ("jobID"));
                    }

		    // With no ready time, the synthesized 'publishEvent' is dated one millisecond before
		    // this operation started, so it still precedes it. For example, a START_TIME of 1000
		    // gives 999.
		    timeToUse = operationStartTime - 1;
                }
                else if (readyTime >= operationStartTime)
                {
                    if(handlerLogger.isLoggable(Level.FINER))
                    {
                        handlerLogger.log(Level.FINER,                            
                            	"Large clock skew detected.  Ignoring "
                            	+ "request with readyTime:" + readyTime + 
                            	" and operationStartTime:" + operationStartTime + 
                        	" and service:" 
                        	+ info.serviceName 
                        	+ " and operation:"
                            	+ info.operationName
                            	+ " with request id:"
                            	+ info.get ("jobID"));
                    }
                    
                    // When the ready time is not earlier than the start time, it is ignored and
                    // the same one-millisecond offset is used. For example, a ready time of 1005
                    // and a start of 1000 give 999 rather than a negative duration.
                    timeToUse = operationStartTime - 1;
                }
		else
		{
		    timeToUse = readyTime;
		}
               
		// We HAVE to have the ECID here. This needs to be the
		// same for both, the server and client side.  So lets
		// use the same logic to infer the default from the
		// submit operation as below.
		InvocationInfo publishUpdateInfo = 
		    createSchedulerInfo (info, 
		    	"publishEvent", "CLIENT_SERVER", timeToUse, 
			false, true);
		
                // The field is swapped for the synthesized event and restored in the finally
                // block, so the outer invocation keeps its own dependency info even when a
                // Throwable escapes.
                IDependencyInfo depInfo = dependencyInfo;
		try
		{
                    dependencyInfo = DependencyInfoFactory.getDependencyInfo();

                    String opNamespace = Utils.constructRequestPath 
			(EndpointGenre.ESS_JAVA_JOB_SCHEDULER, 
			(String)info.get ("JOB_NAME"));
                    String svcNamespace = EndpointGenre.ESS_JAVA_JOB_SCHEDULER.getGenreId() + ":" + info.serviceNamespace;

                    // The caller stands for the scheduler's 'submit' operation of this job. Its ID
                    // is the ECID, the job ID and "submit" concatenated.
                    CallerDependencyInfo callerDependencyInfo = 
                        new CallerDependencyInfo (
			    (String)info.get ("ECID") +
			    info.get ("jobID") + "submit", 
                    	    "submit", opNamespace, info.get("JOB_NAME") + "Scheduler",
                            svcNamespace,
                            (String)info.get ("LOGICAL_ENDPOINT_ADDRESS"),
			    (String)info.get ("PROTOCOL"), 
			    (String)info.get ("APPLICATION_PROTOCOL"),
			    ((Long)info.get ("START_TIME")).longValue(), 
                            null, null, null,                            
                            null, null, null, info.get ("AGENT_CONFIG"));

		    // Set the caller and remove it when done.
		    setCDI (callerDependencyInfo, info);
		    // The synthesized event gets its request and response in one go, so it is complete
		    // before this operation's own request is recorded.
		    LOGICAL_HANDLER.handleRequest (publishUpdateInfo);
		    LOGICAL_HANDLER.handleResponse (publishUpdateInfo, null);
		    removeCDI (info);
		}
		catch (Throwable t)
		{
                    // A failure while inferring the scheduler event is only logged. The request
                    // handling below still runs.
                    if(handlerLogger.isLoggable(Level.WARNING))
                    {
                        handlerLogger.log(Level.WARNING,                            
                            "Caught throwable while inferring published event "
                            		+ "for service:"
                            		+ info.serviceName
                            		+ " and operation:" 
                            		+ info.operationName 
                            		+ " with request id:"
                            		+ info.get ("jobID"), t);
                    }			
		}
		finally
		{
		    dependencyInfo = depInfo;
		}
            }
            
            // Physical job operations are called by the logical
            // scheduler's published event.
            if (!isLogicalOperation(operationName)) 
            {                           
                String opNamespace = Utils.constructRequestPath
		    (EndpointGenre.ESS_JAVA_JOB_SCHEDULER, (String)info.get ("JOB_NAME"));
                
                String svcNamespace = 
                    EndpointGenre.ESS_JAVA_JOB_SCHEDULER.getGenreId() + ":" + 
                    	info.serviceNamespace;
                
                // The caller stands for the scheduler's 'publishEvent' of this job. It stays set
                // until handleResponse removes it.
                CallerDependencyInfo callerDependencyInfo = 
                    new CallerDependencyInfo ((String)info.get ("ECID")  + 
                        info.get ("jobID") + "publishEvent", "publishEvent", 
                        opNamespace, info.get("JOB_NAME") + "Scheduler",
                        svcNamespace,                
                        (String)info.get ("LOGICAL_ENDPOINT_ADDRESS"),
                        (String)info.get ("PROTOCOL"), 
			(String)info.get ("APPLICATION_PROTOCOL"),
                        ((Long)info.get ("START_TIME")).longValue(),
                        null, null, null,
                        null, null, null, info.get ("AGENT_CONFIG"));                
                
                // Set the caller; it is removed when the response is handled.
                setCDI (callerDependencyInfo, info);
		// Physical operations are discovered under their own endpoint address, logical ones under
		// the logical address.
		info.setDiscoveryIdentifier ((String) info.get ("ENDPOINT_ADDRESS"));                
                handleRequestCommon(info);
            }
            else
            {                
            	info.setDiscoveryIdentifier ((String) info.get ("LOGICAL_ENDPOINT_ADDRESS"));            	
                LOGICAL_HANDLER.handleRequest (info);
            }

            
            // This marks that the 'submit' was processed on the side that has a caller.
            if (operationName.equals ("submit"))
            {
                info.put ("SUBMIT_REQUEST_PROCESSED", true);
            }
        }
        catch (Exception e)
        {
	    // Exceptions are logged and swallowed, so the intercepted job call is never affected by
	    // monitoring failures.
	    handlerLogger.log (Level.WARNING, 
	        "Exception thrown while handling request", e);
	}
    }
    
    /**
     * The logic used to handle the response invocation goes here.
     *
     * @param info the info to handle
     * @param result the value that the invocation returned
     */
    public void handleResponse (InvocationInfo info, Object result)
    {
        // The && binds tighter than ||. A summary is produced for every 'postProcess', but for
        // 'completeAsync' and 'execute' only when IS_FAULT was set, for instance by
        // caputureThrowable.
        if (info.operationName.equals ("postProcess") ||
            info.get ("IS_FAULT", false) && 
		(info.operationName.equals ("completeAsync") ||
	 	 info.operationName.equals ("execute")))
        {
	    // If the ready time is made available, it will be
            // used to calculate the end-to-end time.
            Long readyTime = (Long)info.get ("READY_TIME");
            Long operationStartTime = (Long)info.get ("START_TIME");
            
            if (readyTime == null)
            {
                if(handlerLogger.isLoggable(Level.FINER))
                {
                    handlerLogger.log(Level.FINER,
                    	"Job request ready time required for end-to-end "
                    	+ "time calculation is unavailable for "
                    	+ "service:"
                   	+ info.serviceName                    	    
                    	+ " and operation:" 
		    	+ info.operationName 
		    	+ " with request id:"
		    	+ info.get ("jobID"));
                }
            }
            else if (readyTime >= operationStartTime)
            {
                if(handlerLogger.isLoggable(Level.FINER))
                {
                    handlerLogger.log(Level.FINER,                            
                    	"Large clock skew detected.  Ignoring "
                    	+ "request with readyTime:" + readyTime + 
                    	" and operationStartTime:"
                    	+ operationStartTime +
                    	" and service:" 
                    	+ info.serviceName 
                    	+ " and operation:"
                    	+ info.operationName 
                    	+ " with request id:"
                    	+ info.get ("jobID"));
                }
            }
            else
            {
	    	// The summary is a SERVER, request-response event that starts at the job's ready time
	    	// and carries this invocation's fault flag. This branch is reached only when
	    	// READY_TIME is non-null and earlier than START_TIME.
	    	InvocationInfo executeAllInfo = 
		    createSchedulerInfo (info, "jobExecutionSummary", 
		    	"SERVER",
		    	(Long)info.get ("READY_TIME"),  
			info.get ("IS_FAULT", false), false);

                IDependencyInfo depInfo = dependencyInfo;

                try
                {
                    dependencyInfo = DependencyInfoFactory.getDependencyInfo();
                    LOGICAL_HANDLER.handleRequest (executeAllInfo);
                    LOGICAL_HANDLER.handleResponse (executeAllInfo, null);
                }
                catch (Throwable t)
                {
                    if(handlerLogger.isLoggable(Level.WARNING))
                    {
                        handlerLogger.log(Level.WARNING,
                            "Caught throwable while processing ESS end-to-end time "
                            + "for service:"
                            + info.serviceName                            	    
                            + " and operation:" 
                            + info.operationName 
                            + " with request id:"
                            + info.get ("jobID"), t);
                    }	            
      	        }
                finally
                {
                    dependencyInfo = depInfo;
                }
            }
        }

        // Logical operations go to the logical handler. All others are recorded as the job
        // implementation.
        if (isLogicalOperation(info.operationName))            
        {
            LOGICAL_HANDLER.handleResponse (info, result);
        }
	else
        {
	    handleResponseCommon (info, result);
	}

	// The caller set in handleRequest exists only for physical operations, so only they remove one
	// here.
	if (!isLogicalOperation (info.operationName))
	{
            removeCDI (info);
	}
    }
    
    /**
     * Creates an instance of a preprocessor context, given this 
     * invocation context's request information. Logical operations
     * are described as the job's scheduler, all others as the job
     * implementation.
     *
     * @param info The invocation info for this call.
     * @return The context for the request.
     */
    protected PreprocessorContext createRequestPreprocessorContext(
    	InvocationInfo info)
    {
    	PreprocessorContext context = null;
        MessageServiceBase service = (MessageServiceBase)info.getService(); 
        String jobName = (String)info.get ("JOB_NAME");   
        String operationName = info.operationName;
        String address = (String)info.get ("ADDRESS");
        String serviceName = null;


        // Which service name should we be using?
        if (isLogicalOperation(info.operationName))
        {
            // Logical operations belong to a "<job>Scheduler" service, physical ones to a service
            // named after the job.
            serviceName = jobName + "Scheduler";
        }
        else
        {
            serviceName = jobName;
        }

        context = 
	    getPreprocessorContext(info.getWsdlInterface(), operationName,
                info.serviceNamespace, serviceName, address, null,
                getDetectionMode(info), (HostPort)info.getHostPort (), service);
	
        
        if (isLogicalOperation(info.operationName))
        {
            String opNamespace = Utils.constructRequestPath 
                (EndpointGenre.ESS_JAVA_JOB_SCHEDULER, 
                  jobName);          
            // These names must match those generateDiscoveryRPC uses for the scheduler, or
            // messages and discovered WSDL will describe different ports.
            context.setOperationNamespace (opNamespace);
            context.setPortName (jobName + "Scheduler");       
            context.setPortTypeName (jobName + "Scheduler" + "PortType");
            context.setBindingName (jobName + "Scheduler" + "Binding");
        }
        else
        {
            String opNamespace = Utils.constructRequestPath 
                (EndpointGenre.ESS_JAVA_JOB, jobName);

            context.setOperationNamespace (opNamespace);
            // These must stay in step with the job-implementation names in generateDiscoveryRPC.
            context.setPortName (jobName + "JobImpl" + "Port");       
            context.setPortTypeName (jobName + "JobImpl" + "PortType");       
            context.setBindingName (jobName + "JobImpl" + "Binding");
        }

        return (context);
    }
    
    /**
     * Overridden to increment a counter each time we add one.
     * That way do not remove the caller when the caller is not
     * there.
     */
    protected boolean setCDI (CallerDependencyInfo cdi, InvocationInfo info)
    {
        // The counter is bumped only when the base class actually set a caller. The method still
        // returns true either way.
        if (super.setCDI (cdi, info))
        {
            info.put ("CALLER_IS_SET",
                ((Integer)info.get ("CALLER_IS_SET")).intValue() + 1);
        }
        
        return true;
    }
    
    /**
     * Overridden to decrement a counter each time we remove one.
     * That way do not remove the caller when the caller is not
     * there.
     */    
    protected CallerDependencyInfo removeCDI (InvocationInfo info)
    {
        CallerDependencyInfo cdi = super.removeCDI (info);
        // The counter is decremented whether or not the base class found a caller to remove.
        info.put ("CALLER_IS_SET", 
        	((Integer)info.get("CALLER_IS_SET")).intValue() - 1);
        return (cdi);
    }

    
    /**
     * The request message for ESS is built from the invocation info,
     * the agent configuration and the current caller.
     */
    protected IRequestMessage createRequestMessage(InvocationInfo info, 
            PreprocessorContext requestPContext) throws Throwable    
    {
        AgentConfigurationBase config = 
		(AgentConfigurationBase)info.get ("AGENT_CONFIG");
        // The request message takes whichever caller is current on this thread at the time the
        // message is built.
        CallerDependencyInfo callerCDI = getCaller();
        return new EssRequestMessage (
        	requestPContext, info, config, callerCDI,
        	info.interactionId, 
        	info.clientInteractionId);
    }

    /**
     * The response message for ESS is based on the ESS response message.
     *
     * @param info ESS invocation info.
     * @param result Ignored.
     */
    protected IResponseMessage createResponseMessage(InvocationInfo info, 
        Object result) throws Throwable
    {
        return (new EssResponseMessage (info));
    }

    /**
     * The fault message for ESS is based on the ESS response message.
     *
     * @param info ESS invocation info.
     * @param result Ignored.
     */
    protected IResponseMessage createFaultMessage(InvocationInfo info, 
                                                    Object result) throws Throwable
    {
        return (new EssResponseMessage (info));
    }

    /**
     * Assigns an interaction ID to the given invocation info.
     *
     * @param info The invocation info for this call.
     * @param from The caller dependency information or null.
     * @param agentConfig The agent configuration.
     */
    protected void setInteractionID(InvocationInfo info, 
    	CallerDependencyInfo from, AgentConfigurationBase agentConfig)       
    {
        String interactionId = null;       
	String infoOperationName = info.operationName;
	String ecid = (String)info.get ("ECID");
	String jobId = (String)info.get ("jobID");
	
	// Here the logic is different for logical endpoints than for
	// physical endpoints.  In case of logical endpoints, we should
	// ALWAYS use the ecid, jobId, and operation name whereas in
	// case of physical endpoints - we should use the config to get
	// the next interaction id.
	if (isLogicalOperation (infoOperationName))
	{
            // Logical IDs are built only from the ECID, job ID and operation name, so every side
            // that sees the same job produces the same ID. For example, ECID "e1", job "42" and
            // 'submit' give "e142submitIID".
            interactionId = ecid + jobId + infoOperationName + "IID";
	}
	else
	{
            AgentConfigurationBase config = 
	        (AgentConfigurationBase)info.get ("AGENT_CONFIG");
            // Physical endpoints draw a fresh ID from the configuration on every call.
            interactionId = config.getNextInteractionId();
	}
	
        info.interactionId = interactionId;
    }
    
    /**
     * Sets the client interaction ID on the invocation info. Physical
     * job operations use the ID of the 'publishEvent' operation, the
     * 'publishEvent' operation uses the ID of the 'submit' operation,
     * and the other logical operations use the caller's interaction
     * ID, or a new one if there is no caller.
     *
     * @param info The invocation info for this call.
     * @param from The caller dependency information or null.
     */
    protected void setClientInteractionID (InvocationInfo info, CallerDependencyInfo from)
    {
        MessageServiceBase service = 
            (MessageServiceBase)info.getService();
	String ecid = (String)info.get ("ECID");
	String jobId = (String)info.get ("jobID");
        CallerDependencyInfo callerCDI = getCaller();
	String clientInteractionId = null;

	if (!isLogicalOperation(info.operationName))
	{
            // Physical operations point to the 'publishEvent' interaction. For example, "e1", "42"
            // give "e142publishEventIID", which is the ID setInteractionID gives that logical
            // operation.
            clientInteractionId = ecid + jobId + "publishEvent" + "IID";        	
        }
        else if ("publishEvent".equals (info.operationName))
        {
            // This links 'publishEvent' to the 'submit' interaction of the same job, for example
            // "e142submitIID".
            clientInteractionId = ecid + jobId + "submit" + "IID";
        }
	else
        {
            // Other logical operations chain to the caller's interaction when there is one.
            clientInteractionId = getClientInteractionId(callerCDI, service);
        }

        info.clientInteractionId = clientInteractionId;
    }
    
    /**
     * Performs discovery-based tasks based on the specified client request.
     * @param rpc - The PreprocessorContext to create from
     * @param service - The service to which this request will be delivered.
     * @param info - The InvocationInfo
     */
    protected void doDiscovery(PreprocessorContext rpc, MessageServiceBase service,
            InvocationInfo info)
    {
        if (info.get ("DO_DISCOVERY", false))
        {
            if (isLogicalOperation(info.operationName))            
            {
                PreprocessorContext context = generateDiscoveryRPC (rpc, info, service, true);                

                WsdlCreator creator = WsdlCreatorFactory.getInstance().getWsdlCreator(
                    EndpointGenre.ESS_JAVA_JOB_SCHEDULER);
                
                creator.setTargetNamespace (context.getServiceNamespace());

                Properties endpointUDAs = new Properties();
                // These user-defined attributes describe the scheduler as a logical container
                // rather than a real host.
                endpointUDAs.setProperty ("logicalContainer", String.valueOf (true));
                endpointUDAs.setProperty ("logicalContainerInfo", 
                    "ESS Logical Container");           
                endpointUDAs.setProperty ("logicalContainerHostName", 
                    "ess-server");
                endpointUDAs.setProperty ("logicalContainerBaseAddress", 
                    "apess://ess-server/");
                endpointUDAs.setProperty ("logicalContainerName", "ESS Job System");
                endpointUDAs.setProperty ("logicalContainerVendor", "ESS");
                endpointUDAs.setProperty ("logicalEndpointMonitorable", String.valueOf (true));
                
                DiscoveryHelper.initWsdlCreator(creator, context, false, null, endpointUDAs);                                
                
                doDiscovery(context, EssScheduler.class, 
                    "", context.getServiceName(), context.getHostPort(), true, service, null, 
                    endpointUDAs, creator);
            }
            else
            {           
                PreprocessorContext context = generateDiscoveryRPC (rpc, info, service, false);
                WsdlCreator creator = WsdlCreatorFactory.getInstance().getWsdlCreator(
                    EndpointGenre.ESS_JAVA_JOB);

                DiscoveryHelper.initWsdlCreator(creator, context, false, null, null);
                
                // IS_ASYNC picks the job interface. It defaults to synchronous when unset.
                if (info.get ("IS_ASYNC", false))
                {
                    doDiscovery (context, AsyncJavaJob.class, "", 
                    	context.getServiceName(), null, true, service, null,
                    	null, creator);
                }
                else
                {
                    doDiscovery (context, SyncJavaJob.class, "", 
                    	context.getServiceName(), null, true, service, null,
                    	null, creator);
                }
            }
        }
    }

    private void setThreadInfo (InvocationInfo info)
    {
        myInvocationInfo.set (info);
    }

    public InvocationInfo getThreadInfo ()
    {
        return myInvocationInfo.get ();
    }

    public static InvocationInfo getInvocationInfo ()
    {
        return myInvocationInfo.get ();
    }
    
    public void removeThreadInfo ()
    {
        myInvocationInfo.remove ();
    }
    
    public void caputureThrowable (Throwable t)
    {
        // Without thread info set by initOuter, the throwable is dropped.
        InvocationInfo info = getThreadInfo();
        if (info != null)
        {
            info.put ("IS_FAULT", true);
            info.put ("ESS_THROWABLE", t);
        }
    }
    
    public void cleanupInternalState(InvocationInfo info)
    {
        try
        {
            if (info != null)
            {
                // The following logic keeps popping the callers until
                // the appropriate number of callers are removed.
                for (int numCallersToPop = ((Integer)info.get 
                        ("CALLER_IS_SET")).intValue(); numCallersToPop > 0;
                        numCallersToPop--)
                {
                    removeCaller();
                }      

		// Put an entry that will stop processing.
		info.put ("STOP_PROCESSING", true);
                // Drops the raw parameter map so it is not kept after the invocation ends.
                info.remove("PARAM_MAP_RAW");
           }
        }
        catch (Throwable t)
        {
            handlerLogger.log (Level.WARNING, 
                "Caught throwable while performing cleanup", t);
        }
    }
    
    private String getClientInteractionId (
	CallerDependencyInfo caller, MessageServiceBase service)
    {
	AgentConfigurationBase agentConfig = 
            service.getAgentConfiguration();
	String clientInteractionId = null;
	
        // Use the caller's interaction ID if there is a caller,
        // otherwise a new one.
	if (caller != null)
	{
	    clientInteractionId = caller.getInteractionId();
	}
	else
	{
            clientInteractionId = agentConfig.getNextInteractionId();
	}	
	
	return (clientInteractionId);
    }    
    
    public static void injectManagedEndpointToConfig 
        (AgentConfigurationBase config, String uri,
            Mode startupMode, OnOff dependencyMode,
            MeasurementMode measurementMode, OnOff messageMode)
    {
        // The managed endpoint list is initialized lazily before any lookup.
        if (!config.isManagedEndpointListInitialized())
        {
            config.initializeManagedEndpointList();
        }
        
        // An endpoint is added only when the startup mode is ON. An existing entry is never
        // overwritten.
        if (Mode.ON.equals(startupMode))
        {
            // Look up the endpoint in the config; add it if it's not there.
            IManagedEndpoint mEp =
            config.getManagedEndpoint (uri);
            if (mEp == null)
            {
                // Create the endpoint
                mEp = new ManagedEndpoint();
                mEp.setLocation (uri);
                mEp.setDependencyMode (dependencyMode);
                mEp.setMeasurementMode (measurementMode);
                mEp.setMessageMode (messageMode);
                // Now add the endpoint to the config.
                config.addManagedEndpoint (mEp);
            }
        }        
    }    
    
    public void populateLogicalEndpointConfig (InvocationInfo info)
    {
        String opName = info.operationName;
        String copyConfigFromEndpointLocation = null;
        AgentConfigurationBase config = null;

        // For 'submit', settings are copied from the calling endpoint's configuration. With no
        // caller, nothing is copied.
        if (opName.equals ("submit"))
        {
            CallerDependencyInfo callerCDI = getCaller();
            if (callerCDI != null)
            {
                config = (AgentConfigurationBase)callerCDI.getConfig();
                copyConfigFromEndpointLocation = callerCDI.getEndpointLocation();                
            }
        }
        else
        {
            config = (AgentConfigurationBase)info.get ("AGENT_CONFIG");
            copyConfigFromEndpointLocation = (String)info.get ("ENDPOINT_ADDRESS");            
        }
        
        if (config != null)
        {
            // Look up the logical endpoint in the config.
            IManagedEndpoint logicalEp =
            config.getManagedEndpoint ((String)info.get ("LOGICAL_ENDPOINT_ADDRESS"));
            if (logicalEp == null)
            {
                // See if the endpoint exists.
                IManagedEndpoint inEp =
                config.getManagedEndpoint (copyConfigFromEndpointLocation);
                if (inEp != null)
                {                                        
                    // The logical endpoint is added to this invocation's own configuration, with
                    // modes copied from the matching physical or caller endpoint.
                    injectManagedEndpointToConfig ((AgentConfigurationBase)info.get ("AGENT_CONFIG"),
                        (String)info.get ("LOGICAL_ENDPOINT_ADDRESS"), config.getStartupMode(),
                        inEp.getDependencyMode(), inEp.getMeasurementMode(), inEp.getMessageMode());                   
                }
            }
        }
    }      

    
    public boolean collectingMessagesFor (InvocationInfo info, String endpointLocation)
    {
        AgentConfigurationBase config = (AgentConfigurationBase)info.get ("AGENT_CONFIG");
        // AGENT_CONFIG must be present, as initOuter stores it. Otherwise a NullPointerException
        // is thrown.
        return config.collectingMessagesFor (endpointLocation);
    }
    
    
    /**
     * The start time is a primitive long, so callers must pass a non-null value.
     */
    private InvocationInfo createSchedulerInfo (InvocationInfo oldInfo, 
        String operationName, String detMode, long startTime, boolean fault, boolean isOneWay)
    {
        InvocationInfo newInfo =
        new InvocationInfo (operationName, null, null, null, detMode);
        newInfo.serviceName = oldInfo.get ("JOB_NAME") + "Scheduler";
        newInfo.serviceNamespace = oldInfo.serviceNamespace;
        newInfo.operationNamespace = oldInfo.operationNamespace;		
        newInfo.isOneWay = isOneWay;
        newInfo.put ("START_TIME", startTime);
        newInfo.setWsdlInterface (oldInfo.getWsdlInterface());                    
        newInfo.put ("DO_DISCOVERY", oldInfo.get ("DO_DISCOVERY"));
        newInfo.put ("LOGICAL_ENDPOINT_ADDRESS", oldInfo.get ("LOGICAL_ENDPOINT_ADDRESS"));
        newInfo.put ("ENDPOINT_ADDRESS", oldInfo.get ("ENDPOINT_ADDRESS"));
        // The scheduler info is addressed at the logical endpoint, not the job's physical address.
        newInfo.put ("ADDRESS", oldInfo.get ("LOGICAL_ENDPOINT_ADDRESS"));    
        newInfo.put ("AGENT_CONFIG", oldInfo.get ("AGENT_CONFIG"));
        // The scheduler info gets its own caller counter, independent of the invocation it is
        // derived from.
        newInfo.put ("CALLER_IS_SET", 0);
        newInfo.put ("IS_FAULT", fault);
        newInfo.put ("jobID", oldInfo.get ("jobID"));
        newInfo.put ("ECID", oldInfo.get ("ECID"));		
        newInfo.put ("IS_ASYNC", oldInfo.get ("IS_ASYNC"));				
        newInfo.put ("JOB_NAME", oldInfo.get ("JOB_NAME"));
	newInfo.setDiscoveryIdentifier ((String)oldInfo.get ("LOGICAL_ENDPOINT_ADDRESS"));
	return newInfo;
    }

    /**
     * These three operations make up the logical scheduler. Every other name is a physical job
     * operation.
     */
    public static boolean isLogicalOperation (String operationName)
    {
        return "submit".equals (operationName) ||
            "publishEvent".equals (operationName) ||
            	"jobExecutionSummary".equals (operationName);
    }
    
    public PreprocessorContext generateDiscoveryRPC (PreprocessorContext rpc, 
    	InvocationInfo info, MessageServiceBase service, boolean isScheduler)
    {
        String serviceName = null;
        String operationNs = null;                
        String portTypeName = null;
        String bindingName = null;
        String portName = null;
        Class interfaceClass = null;
        String epAddress = null;
        HostPort hp = null;
	String jobName = (String)info.get ("JOB_NAME");
        
        if (isScheduler)
        {
            serviceName = jobName + "Scheduler";
            operationNs = Utils.constructRequestPath 
                (EndpointGenre.ESS_JAVA_JOB_SCHEDULER, 
                  jobName);          
            portTypeName = jobName + "Scheduler" + "PortType";
            bindingName = jobName + "Scheduler" + "Binding";
            portName = jobName + "Scheduler";
	    epAddress = (String)info.get ("LOGICAL_ENDPOINT_ADDRESS");
            // The scheduler is placed on a fixed logical host with no port, matching the logical
            // container base address used in doDiscovery.
            hp = new HostPort();
	    hp.setHostAddress ("ess-server");
	    hp.setPort (-1);
	    hp.setScheme ("apess");
            
            interfaceClass = EssScheduler.class;
        }
        else
        {
            serviceName = jobName;
            operationNs = Utils.constructRequestPath 
                (EndpointGenre.ESS_JAVA_JOB, jobName);          
            portTypeName = jobName + "JobImpl" + "PortType";
            bindingName = jobName + "JobImpl" + "Binding";
            portName = jobName  + "JobImpl" + "Port";
	    epAddress = (String)info.get ("ENDPOINT_ADDRESS");
            try
            {
                // If the container is not ready, discovery proceeds with no host and port.
                hp = Utils.getBaseAddress();
            }
            catch(ContainerNotReadyException e)
            {
                hp = null;
            }
            if (info.get ("IS_ASYNC", false))
	    {
                interfaceClass = AsyncJavaJob.class;
	    }
	    else
	    {
                interfaceClass = SyncJavaJob.class;	        
	    }            
        }

        PreprocessorContext context = getPreprocessorContext (interfaceClass, 
                rpc.getOperationName(),
                info.serviceNamespace, serviceName, epAddress, operationNs, 
                DetectionMode.CLIENT_SERVER, hp, service);
        
        context.setPortTypeName (portTypeName);
        context.setBindingName (bindingName);
        context.setPortName (portName);            
        
        return context;
    }

    
    /**
     * Allow the handler to specify whether threaded discovery is allowed.
     * If this returns false, we will use synchronized discovery.
     * @param info Invocation Info for the request being processed.
     * @param pContext <code>PreprocessorContext</code> for this request.
     * @param requestMessage Request message to be used (if provided) when
     * performing discovery.
     * @param service Message service performing discovery.
     * @return True if threaded discovery is allowed. False otherwise.
     */
    
    protected boolean canDoThreadedDiscovery(InvocationInfo info, 
        PreprocessorContext pContext, IRequestMessage requestMessage, 
        MessageServiceBase service)
    {
        // Discovery is always allowed to run on a separate thread.
        return true;
    }

    public static ThreadLocal <InvocationInfo> myInvocationInfo =
	new ThreadLocal <InvocationInfo> ();
}
