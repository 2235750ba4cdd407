/*
 * Provides static helpers that find or create observed containers inside a configurations object,
 * switch endpoint modes on and off, and convert configurations to and from XML. Containers hold
 * managed-endpoint lists, and each list is keyed by a genre. findManagedEndpointsForGenre is the
 * shared step that maps a container and an observer-configuration name to that container's list.
 * The management methods first use matchSwTypeToObserverName to choose the observer configuration
 * for an endpoint software type, then work on that genre's list. The mutating methods change the
 * passed configuration in place and, on success, return the same object.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.cdo.EnumEndpointSoftwareType;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpointList;
import com.raldevik.nanoagent.configuration.impl.NanoAgentConfigurations;
import com.raldevik.nanoagent.configuration.impl.ObservedContainer;
import com.raldevik.nanoagent.configuration.impl.ObservedContainerList;
import com.raldevik.nanoagent.configuration.manager.SOAManager;
import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static utility methods for working with Nano Agent configurations.
 */
public final class Utils
{


    //
    // static methods
    //


    private Utils() { }


    /**
     * Walks the containers in list order and returns the first one whose uuid equals uuid or whose
     * base address equals ctrLoc. Each container is checked by uuid before address, so an earlier
     * container that matches by address wins over a later one that matches by uuid. Returns null
     * when the configuration has no container list or nothing matches.
     */
    public static IObservedContainer findObservedContainer(
                                         INanoAgentConfigurations config,
                                         String                   ctrLoc,
                                         String                   uuid)
                                         throws IOException, SAXException
    {
        IObservedContainerList list = config.getObservedContainers();
        IObservedContainer     ctr  = null;
        if(list != null) {
            Iterator  it  = list.getObservedContainer().iterator();
            while (it.hasNext()) {
                ctr = (IObservedContainer)it.next();
                // A null uuid or ctrLoc disables that criterion. If both are null, nothing can
                // match and the method returns null.
                if(uuid != null && ctr.getUuid().equals(uuid))
                   return ctr;
                if(ctrLoc != null && ctr.getBaseAddress().equals(ctrLoc))
                  return ctr;
            }
        }
        return null;
    }


    /**
     * Appends a new container holding the given base address, uuid and case flag, plus an empty
     * endpoint-list collection. It does not look for an existing match, so calling it twice with
     * the same values adds two containers.
     */
    public static IObservedContainer   createObservedContainer(
                                           INanoAgentConfigurations config,
                                           String                   ctrLoc,
                                           String                   uuid,
                                           boolean                  caseInsenstitive)
                                           throws IOException, SAXException {
        IObservedContainerList list = config.getObservedContainers();
        // The list is created before the argument checks. A configuration that had no list
        // therefore gains an empty one even when a NullPointerException follows.
        if(list == null) {
            list = new ObservedContainerList();
            list.setObservedContainer(new TypedList(IObservedContainer.class));
            config.setObservedContainers(list);
        }

        if (ctrLoc == null) {
            throw new NullPointerException("container baseAddr");
        }

        if (uuid == null) {
            throw new NullPointerException("container uuid");
        }
        IObservedContainer       ctr  = new ObservedContainer();
        ctr.setBaseAddress(ctrLoc);
        ctr.setUuid(uuid);
        ctr.setManagedEndpoints(new TypedList(IManagedEndpointList.class));
        ctr.setCaseInsensitive(caseInsenstitive);
        // This reads the list back from config, which at this point is the list found or installed
        // above.
        config.getObservedContainers().getObservedContainer().add(ctr);
        return ctr;
    }


    /*
     * ret INanoAgentConfigurations
     */
    public static INanoAgentConfigurations        setAllNanoMeasurement
                                                    (
                                                     INanoAgentConfigurations config,
                                                     OnOff                    depMode,
                                                     MeasurementMode mode
                                                    )
                                                    throws IOException, SAXException {

        // Unlike findObservedContainer, this expects the configuration to already have a container
        // list.
        IObservedContainerList ctrList = config.getObservedContainers();
        TypedList cList = ctrList.getObservedContainer();
        for(int i=0; i<cList.size(); i++) {
            IObservedContainer ctr = (IObservedContainer)cList.get(i);

            // Every container's timestamp is refreshed, even one with no endpoint list for any
            // observer.
            ctr.setLastUpdated(System.currentTimeMillis());
            
            // For each observer configuration, only the container's list whose genre equals the
            // observer name is changed. Lists whose genre has no observer configuration are left
            // untouched.
            Iterator       obs_it  = config.getNanoAgentConfiguration().iterator();
            while (obs_it.hasNext()) {
                INanoAgentConfiguration  nc      = (INanoAgentConfiguration)obs_it.next();
                IManagedEndpointList     mepList = findManagedEndpointsForGenre(ctr, nc.getName());
                
                if(mepList == null)
                  continue;
                
                TypedList mList            = mepList.getManagedEndpoint();
                for(int j=0; j<mList.size(); j++) {
                    IManagedEndpoint mep = (IManagedEndpoint)mList.get(j);
                
                    if(mep != null) {
                        // A null argument leaves that mode as it was. With both arguments null,
                        // the only effect is the refreshed timestamps.
                        if(depMode != null) {
                            mep.setDependencyMode(depMode);
                        }
                        if(mode != null) {
                            mep.setMeasurementMode(mode);
                        }
                    }
                }
            }
        }

        return config;
    }

    /*
     * ret INanoAgentConfigurations
     */
    public static INanoAgentConfigurations        deprecated_setNanoManagement
                                                    (
                                                     INanoAgentConfigurations config,
                                                     IObservedContainer       ctr,
                                                     String                   epLoc,
                                                     EnumEndpointSoftwareType swtype,
                                                     OnOff                    depMode,
                                                     MeasurementMode          measureMode,
                                                     OnOff                    msgMode
                                                    )
                                                    throws IOException, SAXException {


        // The timestamp is set before matching, so it changes even when no observer configuration
        // fits swtype.
        ctr.setLastUpdated(System.currentTimeMillis());

        // Only the first observer configuration whose name matches the software type is handled,
        // because of the break at the end of the loop body.
        Iterator       obs_it  = config.getNanoAgentConfiguration().iterator();
        while (obs_it.hasNext()) {
            INanoAgentConfiguration nc = (INanoAgentConfiguration)obs_it.next();

            if(matchSwTypeToObserverName(swtype, nc.getName()) == false) {
                continue;
            }

            IManagedEndpointList      mepList = findManagedEndpointsForGenre(ctr, nc.getName());
            IManagedEndpoint          mep;

            // The genre list is created on demand with the container's case-insensitivity setting.
            // It is attached to the container so that later lookups find it.
            if(mepList == null) {
                mepList = new ManagedEndpointList();
                mepList.init(ctr.getCaseInsensitive());
                mepList.setGenre(nc.getName());

                ctr.getManagedEndpoints().add(mepList);
            }

            // Find-then-add means that repeating the call for the same epLoc updates the existing
            // endpoint instead of adding a second one.
            mep = mepList.findManagedEndpoint(epLoc);
            if(mep == null) {
                mep = mepList.addManagedEndpoint(epLoc);
            }

            // A non-null argument always overwrites. A null argument only fills a default when
            // nothing is set yet. For example, a first call with all three modes null gives
            // dependency ON, message OFF and measurement SIMPLE. A later call with depMode OFF and
            // the others null changes only the dependency mode.
            if(depMode != null)
                mep.setDependencyMode(depMode);
            else if(mep.getDependencyMode() == null) {
                mep.setDependencyMode(OnOff.ON);
            }

            if(msgMode != null)
                mep.setMessageMode(msgMode);
            else if(mep.getMessageMode() == null) {
                mep.setMessageMode(OnOff.OFF);
            }

            if(measureMode != null)
                mep.setMeasurementMode(measureMode);
            else if((mep.getMeasurementMode() == null)) {
                    mep.setMeasurementMode(MeasurementMode.SIMPLE);
            }

            break;
        }
        return config;
    }

    public static INanoAgentConfigurations        deprecated_disableNanoManagement
                                                    (
                                                     INanoAgentConfigurations config,
                                                     IObservedContainer       ctr,
                                                     String                   epLoc,
                                                     EnumEndpointSoftwareType swtype
                                                    )
                                                    throws IOException, SAXException {

        // A null result here, and below, means nothing was changed. Otherwise the configuration is
        // returned.
        if(ctr == null)
            return null;

        Iterator       obs_it  = config.getNanoAgentConfiguration().iterator();
        while (obs_it.hasNext()) {
            INanoAgentConfiguration nc = (INanoAgentConfiguration)obs_it.next();

            if(matchSwTypeToObserverName(swtype, nc.getName()) == false) {
                continue;
            }

            IManagedEndpointList      mepList = findManagedEndpointsForGenre(ctr, nc.getName());

            // If the matching observer has no genre list on this container, there is nothing to
            // remove and the method returns null.
            if(mepList == null) {
                return null;
            }

            // The timestamp is updated only when an endpoint was actually removed.
            if(mepList.removeManagedEndpoint(epLoc)) {

                ctr.setLastUpdated(System.currentTimeMillis());

                // An empty genre list is dropped from the container, so a later set call creates
                // it again.
                if(mepList.getManagedEndpoint().size() == 0) {
                    ctr.getManagedEndpoints().remove(mepList);
                }
            }

            break;
        }
        return config;
    }


    /**
     * Returns null for a null config. A serialization error is printed, and null is returned
     * instead of partial text.
     */
    public static String toString(INanoAgentConfigurations config)
    {
        String cfg = null;
        if(config != null)
        {
            // The XMLCreator collects the serialized text. It is read only after serialization has
            // succeeded.
            XMLCreator xc     = new XMLCreator(false, false);
            // Maps the amf namespace URI to the preferred prefix "ap", so that namespace is
            // written as ap: rather than with a generated prefix.
            HashMap    preferred = new HashMap();
            preferred.put("http://namespace.raldevik.com/amf", "ap");
            NamespaceGenerator  genr  = new NamespaceGenerator(preferred);

            try
            {
                config.serializeToString(xc, genr, null, null);
            }
            catch (SerializationException e)
            {
                e.printStackTrace();
                return null;
            }

            cfg = xc.toString();
        }
        return cfg;

    }


    /**
     * Factory method to create INanoAgentConfigurations from a configuration string
     * @param config the configuration XML text
     * @return the deserialized configurations
     * @throws IOException
     * @throws SAXException
     */
    public static INanoAgentConfigurations        createConfig(String config)
                                                    throws IOException, SAXException {
        // Parses the text with the AP_IGNORE_WS parser feature into a cursor, and the new
        // configuration then reads itself from that cursor.
        XmlCursor          xc     = DocumentInstanceFactory.createXmlCursor(new InputSource(new StringReader(config)), ParserFeatures.AP_IGNORE_WS);
        // A new SOAManager is created on each call and supplies the deserializer.
        SOAManager         manager = new SOAManager();

        Deserializer deser    = manager.getDeserializer();

        NanoAgentConfigurations newConfig = new NanoAgentConfigurations();

        newConfig.deserialize(deser, xc, null);

        return newConfig;
    }


    /**
     * Factory method to create INanoAgentConfigurations from xml Document of configuration
     * @param doc the configuration document
     * @return the deserialized configurations
     * @throws IOException
     * @throws SAXException
     */
    public static INanoAgentConfigurations        createConfig(Document doc)
                                                    throws IOException, SAXException {

        SOAManager         manager = new SOAManager();

        Deserializer deser    = manager.getDeserializer();

        NanoAgentConfigurations newConfig = new NanoAgentConfigurations();

        // Reads from the document's root element, so the XML is not parsed again. The document
        // must therefore already hold the configurations element at its root.
        newConfig.deserialize(deser, doc.getDocumentElement(), null);

        return newConfig;
    }

    /* Checks whether the endpoint software type belongs to the named observer */
    private static boolean matchSwTypeToObserverName(EnumEndpointSoftwareType epSoftwareType, String observerName)
    {
        // A null software type or a null observer name never matches.
        boolean ret = false;
        if((epSoftwareType == null) || (observerName == null))
            return ret;

        // Several software types share one observer name: JAXRPC, JWS and AXISWSDD all match
        // "JAXRPC"; the three OSB types match "OSB"; both BizTalk types match "BIZTALK"; ASPNET
        // matches "ASP.NET" and SOA_SUITEBPEL matches "SOA_BPEL". Any other type matches only when
        // its toString() equals the observer name exactly.
        if((epSoftwareType == EnumEndpointSoftwareType.JAXRPC) || (epSoftwareType == EnumEndpointSoftwareType.JWS)
                        || (epSoftwareType == EnumEndpointSoftwareType.AXISWSDD))
                        ret = observerName.equals("JAXRPC");
        else if(epSoftwareType == EnumEndpointSoftwareType.JAXWS)
                        ret = observerName.equals("JAXWS");
        else if(epSoftwareType == EnumEndpointSoftwareType.JMS)
                        ret = observerName.equals("JMS");
        else if(epSoftwareType == EnumEndpointSoftwareType.JDBC)
                        ret = observerName.equals("JDBC");
        else if(epSoftwareType == EnumEndpointSoftwareType.EJB)
                        ret = observerName.equals("EJB");
        else if(epSoftwareType == EnumEndpointSoftwareType.RMI)
                        ret = observerName.equals("RMI");
        else if(epSoftwareType == EnumEndpointSoftwareType.ASPNET)
                        ret = observerName.equals("ASP.NET");
        else if(EnumEndpointSoftwareType.OSB.equals(epSoftwareType)
                        || EnumEndpointSoftwareType.OSB_BUSINESS_SERVICE.equals(epSoftwareType)
                        || EnumEndpointSoftwareType.OSB_PROXY_SERVICE.equals(epSoftwareType))
                        ret = observerName.equals("OSB");
        else if((EnumEndpointSoftwareType.BIZTALK_RECEIVE == epSoftwareType)
                        || (EnumEndpointSoftwareType.BIZTALK_SEND == epSoftwareType))
                        ret = observerName.equals("BIZTALK");
        else if(EnumEndpointSoftwareType.SOA_SUITEBPEL == epSoftwareType)
          ret = observerName.equals("SOA_BPEL");
        else
            ret = epSoftwareType.toString().equals(observerName);

        return ret;

    }

    /* Find the container's managed endpoint list for the given genre */
    public static IManagedEndpointList findManagedEndpointsForGenre(IObservedContainer ctr, String name) {
        // Returns null for a null container or when no list has the genre.
        Iterator       it;

        if(ctr == null)
            return null;

        // A linear scan that returns the first list whose genre equals name, compared
        // case-sensitively. name must be non-null because it is the receiver of equals.
        it  = ctr.getManagedEndpoints().iterator();
        while (it.hasNext()) {
            IManagedEndpointList mel = (IManagedEndpointList)it.next();
            if(name.equals(mel.getGenre())) {
                // The result of this call is discarded. It is made with the container's case flag
                // on the list just before the list is returned, so it matters only for its effect
                // on that list.
                mel.getManagedEndpointsByURL(ctr.getCaseInsensitive());
                return mel;
            }
        }
        return null;
    }

}
