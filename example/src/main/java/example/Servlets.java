package example;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import com.ibm.websphere.classloader.ClassLoaderPlugin;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.raldevik.nanoagent.plugins.WebsphereClassLoaderPlugin;

import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.ServletResponseImpl;
import weblogic.servlet.internal.ServletStubImpl;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * The servlet jobs: the servlet container's call of an application servlet (WebLogic, WebSphere),
 * with a Servlet 3 async request and a page of the Faces UI; JAX-RS resources on Jersey; the
 * WebSphere class-loader plugin.
 * <pre>
 *   servlet|servlet-async|was &lt;method&gt; &lt;uri&gt; [name=value...]
 *   adf &lt;method&gt; &lt;uri&gt; &lt;user&gt; [fail]
 *   jaxrs [client] &lt;method&gt; &lt;path&gt; [entity]
 *   wasplugin &lt;config folder&gt; &lt;node&gt; &lt;cell&gt; &lt;class&gt;
 * </pre>
 */
final class Servlets {

    static final List<String> JOBS = Arrays.asList("servlet", "servlet-async", "adf", "was", "jaxrs", "wasplugin");

    private static final String ACTIONS = "com.raldevik.nanoagent.servlet.";
    static final String START_ASYNC = ACTIONS + "wldf.servlet30.BaseServlet3$StartAsyncAction";
    private static final String WEBLOGIC_SERVLET = ACTIONS + "wldf.BaseServlet$ServletAction";
    private static final String WEBSPHERE_SERVLET = ACTIONS + "websphere.wldf.BaseServlet$ServletAction";

    private Servlets() {
    }

    static void run(String job, String[] input) throws Throwable {
        if (job.equals("jaxrs")) {
            ServletsJersey.run(input);
        } else if (job.equals("wasplugin")) {
            plugin(input[0], input[1], input[2], input[3]);
        } else if (job.equals("adf")) {
            ServletsHttp http = new ServletsHttp(input[0], input[1], new String[0]);
            http.remoteUser = input[2];
            serve(WEBLOGIC_SERVLET, new ServletsShop(false, input.length > 3 && input[3].equals("fail")), http, true);
        } else {
            ServletsHttp http = new ServletsHttp(input[0], input[1], Arrays.copyOfRange(input, 2, input.length));
            boolean weblogic = !job.equals("was");
            serve(weblogic ? WEBLOGIC_SERVLET : WEBSPHERE_SERVLET, new ServletsShop(job.equals("servlet-async"), false), http,
                    weblogic);
        }
    }

    /**
     * The container's call of the servlet. WebLogic hands it its own request and response classes,
     * which know the servlet's stub and the status; a servlet that throws gets status 500.
     */
    private static void serve(String action, final HttpServlet servlet, ServletsHttp http, boolean weblogic) throws Throwable {
        final ServletRequest request = weblogic ? new ServletRequestImpl(http.request, new ServletStubImpl(
                servlet.getClass().getName(), new WebAppServletContext(Servlets.class.getClassLoader()))) : http.request;
        final ServletResponse response = weblogic ? new ServletResponseImpl(http.response) : http.response;
        Method service = HttpServlet.class.getMethod("service", ServletRequest.class, ServletResponse.class);
        try {
            Woven.around(action, Woven.execution(service), HttpServlet.class, servlet, new Object[] {request, response},
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            servlet.service(request, response);
                            return null;
                        }
                    });
            System.out.println("service returned");
        } catch (Exception e) {
            System.out.println("exception: " + e);
            http.status = 500;
        }
        http.awaitCompletion();
        System.out.println("status " + http.status + ": " + http.body);
    }

    /**
     * The server's start of its class-loader plugin (configuration repository, node and cell of the
     * server; the plugin's debug output on), then the plugin's work on the bytes of an application class.
     */
    private static void plugin(String configFolder, String node, String cell, String className) throws Exception {
        System.setProperty("was.repository.root", configFolder);
        System.setProperty("DebugWCLP", "true");
        AdminServiceFactory.setAdminService(new AdminService(node, cell));
        ClassLoaderPlugin plugin = new WebsphereClassLoaderPlugin();
        InputStream in = Servlets.class.getResourceAsStream("/" + className.replace('.', '/') + ".class");
        byte[] bytes = in.readAllBytes();
        in.close();
        System.out.println("defined " + className + ": " + plugin.preDefineApplicationClass(className, bytes).length + " bytes");
    }
}
