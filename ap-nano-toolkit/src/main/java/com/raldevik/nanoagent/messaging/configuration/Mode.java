package com.raldevik.nanoagent.messaging.configuration;

/**
 *   Represents the start up mode for the Runtime.
 */
public class Mode
{
    /**
    *    Setting operational mode to ON
    */
    public static final Mode ON = new Mode("ON");

    /**
     *    Setting operational mode to OFF
     */
    public static final Mode OFF = new Mode("OFF");

    private final String modeS;

    /**
     * With a private constructor, ON and OFF are the only instances. There is no equals, so modes
     * compare by identity.
     */
    private Mode(String name)
    {
        modeS = name;
    }

    /**
     *   Returns Mode
     * @return ON or OFF mode parameter that is used to start up Runtime
     */
    public String toString()
    {
        return modeS;
    }
}
