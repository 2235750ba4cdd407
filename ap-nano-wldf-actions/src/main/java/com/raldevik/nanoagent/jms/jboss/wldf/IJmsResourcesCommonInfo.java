package com.raldevik.nanoagent.jms.jboss.wldf;

import java.lang.reflect.Method;

/**
 * Each constant takes whichever method getMethods places at that index. Any change to
 * IJmsResource's methods changes what lands at 0 and 1.
 */
public interface IJmsResourcesCommonInfo
{
    public Method METHOD_SEND = IJmsResource.class.getMethods()[0];
    public Method METHOD_RECEIVE = IJmsResource.class.getMethods()[1];
}
