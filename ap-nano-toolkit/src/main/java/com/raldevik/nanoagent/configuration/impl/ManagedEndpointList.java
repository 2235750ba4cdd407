/*
 * Keeps a list of managed endpoints plus a map from AuthorityFreeURL keys, built from each
 * endpoint's location, to the endpoint, so lookups by location need no list scan. The map is built
 * lazily from the current list, and afterwards the add and remove methods keep it in step. The
 * case flag is fixed when the map is built, and later keys are made with the same flag.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.util.AuthorityFreeURL;
import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ManagedEndpointList extends ManagedEndpointList_Base 
{

    /**
     * URL-keyed index over the list. It is null until it is built by init or
     * getManagedEndpointsByURL, and find builds it when it is still null.
     */
    private Map m_hashedEPs;
    /**
     * Given to every AuthorityFreeURL key; false until init sets it, so a find before any init
     * builds case-sensitive keys.
     */
    private boolean m_caseInsensitive;
    
    public ManagedEndpointList(Map valuesMap) { super(valuesMap); }
    public ManagedEndpointList() { this( Utilities.emptyMap() ) ; }
    
    /**
     * Replaces the map with an empty one, dropping existing entries; getManagedEndpointsByURL
     * refills it from the list right after.
     */
    public void init(boolean caseInsensitive)
    {
        m_caseInsensitive = caseInsensitive;
        m_hashedEPs = new HashMap();
        
        if (getManagedEndpoint() == null)
        {
            setManagedEndpoint(new TypedList(IManagedEndpoint.class));
        }
    }
    
    /**
     * Once the map exists, the caseInsensitive argument is ignored and the existing map is
     * returned. Endpoints whose locations give equal keys collapse to the last one in list order.
     */
    public Map getManagedEndpointsByURL(boolean caseInsensitive)
    {
        // If the hash has not been initialized, we'll initialize it and create
        // the hash.
        
        if (m_hashedEPs == null)
        {
            init(caseInsensitive);
            
            for (Iterator it = getManagedEndpoint().iterator(); it.hasNext();)
            {
                IManagedEndpoint mep = (IManagedEndpoint) it.next();
                addManagedEndpoint(mep);
            }
        }
        
        return m_hashedEPs;
    }
    
    private void addManagedEndpoint(IManagedEndpoint mep)
    {
        AuthorityFreeURL key = new AuthorityFreeURL(mep.getLocation(), m_caseInsensitive);
        m_hashedEPs.put(key, mep);
    }
    
    /**
     * Before the map is built, the new endpoint goes only into the list; the later build picks it
     * up from there.
     */
    public IManagedEndpoint addManagedEndpoint(String epLoc)
    {
        IManagedEndpoint mep = new ManagedEndpoint();
        mep.setLocation(epLoc);
        
        // If the hashed map has already been created for this list, we'll
        // add this endpoint into it.
        if (m_hashedEPs != null) 
        {
            addManagedEndpoint(mep);
        }
        
        TypedList mepList = getManagedEndpoint();
        if (mepList == null)
        {
            mepList = new TypedList(ManagedEndpoint.class);
            setManagedEndpoint(mepList);
        }
        
        mepList.add(mep);
        
        return mep;
    }
    
    public boolean removeManagedEndpoint(String epLoc)
    {
        // findManagedEndpoint builds the map when needed, so m_hashedEPs is non-null for the
        // remove below.
        IManagedEndpoint toRemove = findManagedEndpoint(epLoc);
        if (toRemove != null)
        {
            m_hashedEPs.remove(new AuthorityFreeURL(toRemove.getLocation(), m_caseInsensitive));
            return getManagedEndpoint().remove(toRemove);
        }
        return false;
    }
    
    public IManagedEndpoint findManagedEndpoint(String epLoc)
    {
        if (m_hashedEPs == null)
        {
            getManagedEndpointsByURL(m_caseInsensitive);
        }
        // Equality of locations is decided by AuthorityFreeURL with the current flag; a location
        // not present returns null.
        AuthorityFreeURL key = new AuthorityFreeURL(epLoc, m_caseInsensitive);
        
        return (IManagedEndpoint)m_hashedEPs.get(key);
    }
}
