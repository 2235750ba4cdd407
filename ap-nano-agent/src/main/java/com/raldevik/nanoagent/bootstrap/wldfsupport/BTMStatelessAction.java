package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticMonitor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.StatelessDiagnosticAction;

import java.util.logging.Logger;

/**
 * Implementation class for Stateless actions to derive from
 */
public abstract class BTMStatelessAction  extends BTMBaseAction implements StatelessDiagnosticAction
{
   /**
    * Base for stateless actions: subclasses implement process(LocalHolder), and the JoinPoint
    * overload below does nothing.
    */
   private static final String LOG_PROCESS = "process";

   private DiagnosticMonitor _monitor;
   private String _type;

   public abstract Logger getLogger();

   public abstract void process(LocalHolder holder);

   public void process(JoinPoint joinPoint) {     }

   /**
    * Allows probes to access the DiagnosticMonitor used to report invocation/recording information
    */
   public DiagnosticMonitor getDiagnosticMonitor()
   {
      return _monitor;
   }

   /**
    * Sets the DiagnosticMonitor this probe reports to.
    */
   public void setDiagnosticMonitor(DiagnosticMonitor diagnosticMonitor)
   {
      _monitor = diagnosticMonitor;
   }

   /**
    * Always requests that arguments be captured for the action.
    */
   public boolean requiresArgumentsCapture()
   {
       // Needed because the static helpers below read holder.args directly.
       return true;
   }

   public String getType()
   {
      return _type;
   }

   public void setType(String type)
   {
      this._type = type;
   }

   /**
    * return the instance/reference to the receiver of the invocation for which this action is being applied
    */
   public static Object getThis(LocalHolder holder)
   {
      // Unlike the around-action helpers, which read BTMActionState.args, these read holder.args
      // directly.
      return ActionUtils.getThis(holder, holder.args);
   }

   /**
    * return the parameter at index `i`
    */
   public static Object getParam(LocalHolder holder, int i)
   {
      // Index i excludes the receiver. For instance args [this, a], i=0 returns a, and i=1 returns
      // null.
      return ActionUtils.getParam(holder, holder.args, i);
   }

   /**
    * return the parameter count
    */
   public static int getParamCount(LocalHolder holder)
   {
      return ActionUtils.getParamCount(holder, holder.args);
   }

   /**
    * Returns the parameter types for the target being invoked.
    */
   public static Class[] getParameterTypes(LocalHolder holder)
   {
      return ActionUtils.getParameterTypes(holder);
   }

   /**
    * Requesting the =>JoinPoint is usually done to access this method (class where the wrapper code is placed (often the
    * class in which instrumentation is being placed)
    *
    * @return the Class in which the diagnostic probe/instrumentation is being placed
    */
   public static Class getJoinpointClass(LocalHolder holder) {
      return ActionUtils.getJoinpointClass(holder);
   }

   /**
    * Requesting the =>JoinPoint is usually done to access this method (class in which the target instrumentation occurs
    * (either the method being wrapped (receiving end via our aspects) or the method call being wrapped (sender side via
    * our aspects))
    *
    * @return the Class of the target to be invoked (the target of the wrapper)
    */
   public static Class getTargetClass(LocalHolder holder) {
      return ActionUtils.getTargetClass(holder);
   }
}
