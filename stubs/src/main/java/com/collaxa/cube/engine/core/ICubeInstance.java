// Stand-in for the process engine's process instance: its ids.
package com.collaxa.cube.engine.core;

public interface ICubeInstance {
    String getId();

    String getProcessId();

    String getRevisionTag();
}
