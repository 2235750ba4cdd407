/*
 * Holds the observer worker settings as one lazily created shared object. Defaults are one worker
 * thread, a queue capacity of 20000 and loss mode on. A properties resource found beside the class
 * on the classpath overrides them. The worker reads these values once, when it starts.
 */
package com.raldevik.nanoagent.sdk.impl;

import com.raldevik.nanoagent.bootstrap.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObserverSdkConfig {
	
    protected static final Logger logger = Trace.getLogger(ObserverSdkConfig.class.getName()); //$NON-NLS-1$
	
	private int workerNum = 1;
	
	private int queueCapacity = 20000;
	
	private boolean messageLossMode = true;
	
    private static ObserverSdkConfig inst;
    
    /**
     * Synchronized so that only one object is built; the nested instance() call returns the object
     * just assigned. A load failure is logged, and defaults stay for the fields not yet set.
     */
    public static synchronized ObserverSdkConfig instance() {
    	if (inst == null) {
    		inst = new ObserverSdkConfig();
    		URL cfgFile = inst.getClass().getResource("btmsdk.properties"); //$NON-NLS-1$
    		if (cfgFile != null)
    		    try {
    		        instance().load(cfgFile.toURI());
    		    }catch(Exception r) {		        
    		        logger.log(Level.WARNING, "Load SDK configuration file failed!", r); //$NON-NLS-1$
    		    }
    	}
    	return inst;
    }

	public int getWorkerNum() {
		return workerNum;
	}

	public int getQueueCapacity() {
		return queueCapacity;
	}
	
	public boolean getMessageLossMode() {
		return messageLossMode;
	}

	private void load(URI cfgFile) throws IOException {	    
	    InputStream fis = null;

		try {
			fis = cfgFile.toURL().openStream();
			Properties props = new Properties();
			props.load(fis);
			// A missing key passes null to parseInt, which throws and stops loading; a missing
			// loss-mode value parses as false.
			workerNum = Integer.parseInt(props.getProperty("observer.workerNum")); //$NON-NLS-1$			
			queueCapacity = Integer.parseInt(props.getProperty("observer.queueCapacity")); //$NON-NLS-1$
			messageLossMode = Boolean.parseBoolean(props.getProperty("observer.messageLossMode")); //$NON-NLS-1$
		} finally {
			if (fis != null)
				fis.close();
		}
	}
	
}
