/*
 * Keeps one working appender out of a list: the first one that initialises. Failed appenders
 * before it are removed, and later ones are left untouched. For example, with [A, B, C] where A's
 * init throws, A is removed, B becomes the appender, C is never initialised, and the list ends as
 * [B]. Appends go only to that appender, and destroy reaches only what is left in the list.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class MtoAppenderContainer extends AppenderContainerBase {

	private IMessageAppender initedAppender = null;
	
	public MtoAppenderContainer(List appenders) {
		super(appenders);
	}
	
	/**
	 * Appender initialisation.
	 * MTO deals with only one appender (initedAppender here): the first
	 * one that initialises; the ones that fail before it are removed.
	 * All init() and destroy() are done within the container.
	 */
	protected void initInternal() throws InitializationException {
		Iterator itr = appenders.iterator();
		while(itr.hasNext()) {
			IMessageAppender appender = (IMessageAppender)itr.next();
			try {
				// An appender that is already INITED is taken as it is instead of being
				// initialised a second time.
				if(!appender.checkState(LifecycleState.INITED)) {
					appender.init();
				}
				// this one works; use it.
				initedAppender = appender;
			}
			catch(Exception ex) {
				String mesg = "Error in initializing appender " + appender.getClass().getName();
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, mesg, ex);
				}
				itr.remove();
				continue;
			}
			break;
		}

		// Reached with no appender when the list is empty or every init failed.
		if(initedAppender == null) {
			String mesg = "Error in initializing appenders for " + getClass().getName();
			logger.log(Level.SEVERE, mesg);
			throw new InitializationException(mesg);
		}

		appenders.clear();
		appenders.add(initedAppender);
	}
	
	protected void appendInternal(DataHolder data) throws AppendException {
		if(initedAppender != null) {
			try {
				initedAppender.append(data);
			}
			catch(AppendException ae) {
				// Rethrown unchanged so it is not wrapped by the generic catch below.
				throw ae;
			}
			catch(Exception ex) {
				throw new AppendException(errors.getTextStrict("appender-exception", initedAppender.getClass().getName()), ex);
			}

		}
	}		

	protected void destroyInternal() {
		Iterator itr = appenders.iterator();
		while(itr.hasNext()) {
			IMessageAppender appender = (IMessageAppender)itr.next();
			// In the shown implementations, destroy on an appender that is not INITED throws
			// IllegalStateException, so such appenders are skipped.
			if(appender.checkState(LifecycleState.INITED)) {
				try {
					appender.destroy();
				}
				catch(Exception ex) {
					String mesg = "Error in destroying appender " + appender.getClass().getName();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, mesg, ex);
					}
				}
			}
		}
	}
	
}
