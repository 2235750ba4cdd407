// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.repackaged.objectweb.asm;

/** The engine's copy of the bytecode library's Type, handing on to the library. */
public class Type {
    private final org.objectweb.asm.Type type;

    private Type(org.objectweb.asm.Type type) {
        this.type = type;
    }

    public static Type[] getArgumentTypes(String methodDescriptor) {
        org.objectweb.asm.Type[] types = org.objectweb.asm.Type.getArgumentTypes(methodDescriptor);
        Type[] result = new Type[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = new Type(types[i]);
        }
        return result;
    }

    public String getDescriptor() {
        return type.getDescriptor();
    }
}
