/*
 * Answers routing and type questions about bus services by reading each service's transport
 * configuration. Lowercased transport provider IDs and JMS queue flags are cached by service full
 * name, so each configuration is read once per service, and needsRouter and isSplitJoin combine
 * these lookups. Most methods log a warning on any exception and fall back to false or null.
 * getMember reads a field by name through reflection.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.jms.JmsEndPointConfiguration;
import com.bea.wli.sb.transports.jms.JmsUtil;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class OsbCommonUtils {
    /**
     * Private caches that are filled here and never emptied; keyed by service full name, so later
     * reads return the first value stored for that name.
     */
    private static ConcurrentHashMap<String, String> providerIdMap = new ConcurrentHashMap();

    private static ConcurrentHashMap<String, Boolean> isQueueMap = new ConcurrentHashMap();

    /**
     * Resolves the inbound service through ServiceCache; a failed lookup or missing inbound is
     * logged and yields false.
     */
    public static boolean needsRouter(MessageContext messageCtx) {
        try {
            final Service service = ServiceCache.getInstance().get(messageCtx.getInbound().getServiceRef());
            return needsRouter(service);
        } catch (Exception e) {
            OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when checking if the proxy service needs a router", e);
        }
        return false;
    }

    /**
     * True only for a proxy service on the jms transport whose endpoint is not a queue; everything
     * else, including null, gives false.
     */
    public static boolean needsRouter(com.bea.wli.sb.service.Service service) {
        try {
            if (service == null || !service.isProxy()) {
                return false;
            }

            service.getTransportEndPoint().getConfiguration();
            String trans = getTransportProviderId(service);
            if (!"jms".equals(trans)) {
                return false;
            }

            return !getIsQueueForJms(service);
        } catch (Exception e) {
            OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when checking if the proxy service needs a router", e);
        }
        return false;
    }

    /**
     * Reads and caches the provider ID on a miss; concurrent misses may each read it, with the
     * later put replacing the first. Returns null after logging when the configuration can't be
     * read.
     */
    public static String getTransportProviderId(Service service) {
        try {
            String fullName = service.getRef().getFullName();
            String providerId = providerIdMap.get(fullName);
            if (providerId == null) {
                providerId = service.getTransportEndPoint().getConfiguration().getProviderId().toLowerCase();
                providerIdMap.put(fullName, providerId);
            }
            return providerId;
        } catch (Exception e) {
            OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when get transport provider's id", e);
        }
        return null;
    }

    public static String getProviderIdFromMap(String fullServiceName) {
        return providerIdMap.get(fullServiceName);
    }

    public static boolean getIsQueueForJms(Service s) {
        String fullName = s.getRef().getFullName();
        Boolean isQueue = isQueueMap.get(fullName);
        if (isQueue == null) {
            try {
                EndPointConfiguration conf = s.getTransportEndPoint().getConfiguration();
                JmsEndPointConfiguration jmsConf = JmsUtil.getJmsConfig(conf);
                isQueue = jmsConf.getIsQueue();
                isQueueMap.put(fullName, isQueue);
            } catch (Exception e) {
                OsbCommonInfo.LOGGER.log(Level.WARNING, "A Exception happened weh getting isQueue attribute from service", e);
            }
        }
        return isQueue.booleanValue();
    }

    /**
     * Uses the outbound service ref, unlike needsRouter, which uses the inbound one.
     */
    public static boolean isSplitJoin(MessageContext messageCtx) {
        try {
            final Service service = ServiceCache.getInstance().get(messageCtx.getOutbound().getServiceRef());
            return isSplitJoin(service);
        } catch (Exception e) {
            OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when checking if the business service is a split-join type", e);
        }
        return false;
    }

    /**
     * True only for a non-proxy service whose provider is flow; a null provider throws inside the
     * try and is reported as false.
     */
    public static boolean isSplitJoin(Service service) {
        try {
            if (service.isProxy()) {
                return false;
            }

            String trans = getTransportProviderId(service);

            return trans.equals("flow");
        } catch (Exception e) {
            OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when checking if the business service is a split-join type", e);
        }

        return false;
    }

    /**
     * Looks for a declared field starting at the runtime class and moving up through its
     * superclasses, making it accessible; a field inherited from a parent is found on the second
     * pass. Returns null once java.lang.Object is reached without a match.
     */
    public static Object getMember(Object target, String memberName) {
        Class clazz = target.getClass();
        String className = clazz.getName();

        while (!className.equals("java.lang.Object")) {
            try {
                Field field = clazz.getDeclaredField(memberName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object value = field.get(target);
                return value;
            } catch (NoSuchFieldException nsf) {
                clazz = clazz.getSuperclass();
                className = clazz.getName();
            } catch (IllegalAccessException ia) {
                OsbCommonInfo.LOGGER.log(Level.WARNING, "IllegalAccessException while getting field" + memberName + "from class" + className, ia);
            }
        }
        return null;
    }
}
