package com.raldevik.nanoagent.bi.wldf;

import static org.junit.Assert.assertEquals;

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
import oracle.xdo.servlet.ParameterDefinition;
import oracle.xdo.servlet.ReportContext;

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
