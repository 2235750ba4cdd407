/*
 * Tracks Jersey server request processing on WebLogic so that each JAX-RS call is reported to
 * HANDLER, and nested sub-resource calls are reported to SUB_HANDLER. The nested action classes
 * share one JaxrsInvocationInfo through their base-class helpers. RequestEventAction creates it
 * and stores the ContainerRequest. Later, the resource-method event or the depth-1 sub-resource
 * locator fills it from the matched method and sends the request, the response and error actions
 * report the outcome, and CleanupAndExceptionCaptureAction discards it. subServiceDepth counts the
 * sub-resource levels entered: level 1 stands for the main operation, and each deeper level gets
 * its own InvocationInfo. Every action catches and logs its own exceptions, and several also clear
 * the shared info so later events for the request find none and return early.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsCommonInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsMethodInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages.JaxrsMessageContentBuilderServerRequest;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages.JaxrsMessageContentBuilderServerResponse;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.JaxrsMessageContentBuilder;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.JaxrsOperation;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.WL12JaxrsUrlRegex;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.model.AbstractSubResourceLocator;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.server.impl.uri.rules.SubLocatorRule;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.uri.rules.UriRuleContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

public class JaxrsServerEventAction {
    /**
     * Fills the shared info from the request and the matched Jersey method, then lets HANDLER
     * decide whether discovery and message capture apply.
     */
    private static void populateInvocationInfo(JaxrsInvocationInfo invocationInfo,
                                               ContainerRequest containerReq,
                                               AbstractMethod am) {
        // A request without a media type leaves contentType unset.
        MediaType contentType = containerReq.getMediaType();
        if (contentType != null) {
            invocationInfo.contentType = contentType.toString();
        }
        invocationInfo.httpMethod = containerReq.getMethod();
        URI baseUri = containerReq.getBaseUri();

        // The resource class is the source of the service identity: the endpoint URL, the template
        // path, the namespace and the overload check all derive from it.
        Class targetResourceClass = am.getResource().getResourceClass();
        invocationInfo.setWsdlInterface(targetResourceClass);
        
        invocationInfo.targetMethod = am.getMethod();

        String endPointUrl = WL12JaxrsUrlRegex.buildEndpointURI(baseUri, targetResourceClass,
                JaxrsCommonInfo.HANDLER).toString();
        String templateUrlPath = WL12JaxrsUrlRegex.buildTemplateUrlPath(baseUri, targetResourceClass,
                invocationInfo.targetMethod);
        invocationInfo.endpointLocation = endPointUrl;
        invocationInfo.templateUrl = templateUrlPath;
        invocationInfo.isSubOperation = JaxrsOperation.isSubOperation(invocationInfo.targetMethod);

        // see if the overloaded method
        Method[] allMethods = targetResourceClass.getMethods();
        Method targetMethod = invocationInfo.targetMethod;
        boolean overloadMethod = false;
        int count = 0;
        // Counts public methods, inherited ones included, that share the target's name, and stops
        // at the second match. For example, two public get methods in the class make count reach 2
        // and set overloadMethod, so buildOperationName can tell them apart.
        for (Method method : allMethods) {
            if (method.getName().equals(targetMethod.getName())) {
                count++;
            }
            if (count > 1) {
                overloadMethod = true;
                break;
            }
        }

        // The operation namespace is simply the service namespace, the package name of the
        // resource class.
        invocationInfo.serviceNamespace = targetResourceClass.getPackage().getName();
        invocationInfo.operationNamespace = invocationInfo.serviceNamespace;

        String httpMethod = JaxrsOperation.getHTTPMethod(targetMethod);
        invocationInfo.operationName = JaxrsMethodInfo.buildOperationName(targetMethod, httpMethod, overloadMethod);
        
        // Runs last because it needs endpointLocation; handleRequest reads shouldSendDiscovery and
        // needCollectMessage as soon as this returns.
        JaxrsCommonInfo.HANDLER.isCollectingMsgs(invocationInfo, invocationInfo.endpointLocation);
    }
    
    /**
     * The order is fixed: populate first, because discovery uses the resource class and the
     * message builder uses templateUrl and isSubOperation, and only then hand the filled info to
     * HANDLER.
     */
    private static void handleRequest(JaxrsInvocationInfo invocationInfo, AbstractMethod am, ContainerRequest containerReq) {
        populateInvocationInfo(invocationInfo, containerReq, am);

        if (invocationInfo.shouldSendDiscovery) {
            collectDiscoveryInfo(invocationInfo);
        }

        if (invocationInfo.needCollectMessage) {
            invocationInfo.requestMessageContent = buildRequestMessage(invocationInfo, containerReq);
        }

        JaxrsCommonInfo.HANDLER.handleRequest(invocationInfo);
    }
    
    /**
     * The message content is built only when needCollectMessage is set; the builder gets the
     * template path, so the message can refer to the matched template.
     */
    private static String buildRequestMessage(JaxrsInvocationInfo invocationInfo, ContainerRequest containerReq) {
        JaxrsMessageContentBuilder contentBuilder =  new JaxrsMessageContentBuilderServerRequest(containerReq,
                invocationInfo.templateUrl,
                invocationInfo.isSubOperation, JaxrsCommonInfo.LOGGER);
        return contentBuilder.buildMessageContent();
    }

    /**
     * Unlike the request side, the response builder needs no template URL, only the sub-operation
     * flag.
     */
    private static String buildResponseMessage(JaxrsInvocationInfo invocationInfo, ContainerResponse containerResp) {
        JaxrsMessageContentBuilder contentBuilder =  new JaxrsMessageContentBuilderServerResponse(containerResp,
                invocationInfo.isSubOperation, JaxrsCommonInfo.LOGGER);
        return contentBuilder.buildMessageContent();
    }

    /**
     * Replaces methodInfo with one entry for every public method that JaxrsOperation treats as an
     * operation. Each entry is flagged as overloaded when its name occurs more than once.
     */
    private static void collectDiscoveryInfo(JaxrsInvocationInfo invocationInfo) {
        Class targetResourceClass = invocationInfo.getWsdlInterface();
        Method[] allMethodsOfResourceClass = targetResourceClass.getMethods();
        // The first pass counts the methods of each name. For example, find(String) and find(int)
        // give find -> 2, and a lone list() gives list -> 1.
        Map<String, Integer> overloadMethod = new HashMap<String, Integer>();
        for (Method m : allMethodsOfResourceClass) {
            if (overloadMethod.containsKey(m.getName())) {
                overloadMethod.put(m.getName(), overloadMethod.get(m.getName() )+ 1);
            } else {
                overloadMethod.put(m.getName(), 1);
            }
        }

        List<JaxrsMethodInfo> candidateMethods = new ArrayList<JaxrsMethodInfo>();
        for (Method m : allMethodsOfResourceClass) {
            if (JaxrsOperation.isOperation(m)) {
                candidateMethods.add(new JaxrsMethodInfo(m, JaxrsOperation.getHTTPMethod(m), overloadMethod.get(m.getName()) > 1));
            }
        }
        invocationInfo.methodInfo = candidateMethods;
    }
    
    /**
     * Handles the start of a server request. Parameter 1 is the ContainerRequest, which is kept
     * for later actions because the matched method is not known yet.
     */
    public static class RequestEventAction extends JaxrsServerStatelessActionBase {
        @Override
        public void process(LocalHolder lh) {
            try {
                ContainerRequest containerReq = (ContainerRequest)getParam(lh, 1);
                // Leftover info from an earlier request is dropped, so this request starts with a
                // fresh object.
                if (invocationInfoExists()) {
                    LOGGER.log(Level.FINER, "invocation info does not clean correctly");
                    removeInvocationInfo();
                }
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // The key is read back by ResourceMethodEventAction and by the depth-1 branch of
                // SubResourceLocatorEventAction.
                invocationInfo.put("JAXRS_SERVER_REQUEST_KEY", containerReq);
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: handle request failed", ex);
                removeInvocationInfo();
            }
        }
    }

    /**
     * Reports the Throwable from parameter 1 as a fault on the shared info. The info is removed
     * afterwards in every case except when it was missing from the start.
     */
    public static class ErrorEventAction extends JaxrsServerStatelessActionBase {
        @Override
        public void process(LocalHolder lh) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while handle error");
                    return;
                }
                Throwable exceptionThrowable = (Throwable)getParam(lh, 1);
                InvocationInfo invocationInfo = getOrCreateInvocationInfo();
                HANDLER.handleFault(invocationInfo, exceptionThrowable);
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: handle error failed", ex);
            } finally {
                removeInvocationInfo();
            }
        }
    }

    /**
     * Parameter 1 is the ContainerResponse. It is captured as message content only when the
     * request side enabled collection. The info is not removed here; clean-up is left to other
     * actions.
     */
    public static class ResponseEventAction extends JaxrsServerStatelessActionBase {
        @Override
        public void process(LocalHolder lh) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while handle response");
                    return;
                }
                ContainerResponse containerResp = (ContainerResponse)getParam(lh, 1);
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                if (invocationInfo.needCollectMessage) {
                    invocationInfo.responseMessageContent = buildResponseMessage(invocationInfo, containerResp);
                }
                HANDLER.handleResponse(invocationInfo, containerResp);
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: handle response failed", ex);
            }
        }
    }

    /**
     * Sends the top-level request once Jersey has matched a plain resource method (parameter 1).
     */
    public static class ResourceMethodEventAction extends JaxrsServerStatelessActionBase {
        @Override
        public void process(LocalHolder lh) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while handle resource method");
                    return;
                }
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // When subServiceDepth is above 0, the request arrived through a sub-resource
                // locator that already reported the main operation at depth 1, and the final
                // method is reported by SubResourceInvokeAction, so nothing is sent here.
                if (invocationInfo.subServiceDepth > 0) {
                    return;
                }
                AbstractResourceMethod resourceMethod = (AbstractResourceMethod)getParam(lh, 1);
                ContainerRequest containerReq = (ContainerRequest)invocationInfo.get(
                        "JAXRS_SERVER_REQUEST_KEY");
                handleRequest(invocationInfo, resourceMethod, containerReq);
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: handle resource method failed", ex);
                removeInvocationInfo();
            }
        }
    }

    /**
     * Only postProcess does work. It reports any Throwable that escaped the wrapped call, then
     * always discards the shared info, provided the info existed.
     */
    public static class CleanupAndExceptionCaptureAction extends JaxrsServerAroundActionBase {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder localHolder, BTMActionState actionState) {
        }

        @Override
        public void postProcess(LocalHolder localHolder, BTMActionState actionState, Throwable throwable) {
            JaxrsInvocationInfo invocationInfo = null;
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while handle exception");
                    return;
                }
                invocationInfo = getOrCreateInvocationInfo();

                if (throwable != null) {
                    HANDLER.handleFault(invocationInfo, throwable);
                }
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: handle exception failed", ex);
            } finally {
                // Uses the depth as it stands at clean-up, since nothing in this file lowers it.
                if (invocationInfo != null) {
                    int curSubDepth = invocationInfo.subServiceDepth;
                    // Runs curSubDepth - 1 times, once for each level past the first, because only
                    // those levels were sent to SUB_HANDLER.handleRequest. For example, depth 3
                    // leads to two removeTheCaller calls.
                    for (int i = 1; i < curSubDepth; i++) {
                        SUB_HANDLER.removeTheCaller();
                    }
                    removeInvocationInfo();
                }
            }
        }
    }

    /**
     * After the wrapped call, this reads the servlet response held by the intercepted object and
     * adds headers that describe the operation recorded in the shared info.
     */
    public static class AddHeadToResponse extends JaxrsServerAroundActionBase {
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder localHolder, BTMActionState actionState) {}

        @Override
        public void postProcess(LocalHolder localHolder, BTMActionState actionState, Throwable throwable) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while adding head to response");
                    return;
                }
                Object responseObj = getThis(localHolder, actionState);
                if (responseObj == null) return;
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // getDeclaredField looks only at the runtime class itself. If that class has no
                // field named response, the NoSuchFieldException is caught and logged, and no
                // header is added.
                Field responseField = responseObj.getClass().getDeclaredField("response");
                responseField.setAccessible(true);
                HttpServletResponse response = (HttpServletResponse)(responseField.get(responseObj));
                response.addHeader("X-BTM-JAXRS-HEAD-OPERATION-NAME", invocationInfo.operationName);
                response.addHeader("X-BTM-JAXRS-HEAD-OPERATION-NAMESPACE", invocationInfo.operationNamespace);
                response.addHeader("X-BTM-JAXRS-HEAD-IS-SUB-OPERATION-KEY", Boolean.toString(invocationInfo.isSubOperation));
                response.addHeader("X-BTM-JAXRS-HEAD-SERVICE-NAME", invocationInfo.serviceName);
                response.addHeader("X-BTM-JAXRS-HEAD-ENDPOINT-LOCATION", invocationInfo.endpointLocation);
                response.addHeader("X-BTM-JAXRS-HEAD-ENDPOINT-TEMPLATE", invocationInfo.templateUrl);
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "server: add header to response failed", ex);
            }
        }
    }

    /**
     * Carries one sub-resource locator call: the object it runs on, its injectables and context,
     * the argument values resolved from them, and its result or Throwable. It also holds the
     * InvocationInfo sent for it at deeper levels.
     */
    public static class SubResourceInfo {
        public AbstractSubResourceLocator locator;
        public Object[] paramObjects;
        public Object targetObject;
        public List<AbstractHttpContextInjectable> is;
        public UriRuleContext context;
        public Object result;
        public Throwable t;
        public InvocationInfo subInvocationInfo;

        /**
         * The list of injectables must not be null, because collectParameter calls isEmpty on it.
         * paramObjects stays unset until setLocator is called.
         */
        public SubResourceInfo(Object o, List<AbstractHttpContextInjectable> is, UriRuleContext context) {
            this.targetObject = o;
            this.is = is;
            this.context = context;
        }

        public void setLocator(AbstractSubResourceLocator locator) {
            this.locator = locator;
            collectParameter();
        }

        /**
         * Resolves each injectable against the stored context, in list order, so the array lines
         * up with the locator's parameters. For example, two injectables yield a two-element
         * array; an empty list leaves paramObjects null, not an empty array.
         */
        private void collectParameter() {
            if (is.isEmpty()) {
                this.paramObjects = null;
            } else {
                this.paramObjects = new Object[is.size()];
                int index = 0;
                for (AbstractHttpContextInjectable i : is) {
                    this.paramObjects[index++] = i.getValue(this.context);
                }
            }
        }

        public void setResult(Object responseObject, Throwable t) {
            this.result = responseObject;
            this.t = t;
        }
    }

    /**
     * Wraps a Jersey SubLocatorRule call. preProcess records the locator's inputs and enters one
     * more sub-resource level; postProcess records the outcome of the call.
     */
    public static class SubResourceLocatorInvokeAction extends JaxrsServerAroundActionBase {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public InvocationHandler getInvocationHandler() {
            return SUB_HANDLER;
        }

        @Override
        public void preProcess(LocalHolder localHolder, BTMActionState actionState) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while pre-process sub resource locator invoker");
                    return;
                }
                SubLocatorRule locatorRule = (SubLocatorRule)getThis(localHolder, actionState);
                Object targetObject = getParam(localHolder, actionState, 0);
                UriRuleContext context = (UriRuleContext) getParam(localHolder, actionState, 1);
                Class locatorClass = locatorRule.getClass();
                // The rule's injectables sit in a field named is, which is read by reflection.
                Field isField = locatorClass.getDeclaredField("is");
                isField.setAccessible(true);
                List<AbstractHttpContextInjectable> is = (List<AbstractHttpContextInjectable>)(isField.get(locatorRule));
                SubResourceInfo subResourceInfo = new SubResourceInfo(targetObject, is, context);
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // The info map holds only the newest SubResourceInfo, and each nested level
                // overwrites it. SubResourceLocatorEventAction reads it from there.
                invocationInfo.put("JAXRS_SUBRESOURCE_INFO_KEY", subResourceInfo);
                // This raises the level before the locator event fires, so that event sees depth 1
                // for the first locator and higher values for nested ones.
                invocationInfo.subServiceDepth++;
                // actionState.context keeps this level's own SubResourceInfo, so postProcess finds
                // the right one even after deeper levels have replaced the map entry.
                actionState.context = subResourceInfo;
            } catch (Exception ex) {
                SUB_HANDLER.logThrowable(LOGGER, Level.WARNING, "sub resource: try to collect target input info failed.", ex);
                removeInvocationInfo();
            }
        }

        // handle error and response
        @Override
        public void postProcess(LocalHolder localHolder, BTMActionState actionState, Throwable throwable) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while post-process sub resource locator invoker");
                    return;
                }
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // A depth of 0 means preProcess failed or never entered sub-resource mode, so
                // there is no SubResourceInfo to update.
                if (invocationInfo.subServiceDepth == 0) {
                    LOGGER.log(Level.WARNING, "sub resource: not in sub service model");
                    return;
                }
                SubResourceInfo subResourceInfo = (SubResourceInfo)actionState.context;
                subResourceInfo.setResult(localHolder.ret, throwable);
                // only send response info for sub level > 1
                if (invocationInfo.subServiceDepth > 1) {
                    // Only levels above 1 have a subInvocationInfo, set by
                    // SubResourceLocatorEventAction. The level-1 outcome belongs to the main
                    // operation and is reported by the response and error actions.
                    InvocationInfo subInvocationInfo = subResourceInfo.subInvocationInfo;
                    if (throwable != null) {
                        SUB_HANDLER.handleFault(subInvocationInfo, throwable);
                    } else {
                        SUB_HANDLER.handleResponse(subInvocationInfo, localHolder.ret);
                    }
                }
            } catch (Exception ex) {
                SUB_HANDLER.logThrowable(LOGGER, Level.WARNING, "sub resource: send response info failed", ex);
                removeInvocationInfo();
            }
        }
    }

    /**
     * Handles the locator that Jersey picked (parameter 1). It relies on
     * SubResourceLocatorInvokeAction.preProcess having raised the depth and stored the
     * SubResourceInfo.
     */
    public static class SubResourceLocatorEventAction extends JaxrsServerStatelessActionBase {
        @Override
        public void process(LocalHolder lh) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while handle sub resource locator");
                    return;
                }
                AbstractSubResourceLocator locator = (AbstractSubResourceLocator)getParam(lh, 1);
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                if (invocationInfo.subServiceDepth == 0) {
                    LOGGER.log(Level.WARNING, "not in sub resource mode");
                    return;
                }
                SubResourceInfo resourceInfo = (SubResourceInfo) invocationInfo.get("JAXRS_SUBRESOURCE_INFO_KEY");
                // Resolves the locator's argument values now, while the stored context is
                // available.
                resourceInfo.setLocator(locator);
                // The first locator stands for the whole request and goes through the normal
                // request path with the locator as the matched method.
                if (invocationInfo.subServiceDepth == 1) {
                    ContainerRequest containerReq = (ContainerRequest)invocationInfo.get(
                            "JAXRS_SERVER_REQUEST_KEY");
                    handleRequest(invocationInfo, locator, containerReq);
                } else {
                    // Deeper locators are reported as their own calls: method name, resolved
                    // arguments, parameter types and target class, tagged with the current depth.
                    Method method = locator.getMethod();
                    InvocationInfo subInvocationInfo = new InvocationInfo(method.getName(), resourceInfo.paramObjects,
                            method.getParameterTypes(), resourceInfo.targetObject.getClass(), "CLIENT_SERVER");
                    subInvocationInfo.put("JAXRS_SUBRESOURCE_KEY", invocationInfo.subServiceDepth);
                    resourceInfo.subInvocationInfo = subInvocationInfo;
                    SUB_HANDLER.handleRequest(subInvocationInfo);
                }
            } catch (Exception ex) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "sub resource: try to get locator failed.", ex);
                removeInvocationInfo();
            }
        }
    }

    /**
     * Wraps the call to the final method reached through sub-resource locators. Parameter 0 is the
     * Method, 1 the target object and 2 the argument array.
     */
    public static class SubResourceInvokeAction extends JaxrsServerAroundActionBase {
        @Override
        public InvocationHandler getInvocationHandler() {
            return SUB_HANDLER;
        }

        @Override
        public void preProcess(LocalHolder localHolder, BTMActionState actionState) {
           try {
               if (!invocationInfoExists()) {
                   LOGGER.log(Level.WARNING, "invocation info does not exist while sub resource invoked");
                   return;
               }
               JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
               // Outside sub-resource mode, ResourceMethodEventAction reports the method instead,
               // so this action does nothing.
               if (invocationInfo.subServiceDepth == 0) {
                   return;
               }
               // The final method counts as one more level. It is therefore always at least depth
               // 2 and always goes to SUB_HANDLER.
               invocationInfo.subServiceDepth++;
               Method method = (Method)getParam(localHolder, actionState, 0);
               Object targetObject = getParam(localHolder, actionState, 1);
               Object[] params = (Object[]) getParam(localHolder, actionState, 2);

               InvocationInfo subServerInfo = new InvocationInfo(method.getName(), params,
                       method.getParameterTypes(), targetObject.getClass(),
                       "CLIENT_SERVER");
               subServerInfo.put("JAXRS_SUBRESOURCE_KEY", invocationInfo.subServiceDepth);
               SUB_HANDLER.handleRequest(subServerInfo);
               // postProcess reads this InvocationInfo back to report the outcome of the same
               // call.
               actionState.context = subServerInfo;
           } catch (Exception ex) {
               SUB_HANDLER.logThrowable(LOGGER, Level.WARNING, "sub resource: pre-process last sub resource invoker failed", ex);
               removeInvocationInfo();
           }
        }

        @Override
        public void postProcess(LocalHolder localHolder, BTMActionState actionState, Throwable throwable) {
            try {
                if (!invocationInfoExists()) {
                    LOGGER.log(Level.WARNING, "invocation info does not exist while sub resource invoked");
                    return;
                }
                JaxrsInvocationInfo invocationInfo = getOrCreateInvocationInfo();
                // Follows the same depth check as preProcess, so a call that was skipped on entry
                // is not reported on exit.
                if (invocationInfo.subServiceDepth == 0) {
                    return;
                }
                InvocationInfo subServerInfo = (InvocationInfo)actionState.context;
                if (throwable != null) {
                    SUB_HANDLER.handleFault(subServerInfo, throwable);
                } else {
                    SUB_HANDLER.handleResponse(subServerInfo, localHolder.ret);
                }
            } catch (Exception ex) {
                SUB_HANDLER.logThrowable(LOGGER, Level.WARNING, "sub resource: post-process last sub resource invoker failed", ex);
                removeInvocationInfo();
            }
        }
    }
}
