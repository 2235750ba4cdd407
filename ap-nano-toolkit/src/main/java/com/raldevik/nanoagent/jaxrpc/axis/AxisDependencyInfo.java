package com.raldevik.nanoagent.jaxrpc.axis;

import com.raldevik.nanoagent.dependency.util.BaseDependencyInfo;

/**
 * Dependency information for Apache Axis. Nothing beyond the base behaviour needs to be done.
 */
public class AxisDependencyInfo extends BaseDependencyInfo {}
