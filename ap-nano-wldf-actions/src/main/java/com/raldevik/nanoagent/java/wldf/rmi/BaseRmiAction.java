/*
 * Base for RMI actions; each subclass supplies its detection-mode string.
 */
package com.raldevik.nanoagent.java.wldf.rmi;

import com.raldevik.nanoagent.java.wldf.BaseJava;

public abstract class BaseRmiAction extends BaseJava {
    protected abstract String getDetectionMode();
}
