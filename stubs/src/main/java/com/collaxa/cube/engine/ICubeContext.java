// Stand-in for the process engine's call context: environment values and looked-up resources.
package com.collaxa.cube.engine;

import com.collaxa.cube.CubeException;

public interface ICubeContext {
    Object getFromEnvironment(String name);

    Object lookup(String name) throws CubeException;
}
