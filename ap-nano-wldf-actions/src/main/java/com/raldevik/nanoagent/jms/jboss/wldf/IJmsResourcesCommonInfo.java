package com.raldevik.nanoagent.jms.jboss.wldf;

import java.lang.reflect.Method;

/**
 * getMethods returns IJmsResource's two methods in no set order, so each constant takes the one
 * whose name it bears.
 */
public interface IJmsResourcesCommonInfo
{
    public Method METHOD_SEND = IJmsResource.class.getMethods()["send".equals(IJmsResource.class.getMethods()[0].getName()) ? 0 : 1];
    public Method METHOD_RECEIVE = IJmsResource.class.getMethods()["send".equals(IJmsResource.class.getMethods()[0].getName()) ? 1 : 0];
}
