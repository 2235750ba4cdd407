/*
 * Keeps one process-wide factory that maps names to MessageServiceBase instances, held in the
 * inherited concurrent map. Each service is built from policy or XML agent configuration on first
 * request, and the factory falls back to a registered no-op "dummy" service when configuration
 * fails. Genre lookups wait until the container is ready and are double-checked under
 * NewServiceLock. Each genre lookup also triggers container discovery through a lazily built
 * ContainerDisco, which runs inline or on a pool. reconfigure() hands all current services to a
 * background thread that shuts them down after a delay, then empties the map and resets discovery
 * so the next request rebuilds everything.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.container.ContainerDisco;
import com.raldevik.nanoagent.discovery.DiscoveryThreadPool;
import com.raldevik.nanoagent.measurements.MeasurementManager;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationFactory;
import com.raldevik.nanoagent.messaging.configuration.ConfigurationException;
import com.raldevik.nanoagent.utils.ShutdownHook;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// 实现单件，以便每个唯一名称只能有一个MessageService
public final class MessageServiceFactory extends MessageServiceFactoryBase
{
    // human readable name for dummy instance of Message Service
    public static final String DUMMY_NAME = "DUMMY_NAME";

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    // Accessed while synchronized on NewServiceLock.
    private static final Object NewServiceLock = new Object();

    /**
     * Configuration source chosen once in the constructor: a URL location when policy is used,
     * otherwise the nano config file path.
     */
    private String configLocation;
    /**
     * Stays true unless the constructor finds no config URL; it selects "POLICY" or "XML"
     * configuration for genre services and for container discovery.
     */
    private boolean usingPolicy = true;

    /**
     * Runs container discovery off the caller's thread unless
     * isThreadedContainerDiscoveryEnabled() says otherwise.
     */
    DiscoveryThreadPool containerDiscoveryThreadPool = new DiscoveryThreadPool(
       "ContainerDiscoveryThreadPool", 2, 10, 1000L*60*3);

    // 用于创建发现实例的同步。
    private static final String DiscoInstanceLock = "discolock";

    // ************************************************
    // * 消息服务工厂实现单件模式
    // ************************************************
    private static final class MessageServiceFactoryAccessor
    { public static MessageServiceFactory factory = new MessageServiceFactory(); }

    /**
     * The JVM initialises the nested holder class on the first call, so the single factory,
     * including its dummy registration, is built lazily and exactly once.
     */
    public static MessageServiceFactory getInstance()
        { return MessageServiceFactoryAccessor.factory; }

    /**
     * Registers the dummy first so that error fallbacks can find it, then picks the configuration
     * source; a null or empty config URL switches to the nano config location and XML
     * configuration.
     */
    protected MessageServiceFactory()
    {
        // 创建并注册一个虚拟消息服务，以处理为无效配置创建消息服务时的默认行为。
        createAndRegisterDummyService();

        // 确定配置文件是放在代理（经典）的位置还是从策略派生的
        this.configLocation = Utils.getConfigUrlLocation();
        if ((this.configLocation == null) || (this.configLocation.length() == 0))
        {
            this.usingPolicy = false;
            this.configLocation = Utils.getNanoConfigLocation();
        }
    }

    /**
     * Builds a "NO_OP" configuration named DUMMY_NAME and stores its service under the
     * configuration's own name and again under DUMMY_NAME. A ConfigurationException is swallowed
     * and leaves the result null, while other exceptions reach the caller.
     */
    private MessageServiceBase createAndRegisterDummyService()
    {
        MessageServiceBase service = null;

        // 为DummyMessageService创建属性以指定名称
        Map properties = new HashMap();
        properties.put("name", DUMMY_NAME);

        try
        {
            // 创建NoOp观察者配置，然后创建消息服务
            AgentConfigurationBase noOpAgentConfiguration =
                AgentConfigurationFactory.getInstance().createAgentConfiguration("NO_OP", properties);
            service = getOrCreateMessageService(noOpAgentConfiguration);
            services.put(DUMMY_NAME, service);
        }
        catch (ConfigurationException any) {}

        return service;
    }

    /**
     * Returns the cached service for the configuration's name, or creates and caches one without
     * calling init(). Because the method is synchronized on the factory, two callers with the same
     * name get the same instance; a null configuration throws IllegalArgumentException.
     */
    public synchronized MessageServiceBase getOrCreateMessageService(
        AgentConfigurationBase agentConfig)
    {
        final boolean finest = logger.isLoggable(Level.FINEST);

        if (null == agentConfig)
        { throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
            AgentConfigurationBase.class)); }

        String agentName = agentConfig.getName();

        if (finest)
        { logger.log(Level.FINEST, "Creating Message Service for Observer Probe " + agentName); }

        MessageServiceBase service = (MessageServiceBase)services.get(agentName);
        if (null == service)
        {
            service = new MessageServiceBase(agentConfig);
            services.put(agentName, service);
        }

        return service;
    }

    /**
     * Static entry point for genre lookups; it returns null until the container reports ready, so
     * callers must treat null as "not yet available".
     */
    public static MessageServiceBase getService(EndpointGenre genre)
    {
        if (!isContainerReady())
        { return null; }  // 容器就绪之前不提供服务

        MessageServiceBase msb = getInstance().getOrCreateMessageService(genre);
        // A null result here means even the dummy fallback could not be produced; it is only
        // logged at FINER.
        if (msb == null)
        {
            if (logger.isLoggable(Level.FINER))
                logger.finer("No service found for genre " + genre.getName());
        }

        return msb;
    }

    /**
     * Looks the service up by its configuration name under NewServiceLock, so removal cannot
     * interleave with genre-based creation. The entry is removed only if it is this very instance,
     * which leaves a newer replacement in place. removeMessageService throws IllegalStateException
     * unless the service is already DESTROYED, so shut it down first.
     */
    public static void removeServiceFromCache(MessageServiceBase service)
    {
        MessageServiceFactory msf = MessageServiceFactory.getInstance();
        String msgSvcId = service.getAgentConfiguration().getName();

        synchronized (NewServiceLock)
        {
            MessageServiceBase msb = msf.getServiceFromCache(
                msgSvcId, msgSvcId);

            if (msb == service)
            { msf.removeMessageService(msgSvcId); }
        }
    }

    public static boolean isServiceOn(EndpointGenre genre)
    {
        // 确定服务是否处于活动状态
        MessageServiceBase msb = getService(genre);
        // Returns false when the container is not ready (null service) or when the service reports
        // itself off.
        return msb != null && !msb.isOff();
    }

    /**
     * Resolves a service for an endpoint genre, first by probe type name and then by short genre
     * id. Creation is double-checked: an unlocked read of the concurrent map comes first, then a
     * second read under NewServiceLock, so concurrent callers for one probe build only one
     * service. Any exception returns the dummy and skips discovery. Every other path runs
     * container discovery, passing the service only if this call created it. A null genre throws
     * IllegalArgumentException.
     */
    public MessageServiceBase getOrCreateMessageService(EndpointGenre endpointGenre)
    {
        if (endpointGenre == null)
        { throw new IllegalArgumentException("Endpoint genre is null on call to getOrCreateMessageService."); }

        // 按探针类型名称查找服务，其次按API类型短ID查找
        String genreId = endpointGenre.getShortGenreId();
        ProbeType probe = endpointGenre.getProbeType();
        String probeName = probe.getName();
        boolean newService = false;

        MessageServiceBase service = getServiceFromCache(probeName, genreId);

        try
        {
            if (null == service)
            {
                synchronized (NewServiceLock)
                {
                    // Reads again under the lock because another thread may have created the
                    // service between the first read and taking the lock.
                    service = getServiceFromCache(probeName, genreId);
                    if (service == null)
                    {
                        newService = true;
                        Map properties = new HashMap();
                        AgentConfigurationBase configuration = null;
                        // 在策略中查找观测探针的配置
                        // 或代理配置文件。
                        properties.put("CONFIG_NAME", probeName);
                        // Only genre ids beginning with "SOA_" get an alternate configuration
                        // name; for example, id "SOA_X" sends CONFIG_NAME as the probe name and
                        // CONFIG_NAME_ALT as "SOA_X".
                        if (!StringUtil.isEmpty(genreId) && genreId.startsWith("SOA_"))
                        {
                            properties.put("CONFIG_NAME_ALT", genreId);
                        }
                        if (this.usingPolicy)
                        {
                            configuration =
                                AgentConfigurationFactory.getInstance().createAgentConfiguration("POLICY", properties);
                        }
                        else
                        {
                            // XML configuration needs the file path, which the policy-based
                            // configuration is not given.
                            properties.put("CONFIG_FILE", this.configLocation);
                            configuration =
                                AgentConfigurationFactory.getInstance().createAgentConfiguration("XML", properties);
                        }
                        String msgSvcName = configuration.getName();

                        // The service is initialised and registered with the shutdown hook before
                        // it is put in the cache. It is cached under the configuration's name, so
                        // later lookups find it directly only when that name equals the probe name
                        // or the genre id.
                        service = new MessageServiceBase(configuration);
                        service.init();
                        ShutdownHook.registerService(service);
                        addServiceToCache(msgSvcName, service);  // 服务存储完毕
                    }
                }

            }
        } catch (Exception any) {
            try
            {
                // Nothing is logged while shutdown is in progress.
                if (!ShutdownHook.isShuttingDown())
                {
                    logger.log(Level.WARNING, errors.getTextStrict("errorInConfiguration",
                        com.raldevik.util.Utils.getDetailedErrorMessage(any)));
                    if (logger.isLoggable(Level.FINE))
                    { logger.log(Level.FINE, errors.getTextStrict("stackTrace") +
                        com.raldevik.util.Utils.getErrorStackTrace(any)); }
                }
                // Prefers the already registered dummy and returns at once, without discovery;
                // after reconfigure() has cleared the map, the dummy is rebuilt below.
                service = (MessageServiceBase)services.get(DUMMY_NAME);
                if (null != service)
                { return service; }

                // 否则确保我们被配置为使用一个
                service = createAndRegisterDummyService();
            } catch (Exception any2) {
                if (!ShutdownHook.isShuttingDown())
                {
                    logger.log(Level.WARNING, errors.getTextStrict("errorInNoOpConfiguration",
                        com.raldevik.util.Utils.getDetailedErrorMessage(any2)));
                    if (logger.isLoggable(Level.FINE))
                    { logger.log(Level.FINE, errors.getTextStrict("stackTrace") +
                        com.raldevik.util.Utils.getErrorStackTrace(any2)); }
                }
                // Reached when the fallback path itself throws; callers must handle a null result.
                return null;
            }
        }

        // 仅在创建了新服务时传入该服务；
        // 否则只在需要完整发现时进行发现。
        if (newService)
        { doContainerDiscovery(service); }
        else
        { doContainerDiscovery(null); }

        return service;
    }


    /**
     * Created by whichever discovery method runs first, and set back to null by reconfigure().
     */
    private ContainerDisco discoInstance = null;
    /**
     * Cleared when the container configuration cannot be built, which turns off every later
     * discovery call until reconfigure() sets it true again.
     */
    private boolean discoActive = true;
    /**
     * Names the system property giving how many seconds ServiceCleanup waits before shutting old
     * services down.
     */
    public static final String SYSPROP_CONFIG_CLEANUP_WAIT_PERIOD = "com.raldevik.nanoagent.configuration.CleanupWaitPeriod";

    /**
     * 由容器环境使用来手动发起容器发现。
     */
    public void doExternalContainerDiscovery(MessageServiceBase service, String baseAddr, String containerInfo,
        String containerVendor, String administrationUrl, String technology, String osName, String osVersion,
        String configUrl)
    {
        // Does nothing once an earlier configuration failure has disabled discovery.
        if (!this.discoActive) { return; }

        ContainerDisco disco = this.discoInstance;
        // 惰性创建单一实例
        if (disco == null)
        {
            // Double-checked creation: only one thread builds the ContainerDisco, and the others
            // reuse the instance it stores.
            synchronized(DiscoInstanceLock)
            {
              disco = this.discoInstance;
              if (disco == null)
              {
                Map properties = new HashMap(1);

                // 在策略中查找容器配置...
                properties.put("CONFIG_NAME", "CONTAINER");
                AgentConfigurationBase configuration;
                try
                {
                    if (this.usingPolicy)
                    {
                        configuration =
                            AgentConfigurationFactory.getInstance().createAgentConfiguration("POLICY", properties);
                    }
                    else
                    {
                        properties.put("CONFIG_FILE", this.configLocation);
                        configuration =
                            AgentConfigurationFactory.getInstance().createAgentConfiguration("XML", properties);
                    }
                }
                catch (Exception any)
                {
                    // A failure is logged only at INFO and disables discovery instead of
                    // propagating to the container caller.
                    logger.log(Level.INFO,
                        errors.getTextStrict("errorInConfiguration",
                            com.raldevik.util.Utils.getDetailedErrorMessage(any)));
                    this.discoActive = false;
                    return;
                }

                disco = new ContainerDisco(configuration, this.configLocation);
                this.discoInstance = disco;
              }
            }
        }

        disco.doExternalContainerDiscovery(service, baseAddr, containerInfo, containerVendor,
                                           administrationUrl, technology, osName, osVersion,
                                           configUrl);
    }


    /**
     * Uses the same lazy set-up as doExternalContainerDiscovery, then decides what to run. A full
     * discovery runs whenever ContainerDisco asks for one; otherwise an incremental one runs only
     * when a newly created service was passed in. A null service with no full discovery pending
     * does nothing.
     */
    private void doContainerDiscovery(MessageServiceBase service)
    {
        // 禁用后停止运行
        if (!this.discoActive) { return; }

        ContainerDisco disco = this.discoInstance;
        // 惰性创建单一实例
        if (disco == null)
        {
            synchronized(DiscoInstanceLock)
            {
              disco = this.discoInstance;
              if (disco == null)
              {
                Map properties = new HashMap(1);

                // 在策略中查找容器配置...
                properties.put("CONFIG_NAME", "CONTAINER");
                AgentConfigurationBase configuration;
                try
                {
                    if (this.usingPolicy)
                    {
                        configuration =
                            AgentConfigurationFactory.getInstance().createAgentConfiguration("POLICY", properties);
                    }
                    else
                    {
                        properties.put("CONFIG_FILE", this.configLocation);
                        configuration =
                            AgentConfigurationFactory.getInstance().createAgentConfiguration("XML", properties);
                    }
                }
                catch (Exception any)
                {
                    logger.log(Level.INFO,
                        errors.getTextStrict("errorInConfiguration",
                            com.raldevik.util.Utils.getDetailedErrorMessage(any)));
                    this.discoActive = false;
                    return;
                }

                disco = new ContainerDisco(configuration, this.configLocation);
                this.discoInstance = disco;
              }
            }
        }

        // 发现未启用时根本不要做发现
        if (!disco.isDiscoveryEnabled()) { return; }

        // 需要完整发现时总是进行发现；否则仅在通知的服务是新的时进行增量发现。
        // 发现在线程池中运行，除非配置中禁用了带外发现。
        if (disco.shouldSendFullDiscovery())
        {
            // Pooled discovery returns immediately; the inline branch runs on the thread that
            // asked for the service and delays that request.
            if (this.isThreadedContainerDiscoveryEnabled())
            {
                this.containerDiscoveryThreadPool.execute(new DiscoveryRunnable(disco, true));
            }
            else
            {
                disco.doDiscovery(true); // piggyback onto the service initialization thread
            }
        }
        else if (service != null)
        {
            if (this.isThreadedContainerDiscoveryEnabled())
            {
                this.containerDiscoveryThreadPool.execute(new DiscoveryRunnable(disco, false));
            }
            else
            {
                disco.doDiscovery(false); // piggyback onto the service initialization thread
            }
        }
    }


    /**
     * Reads the extension properties of whichever service the map's iterator returns first; the
     * presence of the "#disableContainerOutOfBandDiscovery" key, whatever its value, turns
     * threading off. An empty map also yields false, so discovery then runs inline.
     */
    private boolean isThreadedContainerDiscoveryEnabled()
    {
        if (this.services.size() > 0)
        {
            MessageServiceBase service = (MessageServiceBase) this.services.values().iterator().next();
            return !service.getAgentConfiguration().getExtensionPropMap().
                                              containsKey("#disableContainerOutOfBandDiscovery");
        }
        return false;
    }


    /**
     * Captures the ContainerDisco and the full-or-incremental choice at submit time, so a later
     * reconfigure() that replaces discoInstance does not change what a queued task runs.
     */
    private class DiscoveryRunnable implements Runnable
    {
        final ContainerDisco discoInstance;
        final boolean fullDiscovery;
        public DiscoveryRunnable(ContainerDisco discoInstance, boolean fullDiscovery)
        { this.discoInstance = discoInstance; this.fullDiscovery = fullDiscovery; }

        @Override
        public void run() { this.discoInstance.doDiscovery(this.fullDiscovery); }
    }


    /**
     * Delegates using the genre's short id as the configuration name, or null when no genre is
     * given.
     */
    public synchronized MessageServiceBase getOrCreateMessageService(String path, EndpointGenre endpointGenre)
    {
        String genreId = (endpointGenre != null) ? endpointGenre.getShortGenreId() : null;

        return getOrCreateMessageService(path, genreId);
    }

    /**
     * Resolves a service from an explicit XML file path, keyed by configName, and rebuilds it when
     * the cached one is missing or DESTROYED. A null path only produces a warning and is still
     * passed on as CONFIG_FILE. Failures fall back to the dummy service, as the genre path does.
     */
    public synchronized MessageServiceBase getOrCreateMessageService(
        String path, String configName)
    {
        final boolean finest = logger.isLoggable(Level.FINEST);

        if (finest)
        { logger.log(Level.FINEST, errors.getTextStrict("create-message-service", path)); }

        if (null == path && !ShutdownHook.isShuttingDown())
        { logger.log(Level.WARNING, errors.getTextStrict("configFileNotFound", "path")); }

        MessageServiceBase service = (MessageServiceBase)services.get(configName);

        try
        {
            if (null == service || service.getState().equals(LifecycleState.DESTROYED))
            {
                // 如果服务不存在或已销毁，则创建新的配置和服务
                Map properties = new HashMap();

                // 在配置文件中查找观测探针的配置
                properties.put("CONFIG_FILE", path);
                properties.put("CONFIG_NAME", configName);
                AgentConfigurationBase configuration =
                    AgentConfigurationFactory.getInstance().createAgentConfiguration("XML", properties);

                // The configuration's name can differ from configName, so a DESTROYED entry under
                // that name is dropped first; otherwise the nested call would return the destroyed
                // instance.
                MessageServiceBase cached = (MessageServiceBase)services.get(configuration.getName());
                if (null != cached && cached.getState().equals(LifecycleState.DESTROYED))
                { services.remove(configuration.getName()); }
                // This nested call takes the same monitor again, which Java allows, and caches the
                // new service under the configuration's name.
                service = getOrCreateMessageService(configuration);
            }
        } catch (Exception any) {
            if (!ShutdownHook.isShuttingDown())
            {
                logger.log(Level.WARNING, errors.getTextStrict("errorInConfiguration",
                    com.raldevik.util.Utils.getDetailedErrorMessage(any)));
                logger.log(Level.WARNING, errors.getTextStrict("stackTrace") +
                    com.raldevik.util.Utils.getErrorStackTrace(any));
            }
            service = (MessageServiceBase)services.get(DUMMY_NAME);
            if (null != service)
            { return service; }

            // 否则确保我们被配置为使用一个
            service = createAndRegisterDummyService();
        }
        return service;
    }


    /**
     * Removes an entry only after its service has reached DESTROYED; a live service makes it throw
     * IllegalStateException, and a null or unknown name is ignored.
     */
    protected synchronized void removeMessageService(String name)
    {
        if ((name != null) && services.containsKey(name))
        {
            MessageServiceBase service = ((MessageServiceBase)services.get(name));
            if (!service.checkState(LifecycleState.DESTROYED))
            {
                // 我们要删除的服务尚未关闭。不能有他们这样。
                throw new IllegalStateException(errors.
                        getTextStrict("svc-cannot-remove",
                            new Object[] { name, service.getState().toString() }));
            }

            if (logger.isLoggable(Level.FINEST))
            { logger.log(Level.FINEST, "removing Message Service for observer probe " + name); }

            services.remove(name);
        }
    }


    /**
     * Copies the services into a list because reconfigure() clears the map right after this
     * returns. The daemon thread then works on that snapshot and does not keep the JVM from
     * exiting.
     */
    private void queueForCleanup(Map services)
    {
        List list = new ArrayList();
        Iterator it = services.values().iterator();
        while (it.hasNext())
        {
            MessageServiceBase service = (MessageServiceBase)it.next();
            list.add(service);
        }

        // cleanup work will be done in background
        Thread cleanup = new Thread(new ServiceCleanup(list));
        cleanup.setDaemon(true);
        cleanup.start();
    }

    /**
     * Read once at class load; Integer.getInteger yields 30 when the property is missing or is not
     * a valid integer.
     */
    private static int WAIT_BEFORE_CLEANUP_SEC = Integer.getInteger(SYSPROP_CONFIG_CLEANUP_WAIT_PERIOD, 30).intValue();


    /**
     * Shuts down the services of a replaced configuration. Measurements are flushed first, then
     * the thread sleeps; for example, 30 s becomes 30 * 1000L = 30000 ms, computed as a long so
     * large settings do not overflow an int. A failed flush or an interrupted sleep lands in the
     * outer catch and skips the whole batch.
     */
    class ServiceCleanup implements Runnable
    {
        private List m_services;

        ServiceCleanup(List services)
        {
            m_services = services;
        }

        public void run()
        {
            try
            {
                // 在清除旧服务之前先刷新所有以前的度量。
                MeasurementManager.getInstance().flushMeasurements();

                // 在关闭旧服务之前等待 WAIT_BEFORE_CLEANUP_SEC 秒。
                Thread.sleep(WAIT_BEFORE_CLEANUP_SEC*1000L);

                MessageServiceFactory.logger.log(Level.INFO, "Freeing old configuration resources.");

                Iterator iterator = this.m_services.iterator();
                while (iterator.hasNext())
                {
                    MessageServiceBase service = (MessageServiceBase)iterator.next();
                    // Each service is unregistered and shut down in its own try block, so a
                    // failure is logged at FINER and the remaining services are still cleaned up.
                    try
                    {
                        ShutdownHook.unregisterService(service);
                        service.shutdown();
                    }
                    catch (Exception ee)
                    {
                        MessageServiceFactory.logger.finer("Background service cleanup failed on service " +
                            service.getAgentConfiguration().getName() + ":" + ee.getMessage()); // FINER
                    }
                }
            }
            catch (Exception eee) // to shield the thread from sudden death
            { MessageServiceFactory.logger.finer("Background service cleanup failed:" + eee.getMessage()); } // FINER
        }
    }

    /**
     * Old services, including the dummy, go to background cleanup; the map is emptied, and
     * discovery is re-enabled with no ContainerDisco. Requests arriving during the cleanup delay
     * get new services, while the old ones are not shut down until the delay ends.
     */
    public synchronized void reconfigure()
    {
        MessageServiceFactory.logger.log(Level.INFO, "Queuing old configuration for garbage collection.");

        // Destroy (if needed) all currently live message services
        queueForCleanup(this.services);

        // Clear out existing services
        this.services.clear();
        this.discoActive = true;
        this.discoInstance = null;
    }
}
