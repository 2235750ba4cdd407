package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.text.TextManager;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Appends messages asynchronously onto an append queue. The messages
 * are then de-queued from the queue by appender worker threads, one per
 * added appender, which append them to their appender.
 */
public class AsyncAppender implements IMessageAppender {

	protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CHANNEL);

	protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

	/**
	 * Default number of connections.
	 */
	public static int DEFAULT_NUM_CONNECTIONS = 4;
	/**
	 * Default maximum number of messages that the queue can store.
	 */
	public static int DEFAULT_QUEUE_LENGTH = (DEFAULT_NUM_CONNECTIONS * 2000);

	private boolean m_shared = false;

	private boolean m_noLoss = true;

	private int m_numberOfConnections = DEFAULT_NUM_CONNECTIONS;

	private int m_asyncQueueLength = DEFAULT_QUEUE_LENGTH;

	private volatile LifecycleState m_currentState = LifecycleState.CREATED;

	private IAppendQueue m_appendQueue = null;

	private List m_appenders;

	private List m_threads;

	private List m_workers;

	private long m_lastIdTime;
	private int m_lastIdSerial;

	private String m_prefix;

	/**
	 * Default no-args constructor.
	 */
    public AsyncAppender() {
    	// A Vector, so appenders added from other threads are seen by the workers, which read it
    	// by index.
    	m_appenders = new Vector();
		// For example, a toString of "AsyncAppender@1b6d3586" gives the prefix "1b6d3586_".
		m_prefix = PlatformHelper.getUniqueID(this);
    }

    public void addAppender(IMessageAppender appender) {
    	m_appenders.add(appender);
    }

	public void init() throws InitializationException {
		// Init runs only once, from CREATED; a second call throws IllegalStateException.
		verifyState(LifecycleState.CREATED);

			if (ObjectUtil.isDotNet()) {
	        	m_appendQueue = new AppendQueue();
	        	((AppendQueue)m_appendQueue).openLog(m_asyncQueueLength);
	        }
	        else {
		        try {
					// The Java queue is found by name at run time. Any failure here, including one
					// thrown by its constructor, becomes an ObserverRuntimeException.
					Class appendQCls = Class.forName("com.raldevik.nanoagent.appenders.AppendQueueJava");
					Constructor cstr = appendQCls.getConstructor(new Class[] {int.class});
					m_appendQueue = (IAppendQueue)cstr.newInstance(new Object[] {new Integer(m_asyncQueueLength)});
		        }
		        catch (Throwable e) {
		        	System.out.println("Couldn't find class com.raldevik.nanoagent.appenders.AppendQueueJava: "+ObjectUtil.getMessageWithCause(e));
        			throw new ObserverRuntimeException("Couldn't find class com.raldevik.nanoagent.appenders.AppendQueueJava", e);
		        }
	        }

		
		// The no-loss flag is copied once here, so calling setNoLoss after init does not reach the
		// queue.
		m_appendQueue.setNoLoss(m_noLoss);

		Iterator appenders = m_appenders.iterator();
		m_threads = new ArrayList();
		m_workers = new ArrayList();

		int i = 0;

        // Every appender is initialised before any worker starts, so if an appender's init throws
        // no thread is running and the state stays CREATED.
        while(appenders.hasNext()) {
        	((IMessageAppender)appenders.next()).init();
        }
        appenders = m_appenders.iterator();

        // One worker thread per appender, and every worker reads from the same queue.
        while(appenders.hasNext()) {
        	IMessageAppender appender = (IMessageAppender)appenders.next();
            AppenderWorker worker = new AppenderWorker();
            m_workers.add(worker);
            Thread workerThread = new Thread(worker, "AppenderWorker"+(i++));
            workerThread.setPriority(6);
            // Daemon threads, so pending workers do not keep the JVM alive.
            workerThread.setDaemon(true);
            workerThread.start();
            m_threads.add(workerThread);
        }

		// Workers loop until DESTROYED, so they may already run before this line marks INITED.
		m_currentState = LifecycleState.INITED;
	}

	/**
	 * Appends the message to the queue on an asynchronous basis. The
	 * message is appended to the queue, the append then returns.
	 */
	public void append(DataHolder data) throws AppendException {
		verifyState(LifecycleState.INITED);
		String entryType = (String)data.getPropertyValue("ap:entryType");
		// Only REQUEST and ONEWAY entries without an id get one, and before queuing.
		// MessageAppenderBase then finds the id and keeps it.
		if(((entryType != null) && ((entryType.equals("REQUEST")) || (entryType.equals("ONEWAY")))) && (!requestIdExists(data))) {
			storeRequestId(data, generateRequestId());
		} 
		try {
			// Interruption while queuing, or any other queue failure, reaches the caller as an
			// AppendException.
			m_appendQueue.logIt(data);
		} catch (Exception ie) {
			throw new AppendException(ie);
		}
	}

	private void storeRequestId(DataHolder data, String requestId) {
		data.addProperty("ap:requestID", requestId);
	}

	private boolean requestIdExists(DataHolder data) {
		return (data.getPropertyValue("ap:requestID") != null);
	}

	/**
	 * Stops the appender worker threads and destroys the queue.
	 * If the instance is being shared (i.e m_shared is TRUE) nothing
	 * is stopped or destroyed.
	 */
	public void destroy() {
		// A shared instance stays INITED here, so a later shutdown can still destroy it.
		verifyState(LifecycleState.INITED);
		if (!m_shared) {
		    // Stopping looks like this:
            // 1 set the stop flag on all workers
            // 2 interrupt the workers that are still running after a short join;
            //   this breaks them out of the queue read if they are in it.

			// Stop the worker threads
            for(int i=0; i < m_workers.size(); i++) {
                AppenderWorker worker = (AppenderWorker)m_workers.get(i);
                // The flag is checked only at the top of the worker loop. A worker blocked in
                // readNext does not see it, hence the join and interrupt below.
                worker.stop();
            }

			for(int i=0; i < m_threads.size(); i++) {
                Thread thread = (Thread)m_threads.get(i);

                try {
                    // This waits at most 100 ms per thread before the thread is interrupted.
                    thread.join(100);
                }
                catch(InterruptedException e) {
                    // ignore and interrupt it
                }

                if (thread.isAlive()) {
                    thread.interrupt();
                    try {
                        // Wait for any append in progress to finish before the appenders are destroyed.
                        thread.join();
                    }
                    catch(InterruptedException e) {
                        // ignore
                    }
                }
            }

			Iterator appenders = m_appenders.iterator();
			while(appenders.hasNext()) {
				IMessageAppender appender = (IMessageAppender)appenders.next();
				appender.destroy();
			}

			// Setting DESTROYED also ends the loop of any worker that is still alive.
			m_currentState = LifecycleState.DESTROYED;

			m_appenders.clear();

			// Close the queue
			logger.info("Closing appender queue");
    		m_appendQueue = null;
		}
	}

	public void shutdown() {
		if(m_currentState == LifecycleState.INITED) {
			// Clears the shared flag so that destroy really stops the workers.
			m_shared = false;
			logger.info("Shutting down appender");
			destroy();
		}
	}

	/**
	 * Check's the current state of this instance.
	 * @param state the state to check against
	 * @return True if the current state is the same as specified, false otherwise.
	 */
	public boolean checkState(LifecycleState state) {
		return m_currentState.equals(state);
	}

	private void verifyState(LifecycleState state) {
		if(!m_currentState.equals(state)) {
			throw new IllegalStateException(errors.getTextStrict("invalidState", new LifecycleState[]{m_currentState, state} ));
		}
	}

    private class AppenderWorker implements Runnable {

        /**
         * Guarded by the worker's monitor, both here and in the run loop.
         */
        private boolean m_stop = false;

        public synchronized void stop() {
            m_stop = true;
        }

    	public void run() {
    		int cnt = 0;
    		// Ids are handed out in the order threads first call getThreadId, not in thread-start
    		// order. A worker may therefore use a different appender than its name's number
    		// suggests, but while only workers call it each gets a distinct index.
    		int id = getThreadId();

            if (logger.isLoggable(Level.FINE)) {
        		logger.log(Level.FINE, "Appender thread started: " + Thread.currentThread().getName());
            }

			// Each worker stays bound to this one appender for its whole life.
			final IMessageAppender appender = (IMessageAppender)m_appenders.get(id);

            while(m_currentState != LifecycleState.DESTROYED) {
                synchronized(this) {
                    if (m_stop) {
                        break;
                    }
                }
				try {
					DataHolder dataHolder = null;
					// Blocks until a message arrives. An interrupt ends the wait with
					// InterruptedException, which stops the worker.
					Object obj = m_appendQueue.readNext(true);
					try {
						dataHolder = (DataHolder)obj;
						// Counts messages taken from the queue, including those whose append then
						// fails.
						cnt++;
						appender.append(dataHolder);
					} catch (AppendException ae) {
						if (logger.isLoggable(Level.FINE)) {
							try {
								logger.log(Level.FINE, "Append failed for message " + new String(dataHolder.getContent().getBytesContent()));
							} catch (MessageException me) {
								logger.log(Level.FINE, "Append failed for message but could not obtain message for debugging", ae);
								logger.log(Level.FINE, "Could not obtain message for debugging due to this exception", me);
							}
						}
					} catch (ClassCastException cce) {
						logger.warning("Obtained an object of an unexpected type from the AppendQueue : " + obj.getClass().getName());
					}
				}
				catch (InterruptedException ex) {
					logger.log(Level.FINE, "Worker thread stopping because of interrupted exception", ex);
					break;
				}
				catch (Throwable ex) {
					if (ex instanceof ThreadDeath) {
						logger.log(Level.WARNING, "Async Appender worker thread " + id + " died due to Thread Death", ex);
						throw (ThreadDeath)ex;
					}
					else {
						logger.log(Level.WARNING, "Async Appender worker thread " + id + " encountered an unhandled exception " + ex.getMessage(), ex);
					}
				}
            }
            if (logger.isLoggable(Level.INFO)) {
           		String trace = MessageFormat.format("Appender thread {0} stopped (queued {1} requests since start)", new Object[] {new Integer(id), new Integer(cnt)});
           		logger.info(trace);
            }
    	}
  	}

  	/* Helper method(s) for create unique request ID */

  	 private synchronized String generateRequestId() {
		StringBuffer buf = new StringBuffer(32);
		long time = System.currentTimeMillis();
		// Within one millisecond the serial counts up. With prefix "4f2a_" at time 1000, the first
		// id is "4f2a_10000" and the next "4f2a_10001". Synchronized so that concurrent appends
		// never share a serial.
		if(time == m_lastIdTime) {
			m_lastIdSerial++;
		}
		else {
				m_lastIdTime = time;
				m_lastIdSerial = 0;
		}

		buf.append(m_prefix);
		buf.append(m_lastIdTime);
		buf.append(m_lastIdSerial);
		return buf.toString();
	}

    // cache a thread local id
    // this is used by the appender worker threads to pick their
    // appender from the appender list.
    private int nextThreadNum = 0;
    private ThreadLocal threadNum = new ThreadLocal() {
         // Synchronized on the ThreadLocal so that two threads can never receive the same number.
         protected synchronized Object initialValue() {
			return new Integer(nextThreadNum++);
         }
    };

    protected int getThreadId() {
        return ((Integer)threadNum.get()).intValue();
    }

    public void flush() {
		if (m_appendQueue != null) {
			m_appendQueue.flush();
		}    	
    }	

    // -------------- Bean access for config ----------------

    public void setShared(boolean s) { m_shared = s; }

    public void setNoLoss(boolean nloss) { m_noLoss = nloss; }
	public boolean getNoLoss() { return m_noLoss; }

    public void setAsyncQueueLength(int queueLength)     { m_asyncQueueLength = queueLength; }
    public int getAsyncQueueLength() { return m_asyncQueueLength ; }

    public void setNumberOfConnections(int numCons) {  m_numberOfConnections = numCons; }
    public int getNumberOfConnections() { return m_numberOfConnections; }

	// end of bean methods
}
