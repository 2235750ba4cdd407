/*
 * Reports JMS message deliveries to listeners and bursting job processors through the JMS
 * invocation handler. OnMessageAction reads holder.args: args[0] chooses between the bursting view
 * and the plain listener view, args[1] is the Message, and args[2], when present, is a checkpoint
 * id. Bursting calls appear as run_<report path> on BIBurstingJobProcessor with only the first
 * parameter, and the report path, read from the report_url property of an ObjectMessage carrying
 * Properties, extends the discovery key. Other calls appear as onMessage or onCheckedMessage on
 * BIJmsListener with all parameters.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import oracle.xdo.enterpriseScheduler.admin.checkpoint.CheckpointID;
import oracle.xdo.enterpriseScheduler.admin.checkpoint.DeliveryCheckpointID;
import oracle.xdo.enterpriseScheduler.admin.checkpoint.JobCheckpointID;
import oracle.xdo.enterpriseScheduler.admin.checkpoint.OutputCheckpointID;
import oracle.xdo.enterpriseScheduler.bursting.BurstingJobProcessor;

public class BIJmsActions {
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPJmsInvocationHandler");

    public static class OnMessageAction extends BIBaseAction {

        @Override
        protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState btmActionState) throws Exception {
            InvocationInfo info = super.populateInvocationInfo(holder, btmActionState);
            Message msg = (Message) holder.args[1];
            try {
                String cdi = msg.getStringProperty("APJMS_FROM_CDI_STRING");
                info.put("JMS_CDI", cdi);
            }catch (JMSException jmse){
                throw new RuntimeException(jmse);
            }
            return info;
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState btmActionState) {
            if (holder.args[0] instanceof BurstingJobProcessor) {
                return BIBurstingJobProcessor.class;
            } else {
                return BIJmsListener.class;
            }
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState btmActionState) {
            return getThis(holder, btmActionState).getClass().getSimpleName();
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState btmActionState, String methodName) {
            if (holder.args[0] instanceof BurstingJobProcessor) {
                return "run_" + BIHelper.rectifyReportPath(getReportPath(holder));
            } else {
                // Two entries mean the message alone was passed; any other count is reported as
                // the checked form that also takes a checkpoint id.
                if(holder.args.length == 2){
                    return "onMessage";
                }else{
                    return  "onCheckedMessage";
                }
            }
        }

    	@Override
    	public InvocationHandler getHandler(LocalHolder holder, BTMActionState diagnosticActionState) {
    		return BIJmsActions.HANDLER;
    	}
    	
        @Override
        protected void setThreadLocal(InvocationInfo info, LocalHolder holder, BTMActionState btmActionState) {
        	String jobId = null;
        	
        	// A Job, Delivery or Output checkpoint id in args[2] supplies the job id first; only
        	// when none matches is instance_job_id read from the message's Properties payload.
        	if(holder.args.length >= 3){
	            CheckpointID id = (CheckpointID)holder.args[2];
	            if (id instanceof JobCheckpointID) {
	            	jobId = String.valueOf(((JobCheckpointID)id).getJobID());
	    		} else if (id instanceof DeliveryCheckpointID) {
	    			jobId = String.valueOf(((DeliveryCheckpointID)id).getJobID());
	    		} else if (id instanceof OutputCheckpointID) {
	    			jobId = String.valueOf(((OutputCheckpointID)id).getJobID());
	    		}
        	}
        	
            if (jobId == null) {
	            Message msg = (Message)holder.args[1];

				Properties props = getMessageProperties(msg);

                if (props != null) {
                    jobId = props.getProperty("instance_job_id");
                }
            }
        }
        
		/**
		 * Returns the payload only when the message is an ObjectMessage holding Properties. Any
		 * other message, a null message, or a failure reading the object gives null; failures are
		 * logged at WARNING.
		 */
		protected Properties getMessageProperties(Message msg) {
			try {
				if (msg != null && msg instanceof ObjectMessage) {
					Serializable content = ((ObjectMessage)msg).getObject();
					if (content instanceof Properties) {
						return (Properties)content;
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to get properties from JMS message.", e);
			}

			return null;
		}

        @Override
        protected void setDiscoveryIdentifier(InvocationInfo info, LocalHolder holder,	BTMActionState btmActionState) {
            String cacheKey = (String)info.get("RELATIVE_PATH");
            if (holder.args[0] instanceof BurstingJobProcessor) {
                String reportPath = getReportPath(holder);
                // Bursting keys get _<report path> appended, so each report is discovered on its
                // own; other listeners share the plain relative-path key.
                cacheKey += '_' + reportPath;
                info.put("REPORT_PATH", reportPath);
				info.put("RECTIFY_WSDL", true);
            }
            info.setDiscoveryIdentifier(cacheKey);
        }

        /**
         * Expects args[1] to be an ObjectMessage with a Properties payload; otherwise
         * getMessageProperties returns null and the property read throws NullPointerException.
         */
        private String getReportPath(LocalHolder holder) {
            Message msg = (Message)holder.args[1];
			Properties props = getMessageProperties(msg);
            return props.getProperty("report_url");
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState btmActionState, Object[] paramValues, Class[] paramTypes) {
            // Bursting keeps only the first value, matching transformParamTypes, which keeps only
            // the first type.
            if (holder.args[0] instanceof BurstingJobProcessor) {
                return new Object[]{ paramValues[0] };
            } else {
                return paramValues;
            }
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState btmActionState, Object[] paramValues, Class[] paramTypes) {
            if (holder.args[0] instanceof BurstingJobProcessor) {
                return new Class[]{ paramTypes[0] };
            } else {
                return paramTypes;
            }
        }
    }
	
}
