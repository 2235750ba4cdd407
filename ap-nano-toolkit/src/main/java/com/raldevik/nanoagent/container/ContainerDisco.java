/*
 * Builds string-keyed discovery maps for the local container, for each probe, or for a container
 * reported from outside. Each map is passed to the configured IDiscovery object's discover method
 * inside a DataHolder with empty UTF-8 content. The constructor canonicalizes the configuration
 * location, caches container information from ContainerInformationFactory and initializes the
 * discovery object. Failures there are only logged, and info may stay null.
 * shouldSendFullDiscovery limits full rounds to one per minimum TTL of the discovery object, and
 * doDiscovery takes that answer to decide whether probe entries follow the container entry.
 * Outside containers are throttled separately, per base address, in nextDiscoTicsMap under this
 * object's lock.
 */
package com.raldevik.nanoagent.container;

import com.raldevik.cdo.EnumImplementationTechnology;
import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.configuration.IObserverVersionInfo;
import com.raldevik.nanoagent.configuration.IProbeVersionInfo;
import com.raldevik.nanoagent.discovery.DiscoveryUtils;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.messaging.configuration.AgentConfiguration;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.version.ObserverVersionHelper;
import com.raldevik.util.RaldeVikBuild;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.ProbeType;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContainerDisco {

    private static Logger logger = Trace.getLogger(Trace.FunctionalArea.CONTAINER);

    private AgentConfigurationBase configuration = null;
    /**
     * Stays null when the container was not ready at construction, because nothing here retries
     * the lookup; createContainerDiscoMap then emits only the entry type.
     */
    ContainerInformation info = null;
    /**
     * Canonicalized configuration location, reported as ap:containerConfigUrl in the local
     * container entry.
     */
    private String location = null;

    /**
     * Earliest wall-clock time, in milliseconds, after which shouldSendFullDiscovery may return
     * true again; the initial zero lets the first call succeed.
     */
    private long nextDiscoTics = 0;
    /**
     * Per-base-address counterpart of nextDiscoTics for outside containers, mapping the base
     * address String to a Long deadline; entries are only added or overwritten, never removed.
     */
    private Map nextDiscoTicsMap = new HashMap();

    public ContainerDisco(AgentConfigurationBase config, String loc) {

        configuration = config;

        try {
            location = UriCanonicalizer.canonicalizeHost(loc);
        }
        catch ( URISyntaxException e ) {
            // Keeps the location string exactly as given when it cannot be parsed as a URI.
            location = loc;
        }
        
        try {
            // The factory caches its instance once built, so every ContainerDisco created after
            // that shares the same object.
            info = ContainerInformationFactory.getInstance();
        }
        catch (ContainerNotReadyException e) {
            logger.log(Level.WARNING,"Could not get a ContainerInformation instance - " + e.getMessage(), e );
        }
        
        try {
            // Initialization failure is logged but not fatal; discover is still called later on
            // the same discovery object.
            config.getDiscoveryObject().init();
        }
        catch ( InitializationException e ) {
            logger.log(Level.WARNING,"Could not initialize container discovery - " + e.getMessage(), e );
        }
    }
    
    public boolean isDiscoveryEnabled() {
        
        // A null configuration counts as disabled, and only Mode.ON enables discovery.
        return (configuration != null && configuration.getStartupMode() == Mode.ON);
    }

    public boolean shouldSendFullDiscovery() {

        IDiscovery dis = configuration.getDiscoveryObject();

        long now = System.currentTimeMillis();
        boolean doDiscovery = false;

        // The unsynchronized test skips the lock in the common case, and the re-check inside the
        // lock lets only one of several racing threads claim a window. Example: with getMinTtl
        // 60000 and a winning call at t=1000, calls up to and including t=61000 return false.
        if (now > nextDiscoTics) {
            synchronized (this) {
                if (now > nextDiscoTics) {
                    nextDiscoTics = now + dis.getMinTtl();
                    doDiscovery = true;
                }
            }
        }
        return doDiscovery;
    }

    public void doDiscovery(boolean fullDiscovery) {
        
        IDiscovery dis = configuration.getDiscoveryObject();

        // The container entry is sent on every call, full or not; a discover failure is only
        // logged and does not stop the probe entries below.
        Map m = createContainerDiscoMap();
        IMessageContent emptytContent = new MessageContentBase(new byte[0], "UTF-8");
        DataHolder dh = new DataHolder(m, emptytContent);

        try {
            dis.discover(dh);
        }
        catch ( Exception e ) {
            logger.log( Level.WARNING, "Error producing container discovery message: " + ObjectUtil.getMessage(e), e );
        }

        //We only need to do observer discovery as part of full discovery
        if (fullDiscovery) {

            // One empty content object is shared by all probe holders in the loop.
            emptytContent = new MessageContentBase(new byte[0], "UTF-8");

            ObserverVersionHelper helper = ObserverVersionHelper.getInstance();
            IProbeVersionInfo[] probeList = helper.getProbeInfo();

            for ( int i = 0; i < probeList.length; i++ ) {

                IProbeVersionInfo probeInfo = probeList[i];
                
                // A probe name that does not resolve to a ProbeType is skipped with a warning and
                // sends no entry.
                ProbeType probeType = ProbeType.getInstance( probeInfo.getName() );
                if ( probeType == null ) {
                    logger.warning( "Could not find probe " + probeInfo.getName() );
                    continue;
                }

                try {
                    // Each probe's own message service supplies the configuration whose discovery
                    // mode and management flag go into that probe's entry.
                    MessageServiceBase probeService = 
                        MessageServiceFactory.getService( probeType.getDefaultEPGenre() );

                    m = createProbeDiscoMap( probeService, probeInfo );
                    DataHolder dh1 = new DataHolder(m, emptytContent);

                    dis.discover(dh1);
                }
                catch ( Exception e ) {
                    // Catching inside the loop keeps one failing probe from suppressing the
                    // entries of the rest.
                    logger.log( Level.WARNING, "Error producing observer discovery message: " + ObjectUtil.getMessage(e), e );
                }
            }
        }
    }


    /**
     * Builds an OBSERVER_DISCOVERY entry that joins the probe's name and description to the shared
     * container base address.
     */
    private Map createProbeDiscoMap( MessageServiceBase service, IProbeVersionInfo probeInfo ) {

        Map m = new HashMap();
        AgentConfigurationBase sConfig = service.getAgentConfiguration();

        m.put( "ap:entryType", "OBSERVER_DISCOVERY" );

        m.put( "ap:observerName", probeInfo.getName() );

        m.put( "ap:observerDescKey", probeInfo.getDescKey() );
        m.put( "ap:observerDescText", probeInfo.getDescriptionText() );
        m.put( "ap:containerBaseAddress", DiscoveryUtils.getBaseAddress(info) );
        
        Mode discoMode = sConfig.getDiscoveryMode();
        // A null discovery mode is reported as "off" rather than leaving the key out.
        m.put( "ap:observerDiscoveryEnabled", (discoMode == null) ? "off" : discoMode.toString() );
        m.put( "ap:observerManagementRequested", String.valueOf(sConfig.getManagementRequested()) );        
        return m;
    }

    /**
     * Builds the CONTAINER_DISCOVERY entry; when info is null the map holds only ap:entryType.
     */
    private Map createContainerDiscoMap() {

        Map m = new HashMap();

        m.put( "ap:entryType", "CONTAINER_DISCOVERY" );

        if (info != null) {

            String baseAddr = DiscoveryUtils.getBaseAddress(info);
            
            // The SSL address takes the unnumbered gateway key, while alternate addresses below
            // get numbered keys in iteration order, so two alternates become
            // ap:containerGatewayLocation1 and ap:containerGatewayLocation2.
            if (info.isSSLEnabled()) {
                m.put( "ap:containerGatewayLocation", info.getSslBaseAddressLocation() );
            }

            m.put( "ap:containerBaseAddress", baseAddr );

            m.put("ap:containerInfoString", info.getFriendlyName());
            m.put("ap:containerVendor", info.getVendor());
            
            m.put("ap:administratorUI", info.getAdministratorUI());

            String containerCaseInsensitive = "false";            
            EnumImplementationTechnology implTech = EnumImplementationTechnology.JAVA;            
            // The runtime platform decides both values: on .NET the container is marked
            // case-insensitive with _NET, otherwise "false" with JAVA.
            if (ObjectUtil.isDotNet()) {
                containerCaseInsensitive = "true";
                implTech = EnumImplementationTechnology._NET;
            }
            
            m.put("ap:containerCaseInsense",containerCaseInsensitive);
            m.put("ap:containerImplTech", implTech.toString() );
            
            Iterator it = info.getAlternateAddresses().iterator();
            int i = 1;
            while (it.hasNext()) {
                String altLocation = (String)it.next();
                m.put( "ap:containerGatewayLocation" + i++, altLocation);
            }

            String host = "unknown";
            String ip = "unknown";

            List infoIPs = info.getListenAddressIps();

            if (infoIPs != null && infoIPs.size() > 0) {

                // Listen IPs reported by the container are joined into one comma-separated string
                // and take priority over DNS resolution below.
                ip = StringUtil.makeString(infoIPs, ",");
            }            

            // The host is parsed from the base address first. DNS is used only when no listen IPs
            // were found, so a failed lookup still reports the parsed host with ip "unknown". A
            // parse failure leaves both as "unknown".
            if (baseAddr != null) {
                try {
                    URI myUri = new URI(baseAddr);
                    host = myUri.getHost();

                    if ("unknown".equals(ip)) {
                        InetAddress inet = InetAddress.getByName(host);
                        ip = inet.getHostAddress();
                    }
                }
                catch (UnknownHostException e) {
                    //ignore, use default "unknown"
                }
                catch (URISyntaxException e) {
                    //ignore, use default "unknown"
                }
            }
            
            m.put("ap:containerHostName", host);
            m.put("ap:containerIpAddr", ip );
            
            // A missing OS system property is reported as "unknown".
            String osName = System.getProperty("os.name") == null ? "unknown" : System.getProperty("os.name");
            String osVersion = System.getProperty("os.version") == null ? "unknown" : System.getProperty("os.version");

            m.put( "ap:containerOsName", osName );
            m.put( "ap:containerOsVersion", osVersion );

            m.put( "ap:containerConfigUrl", location );
            
            // The logical flag, label and configuration name are added only when present, so a
            // consumer must treat a missing key as false or unset.
            if (info.isLogicalContainer()) {
                m.put("ap:containerIsLogical", "true");
            }
            if (!StringUtil.isEmpty(AgentConfiguration.configurationLabel)) {
                m.put("ap:configurationLabel", AgentConfiguration.configurationLabel);
            }
            String configName = configuration.getConfigurationName();
            if (!StringUtil.isEmpty(configName)) {
                m.put("ap:configurationName", configName);
            }
            
            

            ObserverVersionHelper helper = ObserverVersionHelper.getInstance();
            IObserverVersionInfo obsInfo = helper.getObserverInfo();

            // Observer details are added only when the version helper reports observer info. The
            // config URL prefers the live location and falls back to the cache location when that
            // is null.
            if ( obsInfo != null ) {

                m.put( "ap:observerName", obsInfo.getName() );
                m.put( "ap:observerArchive", obsInfo.getFileName() );

                m.put( "ap:observerDescKey", obsInfo.getDescKey() );
                m.put( "ap:observerDescText", obsInfo.getDescriptionText() );

                m.put("ap:observerVersion", "12.1.0.6.0_Mainline");
                m.put( "ap:observerBuildInfo", RaldeVikBuild.getBuildString() );

                String configUrl = Utils.getConfigUrlLocation();
                if ( configUrl == null ) {
                    configUrl = Utils.getConfigCacheLocation();
                }
                m.put( "ap:observerConfigURL", configUrl );
            }

            return m;
        }

        return m;
    }


    public void doExternalContainerDiscovery(MessageServiceBase service, String baseAddr, String containerInfo, String containerVendor,
        String administrationUrl, String technology, String osName, String osVersion, String configUrl) {

        // Uses the caller's service configuration rather than this object's. Here any startup mode
        // other than OFF proceeds, while isDiscoveryEnabled requires ON.
        AgentConfigurationBase config = service.getAgentConfiguration();
        if (config != null && config.getStartupMode() != Mode.OFF) {

            IDiscovery dis = config.getDiscoveryObject();
            boolean fullDiscovery = false;
            
            // Lookup and update happen under one lock, so concurrent reports for the same base
            // address send at most once per TTL window, and different addresses are throttled
            // independently. An address seen for the first time has no entry and always sends.
            synchronized (this) {
                long now = System.currentTimeMillis();
                Long next = (Long)nextDiscoTicsMap.get(baseAddr);
                if (next == null || now > next.longValue()) {
                    fullDiscovery = true;
                    nextDiscoTicsMap.put(baseAddr, new Long(now + dis.getMinTtl()));
                }                
            }
            
            if (fullDiscovery && service != null) {

                Map m = createExternalContainerDiscoMap(baseAddr, containerInfo, containerVendor, administrationUrl, 
                    technology, osName, osVersion, configUrl );

                IMessageContent emptytContent = new MessageContentBase(new byte[0], "UTF-8");
                DataHolder dh = new DataHolder(m, emptytContent);

                try {
                    dis.discover(dh);
                }
                catch ( Exception e ) {
                    // A discover failure is logged and the deadline already stored stays, so the
                    // next attempt for this address waits for the TTL.
                    logger.log( Level.WARNING, "Error producing observer discovery message: " + ObjectUtil.getMessage(e), e );
                }
            }
        }
     }

    /**
     * Builds a CONTAINER_DISCOVERY entry from values supplied by the caller. Empty optional values
     * are left out instead of being sent as empty strings.
     */
    private Map createExternalContainerDiscoMap(String baseAddr, String containerInfo, String containerVendor,
        String administrationUrl, String technology, String osName, String osVersion, String configUrl) {

        Map m = new HashMap();

        m.put( "ap:entryType", "CONTAINER_DISCOVERY" );

        m.put( "ap:containerBaseAddress", baseAddr );
        if (!StringUtil.isEmpty(containerInfo)) {
            m.put("ap:containerInfoString", containerInfo);
        }
        if (!StringUtil.isEmpty(containerVendor)) {
            m.put("ap:containerVendor", containerVendor);
        }
        
        m.put("ap:administratorUI", administrationUrl);

        EnumImplementationTechnology implTech = null;
        // A technology name is resolved through EnumImplementationTechnology.getInstance, and a
        // missing one falls back to UNKNOWN.
        if (!StringUtil.isEmpty(technology)) {
            implTech = EnumImplementationTechnology.getInstance(technology);
        }
        else {
            implTech = EnumImplementationTechnology.UNKNOWN;
        }            
        m.put("ap:containerImplTech", implTech.toString() );


        String host = "unknown";
        String ip = "unknown";

        if (baseAddr != null) {
            try {
                URI myUri = new URI(baseAddr);
                host = myUri.getHost();

                // ip is still "unknown" at this point, so the parsed host is resolved whenever the
                // base address parses.
                if ("unknown".equals(ip)) {
                    InetAddress inet = InetAddress.getByName(host);
                    ip = inet.getHostAddress();
                }
            }
            catch (UnknownHostException e) {
                //ignore, use default "unknown"
            }
            catch (URISyntaxException e) {
                //ignore, use default "unknown"
            }
        }
        
        m.put("ap:containerHostName", host);
        m.put("ap:containerIpAddr", ip );
        
        if (!StringUtil.isEmpty(osName)) {
            m.put( "ap:containerOsName", osName );
        }
        if (!StringUtil.isEmpty(osVersion)) {
            m.put( "ap:containerOsVersion", osVersion );
        }
        if (!StringUtil.isEmpty(configUrl)) {
            m.put( "ap:containerConfigUrl", configUrl );
        }

        // Observer fields match those of the local container entry, with the same fallback from
        // live to cached config location.
        ObserverVersionHelper helper = ObserverVersionHelper.getInstance();
        IObserverVersionInfo obsInfo = helper.getObserverInfo();

        if ( obsInfo != null ) {

            m.put( "ap:observerName", obsInfo.getName() );
            m.put( "ap:observerArchive", obsInfo.getFileName() );

            m.put( "ap:observerDescKey", obsInfo.getDescKey() );
            m.put( "ap:observerDescText", obsInfo.getDescriptionText() );

            m.put("ap:observerVersion", "12.1.0.6.0_Mainline");
            m.put( "ap:observerBuildInfo", RaldeVikBuild.getBuildString() );

            String obsConfigUrl = Utils.getConfigUrlLocation();
            if ( obsConfigUrl == null ) {
                obsConfigUrl = Utils.getConfigCacheLocation();
            }
            m.put( "ap:observerConfigURL", obsConfigUrl );
        }

        return m;
    }    
}
