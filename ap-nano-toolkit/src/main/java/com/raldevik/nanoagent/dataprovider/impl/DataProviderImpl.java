/*
 * Collects per-thread request data from two sources: weakly held CallerDependencyInfo stacks added
 * through registerStack, and a map set through registerOSB. getData picks one candidate entry from
 * each stack and each map value. It passes each candidate to checkAndSetEntries, which keeps the
 * earliest-starting entry per ECID+RID key and per thread. It then turns each surviving entry
 * whose thread is still alive into a map of named attributes keyed by that thread. If a system
 * property names a dump file, each result is also written to it. instantiate creates the single
 * instance and puts it into DataProviderRegistry under the provider name.
 */
package com.raldevik.nanoagent.dataprovider.impl;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.util.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import oracle.apm.DataProvider;
import oracle.apm.DataProviderRegistry;

/**
 * This class is a DataProvider implementation that supplies
 * BTM request data per thread.
 *
 */
public class DataProviderImpl implements DataProvider {
    // marker field; not read in code
    private static boolean _apDoNotTranslate;
    /**
     * Created on the first instantiate call and put into the registry again on every call.
     */
    private static DataProviderImpl dataProviderSingleton = null;
    /**
     * When false, candidates whose ECID is null are dropped before they reach the result maps.
     */
    private static boolean collectWhenNoEcid = false;


    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public static void setCollectWhenNoEcid(Boolean collectWhenNoEcid) {
        DataProviderImpl.collectWhenNoEcid = collectWhenNoEcid;
    }

    
    // Weak references to the registered caller dependency stacks; an entry is
    // dropped once its stack is no longer referenced.
    private static final List<WeakReference<Stack<CallerDependencyInfo>>> btmStacks = 
            Collections.synchronizedList(new ArrayList<WeakReference<Stack<CallerDependencyInfo>>>());
    /**
     * References created with this queue are enqueued after their stacks are garbage collected,
     * and registerStack drains them.
     */
    private static final ReferenceQueue<Stack<CallerDependencyInfo>> refQ = 
            new ReferenceQueue<Stack<CallerDependencyInfo>>();
    /**
     * Only the values are read, and values that are not CallerDependencyInfo are ignored.
     * registerOSB replaces the whole map.
     */
    private static Map osbCallerMap = null;
    
    /** Standard logger. **/
    protected static final Logger logger = APLogManager.getLogger(DataProviderImpl.class.getName());

    /** Errors **/
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /** Name of the data provider **/
    private static final String DATA_PROVIDER_NAME = "BTM";

    /** Data provider key names **/
    private static final String REQUEST_NAME          = "REQUEST_NAME";
    private static final String ECID                  = "ECID";
    private static final String RID                   = "RID";
    private static final String REQ_START_TIME        = "REQ_START_TIME";
    private static final String ENDPOINT_LOC          = "ENDPOINT_LOC";
    private static final String TRANS_PROT            = "TRANS_PROT";
    private static final String APP_PROT              = "APP_PROT";
    private static final String MSG_ID                = "MSG_ID";
    private static final String ENDPOINT_GENRE        = "ENDPOINT_GENRE";
    private static final String ORA_UCM_INFO          = "ORA_UCM_INFO";
    private static final String JSESSIONID            = "JSESSIONID";
    /**
     * Length of the genre URN prefix, used in getData to cut the prefix off service namespaces.
     */
    private static final int PREFIX_LENGTH = "urn:com.raldevik.servicegenres:".length();
    private static final String URN_DELIM = ":";
    
    /** Keys for attributes read from CallerDependencyInfo **/
    public static final String RAW_SERVICE_NAME = "RAW_SERVICE_NAME";
    public static final String RAW_OPERATION_NAME = "RAW_OPERATION_NAME";

    
    /**
     * Stays null unless the dump property is set and the file opened. getData writes a dump only
     * when it is non-null.
     */
    static FileWriter fstream;



   static
	{
		 // open the optional dump file named by the system property
		 String dumpFileName = System.getProperty("oracle.btm.dump.datacollector");
		 try
		 {
			if (dumpFileName != null)
			{
				fstream = new FileWriter(dumpFileName);
			}
		 }
		 catch(Throwable t) {  
			// A file that cannot be opened is only logged, so dumping stays off and the class
			// still loads.
			logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
			if(logger.isLoggable(java.util.logging.Level.FINEST)) 
			{
				logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
			}
		}
	}


	/**
	 * Returns the text between the fourth and fifth '~', or after the fourth one if no fifth
	 * follows. For example, "a~b~c~d~e~f" becomes "e". Input with fewer than four '~', such as
	 * "a~b", is returned whole, and null returns null.
	 */
	private static String  parseUserID(String userName)
	{
		String current = userName;

		if (null == current )
			return userName;

		// return the text after the 4th '~' up to the next '~' or the end of userName.
		int i = 1;
		while ( i <= 4 && null != current)
	    {
		    int index = current.indexOf('~');
			if (index == -1)
			{	
				break;
			}
			// Pre-incrementing the index moves past the '~' itself.
			current = current.substring(++index);
			if (i == 4)
			{
				index = current.indexOf('~');
				if (index == -1)
				{
					index = current.length();
				}

				return current.substring(0,index);
			}
			i++;
		}

		return userName;
	}


   /**
    *  Add a btm stack to the list of known stacks
    */
   public static void registerStack(Stack<CallerDependencyInfo> stack) {
      try {
         // Registering the reference with refQ lets the drain loop below find it once its stack
         // has been collected.
         btmStacks.add(new WeakReference<Stack<CallerDependencyInfo>>(stack,refQ));
         // Each call purges the references whose stacks were collected. WeakReference uses
         // identity equality, so remove drops exactly the enqueued entry.
         Object ref = refQ.poll();
	     while (ref != null) 
         {
		      btmStacks.remove(ref);
			  ref = refQ.poll();
		 }
      }
      catch(Throwable t) {
         logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
         if(logger.isLoggable(java.util.logging.Level.FINEST)) {
            logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
         }
      }
   }

   public static void registerOSB(Map cdiMap) {
      try {
         osbCallerMap = cdiMap;
      }
      catch(Throwable t) {
         logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
         if(logger.isLoggable(java.util.logging.Level.FINEST)) {
            logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
         }
      }
   }


   /**
     * Adds this provider to the list of known providers
     */
    public static void instantiate() {
        // Failures are logged at FINE and not rethrown, so callers never see an exception.
        try {
            if(dataProviderSingleton == null) {
                dataProviderSingleton = new DataProviderImpl();
            }
            DataProviderRegistry.put(DATA_PROVIDER_NAME,dataProviderSingleton);
        }
        catch(Throwable t) {
            logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
            if(logger.isLoggable(java.util.logging.Level.FINEST)) {
                logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
            }
        }
    }


    /*
       Check if the candidate info should be added to the map and add if needed

     */
   private void checkAndSetEntries(Map <String,CallerDependencyInfo>ecidMap, Map<Long,CallerDependencyInfo> threadMap, Thread candidateThread, CallerDependencyInfo candidateInfo) {

      // The key is the ECID string followed by the RID. With no RID, it defaults to "1:" plus the
      // thread id, so ECID "abc" on thread 42 gives the key "abc1:42". A null ECID allowed by
      // collectWhenNoEcid becomes the text "null" in the key.
      String ecid = candidateInfo.getECID();
      if (ecid != null || collectWhenNoEcid) {
         long threadId = candidateThread.getId();
         String rid = candidateInfo.getRID();
         if (rid == null) {
            rid = "1:" + threadId;
         }
         String ecidRidKey = ecid + rid;
         CallerDependencyInfo activeEcidInfo = ecidMap.get(ecidRidKey);

         // A candidate is considered only when its key is new or it started earlier than the
         // current holder of that key.
         if (activeEcidInfo == null || (candidateInfo.getStartTime() < activeEcidInfo.getStartTime())) {
            // see if we can find an entry by thread id
            CallerDependencyInfo activeThreadInfo =  threadMap.get(threadId);
            // It must also be the earliest entry seen for its thread. For example, a thread
            // already holding an entry that started at 100 rejects a candidate that started at
            // 150.
            if (activeThreadInfo == null || (activeThreadInfo != null && candidateInfo.getStartTime() < activeThreadInfo.getStartTime() )) {
                    String activeThreadRid;
                    // remove any old entry for thread in map
                    if (activeThreadInfo != null) {
                       activeThreadRid = activeThreadInfo.getRID();
                       if (activeThreadRid == null) {
                          activeThreadRid = "1:" + threadId;
                       }
                       // Removing the displaced entry's own key keeps that thread from appearing
                       // under two ECID+RID keys.
                       ecidMap.remove(activeThreadInfo.getECID() + activeThreadRid);
                    }
                    // Both maps are updated together, so the thread map always points at an entry
                    // that is present in the ECID map.
                    ecidMap.put(ecidRidKey, candidateInfo);
                    threadMap.put(threadId, candidateInfo);

           }
        }
     }
   }   
    /**
     * Called to retrieve BTM data.
     */
    public Map<Thread,Map<String,Object>> getData() {
        Map<Thread,Map<String,Object>> btmData = null;
        try {
            btmData = new HashMap<Thread, Map<String, Object>>();
            // keyed by ECID + RID; holds the entry with the earliest start time
            Map <String,CallerDependencyInfo> ecidMap = new HashMap<String,CallerDependencyInfo> ();
            // keyed by thread id; holds the entry with the earliest start time
            Map <Long,CallerDependencyInfo> threadMap = new HashMap<Long,CallerDependencyInfo> ();

             // we convert stacks to an array since attempting to iterate over a list doing removes will produce a concurrentModificationException
            Object [] myStacks = btmStacks.toArray();


            // Iterating over the array snapshot lets dead references be removed from btmStacks
            // inside the loop.
            for (int i = 0 ; i < myStacks.length; i++) {

               WeakReference<Stack<CallerDependencyInfo>> myRef = (WeakReference<Stack<CallerDependencyInfo>>) myStacks[i];
               Stack<CallerDependencyInfo> stack = null;

               if (myRef != null)
               {
                  stack =  myRef.get();
                  if (stack == null) {
                     // The stack has been collected, so its reference is dropped and the stack is
                     // skipped.
                     btmStacks.remove(myRef);
                     continue;
                  }
               }
               else {
                  continue;
               }

               // Empty stacks contribute nothing.
               if (stack.size() > 0)
               {

                  try {

		    		    WeakReference<Thread> threadRef = null;
                     // Stack extends Vector, so get(0) is the oldest pushed entry.
                     CallerDependencyInfo firstInfo = stack.get(0);
                     threadRef = firstInfo.getPushedThread();

                     Thread firstThread = threadRef.get();
                     Thread candidateThread = null;
                     CallerDependencyInfo candidateInfo = null;

                     // only need to check if there are > 1 entries
                     if (stack.size() > 1) {
                        // use the first entry if both entries are from the same thread
                        CallerDependencyInfo secondInfo  = stack.get(1);
                        // The second entry is read only when the stack holds more than one entry.
                        threadRef = secondInfo.getPushedThread();

                        Thread secondThread = threadRef.get();
                        // If the second entry's thread has been collected, the whole stack is
                        // skipped.
                        if (secondThread == null) {
                          continue;
                        }

                        // The bottom entry is kept only when the second entry was pushed on the
                        // same thread. For example, bottom on thread 7 and second on thread 9
                        // gives the second entry on thread 9. A null first thread also selects the
                        // second entry.
                        if (firstThread != null && (firstThread.getId() == secondThread.getId()) ) {
                           candidateThread = firstThread;
                           candidateInfo = firstInfo;
                        }
                        else {
                           candidateThread = secondThread;
                           candidateInfo = secondInfo;
                        }

                     }
                     else {
                        candidateThread = firstThread;
                        candidateInfo = firstInfo;
                     }

                     // Failures for one stack are caught below, so the remaining stacks are still
                     // processed.
                     checkAndSetEntries(ecidMap, threadMap, candidateThread, candidateInfo);

                  } catch(Throwable t) {
                     logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
                     if(logger.isLoggable(java.util.logging.Level.FINEST)) {
                        logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
                     }
                  }
               }
            }

            // process OSB calls
            if (osbCallerMap != null) {

               // OSB may change the map while we iterate, so work on a snapshot
               Object [] myEntries = osbCallerMap.entrySet().toArray();

               // Map values whose pushed-thread reference is null or already collected are
               // skipped.
               for (int i = 0; i < myEntries.length; i++) {
                 Map.Entry potentialCdiEntry = (Map.Entry) myEntries[i];
                 Object potentialCdi =  potentialCdiEntry.getValue();
                  if (potentialCdi instanceof CallerDependencyInfo) {
                     CallerDependencyInfo candidateInfo = (CallerDependencyInfo)potentialCdi;
                     String ecid = candidateInfo.getECID();


                     WeakReference<Thread> osbThreadRef = candidateInfo.getPushedThread();
                     Thread candidateThread = null;
                     if (osbThreadRef != null)
                     {
                        candidateThread =  osbThreadRef.get();
                     }

                     if (candidateThread != null) {
                        if (ecid != null || collectWhenNoEcid ) {
                           checkAndSetEntries(ecidMap, threadMap, candidateThread,candidateInfo);
                        }
                     }
                  }
               }
            }
            // Turns each surviving entry into an attribute map, keyed by the thread that pushed
            // it.
            Iterator<String> ecidKeyIter = ecidMap.keySet().iterator();
            while (ecidKeyIter.hasNext()) {
               String infoKey = ecidKeyIter.next();
               CallerDependencyInfo activeInfo = ecidMap.get(infoKey);
               if (activeInfo != null) {
                  WeakReference <Thread>threadRef = activeInfo.getPushedThread();
                  Thread pushedThread = null;
                  if (threadRef != null) {
                     pushedThread = threadRef.get();
                  }
                  // An entry whose thread has been collected since selection is left out of the
                  // result.
                  if (pushedThread != null) {
                     Map<String,Object> threadInfoMap = new HashMap<String,Object>();
                     // convert the namespace to the expected format

                     String svcNamespace = activeInfo.getServiceNamespace();
                     // Reduces a genre URN to its genre segment. For example,
                     // "urn:com.raldevik.servicegenres:ws:x" becomes "ws", and
                     // "urn:com.raldevik.servicegenres:ws" also becomes "ws".
                     if (svcNamespace.startsWith("urn:com.raldevik.servicegenres:")) {
                        int genreEnd = svcNamespace.indexOf(URN_DELIM,PREFIX_LENGTH);
                        if (genreEnd == -1) {
                           svcNamespace = svcNamespace.substring(PREFIX_LENGTH);
                        }
                        else {
                           svcNamespace = svcNamespace.substring(PREFIX_LENGTH, genreEnd);
                        }
                     }
                     String requestName;
                     // For this genre, the request name joins the raw service and operation names
                     // with exactly one '/'. For example, "app"+"op", "app/"+"op" and "app/"+"/op"
                     // all give "app/op".
                     if (EndpointGenre.SIMPLE_SERVLET.getShortGenreId().equals(svcNamespace)) {
                        String rawServiceName = (String) activeInfo.getAttribute(RAW_SERVICE_NAME);
                        String rawOperationName = (String) activeInfo.getAttribute(RAW_OPERATION_NAME);
                        if (!rawServiceName.endsWith("/") && !rawOperationName.startsWith("/")) {
                           rawServiceName = rawServiceName + "/";
                        } else if (rawServiceName.endsWith("/") && rawOperationName.startsWith("/")) {
                           rawOperationName = rawOperationName.replaceFirst("/", "");
                        }
                        requestName = rawServiceName + rawOperationName;
                     } else {
                        // Other genres produce names like " (ws) Svc.op", with a leading space.
                        requestName = " (" + svcNamespace + ") " +  activeInfo.getServiceName() + "." +  activeInfo.getOperationName();
                     }
                     threadInfoMap.put(REQUEST_NAME, requestName);
                     threadInfoMap.put(ECID, activeInfo.getECID());
                     Long threadId = pushedThread.getId();
                     String rid = activeInfo.getRID();
                     // Uses the same "1:" plus thread id default that the key was built with in
                     // checkAndSetEntries.
                     if (rid == null) {
                        threadInfoMap.put(RID, "1:" + threadId);
                     } else {
                        threadInfoMap.put(RID,  rid);
                     }
                     // The start time is stored as a decimal string, not a number.
                     threadInfoMap.put(REQ_START_TIME,"" + activeInfo.getStartTime());
                     threadInfoMap.put(ENDPOINT_LOC,activeInfo.getEndpointLocation());
                     threadInfoMap.put(TRANS_PROT, activeInfo.getTransportProtocol());
                     threadInfoMap.put(APP_PROT, activeInfo.getApplicationProtocol());
                     threadInfoMap.put(MSG_ID, activeInfo.getMsgId());
                     threadInfoMap.put(ENDPOINT_GENRE, activeInfo.getEndpointGenre());
                     String userName=activeInfo.getUserId();
                     if(userName != null) {
                         // Only the '~'-delimited segment chosen by parseUserID is published. A
                         // null user id stays null.
                         userName=parseUserID(userName);
                     }
                     threadInfoMap.put(ORA_UCM_INFO, userName);
                     threadInfoMap.put(JSESSIONID, activeInfo.getSessionId());

                     btmData.put(pushedThread,threadInfoMap);
                  }
               }
            }

            if ((fstream != null) && (btmData != null)) {
               try {
                  // A new buffer wraps the same shared FileWriter on each call. The flush at the
                  // end pushes its content through.
                  BufferedWriter out = new BufferedWriter(fstream);

                  Iterator<Thread> iter = btmData.keySet().iterator();
                  while(iter.hasNext()) {
                     Thread pushedThread = iter.next();
                     Map<String,Object> threadInfoMap = btmData.get(pushedThread);

                     // Writes one line per thread as semicolon-separated KEY=VALUE pairs.
                     out.write
				         ("KEY="+pushedThread+";" +
				          REQUEST_NAME+"="+threadInfoMap.get(REQUEST_NAME)+";"+
				          ECID+"="+threadInfoMap.get(ECID)+";"+
				          RID+"="+threadInfoMap.get(RID)+";"+
				          REQ_START_TIME+"="+threadInfoMap.get(REQ_START_TIME)+";"+
				          ENDPOINT_LOC+"="+threadInfoMap.get(ENDPOINT_LOC)+";"+
				          TRANS_PROT+"="+threadInfoMap.get(TRANS_PROT)+";"+
				          APP_PROT+"="+threadInfoMap.get(APP_PROT)+";"+
				          MSG_ID+"="+threadInfoMap.get(MSG_ID)+";"+
				          ORA_UCM_INFO+"="+threadInfoMap.get(ORA_UCM_INFO)+";"+
				          JSESSIONID+"="+threadInfoMap.get(JSESSIONID)+";"+
				          ENDPOINT_GENRE+"="+threadInfoMap.get(ENDPOINT_GENRE)
				     );


					 out.write("\n");


				 }
				 // The star line marks the end of one getData snapshot in the dump.
				 out.write("*********************************************************\n");

				 out.flush();
                  

				 }
              	  catch(Throwable t) {  
                	// A dump failure is only logged, and the collected data is still returned.
                	logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
                	if(logger.isLoggable(java.util.logging.Level.FINEST)) 
                	{
                  	  logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
                	}
         		  }
            }
         }
         catch(Throwable t) {
            // Any other failure is logged, and whatever btmData already holds is returned.
            logger.log(java.util.logging.Level.FINE,errors.getTextStrict("detail-error-message",Utils.getDetailedErrorMessage(t)));
            if(logger.isLoggable(java.util.logging.Level.FINEST)) {
               logger.log(java.util.logging.Level.FINEST,errors.getTextStrict("stackTrace")+Utils.getErrorStackTrace(t));
            }
         }
        return btmData;
    }

    /**
     * Returns the name of the data provider.
     * @return The name of the data provider.
     */
    public String getProviderName() {
        return DATA_PROVIDER_NAME;
    }
}
