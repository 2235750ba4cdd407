package com.raldevik.nanoagent.messaging.configuration;

/**
 * Represents a flow direction.
 *
 * @exclude
 */
public final class Flow
{
    public static final Flow REQUEST = new Flow("REQUEST");
    public static final Flow RESPONSE = new Flow("RESPONSE");
    public static final Flow DISCOVERY = new Flow("DISCOVERY");

    private final String flowS;

    /**
     * Constructor
     */
    private Flow(String name)
    {
        flowS = name;
    }

    public String toString()
    {
        return flowS;
    }

    /**
     * Two instances are equal if their names are equal
     */
    public boolean equals(Object obj)
    {
        // only equality would be with ourselves since constructor
        // is private
        if (!(obj instanceof Flow))
        {
            return false;
        }
        Flow argFlow = (Flow) obj;
        return argFlow.flowS.equals(flowS);
    }

    /**
     * The hashcode is just the name's hashcode
     */
    public int hashCode()
    {
        return flowS.hashCode();
    }
}
