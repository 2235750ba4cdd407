/*
 * JMS variant of ServiceAggregationPreprocessor. The constructor makes JMS the only supported
 * genre and sets convertVoidToOneway. preprocess runs the superclass step, then blanks the
 * operation name for client-side detection. The two overrides shape what aggregation produces: one
 * appends the queue name from a rawName= parameter to the service fragment name, and the other
 * rebuilds the request path from host, port and appName.
 */
package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

public class JmsServiceAggregationPreprocessor extends ServiceAggregationPreprocessor {
    protected static Logger log = APLogManager.getLogger(JmsServiceAggregationPreprocessor.class.getName());
    protected static final TextManager errors =  com.raldevik.nanoagent.Package.errors;

    public JmsServiceAggregationPreprocessor(String algorithm,
                                             String appName,
                                             String methodQualifierString,
                                             String separatorString) {
        super(algorithm, appName, methodQualifierString, separatorString);
        convertVoidToOneway = true;
        // Clearing before adding leaves JMS as the single genre this instance accepts.
        clearSupportedGenres();
        addSupportedGenres(EndpointGenre.JMS);
    }

    public boolean preprocess(PreprocessorContext context, Flow flow) {
        super.preprocess(context, flow);

        if (DetectionMode.CLIENT.equals(context.getDetectionMode())) {
            // Client-detected calls end up with an empty operation name. Whatever the superclass
            // returned, the method returns true, so this preprocessor never stops the chain.
            context.setOperationName("");
        }

        return true;
    }

    protected String getServiceFragmentName(PreprocessorContext context) {
        String fragName = context.getServiceName();

        String serviceFragmentEPUrl = context.getRequestPath();
	    // indexOf gives -1 when the parameter is absent, and then the name is left as is. Example:
	    // path "x?rawName=My%20Queue" with service "Svc": the text after "rawName=" (8 chars) is
	    // "My%20Queue". The loops shrink it to "MyQueue", giving "Svc-MyQueue".
	    int idx = serviceFragmentEPUrl.indexOf("rawName=");

        /*If it has a rawName queuename, then include that in the service name as well */
        if (idx > 0) {
            String queueName = serviceFragmentEPUrl.substring(idx+8);

            /* special case for JMS channel proxies: need to strip away spaces, "%20" */
            int i;
            while ((i = queueName.indexOf(" ")) > 0) {
                queueName = queueName.substring(0,i) + queueName.substring(i+1);
            }
            int i1;
            while ((i1 = queueName.indexOf("%20")) > 0) {
                queueName = queueName.substring(0,i1) + queueName.substring(i1+3);
            }
            
            fragName += "-" + queueName;
        }

        return fragName;
    }    

    /**
     * ensure rawQueuename is removed
     * @param epGenre
     * @param context
     */
    protected void setRequestPath(EndpointGenre epGenre, PreprocessorContext context) {
        HostPort hostPort = context.getHostPort();
        DetectionMode detectionMode = context.getDetectionMode();
        if (hostPort == null) {
            // With no HostPort, a default is built with an empty host, port -1 and scheme "http".
            // Only non-client detection fills in the local IP address.
            hostPort = new HostPort("",-1,"http");  // set to default host & port
            if (!DetectionMode.CLIENT.equals(detectionMode)) {
                hostPort.setHostAddress(HostPort.getLocalIPAddress());
            }
            context.setRequestPath(Utils.constructEpUrl(epGenre,hostPort,appName));
        } else {
            // On the client side an existing HostPort has its host blanked and its port set to -1
            // before the URL is built.
            if (DetectionMode.CLIENT.equals(detectionMode)) {
                hostPort.setHostAddress("");
                hostPort.setPort(-1);
            }
            context.setRequestPath(Utils.constructEpUrl(epGenre,hostPort,appName));
        }
    }    
}
