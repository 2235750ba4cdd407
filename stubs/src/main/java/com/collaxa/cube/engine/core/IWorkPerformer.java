// Stand-in for the process engine's activity performer (a type only).
package com.collaxa.cube.engine.core;

public interface IWorkPerformer {
}
