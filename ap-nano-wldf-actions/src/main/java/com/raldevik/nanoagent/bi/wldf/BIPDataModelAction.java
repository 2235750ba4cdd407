/*
 * Turns intercepted BI Publisher data-model internals into calls on BIPDataModel: list-of-values
 * and parameter lookups, flex fields, bursting definitions, schedule triggers, and before or after
 * data triggers. Each nested action extends LogBase. LogBase names the service "DataModel_" plus
 * the rectified path, reuses that name as the relative path, and sends every call to the one
 * shared HANDLER. Subclasses override transformMethodName to pick the BIPDataModel method and
 * getReportPath to locate the path. The paired transform overrides build arguments that start with
 * that path, and the type array lists one type per value in the same order.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.logging.Level;

import oracle.xdo.dataengine.DataTrigger;
import oracle.xdo.servlet.BurstingDefinitionImpl;
import oracle.xdo.servlet.ParameterDefinition;
import oracle.xdo.servlet.ReportContext;
import oracle.xdo.servlet.data.BoundValue;

public class BIPDataModelAction {

    /**
     * Resolved once, at class initialisation, from the handler's fully qualified class name. No
     * subclass overrides getHandler, so every action here reports through it.
     */
    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPDataModelInvocationHandler");


    /**
     * Holds the naming, interface and handler shared by the data-model actions. Subclasses decide
     * only where the path comes from and how the arguments map.
     */
    public static abstract class LogBase extends BIBaseAction {

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            // Whatever the subclass's getReportPath returns, including null, goes straight into
            // BIHelper.rectifyReportPath.
            String reportPath = getReportPath(holder, state);
            return "DataModel_" + BIHelper.rectifyReportPath(reportPath);
        }

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPDataModel.class;
        }

        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            // Mirrors the service name, so overriding getReportPath changes both.
            return getServiceName(holder, state);
        }

        /**
         * This default path source is used by the flex-field and before/after trigger actions,
         * which do not override it. It reads the inherited getReport(); a missing value is logged
         * and still returned as null.
         */
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            String reportPath = getReport();
            if (reportPath == null) {
                LOGGER.log(Level.WARNING, "Failed to get the report path for before/after trigger.");
            }
            return reportPath;
        }

        @Override
        public InvocationHandler getHandler(LocalHolder holder, BTMActionState state) {
            return BIPDataModelAction.HANDLER;
        }
    }


    /**
     * Reports a list-of-values lookup. The intercepted target is a value bound in the report
     * context, and intercepted argument 1 is the ReportContext.
     */
    public static class LogGetListOfValue extends LogBase {

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            return "getListOfValue";
        }

        @Override
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            // The cast fails with ClassCastException if argument 1 is not a ReportContext.
            ReportContext rc = (ReportContext) ActionUtils.getParams(holder)[1];
            
            // Try to get data model path from report context
            String dataModelPath = rc.getDataModelURL();
            if (dataModelPath == null) {
                // get the path from report context
                String reportPath = rc.getReportAbsPath();
                // The absolute report path is used only if it is itself a data model. For example,
                // "/Sales/orders.xdm" is kept, while "/Sales/orders.xdo" leaves the result null.
                if (reportPath.endsWith(".xdm")) {
                    dataModelPath = reportPath;
                }
            }
            
            return dataModelPath;
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {

            Object target = getThis(holder, state);
            ReportContext reportCtx = (ReportContext) getParam(holder, state, 1);
            // The context's private m_valueSets is read by reflection; its keys are taken as LOV
            // names.
            Hashtable valueSets = (Hashtable) BIHelper.getField(reportCtx, "m_valueSets");

            // Get LOV name
            String lovName = null;
            // This is a reverse lookup by identity, not equals: the key whose value is the target
            // object itself becomes the LOV name. The loop stops at the first match, and if
            // nothing matches the name stays null.
            for (Object key : valueSets.keySet()) {
                if (target == valueSets.get(key)) {
                    lovName = (String) key;
                    break;
                }
            }

            // The order follows BIPDataModel.getListOfValue: path, LOV name, then the target as
            // the BoundValue.
            return new Object[]{getReportPath(holder, state), lovName, target};
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            return new Class[] {String.class, String.class, BoundValue.class};
        }
    }


    /**
     * Reports a parameter lookup. The path is found as for lists of values, but the second
     * argument is the parameter's display prompt.
     */
    public static class LogGetParameter extends LogBase {

        @Override
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            // This is the same rule as LogGetListOfValue.getReportPath: use the data-model URL, or
            // else the absolute path only when it ends in ".xdm".
            ReportContext rc = (ReportContext) ActionUtils.getParams(holder)[1];

            // Try to get data model path from report context
            String dataModelPath = rc.getDataModelURL();
            if (dataModelPath == null) {
                // get the path from report context
                String reportPath = rc.getReportAbsPath();
                if (reportPath.endsWith(".xdm")) {
                    dataModelPath = reportPath;
                }
            }

            return dataModelPath;
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            return "getParameter";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {
            BoundValue target = (BoundValue) getThis(holder, state);
            // The internal parameter name comes from the BoundValue's m_paramName field by
            // reflection. It is then resolved against the context's parameter definitions.
            String paramName = (String) BIHelper.getField(target, "m_paramName");
            ReportContext reportCtx = (ReportContext) getParam(holder, state, 1);

            ParameterDefinition paramDef = reportCtx.getParameterDefinition(paramName);
            // The prompt, not the internal name, is what gets reported.
            String displayLabel = paramDef.getPrompt();
            
            return new Object[] {getReportPath(holder, state), displayLabel, target};
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            return new Class[] {String.class, String.class, BoundValue.class};
        }
    }

    
    /**
     * Passes the intercepted arguments through, shifted one place right so the path from LogBase's
     * default getReportPath comes first.
     */
    public static class LogExecuteFlexField extends LogBase {

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            return "executeFlexField";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {
            // Example: an intercepted call whose single argument is a FlexField gives [path, flex]
            // here and [String, FlexField] for the types, matching executeFlexField.
            Object[] ret = new Object[paramValues.length + 1];
            ret[0] = getReportPath(holder, state);
            for (int i=0; i<paramValues.length; i++) {
                ret[i+1] = paramValues[i];
            }
            
            return ret;
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            // This array grows by the same one slot as the value array, so each value keeps its
            // type at the same index.
            Class[] ret = new Class[paramTypes.length + 1];
            ret[0] = String.class;
            
            for (int i=0; i<paramTypes.length; i++) {
                ret[i+1] = paramTypes[i];
            }
            
            return ret;
        }
    }


    /**
     * Reports generation of bursting control data. The target is a BurstingDefinitionImpl, whose
     * private m_reportContext supplies the data-model URL.
     */
    public static class LogGenerateBurstingControlXML extends LogBase {

        @Override
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            // Reflection is used because the context sits in a private field. Any failure, whether
            // a wrong target type, a missing field or a denied access, is logged and yields null.
            try {
                BurstingDefinitionImpl bd = (BurstingDefinitionImpl) getThis(holder, state);
                Class clazz = Class.forName("oracle.xdo.servlet.BurstingDefinitionImpl");
                Field field = clazz.getDeclaredField("m_reportContext");
                field.setAccessible(true);
                ReportContext rc = (ReportContext) field.get(bd);
                // Only the data-model URL is taken; unlike the lookup actions, there is no
                // fallback to the absolute report path.
                return rc.getDataModelURL();
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to get the report path for bursting definition.", e);
                return null;
            }
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            return "getBurstingControlXML";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {
            // The raw target is wrapped in BIPBurstingDefinitionImpl, the parameter type that
            // BIPDataModel.getBurstingControlXML declares.
            return new Object[] {getReportPath(holder, state),
                    new BIPBurstingDefinitionImpl((BurstingDefinitionImpl) getThis(holder, state))};
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            return new Class[] {String.class, BIPBurstingDefinitionImpl.class};
        }
    }


    /**
     * Here the intercepted target is the ReportContext itself, so the path is its absolute report
     * path rather than a data-model URL.
     */
    public static class LogExecuteScheduleTrigger extends LogBase {

        @Override
        protected String getReportPath(LocalHolder holder, BTMActionState state) {
            Object target = getThis(holder, state);
            ReportContext report = (ReportContext) target;
            String reportPath = report.getReportAbsPath();
            return reportPath;
        }

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            return "executeScheduleTrigger";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {
            // This is the same shift as in the flex-field action. For example, two intercepted
            // strings become [path, s1, s2], which fits executeScheduleTrigger(String, String,
            // String).
            Object[] ret = new Object[paramValues.length+1];
            ret[0] = getReportPath(holder, state);
            for (int i=0; i<paramValues.length; i++) {
                ret[i+1] = paramValues[i];
            }
            return ret;
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            Class[] ret = new Class[paramTypes.length+1];
            ret[0] = String.class;
            for (int i=0; i<paramTypes.length; i++) {
                ret[i+1] = paramTypes[i];
            }
            return ret;
        }
    }


    public static class LogExecuteBeforeAfterTrigger extends LogBase {

        @Override
        protected String transformMethodName(LocalHolder holder, BTMActionState state, String methodName) {
            DataTrigger trigger = (DataTrigger) getThis(holder, state);
            // The target DataTrigger's type picks the interface method.
            int fireType = trigger.getType();

            // type 0 is a before trigger, type 1 an after trigger
            if (fireType == 0) {
                return "executeBeforeTrigger";
            }
            else if (fireType == 1) {
                return "executeAfterTrigger";
            }
            else {
                // Any type other than 0 or 1 is logged and gives a null method name.
                LOGGER.log(Level.WARNING, "Trigger type not found: " + fireType);
                return null;
            }
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
                Object[] paramValues, Class[] paramTypes) {
            Object target = getThis(holder, state);
            // Only the path and the trigger are reported; the intercepted arguments are ignored.
            return new Object[] {getReportPath(holder, state), target};
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            return new Class[] {String.class, DataTrigger.class};
        }
    }
}
