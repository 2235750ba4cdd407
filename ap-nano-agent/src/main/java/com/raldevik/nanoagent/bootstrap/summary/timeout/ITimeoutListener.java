/*
 * Callback contract that receives a target of the monitored type when it times out.
 */
package com.raldevik.nanoagent.bootstrap.summary.timeout;

public interface ITimeoutListener<E extends ITimeoutTarget>
{
    void onTimeOut(E e);
}
