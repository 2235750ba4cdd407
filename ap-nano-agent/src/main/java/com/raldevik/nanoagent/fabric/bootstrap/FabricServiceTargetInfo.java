/*
 * Names the parameters a fabric service target works with, alongside the shared fabric keys.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Common ServiceTarget interface
 */
public interface FabricServiceTargetInfo extends FabricCommonInfo
{
    enum PARAM
    {
        subject,pathInfoStr,messageContext, soapMessage, respSOAPMsg, metrics
    }
}
