package com.raldevik.nanoagent.wsdl;

/**
 * {@link OperationMapper} maps an operation name to the operation name used in the WSDL.
 */
public interface OperationMapper {
    /**
     * Translate the passed operation into a WSDL operation name.
     *
     * @param oper String operation to map
     * @return translated operation
     */
    String mapOperation(String oper);

    /**
     * Describe the policy used for this mapping.
     * @return the description.
     */
    String description();

}
