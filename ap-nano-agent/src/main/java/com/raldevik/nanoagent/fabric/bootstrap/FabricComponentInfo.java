package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Define required content for fabric communication
 */

public interface FabricComponentInfo  extends FabricCommonInfo
{

    enum PARAM
    {
        /**
         * Sub-interfaces that declare their own PARAM hide this one.
         */
        normalizedMessage,operation,invContext
    }
}
