/*
 * Holds a nano agent's configuration (three flows, filter, preprocessor and managed-endpoint
 * lists, two OnOff switches, two Boolean flags, a name and a mode) and exposes it to the SOA
 * data-class framework through integer property indices. The static propDescs table gives each
 * property its XML name, type and index, and the same indices drive the switch statements in
 * getSOAProperty and setSOAProperty. Serialization to a DOM, to text through XMLCreator and to
 * Fast Infoset, as well as namespace collection, deserialization and copying, all hand that table
 * to Utilities or DeserializationUtilities. Each instance method delegates to a static twin that
 * accepts any INanoAgentConfiguration. Calls whose callingClass is not exactly
 * INanoAgentConfiguration.class are passed to DataClassBase instead.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilterList;
import com.raldevik.nanoagent.configuration.IFlow;
import com.raldevik.nanoagent.configuration.IManagedEndpointList;
import com.raldevik.nanoagent.configuration.INanoAgentConfiguration;
import com.raldevik.nanoagent.configuration.IPreprocessorList;
import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NanoAgentConfiguration extends DataClassBase implements INanoAgentConfiguration
{
    /**
     * discover, requestFlow and responseFlow share the IFlow type and differ only by property
     * index (0, 9 and 10), so a wrong index in a switch case would silently swap flows rather than
     * fail a cast.
     */
    private IFlow _discover ;
    private OnOff _discoveryMode ;
    private IFilterList _filterList ;
    private IManagedEndpointList _managedEndpoints ;
    /**
     * Boxed Boolean, so an unset or unreceived value stays null, which callers must tell apart
     * from false before unboxing.
     */
    private Boolean _managementRequested ;
    private String _mode ;
    private Boolean _mtoProcessingNeeded ;
    private String _name ;
    private IPreprocessorList _preprocessorList ;
    private IFlow _requestFlow ;
    private IFlow _responseFlow ;
    private OnOff _startupMode ;

    public NanoAgentConfiguration(Map valuesMap) {
    }
    
    /**
     * Starts from Utilities.emptyMap() so the no-argument form and the map form share one
     * construction path.
     */
    public NanoAgentConfiguration() {
        this(Utilities.emptyMap());
    }
    
    public IFlow getDiscover() {
        return _discover;
    }

    public void setDiscover(IFlow theDiscover) {
        _discover = theDiscover;
    }

    public OnOff getDiscoveryMode() {
        return _discoveryMode;
    }

    public void setDiscoveryMode(OnOff theDiscoveryMode) {
        this._discoveryMode = theDiscoveryMode;
    }

    public IFilterList getFilterList() {
        return _filterList;
    }

    public void setFilterList(IFilterList theFilterList) {
        _filterList = theFilterList;
    }

    public IManagedEndpointList getManagedEndpoints() {
        return _managedEndpoints;
    }

    public void setManagedEndpoints(IManagedEndpointList theManagedEndpoints) {
        _managedEndpoints = theManagedEndpoints;
    }

    public Boolean getManagementRequested() {
        return _managementRequested;
    }

    public void setManagementRequested(Boolean theManagementRequested) {
        this._managementRequested = theManagementRequested;
    }

    public String getMode() {
        return _mode;
    }

    public void setMode(String theMode) {
        _mode = theMode;
    }

    public Boolean getMtoProcessingNeeded() {
        return _mtoProcessingNeeded;
    }

    public void setMtoProcessingNeeded(Boolean theMtoProcessingNeeded) {
        this._mtoProcessingNeeded = theMtoProcessingNeeded;
    }

    public String getName() {
        return _name;
    }

    public void setName(String theName) {
        _name = theName;
    }

    public IPreprocessorList getPreprocessorList() {
        return _preprocessorList;
    }

    public void setPreprocessorList(IPreprocessorList thePreprocessorList) {
        _preprocessorList = thePreprocessorList;
    }

    public IFlow getRequestFlow() {
        return _requestFlow;
    }

    public void setRequestFlow(IFlow theRequestFlow) {
        _requestFlow = theRequestFlow;
    }

    public IFlow getResponseFlow() {
        return _responseFlow;
    }

    public void setResponseFlow(IFlow theResponseFlow) {
        _responseFlow = theResponseFlow;
    }

    public OnOff getStartupMode() {
        return _startupMode;
    }

    public void setStartupMode(OnOff theStartupMode) {
        _startupMode = theStartupMode;
    }


    /**
     * Describes all twelve properties to the framework's generic serializer, deserializer,
     * namespace collector and copier. The second integer of each descriptor equals the index used
     * for that property in getSOAProperty and setSOAProperty; for example, managedEndpoints
     * carries 3 and is read by case 3. Keep the table and both switches in step when adding or
     * renumbering a property. The first six entries are qualified with the amf namespace and typed
     * by an interface; the last six have a null namespace, and name, mode and the two Boolean
     * flags pass null as their class.
     */
    private static SOAPropertyDescriptor [] propDescs = new SOAPropertyDescriptor [] {
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","managedEndpoints"),"managedEndpoints",IManagedEndpointList.class,20,3,1,"managedEndpoints","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","filterList"),"filterList",IFilterList.class,20,2,1,"filterList","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","preprocessorList"),"preprocessorList",IPreprocessorList.class,20,8,1,"preprocessorList","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","requestFlow"),"requestFlow",IFlow.class,20,9,1,"requestFlow","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","responseFlow"),"responseFlow",IFlow.class,20,10,1,"responseFlow","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf","discover"),"discover",IFlow.class,20,0,1,"discover","http://namespace.raldevik.com/amf"),
        new SOAPropertyDescriptor(new QName(null,"startupMode"),"startupMode",OnOff.class,9,11,9,"startupMode",null),
        new SOAPropertyDescriptor(new QName(null,"name"),"name",null,8,7,9,"name",null),
        new SOAPropertyDescriptor(new QName(null,"mtoProcessingNeeded"),"mtoProcessingNeeded",null,7,6,25,"mtoProcessingNeeded",null),
        new SOAPropertyDescriptor(new QName(null,"discoveryMode"),"discoveryMode",OnOff.class,9,1,9,"discoveryMode",null),
        new SOAPropertyDescriptor(new QName(null,"mode"),"mode",null,8,5,9,"mode",null),
        new SOAPropertyDescriptor(new QName(null,"managementRequested"),"managementRequested",null,7,4,25,"managementRequested",null)
    };
    

    /** DataClass Implementation */

    public Object getSOAProperty(int propIndex, Class callingClass, PropertyDataHolder holder, boolean ignoredFlag){
        // The reference comparison means a subclass or any other interface view never reaches this
        // switch; such requests are answered by DataClassBase, which keeps index numbering
        // separate per interface.
        if(callingClass != INanoAgentConfiguration.class)
            return super.getSOAProperty(propIndex, callingClass, holder, ignoredFlag);

        // Case order is irrelevant; only the index-to-property pairing matters. For example, index
        // 6 returns the boxed mtoProcessingNeeded value, which may be null.
        switch(propIndex) {
            case 10 : /*responseFlow*/
                return getResponseFlow();
            case 4 : /*managementRequested*/
                return getManagementRequested();
            case 6 : /*mtoProcessingNeeded*/
                return getMtoProcessingNeeded();
            case 1 : /*discoveryMode*/
                return getDiscoveryMode();
            case 2 : /*filterList*/
                return getFilterList();
            case 7 : /*name*/
                return getName();
            case 8 : /*preprocessorList*/
                return getPreprocessorList();
            case 5 : /*mode*/
                return getMode();
            case 9 : /*requestFlow*/
                return getRequestFlow();
            case 3 : /*managedEndpoints*/
                return getManagedEndpoints();
            case 0 : /*discover*/
                return getDiscover();
            case 11 : /*startupMode*/
                return getStartupMode();
            default :
                // Indices with no case here, including the negative ones setSOAProperty accepts,
                // are reported through Utilities.unknownProperty.
                Utilities.unknownProperty(propIndex, callingClass);
        }
        // Reached only if Utilities.unknownProperty returns normally, so an unknown index then
        // reads as null.
        return null;
    }

    public void setSOAProperty(int propIndex, Class callingClass, PropertyDataHolder h, Object newVal, boolean ignoredFlag){
        // Same routing rule as getSOAProperty: only an exact INanoAgentConfiguration.class request
        // is handled here.
        if(callingClass != INanoAgentConfiguration.class) {
            super.setSOAProperty(propIndex, callingClass, h, newVal, ignoredFlag);
            return;
        }

        switch(propIndex) {
            // Negative indices do not touch a field; they turn the incoming string into an OnOff
            // through OnOff.getInstance and leave it in the holder's objectValue for the caller to
            // pick up.
            case -2 : /*enum*/
                h.objectValue = OnOff.getInstance((String)newVal);
                break;
            case 10 : /*responseFlow*/
                setResponseFlow((IFlow)newVal);
                break;
            case 4 : /*managementRequested*/
                // A null newVal passes every cast here and clears the property; a value of the
                // wrong runtime type fails the cast with ClassCastException before anything is
                // stored.
                setManagementRequested((Boolean)newVal);
                break;
            case 6 : /*mtoProcessingNeeded*/
                setMtoProcessingNeeded((Boolean)newVal);
                break;
            case 1 : /*discoveryMode*/
                setDiscoveryMode((OnOff)newVal);
                break;
            case 2 : /*filterList*/
                setFilterList((IFilterList)newVal);
                break;
            case 7 : /*name*/
                setName((String)newVal);
                break;
            case 8 : /*preprocessorList*/
                setPreprocessorList((IPreprocessorList)newVal);
                break;
            case 5 : /*mode*/
                setMode((String)newVal);
                break;
            case 9 : /*requestFlow*/
                setRequestFlow((IFlow)newVal);
                break;
            case 3 : /*managedEndpoints*/
                setManagedEndpoints((IManagedEndpointList)newVal);
                break;
            case 0 : /*discover*/
                setDiscover((IFlow)newVal);
                break;
            // Handled exactly like case -2, so both negative indices give the same OnOff
            // conversion into the holder.
            case -12 : /*enum*/
                h.objectValue = OnOff.getInstance((String )newVal);
                break;
            case 11 : /*startupMode*/
                setStartupMode((OnOff)newVal);
                break;
            default :
                // Any index not listed, including every index above 11, is reported as unknown for
                // this interface and leaves all fields unchanged.
                Utilities.unknownProperty(propIndex, callingClass);
        }
    }

    public Object getSOAPropertyAsDataClass(int propIndex, Class callingClass, PropertyDataHolder h, boolean ignoredFlag) throws TypeNotFoundException{
        if(callingClass != INanoAgentConfiguration.class)
            return super.getSOAPropertyAsDataClass(propIndex, callingClass, h, ignoredFlag);

        // No property of this interface is handled in data-class form, so every index reaching
        // this switch is reported as unknown.
        switch(propIndex) {
        default:
            Utilities.unknownProperty(propIndex, callingClass);
            return null;
        }
    }

    public void setSOAPropertyAsDataClass(int propIndex, Class callingClass, PropertyDataHolder holder, Object newVal, boolean ignoredFlag){
        if(callingClass != INanoAgentConfiguration.class) {
            super.setSOAPropertyAsDataClass(propIndex, callingClass, holder, newVal, ignoredFlag);
            return;
        }

        // As with the getter above, no index is handled here for this interface.
        switch(propIndex) {
        default:
            Utilities.unknownProperty(propIndex, callingClass);
        }
    }

    public Element serializeFragment(Node parent, NamespaceGenerator ng, String tagNS, String tagName) throws SerializationException{
        // A null tagName is reported against s_schemaType through
        // Utilities.noGlobalElementForType; if that call returns, serialization still goes ahead
        // with the null name.
        if (tagName == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, ng, tagNS, tagName);
    }

    public void serializeContents(Element parent, NamespaceGenerator ng) throws SerializationException{
        serializeContents(this, parent, ng);
    }

    /**
     * Static so the same propDescs table and the NanoAgentConfigurationVersion name serve any
     * implementation of the interface, not just this class.
     */
    public static void serializeContents(INanoAgentConfiguration obj, Element parent, NamespaceGenerator ng) throws SerializationException{
        Utilities.serializeContents(obj, parent, ng, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", INanoAgentConfiguration.class);
    }

    public void serializeFragmentToString(XMLCreator xmlCreator, NamespaceGenerator ng, String tagNS, String tagName, String runtimeTypeTag) throws SerializationException{
        if (tagName == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToString(this, xmlCreator, ng, tagNS, tagName, runtimeTypeTag);
    }

    public void serializeContentsToString(XMLCreator xmlCreator, NamespaceGenerator ng) throws SerializationException{
        serializeContentsToString(this, xmlCreator, ng);
    }

    public void serializeAttributesToString(XMLCreator xmlCreator, NamespaceGenerator ng) throws SerializationException{
        serializeAttributesToString(this, xmlCreator, ng);
    }

    /**
     * The attribute and content forms make the same call and differ only in the leading flag, true
     * here and false in serializeContentsToString.
     */
    public static void serializeAttributesToString(INanoAgentConfiguration obj, XMLCreator xmlCreator, NamespaceGenerator ng) throws SerializationException{
        Utilities.serializeContentsToString(true, obj, xmlCreator, ng, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", INanoAgentConfiguration.class);
    }

    public static void serializeContentsToString(INanoAgentConfiguration obj, XMLCreator xmlCreator, NamespaceGenerator ng) throws SerializationException{
        Utilities.serializeContentsToString(false, obj, xmlCreator, ng, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", INanoAgentConfiguration.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer fis, NamespaceGenerator ng, String tagNS, String tagName, String runtimeTypeTag) 
        throws SerializationException, IOException
    {
        // Same null-tagName check as serializeFragment, applied before any Fast Infoset output is
        // written.
        if (tagName == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fis, ng, tagNS, tagName, runtimeTypeTag);
    }

    public void serializeContentsToFI(FastInfosetSerializer fis, NamespaceGenerator ng) throws SerializationException, IOException{
        serializeContentsToFI(this, fis, ng);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fis, NamespaceGenerator ng) throws SerializationException, IOException{
        serializeAttributesToFI(this, fis, ng);
    }

    /**
     * Mirrors the text form: true selects the attribute pass, and the contents variant below
     * passes false.
     */
    public static void serializeAttributesToFI(INanoAgentConfiguration obj, FastInfosetSerializer fis, NamespaceGenerator ng) 
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, obj, fis, ng, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", INanoAgentConfiguration.class);
    }

    public static void serializeContentsToFI(INanoAgentConfiguration obj, FastInfosetSerializer fis, NamespaceGenerator ng) 
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, obj, fis, ng, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", INanoAgentConfiguration.class);
    }

    public void collectNamespaces(NamespaceGenerator ng){
        collectNamespaces(this, ng);
    }

    /**
     * Walks the same descriptor table so that every namespace the serializers will use is
     * registered with the generator beforehand.
     */
    public static void collectNamespaces(INanoAgentConfiguration obj, NamespaceGenerator ng){
        Utilities.collectNamespaces(obj, ng, propDescs, "http://namespace.raldevik.com/amf", INanoAgentConfiguration.class);
    }

    public void deserializeContents(Deserializer deserializer, ChildIterator elements, Map map, DeserializationContext context) throws  DeserializationException {
        deserializeContents(this, deserializer, elements, map, context);
    }

    public static void deserializeContents(INanoAgentConfiguration obj, Deserializer d, ChildIterator elements, Map map, DeserializationContext context) throws  DeserializationException {
        // A null map is replaced with an empty one so the shared deserializer always receives a
        // usable map.
        if(map == null) map = Utilities.emptyMap();

        // Unlike the serializers, this call passes an extra null argument after the version name.
        DeserializationUtilities.deserializeContents(obj, d, elements, map, context, propDescs,
                "http://namespace.raldevik.com/amf", "NanoAgentConfigurationVersion", null, INanoAgentConfiguration.class);
    }

    /**
     * Hook run after contents are filled in; clone also calls it once copyFrom has finished.
     */
    public void deserializationComplete() throws DeserializationException {
        // No user code.
    }

    public DataClass clone(Deserializer deserializer, Map map) throws  SerializationException {
        // Without an explicit persistence state, cloning passes 1.
        return clone(this, deserializer, map, 1);
    }

    public DataClass clone(Deserializer deserializer, Map map, int persistenceState) throws SerializationException {
        return clone(this, deserializer, map, persistenceState);
    }

    public static INanoAgentConfiguration clone(INanoAgentConfiguration obj, Deserializer d, Map map, int persistenceState) throws SerializationException{
        // With no deserializer, the new instance is created from the source object by
        // Utilities.newInstance; with one, the deserializer is asked for an
        // INanoAgentConfiguration instance, which need not be this class.
        INanoAgentConfiguration dataClassClone = (INanoAgentConfiguration)(d==null?Utilities.newInstance(obj,map):d.newInstance(INanoAgentConfiguration.class,map));
        // Copy runs before deserializationComplete so the completion hook sees a fully populated
        // clone.
        dataClassClone.copyFrom(d, map, obj, persistenceState);
        dataClassClone.deserializationComplete();
        return dataClassClone;
    }

    public void copyFrom(Deserializer deserializer, Map map, INanoAgentConfiguration sourceDCO, int persistenceState) throws SerializationException{
        copyFrom(this,deserializer,map,sourceDCO,persistenceState);
    }

    public static void copyFrom(INanoAgentConfiguration target, Deserializer d, Map map, INanoAgentConfiguration sourceDCO, int persistenceState) throws SerializationException{
        // Arguments go to Utilities.copyFrom with the source first and the target second, the
        // reverse of this method's own parameter order.
        Utilities.copyFrom(sourceDCO, target, d, propDescs, map, persistenceState, null, INanoAgentConfiguration.class);
    }

    /**
     * Returns s_schemaType, the same type name that the fragment serializers report when tagName
     * is null.
     */
    public QName getSchemaType(){
        return s_schemaType;
    }

}
