package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.configuration.AppenderContainerFactory;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Implementation of Discovery that delegates to the combinator and appender container.
 */
public abstract class DiscoveryBase implements IDiscovery {

    protected List appenders = new ArrayList();
    protected Combinator combinator = null;
    protected IAppenderContainer appenderContainer = null;
    protected List filters = new ArrayList();
    protected List preprocessors = new ArrayList();
    // The attributes that have TTL values.
    private long minTtl;
    private long ttlIncrement;
    private long maxTtl;
    private boolean publishWsdlAsUrlFlag;
    
    private LifecycleState currentState = LifecycleState.CREATED;

    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /** Initialize the base class variables.
     *
     *  @param combinator the combinator to use.
     *  @param appenders  The appenders to use.
     *  @param filters The filters to use.
     */
    protected DiscoveryBase(Combinator combinator, List appenders, List filters, List preprocessors, long minTtl, long ttlIncrement, long maxTtl, boolean publishWsdlAsUrl) {

        //Server must specify a combinator
        if (null == combinator) {
            throw new IllegalArgumentException("Argument passed is null, combinator");
        }

        if (null == appenders) {
            throw new IllegalArgumentException("Argument passed is null, appenders");
        }

        this.combinator = combinator;
        this.appenders.addAll(appenders);
        if(filters != null)
            this.filters.addAll(filters);
        if(preprocessors != null)
            this.preprocessors.addAll(preprocessors);

        Map properties = new HashMap();
        // The container is built from the caller's appender list, not the copy held in
        // this.appenders.
        properties.put("APPENDER_ELEMENT", appenders);
        this.appenderContainer = AppenderContainerFactory.getFactory().createAppenderContainer("OBJECT", combinator, properties);
        
        this.minTtl = minTtl;
        this.ttlIncrement = ttlIncrement;
        this.maxTtl = maxTtl;
        this.publishWsdlAsUrlFlag = publishWsdlAsUrl;
    }

    /** 
     * Initialize this class. The state must be CREATED prior to this call.
     * State is INITED after this call.
     */
    public void init() throws InitializationException {
        // The state advances only after initInternal returns. If it throws, the state stays
        // CREATED and init may be called again.
        verifyState(LifecycleState.CREATED);        
        initInternal();
        currentState = LifecycleState.INITED;
    }

    /**
     * Abstract method that should be implemented by subclasses to do 
     * whatever actions are needed for initialization.
     * @throws InitializationException
     */
    protected abstract void initInternal() throws InitializationException;

    /** 
     * Destroy this class. Call shutdown instead unless specific types of 
     * pooling are needed. State must be INITED prior to this call.
     * State is DESTROYED after this call.
     */
    public void destroy() {
        // If destroyInternal throws, the state stays INITED.
        verifyState(LifecycleState.INITED);
        destroyInternal();
        currentState = LifecycleState.DESTROYED;
    }

    /**
     * Abstract method that should be implemented by subclasses to do 
     * whatever actions are needed for destruction.
     */
    protected abstract void destroyInternal();
    
    /**
     * Shuts down the appenders and initialization. If state is 
     * INITED, then destroy will be called. The appender container 
     * is shut down in any case.
     */
    public void shutdown() {
        
        // This is safe to call in any state. destroy runs only from INITED, while the appender
        // container is shut down every time.
        if (currentState == LifecycleState.INITED) {
            destroy();
        }
        // Call this regardless of state
        appenderContainer.shutdown();
    }
    
    public boolean checkState(LifecycleState state) {
        return currentState.equals(state);
    }
    
    private void verifyState(LifecycleState state) {
        if (!currentState.equals(state)) {
            throw new IllegalStateException(
                    errors.getTextStrict("invalidState", 
                            new LifecycleState[] 
                                    { currentState, state }));
                               
        }
    }

    public List getAppenders()  {
        // Returns the container's appenders, not the list copied in the constructor.
        return appenderContainer.getAppenders();
    }
    
    public Combinator getCombinator(){
        return combinator;
    }
    public List getFilters(){
        // A copy is returned so callers cannot change the configured filters.
        return new ArrayList(filters);
    }
    public List getPreprocessors(){
        return new ArrayList(preprocessors);
    }
    public long getMinTtl() {
        return minTtl;
    }
    public long getTtlIncrement() {
        return ttlIncrement;
    }
    public long getMaxTtl() {
        return maxTtl;
    }
    public boolean publishWsdlAsUrl() {
        return publishWsdlAsUrlFlag;
    }
}
