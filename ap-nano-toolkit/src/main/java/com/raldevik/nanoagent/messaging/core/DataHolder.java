/*
 * Pairs a message's property map with its content and stamps each holder with a fixed
 * release-number property. The constructors either copy the caller's map or adopt it as the live
 * backing map, and the getters likewise offer either a copy or the live map. For exchange entries,
 * getRequestResponse unpacks the combined content through the message-log utilities. It then
 * rebuilds separate request and response holders, each reusing this holder's content encoding.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.msglog.socketimpl.SocketLogEntry;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DataHolder {
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    /**
     * Starts as a private map but can become the caller's own map through the no-copy constructor
     * or resetAllProperties. After that, changes are shared both ways.
     */
    private Map properties = new HashMap(32);
    private IMessageContent content;

    public DataHolder(Map properties, IMessageContent content_) {
        this(properties, content_, true);
    }

    public DataHolder(Map properties, IMessageContent content_, boolean copyParams) {
        if (null == properties)
        {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "properties"));
        }

        // Stamped before copying, so a release-number entry in the caller's map overwrites it. In
        // the no-copy branch the stamped map is dropped, hence the second, conditional stamp,
        // which leaves an existing caller value alone.
        addReleaseNumber();
        if (copyParams)
            this.properties.putAll(properties);
        else
        {
            this.properties = properties;
            if (!this.properties.containsKey("ap:releaseNumber"))
                addReleaseNumber();
        }

        content = content_;
    }

    public DataHolder()
    {
        addReleaseNumber();
    }

    private void addReleaseNumber() {
        properties.put("ap:releaseNumber", "12.1.0.6.0_Mainline");
    }

    /**
     * Shallow copy: adding or removing keys on it leaves this holder untouched, unlike
     * getPropertiesMap.
     */
    public Map getProperties() {
        return new HashMap(properties);
    }

    public Map getPropertiesMap() {
        return properties;
    }

    public Object getPropertyValue(Object key)
    {
        return properties.get(key);
    }

    public IMessageContent getContent()
    {
        return content ;
    }

    public void setContent(IMessageContent icontent)
    {
        content  = icontent;
    }

    public void addProperty(String name, String value) {
        if (null == name)
            throw new IllegalArgumentException("Argument 'name' passed is null");
        if (null == value)
            throw new IllegalArgumentException("Argument 'value' passed for property " + name
                                                        + " is null");
        properties.put(name, value);
    }

    public void addAllProperties(Map m) {
        properties.putAll(m);
    }

    /**
     * Replaces the map wholesale and, unlike the constructors, adds no release number.
     */
    public void resetAllProperties(Map m)
    {
        if (null == m)
        {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "map"));
        }
        properties = m;
    }

    public Object removeProperty(String name) {
        if (null == name)
        {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "name"));
        }
        return properties.remove(name);
    }

    public boolean isExchange()
    {
        boolean retValue = false;
        if(properties.get(MessageConstants.MSG_ENTRY_TYPE).equals("EXCHANGE"))
            retValue = true;
        return retValue;
    }

    /** @return an ArrayList of DataHolders for Request and Response */
    public ArrayList getRequestResponse(){
        ArrayList retValue = new ArrayList();
        // Non-exchange holders yield an empty list.
        if(isExchange()){
            try {
                byte[] combinedData = content.getBytesContent();
                MessageLogEntry entry = new SocketLogEntry("EXCHANGE", (String)properties.get(MessageConstants.MSG_PROP_REQUEST_ID), properties, combinedData);
                ArrayList reqResList = MsgTrafficLogUtilities.unpackRequestResponse(entry);
                MessageLogEntry requestEntry;
                MessageLogEntry responseEntry;
                // The unpacked pair is ordered by type rather than by position, so either order
                // works; if the first slot is not typed REQUEST, the second is taken as the
                // request.
                if(((MessageLogEntry)reqResList.get(0)).getType().equals("REQUEST") ){
                    requestEntry = (MessageLogEntry)reqResList.get(0);
                    responseEntry = (MessageLogEntry)reqResList.get(1);
                } else{
                    requestEntry = (MessageLogEntry)reqResList.get(1);
                    responseEntry = (MessageLogEntry)reqResList.get(0);
                }
                // The no-arg constructor stamps the release number first, so a release-number
                // property on the unpacked entry replaces it.
                DataHolder reqHolder = new DataHolder();
                IMessageContent reqMC = new MessageContentBase(requestEntry.getData(), this.content.getEncoding());
                reqHolder.setContent(reqMC);
                reqHolder.addAllProperties(requestEntry.getProps());
                retValue.add(reqHolder);

                DataHolder resHolder = new DataHolder();
                IMessageContent resMC = new MessageContentBase(responseEntry.getData(), this.content.getEncoding());
                resHolder.setContent(resMC);
                resHolder.addAllProperties(responseEntry.getProps());
                retValue.add(resHolder);
            } catch(MessageException me) {
                // Only the message text of the MessageException is carried into the unchecked
                // exception.
                throw new IllegalStateException(me.getMessage());
            }
        }
        return retValue;
    }
}
