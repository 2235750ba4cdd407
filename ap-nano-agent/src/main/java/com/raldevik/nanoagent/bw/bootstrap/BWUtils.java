/*
 * Derives names and keys for running process activities and keeps shared per-instance state.
 * getAspectContext parses project, process and activity names from the process and activity URIs,
 * caches them per activity URI, and adds an instance key built from the instance ID and invocation
 * path. getContext keeps one BWContext per key until removeContext drops it. The remaining helpers
 * serialize nodes, read a child element's text, wrap a body in an operation element and fill
 * invocation info. All maps are static and shared by every caller.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.tibco.bw.poa.core.runtime.impl.AspectProcessContextImpl;
import com.tibco.bw.poa.runtime.AdviceContext;
import com.tibco.bw.poa.runtime.AspectProcessContext;
import com.tibco.bw5.poa.core.runtime.xibridge.Bw5XiProcessingContext;
import com.tibco.gxml.sa.processor.serialization.api.GxSerializerFactory;
import com.tibco.gxml.sa.processor.serialization.impl.SerializerFactory;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.GxSequenceHandler;

public class BWUtils {
    public static String CHARSET = "UTF-8";
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    static final int DEFAULT_INITIAL_CAPACITY = 16;
    static final int MAXIMUM_CAPACITY = 1 << 20;

    /**
     * One BWContext per instance key, created lazily by getContext.
     */
    private static Map<String, BWContext> bwContextMap = new ConcurrentHashMap<String, BWContext>(DEFAULT_INITIAL_CAPACITY);
    /**
     * Listener-to-context registry; the concurrent map rejects null listeners and null contexts.
     */
    private static Map<BWProcessContextListener, BWAspectContext> listenerToContextMap = new ConcurrentHashMap<BWProcessContextListener, BWAspectContext>();
    /**
     * Per-activity names cached by activity URI on the first getAspectContext call and reused
     * afterwards; the synchronized wrapper serializes access.
     */
    private static Map<String, BWInternalAspectContext> aspectContextMap = Collections.synchronizedMap(new LinkedHashMap<String, BWInternalAspectContext>(DEFAULT_INITIAL_CAPACITY, MAXIMUM_CAPACITY));
    /**
     * WSDL text by key; a later put for the same key replaces the earlier one.
     */
    private static Map<String, String> wsdlMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(DEFAULT_INITIAL_CAPACITY, MAXIMUM_CAPACITY));

    @SuppressWarnings("serial")
    public static synchronized Map<String, BWContext> getContextMap() {
        return bwContextMap;
    }

    /**
     * The putIfAbsent step makes two threads that miss together share whichever context was stored
     * first. A null ID makes the concurrent map throw NullPointerException.
     */
    public static BWContext getContext(String processInstanceID) {
        BWContext context = getContextMap().get(processInstanceID);

        if (context == null) {
            context = new BWContext();
            BWContext existing = bwContextMap.putIfAbsent(processInstanceID, context);
            if (existing != null) {
                context = existing;
            }
        }

        return context;
    }

    public static void removeContext(String processInstanceID) {
        getContextMap().remove(processInstanceID);
    }

    public static void putWsdl(String key, String wsdl) {
        wsdlMap.put(key, wsdl);
    }

    public static String getWsdl(String key) {
        return wsdlMap.get(key);
    }

    /**
     * Requires the processing context to be a Bw5XiProcessingContext and the context to be an
     * AspectProcessContextImpl, or the casts throw ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    public static <I, U, N extends I, A extends I, S, T, X> BWAspectContext getAspectContext(
            AspectProcessContext<I, U, N, A, S, T, X> context) {
        AdviceContext<I, U, N, A, S, T, X> ac = context.getCurrentRunningAdviceContext();
        GxProcessingContext<I, U, N, A, S, T, X> gpc = ac.getGxProcessingContext();

        Bw5XiProcessingContext processCtx = (Bw5XiProcessingContext) gpc;

        String activityUri = processCtx.getActivityURI();

        BWInternalAspectContext internalAspectContext = aspectContextMap.get(activityUri);

        if (internalAspectContext == null) {
            String processUri = processCtx.getProcessURI();

            String processName = null;
            String projectName = null;

            if (processUri.startsWith("tibcr://")) {
                processName = processUri.substring(processUri.lastIndexOf(":") + 1);
                processName = processName.substring(processName.indexOf('/') + 1);
                processName = processName.substring(0, processName.indexOf("."));
                processName = processName.replaceAll("/", "_");

                projectName = processUri.replace("tibcr://", "");
                projectName = projectName.substring(projectName.indexOf('-') + 1, projectName.indexOf(':'));
                projectName = projectName.substring(projectName.lastIndexOf("/") + 1);
            } else {
                processName = processUri.substring(processUri.lastIndexOf("/") + 1);
                processName = processName.substring(0, processName.indexOf("."));

                projectName = processUri.substring(0, processUri.lastIndexOf("/"));
                projectName = projectName.substring(projectName.lastIndexOf("/") + 1);
            }

            // Spaces are stripped, so My Proj becomes MyProj.
            processName = processName.replaceAll(" ", "");
            projectName = projectName.replaceAll(" ", "");

            // Expects the activity URI to be the process URI, one separator and the name, e.g.
            // /Proj/Processes/Main.process/Log gives Log.
            String activityName = activityUri.substring(processUri.length() + 1);
            String activityClass = processCtx.getActivityClass();

            AspectProcessContextImpl contextImpl = (AspectProcessContextImpl) context;

            String invocationPath = contextImpl.getInvocationPath();

            // Drops the last /-separated segment, e.g. A.process/Log becomes A.process.
            String processInvocationPath = invocationPath.substring(0, invocationPath.lastIndexOf("/"));

            internalAspectContext = new BWInternalAspectContext(projectName, processName, activityName, activityClass, processInvocationPath, activityUri);
            aspectContextMap.put(activityUri, internalAspectContext);
        }

        Long instanceID = context.getProcessInstanceID();

        String invocationPath = internalAspectContext.getInvocationPath();

        String processPath = null;

        // Cuts the path at the end of the first .process after the last > (8 is the length of
        // .process): for A.process>B.process/Group and instance 42 the key is
        // 42-A.process>B.process.
        int index = invocationPath.lastIndexOf(">");

        if (index >= 0) {
            processPath = invocationPath.substring(0, invocationPath.indexOf(".process", index) + 8);
        } else {
            processPath = invocationPath.substring(0, invocationPath.indexOf(".process", 0) + 8);
        }

        String processInstanceID = instanceID.toString() + "-" + processPath;

        return new BWAspectContext(internalAspectContext, processInstanceID);
    }

    /**
     * Null when nothing was registered for the listener.
     */
    public static BWAspectContext getAspectContext(BWProcessContextListener processContextListener) {
        return listenerToContextMap.get(processContextListener);
    }

    public static void putAspectContext(BWProcessContextListener processContextListener, BWAspectContext context) {
        listenerToContextMap.put(processContextListener, context);
    }

    public static String getAcvitityType(Bw5XiProcessingContext processCtx) {
        return processCtx.getActivityClass();
    }

    /**
     * Builds project_target, e.g. project MyProj and /Sub/Child.process give MyProj_Sub_Child; the
     * project is parsed as in getAspectContext, and a target with no dot throws
     * StringIndexOutOfBoundsException.
     */
    public static String getTargetProcessName(Bw5XiProcessingContext processCtx, String targetProcess) {
        String processUri = processCtx.getProcessURI();

        String projectName = null;

        if (processUri.startsWith("tibcr://")) {
            projectName = processUri.replace("tibcr://", "");
            projectName = projectName.substring(projectName.indexOf('-') + 1, projectName.indexOf(':'));
            projectName = projectName.substring(projectName.lastIndexOf("/") + 1);
        } else {
            projectName = processUri.substring(0, processUri.lastIndexOf("/"));
            projectName = projectName.substring(projectName.lastIndexOf("/") + 1);
        }

        if (targetProcess.startsWith("/")) {
            targetProcess = targetProcess.substring(1);
        }

        String targetName = targetProcess.substring(0, targetProcess.lastIndexOf("."));
        targetName = targetName.replaceAll("/", "_");

        projectName = projectName.replaceAll(" ", "");
        targetName = targetName.replaceAll(" ", "");

        return projectName + "_" + targetName;
    }

    /**
     * Streams the node into an indented serializer with no XML declaration, bracketed by
     * startDocument and endDocument, and returns the written text.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <I, U, N extends I, A extends I, S, T, X> String getXml(N input,
            AdviceContext<I, U, N, A, S, T, X> ac) {
        GxProcessingContext<I, U, N, A, S, T, X> gpc = ac.getGxProcessingContext();
        GxSerializerFactory<I, U, N, A, S, T, X> sf = (GxSerializerFactory) new SerializerFactory(gpc);
        sf.setIndent(true);
        sf.setOmitXmlDeclaration(true);

        GxModel<N, A, S, T> model = gpc.getModel();

        StringWriter inputWriter = new StringWriter();
        GxSequenceHandler<A, S, T> handler = sf.newSerializer(inputWriter);
        handler.startDocument(null);
        model.stream(input, true, true, handler);
        handler.endDocument();
        return inputWriter.toString();

    }

    /**
     * Takes input's first child as root and returns the text of its first child element with the
     * given local name and an empty namespace, or null if there is none.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getProperty(N input,
            GxProcessingContext<I, U, N, A, S, T, X> gpc, String name) {
        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");

        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);

        S symbolizedName = nameBridge.symbolize(name);
        N element = model.getFirstChildElementByName(rootElement, emptyNs, symbolizedName);

        if (element == null)
            return null;
        return model.getStringValue(element);
    }

    /**
     * Wraps body in an e-prefixed element named operationName, with e bound to serviceNamespace
     * and the xsi prefix declared; body and names are inserted unescaped, so they must already be
     * valid XML text.
     */
    public static String wrapAsSoapMessage(
            String body,
            String serviceNamespace,
            String operationName) {

        String s = "<e:" + operationName
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:e=\"" + serviceNamespace + "\">"
                + body
                + "</e:" + operationName + ">";

        return s;
    }

    /**
     * Stores the aspect context, the input wrapped with the current advice context, and the
     * handler under three fixed keys.
     */
    public static <I, U, N extends I, A extends I, S, T, X> void fillInvocationInfo(
            InvocationInfo info, N input,
            AspectProcessContext<I, U, N, A, S, T, X> context, InvocationHandler handler) {
        BWAspectContext ctx = BWUtils.getAspectContext(context);

        info.put("ASPECT_PROCESS_CONTEXT", ctx);
        info.put("PROCESS_INPUT", new BWInput<I, U, N, A, S, T, X>(input, context
                .getCurrentRunningAdviceContext()));
        info.put("INVOCATION_HANDLER", handler);
    }

    /**
     * True when the invocation path doesn't end in .process, or when, after the last >, any
     * segment but the final one ends in .process: A.process>X.process/B.process is true,
     * A.process>Dir/B.process is false.
     */
    public static boolean startIsGroupActivity(BWAspectContext aspectContext) {
        String path = aspectContext.getInvocationPath();

        if (!path.endsWith(".process")) {
            return true;
        }

        path = path.substring(path.lastIndexOf(">") + 1);
        String[] splits = path.split("/");

        for (int i = 0; i < splits.length - 1; i++) {
            if (splits[i].endsWith(".process")) {
                return true;
            }
        }

        return false;
    }
}
