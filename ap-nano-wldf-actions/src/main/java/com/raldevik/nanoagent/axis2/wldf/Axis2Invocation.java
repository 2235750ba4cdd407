/*
 * Records Axis2 SOAP calls as around and stateless actions, each catching and logging every
 * Throwable so the instrumented call proceeds. A preProcess builds an InvocationInfo through
 * Axis2MessageUtil, hands it to HANDLER.handleRequest and parks it in ias.context, where the
 * matching postProcess picks it up to record the response. Asynchronous client calls instead store
 * the InvocationInfo as the operation-context property INVOCATION_INFO, which the async response
 * and fault actions read and remove. Marks kept in Axis2ActionContext tie the actions together:
 * MarkJaxws makes the client actions skip work, and StoreContextForClientAsyncFaultResponse
 * supplies the message context used by the fault action.
 */
package com.raldevik.nanoagent.axis2.wldf;

import com.raldevik.nanoagent.axis2.bootstrap.Axis2ActionContext;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.util.logging.Level;

import org.apache.axis2.context.MessageContext;

/**
 * Holds no state; it only groups the nested action classes.
 */
public class Axis2Invocation {

	/**
	 * Records the service side: the request before the instrumented method runs and the response
	 * after it.
	 */
	public static class ServerInvocation extends Axis2AroundAction {
		@Override
		public void preProcess(LocalHolder lh, BTMActionState ias) {
			try {
				// The parameter count decides one-way versus request-response.
				int size = getParamCount(lh, ias);
				Object obj = getParam(lh, ias, 0);

				// if no incoming message context is present, do not continue
				if (obj == null)
					return;

				// if there is more than one parameter in the method
				// it is a synchronous invocation
				// otherwise it is a one way invocation
				boolean isOneWay = true;
				// For example, two parameters give a request-response call and one parameter gives
				// a one-way call.
				if (size > 1)
					isOneWay = false;

				// Starts empty; handleServerRequest fills in the service and operation names from
				// the incoming context.
				InvocationInfo iInfo = new InvocationInfo(null, null, null,
						null, null);
				// The limit is used here for message capture and saved under msgSizeLimit so the
				// response side uses the same value.
				int msgSizeLimit = HANDLER.getSizeLimit(iInfo);

				AxisBootstrapMessageContext bmc = Axis2MessageUtil
						.handleServerRequest(obj, iInfo);

				iInfo.isOneWay = isOneWay;
				// A blank name such as "  " trims to "", so it is replaced by the unknown service
				// name with namespace "_".
				if (iInfo.serviceName == null
						|| iInfo.serviceName.trim().equals("")) {
					iInfo.serviceName = HANDLER.getUnknownServiceName();
					iInfo.serviceNamespace = "_";
				}

				// The capture decision is saved under collectMsg so postProcess captures the
				// response only if the request was captured.
				boolean collectMsg = HANDLER.isCollectingMsgs(iInfo, bmc
						.getEndpointAddress());
				iInfo.put("collectMsg", new Boolean(collectMsg));

				if (collectMsg) {
					Axis2MessageUtil.getSoapMessageInfo(bmc, msgSizeLimit);
				}

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "Request processed.\n"
							+ "client:" + bmc.isClient() + " \n" + "sName:"
							+ iInfo.serviceName + " \n" + "sNamespace:"
							+ iInfo.serviceNamespace + " \n" + "oName:"
							+ iInfo.operationName + " \n" + "oNamespace:"
							+ iInfo.operationNamespace + " \n" + "eName:"
							+ bmc.getEndpointName() + " \n" + "eAddress:"
							+ bmc.getEndpointAddress() + " \n" + "fAddress :"
							+ bmc.getFrontEndAddress());

					LOGGER.log(Level.FINEST, "SOAP request is:"
							+ bmc.getMessageString());
				}

				iInfo.put("msgSizeLimit", new Integer(msgSizeLimit));
				iInfo.setDetectionMode("SERVER");
				HANDLER.handleRequest(iInfo);

				// Set last, so postProcess only finds this InvocationInfo when every earlier step
				// completed without throwing.
				ias.context = iInfo;
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"Error happened in Axis2 server request :: ", t);
			}
		}

		@Override
		public void postProcess(LocalHolder lh, BTMActionState ias, Throwable tr) {
			try {
				// Parameter 1 is the outgoing message context that carries the response.
				Object obj = getParam(lh, ias, 1);
				InvocationInfo iInfo = (InvocationInfo) ias.context;
				AxisBootstrapMessageContext bmc = (AxisBootstrapMessageContext) iInfo
						.get("Axis2BootstrapMessageContext");
				// A one-way call has no response to record.
				if (!iInfo.isOneWay) {
					Boolean collectMsg = (Boolean) iInfo.get("collectMsg");
					Integer msgSizeLimit = (Integer) iInfo.get("msgSizeLimit");

					bmc = Axis2MessageUtil.handleServerResponse(obj, bmc,
							collectMsg, msgSizeLimit, tr);

					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.log(Level.FINEST, "Response processed. ");
						LOGGER.log(Level.FINEST, "SOAP response is:"
								+ bmc.getMessageString());
					}

					// The context returned by handleServerResponse replaces the stored one before
					// the response is reported.
					iInfo.put("Axis2BootstrapMessageContext", bmc);
					HANDLER.handleResponse(iInfo, null);
				} else {
					// For one-way calls only the caller is cleared, and only when CALLER_SET is
					// TRUE; the key is then removed.
					if (Boolean.TRUE.equals(iInfo.get("CALLER_SET"))) {
						HANDLER.removeTheCaller();
						iInfo.remove("CALLER_SET");
					}
				}
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"Error happened in Axis2 server response :: ", t);
			}

		}
	}

	/**
	 * Records the client side of a call made through the instrumented object, skipping entirely
	 * while the JAX-WS mark is set.
	 */
	public static class ClientInvocation extends Axis2AroundAction {
		@Override
		public void preProcess(LocalHolder lh, BTMActionState ias) {
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;

				// The instrumented object itself is the source of the client request context.
				Object obj = getThis(lh, ias);

				InvocationInfo iInfo = new InvocationInfo(null, null, null,
						null, null);
				int msgSizeLimit = HANDLER.getSizeLimit(iInfo);

				AxisBootstrapMessageContext bmc = Axis2MessageUtil
						.handleClientRequest(obj, iInfo);

				// get the flag indicating if this is a blocking method
				// call
				Boolean asyncFlag = (Boolean) getParam(lh, ias, 0);

				// true means this is a synchronous call
				// false means this is an asynchronous call
				if (!asyncFlag)
					iInfo.put("AXIS2_ASYNC", true);

				// Same blank-name rule as the server side: "" becomes the unknown service name
				// with namespace "_".
				if (iInfo.serviceName == null
						|| iInfo.serviceName.trim().equals("")) {
					iInfo.serviceName = HANDLER.getUnknownServiceName();
					iInfo.serviceNamespace = "_";
				}

				boolean collectMsg = HANDLER.isCollectingMsgs(iInfo, bmc
						.getEndpointAddress());
				iInfo.put("collectMsg", new Boolean(collectMsg));

				if (collectMsg) {
					Axis2MessageUtil.getSoapMessageInfo(bmc, msgSizeLimit);
				}

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "Request processed.\n"
							+ "client:" + bmc.isClient() + " \n" + "sName:"
							+ iInfo.serviceName + " \n" + "sNamespace:"
							+ iInfo.serviceNamespace + " \n" + "oName:"
							+ iInfo.operationName + " \n" + "oNamespace:"
							+ iInfo.operationNamespace + " \n" + "eName:"
							+ bmc.getEndpointName() + " \n" + "eAddress:"
							+ bmc.getEndpointAddress() + " \n" + "fAddress :"
							+ bmc.getFrontEndAddress());

					LOGGER.log(Level.FINEST, "SOAP request is:"
							+ bmc.getMessageString());
				}

				iInfo.put("msgSizeLimit", new Integer(msgSizeLimit));
				iInfo.setDetectionMode("CLIENT");
				HANDLER.handleRequest(iInfo);

				ias.context = iInfo;
				// An asynchronous response arrives later in a different action, so the
				// InvocationInfo travels there through the operation context.
				if (iInfo.get("AXIS2_ASYNC", false)) {
					((MessageContext) bmc.getAxisContext())
							.getOperationContext().setProperty(
									"INVOCATION_INFO", iInfo);
				}
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"Error happened in Axis2 client request :: ", t);
			}
		}

		@Override
		public void postProcess(LocalHolder lh, BTMActionState ias, Throwable tr) {
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;

				Object obj = getThis(lh, ias);
				InvocationInfo iInfo = (InvocationInfo) ias.context;

				// Asynchronous responses are reported by ClientAsyncInvocationResponse or
				// ClientAsyncFaultInvocationResponse, not here.
				if (iInfo.get("AXIS2_ASYNC", false))
					return;
				AxisBootstrapMessageContext bmc = (AxisBootstrapMessageContext) iInfo
						.get("Axis2BootstrapMessageContext");
				if (!iInfo.isOneWay) {
					Boolean collectMsg = (Boolean) iInfo.get("collectMsg");
					Integer msgSizeLimit = (Integer) iInfo.get("msgSizeLimit");

					bmc = Axis2MessageUtil.handleClientResponse(obj, bmc,
							collectMsg, msgSizeLimit, tr);

					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.log(Level.FINEST, "Response processed. ");
						LOGGER.log(Level.FINEST, "SOAP response is:"
								+ bmc.getMessageString());
					}

					iInfo.put("Axis2BootstrapMessageContext", bmc);
					HANDLER.handleResponse(iInfo, null);
				}
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"Error happened in Axis2 client response :: ", t);
			}
		}
	}

	/**
	 * Reports the response of an asynchronous client call, using the InvocationInfo that
	 * ClientInvocation stored on the operation context.
	 */
	public static class ClientAsyncInvocationResponse extends
			Axis2StatelessAction {
		public void process(LocalHolder lh) {
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;

				Object obj = getParam(lh, 0);
				MessageContext ctx = (MessageContext) obj;
				// If nothing is stored the call was not recorded as async; the property is removed
				// once read, so each InvocationInfo is reported once.
				InvocationInfo iInfo = (InvocationInfo) ctx
						.getOperationContext().getProperty("INVOCATION_INFO");

				// no invocation info stored in the operation context. skip the process
				if (iInfo == null)
					return;

				// remove the invocation info from the operation context
				ctx.getOperationContext().removeProperty("INVOCATION_INFO");

				Boolean collectMsg = (Boolean) iInfo.get("collectMsg");
				Integer msgSizeLimit = (Integer) iInfo.get("msgSizeLimit");
				AxisBootstrapMessageContext bmc = (AxisBootstrapMessageContext) iInfo
						.get("Axis2BootstrapMessageContext");

				// No throwable is passed because this path handles a normal response.
				bmc = Axis2MessageUtil.handleClientResponse(ctx, bmc,
						collectMsg, msgSizeLimit, null);

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "Response processed. ");
					LOGGER.log(Level.FINEST, "SOAP response is:"
							+ bmc.getMessageString());
				}

				iInfo.put("Axis2BootstrapMessageContext", bmc);
				HANDLER.handleResponse(iInfo, null);
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"Error happened in Axis2 client async response :: ", t);
			}
		}
	}

	/**
	 * Reports a fault for an asynchronous client call and marks the recorded response as a fault.
	 */
	public static class ClientAsyncFaultInvocationResponse extends
			Axis2StatelessAction {
		public void process(LocalHolder lh) {
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;

				Object obj = getParam(lh, 0);
				MessageContext ctx = null;
				// When parameter 0 is not a MessageContext, for example an exception, the context
				// comes from the async mark set by StoreContextForClientAsyncFaultResponse.
				if (obj instanceof MessageContext)
					ctx = (MessageContext) obj;
				else
					ctx = (MessageContext) Axis2ActionContext.getAsyncMark();

				if (ctx == null)
					return;

				InvocationInfo iInfo = (InvocationInfo) ctx
						.getOperationContext().getProperty("INVOCATION_INFO");

				// no invocation info stored in the operation context. skip the process
				if (iInfo == null)
					return;

				// remove the invocation info from the operation context
				ctx.getOperationContext().removeProperty("INVOCATION_INFO");

				Boolean collectMsg = (Boolean) iInfo.get("collectMsg");
				Integer msgSizeLimit = (Integer) iInfo.get("msgSizeLimit");
				AxisBootstrapMessageContext bmc = (AxisBootstrapMessageContext) iInfo
						.get("Axis2BootstrapMessageContext");

				// An Exception parameter is passed on so the fault cause is part of the response.
				if (obj instanceof Exception)
					bmc = Axis2MessageUtil.handleClientResponse(ctx, bmc,
							collectMsg, msgSizeLimit, (Exception) obj);
				else
					bmc = Axis2MessageUtil.handleClientResponse(ctx, bmc,
							collectMsg, msgSizeLimit, null);

				// Set after handleClientResponse so the fault flag applies to the context it
				// returns.
				bmc.setFault(true);

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "Response processed. ");
					LOGGER.log(Level.FINEST, "SOAP response is:"
							+ bmc.getMessageString());
				}

				iInfo.put("Axis2BootstrapMessageContext", bmc);
				HANDLER.handleResponse(iInfo, null);
			} catch (Throwable t) {
				LOGGER
						.log(
								Level.SEVERE,
								"Error happened in Axis2 client async fault response :: ",
								t);
			}
		}
	}

	/**
	 * Around a non-blocking worker, stores the worker's message context as the async mark for the
	 * fault action, and clears it afterwards.
	 */
	public static class StoreContextForClientAsyncFaultResponse extends
			Axis2AroundAction {
		@Override
		public void preProcess(LocalHolder lh, BTMActionState ias) {
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;

				Object obj = getThis(lh, ias);
				Class clazz = null;
				// The worker is one of two Axis2 classes; any other class falls to the second
				// branch, where getDeclaredField throws and is logged.
				if ("org.apache.axis2.description.OutInAxisOperationClient$NonBlockingInvocationWorker"
						.equals(obj.getClass().getName())) {
					clazz = Class.forName("org.apache.axis2.description.OutInAxisOperationClient$NonBlockingInvocationWorker");
				} else {
					clazz = Class.forName("org.apache.axis2.engine.AxisEngine$TransportNonBlockingInvocationWorker");
				}
				// msgctx is read reflectively; setAccessible allows reading it from outside the
				// worker class.
				Field field = clazz.getDeclaredField("msgctx");
				field.setAccessible(true);
				MessageContext msgCtx = (MessageContext) field.get(obj);
				Axis2ActionContext.setAsyncMark(msgCtx);
			} catch (Throwable t) {
				LOGGER
						.log(
								Level.SEVERE,
								"Error happened when store message context for Axis2 client async fault response :: ",
								t);
			}
		}

		@Override
		public void postProcess(LocalHolder lh, BTMActionState ias,
				Throwable tr) {
			// With the service off the mark is cleared and the method returns, without checking
			// the JAX-WS mark.
			if (!HANDLER.isServiceOn()) {
				Axis2ActionContext.clearAsyncMark();
				return ;
			}
			
			try {
				if (Axis2ActionContext.getJaxwsMark())
					return;
				// Clears the mark so a later fault on this path cannot reuse this message context.
				Axis2ActionContext.clearAsyncMark();
			} catch (Throwable t) {
				LOGGER
						.log(
								Level.SEVERE,
								"Error happened when clean message context for Axis2 client async fault response :: ",
								t);
			}
		}
	}

	/**
	 * Sets the JAX-WS mark around the instrumented method so the Axis2 client actions inside it
	 * return without recording.
	 */
	public static class MarkJaxws extends Axis2AroundAction {
		public void preProcess(LocalHolder lh, BTMActionState ias) {
			try {
				Axis2ActionContext.setJaxwsMark(true);
			} catch (Throwable t) {
				LOGGER
						.log(
								Level.SEVERE,
								"Error happened when adding Jaxws mark in Axis2 probe :: ",
								t);
			}
		}

		public void postProcess(LocalHolder lh, BTMActionState ias,
				Throwable tr) {
			try {
				// Clears the mark, then calls clearTL, after the wrapped method ends.
				Axis2ActionContext.clearJaxwsMark();
				Axis2ActionContext.clearTL();
			} catch (Throwable t) {
				LOGGER
						.log(
								Level.SEVERE,
								"Error happened when cleaning Jaxws mark in Axis2 probe :: ",
								t);
			}
		}
	}

}
