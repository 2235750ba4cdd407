/*
 * Fixed set of lifecycle states; the private constructor allows only these three instances, so
 * states can be compared by reference.
 */
package com.raldevik.nanoagent.messaging.core;

public class LifecycleState {

    public static final LifecycleState CREATED = new LifecycleState ("CREATED" );
    public static final LifecycleState INITED = new LifecycleState ("INITED" );
    public static final LifecycleState DESTROYED = new LifecycleState ("DESTROYED" );

    private final  String state;

    private LifecycleState (String name){
        state = name;
    }

    public String toString() {
        return state;
    }
}
