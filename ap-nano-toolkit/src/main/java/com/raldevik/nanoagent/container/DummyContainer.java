/*
 * Container information class whose constructor always throws: ContainerNotReadyException when
 * system property CNRE is "true", otherwise a generic Exception.
 */
package com.raldevik.nanoagent.container;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.container.impl.BlankContainerInformation;

public class DummyContainer extends BlankContainerInformation {
    public DummyContainer() throws Exception {
        if (System.getProperty("CNRE", "false").equals("true")) {
            throw new ContainerNotReadyException("Container Not Ready Yet");
        }else {
            throw new Exception(" Container Information Unexpected Error");
        }
    }
}
