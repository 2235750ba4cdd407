package com.raldevik.nanoagent.bootstrap.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.aspectwerkz.AspectContext;
import org.codehaus.aspectwerkz.definition.AspectDefinition;
import org.codehaus.aspectwerkz.definition.SystemDefinition;
import org.codehaus.aspectwerkz.joinpoint.JoinPoint;
import org.codehaus.aspectwerkz.reflect.ClassInfo;
import org.junit.After;
import org.junit.Test;

public class BootstrapAspectTest {

    /** The delegate the aspect hands the join point to; it proceeds as the logging aspects do. */
    public static class Delegate {
        public Object around(JoinPoint joinPoint) throws Throwable {
            return joinPoint.proceed();
        }
    }

    @After
    public void clearProperties() {
        System.clearProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR);
    }

    @Test
    public void anIllegalStateExceptionOfTheCallIsThrownOnAndTheCallRunsOnce() throws Throwable {
        File lib = Files.createTempDirectory("lib").toFile();
        new File(lib, "ap-nano-toolkit.jar").createNewFile();
        System.setProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR, lib.getPath());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("className", Delegate.class.getName());
        parameters.put("methodName", "around");
        BootstrapAspect aspect = new BootstrapAspect(
                new AspectContext("calc", BootstrapAspect.class, "calc", null, new AspectDefinition("calc",
                        (ClassInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[] { ClassInfo.class }, (proxy, method, args) -> null), new SystemDefinition("nanoagent")), parameters));
        AtomicInteger runs = new AtomicInteger();
        JoinPoint call = (JoinPoint) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { JoinPoint.class },
                (proxy, method, args) -> {
                    if (!"proceed".equals(method.getName())) {
                        return null;
                    }
                    runs.incrementAndGet();
                    throw new IllegalStateException("closed");
                });
        try {
            aspect.invokeAspect(call);
            fail("the call's exception must reach its caller");
        } catch (IllegalStateException expected) {
            assertEquals("closed", expected.getMessage());
        }
        assertEquals(1, runs.get());
    }
}
