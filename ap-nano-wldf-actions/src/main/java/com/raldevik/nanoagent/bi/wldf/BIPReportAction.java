/*
 * Maps three kinds of intercepted BI Publisher report work onto BIPReport, or onto BIPDataModel
 * when the path ends in ".xdm": report-data generation, flow processing and template
 * transformation. LogGenerateReportData takes everything from its ReportContext target. It picks
 * the handler, service name and interface by extension and stores the path under "REPORT_PATH",
 * which setThreadLocal and removeThreadLocal read back. So setInvocationInfo must run first on the
 * same InvocationInfo. LogProcess reuses that argument mapping but takes the context from argument
 * 2 and always reports as a report. LogTransform takes the context from argument 3.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.sun.java.xml.ns.jdbc.Properties;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.servlet.LayoutTemplate;
import oracle.xdo.servlet.ReportContext;
import oracle.xdo.servlet.ReportRequest;

public class BIPReportAction {

    /**
     * Data-model paths go to DM_HANDLER and all others to REPORT_HANDLER. DM_HANDLER names the
     * same handler class as BIPDataModelAction.HANDLER.
     */
    public static final InvocationHandler REPORT_HANDLER = ObserverImplAcquirer
        .getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPReportInvocationHandler");
    public static final InvocationHandler DM_HANDLER = ObserverImplAcquirer
        .getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPDataModelInvocationHandler");


    /**
     * Handles the report data generation.
     */
    public static class LogGenerateReportData extends BIBaseAction {

        @Override
        public InvocationHandler getHandler(LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);
            // For example, "/Finance/gl.xdm" selects DM_HANDLER, and "/Finance/gl.xdo" selects
            // REPORT_HANDLER.
            if (reportPath.endsWith(".xdm")) {
                return DM_HANDLER;
            }
            return REPORT_HANDLER;
        }

        @Override
        protected void removeThreadLocal(InvocationInfo info) {
            // Passes the recorded path to popReport whatever its extension.
            String reportPath = (String) info.get("REPORT_PATH");
            popReport(reportPath);
        }

        @Override
        protected void setThreadLocal(InvocationInfo info, LocalHolder holder, BTMActionState state) {
            String reportPath = (String) info.get("REPORT_PATH");
            // Only data-model paths are passed to pushReport.
            if (reportPath.endsWith(".xdm")) {
                pushReport(reportPath);
            }
        }

        @Override
        protected void setInvocationInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);
            info.put("REPORT_PATH", reportPath);
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);

            // Any path that does not end in ".xdm" is named as a report, whatever its extension.
            if (reportPath.endsWith(".xdm")) {
                return "DataModel_" + BIHelper.rectifyReportPath(reportPath);
            }
            else {
                // assume reportPath.endsWith(".xdo")
                return "Report_" + BIHelper.rectifyReportPath(reportPath);
            }
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);

            if (reportPath.endsWith(".xdm")) {
                return BIPDataModel.class;
            }
            else {
                // assume reportPath.endsWith(".xdo")
                return BIPReport.class;
            }
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {

            Object[] transferredParamValues = new Object[3];

            // The first intercepted argument must be the ReportRequest; the cast fails otherwise.
            ReportRequest reportReq = (ReportRequest) paramValues[0];
            transferredParamValues[0] = getReportPath(holder, state);

            // Copies each request parameter name with all its values into a new map. For example,
            // region with values EU and US becomes region -> [EU, US].
            Map<String, String[]> parameters = new HashMap<String, String[]>();
            Enumeration paramNames = reportReq.getParameterNames();
            while (paramNames.hasMoreElements()) {
                String name = (String) paramNames.nextElement();
                parameters.put(name, reportReq.getParameterValues(name));
            }
            transferredParamValues[1] = parameters;

            // The request's private m_valueSets is read by reflection and passed on as the third
            // argument.
            transferredParamValues[2] = BIHelper.getField(reportReq, "m_valueSets");

            return transferredParamValues;
        }


        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {

            return new Class[] {String.class, Map.class, Map.class};
        }


        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            return getServiceName(holder, state);
        }

        /**
         * Here the intercepted target is the ReportContext; LogProcess overrides this to read an
         * argument instead.
         */
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            Object target = getThis(holder, state);
            ReportContext report = (ReportContext) target;
            String reportPath = report.getReportAbsPath();
            return reportPath;
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state,
            String methodName) {
            // Both interfaces declare getReportXMLData with the same (String, Map, Map) shape, so
            // one name serves either interface.
            return "getReportXMLData";
        }
    }


    /**
     * Handles the flow processing.
     */
    public static class LogProcess extends LogGenerateReportData {

        @Override
        public InvocationHandler getHandler(LocalHolder holder, BTMActionState state) {
            // Flow processing is always reported through REPORT_HANDLER, as "Report_..." on
            // BIPReport, whatever the path's extension.
            return REPORT_HANDLER;
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);
            return "Report_" + BIHelper.rectifyReportPath(reportPath);
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPReport.class;
        }

        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            return getServiceName(holder, state);
        }

        @Override
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            // The ReportContext is the third raw argument, not the target. The inherited
            // transformParamValues still casts intercepted argument 0 to ReportRequest.
            ReportContext report = (ReportContext) holder.args[2];
            String reportPath = report.getReportAbsPath();
            return reportPath;
        }

        /**
         * Nothing is pushed or popped for process, although the inherited setInvocationInfo still
         * records REPORT_PATH.
         */
        @Override
        protected void removeThreadLocal(InvocationInfo info) {
        }

        @Override
        protected void setThreadLocal(InvocationInfo info, LocalHolder holder, BTMActionState state) {
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state,
            String methodName) {
            // BIPReport.process has the same (String, Map, Map) shape as getReportXMLData, so the
            // inherited argument mapping fits it.
            return "process";
        }
    }


    /**
     * Handles the template applying.
     */
    public static class LogTransform extends BIBaseAction {

        /**
         * This path feeds the service name, the relative path and REPORT_PATH.
         */
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            ReportContext reportCtx = (ReportContext) holder.args[3];
            return reportCtx.getReportAbsPath();
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state, Object[] paramValues, Class[] paramTypes) {
            Object[] transferredParamValues = new Object[4];
            ReportContext reportCtx = (ReportContext) paramValues[2];

            // Map the report context and the following two arguments to
            // report path, data model URL, properties and layout template
            transferredParamValues[0] = reportCtx.getReportAbsPath();
            transferredParamValues[1] = reportCtx.getDataModelURL();
            // Intercepted arguments 3 and 4 pass through unchanged as the Properties and the
            // LayoutTemplate.
            transferredParamValues[2] = paramValues[3];
            transferredParamValues[3] = paramValues[4];

            return transferredParamValues;
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state, Object[] paramValues, Class[] paramTypes) {
            // Properties here is the com.sun.java.xml.ns.jdbc type imported above, matching
            // BIPReport.transform's declaration.
            return new Class[] {String.class, String.class, Properties.class, LayoutTemplate.class};
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPReport.class;
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            String reportPath = getReportPath(holder, state);
            return "Report_" + BIHelper.rectifyReportPath(reportPath);
        }

        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            return getServiceName(holder, state);
        }

        @Override
        protected void setInvocationInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {
            // LogTransform extends BIBaseAction directly, so LogGenerateReportData's pushReport
            // and popReport steps do not apply here.
            String reportPath = getReportPath(holder, state);
            info.put("REPORT_PATH", reportPath);
        }

        @Override
        public InvocationHandler getHandler(LocalHolder holder, BTMActionState state) {
            return REPORT_HANDLER;
        }
    }
}
