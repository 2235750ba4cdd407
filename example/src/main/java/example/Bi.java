package example;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.xdo.dataengine.DataContext;
import oracle.xdo.dataengine.DataGroup;
import oracle.xdo.dataengine.DataSource;
import oracle.xdo.dataengine.DataTrigger;
import oracle.xdo.dataengine.FlexField;
import oracle.xdo.dataengine.XMLPGEN;
import oracle.xdo.dataengine.datasource.DataSetStatement;
import oracle.xdo.dataengine.datasource.ThreadExecutor;
import oracle.xdo.enterpriseScheduler.DeliveryProcessor;
import oracle.xdo.enterpriseScheduler.SchedulerJob;
import oracle.xdo.enterpriseScheduler.bursting.BurstingJobProcessor;
import oracle.xdo.service.delivery.DeliveryService;
import oracle.xdo.servlet.BurstingDefinitionImpl;
import oracle.xdo.servlet.GlobalContext;
import oracle.xdo.servlet.LayoutTemplate;
import oracle.xdo.servlet.ParameterDefinition;
import oracle.xdo.servlet.ReportContext;
import oracle.xdo.servlet.ReportContextImplV2;
import oracle.xdo.servlet.ReportProcessor;
import oracle.xdo.servlet.ReportRequest;
import oracle.xdo.servlet.data.BoundValue;
import oracle.xdo.servlet.data.server.MultiStringKey;

/**
 * The report publisher's jobs, as its woven report processor, data engine, data cache and scheduler make them:
 * <pre>
 *   bi report &lt;report path&gt; [name=value,value...]        a report's run: parameters, data, then layout
 *   bi datamodel &lt;data model path&gt; sqlQuery|http|webService [url]  a data model's data: triggers and its data set
 *   bi datamodel &lt;data model path&gt; flexfield &lt;name&gt;     the same, its data group's SQL data set with a flexfield
 *   bi cache &lt;data model path&gt; &lt;user&gt; [name=value...]   data a user finds in the data cache
 *   bi schedule &lt;job name&gt; &lt;report path&gt;                a scheduled job, its bursting, delivery and notification
 * </pre>
 * Each report parameter offers the values given as its list of values (an empty one has none to offer). The web
 * service of a data set answers at data.example:8081 only; another address refuses.
 */
public class Bi {

    static final List<String> JOBS = Arrays.asList("bi");
    private static final String ACTIONS = "com.raldevik.nanoagent.bi.wldf.";
    private static final String REPORT = ACTIONS + "BIPReportAction$";
    private static final String STATEMENT = ACTIONS + "BIDataSetStatementActions$";
    private static final String CACHE = ACTIONS + "BIDataCacheActions$";
    private static final String DATA_MODEL = ACTIONS + "BIPDataModelAction$";
    private static final String SOAP = ACTIONS + "SoapConnectionActions$";

    static void run(String job, String[] input) throws Throwable {
        String step = input[0];
        try {
            if ("report".equals(step)) {
                report(input[1], Arrays.copyOfRange(input, 2, input.length));
            } else if ("datamodel".equals(step)) {
                boolean flexfield = "flexfield".equals(input[2]);
                datamodel(input[1], flexfield ? DataSource.Type.sqlQuery : DataSource.Type.valueOf(input[2]),
                        input.length > 3 ? input[3] : "http://data.example:8081/orders/list",
                        flexfield ? new FlexField(input[3]) : null);
            } else if ("cache".equals(step)) {
                cache(input[1], input[2], Arrays.copyOfRange(input, 3, input.length));
            } else if ("schedule".equals(step)) {
                schedule(input[1], input[2]);
            } else {
                System.err.println("unknown bi step " + step);
            }
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }

    /** A request of the parameters given as name=value,value... */
    private static ReportRequest request(String[] params) {
        Hashtable<String, String[]> parameters = new Hashtable<String, String[]>();
        for (String param : params) {
            int eq = param.indexOf('=');
            parameters.put(param.substring(0, eq),
                    eq + 1 == param.length() ? new String[0] : param.substring(eq + 1).split(","));
        }
        return new ReportRequest(parameters, null);
    }

    private static ReportContext context(String path) {
        return new ReportContext(path, path.replaceAll("\\.xdo$", ".xdm"), new HashMap<String, ParameterDefinition>(),
                new Hashtable<String, Object>());
    }

    private static void report(String path, String[] params) throws Throwable {
        final ReportRequest request = request(params);
        Map<String, ParameterDefinition> definitions = new HashMap<String, ParameterDefinition>();
        Hashtable<String, Object> valueSets = new Hashtable<String, Object>();
        final List<BoundValue> values = new ArrayList<BoundValue>();
        for (String name : Collections.list(request.getParameterNames())) {
            definitions.put(name, new ParameterDefinition(Character.toUpperCase(name.charAt(0)) + name.substring(1)));
            BoundValue value = new BoundValue(name, request.getParameterValues(name));
            valueSets.put("LOV_" + name, value);
            values.add(value);
        }
        final ReportContext context = new ReportContext(path, path.replaceAll("\\.xdo$", ".xdm"), definitions,
                valueSets);
        final ReportProcessor processor = new ReportProcessor();
        final Method process = ReportProcessor.class.getMethod("process", ReportRequest.class, ReportContext.class);
        Object output = Woven.around(REPORT + "LogProcess", Woven.execution(process), ReportProcessor.class, processor,
                new Object[] {request, context}, new Woven.Call() {
                    public Object run() throws Throwable {
                        for (BoundValue value : values) {
                            bind(value, request, context);
                        }
                        generateReportData(process, context, request, null);
                        final com.sun.java.xml.ns.jdbc.Properties props = new com.sun.java.xml.ns.jdbc.Properties();
                        final LayoutTemplate template = new LayoutTemplate();
                        return Woven.around(REPORT + "LogTransform",
                                Woven.call(process, ReportProcessor.class, "transform", String.class, String.class,
                                        ReportContext.class, com.sun.java.xml.ns.jdbc.Properties.class, LayoutTemplate.class),
                                ReportProcessor.class, processor, new Object[] {context.getReportAbsPath(),
                                        context.getDataModelURL(), context, props, template}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return processor.transform(context.getReportAbsPath(), context.getDataModelURL(),
                                                context, props, template);
                                    }
                                });
                    }
                });
        System.out.println("output: " + output);
    }

    /** A parameter's list of values, then the values the request binds to it. */
    private static void bind(final BoundValue value, final ReportRequest request, final ReportContext context)
            throws Throwable {
        Object[] args = new Object[] {request, context};
        Woven.around(DATA_MODEL + "LogGetListOfValue",
                Woven.execution(BoundValue.class.getMethod("getListOfValue", ReportRequest.class, ReportContext.class)),
                BoundValue.class, value, args, new Woven.Call() {
                    public Object run() throws Throwable {
                        return value.getListOfValue(request, context);
                    }
                });
        Woven.around(DATA_MODEL + "LogGetParameter",
                Woven.execution(BoundValue.class.getMethod("getParameter", ReportRequest.class, ReportContext.class)),
                BoundValue.class, value, args, new Woven.Call() {
                    public Object run() throws Throwable {
                        return value.getParameter(request, context);
                    }
                });
    }

    /** The report context's data generation, with the data engine's work (if any) inside it. */
    private static void generateReportData(Method caller, final ReportContext context, final ReportRequest request,
            final Woven.Call engine) throws Throwable {
        Woven.around(REPORT + "LogGenerateReportData",
                Woven.call(caller, ReportContext.class, "generateReportData", ReportRequest.class), ReportContext.class,
                context, new Object[] {request}, new Woven.Call() {
                    public Object run() throws Throwable {
                        context.generateReportData(request);
                        return engine == null ? null : engine.run();
                    }
                });
    }

    /** A data model's data: its before trigger, its one data set (in a data group with a flexfield), its after trigger. */
    private static void datamodel(String path, DataSource.Type type, String url, final FlexField flexField)
            throws Throwable {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("method", "GET");
        final DataSource ds = new DataSource("orders", type, null,
                type == DataSource.Type.sqlQuery ? "select region, total from orders" : null, params);
        final DataContext dc = new DataContext(Collections.singletonList(ds), new DataGroup(ds), "demoDB");
        final DataSetStatement statement = new DataSetStatement(ds, "<ROWSET><ROW><REGION>north</REGION></ROW></ROWSET>");
        final XMLPGEN pgen = new XMLPGEN(dc, Collections.singletonMap(ds, statement));
        final Method generate = ReportContext.class.getMethod("generateReportData", ReportRequest.class);
        generateReportData(Bi.class.getDeclaredMethod("datamodel", String.class, DataSource.Type.class, String.class,
                FlexField.class),
                context(path), request(new String[0]), new Woven.Call() {
                    public Object run() throws Throwable {
                        trigger(generate, new DataTrigger(0), dc);
                        Object data = flexField != null ? group(generate, pgen, flexField, statement, ds)
                                : Woven.around(ACTIONS + "DataSetInitActions$DataSourceInitAction",
                                Woven.call(generate, XMLPGEN.class, "processDataSource", DataSource.class), XMLPGEN.class,
                                pgen, new Object[] {ds}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return execute(statement, ds);
                                    }
                                });
                        trigger(generate, new DataTrigger(1), dc);
                        System.out.println("data: " + data);
                        return null;
                    }
                });
    }

    /** The data engine's data group: its flexfield, then its data set. */
    private static Object group(Method caller, final XMLPGEN pgen, final FlexField flexField,
            final DataSetStatement statement, final DataSource ds) throws Throwable {
        final Method group = XMLPGEN.class.getMethod("processDataGroup", DataGroup.class);
        return Woven.around(ACTIONS + "DataSetInitActions$DataGroupInitAction",
                Woven.call(caller, XMLPGEN.class, "processDataGroup", DataGroup.class), XMLPGEN.class, pgen,
                new Object[] {pgen.getDataContext().getRootGroup()}, new Woven.Call() {
                    public Object run() throws Throwable {
                        Woven.around(DATA_MODEL + "LogExecuteFlexField",
                                Woven.call(group, XMLPGEN.class, "processFlexField", FlexField.class), XMLPGEN.class, pgen,
                                new Object[] {flexField}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return pgen.processFlexField(flexField);
                                    }
                                });
                        return execute(statement, ds);
                    }
                });
    }

    private static void trigger(Method caller, final DataTrigger trigger, final DataContext dc) throws Throwable {
        Woven.around(DATA_MODEL + "LogExecuteBeforeAfterTrigger",
                Woven.call(caller, DataTrigger.class, "execute", DataContext.class), DataTrigger.class, trigger,
                new Object[] {dc}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return trigger.execute(dc);
                    }
                });
    }

    /** The data set's statement; an HTTP or web-service data set fetches its URL on an executor thread. */
    private static Object execute(final DataSetStatement statement, final DataSource ds) throws Throwable {
        final Method execute = DataSetStatement.class.getMethod("execute");
        return Woven.around(STATEMENT + "StatementAction", Woven.execution(execute), DataSetStatement.class, statement,
                new Object[0], new Woven.Call() {
                    public Object run() throws Throwable {
                        final boolean webService = ds.getDataSourceType() == DataSource.Type.webService;
                        if (ds.getDataSourceType() != DataSource.Type.http && !webService) {
                            return statement.execute();
                        }
                        final ThreadExecutor executor = new ThreadExecutor(statement);
                        final Method run = ThreadExecutor.class.getMethod("run");
                        final Object[] data = new Object[1];
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Woven.around(STATEMENT + "ThreadExecutorProcessAction", Woven.execution(run),
                                            ThreadExecutor.class, executor, new Object[0], new Woven.Call() {
                                                public Object run() throws Throwable {
                                                    data[0] = webService ? webService(run, (String) ds.getParameter("url"))
                                                            : Woven.around(STATEMENT + "XMLStatementExecuteUrlAction",
                                                            Woven.call(run, DataSetStatement.class, "executeUrl"),
                                                            DataSetStatement.class, statement, new Object[0],
                                                            new Woven.Call() {
                                                                public Object run() throws Throwable {
                                                                    return statement.executeUrl();
                                                                }
                                                            });
                                                    return null;
                                                }
                                            });
                                } catch (Throwable t) {
                                    data[0] = t;
                                }
                            }
                        });
                        thread.start();
                        thread.join();
                        return data[0];
                    }
                });
    }

    /** A web-service data set's SOAP exchanges at its URL: the call of its operation, then the get of its rows. */
    private static Object webService(Method caller, final String url) throws Throwable {
        // the report publisher's SAAJ: Axis 1.4 in stubs.jar
        System.setProperty("javax.xml.soap.MessageFactory", "com.raldevik.org.apache.axis.soap.MessageFactoryImpl");
        final SOAPConnection connection = new DataService();
        final SOAPMessage request = Soa.soap("<getOrders xmlns=\"urn:orders\"/>");
        Woven.around(SOAP + "SoapConnectionCallAction",
                Woven.call(caller, SOAPConnection.class, "call", SOAPMessage.class, Object.class), SOAPConnection.class,
                connection, new Object[] {request, url}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return connection.call(request, url);
                    }
                });
        SOAPMessage rows = (SOAPMessage) Woven.around(SOAP + "SoapConnectionGetAction",
                Woven.call(caller, SOAPConnection.class, "get", Object.class), SOAPConnection.class, connection,
                new Object[] {url}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return connection.get(url);
                    }
                });
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        rows.writeTo(data);
        return data.toString("UTF-8");
    }

    /** The data host's web service: the orders' rows, at data.example:8081 only. */
    private static final class DataService extends SOAPConnection {
        @Override
        public SOAPMessage call(SOAPMessage request, Object to) throws SOAPException {
            return get(to);
        }

        @Override
        public SOAPMessage get(Object to) throws SOAPException {
            if (!String.valueOf(to).startsWith("http://data.example:8081/")) {
                throw new SOAPException("Connection refused: " + to);
            }
            try {
                return Soa.soap("<getOrdersResponse xmlns=\"urn:orders\"><ROWSET><ROW><REGION>north</REGION></ROW>"
                        + "</ROWSET></getOrdersResponse>");
            } catch (Exception e) {
                throw new SOAPException(e);
            }
        }

        @Override
        public void close() {
        }
    }

    /** A user's request of a data model whose data an earlier run of it left in the data cache. */
    private static void cache(String path, String user, String[] params) throws Throwable {
        final ReportRequest request = request(params);
        String[] names = Collections.list(request.getParameterNames()).toArray(new String[0]);
        final MultiStringKey key = new MultiStringKey(new String[] {"data", path, user});
        GlobalContext.getDataSetCache().put(key, "<ROWSET><ROW><REGION>north</REGION></ROW></ROWSET>");
        final ReportContextImplV2 context = new ReportContextImplV2(names, true, key);
        Method create = ReportContextImplV2.class.getMethod("createDataCacheKey", ReportRequest.class);
        Woven.process(CACHE + "DataCacheKeyCreationAction", Woven.execution(create), ReportContextImplV2.class, context,
                new Object[] {request}, null);
        context.createDataCacheKey(request);
        Method read = ReportContextImplV2.class.getMethod("cacheInputStream", java.io.Serializable.class);
        Object data = Woven.around(CACHE + "CacheInputStreamAction", Woven.execution(read), ReportContextImplV2.class,
                context, new Object[] {key}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return context.cacheInputStream(key);
                    }
                });
        context.clearDataCacheKey();
        Woven.process(CACHE + "CacheRemovalAction", Woven.execution(ReportContextImplV2.class.getMethod("clearDataCacheKey")),
                ReportContextImplV2.class, context, new Object[0], null);
        System.out.println("cached: " + data);
    }

    /**
     * A scheduled report job, run when its schedule trigger fires; the bursting queue hands its report to the bursting
     * processor, which makes its bursting's control XML, delivers and notifies.
     */
    private static void schedule(String jobName, String path) throws Throwable {
        final List<Properties> queue = new ArrayList<Properties>();
        final SchedulerJob job = new SchedulerJob(queue);
        final Properties props = new Properties();
        props.setProperty("report_url", path);
        props.setProperty("delivery_channel", "email");
        props.setProperty("notify_to", "ops@localhost");
        final String name = jobName;
        // the schedule trigger is the data model's: it fires in the data model's context
        final ReportContext context = context(path.replaceAll("\\.xdo$", ".xdm"));
        Method execute = SchedulerJob.class.getMethod("execute", String.class, Properties.class, boolean.class, String.class);
        Object queued = Woven.around(ACTIONS + "BIPSchedulerJobAction$LogExecute", Woven.execution(execute),
                SchedulerJob.class, job, new Object[] {name, props, true, null}, new Woven.Call() {
                    public Object run() throws Throwable {
                        Object fired = Woven.around(DATA_MODEL + "LogExecuteScheduleTrigger", Woven.execution(
                                ReportContext.class.getMethod("executeScheduleTrigger", String.class, String.class)),
                                ReportContext.class, context, new Object[] {"newOrders", name}, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return context.executeScheduleTrigger("newOrders", name);
                                    }
                                });
                        return (Boolean) fired ? job.execute(name, props, true, null) : null;
                    }
                });
        System.out.println("job: " + queued);
        final BurstingJobProcessor bursting = new BurstingJobProcessor();
        final Method onMessage = BurstingJobProcessor.class.getMethod("onMessage", Message.class);
        for (final Properties report : queue) {
            Woven.around(ACTIONS + "BIJmsActions$OnMessageAction", Woven.execution(onMessage), BurstingJobProcessor.class,
                    bursting, new Object[] {message(report)}, new Woven.Call() {
                        public Object run() throws Throwable {
                            burst(report);
                            return deliver(onMessage, report);
                        }
                    });
        }
    }

    private static void burst(Properties report) throws Throwable {
        final BurstingDefinitionImpl bursting = new BurstingDefinitionImpl("byRegion", true, true, "demoDB",
                "select region, email from customers", report, context(report.getProperty("report_url")));
        Woven.around(DATA_MODEL + "LogGenerateBurstingControlXML",
                Woven.execution(BurstingDefinitionImpl.class.getMethod("getBurstingControlXML")),
                BurstingDefinitionImpl.class, bursting, new Object[0], new Woven.Call() {
                    public Object run() throws Throwable {
                        return bursting.getBurstingControlXML();
                    }
                });
    }

    private static Object deliver(Method caller, final Properties report) throws Throwable {
        final DeliveryProcessor delivery = new DeliveryProcessor();
        final DeliveryProcessor.Status status = (DeliveryProcessor.Status) Woven.around(ACTIONS + "BIPDeliveryAction$LogProcess",
                Woven.call(caller, DeliveryProcessor.class, "processDelivery", Properties.class), DeliveryProcessor.class,
                delivery, new Object[] {report}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return delivery.processDelivery(report);
                    }
                });
        final Object[] args = new Object[] {new DeliveryService(), report.getProperty("report_url"), "delivery " + status,
                report.getProperty("notify_to"), "bip@localhost", report.getProperty("report_url") + ": " + status,
                status == DeliveryProcessor.Status.SUCCESS ? 'S' : 'F'};
        Method notify = DeliveryProcessor.class.getMethod("emailNotification", DeliveryService.class, String.class,
                String.class, String.class, String.class, String.class, char.class);
        Object sent = Woven.around(ACTIONS + "BIPNotificationAction$LogSend", Woven.execution(notify), DeliveryProcessor.class,
                null, args, new Woven.Call() {
                    public Object run() throws Throwable {
                        return DeliveryProcessor.emailNotification((DeliveryService) args[0], (String) args[1],
                                (String) args[2], (String) args[3], (String) args[4], (String) args[5], (Character) args[6]);
                    }
                });
        System.out.println("delivered: " + status + ", notified: " + sent);
        return null;
    }

    /** The bursting queue's message: an object message holding the report job's properties. */
    private static ObjectMessage message(final Properties report) {
        return (ObjectMessage) Proxy.newProxyInstance(Bi.class.getClassLoader(), new Class<?>[] {ObjectMessage.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        if ("getObject".equals(method.getName())) {
                            return report;
                        } else if (type == java.util.Enumeration.class) {
                            return Collections.enumeration(Collections.emptyList());
                        } else if (type == boolean.class) {
                            return false;
                        } else if (type == int.class) {
                            return 0;
                        } else if (type == long.class) {
                            return 0L;
                        }
                        return "toString".equals(method.getName()) ? "ObjectMessage " + report : null;
                    }
                });
    }
}
