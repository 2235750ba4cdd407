// Stand-in for AspectWerkz 2.0's JDK 5 load-time hook (its aspectwerkz-jdk5 module): a -javaagent handing each class to the pre-processor.
package org.codehaus.aspectwerkz.hook;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.codehaus.aspectwerkz.hook.impl.ClassPreProcessorHelper;

public class Agent {

    public static void premain(String options, Instrumentation instrumentation) {
        final ClassPreProcessor preProcessor = ClassPreProcessorHelper.getClassPreProcessor();
        instrumentation.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                return preProcessor.preProcess(className == null ? null : className.replace('/', '.'), bytes, loader);
            }
        });
    }
}
