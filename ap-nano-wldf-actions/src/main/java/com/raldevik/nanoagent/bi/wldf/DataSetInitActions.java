/*
 * Around-actions for XMLPGEN data set setup that expose the data source and data context being
 * worked on through BIHelper under the keys TL_DATA_SOURCE and TL_DATA_CONTEXT. Each preProcess
 * takes the intercepted XMLPGEN and its first argument and pushes both values. The matching
 * postProcess pops the same two keys without looking at the Throwable it receives.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import oracle.xdo.dataengine.DataGroup;
import oracle.xdo.dataengine.XMLPGEN;

public class DataSetInitActions {
    
    public static class DataSourceInitAction extends BTMAroundAction{

        @Override
        public Logger getLogger() {
            return null;
        }
        
        public void  preProcess(LocalHolder holder, BTMActionState state){
            XMLPGEN pgen = (XMLPGEN)getThis(holder, state);
            Object param = getParam(holder, state, 0);
            // A null first argument falls back to the first data source of the data context, so
            // that list must not be empty in this case.
            if(param == null){
                BIHelper.pushToThreadLocal("TL_DATA_SOURCE", pgen.getDataContext().getDataSources().get(0));
            }else{
                BIHelper.pushToThreadLocal("TL_DATA_SOURCE", param);
            }
            BIHelper.pushToThreadLocal("TL_DATA_CONTEXT", pgen.getDataContext());
        }
        
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t){
            BIHelper.popFromThreadLocal("TL_DATA_SOURCE");
            BIHelper.popFromThreadLocal("TL_DATA_CONTEXT");
        }
    }
    
    public static class DataGroupInitAction extends BTMAroundAction{

        @Override
        public Logger getLogger() {
            return null;
        }
        
        public void preProcess(LocalHolder holder, BTMActionState state) {
            XMLPGEN pgen = (XMLPGEN)getThis(holder, state);
            BIHelper.pushToThreadLocal("TL_DATA_CONTEXT", pgen.getDataContext());
            DataGroup dg = (DataGroup)getParam(holder, state, 0);
            // With no group passed, the root group of the data context is used, so the pushed data
            // source is the root group's.
            if(dg == null){
                dg = pgen.getDataContext().getRootGroup(); 
            }
            BIHelper.pushToThreadLocal("TL_DATA_SOURCE", dg.getDataSource());
        }

        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            BIHelper.popFromThreadLocal("TL_DATA_SOURCE");
            BIHelper.popFromThreadLocal("TL_DATA_CONTEXT");
        }
    }
}
