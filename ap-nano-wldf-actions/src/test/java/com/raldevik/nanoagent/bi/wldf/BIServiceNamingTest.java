package com.raldevik.nanoagent.bi.wldf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;

import oracle.xdo.dataengine.DataContext;
import oracle.xdo.dataengine.DataGroup;
import oracle.xdo.dataengine.DataSource;
import oracle.xdo.servlet.BurstingDefinitionImpl;
import oracle.xdo.servlet.ParameterDefinition;
import oracle.xdo.servlet.ReportContext;
import oracle.xdo.servlet.data.BoundValue;

/** The service names of reports, data models and data sets, read off the report path and the data source. */
public class BIServiceNamingTest {

    private static String reportService(String path) {
        ReportContext context = new ReportContext(path, null, new HashMap<String, ParameterDefinition>(),
                new Hashtable<String, Object>());
        LocalHolder holder = new LocalHolder();
        holder.jp = new BTMInstrumentationSupport.PlaceholderJoinPoint(ReportContext.class, "ReportContext.java",
                ReportContext.class.getName(), "generateReportData", "(Loracle/xdo/servlet/ReportRequest;)V", 0, null, null,
                null, null, false);
        BTMActionState state = new BTMActionState();
        state.args = new Object[] {context, null};
        return new BIPReportAction.LogGenerateReportData().getServiceName(holder, state);
    }

    @Test
    public void reportAndDataModelServicesAreNamedAfterTheirRectifiedPath() {
        assertEquals("Report_Sales_Orders-xdo", reportService("/Sales/Orders.xdo"));
        assertEquals("DataModel_Sales_Monthly-Orders-xdm", reportService("\\Sales\\Monthly Orders.xdm"));
    }

    /** A call on target with the given arguments, as the action's holder and state see it. */
    private static BTMActionState call(LocalHolder holder, Object target, Object... args) {
        holder.jp = new BTMInstrumentationSupport.PlaceholderJoinPoint(target.getClass(), "Host.java",
                target.getClass().getName(), "step", "()V", 0, null, null, null, null, false);
        holder.args = new Object[args.length + 1];
        holder.args[0] = target;
        System.arraycopy(args, 0, holder.args, 1, args.length);
        BTMActionState state = new BTMActionState();
        state.args = holder.args;
        return state;
    }

    /** The step's service and operation, then its reported arguments. */
    private static void assertStep(BIPDataModelAction.LogBase step, Object target, Object[] args, String operation,
            Object... reported) {
        LocalHolder holder = new LocalHolder();
        BTMActionState state = call(holder, target, args);
        assertEquals("DataModel_Sales_Orders-xdm", step.getServiceName(holder, state));
        assertEquals(operation, step.transformMethodName(holder, state, "step"));
        Object[] values = step.transformParamValues(holder, state, args, null);
        assertArrayEquals(reported, Arrays.copyOf(values, reported.length));
    }

    @Test
    public void dataModelStepsAreNamedUnderTheDataModelPath() {
        BoundValue region = new BoundValue("region", new String[] {"north"});
        Hashtable<String, Object> valueSets = new Hashtable<String, Object>();
        valueSets.put("LOV_other", new BoundValue("other", new String[0]));
        valueSets.put("LOV_region", region);
        ReportContext report = new ReportContext("/Sales/Orders.xdo", "/Sales/Orders.xdm",
                Collections.singletonMap("region", new ParameterDefinition("Region")), valueSets);
        Object[] bound = new Object[] {null, report};
        assertStep(new BIPDataModelAction.LogGetListOfValue(), region, bound, "getListOfValue", "/Sales/Orders.xdm",
                "LOV_region", region);
        assertStep(new BIPDataModelAction.LogGetParameter(), region, bound, "getParameter", "/Sales/Orders.xdm",
                "Region", region);
        ReportContext model = new ReportContext("/Sales/Orders.xdm", null, new HashMap<String, ParameterDefinition>(),
                valueSets);
        assertStep(new BIPDataModelAction.LogExecuteScheduleTrigger(), model, new Object[] {"newOrders", "Nightly"},
                "executeScheduleTrigger", "/Sales/Orders.xdm", "newOrders", "Nightly");
        assertStep(new BIPDataModelAction.LogGenerateBurstingControlXML(),
                new BurstingDefinitionImpl("byRegion", true, true, "demoDB", "select 1", null, report), new Object[0],
                "getBurstingControlXML", "/Sales/Orders.xdm");
    }

    @Test
    public void dataSetServicesAreNamedAfterTheTypeAndFetchTheirSource() {
        DataSource sql = new DataSource("orders", DataSource.Type.sqlQuery, null, "select 1", new HashMap<String, Object>());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", "http://data.example:8081/orders/list?region=north");
        DataSource http = new DataSource("orders", DataSource.Type.http, null, null, params);
        DataContext context = new DataContext(Collections.singletonList(sql), new DataGroup(sql), "demo DB");

        Object[] meta = BIDataSetStatementActions.StatementAction.parseDataSource(sql, context);
        assertEquals("DataSet_SQL", BIDataSetStatementActions.StatementAction.constructServiceName(meta));
        assertEquals("dataset/sql", BIDataSetStatementActions.StatementAction.constructRelativePath(meta));
        assertEquals("demo_DB", meta[1]);
        meta = BIDataSetStatementActions.StatementAction.parseDataSource(http, context);
        assertEquals("DataSet_HTTP", BIDataSetStatementActions.StatementAction.constructServiceName(meta));
        assertEquals("data_example_8081_orders_list", meta[1]);
    }
}
