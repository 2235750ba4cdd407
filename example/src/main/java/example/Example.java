package example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import com.raldevik.nanoagent.sdk.InboundObservation;
import com.raldevik.nanoagent.sdk.InboundObservationResult;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.nanoagent.sdk.ObserverSdk;
import com.raldevik.nanoagent.sdk.ObserverSdkUtils;
import com.raldevik.nanoagent.sdk.OutboundObservation;
import com.raldevik.nanoagent.sdk.RequestRecipient;
import com.raldevik.nanoagent.sdk.RequestTarget;

/**
 * Starts each job of the agent from command-line input, playing the application server and the
 * engine's woven code and no more:
 * <pre>
 *   java &lt;class&gt; &lt;method&gt; &lt;args...&gt;
 *   jdbc &lt;jdbc-url&gt; &lt;sql...&gt;      (sql with ? takes rows of values after "::", e.g. "insert into t values(?, ?) :: a,1 :: b,2";
 *                                    several statements joined by ";" run as one batch; a row "--" or a statement
 *                                    "clear" clears the batch so far, a row "-" the values of the row before it)
 *   sdk &lt;service&gt; &lt;operation&gt; &lt;request-xml&gt; &lt;response-xml&gt;
 * </pre>
 */
public class Example {

    private static final String ACTIONS = "com.raldevik.nanoagent.";
    static final String JAVA_INVOCATION = ACTIONS + "java.wldf.JavaLogging$LogInvocation";
    static final String JAVA_DISCOVERY = ACTIONS + "java.wldf.JavaDiscoveryLogging$LogDiscovery";
    private static final String CONNECTION = ACTIONS + "jdbc.wldf.JdbcConnectionLogging$";
    private static final String STATEMENT = ACTIONS + "jdbc.wldf.JdbcStatementExecute$";
    private static final String BATCH = ACTIONS + "jdbc.wldf.JdbcStatementBatch$";
    private static final String PREPARED = ACTIONS + "jdbc.wldf.JdbcPrepStatementExecute$";

    public static void main(String[] args) throws Throwable {
        try {
            job(args);
        } catch (Throwable t) {
            // a failed job ends too: the agent's threads would keep the JVM up
            t.printStackTrace();
            System.exit(1);
        }
        // ends like a server stopping: the agent's shutdown hook closes its services
        System.exit(0);
    }

    /** Runs the job that args[0] names with the rest of args as its input. */
    static void job(String[] args) throws Throwable {
        if (args.length == 0) {
            System.err.println("usage: java <class> <method> <args...> | jdbc <jdbc-url> <sql...>"
                    + " | sdk <service> <operation> <request-xml> <response-xml> | the jobs of README's Start");
            System.exit(2);
        }
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        if ("java".equals(args[0])) {
            java(input[0], input[1], Arrays.copyOfRange(input, 2, input.length));
        } else if ("jdbc".equals(args[0])) {
            Method outer = Example.class.getMethod("statements", String.class, String[].class);
            invoke(new Example(), outer, new Object[] {input[0], Arrays.copyOfRange(input, 1, input.length)});
        } else if ("sdk".equals(args[0])) {
            sdk(input[0], input[1], input[2], input[3]);
        } else if (Servlets.JOBS.contains(args[0])) {
            Servlets.run(args[0], input);
        } else if (Jms.JOBS.contains(args[0])) {
            Jms.run(args[0], input);
        } else if (JaxWs.JOBS.contains(args[0])) {
            JaxWs.run(args[0], input);
        } else if (Soa.JOBS.contains(args[0])) {
            Soa.run(args[0], input);
        } else if (Ess.JOBS.contains(args[0])) {
            Ess.run(args[0], input);
        } else if (Wtc.JOBS.contains(args[0])) {
            Wtc.run(args[0], input);
        } else if (Bi.JOBS.contains(args[0])) {
            Bi.run(args[0], input);
        } else if (Bpel.JOBS.contains(args[0])) {
            Bpel.run(args[0], input);
        } else if (Osb.JOBS.contains(args[0])) {
            Osb.run(args[0], input);
        } else if (Bw.JOBS.contains(args[0])) {
            Bw.run(args[0], input);
        } else if (Ejbs.JOBS.contains(args[0])) {
            Ejbs.run(args[0], input);
        } else if (Rmis.JOBS.contains(args[0])) {
            Rmis.run(args[0], input);
        } else if (Platform.JOBS.contains(args[0])) {
            Platform.run(args[0], input);
        } else if (WebServices.JOBS.contains(args[0])) {
            WebServices.run(args[0], input);
        } else if (Diagnostics.JOBS.contains(args[0])) {
            Diagnostics.run(args[0], input);
        } else {
            System.err.println("unknown job " + args[0]);
            System.exit(2);
        }
    }

    /** Calls the named method of a new instance of the class, with the arguments converted to its parameter types. */
    static void java(String className, String methodName, String[] values) throws Throwable {
        Class<?> cls = Class.forName(className);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == values.length) {
                Object[] params = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    params[i] = convert(values[i], method.getParameterTypes()[i]);
                }
                invoke(cls.getConstructor().newInstance(), method, params);
                return;
            }
        }
        System.err.println("no method " + methodName + " with " + values.length + " parameters in " + className);
    }

    /** A woven method's execution: discovery before it, the invocation around it. */
    static void invoke(final Object target, final Method method, final Object[] params) throws Throwable {
        Class<?> cls = method.getDeclaringClass();
        Woven.process(JAVA_DISCOVERY, Woven.execution(method), cls, target, params, null);
        try {
            Object result = Woven.around(JAVA_INVOCATION, Woven.execution(method), cls, target, params, new Woven.Call() {
                public Object run() throws Throwable {
                    try {
                        return method.invoke(target, params);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
            System.out.println("result: " + result);
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    /** The outer call of the jdbc job: connects, runs each statement, closes. */
    public String statements(final String url, String[] sqls) throws Throwable {
        final Method caller = Example.class.getMethod("statements", String.class, String[].class);
        final Driver driver = DriverManager.getDriver(url);
        final Properties props = new Properties();
        final Connection con = (Connection) Woven.around(CONNECTION + "LogConnectionCreate",
                Woven.call(caller, Driver.class, "connect", String.class, Properties.class), Example.class, driver,
                new Object[] {url, props}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return driver.connect(url, props);
                    }
                });
        int failed = 0;
        for (String sql : sqls) {
            try {
                if (sql.contains("?")) {
                    prepared(caller, con, sql.split("::"));
                } else if (sql.contains(";")) {
                    batch(caller, con, sql.split(";"));
                } else {
                    execute(caller, con, sql);
                }
            } catch (SQLException e) {
                failed++;
                System.out.println("error: " + e.getMessage());
            }
        }
        Woven.around(CONNECTION + "LogConnectionClose", Woven.call(caller, Connection.class, "close"), Example.class,
                con, new Object[0], new Woven.Call() {
                    public Object run() throws Throwable {
                        con.close();
                        return null;
                    }
                });
        return (sqls.length - failed) + " of " + sqls.length + " statements ran";
    }

    private static void execute(Method caller, Connection con, final String sql) throws Throwable {
        final Statement statement = con.createStatement();
        try {
            Woven.around(STATEMENT + "LogStatementExecute", Woven.call(caller, Statement.class, "execute", String.class),
                    Example.class, statement, new Object[] {sql}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return statement.execute(sql);
                        }
                    });
            print(statement);
        } finally {
            close(caller, BATCH + "StoreStatementClose", Statement.class, statement);
        }
    }

    private static void batch(Method caller, Connection con, String[] sqls) throws Throwable {
        final Statement statement = con.createStatement();
        try {
            for (final String sql : sqls) {
                if ("clear".equals(sql.trim())) {
                    clear(caller, BATCH + "StoreStatementClearBatch", Statement.class, "clearBatch", statement);
                    continue;
                }
                Woven.around(BATCH + "StoreAddBatch", Woven.call(caller, Statement.class, "addBatch", String.class),
                        Example.class, statement, new Object[] {sql.trim()}, new Woven.Call() {
                            public Object run() throws Throwable {
                                statement.addBatch(sql.trim());
                                return null;
                            }
                        });
            }
            Object counts = Woven.around(BATCH + "LogStatementExecuteBatch", Woven.call(caller, Statement.class, "executeBatch"),
                    Example.class, statement, new Object[0], new Woven.Call() {
                        public Object run() throws Throwable {
                            return statement.executeBatch();
                        }
                    });
            System.out.println("updated: " + Arrays.toString((int[]) counts));
        } finally {
            close(caller, BATCH + "StoreStatementClose", Statement.class, statement);
        }
    }

    /**
     * parts[0] is the SQL, each further part a row of comma-separated values; several rows run as a batch. A row "-"
     * clears the values of the row before it, which is then not added to the batch; a row "--" clears the batch.
     */
    private static void prepared(Method caller, final Connection con, String[] parts) throws Throwable {
        final String sql = parts[0].trim();
        final PreparedStatement statement = (PreparedStatement) Woven.around(PREPARED + "StorePrepStatementCreate",
                Woven.call(caller, Connection.class, "prepareStatement", String.class), Example.class, con,
                new Object[] {sql}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return con.prepareStatement(sql);
                    }
                });
        try {
            boolean batch = parts.length > 2;
            for (int row = 1; row < parts.length; row++) {
                if ("-".equals(parts[row].trim()) || "--".equals(parts[row].trim())) {
                    boolean params = "-".equals(parts[row].trim());
                    clear(caller, PREPARED + (params ? "StorePrepStatementClearParams" : "StorePrepStatementClearBatch"),
                            PreparedStatement.class, params ? "clearParameters" : "clearBatch", statement);
                    continue;
                }
                String[] values = parts[row].split(",");
                for (int i = 0; i < values.length; i++) {
                    final int index = i + 1;
                    final String value = values[i].trim();
                    Woven.around(PREPARED + "StorePrepStatementSetValue",
                            Woven.call(caller, PreparedStatement.class, "setObject", int.class, Object.class), Example.class,
                            statement, new Object[] {index, value}, new Woven.Call() {
                                public Object run() throws Throwable {
                                    statement.setObject(index, value);
                                    return null;
                                }
                            });
                }
                if (batch && (row + 1 == parts.length || !"-".equals(parts[row + 1].trim()))) {
                    Woven.around(PREPARED + "StorePrepStatementAddBatch", Woven.call(caller, PreparedStatement.class, "addBatch"),
                            Example.class, statement, new Object[0], new Woven.Call() {
                                public Object run() throws Throwable {
                                    statement.addBatch();
                                    return null;
                                }
                            });
                }
            }
            if (batch) {
                Object counts = Woven.around(PREPARED + "LogPrepStatementExecuteBatch",
                        Woven.call(caller, PreparedStatement.class, "executeBatch"), Example.class, statement, new Object[0],
                        new Woven.Call() {
                            public Object run() throws Throwable {
                                return statement.executeBatch();
                            }
                        });
                System.out.println("updated: " + Arrays.toString((int[]) counts));
            } else {
                Woven.around(PREPARED + "LogPrepStatementExecute", Woven.call(caller, PreparedStatement.class, "execute"),
                        Example.class, statement, new Object[0], new Woven.Call() {
                            public Object run() throws Throwable {
                                return statement.execute();
                            }
                        });
                print(statement);
            }
        } finally {
            close(caller, PREPARED + "StorePrepStatementClose", PreparedStatement.class, statement);
        }
    }

    /** A clear of the statement's parameters or batch, around its action. */
    private static void clear(Method caller, String action, Class<?> type, String name, final Statement statement)
            throws Throwable {
        final Method method = type.getMethod(name);
        Woven.around(action, Woven.call(caller, type, name), Example.class, statement, new Object[0], new Woven.Call() {
            public Object run() throws Throwable {
                return method.invoke(statement);
            }
        });
    }

    /** Before advice of the close, then the close. */
    private static void close(Method caller, String action, Class<?> type, Statement statement) throws Throwable {
        Woven.process(action, Woven.call(caller, type, "close"), Example.class, statement, new Object[0], null);
        statement.close();
    }

    private static void print(Statement statement) throws SQLException {
        ResultSet rs = statement.getResultSet();
        if (rs == null) {
            System.out.println("updated: " + statement.getUpdateCount());
            return;
        }
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder("row:");
            for (int i = 1; i <= columns; i++) {
                row.append(' ').append(rs.getString(i));
            }
            System.out.println(row);
        }
        rs.close();
    }

    /** Application code reporting a served request and the call it made to another service through the SDK. */
    static void sdk(String service, String operation, String request, String response) throws InterruptedException {
        ObserverSdk sdk = ObserverSdkUtils.getSdk();
        long start = System.currentTimeMillis();
        RequestRecipient recipient = new RequestRecipient("urn:example:" + service, service, operation,
                "/example/" + service, false, "urn:com.raldevik.servicegenres:WEB_SERVICE",
                "urn:com.raldevik.servicegenres:EXAMPLE");
        InboundObservationResult served = sdk.processInbound(new InboundObservation(recipient,
                new MessageInfo(start, request), new MessageInfo(System.currentTimeMillis(), response)));
        RequestTarget target = new RequestTarget("urn:example:" + service + "Store", service + "Store", operation,
                "/example/" + service + "Store", false);
        sdk.processOutbound(new OutboundObservation(served == null ? null : served.getCDI(), target,
                new MessageInfo(start, request), new MessageInfo(System.currentTimeMillis(), response)));
        System.out.println("reported: " + operation + " of " + service + " and its call to " + target.getServiceName());
        // the SDK reports from its own worker thread, slower on a loaded machine
        Thread.sleep(3000);
    }
}
