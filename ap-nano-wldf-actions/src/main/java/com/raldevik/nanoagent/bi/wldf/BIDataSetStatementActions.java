/*
 * Instrumentation actions that report data set fetches in the report engine and carry a
 * correlation context (CDI) from the thread that prepares an HTTP or web service data set to the
 * thread that runs it. StatementAction wraps the data set statement. For most data source types it
 * reports a call named after the data source through DS_HANDLER. For http and webService it only
 * fetches the current CDI from CDI_HANDLER and stores it as the "btm-cdi" parameter on the data
 * source's parameter handler. ThreadExecutorProcessAction reads that parameter from the same
 * handler, reached through the executor's statement, sets the CDI around the run and removes it
 * afterwards, while XMLStatementExecuteUrlAction asks CDI_HANDLER for a track id, adds it as a
 * bind parameter and reports the URL call through HTTP_HANDLER.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bi.bootstrap.BIInfo;
import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xdo.XDOException;
import oracle.xdo.dataengine.DataContext;
import oracle.xdo.dataengine.DataSource;
import oracle.xdo.dataengine.datasource.DataSetStatement;
import oracle.xdo.dataengine.datasource.InParam;
import oracle.xdo.dataengine.datasource.ParameterHandlerImpl;
import oracle.xdo.dataengine.datasource.ThreadExecutor;
import oracle.xdo.dataengine.util.DEUtil;

public class BIDataSetStatementActions {

	/**
	 * Each handler is looked up once by class name when the class initializes and is shared by all
	 * action instances; CDI_HANDLER is driven by the "btm-cdi-action" key with the values set,
	 * remove, get and get-track-id.
	 */
	public static final InvocationHandler CDI_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPCdiInvocationHandler");

	public static final InvocationHandler HTTP_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPHttpInvocationHandler");

	/**
	 * Receives the data set calls reported by StatementAction through the base action's pre and
	 * post hooks.
	 */
	public static final InvocationHandler DS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPDataSetInvocationHandler");

	/**
	 * Runs around the executor that fetches a data set; it is the receiving end of the CDI that
	 * StatementAction.setupAsyncCDI stores on the data source parameters.
	 */
	public static class ThreadExecutorProcessAction extends BTMAroundAction implements BIInfo {

	      protected InvocationHandler getInvocationHandler() {
	          return HANDLER;
	      }
	      
		@Override
		public Logger getLogger() {
		    return LOGGER;
		}
        
        @Override
        public void preProcess(LocalHolder holder, BTMActionState diagnosticActionState) {
        	ThreadExecutor target = (ThreadExecutor)getThis(holder, diagnosticActionState);
        	// The path walks executor, statement, data source, parameter handler, which reaches
        	// the same handler that setupAsyncCDI writes through m_datasource/m_dsParameters
        	// starting from the statement.
        	ParameterHandlerImpl params = (ParameterHandlerImpl)BIHelper.getFieldByPath(target, "m_dsStatement/m_datasource/m_dsParameters");
			Object cdi = null;
			try {
				cdi = params.getParameter("btm-cdi");
			} catch (XDOException e) {
				// A failed parameter read is logged and nothing is set, but postProcess still
				// sends its remove.
				getLogger().log(Level.WARNING,e.getMessage(),e);
				return;
			}
			// No CDI was stored on this data source, so nothing is set on this thread.
			if (cdi == null) {
				return;
			}

			InvocationInfo info = new InvocationInfo(null,null, null, null, null);

            // The "set" action hands the CDI read from the parameters to the CDI handler;
            // postProcess pairs it with "remove".
            info.put("btm-cdi", cdi);
            info.put("btm-cdi-action", "set");
			CDI_HANDLER.handleRequest(info);
        }
		
        @Override
        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            // Sends remove every time, including after preProcess returned early without sending
            // set.
            InvocationInfo info = new InvocationInfo(null,null, null, null, null);
            info.put("btm-cdi-action", "remove");
			CDI_HANDLER.handleRequest(info);
        }
        
	}

    /**
     * Reports an HTTP data set URL call and tags the statement's bind parameters with the current
     * track id.
     */
    public static class XMLStatementExecuteUrlAction extends BIBaseAction {

    	@Override
    	public InvocationHandler getHandler(LocalHolder holder, BTMActionState diagnosticActionState) {
    		return HTTP_HANDLER;
    	}

        @Override
        protected InvocationInfo populateInvocationInfo(LocalHolder holder,	BTMActionState btmActionState) throws XDOException {
        	Logger logger = getLogger();
        	InvocationInfo cdiInfo = new InvocationInfo(null,null, null, null, null);

        	// The CDI handler answers get-track-id through the same InvocationInfo, which is read
        	// back under "btm-track-id".
        	cdiInfo.put("btm-cdi-action", "get-track-id");
            CDI_HANDLER.handleRequest(cdiInfo);
            String trackId = (String)cdiInfo.get("btm-track-id");

            // A missing track id becomes the empty string, so the bind parameter and
            // "btm-message-id" never carry null.
            if (trackId == null) {
            	trackId = "";
            }

            DataSetStatement target = (DataSetStatement)getThis(holder,btmActionState);
			DataSource datasource = (DataSource)BIHelper.getFieldByPath(target, "m_datasource");
			ParameterHandlerImpl params = (ParameterHandlerImpl)BIHelper.getFieldByPath(datasource, "m_dsParameters");

			// Appends the track id to the data source's bind parameters under the name
			// X-ORACLE-BTM-OBSERVED-MSG-ID; the same value is reported below as btm-message-id.
			InParam par = new InParam();
            par.setName("X-ORACLE-BTM-OBSERVED-MSG-ID");
            par.setValue(trackId);
            datasource.getBindParameters().add(par);

			InvocationInfo info = new InvocationInfo(null,null, null, null, "CLIENT");
            
            // url, method, HTTP_NVPAIRS, host and port are copied from the data source parameters
            // into the btm-* keys as they are; getParameter can throw XDOException, which this
            // method declares.
            String url = (String)params.getParameter("url");
            String method = (String)params.getParameter("method");
            info.put("btm-url", url);
            info.put("btm-method", method);
            info.put("btm-nvpairs", params.getParameter("HTTP_NVPAIRS"));
            info.put("btm-host", params.getParameter("host"));
            info.put("btm-port", params.getParameter("port"));

            info.put("btm-message-id", trackId);

            return info;
        }
        /**
         * No interface is given for the URL call; it is described only by the btm-* entries.
         */
        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState btmActionState) {
            return null;
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState btmActionState) {
            return null;
        }
    }

    /**
     * Reports each data set fetch as a call fetch_<name> on the service DataSet_<Type>, with a
     * discovery key for each report and data set. It reads the data source and data context from
     * the thread locals TL_DATA_SOURCE and TL_DATA_CONTEXT.
     */
    public static class StatementAction extends BIBaseAction {
		static final char PATHSEP = '/';
		static final char NAMESEP = '_';
		/**
		 * Lookup tables filled from the triples below (enum constant, path segment, display name);
		 * only the sixteen listed types have entries.
		 */
		static HashMap<DSType, String> type2Path = new HashMap<DSType, String>();
		static HashMap<DSType, String> type2Name = new HashMap<DSType, String>();
		static {

			Object[] mapping = {
					DSType.answer, 						"answer", 				"Answer",
					DSType.csv, 						"csv", 					"CSV",
					DSType.custom, 						"custom", 				"Custom",
					DSType.disco, 						"disco", 				"Disco",
					DSType.endeca, 						"endeca", 				"Endeca",
					DSType.excel, 						"excel", 				"Excel",
					DSType.file, 						"file", 				"File",
					DSType.http, 						"http",			 		"HTTP",
					DSType.ldap, 						"ldap", 				"LDAP",
					DSType.olap, 						"olap", 				"OLAP",
					DSType.QasQuery, 					"qas", 					"QAS",
					DSType.sqlQuery, 					"sql", 					"SQL",
					DSType.storedProcedure, 			"storedprocedure", 		"StoredProcedure",
					DSType.viewObject, 					"viewobject", 			"ViewObject",
					DSType.webService, 					"webservice", 			"WebService",
					DSType.xml, 						"xml", 					"XML"
			};

			// The step of 3 walks the flat array one triple at a time, so its length must stay a
			// multiple of 3 or the last lookups run past the end.
			for (int i = 0; i < mapping.length ; i += 3) {
				type2Path.put((DSType)mapping[i], (String)mapping[i + 1]);
				type2Name.put((DSType)mapping[i], (String)mapping[i + 2]);
			}

		}

		/**
		 * Constant names must match the engine's data source type names exactly, since they are
		 * converted with valueOf(name()), which throws IllegalArgumentException for an unknown
		 * name.
		 */
		enum DSType {
			sqlQuery, storedProcedure, refCursor, webService, http, xml, file, ldap, olap, viewObject, answer, QasQuery, disco, excel, custom, voCursor, semantic, csv, endeca, None;
		}

	    static Object[] parseDataSource(DataSource ds, DataContext context) {
	        String globalDS = ds.getDataSourceRef();
	        DSType dsType = DSType.valueOf(ds.getDataSourceType().name());
	        String name = globalDS;
	        if(!DEUtil.isNull(globalDS)){
	            if(dsType == DSType.storedProcedure){
	                dsType = DSType.sqlQuery; 
	            }else if(dsType == DSType.excel){
	                // Only local files, whose reference starts with xdo:local, are renamed; other
	                // excel, file and csv references keep the reference as the name.
	                if(globalDS.startsWith("xdo:local")){
	                	name = (String)ds.getParameter("ExcelFile");
	                    name = wrapURLName(name);
	                }
	            }else if(dsType == DSType.file){
	                if(globalDS.startsWith("xdo:local")){
	                	name = (String)ds.getParameter("file");
	                    name = wrapURLName(name);
	                }
	            }else if(dsType == DSType.csv){
	                if(globalDS.startsWith("xdo:local")){
	                	name = (String)ds.getParameter("CsvFile");
	                    name = wrapURLName(name);
	                }
	            }else if(dsType == DSType.endeca){
	            	name = (String)ds.getParameter("dataStoreName");
	            }else if(dsType == DSType.answer){
	            	name = (String)ds.getParameter("answer");
	                name = wrapURLName(name);
	            }
	        }else if(dsType == DSType.sqlQuery){
	        	name = context.getDefaultDataSourceRef();
	        }else if(dsType == DSType.webService){
	            String wsdlURL = (String)ds.getParameter("wsdl");
	            name = wrapURLName(wsdlURL);
	        }else if(dsType == DSType.http){
	            String url = (String)ds.getParameter("url");
	            name = wrapURLName(url);
	        }

	    	return new Object[]{ dsType, rectifyName(name) };
	    }
	    
	    /**
	     * Returns {source, subSource}. With a reference, sqlQuery, storedProcedure and ldap pair
	     * it with the SQL query, while local file and excel sources become "local" and the other
	     * listed types take their file, store or path parameter. Without one, sqlQuery pairs the
	     * default data source with the query, webService pairs WSDL with operation, and http pairs
	     * the url with null.
	     */
	    static String[] parseParameters(DataSource ds, DataContext dc) {
	        String globalDS = ds.getDataSourceRef();
	        String source = globalDS;
	        String subSource = ds.getName();
	        DSType dsType = DSType.valueOf(ds.getDataSourceType().name());
	        if(!DEUtil.isNull(globalDS)){
	            if(dsType != DSType.sqlQuery && dsType != DSType.storedProcedure && dsType != DSType.ldap){
					if(dsType == DSType.file){
						if(globalDS.startsWith("xdo:local")){
							source = "local";
						}
		                subSource = (String)ds.getParameter("file");
		            }else if(dsType == DSType.excel){
						if(globalDS.startsWith("xdo:local")){
							source = "local";
						}
		                subSource = (String)ds.getParameter("ExcelFile");
		            }else if(dsType == DSType.endeca){
		                subSource = (String)ds.getParameter("dataStoreName");
		            }else if(dsType == DSType.csv){
		                subSource = (String)ds.getParameter("CsvFile");
		            }else if(dsType == DSType.answer){
		                subSource = (String)ds.getParameter("answer");
		            }
	            }else{
	            	subSource = (String)ds.getSQLQuery();
	            }
	        }else if(dsType == DSType.sqlQuery){
	        	source = dc.getDefaultDataSourceRef();
	        	subSource = ds.getSQLQuery();
	        }else if(dsType == DSType.webService){
	            source = (String)ds.getParameter("wsdl");
	            subSource = (String)ds.getParameter("operation");
	        }else if(dsType == DSType.http){
	            source = (String)ds.getParameter("url");
	            subSource = null;
	        }
	        return new String[]{ source, subSource };
	    }

	    static String wrapURLName(String url) {
	        if(url.indexOf('?') > 0){
	            url = url.substring(0, url.indexOf('?'));
	        }
	        if(url.indexOf("://") > 0){
	            url = url.substring(url.indexOf("://") + "://".length());
	        }
	        if(url.length() > 0 && url.charAt(0) == '/'){
	            url = url.substring(1);
	        }
	        // StringTokenizer skips empty tokens, so doubled separators such as "a//b" still give
	        // a_b.
	        StringTokenizer st = new StringTokenizer(url, ":/");
	        StringBuilder sb = new StringBuilder();
	        while(st.hasMoreTokens()){
	            sb.append(st.nextToken()).append('_');
	        }
	        // drop the trailing separator, if any token was appended
	        if(sb.length() > 0){
	            sb.setLength(sb.length()-1);
	        }
	        return sb.toString();
	    }

	    /**
	     * Replaces spaces and dots with '_' and keeps null as null; "Sales Data.xml" becomes
	     * "Sales_Data_xml".
	     */
	    static String rectifyName(String name) {
	    	return name == null ? null : name.replace(' ', '_').replace('.','_');
	    }

	    /**
	     * Builds "dataset/" plus the type's path segment, for example dataset/http.
	     */
	    static String constructRelativePath(Object[] info) {
	        StringBuilder sb = new StringBuilder("dataset");
			sb.append(PATHSEP).append(type2Path.get(info[0]));
			return sb.toString();
	    }

	    /**
	     * Builds "DataSet_" plus the display name, for example DataSet_HTTP, or DataSet_SQL for a
	     * referenced stored procedure that parseDataSource reclassified.
	     */
	    static String constructServiceName(Object[] info) {
	        StringBuilder sb = new StringBuilder("DataSet");
	        sb.append(NAMESEP).append(type2Name.get(info[0]));
	    	return sb.toString();
	    }

		/**
		 * Runs on the thread that prepares the statement. It fetches the current CDI and stores it
		 * on the data source parameters, where ThreadExecutorProcessAction reads it on the
		 * executing thread. Any failure is logged at WARNING and the statement goes on without a
		 * CDI.
		 */
		void setupAsyncCDI(LocalHolder holder, BTMActionState btmActionState) {
			Logger logger = getLogger();
            try {
    			InvocationInfo info = new InvocationInfo(null,null, null, null, null);

    			info.put("btm-cdi-action", "get");
                CDI_HANDLER.handleRequest(info);
                Object cdi = info.get("btm-cdi");
                // No CDI is current on this thread, so no parameter is written and the executor
                // finds none.
                if (cdi == null) {
                    return;
                }

				// Get the DataSource and inject the CDI object as a new parameter
                DataSetStatement target = (DataSetStatement)getThis(holder,btmActionState);
				ParameterHandlerImpl params = (ParameterHandlerImpl)BIHelper.getFieldByPath(target, "m_datasource/m_dsParameters");
				params.setParameter("btm-cdi", cdi);
			} catch (Exception e) {
                logger.log(Level.WARNING,e.getMessage(),e);
			}
        	
		}
		
        @Override
        public void preProcess(LocalHolder holder, BTMActionState btmActionState) {
            // Both hooks do nothing unless hasReport() is true. answer and viewObject are not
            // reported. http and webService skip base reporting and only hand over the CDI,
            // leaving the remote call to the executor and URL actions. All other types use the
            // base around-reporting.
            if(hasReport()) {
            	DataSource ds = (DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE");
    	        // Requires TL_DATA_SOURCE to be set on this thread before the statement runs.
    	        DSType dsType = DSType.valueOf(ds.getDataSourceType().name());
    	        switch (dsType) {
    	        	case answer:
                    case viewObject:
                    	break;
    	        	
    	        	case http:
    	        	case webService:
    	        		// hand the CDI over to the thread that executes the request
    	        		setupAsyncCDI(holder, btmActionState);
    	        		break;
    	        	
    	    		default:
    	            	super.preProcess(holder, btmActionState);
    	            	break;
    	            	
    	        }
            }
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState btmActionState, Throwable t) {
            if(hasReport()) {
    	        DataSource ds = (DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE");
    	        DSType dsType = DSType.valueOf(ds.getDataSourceType().name());
    	        // Must exclude the same types that preProcess keeps away from super.preProcess
    	        // (answer, viewObject, http, webService), so base pre and post calls stay paired.
    	        switch (dsType) {
	    	        case http:
	    	        case webService:
	    	        case viewObject:
	    	        case answer:
	                	break;
	
	        	    default:
	    	            super.postProcess(holder, btmActionState, t);
	    	            break;
    	        }
            }
        }
        
    	@Override
    	public InvocationHandler getHandler(LocalHolder holder, BTMActionState diagnosticActionState) {
    		return DS_HANDLER;
    	}
    	
        /**
         * The reported call has no parameters; both arrays are empty, so types and values stay the
         * same length.
         */
        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState btmActionState, Object[] paramValues, Class[] paramTypes) {
        	return new Class[0];
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState btmActionState, Object[] paramValues, Class[] paramTypes) {
            return new String[0];
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState btmActionState) {
        	return BIPDataSet.class;
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState btmActionState, String methodName) {
            // The method name is fetch_ plus the rectified data source name, for example
            // fetch_host_8080_path_data_xml.
            Object[] meta = parseDataSource((DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE"), (DataContext)BIHelper.getFromThreadLocal("TL_DATA_CONTEXT"));
            return "fetch_" + meta[1];
        }
        
        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState btmActionState) {
            // Each of these overrides parses the thread-local data source again, so they agree
            // with each other as long as TL_DATA_SOURCE and TL_DATA_CONTEXT stay unchanged during
            // the call.
            Object[] meta = parseDataSource((DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE"), (DataContext)BIHelper.getFromThreadLocal("TL_DATA_CONTEXT"));
        	return constructServiceName(meta);
    	}
    	
        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState btmActionState) {
            Object[] meta = parseDataSource((DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE"), (DataContext)BIHelper.getFromThreadLocal("TL_DATA_CONTEXT"));
        	return constructRelativePath(meta);
    	}
    	
        @Override
        protected void setInvocationInfo(InvocationInfo info, LocalHolder holder,	BTMActionState btmActionState) {
            Object[] meta = parseDataSource((DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE"), (DataContext)BIHelper.getFromThreadLocal("TL_DATA_CONTEXT"));
    		// DATASET_METHOD repeats the rectified name used in the method name; RECTIFY_WSDL is
    		// true for every data set.
    		info.put("DATASET_METHOD", meta[1]);
    		info.put("RECTIFY_WSDL", true);
        }

        @Override
        protected void setDiscoveryIdentifier(InvocationInfo info, LocalHolder holder,	BTMActionState btmActionState) {
        	// The key is the relative path, then the report, then the data set name with _ds.
        	// Example: RELATIVE_PATH dataset/sql, report Sales/Orders and data set Q1 give
        	// dataset/sql/Sales/Orders/Q1_ds.
        	String cacheKey = (String)info.get("RELATIVE_PATH");
            String modelPath = getReport();
            String name = ((DataSource)BIHelper.getFromThreadLocal("TL_DATA_SOURCE")).getName();

            // ensure that different data models don't alias to the same key
            String reportPath = modelPath + PATHSEP + name + "_ds";
        	cacheKey += PATHSEP + reportPath;
        	info.setDiscoveryIdentifier(cacheKey);
        }
    }
    
}
