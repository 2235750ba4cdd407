package com.raldevik.nanoagent.bw.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWFileUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.tibco.bw.poa.core.runtime.impl.AspectProcessContextImpl;
import com.tibco.bw.poa.runtime.AdviceContext;
import com.tibco.bw5.poa.core.runtime.xibridge.Bw5XiProcessingContext;

/**
 * The names processes and services are reported under, the change a file activity is reported as, and
 * the file write as the caller of the poller that sees it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWHandlersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void processIsNamedAfterItsProjectAndACalledProcessAfterItsPath() {
        InvocationInfo info = activity(new BWTimerHandler(), "/bw/Shop/Orders.process", "Timer", "Orders.process/Timer",
                "<TimerOutput/>");
        BWAspectContext process = (BWAspectContext) info.get(BWConsts.ASPECT_PROCESS_CONTEXT);
        assertEquals("7-Orders.process", process.getProcessInstanceID());
        assertEquals("Shop_Orders", info.serviceName);
        assertEquals("onTimer", info.operationName);
        assertEquals("Shop_Pricing", BWUtils.getTargetProcessName(gpc("/bw/Shop/Orders.process", "Call"), "/Pricing.process"));
    }

    @Test
    public void startOfACalledProcessIsNotReported() {
        InvocationInfo info = activity(new BWStartProcessHandler(), "/bw/Shop/Pricing.process", "Start",
                "Orders.process>Pricing.process/Start", "<price/>");
        BWAspectContext process = (BWAspectContext) info.get(BWConsts.ASPECT_PROCESS_CONTEXT);
        assertEquals("7-Orders.process>Pricing.process", process.getProcessInstanceID());
        assertNull(info.operationName);
    }

    @Test
    public void soapServiceIsTheLocalPartOfItsNameAndFileServiceTheFileFolder() {
        InvocationInfo info = new InvocationInfo(null, null, null, null, null);
        info.put(BWConsts.SERVICE_NAME, "tns:OrderService");
        info.put(BWConsts.SERVICE_NAMESPACE, "urn:shop");
        info.put(BWConsts.OPERATION_NAME, "placeOrder");
        info.put(BWConsts.SERVICE_URL, "http://localhost:9090/OrderService");
        activity(new BWSOAPEventSourceHandler(), info, "/bw/Shop/OrderService.process", "SOAPEventSource",
                "OrderService.process/SOAPEventSource", "<outputMessage><order/></outputMessage>");
        assertEquals("OrderService", info.serviceName);
        assertEquals("urn:shop", info.serviceNamespace);
        assertEquals("http://localhost:9090/OrderService", info.get(BWBaseHandler.REQUEST_URL));
        assertEquals("_tmp_bw_in", BWFileHandler.getServiceName("/tmp/bw/in/order.txt"));
    }

    @Test
    public void fileActivityIsReportedAsTheChangeItMakesAndAReadNot() throws Exception {
        File existing = tmp.newFile("order.txt");
        File absent = new File(tmp.getRoot(), "new.txt");
        assertEquals("modify", fileActivity("WriteActivityInputTextClass", existing));
        assertEquals("create", fileActivity("WriteActivityInputTextClass", absent));
        assertEquals("create", fileActivity("CreateActivityInputClass", absent));
        assertEquals("remove", fileActivity("RemoveActivityInputClass", existing));
        assertNull(fileActivity("ReadActivityInputTextClass", existing));
    }

    @Test
    public void pollerHasTheWriteOfItsFileAsCallerOnce() {
        CallerDependencyInfo write = new CallerDependencyInfo("write-1", "create", "", "_tmp_bw_in", "urn:in",
                "http://localhost:8080/BW_FILE/_tmp_bw_in", null, null, 0L, null, null, null, null, null, null, null);
        BWFileUtils.storeFileCDI(BWFileUtils.getNormFileName("/tmp/bw/in/order.txt"), write);
        BWFilePollerHandler poller = new BWFilePollerHandler();
        InvocationInfo info = poll(poller, "create");
        assertEquals("onCreate", info.operationName);
        assertEquals("_tmp_bw_in", info.serviceName);
        assertSame(write, poller.getCDI(info));
        assertNull(poller.getCDI(poll(poller, "create")));
    }

    private static InvocationInfo poll(BWFilePollerHandler poller, String action) {
        return activity(poller, "/bw/Shop/Reader.process", "FilePoller", "Reader.process/FilePoller",
                "<EventSourceOutputTextClass><fileInfo><fullName>/tmp/bw/in/order.txt</fullName><lastModified>now"
                        + "</lastModified><type>file</type></fileInfo><action>" + action
                        + "</action></EventSourceOutputTextClass>");
    }

    private static String fileActivity(String root, File file) {
        return activity(new BWFileHandler(), "/bw/Shop/Writer.process", root, "Writer.process/" + root,
                "<" + root + "><fileName>" + file.getPath() + "</fileName></" + root + ">").operationName;
    }

    private static InvocationInfo activity(BWBaseHandler handler, String processUri, String activity, String path,
            String input) {
        return activity(handler, new InvocationInfo(null, null, null, null, null), processUri, activity, path, input);
    }

    /** What the engine's advice gives the handler: the activity's process context and input. */
    private static InvocationInfo activity(BWBaseHandler handler, InvocationInfo info, String processUri,
            String activity, String path, String input) {
        final GxProcessingContext gpc = gpc(processUri, activity);
        AdviceContext advice = new AdviceContext() {
            public GxProcessingContext getGxProcessingContext() {
                return gpc;
            }
        };
        BWUtils.fillInvocationInfo(info, parse(input), new AspectProcessContextImpl(advice, Long.valueOf(7), path), handler);
        handler.describe(info, (BWAspectContext) info.get(BWConsts.ASPECT_PROCESS_CONTEXT),
                (BWInput) info.get(BWConsts.PROCESS_INPUT), gpc);
        return info;
    }

    private static Bw5XiProcessingContext gpc(String processUri, String activity) {
        Object model = Proxy.newProxyInstance(BWHandlersTest.class.getClassLoader(),
                new Class<?>[] {GxModel.class, GxNameBridge.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("symbolize")) {
                            return args[0];
                        }
                        Node node = (Node) args[0];
                        if (name.equals("getLocalNameAsString")) {
                            return node.getLocalName();
                        } else if (name.equals("getStringValue")) {
                            return node.getTextContent();
                        }
                        // the first child element, or the first one of that name
                        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                            if (child instanceof Element && (args.length < 3 || child.getLocalName().equals(args[2]))) {
                                return child;
                            }
                        }
                        return null;
                    }
                });
        return new Bw5XiProcessingContext((GxModel) model, (GxNameBridge) model, processUri, processUri + "/" + activity,
                activity);
    }

    private static Node parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
