package com.raldevik.nanoagent.plugins;

import java.lang.instrument.Instrumentation;

/**
  * Holds the premain method to get hooked onto
  * the class loader via
  * Instrument.addTransformer()
  */
public class Agent
{
  public static void premain(String args, Instrumentation inst) {
 
    // A second -javaagent for this agent is reported and ignored.
    if(instSingleton != null) {
        System.err.println("Multiple -javaagent...agent.jar args");
        return;
    }
    try {
      inst.addTransformer(new WldfFilterPreProcessor());
      // Set only after addTransformer succeeds, so a failed attempt does not block a later one.
      instSingleton = inst;
    } catch(Throwable th) {
      th.printStackTrace();
    }
 
  }
 
  private static Instrumentation instSingleton = null;
 
}
