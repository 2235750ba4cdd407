package com.raldevik.nanoagent.messaging.core;

import com.raldevik.container.ContainerInformation;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.container.ContainerInfoClass;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collection of factory methods for getting a MessageService (and the
 * good amount of code to create one if it's not here yet).<br>
 */
public class MessageServiceFactoryBase
{
    private static boolean _apDoNotTranslate;

    /**
     * 指示容器是否处于就绪状态的标志。当容器就绪时，此值将被设置为true。
     */
    private static AtomicBoolean containerReady = new AtomicBoolean(false);

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    /**
     * One service may sit under several keys: a probe name, a genre id, a configuration name or
     * DUMMY_NAME. ConcurrentHashMap rejects null keys and values.
     */
    protected Map services = new ConcurrentHashMap();

    /**
     * genreId is consulted only when probeId misses. Neither may be null, since
     * ConcurrentHashMap.get throws NullPointerException on a null key.
     */
    protected MessageServiceBase getServiceFromCache(String probeId, String genreId)
    {
        // if found under the probeId, then great
        Object msgSvc = this.services.get(probeId);
        if(msgSvc == null)
        { msgSvc = this.services.get(genreId); }

        return (MessageServiceBase)msgSvc;
    }

    protected void addServiceToCache(String genreId, MessageServiceBase service)
    { this.services.put(genreId, service); }

    private static boolean containerNotReadyTraced = false;
    private static boolean containerReadyTraced = false;
    /**
     *
     *  attempts (if the container is not Initialized), to initialize the container
     *  instance so we can know when it is ready.
     *
     * @return 如果容器准备就绪，则为true；否则为false。
     */
    protected static boolean isContainerReady()
    {
        // A test container counts as ready at once, with no lookup and no logging.
        if(ContainerInfoClass.isTestContainer)
        {
            return true;
        }

        boolean ready;
        // Once set, the flag is never cleared, so readiness is checked by construction only until
        // the first success.
        if (containerReady.get()) {
            ready = true;
        }
        else
        {
            // last try -- will peform a lazy init if the container
            // is ready but we have not init'd yet
            try
            {
                // Until the container is ready, every call builds a new ContainerInfoClass and
                // repeats this lookup.
                ContainerInfoClass infoClass = new ContainerInfoClass();
                ContainerInformation containerInfo = infoClass.getContainerInfoInstance();
                if(containerInfo != null)
                {
                    containerReady.compareAndSet(false, true);
                    ready = true;
                }
                else
                {
                    ready = false;
                }
            }
            catch (Exception any)
            {
                // It is ok and possible to get an exception with this which is why
                // it is not an error message on the logger.
                ready = false;
            }
        }

        // Each message pair is logged at most once per process, guarded by its own flag.
        if (!ready && !containerNotReadyTraced)
        {
            logger.log(Level.INFO,
                "The container is still initializing and is therefore not ready for observation processing");

            logger.log(Level.INFO,
                "Another message will get logged once the container is ready and observer initialization can start");

            containerNotReadyTraced = true;
        }
        if (ready && !containerReadyTraced)
        {
            logger.log(Level.INFO,
                "The container is initialized and ready - starting observer runtime initialization.");

            containerReadyTraced = true;
        }

        return ready;
    }
}
