package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utils for diagnostic actions. Needs to "know" about jp.getParams being used to realize getParam and getParamCount .
 * (to avoid the array copy)
 */
public class ActionUtils
{
   // Source class name used in log records
   public static final String LOG_CLASS = "BTMInstrumentationSupport";

   // =========================== Helper methods =======================================

   /**
    * Return the instance to which the invoked method is being applied (or null if no 'this' such as static methods)
    */
   public static Object getThis(LocalHolder holder,Object[] params)
   {
      // For instance methods the captured array holds the receiver at index 0, followed by the
      // real parameters. Static join points, and null or empty arrays, yield null.
      if (!holder.jp.isStatic() && params != null && params.length >  0)
      {
         return params[0];
      }
      return null;
   }

   /**
    * Return the parameter at index `i`
    */
   public static Object getParam(LocalHolder holder,Object[] params, int i)
   {
      // Index i counts real parameters only. With instance args [this, a, b], i=1 returns b
      // (params[2]). An index past the last parameter returns null rather than throwing.
      if (holder.jp.isStatic())
      {           // if no THIS reference, index is as usual
         if (params != null && i < params.length)
            return params[i];
      }
      else
      {           // if THIS reference, increment index to skip THIS to get true parameter
         // The bound is length-1 because the index is shifted by one past the receiver.
         if (params != null && i < (params.length - 1))
            return params[i + 1];
      }

      return null;
   }

   /**
    *  Return the number of parameters (not including THIS)
    */
   public static int getParamCount(LocalHolder holder,Object[] params)
   {
      // Null params count as zero parameters.
      if (params != null)
      {
         int n = 0;
         if (holder.jp.isStatic())
         {       // no THIS reference
               n = params.length;    // if no THIS reference, use all
         }
         else
         {                          // has "this"
            // For instance args [this, a, b] this gives 2.
            n = params.length-1;    // if THIS reference, subtract 1 to exclude THIS from the parameter count
         }
         return n;
      }
      return 0;
   }

   /**
    * Return the parameters for the target being invoked.  Excluding the reference to "this" for non-static calls.
    * For non-static targets this creates a new params array on every call.
    *
    * @return the receiver parameters.
    */
   public static Object[] getParams(LocalHolder holder)
   {
      // Unlike getParam and getParamCount, this builds a new array for instance join points. For
      // static join points, or an empty array, it returns holder.args itself, so writes to the
      // result change the captured arguments.
      Object[] result;
      Object[] orig = holder.args;

      if (orig == null)
         result = null;
      else
      {
         if (orig.length > 0 && !holder.jp.isStatic())
         {
            result = new Object[orig.length - 1];
            System.arraycopy(orig, 1, result, 0, orig.length-1);
         }
         else
            result = orig;
      }
      return result;
   }

   /**
    * Requesting the =>JoinPoint is usually done to access this method (class where the wrapper code is placed (often the
    * class in which instrumentation is being placed)
    *
    * @return the Class in which the diagnostic probe/instrumentation is being placed
    */
   public static Class getJoinpointClass(LocalHolder holder)
   {
      // The cast throws ClassCastException unless holder.jp is a PlaceholderJoinPoint; the same
      // holds for the accessors below.
      return ((BTMInstrumentationSupport.PlaceholderJoinPoint)holder.jp).getJoinpointClass();
   }

   /**
    * Requesting the =>JoinPoint is usually done to access this method (class in which the target instrumentation occurs
    * (either the method being wrapped (receiving end via our aspects) or the method call being wrapped (sender side via
    * our aspects))
    *
    * @return the Class of the target to be invoked (the target of the wrapper)
    */
   public static Class getTargetClass(LocalHolder holder)
   {
      return ((BTMInstrumentationSupport.PlaceholderJoinPoint)holder.jp).getTargetClass();
   }

   public static Method getMethod(LocalHolder holder)
   {
      return ((BTMInstrumentationSupport.PlaceholderJoinPoint)holder.jp).getMethod();
   }

   public static Constructor getConstructor(LocalHolder holder)
   {
      return ((BTMInstrumentationSupport.PlaceholderJoinPoint)holder.jp).getConstructor();
   }

   public static Class[] getParameterTypes(LocalHolder holder)
   {
      // A method join point takes precedence over a constructor join point.
      if (getMethod(holder)!=null)
         return getMethod(holder).getParameterTypes();
      else if(getConstructor(holder)!=null)
         return getConstructor(holder).getParameterTypes();

      // neither a method nor a constructor join point
      return null;
   }

   /**
    * Logs the receiver, the arguments, the return value and whether the probe is enabled, as one
    * INFO record under the given call type.
    */
   public static void dumpRuntimeInfo(LocalHolder holder, Logger logger, String callType, boolean probeEnabled) {
      try {
         String lineSep = System.getProperty("line.separator");
         StringBuilder sb = new StringBuilder();
         // Uses the raw captured array so the receiver comes from index 0. The arguments below
         // come from getParams, so they are numbered from 0 without the receiver.
         Object thisObj = ActionUtils.getThis(holder, holder.args);
         if (thisObj != null) {
            sb.append("'this' type: ").append(thisObj.getClass().getName()).append(" ,value: ")
                  .append(thisObj.toString()).append(lineSep);
         }
         Object[] args = ActionUtils.getParams(holder);
         if (args != null) {
            for (int i = 0; i < args.length; i++) {
               sb.append("arg ").append(i).append(" type: ")
                     .append(args[i] == null ? "null" : args[i].getClass().getName()).append(" , value: ")
                     .append(args[i] == null ? "null" : args[i].toString()).append(lineSep);
            }
         }
         Object retval = holder.ret;
         if (retval != null) {
            sb.append("return value: ").append(retval.toString()).append(lineSep);
         }

         if (!probeEnabled) {
            sb.append("probe disabled, action skipped").append(lineSep);
         }
         logger.logp(Level.INFO, "BTMInstrumentationSupport", callType, sb.toString());
      } catch (Throwable th) {
         logger.logp(Level.WARNING, "BTMInstrumentationSupport", callType, " Tracing failed ", th);
      }
   }

}
