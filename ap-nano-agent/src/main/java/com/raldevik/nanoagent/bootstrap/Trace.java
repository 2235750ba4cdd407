package com.raldevik.nanoagent.bootstrap;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 *
 * The Trace class provides seamless access to the nano agent logging
 * facility.
 * <p>
 * Log statements of a particular type (in fact, any grouping of type) are
 * written to a named logger.
 * <p>
 *
 */

public final class Trace {

   /**
    * BOOTSTRAP and LOGGER are null until initialize succeeds, and they stay null after a failure,
    * so their getters can return null.
    */
   public static Logger BOOTSTRAP = null;
   public static Logger LOGGER = null;

   //Various possible probe types
   public static final String P_EJB = "EJB";
   public static final String P_JDBC = "JDBC";
   public static final String P_OSB = "OSB";
   public static final String P_JAXWS = "JAXWS";
   public static final String P_OEG = "OEG";
   public static final String P_WCF = "WCF";
   public static final String P_DATAPOWER = "DATAPOWER";
   public static final String P_BW = "BW";

   /**
    * The getLogger variants, getLogBaseDir, createReport, register, publish and close all require
    * initialize to have set this. Otherwise they throw NullPointerException.
    */
   private static TraceAccess _traceAccess;

   static {
      // Runs once on class initialization. initialize can be called again and only retries while
      // BOOTSTRAP is null.
      initialize();
   }
   
   static public class FunctionalArea {
      
      public static final FunctionalArea ACTION = 
         new FunctionalArea("Action");
      public static final FunctionalArea HANDLER = 
         new FunctionalArea("Handler");
      public static final FunctionalArea COMMON_HANDLER = new FunctionalArea("CommonHandler");
      public static final FunctionalArea CONFIG =
         new FunctionalArea("Config");
      public static final FunctionalArea PROCESSING = 
         new FunctionalArea("Processing");
      public static final FunctionalArea MEASUREMENT = 
         new FunctionalArea("Measurement");
      public static final FunctionalArea CHANNEL = 
         new FunctionalArea("Channel");
      public static final FunctionalArea DISCOVERY = 
         new FunctionalArea("Discovery");
      public static final FunctionalArea CONTAINER = 
         new FunctionalArea("Container");
      public static final FunctionalArea MODEL = 
         new FunctionalArea("Model");
      
      private String _functionalArea;
      /**
       * There is deliberately no initializer here. Static fields initialize in textual order, so
       * an initializer at this point would run after the constants above were built and would
       * discard them. The constructor creates the list on first use instead.
       */
      static List _functionalAreas;
      
      /**
       * The constructor is public, so any new instance joins the registry. Duplicate names are
       * kept, and lookup returns the first one registered.
       */
      public FunctionalArea(String name) {
         _functionalArea = name;
         if (_functionalAreas == null) {
            _functionalAreas = new ArrayList();
         }
         _functionalAreas.add(this);
      }
      
      public String getName() {
         return _functionalArea;
      }
      
      /**
       * A linear, case-sensitive match that returns null when nothing matches. Example: "Action"
       * finds ACTION, but "action" finds nothing.
       */
      public static FunctionalArea getFunctionalArea(String name) {
         for (int ii = 0; ii < _functionalAreas.size(); ++ ii) {
            FunctionalArea functionalArea = (FunctionalArea)_functionalAreas.get(ii);
            if (functionalArea.getName().equals(name)) {
               return functionalArea;
            }
         }
         return null;
      }
   }

   /**
    * Private constructor to prevent instantiation since this class only
    * provides static methods.
    */
   private Trace() {
   }

   public static void initialize() {
      // BOOTSTRAP doubles as the "already initialized" flag; a failed attempt leaves it null, so a
      // later call tries again.
      if(BOOTSTRAP == null) {
         try {
            _traceAccess = TraceHelper.getTraceAccess();
            BOOTSTRAP = _traceAccess.getBootstrap();
            LOGGER = _traceAccess.getRoot();
         }
         catch (Throwable e) {
            //Trace can be null if an error occurs
            System.err.println(
               "NanoAgent: Trace logger initialization failed due to the following exception: " 
               + e.getMessage());
            e.printStackTrace();
         }
      }
   }

   public static Logger getBootstrapLogger() {
      return BOOTSTRAP;
   }

   public static Logger getLogger() {
      return LOGGER;
   }

   public static Logger getLogger(FunctionalArea functionalArea) {
      return _traceAccess.getLogger(functionalArea.getName());
   }

   public static Logger getLogger(String loggerName) {
      return _traceAccess.getLogger(loggerName);
   }

   public static Logger getLogger(FunctionalArea functionalArea, String probe) {
      return _traceAccess.getLogger(functionalArea.getName(), probe);
   }

   public static String getLogBaseDir() {
       return _traceAccess.getLogBaseDir();
   }

   /**
    * Create an empty status report for including application resource
    * information for display in a web-based interface.
    * @param title the report title
    * @return an empty status report
    */
   public static StatusReport createReport(String title) {
	   return _traceAccess.createReport(title);
   }
	   
   /**
    * Registers a StatusProvider. Once registered StatusProvider's
    * getStatus() method is called when the condition report is generated.
    * @param provider a status provider
    */
   public static void register(StatusProvider provider) {
	   _traceAccess.register(provider);
   }
   	   
   /**
    * Publish a condition report of the agent.
    * @param out the out stream to which the report is to be published
    */
   public static void publish(OutputStream out) {
	   _traceAccess.publish(out);
   }
	 
   /**
    * Close the trace.
    */
   public static void close() {
	   _traceAccess.close();
   }	   
   
}
