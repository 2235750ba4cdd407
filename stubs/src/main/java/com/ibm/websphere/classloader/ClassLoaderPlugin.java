// Stand-in for the application server's class-loader plugin hook: the server calls it before it defines a class.
package com.ibm.websphere.classloader;

public interface ClassLoaderPlugin {
    byte[] preDefineApplicationClass(String className, byte[] bytes);
}
