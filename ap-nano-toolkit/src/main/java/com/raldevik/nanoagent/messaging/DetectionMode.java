/*
 * Defines a fixed set of named detection modes as shared constants. The constructor is private, so
 * no other instances are created from outside the class. Each constant carries a mode string,
 * which toString and getModeString both return. Equality and hashing compare only that string.
 */
package com.raldevik.nanoagent.messaging;

public class DetectionMode
{
    public static final DetectionMode CLIENT = new DetectionMode("client");
    public static final DetectionMode SERVER = new DetectionMode("server");
    public static final DetectionMode CLIENT_SERVER = new DetectionMode("clientServer");
    public static final DetectionMode CLIENT_SERVER_CLIENT = new DetectionMode("clientServerClient");
    public static final DetectionMode CLIENT_SERVER_TWICE = new DetectionMode("clientServerTwice");
    public static final DetectionMode SERVER_RESEND = new DetectionMode("serverResend");

    private final String mode;

    private DetectionMode(String mode)
    {
        this.mode = mode;
    }

    @Override
    public String toString()
    {
        return this.mode;
    }

    /**
     * Used as the prefix of ids built by getNextMessageId, as in "server-7".
     */
    public String getModeString()
    {
        return this.mode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof DetectionMode))
            return false;

        final DetectionMode detectionMode = (DetectionMode) o;

        // Two modes are equal when both strings are null or both strings are equal; none of the
        // constants has a null mode.
        if (mode != null ? !mode.equals(detectionMode.mode) : detectionMode.mode != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return (mode != null ? mode.hashCode() : 0);
    }
}
