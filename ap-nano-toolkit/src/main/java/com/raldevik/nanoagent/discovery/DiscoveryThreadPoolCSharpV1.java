/*
 * Accepts pool settings but ignores them; execute starts one new unpooled thread per command, with
 * no queue or limit.
 */
package com.raldevik.nanoagent.discovery;

public class DiscoveryThreadPoolCSharpV1
{
	public DiscoveryThreadPoolCSharpV1(String poolName)
    {
    }

	public DiscoveryThreadPoolCSharpV1(String poolName, int threadCount, int queueSize, long leaseTimeout)
    {
    }

	public void execute(Runnable command)
    {
        new Thread(command).start();
    }
}
