package example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWHandlers;
import com.tibco.bw.plugin.config.ConfigProps;

/**
 * The process jobs: the process engine runs processes of the project Shop and calls the agent's
 * advice around their activities (BwProcess).
 * <pre>
 *   bw timer &lt;project/process&gt; &lt;output-xml&gt; [--no-end]
 *   bw call &lt;project/process&gt; &lt;sub-process&gt; &lt;input-xml&gt; &lt;output-xml&gt; [--fail &lt;message&gt;]
 *   bw http &lt;method&gt; &lt;uri&gt; &lt;request-xml&gt; &lt;reply-xml&gt; [--send-only]
 *   bw soap &lt;service&gt; &lt;namespace&gt; &lt;operation&gt; &lt;request-xml&gt; &lt;response-xml&gt; [--service] [--fault]
 *   bw file &lt;file&gt; &lt;text&gt; [--poll-only]
 *   bw jms &lt;provider-url&gt; &lt;queue&gt; &lt;body-xml&gt; [--no-headers]
 * </pre>
 */
final class Bw {

    static final List<String> JOBS = Arrays.asList("bw");

    private Bw() {
    }

    static void run(String job, String[] input) throws Exception {
        List<String> args = Arrays.asList(input);
        String kind = input[0];
        if (kind.equals("timer")) {
            timer(input[1], input[2], args.contains("--no-end"));
        } else if (kind.equals("call")) {
            int fail = args.indexOf("--fail");
            call(input[1], input[2], input[3], input[4], fail < 0 ? null : input[fail + 1]);
        } else if (kind.equals("http")) {
            http(input[1], input[2], input[3], input[4], args.contains("--send-only"));
        } else if (kind.equals("soap")) {
            soap(input[1], input[2], input[3], input[4], input[5], args.contains("--service"), args.contains("--fault"));
        } else if (kind.equals("file")) {
            file(new File(input[1]), input[2], args.contains("--poll-only"));
        } else if (kind.equals("jms")) {
            jms(input[1], input[2], input[3], args.contains("--no-headers"));
        } else {
            System.err.println("unknown process job " + kind);
        }
    }

    /** A timer starts the process; without its End the instance finishes open. */
    private static void timer(String process, String output, boolean noEnd) {
        BwProcess p = new BwProcess(process);
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        p.begin("Timer", BWHandlers.TIMER_HANDLER, "<TimerOutput><Now>" + now + "</Now></TimerOutput>", true,
                BWConsts.TIMER_TIME, now);
        if (!noEnd) {
            p.end("End", output);
        }
        p.finish();
    }

    /** The process calls a sub-process, which fails with the message if one is given. */
    private static void call(String process, String target, String input, String output, String failure) {
        BwProcess p = new BwProcess(process);
        p.begin("Start", BWHandlers.START_PROCESS_HANDLER, input, true);
        String call = "Call" + target.substring(1, target.indexOf('.'));
        p.begin(call, BWHandlers.CALL_PROCESS_HANDLER, input, false, BWConsts.TARGET_PROCESS_NAME, target);
        BwProcess sub = p.call(target);
        sub.begin("Start", BWHandlers.START_PROCESS_HANDLER, input, true);
        if (failure != null) {
            sub.finish();
            p.error(call, new IllegalStateException(failure));
        } else {
            sub.end("End", output);
            sub.finish();
            p.end(call, output);
            p.end("End", output);
        }
        p.finish();
    }

    /**
     * An HTTP receiver at localhost:9090 starts Shop/Orders, which sends the request on to the stock
     * service at localhost:9191, waits for its HTTP callback and replies. With sendOnly, only the send
     * runs, in a process the agent did not see start.
     */
    private static void http(String method, String uri, String request, String reply, boolean sendOnly) {
        BwProcess p = new BwProcess("Shop/Orders");
        String[] parts = uri.split("\\?", 2);
        if (!sendOnly) {
            p.begin("HTTPReceiver", BWHandlers.HTTP_EVENTSOURCE_HANDLER, httpRequest("ProcessStarterOutput", method,
                    parts[0], parts.length > 1 ? parts[1] : "", request), true, BWConsts.HTTP_HOST, "localhost",
                    BWConsts.HTTP_PORT, "9090");
        }
        p.begin("SendHTTPRequest", BWHandlers.HTTP_REQUEST_HANDLER,
                httpRequest("RequestActivityInput", method, "/stock", "", request), false, BWConsts.HTTP_HOST, "localhost",
                BWConsts.HTTP_PORT, "9191");
        p.end("SendHTTPRequest", "<RequestActivityOutput><statusLine><statusCode>200</statusCode></statusLine>"
                + "<asciiContent>" + escape(reply) + "</asciiContent></RequestActivityOutput>");
        if (!sendOnly) {
            String callback = httpRequest("ProcessStarterOutput", "POST", parts[0] + "/callback", "", reply);
            p.begin("WaitForHTTPRequest", BWHandlers.HTTP_SIGNALIN_HANDLER, callback, false, BWConsts.IS_SIGNAL_IN,
                    Boolean.TRUE, BWConsts.HTTP_HOST, "localhost", BWConsts.HTTP_PORT, "9090");
            p.end("WaitForHTTPRequest", callback);
            p.end("End", reply);
        }
        p.finish();
    }

    private static String httpRequest(String root, String method, String uri, String query, String postData) {
        return "<" + root + "><Method>" + method + "</Method><RequestURI>" + uri + "</RequestURI><QueryString>"
                + escape(query) + "</QueryString><PostData>" + escape(postData) + "</PostData></" + root + ">";
    }

    /**
     * A SOAP event source (with service, a Service resource's operation) at localhost:9090 starts the
     * process named after the service, which calls StockService at localhost:9191 and replies with its
     * answer. With fault, StockService answers with a fault, which the process replies with.
     */
    private static void soap(String service, String namespace, String operation, String request, String response,
            boolean resource, boolean fault) {
        BwProcess p = new BwProcess("Shop/" + service);
        p.begin(resource ? "OperationImplementation" : "SOAPEventSource",
                resource ? BWHandlers.SOAP_WEBSERVICE_HANDLER : BWHandlers.SOAP_EVENTSOURCE_HANDLER,
                "<outputMessage>" + request + "</outputMessage>", true, BWConsts.SERVICE_NAME, service,
                BWConsts.SERVICE_NAMESPACE, namespace, BWConsts.OPERATION_NAME, operation, BWConsts.SERVICE_URL,
                "http://localhost:9090/" + service);
        String call = resource ? "InvokePartner" : "SOAPRequestReply";
        p.begin(call, resource ? BWHandlers.SOAP_SERVICE_CLIENT_HANDLER : BWHandlers.SOAP_REQUEST_HANDLER,
                "<inputMessage>" + request + "</inputMessage>", false, BWConsts.SERVICE_NAME, "StockService",
                BWConsts.SERVICE_NAMESPACE, "urn:stock", BWConsts.OPERATION_NAME, "reserve", BWConsts.SERVICE_URL,
                "http://localhost:9191/StockService");
        String answer = fault ? "<soap:Fault xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><faultcode>soap:Server"
                + "</faultcode><faultstring>reserve failed</faultstring><detail>" + response + "</detail></soap:Fault>"
                : "<outputMessage>" + response + "</outputMessage>";
        p.end(call, answer, BWConsts.IS_FAULT_MESSAGE, fault);
        p.end("End", answer, BWConsts.IS_FAULT_MESSAGE, fault);
        p.finish();
    }

    /**
     * Shop/Writer writes the text to the file (with pollOnly, someone else does); Shop/Reader's file
     * poller sees it created, then waits for it to change, which someone else does by appending the text.
     */
    private static void file(File file, String text, boolean pollOnly) throws Exception {
        String name = file.getPath();
        file.getParentFile().mkdirs();
        file.delete();
        if (!pollOnly) {
            BwProcess writer = new BwProcess("Shop/Writer");
            writer.begin("Start", BWHandlers.START_PROCESS_HANDLER, "<order>" + text + "</order>", true);
            writer.begin("WriteFile", BWHandlers.FILE_HANDLER, "<WriteActivityInputTextClass><fileName>" + name
                    + "</fileName><textContent>" + text + "</textContent></WriteActivityInputTextClass>", false);
            write(file, text, false);
            String written = "<WriteActivityOutput>" + fileInfo(file) + "</WriteActivityOutput>";
            writer.end("WriteFile", written);
            writer.end("End", written);
            writer.finish();
        } else {
            write(file, text, false);
        }
        BwProcess reader = new BwProcess("Shop/Reader");
        reader.begin("FilePoller", BWHandlers.FILE_POLLER_HANDLER, fileEvent(file, "create"), true);
        write(file, text, true);
        String change = fileEvent(file, "modify");
        reader.begin("WaitForFileChange", BWHandlers.FILE_SIGNALIN_HANDLER, change, false);
        reader.end("WaitForFileChange", change);
        reader.end("End", "<fileContent>" + escape(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)) + "</fileContent>");
        reader.finish();
    }

    private static void write(File file, String text, boolean append) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static String fileInfo(File file) {
        return "<fileInfo><fileName>" + file.getName() + "</fileName><location>" + file.getParent() + "</location><fullName>"
                + file.getPath() + "</fullName><type>file</type><size>" + file.length() + "</size><lastModified>"
                + new Date(file.lastModified()) + "</lastModified></fileInfo>";
    }

    private static String fileEvent(File file, String action) {
        return "<EventSourceOutputTextClass>" + fileInfo(file) + "<action>" + action + "</action></EventSourceOutputTextClass>";
    }

    /**
     * Shop/Orders sends the body to the queue; Shop/Receiver's JMS receiver gets it, with its
     * message ID in the JMS headers unless noHeaders.
     */
    private static void jms(String providerUrl, String queue, String body, boolean noHeaders) {
        ConfigProps connection = new ConfigProps();
        connection.setPropertyValue((byte) 24, Boolean.FALSE);
        connection.setPropertyValue((byte) 25, providerUrl);
        BwProcess sender = new BwProcess("Shop/Orders");
        sender.begin("Start", BWHandlers.START_PROCESS_HANDLER, body, true);
        sender.begin("JMSQueueSender", BWHandlers.JMS_MODEL_HANDLER, "<ActivityInput><destinationQueue>" + queue
                + "</destinationQueue><Body>" + escape(body) + "</Body></ActivityInput>", false, BWConsts.JMS_URL, connection);
        String headers = "<JMSHeaders><JMSMessageID>ID:" + queue + ".1</JMSMessageID></JMSHeaders>";
        sender.end("JMSQueueSender", "<ActivityOutput>" + headers + "</ActivityOutput>");
        sender.end("End", body);
        sender.finish();
        BwProcess receiver = new BwProcess("Shop/Receiver");
        receiver.begin("JMSQueueReceiver", BWHandlers.JMS_PROCESS_HANDLER, "<ActivityOutput>" + (noHeaders ? "" : headers)
                + "<Body>" + escape(body) + "</Body></ActivityOutput>", true, BWConsts.JMS_URL, connection,
                BWConsts.JMS_DESTINAMTION_NAME, queue);
        receiver.end("End", body);
        receiver.finish();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
