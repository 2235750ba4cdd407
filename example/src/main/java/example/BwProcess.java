package example;

import java.util.HashMap;
import java.util.Map;

import org.gxml.sa.GxProcessingContext;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bw.bootstrap.BWAdvice;
import com.tibco.bw.poa.core.runtime.impl.AspectProcessContextImpl;
import com.tibco.bw.poa.runtime.AdviceContext;
import com.tibco.bw.poa.runtime.AspectProcessContextListener;
import com.tibco.bw5.poa.core.runtime.xibridge.Bw5XiProcessingContext;

/**
 * One instance of a process as the engine runs it: the engine's advice is told before each activity
 * (begin, with the activity's input and configuration), after it (end, with its output) or when it
 * fails (error); the listeners the advice added are told when the instance finishes. A process is
 * /bw/&lt;project&gt;/&lt;process&gt;.process; a called sub-process runs in its caller's job.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class BwProcess {

    private static final BwDom DOM = new BwDom();
    private static long jobs;

    private final String project;
    private final String processUri;
    private final String path;
    private final long job;
    private AspectProcessContextImpl entry;

    /** A new job running the process, e.g. Shop/Orders. */
    BwProcess(String projectProcess) {
        this(projectProcess.substring(0, projectProcess.indexOf('/')), projectProcess.substring(projectProcess.indexOf('/')),
                "", ++jobs);
    }

    private BwProcess(String project, String process, String caller, long job) {
        this.project = project;
        this.processUri = "/bw/" + project + process + ".process";
        this.path = caller + process.substring(1) + ".process";
        this.job = job;
    }

    /** The sub-process that a Call Process starts, e.g. /Pricing.process, in this job. */
    BwProcess call(String target) {
        return new BwProcess(project, target.substring(0, target.lastIndexOf('.')), path + ">", job);
    }

    /** props: the activity's configuration, as key and value pairs. */
    void begin(String activity, InvocationHandler handler, String input, boolean entry, Object... props) {
        AspectProcessContextImpl context = context(activity);
        if (entry) {
            this.entry = context;
        }
        BWAdvice.begin(handler, BwDom.parse(input), context, map(props), entry);
    }

    void end(String activity, String output, Object... props) {
        BWAdvice.end(BwDom.parse(output), context(activity), map(props), activity.equals("End"));
    }

    void error(String activity, Throwable fault) {
        BWAdvice.error(fault, context(activity), activity.equals("End"));
    }

    void finish() {
        if (entry != null) {
            for (Object listener : entry.getListeners()) {
                ((AspectProcessContextListener) listener).finished(entry);
            }
        }
        System.out.println("finished " + job + "-" + path);
    }

    private AspectProcessContextImpl context(String activity) {
        final GxProcessingContext gpc = new Bw5XiProcessingContext(DOM, DOM, processUri, processUri + "/" + activity,
                activity);
        AdviceContext advice = new AdviceContext() {
            public GxProcessingContext getGxProcessingContext() {
                return gpc;
            }
        };
        return new AspectProcessContextImpl(advice, Long.valueOf(job), path + "/" + activity);
    }

    private static Map<String, Object> map(Object[] props) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < props.length; i += 2) {
            map.put((String) props[i], props[i + 1]);
        }
        return map;
    }
}
