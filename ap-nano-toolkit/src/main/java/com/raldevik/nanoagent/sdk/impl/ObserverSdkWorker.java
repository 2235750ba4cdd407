/*
 * Runs a shared background queue that passes work items to an InvocationHandler looked up by class
 * name. Calling instance() starts the worker threads, using the sizes and loss mode from
 * ObserverSdkConfig. Producers call process, and each thread drains the queue and then sleeps 100
 * ms. stop clears runFlag and joins the threads. It then marks the worker as not running, so later
 * items are not queued.
 */
package com.raldevik.nanoagent.sdk.impl;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.nanoagent.sdk.Observation;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObserverSdkWorker {
	
    private static final Logger logger = Trace.getLogger(ObserverSdkWorker.class.getName()); //$NON-NLS-1$
    
    private static ObserverSdkWorker inst;
    
    private static InvocationHandler handler;
  
    /**
     * Volatile so that worker threads see stop clear it and leave their loop.
     */
    private volatile boolean runFlag;
    
    private boolean running;
    
    private Thread[] workThreads;
        
    private int queueCapacity;
    
    private ConcurrentLinkedQueue<WorkItem> messages = new ConcurrentLinkedQueue<WorkItem>();
    
    private boolean messageLoss;

    protected ObserverSdkWorker() {
    }
    
    public static synchronized ObserverSdkWorker instance() {
        if (inst == null) {
            inst = new ObserverSdkWorker();
            inst.start();
        }
        return inst;
    }
    
    /**
     * Items are enqueued only while running and the handler's service is on; otherwise they are
     * dropped.
     */
    public void process(WorkItem item) {
    	// In loss mode, an item that arrives when the queue holds queueCapacity entries is
    	// discarded. With capacity 20000, item 20001 is lost until workers drain some.
    	if (messageLoss && isWorking() && getHandler().isServiceOn()) {
        	if (messages.size() < queueCapacity) {
        		messages.add(item);
        	}	
    	} else if (!messageLoss && isWorking() && getHandler().isServiceOn()) {
        	// Without loss mode the caller blocks, checking every 5 ms until there is room.
        	while(true) {
        		synchronized(this) {
        			if (messages.size() < queueCapacity) {
        				messages.add(item);
        				break;
        			}
        			try {
						Thread.sleep(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	}
    	}
    }

	private boolean isWorking() {
		return running;
	}
	
    public void start() {
    	if (running)
    		return;
        runFlag = true;
        running = true;
        // Config values are copied here, so the queue size, thread count and loss mode are fixed
        // for this run.
        queueCapacity = ObserverSdkConfig.instance().getQueueCapacity();
        workThreads = new Thread[ObserverSdkConfig.instance().getWorkerNum()];
        messageLoss =  ObserverSdkConfig.instance().getMessageLossMode();
        for(int i=0; i<workThreads.length; i++) {
        	workThreads[i] = new Thread(new Runnable() {
        		public void run() {
        			doRun();
        		}
        	});
        	workThreads[i].start();
        }
    }
    
    public void stop() {
    	if (workThreads == null)
    		return;
        try {
            runFlag = false;
            // Each thread gets up to 2 seconds to finish its current drain and sleep.
            for(Thread t : workThreads)
                t.join(2000);
        }catch (InterruptedException e) {
            logger.log(Level.WARNING, "InterruptedException when stop observer SDK worker threads!", e); //$NON-NLS-1$
        }
        workThreads = null;
        running = false;
    }

    private void doRun() {
        while (runFlag) {
            try  {
                doWork();
                Thread.sleep(getSleepTime());
            }catch(Throwable t) {
            	logger.log(Level.WARNING, "Exception happened when process observation!", t); //$NON-NLS-1$
            }
        }
    }
    
    private void doWork() {
        WorkItem item;
        // Drains until the queue is empty. Items taken while the service is off are discarded
        // without handling.
        while((item = messages.poll()) != null) {
        	InvocationHandler handler = getHandler();
        	if (handler.isServiceOn()) {
        		if (item.action == WorkItem.ACTION_REQUEST) {
                    handler.handleRequest(item.info);
                } else if (item.action == WorkItem.ACTION_RESPONSE) {
                    MessageInfo response = (MessageInfo) item.data;
                    // A response item without a MessageInfo is skipped.
                    if (response != null)
                	    handler.handleResponse(item.info, response);
                } else if (item.action == WorkItem.ACTION_REQUESTRESPONSE) {
        		    handler.handleRequest(item.info);
        		    // For combined items, the response comes from the original observation and is
        		    // handled only if it is non-null.
        		    Observation observation = (Observation)item.info.get("btmsdk_message");
        		    MessageInfo response = observation.getResponse();
        		    if (response != null)
        		    	handler.handleResponse(item.info, response);
                }
        	}
        }
    }
    
    /**
     * Runs on the caller's thread. Callers check btmsdk_error afterward to find out whether the
     * service was off.
     */
    public void preprocess(InvocationInfo info) {
    	InvocationHandler handler = getHandler();
    	if (handler.isServiceOn())
    		handler.handleRequest(info);
    	else
    		info.put("btmsdk_error", "Agent service is off");
    }

	/**
	 * The handler is looked up once by class name and then reused by every caller.
	 */
	private static synchronized InvocationHandler getHandler() {
		if (handler == null) {
			handler = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.sdk.handlers.DelegateInvocationHandler");
		}
		return handler;
	}

    private long getSleepTime() {
    	return 100;
    }
    
}
