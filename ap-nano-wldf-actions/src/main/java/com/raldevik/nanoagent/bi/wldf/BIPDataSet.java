package com.raldevik.nanoagent.bi.wldf;

/**
 * The BIPublisher data set interface.
 */
public interface BIPDataSet {

    /**
     * Takes no arguments and returns nothing, so only the method name identifies a call.
     */
    void fetch_XXX();
}
