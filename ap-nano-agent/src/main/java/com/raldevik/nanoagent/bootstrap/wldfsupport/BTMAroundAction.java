package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.oracle.btm.repackaged.instrumentor.instrumentation.AroundDiagnosticAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticMonitor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Implementation class for Around actions to derive from
 */
public abstract class BTMAroundAction extends BTMBaseAction implements AroundDiagnosticAction
{
   /**
    * Base for around actions: subclasses implement the LocalHolder overloads, and BTMActionState
    * carries data from preProcess to postProcess.
    */
   private DiagnosticMonitor _monitor;
   private String _type;
   private static final String LOG_PRE_PROCESS = "preProcess";
   private static final String LOG_POST_PROCESS = "postProcess";

   public abstract Logger getLogger();
   public abstract void preProcess(LocalHolder holder, BTMActionState m);
   public abstract void postProcess(LocalHolder holder, BTMActionState m, Throwable t);

   /**
    * The JoinPoint-based callbacks do nothing here; action work goes through the LocalHolder
    * overloads.
    */
   public void preProcess(JoinPoint joinPoint, DiagnosticActionState diagnosticsActionState) { }
   public void postProcess(JoinPoint joinPoint, DiagnosticActionState diagnosticActionState) {       }

   @Override
   public DiagnosticActionState createState()
   {
      // Gives each action a BTMActionState, so args, context and the entry-point fields are
      // available in both pre and post processing.
      return new BTMActionState();
   }

   public String getType()
   {
      return _type;
   }

   public void setType(String type)
   {
      this._type = type;
   }

   @Override
   public boolean requiresArgumentsCapture()
   {
      // Always true, so m.args is populated for getParam, getParamCount and getThis below.
      return true;
   }

   @Override
   public void setDiagnosticMonitor(DiagnosticMonitor diagnosticMonitor)
   {
      _monitor = diagnosticMonitor;
   }

   @Override
   public DiagnosticMonitor getDiagnosticMonitor()
   {
      return _monitor;
   }

   @Override
   public boolean equals(Object paramObject)
   {
      // Identity equality: two action instances are never equal, even if configured identically.
      return this==paramObject;
   }

   /**
    * These helpers read the arguments stored in the action state, not holder.args.
    */
   public static Object getParam(LocalHolder holder, BTMActionState m, int i)
   {
      return ActionUtils.getParam(holder, m.args, i);
   }

   public static int getParamCount(LocalHolder holder, BTMActionState m)
   {
      return ActionUtils.getParamCount(holder, m.args);
   }

   public static Class[] getParameterTypes(LocalHolder holder)
   {
      return ActionUtils.getParameterTypes(holder);
   }

   public static Object getThis(LocalHolder holder, BTMActionState m)
   {
      return ActionUtils.getThis(holder, m.args);
   }

   public static Class getJoinpointClass(LocalHolder holder)
   {
      return ActionUtils.getJoinpointClass(holder);
   }

   public static Class getTargetClass(LocalHolder holder)
   {
      return ActionUtils.getTargetClass(holder);
   }

   /**
    * Marking that action with name 'probeToExclude' should be excluded/suppressed for subsequent invocations of the action
    * on the current thread. Marks nest: each mark increments a per-thread counter for the name.
    *
    * @param probeToExclude The name of the pointcut to (subsequently) exclude execution for
    */
   public static void markExclusion(String probeToExclude)
   {
      // The per-thread map is created on first use. Example: two marks followed by one unmark
      // leave a count of 1, so the probe stays excluded.
      HashMap<String,Integer> probes = excludedProbes.get();
      if (probes == null)
      {
         probes = new HashMap<String,Integer>();
         excludedProbes.set(probes);
      }
      Integer count = probes.get(probeToExclude);
      // A count left at 0 by earlier unmarks is treated like a first mark.
      if (count == null || count == 0)
         probes.put(probeToExclude, 1);    // first occurrence of mark only
      else
         probes.put(probeToExclude, count + 1);   // temporal nesting occurrence of mark only
   }

   /**
    * Cancel one marking of the action with name 'probeToUnexclude' on the current thread. Once all marks are
    * cancelled the action becomes eligible for subsequent invocations again.
    *
    * @param probeToUnexclude The name of the pointcut to (subsequently) not exclude execution for
    */
   public static void unmarkExclusion(String probeToUnexclude)
   {
      // With no map or a zero count this does nothing, so extra unmarks never push a count below
      // zero. Entries at zero stay in the map.
      HashMap<String,Integer> probes = excludedProbes.get();
      if (probes != null)
      {
         Integer count = probes.get(probeToUnexclude);
         if (count != null && count > 0)
            probes.put(probeToUnexclude, count - 1);
      }
   }

}
