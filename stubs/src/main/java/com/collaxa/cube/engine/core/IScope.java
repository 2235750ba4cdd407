// Stand-in for the process engine's variable scope: reads a variable.
package com.collaxa.cube.engine.core;

public interface IScope {
    Object getObject(String name);
}
