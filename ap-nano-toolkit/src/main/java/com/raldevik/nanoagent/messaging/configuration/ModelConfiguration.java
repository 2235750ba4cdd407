package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.configuration.IManagedEndpointList;
import com.raldevik.nanoagent.configuration.INanoAgentConfigurations;
import com.raldevik.nanoagent.configuration.IObservedContainer;
import com.raldevik.nanoagent.configuration.Model;
import com.raldevik.nanoagent.configuration.impl.EndpointOperation;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.configuration.impl.NanoAgentConfiguration;
import com.raldevik.nanoagent.configuration.impl.NanoAgentConfigurations;
import com.raldevik.nanoagent.configuration.impl.OperationFlow;
import com.raldevik.nanoagent.configuration.manager.SOAManager;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;
import com.raldevik.util.nanoagent.Traces;
import com.raldevik.util.soa.utils.Deserializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Builds a tree of mode settings from the configuration XML. Each query starts at the most
 * specific node it can find and falls back to broader levels: flow or operation, then endpoint,
 * then genre, then global.
 */
public class ModelConfiguration implements IModelConfiguration {
    protected final static Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG); 
    
    /**
     * Keyed by endpoint location across all genres. If the same location appears in two genres,
     * one entry overwrites the other, and which one survives depends on HashMap iteration order in
     * the second pass.
     */
    private Map /*MEndpoint*/    m_endpointMap; 
    private MTarget              m_global;            
    private MTarget              m_externalContainer; // This is for the external_container configuration
    private Map /*MGenre*/       m_genres = new HashMap();
    /**
     * Keyed by genre name and holding the raw managed endpoint lists. It is filled in the first
     * pass and turned into MEndpoint nodes in the second pass, once every genre node exists.
     */
    private Map /*TypeList*/     m_endpointLists  = new HashMap();
    /**
     * 0 means the configuration had no version and uses the legacy per-flag mode attributes.
     */
    private int m_modelVersion;
    
    public ModelConfiguration(Element rootConfig) {
        m_endpointMap = new HashMap();
        parseConfiguration(rootConfig);
    }
    
    /*
     * This is an abstract class used to model a node in the Genre tree.
     * 
     * Inheritance scheme goes like this:
     *      Global -> Genre -> Endpoint -> Operation.
     *      
     */
    private static abstract class MTarget {
        MTarget parent;
        
        long m_modes;
        String m_name = null;
        
        
        MTarget(MTarget parent, long modes, String name) {
            this.parent = parent;
            m_modes = modes;
            m_name = name;
        }

        MTarget(MTarget parent, long modes) {
            this(parent, modes, "");
        }
        
        /**
         * A zero m_modes means nothing is set at this level, so the answer comes wholly from the
         * parent. An explicit "on" returns true and an explicit "off" returns false without asking
         * the parent. A mode left unset up to the root yields false.
         */
        boolean hasModeOn(int mode) {
            if (m_modes != 0L) { // lazy inheritance
                if (Model.hasModeOn(m_modes,mode))
                    return true;
                if (Model.hasModeOff(m_modes,mode))
                    return false;
            }
            
            if (parent != null)
                return parent.hasModeOn(mode);
            return false;
        }
        
        void dump(Traces.BufferTrace bt) {
            bt
                .out(" [" + Long.toHexString(m_modes)+"] = ")
                .out(Model.modeToString(m_modes))
                .outn("  {self: " 
                    + Integer.toHexString(this.hashCode()) 
                    + " - parent: " 
                    + (parent == null ? "null" : Integer.toHexString(parent.hashCode()))
                    +(parent != null && !StringUtil.isEmpty(parent.m_name) ? (" -> " + parent.m_name) : "")
                    +"}");
        }
    }
    
    /*
     * Used to model the modes of an outbound flow of an operation.
     * Unset values are inherited from the endpoint.
     * 
     */
    private static class MFlow extends MTarget {
        MFlow(MTarget parent, long modes) {
            super(parent, modes);
        }
    }
    
    /*
     * Used to model an Operation.
     * The values are inherited from Endpoint 
     * 
     */
    private static class MOperation extends MTarget {
        String id;
        Map /*MFlow*/ m_flows = new HashMap();   
        
        MOperation(MTarget parent, String id, long modes) {
            super(parent, modes);
            this.id = id;
        }
    }
    
    /*
     * Used to model an Endpoint.
     * The values are inherited from Genre 
     * 
     */
    private static class MEndpoint extends MTarget {
        Map /*MOperation*/ m_operations = new HashMap();   
        
        MEndpoint(MTarget parent, long modes) {
            super(parent, modes);
        }
    }

    /*
     * Used to model a Genre.
     * The values are inherited from Global
     * 
     */
    private static class MGenre extends MTarget {
        MGenre(MTarget parent, long modes, String name) {
            super(parent, modes, name);
        }
    }

    /*
     * Used to model the Global root Configuration setting.
     * This is the top most parent.
     * 
     */
    private static class MRootConfig extends MTarget {
        MRootConfig(long modes) {
            super(null, modes, "root");
        }
    }

    private void parseConfiguration(Element genreConfigRoot) {

        INanoAgentConfigurations agentConfiguration = new NanoAgentConfigurations();
        SOAManager            manager = new SOAManager();
        Deserializer          deser   = manager.getDeserializer();

        /* Walk the XML tree */
        agentConfiguration.deserialize(deser, genreConfigRoot, null);

        // Must be set before the genre loop, because it selects the legacy conversion for both
        // genres and endpoints.
        m_modelVersion = 0;
        if (agentConfiguration.getVersion() != null) { // if this is null then we are working with old configuration.
            m_modelVersion = agentConfiguration.getVersion().intValue();
        }
        
        // Initialize the global here.
        m_global = new MRootConfig(Model.modeAttributeToBinaryMode(agentConfiguration.getMode()));                                 
        
        List nacs = agentConfiguration.getNanoAgentConfiguration();
        for (int genreIdx = 0; genreIdx < nacs.size(); genreIdx++) {
            NanoAgentConfiguration nac = (NanoAgentConfiguration) nacs.get(genreIdx);
            
            String genreName = nac.getName();
            
            String modesValue;
            if (m_modelVersion == 0) {
                modesValue = Model.convertGenreLegacyModes( nac.getDiscoveryMode(),
                                                            nac.getManagementRequested(),
                                                            nac.getStartupMode());
            } else {
                modesValue = nac.getMode();
            }
                
            // A repeated genre name replaces the earlier genre node and its endpoint list.
            MGenre mGenre = new MGenre(m_global, Model.modeAttributeToBinaryMode(modesValue), genreName);            
            m_genres.put(genreName, mGenre);
        
            IManagedEndpointList mepl = nac.getManagedEndpoints();
            if (mepl != null) {
                TypedList meps = mepl.getManagedEndpoint();
                if (meps != null) {
                    m_endpointLists.put(genreName, meps);
                }
            }
        }
        
        
        // now get the external_container endpoints
        m_externalContainer = null;
        // Only the first observed container, and only its first managed endpoint list, are read.
        if (agentConfiguration.getObservedContainers() != null &&
            agentConfiguration.getObservedContainers().getObservedContainer() != null &&
            agentConfiguration.getObservedContainers().getObservedContainer().get(0) != null) {
            IObservedContainer oc = 
                (IObservedContainer)agentConfiguration.getObservedContainers().getObservedContainer().get(0);
            String genreName = "_external_container_";
            
            // This genre has no parent and no modes, and it is not added to m_genres. Its
            // endpoints therefore get a null parent in the second pass. The inbound and endpoint
            // lookups treat such endpoints as absent, but the outbound lookup still finds them.
            m_externalContainer = new MGenre(null, 0L, genreName);            

            TypedList mepLists = oc.getManagedEndpoints();
            if (mepLists != null) {
                IManagedEndpointList mepl = (IManagedEndpointList)mepLists.get(0); 
                TypedList meps = mepl.getManagedEndpoint();
                if (meps != null) { 
                    m_endpointLists.put(genreName, meps);
                }
            }
        }
        

        // Runs after all genres are created so each endpoint can link to its genre node. A genre
        // name missing from m_genres gives its endpoints a null parent.
        for (Iterator iterator = m_endpointLists.keySet().iterator(); iterator.hasNext();) {
            String genreName = (String) iterator.next();
              
            TypedList meps = (TypedList)m_endpointLists.get(genreName);
            MGenre mGenre = (MGenre)m_genres.get(genreName);
            
            for (int ii = 0; ii < meps.size(); ii++) {
                ManagedEndpoint mep = (ManagedEndpoint) meps.get(ii);
                
                String location = mep.getLocation();
                
                String modesValue;
                if (m_modelVersion == 0) {
                    modesValue = Model.convertEndpointLegacyModes(  
                                    mep.getDependencyMode(),
                                    mep.getMeasurementMode(),
                                    mep.getMessageMode());                 
                } else {
                    modesValue = mep.getMode(); 
                }

                MEndpoint mEndpoint = new MEndpoint(mGenre, Model.modeAttributeToBinaryMode(modesValue));            
                m_endpointMap.put(location, mEndpoint);
                
                // Legacy (version 0) configurations have no operations.
                if (m_modelVersion != 0) {  // legacy (version 0) configurations have no operations
                    TypedList operations = mep.getOperation();           
                    for( int jj = 0; jj < operations.size(); jj++) {
                        EndpointOperation endpointOperation = (EndpointOperation)operations.get(jj);
                        String id = endpointOperation.getId();
                        long opModes = Model.modeAttributeToBinaryMode(endpointOperation.getMode());
                        String name = endpointOperation.getName();
                        MOperation dOp = new MOperation(mEndpoint, id, opModes);
                        // Operations are keyed by name, while flows are later matched against the
                        // outbound operation's id, so both values matter.
                        mEndpoint.m_operations.put(name, dOp);            
    
                        TypedList flowList = endpointOperation.getFlow();
                        for (int kk = 0; kk < flowList.size(); kk++) {
                            OperationFlow operationFlow = (OperationFlow)flowList.get(kk);
                            long fmodes = Model.modeAttributeToBinaryMode(operationFlow.getMode());
                            String ref = operationFlow.getRef();
                            // The flow's parent is the endpoint, not the operation. A mode unset
                            // on the flow skips the operation's setting and inherits from the
                            // endpoint.
                            MFlow dFlow = new MFlow(mEndpoint, fmodes);
                            dOp.m_flows.put(ref, dFlow);            
                        }
                    }
                }
            }
        }
    }
    
     /**
     * Returns true if the global level is bearing the mode.
     * 
     * @param mode    mode to check
     * @return true if the global level is bearing the mode.
     */
    public boolean hasGlobalMode(int mode) {
        return m_global.hasModeOn(mode);
    }
    
    /**
     * Returns true if the specified genre is bearing the mode.
     * 
     * @param genre   genre to check
     * @param mode    mode to check
     * @return true if the specified genre is bearing the mode.
     */
    public boolean hasGenreMode(String genre, int mode) {
        boolean result = false;
        
        // An unknown genre falls back to the global setting instead of returning false.
        Object genreNode = m_genres.get(genre);
        if (genreNode != null) {
            result = ((MTarget)genreNode).hasModeOn(mode);
        } else {
            result =  hasGlobalMode(mode);
        }
        
        return result;
    }
    
    /**
     * Returns true if the specified endpoint is bearing the mode.
     * 
     * @param genre    genre where the endpoint belongs to 
     * @param endpoint endpoint to check
     * @param mode     mode to check
     * @return true if the specified endpoint is bearing the mode
     */
    public boolean hasEndpointMode(String genre, String endpoint, int mode) {
        boolean result = false;
        
        // The endpoint is looked up by location alone. The genre argument is used only when the
        // endpoint is not found or has no parent.
        MTarget endpointNode = searchEndpoint(endpoint);
        
        if (endpointNode != null) {
            result = endpointNode.hasModeOn(mode);
        } else {
            result = hasGenreMode(genre, mode);
        }
        
        return result;
    }

    /**
     * Returns true if the specified communication Flow from an external endpoint to the current endpoint is bearing the specified mode 
     * 
     * @param genre     genre where the endpoint belongs to
     * @param endpoint  endpoint attached to the current endpoint of this Flow
     * @param operation operation attached to the current endpoint in the Flow
     * @param mode      mode to check
     * @return true if the specified communication Flow from an external endpoint to the current endpoint is bearing the mode
     */
    public boolean hasInboundFlowMode(String genre, String endpoint, String operation, int mode) {
        boolean result = false;
        
        // Tries the exact operation first, then the "*" operation of the same endpoint.
        MOperation inMOperation = searchInboundEndpointOperation(endpoint, operation, true);        

        if (inMOperation != null) {
            result = inMOperation.hasModeOn(mode);
        } else {
            result =  hasEndpointMode(genre, endpoint, mode);
        }
        
        return result;
    }
    
    /**
     * Returns true if the specified communication Flow from the current endpoint to an external endpoint is bearing the specified mode 
     * 
     * @param genre         genre where the current endpoint belongs to
     * @param inEndpoint    inbound endpoint
     * @param inOperation   inbound operation
     * @param outEndpoint   outbound endpoint attached to the current endpoint of this Flow
     * @param outOperation  outbound operation attached to the current endpoint in the Flow
     * @param mode          mode to check
     * @return true if the specified communication Flow from the current endpoint to an external endpoint is bearing the specified mode
     */
    public boolean hasOuboundFlowMode(String genre, String inEndpoint, String inOperation, String outEndpoint, String outOperation, int mode) {
        boolean result = false;
    
        MOperation outMOperation;
        MOperation parentOp = null;
        boolean searchAllOps = false;
        boolean loop = true;
        
        // Runs exactly twice, first with the exact inbound operation and then with the "*"
        // operation. If inOperation is itself "*", both passes do the same lookup.
        do {
            MOperation inMOperation = searchInboundEndpointOperation(inEndpoint, searchAllOps ? "*" : inOperation, false);        
            
            if (inMOperation != null) {
                
                // Flow candidates are tried in a fixed order, and the first flow found decides:
                // (outEndpoint, outOperation), (outEndpoint, "*"), ("_ANONYMOUS_EP",
                // outOperation), ("_ANONYMOUS_EP", "*"). Flows are keyed by the outbound
                // operation's id.
                outMOperation = searchOutboundEndpointOperation(outEndpoint, outOperation);
                if (outMOperation != null) {
                    Object flowNode = inMOperation.m_flows.get(outMOperation.id);
                    if (flowNode != null) {
                        return ((MTarget)flowNode).hasModeOn(mode);
                    }
                }
                
                outMOperation = searchOutboundEndpointOperation(outEndpoint, "*");
                if (outMOperation != null) {
                    Object flowNode = inMOperation.m_flows.get(outMOperation.id);
                    if (flowNode != null) {
                        return ((MTarget)flowNode).hasModeOn(mode);
                    }
                }
        
                outMOperation = searchOutboundEndpointOperation("_ANONYMOUS_EP", outOperation);
                if (outMOperation != null) {
                    Object flowNode = inMOperation.m_flows.get(outMOperation.id);
                    if (flowNode != null) {
                        return ((MTarget)flowNode).hasModeOn(mode);
                    }
                }
        
                outMOperation = searchOutboundEndpointOperation("_ANONYMOUS_EP", "*");
                if (outMOperation != null) {
                    Object flowNode = inMOperation.m_flows.get(outMOperation.id);
                    if (flowNode != null) {
                        return ((MTarget)flowNode).hasModeOn(mode);
                    }
                }
                
                // remember the first matching inbound operation as fallback
                if (inMOperation != null && parentOp == null) {
                    parentOp = inMOperation;
                }
            }
            
            if (searchAllOps)
                loop = false;
            
            searchAllOps = true;
        } while (loop);
                
        // If no flow matched, the inbound operation's own modes decide. If there was no inbound
        // operation, the endpoint, genre and global levels decide in turn.
        if (parentOp != null) {
            return parentOp.hasModeOn(mode);
        } else {
            return hasEndpointMode(genre, inEndpoint, mode);
        }
    }
    
    public int getVersion()
    {
        return m_modelVersion;
    }
    
    /**
     * Endpoints without a parent, such as those under the external container, are reported as not
     * found.
     */
    private MEndpoint searchEndpoint(String endpoint) {
        Object endpointNode = m_endpointMap.get(endpoint);
        if (endpointNode != null && ((MTarget)endpointNode).parent != null) {
            return (MEndpoint)endpointNode;
        }
        return null;
    }

    /**
     * Applies the same parent check as searchEndpoint. With matchAllOps false, only the exact
     * operation key is tried.
     */
    private MOperation searchInboundEndpointOperation(String endpoint, String operation, boolean matchAllOps) {
        MOperation mOperation = null;
        
        Object endpointNode = m_endpointMap.get(endpoint);
        if (endpointNode != null && ((MTarget)endpointNode).parent != null) {
            MEndpoint mEndpoint = (MEndpoint)endpointNode;
            Object operationNode = mEndpoint.m_operations.get(operation);
            if (operationNode != null) {
                mOperation = (MOperation)operationNode;
            } else if (matchAllOps) {
                operationNode = mEndpoint.m_operations.get("*");
                if (operationNode != null) {
                    mOperation = (MOperation)operationNode;
                }
            }
        }
        
        return mOperation;
    }

    /**
     * Unlike the inbound lookup, this does not check the parent, so external container endpoints
     * can match as outbound targets.
     */
    private MOperation searchOutboundEndpointOperation(String endpoint, String operation) {
        MOperation mOperation = null;
        
        Object endpointNode = m_endpointMap.get(endpoint);
        if (endpointNode != null) {
            MEndpoint mEndpoint = (MEndpoint)endpointNode;
            Object operationNode = mEndpoint.m_operations.get(operation);
            if (operationNode != null) {
                mOperation = (MOperation)operationNode;
            }
        }
        
        return mOperation;
    }

    /**
     * Genres, endpoints, operations and flows are listed in HashMap order, not configuration
     * order. The external container genre is not listed, but its endpoints are.
     */
    public String dump() {
        Traces.BufferTrace bt = new Traces.BufferTrace();
        try {
            bt.outn("Model version: " + m_modelVersion);
            //
            // Dump global settings
            //
            bt
                .out("Global settings: ");
            m_global.dump(bt);
    
            //
            // Dump the list of genre
            //
            bt.outn("List of genres:");
            
            Set keys = m_genres.keySet();
            
            bt.indent(true);
            for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
                String genreName = (String) iterator.next();
            
                MGenre mGenre = (MGenre)m_genres.get(genreName);
                
                bt.out(genreName);
                mGenre.dump(bt);
            }
            bt.indent(false);
            
            //
            // Dump the list of endpoints
            //
            bt.outn("List of endpoints:");
            
            keys = m_endpointMap.keySet();
            bt.indent(true);            
            for(Iterator it1 = keys.iterator(); it1.hasNext();) {
                String epName = (String) it1.next();
                
                MEndpoint mEP = (MEndpoint)m_endpointMap.get(epName);
                
                bt.out(epName);
                mEP.dump(bt);
                
                if (mEP.m_operations != null) {
                    Set opKeys = mEP.m_operations.keySet();
                    bt.indent(true);            
                    for(Iterator it2 = opKeys.iterator(); it2.hasNext();) {
                        String opName = (String) it2.next();

                        MOperation mOP = (MOperation)mEP.m_operations.get(opName);
                        
                        // Shows the operation name used as the map key, followed by its id used
                        // for flow matching.
                        bt.out("in:" + opName + "." + mOP.id + " ");
                        mOP.dump(bt);
                        
                        if (mOP.m_flows != null) {
                            Set flowKeys = mOP.m_flows.keySet();
                            bt.indent(true);            
                            for(Iterator it3 = flowKeys.iterator(); it3.hasNext();) {
                                String ref = (String) it3.next();

                                MFlow mFlow = (MFlow)mOP.m_flows.get(ref);
                                
                                bt.out("out:" + ref);
                                mFlow.dump(bt);
                            }                
                            bt.indent(false);
                        }            
                    }
                    bt.indent(false);            
                }            
            }
            bt.indent(false);
                    
        } catch (Exception ee) {
            bt.outn("Could not generate the model trace output:");
            bt.outn(StackTrace.getStackTrace(ee));
        }
        
        return bt.toString();
    }

}
