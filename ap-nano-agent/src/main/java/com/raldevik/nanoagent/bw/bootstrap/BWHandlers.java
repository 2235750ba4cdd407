/*
 * Holds fifteen shared InvocationHandler instances, each obtained from ObserverImplAcquirer by
 * passing a fully qualified handler class name as a string. Because the fields are static final,
 * each lookup runs once, in declaration order, when BWHandlers is first initialized, and callers
 * then share the same references. The class names are plain strings, so renaming or moving a
 * handler class needs the matching string changed here; the compiler will not catch a mismatch.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

public class BWHandlers {
    public static final InvocationHandler TIMER_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWTimerHandler");
        
    public static final InvocationHandler CALL_PROCESS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWCallProcessHandler");
        
    public static final InvocationHandler START_PROCESS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWStartProcessHandler");
        
    public static final InvocationHandler FILE_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWFileHandler");
        
    public static final InvocationHandler FILE_POLLER_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWFilePollerHandler");

    public static final InvocationHandler FILE_SIGNALIN_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWFileSignalInHandler");
        
    public static final InvocationHandler HTTP_REQUEST_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWHTTPRequestHandler");
        
    public static final InvocationHandler HTTP_EVENTSOURCE_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWHTTPEventSourceHandler");

    public static final InvocationHandler HTTP_SIGNALIN_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWHTTPSignalInHandler");
        
    public static final InvocationHandler JMS_PROCESS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWJMSProcessHandler");
        
    public static final InvocationHandler JMS_MODEL_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWJMSModelHandler");
        
    public static final InvocationHandler SOAP_EVENTSOURCE_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWSOAPEventSourceHandler");
        
    /**
     * Field names and class names differ here: SOAP_REQUEST_HANDLER resolves
     * BWSOAPRequestReplyHandler and SOAP_WEBSERVICE_HANDLER resolves BWSOAPServiceHandler, so
     * search by the string, not the field name.
     */
    public static final InvocationHandler SOAP_REQUEST_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWSOAPRequestReplyHandler");
        
    public static final InvocationHandler SOAP_WEBSERVICE_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWSOAPServiceHandler");

    public static final InvocationHandler SOAP_SERVICE_CLIENT_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bw.handlers.BWSOAPServiceClientHandler");

}
