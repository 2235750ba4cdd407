package example;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.AsyncContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.model.binding.DCBindingContainer;
import oracle.apps.fnd.applcore.common.ApplSession;
import oracle.apps.fnd.applcore.common.ApplSessionUtil;

/**
 * The application servlet of the servlet jobs. /orders/... lists the shop's orders, /boom fails,
 * any other path is not found; /faces/... renders a page of the Faces UI. The async servlet answers
 * from a worker of the async context, 300 ms later.
 */
public class ServletsShop extends HttpServlet {

    private static final String ADFUI = "com.raldevik.nanoagent.servlet.wldf.AdfuiServlet$";

    private final boolean async;
    private final boolean pageFails;

    ServletsShop(boolean async, boolean pageFails) {
        this.async = async;
        this.pageFails = pageFails;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGet(req, resp);
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        final String path = req.getServletPath();
        if (path.startsWith("/faces/")) {
            page(req, resp);
        } else if (async) {
            final Method caller = call("doGet", HttpServletRequest.class, HttpServletResponse.class);
            final AsyncContext context = (AsyncContext) woven(new Woven.Call() {
                public Object run() throws Throwable {
                    return Woven.around(Servlets.START_ASYNC, Woven.call(caller, ServletRequest.class, "startAsync"),
                            ServletsShop.class, req, new Object[0], new Woven.Call() {
                                public Object run() {
                                    return req.startAsync();
                                }
                            });
                }
            });
            context.start(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                        answer(path, req, resp);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    context.complete();
                }
            });
        } else {
            answer(path, req, resp);
        }
    }

    private static void answer(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (path.equals("/boom")) {
            throw new IllegalStateException("boom");
        } else if (!path.startsWith("/orders/")) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String item = req.getParameter("item");
        resp.setContentType("text/plain");
        resp.getWriter().print(path.substring(1) + (item == null ? "" : " of " + item));
    }

    /** A page of the Faces UI: the application session of the user, then the lifecycle's execute and render. */
    private void page(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ApplSessionUtil.setSession(new ApplSession("1", req.getRemoteUser(), req.getRemoteUser(), "shop", "example"));
        final Page page = new Page(pageFails);
        woven(new Woven.Call() {
            public Object run() throws Throwable {
                Method execute = Page.class.getMethod("execute", FacesContext.class);
                page.execute(null);
                Woven.process(ADFUI + "AdfuiUnhandledExceptionAction", Woven.execution(execute), Page.class, page,
                        new Object[] {null}, null);
                return Woven.around(ADFUI + "AdfuiAction", Woven.execution(Page.class.getMethod("render", FacesContext.class)),
                        Page.class, page, new Object[] {null}, new Woven.Call() {
                            public Object run() {
                                page.render(null);
                                return null;
                            }
                        });
            }
        });
        resp.setContentType("text/html");
        resp.getWriter().print(page.html);
    }

    /** The lifecycle of the shop's pages; the page's bindings report a failed price when the page fails. */
    public static class Page extends Lifecycle {
        final DCBindingContainer bindings = new DCBindingContainer();
        String html;

        Page(boolean fails) {
            if (fails) {
                bindings.reportException(new IllegalArgumentException("no price for apple"));
            }
        }

        @Override
        public void execute(FacesContext context) {
            // the page takes no input: nothing to apply, validate or update
        }

        @Override
        public void render(FacesContext context) {
            final List<?> exceptions = bindings.getExceptionsList();
            woven(new Woven.Call() {
                public Object run() throws Throwable {
                    Woven.process(ADFUI + "AdfuiExceptionMessagesAction",
                            Woven.execution(DCBindingContainer.class.getMethod("getExceptionsList")), DCBindingContainer.class,
                            bindings, new Object[0], exceptions);
                    return null;
                }
            });
            html = "<html>main page" + (exceptions.isEmpty() ? "" : ": " + exceptions) + "</html>";
        }

        @Override
        public void addPhaseListener(PhaseListener listener) {
        }

        @Override
        public void removePhaseListener(PhaseListener listener) {
        }

        @Override
        public PhaseListener[] getPhaseListeners() {
            return new PhaseListener[0];
        }
    }

    private static Method call(String name, Class<?>... types) {
        try {
            return ServletsShop.class.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs woven code of the servlet's own methods, whose signatures throw no Throwable. */
    static Object woven(Woven.Call call) {
        try {
            return call.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
