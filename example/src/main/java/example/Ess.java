package example;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.as.scheduler.RequestParameters;
import oracle.as.scheduler.async.AsyncStatus;
import oracle.as.scheduler.async.UpdateAction;
import oracle.as.scheduler.metadata.MetadataObjectIdImpl;
import oracle.as.scheduler.rp.EndpointProcessor.ExecuteParam;
import oracle.as.scheduler.rp.ExecuteResult;
import oracle.as.scheduler.rp.JavaEndpointProcessor;
import oracle.as.scheduler.runtime.Request;
import oracle.as.scheduler.runtime.RequestFlag;
import oracle.as.scheduler.runtime.RuntimeServiceImpl;
import oracle.as.scheduler.runtime.SubmitInfo;

/**
 * The job scheduler's jobs: a submit made by application code, the run of a Java job and of an
 * asynchronous one, as the scheduler's woven runtime service and endpoint processor make them.
 * <pre>
 *   ess submit &lt;job definition&gt; [name=value...]
 *   ess run &lt;job definition&gt; &lt;result code&gt; [name=value...]
 *   ess async &lt;job definition&gt; [name=value...]
 * </pre>
 */
public class Ess {

    static final List<String> JOBS = Arrays.asList("ess");
    private static final String OUTER = "com.raldevik.nanoagent.ess.wldf.EssActions$OuterAction";
    private static final String INNER = "com.raldevik.nanoagent.ess.wldf.EssActions$InnerAction";
    private static final long REQUEST_ID = 42;

    static void run(String job, String[] input) throws Throwable {
        String step = input[0];
        String definition = input[1];
        if ("submit".equals(step)) {
            Method outer = Ess.class.getMethod("submit", String.class, String[].class);
            Example.invoke(new Ess(), outer, new Object[] {definition, Arrays.copyOfRange(input, 2, input.length)});
            return;
        }
        if ("run".equals(step)) {
            Request request = request(definition, Arrays.copyOfRange(input, 3, input.length), EnumSet.noneOf(RequestFlag.class));
            JavaEndpointProcessor processor = new JavaEndpointProcessor(request);
            System.out.println("result: " + finalizeExecute(processor, input[2], "ended with " + input[2]));
        } else if ("async".equals(step)) {
            Request request = request(definition, Arrays.copyOfRange(input, 2, input.length), EnumSet.of(RequestFlag.Asynchronous));
            final JavaEndpointProcessor processor = new JavaEndpointProcessor(request);
            Method initiate = JavaEndpointProcessor.class.getMethod("initiateExecute", long.class);
            outer(processor, initiate, new Object[] {REQUEST_ID}, new Woven.Call() {
                public Object run() throws Throwable {
                    return processor.initiateExecute(REQUEST_ID);
                }
            });
            final UpdateAction update = new UpdateAction(AsyncStatus.SUCCESS, "half done", null);
            Method executeUpdate = JavaEndpointProcessor.class.getMethod("executeUpdate", long.class, UpdateAction.class);
            outer(processor, executeUpdate, new Object[] {REQUEST_ID, update}, new Woven.Call() {
                public Object run() throws Throwable {
                    return processor.executeUpdate(REQUEST_ID, update);
                }
            });
            System.out.println("result: " + finalizeExecute(processor, "SUCCESS", "done"));
        } else {
            System.err.println("unknown ess step " + step);
        }
    }

    /** Application code submitting a job: an observed Java call, in which the runtime service's woven submit runs. */
    public String submit(String definition, String[] params) throws Throwable {
        final SubmitInfo submitInfo = new SubmitInfo(new MetadataObjectIdImpl(definition), parameters(params));
        final RuntimeServiceImpl runtime = new RuntimeServiceImpl(request(definition, params, EnumSet.noneOf(RequestFlag.class)));
        final Method submit = RuntimeServiceImpl.class.getMethod("submitRequestInternal", String.class, SubmitInfo.class);
        Object id = Woven.around(OUTER, Woven.execution(submit), RuntimeServiceImpl.class, runtime,
                new Object[] {"example", submitInfo}, new Woven.Call() {
                    public Object run() throws Throwable {
                        Request request = (Request) Woven.around(INNER,
                                Woven.call(submit, RuntimeServiceImpl.class, "createRequest", SubmitInfo.class),
                                RuntimeServiceImpl.class, runtime, new Object[] {submitInfo}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return runtime.createRequest(submitInfo);
                                    }
                                });
                        return request.getRequestId();
                    }
                });
        return "request " + id;
    }

    private static Object finalizeExecute(final JavaEndpointProcessor processor, String resultCode, String message)
            throws Throwable {
        final Map<ExecuteParam, String> params = new EnumMap<ExecuteParam, String>(ExecuteParam.class);
        params.put(ExecuteParam.RESULT_CODE, resultCode);
        params.put(ExecuteParam.RESULT_MESSAGE, message);
        Method finalize = JavaEndpointProcessor.class.getMethod("finalizeExecute", long.class, Map.class);
        return outer(processor, finalize, new Object[] {REQUEST_ID, params}, new Woven.Call() {
            public Object run() throws Throwable {
                return processor.finalizeExecute(REQUEST_ID, params);
            }
        }).getAction();
    }

    /** A woven step of the endpoint processor: the request is fetched inside it, as the processor does. */
    private static ExecuteResult outer(final JavaEndpointProcessor processor, final Method step, Object[] params,
            final Woven.Call body) throws Throwable {
        Object result = Woven.around(OUTER, Woven.execution(step), JavaEndpointProcessor.class, processor, params,
                new Woven.Call() {
                    public Object run() throws Throwable {
                        Woven.around(INNER, Woven.call(step, JavaEndpointProcessor.class, "getRequest", long.class),
                                JavaEndpointProcessor.class, processor, new Object[] {REQUEST_ID}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return processor.getRequest(REQUEST_ID);
                                    }
                                });
                        return body.run();
                    }
                });
        return result instanceof ExecuteResult ? (ExecuteResult) result : null;
    }

    /** The scheduler's request of a Java job, ready a second ago, with the execution context id of its run. */
    private static Request request(String definition, String[] params, Set<RequestFlag> flags) {
        Calendar ready = Calendar.getInstance();
        ready.add(Calendar.SECOND, -1);
        return new Request(REQUEST_ID, definition, "JAVA_TYPE", UUID.randomUUID() + "_rms_1", parameters(params), null,
                ready, null, false, flags);
    }

    private static RequestParameters parameters(String[] params) {
        RequestParameters parameters = new RequestParameters();
        for (String param : params) {
            int eq = param.indexOf('=');
            parameters.setValue(param.substring(0, eq), param.substring(eq + 1));
        }
        return parameters;
    }
}
