package com.raldevik.nanoagent.dependency.util.weblogic;

import static org.junit.Assert.assertEquals;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class InheritableWL9DependencyInfoTest {

    @Test
    public void childThreadInheritsTheCallerItsParentHoldsWhenItStarts() throws Exception {
        InheritableWL9DependencyInfo dependencyInfo = new InheritableWL9DependencyInfo();
        dependencyInfo.getInheritedCaller();
        dependencyInfo.setCaller(new CallerDependencyInfo("i-1", "place", "urn:orders", "Orders", "urn:orders",
                "http://shop/orders", "HTTP", "SOAP", 0L, null, null, null, null, null, null, null));
        AtomicReference<CallerDependencyInfo> inherited = new AtomicReference<>();
        Thread child = new Thread(() -> inherited.set(dependencyInfo.getInheritedCaller()));
        child.start();
        child.join();
        assertEquals("i-1", inherited.get().getInteractionId());
    }
}
